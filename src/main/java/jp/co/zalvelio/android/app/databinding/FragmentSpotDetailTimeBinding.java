/*
 * Binds the opening-hours row layout: a RelativeLayout root with a title TextView and a value
 * TextView. inflate builds the tree from the layout resource and forwards the root to bind. bind
 * finds the two children in order and either builds the binding or throws on the first missing
 * one. The private constructor only stores what bind found.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final  class FragmentSpotDetailTimeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView spotDetailTimeTitle;

  @NonNull
  public final TextView textSpotDetailTime;

  private FragmentSpotDetailTimeBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView spotDetailTimeTitle, @NonNull TextView textSpotDetailTime) {
    this.rootView = rootView;
    this.spotDetailTimeTitle = spotDetailTimeTitle;
    this.textSpotDetailTime = textSpotDetailTime;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSpotDetailTimeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSpotDetailTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned view is the layout root. The parent, when given, supplies
    // layout params, and on attachToParent it receives the root through addView.
    View root = inflater.inflate(R.layout.fragment_spot_detail_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSpotDetailTimeBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out of the block and reports the missing view's ID.
    int id;
    missingId: {
      // The title is tried before the text. If the title is missing, id stays at
      // R.id.spot_detail_time_title and text_spot_detail_time is never searched.
      id = R.id.spot_detail_time_title;
      TextView spotDetailTimeTitle = ViewBindings.findChildViewById(rootView, id);
      if (spotDetailTimeTitle == null) {
        break missingId;
      }

      id = R.id.text_spot_detail_time;
      TextView textSpotDetailTime = ViewBindings.findChildViewById(rootView, id);
      if (textSpotDetailTime == null) {
        break missingId;
      }

      // Reached only with both TextViews non-null. The root must be a RelativeLayout or the cast
      // throws.
      return new FragmentSpotDetailTimeBinding((RelativeLayout) rootView, spotDetailTimeTitle,
          textSpotDetailTime);
    }
    // The name comes from the app's resources, so the message reads like "Missing required view
    // with ID: package:id/text_spot_detail_time".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
