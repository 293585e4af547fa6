/*
 * Shows the TOP tab as a ViewPager with three pages (net shop, menu, recommend) tied to a
 * TabLayout, opening on the menu page. Each resume fetches member points when logged in, formats
 * them and passes them through the adapter to the menu page, and stores a changed card number.
 * Resume also jumps pages for a pending deep link or a queued menu request, and loads landmarks
 * behind a progress dialog when a refresh is due or landmarks were never loaded. The page listener
 * is registered only between resume and pause and switches the settings button and in-app messages
 * by page. Settings and notices are pushed onto the parent TopRootFragment's stack.
 */
package jp.co.zalvelio.android.app.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;

import java.text.NumberFormat;
import java.util.Objects;
import java.util.Set;

import jp.co.pelvedex.baassdk.GetLandmarksCallback;
import jp.co.pelvedex.baassdk.Landmark;
import jp.co.pelvedex.baassdk.NswBaaSManager;
import jp.co.zalvelio.android.app.LoginActivity;
import jp.co.zalvelio.android.app.MainActivity;
import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.StoreWebActivity;
import jp.co.zalvelio.android.app.customerapi.ListenerWithLogin;
import jp.co.zalvelio.android.app.customerapi.model.ModelGetMemberInfoResponse;
import jp.co.zalvelio.android.app.customerapi.model.ModelLoginResponse;
import jp.co.zalvelio.android.app.task.GetMemberInfoWrapper;
import jp.co.zalvelio.android.app.utils.APIErrorDialogUtils;
import jp.co.zalvelio.android.app.utils.BrazeManager;
import jp.co.zalvelio.android.app.utils.DeepLinkHolder;
import jp.co.zalvelio.android.app.utils.LogUtil;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;

/**
 * 下部のタブメニュー「TOP」で表示するFragmentです．
 */
public class TopFragment extends BaseFragment implements CustomDialogFragment2.Listener {

    private static final String MEDICATION_NOTE_PLAY_STORE_TAG = "MEDICATION_NOTE_PLAY_STORE_TAG";

    private ViewPager mViewPager;
    private TopPagerAdapter mPagerAdapter;
    /**
     * 現在のポイント
     */
    private String mCurrentPoint;
    /**
     * ポイント情報を取得するのを無効にします．マイページを再表示した際に設定されます．
     */
    private boolean mRequestPointDisabled = false;

    /**
     * 再開時にメニュータブを表示するためのフラグです．
     */
    private boolean mNeedShowMenuTab = false;

