/*
 * Reads and writes the app's persisted settings in one private SharedPreferences file named after
 * the package, through static getters and setters that each fetch the file again from the given
 * Context. Most values are stored as plain booleans, strings, longs, ints or string sets, and each
 * getter supplies its own default when the key is absent. The mail address, password, server id
 * and session data go through putEncString and getEncString, which encrypt with UtilCrypto and
 * store under a SHA-256 hash of the key name. Some objects are held as Gson JSON and fall back to
 * defaults when missing or malformed. Setters use commit for a synchronous write or apply for an
 * asynchronous one.
 */
package jp.co.zalvelio.android.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

import jp.co.zalvelio.android.app.data.AppMaster;

public class PreferenceUtil {

    private static final String TAG = "PreferenceUtil";

    private static final String KEY_ZALVELIO_SYSTEM = "key_zalvelio_system";
    private static final String KEY_REGISTERED_MEMBER = "registered_member";
    private static final String KEY_FIRST_LOGIN_CHECKED = "first_login_checked";
    private static final String KEY_REGISTERED_FAVORITESHOP = "registered_favoriteshop";
    private static final String KEY_FAVORITE_SHOP1 = "favorite_shop1";
    private static final String KEY_FAVORITE_SHOP2 = "favorite_shop2";
    private static final String KEY_FAVORITE_SHOP3 = "favorite_shop3";
    /**
     * Key names for encrypted values are never written as they stand; putEncString and
     * getEncString hash them with toSha256 first.
     */
    private static final String KEY_MAIL_ADDRESS = "key_mail_address";
    private static final String KEY_PASSWORD = "key_password";
    private static final String KEY_POINTCARD_LOGIN = "key_pointcard_login";
    private static final String KEY_CACHED_FAVORITE_SHOP1 = "cached_favorite_shop1";
    private static final String KEY_CACHED_FAVORITE_SHOP2 = "cached_favorite_shop2";
    private static final String KEY_CACHED_FAVORITE_SHOP3 = "cached_favorite_shop3";
    private static final String KEY_MEMBER_CARD_ID = "key_member_card_id";
    private static final String KEY_SETTING_BIRTH = "setting_birth";
    private static final String KEY_SETTING_GENDER = "setting_gender";
    private static final String KEY_SETTING_POSTCODE = "setting_postcode";
    private static final String KEY_REQUESTED_GEOFENCE_PERMISSION = "requested_geofence_permission";
    private static final String KEY_LANDMARK_INIT = "landmark_init";
    private static final String KEY_LAST_ALL_LANDMARKS_RELOAD_TIME
        = "last_all_landmarks_reload_time";
    /**
     * These keys hold string sets of ids, read back through getPrefStringSet.
     */
    private static final String KEY_COUNTED_ID_FLYER_SHOW = "counted_flyer_show";
    private static final String KEY_COUNTED_ID_COUPON_SHOW = "counted_coupon_show";
    private static final String KEY_COUNTED_ID_OTOKU_COUPON_TAP = "counted_otoku_coupon_tap";
    private static final String KEY_COUNTED_ID_INFO_DETAIL_SHOW = "counted_info_detail_show";
    private static final String KEY_COUNTED_ID_OTOKU_SHOW = "counted_otoku_show";
    private static final String KEY_COUNTED_ID_BANNER_TAP = "counted_banner_tap";
    private static final String KEY_FAVORITE_COUPONS = "favorite_coupons";
    private static final String KEY_NET_SHOP_FIRST_NOTICE_SHOWN = "key_net_shop_first_notice_shown";
    private static final String KEY_DIGICLUE_PLUS = "digiclue_plus";
    private static final String KEY_RETAIL_BOOSTER = "retail_booster";
    private static final String KEY_TOP_MENU_IMAGE_URLS = "top_menu_image_urls";

    private static final String KEY_SHOPIFY_MIGRATION = "shopify_migration";

    /**
     * The "2" suffix keeps these entries apart from the older unsuffixed names that
     * clearBeforeMigrationData removes.
     */
    private static final String KEY_SERVER_ID = "key_server_id2";
    private static final String KEY_SESSION_DATA = "key_session_data2";
    private static final String KEY_SESSION_DATA_LAST_USED_TIME = "key_session_data_last_used_time2";
    private static final String KEY_USERDATA_UPDATED_401 = "userdata_updated_401";
    private static final String KEY_MEMBER_INFO_GET_DATE = "key_member_info_get_date2";
    private static final String KEY_MEMBER_INFO_RESPONSE = "key_member_info_response2";
    private static final String KEY_VERSION_UP_INFO_VERSION = "version_up_info_version";
    private static final String KEY_VERSION_CODE = "key_version_code";

