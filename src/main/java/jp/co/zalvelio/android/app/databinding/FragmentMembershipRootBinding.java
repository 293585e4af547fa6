/*
 * Gives typed access to the fragment_membership_root layout: a LinearLayout root holding a single
 * FrameLayout. The inflate overloads create the tree and hand it to bind, which returns the
 * binding or throws with the name of the missing id.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class FragmentMembershipRootBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The only child bind checks for; without it no binding is created.
   */
  @NonNull
  public final FrameLayout fragmentMembershipBody;

  private FragmentMembershipRootBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout fragmentMembershipBody) {
    this.rootView = rootView;
    this.fragmentMembershipBody = fragmentMembershipBody;
  }

  @NonNull
  public LinearLayout getRoot() {
    // The LinearLayout root, which contains fragmentMembershipBody.
    return rootView;
  }

  @NonNull
  public static FragmentMembershipRootBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMembershipRootBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies only layout parameters here; attaching happens below when requested, and
    // then parent must not be null.
    View root = inflater.inflate(R.layout.fragment_membership_root, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMembershipRootBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    // With a single lookup, reaching the throw always means fragment_membership_body was not
    // found.
    missingId: {
      id = R.id.fragment_membership_body;
      FrameLayout fragmentMembershipBody = ViewBindings.findChildViewById(rootView, id);
      if (fragmentMembershipBody == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new FragmentMembershipRootBinding((LinearLayout) rootView, fragmentMembershipBody);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
