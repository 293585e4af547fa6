/*
 * Binds the fragment_coupon_detail layout, a RelativeLayout root, to thirteen views: a use button,
 * two images, an inner LinearLayout and nine text views. Callers reach bind through either inflate
 * overload or call it on an existing root; bind looks up the views in the order the fields are
 * declared and stops at the first absent one, so an instance is only ever built with all thirteen
 * present.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class FragmentCouponDetailBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final Button buttonUse;

  public final ImageView imageCoupon;

  public final ImageView imageUsed;

  /**
   * layoutRoot is a LinearLayout inside the RelativeLayout root, not the binding root returned by
   * getRoot.
   */
  public final LinearLayout layoutRoot;

  public final TextView textAttent;

  public final TextView textBefore;

  public final TextView textCouponTitle;

  public final TextView textDetail;

  public final TextView textExTitle;

  public final TextView textNone;

  public final TextView textNotice;

  public final TextView textShopName;

  public final TextView textTerm;

  /**
   * Private, so instances come only from bind, which supplies every argument non-null in
   * declaration order.
   */
  private FragmentCouponDetailBinding(RelativeLayout rootView, Button buttonUse,
      ImageView imageCoupon, ImageView imageUsed, LinearLayout layoutRoot, TextView textAttent,
      TextView textBefore, TextView textCouponTitle, TextView textDetail, TextView textExTitle,
      TextView textNone, TextView textNotice, TextView textShopName, TextView textTerm) {
    this.rootView = rootView;
    this.buttonUse = buttonUse;
    this.imageCoupon = imageCoupon;
    this.imageUsed = imageUsed;
    this.layoutRoot = layoutRoot;
    this.textAttent = textAttent;
    this.textBefore = textBefore;
    this.textCouponTitle = textCouponTitle;
    this.textDetail = textDetail;
    this.textExTitle = textExTitle;
    this.textNone = textNone;
    this.textNotice = textNotice;
    this.textShopName = textShopName;
    this.textTerm = textTerm;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static FragmentCouponDetailBinding inflate(LayoutInflater inflater) {
    // Inflated without a parent, the root has no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  public static FragmentCouponDetailBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // parent only supplies layout params here; the add below requires parent non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_coupon_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentCouponDetailBinding bind(View rootView) {
    int id;
    // Each lookup sets id before searching, so a break leaves id naming the failing view; for
    // example if textDetail is absent, the seven before it have been found and the message names
    // the textDetail id.
    missingId: {
      id = R.id.buttonUse;
      Button buttonUse = (Button) ViewBindings.findChildViewById(rootView, id);
      if (buttonUse == null) {
        break missingId;
      }

      id = R.id.imageCoupon;
      ImageView imageCoupon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageCoupon == null) {
        break missingId;
      }

      id = R.id.imageUsed;
      ImageView imageUsed = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageUsed == null) {
        break missingId;
      }

      // The LinearLayout cast fails if the layoutRoot id belongs to a view of another type.
      id = R.id.layoutRoot;
      LinearLayout layoutRoot = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutRoot == null) {
        break missingId;
      }

      id = R.id.textAttent;
      TextView textAttent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textAttent == null) {
        break missingId;
      }

      id = R.id.textBefore;
      TextView textBefore = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textBefore == null) {
        break missingId;
      }

      id = R.id.textCouponTitle;
      TextView textCouponTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textCouponTitle == null) {
        break missingId;
      }

      id = R.id.textDetail;
      TextView textDetail = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textDetail == null) {
        break missingId;
      }

      id = R.id.textExTitle;
      TextView textExTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textExTitle == null) {
        break missingId;
      }

      // This field is found by the snake_case text_none id while its neighbours use camelCase ids;
      // renaming either side breaks the lookup.
      id = R.id.text_none;
      TextView textNone = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textNone == null) {
        break missingId;
      }

      id = R.id.textNotice;
      TextView textNotice = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textNotice == null) {
        break missingId;
      }

      id = R.id.textShopName;
      TextView textShopName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textShopName == null) {
        break missingId;
      }

      id = R.id.textTerm;
      TextView textTerm = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTerm == null) {
        break missingId;
      }

      // The root must be a RelativeLayout here, or the cast throws ClassCastException after all
      // lookups have already succeeded.
      return new FragmentCouponDetailBinding((RelativeLayout) rootView, buttonUse, imageCoupon,
          imageUsed, layoutRoot, textAttent, textBefore, textCouponTitle, textDetail, textExTitle,
          textNone, textNotice, textShopName, textTerm);
    }
    // getResourceName turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
