/*
 * Binds the top-menu member layout, a RelativeLayout root whose descendants include member card
 * texts, a points text, several image views and two containers, memberView and noMemberView. bind
 * resolves nine required children in a fixed order and throws on the first missing one, so a
 * successful binding has all of them as non-null final fields. The class only finds the views;
 * what they show and which container is visible is left to callers.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class AdapterTopMenuMemberBinding {
  private final RelativeLayout rootView;

  public final ImageView loginHintBackground;

  public final TextView memberCardNoNumber;

  public final TextView memberCardNumber;

  public final TextView memberCardTitle;

  public final TextView memberPoint;

  public final LinearLayout memberView;

  public final ImageView memnbershipImgBarcode;

  public final ImageView msgBackground;

  public final RelativeLayout noMemberView;

  /**
   * Private so that instances only come from bind, which has already checked that every argument
   * is non-null.
   */
  private AdapterTopMenuMemberBinding(RelativeLayout rootView, ImageView loginHintBackground,
      TextView memberCardNoNumber, TextView memberCardNumber, TextView memberCardTitle,
      TextView memberPoint, LinearLayout memberView, ImageView memnbershipImgBarcode,
      ImageView msgBackground, RelativeLayout noMemberView) {
    this.rootView = rootView;
    this.loginHintBackground = loginHintBackground;
    this.memberCardNoNumber = memberCardNoNumber;
    this.memberCardNumber = memberCardNumber;
    this.memberCardTitle = memberCardTitle;
    this.memberPoint = memberPoint;
    this.memberView = memberView;
    this.memnbershipImgBarcode = memnbershipImgBarcode;
    this.msgBackground = msgBackground;
    this.noMemberView = noMemberView;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static AdapterTopMenuMemberBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AdapterTopMenuMemberBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Follows the same inflate pattern: the parent supplies LayoutParams, attaching happens only
    // on request, and attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.adapter_top_menu_member, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookup searches the views below rootView, so views nested inside memberView or
   * noMemberView are found by ID as well.
   */
  public static AdapterTopMenuMemberBinding bind(View rootView) {
    int id;
    // There are nine lookups, in field order, and id is set before each so a break leaves the
    // failing ID behind. For example, if the first four views are found but member_point is
    // missing, id is R.id.member_point and memberView onwards are never searched.
    missingId: {
      id = R.id.login_hint_background;
      ImageView loginHintBackground = ViewBindings.findChildViewById(rootView, id);
      if (loginHintBackground == null) {
        break missingId;
      }

      id = R.id.member_card_no_number;
      TextView memberCardNoNumber = ViewBindings.findChildViewById(rootView, id);
      if (memberCardNoNumber == null) {
        break missingId;
      }

      id = R.id.member_card_number;
      TextView memberCardNumber = ViewBindings.findChildViewById(rootView, id);
      if (memberCardNumber == null) {
        break missingId;
      }

      id = R.id.member_card_title;
      TextView memberCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (memberCardTitle == null) {
        break missingId;
      }

      id = R.id.member_point;
      TextView memberPoint = ViewBindings.findChildViewById(rootView, id);
      if (memberPoint == null) {
        break missingId;
      }

      id = R.id.member_view;
      LinearLayout memberView = ViewBindings.findChildViewById(rootView, id);
      if (memberView == null) {
        break missingId;
      }

      id = R.id.memnbership_img_barcode;
      ImageView memnbershipImgBarcode = ViewBindings.findChildViewById(rootView, id);
      if (memnbershipImgBarcode == null) {
        break missingId;
      }

      id = R.id.msg_background;
      ImageView msgBackground = ViewBindings.findChildViewById(rootView, id);
      if (msgBackground == null) {
        break missingId;
      }

      id = R.id.no_member_view;
      RelativeLayout noMemberView = ViewBindings.findChildViewById(rootView, id);
      if (noMemberView == null) {
        break missingId;
      }

      // Reached only when all nine views were found; the root must be a RelativeLayout for this
      // cast.
      return new AdapterTopMenuMemberBinding((RelativeLayout) rootView, loginHintBackground,
          memberCardNoNumber, memberCardNumber, memberCardTitle, memberPoint, memberView,
          memnbershipImgBarcode, msgBackground, noMemberView);
    }
    // Turns the numeric ID into its resource name so the exception message identifies the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
