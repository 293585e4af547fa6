/*
 * Binds the login select layout, a ScrollView root with three buttons. The inflate overloads
 * forward the new root to bind, which looks up btn_login, btn_member_register and btn_skip in that
 * order. It returns a binding only when all three exist; otherwise it throws a
 * NullPointerException naming the first one missing.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class FragmentLoginSelectBinding {

  private final ScrollView rootView;

  public final Button btnLogin;

  public final Button btnMemberRegister;

  public final Button btnSkip;

  /**
   * Only bind calls this, after checking each button for null.
   */
  private FragmentLoginSelectBinding(ScrollView rootView, Button btnLogin,
      Button btnMemberRegister, Button btnSkip) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.btnMemberRegister = btnMemberRegister;
    this.btnSkip = btnSkip;
  }

  public ScrollView getRoot() {
    return rootView;
  }

  public static FragmentLoginSelectBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentLoginSelectBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_login_select, parent, false);
    // Calling addView on the parent means attachToParent true needs a non-null parent. Inflate
    // itself was told not to attach, so the root is added exactly once.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentLoginSelectBinding bind(View rootView) {
    int id;
    // Leaving this block means the view with the current id is missing.
    missingId: {
      id = R.id.btn_login;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btn_member_register;
      Button btnMemberRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnMemberRegister == null) {
        break missingId;
      }

      id = R.id.btn_skip;
      Button btnSkip = ViewBindings.findChildViewById(rootView, id);
      if (btnSkip == null) {
        break missingId;
      }

      return new FragmentLoginSelectBinding((ScrollView) rootView, btnLogin, btnMemberRegister,
          btnSkip);
    }
    // Example: with btn_skip absent, id holds R.id.btn_skip here and its name goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
