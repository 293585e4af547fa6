/*
 * Shows store web pages inside the app in a StoreWebFragment, or hands the URL to an external app
 * when its host is not on the allowed list. Callers start it through launchPageId or launchUrl.
 * These pass either a page id, or a first URL plus a hidden-home flag, as extras, and onCreate
 * reads them once to build the fragment. setTopTitle and setTopWebTitle later switch the title
 * image that onCreate binds, and the back gesture or the close button simply finishes the
 * activity.
 */
package jp.co.zalvelio.android.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import jp.co.zalvelio.android.app.customerapi.CustomerSiteApis;
import jp.co.zalvelio.android.app.fragment.StoreWebFragment;
import jp.co.zalvelio.android.app.utils.EdgeViewUtil;

/**
 * 店舗URL表示用
 */
public class StoreWebActivity extends AppCompatActivity {

    private static final String ARG_PAGE_ID = "page_id";
    private static final String ARG_FIRST_URL = "first_url";
    private static final String ARG_HIDDEN_HOME = "hidden_home";

    public static void launchPageId(Activity activity, String pageId) {
        Intent intent = new Intent(activity, StoreWebActivity.class);
        intent.putExtra(ARG_PAGE_ID, pageId);
        activity.startActivity(intent);
    }

    public static void launchUrl(Activity activity, String url) {
        launchUrl(activity, url, false);
    }

    /**
     * URLを開く。対象外ドメインなら、ブラウザ起動する。
     */
    public static void launchUrl(Activity activity, String url, boolean hiddenHome) {
        // A URL without a host, such as a mailto: link or a relative path, yields an empty host
        // and is sent to the system instead of the WebView.
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host) || !CustomerSiteApis.isWebViewAllowedDomain(host)) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK lets the external app open in its own task.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, "ブラウザの起動に失敗しました", Toast.LENGTH_SHORT).show();
            }
        } else {
            Intent intent = new Intent(activity, StoreWebActivity.class);
            intent.putExtra(ARG_FIRST_URL, url);
            intent.putExtra(ARG_HIDDEN_HOME, hiddenHome);
            activity.startActivity(intent);
        }
    }

    private ImageView titleImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_web);

        // Edge-to-edge insets are applied only on API 35 (VANILLA_ICE_CREAM) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            EdgeViewUtil.setEdgeInset(getWindow(), findViewById(R.id.root));
        }

        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });

        // isLessThanKitkat returns false, so the title image and close button are bound on every
        // launch; setTopTitle and setTopWebTitle rely on titleImage being set here.
        if (!isLessThanKitkat()) {
            titleImage = (ImageView)findViewById(R.id.imgTitle);
            findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            // With no extras the container stays empty.
            if (extras != null) {
                StoreWebFragment blankFragment;
                // A first URL takes precedence over a page id when both extras are present.
                if (extras.containsKey(ARG_FIRST_URL)) {
                    blankFragment = StoreWebFragment.newInstanceWithPageUrl(extras.getString(ARG_FIRST_URL), true, extras.getBoolean(ARG_HIDDEN_HOME));
                } else {
                    // Page-id launches always pass true for both flags, while URL launches take
                    // the hidden-home value from the caller.
                    blankFragment = StoreWebFragment.newInstanceWithPageId(extras.getString(ARG_PAGE_ID), true, true);
                }
                if (isLessThanKitkat()) {
                    getSupportFragmentManager().beginTransaction()
                            .add(blankFragment, "non-ui-store-web") // UIなし
                            .commit();
                } else {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_store_web, blankFragment)
                            .commit();
                }
            }

        }
    }

    public static boolean isLessThanKitkat() {
        return false;
    }

    public void setTopTitle() {
        titleImage.setImageResource(R.drawable.top);
        titleImage.setVisibility(View.VISIBLE);
    }

    public void setTopWebTitle() {
        titleImage.setImageResource(R.drawable.webviewtop);
        titleImage.setVisibility(View.VISIBLE);
    }
}
