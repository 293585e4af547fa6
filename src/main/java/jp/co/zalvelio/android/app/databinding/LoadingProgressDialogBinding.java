/*
 * Binds the loading_progress_dialog layout: a RelativeLayout root with a required LinearLayout,
 * ProgressBar and message TextView beneath it. bind looks up those three children in field order
 * and throws NullPointerException naming the first id absent. The root is exposed twice, as
 * rootView and as RelativeLayout01.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class LoadingProgressDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout LinearLayout01;

  @NonNull
  public final ProgressBar ProgressBar01;

  /**
   * Holds the same object as rootView; bind fills it by casting the root rather than by lookup.
   */
  @NonNull
  public final RelativeLayout RelativeLayout01;

  @NonNull
  public final TextView progressDialogMessage;

  private LoadingProgressDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout LinearLayout01, @NonNull ProgressBar ProgressBar01,
      @NonNull RelativeLayout RelativeLayout01, @NonNull TextView progressDialogMessage) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.ProgressBar01 = ProgressBar01;
    this.RelativeLayout01 = RelativeLayout01;
    this.progressDialogMessage = progressDialogMessage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingProgressDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadingProgressDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation returns the RelativeLayout root itself. attachToParent true then adds it
    // manually and so requires a non-null parent.
    View root = inflater.inflate(R.layout.loading_progress_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingProgressDialogBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one breaks out with its id.
    int id;
    missingId: {
      LinearLayout LinearLayout01 = ViewBindings.findChildViewById(rootView, R.id.LinearLayout01);
      if (LinearLayout01 == null) {
        id = R.id.LinearLayout01;
        break missingId;
      }
      ProgressBar ProgressBar01 = ViewBindings.findChildViewById(rootView, R.id.ProgressBar01);
      if (ProgressBar01 == null) {
        id = R.id.ProgressBar01;
        break missingId;
      }
      // The root is taken by cast because findChildViewById searches only below the root and would
      // not return it. This cast runs after the first two lookups, so a wrong root type throws
      // ClassCastException only when those children were found.
      RelativeLayout RelativeLayout01 = (RelativeLayout) rootView;
      TextView progressDialogMessage = ViewBindings.findChildViewById(rootView, R.id.progress_dialog_message);
      if (progressDialogMessage == null) {
        id = R.id.progress_dialog_message;
        break missingId;
      }
      return new LoadingProgressDialogBinding((RelativeLayout) rootView, LinearLayout01,
          ProgressBar01, RelativeLayout01, progressDialogMessage);
    }
    // The id recorded at the break is turned into its resource name, so the exception identifies
    // which of the three children was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
