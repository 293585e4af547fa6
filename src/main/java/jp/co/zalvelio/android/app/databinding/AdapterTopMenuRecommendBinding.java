/*
 * Binds the top-menu recommend layout, a LinearLayout root with one required Button. inflate
 * builds the tree and passes it to bind, which finds the button by ID or throws, then wraps it
 * with the root in a holder whose fields are final.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class AdapterTopMenuRecommendBinding {
  private final LinearLayout rootView;

  public final Button btnRecommend;

  private AdapterTopMenuRecommendBinding(LinearLayout rootView, Button btnRecommend) {
    this.rootView = rootView;
    this.btnRecommend = btnRecommend;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static AdapterTopMenuRecommendBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AdapterTopMenuRecommendBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent gives LayoutParams only; addView below attaches on request and then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.adapter_top_menu_recommend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AdapterTopMenuRecommendBinding bind(View rootView) {
    // With a single lookup no labeled block is needed, because the ID for the error message is
    // known directly.
    Button btnRecommend = ViewBindings.findChildViewById(rootView, R.id.btn_recommend);
    if (btnRecommend == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.btn_recommend)));
    }

    // Fails with ClassCastException if the root is not a LinearLayout.
    return new AdapterTopMenuRecommendBinding((LinearLayout) rootView, btnRecommend);
  }
}
