/*
 * Binds a RelativeLayout, R.layout.list_coupon_add_favorite_store, that holds one Button found by
 * R.id.buttonAddFavoriteStore. inflate builds the layout and passes its root to bind. bind makes
 * sure the button exists before returning a binding, and throws an exception naming the id when it
 * does not.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class ListCouponAddFavoriteStoreBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonAddFavoriteStore;

  /**
   * Private, so the button reference is always the null-checked result of bind.
   */
  private ListCouponAddFavoriteStoreBinding(@NonNull RelativeLayout rootView,
      @NonNull Button buttonAddFavoriteStore) {
    this.rootView = rootView;
    this.buttonAddFavoriteStore = buttonAddFavoriteStore;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListCouponAddFavoriteStoreBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false return a detached root, whose layout_* attributes have no container
    // to apply to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListCouponAddFavoriteStoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only provides layout params, and attaching happens
    // below. A true flag with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.list_coupon_add_favorite_store, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListCouponAddFavoriteStoreBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This is the only lookup, so any missing-id failure names buttonAddFavoriteStore.
      id = R.id.buttonAddFavoriteStore;
      Button buttonAddFavoriteStore = (Button) ViewBindings.findChildViewById(rootView, id);
      if (buttonAddFavoriteStore == null) {
        break missingId;
      }

      // The root cast comes after the lookup. A wrong root type fails with ClassCastException even
      // though the button was found.
      return new ListCouponAddFavoriteStoreBinding((RelativeLayout) rootView, buttonAddFavoriteStore);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
