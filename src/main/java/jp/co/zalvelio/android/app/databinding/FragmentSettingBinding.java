/*
 * Gives typed access to the fragment_setting layout: a ScrollView root holding thirteen named
 * views. Nine of them are LinearLayouts, three are Buttons and one is a TextView. Both inflate
 * overloads build the tree and hand it to bind. bind looks up the thirteen children in a fixed
 * order and either fills an immutable binding or throws, naming the first id it could not find.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class FragmentSettingBinding {
  /**
   * The ScrollView root, reachable from outside only through getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Despite the name this is a LinearLayout, not a Button, so only View and ViewGroup methods such
   * as setOnClickListener apply; the same holds for the other button fields typed LinearLayout.
   */
  @NonNull
  public final LinearLayout buttonApp;

  @NonNull
  public final LinearLayout buttonBiyouKenkou;

  @NonNull
  public final LinearLayout buttonCampaign;

  /**
   * One of the three true Button fields, along with buttonMyPage and settingButtonRakutenLogout.
   */
  @NonNull
  public final Button buttonLogout;

  @NonNull
  public final Button buttonMyPage;

  @NonNull
  public final LinearLayout buttonPolicy;

  @NonNull
  public final LinearLayout buttonPushNotification;

  @NonNull
  public final LinearLayout buttonTerm;

  /**
   * A LinearLayout found by id memberLayout; bind requires it like every other field.
   */
  @NonNull
  public final LinearLayout memberLayout;

  @NonNull
  public final Button settingButtonRakutenLogout;

  @NonNull
  public final LinearLayout settingRakutenHelpLayout;

  @NonNull
  public final LinearLayout settingRakutenLayout;

  @NonNull
  public final TextView textRegist;

  /**
   * Called only from bind after all thirteen lookups have succeeded, so every argument is
   * non-null.
   */
  private FragmentSettingBinding(@NonNull ScrollView rootView, @NonNull LinearLayout buttonApp,
      @NonNull LinearLayout buttonBiyouKenkou, @NonNull LinearLayout buttonCampaign,
      @NonNull Button buttonLogout, @NonNull Button buttonMyPage, @NonNull LinearLayout buttonPolicy,
      @NonNull LinearLayout buttonPushNotification, @NonNull LinearLayout buttonTerm,
      @NonNull LinearLayout memberLayout, @NonNull Button settingButtonRakutenLogout,
      @NonNull LinearLayout settingRakutenHelpLayout, @NonNull LinearLayout settingRakutenLayout,
      @NonNull TextView textRegist) {
    this.rootView = rootView;
    this.buttonApp = buttonApp;
    this.buttonBiyouKenkou = buttonBiyouKenkou;
    this.buttonCampaign = buttonCampaign;
    this.buttonLogout = buttonLogout;
    this.buttonMyPage = buttonMyPage;
    this.buttonPolicy = buttonPolicy;
    this.buttonPushNotification = buttonPushNotification;
    this.buttonTerm = buttonTerm;
    this.memberLayout = memberLayout;
    this.settingButtonRakutenLogout = settingButtonRakutenLogout;
    this.settingRakutenHelpLayout = settingRakutenHelpLayout;
    this.settingRakutenLayout = settingRakutenLayout;
    this.textRegist = textRegist;
  }

  @NonNull
  public ScrollView getRoot() {
    // Returns the ScrollView; every public field is a view somewhere inside it.
    return rootView;
  }

  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout attributes are not resolved against a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets it provide layout parameters; attaching is decided
    // below.
    View root = inflater.inflate(R.layout.fragment_setting, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    // Lookups run top to bottom and stop at the first miss; if button_campaign and textRegist are
    // both absent, id is left at R.id.button_campaign and only that name reaches the message.
    missingId: {
      // Ids mix camelCase, as buttonApp, and snake_case, as button_biyou_kenkou, while the fields
      // are all camelCase; renaming an id in the layout changes the R.id constant used here.
      id = R.id.buttonApp;
      LinearLayout buttonApp = ViewBindings.findChildViewById(rootView, id);
      if (buttonApp == null) {
        break missingId;
      }

      // findChildViewById searches inside rootView and returns null when no view has this id,
      // which triggers the break.
      id = R.id.button_biyou_kenkou;
      LinearLayout buttonBiyouKenkou = ViewBindings.findChildViewById(rootView, id);
      if (buttonBiyouKenkou == null) {
        break missingId;
      }

      id = R.id.button_campaign;
      LinearLayout buttonCampaign = ViewBindings.findChildViewById(rootView, id);
      if (buttonCampaign == null) {
        break missingId;
      }

      id = R.id.buttonLogout;
      Button buttonLogout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLogout == null) {
        break missingId;
      }

      id = R.id.buttonMyPage;
      Button buttonMyPage = ViewBindings.findChildViewById(rootView, id);
      if (buttonMyPage == null) {
        break missingId;
      }

      id = R.id.buttonPolicy;
      LinearLayout buttonPolicy = ViewBindings.findChildViewById(rootView, id);
      if (buttonPolicy == null) {
        break missingId;
      }

      id = R.id.button_push_notification;
      LinearLayout buttonPushNotification = ViewBindings.findChildViewById(rootView, id);
      if (buttonPushNotification == null) {
        break missingId;
      }

      id = R.id.buttonTerm;
      LinearLayout buttonTerm = ViewBindings.findChildViewById(rootView, id);
      if (buttonTerm == null) {
        break missingId;
      }

      id = R.id.memberLayout;
      LinearLayout memberLayout = ViewBindings.findChildViewById(rootView, id);
      if (memberLayout == null) {
        break missingId;
      }

      id = R.id.setting_button_rakuten_logout;
      Button settingButtonRakutenLogout = ViewBindings.findChildViewById(rootView, id);
      if (settingButtonRakutenLogout == null) {
        break missingId;
      }

      id = R.id.setting_rakuten_help_layout;
      LinearLayout settingRakutenHelpLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingRakutenHelpLayout == null) {
        break missingId;
      }

      id = R.id.setting_rakuten_layout;
      LinearLayout settingRakutenLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingRakutenLayout == null) {
        break missingId;
      }

      id = R.id.textRegist;
      TextView textRegist = ViewBindings.findChildViewById(rootView, id);
      if (textRegist == null) {
        break missingId;
      }

      // The cast requires a ScrollView root; another root type throws ClassCastException here.
      return new FragmentSettingBinding((ScrollView) rootView, buttonApp, buttonBiyouKenkou,
          buttonCampaign, buttonLogout, buttonMyPage, buttonPolicy, buttonPushNotification,
          buttonTerm, memberLayout, settingButtonRakutenLogout, settingRakutenHelpLayout,
          settingRakutenLayout, textRegist);
    }
    // getResourceName renders the failed id as package:type/name for the error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
