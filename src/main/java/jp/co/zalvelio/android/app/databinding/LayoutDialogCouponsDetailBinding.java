/*
 * Binds a dialog layout that contains two buttons, a list container, an image, a RecyclerView and
 * a shop-name text. inflate builds R.layout.layout_dialog_coupons_detail and hands its root to
 * bind. bind finds each child by id and stores it in a final field. It stops at the first id it
 * cannot find and throws an exception that names that id's resource.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class LayoutDialogCouponsDetailBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnNegative;

  @NonNull
  public final Button btnPositive;

  @NonNull
  public final RelativeLayout containerList;

  @NonNull
  public final ImageView imgRpoint;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * The same object as rootView and the value of getRoot, exposed as a public field under a second
   * name.
   */
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final TextView txtShopName;

  /**
   * Private, so only bind, after all of its null checks, can supply these views.
   */
  private LayoutDialogCouponsDetailBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnNegative, @NonNull Button btnPositive,
      @NonNull RelativeLayout containerList, @NonNull ImageView imgRpoint,
      @NonNull RecyclerView recyclerView, @NonNull RelativeLayout root,
      @NonNull TextView txtShopName) {
    this.rootView = rootView;
    this.btnNegative = btnNegative;
    this.btnPositive = btnPositive;
    this.containerList = containerList;
    this.imgRpoint = imgRpoint;
    this.recyclerView = recyclerView;
    this.root = root;
    this.txtShopName = txtShopName;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDialogCouponsDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDialogCouponsDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the parent still provides layout params. The root is attached
    // only when the flag is set, and a true flag with a null parent throws NullPointerException at
    // addView.
    View root = inflater.inflate(R.layout.layout_dialog_coupons_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDialogCouponsDetailBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is btn_negative, btn_positive, container_list, img_rpoint, recycler_view,
    // txt_shop_name. The first absent id in this order is the one reported, even if later ones are
    // missing too.
    missingId: {
      id = R.id.btn_negative;
      Button btnNegative = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnNegative == null) {
        break missingId;
      }

      id = R.id.btn_positive;
      Button btnPositive = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnPositive == null) {
        break missingId;
      }

      id = R.id.container_list;
      RelativeLayout containerList = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (containerList == null) {
        break missingId;
      }

      id = R.id.img_rpoint;
      ImageView imgRpoint = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imgRpoint == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root needs no lookup. It must be a RelativeLayout, or this cast throws
      // ClassCastException before the shop-name lookup runs.
      RelativeLayout root = (RelativeLayout) rootView;

      id = R.id.txt_shop_name;
      TextView txtShopName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtShopName == null) {
        break missingId;
      }

      // The root cast appears twice, for the private rootView and the public root field; both
      // refer to the one view.
      return new LayoutDialogCouponsDetailBinding((RelativeLayout) rootView, btnNegative,
          btnPositive, containerList, imgRpoint, recyclerView, root, txtShopName);
    }
    // id still holds the value of the lookup that failed. getResourceName turns it into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
