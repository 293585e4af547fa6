/*
 * Binds the list_coupon_shop_header layout, whose LinearLayout root carries one required TextView,
 * exposed as textShop. inflate builds the tree and defers to bind, which finds textShop and
 * constructs the instance. bind also works on a tree inflated elsewhere.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class ListCouponShopHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textShop;

  private ListCouponShopHeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView textShop) {
    this.rootView = rootView;
    this.textShop = textShop;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListCouponShopHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListCouponShopHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so the inflater returns the layout root. The addView that
    // follows then needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.list_coupon_shop_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListCouponShopHeaderBinding bind(@NonNull View rootView) {
    int id;
    // If textShop is absent, the break skips the constructor, and id, already set to
    // R.id.textShop, names the missing resource in the NullPointerException.
    missingId: {
      id = R.id.textShop;
      TextView textShop = ViewBindings.findChildViewById(rootView, id);
      if (textShop == null) {
        break missingId;
      }

      return new ListCouponShopHeaderBinding((LinearLayout) rootView, textShop);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
