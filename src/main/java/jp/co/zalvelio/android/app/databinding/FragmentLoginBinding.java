/*
 * Binds the login layout, a ScrollView root with address and password fields, a login button and
 * three text views. Either inflate overload hands the new root to bind, which searches the six ids
 * in order and creates the binding only when all are present. A missing view stops the search and
 * becomes a NullPointerException whose message holds that view's resource name, so callers never
 * receive a binding with a null field.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class FragmentLoginBinding {

  private final ScrollView rootView;

  public final TextView guidance;

  public final Button loginBtnLogin;

  public final EditText loginEdtAddress;

  public final EditText loginEdtPwd;

  public final TextView loginPasswordReminder;

  public final TextView loginTitleAddress;

  /**
   * Private; instances come only from bind, so every field here is non-null.
   */
  private FragmentLoginBinding(ScrollView rootView, TextView guidance, Button loginBtnLogin,
      EditText loginEdtAddress, EditText loginEdtPwd, TextView loginPasswordReminder,
      TextView loginTitleAddress) {
    this.rootView = rootView;
    this.guidance = guidance;
    this.loginBtnLogin = loginBtnLogin;
    this.loginEdtAddress = loginEdtAddress;
    this.loginEdtPwd = loginEdtPwd;
    this.loginPasswordReminder = loginPasswordReminder;
    this.loginTitleAddress = loginTitleAddress;
  }

  public ScrollView getRoot() {
    return rootView;
  }

  public static FragmentLoginBinding inflate(LayoutInflater inflater) {
    // No parent and no attaching, so the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  public static FragmentLoginBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentLoginBinding bind(View rootView) {
    int id;
    // Leaving this block means the view with the current id is missing.
    missingId: {
      // Each assignment to id comes before its lookup, so a break leaves id pointing at the view
      // that failed. For instance, a layout lacking login_edt_pwd passes the first three checks
      // and breaks with id equal to R.id.login_edt_pwd.
      id = R.id.guidance;
      TextView guidance = ViewBindings.findChildViewById(rootView, id);
      if (guidance == null) {
        break missingId;
      }

      id = R.id.login_btn_login;
      Button loginBtnLogin = ViewBindings.findChildViewById(rootView, id);
      if (loginBtnLogin == null) {
        break missingId;
      }

      id = R.id.login_edt_address;
      EditText loginEdtAddress = ViewBindings.findChildViewById(rootView, id);
      if (loginEdtAddress == null) {
        break missingId;
      }

      id = R.id.login_edt_pwd;
      EditText loginEdtPwd = ViewBindings.findChildViewById(rootView, id);
      if (loginEdtPwd == null) {
        break missingId;
      }

      id = R.id.login_password_reminder;
      TextView loginPasswordReminder = ViewBindings.findChildViewById(rootView, id);
      if (loginPasswordReminder == null) {
        break missingId;
      }

      id = R.id.login_title_address;
      TextView loginTitleAddress = ViewBindings.findChildViewById(rootView, id);
      if (loginTitleAddress == null) {
        break missingId;
      }

      // The ScrollView cast happens last, after every child has been found.
      return new FragmentLoginBinding((ScrollView) rootView, guidance, loginBtnLogin,
          loginEdtAddress, loginEdtPwd, loginPasswordReminder, loginTitleAddress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
