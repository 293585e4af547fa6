/*
 * Gives typed access to the list_coupons_header layout: a RelativeLayout root, an inner
 * RelativeLayout containerUp, two ImageViews and four TextViews. inflate creates the hierarchy and
 * delegates to bind. bind finds the seven required children by id in declaration order and passes
 * them, with the root, to the private constructor, which is the only place the fields are set.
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

public final class ListCouponsHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A child RelativeLayout found by R.id.container_up, separate from the root even though it
   * shares the type.
   */
  @NonNull
  public final RelativeLayout containerUp;

  @NonNull
  public final ImageView imgCardIdBarcode;

  @NonNull
  public final ImageView imgMemberCard;

  @NonNull
  public final TextView txtCardId;

  @NonNull
  public final TextView txtCardIdTitle;

  @NonNull
  public final TextView txtDescription;

  @NonNull
  public final TextView txtNotLogin;

  private ListCouponsHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout containerUp, @NonNull ImageView imgCardIdBarcode,
      @NonNull ImageView imgMemberCard, @NonNull TextView txtCardId,
      @NonNull TextView txtCardIdTitle, @NonNull TextView txtDescription,
      @NonNull TextView txtNotLogin) {
    this.rootView = rootView;
    this.containerUp = containerUp;
    this.imgCardIdBarcode = imgCardIdBarcode;
    this.imgMemberCard = imgMemberCard;
    this.txtCardId = txtCardId;
    this.txtCardIdTitle = txtCardIdTitle;
    this.txtDescription = txtDescription;
    this.txtNotLogin = txtNotLogin;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListCouponsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflate(inflater, null, false): the root comes back unattached and without
    // layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListCouponsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is handed to the inflater for layout parameters only. attachToRoot false makes
    // inflate return the layout root, so bind receives it. Attaching is a separate addView, which
    // needs parent to be non-null.
    View root = inflater.inflate(R.layout.list_coupons_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListCouponsHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Every check shares one exit: break skips the constructor call, and the error path reads id,
    // which was set just before the failing search. Example: with container_up and
    // img_card_id_barcode present but img_member_card missing, id is R.id.img_member_card when the
    // block exits.
    missingId: {
      id = R.id.container_up;
      RelativeLayout containerUp = ViewBindings.findChildViewById(rootView, id);
      if (containerUp == null) {
        break missingId;
      }

      id = R.id.img_card_id_barcode;
      ImageView imgCardIdBarcode = ViewBindings.findChildViewById(rootView, id);
      if (imgCardIdBarcode == null) {
        break missingId;
      }

      id = R.id.img_member_card;
      ImageView imgMemberCard = ViewBindings.findChildViewById(rootView, id);
      if (imgMemberCard == null) {
        break missingId;
      }

      id = R.id.txt_card_id;
      TextView txtCardId = ViewBindings.findChildViewById(rootView, id);
      if (txtCardId == null) {
        break missingId;
      }

      id = R.id.txt_card_id_title;
      TextView txtCardIdTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtCardIdTitle == null) {
        break missingId;
      }

      id = R.id.txt_description;
      TextView txtDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtDescription == null) {
        break missingId;
      }

      id = R.id.txt_not_login;
      TextView txtNotLogin = ViewBindings.findChildViewById(rootView, id);
      if (txtNotLogin == null) {
        break missingId;
      }

      // The cast to RelativeLayout throws ClassCastException if bind was given a root of another
      // type.
      return new ListCouponsHeaderBinding((RelativeLayout) rootView, containerUp, imgCardIdBarcode,
          imgMemberCard, txtCardId, txtCardIdTitle, txtDescription, txtNotLogin);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
