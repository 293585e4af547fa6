/*
 * Binds a LinearLayout that holds two ImageButtons, found by R.id.image_list_btn and
 * R.id.layout_menu_btn2. inflate builds R.layout.layout_sidebuttons, attaches it to a parent only
 * when asked, and passes the root to bind. bind checks both buttons before returning, and throws
 * an exception that names the first missing id.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class LayoutSidebuttonsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton imageListBtn;

  @NonNull
  public final ImageButton layoutMenuBtn2;

  /**
   * Private, so both buttons always come from bind's checked lookups.
   */
  private LayoutSidebuttonsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton imageListBtn, @NonNull ImageButton layoutMenuBtn2) {
    this.rootView = rootView;
    this.imageListBtn = imageListBtn;
    this.layoutMenuBtn2 = layoutMenuBtn2;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSidebuttonsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the returned root is detached and has no container for
    // its layout_* attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSidebuttonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the parent still supplies layout params. A true flag with a
    // null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.layout_sidebuttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSidebuttonsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // image_list_btn is checked first. When both buttons are missing, the message names only
      // image_list_btn.
      id = R.id.image_list_btn;
      ImageButton imageListBtn = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (imageListBtn == null) {
        break missingId;
      }

      id = R.id.layout_menu_btn2;
      ImageButton layoutMenuBtn2 = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (layoutMenuBtn2 == null) {
        break missingId;
      }

      // Casting the root last means a wrong root type raises ClassCastException only after both
      // buttons were found.
      return new LayoutSidebuttonsBinding((LinearLayout) rootView, imageListBtn, layoutMenuBtn2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
