/*
 * Holds typed references to the views of the fragment_store_web layout: a web view, a FrameLayout
 * progress, a plain view named line and a LinearLayout toolbar with back, forward, home, reload
 * and browser buttons. Callers get an instance from either inflate overload or from bind on an
 * already inflated root, and both paths end in bind. bind looks up all nine children and either
 * builds the object or throws. The fields are final and set once in the private constructor, so a
 * binding keeps pointing at the views it was bound to.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.ui.AlphaImageButton;

public final class FragmentStoreWebBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View line;

  @NonNull
  public final FrameLayout progress;

  @NonNull
  public final WebView webView;

  @NonNull
  public final AlphaImageButton webViewBack;

  @NonNull
  public final ImageButton webViewBrowser;

  @NonNull
  public final AlphaImageButton webViewForward;

  @NonNull
  public final ImageButton webViewHome;

  @NonNull
  public final ImageButton webViewReload;

  @NonNull
  public final LinearLayout webViewToolbar;

  private FragmentStoreWebBinding(@NonNull RelativeLayout rootView, @NonNull View line,
      @NonNull FrameLayout progress, @NonNull WebView webView,
      @NonNull AlphaImageButton webViewBack, @NonNull ImageButton webViewBrowser,
      @NonNull AlphaImageButton webViewForward, @NonNull ImageButton webViewHome,
      @NonNull ImageButton webViewReload, @NonNull LinearLayout webViewToolbar) {
    this.rootView = rootView;
    this.line = line;
    this.progress = progress;
    this.webView = webView;
    this.webViewBack = webViewBack;
    this.webViewBrowser = webViewBrowser;
    this.webViewForward = webViewForward;
    this.webViewHome = webViewHome;
    this.webViewReload = webViewReload;
    this.webViewToolbar = webViewToolbar;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStoreWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStoreWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the call returns the layout root itself, which is what
    // bind needs. A non-null parent still supplies layout parameters, and attaching is done
    // separately below.
    View root = inflater.inflate(R.layout.fragment_store_web, parent, false);
    // If attachToParent is true, parent must be non-null, because addView is called on it
    // directly. The one-argument overload passes null and false, so it never attaches.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStoreWebBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.progress;
      // Each cast assumes the layout declares that view class at this ID. A view of another class
      // fails with ClassCastException rather than with the missing-view exception.
      FrameLayout progress = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = (WebView) ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.web_view_back;
      AlphaImageButton webViewBack = (AlphaImageButton) ViewBindings.findChildViewById(rootView, id);
      if (webViewBack == null) {
        break missingId;
      }

      id = R.id.web_view_browser;
      ImageButton webViewBrowser = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (webViewBrowser == null) {
        break missingId;
      }

      id = R.id.web_view_forward;
      AlphaImageButton webViewForward = (AlphaImageButton) ViewBindings.findChildViewById(rootView, id);
      if (webViewForward == null) {
        break missingId;
      }

      id = R.id.web_view_home;
      ImageButton webViewHome = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (webViewHome == null) {
        break missingId;
      }

      id = R.id.web_view_reload;
      ImageButton webViewReload = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (webViewReload == null) {
        break missingId;
      }

      id = R.id.web_view_toolbar;
      LinearLayout webViewToolbar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (webViewToolbar == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so bind accepts only a RelativeLayout root that has
      // all nine IDs beneath it.
      return new FragmentStoreWebBinding((RelativeLayout) rootView, line, progress, webView,
          webViewBack, webViewBrowser, webViewForward, webViewHome, webViewReload, webViewToolbar);
    }
    // id still holds the ID of the failed lookup, because each step assigns id before searching.
    // For example, if line and progress are found but web_view is not, the message names web_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
