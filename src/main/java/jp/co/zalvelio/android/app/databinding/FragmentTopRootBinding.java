/*
 * Binds the fragment_top_root layout, a LinearLayout root holding one FrameLayout,
 * fragmentTopBody. The tree is inflated detached and optionally attached. bind then looks up the
 * single child and either builds the object or throws a NullPointerException naming the missing
 * ID.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class FragmentTopRootBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout fragmentTopBody;

  private FragmentTopRootBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout fragmentTopBody) {
    this.rootView = rootView;
    this.fragmentTopBody = fragmentTopBody;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTopRootBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTopRootBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false. Attaching happens below and needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_top_root, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTopRootBinding bind(@NonNull View rootView) {
    // Look up the required child; if missing, it is reported by its ID.
    int id;
    missingId: {
      id = R.id.fragment_top_body;
      FrameLayout fragmentTopBody = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (fragmentTopBody == null) {
        break missingId;
      }

      // The root must be a LinearLayout; a view of another type fails this cast after the child
      // lookup has passed.
      return new FragmentTopRootBinding((LinearLayout) rootView, fragmentTopBody);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
