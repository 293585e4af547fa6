/*
 * Binds the tabwidget_item_member layout, whose RelativeLayout root is the only view held. bind
 * does no child lookups, so its failures are limited to a null root or a root that is not a
 * RelativeLayout.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import jp.co.zalvelio.android.app.R;

public final class TabwidgetItemMemberBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private TabwidgetItemMemberBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabwidgetItemMemberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabwidgetItemMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout root rather than parent, and attaching is
    // left to the addView below. That step dereferences parent, so it must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.tabwidget_item_member, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabwidgetItemMemberBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new TabwidgetItemMemberBinding((RelativeLayout) rootView);
  }
}
