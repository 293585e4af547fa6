/*
 * Gives typed access to the fragment_notice layout: a LinearLayout root holding one FrameLayout.
 * Both inflate paths end in bind, which returns the binding when that child is found and otherwise
 * throws, naming its id.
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

public final class FragmentNoticeBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The single required child; bind fails without it.
   */
  @NonNull
  public final FrameLayout fragmentNoticeBody;

  private FragmentNoticeBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout fragmentNoticeBody) {
    this.rootView = rootView;
    this.fragmentNoticeBody = fragmentNoticeBody;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNoticeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes cannot be resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets it provide layout parameters while the attach choice
    // stays with the caller.
    View root = inflater.inflate(R.layout.fragment_notice, parent, false);
    // A true flag with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNoticeBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    // Only one id is tried, so a throw always names fragment_notice_body.
    missingId: {
      id = R.id.fragment_notice_body;
      FrameLayout fragmentNoticeBody = ViewBindings.findChildViewById(rootView, id);
      if (fragmentNoticeBody == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; another root type throws ClassCastException.
      return new FragmentNoticeBinding((LinearLayout) rootView, fragmentNoticeBody);
    }
    // getResourceName renders the id as package:type/name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
