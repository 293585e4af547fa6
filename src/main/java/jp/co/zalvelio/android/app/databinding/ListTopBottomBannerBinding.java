/*
 * Binds the list_top_bottom_banner layout, whose root is cast to RelativeLayout and whose single
 * required child is an AspectRatioImageView with the banner_image id. Both inflate overloads
 * inflate the layout detached and hand the result to bind, so a binding is only returned when both
 * views are present. A root of another type fails with ClassCastException, and a missing banner
 * fails with NullPointerException.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.ui.AspectRatioImageView;

public final class ListTopBottomBannerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AspectRatioImageView bannerImage;

  private ListTopBottomBannerBinding(@NonNull RelativeLayout rootView,
      @NonNull AspectRatioImageView bannerImage) {
    this.rootView = rootView;
    this.bannerImage = bannerImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListTopBottomBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListTopBottomBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation keeps the returned view as the layout root instead of the parent. The
    // following addView attaches it only on request, and that path needs parent to be non-null.
    View root = inflater.inflate(R.layout.list_top_bottom_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListTopBottomBannerBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one breaks out with its id.
    int id;
    missingId: {
      AspectRatioImageView bannerImage = ViewBindings.findChildViewById(rootView, R.id.banner_image);
      if (bannerImage == null) {
        id = R.id.banner_image;
        break missingId;
      }
      return new ListTopBottomBannerBinding((RelativeLayout) rootView, bannerImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
