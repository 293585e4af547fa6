/*
 * Binds the main layout: a RelativeLayout root containing a nested RelativeLayout01, three
 * ViewStubs and an ImageButton. bind exposes the root twice, as rootView and RelativeLayout, and
 * finds the five children in field order, throwing NullPointerException with the first missing
 * id's name. The stubs are returned uninflated. Inflating a ViewStub removes it from the
 * hierarchy, so these fields keep pointing at the stubs, and the inflated views must be taken from
 * ViewStub.inflate or found by id.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class MainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView, filled by casting the root. The field shares its simple name with the
   * RelativeLayout type, and Java resolves which is meant from context.
   */
  @NonNull
  public final RelativeLayout RelativeLayout;

  @NonNull
  public final RelativeLayout RelativeLayout01;

  @NonNull
  public final ViewStub headStub;

  @NonNull
  public final ViewStub headSubStub;

  @NonNull
  public final ViewStub headTwiStub;

  @NonNull
  public final ImageButton imageSnapshotBtn;

  private MainBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout RelativeLayout,
      @NonNull RelativeLayout RelativeLayout01, @NonNull ViewStub headStub,
      @NonNull ViewStub headSubStub, @NonNull ViewStub headTwiStub,
      @NonNull ImageButton imageSnapshotBtn) {
    this.rootView = rootView;
    this.RelativeLayout = RelativeLayout;
    this.RelativeLayout01 = RelativeLayout01;
    this.headStub = headStub;
    this.headSubStub = headSubStub;
    this.headTwiStub = headTwiStub;
    this.imageSnapshotBtn = imageSnapshotBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Detached inflation yields the RelativeLayout root for bind. attachToParent true then adds it
    // to parent, which must be non-null.
    View root = inflater.inflate(R.layout.main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one breaks out with its id.
    int id;
    missingId: {
      // The root is taken by cast, not lookup, since findChildViewById only searches descendants.
      // A root that is not a RelativeLayout throws ClassCastException here, before any child is
      // checked.
      RelativeLayout RelativeLayout = (RelativeLayout) rootView;
      RelativeLayout RelativeLayout01 = ViewBindings.findChildViewById(rootView, R.id.RelativeLayout01);
      if (RelativeLayout01 == null) {
        id = R.id.RelativeLayout01;
        break missingId;
      }
      ViewStub headStub = ViewBindings.findChildViewById(rootView, R.id.head_stub);
      if (headStub == null) {
        id = R.id.head_stub;
        break missingId;
      }
      ViewStub headSubStub = ViewBindings.findChildViewById(rootView, R.id.head_sub_stub);
      if (headSubStub == null) {
        id = R.id.head_sub_stub;
        break missingId;
      }
      ViewStub headTwiStub = ViewBindings.findChildViewById(rootView, R.id.head_twi_stub);
      if (headTwiStub == null) {
        id = R.id.head_twi_stub;
        break missingId;
      }
      ImageButton imageSnapshotBtn = ViewBindings.findChildViewById(rootView, R.id.image_snapshot_btn);
      if (imageSnapshotBtn == null) {
        id = R.id.image_snapshot_btn;
        break missingId;
      }
      // The first two constructor arguments are the same root view.
      return new MainBinding((RelativeLayout) rootView, RelativeLayout, RelativeLayout01, headStub,
          headSubStub, headTwiStub, imageSnapshotBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
