/*
 * Gathers static helpers for account and session clearing, device checks (network, location,
 * camera permission, SDK level), notification channel setup, HTTP-style date formatting, a
 * cache-less Volley queue, and copying server user data into PreferenceUtil. A lazily created
 * singleton also holds the read-notice ids as a JSONObject, loaded from and saved to
 * noticeReaded.json under APP_CACHE. APP_CACHE must be set on that instance before the notice
 * methods run, because the file path is built from it.
 */
package jp.co.zalvelio.android.app.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.pelvedex.baassdk.Landmark;
import jp.co.pelvedex.baassdk.NswBaaSManager;
import jp.co.pelvedex.baassdk.UserData;
import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.customerapi.ShopifyAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class Utilitys {
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static Utilitys instance = null;
    /**
     * In-memory read-notice ids: null until first loaded, and left as they were (null on a first
     * load) when reading or parsing the file fails.
     */
    private JSONObject noticeReadedIds;

    /**
     * Prefix joined directly to noticeReaded.json with no separator added, so it must already end
     * with a path separator.
     */
    public String APP_CACHE;

    private static final String TAG = Utilitys.class.getSimpleName();

    final static String KEY = "REPLACE_WITH_KEY";
    private Utilitys() {
    }

    /**
     * Blanks the stored mail address, password and member card, resets the member-info date to 0,
     * logs out of ShopifyAPI and clears the session fields. It then wipes WebView cache, cookies
     * and web storage. A WebView is built only so that clearCache can be called, and WebView cache
     * is shared across the app. Building it means this must run on the main thread.
     */
    public static void clearAccountData(Context context) {
        PreferenceUtil.setMailAddress(context, "");
        PreferenceUtil.setPassword(context, "");
        PreferenceUtil.setMemberCardId(context, null);
        PreferenceUtil.setMemberInfoGetDate(context, 0);
        ShopifyAPI.shared.logout();
        clearSessionData(context);

        WebView webview = new WebView(context);
        webview.clearCache(true);
        // No callback is passed; flush then writes the cookie removal to persistent storage.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        WebStorage.getInstance().deleteAllData();
    }

    /**
     * Resets the server id, session data and session last-used time; clearAccountData also runs
     * this as part of a full logout.
     */
    public static void clearSessionData(Context context) {
        PreferenceUtil.setServerId(context, "");
        PreferenceUtil.setSessionData(context, "");
        PreferenceUtil.setSessionDataLastUsedTime(context, 0);
    }

    @SafeVarargs
    public static <T> List<T> concatenate(List<T>... lists) {
        List<T> result = new ArrayList<T>();
        for (List<T> list : lists) result.addAll(list);
        return result;
    }

    /**
     * The cast truncates rather than rounds: 3 dp at density 1.5 gives 4.5, returned as 4.
     */
    public static int convertDpToPixel(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

    /**
     * On API 26 and later only, registers a default-importance channel whose id is the package
     * name and whose visible name is app_name, using the system default notification sound.
     * Earlier versions have no channels, so nothing happens there.
     */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(context.getPackageName(), context.getString(R.string.app_name), importance);
            final AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, audioAttributes);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }


    /**
     * Produces the HTTP date style, weekday, day, month, year, time and zone. Locale.US keeps the
     * day and month names in English, and the GMT zone keeps the output independent of the device
     * time zone.
     */
    public static String formatRfc1123Date(Date date) {
        Calendar gmt = Calendar.getInstance();
        gmt.setTime(date);
        DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df.format(gmt.getTime());
    }

    /**
     * Lazily creates the shared instance on first use and reuses it after that.
     */
    public static Utilitys getInstance() {
        if (instance == null) {
            instance = new Utilitys();
        }
        return instance;
    }

    /**
     * Builds and starts a Volley queue with NoCache, so responses are never stored, and HurlStack
     * for HttpURLConnection transport. The pool size is one, so a single dispatcher thread sends
     * requests one after another. Each call starts new threads, so callers should reuse or stop
     * the queue they get back.
     */
    public static RequestQueue getNoCacheRequestQueue(Context context) {
        try {
            String pkgName =  context.getPackageName();
            int versionCode = context.getPackageManager().getPackageInfo(pkgName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        HurlStack hurlStack = new HurlStack();
        BasicNetwork network = new BasicNetwork(hurlStack);
        RequestQueue queue = new RequestQueue(new NoCache(), network, 1);
        queue.start();

        return queue;
    }

    /**
     * True when any of the three cached favorite slots holds an id, that is, when saveUserData met
     * a landmark id the manager could not resolve.
     */
    public static boolean hasCachedFavoriteId(Context context) {
        return (!TextUtils.isEmpty(PreferenceUtil.getCachedFavoriteShop1(context)) ||
                !TextUtils.isEmpty(PreferenceUtil.getCachedFavoriteShop2(context)) ||
                !TextUtils.isEmpty(PreferenceUtil.getCachedFavoriteShop3(context)));
    }

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
     */
    public static void hideSoftInput(View view) {
        InputMethodManager inputManager = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static boolean isCameraPermissionGranted(Context context) {
        return (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * The single | evaluates both provider checks before combining them. When no LocationManager
     * is available the method reports true.
     */
    public static boolean isEnableLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            return (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) | manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        } else {
            return true;
        }
    }

    /**
     * Returns the stored flag for whether favorite-shop registration has been completed.
     */
    public static boolean isFinishRegist(Context context) {
        return PreferenceUtil.getRegisteredFavoriteShop(context);
    }

    /**
     * False when there is no active network; otherwise it reflects whether that network is
     * currently connected.
     */
    public static boolean isNetworkEnabled(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info  = connMgr.getActiveNetworkInfo();
        if (info != null) {
            return info.isConnected();
        } else {
            return false;
        }
    }


    /**
     * The banner is supported only on API 26 (Android O) and later.
     */
    public static boolean isSupportRetailBoosterBanner() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only a visible value of exactly 1 shows the banner; 0 or any other value hides it.
     */
    public static boolean isVisibleDigiclueBanner(Context context) {
        return (PreferenceUtil.getDigicluePlus(context).visible == 1);
    }

    /**
     * Requires both API support and a stored visible value of exactly 1.
     */
    public static boolean isVisibleRetailBoosterBanner(Context context) {
        return isSupportRetailBoosterBanner() && (PreferenceUtil.getRetailBooster(context).visible == 1);
    }

    /**
     * Copies gender, birth and postcode from usr_data1 to usr_data3, then maps up to the first
     * three mylandmark entries onto favorite slots 1 to 3. A resolved id fills its favorite slot
     * and clears its cache slot. An unresolved id is kept in the cache slot and leaves the
     * favorite slot empty. Example: with two landmarks, favorite slot 3 is written empty and cache
     * slot 3 keeps its old value. A null mylandmark likewise leaves all cache slots untouched.
     */
    public static void saveUserData(Context context, NswBaaSManager manager, UserData userData) {
        PreferenceUtil.setSettingGender(context, userData.usr_data1);
        PreferenceUtil.setSettingBirth(context, userData.usr_data2);
        PreferenceUtil.setSettingPostcode(context, userData.usr_data3);

        // Favorites are stored as "<id>///<name>"; ids without a known landmark are cached instead
        String favorite1 = "";
        String favorite2 = "";
        String favorite3 = "";

        if (userData.mylandmark != null) {
            int landmarkCount = userData.mylandmark.size();
            if (landmarkCount > 0) {
                String lmId = userData.mylandmark.get(0).lm_id;
                Landmark landmarkData = manager.getLandmarkFromId(lmId);
                if (landmarkData != null) {
                    favorite1 = lmId + "///" + landmarkData.name;
                    PreferenceUtil.setCachedFavoriteShop1(context, "");
                } else {
                    PreferenceUtil.setCachedFavoriteShop1(context, lmId);
                }
            }
            if (landmarkCount > 1) {
                String lmId = userData.mylandmark.get(1).lm_id;
                Landmark landmarkData = manager.getLandmarkFromId(lmId);
                if (landmarkData != null) {
                    favorite2 = lmId + "///" + landmarkData.name;
                    PreferenceUtil.setCachedFavoriteShop2(context, "");
                } else {
                    PreferenceUtil.setCachedFavoriteShop2(context, lmId);
                }
            }
            if (landmarkCount > 2) {
                String lmId = userData.mylandmark.get(2).lm_id;
                Landmark landmarkData = manager.getLandmarkFromId(lmId);
                if (landmarkData != null) {
                    favorite3 = lmId + "///" + landmarkData.name;
                    PreferenceUtil.setCachedFavoriteShop3(context, "");
                } else {
                    PreferenceUtil.setCachedFavoriteShop3(context, lmId);
                }
            }
        }

        // All three favorite slots are always written, so any slot without a resolved landmark is
        // cleared.
        PreferenceUtil.setFavoriteShop1(context, favorite1);
        PreferenceUtil.setFavoriteShop2(context, favorite2);
        PreferenceUtil.setFavoriteShop3(context, favorite3);
    }

    /**
     * Reads noticeReaded.json as UTF-8 into noticeReadedIds; a missing file yields an empty object
     * instead. On an I/O, encoding or JSON error it prints the stack trace and leaves the field as
     * it was.
     */
    public void createNoticeReadedIds() {
        File file = new File(APP_CACHE + "noticeReaded.json");
        if (file.exists() == false) {
            noticeReadedIds = new JSONObject();
            return;
        }
        try {
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader inputStreamReader;
            int size;
            char[] buf = new char[65536];
            StringBuilder sb = new StringBuilder();
            String json;

            inputStreamReader = new InputStreamReader(fis, "UTF-8");
            // read returns -1 at end of stream, which ends the loop; a return of 0 appends nothing
            // and reads again.
            do {
                size = inputStreamReader.read(buf, 0, buf.length);
                if (0 < size) {
                    sb.append(buf, 0, size);
                }
            } while (0 <= size);

            inputStreamReader.close();
            json = sb.toString();
            noticeReadedIds = new JSONObject(json);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads from file on first use. It can still return null if that load failed.
     */
    public JSONObject getNoticeReadedIds() {
        if(noticeReadedIds == null) {
            createNoticeReadedIds();
        }
        return this.noticeReadedIds;
    }

    /**
     * Replaces noticeReaded.json with newIds serialized as text. It does not touch
     * noticeReadedIds, so getNoticeReadedIds reflects the change only if the caller mutated the
     * same object it returned. getBytes uses the platform default charset, which is UTF-8 on
     * Android and matches the reader.
     */
    public void updateNoticeReadedIds(JSONObject newIds) {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        File outFile = null;
        boolean written = false;
        String json = newIds.toString();

        byte[] data = json.getBytes();

        try {
            outFile = new File(APP_CACHE + "noticeReaded.json");
            // The old file is deleted before writing, so a failed write leaves no file and the
            // next load starts from an empty object.
            if (outFile.exists() == true) {
                outFile.delete();
            }
            fos = new FileOutputStream(outFile);
            bos= new BufferedOutputStream(fos);
            bos.write(data);
            bos.flush();
            bos.close();
            fos.close();
            written = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // On failure, closes whichever stream exists (closing bos also closes fos) and removes
            // the partial file, so truncated JSON is never parsed later.
            if (!written) {
                try {
                    if (bos != null) {
                        bos.close();
                    } else if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (outFile != null && outFile.exists()) {
                    outFile.delete();
                }
            }
        }
    }
}
