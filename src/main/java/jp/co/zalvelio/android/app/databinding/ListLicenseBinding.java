/*
 * Inflates the list_license layout, whose root is a FrameLayout, and binds its single required
 * TextView child into an immutable holder. Both inflate overloads end in bind, so a layout without
 * textLib throws NullPointerException naming that id's resource name rather than returning a
 * partial binding.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class ListLicenseBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView textLib;

  private ListLicenseBinding(@NonNull FrameLayout rootView, @NonNull TextView textLib) {
    this.rootView = rootView;
    this.textLib = textLib;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListLicenseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListLicenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false to the inflater returns the layout's own root, which is what bind needs, while
    // parent still supplies the layout params. Attaching is then done by hand, so attachToParent
    // true requires a non-null parent.
    View root = inflater.inflate(R.layout.list_license, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListLicenseBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one breaks out with its id.
    int id;
    missingId: {
      TextView textLib = ViewBindings.findChildViewById(rootView, R.id.textLib);
      if (textLib == null) {
        id = R.id.textLib;
        break missingId;
      }
      return new ListLicenseBinding((FrameLayout) rootView, textLib);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
