/*
 * Binds the list_coupons_coupon layout, a RelativeLayout root with two ImageViews and three
 * TextViews held as final fields. The inflate overloads produce the view tree and both end in
 * bind. bind locates each required child by id and throws if any is absent, so a returned instance
 * has every field set.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class ListCouponsCouponBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgCouponCodeBarcode;

  @NonNull
  public final ImageView imgRemove;

  @NonNull
  public final TextView textSubTitle;

  @NonNull
  public final TextView txtCouponCode;

  @NonNull
  public final TextView txtTitle;

  private ListCouponsCouponBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imgCouponCodeBarcode, @NonNull ImageView imgRemove,
      @NonNull TextView textSubTitle, @NonNull TextView txtCouponCode, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.imgCouponCodeBarcode = imgCouponCodeBarcode;
    this.imgRemove = imgRemove;
    this.textSubTitle = textSubTitle;
    this.txtCouponCode = txtCouponCode;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListCouponsCouponBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListCouponsCouponBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the inflated root rather than parent. Passing
    // attachToParent as true with a null parent fails at addView with NullPointerException.
    View root = inflater.inflate(R.layout.list_coupons_coupon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListCouponsCouponBinding bind(@NonNull View rootView) {
    int id;
    // A break in this labeled block jumps past the return to the error path, with id still holding
    // the id being searched. For instance, if img_remove is absent, lookups stop there and the
    // message names img_remove; text_sub_title and the rest are never searched.
    missingId: {
      id = R.id.img_coupon_code_barcode;
      ImageView imgCouponCodeBarcode = ViewBindings.findChildViewById(rootView, id);
      if (imgCouponCodeBarcode == null) {
        break missingId;
      }

      id = R.id.img_remove;
      ImageView imgRemove = ViewBindings.findChildViewById(rootView, id);
      if (imgRemove == null) {
        break missingId;
      }

      id = R.id.text_sub_title;
      TextView textSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (textSubTitle == null) {
        break missingId;
      }

      id = R.id.txt_coupon_code;
      TextView txtCouponCode = ViewBindings.findChildViewById(rootView, id);
      if (txtCouponCode == null) {
        break missingId;
      }

      id = R.id.txt_title;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      return new ListCouponsCouponBinding((RelativeLayout) rootView, imgCouponCodeBarcode,
          imgRemove, textSubTitle, txtCouponCode, txtTitle);
    }
    // getResourceName turns the numeric id into its package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
