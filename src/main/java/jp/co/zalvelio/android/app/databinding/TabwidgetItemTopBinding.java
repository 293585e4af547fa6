/*
 * Binds the tabwidget_item_top layout, which exposes only its RelativeLayout root, so no
 * missing-child error can arise. inflate inflates the layout detached, adds it to parent only on
 * request, then delegates to bind.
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

public final class TabwidgetItemTopBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private TabwidgetItemTopBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabwidgetItemTopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabwidgetItemTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tabwidget_item_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabwidgetItemTopBinding bind(@NonNull View rootView) {
    // The null check fails fast with the rootView message. A root of another type fails at the
    // cast with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new TabwidgetItemTopBinding((RelativeLayout) rootView);
  }
}