    /**
     * Progress用のDialogFragment
     */
    private DialogFragment mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The TabLayout is linked before any adapter exists; tab titles appear once initView sets the
     * adapter and getPageTitle supplies them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top, container, false);
        mViewPager = view.findViewById(R.id.viewpager);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(mViewPager);
        return view;
    }

    @Override
    protected boolean needShowingSettingButton() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    /**
     * The adapter is created once and reused when the view is recreated, so its cached page
     * references and point survive; FragmentPagerAdapter re-attaches existing page fragments
     * through instantiateItem.
     */
    private void initView() {
        setTopTitle();
        // With three pages, a limit of 3 keeps the other two pages within range from any position,
        // so no page is torn down while swiping.
        mViewPager.setOffscreenPageLimit(3);
        if (mPagerAdapter == null) {
            mPagerAdapter = new TopPagerAdapter(getContext(), getChildFragmentManager());
        }
        mViewPager.setAdapter(mPagerAdapter);
        // メニューがトップにくるようにする
        mViewPager.setCurrentItem(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (PreferenceUtil.isLogin(mContext)) {
            requestPointInfo();
        } else {
            setPointUnknown();
        }

        // The listener is added before the page jumps below so they reach onPageSelected; onPause
        // removes it so it is never registered twice.
        mViewPager.addOnPageChangeListener(mPageChangeListener);

        // A pending deep link takes precedence, and in that case mNeedShowMenuTab stays set and is
        // applied on a later resume.
        if (DeepLinkHolder.getInstance().needLink()) {
            // ネットショップページを表示
            if (mViewPager.getCurrentItem() != 0) {
                mViewPager.setCurrentItem(0, true);
            }
        } else if (mNeedShowMenuTab) {
            mNeedShowMenuTab = false;
            // メニューページを表示
            mViewPager.setCurrentItem(1, true);
        }

        // try to update landmarks
        if (isDataReflesh() || !PreferenceUtil.getLandmarkInit(getContext())) {
            // The init flag is set only by the callback on a non-empty result, so an empty or null
            // result makes every later resume retry.
            getLandmarks();
        }
        // In-app messages are enabled only while the menu page (position 1) is current; onPause
        // turns them off.
        BrazeManager.shared.setInAppMessageEnabled(mViewPager.getCurrentItem() == 1, getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag here means a skip requested by reShowMyPage lasts only until the next
        // pause.
        mRequestPointDisabled = false;
        mViewPager.removeOnPageChangeListener(mPageChangeListener);
        BrazeManager.shared.setInAppMessageEnabled(false, getActivity());
    }

    /**
     * ECサイトを再表示します．
     */
    public void reShowMyPage() {
        LogUtil.d(TAG, "relaunch ec site");
        // The flag is set before launching so requestPointInfo returns early while it holds.
        mRequestPointDisabled = true;
        showMyPage();
    }

    /**
     * メニュータブを表示します．再開前の場合は再開時に表示します．
     */
    void setNeedShowMenuTab() {
        // When not resumed, the switch is deferred to onResume, which clears the flag after
        // applying it.
        if (isResumed()) {
            mViewPager.setCurrentItem(1);
        } else {
            mNeedShowMenuTab = true;
        }
    }

    /**
     * マイページを表示します．未ログインの場合はログイン画面を表示します．
     */
    void showMyPage() {
        // Logged-in users get StoreWebActivity with page id "mypage"; others get LoginActivity.
        if (PreferenceUtil.isLogin(mContext)) {
            // 顧客会員ならネットショップのページを開く
            if (getActivity() != null) {
                // マイページ表示
                StoreWebActivity.launchPageId(getActivity(), "mypage");
            }
        } else {
            // 非顧客会員ならログイン画面を表示する
            LoginActivity.startLoginActivity(
                    getActivity(),
                    3,
                    false);
        }
    }

    /**
     * ネットショップのページを表示します．
     */
    void showNetShop() {
        // The null check covers calls made before onCreateView has set the pager.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(0, true);
        }
    }

    /**
     * お知らせを表示します．
     */
    void showNotice() {
        // The parent must be a TopRootFragment; with no parent nothing is shown.
        TopRootFragment parent = (TopRootFragment) getParentFragment();
        if (parent != null) {
            parent.addNoticeFragmentToStack(new NoticeFragment());
        }
    }

    /**
     * おすすめ商品のページを表示します．
     */
    void showRecommend() {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(2, true);
        }
    }

    /**
     * The URL comes from a string resource and opens as ACTION_VIEW in a new task; startApp turns
     * a missing handler into a toast.
     */
    void startMedicationNote() {
        Intent intent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse(getString(R.string.medication_note_line_mini_url)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startApp(intent);
    }

    /**
     * エラーダイアログのボタン押下時にログイン画面を表示します．
     */
    @Override
    public void onClick(int which) {
        // Every button of the error dialog leads here, whatever which is, and opens the login
        // screen.
        LoginActivity.startLoginActivity(getActivity(),
                -1, true);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onDismiss() {
    }

    /**
     * TOP画面のタブ（ネットショップ，メニュー，おすすめ）のページを提供するアダプタです．
     */
    private static class TopPagerAdapter extends FragmentPagerAdapter {

        /**
         * Page references are set in getItem for new fragments and in instantiateItem for restored
         * ones, because FragmentPagerAdapter calls getItem only when no fragment for that position
         * is already in the manager.
         */
        private TopMenuFragment menuFragment;

        private StoreWebFragment netShopFragment;

        public TopMenuFragment getMenuFragment() {
            return menuFragment;
        }
        public TopRecommendFragment getRecommendFragment() {
            return recommendFragment;
        }

        private TopRecommendFragment recommendFragment;

        /**
         * Cached so a menu fragment created or re-attached after setPoint still receives the
         * latest value.
         */
        private String point;
        private Context context;

        /**
         * Create a new TopPagerAdapter.
         *
         * @param context context for page titles
         * @param fm overall Fragment Manager
         */
        TopPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount() {
            // Positions 0 to 2 match the cases in getItem and getPageTitle.
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    netShopFragment = StoreWebFragment.newInstanceWithNetShop();
                    return netShopFragment;
                case 1:
                    menuFragment = TopMenuFragment.newInstance();
                    if (!TextUtils.isEmpty(point)) {
                        menuFragment.setPoint(point);
                    }
                    return menuFragment;
                case 2:
                    recommendFragment = TopRecommendFragment.newInstance();
                    return recommendFragment;
                default:
                    return null;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns an existing fragment when one is re-attached; capturing it here keeps
            // setPoint and updateCardId reaching the live menu page after recreation.
            Object item = super.instantiateItem(container, position);
            if (position == 0 && item instanceof StoreWebFragment) {
                netShopFragment = (StoreWebFragment) item;
            }
            if (position == 1 && item instanceof TopMenuFragment) {
                menuFragment = (TopMenuFragment) item;
                if (!TextUtils.isEmpty(point)) {
                    menuFragment.setPoint(point);
                }
            }
            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return context.getString(R.string.top_tab_netshop);
                case 1:
                    return context.getString(R.string.top_tab_menu);
                case 2:
                    return context.getString(R.string.top_tab_recommend);
                default:
                    return null;
            }
        }

        StoreWebFragment getNetShopFragment() {
            return netShopFragment;
        }

        /**
         * The value is stored first, so a menu page that does not exist yet gets it when created.
         */
        public void setPoint(String point) {
            this.point = point;
            if (menuFragment != null) {
                menuFragment.setPoint(point);
            }
        }

        /**
         * メニューFragmentに会員カードIDの更新を通知します．
         */
        public void updateCardId() {
            if (menuFragment != null) {
                menuFragment.updateCardId();
            }
        }
    }

    /**
     * Forwards type only when an activity listener is set; otherwise nothing happens.
     */
    void activityCallback(String type) {
        if (mActivityListener != null) {
            mActivityListener.onChange(type);
        }
    }

    /**
     * 現在のタブの位置を取得します．
     *
     * @return 0: ネットショップ, 1: メニュー, 2: おすすめ
     */
    int getCurrentPage() {
        // Needs the view created, since mViewPager is read without a null check.
        return mViewPager.getCurrentItem();
    }

    @Override
    public void onSettingClicked() {
        TopRootFragment parent = (TopRootFragment) getParentFragment();
        if (parent != null) {
            parent.addFragmentToStack(new SettingFragment());
        }
    }

    /**
     * page change listener
     */
    private ViewPager.SimpleOnPageChangeListener mPageChangeListener
            = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Page 0 hides the settings button and notifies the net shop fragment; pages 1 and 2
            // show the button and restore the title through MainActivity. In-app messages follow
            // page 1 only.
            LogUtil.d(TAG, "page selected : " + position);

            updateSettingsButtonVisible(position);
            BrazeManager.shared.setInAppMessageEnabled(position == 1, getActivity());

            switch (position) {
                case 0:
                    // ネットショップ
                    if (mPagerAdapter.getNetShopFragment() != null)
                        mPagerAdapter.getNetShopFragment().onPageSelected();
                    break;
                // メニュー，おすすめ
                default:
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).setTopTitle();
                    }
            }
        }
    };

    /**
     * Formats the number with the default locale's grouping, e.g. "12345" becomes "12,345" in an
     * English or Japanese locale. Empty text, non-numeric text such as "abc", or a value beyond
     * int range such as "3000000000" throw or skip and fall through to "-".
     */
    private void setPoint(String point) {
        if (!TextUtils.isEmpty(point)) {
            try {
                mCurrentPoint = NumberFormat.getInstance().format(Integer.valueOf(point));
                mPagerAdapter.setPoint(mCurrentPoint);
                return;
            } catch (NumberFormatException e) {
                LogUtil.w(TAG, e);
            }
        }
        setPointUnknown();
    }

    private void setPointUnknown() {
        // "-" is the placeholder shown on the menu page whenever points are unknown.
        mCurrentPoint = "-";
        mPagerAdapter.setPoint(mCurrentPoint);
    }

    /**
     * Each call makes its own request queue, and every callback path stops it before handling the
     * result.
     */
    private void requestPointInfo() {
        if (mRequestPointDisabled) {
            return;
        }

        RequestQueue queue = Volley.newRequestQueue(mContext);
        GetMemberInfoWrapper request =
                new GetMemberInfoWrapper(mContext, queue, true,
                        new ListenerWithLogin<ModelGetMemberInfoResponse>() {

                            @Override
                            public void onSuccess(ModelGetMemberInfoResponse response) {
                                queue.stop();
                                // Only the first entry of the response list is used for both point
                                // and card number.
                                setPoint(response.response.get(0).point);
                                String cardNo = response.response.get(0).getCardNo();
                                if (!TextUtils.isEmpty(cardNo)) {

                                    // The card number is stored and the menu page notified only
                                    // when it differs from the saved one.
                                    if (!Objects.equals(cardNo, PreferenceUtil.getMebmerCardId(mContext))) {
                                        PreferenceUtil.setMemberCardId(mContext, cardNo);
                                        mPagerAdapter.updateCardId();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(ModelGetMemberInfoResponse memberInfoResponse,
                                                  VolleyError error) {
                                // A non-null response with result "99" shows no dialog; any other
                                // result shows a response error dialog whose button calls onClick.
                                // A null response shows a Volley error dialog instead.
                                queue.stop();
                                setPointUnknown();
                                if (memberInfoResponse != null) {
                                    // NOTE 「99」の場合にはダイアログを表示しない．
                                    if (TextUtils.equals(memberInfoResponse.result, "99")) {
                                        LogUtil.d(TAG, "do nothing. result = " + memberInfoResponse.result);
                                    } else {
                                        APIErrorDialogUtils.showNetworkResponseErrorDialog(mContext,
                                                getFragmentManager(),
                                                memberInfoResponse,
                                                TopFragment.this);
                                    }
                                } else {
                                    APIErrorDialogUtils.showVolleyErrorDialog(mContext,
                                            getFragmentManager(),
                                            error);
                                }
                            }

                            @Override
                            public void onLoginFailure(ModelLoginResponse loginResponse,
                                                       VolleyError error) {
                                // Login failures are handled like member-info failures, using the
                                // login response's result.
                                queue.stop();
                                setPointUnknown();
                                if (loginResponse != null) {
                                    // NOTE 「99」の場合にはダイアログを表示しない．
                                    if (TextUtils.equals(loginResponse.result, "99")) {
                                        LogUtil.d(TAG, "do nothing. result = " + loginResponse.result);
                                    } else {
                                        APIErrorDialogUtils.showNetworkResponseErrorDialog(mContext,
                                                getFragmentManager(),
                                                loginResponse,
                                                TopFragment.this);
                                    }
                                } else {
                                    APIErrorDialogUtils.showVolleyErrorDialog(mContext,
                                            getFragmentManager(),
                                            error);
                                }
                            }
                        });
        request.request();
    }

    /**
     * Progress表示用
     */
    private void showProgress() {
        // isShownProgress stays true while a dialog reference exists and is not detached, which
        // keeps repeated calls from stacking dialogs.
        if (isShownProgress()) {
            return;
        }
        mProgress = CustomDialogFragment.getInstance(CustomDialogFragment.Type.PROGRESS);
        mProgress.show(getChildFragmentManager(), getString(R.string.details_text));
    }

    private boolean isShownProgress() {
        return mProgress != null && !mProgress.isDetached();
    }

    /**
     * The reference is cleared in every case so the next showProgress creates a new dialog.
     */
    private void dismissProgress() {
        if (isShownProgress()) {
            try {
                mProgress.dismissAllowingStateLoss();
            } catch (NullPointerException e) {
                // Ignore
            }
        }
        mProgress = null;
    }

    /**
     * SDKよりメインスレッド以外でコールバックの可能性あり
     */
    private final GetLandmarksCallback mLandmarkCallback = new GetLandmarksCallback() {
        // Dismissal is posted to the UI thread only while an activity is attached. A non-empty set
        // marks landmarks as loaded, resets the last-get time and rechecks favorites; a null or
        // empty set changes nothing.
        @Override
        public void onLandmarkCallback(Set<Landmark> landmarkSet) {
            // Run UI thread
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                    }
                });
            }

            if (landmarkSet != null && landmarkSet.size() != 0) {
                PreferenceUtil.setLandmarkInit(mContext, true);
                resetLatGetTime();

                checkCachedFavoriteLandmark();
                checkRemovedFavoriteLandmark();
                checkUpdatedFavoriteLandmarkName();

                LogUtil.d(TAG, "Landmark size:" + landmarkSet.size());
            }
        }
    };

    // ***************************************
    // Initialize Landmarks
    // ***************************************

    /**
     * ランドマーク情報を取得する
     */
    public void getLandmarks() {
        // The progress dialog is shown before the SDK request, and mLandmarkCallback dismisses it
        // when results arrive.
        LogUtil.d(TAG, "getLandmarks start.");
        showProgress();
        NswBaaSManager baas = NswBaaSManager.getInstanse(getApplicationContext());
        baas.getLandmarks(mLandmarkCallback);
    }

    /**
     * If no app can handle the intent, the error is logged and a long toast is shown instead of
     * crashing.
     */
    private void startApp(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.w(TAG, e);
            Toast.makeText(
                    getApplicationContext(),
                    R.string.toast_madication_note_start_failed,
                    Toast.LENGTH_LONG).show();
        }
    }

    /*********
     * 設定ボタンの表示を切り替える
     *********/
    private void updateSettingsButtonVisible(int position) {
        // mContext must be a MainActivity here; the button is hidden only on the net shop page.
        if (position == 0) {
            ((MainActivity) mContext).setSettingButtonVisible(false);
        } else {
            ((MainActivity) mContext).setSettingButtonVisible(true);
        }
    }
}
