/*
 * Gives typed access to the fragment_spot_area layout: a FrameLayout root holding one
 * ExpandableListView. The inflate overloads build the tree and pass it to bind, which returns the
 * binding or throws naming area_listview if that view is absent.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class FragmentSpotAreaBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The single required child, found by id area_listview; its adapter is not set here.
   */
  @NonNull
  public final ExpandableListView areaListview;

  private FragmentSpotAreaBinding(@NonNull FrameLayout rootView,
      @NonNull ExpandableListView areaListview) {
    this.rootView = rootView;
    this.areaListview = areaListview;
  }

  @NonNull
  public FrameLayout getRoot() {
    // The FrameLayout root, which contains areaListview.
    return rootView;
  }

  @NonNull
  public static FragmentSpotAreaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSpotAreaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies only layout parameters; attaching is done below when requested.
    View root = inflater.inflate(R.layout.fragment_spot_area, parent, false);
    // When attachToParent is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSpotAreaBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    // With one lookup, any throw below names area_listview.
    missingId: {
      id = R.id.area_listview;
      ExpandableListView areaListview = ViewBindings.findChildViewById(rootView, id);
      if (areaListview == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root, or ClassCastException is thrown.
      return new FragmentSpotAreaBinding((FrameLayout) rootView, areaListview);
    }
    // getResourceName gives the package:type/name form of the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
