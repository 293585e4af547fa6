/*
 * Binds the layout_bookmark layout, a RelativeLayout root with a TextView TextEmpty and a ListView
 * that uses the platform ID android.R.id.list rather than an app ID. The root is exposed twice, as
 * getRoot() and as RelativeLayout01, and both refer to the same object. bind checks the two
 * children in order and reports the first missing one.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class LayoutBookmarkBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout RelativeLayout01;

  @NonNull
  public final TextView TextEmpty;

  @NonNull
  public final ListView list;

  private LayoutBookmarkBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout RelativeLayout01, @NonNull TextView TextEmpty,
      @NonNull ListView list) {
    this.rootView = rootView;
    this.RelativeLayout01 = RelativeLayout01;
    this.TextEmpty = TextEmpty;
    this.list = list;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBookmarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_bookmark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBookmarkBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      // RelativeLayout01 comes from casting the root, not from a lookup, so it is never the
      // reported missing view. A non-RelativeLayout root throws ClassCastException before any
      // search.
      RelativeLayout RelativeLayout01 = (RelativeLayout) rootView;

      id = R.id.TextEmpty;
      TextView TextEmpty = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (TextEmpty == null) {
        break missingId;
      }

      // This ID comes from the framework's resources, so a missing list is reported under the
      // android package: Missing required view with ID: android:id/list.
      id = android.R.id.list;
      ListView list = (ListView) ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      return new LayoutBookmarkBinding((RelativeLayout) rootView, RelativeLayout01, TextEmpty,
          list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
