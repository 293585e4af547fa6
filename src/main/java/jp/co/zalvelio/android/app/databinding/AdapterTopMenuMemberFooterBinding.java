/*
 * Binds the top-menu member footer layout, which has no views looked up by ID, so the binding
 * carries only the inflated root. inflate delegates to bind, whose only check is that the root is
 * not null.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.zalvelio.android.app.R;

public final class AdapterTopMenuMemberFooterBinding {
  /**
   * Typed as plain View because no particular root type is required or cast.
   */
  private final View rootView;

  private AdapterTopMenuMemberFooterBinding(View rootView) {
    this.rootView = rootView;
  }

  public View getRoot() {
    return rootView;
  }

  public static AdapterTopMenuMemberFooterBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AdapterTopMenuMemberFooterBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.adapter_top_menu_member_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AdapterTopMenuMemberFooterBinding bind(View rootView) {
    // With no child lookups, this null check is the only validation; it fails with the message
    // "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new AdapterTopMenuMemberFooterBinding(rootView);
  }
}
