/*
 * Binds the top-menu section layout, a LinearLayout root with one required title text. Either
 * inflate overload hands the inflated tree to bind, which finds the title by ID, throws if it is
 * absent, and otherwise returns a holder of the root and the title.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class AdapterTopMenuSectionBinding {
  private final LinearLayout rootView;

  public final TextView sectionTitle;

  private AdapterTopMenuSectionBinding(LinearLayout rootView, TextView sectionTitle) {
    this.rootView = rootView;
    this.sectionTitle = sectionTitle;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static AdapterTopMenuSectionBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AdapterTopMenuSectionBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating against the parent without attaching lets it supply LayoutParams; attachToParent
    // true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.adapter_top_menu_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AdapterTopMenuSectionBinding bind(View rootView) {
    TextView sectionTitle = ViewBindings.findChildViewById(rootView, R.id.section_title);
    // Fails early with the resource name of the missing ID, so callers never see a null
    // sectionTitle.
    if (sectionTitle == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.section_title)));
    }

    // The root must be a LinearLayout, or this cast throws.
    return new AdapterTopMenuSectionBinding((LinearLayout) rootView, sectionTitle);
  }
}
