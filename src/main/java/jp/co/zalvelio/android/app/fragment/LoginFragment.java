/*
 * Runs the address-and-password login screen. Tapping the login button validates the trimmed
 * fields, shows a blocking progress dialog and sends a LoginWrapper request through a Volley
 * queue. On success, the card number is stored and user data is fetched from DemoApp's manager;
 * only after that, and after landmarks load when a favourite is cached, is the progress closed and
 * LoginActivity told to finish. On failure, the progress is closed, the analytics membership
 * number is cleared and an error dialog is shown. finishOkLogin casts the host to LoginActivity,
 * so the fragment depends on that activity.
 */
package jp.co.zalvelio.android.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.Set;

import jp.co.pelvedex.baassdk.GetLandmarksCallback;
import jp.co.pelvedex.baassdk.GetUserDatasCallback;
import jp.co.pelvedex.baassdk.Landmark;
import jp.co.pelvedex.baassdk.NswBaaSManager;
import jp.co.pelvedex.baassdk.UserData;
import jp.co.zalvelio.android.app.LoginActivity;
import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.StoreWebActivity;
import jp.co.zalvelio.android.app.analytics.ZalvelioFirebaseAnalytics;
import jp.co.zalvelio.android.app.application.DemoApp;
import jp.co.zalvelio.android.app.customerapi.Listener;
import jp.co.zalvelio.android.app.customerapi.model.ModelLoginResponse;
import jp.co.zalvelio.android.app.task.LoginWrapper;
import jp.co.zalvelio.android.app.utils.APIErrorDialogUtils;
import jp.co.zalvelio.android.app.utils.MaxLengthEditText;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;
import jp.co.zalvelio.android.app.utils.Utilitys;