    /**
     * Every accessor goes through this, so all keys share one file named by the package and opened
     * in private mode.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Boolean flags in this class read false until they are set.
     */
    public static boolean getRegisteredMember(Context context) {
        return getPreferences(context).getBoolean(KEY_REGISTERED_MEMBER, false);
    }

    /**
     * commit writes synchronously and returns whether it succeeded; the result is ignored here, as
     * in the other commit-based setters.
     */
    public static void setRegisteredMember(Context context, boolean value) {
        getPreferences(context)
                .edit()
                .putBoolean(KEY_REGISTERED_MEMBER, value)
                .commit();
    }

    public static boolean getRegisteredFavoriteShop(Context context) {
        return getPreferences(context).getBoolean(KEY_REGISTERED_FAVORITESHOP, false);
    }

    public static void setRegisteredFavoriteShop(Context context, boolean value) {
        getPreferences(context)
                .edit()
                .putBoolean(KEY_REGISTERED_FAVORITESHOP, value)
                .commit();
    }

    /**
     * Unset favorite shops read as an empty string, not null.
     */
    public static String getFavoriteShop1(Context context) {
        return getPreferences(context).getString(KEY_FAVORITE_SHOP1, "");
    }

    public static void setFavoriteShop1(Context context, String value) {
        getPreferences(context)
                .edit()
                .putString(KEY_FAVORITE_SHOP1, value)
                .commit();
    }

    public static String getFavoriteShop2(Context context) {
        return getPreferences(context).getString(KEY_FAVORITE_SHOP2, "");
    }

    public static void setFavoriteShop2(Context context, String value) {
        getPreferences(context)
                .edit()
                .putString(KEY_FAVORITE_SHOP2, value)
                .commit();
    }

    public static String getFavoriteShop3(Context context) {
        return getPreferences(context).getString(KEY_FAVORITE_SHOP3, "");
    }

    public static void setFavoriteShop3(Context context, String value) {
        getPreferences(context)
                .edit()
                .putString(KEY_FAVORITE_SHOP3, value)
                .commit();
    }

    /**
     * Decrypted on each call; an unset or undecryptable value yields the empty default.
     */
    public static String getMailAddress(Context context) {
        return getEncString(context, KEY_MAIL_ADDRESS, "");
    }

    public static void setMailAddress(Context context, String value) {
        putEncString(context, getPreferences(context).edit(), KEY_MAIL_ADDRESS, value);
    }

    public static String getPassword(Context context) {
        return getEncString(context, KEY_PASSWORD, "");
    }

    public static void setPassword(Context context, String value) {
        putEncString(context, getPreferences(context).edit(), KEY_PASSWORD, value);
    }

    /**
     * Encrypts the value's bytes in the platform default charset with the UtilCrypto key string,
     * Base64-encodes them with Android's DEFAULT flags and commits the result under the hashed
     * key. Returns true only if the commit succeeds. Any exception, including the one a null value
     * causes, is logged and gives false. Callers shown here ignore the result.
     */
    @SuppressWarnings("SameParameterValue")
    private static boolean putEncString(Context context, SharedPreferences.Editor editor,
                           String key, String value) {
        try {
            String keyStr = UtilCrypto.getKeyString();
            byte[] encValue = UtilCrypto.encrypt(value.getBytes(), keyStr.getBytes());
            String encValueStr = Base64.encodeToString(encValue, Base64.DEFAULT);
            return editor.putString(toSha256(key), encValueStr).commit();
        } catch (GeneralSecurityException e) {
            LogUtil.w(TAG, e);
        } catch (Exception e) {
            LogUtil.w(TAG, e);
        }
        return false;
    }

