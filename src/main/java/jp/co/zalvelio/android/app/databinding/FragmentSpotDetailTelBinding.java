/*
 * Binds the telephone row layout: a RelativeLayout root holding an ImageButton, a title TextView
 * and a TextView for the number text. inflate builds the tree and calls bind. bind resolves the
 * three children in order and fails on the first one it cannot find. Callers read the three public
 * fields and use getRoot to place the row.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final  class FragmentSpotDetailTelBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Shares the constant R.id.buttonTel with the spot-detail binding, where it is a RelativeLayout.
   * Each binding searches only its own view tree, so the two do not clash.
   */
  @NonNull
  public final ImageButton buttonTel;

  @NonNull
  public final TextView spotDetailTelTitle;

  @NonNull
  public final TextView textSpotDetailTel;

  private FragmentSpotDetailTelBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton buttonTel, @NonNull TextView spotDetailTelTitle,
      @NonNull TextView textSpotDetailTel) {
    this.rootView = rootView;
    this.buttonTel = buttonTel;
    this.spotDetailTelTitle = spotDetailTelTitle;
    this.textSpotDetailTel = textSpotDetailTel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSpotDetailTelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSpotDetailTelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag makes the inflater return the layout root rather than the parent. Attaching
    // is then done by hand when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_spot_detail_tel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSpotDetailTelBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out of the block and reports the missing view's ID.
    int id;
    missingId: {
      // Order matters only for error reporting. If both the button and the title are missing, the
      // message names buttonTel, because the first failure breaks out.
      id = R.id.buttonTel;
      ImageButton buttonTel = ViewBindings.findChildViewById(rootView, id);
      if (buttonTel == null) {
        break missingId;
      }

      id = R.id.spot_detail_tel_title;
      TextView spotDetailTelTitle = ViewBindings.findChildViewById(rootView, id);
      if (spotDetailTelTitle == null) {
        break missingId;
      }

      id = R.id.text_spot_detail_tel;
      TextView textSpotDetailTel = ViewBindings.findChildViewById(rootView, id);
      if (textSpotDetailTel == null) {
        break missingId;
      }

      // The cast to RelativeLayout happens only after all three children are found. A root of
      // another type fails here rather than at a lookup.
      return new FragmentSpotDetailTelBinding((RelativeLayout) rootView, buttonTel,
          spotDetailTelTitle, textSpotDetailTel);
    }
    // The exception text carries the resource name, for example ending in id/text_spot_detail_tel,
    // so the missing view can be found in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
