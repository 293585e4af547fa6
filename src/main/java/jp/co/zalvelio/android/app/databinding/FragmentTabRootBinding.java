/*
 * Wraps the fragment_tab_root layout, whose FrameLayout root also serves as the only exposed
 * child, fragment. Unlike the sibling bindings it does not implement ViewBinding, and bind does no
 * child lookup: it only checks for null and casts.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.zalvelio.android.app.R;

public final class FragmentTabRootBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout fragment;

  private FragmentTabRootBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout fragment) {
    this.rootView = rootView;
    this.fragment = fragment;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTabRootBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTabRootBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_tab_root, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTabRootBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // fragment is the root view itself, so getRoot() and fragment return the same FrameLayout. A
    // root of another type fails with ClassCastException.
    FrameLayout fragment = (FrameLayout) rootView;

    return new FragmentTabRootBinding((FrameLayout) rootView, fragment);
  }
}
