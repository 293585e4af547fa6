/*
 * Binds the fragment_top_menu layout: a RelativeLayout root with two ImageButtons and a
 * RecyclerView. inflate creates the view tree detached, optionally adds it to a parent, then hands
 * it to bind. bind finds the three IDs in declaration order. A missing child stops the lookup with
 * a NullPointerException naming it; otherwise the private constructor stores the root and the
 * children in final fields.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class FragmentTopMenuBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton qrScanBtn;

  @NonNull
  public final ImageButton rakutenPointBtn;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentTopMenuBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton qrScanBtn, @NonNull ImageButton rakutenPointBtn,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.qrScanBtn = qrScanBtn;
    this.rakutenPointBtn = rakutenPointBtn;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTopMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTopMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters. Attaching is left to the explicit addView
    // below, so the inflated root, not the parent, is what gets bound.
    View root = inflater.inflate(R.layout.fragment_top_menu, parent, false);
    // With attachToParent true, a null parent throws NullPointerException at addView, so that
    // combination needs a real ViewGroup.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTopMenuBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      // Because the lookups run in this fixed order, if qr_scan_btn and recycler_view are both
      // absent, the exception names only qr_scan_btn.
      id = R.id.qr_scan_btn;
      ImageButton qrScanBtn = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (qrScanBtn == null) {
        break missingId;
      }

      id = R.id.rakuten_point_btn;
      ImageButton rakutenPointBtn = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (rakutenPointBtn == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // This line is reached only after all three lookups return non-null. The cast requires the
      // root to be a RelativeLayout.
      return new FragmentTopMenuBinding((RelativeLayout) rootView, qrScanBtn, rakutenPointBtn,
          recyclerView);
    }
    // getResourceName gives the "package:type/entry" form, for example
    // jp.co.zalvelio.android.app:id/qr_scan_btn, which goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
