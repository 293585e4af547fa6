/*
 * Holds references to the title and snippet text views of the custom_info_window layout, whose
 * root is a FrameLayout. Both inflate overloads end in bind, which looks up each child once and
 * throws if one is absent, so the public fields are never null once a binding exists.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class CustomInfoWindowBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final TextView customInfoSnippet;

  public final TextView customInfoTitle;

  private CustomInfoWindowBinding(FrameLayout rootView, TextView customInfoSnippet,
      TextView customInfoTitle) {
    this.rootView = rootView;
    this.customInfoSnippet = customInfoSnippet;
    this.customInfoTitle = customInfoTitle;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static CustomInfoWindowBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static CustomInfoWindowBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.custom_info_window, parent, false);
    // Adding happens only here, after inflation with attach off, so parent must be non-null
    // whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks snippet then title; the first id not found is reported by resource name in a
   * NullPointerException, and a root that is not a FrameLayout fails the cast.
   */
  public static CustomInfoWindowBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.custom_info_snippet;
      TextView customInfoSnippet = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (customInfoSnippet == null) {
        break missingId;
      }

      id = R.id.custom_info_title;
      TextView customInfoTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (customInfoTitle == null) {
        break missingId;
      }

      return new CustomInfoWindowBinding((FrameLayout) rootView, customInfoSnippet, customInfoTitle
          );
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
