/*
 * Gives typed access to the fragment_spot_detail_address layout: a RelativeLayout root holding an
 * ImageButton and two TextViews. Both inflate overloads build the tree and hand it to bind. bind
 * looks up the three children in order and returns the binding, or throws naming the first id it
 * could not find.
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
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class FragmentSpotDetailAddressBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * An ImageButton, so Button-specific text methods are not available on it.
   */
  @NonNull
  public final ImageButton buttonRoute;

  @NonNull
  public final TextView spotDetailAddressTitle;

  @NonNull
  public final TextView textSpotDetailAddress;

  /**
   * Only bind calls this, after all three views are found.
   */
  private FragmentSpotDetailAddressBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton buttonRoute, @NonNull TextView spotDetailAddressTitle,
      @NonNull TextView textSpotDetailAddress) {
    this.rootView = rootView;
    this.buttonRoute = buttonRoute;
    this.spotDetailAddressTitle = spotDetailAddressTitle;
    this.textSpotDetailAddress = textSpotDetailAddress;
  }

  @NonNull
  public RelativeLayout getRoot() {
    // The RelativeLayout root; all three fields are views inside it.
    return rootView;
  }

  @NonNull
  public static FragmentSpotDetailAddressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSpotDetailAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root its layout parameters while
    // leaving attachment to the caller's flag.
    View root = inflater.inflate(R.layout.fragment_spot_detail_address, parent, false);
    // A true flag with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSpotDetailAddressBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    // Order is buttonRoute, spot_detail_address_title, text_spot_detail_address; if only the last
    // is missing, the first two succeed and id ends as R.id.text_spot_detail_address.
    missingId: {
      id = R.id.buttonRoute;
      ImageButton buttonRoute = ViewBindings.findChildViewById(rootView, id);
      if (buttonRoute == null) {
        break missingId;
      }

      id = R.id.spot_detail_address_title;
      TextView spotDetailAddressTitle = ViewBindings.findChildViewById(rootView, id);
      if (spotDetailAddressTitle == null) {
        break missingId;
      }

      id = R.id.text_spot_detail_address;
      TextView textSpotDetailAddress = ViewBindings.findChildViewById(rootView, id);
      if (textSpotDetailAddress == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root; another root type throws ClassCastException.
      return new FragmentSpotDetailAddressBinding((RelativeLayout) rootView, buttonRoute,
          spotDetailAddressTitle, textSpotDetailAddress);
    }
    // getResourceName renders the failed id as package:type/name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
