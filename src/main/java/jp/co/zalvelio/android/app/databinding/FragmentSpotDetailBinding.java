/*
 * Binds the spot-detail layout, whose root is a ScrollView, to typed references for its buttons,
 * labels, text fields, flyer list container, map container and four Space views. Both inflate
 * overloads build the view tree from the layout resource and hand its root to bind. bind looks up
 * each child ID in a fixed order and builds one instance through the private constructor. Callers
 * then read the public final fields, and getRoot gives the top view to display. If any ID is not
 * found under the root, bind throws, so a binding with an empty field is never returned.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.ui.AspectRatioFrameLayout;

/**
 * Every field is final and set once in the constructor, so a binding keeps pointing at the same
 * views for its whole life. Getting references into a fresh view tree takes a new inflate or bind
 * call.
 */
public final  class FragmentSpotDetailBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final RelativeLayout buttonFavRegist;

  @NonNull
  public final RelativeLayout buttonGotoweb;

  @NonNull
  public final RelativeLayout buttonRoute;

  @NonNull
  public final RelativeLayout buttonTel;

  @NonNull
  public final LinearLayout fragmentSpotDetailFlyerlist;

  @NonNull
  public final TextView fragmentSpotDetailName;

  @NonNull
  public final ImageView imageFavRegist;

  @NonNull
  public final TextView labelAddress;

  @NonNull
  public final TextView labelTel;

  @NonNull
  public final TextView labelTime;

  @NonNull
  public final AspectRatioFrameLayout mapContainer;

  /**
   * Refers to the same object as rootView. bind fills it by casting the root instead of searching
   * for it, so scrolling through either field acts on the one view.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final Space stubCenter1;

  @NonNull
  public final Space stubCenter2;

  @NonNull
  public final Space stubCenter3;

  @NonNull
  public final Space stubCenter4;

  @NonNull
  public final TextView textAddress;

  @NonNull
  public final TextView textFavRegist;

  @NonNull
  public final TextView textTel;

  @NonNull
  public final TextView textTime;

  /**
   * Private, so instances only come from bind, which has already checked every argument for null.
   * The argument order must match the call at the end of bind.
   */
  private FragmentSpotDetailBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout buttonContainer, @NonNull RelativeLayout buttonFavRegist,
      @NonNull RelativeLayout buttonGotoweb, @NonNull RelativeLayout buttonRoute,
      @NonNull RelativeLayout buttonTel, @NonNull LinearLayout fragmentSpotDetailFlyerlist,
      @NonNull TextView fragmentSpotDetailName, @NonNull ImageView imageFavRegist,
      @NonNull TextView labelAddress, @NonNull TextView labelTel, @NonNull TextView labelTime,
      @NonNull AspectRatioFrameLayout mapContainer, @NonNull ScrollView scrollView,
      @NonNull Space stubCenter1, @NonNull Space stubCenter2, @NonNull Space stubCenter3,
      @NonNull Space stubCenter4, @NonNull TextView textAddress, @NonNull TextView textFavRegist,
      @NonNull TextView textTel, @NonNull TextView textTime) {
    this.rootView = rootView;
    this.buttonContainer = buttonContainer;
    this.buttonFavRegist = buttonFavRegist;
    this.buttonGotoweb = buttonGotoweb;
    this.buttonRoute = buttonRoute;
    this.buttonTel = buttonTel;
    this.fragmentSpotDetailFlyerlist = fragmentSpotDetailFlyerlist;
    this.fragmentSpotDetailName = fragmentSpotDetailName;
    this.imageFavRegist = imageFavRegist;
    this.labelAddress = labelAddress;
    this.labelTel = labelTel;
    this.labelTime = labelTime;
    this.mapContainer = mapContainer;
    this.scrollView = scrollView;
    this.stubCenter1 = stubCenter1;
    this.stubCenter2 = stubCenter2;
    this.stubCenter3 = stubCenter3;
    this.stubCenter4 = stubCenter4;
    this.textAddress = textAddress;
    this.textFavRegist = textFavRegist;
    this.textTel = textTel;
    this.textTime = textTime;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the top of the bound view tree, already typed as ScrollView so callers need no cast.
    return rootView;
  }

  @NonNull
  public static FragmentSpotDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSpotDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed to the inflater as false in every case, so the inflater returns the
    // inflated root itself rather than the parent. The parent, when given, still lets the inflater
    // build layout params for the root.
    View root = inflater.inflate(R.layout.fragment_spot_detail, parent, false);
    if (attachToParent) {
      // Attaching is done here only when asked, and in that case parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSpotDetailBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out of the block and reports the missing view's ID.
    int id;
    missingId: {
      // Lookups run in declaration order and stop at the first failure, so id always holds the
      // last ID tried, and that is the ID the error reports. For example, if button_container is
      // found but buttonFavRegist is not, the break leaves id at R.id.buttonFavRegist and no later
      // view is searched.
      id = R.id.button_container;
      LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.buttonFavRegist;
      RelativeLayout buttonFavRegist = ViewBindings.findChildViewById(rootView, id);
      if (buttonFavRegist == null) {
        break missingId;
      }

      id = R.id.buttonGotoweb;
      RelativeLayout buttonGotoweb = ViewBindings.findChildViewById(rootView, id);
      if (buttonGotoweb == null) {
        break missingId;
      }

      id = R.id.buttonRoute;
      RelativeLayout buttonRoute = ViewBindings.findChildViewById(rootView, id);
      if (buttonRoute == null) {
        break missingId;
      }

      id = R.id.buttonTel;
      RelativeLayout buttonTel = ViewBindings.findChildViewById(rootView, id);
      if (buttonTel == null) {
        break missingId;
      }

      id = R.id.fragment_spot_detail_flyerlist;
      LinearLayout fragmentSpotDetailFlyerlist = ViewBindings.findChildViewById(rootView, id);
      if (fragmentSpotDetailFlyerlist == null) {
        break missingId;
      }

      id = R.id.fragment_spot_detail_name;
      TextView fragmentSpotDetailName = ViewBindings.findChildViewById(rootView, id);
      if (fragmentSpotDetailName == null) {
        break missingId;
      }

      id = R.id.imageFavRegist;
      ImageView imageFavRegist = ViewBindings.findChildViewById(rootView, id);
      if (imageFavRegist == null) {
        break missingId;
      }

      id = R.id.label_address;
      TextView labelAddress = ViewBindings.findChildViewById(rootView, id);
      if (labelAddress == null) {
        break missingId;
      }

      id = R.id.label_tel;
      TextView labelTel = ViewBindings.findChildViewById(rootView, id);
      if (labelTel == null) {
        break missingId;
      }

      id = R.id.label_time;
      TextView labelTime = ViewBindings.findChildViewById(rootView, id);
      if (labelTime == null) {
        break missingId;
      }

      id = R.id.map_container;
      AspectRatioFrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      // The root is not looked up, because ViewBindings.findChildViewById only searches below
      // rootView. The cast throws ClassCastException if the layout's root is not a ScrollView, and
      // this happens before the four Space lookups.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.stub_center_1;
      Space stubCenter1 = ViewBindings.findChildViewById(rootView, id);
      if (stubCenter1 == null) {
        break missingId;
      }

      id = R.id.stub_center_2;
      Space stubCenter2 = ViewBindings.findChildViewById(rootView, id);
      if (stubCenter2 == null) {
        break missingId;
      }

      id = R.id.stub_center_3;
      Space stubCenter3 = ViewBindings.findChildViewById(rootView, id);
      if (stubCenter3 == null) {
        break missingId;
      }

      id = R.id.stub_center_4;
      Space stubCenter4 = ViewBindings.findChildViewById(rootView, id);
      if (stubCenter4 == null) {
        break missingId;
      }

      id = R.id.text_address;
      TextView textAddress = ViewBindings.findChildViewById(rootView, id);
      if (textAddress == null) {
        break missingId;
      }

      id = R.id.textFavRegist;
      TextView textFavRegist = ViewBindings.findChildViewById(rootView, id);
      if (textFavRegist == null) {
        break missingId;
      }

      id = R.id.text_tel;
      TextView textTel = ViewBindings.findChildViewById(rootView, id);
      if (textTel == null) {
        break missingId;
      }

      id = R.id.text_time;
      TextView textTime = ViewBindings.findChildViewById(rootView, id);
      if (textTime == null) {
        break missingId;
      }

      // Reached only when all twenty child lookups found a view. The root is passed twice, once as
      // rootView and once as scrollView.
      return new FragmentSpotDetailBinding((ScrollView) rootView, buttonContainer, buttonFavRegist,
          buttonGotoweb, buttonRoute, buttonTel, fragmentSpotDetailFlyerlist,
          fragmentSpotDetailName, imageFavRegist, labelAddress, labelTel, labelTime, mapContainer,
          scrollView, stubCenter1, stubCenter2, stubCenter3, stubCenter4, textAddress,
          textFavRegist, textTel, textTime);
    }
    // Converts the numeric ID into its resource name, of the form package:id/entry, so a failure
    // on buttonFavRegist gives a message ending in id/buttonFavRegist.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
