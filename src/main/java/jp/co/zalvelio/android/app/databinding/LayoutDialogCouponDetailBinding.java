/*
 * Holds direct references to the views of the coupon detail dialog layout, so callers reach each
 * view without repeated id lookups. Instances come only from bind, which both inflate overloads
 * call. inflate builds the tree from R.layout.layout_dialog_coupon_detail and attaches it to a
 * parent only when asked. bind then resolves every required child by id and stops at the first one
 * that is absent. All fields are final and set once in the private constructor, so a binding stays
 * tied to the tree it was built from.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class LayoutDialogCouponDetailBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView couponDetailRakutenIcon;

  @NonNull
  public final LinearLayout couponDetailRakutenLayout;

  @NonNull
  public final ImageView imgCardIdBarcode;

  @NonNull
  public final ImageView imgCouponBarcode;

  @NonNull
  public final ImageView imgMemberCard;

  @NonNull
  public final LinearLayout layoutCouponNum;

  @NonNull
  public final RelativeLayout layoutFullDialog;

  @NonNull
  public final RelativeLayout layoutMemberInfo;

  @NonNull
  public final Button negativeButton;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final TextView textCardId;

  @NonNull
  public final TextView textCardIdTitle;

  @NonNull
  public final TextView textCouponNum;

  @NonNull
  public final TextView textExTitle;

  @NonNull
  public final TextView textNotLogin;

  @NonNull
  public final TextView textTitle;

  /**
   * Private, so bind is the only way to create a binding and every argument has passed its null
   * check before it is stored here.
   */
  private LayoutDialogCouponDetailBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView couponDetailRakutenIcon, @NonNull LinearLayout couponDetailRakutenLayout,
      @NonNull ImageView imgCardIdBarcode, @NonNull ImageView imgCouponBarcode,
      @NonNull ImageView imgMemberCard, @NonNull LinearLayout layoutCouponNum,
      @NonNull RelativeLayout layoutFullDialog, @NonNull RelativeLayout layoutMemberInfo,
      @NonNull Button negativeButton, @NonNull Button positiveButton, @NonNull TextView textCardId,
      @NonNull TextView textCardIdTitle, @NonNull TextView textCouponNum,
      @NonNull TextView textExTitle, @NonNull TextView textNotLogin, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.couponDetailRakutenIcon = couponDetailRakutenIcon;
    this.couponDetailRakutenLayout = couponDetailRakutenLayout;
    this.imgCardIdBarcode = imgCardIdBarcode;
    this.imgCouponBarcode = imgCouponBarcode;
    this.imgMemberCard = imgMemberCard;
    this.layoutCouponNum = layoutCouponNum;
    this.layoutFullDialog = layoutFullDialog;
    this.layoutMemberInfo = layoutMemberInfo;
    this.negativeButton = negativeButton;
    this.positiveButton = positiveButton;
    this.textCardId = textCardId;
    this.textCardIdTitle = textCardIdTitle;
    this.textCouponNum = textCouponNum;
    this.textExTitle = textExTitle;
    this.textNotLogin = textNotLogin;
    this.textTitle = textTitle;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDialogCouponDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDialogCouponDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching is requested. The parent still supplies
    // layout params for the root, and attaching is done explicitly below. If attachToParent is
    // true and parent is null, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.layout_dialog_coupon_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach. If a required view is missing, the root has already been added
    // to the parent when the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static LayoutDialogCouponDetailBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.coupon_detail_rakuten_icon;
      ImageView couponDetailRakutenIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (couponDetailRakutenIcon == null) {
        break missingId;
      }

      id = R.id.coupon_detail_rakuten_layout;
      LinearLayout couponDetailRakutenLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (couponDetailRakutenLayout == null) {
        break missingId;
      }

      id = R.id.img_card_id_barcode;
      ImageView imgCardIdBarcode = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imgCardIdBarcode == null) {
        break missingId;
      }

      id = R.id.img_coupon_barcode;
      ImageView imgCouponBarcode = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imgCouponBarcode == null) {
        break missingId;
      }

      id = R.id.img_member_card;
      ImageView imgMemberCard = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imgMemberCard == null) {
        break missingId;
      }

      id = R.id.layout_coupon_num;
      LinearLayout layoutCouponNum = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutCouponNum == null) {
        break missingId;
      }

      // The full-dialog layout is the root itself, not a child, so it needs no lookup or null
      // check. A root that is not a RelativeLayout fails here with ClassCastException.
      RelativeLayout layoutFullDialog = (RelativeLayout) rootView;

      id = R.id.layout_member_info;
      RelativeLayout layoutMemberInfo = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutMemberInfo == null) {
        break missingId;
      }

      id = R.id.negativeButton;
      Button negativeButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      id = R.id.positiveButton;
      Button positiveButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.text_card_id;
      TextView textCardId = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textCardId == null) {
        break missingId;
      }

      id = R.id.text_card_id_title;
      TextView textCardIdTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textCardIdTitle == null) {
        break missingId;
      }

      id = R.id.textCouponNum;
      TextView textCouponNum = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textCouponNum == null) {
        break missingId;
      }

      id = R.id.textExTitle;
      TextView textExTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textExTitle == null) {
        break missingId;
      }

      id = R.id.text_not_login;
      TextView textNotLogin = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textNotLogin == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // Reached only when all fifteen child lookups succeed. rootView is cast again for the
      // private root field and points to the same object as layoutFullDialog.
      return new LayoutDialogCouponDetailBinding((RelativeLayout) rootView, couponDetailRakutenIcon,
          couponDetailRakutenLayout, imgCardIdBarcode, imgCouponBarcode, imgMemberCard,
          layoutCouponNum, layoutFullDialog, layoutMemberInfo, negativeButton, positiveButton,
          textCardId, textCardIdTitle, textCouponNum, textExTitle, textNotLogin, textTitle);
    }
    // Example: if the layout lacks the not-login text, every earlier lookup succeeds and id is
    // left at R.id.text_not_login. getResourceName then gives its package:id/text_not_login form
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