    /**
     * Looks up the hashed key and returns defStr without decrypting when the stored text equals
     * it, which is what happens when nothing was ever stored. Any other non-empty text is
     * Base64-decoded, decrypted with the same key string and turned into a string in the default
     * charset. An empty stored value with a non-empty defStr gives "", and any exception returns
     * defStr.
     */
    private static String getEncString(Context context, String key, String defStr) {
        try {
            SharedPreferences sp = getPreferences(context);
            key = toSha256(key);
            String valueStr = sp.getString(key, defStr);
            String keyStr = UtilCrypto.getKeyString();
            if (defStr.equals(valueStr)) {
                return defStr;
            } else if (!TextUtils.isEmpty(valueStr)) {
                byte[] encValue = Base64.decode(valueStr.getBytes(), Base64.DEFAULT);
                byte[] value = UtilCrypto.decrypt(encValue, keyStr.getBytes());
                return new String(value);
            }
            return "";
        } catch (GeneralSecurityException e) {
            LogUtil.w(TAG, e);
        } catch (Exception e) {
            LogUtil.w(TAG, e);
        }
        return defStr;
    }

    public static boolean isUserdataUpdated401(Context context) {
        return getPreferences(context).getBoolean(KEY_USERDATA_UPDATED_401, false);
    }

    /**
     * apply queues the disk write and returns at once; reads through the same SharedPreferences
     * already see the new value in memory.
     */
    public static void setUserdataUpdated401(Context context, boolean flg) {
        getPreferences(context)
                .edit()
                .putBoolean(KEY_USERDATA_UPDATED_401, flg)
                .apply();
    }

    public static boolean isPointCardLogin(Context context) {
        return getPreferences(context).getBoolean(KEY_POINTCARD_LOGIN, false);
    }

    public static void setPointCardLogin(Context context, boolean value) {
        getPreferences(context)
                .edit()
                .putBoolean(KEY_POINTCARD_LOGIN, value)
                .commit();
    }

    /**
     * Cached favorite shops use keys separate from favorite_shop1 to 3, so writing one group
     * leaves the other unchanged.
     */
    public static String getCachedFavoriteShop1(Context context) {
        return getPreferences(context).getString(KEY_CACHED_FAVORITE_SHOP1, "");
    }

    public static void setCachedFavoriteShop1(Context context, String value) {
        getPreferences(context)
                .edit()
                .putString(KEY_CACHED_FAVORITE_SHOP1, value)
                .commit();
    }

    public static String getCachedFavoriteShop2(Context context) {
        return getPreferences(context).getString(KEY_CACHED_FAVORITE_SHOP2, "");
    }

    public static void setCachedFavoriteShop2(Context context, String value) {
        getPreferences(context)
                .edit()
                .putString(KEY_CACHED_FAVORITE_SHOP2, value)
                .commit();
    }

    public static String getCachedFavoriteShop3(Context context) {
        return getPreferences(context).getString(KEY_CACHED_FAVORITE_SHOP3, "");
    }

    public static void setCachedFavoriteShop3(Context context, String value) {
        getPreferences(context)
                .edit()
                .putString(KEY_CACHED_FAVORITE_SHOP3, value)
                .commit();
    }

    /**
     * Stored in plain text, unlike the mail address and password.
     */
    public static String getMebmerCardId(Context context) {
        return getPreferences(context).getString(KEY_MEMBER_CARD_ID, "");
    }

    public static void setMemberCardId(Context context, String value) {
        getPreferences(context)
                .edit()
                .putString(KEY_MEMBER_CARD_ID, value)
                .commit();
    }

    /**
     * Birth, gender and postcode settings are plain strings and read as "" when unset.
     */
    public static String getSettingBirth(Context context) {
        return getPreferences(context).getString(KEY_SETTING_BIRTH, "");
    }

    public static void setSettingBirth(Context context, String value) {
        getPreferences(context)
                .edit()
                .putString(KEY_SETTING_BIRTH, value)
                .commit();
    }

    public static String getSettingGender(Context context) {
        return getPreferences(context).getString(KEY_SETTING_GENDER, "");
    }

    public static void setSettingGender(Context context, String value) {
        getPreferences(context)
                .edit()
                .putString(KEY_SETTING_GENDER, value)
                .commit();
    }

    public static String getSettingPostcode(Context context) {
        return getPreferences(context).getString(KEY_SETTING_POSTCODE, "");
    }

    public static void setSettingPostcode(Context context, String value) {
        getPreferences(context)
                .edit()
                .putString(KEY_SETTING_POSTCODE, value)
                .commit();
    }

    public static boolean isRequestedGeofencePermission(Context context) {
        return getPreferences(context).getBoolean(KEY_REQUESTED_GEOFENCE_PERMISSION, false);
    }

    /**
     * Only ever stores true; this class offers no way to reset the flag.
     */
    public static void setRequestedGeofencePermission(Context context) {
        getPreferences(context)
                .edit()
                .putBoolean(KEY_REQUESTED_GEOFENCE_PERMISSION, true)
                .apply();
    }

