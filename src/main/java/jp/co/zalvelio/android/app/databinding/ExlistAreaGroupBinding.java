/*
 * Wraps the exlist_area_group layout, a LinearLayout root with a single textGroup TextView, the
 * same shape as the child-row binding. Both inflate overloads funnel into bind, so a binding only
 * exists once textGroup has been found.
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

public final class ExlistAreaGroupBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView textGroup;

  private ExlistAreaGroupBinding(LinearLayout rootView, TextView textGroup) {
    this.rootView = rootView;
    this.textGroup = textGroup;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the inflated root has no container layout params and stays detached; callers
   * attach it themselves.
   */
  public static ExlistAreaGroupBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ExlistAreaGroupBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.exlist_area_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ExlistAreaGroupBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.textGroup;
      TextView textGroup = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textGroup == null) {
        break missingId;
      }

      return new ExlistAreaGroupBinding((LinearLayout) rootView, textGroup);
    }
    // Reached only by the break above, when id holds the lookup that returned null; its resource
    // name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
