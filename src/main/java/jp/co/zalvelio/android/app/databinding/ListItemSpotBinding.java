/*
 * Binds the list_item_spot layout, a LinearLayout root with two required TextViews. inflate builds
 * the tree and passes the root to bind. bind looks up the name view and then the snippet view by
 * id, and returns an instance only if both are found.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class ListItemSpotBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView listItemSpotName;

  @NonNull
  public final TextView listItemSpotSnippet;

  private ListItemSpotBinding(@NonNull LinearLayout rootView,
      @NonNull TextView listItemSpotName, @NonNull TextView listItemSpotSnippet) {
    this.rootView = rootView;
    this.listItemSpotName = listItemSpotName;
    this.listItemSpotSnippet = listItemSpotSnippet;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemSpotBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root has no container to supply its
    // layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemSpotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout root. When attachToParent is true, parent
    // must be non-null for addView.
    View root = inflater.inflate(R.layout.list_item_spot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemSpotBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order decides the report. If list_item_spot_name is missing, the break happens at
    // once and the snippet is never searched. If only the snippet is missing, id names
    // list_item_spot_snippet.
    missingId: {
      id = R.id.list_item_spot_name;
      TextView listItemSpotName = ViewBindings.findChildViewById(rootView, id);
      if (listItemSpotName == null) {
        break missingId;
      }

      id = R.id.list_item_spot_snippet;
      TextView listItemSpotSnippet = ViewBindings.findChildViewById(rootView, id);
      if (listItemSpotSnippet == null) {
        break missingId;
      }

      return new ListItemSpotBinding((LinearLayout) rootView, listItemSpotName,
          listItemSpotSnippet);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
