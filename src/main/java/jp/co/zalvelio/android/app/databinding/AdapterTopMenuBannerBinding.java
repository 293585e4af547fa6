/*
 * Binds the top-menu banner layout: an AspectRatioFrameLayout root containing a body text, an
 * image, an image container and a no-image text. Inflation always ends in bind, which looks up the
 * four children in a fixed order and either returns a holder with all of them or throws an
 * exception naming the first one it could not find. Callers reach the views through the public
 * final fields and the root through getRoot.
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

public final class AdapterTopMenuBannerBinding {
  private final AspectRatioFrameLayout rootView;

  public final TextView bannerBody;

  public final ImageView bannerImage;

  public final AspectRatioFrameLayout bannerImageContainer;

  public final TextView textNoimage;

  private AdapterTopMenuBannerBinding(AspectRatioFrameLayout rootView, TextView bannerBody,
      ImageView bannerImage, AspectRatioFrameLayout bannerImageContainer, TextView textNoimage) {
    this.rootView = rootView;
    this.bannerBody = bannerBody;
    this.bannerImage = bannerImage;
    this.bannerImageContainer = bannerImageContainer;
    this.textNoimage = textNoimage;
  }

  public AspectRatioFrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no parent-derived LayoutParams and is not attached
   * anywhere.
   */
  public static AdapterTopMenuBannerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AdapterTopMenuBannerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.adapter_top_menu_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AdapterTopMenuBannerBinding bind(View rootView) {
    int id;
    // id is assigned before each lookup, so when a break leaves this block id holds the ID that
    // failed; for example, if banner_body is found but banner_image is not, id is
    // R.id.banner_image and the last two lookups never run.
    missingId: {
      id = R.id.banner_body;
      TextView bannerBody = ViewBindings.findChildViewById(rootView, id);
      if (bannerBody == null) {
        break missingId;
      }

      id = R.id.banner_image;
      ImageView bannerImage = ViewBindings.findChildViewById(rootView, id);
      if (bannerImage == null) {
        break missingId;
      }

      id = R.id.banner_image_container;
      AspectRatioFrameLayout bannerImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerImageContainer == null) {
        break missingId;
      }

      id = R.id.text_noimage;
      TextView textNoimage = ViewBindings.findChildViewById(rootView, id);
      if (textNoimage == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; the root must be an AspectRatioFrameLayout
      // or the cast throws.
      return new AdapterTopMenuBannerBinding((AspectRatioFrameLayout) rootView, bannerBody,
          bannerImage, bannerImageContainer, textNoimage);
    }
    // Only reached through a break; the numeric ID is turned into its resource name so the message
    // identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
