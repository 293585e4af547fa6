/*
 * Binds a LinearLayout row, R.layout.layout_top_fortunelink_row, that holds two TextViews found by
 * R.id.txtContentTitle and R.id.txtTitle. The inflate overloads build the row and hand its root to
 * bind. bind looks up both texts, throws on the first one missing, and otherwise returns a binding
 * that keeps the root and both views in final fields.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class LayoutTopFortunelinkRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtContentTitle;

  @NonNull
  public final TextView txtTitle;

  /**
   * Private, so the two text views are only ever the null-checked results of bind.
   */
  private LayoutTopFortunelinkRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView txtContentTitle, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.txtContentTitle = txtContentTitle;
    this.txtTitle = txtTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTopFortunelinkRowBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false give a detached root, whose layout_* attributes have no container to
    // apply to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTopFortunelinkRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching is requested. The parent supplies layout params,
    // and the attach is done explicitly. A true flag with a null parent throws at addView.
    View root = inflater.inflate(R.layout.layout_top_fortunelink_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTopFortunelinkRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // txtContentTitle is looked up before txtTitle. If both are absent, only txtContentTitle
      // appears in the message.
      id = R.id.txtContentTitle;
      TextView txtContentTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtContentTitle == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout. Otherwise this cast throws ClassCastException after both
      // lookups succeed.
      return new LayoutTopFortunelinkRowBinding((LinearLayout) rootView, txtContentTitle, txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
