/*
 * Wraps the coupon list container layout and holds direct references to its toolbar, view pager
 * and three tab button and label pairs. Either inflate overload hands the new root to bind. Bind
 * looks up every required view under that root and calls the private constructor only after all
 * are found, so a returned binding never carries a null view. If any view is absent, bind throws
 * instead of returning a partial binding.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import jp.co.zalvelio.android.app.R;

public final class FragmentCouponListContainerBinding {

  /**
   * Bind casts the given root to RelativeLayout only after all child lookups succeed, so a root of
   * another type fails there with a ClassCastException.
   */
  private final RelativeLayout rootView;

  public final Button tabBtnAllStores;

  public final Button tabBtnFavoriteCoupon;

  public final Button tabBtnFavoriteStore;

  public final TextView tabTxtAllStores;

  public final TextView tabTxtFavoriteCoupon;

  public final TextView tabTxtFavoriteStore;

  public final Toolbar toolbar;

  public final ViewPager2 viewpager;

  /**
   * Private, so bind is the only way to build an instance, and it passes in views already checked
   * for null.
   */
  private FragmentCouponListContainerBinding(RelativeLayout rootView, Button tabBtnAllStores,
      Button tabBtnFavoriteCoupon, Button tabBtnFavoriteStore, TextView tabTxtAllStores,
      TextView tabTxtFavoriteCoupon, TextView tabTxtFavoriteStore, Toolbar toolbar,
      ViewPager2 viewpager) {
    this.rootView = rootView;
    this.tabBtnAllStores = tabBtnAllStores;
    this.tabBtnFavoriteCoupon = tabBtnFavoriteCoupon;
    this.tabBtnFavoriteStore = tabBtnFavoriteStore;
    this.tabTxtAllStores = tabTxtAllStores;
    this.tabTxtFavoriteCoupon = tabTxtFavoriteCoupon;
    this.tabTxtFavoriteStore = tabTxtFavoriteStore;
    this.toolbar = toolbar;
    this.viewpager = viewpager;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static FragmentCouponListContainerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentCouponListContainerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout parameters for the root, while false keeps the
    // root detached. Attaching happens separately below and needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_coupon_list_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentCouponListContainerBinding bind(View rootView) {
    int id;
    // Leaving this block means the view with the current id is missing.
    missingId: {
      // The ids are checked in this fixed order and the first null stops the search. For example,
      // if only tab_btn_favorite_coupon is missing, id equals R.id.tab_btn_favorite_coupon at the
      // break.
      id = R.id.tab_btn_all_stores;
      Button tabBtnAllStores = ViewBindings.findChildViewById(rootView, id);
      if (tabBtnAllStores == null) {
        break missingId;
      }

      id = R.id.tab_btn_favorite_coupon;
      Button tabBtnFavoriteCoupon = ViewBindings.findChildViewById(rootView, id);
      if (tabBtnFavoriteCoupon == null) {
        break missingId;
      }

      id = R.id.tab_btn_favorite_store;
      Button tabBtnFavoriteStore = ViewBindings.findChildViewById(rootView, id);
      if (tabBtnFavoriteStore == null) {
        break missingId;
      }

      id = R.id.tab_txt_all_stores;
      TextView tabTxtAllStores = ViewBindings.findChildViewById(rootView, id);
      if (tabTxtAllStores == null) {
        break missingId;
      }

      id = R.id.tab_txt_favorite_coupon;
      TextView tabTxtFavoriteCoupon = ViewBindings.findChildViewById(rootView, id);
      if (tabTxtFavoriteCoupon == null) {
        break missingId;
      }

      id = R.id.tab_txt_favorite_store;
      TextView tabTxtFavoriteStore = ViewBindings.findChildViewById(rootView, id);
      if (tabTxtFavoriteStore == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager2 viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      return new FragmentCouponListContainerBinding((RelativeLayout) rootView, tabBtnAllStores,
          tabBtnFavoriteCoupon, tabBtnFavoriteStore, tabTxtAllStores, tabTxtFavoriteCoupon,
          tabTxtFavoriteStore, toolbar, viewpager);
    }
    // Turns the numeric id of the first missing view into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
