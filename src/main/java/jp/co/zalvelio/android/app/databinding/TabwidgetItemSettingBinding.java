/*
 * Binds the tabwidget_item_setting layout, holding only its RelativeLayout root without looking up
 * any children. Both inflate overloads reach bind after detached inflation, so bind always
 * receives the layout's own root.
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

public final class TabwidgetItemSettingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private TabwidgetItemSettingBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabwidgetItemSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabwidgetItemSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tabwidget_item_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabwidgetItemSettingBinding bind(@NonNull View rootView) {
    // The rootView message marks a null argument. Past this check, only a root that is not a
    // RelativeLayout can still fail, with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new TabwidgetItemSettingBinding((RelativeLayout) rootView);
  }
}
