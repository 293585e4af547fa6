/*
 * Binds a FrameLayout-rooted layout that holds one ImageView, found by R.id.loop_image. inflate
 * builds the layout and bind checks that the image exists. Once a binding is returned, loopImage
 * is the view found under that id.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class LayoutLoopImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView loopImage;

  /**
   * Private, so the image reference comes only from bind's null-checked lookup.
   */
  private LayoutLoopImageBinding(@NonNull FrameLayout rootView, @NonNull ImageView loopImage) {
    this.rootView = rootView;
    this.loopImage = loopImage;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLoopImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLoopImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching lets the parent supply layout params. Attaching happens only
    // when the flag is set, and a true flag with a null parent throws NullPointerException at
    // addView.
    View root = inflater.inflate(R.layout.layout_loop_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLoopImageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This is the only lookup, so a missing-id failure here always names loop_image.
      id = R.id.loop_image;
      ImageView loopImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (loopImage == null) {
        break missingId;
      }

      // The root cast comes after the lookup. A non-FrameLayout root that does contain the image
      // fails with ClassCastException rather than the missing-id error.
      return new LayoutLoopImageBinding((FrameLayout) rootView, loopImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
