/*
 * Offers three choices before login: open the login form, open the member registration page, or
 * leave. The login choice replaces the container with a LoginFragment and adds the step to the
 * back stack, so Back returns here. The leave button finishes LoginActivity as a skip on the first
 * login and as a cancel otherwise, and its label follows the same rule.
 */
package jp.co.zalvelio.android.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.zalvelio.android.app.LoginActivity;
import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.StoreWebActivity;

/**
 * ログイン選択画面
 */
public class LoginSelectFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "LoginSelectFragment";

    /**
     * 起動後初のログインか否か
     * @return 起動後初か
     */
    private boolean isFirstLogin() {
        return ((LoginActivity)getActivity()).isFirstLogin();
    }

    /**
     * 会員登録画面に遷移
     */
    private void launchRegistMember() {
        // Returns without launching when the fragment has no activity, e.g. after detach.
        if (null == getActivity()) return;
        StoreWebActivity.launchPageId(getActivity(), "register");
    }

    /**
     * インスタンス取得
     * @return LoginSelectFragment
     */
    public static LoginSelectFragment newInstance() {
        Bundle args = new Bundle();

        LoginSelectFragment fragment = new LoginSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_login) {
            LoginFragment fragment = LoginFragment.newInstance();
            // replace swaps this fragment out of fragment_container, and addToBackStack lets Back
            // restore it.
            getFragmentManager().beginTransaction()
                                .replace(R.id.fragment_container, fragment)
                                .addToBackStack(null)
                                .commit();
        } else if (id == R.id.btn_member_register) {
            launchRegistMember();
        } else if (id == R.id.btn_skip) {
            // Uses the same isFirstLogin test as the label set in onCreateView, so the button's
            // text matches its action: skip on the first login, back otherwise.
            if (isFirstLogin()) {
                ((LoginActivity)getActivity()).finishSkipLogin();
            } else {
                ((LoginActivity)getActivity()).finishCancelLogin();
            }
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_login_select, container, false);
        view.findViewById(R.id.btn_login).setOnClickListener(this);
        view.findViewById(R.id.btn_member_register).setOnClickListener(this);
        view.findViewById(R.id.btn_skip).setOnClickListener(this);

        final TextView skipBtn = view.findViewById(R.id.btn_skip);
        // isFirstLogin casts the host to LoginActivity, so this view can only be created inside
        // that activity.
        if (isFirstLogin()) {
            skipBtn.setText(R.string.login_btn_skip);
        } else {
            skipBtn.setText(R.string.login_btn_back);
        }
        return view;
    }

    @Override public void onResume() {
        super.onResume();
    }

}
