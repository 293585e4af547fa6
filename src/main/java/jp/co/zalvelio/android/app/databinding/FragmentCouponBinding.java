/*
 * Wraps the fragment_coupon layout, a LinearLayout root containing one FrameLayout,
 * fragment_coupon_body, and hands that container to callers. The inflate overloads finish in bind,
 * which requires the body to exist before a binding is built.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class FragmentCouponBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final FrameLayout fragmentCouponBody;

  private FragmentCouponBinding(LinearLayout rootView, FrameLayout fragmentCouponBody) {
    this.rootView = rootView;
    this.fragmentCouponBody = fragmentCouponBody;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentCouponBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentCouponBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToParent false is passed to the inflater so the add below runs at most once; parent
    // must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_coupon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentCouponBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.fragment_coupon_body;
      // The body is typed as a FrameLayout, so a view with this id of another type fails the cast.
      FrameLayout fragmentCouponBody = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (fragmentCouponBody == null) {
        break missingId;
      }

      return new FragmentCouponBinding((LinearLayout) rootView, fragmentCouponBody);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
