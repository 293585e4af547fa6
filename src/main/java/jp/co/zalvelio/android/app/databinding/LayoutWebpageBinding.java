/*
 * Binds a RelativeLayout page that holds a WebView and an included progress-dialog layout. bind
 * finds the include by id and wraps it in its own LoadingProgressDialogBinding, then finds the
 * WebView. A missing id stops bind with an exception naming it. Callers reach the included views
 * through the nested binding instead of looking them up themselves.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class LayoutWebpageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds a nested binding, not a view. Reach the included layout's views through its fields.
   */
  @NonNull
  public final LoadingProgressDialogBinding includeProgressDialog;

  @NonNull
  public final WebView storeview;

  private LayoutWebpageBinding(@NonNull RelativeLayout rootView,
      @NonNull LoadingProgressDialogBinding includeProgressDialog, @NonNull WebView storeview) {
    this.rootView = rootView;
    this.includeProgressDialog = includeProgressDialog;
    this.storeview = storeview;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWebpageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWebpageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the parent provides layout params. A true attach flag with a
    // null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.layout_webpage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWebpageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.include_progress_dialog;
      // Fetched as a plain View because it is handed to the nested binding's bind rather than cast
      // here.
      View includeProgressDialog = ViewBindings.findChildViewById(rootView, id);
      if (includeProgressDialog == null) {
        break missingId;
      }
      // The nested binding is created before storeview is looked up, so any exception it raises
      // comes before a missing WebView is detected.
      LoadingProgressDialogBinding binding_includeProgressDialog = LoadingProgressDialogBinding.bind(includeProgressDialog);

      id = R.id.storeview;
      WebView storeview = (WebView) ViewBindings.findChildViewById(rootView, id);
      if (storeview == null) {
        break missingId;
      }

      // The root cast runs last. A non-RelativeLayout root fails with ClassCastException only
      // after both children were resolved.
      return new LayoutWebpageBinding((RelativeLayout) rootView, binding_includeProgressDialog,
          storeview);
    }
    // id is left at whichever of include_progress_dialog or storeview failed, and its resource
    // name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
