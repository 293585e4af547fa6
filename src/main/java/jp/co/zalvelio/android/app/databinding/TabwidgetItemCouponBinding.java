/*
 * Binds the tabwidget_item_coupon layout, whose only exposed view is its RelativeLayout root. No
 * children are looked up, so bind cannot fail on a missing id. Both inflate overloads inflate
 * detached and pass the root to bind, attaching it afterwards only on request.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import jp.co.zalvelio.android.app.R;

public final class TabwidgetItemCouponBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private TabwidgetItemCouponBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabwidgetItemCouponBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabwidgetItemCouponBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tabwidget_item_coupon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabwidgetItemCouponBinding bind(@NonNull View rootView) {
    // The explicit check throws NullPointerException with the message rootView before the cast. A
    // non-null root of another type throws ClassCastException instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new TabwidgetItemCouponBinding((RelativeLayout) rootView);
  }
}
