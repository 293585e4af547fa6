/*
 * Binds the standard top-menu item layout, an AspectRatioFrameLayout root with an image, its
 * container, a title and a no-image text. Both inflate overloads end in bind, which checks each
 * required child in order and throws on the first absent one, so a returned binding has no null
 * fields.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.ui.AspectRatioFrameLayout;

public final class AdapterTopMenuItemBinding {
  private final AspectRatioFrameLayout rootView;

  public final ImageView menuImage;

  /**
   * Has the same type as the root but is a separate descendant, found by its own ID.
   */
  public final AspectRatioFrameLayout menuImageContainer;

  public final TextView menuTitle;

  public final TextView textNoimage;

  private AdapterTopMenuItemBinding(AspectRatioFrameLayout rootView, ImageView menuImage,
      AspectRatioFrameLayout menuImageContainer, TextView menuTitle, TextView textNoimage) {
    this.rootView = rootView;
    this.menuImage = menuImage;
    this.menuImageContainer = menuImageContainer;
    this.menuTitle = menuTitle;
    this.textNoimage = textNoimage;
  }

  public AspectRatioFrameLayout getRoot() {
    return rootView;
  }

  public static AdapterTopMenuItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AdapterTopMenuItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false keeps the inflater from attaching; attaching is done explicitly below so one
    // path serves both cases.
    View root = inflater.inflate(R.layout.adapter_top_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AdapterTopMenuItemBinding bind(View rootView) {
    int id;
    // Each step sets id first and then searches; a null result breaks out with id naming that
    // view. If menu_image and menu_image_container exist but menu_title does not, the exception
    // names menu_title and text_noimage is never looked up.
    missingId: {
      id = R.id.menu_image;
      ImageView menuImage = ViewBindings.findChildViewById(rootView, id);
      if (menuImage == null) {
        break missingId;
      }

      id = R.id.menu_image_container;
      AspectRatioFrameLayout menuImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (menuImageContainer == null) {
        break missingId;
      }

      id = R.id.menu_title;
      TextView menuTitle = ViewBindings.findChildViewById(rootView, id);
      if (menuTitle == null) {
        break missingId;
      }

      id = R.id.text_noimage;
      TextView textNoimage = ViewBindings.findChildViewById(rootView, id);
      if (textNoimage == null) {
        break missingId;
      }

      return new AdapterTopMenuItemBinding((AspectRatioFrameLayout) rootView, menuImage,
          menuImageContainer, menuTitle, textNoimage);
    }
    // Builds the exception message from the resource name of the ID that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
