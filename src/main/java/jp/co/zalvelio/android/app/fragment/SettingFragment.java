/*
 * Builds the settings screen from a single inflated layout. Login state decides which account
 * views are shown. Buttons open in-app web pages, browser links or the About screen. The
 * push-notification button shows a two-button dialog aimed at this fragment, and its positive
 * result opens the system settings page for this app. From API 24, the screen also shows a
 * point-service section whose logout button is enabled only while that SDK reports a login.
 */
package jp.co.zalvelio.android.app.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.valvilio.pointpartner.partnersdk.RPCManager;
import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.StoreWebActivity;
import jp.co.zalvelio.android.app.analytics.ZalvelioFirebaseAnalytics;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;
import jp.co.zalvelio.android.app.utils.Utilitys;

public class SettingFragment extends BaseFragment implements CustomDialogFragment.Listener, CustomDialogFragment2.Listener {

    private TextView mTextRegist;

    private Button mButtonMyPage;

    private Button mButtonLogout;

    private Button mButtonRakutenLogout;

    private LinearLayout mRakutenLayout;

    private LinearLayout mRakutenHelp;

    public SettingFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set here, after the activity exists, not in onCreateView.
        setTitle(getString(R.string.activity_main_tab_setting));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        // All views and listeners are wired once, when the view is created, so login-dependent
        // visibility is only recomputed when the view is rebuilt.
        initView(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initView(View view) {

        mTextRegist = (TextView) view.findViewById(R.id.textRegist);
        mButtonLogout = (Button) view.findViewById(R.id.buttonLogout);
        mButtonMyPage = (Button) view.findViewById(R.id.buttonMyPage);

        // ログイン状態
        if (PreferenceUtil.isLogin(getContext())) {
            mTextRegist.setVisibility(View.VISIBLE);
            mButtonMyPage.setText(R.string.setting_mypage);
            mButtonMyPage.setVisibility(View.VISIBLE);
            mButtonLogout.setText(R.string.setting_div_logout);
            mButtonLogout.setVisibility(View.VISIBLE);
        } else {
            mTextRegist.setVisibility(View.GONE);
            mButtonMyPage.setText(R.string.setting_login);
            mButtonMyPage.setVisibility(View.GONE);
            mButtonLogout.setVisibility(View.GONE);
        }

        view.findViewById(R.id.button_campaign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // StoreWebActivity gets a page id string rather than a URL.
                    StoreWebActivity.launchPageId(getActivity(), "campaign");
                }
            }
        });

        view.findViewById(R.id.button_biyou_kenkou).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    StoreWebActivity.launchPageId(getActivity(), "health");
                }
            }
        });

        view.findViewById(R.id.button_push_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialogFragment2 fragment = CustomDialogFragment2.newInstance(getString(R.string.dialog_push_notification_title), getString(R.string.dialog_push_notification_message),
                        getString(R.string.dialog_push_notification_btn_setting), getString(R.string.dialog_push_notification_btn_finish));
                // setTargetFragment links the dialog to this fragment, which implements
                // CustomDialogFragment2.Listener; the button result is handled in onClick(int)
                // below.
                fragment.setTargetFragment(SettingFragment.this, 0);
                fragment.show(getParentFragmentManager(), null);
            }
        });

        mButtonLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Logout clears account data, hides the three account views, blanks the analytics
                // membership number and shows a toast. The MyPage text is not reset here.
                Utilitys.clearAccountData(getActivity());
                mTextRegist.setVisibility(View.GONE);
                mButtonMyPage.setVisibility(View.GONE);
                mButtonLogout.setVisibility(View.GONE);

                ZalvelioFirebaseAnalytics.getInstance(getApplicationContext()).setMembershipNumber("");

                Toast.makeText(mContext, getString(R.string.toast_setting_logout), Toast.LENGTH_SHORT).show();
            }
        });

        mButtonMyPage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Re-checks login at tap time, because login state can change after the view was
                // built.
                if (PreferenceUtil.isLogin(mContext)) {
                    launchEditAccount();
                }
            }
        });

        mRakutenLayout = (LinearLayout) view.findViewById(R.id.setting_rakuten_layout);
        mButtonRakutenLogout = (Button) view.findViewById(R.id.setting_button_rakuten_logout);
        mRakutenHelp = (LinearLayout) view.findViewById(R.id.setting_rakuten_help_layout);
        // Android 7.0 (api 24)からのみ楽天ポイントを展開する
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mRakutenLayout.setVisibility(View.VISIBLE);
            mButtonRakutenLogout.setVisibility(View.VISIBLE);
            mRakutenHelp.setVisibility(View.VISIBLE);
            // The logout button's enabled state reflects the SDK login state only as of view
            // creation.
            if (RPCManager.INSTANCE.isLoggedIn()) {
                mButtonRakutenLogout.setEnabled(true);
            } else {
                mButtonRakutenLogout.setEnabled(false);
            }
        } else {
            mRakutenLayout.setVisibility(View.GONE);
            mButtonRakutenLogout.setVisibility(View.GONE);
            mRakutenHelp.setVisibility(View.GONE);
        }
        mButtonRakutenLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RPCManager.INSTANCE.logout();
                // After logout the button stays disabled until the view is built again.
                mButtonRakutenLogout.setEnabled(false);
            }
        });


        mRakutenHelp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                launchBrowser(getString(R.string.rakuten_point_help_url));
            }
        });

        view.findViewById(R.id.buttonTerm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                launchBrowser(getString(R.string.zalvelio_term_url));
            }
        });

        view.findViewById(R.id.buttonPolicy).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                launchBrowser(getString(R.string.zalvelio_policy_url));
            }
        });

        view.findViewById(R.id.buttonApp).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The cast expects the parent to be a TopRootFragment; if there is no parent, the
                // tap does nothing.
                TopRootFragment parent = (TopRootFragment) getParentFragment();
                if (parent != null) {
                    parent.addFragmentToStack(new AboutAppFragment());
                }
            }
        });
    }

    @Override
    public void dialogCanceled(CustomDialogFragment.Type id, String tag) {

    }

    @Override
    public void dialogButtonClicked(int id, CustomDialogFragment.Type type, String tag) {

    }

    // 設定画面へ遷移
    @Override
    public void onClick(int which) {
        // Only the positive button acts, and only while a context is attached; the "package:" URI
        // opens this app's own details page.
        if (which == Dialog.BUTTON_POSITIVE && getContext() != null) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getContext().getPackageName()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(intent);
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onDismiss() {

    }
}
