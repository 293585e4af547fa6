/*
 * Binds the full-width top-menu item layout, a FrameLayout root holding a FullWidthMenuImageView
 * and a no-image text. The inflate overloads build the tree and delegate to bind, which requires
 * both children and wraps them with the root in a holder whose fields never change after
 * construction.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.ui.FullWidthMenuImageView;

public final class AdapterTopMenuFullWidthItemBinding {
  private final FrameLayout rootView;

  public final FullWidthMenuImageView menuImage;

  public final TextView textNoimage;

  private AdapterTopMenuFullWidthItemBinding(FrameLayout rootView, FullWidthMenuImageView menuImage,
      TextView textNoimage) {
    this.rootView = rootView;
    this.menuImage = menuImage;
    this.textNoimage = textNoimage;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static AdapterTopMenuFullWidthItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AdapterTopMenuFullWidthItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams here; attaching happens below and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.adapter_top_menu_full_width_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AdapterTopMenuFullWidthItemBinding bind(View rootView) {
    int id;
    // Lookups run menu_image, then text_noimage, and id tracks the current one so a break reports
    // exactly the missing view, for example R.id.text_noimage when only the image is present.
    missingId: {
      id = R.id.menu_image;
      FullWidthMenuImageView menuImage = ViewBindings.findChildViewById(rootView, id);
      if (menuImage == null) {
        break missingId;
      }

      id = R.id.text_noimage;
      TextView textNoimage = ViewBindings.findChildViewById(rootView, id);
      if (textNoimage == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast to succeed.
      return new AdapterTopMenuFullWidthItemBinding((FrameLayout) rootView, menuImage, textNoimage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
