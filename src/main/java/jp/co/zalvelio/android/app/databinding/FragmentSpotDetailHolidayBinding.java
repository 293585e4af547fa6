/*
 * Binds the holiday layout, a LinearLayout root holding one TextView for the holiday content.
 * inflate builds the view tree and passes the root to bind. bind either returns a binding holding
 * that TextView or throws with the name of the missing ID.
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

public final  class FragmentSpotDetailHolidayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView fragmentSpotDetailHolidayContent;

  private FragmentSpotDetailHolidayBinding(@NonNull LinearLayout rootView,
      @NonNull TextView fragmentSpotDetailHolidayContent) {
    this.rootView = rootView;
    this.fragmentSpotDetailHolidayContent = fragmentSpotDetailHolidayContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSpotDetailHolidayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSpotDetailHolidayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed to the inflater as false, so the inflater returns the root itself.
    // Attaching, when requested, happens on the next line, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_spot_detail_holiday, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so a missing child throws only after the root may already be
    // in the parent.
    return bind(root);
  }

  @NonNull
  public static FragmentSpotDetailHolidayBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out of the block and reports the missing view's ID.
    int id;
    missingId: {
      // The content TextView is the only required child. The root is cast to LinearLayout only
      // after it is found, so a root of another type fails there with ClassCastException.
      id = R.id.fragment_spot_detail_holiday_content;
      TextView fragmentSpotDetailHolidayContent = ViewBindings.findChildViewById(rootView, id);
      if (fragmentSpotDetailHolidayContent == null) {
        break missingId;
      }

      return new FragmentSpotDetailHolidayBinding((LinearLayout) rootView,
          fragmentSpotDetailHolidayContent);
    }
    // Gives the message the resource name, ending in id/fragment_spot_detail_holiday_content,
    // rather than the bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
