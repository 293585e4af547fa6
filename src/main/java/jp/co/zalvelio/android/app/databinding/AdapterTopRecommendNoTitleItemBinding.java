/*
 * Binds the top recommend item layout without a title, a FrameLayout root with an image and a
 * no-image text. inflate builds the tree and calls bind, which requires both children in order and
 * throws naming the first missing one.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class AdapterTopRecommendNoTitleItemBinding {
  private final FrameLayout rootView;

  public final ImageView image;

  public final TextView textNoimage;

  private AdapterTopRecommendNoTitleItemBinding(FrameLayout rootView, ImageView image,
      TextView textNoimage) {
    this.rootView = rootView;
    this.image = image;
    this.textNoimage = textNoimage;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static AdapterTopRecommendNoTitleItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AdapterTopRecommendNoTitleItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent provides LayoutParams only; attaching happens below and needs a non-null parent
    // if requested.
    View root = inflater.inflate(R.layout.adapter_top_recommend_no_title_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AdapterTopRecommendNoTitleItemBinding bind(View rootView) {
    int id;
    // The image is searched first and then text_noimage; because id is updated before each search,
    // a break leaves the failing ID, for example R.id.text_noimage when only the image exists.
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.text_noimage;
      TextView textNoimage = ViewBindings.findChildViewById(rootView, id);
      if (textNoimage == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException.
      return new AdapterTopRecommendNoTitleItemBinding((FrameLayout) rootView, image, textNoimage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
