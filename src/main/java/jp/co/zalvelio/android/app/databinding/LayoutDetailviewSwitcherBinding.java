/*
 * Binds the layout_detailview_switcher layout, a RelativeLayout root holding a ViewSwitcher. As in
 * the bookmark binding, RelativeLayout01 is the root under a second name, so only the switcher
 * needs a lookup. inflate builds the tree detached, optionally adds it to the parent, and then
 * calls bind. bind throws a NullPointerException naming the ID if the switcher is absent.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class LayoutDetailviewSwitcherBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout RelativeLayout01;

  @NonNull
  public final ViewSwitcher ViewSwitcher;

  private LayoutDetailviewSwitcherBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout RelativeLayout01, @NonNull ViewSwitcher ViewSwitcher) {
    this.rootView = rootView;
    this.RelativeLayout01 = RelativeLayout01;
    this.ViewSwitcher = ViewSwitcher;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDetailviewSwitcherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDetailviewSwitcherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the inflated root is returned. With attachToParent true, the
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.layout_detailview_switcher, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDetailviewSwitcherBinding bind(@NonNull View rootView) {
    // Look up the required child; if missing, it is reported by its ID.
    int id;
    missingId: {
      // Casting the root first means a root of any other type fails with ClassCastException before
      // the switcher is looked up.
      RelativeLayout RelativeLayout01 = (RelativeLayout) rootView;

      id = R.id.ViewSwitcher;
      ViewSwitcher ViewSwitcher = (ViewSwitcher) ViewBindings.findChildViewById(rootView, id);
      if (ViewSwitcher == null) {
        break missingId;
      }

      return new LayoutDetailviewSwitcherBinding((RelativeLayout) rootView, RelativeLayout01,
          ViewSwitcher);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
