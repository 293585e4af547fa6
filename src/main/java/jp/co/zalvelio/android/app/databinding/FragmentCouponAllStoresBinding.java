/*
 * Binds the fragment_coupon_all_stores layout: a FrameLayout root holding a RecyclerView and a
 * text_none TextView. The inflate overloads end in bind, which finds the recycler first and the
 * text view second and raises a NullPointerException naming the first absent id, so both fields
 * are non-null in any instance.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class FragmentCouponAllStoresBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final RecyclerView recyclerView;

  public final TextView textNone;

  private FragmentCouponAllStoresBinding(FrameLayout rootView, RecyclerView recyclerView,
      TextView textNone) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.textNone = textNone;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflating detached and without a parent, so the root gets no layout params built
   * for a container.
   */
  public static FragmentCouponAllStoresBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentCouponAllStoresBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_coupon_all_stores, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentCouponAllStoresBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.recycler_view;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // text_none is the same id the detail and favorite bindings look up; each binding searches
      // only under its own root, so the shared id does not clash.
      id = R.id.text_none;
      TextView textNone = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textNone == null) {
        break missingId;
      }

      return new FragmentCouponAllStoresBinding((FrameLayout) rootView, recyclerView, textNone);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
