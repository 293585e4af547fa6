/*
 * Gives typed access to the fragment_notice_list layout: a LinearLayout root holding a ListView
 * and a TextView. The inflate overloads build the tree and defer to bind, which finds both
 * children or throws naming the first missing id.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class FragmentNoticeListBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The list view found by id list_listview; its adapter and items are not set here.
   */
  @NonNull
  public final ListView listListview;

  /**
   * Looked up by text_none, the same id name fragment_notice_detail uses; each bind searches only
   * its own tree.
   */
  @NonNull
  public final TextView textNone;

  private FragmentNoticeListBinding(@NonNull LinearLayout rootView,
      @NonNull ListView listListview, @NonNull TextView textNone) {
    this.rootView = rootView;
    this.listListview = listListview;
    this.textNone = textNone;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNoticeListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNoticeListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for layout parameters only; attaching happens below when requested.
    View root = inflater.inflate(R.layout.fragment_notice_list, parent, false);
    // When attachToParent is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNoticeListBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    // list_listview is checked before text_none, so if both are missing the message names
    // list_listview.
    missingId: {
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

      // The cast requires a LinearLayout root, or ClassCastException is thrown.
      return new FragmentNoticeListBinding((LinearLayout) rootView, listListview, textNone);
    }
    // getResourceName gives the package:type/name form of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
