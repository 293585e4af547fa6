/*
 * Exposes the buttonLisence button and textVersion text view of the fragment_aboutapp layout,
 * rooted at a LinearLayout. Callers inflate through the overloads or pass an existing root to
 * bind; bind resolves both views in order and throws on the first one missing, so the fields are
 * set together or not at all.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class FragmentAboutappBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final Button buttonLisence;

  public final TextView textVersion;

  private FragmentAboutappBinding(LinearLayout rootView, Button buttonLisence, TextView textVersion) {
    this.rootView = rootView;
    this.buttonLisence = buttonLisence;
    this.textVersion = textVersion;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentAboutappBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentAboutappBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_aboutapp, parent, false);
    // attachToParent true with a null parent fails at addView, so callers passing true must give a
    // real parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentAboutappBinding bind(View rootView) {
    int id;
    // The labelled block lets every failed lookup share one throw below; id always names the view
    // that was last searched for.
    missingId: {
      id = R.id.buttonLisence;
      Button buttonLisence = (Button) ViewBindings.findChildViewById(rootView, id);
      if (buttonLisence == null) {
        break missingId;
      }

      id = R.id.textVersion;
      TextView textVersion = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textVersion == null) {
        break missingId;
      }

      return new FragmentAboutappBinding((LinearLayout) rootView, buttonLisence, textVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