    public static boolean getLandmarkInit(Context context) {
        return getPreferences(context).getBoolean(KEY_LANDMARK_INIT, false);
    }

    public static void setLandmarkInit(Context context, boolean value) {
        getPreferences(context)
                .edit()
                .putBoolean(KEY_LANDMARK_INIT, value)
                .commit();
    }

    /**
     * 0 means no reload time has been stored.
     */
    public static long getLastAllLandmarksReloadTime(Context context) {
        return getPreferences(context).getLong(KEY_LAST_ALL_LANDMARKS_RELOAD_TIME, 0);
    }

    public static void setLastAllLandmarksReloatTime(Context context, long value) {
        getPreferences(context)
                .edit()
                .putLong(KEY_LAST_ALL_LANDMARKS_RELOAD_TIME, value)
                .commit();
    }

    public static Set<String> getCountedFlyerShow(Context context) {
        return getPrefStringSet(KEY_COUNTED_ID_FLYER_SHOW, context);
    }

    /**
     * Stores the given set as it is, replacing the whole previous set for this key.
     */
    public static void setCountedFlyerShow(Context context, Set<String> ids) {
        getPreferences(context)
                .edit()
                .putStringSet(KEY_COUNTED_ID_FLYER_SHOW, ids)
                .commit();
    }

    public static Set<String> getCountedCouponShow(Context context) {
        return getPrefStringSet(KEY_COUNTED_ID_COUPON_SHOW, context);
    }

    public static void setCountedCouponShow(Context context, Set<String> ids) {
        getPreferences(context)
                .edit()
                .putStringSet(KEY_COUNTED_ID_COUPON_SHOW, ids)
                .commit();
    }

    public static Set<String> getCountedOtokuCouponTap(Context context) {
        return getPrefStringSet(KEY_COUNTED_ID_OTOKU_COUPON_TAP, context);
    }

    public static void setCountedOtokuCouponTap(Context context, Set<String> ids) {
        getPreferences(context)
                .edit()
                .putStringSet(KEY_COUNTED_ID_OTOKU_COUPON_TAP, ids)
                .commit();
    }

    public static Set<String> getCountedInfoDetailShow(Context context) {
        return getPrefStringSet(KEY_COUNTED_ID_INFO_DETAIL_SHOW, context);
    }

    public static void setCountedInfoDetailShow(Context context, Set<String> ids) {
        getPreferences(context)
                .edit()
                .putStringSet(KEY_COUNTED_ID_INFO_DETAIL_SHOW, ids)
                .commit();
    }

    public static Set<String> getCountedOtokuShow(Context context) {
        return getPrefStringSet(KEY_COUNTED_ID_OTOKU_SHOW, context);
    }

    public static void setCountedOtokuShow(Context context, Set<String> ids) {
        getPreferences(context)
                .edit()
                .putStringSet(KEY_COUNTED_ID_OTOKU_SHOW, ids)
                .commit();
    }

    public static Set<String> getCountedBannerTap(Context context) {
        return getPrefStringSet(KEY_COUNTED_ID_BANNER_TAP, context);
    }

    public static void setCountedBannerTap(Context context, Set<String> ids) {
        getPreferences(context)
                .edit()
                .putStringSet(KEY_COUNTED_ID_BANNER_TAP, ids)
                .commit();
    }

    /**
     * Copies the stored set into a new HashSet because the instance SharedPreferences returns must
     * not be modified; callers may change the copy and hand it back to the matching setter. A key
     * that was never written gives null rather than an empty set, so callers must check for it.
     */
    private static Set<String> getPrefStringSet(String key, Context context) {
        Set<String> idsSet = null;
        Set<String> prefSet
            = getPreferences(context).getStringSet(key, null);
        if (prefSet != null) {
            idsSet = new HashSet<String>(prefSet);
        }
        return idsSet;
    }

    /**
     * The default is the text of an empty JSON array, so a parser sees no coupons rather than
     * null.
     */
    public static String getFavoriteCoupons(Context context) {
        return getPreferences(context).getString(KEY_FAVORITE_COUPONS, "[]");
    }

    public static void setFavoriteCoupons(Context context, String jsonString) {
        getPreferences(context)
                .edit()
                .putString(KEY_FAVORITE_COUPONS, jsonString)
                .apply();
    }

