/*
 * Shows store web pages inside a WebView and keeps browsing on allowed domains in the app, handing
 * any other host to an external browser. The start URL comes from the fragment arguments, or from
 * the current page when the browser button is pressed. When the user is logged in, it first calls
 * forceLogin and then sends a LoginRequest through Volley, and it loads the URL built from the
 * returned multipass token. State shared between callbacks (the reload flag set by a local
 * broadcast, the pending browser hand-off, and the WebView state saved when the view is destroyed)
 * decides what onPageSelected, onResume and setupWebView load. Deep links held in DeepLinkHolder
 * are opened either right away or after the first page finishes loading.
 */
package jp.co.zalvelio.android.app.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Arrays;

import jp.co.pelvedex.baassdk.NswBaaSManager;
import jp.co.zalvelio.android.app.LoginActivity;
import jp.co.zalvelio.android.app.MainActivity;
import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.StoreWebActivity;
import jp.co.zalvelio.android.app.customerapi.CustomerSiteApis;
import jp.co.zalvelio.android.app.customerapi.LoginRequest;
import jp.co.zalvelio.android.app.customerapi.ShopifyAPI;
import jp.co.zalvelio.android.app.customerapi.model.ModelLoginResponse;
import jp.co.zalvelio.android.app.customerapi.model.ModelMemberInfo;
import jp.co.zalvelio.android.app.customerapi.model.ModelResponseBase;
import jp.co.zalvelio.android.app.utils.APIErrorDialogUtils;
import jp.co.zalvelio.android.app.utils.DeepLinkHolder;
import jp.co.zalvelio.android.app.utils.LogUtil;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;
import jp.co.zalvelio.android.app.utils.Utilitys;

/**
 * Implements the toolbar button clicks and also acts as the AuthFailureListener passed to error
 * dialogs, so it can react when the user confirms, cancels or dismisses an authentication error.
 */
