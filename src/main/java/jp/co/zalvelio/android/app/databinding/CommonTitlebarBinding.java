/*
 * Binds the common title bar layout, a RelativeLayout root with one required title text. Both
 * inflate overloads pass the inflated tree to bind, which finds the title by ID or throws, and
 * returns a holder of the root and the title.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class CommonTitlebarBinding {
  private final RelativeLayout rootView;

  public final TextView commonTitlebarTitle;

  private CommonTitlebarBinding(RelativeLayout rootView, TextView commonTitlebarTitle) {
    this.rootView = rootView;
    this.commonTitlebarTitle = commonTitlebarTitle;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static CommonTitlebarBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static CommonTitlebarBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating against the parent lets it supply LayoutParams; the explicit addView attaches only
    // on request and needs a non-null parent then.
    View root = inflater.inflate(R.layout.common_titlebar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CommonTitlebarBinding bind(View rootView) {
    TextView commonTitlebarTitle = ViewBindings.findChildViewById(rootView, R.id.common_titlebar_title);
    if (commonTitlebarTitle == null) {
      // A missing title throws at once, and the message carries the ID's resource name rather than
      // the raw number.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.common_titlebar_title)));
    }

    // The root must be a RelativeLayout for this cast to succeed.
    return new CommonTitlebarBinding((RelativeLayout) rootView, commonTitlebarTitle);
  }
}
