/*
 * Binds the list_info layout, a FrameLayout root holding an ImageView and a TextView. inflate
 * builds the tree and calls bind. bind resolves imageListThumb and then textTitle by id, and
 * constructs the instance only when both exist.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class ListInfoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView imageListThumb;

  @NonNull
  public final TextView textTitle;

  private ListInfoBinding(@NonNull FrameLayout rootView, @NonNull ImageView imageListThumb,
      @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.imageListThumb = imageListThumb;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is returned detached and its layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes this call return the inflated root. The addView that follows
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.list_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListInfoBinding bind(@NonNull View rootView) {
    int id;
    // If imageListThumb is found but textTitle is not, the break leaves id as R.id.textTitle and
    // the exception names it.
    missingId: {
      id = R.id.imageListThumb;
      ImageView imageListThumb = ViewBindings.findChildViewById(rootView, id);
      if (imageListThumb == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      return new ListInfoBinding((FrameLayout) rootView, imageListThumb, textTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