    /**
     * A missing entry and malformed JSON both give DigicluePlus.DEFAULT; malformed JSON is also
     * logged.
     */
    public static AppMaster.DigicluePlus getDigicluePlus(Context context) {
        String dp = getPreferences(context).getString(KEY_DIGICLUE_PLUS, null);
        if (dp == null) {
            return AppMaster.DigicluePlus.DEFAULT;
        } else {
            try {
                return new Gson().fromJson(dp, AppMaster.DigicluePlus.class);
            } catch (JsonSyntaxException e) {
                LogUtil.w(TAG, e);
                return AppMaster.DigicluePlus.DEFAULT;
            }
        }
    }

    /**
     * Stores the JSON that getDigicluePlus parses back; if a JsonSyntaxException is thrown, it is
     * logged and nothing is written.
     */
    public static void setDigicluePlus(Context context, AppMaster.DigicluePlus digicluePlus) {
        try {
            String json = new Gson().toJson(digicluePlus, AppMaster.DigicluePlus.class);
            getPreferences(context)
                    .edit()
                    .putString(KEY_DIGICLUE_PLUS, json)
                    .apply();
        } catch (JsonSyntaxException e) {
            LogUtil.w(TAG, e);
        }
    }

    public static boolean isNetshopFirstNoticeShown(Context context) {
        return getPreferences(context).getBoolean(KEY_NET_SHOP_FIRST_NOTICE_SHOWN, false);
    }

    public static void setNetShopFirstNoticeShown(Context context, boolean isShown) {
        getPreferences(context)
                .edit()
                .putBoolean(KEY_NET_SHOP_FIRST_NOTICE_SHOWN, isShown)
                .apply();
    }

    /**
     * Same fallback as getDigicluePlus: missing or malformed JSON gives RetailBooster.DEFAULT.
     */
    public static AppMaster.RetailBooster getRetailBooster(Context context) {
        String jsonString = getPreferences(context).getString(KEY_RETAIL_BOOSTER, null);
        if (jsonString == null) {
            return AppMaster.RetailBooster.DEFAULT;
        } else {
            try {
                return new Gson().fromJson(jsonString, AppMaster.RetailBooster.class);
            } catch (JsonSyntaxException e) {
                LogUtil.w(TAG, e);
                return AppMaster.RetailBooster.DEFAULT;
            }
        }
    }

    /**
     * If a JsonSyntaxException is thrown during serialization, it is logged and the previous value
     * stays stored.
     */
    public static void setRetailBooster(Context context, AppMaster.RetailBooster retailBooster) {
        try {
            String json = new Gson().toJson(retailBooster, AppMaster.RetailBooster.class);
            getPreferences(context)
                    .edit()
                    .putString(KEY_RETAIL_BOOSTER, json)
                    .apply();
        } catch (JsonSyntaxException e) {
            LogUtil.w(TAG, e);
        }
    }

