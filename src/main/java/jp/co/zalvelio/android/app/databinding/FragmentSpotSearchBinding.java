/*
 * Binds the spot search layout: a LinearLayout root holding one required FrameLayout. inflate
 * creates the tree and passes its root to bind. bind either returns a binding with that
 * FrameLayout in fragmentSpotBody or throws naming the missing ID.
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

public final  class FragmentSpotSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout fragmentSpotBody;

  private FragmentSpotSearchBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout fragmentSpotBody) {
    this.rootView = rootView;
    this.fragmentSpotBody = fragmentSpotBody;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSpotSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSpotSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached, so bind gets the layout root. Attaching is done by hand only when
    // requested, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_spot_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSpotSearchBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out of the block and reports the missing view's ID.
    int id;
    missingId: {
      // The one lookup searches the root's descendants, so the FrameLayout must be a child of the
      // root, not the root itself.
      id = R.id.fragment_spot_body;
      FrameLayout fragmentSpotBody = ViewBindings.findChildViewById(rootView, id);
      if (fragmentSpotBody == null) {
        break missingId;
      }

      // The root must be a LinearLayout. The cast throws ClassCastException otherwise.
      return new FragmentSpotSearchBinding((LinearLayout) rootView, fragmentSpotBody);
    }
    // Gives the message the resource name, ending in id/fragment_spot_body, instead of the bare
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
