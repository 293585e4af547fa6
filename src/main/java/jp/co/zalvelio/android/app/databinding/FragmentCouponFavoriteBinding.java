/*
 * Binds the fragment_coupon_favorite layout, a FrameLayout root holding a badge container with its
 * text, a use button, a RecyclerView and a text_none TextView. The inflate overloads feed into
 * bind, which looks up badge, btn_use, recycler_view, text_badge and text_none in that order and
 * throws on the first one missing, so every public field is set in any instance.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class FragmentCouponFavoriteBinding implements ViewBinding {
  private final FrameLayout rootView;

  /**
   * badge is itself a FrameLayout, distinct from the root FrameLayout returned by getRoot.
   */
  public final FrameLayout badge;

  public final Button btnUse;

  public final RecyclerView recyclerView;

  public final TextView textBadge;

  public final TextView textNone;

  private FragmentCouponFavoriteBinding(FrameLayout rootView, FrameLayout badge, Button btnUse,
      RecyclerView recyclerView, TextView textBadge, TextView textNone) {
    this.rootView = rootView;
    this.badge = badge;
    this.btnUse = btnUse;
    this.recyclerView = recyclerView;
    this.textBadge = textBadge;
    this.textNone = textNone;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static FragmentCouponFavoriteBinding inflate(LayoutInflater inflater) {
    // No parent and no attach: the caller gets a detached root without container layout params.
    return inflate(inflater, null, false);
  }

  public static FragmentCouponFavoriteBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_coupon_favorite, parent, false);
    // Attaching is done separately after inflation, so a null parent with attachToParent true
    // throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentCouponFavoriteBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.badge;
      FrameLayout badge = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      // Ids here are snake_case and map to camelCase fields, btn_use to btnUse and text_badge to
      // textBadge.
      id = R.id.btn_use;
      Button btnUse = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnUse == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.text_badge;
      TextView textBadge = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textBadge == null) {
        break missingId;
      }

      id = R.id.text_none;
      TextView textNone = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textNone == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; the FrameLayout cast fails if the root is
      // another type.
      return new FragmentCouponFavoriteBinding((FrameLayout) rootView, badge, btnUse, recyclerView,
          textBadge, textNone);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
