/*
 * Binds the flyer layout, whose LinearLayout root holds one FrameLayout body. Both inflate
 * overloads end in bind, which returns a binding only when fragment_flyer_body is found and
 * otherwise throws a NullPointerException naming that id.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class FragmentFlyerBinding {

  private final LinearLayout rootView;

  /**
   * Never null after bind, since bind throws before construction when this view is absent.
   */
  public final FrameLayout fragmentFlyerBody;

  private FragmentFlyerBinding(LinearLayout rootView, FrameLayout fragmentFlyerBody) {
    this.rootView = rootView;
    this.fragmentFlyerBody = fragmentFlyerBody;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentFlyerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentFlyerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout parameters here; the root is added to it below only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_flyer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentFlyerBinding bind(View rootView) {
    int id;
    // Leaving this block means the view with the current id is missing.
    missingId: {
      id = R.id.fragment_flyer_body;
      FrameLayout fragmentFlyerBody = ViewBindings.findChildViewById(rootView, id);
      if (fragmentFlyerBody == null) {
        break missingId;
      }

      return new FragmentFlyerBinding((LinearLayout) rootView, fragmentFlyerBody);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
