/*
 * Holds typed references to the views of the list_coupon_favorite layout, so callers reach them as
 * fields instead of repeating id lookups. Either inflate overload builds the view tree and hands
 * its root to bind. bind finds eight required child views by id and passes them, with the root, to
 * the private constructor. bind can also be called directly on a tree inflated elsewhere. Every
 * reference is final and set once, so an instance stays tied to the one view tree it was built
 * from.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.ui.AspectRatioFrameLayout;

public final class ListCouponFavoriteBinding implements ViewBinding {
  /**
   * Root of the bound tree. bind casts the view it receives to RelativeLayout, so the layout's top
   * element must be that type or the cast throws ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCaution;

  @NonNull
  public final Button btnSetUseTogether;

  @NonNull
  public final ImageButton btnUnregister;

  @NonNull
  public final Button btnUnsetUseTogether;

  @NonNull
  public final LinearLayout containerUpButtons;

  @NonNull
  public final AspectRatioFrameLayout couponImageContainer;

  @NonNull
  public final ShapeableImageView imageCoupon;

  @NonNull
  public final TextView textTerm;

  private ListCouponFavoriteBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCaution,
      @NonNull Button btnSetUseTogether, @NonNull ImageButton btnUnregister,
      @NonNull Button btnUnsetUseTogether, @NonNull LinearLayout containerUpButtons,
      @NonNull AspectRatioFrameLayout couponImageContainer,
      @NonNull ShapeableImageView imageCoupon, @NonNull TextView textTerm) {
    this.rootView = rootView;
    this.btnCaution = btnCaution;
    this.btnSetUseTogether = btnSetUseTogether;
    this.btnUnregister = btnUnregister;
    this.btnUnsetUseTogether = btnUnsetUseTogether;
    this.containerUpButtons = containerUpButtons;
    this.couponImageContainer = couponImageContainer;
    this.imageCoupon = imageCoupon;
    this.textTerm = textTerm;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListCouponFavoriteBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout parameters from, so the
    // root's layout_ attributes are dropped. Use the three-argument form when a parent is at hand.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListCouponFavoriteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false, so the parent only supplies layout parameters and the
    // returned view is the layout root itself, not the parent. Attaching is done separately below,
    // which requires a non-null parent whenever attachToParent is true; otherwise parent.addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.list_coupon_favorite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListCouponFavoriteBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in id before searching, so when a break leaves this block, id
    // holds the first missing view's id. Example: if btn_caution is found but btn_set_use_together
    // is not, the break at the second check leaves id as R.id.btn_set_use_together and the message
    // names that resource. Later lookups are not attempted.
    missingId: {
      id = R.id.btn_caution;
      Button btnCaution = ViewBindings.findChildViewById(rootView, id);
      if (btnCaution == null) {
        break missingId;
      }

      id = R.id.btn_set_use_together;
      Button btnSetUseTogether = ViewBindings.findChildViewById(rootView, id);
      if (btnSetUseTogether == null) {
        break missingId;
      }

      id = R.id.btn_unregister;
      ImageButton btnUnregister = ViewBindings.findChildViewById(rootView, id);
      if (btnUnregister == null) {
        break missingId;
      }

      id = R.id.btn_unset_use_together;
      Button btnUnsetUseTogether = ViewBindings.findChildViewById(rootView, id);
      if (btnUnsetUseTogether == null) {
        break missingId;
      }

      id = R.id.container_up_buttons;
      LinearLayout containerUpButtons = ViewBindings.findChildViewById(rootView, id);
      if (containerUpButtons == null) {
        break missingId;
      }

      id = R.id.coupon_image_container;
      AspectRatioFrameLayout couponImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (couponImageContainer == null) {
        break missingId;
      }

      id = R.id.image_coupon;
      ShapeableImageView imageCoupon = ViewBindings.findChildViewById(rootView, id);
      if (imageCoupon == null) {
        break missingId;
      }

      id = R.id.text_term;
      TextView textTerm = ViewBindings.findChildViewById(rootView, id);
      if (textTerm == null) {
        break missingId;
      }

      return new ListCouponFavoriteBinding((RelativeLayout) rootView, btnCaution,
          btnSetUseTogether, btnUnregister, btnUnsetUseTogether, containerUpButtons,
          couponImageContainer, imageCoupon, textTerm);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
