/*
 * Binds the spot map layout: a RelativeLayout root that contains one included side-button layout.
 * bind finds the included view by its ID and hands it to LayoutSidebuttonsBinding.bind. The
 * resulting nested binding is stored as currentSpotBtn, so callers reach the side buttons through
 * that field.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final  class FragmentSpotMapBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A nested binding rather than a view: its own fields give the views inside the included layout.
   */
  @NonNull
  public final LayoutSidebuttonsBinding currentSpotBtn;

  private FragmentSpotMapBinding(@NonNull RelativeLayout rootView,
      @NonNull LayoutSidebuttonsBinding currentSpotBtn) {
    this.rootView = rootView;
    this.currentSpotBtn = currentSpotBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSpotMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSpotMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the layout root, not the parent, goes to bind. When attachToParent is
    // true, the root is added to the parent by hand.
    View root = inflater.inflate(R.layout.fragment_spot_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSpotMapBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out of the block and reports the missing view's ID.
    int id;
    missingId: {
      id = R.id.current_spot_btn;
      // The included view is found as a plain View, because its type is decided by the included
      // layout, which LayoutSidebuttonsBinding binds.
      View currentSpotBtn = ViewBindings.findChildViewById(rootView, id);
      if (currentSpotBtn == null) {
        break missingId;
      }
      // Runs only after the null check, so LayoutSidebuttonsBinding.bind always receives a found
      // view.
      LayoutSidebuttonsBinding binding_currentSpotBtn = LayoutSidebuttonsBinding.bind(currentSpotBtn);

      return new FragmentSpotMapBinding((RelativeLayout) rootView, binding_currentSpotBtn);
    }
    // Reports the ID of the include, current_spot_btn, when the include itself is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
