package jp.co.zalvelio.android.app.customerapi;

import android.content.Context;
import android.text.TextUtils;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import jp.co.pelvedex.baassdk.NswBaaSManager;
import jp.co.pelvedex.baassdk.customers.FavoriteCallbackEc;
import jp.co.zalvelio.android.app.customerapi.model.ModelResponseBase;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;
import okhttp3.OkHttpClient;

/**
 * The customer site (member API, web site) and the web shop: their addresses and the calls shared by the screens.
 * The addresses are JVM system properties, the given URLs being the defaults.
 */
public class CustomerSiteApis {

    // 会員API
    private static final String CUSTOMER_API_URL = System.getProperty("customer.api.url", "https://customer-api.example/api/app");
    // 会員サイト
    private static final String WEB_SITE_URL = System.getProperty("customer.web.url", "https://www.zalvelio.example");
    // ネットショップ (Shopify)
    private static final String SHOP_URL = System.getProperty("shopify.web.url", "https://shop.zalvelio.example");
    private static final String SHOPIFY_DOMAIN = URI.create(SHOP_URL).getHost();

    private static final String COMMAND_ID_FAVORITE_EC = "favchg";
    // 認証エラー (セッション切れ等)
    private static final String RESULT_AUTH_FAILURE = "11";
    // セッションの有効時間
    private static final long SESSION_DATA_AVAILABLE_MS = 30 * 60 * 1000;

    private static final Map<String, String> PAGE_URLS = new HashMap<>();

    static {
        PAGE_URLS.put("top", SHOP_URL + "/");
        PAGE_URLS.put("mypage", SHOP_URL + "/account");
        PAGE_URLS.put("update_customer", SHOP_URL + "/account/addresses");
        PAGE_URLS.put("recover_password", SHOP_URL + "/account/login#recover");
        PAGE_URLS.put("register", SHOP_URL + "/account/register");
        PAGE_URLS.put("point_history", WEB_SITE_URL + "/mypage/point_history");
        PAGE_URLS.put("campaign", WEB_SITE_URL + "/campaign/");
        PAGE_URLS.put("health", WEB_SITE_URL + "/health/");
    }

    private static OkHttpClient sOkHttpClient;
    private static Picasso sPicasso;

    static String getCustomerApiUrl() {
        return CUSTOMER_API_URL;
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (sOkHttpClient == null) {
            sOkHttpClient = new OkHttpClient();
        }
        return sOkHttpClient;
    }

    public static synchronized Picasso getPicasso(Context context) {
        if (sPicasso == null) {
            sPicasso = new Picasso.Builder(context.getApplicationContext())
                    .downloader(new OkHttp3Downloader(getOkHttpClient()))
                    .build();
        }
        return sPicasso;
    }

    public static String getShopifyDomain() {
        return SHOPIFY_DOMAIN;
    }

    /**
     * Shopify multipass login URL of the token; the token carries where to go after the login.
     */
    public static String getShopifyMultipassUrl(String token) {
        return SHOP_URL + "/account/login/multipass/" + token;
    }

    /**
     * URL of a site page by its id, null for an unknown id.
     */
    public static String getZalvelioWebUrl(Context context, String pageId) {
        return PAGE_URLS.get(pageId);
    }

    public static boolean isWebViewAllowedDomain(String host) {
        return isEcDomain(host) || host.equals(URI.create(WEB_SITE_URL).getHost());
    }

    public static boolean isEcDomain(String host) {
        return SHOPIFY_DOMAIN.equals(host);
    }

    public static boolean isAuthFailure(ModelResponseBase<?> response) {
        return response != null && RESULT_AUTH_FAILURE.equals(response.result);
    }

    /**
     * A session (server id and session data) from a login, used within SESSION_DATA_AVAILABLE_MS.
     */
    public static boolean isSessionDataAvailable(Context context) {
        if (TextUtils.isEmpty(PreferenceUtil.getServerId(context)) || TextUtils.isEmpty(PreferenceUtil.getSessionData(context))) {
            return false;
        }
        long elapsed = System.currentTimeMillis() - PreferenceUtil.getSessionDataLastUsedTime(context);
        return 0 <= elapsed && elapsed < SESSION_DATA_AVAILABLE_MS;
    }

    /**
     * お気に入り店舗登録 (member): the shop is registered at the customer site and then kept as a favourite of the SDK.
     */
    public static void addFavoriteLandmarkEc(NswBaaSManager manager, String customerId, String serverId, String sessionData,
                                             String landmarkId, String shopCode, FavoriteCallbackEc callback) {
        if (!manager.addFavoriteLandmarkEc(CUSTOMER_API_URL, COMMAND_ID_FAVORITE_EC, customerId, serverId, sessionData,
                landmarkId, shopCode, null, null, callback)) {
            callback.onFailed(null, null);
        }
    }

    /**
     * お気に入り店舗解除 (member)
     */
    public static void removeFavoriteLandmarkEc(NswBaaSManager manager, String customerId, String serverId, String sessionData,
                                                String landmarkId, String shopCode, FavoriteCallbackEc callback) {
        if (!manager.removeFavoriteLandmarkEc(CUSTOMER_API_URL, COMMAND_ID_FAVORITE_EC, customerId, serverId, sessionData,
                landmarkId, shopCode, null, null, callback)) {
            callback.onFailed(null, null);
        }
    }
}
