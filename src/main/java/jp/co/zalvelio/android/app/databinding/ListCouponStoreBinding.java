/*
 * Exposes the views of the list_coupon_store layout as final fields: three buttons, an
 * AspectRatioFrameLayout image container, an inner RelativeLayout named couponItem, two
 * ShapeableImageViews and a TextView. inflate creates the tree from the layout and passes its root
 * to bind. bind resolves all eight children by id in a fixed order and builds the instance only if
 * every one is found. A missing child aborts with NullPointerException, and nothing is partly
 * bound.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.ui.AspectRatioFrameLayout;

public final class ListCouponStoreBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnRegister;

  @NonNull
  public final Button btnUnregister;

  @NonNull
  public final Button btnUse;

  @NonNull
  public final AspectRatioFrameLayout couponImageContainer;

  /**
   * Distinct from rootView although both are RelativeLayouts. bind finds couponItem by
   * R.id.coupon_item under the root, while rootView is the view bind was given.
   */
  @NonNull
  public final RelativeLayout couponItem;

  @NonNull
  public final ShapeableImageView imageCoupon;

  @NonNull
  public final ShapeableImageView imageCouponUsed;

  @NonNull
  public final TextView textTerm;

  private ListCouponStoreBinding(@NonNull RelativeLayout rootView, @NonNull Button btnRegister,
      @NonNull Button btnUnregister, @NonNull Button btnUse,
      @NonNull AspectRatioFrameLayout couponImageContainer, @NonNull RelativeLayout couponItem,
      @NonNull ShapeableImageView imageCoupon, @NonNull ShapeableImageView imageCouponUsed,
      @NonNull TextView textTerm) {
    this.rootView = rootView;
    this.btnRegister = btnRegister;
    this.btnUnregister = btnUnregister;
    this.btnUse = btnUse;
    this.couponImageContainer = couponImageContainer;
    this.couponItem = couponItem;
    this.imageCoupon = imageCoupon;
    this.imageCouponUsed = imageCouponUsed;
    this.textTerm = textTerm;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListCouponStoreBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the root is returned detached, and its layout_
    // attributes have no container to be resolved against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListCouponStoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout parameters. attachToRoot stays false so
    // the call returns the layout root, and the addView below must not run with a null parent.
    View root = inflater.inflate(R.layout.list_coupon_store, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListCouponStoreBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order matters only for the error. id is overwritten before every search, so the break
    // reports the first child missing in this order. If btn_register and btn_unregister exist but
    // btn_use does not, the exception names btn_use.
    missingId: {
      id = R.id.btn_register;
      Button btnRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnRegister == null) {
        break missingId;
      }

      id = R.id.btn_unregister;
      Button btnUnregister = ViewBindings.findChildViewById(rootView, id);
      if (btnUnregister == null) {
        break missingId;
      }

      id = R.id.btn_use;
      Button btnUse = ViewBindings.findChildViewById(rootView, id);
      if (btnUse == null) {
        break missingId;
      }

      id = R.id.coupon_image_container;
      AspectRatioFrameLayout couponImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (couponImageContainer == null) {
        break missingId;
      }

      id = R.id.coupon_item;
      RelativeLayout couponItem = ViewBindings.findChildViewById(rootView, id);
      if (couponItem == null) {
        break missingId;
      }

      id = R.id.image_coupon;
      ShapeableImageView imageCoupon = ViewBindings.findChildViewById(rootView, id);
      if (imageCoupon == null) {
        break missingId;
      }

      id = R.id.image_coupon_used;
      ShapeableImageView imageCouponUsed = ViewBindings.findChildViewById(rootView, id);
      if (imageCouponUsed == null) {
        break missingId;
      }

      id = R.id.text_term;
      TextView textTerm = ViewBindings.findChildViewById(rootView, id);
      if (textTerm == null) {
        break missingId;
      }

      // The cast is unchecked: a root of another view type throws ClassCastException here, after
      // all children were found.
      return new ListCouponStoreBinding((RelativeLayout) rootView, btnRegister, btnUnregister,
          btnUse, couponImageContainer, couponItem, imageCoupon, imageCouponUsed, textTerm);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
