/*
 * Binds the license list layout, whose FrameLayout root holds one ListView. Both inflate overloads
 * lead to bind, which returns the binding when list_listview is found and otherwise throws a
 * NullPointerException with its name.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class FragmentLicenseListBinding {

  private final FrameLayout rootView;

  public final ListView listListview;

  private FragmentLicenseListBinding(FrameLayout rootView, ListView listListview) {
    this.rootView = rootView;
    this.listListview = listListview;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static FragmentLicenseListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentLicenseListBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_license_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentLicenseListBinding bind(View rootView) {
    int id;
    // Leaving this block means the view with the current id is missing.
    missingId: {
      // The lookup is confined to this root, so the same id used in the flyer list layout does not
      // affect what is found here.
      id = R.id.list_listview;
      ListView listListview = ViewBindings.findChildViewById(rootView, id);
      if (listListview == null) {
        break missingId;
      }

      // The cast requires the root to be a FrameLayout; a root of another type throws
      // ClassCastException, and this happens after the list view was found.
      return new FragmentLicenseListBinding((FrameLayout) rootView, listListview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
