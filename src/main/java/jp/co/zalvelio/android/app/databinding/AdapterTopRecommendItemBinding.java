/*
 * Binds the top recommend item layout, an AspectRatioFrameLayout root containing an image, an
 * image frame, a no-image text and a title. The inflate overloads end in bind, which resolves the
 * four children in order and either returns a holder with all of them or throws naming the first
 * one missing.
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

public final class AdapterTopRecommendItemBinding {
  private final AspectRatioFrameLayout rootView;

  public final ImageView image;

  /**
   * Shares the root's type but is a separate descendant, located by its own ID.
   */
  public final AspectRatioFrameLayout imageFrame;

  public final TextView textNoimage;

  public final TextView title;

  private AdapterTopRecommendItemBinding(AspectRatioFrameLayout rootView, ImageView image,
      AspectRatioFrameLayout imageFrame, TextView textNoimage, TextView title) {
    this.rootView = rootView;
    this.image = image;
    this.imageFrame = imageFrame;
    this.textNoimage = textNoimage;
    this.title = title;
  }

  public AspectRatioFrameLayout getRoot() {
    return rootView;
  }

  public static AdapterTopRecommendItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AdapterTopRecommendItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // false defers attaching to the explicit addView below, so the same bind path runs whether or
    // not the view is attached.
    View root = inflater.inflate(R.layout.adapter_top_recommend_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AdapterTopRecommendItemBinding bind(View rootView) {
    int id;
    // id always holds the ID being searched for, so a break reports that view; for example, with
    // image and image_frame present but text_noimage absent, the message names text_noimage and
    // title is not searched.
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.image_frame;
      AspectRatioFrameLayout imageFrame = ViewBindings.findChildViewById(rootView, id);
      if (imageFrame == null) {
        break missingId;
      }

      id = R.id.text_noimage;
      TextView textNoimage = ViewBindings.findChildViewById(rootView, id);
      if (textNoimage == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only if all four lookups succeeded; the root must be an AspectRatioFrameLayout for
      // the cast.
      return new AdapterTopRecommendItemBinding((AspectRatioFrameLayout) rootView, image, imageFrame,
          textNoimage, title);
    }
    // Only reached through a break, with id naming the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
