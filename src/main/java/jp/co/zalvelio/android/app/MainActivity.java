/*
 * Builds the header and a five-tab TabHost whose tab contents are empty placeholder views. The
 * real screens are fragments that onTabChanged adds, attaches and detaches in realtabcontent, each
 * tagged with its tab tag. Fragments ask for tab switches and child screens through onChange.
 * onChange either forwards the move to an existing root that implements MyTabs, or stores it in
 * mPendingTabArgs for the root about to be created. onCreate starts CheckVersion; init then sends
 * update broadcasts and runs checkRegist. onActivityResult routes login and favourite-shop results
 * back to the tabs, and both image loaders share one request queue and one memory cache.
 */
package jp.co.zalvelio.android.app;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.util.EnumSet;

import jp.co.valvilio.pointpartner.partnersdk.RPCManager;
import jp.co.zalvelio.android.app.application.DemoApp;
import jp.co.zalvelio.android.app.data.AppMaster;
import jp.co.zalvelio.android.app.fragment.BaseFragment;
import jp.co.zalvelio.android.app.fragment.CheckVersionInfoDialogFragment;
import jp.co.zalvelio.android.app.fragment.CouponFragment;
import jp.co.zalvelio.android.app.fragment.FlyerFragment;
import jp.co.zalvelio.android.app.fragment.MembershipRootFragment;
import jp.co.zalvelio.android.app.fragment.SpotSearchFragment;
import jp.co.zalvelio.android.app.fragment.TopRootFragment;
import jp.co.zalvelio.android.app.utils.CheckVersion;
import jp.co.zalvelio.android.app.utils.CheckVersionAsync;
import jp.co.zalvelio.android.app.utils.Constant;
import jp.co.zalvelio.android.app.utils.DeepLinkHolder;
import jp.co.zalvelio.android.app.utils.EdgeViewUtil;
import jp.co.zalvelio.android.app.utils.ImageRequestNetwork;
import jp.co.zalvelio.android.app.utils.ThumbnailImageLoader;
import jp.co.zalvelio.android.app.utils.Utilitys;

/**
 * メイン画面（ヘッダーとタブ）
 */
public class MainActivity extends AppCompatActivity implements BaseFragment.ActivityChangedListener, TabHost.OnTabChangeListener {

    private static final String TAB_TOP = "tab_top";
    private static final String TAB_COUPON = "tab_coupon";
    private static final String TAB_FLYER = "tab_flyer";
    private static final String TAB_MAP = "tab_map";
    private static final String TAB_MEMBER = "tab_member";

    /**
     * The three arrays are parallel: index i gives a tab's tag, its root fragment class and its
     * indicator layout, so they must keep the same length and order. Index 0, TOP, is the tab
     * TabHost selects first.
     */
    private static final String[] TAB_TAGS = {TAB_TOP, TAB_COUPON, TAB_FLYER, TAB_MAP, TAB_MEMBER};
    private static final Class<?>[] TAB_CLASSES = {TopRootFragment.class, CouponFragment.class, FlyerFragment.class,
            SpotSearchFragment.class, MembershipRootFragment.class};
    private static final int[] TAB_INDICATORS = {R.layout.tabwidget_item_top, R.layout.tabwidget_item_coupon,
            R.layout.tabwidget_item_flyer, R.layout.tabwidget_item_search, R.layout.tabwidget_item_member};

    private static final String DIALOG_TAG_VERSION_INFO = "version_info";

    // ログイン画面のリクエストコード（LoginActivity.startLoginActivityの呼び出し元）
    private static final int REQUEST_LOGIN_MEMBER = 1;
    private static final int REQUEST_LOGIN_MYPAGE = 3;
    private static final int REQUEST_LOGIN_COUPON = 7;
    // お気に入り店舗登録画面のリクエストコード
    private static final int REQUEST_REGIST_FAVSHOP = 10;

    /**
     * タブのルートFragmentが実装するインターフェース
     */
    public interface MyTabs {
        /**
         * 子画面への移動を保存する（次のonCreateViewで反映）
         */
        void exMove(String tag, String[] args, Parcelable parcel);