/**
 * ログイン画面
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Both minimums are 1, so any non-empty trimmed value passes the length checks.
     */
    private static final int LENGTH_ADDRESS = 1; // 1文字以上
    private static final int LENGTH_PASSWORD = 1; // 1文字以上

    // パラメータ
    private OnLoginFinishedListener mListener;

    // ビュー
    private EditText mTextAddress;
    private EditText mTextPassword;
    private TextView mTextPasswordReminder;
    private Button mButtonLogin;

    // ユーティリティ
    private DialogFragment mProgress;

    private RequestQueue mQueue;

    /**
     * 入力値からボタンが押せる状態かチェック
     */
    private void checkEnableLogin() {
        // Uses the same trimmed values and minimums as checkInput, but toggles the button instead
        // of showing a dialog.
        String address = getAddress();
        String pass = getPass();

        if (TextUtils.isEmpty(address) || address.length() < LENGTH_ADDRESS
                || TextUtils.isEmpty(pass) || pass.length() < LENGTH_PASSWORD) {
            mButtonLogin.setEnabled(false);
        } else {
            mButtonLogin.setEnabled(true);
        }
    }

    /**
     * 入力値のチェック
     * @return チェック結果
     */
    private boolean checkInput() {
        // Checks run address first, then password, and stop at the first failure with one notice
        // dialog. For example, an address of three spaces trims to empty and reports the address
        // error even when the password is also empty.
        String address = getAddress();
        String pass = getPass();

        if (TextUtils.isEmpty(address)) {
            CustomDialogFragment dialog = CustomDialogFragment.getInstance(CustomDialogFragment.Type.NOTICE);
            dialog.show(getFragmentManager(), mContext.getString(R.string.login_input_error_address));
            return false;
        }
        if(address.length() < LENGTH_ADDRESS) {
            CustomDialogFragment dialog = CustomDialogFragment.getInstance(CustomDialogFragment.Type.NOTICE);
            dialog.show(getFragmentManager(), mContext.getString(R.string.login_input_error_address));
            return false;
        }
        if (TextUtils.isEmpty(pass)) {
            CustomDialogFragment dialog = CustomDialogFragment.getInstance(CustomDialogFragment.Type.NOTICE);
            dialog.show(getFragmentManager(), mContext.getString(R.string.login_input_error_password));
            return false;
        }
        if (pass.length() < LENGTH_PASSWORD) {
            CustomDialogFragment dialog = CustomDialogFragment.getInstance(CustomDialogFragment.Type.NOTICE);
            dialog.show(getFragmentManager(), mContext.getString(R.string.login_input_error_password));
            return false;
        }
        return true;
    }

    /**
     * ダイアログを閉じる
     */
    private void dismissProgress() {
        // A NullPointerException from the dismiss is swallowed. mProgress is cleared in every
        // case, so the next showProgress creates a fresh dialog.
        if (isShownProgress()) {
            try {
                mProgress.dismissAllowingStateLoss();
            } catch (NullPointerException e) {}
        }
        mProgress = null;
    }

    private void finishOkLogin() {
        ((LoginActivity) getActivity()).finishOkLogin();
    }

    private String getAddress() {
        return mTextAddress.getText().toString().trim();
    }

    /**
     * The password is trimmed as well, so " abc " is sent as "abc".
     */
    private String getPass() {
        return mTextPassword.getText().toString().trim();
    }

    private void initView() {
        // Views are looked up through mContext, so this must run after the layout from
        // onCreateView is attached, as it is when called from onActivityCreated.
        mTextAddress = (EditText) mContext.findViewById(R.id.login_edt_address);
        mTextPassword = (EditText) mContext.findViewById(R.id.login_edt_pwd);
        mTextPasswordReminder = (TextView) mContext.findViewById(R.id.login_password_reminder);
        mButtonLogin = (Button) mContext.findViewById(R.id.login_btn_login);

        // リスナーの登録
        mTextPasswordReminder.setOnClickListener(this);
        mButtonLogin.setOnClickListener(this);

        // ボタンを有効に設定
        mButtonLogin.setEnabled(true);

        // 入力フィールドの最大文字数設定
        mTextAddress.addTextChangedListener(
            new MaxLengthEditText(Integer.MAX_VALUE, mTextAddress) {
                @Override
                public void afterTextChanged(Editable editable) {
                    super.afterTextChanged(editable);
                }
            }
        );
        mTextPassword.addTextChangedListener(
            new MaxLengthEditText(Integer.MAX_VALUE, mTextPassword) {
                @Override
                public void afterTextChanged(Editable editable) {
                    super.afterTextChanged(editable);
                }
            }
        );

        // The guidance view opens the URL from the login_guidance_url string resource through
        // launchBrowser.
        mContext.findViewById(R.id.guidance)
                .setOnClickListener(v -> launchBrowser(getString(R.string.login_guidance_url)));
    }

    /**
     * 起動後初のログインか否か
     * @return 起動後初か
     */
    private boolean isFirstLogin() {
        return ((LoginActivity) getActivity()).isFirstLogin();
    }

    /*
     * ダイアログが表示中か否か
     */
    private boolean isShownProgress() {
        // A detached dialog counts as not shown, so showProgress will replace it.
        return (mProgress != null && !mProgress.isDetached());
    }

    /**
     * ログイン
     */
    private void login() {
        // The progress dialog stays up through the login request and the user-data sync that
        // follows. It is closed on failure or when the sync finishes.
        showProgress();

        // The queue is created on the first attempt and restarted on later ones, because both
        // callbacks stop it after each response. For example, a failed first try stops it, and the
        // retry calls start().
        if (null == mQueue) {
            mQueue = Volley.newRequestQueue(getApplicationContext());
        } else {
            mQueue.start();
        }

        new LoginWrapper(getApplicationContext(), mQueue, getAddress(), getPass(), true,
                         new Listener<ModelLoginResponse>() {
            @Override
            public void onFailure(ModelLoginResponse response, VolleyError error) {
                dismissProgress();
                mQueue.stop();
                // Google Analytics 会員番号設定
                ZalvelioFirebaseAnalytics.getInstance(getApplicationContext()).setMembershipNumber("");
                // Once the fragment is no longer resumed, for example after the user has left the
                // screen, the error dialog is skipped; the progress and queue are already cleaned
                // up above.
                if (!isResumed()) return; // すでに画面遷移後

                // A parsed response means the server reported an error; otherwise the Volley error
                // alone is shown.
                if (null != response) {
                    APIErrorDialogUtils.showNetworkResponseErrorDialog(mContext, getFragmentManager(), response);
                } else {
                    APIErrorDialogUtils.showVolleyErrorDialog(mContext, getFragmentManager(), error);
                }
            }

            @Override
            public void onSuccess(ModelLoginResponse response) {
                mQueue.stop();
                // Takes the card number from the first entry, so the response list must be
                // non-empty. Progress is not closed here; syncUserData closes it.
                PreferenceUtil.setMemberCardId(getContext(), response.response.get(0).getCardNo());
                syncUserData();
                // Google Analytics 会員番号設定
                ZalvelioFirebaseAnalytics.getInstance(getApplicationContext()).setMembershipNumber(response.response.get(0).getCardNo());
            }
        }).request();
    }

    /**
     * インスタンス取得
     * @return LoginFragment
     */
    public static LoginFragment newInstance() {
        Bundle args = new Bundle();

        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * ダイアログを表示する
     */
    private void showProgress() {
        // Guards against stacking a second progress dialog on repeated taps.
        if (isShownProgress()) return;

        mProgress = CustomDialogFragment.getInstance(CustomDialogFragment.Type.PROGRESS);
        // Non-cancelable, so the user cannot close it while the request runs.
        mProgress.setCancelable(false);
        mProgress.show(getFragmentManager(), getString(R.string.details_text));
    }

    private void syncUserData() {
        // When user data arrives, it is saved first. Landmarks are then fetched if a favourite id
        // is cached, and login finishes either way once that step completes.
        final NswBaaSManager manager = DemoApp.getBaaSManager();
        manager.getUserDatas(new GetUserDatasCallback() {
            @Override
            public void onUserDataCallback(String errorCode, UserData userData) {
                if (null != userData) {
                    Utilitys.saveUserData(getApplicationContext(), manager, userData);
                    if (Utilitys.hasCachedFavoriteId(mContext)) {
                        getLandmarks(new GetLandmarksCallback() {
                            @Override
                            public void onLandmarkCallback(Set<Landmark> landmarkSet) {
                                dismissProgress();
                                finishOkLogin();
                            }
                        });
                    } else {
                        dismissProgress();
                        finishOkLogin();
                    }
                } else {
                    dismissProgress();
                    // Error code "11" also clears stored account data before the error dialog is
                    // shown.
                    if (errorCode.equals("11")) {
                        Utilitys.clearAccountData(mContext);
                    }
                    APIErrorDialogUtils.showNetworkResponseErrorDialog(mContext, getFragmentManager());
                }
            }
        });
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The target fragment takes precedence over the activity; mListener is cleared again in
        // onDetach.
        if (getTargetFragment() instanceof OnLoginFinishedListener) {
            mListener = (OnLoginFinishedListener) getTargetFragment();
        } else if (activity instanceof OnLoginFinishedListener) {
            mListener = (OnLoginFinishedListener) activity;
        }
    }

    @Override public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.login_btn_login) {
            if (checkInput()) { // 入力チェック
                // Only a passing check hides the keyboard and starts login; a failing check shows
                // a notice dialog instead.
                Utilitys.hideSoftInput(view);
                login();  // 認証
            }
        } else if (id == R.id.login_password_reminder) {
            if (null != getActivity()) {
                // Opens the password recovery page by its page id; skipped when the fragment has
                // no activity.
                StoreWebActivity.launchPageId(getActivity(), "recover_password");
            }
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        return view;
    }

    @Override public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override public void onResume() {
        super.onResume();
    }

    public interface OnLoginFinishedListener {
        void onLoginFinished(int type);
    }
}
