/*
 * Gives typed access to the fragment_notice_detail layout: a RelativeLayout root containing a
 * button, an image, a LinearLayout and a text. Both inflate overloads build the tree and pass it
 * to bind. bind finds the four children in a fixed order and returns the binding, or throws naming
 * the first id that is missing.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class FragmentNoticeDetailBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonJump;

  @NonNull
  public final ImageView imageNotice;

  /**
   * Despite its name this is an inner view found by lookup; getRoot returns the RelativeLayout
   * that contains it.
   */
  @NonNull
  public final LinearLayout layoutRoot;

  @NonNull
  public final TextView textNone;

  /**
   * Reached only from bind once all four lookups have succeeded.
   */
  private FragmentNoticeDetailBinding(@NonNull RelativeLayout rootView, @NonNull Button buttonJump,
      @NonNull ImageView imageNotice, @NonNull LinearLayout layoutRoot,
      @NonNull TextView textNone) {
    this.rootView = rootView;
    this.buttonJump = buttonJump;
    this.imageNotice = imageNotice;
    this.layoutRoot = layoutRoot;
    this.textNone = textNone;
  }

  @NonNull
  public RelativeLayout getRoot() {
    // The RelativeLayout root, not layoutRoot.
    return rootView;
  }

  @NonNull
  public static FragmentNoticeDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNoticeDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here; attaching happens below when requested.
    View root = inflater.inflate(R.layout.fragment_notice_detail, parent, false);
    // If attachToParent is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNoticeDetailBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    // Lookups run in the order buttonJump, imageNotice, layoutRoot, text_none, and only the first
    // failure is reported; if both imageNotice and text_none are missing, the message names
    // imageNotice.
    missingId: {
      id = R.id.buttonJump;
      Button buttonJump = ViewBindings.findChildViewById(rootView, id);
      if (buttonJump == null) {
        break missingId;
      }

      id = R.id.imageNotice;
      ImageView imageNotice = ViewBindings.findChildViewById(rootView, id);
      if (imageNotice == null) {
        break missingId;
      }

      id = R.id.layoutRoot;
      LinearLayout layoutRoot = ViewBindings.findChildViewById(rootView, id);
      if (layoutRoot == null) {
        break missingId;
      }

      id = R.id.text_none;
      TextView textNone = ViewBindings.findChildViewById(rootView, id);
      if (textNone == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout, or ClassCastException is thrown.
      return new FragmentNoticeDetailBinding((RelativeLayout) rootView, buttonJump, imageNotice,
          layoutRoot, textNone);
    }
    // The id left from the failed lookup is turned into its package:type/name form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
