/*
 * Binds the license detail layout, a LinearLayout root with one TextView. Inflation passes the
 * root to bind, which returns the binding if textName exists and otherwise throws a
 * NullPointerException naming the missing id.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class FragmentLicenseDetailBinding {

  private final LinearLayout rootView;

  /**
   * Set once by the constructor and never null, because bind checks it first.
   */
  public final TextView textName;

  private FragmentLicenseDetailBinding(LinearLayout rootView, TextView textName) {
    this.rootView = rootView;
    this.textName = textName;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentLicenseDetailBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentLicenseDetailBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached; a non-null parent only shapes layout parameters until the addView below.
    View root = inflater.inflate(R.layout.fragment_license_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentLicenseDetailBinding bind(View rootView) {
    int id;
    // Leaving this block means the view with the current id is missing.
    missingId: {
      id = R.id.textName;
      TextView textName = ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      return new FragmentLicenseDetailBinding((LinearLayout) rootView, textName);
    }
    // getResourceName converts the numeric id to a readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