public class StoreWebFragment extends BaseFragment
        implements View.OnClickListener, CustomDialogFragment2.AuthFailureListener {

    // ログのタグ
    private static final String TAG = "StoreWebFragment";

    /**
     * resolveUrl tries ARG_FIRST_URL before this page id, and only the page id "top" gets the
     * swipe-aware touch listener in setupWebView.
     */
    private static final String ARG_PAGE_ID       = "page_id";
    private static final String ARG_FIRST_URL     = "first_url";
    /**
     * When true and no saved WebView state exists, setupWebView loads at once; otherwise the first
     * load waits for onPageSelected.
     */
    private static final String ARG_LOAD_ON_START = "load_on_start";
    /**
     * Read only by isShowWebViewInApp, and there it matters only on devices older than KitKat.
     */
    private static final String ARG_OPEN_BROWSER = "open_browser";
    private static final String ARG_HIDDEN_HOME = "hidden_home";

    // ログイン画面起動リクエストコード
    private static final int REQUEST_LOGIN = 100;

    // ログイン後の再ロードリクエストのアクション
    private static final String BROADCAST_RELOAD_WITH_SSO = "StoreWebFragment.reload_with_sso";

    /**
     * Nulled in onDestroyView and onDestroy, so callbacks that may run after the view is gone
     * check it first.
     */
    private WebView mWebView;
    private ImageButton mWebBackBtn;
    private ImageButton mWebForwardBtn;
    private FrameLayout mProgress;
    /**
     * Outlives the view: onDestroyView writes history into it, and setupWebView restores it the
     * next time the view is created, instead of reloading.
     */
    private Bundle mWebViewBundle;
    // 初回ロード時フラグ
    private boolean mFirstLoadFinished = false;
    // ログイン後の再ロードリクエストフラグ
    private boolean mReloadWithSso = false;
    // タッチ開始位置
    private float initialX;
    /**
     * Set on ACTION_DOWN and compared on ACTION_MOVE by the touch listener installed for the "top"
     * page.
     */
    private float initialY;

    // ***** Multipassトークン用変数 *****
    // 次回ロードで使うシングルサインオン URL
    private String mSsoUrl;
    // 次回ロードはブラウザで開くか
    private boolean mOpenBrowserWithSso = false;


    /**
     * Returns false whenever the browser button requested a hand-off. Otherwise it returns true on
     * KitKat and newer. On older devices it returns true only if arguments exist and open_browser
     * is false. Example: a pre-KitKat device with open_browser true gives false, so loadUrl
     * launches the browser.
     */
    private boolean isShowWebViewInApp() {
        return (!mOpenBrowserWithSso) && (! StoreWebActivity.isLessThanKitkat()
                        || (getArguments() != null && !getArguments().getBoolean(ARG_OPEN_BROWSER)) );
    }

    /**
     * Decides per navigation whether to stay in the WebView, and keeps the progress overlay and
     * the back/forward buttons in step with loading.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The newer overload passes the request URI to the same helper, so both WebView
            // callback styles apply one domain rule.
            Uri uri = request.getUrl();
            return handleOverrideUrlLoading(uri);
        }

        //noinspection deprecation
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The older string-based overload parses the URL and uses the same check.
            Uri uri = Uri.parse(url);
            return handleOverrideUrlLoading(uri);
        }

        boolean handleOverrideUrlLoading(Uri uri) {
            LogUtil.d(TAG, "load url : " + uri);
            // A URI with no host, or with a host that isn't on the allowed list, goes to the
            // browser, and returning true stops the WebView from loading it.
            if (TextUtils.isEmpty(uri.getHost()) || !CustomerSiteApis.isWebViewAllowedDomain(uri.getHost())) {
                // 外部ドメインへの遷移はブラウザを起動
                launchBrowser(uri.toString());
                return true;
            }

            // Returning false lets the WebView load the allowed URL itself.
            return false;
        }


        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
            // Cancels every HTTP authentication challenge, so pages behind basic auth fail instead
            // of asking the user for credentials.
            handler.cancel();
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // Refreshes the buttons whenever history changes, not only when a page finishes.
            mWebBackBtn.setEnabled(view.canGoBack());
            mWebForwardBtn.setEnabled(view.canGoForward());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // ディープリンクがあるときはページ移動する
            if (DeepLinkHolder.getInstance().needLink()) {
                // If the deep link was loaded in the WebView, a new load is under way, so the
                // progress overlay stays up and the title isn't updated yet. If it went to the
                // browser (false), the normal finish steps below run.
                if (loadDeepLinkUri(DeepLinkHolder.getInstance().consumeUri())) {
                    return;
                }
            }

            // プログレスを非表示にする
            mProgress.setVisibility(View.GONE);

            // 前後移動ボタンの有効化を設定
            mWebBackBtn.setEnabled(view.canGoBack());
            // Back and forward buttons mirror what the WebView history allows after each load.
            mWebForwardBtn.setEnabled(view.canGoForward());

            // タイトルを更新
            updateTitleImage(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The overlay is shown here and hidden again in onPageFinished or handleError.
            super.onPageStarted(view, url, favicon);
            // プログレスを表示する
            mProgress.setVisibility(View.VISIBLE);


        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // The request-based error callback and the older code-based one both end in
            // handleError.
            handleError(view);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Older WebView versions report errors through this overload.
            handleError(view);
        }

        // Only hides the progress overlay and refreshes the navigation buttons; no error page or
        // dialog is shown for WebView load errors.
        private void handleError(WebView view) {
            // プログレスを非表示にする
            mProgress.setVisibility(View.GONE);

            // 前後移動ボタンの有効化を設定
            mWebBackBtn.setEnabled(view.canGoBack());
            mWebForwardBtn.setEnabled(view.canGoForward());
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants location to the page's origin only if the app holds fine or coarse location
            // permission. The false retain flag means the answer isn't remembered, so the page is
            // asked about again next time.
            callback.invoke(origin, hasFineOrCoarseLocationPermission(), false);
        }
    };


    /**
     * 全Cookieの削除
     */
    private void removeAllCookies() {
        // Clearing cookies is asynchronous; the toast is shown only if the fragment is still
        // attached when the callback runs.
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), "Cookieを削除しました", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 該当リクエストコードの再ロード要求を受け取ったことを設定するレシーバ
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Only sets a flag; the actual reload happens on the next onPageSelected, so a fragment
        // that isn't visible doesn't reload at once.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BROADCAST_RELOAD_WITH_SSO.equals(action)) {
                mReloadWithSso = true;
            }
        }
    };

    /**
     * 該当リクエストコードの再ロード要求を送るメソッド
     */
    public static void sendReloadWithSsoBroadcast(Context context) {
        // Sent through LocalBroadcastManager, so it reaches every StoreWebFragment registered in
        // this process.
        Intent intent = new Intent(BROADCAST_RELOAD_WITH_SSO);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static StoreWebFragment newInstanceWithNetShop() {
        // The net shop tab uses page id "top", doesn't load until selected, and stays in the app.
        return newInstanceWithPageId("top", false, false);
    }

    /**
     * Builds the arguments for a page id. Since no first URL is set, resolveUrl falls back to the
     * URL for that page id.
     */
    public static StoreWebFragment newInstanceWithPageId(String pageId, boolean loadOnStart, boolean openBrowser) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PAGE_ID, pageId);
        bundle.putBoolean(ARG_LOAD_ON_START, loadOnStart);
        bundle.putBoolean(ARG_OPEN_BROWSER, openBrowser);

        StoreWebFragment fragment = new StoreWebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static StoreWebFragment newInstanceWithPageUrl(String firstUrl, boolean openBrowser) {
        // Same as the three-argument form with the home button left visible.
        return newInstanceWithPageUrl(firstUrl, openBrowser, false);
    }

    public static StoreWebFragment newInstanceWithPageUrl(String firstUrl, boolean openBrowser, boolean hiddenHome) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_FIRST_URL, firstUrl);
        // A fragment built from a URL always loads as soon as its WebView is set up.
        bundle.putBoolean(ARG_LOAD_ON_START, true);
        bundle.putBoolean(ARG_OPEN_BROWSER, openBrowser);
        bundle.putBoolean(ARG_HIDDEN_HOME, hiddenHome);

        StoreWebFragment fragment = new StoreWebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean needShowingSettingButton() {
        // This screen never shows the settings button through the base class.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate and unregistering in onDestroy means reload requests are
        // recorded even while the view is destroyed.
        if (getContext() != null) {
            IntentFilter filter = new IntentFilter(BROADCAST_RELOAD_WITH_SSO);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, filter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_store_web, container, false);
        // The layout supplies the WebView, the navigation buttons and the progress overlay used by
        // the WebViewClient callbacks.
        mWebView = (WebView) layout.findViewById(R.id.web_view);
        // 前へボタン押下イベント受け取り設定
        mWebBackBtn = (ImageButton) layout.findViewById(R.id.web_view_back);
        mWebBackBtn.setOnClickListener(this);
        mWebForwardBtn = (ImageButton) layout.findViewById(R.id.web_view_forward);
        mWebForwardBtn.setOnClickListener(this);
        layout.findViewById(R.id.web_view_reload).setOnClickListener(this);
        layout.findViewById(R.id.web_view_home).setOnClickListener(this);
        // Hidden with INVISIBLE, so the home button keeps its space in the toolbar.
        if (getArguments() != null && getArguments().getBoolean(ARG_HIDDEN_HOME)) {
            layout.findViewById(R.id.web_view_home).setVisibility(View.INVISIBLE);
        }
        layout.findViewById(R.id.web_view_browser).setOnClickListener(this);

        // On older devices the home button is removed entirely; on newer ones the browser button
        // is removed instead.
        if (StoreWebActivity.isLessThanKitkat()) {
            layout.findViewById(R.id.web_view_home).setVisibility(View.GONE);
        } else {
            layout.findViewById(R.id.web_view_browser).setVisibility(View.GONE);
        }

        // Kept as a field because the WebViewClient and the login callbacks toggle it.
        mProgress = (FrameLayout) layout.findViewById(R.id.progress);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so mWebView and the buttons exist when settings and clients are
        // applied.
        setupWebView();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after the login screen returns whatever the result code, and loadFirstUrl then
        // picks the token path or the plain path from the current login state.
        if (requestCode == REQUEST_LOGIN) {
            loadFirstUrl();
        }
    }

    // ***** WebViewを元に戻す・進める *****
    @Override
    public void onClick(View v) {
        // Dispatches the toolbar buttons. Back and forward act only when the history allows it.
        switch (v.getId()) {
            case R.id.web_view_back:
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
                break;
            case R.id.web_view_forward:
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
                break;
            case R.id.web_view_reload:
                mWebView.reload();
                break;
            case R.id.web_view_home:
                // Home goes back through loadFirstUrl, so a logged-in user gets a fresh token URL
                // instead of a cached page.
                loadFirstUrl();
                break;
            case R.id.web_view_browser:
                // Hands the current page to the external browser, signing in again first when the
                // user is logged in.
                openBrowserWithCurrentUrl();
                break;
        }
    }

    /**
     * ページが選択された際の処理ディスパッチ
     */
    public void onPageSelected() {
        // Decides whether to load when the page becomes visible: always the first time, and later
        // only after an SSO reload broadcast or while a deep link is pending.
        if (!mFirstLoadFinished) {
            mFirstLoadFinished = true;
            // 初回はページロードする
            loadFirstUrl();
        } else if (mReloadWithSso) {
            // ログイン後の再ロードリクエストの場合はロードし直す
            loadFirstUrl();
        } else if (DeepLinkHolder.getInstance().needLink()) {
            // ディープリンクがあるときはロードし直す
            loadFirstUrl();
        }
        // Cleared on every selection, so one broadcast causes at most one reload.
        mReloadWithSso = false;

        // The title depends on the current URL and on which page is selected, so it is recomputed
        // each time.
        updateTitleImage();

        // Hook for subclasses; here it has an empty body.
        checkAndShowFirstNotice();
    }

    /**
     * 初回お知らせの表示チェック（本クラスでは何もしない）
     */
    public void checkAndShowFirstNotice() {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            // Resumes the WebView alongside the fragment, matching the pause in onPause.
            mWebView.onResume();
        }
        // Deep links are handled on resume in the standalone activity always, but inside
        // TopFragment only when page 0 is the current page.
        if (getActivity() instanceof StoreWebActivity) {
            if (DeepLinkHolder.getInstance().needLink()) {
                loadDeepLink();
            }
        } else if (getParentFragment() instanceof TopFragment) {
            if (((TopFragment) getParentFragment()).getCurrentPage() == 0) {
                if (DeepLinkHolder.getInstance().needLink()) {
                    loadDeepLink();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            // Pauses WebView work while the fragment isn't in the foreground.
            mWebView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The bundle is created once and reused, and the WebView is destroyed after saving, so the
        // history survives only in this bundle.
        if (mWebViewBundle == null) {
            mWebViewBundle = new Bundle();
        }
        if (mWebView != null) {
            mWebView.saveState(mWebViewBundle);
            mWebView.destroy();
            mWebView = null;
        }
    }

    @Override
    public void onDestroy() {
        // Covers the case where the view was never torn down before the fragment itself is
        // destroyed.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
        if (getContext() != null) {
            // Unregisters the receiver registered in onCreate.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        }
    }

    private boolean hasFineOrCoarseLocationPermission() {
        // Either permission is enough for the geolocation prompt to be granted.
        return ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
               ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Configures the WebView, then either restores saved history or starts the first load, and
     * finally installs the swipe handling for the "top" page.
     */
    private void setupWebView() {
        if (mWebView == null) {
            return;
        }
        // JavaScript and DOM storage are on for the store pages, while script-opened windows and
        // multiple windows are off, so navigation stays in this single WebView.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Geolocation requests from pages are answered by mWebChromeClient.
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        mWebView.getSettings().setSupportMultipleWindows(false);
        // httpsのページにhttpのリソースは読み込まない
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // Both clients must be set before any load so that domain filtering and progress handling
        // apply from the first page.
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        // 前回の状態を維持する
        if (mWebViewBundle == null) {
            // ボタンの初期有効化をします
            mWebBackBtn.setEnabled(false);
            mWebForwardBtn.setEnabled(false);
            // A fresh view with load_on_start loads at once; without it the load waits for
            // onPageSelected.
            if (getArguments() != null && getArguments().getBoolean(ARG_LOAD_ON_START)) {
                loadFirstUrl();
            }
        } else {
            // A recreated view restores the previous history instead of reloading, and the buttons
            // are set from the restored history.
            mWebView.restoreState(mWebViewBundle);
            // 前後移動ボタンの有効化を設定
            mWebBackBtn.setEnabled(mWebView.canGoBack());
            mWebForwardBtn.setEnabled(mWebView.canGoForward());
        }
        // On the top page, the parent may take vertical or small gestures, while clearly
        // horizontal drags stay with the WebView.
        if ("top".equals(getArguments().getString(ARG_PAGE_ID))) {
            mWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            initialX = event.getX();
                            initialY = event.getY();
                            // Each new gesture starts with the parent allowed to intercept.
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float diffX = Math.abs(event.getX() - initialX);
                            float diffY = Math.abs(event.getY() - initialY);
                            // Example: a move of dx 25 and dy 5 passes the test, so the parent is
                            // blocked and the WebView scrolls sideways; dx 8 and dy 2 fails the
                            // 10-pixel threshold, so the parent may still intercept.
                            if (!(diffX > diffY && diffX > 10)) {
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                            } else {
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Re-allows interception once the gesture ends.
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                    // Returning false lets the WebView still handle every touch itself.
                    return false;
                }
            });
        }
    }

    /**
     * When logged in, the first URL is loaded through the token flow, and the deep link is opened
     * later from onPageFinished; otherwise the deep link is opened directly.
     */
    public void loadDeepLink() {
        if (mWebView != null) {
            if (DeepLinkHolder.getInstance().needLink()) {
                if (PreferenceUtil.isLogin(getActivity())) {
                    loadFirstUrl();
                } else {
                    loadDeepLinkUri(DeepLinkHolder.getInstance().consumeUri());
                }
            }
        }
    }

    /**
     * ディープリンクを開く（許可ドメイン以外はブラウザを起動）
     * @return WebViewでロードした場合 true
     */
    private boolean loadDeepLinkUri(Uri uri) {
        // Uses the same allowed-domain rule as navigation inside the WebView.
        String host = uri.getHost();
        if (TextUtils.isEmpty(host) || !CustomerSiteApis.isWebViewAllowedDomain(host)) {
            launchBrowser(uri.toString());
            // Returns false after the browser launch so onPageFinished carries on with its normal
            // steps.
            return false;
        }
        mWebView.loadUrl(uri.toString());
        return true;
    }

    /**
     * Does nothing without arguments. A user who isn't logged in gets the resolved URL directly,
     * and a logged-in user goes through the token request.
     */
    private void loadFirstUrl() {
        if (getArguments() != null) {
            // 未ログインの場合はMultipassトークンを取得せずにURLを読み込む
            if (PreferenceUtil.isLogin(getContext()) == false) {
                String url = resolveUrl();
                if (TextUtils.isEmpty(url) == false) {
                    loadUrl(url);
                }
            // ログインしている場合
            } else {
                loadMultipassUrl();
            }
        }
    }

    /**
     * Multipassトークンを取得する
     */
    private void loadMultipassUrl() {
        // Resolves the URL first and stops if it is empty, before showing progress or sending any
        // request.
        String url = resolveUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (mProgress != null) {
            mProgress.setVisibility(View.VISIBLE);
        }
        // The stored email and password are used both for forceLogin and for the LoginRequest.
        String email = PreferenceUtil.getMailAddress(mContext);
        String password = PreferenceUtil.getPassword(mContext);
        // Only NO_ERROR from forceLogin leads to the LoginRequest; every other status ends in an
        // error dialog.
        ShopifyAPI.shared.forceLogin(email, password, (shopifyKey, status) -> {
            if (status == ShopifyAPI.Status.NO_ERROR) {
                // Each call creates its own queue, and both the success and error listeners stop
                // it once a reply arrives.
                RequestQueue requestQueue = Volley.newRequestQueue(mContext);
                LoginRequest loginRequest = new LoginRequest(
                        NswBaaSManager.getInstanse(mContext),
                        email,
                        password,
                        shopifyKey,
                        url,
                        response -> {
                            requestQueue.stop();
                            // A usable token turns the target URL into the token URL built by
                            // CustomerSiteApis, which loadUrl then shows in the app or the
                            // browser.
                            String token = getMultipassToken(response);
                            if (token != null) {
                                String nextUrl = CustomerSiteApis.getShopifyMultipassUrl(token);
                                LogUtil.d("StoreWebFragment", "load:" + nextUrl);
                                loadUrl(nextUrl);
                            } else {
                                if (mProgress != null) {
                                    mProgress.setVisibility(View.GONE);
                                }
                                // A message in the first response entry is shown through the
                                // response dialog, and account data is cleared first when the
                                // response counts as an authentication failure.
                                if (response != null && response.response != null &&
                                        !response.response.isEmpty() &&
                                        !TextUtils.isEmpty(response.response.get(0).message)) {
                                    if (CustomerSiteApis.isAuthFailure(response)) {
                                        Utilitys.clearAccountData(mContext);
                                    }
                                    APIErrorDialogUtils.showNetworkResponseErrorDialog(
                                            mContext, getFragmentManager(), response, this);
                                } else {
                                    // Without a usable message, a generic network error dialog is
                                    // shown.
                                    APIErrorDialogUtils.showVolleyErrorDialog(mContext, getFragmentManager(), null);
                                }
                                // Every failure cancels a pending browser hand-off, so the next
                                // load reverts to the first URL in the app.
                                clearOpenBrowserInfo();
                            }
                        },
                        error -> {
                            requestQueue.stop();
                            if (error != null) {
                                LogUtil.d(TAG, error.toString());
                            }
                            if (mProgress != null) {
                                mProgress.setVisibility(View.GONE);
                            }
                            APIErrorDialogUtils.showVolleyErrorDialog(
                                    mContext, getFragmentManager(), error);
                            clearOpenBrowserInfo();
                        });
                requestQueue.add(loginRequest);
            } else {
                if (mProgress != null) {
                    mProgress.setVisibility(View.GONE);
                }
                ModelResponseBase response = null;
                // For UNAUTHORIZED, account data is cleared and a response with a fixed result
                // code and the auth error message is built for the dialog. Other statuses pass a
                // null response.
                if (status == ShopifyAPI.Status.UNAUTHORIZED) {
                    Utilitys.clearAccountData(mContext);
                    response = new ModelLoginResponse();
                    response.result = "11";
                    ModelMemberInfo info = new ModelMemberInfo();
                    info.message = mContext.getString(R.string.dialog_error_auth_message);
                    response.response = Arrays.asList(info);
                }
                APIErrorDialogUtils.showNetworkResponseErrorDialog(mContext, getFragmentManager(), response, this);
                clearOpenBrowserInfo();
            }
        });
    }


    /**
     * Reads only the first entry, and returns its token only when that entry has no message and a
     * non-empty token; otherwise it returns null.
     */
    private String getMultipassToken(ModelLoginResponse response) {
        if (response != null &&
                response.response != null &&
                !response.response.isEmpty()) {
            ModelMemberInfo info = response.response.get(0);

            if (TextUtils.isEmpty(info.message) && !TextUtils.isEmpty(info.multipass_token)) {

                return info.multipass_token;
            }
        }
        return null;
    }

    /**
     * Priority order: the URL captured by the browser button, then ARG_FIRST_URL, then the URL
     * built from ARG_PAGE_ID. Example: with mSsoUrl null and no first URL, page id "top" decides
     * the URL.
     */
    private String resolveUrl() {
        if (getArguments() == null) {
            return null;
        } else {
            String url = TextUtils.isEmpty(mSsoUrl) ? getArguments().getString(ARG_FIRST_URL) : mSsoUrl;
            if (!TextUtils.isEmpty(url)) {
                return url;
            } else {
                String pageId = getArguments().getString(ARG_PAGE_ID);
                return CustomerSiteApis.getZalvelioWebUrl(getContext(), pageId);
            }
        }
    }

    /**
     * When the page can't be shown in the app, it opens the browser. It finishes the activity only
     * for the open_browser setting, not for a browser-button hand-off, so the screen stays after
     * pressing that button.
     */
    private void loadUrl(String url) {
        if (isShowWebViewInApp()) {
            if (mWebView != null) {
                mWebView.loadUrl(url);
            }
        } else {
            LogUtil.d(TAG, "webview -> open browser");
            launchBrowser(url);
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
            if (!mOpenBrowserWithSso && getActivity() != null) {
                getActivity().finish();
            }
            // Resets the hand-off so later loads go back to the WebView.
            clearOpenBrowserInfo();
        }
    }


    /**
     * Stores the current URL and the hand-off flag, then uses loadFirstUrl, so resolveUrl returns
     * this URL and isShowWebViewInApp returns false. A logged-in user gets it as a token URL in
     * the browser, and anyone else gets the plain URL.
     */
    private void openBrowserWithCurrentUrl() {
        String url = mWebView.getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mSsoUrl = url;
        mOpenBrowserWithSso = true;
        loadFirstUrl();
    }

    private void clearOpenBrowserInfo() {
        // Both hand-off fields are reset together, which ends the browser-button mode.
        mSsoUrl = null;
        mOpenBrowserWithSso = false;
    }

    @Override
    public void onAuthFailureOk() {
        // The login result arrives in onActivityResult with REQUEST_LOGIN, which triggers the
        // reload.
        startActivityForResult(new Intent(getActivity(), LoginActivity.class), REQUEST_LOGIN);
    }

    @Override
    public void onAuthFailureCancel() {
        // Cancelling the auth error dialog retries the first URL under the current login state.
        loadFirstUrl();

    }

    @Override
    public void onAuthFailureDismiss() {
        // Detaches this listener from AuthFailureHelper once the dialog is gone.
        AuthFailureHelper.detachAuthFailureListener(this);
    }

    public void updateTitleImage() {
        // Uses the WebView's current URL, so it relies on mWebView still existing.
        updateTitleImage(mWebView.getUrl());
    }

    /**
     * The title depends on whether the URL's host is an EC domain. In MainActivity this applies
     * only while TopFragment shows page 0, and there an EC page also hides the settings button. In
     * StoreWebActivity only the title changes.
     */
    private void updateTitleImage(String url) {
        String host = null;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            host = uri.getHost();
        }

        boolean isEc = false;
        if (!TextUtils.isEmpty(host)) {
            isEc = CustomerSiteApis.isEcDomain(host);
        }

        if (getActivity() instanceof MainActivity && getParentFragment() instanceof TopFragment
                && ((TopFragment) getParentFragment()).getCurrentPage() == 0) {
            if (!isEc) {
                ((MainActivity) getActivity()).setTopTitle();
            } else {
                ((MainActivity) getActivity()).setTopWebTitle();
                // 設定表示・非表示切り替え
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).setSettingButtonVisible(false);
                }
            }
        } else if (getActivity() instanceof StoreWebActivity) {
            if (isEc) {
                ((StoreWebActivity) getActivity()).setTopWebTitle();
            } else {
                ((StoreWebActivity) getActivity()).setTopTitle();
            }
        }
    }

    // 長押しで全Cookieを削除するリスナー
    private static class ClearCookiesLongClickListener implements View.OnLongClickListener {
        /**
         * Holds the fragment so that a long press clears every cookie; returning true consumes the
         * long press.
         */
        final StoreWebFragment fragment;

        ClearCookiesLongClickListener(StoreWebFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onLongClick(View v) {
            fragment.removeAllCookies();
            return true;
        }

    }
}
