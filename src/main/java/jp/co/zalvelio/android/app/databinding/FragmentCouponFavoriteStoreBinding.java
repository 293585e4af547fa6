/*
 * Binds the fragment_coupon_favorite_store layout, a FrameLayout root with two buttons and a
 * RecyclerView. Either inflate overload ends in bind, which finds buttonAllStoresCouponGuide,
 * buttonSearchStart and recycler_view in that order and throws a NullPointerException naming the
 * first absent id, so no instance has a null field.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class FragmentCouponFavoriteStoreBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final Button buttonAllStoresCouponGuide;

  public final Button buttonSearchStart;

  public final RecyclerView recyclerView;

  private FragmentCouponFavoriteStoreBinding(FrameLayout rootView,
      Button buttonAllStoresCouponGuide, Button buttonSearchStart, RecyclerView recyclerView) {
    this.rootView = rootView;
    this.buttonAllStoresCouponGuide = buttonAllStoresCouponGuide;
    this.buttonSearchStart = buttonSearchStart;
    this.recyclerView = recyclerView;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attach, leaving the caller to place the returned root.
   */
  public static FragmentCouponFavoriteStoreBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentCouponFavoriteStoreBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Only layout params come from parent at this point; attaching waits for the check below,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_coupon_favorite_store, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentCouponFavoriteStoreBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.buttonAllStoresCouponGuide;
      Button buttonAllStoresCouponGuide = (Button) ViewBindings.findChildViewById(rootView, id);
      if (buttonAllStoresCouponGuide == null) {
        break missingId;
      }

      id = R.id.buttonSearchStart;
      Button buttonSearchStart = (Button) ViewBindings.findChildViewById(rootView, id);
      if (buttonSearchStart == null) {
        break missingId;
      }

      // recycler_view is the same id the other coupon list bindings look up; each search is
      // limited to this rootView.
      id = R.id.recycler_view;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new FragmentCouponFavoriteStoreBinding((FrameLayout) rootView,
          buttonAllStoresCouponGuide, buttonSearchStart, recyclerView);
    }
    // id still holds whichever lookup broke out, so its resource name identifies the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
