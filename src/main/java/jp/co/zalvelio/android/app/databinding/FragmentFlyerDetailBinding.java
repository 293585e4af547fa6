/*
 * Binds the flyer detail layout: a LinearLayout root with a WebView, an image, a page label, left
 * and right buttons and a web control container. Inflating hands the new root to bind, which finds
 * the six children one by one and constructs the binding only after all are non-null. The first
 * child that cannot be found ends the lookup with a NullPointerException carrying its resource
 * name, and the remaining ones are never searched.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class FragmentFlyerDetailBinding {

  private final LinearLayout rootView;

  public final Button buttonLeft;

  public final Button buttonRight;

  public final ImageView lpFlyerImage;

  public final TextView textPage;

  public final RelativeLayout webControl;

  public final WebView webView;

  /**
   * Private, so every instance comes from bind with all fields non-null.
   */
  private FragmentFlyerDetailBinding(LinearLayout rootView, Button buttonLeft, Button buttonRight,
      ImageView lpFlyerImage, TextView textPage, RelativeLayout webControl, WebView webView) {
    this.rootView = rootView;
    this.buttonLeft = buttonLeft;
    this.buttonRight = buttonRight;
    this.lpFlyerImage = lpFlyerImage;
    this.textPage = textPage;
    this.webControl = webControl;
    this.webView = webView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentFlyerDetailBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentFlyerDetailBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // With the null parent from the one-argument overload, the root inflates without container
    // layout parameters.
    View root = inflater.inflate(R.layout.fragment_flyer_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentFlyerDetailBinding bind(View rootView) {
    int id;
    // Leaving this block means the view with the current id is missing.
    missingId: {
      // Lookup order decides which view the error names. If buttonRight and webView are both
      // absent, the break at buttonRight leaves id at R.id.buttonRight, so the message names that
      // one.
      id = R.id.buttonLeft;
      Button buttonLeft = ViewBindings.findChildViewById(rootView, id);
      if (buttonLeft == null) {
        break missingId;
      }

      id = R.id.buttonRight;
      Button buttonRight = ViewBindings.findChildViewById(rootView, id);
      if (buttonRight == null) {
        break missingId;
      }

      id = R.id.lpFlyerImage;
      ImageView lpFlyerImage = ViewBindings.findChildViewById(rootView, id);
      if (lpFlyerImage == null) {
        break missingId;
      }

      id = R.id.textPage;
      TextView textPage = ViewBindings.findChildViewById(rootView, id);
      if (textPage == null) {
        break missingId;
      }

      id = R.id.webControl;
      RelativeLayout webControl = ViewBindings.findChildViewById(rootView, id);
      if (webControl == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast runs after all lookups, so a root that is not a LinearLayout fails with
      // ClassCastException rather than the missing-view error.
      return new FragmentFlyerDetailBinding((LinearLayout) rootView, buttonLeft, buttonRight,
          lpFlyerImage, textPage, webControl, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
