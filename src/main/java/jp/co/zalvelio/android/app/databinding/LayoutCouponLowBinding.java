/*
 * Binds the layout_coupon_low layout, a LinearLayout with one ImageView and three TextViews:
 * textArea, textLimitDate and textTitle. inflate creates the tree without attaching, adds it to
 * the parent when asked, and passes it to bind. bind resolves imageView, textArea, textLimitDate
 * and textTitle in that order and throws on the first one absent. A successful bind stores the
 * root and the four views in final fields.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class LayoutCouponLowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView textArea;

  @NonNull
  public final TextView textLimitDate;

  @NonNull
  public final TextView textTitle;

  private LayoutCouponLowBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView,
      @NonNull TextView textArea, @NonNull TextView textLimitDate, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.textArea = textArea;
    this.textLimitDate = textLimitDate;
    this.textTitle = textTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCouponLowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCouponLowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the layout root, so bind sees the LinearLayout.
    // Attaching is done separately and requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_coupon_low, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCouponLowBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      // Each cast in this block trusts the layout's declared type. A view of a different class
      // under one of these IDs raises ClassCastException instead of the missing-view error.
      id = R.id.imageView;
      ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.textArea;
      TextView textArea = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textArea == null) {
        break missingId;
      }

      id = R.id.textLimitDate;
      TextView textLimitDate = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textLimitDate == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The root cast requires a LinearLayout; any other root type fails here even after all four
      // lookups succeed.
      return new LayoutCouponLowBinding((LinearLayout) rootView, imageView, textArea, textLimitDate,
          textTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
