/*
 * Hosts the login fragments, starting from LoginSelectFragment, and gives the caller one of three
 * results: RESULT_OK for success, RESULT_FIRST_USER for skip, or RESULT_CANCELED. The first-login
 * flag travels in the launch intent and is read back through isFirstLogin. Back pops the fragment
 * back stack first and cancels the login only when that stack is empty.
 */
package jp.co.zalvelio.android.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import jp.co.zalvelio.android.app.fragment.LoginSelectFragment;
import jp.co.zalvelio.android.app.fragment.StoreWebFragment;
import jp.co.zalvelio.android.app.utils.EdgeViewUtil;

/**
 * ログイン画面（ログイン選択画面から始まる）
 */
public class LoginActivity extends AppCompatActivity {

    private static final String ARG_FIRST_LOGIN = "first_login";

    /**
     * ログイン画面を起動する。結果は起動元のActivityのonActivityResultに返る。
     * @param isFirstLogin 起動後初のログインか（スキップボタンを出す）
     */
    public static void startLoginActivity(Activity activity, int requestCode, boolean isFirstLogin) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(ARG_FIRST_LOGIN, isFirstLogin);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Edge-to-edge insets are applied only from API 35 upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            EdgeViewUtil.setEdgeInset(getWindow(), findViewById(R.id.root));
        }

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                FragmentManager fm = getSupportFragmentManager();
                // Each back press removes one pushed fragment screen; only with an empty back
                // stack does back cancel the login.
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                } else {
                    finishCancelLogin();
                }
            }
        });

        // On recreation the fragment manager restores the existing fragments, so the first screen
        // is added only on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, LoginSelectFragment.newInstance())
                    .commit();
        }
    }

    /**
     * 起動後初のログインか否か
     */
    public boolean isFirstLogin() {
        // Defaults to false when the activity was started without startLoginActivity.
        return getIntent().getBooleanExtra(ARG_FIRST_LOGIN, false);
    }

    /**
     * ログイン成功で終了（表示中のWeb画面はSSOで再読み込みする）
     */
    public void finishOkLogin() {
        StoreWebFragment.sendReloadWithSsoBroadcast(this);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * ログインをスキップして終了
     */
    public void finishSkipLogin() {
        // RESULT_FIRST_USER keeps skip apart from both success and cancel, so the caller can tell
        // all three outcomes apart.
        setResult(RESULT_FIRST_USER);
        finish();
    }

    /**
     * ログインを取りやめて終了
     */
    public void finishCancelLogin() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
