/*
 * Binds the tabwidget_item_info layout, keeping only its RelativeLayout root, so there is no
 * missing-id failure path. Both inflate overloads funnel into bind after detached inflation and
 * optional manual attachment.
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

public final class TabwidgetItemInfoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private TabwidgetItemInfoBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabwidgetItemInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabwidgetItemInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tabwidget_item_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabwidgetItemInfoBinding bind(@NonNull View rootView) {
    // The null check comes first so a null root fails with the rootView message. Otherwise a root
    // of the wrong type fails with ClassCastException at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new TabwidgetItemInfoBinding((RelativeLayout) rootView);
  }
}
