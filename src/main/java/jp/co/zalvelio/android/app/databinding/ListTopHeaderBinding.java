/*
 * Binds the list_top_header layout: a LinearLayout root holding twelve required children, namely
 * six ImageButtons, two TextViews, two Buttons, a ViewPagerIndicator and an AutoLoopViewPager.
 * bind looks them up in field order and stops at the first one absent. If a layout edit drops or
 * renames any of these ids, every inflate call throws NullPointerException naming that id. The
 * holder is immutable and only exposes the views it found; any wiring between them happens in
 * callers.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.ui.AutoLoopViewPager;
import jp.co.zalvelio.android.app.ui.ViewPagerIndicator;

public final class ListTopHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBiyouKenkou;

  /**
   * Typed as TextView despite the button-like name. The layout element with id btn_login_member
   * therefore only has to be a TextView or a subclass, because bind's assignment checks the found
   * view against TextView.
   */
  @NonNull
  public final TextView btnLoginMember;

  @NonNull
  public final ImageButton btnMypage;

  @NonNull
  public final ImageButton btnNote;

  @NonNull
  public final ImageButton btnNotice;

  @NonNull
  public final ImageButton btnOtoku;

  @NonNull
  public final ImageButton btnWebSite;

  @NonNull
  public final Button buttonLeft;

  @NonNull
  public final Button buttonRight;

  @NonNull
  public final ViewPagerIndicator circles;

  @NonNull
  public final AutoLoopViewPager loopViewpager;

  @NonNull
  public final TextView textPoint;

  private ListTopHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnBiyouKenkou, @NonNull TextView btnLoginMember,
      @NonNull ImageButton btnMypage, @NonNull ImageButton btnNote, @NonNull ImageButton btnNotice,
      @NonNull ImageButton btnOtoku, @NonNull ImageButton btnWebSite, @NonNull Button buttonLeft,
      @NonNull Button buttonRight, @NonNull ViewPagerIndicator circles,
      @NonNull AutoLoopViewPager loopViewpager, @NonNull TextView textPoint) {
    this.rootView = rootView;
    this.btnBiyouKenkou = btnBiyouKenkou;
    this.btnLoginMember = btnLoginMember;
    this.btnMypage = btnMypage;
    this.btnNote = btnNote;
    this.btnNotice = btnNotice;
    this.btnOtoku = btnOtoku;
    this.btnWebSite = btnWebSite;
    this.buttonLeft = buttonLeft;
    this.buttonRight = buttonRight;
    this.circles = circles;
    this.loopViewpager = loopViewpager;
    this.textPoint = textPoint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListTopHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListTopHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns this layout's LinearLayout root for bind to cast, and the
    // optional addView afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.list_top_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order. For example, if both btnNote and circles were absent, id would end
   * up as btnNote and only that name would appear in the exception, so fixing one missing view can
   * reveal the next.
   */
  @NonNull
  public static ListTopHeaderBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one breaks out with its id.
    int id;
    missingId: {
      ImageButton btnBiyouKenkou = ViewBindings.findChildViewById(rootView, R.id.btnBiyouKenkou);
      if (btnBiyouKenkou == null) {
        id = R.id.btnBiyouKenkou;
        break missingId;
      }
      // This id and text_point use underscores while the others are camel case, so each lookup
      // must name the id exactly as the layout declares it.
      TextView btnLoginMember = ViewBindings.findChildViewById(rootView, R.id.btn_login_member);
      if (btnLoginMember == null) {
        id = R.id.btn_login_member;
        break missingId;
      }
      ImageButton btnMypage = ViewBindings.findChildViewById(rootView, R.id.btnMypage);
      if (btnMypage == null) {
        id = R.id.btnMypage;
        break missingId;
      }
      ImageButton btnNote = ViewBindings.findChildViewById(rootView, R.id.btnNote);
      if (btnNote == null) {
        id = R.id.btnNote;
        break missingId;
      }
      ImageButton btnNotice = ViewBindings.findChildViewById(rootView, R.id.btnNotice);
      if (btnNotice == null) {
        id = R.id.btnNotice;
        break missingId;
      }
      ImageButton btnOtoku = ViewBindings.findChildViewById(rootView, R.id.btnOtoku);
      if (btnOtoku == null) {
        id = R.id.btnOtoku;
        break missingId;
      }
      ImageButton btnWebSite = ViewBindings.findChildViewById(rootView, R.id.btnWebSite);
      if (btnWebSite == null) {
        id = R.id.btnWebSite;
        break missingId;
      }
      Button buttonLeft = ViewBindings.findChildViewById(rootView, R.id.buttonLeft);
      if (buttonLeft == null) {
        id = R.id.buttonLeft;
        break missingId;
      }
      Button buttonRight = ViewBindings.findChildViewById(rootView, R.id.buttonRight);
      if (buttonRight == null) {
        id = R.id.buttonRight;
        break missingId;
      }
      ViewPagerIndicator circles = ViewBindings.findChildViewById(rootView, R.id.circles);
      if (circles == null) {
        id = R.id.circles;
        break missingId;
      }
      AutoLoopViewPager loopViewpager = ViewBindings.findChildViewById(rootView, R.id.loopViewpager);
      if (loopViewpager == null) {
        id = R.id.loopViewpager;
        break missingId;
      }
      TextView textPoint = ViewBindings.findChildViewById(rootView, R.id.text_point);
      if (textPoint == null) {
        id = R.id.text_point;
        break missingId;
      }
      // Reached only after all twelve lookups succeed, so no constructor argument is null. The
      // root cast still throws ClassCastException if the layout's root is not a LinearLayout.
      return new ListTopHeaderBinding((LinearLayout) rootView, btnBiyouKenkou, btnLoginMember,
          btnMypage, btnNote, btnNotice, btnOtoku, btnWebSite, buttonLeft, buttonRight, circles,
          loopViewpager, textPoint);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so the message names
    // the view readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
