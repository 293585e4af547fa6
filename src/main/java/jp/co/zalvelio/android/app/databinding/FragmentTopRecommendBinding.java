/*
 * Binds the fragment_top_recommend layout, giving typed access to a ProgressBar, a RecyclerView
 * and a TextView named textNoItem. inflate builds the tree detached and may add it to a parent,
 * then passes it to bind, which resolves the children by ID in a fixed order. The private
 * constructor only stores what bind found, so every public field is non-null once an instance
 * exists.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class FragmentTopRecommendBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView textNoItem;

  private FragmentTopRecommendBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar progress, @NonNull RecyclerView recyclerView,
      @NonNull TextView textNoItem) {
    this.rootView = rootView;
    this.progress = progress;
    this.recyclerView = recyclerView;
    this.textNoItem = textNoItem;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTopRecommendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTopRecommendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the layout root itself, which is what bind must receive.
    View root = inflater.inflate(R.layout.fragment_top_recommend, parent, false);
    // A true attachToParent with a null parent fails at addView, so only the three-argument
    // overload with a real parent can attach.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTopRecommendBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.progress;
      // Here R.id.progress is cast to ProgressBar, while the store web binding casts the same ID
      // to FrameLayout. Each binding relies on its own layout's declared type.
      ProgressBar progress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.text_no_item;
      TextView textNoItem = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textNoItem == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException for any non-RelativeLayout root, even after
      // all three children were found.
      return new FragmentTopRecommendBinding((RelativeLayout) rootView, progress, recyclerView,
          textNoItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix plus the resource name, for example "Missing required view
    // with ID: jp.co.zalvelio.android.app:id/progress".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
