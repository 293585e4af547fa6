/*
 * Binds the flyer list layout: a search button, a list view and a text view under a LinearLayout
 * root. Both inflate overloads end in bind, which looks up the three views in order and builds the
 * binding only when none is null. The first missing view raises a NullPointerException with its
 * resource name.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class FragmentFlyerListBinding {

  private final LinearLayout rootView;

  public final Button buttonSearchStart;

  public final ListView listListview;

  public final TextView textNone;

  /**
   * Reachable only from bind, which guarantees the three views are non-null.
   */
  private FragmentFlyerListBinding(LinearLayout rootView, Button buttonSearchStart,
      ListView listListview, TextView textNone) {
    this.rootView = rootView;
    this.buttonSearchStart = buttonSearchStart;
    this.listListview = listListview;
    this.textNone = textNone;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentFlyerListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentFlyerListBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The third argument stays false so the inflater never attaches; attaching happens only
    // through the explicit addView below.
    View root = inflater.inflate(R.layout.fragment_flyer_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentFlyerListBinding bind(View rootView) {
    int id;
    // Leaving this block means the view with the current id is missing.
    missingId: {
      // Example: if text_none is missing but the other two views exist, both earlier checks pass,
      // id ends as R.id.text_none and the error names it.
      id = R.id.buttonSearchStart;
      Button buttonSearchStart = ViewBindings.findChildViewById(rootView, id);
      if (buttonSearchStart == null) {
        break missingId;
      }

      id = R.id.list_listview;
      ListView listListview = ViewBindings.findChildViewById(rootView, id);
      if (listListview == null) {
        break missingId;
      }

      id = R.id.text_none;
      TextView textNone = ViewBindings.findChildViewById(rootView, id);
      if (textNone == null) {
        break missingId;
      }

      return new FragmentFlyerListBinding((LinearLayout) rootView, buttonSearchStart, listListview,
          textNone);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
