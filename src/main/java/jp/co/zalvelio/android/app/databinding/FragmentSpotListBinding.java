/*
 * Binds the spot list layout: a FrameLayout root containing a ListView and a TextView named
 * textNone. inflate creates the views and passes the root to bind. bind checks for both children
 * before returning a binding. A missing child ends in a NullPointerException naming its ID.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final  class FragmentSpotListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ListView listListview;

  @NonNull
  public final TextView textNone;

  private FragmentSpotListBinding(@NonNull FrameLayout rootView, @NonNull ListView listListview,
      @NonNull TextView textNone) {
    this.rootView = rootView;
    this.listListview = listListview;
    this.textNone = textNone;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSpotListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSpotListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so bind always receives the layout root. Attaching is done by
    // hand below and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_spot_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSpotListBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out of the block and reports the missing view's ID.
    int id;
    missingId: {
      // The ListView is searched first, so when both children are absent the error names
      // list_listview.
      id = R.id.list_listview;
      ListView listListview = ViewBindings.findChildViewById(rootView, id);
      if (listListview == null) {
        break missingId;
      }

      id = R.id.text_none;
      TextView textNone = ViewBindings.findChildViewById(rootView, id);
      if (textNone == null) {
        break missingId;
      }

      // The root must be a FrameLayout. The cast is the only check of the root's type.
      return new FragmentSpotListBinding((FrameLayout) rootView, listListview, textNone);
    }
    // Converts the ID to its resource name for the message, for example ending in id/text_none.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
