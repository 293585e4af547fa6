/*
 * Binds the flyer image detail layout, a LinearLayout root around a single ImageViewTouchBase.
 * Inflating passes the root to bind, which returns the binding when flyer_image is present and
 * otherwise throws a NullPointerException naming the missing id.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.ui.ImageViewTouchBase;

public final class FragmentFlyerImageDetailBinding {

  private final LinearLayout rootView;

  /**
   * The view found under flyer_image must be an ImageViewTouchBase or a subclass, because bind
   * assigns the lookup result to a variable of this type.
   */
  public final ImageViewTouchBase flyerImage;

  private FragmentFlyerImageDetailBinding(LinearLayout rootView,
      ImageViewTouchBase flyerImage) {
    this.rootView = rootView;
    this.flyerImage = flyerImage;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentFlyerImageDetailBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentFlyerImageDetailBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_flyer_image_detail, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentFlyerImageDetailBinding bind(View rootView) {
    int id;
    // Leaving this block means the view with the current id is missing.
    missingId: {
      id = R.id.flyer_image;
      ImageViewTouchBase flyerImage = ViewBindings.findChildViewById(rootView, id);
      if (flyerImage == null) {
        break missingId;
      }

      return new FragmentFlyerImageDetailBinding((LinearLayout) rootView, flyerImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
