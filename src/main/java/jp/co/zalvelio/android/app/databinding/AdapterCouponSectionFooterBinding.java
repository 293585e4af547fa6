/*
 * Binds the coupon section footer layout, whose root is a LinearLayout holding one required Space
 * child. Both inflate overloads build the view tree and pass it to bind, which finds the Space by
 * ID and wraps it with the root in a holder whose fields are final and set once.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class AdapterCouponSectionFooterBinding {
  private final LinearLayout rootView;

  public final Space space;

  private AdapterCouponSectionFooterBinding(LinearLayout rootView, Space space) {
    this.rootView = rootView;
    this.space = space;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static AdapterCouponSectionFooterBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AdapterCouponSectionFooterBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed with attachToRoot false so the inflater can build LayoutParams from it
    // while the attach decision is left to the explicit addView below; attachToParent true with a
    // null parent fails there.
    View root = inflater.inflate(R.layout.adapter_coupon_section_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AdapterCouponSectionFooterBinding bind(View rootView) {
    Space space = ViewBindings.findChildViewById(rootView, R.id.space);
    // A missing Space throws at once with the resource name of its ID, so no half-bound object is
    // ever returned.
    if (space == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.space)));
    }

    // The layout root must itself be a LinearLayout, or this cast throws ClassCastException.
    return new AdapterCouponSectionFooterBinding((LinearLayout) rootView, space);
  }
}
