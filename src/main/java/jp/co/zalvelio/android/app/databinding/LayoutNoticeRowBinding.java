/*
 * Binds a LinearLayout-rooted row, R.layout.layout_notice_row, that holds a marker image, a
 * limit-date text and a title text. A caller inflates a row, optionally into a parent, and gets
 * back the three views that bind found. If any of them is missing, bind throws an exception naming
 * the first absent id instead of returning a binding.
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

public final class LayoutNoticeRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView noticeMark;

  @NonNull
  public final TextView textLimitDate;

  @NonNull
  public final TextView textTitle;

  /**
   * Private, so these three views are only ever the null-checked results of bind.
   */
  private LayoutNoticeRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView noticeMark,
      @NonNull TextView textLimitDate, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.noticeMark = noticeMark;
    this.textLimitDate = textLimitDate;
    this.textTitle = textTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNoticeRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_* attributes have no container to apply to. Use the
    // three-argument form to get layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNoticeRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only contributes layout params. Attaching is a separate
    // step below, and it throws NullPointerException when the flag is true but parent is null.
    View root = inflater.inflate(R.layout.layout_notice_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNoticeRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookup order is noticeMark, textLimitDate, textTitle. If both texts were missing, the
      // message would name only textLimitDate.
      id = R.id.noticeMark;
      ImageView noticeMark = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (noticeMark == null) {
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

      // The root is cast only after all three lookups succeed. A wrong root type therefore shows
      // up as ClassCastException, not as a missing-id error.
      return new LayoutNoticeRowBinding((LinearLayout) rootView, noticeMark, textLimitDate,
          textTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
