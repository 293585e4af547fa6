/*
 * Wraps the exlist_area_child layout, a LinearLayout root holding one TextView, and exposes that
 * text view after checking it exists. Inflation goes through the overloads into bind, which also
 * works on a root inflated elsewhere.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class ExlistAreaChildBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView textChild;

  private ExlistAreaChildBinding(LinearLayout rootView, TextView textChild) {
    this.rootView = rootView;
    this.textChild = textChild;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ExlistAreaChildBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ExlistAreaChildBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent, if given, only supplies layout params here; it is added to only when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.exlist_area_child, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ExlistAreaChildBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.textChild;
      TextView textChild = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textChild == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ExlistAreaChildBinding((LinearLayout) rootView, textChild);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
