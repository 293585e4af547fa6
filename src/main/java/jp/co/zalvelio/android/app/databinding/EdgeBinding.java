/*
 * Binds four edge views (top, bottom, left, right) from the edge layout, which is merged into a
 * caller-supplied parent rather than having a root of its own. inflate therefore needs a parent
 * and makes that parent the binding root, while bind accepts any View whose subtree contains all
 * four ids.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class EdgeBinding implements ViewBinding {
  private final View rootView;

  public final View edgeBottom;

  public final View edgeLeft;

  public final View edgeRight;

  public final View edgeTop;

  private EdgeBinding(View rootView, View edgeBottom, View edgeLeft, View edgeRight,
      View edgeTop) {
    this.rootView = rootView;
    this.edgeBottom = edgeBottom;
    this.edgeLeft = edgeLeft;
    this.edgeRight = edgeRight;
    this.edgeTop = edgeTop;
  }

  public View getRoot() {
    return rootView;
  }

  public static EdgeBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    // A merged layout cannot be inflated without a container, so a null parent is rejected up
    // front instead of failing inside the inflater.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The layout is merged into the parent, so the parent is the binding root
    inflater.inflate(R.layout.edge, parent);
    return bind(parent);
  }

  /**
   * Unlike the other bindings, rootView is kept as a plain View with no cast; lookups run bottom,
   * left, right, top, and the first missing id is named in the thrown NullPointerException.
   */
  public static EdgeBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.edgeBottom;
      View edgeBottom = ViewBindings.findChildViewById(rootView, id);
      if (edgeBottom == null) {
        break missingId;
      }

      id = R.id.edgeLeft;
      View edgeLeft = ViewBindings.findChildViewById(rootView, id);
      if (edgeLeft == null) {
        break missingId;
      }

      id = R.id.edgeRight;
      View edgeRight = ViewBindings.findChildViewById(rootView, id);
      if (edgeRight == null) {
        break missingId;
      }

      id = R.id.edgeTop;
      View edgeTop = ViewBindings.findChildViewById(rootView, id);
      if (edgeTop == null) {
        break missingId;
      }

      return new EdgeBinding(rootView, edgeBottom, edgeLeft, edgeRight, edgeTop);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