        /**
         * 1つ前に戻す
         * @return 戻せた場合はtrue
         */
        boolean goBack();
    }

    private TabHost mTabHost;
    private ImageView mTitleImage;
    private TextView mTitleText;
    private View mSettingButton;
    private View mReloadButton;
    private View mRakutenButton;

    /**
     * まだ作られていないタブのルートに渡す引数（onChangeで設定、onTabChangedで消費）
     */
    private Bundle mPendingTabArgs;

    /**
     * Created in onCreate and told in onDestroy that this activity is going away.
     */
    private CheckVersion mCheckVersion;
    /**
     * Null until showDialog runs; kept so onDestroy can dismiss the force-update dialog.
     */
    private AlertDialog mVersionDialog;

    /**
     * Both loaders share the RequestQueue and the in-memory bitmap cache built in onCreate.
     */
    private ImageLoader mImageLoader;
    private ThumbnailImageLoader mThumbnailImageLoader;
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // As on the login screen, insets are applied only on API 35 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            EdgeViewUtil.setEdgeInset(getWindow(), findViewById(R.id.root));
        }

        // Back goes through the dispatcher to handleOnBackPressed, which tries the current tab's
        // own history, then the TOP tab, then finishes.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                MainActivity.this.handleOnBackPressed();
            }
        });

        // ヘッダー
        mTitleImage = findViewById(R.id.imgTitle);
        mTitleText = findViewById(R.id.textTitle);
        mSettingButton = findViewById(R.id.setting);
        mReloadButton = findViewById(R.id.reload);
        mRakutenButton = findViewById(R.id.rakuten);
        mSettingButton.setOnClickListener(v -> {
            // Header clicks go to whichever tab fragment is current. It can be null before that
            // tab's fragment has been added, so the click is then ignored.
            BaseFragment fragment = getCurrentTabFragment();
            if (fragment != null) {
                fragment.onSettingClicked();
            }
        });
        mReloadButton.setOnClickListener(v -> {
            BaseFragment fragment = getCurrentTabFragment();
            if (fragment != null) {
                fragment.onReload();
            }
        });
        mRakutenButton.setOnClickListener(v -> startActivity(RPCManager.INSTANCE.newBarcodeIntent(this)));

        // 画像ローダー
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new ImageRequestNetwork());
        queue.start();
        mRequestQueue = queue;
        // Capacity is counted in bytes because sizeOf returns each bitmap's byte count. For
        // example, 4 * 1024 * 1024 = 4,194,304 bytes is exactly one 1024x1024 ARGB_8888 bitmap at
        // 4 bytes per pixel, so adding another evicts the least recently used entry.
        final LruCache<String, Bitmap> cache = new LruCache<>(4 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        // Adapts the LruCache to the ImageLoader cache interface; this one instance is handed to
        // both loaders.
        ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        };
        mImageLoader = new ImageLoader(queue, imageCache);
        mThumbnailImageLoader = new ThumbnailImageLoader(this, queue, imageCache);

        // タブ
        mTabHost = findViewById(android.R.id.tabhost);
        // setup() must run before addTab when the TabHost is found by id rather than provided by a
        // TabActivity.
        mTabHost.setup();
        for (int i = 0; i < TAB_TAGS.length; i++) {
            View indicator = getLayoutInflater().inflate(TAB_INDICATORS[i], null);
            // Each tab's content is an empty View from the factory; the visible screen is the
            // fragment that onTabChanged places in realtabcontent.
            mTabHost.addTab(mTabHost.newTabSpec(TAB_TAGS[i]).setIndicator(indicator)
                    .setContent(tag -> new View(MainActivity.this)));
        }
        // The listener is set only after all tabs are added, so adding them triggers no
        // onTabChanged. The explicit call that follows adds the first tab's fragment.
        mTabHost.setOnTabChangedListener(this);
        onTabChanged(mTabHost.getCurrentTabTag());
        // Runs that add immediately so the TOP root exists under its tag before openLink may look
        // it up through onChange.
        getSupportFragmentManager().executePendingTransactions();

        // The launch intent's link is handled here; links in later intents are handled in
        // onNewIntent.
        openLink(getIntent().getData());

        // バージョンチェック（終わるとinitが呼ばれる）
        mCheckVersion = new CheckVersion();
        mCheckVersion.checkVersion(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents without data leave the current tab alone. With data, the TOP tab is reset to its
        // first screen before the link is applied to it.
        if (intent.getData() != null) {
            showTopFragment();
            openLink(intent.getData());
        }
    }

    /**
     * otoku://{お得コード} はそのお知らせの詳細へ、それ以外はDeepLinkとして保持する
     */
    private void openLink(Uri uri) {
        // The scheme prefix is cut off and the rest becomes the single argument of the TOP tab's
        // child_notice_detail screen. For example, the scheme followed by 123 gives "123". A null
        // uri takes the else branch and is handed to the holder as null.
        if (uri != null && uri.toString().startsWith(Constant.OTOKU_SCHEME)) {
            onChange(TAB_TOP, "child_notice_detail", new String[]{uri.toString().substring(Constant.OTOKU_SCHEME.length())}, null);
        } else {
            DeepLinkHolder.getInstance().setUri(uri);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The BaaS manager's resume and pause follow this activity's time in the foreground.
        DemoApp.getBaaSManager().resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DemoApp.getBaaSManager().pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mCheckVersion and mRequestQueue are set in onCreate. Stopping the queue ends its
        // dispatcher threads, and the dialog is dismissed only if showDialog created one.
        mCheckVersion.onDestroyMainActivity();
        mRequestQueue.stop();
        if (mVersionDialog != null) {
            mVersionDialog.dismiss();
        }
    }

    /**
     * 表示中のタブのFragmentを表示し、他のタブのFragmentを外す
     */
    @Override
    public void onTabChanged(String tabId) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Works over every tab in one transaction. The chosen tab's fragment is created on first
        // use, or re-attached if it was detached. Every other attached tab fragment is detached,
        // which keeps its instance and state for a later return.
        for (int i = 0; i < TAB_TAGS.length; i++) {
            Fragment tabFragment = fm.findFragmentByTag(TAB_TAGS[i]);
            if (TAB_TAGS[i].equals(tabId)) {
                if (tabFragment == null) {
                    // Only a newly created root receives the pending arguments; with null pending
                    // args it gets no arguments at all.
                    tabFragment = Fragment.instantiate(this, TAB_CLASSES[i].getName(), mPendingTabArgs);
                    transaction.add(R.id.realtabcontent, tabFragment, tabId);
                } else if (tabFragment.isDetached()) {
                    transaction.attach(tabFragment);
                }
            } else if (tabFragment != null && !tabFragment.isDetached()) {
                transaction.detach(tabFragment);
            }
        }
        // Cleared even when the fragment already existed, so stored arguments never reach a root
        // created later for another tab.
        mPendingTabArgs = null;
        transaction.commit();
    }

    /**
     * Every tab root class must extend BaseFragment for this cast. The result is null while the
     * current tab's fragment has not been added.
     */
    private BaseFragment getCurrentTabFragment() {
        return (BaseFragment) getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
    }

    /**
     * タブを切り替える
     */
    @Override
    public void onChange(String value) {
        // A real tab change fires onTabChanged, which swaps the fragments; selecting the tab
        // already shown, or an unknown tag, changes nothing.
        mTabHost.setCurrentTabByTag(value);
    }

    /**
     * タブを切り替え、そのタブの子画面へ移動する
     */
    @Override
    public void onChange(String action, String url, String[] params, Parcelable obj) {
        // action is a tab tag, url the child screen tag, and params and obj that screen's
        // arguments.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(action);
        // An existing MyTabs root records the move itself. Otherwise the move is stored as
        // child_tag, child_args and child_arg_parcel, the arguments of the root that onTabChanged
        // creates.
        if (fragment instanceof MyTabs) {
            ((MyTabs) fragment).exMove(url, params, obj);
            if (action.equals(mTabHost.getCurrentTabTag())) {
                // 表示中のタブはViewを作り直して移動を反映する
                // （1つのトランザクションでは外して付け直しても状態が変わらずViewが作り直されない）
                getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
                getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
            }
        } else {
            mPendingTabArgs = new Bundle();
            mPendingTabArgs.putString("child_tag", url);
            mPendingTabArgs.putStringArray("child_args", params);
            mPendingTabArgs.putParcelable("child_arg_parcel", obj);
        }
        // For a tab that is not showing, this switch makes onTabChanged attach or create its root,
        // and the root's new view then shows the recorded move.
        mTabHost.setCurrentTabByTag(action);
    }

    /**
     * バック処理：タブ内で戻せなければTOPタブへ、TOPタブなら終了
     */
    public void handleOnBackPressed() {
        Fragment fragment = getCurrentTabFragment();
        // A root that is not MyTabs counts as having nothing to go back to. For example, on the
        // coupon tab with no history the first press selects TOP; on TOP, once goBack returns
        // false, the next press finishes.
        if (fragment instanceof MyTabs && ((MyTabs) fragment).goBack()) {
            return;
        }
        if (!TAB_TOP.equals(mTabHost.getCurrentTabTag())) {
            mTabHost.setCurrentTabByTag(TAB_TOP);
            return;
        }
        finish();
    }

    /**
     * TOPタブの最初の画面を表示する
     */
    public void showTopFragment() {
        mTabHost.setCurrentTabByTag(TAB_TOP);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAB_TOP);
        // onTabChanged commits asynchronously, so a TOP root created by this switch may not be
        // added yet. The reset therefore applies only to a root that is already added.
        if (fragment instanceof TopRootFragment && fragment.isAdded()) {
            ((TopRootFragment) fragment).showTopFragment();
        }
    }

    /**
     * お気に入り店舗が未登録なら登録画面を表示する
     */
    public void checkRegist() {
        // The outcome returns through onActivityResult under REQUEST_REGIST_FAVSHOP.
        if (!Utilitys.isFinishRegist(this)) {
            startActivityForResult(new Intent(this, RegistFavShopActivity.class), REQUEST_REGIST_FAVSHOP);
        }
    }

    /**
     * タブの操作可否を切り替える
     */
    public void switchTab(boolean enabled) {
        // TabWidget passes the flag on to each tab indicator, so disabled tabs ignore taps while
        // onChange can still switch tabs from code.
        mTabHost.getTabWidget().setEnabled(enabled);
    }

    /**
     * バージョンチェック後の起動処理
     */
    public void init(EnumSet<CheckVersionAsync.UpdateType> updateTypes) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        // Each update type in the set sends one local broadcast with its own action name. An empty
        // set sends none and still goes on to checkRegist.
        if (updateTypes.contains(CheckVersionAsync.UpdateType.TOP_MENU_IMAGE)) {
            manager.sendBroadcast(new Intent("update_top_images"));
        }
        if (updateTypes.contains(CheckVersionAsync.UpdateType.DIGICLUE_PLUS)) {
            manager.sendBroadcast(new Intent("update_digiclue_plus"));
        }
        if (updateTypes.contains(CheckVersionAsync.UpdateType.RETAIL_BOOSTER)) {
            manager.sendBroadcast(new Intent("update_retail_booster"));
        }
        checkRegist();
    }

    /**
     * 強制アップデートダイアログ
     */
    public void showDialog(final AppMaster appMaster) {
        // The dialog cannot be cancelled, so only its button closes it, and that button finishes
        // the activity whether or not a page was opened.
        mVersionDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(appMaster.android_vup.message)
                .setCancelable(false)
                .setPositiveButton(R.string.activity_main_version_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty or null appurl skips opening anything and just finishes.
                        if (!TextUtils.isEmpty(appMaster.android_vup.appurl)) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appMaster.android_vup.appurl)));
                            } catch (ActivityNotFoundException e) {
                                // 開けるアプリがない
                            }
                        }
                        finish();
                    }
                })
                .create();
        mVersionDialog.show();
    }

    /**
     * バージョンアップのお知らせダイアログ
     * @return 表示した場合true
     */
    public boolean showInfoDialog(AppMaster appMaster) {
        // DialogFragment.show commits a transaction, which cannot happen after state is saved. In
        // that case, or while finishing, the dialog is skipped and false tells the caller it was
        // not shown.
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) {
            return false;
        }
        CheckVersionInfoDialogFragment.newInstance(appMaster.android_vup_info.message, appMaster.android_vup_info.appurl)
                .show(getSupportFragmentManager(), DIALOG_TAG_VERSION_INFO);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fm = getSupportFragmentManager();
        if (requestCode == REQUEST_REGIST_FAVSHOP) {
            // The favourite-shop screen reports its outcome in the result_regist extra, not the
            // result code. A missing intent or any other value falls to the last branch and
            // finishes this activity.
            String result = (data != null) ? data.getStringExtra("result_regist") : null;
            if ("regist_ok".equals(result)) {
                onChange(TAB_TOP);
            } else if ("regist_pic_favshop".equals(result)) {
                onChange(TAB_MAP, "child_top", null, null);
            } else {
                // 取りやめ・エラー
                finish();
            }
        } else if (requestCode == REQUEST_LOGIN_MEMBER) {
            // Success switches to the member tab and refreshes its root if it is already added.
            // Any other result, including skip and cancel from LoginActivity, returns to TOP.
            if (resultCode == RESULT_OK) {
                onChange(TAB_MEMBER);
                Fragment fragment = fm.findFragmentByTag(TAB_MEMBER);
                if (fragment instanceof MembershipRootFragment && fragment.isAdded()) {
                    ((MembershipRootFragment) fragment).refleshMembershipFragment();
                }
            } else {
                onChange(TAB_TOP);
            }
        } else if (requestCode == REQUEST_LOGIN_MYPAGE) {
            // The my-page and coupon logins react only to RESULT_OK; skip or cancel leaves those
            // screens as they are.
            Fragment fragment = fm.findFragmentByTag(TAB_TOP);
            if (resultCode == RESULT_OK && fragment instanceof TopRootFragment) {
                ((TopRootFragment) fragment).reShowMyPage();
            }
        } else if (requestCode == REQUEST_LOGIN_COUPON) {
            Fragment fragment = fm.findFragmentByTag(TAB_COUPON);
            if (resultCode == RESULT_OK && fragment instanceof CouponFragment && fragment.isAdded()) {
                ((CouponFragment) fragment).resetMenuTab();
            }
        }
    }

    /**
     * ヘッダーにロゴ画像を表示する
     */
    public void setTopTitle() {
        // The header shows either an image or text: the image setters hide the text view, and
        // setTitle hides the image.
        mTitleImage.setImageResource(R.drawable.top);
        mTitleImage.setVisibility(View.VISIBLE);
        mTitleText.setVisibility(View.GONE);
    }

    /**
     * ヘッダーにネットショップの画像を表示する
     */
    public void setTopWebTitle() {
        mTitleImage.setImageResource(R.drawable.webviewtop);
        mTitleImage.setVisibility(View.VISIBLE);
        mTitleText.setVisibility(View.GONE);
    }

    /**
     * ヘッダーに文字のタイトルを表示する
     */
    public void setTitle(String title) {
        // Calls with a String argument bind to this overload rather than
        // Activity.setTitle(CharSequence), so they change the header text, not the window title.
        mTitleText.setText(title);
        mTitleText.setVisibility(View.VISIBLE);
        mTitleImage.setVisibility(View.GONE);
    }

    /**
     * ヘッダー右のボタンは1つだけ表示する
     */
    private void showHeaderButton(View button, boolean visible) {
        // All three buttons are hidden first, so passing false hides every header button, not just
        // the named one.
        mSettingButton.setVisibility(View.GONE);
        mReloadButton.setVisibility(View.GONE);
        mRakutenButton.setVisibility(View.GONE);
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSettingButtonVisible(boolean visible) {
        showHeaderButton(mSettingButton, visible);
    }

    public void setReloadButtonVisible(boolean visible) {
        showHeaderButton(mReloadButton, visible);
    }

    public void setRakutenButtonVisible(boolean visible) {
        showHeaderButton(mRakutenButton, visible);
    }

    /**
     * The loaders live as long as this activity, and onDestroy stops their shared queue.
     */
    public ImageLoader getVolleyImageLoader() {
        return mImageLoader;
    }

    public ThumbnailImageLoader getVolleyThumbnailImageLoader() {
        return mThumbnailImageLoader;
    }
}
