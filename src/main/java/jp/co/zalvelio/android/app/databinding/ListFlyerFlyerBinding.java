/*
 * Wraps the list_flyer_flyer layout, a RelativeLayout root holding two ImageViews and two
 * TextViews that bind looks up by id. inflate builds the tree and calls bind. bind returns an
 * instance only when all four children are found; otherwise it throws NullPointerException naming
 * the first one missing.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class ListFlyerFlyerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imageNew;

  @NonNull
  public final ImageView imageThumb;

  @NonNull
  public final TextView termEndHeader;

  @NonNull
  public final TextView textTermEnd;

  private ListFlyerFlyerBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imageNew,
      @NonNull ImageView imageThumb, @NonNull TextView termEndHeader,
      @NonNull TextView textTermEnd) {
    this.rootView = rootView;
    this.imageNew = imageNew;
    this.imageThumb = imageThumb;
    this.termEndHeader = termEndHeader;
    this.textTermEnd = textTermEnd;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListFlyerFlyerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListFlyerFlyerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the inflated root as the return value. A parent, if given, only
    // supplies layout parameters, and attachToParent true requires it to be non-null for addView.
    View root = inflater.inflate(R.layout.list_flyer_flyer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListFlyerFlyerBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each search, so the break leaves it on the failing view. If imageNew
    // and imageThumb are found but termEndHeader is not, the message names termEndHeader and
    // textTermEnd is never searched.
    missingId: {
      id = R.id.imageNew;
      ImageView imageNew = ViewBindings.findChildViewById(rootView, id);
      if (imageNew == null) {
        break missingId;
      }

      id = R.id.imageThumb;
      ImageView imageThumb = ViewBindings.findChildViewById(rootView, id);
      if (imageThumb == null) {
        break missingId;
      }

      id = R.id.termEndHeader;
      TextView termEndHeader = ViewBindings.findChildViewById(rootView, id);
      if (termEndHeader == null) {
        break missingId;
      }

      id = R.id.textTermEnd;
      TextView textTermEnd = ViewBindings.findChildViewById(rootView, id);
      if (textTermEnd == null) {
        break missingId;
      }

      // The cast of the root succeeds only if the layout's top element is a RelativeLayout.
      return new ListFlyerFlyerBinding((RelativeLayout) rootView, imageNew, imageThumb,
          termEndHeader, textTermEnd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