    /**
     * Unlike the other JSON getters, a missing, empty or malformed entry gives a new empty
     * TopMenuImages rather than a shared DEFAULT, so each such call returns its own object.
     */
    public static AppMaster.TopMenuImages getTopMenuImageUrls(Context context) {
        String jsonString = getPreferences(context).getString(KEY_TOP_MENU_IMAGE_URLS, null);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                return new Gson().fromJson(jsonString, AppMaster.TopMenuImages.class);
            } catch (JsonSyntaxException e) {
                LogUtil.w(TAG, e);
            }
        }
        return new AppMaster.TopMenuImages();
    }

    /**
     * A null value removes the entry, so the getter then falls back to an empty TopMenuImages.
     * apply runs in finally, so the editor is applied even when serialization throws; in that case
     * nothing was put and the stored entry stays as it was.
     */
    public static void setTopMenuImageUrls(Context context, AppMaster.TopMenuImages value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        try {
            if (value != null) {
                editor.putString(KEY_TOP_MENU_IMAGE_URLS, new Gson().toJson(value));
            } else {
                editor.remove(KEY_TOP_MENU_IMAGE_URLS);
            }
        } catch (JsonSyntaxException e) {
            LogUtil.w(TAG, e);
        } finally {
            editor.apply();
        }
    }

    /**
     * Counts as logged in only when both values decrypt to non-empty text; the password is
     * decrypted only if the mail address is non-empty.
     */
    public static boolean isLogin(Context context) {
        return !TextUtils.isEmpty(getMailAddress(context))
                && !TextUtils.isEmpty(getPassword(context));
    }

    /**
     * The flag starts false, so migration is needed until finishShopifyMigration stores true;
     * nothing here clears it again.
     */
    public static boolean needsShopifyMigration(Context context) {
        return !getPreferences(context).getBoolean(KEY_SHOPIFY_MIGRATION, false);
    }

    public static void finishShopifyMigration(Context context) {
        getPreferences(context)
                .edit()
                .putBoolean(KEY_SHOPIFY_MIGRATION, true)
                .apply();
    }

    /**
     * Encrypted like the credentials and stored under the hash of the "2"-suffixed key.
     */
    public static String getServerId(Context context) {
        return getEncString(context, KEY_SERVER_ID, "");
    }

    public static void setServerId(Context context, String value) {
        putEncString(context, getPreferences(context).edit(), KEY_SERVER_ID, value);
    }

    public static String getSessionData(Context context) {
        return getEncString(context, KEY_SESSION_DATA, "");
    }

    public static void setSessionData(Context context, String value) {
        putEncString(context, getPreferences(context).edit(), KEY_SESSION_DATA, value);
    }

    /**
     * Defaults to 0 when no time has been stored; this value is kept in plain text, unlike the
     * session data itself.
     */
    public static long getSessionDataLastUsedTime(Context context) {
        return getPreferences(context).getLong(KEY_SESSION_DATA_LAST_USED_TIME, 0);
    }

    public static void setSessionDataLastUsedTime(Context context, long value) {
        getPreferences(context)
                .edit()
                .putLong(KEY_SESSION_DATA_LAST_USED_TIME, value)
                .apply();
    }

    /**
     * Defaults to null, unlike the empty-string defaults of most other string getters, so callers
     * can tell an absent response from an empty one.
     */
    public static String getMemberInfoResponse(Context context) {
        return getPreferences(context).getString(KEY_MEMBER_INFO_RESPONSE, null);
    }

    /**
     * Passing null removes the entry, after which the getter returns null again.
     */
    public static void setMemberInfoResponse(Context context, String response) {
        getPreferences(context)
                .edit()
                .putString(KEY_MEMBER_INFO_RESPONSE, response)
                .apply();
    }

    public static long getMemberInfoGetDate(Context context) {
        return getPreferences(context).getLong(KEY_MEMBER_INFO_GET_DATE, 0);
    }

    public static void setMemberInfoGetDate(Context context, long date) {
        getPreferences(context)
                .edit()
                .putLong(KEY_MEMBER_INFO_GET_DATE, date)
                .apply();
    }

    /**
     * null when no version has been stored.
     */
    public static String getVersionUpInfoVersion(Context context) {
        return getPreferences(context).getString(KEY_VERSION_UP_INFO_VERSION, null);
    }

    public static void setVersionUpInfoVersion(Context context, String version) {
        getPreferences(context)
                .edit()
                .putString(KEY_VERSION_UP_INFO_VERSION, version)
                .apply();
    }

    /**
     * 0 when no version code has been stored.
     */
    public static int getVersionCode(Context context) {
        return getPreferences(context).getInt(KEY_VERSION_CODE, 0);
    }

    public static void setVersionCode(Context context, int versionCode) {
        getPreferences(context)
                .edit()
                .putInt(KEY_VERSION_CODE, versionCode)
                .apply();
    }

    /**
     * Removes the entries under the older key names without the "2" suffix in one batch, applied
     * asynchronously; their values are not copied to the new keys.
     */
    public static void clearBeforeMigrationData(Context context) {
        getPreferences(context)
                .edit()
                .remove("key_server_id")
                .remove("key_session_data")
                .remove("key_session_data_last_used_time")
                .remove("key_member_info_get_date")
                .remove("key_member_info_response")
                .apply();
    }

    /**
     * Hashes the name's default-charset bytes with SHA-256 and writes the digest as a positive
     * BigInteger in lowercase hex. toString(16) drops leading zero digits, and the loop prepends
     * zeros only while the text is shorter than 40, so a digest starting with one zero byte yields
     * 62 digits rather than 64. Any change here changes the stored key name of every encrypted
     * entry, and existing values would no longer be found. A missing SHA-256 provider gives null.
     */
    private static String toSha256(String base) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(base.getBytes());
            BigInteger bigInt = new BigInteger(1, hash);
            String hexText = bigInt.toString(16);
            while (hexText.length() < 40) {
                hexText = "0" + hexText;
            }
            return hexText;
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

}
