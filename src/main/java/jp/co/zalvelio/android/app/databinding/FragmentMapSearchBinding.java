/*
 * Binds the map search layout, a LinearLayout root containing one TextView. Both inflate overloads
 * end in bind, which returns the binding if mainText is found and otherwise throws a
 * NullPointerException naming that id.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class FragmentMapSearchBinding {

  private final LinearLayout rootView;

  /**
   * Never null, since bind throws before construction when the view is missing.
   */
  public final TextView mainText;

  private FragmentMapSearchBinding(LinearLayout rootView, TextView mainText) {
    this.rootView = rootView;
    this.mainText = mainText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentMapSearchBinding inflate(LayoutInflater inflater) {
    // Inflates without a parent, so nothing is attached and the root gets no container layout
    // parameters.
    return inflate(inflater, null, false);
  }

  public static FragmentMapSearchBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_map_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentMapSearchBinding bind(View rootView) {
    int id;
    // Leaving this block means the view with the current id is missing.
    missingId: {
      id = R.id.mainText;
      TextView mainText = ViewBindings.findChildViewById(rootView, id);
      if (mainText == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the root passed to bind is not a LinearLayout.
      return new FragmentMapSearchBinding((LinearLayout) rootView, mainText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
