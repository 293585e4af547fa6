/*
 * Shows a PDF flyer inside a WebView by loading a bundled HTML viewer page and passing it the PDF
 * path from the arguments. initView, run from onActivityCreated, configures the WebView, loads the
 * viewer and wires the previous and next buttons, which call JavaScript functions in the page. The
 * page reports back by navigating to callback URLs. ViewClient intercepts these to update the page
 * count and current page that setPageText displays. onDestroyView tears the WebView down.
 */
package jp.co.zalvelio.android.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.utils.LogUtil;

public class FlyerDetailFragment extends BaseFragment {

    private static final String KEY_ARGS_PATH = "key_args_path";
    private static final String KEY_ARGS_SHOP_NAME = "key_args_shop_name";
    private static final String KEY_ARGS_URL = "key_args_url";
    private static final String TAG = FlyerDetailFragment.class.getSimpleName();
    private WebView mWebView;
    /**
     * Total page count reported by the viewer; it stays 0 until the first num_pages callback,
     * which keeps setPageText from showing anything before then.
     */
    private int mNumPages = 0;
    private int mCurrentPage = 1;
    private TextView mTextPage;

    public static FlyerDetailFragment getInstance(String path, String shopName, String url) {
        FlyerDetailFragment fragment = new FlyerDetailFragment();

        Bundle arguments = new Bundle();
        arguments.putString(KEY_ARGS_PATH, path);
        arguments.putString(KEY_ARGS_SHOP_NAME, shopName);
        arguments.putString(KEY_ARGS_URL, url);
        fragment.setArguments(arguments);

        return fragment;
    }

    private void initView() {
        //CustomActionBarの設定
        setTitle(getString(R.string.activity_main_tab_flyer));
        //WebViewの設定
        mWebView = (WebView) mContext.findViewById(R.id.webView);
        WebSettings mSettings = mWebView.getSettings();
        mSettings.setJavaScriptEnabled(true);
        mSettings.setAllowFileAccess(true);
        mSettings.setAllowFileAccessFromFileURLs(true);
        mSettings.setAllowUniversalAccessFromFileURLs(false);
        mWebView.setWebChromeClient(new WebChromeClient());

        mWebView.setWebViewClient(new ViewClient());

        //PDFデータの読み込み
        String path = getArguments().getString(KEY_ARGS_PATH);
        String url = "file:///android_asset/pdfviewer/index.html?file=" + "file://" + path;
        mSettings.setBuiltInZoomControls(true);
        mWebView.loadUrl(url);

        //前ページ移動ボタン
        Button mButtonLeft = (Button) mContext.findViewById(R.id.buttonLeft);
        mButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label is refreshed from the current mCurrentPage right away; the page later
                // reports its new number through a current_page callback, which refreshes the
                // label again.
                mWebView.loadUrl("javascript:onPrevPage()");
                setPageText();
            }
        });
        //次ページ移動ボタン
        Button mButtonRight = (Button) mContext.findViewById(R.id.buttonRight);
        mButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWebView.loadUrl("javascript:onNextPage()");
                setPageText();
            }
        });
        mTextPage = (TextView) mContext.findViewById(R.id.textPage);
    }

    private void setPageText() {
        // Fills the format resource with the current page and the total, for example 3 and 12.
        if (mNumPages > 0) {
            mTextPage.setText(String.format(getString(R.string.flyer_detail_page_format),
                    mCurrentPage, mNumPages));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.logStartFunc();

        return inflater.inflate(R.layout.fragment_flyer_detail, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mWebView != null) {
            // Clients are detached before destroy so no further page or navigation callbacks reach
            // this fragment, and the field is nulled so later calls skip the destroyed WebView.
            mWebView.stopLoading();
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.destroy();
            mWebView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * WebViewを制御するクラス
     */
    public final class ViewClient extends WebViewClient {
        private static final String CALLBACK_SCHEME = "sd_callback://";
        private static final String NUM_PAGES = "num_pages:";
        private static final String CURRENT_PAGE = "current_page:";

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains(CALLBACK_SCHEME)) {
                String callbackMessage =
                        url.substring(url.indexOf(CALLBACK_SCHEME) + CALLBACK_SCHEME.length());
                if (callbackMessage.startsWith(NUM_PAGES)) {
                    String val = callbackMessage.substring(NUM_PAGES.length());
                    mNumPages = Integer.valueOf(val);
                    //PDFの表示を全体に収まるように縮小
                    while (view.zoomOut()) {
                    }
                    setPageText();

                } else if (callbackMessage.startsWith(CURRENT_PAGE)) {
                    String val = callbackMessage.substring(CURRENT_PAGE.length());
                    mCurrentPage = Integer.valueOf(val);
                    setPageText();
                }

                // Returning true cancels navigation for callback URLs; any other URL returns false
                // and loads normally in the WebView.
                return true;
            }

            return false;
        }
    }
}
