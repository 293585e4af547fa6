/*
 * Acts as the SDK's process-wide entry point: a lazily created singleton keeps the application
 * context and a set of static controllers (preferences, server API, landmark, GCM, beacon, Wi-Fi,
 * content, retry), which other package code reaches through lazy getters. init validates the
 * SDK-ID and compares it and the project number with the values saved in preferences. From that
 * comparison it decides whether to wipe local data or only the push registration, then registers
 * or re-sends the push token, builds the controllers and restarts the repeating location alarm.
 * Most public setters write one preference key, while changes to user data, permissions or
 * favourites also queue a request on the API controller. Several methods use mPrefs, mApi or other
 * controllers with no null check, so init has to run before them.
 */
package jp.co.pelvedex.baassdk;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import jp.co.pelvedex.baassdk.customers.FavoriteCallbackEc;

/**
 * Final, with a package-private constructor, so code outside the package gets instances only from
 * getInstanse; every controller reference is static, so all instances share the same set.
 */
public final class NswBaaSManager {
    private static final String TAG = NswBaaSManager.class.getSimpleName();

    /**
     * 最終更新チェック間隔
     * デフォルト6時間
     */
    private static final long DATA_CHECK_INTERVAL = 6 * 60 * 60 * 1000;

    /**
     * 接近
     */
    public static final float AREA_CLOSE = 0.025f;

    /**
     * 近い
     */
    public static final float AREA_NEAR = 0.1f;

    /**
     * 遠い
     */
    public static final float AREA_FAR = 1.0f;


    /**
     * 通知タップ時の動作で、ダイアログを表示する。
     */
    public static final int NBSDK_OPENMODE_DIALOG = 0;

    /**
     * 通知タップ時の動作で、本文URLをブラウザで開く。
     */
    public static final int NBSDK_OPENMODE_DIRECT = 1;

    // Notification Constants
    static final String NBSDK_VIBRATE_PATTERN_DELIMITER = ",";
    /**
     * Sentinel that setNotificationVibratePattern stores in place of a comma-joined duration list
     * when it is given a null pattern.
     */
    static final String NBSDK_VIBRATE_DONTUSE = "DONTUSE";

    // Pref Params
    static final String NBSDK_PREF_PROJECT_NO = "pref_project_no";
    /**
     * isRegistered treats a non-empty value under this key as a sign of initialisation; this class
     * only reads it or clears it to an empty string in resetSdkId, which makes isRegistered false
     * again.
     */
    static final String NBSDK_PREF_CLIENT_APP_ID = "pref_client_app_id";
    /**
     * init compares the saved value against the SDK-ID it is given to decide whether to wipe local
     * data, and then overwrites it with the new one.
     */
    static final String NBSDK_PREF_SDK_ID = "pref_sdk_id";
    /**
     * Stored as a string flag; init queues the saved push token for sending only when this value
     * reads back empty.
     */
    static final String NBSDK_PREF_REGISTRATION_ID_SENDED = "pref_registration_id_sended";
    /**
     * Holds NBSDK_OPENMODE_DIALOG or NBSDK_OPENMODE_DIRECT; setOpenMode rejects any other int
     * before writing, so only those two values are written here.
     */
    static final String NBSDK_PREF_OPEN_MODE = "pref_openmode";
    static final String NBSDK_PREF_CONNDEV_LOG_ENABLE = "pref_connev_log_enable";
    /**
     * Holds the launch Intent serialised with Intent.toURI, or an empty string once
     * setDefaultStartIntent(null) has cleared it.
     */
    static final String NBSDK_PREF_DEFAULT_START_CLASS = "pref_default_start_class";
    static final String NBSDK_PREF_BROWSER_DIRECT_OPEN = "pref_browser_direct_open";
    /**
     * Holds the fully qualified name of a CustomNotification subclass, taken from Class.getName,
     * not an instance.
     */
    static final String NBSDK_PREF_NOTIFICATION_CUSTOM_VIEW = "pref_notification_custom_view";
    static final String NBSDK_PREF_NOTIFICATION_CUSTOM_TITLE = "pref_notification_custom_title";
    static final String NBSDK_PREF_NOTIFICATION_CUSTOM_MESSAGE = "pref_notification_custom_message";
    static final String NBSDK_PREF_NOTIFICSTION_SOUND_URI = "pref_notification_sound_uri";
    static final String NBSDK_PREF_NOTIFICSTION_SMALL_ICON_ID = "pref_notification_icon_id";
    static final String NBSDK_PREF_NOTIFICSTION_LARGE_ICON_ID = "pref_notification_large_icon_id";
    /**
     * Holds either the NBSDK_VIBRATE_DONTUSE sentinel or the durations joined by the delimiter
     * with a trailing delimiter, e.g. {0, 200, 100} is stored as "0,200,100,".
     */
    static final String NBSDK_PREF_NOTIFICSTION_VIB_PATTERN = "pref_notification_vib_pattern";
    /**
     * Read with a default of true, so location features stay on until setPermission stores false.
     */
    static final String NBSDK_PREF_USE_LOCATION = "pref_use_location";
    /**
     * Also read with a default of true, so push counts as allowed on a device that never called
     * setPermission.
     */
    static final String NBSDK_PREF_USE_PUSH = "pref_use_push";
    /**
     * The five user-data keys are written together, both by setUserDatas and by the getUserDatas
     * callback, and getUserDatas() reads them back in this order.
     */
    static final String NBSDK_PREF_USER_DATA1 = "pref_user_data1";
    static final String NBSDK_PREF_USER_DATA2 = "pref_user_data2";
    static final String NBSDK_PREF_USER_DATA3 = "pref_user_data3";
    static final String NBSDK_PREF_USER_DATA4 = "pref_user_data4";
    static final String NBSDK_PREF_USER_DATA5 = "pref_user_data5";
    static final String NBSDK_PREF_LM_JSON_TO_DESC_ENABLE = "pref_lm_json_to_desc_enable";
    /**
     * Epoch milliseconds of the last landmark check; 0, both the read default and the value
     * resetSdkId writes, makes needCheckLandmark return true on its next call.
     */
    static final String NBSDK_PREF_LANDMARK_CHECK_DATE = "pref_landmark_check_date";
    static final String NBSDK_PREF_BEACON_CHECK_DATE = "pref_beacon_check_date";
    static final String NBSDK_PREF_WIFI_CHECK_DATE = "pref_wifi_check_date";
    /**
     * Holds a Gson-serialised ModelFavLandmarks whose lm_ids list is the local set of favourites;
     * each favourite method parses the whole object, edits the list and serialises it back.
     */
    static final String NBSDK_PREF_FAVLANDMARKID = "pref_favlandids";
    /**
     * startBackgroundBeaconScan writes this together with the scan interval in one edit, before it
     * starts the background job or service.
     */
    static final String NBSDK_PREF_BG_BEACON_SCAN_TIME = "pref_bg_beacon_scan_time";
    static final String NBSDK_PREF_FOREGROUND_BEACON_REGET_TIME = "pref_foreground_beacon_reget_time";
    /**
     * Written by setBackgroundBeaconRegetTime as a millisecond value, stored as given.
     */
    static final String NBSDK_PREF_BG_BEACON_REGET_TIME = "pref_bg_beacon_reget_time";
    static final String NBSDK_PREF_BG_BEACON_SCAN_INTERVAL = "pref_bg_beacon_scan_interval";
    /**
     * Boolean written by setViolateDialogEnable.
     */
    static final String NBSDK_PREF_VIOLATE_DIALOG_ENABLE = "pref_violate_dialog_enable";
    /**
     * Written by setEnableWiFiConnectPush before it broadcasts the current network; the flag is
     * saved even when no broadcast follows.
     */
    static final String NBSDK_PREF_WIFI_PUSH_ENABLE = "pref_wifi_push_enable";

    /**
     * Action of the broadcast setEnableWiFiConnectPush sends, with the active NetworkInfo under
     * the "networkInfo" extra.
     */
    static final String NBSDK_WIFI_STATE_CHECK_ACTION = "jp.co.pelvedex.baassdk.WIFI_STATE_CHECK";

    // JobID
    static final int NBSDK_JOB_ID_PUSH      = 10001000;
    static final int NBSDK_JOB_ID_LOCATION  = 10002000;
    static final int NBSDK_JOB_ID_GEOFENCE  = 10003000;
    static final int NBSDK_JOB_ID_BEACON    = 10004000;

    /**
     * Compile-time constant, separate from mIsDebugLog; the run-time flag is the one that
     * setIsDebug changes and that init checks before logging.
     */
    static final boolean SDK_DEBUG_LOG = false;

    /** 地球の赤道半径 */
    static final double EQUATORIAL_AXIS = 6378.137;

    // NotificationAction
    static final String NBSDK_ACTION_PUSH = "nbsdk.intent.action.PUSH";

    // NotificationState
    static final int NBSDK_MESSAGE_STATE_RECEIVE = 1;
    static final int NBSDK_MESSAGE_STATE_OPEN    = 2;
    static final int NBSDK_MESSAGE_STATE_DONE    = 3;

    /** SDKデバッグログ */
    private static boolean mIsDebugLog = false;

    /** コンテキスト */
    private static Context mContext;

    /** インスタンス */
    private static NswBaaSManager mInstanse = null;

    /** Preferenceクラス */
    private static PrefsController mPrefs;

    /** 通信クラス */
    private static ApiController mApi;

    /** ランドマーククラス */
    private static LandmarkController mLand;

    /** GCMクラス */
    private static GcmController mGcm;

    /** Beaconクラス */
    private static BeaconController mBeacon;

    /** WIFIクラス */
    private static WiFiController mWifi;

    /** コンテントクラス */
    private static ContentController mContent;

    /** リトライクラス */
    private static RetryController mRetry;

    /** 登録コールバッククラス */
    RegisterCallback mRegistCallback = null;

    /** ロケーションの更新間隔 */
    private static long mLocationUpdateInterval = 3 * 60 * 60 * 1000;   // 3hours

    /** ジオフェンスリクエストプロバイダ */
    private static GoogleApiClient mGoogleApiClient;

    /** ジオフェンスリクエストPendingIntent */
    private static PendingIntent mPendingIntent;

    /**
     * GoogleApiClientの接続成功コールバック
     */
    private static GoogleApiClient.ConnectionCallbacks mConnectionCallback
            = new GoogleApiClient.ConnectionCallbacks() {

        /**
         * 接続成功
         */
        @Override
        public void onConnected(Bundle connectionHint) {

            // ジオフェンスを全削除する
            try {
                // Removes the geofences registered with the SDK's geofence PendingIntent; the
                // client is disconnected and the intent cancelled in the result listener, not
                // here, so both stay alive until the removal completes.
                LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient,
                        mPendingIntent).setResultCallback(mRemoveGeofencesResultListener);
            } catch(Exception e) {

                // ジオフェンスの削除に失敗する場合は、GoogleApiClientの切断とPendingIntentをCancelする
                mGoogleApiClient.disconnect();
                // Cancelling the intent means the FLAG_NO_CREATE lookup in removeGeofences finds
                // nothing afterwards, so a later call does not reconnect for the same intent.
                mPendingIntent.cancel();
            }
        }

        // A suspended connection is left as it is; the client is released only by the removal
        // result listener or by the exception path in onConnected.
        @Override
        public void onConnectionSuspended(int cause) {
        }
    };

    /**
     * GoogleApiClientの接続失敗コールバック
     */
    private static GoogleApiClient.OnConnectionFailedListener mConnectionFailedListener
            = new GoogleApiClient.OnConnectionFailedListener() {
        // No cleanup happens on this path; the pending intent stays registered, so a later
        // removeGeofences call finds it again and tries with a new client.
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            // ジオフェンスの設定失敗は無視する
        }
    };

    /**
     * ジオフェンス削除の結果コールバック
     */
    private static ResultCallback<Status> mRemoveGeofencesResultListener = new ResultCallback<Status>() {

        // Runs whatever the Status reports, success or failure: the client is disconnected and the
        // intent cancelled in both cases.
        @Override
        public void onResult(Status status) {
            // ジオフェンスの削除終了
            // GoogleApiClientの開放
            mGoogleApiClient.disconnect();

            // PendingIntentのCancel
            mPendingIntent.cancel();
        }
    };

    /**
     * コンストラクタ
     */
    NswBaaSManager(Context context) {

        // Only stores the context into the static field; controllers are created by init or lazily
        // by the getters, so a fresh instance has none of them.
        mContext = context;
    }

    /**
     * SDK-IDのチェック
     * @param projectNo ProjectNo
     * @param sdkID SDK-ID
     */
    private void checkStartIDs(String projectNo, String sdkID) {

        // チェック
        if(sdkID == null || TextUtils.isEmpty(sdkID)) {
            // Null and empty IDs are rejected first; every failing check below throws the same
            // message, so the exception does not say which part was wrong.
            throw new IllegalArgumentException("SDK IDが不正です。");
        }

        // SDK-ID
        final String[] sdkIDAry = sdkID.split("\\.");
        // split takes a regular expression, hence the escaped dot; a valid ID has exactly three
        // dot-separated parts with lengths 10, 3 ("NAA") and 36, and because split drops trailing
        // empty strings, an ID ending in a dot leaves fewer parts and fails here.
        if(sdkIDAry.length != 3) {
            throw new IllegalArgumentException("SDK IDが不正です。");
        }

        // 部品1 : １０桁固定
        if(sdkIDAry[0].length() != 10) {
            throw new IllegalArgumentException("SDK IDが不正です。");
        }

        // 部品2 : "NAA" 固定
        if(!sdkIDAry[1].equals("NAA")) {
            throw new IllegalArgumentException("SDK IDが不正です。");
        }

        // 部品3 : ３６桁固定
        if(sdkIDAry[2].length() != 36) {
            throw new IllegalArgumentException("SDK IDが不正です。");
        }
    }

    /**
     * インスタンス取得
     **/
    public static NswBaaSManager getInstanse(Context context) {
        // Lazy singleton without synchronization. The application context of the context given on
        // the first call is kept for the life of the process, and later arguments are ignored.
        if(null == mInstanse) {
            mInstanse = new NswBaaSManager(context.getApplicationContext());
        }
        return mInstanse;
    }

    /**
     * デバッグフラグを設定する
     * @param flag true デバッグ出力
     *             false デバッグ出力しない
     */
    public static void setIsDebug(boolean flag) {
        // Static, so it can be set before or after getInstanse; init reads it through getIsDebug
        // before its Log.i calls.
        mIsDebugLog = flag;
    }

    /**
     * デバッグフラグを返す
     * @return true デバッグ出力
     *         false デバッグ出力しない
     */
    public static boolean getIsDebug() {
        return mIsDebugLog;
    }

    /**
     * Locatoin 権限のチェック
     *
     * @return true 許可されている
     *         false 許可されていない
     */
    static boolean isFineLocationPermissionGranted(Context context) {

        // ロケーション権限のチェック
        boolean gps = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;

        // チェック結果
        return gps;
    }

    /**
     * Locatoin 権限のチェック
     *
     * @return true 許可されている
     *         false 許可されていない
     */
    static boolean isLocationPermissionGranted(Context context) {

        // ロケーション権限のチェック
        boolean gps = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;

        // Coarse permission on its own is enough for this method to return true, while
        // isFineLocationPermissionGranted checks only the fine permission.
        boolean wifi = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;

        // チェック結果
        return gps || wifi;
    }

    /**
     * ジオフェンス削除
     */
    private void removeGeofences() {

        // ジオフェンスの削除を行う
        Intent removeIntent = PosmobReceiver.createGeofenceJobIntent(getContext());
        // From Android 12 (S) a PendingIntent has to state its mutability, so FLAG_MUTABLE is
        // added there; older releases get no mutability flag.
        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        // With FLAG_NO_CREATE, getBroadcast returns an existing PendingIntent for request code 0
        // and an equal Intent, or null when none exists, so nothing is torn down when no geofence
        // intent was ever created.
        mPendingIntent = PendingIntent.getBroadcast(getContext(), 0, removeIntent, flags | PendingIntent.FLAG_NO_CREATE);
        if(null != mPendingIntent) {
            // The client and the intent are kept in static fields so the static callbacks can
            // reach them; a second call before removal finishes replaces both references.
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(mConnectionCallback)
                    .addOnConnectionFailedListener(mConnectionFailedListener)
                    .build();

            //　GoogleApiClient作成成功
            if(null != mGoogleApiClient) {
                // GoogleApiClientのConnectionを開始(コールバックに結果が返るので処理を待つ)
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * SDK-ID変更時のSDK内部データのリセット
     */
    private void resetSdkId() {

        // One editor clears the client app id, the push registration and the three check dates so
        // endEdit applies them together; the zeroed dates make needCheckLandmark, needCheckBeacon
        // and needCheckWifi all return true on their next call.
        SharedPreferences.Editor editor = mPrefs.startEdit();
        mPrefs.putString(editor, NBSDK_PREF_CLIENT_APP_ID, "");
        // This key is written as a literal string, not a constant; init reads the push token under
        // the same literal when it re-sends it.
        mPrefs.putString(editor, "pref_registration_id", "");
        mPrefs.putString(editor, NBSDK_PREF_REGISTRATION_ID_SENDED, "0");
        mPrefs.putLong(editor, NBSDK_PREF_LANDMARK_CHECK_DATE, 0);
        mPrefs.putLong(editor, NBSDK_PREF_BEACON_CHECK_DATE, 0);
        mPrefs.putLong(editor, NBSDK_PREF_WIFI_CHECK_DATE, 0);
        // The three last-update strings go back to the Unix epoch, written in the same yyyy/MM/dd
        // HH:mm:ss form used by the Gson date format in this class.
        mPrefs.putString(editor, "pref_landmark_lastupdate", "1970/01/01 00:00:00");
        mPrefs.putString(editor, "pref_beacon_lastupdate", "1970/01/01 00:00:00");
        mPrefs.putString(editor, "pref_wifi_lastupdate", "1970/01/01 00:00:00");

        mPrefs.endEdit(editor);

        // リトライ情報の削除
        RetryInfoDao dao = new RetryInfoDao(getContext());
        // Retry entries are deleted, so nothing queued before the SDK-ID change is retried
        // afterwards.
        dao.deleteAll();

        // コンテント情報、ランドマーク情報などすべてのデータを削除
        PosmobDbDao posmobDao = new PosmobDbDao(getContext());
        // All local rows go through PosmobDbDao; together with the zeroed check dates above, the
        // next needCheck calls report that a refresh is due.
        posmobDao.deleteAll();
    }

    /**
     * Project Number変更時のRegistrationIDのリセット
     */
    void resetProjectNo() {
        // Package-private and reachable before init has created mPrefs, so it creates the
        // controller lazily, which resetSdkId does not.
        if(null == mPrefs) {
            mPrefs = getPrefsController();
        }

        // Only the push registration and its sent flag are cleared; the SDK-ID, landmarks and
        // content stay in place.
        SharedPreferences.Editor editor = mPrefs.startEdit();
        mPrefs.putString(editor, "pref_registration_id", "");
        mPrefs.putString(editor, NBSDK_PREF_REGISTRATION_ID_SENDED, "0");
        mPrefs.endEdit(editor);
    }

    /**
     * プッシュ通知における開封数データ取得API
     * 指定のPubMessage-IDのメッセージを受信・開封済みか確認する
     *
     * @param pubMessageID 対象のMessageID
     * @return 受信・開封済みの場合は、その時刻。不正なmessage-IDまたは未受信の場合は、0を返します。
     * @throws IllegalArgumentException
     */
    public long getLastReceivedTime(String pubMessageID) throws IllegalArgumentException {
        // A null or empty ID throws IllegalArgumentException instead of returning a value.
        if((pubMessageID == null) || TextUtils.isEmpty(pubMessageID)) {
            // 不正なMessage-IDが指定されました。
            throw new IllegalArgumentException("Message-ID が不正です。");
        }

        // A new model with only its id set is the lookup key, and the DAO's exist result is
        // returned directly as the time.
        AcceptPushIdDao dao = new AcceptPushIdDao(getContext());

        ModelAcceptPushId acceptPushId = new ModelAcceptPushId();
        acceptPushId.id = pubMessageID;

        return dao.exist(acceptPushId);
    }

    /**
     * プッシュ通知における開封数データ取得API
     * 指定のPubMessage-IDのメッセージを受信・開封済みの回数を確認する
     *
     * @param pubMessageID 対象のMessageID
     * @return 受信・開封済みの回数。不正なmessage-IDまたは未受信の場合は、0を返します。
     * @throws IllegalArgumentException
     */
    public int getReceivedCount(String pubMessageID) throws IllegalArgumentException {
        if((pubMessageID == null) || TextUtils.isEmpty(pubMessageID)) {
            // 不正なMessage-IDが指定されました。
            throw new IllegalArgumentException("Message-ID が不正です。");
        }

        AcceptPushIdDao dao = new AcceptPushIdDao(getContext());

        ModelAcceptPushId acceptPushId = new ModelAcceptPushId();
        acceptPushId.id = pubMessageID;

        // Same lookup key as getLastReceivedTime, but the DAO counts matching records instead of
        // returning a time.
        return dao.getCount(acceptPushId);
    }

    /**
     * アラーム更新サービスを開始する。
     */
    private void startAlarmService() {

        // Because the default is true, a device that never called setPermission gets the alarm.
        boolean useLocation = mPrefs.getBoolean(NBSDK_PREF_USE_LOCATION, true);
        if(!useLocation) {
            // Locationの測位をストップするフラグがついていたら、そのまま終了
            removeGeofences();
            return;
        }

        // FLAG_IMMUTABLE exists from API 23 (M) and is used from there on; with
        // FLAG_UPDATE_CURRENT an existing intent with the same request code has its extras
        // replaced rather than a second one made.
        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code -1 has to match the one in stopAlarmService; otherwise its FLAG_NO_CREATE
        // lookup would not find this PendingIntent and the alarm could not be cancelled.
        PendingIntent intent = PendingIntent.getBroadcast(mContext, -1, PosmobReceiver.createLocationJobIntent(mContext), flags | PendingIntent.FLAG_UPDATE_CURRENT);

        // アラーム登録
        // 1分後から、ロケーションの更新間隔ごとに起動する
        AlarmManager manager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // Inexact repeating lets the system batch wake-ups; the first run comes about one minute
        // from now, then one every mLocationUpdateInterval, e.g. 3 h = 10,800,000 ms, and
        // RTC_WAKEUP wakes a sleeping device.
        manager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 1 * 60 * 1000,
                mLocationUpdateInterval, intent);
    }

    /**
     * アラーム更新サービスを停止する。
     */
    private void stopAlarmService() {

        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // FLAG_NO_CREATE yields null when no alarm intent exists, so on a first run there is
        // nothing to cancel and the method does nothing.
        PendingIntent intent = PendingIntent.getBroadcast(mContext, -1, PosmobReceiver.createLocationJobIntent(mContext), flags | PendingIntent.FLAG_NO_CREATE);
        if (intent != null) {
            // アラーム登録の解除
            AlarmManager manager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            // Cancelling both the alarm and the PendingIntent removes the schedule and the token,
            // so the next startAlarmService creates a fresh intent.
            manager.cancel(intent);
            intent.cancel();
        }
    }

    /**
     * SDK-IDの設定
     * Project Numberは空文字で設定されます。
     * @param sdkId 発行されたSDK-ID
     * @param callback 登録コールバック
     * @throws IllegalArgumentException
     */
    public void init(String sdkId, RegisterCallback callback)
            throws IllegalArgumentException {

        // Delegates with an empty project number; if a non-empty number was saved earlier, the
        // comparison in init sees a change and resets the push registration.
        init("", sdkId, callback);
    }

    /**
     * SDK-IDの設定
     * SDK-IDとProject Numberはセットになります。
     * Project Numberが変更される場合は、必ずProject Numberの設定時に同時に設定してください。
     * また、SDK-IDは各プロジェクトごとに固有な値ですので、複数のSDK-IDを利用することは出来ません。
     * @param projectNo Google Cloud Projectで発行されたProject-Number
     * @param sdkId 発行されたSDK-ID
     * @param callback 登録コールバック
     * @throws IllegalArgumentException
     */
    public void init(String projectNo, String sdkId, RegisterCallback callback)
            throws IllegalArgumentException {

        // The callback is stored before validation, so it is set even when checkStartIDs then
        // throws.
        mRegistCallback = callback;
        init(projectNo, sdkId);
    }

    /**
     * SDK-IDと、Project Numberの設定
     * SDK-IDとProject Numberはセットになります。
     * Project Numberが変更される場合は、必ずProject Numberの設定時に同時に設定してください。
     * また、SDK-IDは各プロジェクトごとに固有な値ですので、複数のSDK-IDを利用することは出来ません。
     * @param projectNo Google Cloud Projectで発行されたProject-Number
     * @param sdkID 発行されたSDK-ID
     * @throws IllegalArgumentException
     */
    public void init(String projectNo, String sdkID) throws IllegalArgumentException {

        // SDK-IDのチェック
        checkStartIDs(projectNo, sdkID);

        // 通信コントローラのインスタンス生成
        mApi = new ApiController(this);

        // サーバー一覧の更新
        mApi.updateServerList();

        // Preferenceのインスタンス生成
        mPrefs = new PrefsController(this);

        // Pref中のSDK-IDと、設定された値が違っている場合は
        // BaaSDKのデータをすべてリセットする
        String org_sdkid = mPrefs.getString(NBSDK_PREF_SDK_ID, "");
        // Both saved values are read before anything is overwritten; on a fresh install both are
        // empty, and empty saved values skip the comparisons below, so a first init resets
        // nothing.
        String org_prjno = mPrefs.getString(NBSDK_PREF_PROJECT_NO, "");

        // A reset happens only when a different SDK-ID was saved before, e.g. saved X and new Y
        // wipes local data, while an empty saved value leaves everything in place.
        if(!TextUtils.isEmpty(org_sdkid)) {
            if(!org_sdkid.equals(sdkID)) {
                // SDKIDが変更されたので内部データはすべてリセットする。
                resetSdkId();

                if(NswBaaSManager.getIsDebug()) {
                    Log.i(TAG, "SDK-ID が変更されています。SDK内部データをリセットします。");
                }
            }
        }

        // Same rule for the project number: with a saved number, any other value passed in,
        // including the empty string from init(sdkId, callback), calls resetProjectNo.
        if(!TextUtils.isEmpty(org_prjno)) {
            if(!org_prjno.equals(projectNo)) {
                // Project Numberが変更されたのでGCMのRegistrationIDを更新する必要がある。
                // リセットして再度登録する。
                resetProjectNo();

                if(NswBaaSManager.getIsDebug()) {
                    Log.i(TAG, "Project Number が変更されています。GCM-RegistrationIDをリセットし、再登録します。");
                }
            }
        }

        // SDK ID・Project Numberの保存
        SharedPreferences.Editor editor = mPrefs.startEdit();
        // The new pair is saved only after both comparisons, which need the old values; saving
        // earlier would hide every change.
        mPrefs.putString(editor, NBSDK_PREF_SDK_ID, sdkID);
        mPrefs.putString(editor, NBSDK_PREF_PROJECT_NO, projectNo);
        mPrefs.endEdit(editor);

        // APP-ID
        mPrefs.getString(NBSDK_PREF_CLIENT_APP_ID, "");

        // GCMの登録(ほかのJobが動き出す前に登録させる)
        mGcm = new GcmController(this);
        // Push registration is handled before the other controllers are built; when a token is
        // already held, it is sent to the server only if the sent flag reads empty.
        if(!mGcm.needRegister()) {
            // GCMのRegistrationID取得済みの場合

            // サーバーに送信済みかを判定する
            String sended = mPrefs.getString(NBSDK_PREF_REGISTRATION_ID_SENDED, "");
            // An empty sent flag means the token is queued through doAddPush together with this
            // app's package name.
            if((sended == null) || TextUtils.isEmpty(sended)) {
                // GCMのRegistrationID送信 (未送信)

                List<ModelSendAddPushReq> list = new ArrayList<ModelSendAddPushReq>();

                ModelSendAddPushReq rcvReq = new ModelSendAddPushReq();
                // The token is read back under the same literal key that resetSdkId and
                // resetProjectNo clear.
                rcvReq.token = mPrefs.getString("pref_registration_id", "");
                rcvReq.package_name = getContext().getPackageName();

                list.add(rcvReq);

                mApi.doAddPush(list);
            }
        } else {
            // GCMのRegistrationID未取得
            // GCMのRegistrationID取得処理実行
            mGcm.register();
        }

        // 各Controllerのインスタンス生成
        mLand = new LandmarkController(this);
        mPrefs.getBoolean(NBSDK_PREF_USE_LOCATION, true);
        // Each controller receives this manager, through whose getters it can reach the preference
        // and API controllers created above.
        mBeacon = new BeaconController(this);
        mWifi = new WiFiController(this);
        mContent = new ContentController(this);
        // The retry controller comes from its own getInstanse rather than a constructor.
        mRetry = RetryController.getInstanse(this);

        // アラームの起動処理
        stopAlarmService();
        // Stopping first cancels any alarm left from an earlier run before a new one is scheduled;
        // when location is off, startAlarmService removes geofences and returns, so no alarm
        // remains.
        startAlarmService();

        new PosmobDbDao(getContext()).getLandmark("posmob");
    }

    /**
     * 動作再開。
     * 基本的にpause()とセットで使用する。
     */
    public void resume() {
        // リトライスレッドの実行
        mRetry.startRetry();
    }

    /**
     * 動作停止。
     * アプリのActLifeCycleのonPauseなどで呼び出す。
     */
    public void pause() {
        // 通信の停止
        mApi.cancel();
        // 同時に各Controllerの通信系も停止させる。
        mLand.cancel();
        // After the shared API controller, each controller's own communication is cancelled in
        // turn; all of these fields are used without null checks, so pause needs init to have run.
        mBeacon.cancel();
        mWifi.cancel();
        mContent.cancel();

        // リトライスレッド停止
        mRetry.stopRetry();
    }

    /**
     * プッシュ通知許可設定
     * TrueかFalseかをセットしてください。
     * 既に許可設定されている場合、本メソッドは呼び出してもContentサーバへの通信は発生しません。
     * @param pushPermission プッシュ通知の許可・不許可
     * @param locationPermission ロケーションを利用しての入域通知の許可・不許可
     */
    public void setPermission(boolean pushPermission, boolean locationPermission) {

        // Saved values default to true, so a first call with (true, true) matches them and nothing
        // is sent to the server.
        boolean bz_org_push = mPrefs.getBoolean(NBSDK_PREF_USE_PUSH, true);
        boolean bz_org_location = mPrefs.getBoolean(NBSDK_PREF_USE_LOCATION, true);
        // The flags become 0/1 ints because the request's push_valid and location_valid fields
        // take ints, and the comparisons below use the same ints.
        int org_push = bz_org_push ? 1 : 0;
        int org_location = bz_org_location ? 1 : 0;
        int push = pushPermission ? 1 : 0;
        int location = locationPermission ? 1 : 0;

        // 設定値に変更があった場合のみ、ContentServerへ送信する。
        if((org_push != push) || (org_location != location)) {

            // Prefsに保存
            SharedPreferences.Editor editor = mPrefs.startEdit();
            // Both flags are saved even when only one changed, and before the request is queued.
            mPrefs.putBoolean(editor, NBSDK_PREF_USE_PUSH, pushPermission);
            mPrefs.putBoolean(editor, NBSDK_PREF_USE_LOCATION, locationPermission);
            mPrefs.endEdit(editor);

            // サーバーに送信
            List<ModelSendUpdPmtReq> list = new ArrayList<ModelSendUpdPmtReq>();

            ModelSendUpdPmtReq rcvReq = new ModelSendUpdPmtReq();
            rcvReq.push_valid = push;
            rcvReq.location_valid = location;

            list.add(rcvReq);

            // Queued only on a change, and it always carries both values, not only the one that
            // changed.
            mApi.doUpdPmt(list);
        }

        // LocationのOFFの時は位置情報に関わるサービスを停止する
        if(!locationPermission && (org_location == 1)) {
            // Geofences are removed and the location alarm stopped only on a change from on to off;
            // calling with false again does nothing here.
            removeGeofences();
            stopAlarmService();
        } else if(locationPermission && (org_location == 0)) {
            // Turning location back on restarts the alarm; the new flag was saved above, so
            // startAlarmService reads true and schedules instead of removing geofences.
            stopAlarmService();
            startAlarmService();
        }

        if (pushPermission) {
            // The notification channel is created on every call that allows push, even when
            // nothing changed.
            NotificationController.createNotificationChannel(mContext);
        }
    }

    /**
     * プッシュ通知の送信許可を取得する。
     * setPermissionメソッドで設定したPushの送信可能フラグを取得し返します。
     * 本SDKを初回アプリ起動後、
     * setPermissionが一度も呼び出されていない場合は、trueが返ります。
     * @return プッシュ通知の送信許可
     */
    public boolean getPushPermission() {

        boolean bz_org_push = mPrefs.getBoolean(NBSDK_PREF_USE_PUSH, true);
        return bz_org_push;
    }

    /**
     * ロケーションを利用しての入域通知の許可を取得する。
     * setPermissionメソッドで設定したLocationの送信可能フラグを取得し返します。
     * 本SDKを初回アプリ起動後、
     * setPermissionが一度も呼び出されていない場合は、trueが返ります。
     * @return ロケーションを利用しての入域通知の許可
     */
    public boolean getLocationPermission() {

        boolean bz_org_push = mPrefs.getBoolean(NBSDK_PREF_USE_LOCATION, true);
        return bz_org_push;
    }

    /**
     * ロケーションの更新間隔を取得する。
     * @return ロケーションの更新間隔(ミリ秒)
     */
    long getLocationUpdateInterval() {
        return mLocationUpdateInterval;
    }

    /**
     * ユーザ情報設定
     * 既に設定されているユーザデータが差分がない場合、
     * 本メソッドは呼び出してもContentサーバへの通信は発生しません。
     * @param usr_data1 ユーザデータ1
     * @param usr_data2 ユーザデータ2
     * @param usr_data3 ユーザデータ3
     * @param usr_data4 ユーザデータ4
     * @param usr_data5 ユーザデータ5
     */
    public void setUserDatas(String usr_data1,
                             String usr_data2,
                             String usr_data3,
                             String usr_data4,
                             String usr_data5) {

        // Nulls become empty strings so they compare equal to an unset preference, which also
        // reads as empty; null and "" are therefore the same value here.
        if(null == usr_data1) {
            usr_data1 = "";
        }
        if(null == usr_data2) {
            usr_data2 = "";
        }
        if(null == usr_data3) {
            usr_data3 = "";
        }
        if(null == usr_data4) {
            usr_data4 = "";
        }
        if(null == usr_data5) {
            usr_data5 = "";
        }

        // 古いデータを取得
        String org_usr_data1 = mPrefs.getString(NBSDK_PREF_USER_DATA1, "");
        String org_usr_data2 = mPrefs.getString(NBSDK_PREF_USER_DATA2, "");
        String org_usr_data3 = mPrefs.getString(NBSDK_PREF_USER_DATA3, "");
        String org_usr_data4 = mPrefs.getString(NBSDK_PREF_USER_DATA4, "");
        String org_usr_data5 = mPrefs.getString(NBSDK_PREF_USER_DATA5, "");

        // 変更前後が等しい場合はなにもしない。
        if(org_usr_data1.equals(usr_data1)
                && org_usr_data2.equals(usr_data2)
                && org_usr_data3.equals(usr_data3)
                && org_usr_data4.equals(usr_data4)
                && org_usr_data5.equals(usr_data5)) {
            // Returning here skips both the preference write and the server request when all five
            // match, so calling twice with the same values sends only once.
            return;
        }

        // Prefsに保存
        SharedPreferences.Editor editor = mPrefs.startEdit();
        // All five keys are rewritten, unchanged ones included, so the stored values always mirror
        // the last request.
        mPrefs.putString(editor, NBSDK_PREF_USER_DATA1, usr_data1);
        mPrefs.putString(editor, NBSDK_PREF_USER_DATA2, usr_data2);
        mPrefs.putString(editor, NBSDK_PREF_USER_DATA3, usr_data3);
        mPrefs.putString(editor, NBSDK_PREF_USER_DATA4, usr_data4);
        mPrefs.putString(editor, NBSDK_PREF_USER_DATA5, usr_data5);
        mPrefs.endEdit(editor);

        // サーバーに送信
        List<ModelSendUpdUsrReq> list = new ArrayList<ModelSendUpdUsrReq>();

        ModelSendUpdUsrReq rcvReq = new ModelSendUpdUsrReq();
        rcvReq.usr_data1 = usr_data1;
        rcvReq.usr_data2 = usr_data2;
        rcvReq.usr_data3 = usr_data3;
        rcvReq.usr_data4 = usr_data4;
        rcvReq.usr_data5 = usr_data5;

        list.add(rcvReq);

        // The queued request holds all five values, not only the changed ones.
        mApi.doUpdUsr(list);
    }

    /**
     * ユーザ情報設定
     * 既に設定されているユーザデータが差分がない場合、
     * 本メソッドは呼び出してもContentサーバーへの通信は発生しません。
     * @param usr_datas ユーザ情報の配列
     */
    public void setUserDatas(String[] usr_datas) {

        // A null array clears all five fields through the null-to-empty rule of the five-argument
        // overload.
        if(null == usr_datas) {
            setUserDatas(null, null, null, null, null);
            return;
        }

        // UserDataの設定処理
        String[] data = new String[5];
        // Entries past the fifth are ignored and missing ones stay null, becoming empty strings;
        // e.g. {"a","b"} sets data1 "a", data2 "b" and the other three to "".
        int max = 5;
        if(usr_datas.length < 5) {
            max = usr_datas.length;
        }
        for(int i = 0; i < max; i++) {
            data[i] = usr_datas[i];
        }

        setUserDatas(data[0], data[1], data[2], data[3], data[4]);
    }

    /**
     * 端末に保存されているユーザ情報を取得
     * @return ユーザデータ1〜5の配列
     */
    public String[] getUserDatas() {
        // Returns a new array on each call in data1 to data5 order; unset fields come back as
        // empty strings.
        return new String[]{
                mPrefs.getString(NBSDK_PREF_USER_DATA1, ""),
                mPrefs.getString(NBSDK_PREF_USER_DATA2, ""),
                mPrefs.getString(NBSDK_PREF_USER_DATA3, ""),
                mPrefs.getString(NBSDK_PREF_USER_DATA4, ""),
                mPrefs.getString(NBSDK_PREF_USER_DATA5, "")};
    }

    /**
     * ユーザ情報を取得
     * ユーザ情報取得APIをコールし、サーバから返されるユーザデータ及び、お気に入りのランドマークを取得し、SDKが持つユーザ情報を更新します。
     * 取得が完了すると、コールバックにあるresultに、結果コードが設定されます。
     * 結果が返って来なければコールバックのresultはnullになります。
     */
    public void getUserDatas(final GetUserDatasCallback callback) {

        // A null callback throws NullPointerException before any request is made.
        if(null == callback) {
            throw new NullPointerException("Callback is null.");
        }

        // サーバーに送信
        mApi.doGetUsr(new ApiController.ApiCallbackListener() {

            @Override
            public void onCallBack(ModelReceiveBase data) {

                // A Gson with a date format is built for each response; here it only serialises
                // the favourites model.
                Gson gson = new GsonBuilder()
                        .setDateFormat("yyyy/MM/dd HH:mm:ss")
                        .create();

                // Anything but result "0" counts as failure, a null response included; the
                // callback then gets (null, null) and nothing is stored.
                if(null == data || TextUtils.isEmpty(data.result) || !data.result.equals("0")) {
                    // 送信エラー
                    if(null != callback) {
                        callback.onUserDataCallback(null, null);
                    }
                    return;
                } else {

                    // On success the response is cast to ModelReceiveGetUsr; a null or empty list
                    // is reported with the result code and null data, leaving the stored values
                    // untouched.
                    List<UserData> list = ((ModelReceiveGetUsr) data).response;
                    if((null == list) || list.isEmpty()) {
                        // data is nothing
                        if(null != callback) {
                            callback.onUserDataCallback(data.result, null);
                        }
                        return;
                    }
                    // Only the first UserData entry is used; any further entries are ignored.
                    UserData res = list.get(0);

                    // User data and favourites share one editor so endEdit applies them together;
                    // null server fields are stored as empty strings.
                    SharedPreferences.Editor editor = mPrefs.startEdit();

                    // ユーザデータ
                    mPrefs.putString(editor, NswBaaSManager.NBSDK_PREF_USER_DATA1, (res.usr_data1 != null) ? res.usr_data1 : "");
                    mPrefs.putString(editor, NswBaaSManager.NBSDK_PREF_USER_DATA2, (res.usr_data2 != null) ? res.usr_data2 : "");
                    mPrefs.putString(editor, NswBaaSManager.NBSDK_PREF_USER_DATA3, (res.usr_data3 != null) ? res.usr_data3 : "");
                    mPrefs.putString(editor, NswBaaSManager.NBSDK_PREF_USER_DATA4, (res.usr_data4 != null) ? res.usr_data4 : "");
                    mPrefs.putString(editor, NswBaaSManager.NBSDK_PREF_USER_DATA5, (res.usr_data5 != null) ? res.usr_data5 : "");

                    // お気に入り
                    ModelFavLandmarks favLandmarks = new ModelFavLandmarks();
                    // The favourites list is rebuilt from the server and replaces the local list;
                    // a null mylandmark yields an empty list, which clears the local favourites.
                    favLandmarks.lm_ids = new ArrayList<String>();

                    if(null != list.get(0).mylandmark) {

                        List<UserData.MyLandmark> myLandList = res.mylandmark;
                        for(UserData.MyLandmark myLand : myLandList) {
                            favLandmarks.lm_ids.add(myLand.lm_id);
                        }
                    }

                    String favLand = gson.toJson(favLandmarks, ModelFavLandmarks.class);
                    mPrefs.putString(editor, NswBaaSManager.NBSDK_PREF_FAVLANDMARKID, favLand);
                    mPrefs.endEdit(editor);

                    if(null != callback) {
                        // The callback runs after the preferences are saved, on the thread that
                        // ApiController delivers the response on.
                        callback.onUserDataCallback(data.result, res);
                    }
                }
            }
        });
    }

    /**
     * 最新ランドマーク情報を取得するコールバック
     * @param callback 取得ランドマーク情報をもったコールバック
     * @throws NullPointerException
     */
    public void getLandmarks(final GetLandmarksCallback callback) throws NullPointerException {

        if (null == callback) {
            throw new NullPointerException("Callback is null.");
        }

        //　サブスレットで非同期に取得処理を行う。
        try {
            // The sync update and the load run on a new thread so the caller is not blocked; the
            // callback runs on that background thread, not on the caller's.
            Thread th = new Thread(new Runnable() {

                @Override
                public void run() {

                    // 最新ランドマーク情報反映
                    getLandmarkController().SYNCUpdateLandmarkList();

                    // setでまとめて返却
                    List<Landmark> list = getLandmarkController().loadLandmarkList(true);
                    if (callback != null) {

                        HashSet<Landmark> data = null;
                        // A null or empty list is reported as null rather than an empty set, and
                        // duplicates collapse according to Landmark's equals and hashCode.
                        if (list != null && list.size() > 0) {
                            data = new HashSet<Landmark>(list);
                        }

                        callback.onLandmarkCallback(data);
                    }
                }
            });
            th.start();
        } catch (Exception e) {

            // Only a failure to create or start the thread lands here, and the callback then gets
            // null on the calling thread.
            callback.onLandmarkCallback(null);
        }
    }

    /**
     * 強制的に最新ランドマーク情報を取得するコールバック
     * 通常、最新のランドマーク情報は一定間隔ごとに取得を行うが、
     * 本APIでは取得間隔を無視して強制的に取得を行う。
     * そのため、ランドマーク情報が多い場合、端末やネットワークへの負荷に注意すること。
     * @param callback 取得ランドマーク情報をもったコールバック
     * @throws NullPointerException
     */
    public void getForceAllLandmarks(final GetLandmarksCallback callback) throws NullPointerException {

        if (null == callback) {
            throw new NullPointerException("Callback is null.");
        }

        //　サブスレットで非同期に取得処理を行う。
        try {
            // Same flow as getLandmarks, except that the sync step forces a full update; the load
            // passes true just as getLandmarks does.
            Thread th = new Thread(new Runnable() {

                @Override
                public void run() {

                    // 最新ランドマーク情報反映
                    getLandmarkController().SYNCUpdateForceAllLandmarkList();

                    // setでまとめて返却
                    List<Landmark> list = getLandmarkController().loadLandmarkList(true);
                    if (callback != null) {

                        HashSet<Landmark> data = null;
                        if (list != null && list.size() > 0) {
                            data = new HashSet<Landmark>(list);
                        }

                        callback.onLandmarkCallback(data);
                    }
                }
            });
            th.start();
        } catch (Exception e) {

            callback.onLandmarkCallback(null);
        }
    }

    /**
     * ランドマークのデータフォルダを取得する
     * @param landmarkId 取得したいランドマークID
     * @param callback ランドマークのデータフォルダのパスが格納されたコールバック
     * @throws NullPointerException
     */
    public void getLandmarkDataDir(String landmarkId, GetLandmarkDataDirCallback callback)
            throws NullPointerException {

        if(null == callback) {
            throw new NullPointerException("Callback is null.");
        }

        // landmarkId is passed on unchecked; only the callback is validated here.
        mLand.getLandmarkDataDir(landmarkId, callback);
    }

    /**
     * 最新のWiFi情報を取得するコールバック
     * @param callback WiFi情報を格納したコールバック
     * @throws NullPointerException
     */
    public void getWiFi(final GetWiFiCallback callback) throws NullPointerException {

        if(null == callback) {
            throw new NullPointerException("Callback is null.");
        }

        //　サブスレットで非同期に取得処理を行う。
        try {
            // Wi-Fi sync and load run on a separate thread, with the same null-for-empty rule and
            // callback thread as getLandmarks.
            Thread th = new Thread(new Runnable() {

                @Override
                public void run() {

                    // 最新WiFi情報反映
                    getWifiController().SYNCUpdateWifiList();

                    // setでまとめて返却
                    List<WiFi> list = getWifiController().loadWifiList();
                    if(callback != null) {

                        HashSet<WiFi> data = null;
                        if(list != null && list.size() > 0) {
                            data = new HashSet<WiFi>(list);
                        }

                        callback.onWiFiCallback(data);
                    }
                }
            });
            th.start();
        } catch(Exception e) {

            callback.onWiFiCallback(null);
        }
    }

    /**
     * 最新のBeacon情報を取得するコールバック
     * @param callback Beacon情報を格納したコールバック
     * @throws NullPointerException
     */
    public void getBeacons(final GetBeaconsCallback callback) throws NullPointerException {

        if(null == callback) {
            throw new NullPointerException("Callback is null.");
        }

        //　サブスレットで非同期に取得処理を行う。
        try {
            // Beacon sync and load follow the same pattern: background thread, null for an empty
            // result, null on a start failure.
            Thread th = new Thread(new Runnable() {

                @Override
                public void run() {

                    // 最新Beacon情報反映
                    getBeaconController().SYNCUpdateBeaconList();

                    // setでまとめて返却
                    List<Beacon> list = getBeaconController().loadBeaconList();

                    if(callback != null) {

                        HashSet<Beacon> data = null;
                        if(list != null && list.size() > 0) {
                            data = new HashSet<Beacon>(list);
                        }

                        callback.onBeaconCallback(data);
                    }
                }
            });
            th.start();
        } catch(Exception e) {

            callback.onBeaconCallback(null);
        }
    }

    /**
     * コンテキストの取得
     * @return
     */
    Context getContext() {
        return mContext;
    }

    /**
     * プリファレンスコントローラーの取得
     * @return
     */
    PrefsController getPrefsController() {
        // These lazy getters let package code reach a controller before init; each creates its
        // instance on first use and stores it in the shared static field, which init may replace
        // later.
        if(null == mPrefs) {
            mPrefs = new PrefsController(this);
        }
        return mPrefs;
    }

    /**
     * ランドマークコントローラーの取得
     * @return
     */
    LandmarkController getLandmarkController() {
        if(null == mLand) {
            mLand = new LandmarkController(this);
        }
        return mLand;
    }

    /**
     * BaaS通信コントローラーの取得
     * @return
     */
    ApiController getApiController() {
        // init always assigns a new ApiController, so a reference taken from this getter before
        // init points to a different instance than the one init sets up.
        if(null == mApi) {
            mApi = new ApiController(this);
        }
        return mApi;
    }

    /**
     * GCMコントローラーの取得
     * @return
     */
    GcmController getGcmController() {
        if(null == mGcm) {
            mGcm = new GcmController(this);
        }
        return mGcm;
    }

    /**
     * Beaconコントローラーの取得
     * @return
     */
    BeaconController getBeaconController() {
        if(null == mBeacon) {
            mBeacon = new BeaconController(this);
        }
        return mBeacon;
    }

    /**
     * WiFiコントローラーの取得
     * @return
     */
    WiFiController getWifiController() {
        if(null == mWifi) {
            mWifi = new WiFiController(this);
        }
        return mWifi;
    }

    /**
     * コンテントコントローラーの取得
     * @return
     */
    ContentController getContentController() {
        if(null == mContent) {
            mContent = new ContentController(this);
        }
        return mContent;
    }

    /**
     * リトライコントローラーの取得
     * @return
     */
    RetryController getRetryController() {
        if(null == mRetry) {
            mRetry = RetryController.getInstanse(this);
        }
        return mRetry;
    }

    /**
     * ビーコンマネージャーの取得
     * @return
     */
    public BeaconManager getBeaconManager() {
        // Not cached; BeaconManager.getInstance is handed this manager on every call.
        return BeaconManager.getInstance(this);
    }

    /**
     * ランドマーク情報の再チェックが必要かを判定する
     * @return true 前回チェックから一定間隔を過ぎている
     */
    boolean needCheckLandmark() {
        // Due when the current time is strictly after the last check plus six hours; e.g. a check
        // at 10:00 gives false until just after 16:00, and a stored 0 means the epoch plus six
        // hours, which is always past.
        long lastCheck = mPrefs.getLong(NBSDK_PREF_LANDMARK_CHECK_DATE, 0L);
        Date next = new Date(lastCheck + DATA_CHECK_INTERVAL);
        return new Date().after(next);
    }

    /**
     * Beacon情報の再チェックが必要かを判定する
     * @return true 前回チェックから一定間隔を過ぎている
     */
    boolean needCheckBeacon() {
        // Same six-hour rule, driven by the beacon check date.
        long lastCheck = mPrefs.getLong(NBSDK_PREF_BEACON_CHECK_DATE, 0L);
        Date next = new Date(lastCheck + DATA_CHECK_INTERVAL);
        return new Date().after(next);
    }

    /**
     * WiFi情報の再チェックが必要かを判定する
     * @return true 前回チェックから一定間隔を過ぎている
     */
    boolean needCheckWifi() {
        long lastCheck = mPrefs.getLong(NBSDK_PREF_WIFI_CHECK_DATE, 0L);
        Date next = new Date(lastCheck + DATA_CHECK_INTERVAL);
        return new Date().after(next);
    }

    /**
     * ランドマーク情報のチェック日時を現在時刻に更新する
     */
    void updateCheckLandmarkDate() {
        SharedPreferences.Editor editor = mPrefs.startEdit();
        // Stores the current time in epoch milliseconds, the unit that needCheckLandmark adds the
        // interval to.
        mPrefs.putLong(editor, NBSDK_PREF_LANDMARK_CHECK_DATE, new Date().getTime());
        mPrefs.endEdit(editor);
    }

    /**
     * Beacon情報のチェック日時を現在時刻に更新する
     */
    void updateCheckBeaconDate() {
        SharedPreferences.Editor editor = mPrefs.startEdit();
        mPrefs.putLong(editor, NBSDK_PREF_BEACON_CHECK_DATE, new Date().getTime());
        mPrefs.endEdit(editor);
    }

    /**
     * WiFi情報のチェック日時を現在時刻に更新する
     */
    void updateCheckWifiDate() {
        SharedPreferences.Editor editor = mPrefs.startEdit();
        mPrefs.putLong(editor, NBSDK_PREF_WIFI_CHECK_DATE, new Date().getTime());
        mPrefs.endEdit(editor);
    }

    /**
     * プッシュ通知からメッセージIDを取得する
     * @param intent PendingIntentにて受け取ったIntent
     * @return プッシュ通知のメッセージID
     */
    public String getMessageID(Intent intent) {
        if(null == intent) {
            // Intentが無効なので、nullを返す。
            return null;
        }

        // The parser returns a model or null, so a null intent and an unparsable payload both end
        // in a null result.
        ModelPush dto = PushMessageParser.parse(intent.getExtras());
        if(null == dto) {
            // Intentの値が無効なので、nullを返す。
            return null;
        }

        return dto.nb_mid;
    }

    /**
     * ランドマークのJSONを直接descriptionに入れるようにするかを設定する。
     * @param isDesc false (BaaSDKのJSONだけをセットする)
     *               true (BaaSDKのJSONとApp独自JSONのすべて
     *                     descriptionにセットする)
     */
    @Deprecated
    public void setLandmarkJsonToDescription(boolean isDesc) {
        // The lazy guard lets this setter work before init.
        if(null == mPrefs) {
            mPrefs = getPrefsController();
        }

        SharedPreferences.Editor editor = mPrefs.startEdit();
        mPrefs.putBoolean(editor, NBSDK_PREF_LM_JSON_TO_DESC_ENABLE, isDesc);
        mPrefs.endEdit(editor);
    }

    /**
     * コンテント一覧取得API
     * フィルタをもとにデータベースからコンデントのリストを即時取得する。
     * @param filter 取得したいContentのフィルタ
     * @return フィルタに合致したContentのリスト
     * @throws NullPointerException
     */
    public List<Content> getContents(GetContentsFilter filter) throws NullPointerException {
        if(null == filter) {
            throw new NullPointerException();
        }

        // Unlike getContentsRequest, this reads the local database synchronously on the calling
        // thread.
        PosmobDbDao dao = new PosmobDbDao(getContext());
        return dao.getContents(filter);
    }

    /**
     * コンテント一覧取得キャンセルAPI
     * コンテント一覧取得処理 で実行されたリクエストを、キャンセルする
     * @param filter 履歴から削除したいフィルター
     */
    public void cancelContentsRequest(GetContentsFilter filter) {
        // mContent is used directly, so this needs init; the filter is passed on unchecked.
        mContent.cancelContentsRequest(filter);
    }

    /**
     * コンテント一覧取得API
     * フィルタをもとにBaaSサーバーからコンデントのリストを取得する。
     * 取得が完了すると、コールバック内にContentのリストが取得される。
     * @param filter 取得したい条件のフィルタ
     * @param callback 取得したContentのリストをもつコールバック
     * @throws NullPointerException
     */
    public void getContentsRequest(GetContentsFilter filter, GetContentsCallback callback) throws NullPointerException {
        // Both arguments must be non-null; the fetch itself is done by ContentController.
        if(null == filter || null == callback) {
            throw new NullPointerException();
        }

        mContent.getContentsRequest(filter, callback);
    }

    /**
     * コンテント一覧削除API
     * 引数のコンテントIDに対応するコンテント情報を削除する。
     * @param contentIds 削除したいコンテントIDの一覧
     */
    public void deleteContents(String[] contentIds) {

        // Each id is removed from the content table and from the accept-push history, with new
        // DAOs for each id; a null array throws NullPointerException from the loop.
        for(String contentId : contentIds) {
            PosmobDbDao dao = new PosmobDbDao(getContext());
            dao.deleteContent(contentId);
            // HISTORYのテーブルも削除しちゃう。
            AcceptPushIdDao pushdao = new AcceptPushIdDao(getContext());
            pushdao.delete(contentId);
        }
    }

    /**
     * コンテントデータフォルダ取得API
     * 引数のコンテントIDに対応するコンテントデータフォルダパスを取得する。
     * @param contentId 指定したいコンテントID
     * @param callback コンテントデータフォルダパスが格納されたコールバック
     * @throws NullPointerException
     */
    public void getContentDataDir(String contentId, GetContentDataDirCallback callback) throws NullPointerException {
        if(null == callback) {
            throw new NullPointerException("Callback is null.");
        }

        mContent.getContentDataDir(contentId, callback);
    }

    /**
     * コンテント状態更新(利用回数増加)
     * コンテントの利用回数をリクエストのカウント分だけインクリメントする。
     * @param contentId 指定したいコンテントID
     * @param count リクエストで指定回数分増加させる。
     * @return true:設定成功 false:設定失敗（ContentIDが存在しないなど）
     */
    public boolean setContentUseCountIncrease(String contentId, int count) {
        // existContent returning exactly 1 is the only success case; any other value leaves the
        // row untouched and returns false.
        PosmobDbDao dao = new PosmobDbDao(getContext());

        // コンテントの存在チェック
        int ret = dao.existContent(contentId);
        if(ret == 1) {
            // count is passed on unchecked, zero or negative included.
            dao.setUseCountInc(contentId, count);
        }

        return (ret == 1) ? true : false;
    }

    /**
     * コンテント状態更新(削除済)
     * リクエストがtrueだった場合はSDK側で対象コンテントをリクエスト対象外、実行対象外にするようにする
     * @param contentId 指定したいコンテントID
     * @param isDisable true:削除済にする false:未削除とする。
     * @return true:設定成功 false:設定失敗（ContentIDが存在しないなど）
     */
    public boolean setContentDisable(String contentId, boolean isDisable) {
        PosmobDbDao dao = new PosmobDbDao(getContext());

        // コンテントの存在チェック
        int ret = dao.existContent(contentId);
        if(ret == 1) {
            dao.setDisable(contentId, isDisable);
        }

        return (ret == 1) ? true : false;
    }

    /**
     * コンテント状態更新(一時的無効期限変更)
     * 一時的無効期限を変更する。
     * @param contentId 指定したいコンテントID
     * @param limit 有効期限の指定
     * @return true:設定成功 false:設定失敗（ContentIDが存在しないなど）
     */
    public boolean setContentTmpDisableDate(String contentId, Date limit) {
        PosmobDbDao dao = new PosmobDbDao(getContext());

        // コンテントの存在チェック
        int ret = dao.existContent(contentId);
        if(ret == 1) {
            // limit is stored as epoch milliseconds; a null limit throws NullPointerException only
            // when the content exists, since getTime is reached only then.
            dao.setTmpDisableDate(contentId, limit.getTime());
        }

        return (ret == 1) ? true : false;
    }

    /**
     * ランドマーク情報取得
     * 引数のランドマークIDに対応するランドマークの情報を取得する。
     * @param landmarkId 指定したいランドマークID
     * @return landmarkIdに対応するランドマークの情報
     */
    public Landmark getLandmarkFromId(String landmarkId) {
        // Null and empty ids return null without opening the database.
        if(null == landmarkId || TextUtils.isEmpty(landmarkId)) {
            return null;
        }
        PosmobDbDao dao = new PosmobDbDao(mContext);
        Landmark ld = dao.getLandmark(landmarkId);
        return ld;
    }

    /**
     * ランドマーク検索
     * 引数の位置情報を中心点とし、引数のレンジの中にあるランドマークを全て検索して一覧で取得する。
     * @param latitude 緯度
     * @param longitude 経度
     * @param range 中心地からの範囲
     * @return 中心地からの範囲をもとに検索した結果
     */
    public List<Landmark> getLandmarkFromNearLocation(final double latitude, final double longitude, final float range) {

        // No argument checks; the coordinates and range go to the DAO unchanged.
        PosmobDbDao dao = new PosmobDbDao(mContext);
        List<Landmark> lmList = dao.getLandmarkFromNearLocation(latitude, longitude, range);
        return lmList;
    }

    /**
     * ランドマーク検索
     * 引数のランドマークの名前で一致するランドマークを全て検索して一覧で取得する。
     * @param name ランドマークの名前
     * @return ランドマークの名前をもとに検索した結果
     */
    public List<Landmark> getLandmarkFromName(String name) {
        // A null or empty name returns a new empty list, not null as getLandmarkFromId does.
        if(null == name || TextUtils.isEmpty(name)) {
            return new ArrayList<Landmark>();
        }
        PosmobDbDao dao = new PosmobDbDao(mContext);
        List<Landmark> lmList = dao.getLandmarkFromName(name);
        return lmList;
    }

    /**
     * ランドマーク検索
     * 引数のランドマークの説明で一致するランドマークを全て検索して一覧で取得する。
     * @param description ランドマークの説明
     * @return ランドマークの説明をもとに検索した結果
     */
    public List<Landmark> getLandmarkFromDescription(String description) {
        if(null == description || TextUtils.isEmpty(description)) {
            return new ArrayList<Landmark>();
        }
        PosmobDbDao dao = new PosmobDbDao(mContext);
        List<Landmark> lmList = dao.getLandmarkFromDescription(description);
        return lmList;
    }

    /**
     * ランドマーク検索
     * 引数のランドマークの種別IDで一致するランドマークを全て検索して一覧で取得する。
     * @param type ランドマークの種別ID
     * @return ランドマークの種別IDをもとに検索した結果
     */
    public List<Landmark> getLandmarkFromType(String type) {
        // The same empty-list rule holds for the description, type and tag searches.
        if(null == type || TextUtils.isEmpty(type)) {
            return new ArrayList<Landmark>();
        }
        PosmobDbDao dao = new PosmobDbDao(mContext);
        List<Landmark> lmList = dao.getLandmarkFromType(type);
        return lmList;
    }

    /**
     * ランドマーク検索
     * 引数のランドマークタグIDを持つランドマークを全て検索して一覧で取得する。
     * @param tagId ランドマークのタグID
     * @return ランドマークのタグIDをもとに検索した結果
     */
    public List<Landmark> getLandmarkFromTag(String tagId) {
        if(null == tagId || TextUtils.isEmpty(tagId)) {
            return new ArrayList<Landmark>();
        }
        PosmobDbDao dao = new PosmobDbDao(mContext);
        List<Landmark> lmList = dao.getLandmarkFromTag(tagId);
        return lmList;
    }

    /**
     * ランドマーク検索
     * 引数のランドマークコードから対応するランドマーク情報を取得する。
     * @param code ランドマークコード
     * @return ランドマークコードをもとに検索した結果
     */
    public Landmark getLandmarkFromLandmarkCode(String code) {
        // A null or empty code returns null, like getLandmarkFromId.
        if(null == code || TextUtils.isEmpty(code)) {
            return null;
        }
        PosmobDbDao dao = new PosmobDbDao(mContext);
        Landmark land = dao.getLandmarkFromLandmarkCode(code);
        return land;
    }

    /**
     * SDKのオープンモードの設定
     *
     * @param mode NBSDK_OPENMODE_DIALOG (0):ダイアログ表示の時。
     *             NBSDK_OPENMODE_DIRECT (1):本文のURL(リンク)を直接ブラウザで表示。
     * @throws IllegalArgumentException
     */
    public void setOpenMode(int mode) throws IllegalArgumentException {
        // Only 0 and 1 pass; any other int throws before any preference is touched.
        if(mode != NBSDK_OPENMODE_DIALOG
                && mode != NBSDK_OPENMODE_DIRECT) {
            // 不正な値が指定されました
            throw new IllegalArgumentException("mode が不正です。");
        }

        // Exceptions while writing are caught and ignored, so the caller gets no signal if the
        // mode was not saved.
        try{
            if(null == mPrefs) {
                mPrefs = getPrefsController();
            }

            SharedPreferences.Editor editor = mPrefs.startEdit();
            mPrefs.putInt(editor, NBSDK_PREF_OPEN_MODE, mode);
            mPrefs.endEdit(editor);
        } catch(Exception e) {

        }
    }

    /**
     * 端末内での連続受信防止策でMessageIDが端末に残っている場合、
     * 通知は表示されないので、アプリ側でブロードキャスト受信で
     * この値がtrueの場合、ダイアログを表示する
     * @param isDesc なし false(通知が表示されないだけ)
     *               あり true(通知が表示されなくてもダイアログ表示される)
     */
    public void setViolateDialogEnable(boolean isDesc) {
        if(null == mPrefs) {
            mPrefs = getPrefsController();
        }

        SharedPreferences.Editor editor = mPrefs.startEdit();
        mPrefs.putBoolean(editor, NBSDK_PREF_VIOLATE_DIALOG_ENABLE, isDesc);
        mPrefs.endEdit(editor);
    }

    /**
     * 通知表示時に使うカスタム通知クラスを設定します。
     * nullの場合は何もしません。
     * @param clzz カスタム通知のクラス
     */
    public void setCustomNotification(Class<? extends CustomNotification> clzz) {
        // A null class is ignored, which leaves any saved class in place.
        if(null != clzz) {
            if(null == mPrefs) {
                mPrefs = getPrefsController();
            }

            SharedPreferences.Editor editor = mPrefs.startEdit();
            mPrefs.putString(editor, NBSDK_PREF_NOTIFICATION_CUSTOM_VIEW, clzz.getName());
            mPrefs.endEdit(editor);
        }
    }

    /**
     * カスタム通知のタイトル文字列を設定する
     * @param usrData 設定するタイトル文字列
     */
    public void setCustomNotificationTitle(String usrData) {
        if(null == mPrefs) {
            mPrefs = getPrefsController();
        }

        SharedPreferences.Editor editor = mPrefs.startEdit();
        mPrefs.putString(editor, NBSDK_PREF_NOTIFICATION_CUSTOM_TITLE, usrData);
        mPrefs.endEdit(editor);
    }

    /**
     * カスタム通知の本文文字列を設定する
     * @param usrData 設定する本文文字列
     */
    public void setCustomNotificationMessage(String usrData) {
        if(null == mPrefs) {
            mPrefs = getPrefsController();
        }

        SharedPreferences.Editor editor = mPrefs.startEdit();
        mPrefs.putString(editor, NBSDK_PREF_NOTIFICATION_CUSTOM_MESSAGE, usrData);
        mPrefs.endEdit(editor);
    }

    /**
     * 通知を押下時に呼び出される起動Intentを設定する。
     * nullの場合は設定を解除する。
     * @param intent 起動Intent
     */
    public void setDefaultStartIntent(Intent intent) {
        try{
            if(null == mPrefs) {
                mPrefs = getPrefsController();
            }

            SharedPreferences.Editor editor = mPrefs.startEdit();

            // Intentはnullも許可する。
            if(null == intent) {
                // An empty string is the cleared state.
                mPrefs.putString(editor, NBSDK_PREF_DEFAULT_START_CLASS, "");
            } else {
                // Intent.toURI turns action, data, component and extras into one string that
                // Intent.parseUri can turn back into an Intent.
                mPrefs.putString(editor, NBSDK_PREF_DEFAULT_START_CLASS, intent.toURI());
            }
            mPrefs.endEdit(editor);

        } catch(Exception e) {

        }
    }

	/**
	 * [ログ送信] カウンティングAPI
	 * @param pubMessageID Publish-Message-ID
	 * @param landmarkID ランドマークID
	 * @param conndevID コンデションデバイスID
	 * @param countingState 状態コード(1〜5、送信時に10を加算する)
	 * @throws IllegalArgumentException
     */
    public void sendCounting(String pubMessageID, String landmarkID, int conndevID, int countingState) throws IllegalArgumentException {

        // Pub-Message-IDのチェック
        if(pubMessageID == null || TextUtils.isEmpty(pubMessageID)) {
            // A null or empty message id throws before anything is queued.
            throw new IllegalArgumentException();
        }

        // 状態コードのチェック
        if(countingState < 1 || countingState > 5) {
            // countingState must lie in 1 to 5; any other value throws.
            throw new IllegalArgumentException();
        }

        // リスト送信
        List<ModelSendNtfLogReq> list = new ArrayList<ModelSendNtfLogReq>();

        ModelSendNtfLogReq dto = new ModelSendNtfLogReq();
        dto.pub_message_id = pubMessageID;
        // The sent value is offset by 10, so accepted states 1 to 5 go out as 11 to 15, e.g. 3
        // becomes 13.
        dto.state = countingState + 10;

        // The timestamp is formatted in GMT, whereas sendConndevLog uses the device's default time
        // zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        dto.date = dateFormat.format(new Date());

        // Both flags start true, so a null or empty landmark id passes through unchanged; only a
        // non-empty id missing from the database is blanked.
        boolean existLm = true;
        boolean existCd = true;

        PosmobDbDao dao = new PosmobDbDao(getContext());
        if(landmarkID != null && !TextUtils.isEmpty(landmarkID) && !dao.existLandmark(landmarkID)) {
            existLm = false;
        }
        // conndevID counts as known if it exists as a beacon or as a Wi-Fi entry; otherwise 0 is
        // sent.
        if(!dao.existBeacon(conndevID) && !dao.existWifi(conndevID)) {
            existCd = false;
        }

        // E.g. a landmark id absent from the database and an unknown conndev 7 send lm_id "" and
        // cn_id 0.
        dto.lm_id = existLm ? landmarkID : "";
        dto.cn_id = existCd ? conndevID : 0;

        list.add(dto);

        mApi.doNtfLog(list);
    }

    /**
     * [ログ送信] コンデンションデバイスログの自動出力の有効・無効を設定する。
     * @param enable true 自動ログ出力する false ログ出力しない
     */
    @Deprecated
    public void setAutoConndevLogEnabled(boolean enable) {
        if(null == mPrefs) {
            mPrefs = getPrefsController();
        }

        SharedPreferences.Editor editor = mPrefs.startEdit();
        mPrefs.putBoolean(editor, NBSDK_PREF_CONNDEV_LOG_ENABLE, enable);
        mPrefs.endEdit(editor);
    }

    /**
     * [ログ送信] コンデンションデバイスログ出力API (手動)
     * 引数のConnDevIDに対応するBeaconまたはWiFiの情報を付加して、ログをBaaSに送信する。
     * @param conndevID 送信したいConnDevID
     * @param event イベント
     * @param i1 付加情報1
     * @param i2 付加情報2
     * @param i3 付加情報3
     * @param i4 付加情報4
     * @throws IllegalArgumentException eventが空、またはConnDevIDが存在しない場合
     */
    public void sendConndevLog(int conndevID, String event, String i1, String i2, String i3, String i4) throws IllegalArgumentException {

        // A null or empty event throws before any lookup.
        if(TextUtils.isEmpty(event)) {
            throw new IllegalArgumentException("event is empty.");
        }

        PosmobDbDao dao = new PosmobDbDao(getContext());

        // BeaconID
        DetectBeaconFilter filter = new DetectBeaconFilter();
        // The id is looked up as a beacon first and tried as Wi-Fi only when no beacon matches; an
        // id matching neither throws.
        filter.setBeaconIds(new int[]{conndevID});
        List<Beacon> bc = dao.getBeacons(filter);
        if((null != bc) && (bc.size() > 0)) {
            // BC
            Beacon beacon = bc.get(0);

            // リスト送信
            List<ModelSendBcLogReq> list = new ArrayList<ModelSendBcLogReq>();

            ModelSendBcLogReq dto = new ModelSendBcLogReq();
            // The timestamp has millisecond precision and uses the default time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
            dto.time = dateFormat.format(new Date());
            dto.cdid = conndevID;
            // For beacons p1 to p3 carry uuid, major and minor as strings; the Wi-Fi branch puts
            // ssid and bssid in p1 and p2 and leaves p3 null.
            dto.p1 = beacon.uuid;
            dto.p2 = String.valueOf(beacon.majv);
            dto.p3 = String.valueOf(beacon.minv);
            dto.event = event;
            dto.i1 = i1;
            dto.i2 = i2;
            dto.i3 = i3;
            dto.i4 = i4;

            list.add(dto);

            mApi.doBcLog(list);
        } else {

            // WiFiID
            WiFi wifi = dao.getWifiFromID(conndevID);
            if(null == wifi) {
                throw new IllegalArgumentException("conndevId not exist.");
            }

            // リスト送信
            List<ModelSendBcLogReq> list = new ArrayList<ModelSendBcLogReq>();

            ModelSendBcLogReq dto = new ModelSendBcLogReq();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
            dto.time = dateFormat.format(new Date());
            dto.cdid = conndevID;
            dto.p1 = wifi.ssid;
            dto.p2 = wifi.bssid;
            dto.p3 = null;
            dto.event = event;
            dto.i1 = i1;
            dto.i2 = i2;
            dto.i3 = i3;
            dto.i4 = i4;

            list.add(dto);

            mApi.doBcLog(list);
        }
    }

    /**
     * SDKを初期化しているかどうかを返す。
     * Client-AppIDが空か判定し、
     * SDKを初期化しているかを判定し、値を返す。
     * @return SDK初期化されているかの判定
     */
    public boolean isRegistered() {
        // Goes through getPrefsController, so it works before init and returns false until an app
        // id is stored.
        String appid = getPrefsController().getString(NBSDK_PREF_CLIENT_APP_ID, "");
        return !TextUtils.isEmpty(appid);
    }

    /**
     *  Client-AppIDを取得します。
     *  SDK初期化の際に返されるAPP-IDがセットされている値を取得します。
     *  本メソッドは、APP-IDをリクエストに含むAPIを呼び出す際に使用してください。
     *  @return SDK初期化時に発行されたClient-App-ID
     */
    public String getClientAppId() {
        // Returns "" rather than null when no id is stored.
        String appid = getPrefsController().getString(NBSDK_PREF_CLIENT_APP_ID, "");
        return appid;
    }

    /**
     * 通知のIcon IDを設定します。
     * @param resID Resource IDを指定
     */
    public void setNotificationSmallIconID(int resID) {

        // Uses mPrefs without the lazy guard, so init or an earlier call that created the
        // preferences controller must come first.
        SharedPreferences.Editor editor = mPrefs.startEdit();
        mPrefs.putInt(editor, NBSDK_PREF_NOTIFICSTION_SMALL_ICON_ID, resID);
        mPrefs.endEdit(editor);
    }

    /**
     * 通知のLargeIconIDを設定します。
     * @param resID Resource IDを指定
     */
    public void setNotificationLargeIconID(int resID) {

        SharedPreferences.Editor editor = mPrefs.startEdit();
        mPrefs.putInt(editor, NBSDK_PREF_NOTIFICSTION_LARGE_ICON_ID, resID);
        mPrefs.endEdit(editor);
    }

    /**
     * 通知音のUri(URI)を設定します。
     * nullを渡すと空文字が保存されます。
     *
     * @param uri 通知音のUri
     */
    public void setNotificationSoundUri(Uri uri) {

        String uriStr = (uri == null) ? "" : uri.toString();
        SharedPreferences.Editor editor = mPrefs.startEdit();
        mPrefs.putString(editor, NBSDK_PREF_NOTIFICSTION_SOUND_URI, uriStr);
        mPrefs.endEdit(editor);
    }

    /**
     * バイブレートパターンを設定します。
     * nullが設定された場合は「NBSDK_VIBRATE_DONTUSE」が保存されます。
     */
    public void setNotificationVibratePattern(long[] pattern)
            throws IllegalArgumentException {

        // Each value is followed by the delimiter, e.g. {0, 300, 200} is stored as "0,300,200,";
        // an empty array throws.
        String val = "";
        if(null == pattern) {
            val = NBSDK_VIBRATE_DONTUSE;
        } else if(pattern.length <= 0) {
            throw new IllegalArgumentException("バイブレートパターンが不正です");
        } else {

            for(long i : pattern) {
                val += String.valueOf(i);
                val += NBSDK_VIBRATE_PATTERN_DELIMITER;
            }
        }

        SharedPreferences.Editor editor = mPrefs.startEdit();
        mPrefs.putString(editor, NBSDK_PREF_NOTIFICSTION_VIB_PATTERN, val);
        mPrefs.endEdit(editor);
    }

    /**
     * WiFi接続時のプッシュを有効にするかの設定
     * 有効にした場合、現在のネットワーク情報をブロードキャストで通知する。
     * @param isValid true: 有効 false: 無効
     */
    public void setEnableWiFiConnectPush(boolean isValid) {
        if(null == mPrefs) {
            mPrefs = getPrefsController();
        }

        SharedPreferences.Editor editor = mPrefs.startEdit();
        mPrefs.putBoolean(editor, NBSDK_PREF_WIFI_PUSH_ENABLE, isValid);
        mPrefs.endEdit(editor);

        // WiFi接続時の動作を起動する。
        if(isValid) {

            // WiFiの設定を行う。
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // No broadcast is sent when there is no connectivity service or no active network, but
            // the flag is still saved.
            if(cm != null) {
                NetworkInfo nw = cm.getActiveNetworkInfo();
                if(null != nw) {

                    Intent intent = new Intent(NswBaaSManager.NBSDK_WIFI_STATE_CHECK_ACTION);
                    // Sent to this app's package, so the manifest-declared WiFiStateReceiver gets it.
                    intent.setPackage(mContext.getPackageName());
                    // NetworkInfo is Parcelable, so it can travel as an Intent extra.
                    intent.putExtra("networkInfo", nw);
                    mContext.sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * バックグランドにビーコンスキャンを開始させます。
     * @param scanTime スキャン時間
     * @param scanInterval スキャン間隔
     * @return true: Serviceが起動された
     *         false: Serviceが起動されない（BLEが無効な端末）
     */
    public boolean startBackgroundBeaconScan(int scanTime, int scanInterval) {
        // Delegates without asking for a cache clear.
        return startBackgroundBeaconScan(scanTime, scanInterval, false);
    }

    @Deprecated
    public boolean startBackgroundBeaconScan(int scanTime, int scanInterval, boolean isClearCache) {

        // ビーコンサービス起動
        boolean ret = false;

        // Without BLE support nothing is saved or started and false is returned.
        boolean use_ble = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        if(use_ble) {

            if(null == mPrefs) {
                mPrefs = getPrefsController();
            }

            SharedPreferences.Editor editor = mPrefs.startEdit();

            // Scan time and interval are saved in one edit before anything starts.
            mPrefs.putInt(editor, NBSDK_PREF_BG_BEACON_SCAN_TIME, scanTime);
            mPrefs.putInt(editor, NBSDK_PREF_BG_BEACON_SCAN_INTERVAL, scanInterval);

            mPrefs.endEdit(editor);

            // From Android 8 (O) a job is started; older releases start BackgroundBeaconService by
            // explicit component, using ACTION_CLEAR_CACHE as the action when a cache clear is
            // asked for.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                if (isClearCache) {
                    BackgroundBeaconService2.clearCache();
                }
                BackgroundBeaconService2.startJob(mContext);
            } else {
                ComponentName cn = new ComponentName(mContext.getPackageName(), BackgroundBeaconService.class.getName());
                Intent intent = new Intent();
                intent.setComponent(cn);

                if (isClearCache) {
                    intent.setAction(BackgroundBeaconService.ACTION_CLEAR_CACHE);
                }

                mContext.startService(intent);
            }
            // true means a start was requested on a BLE device, not that scanning has begun.
            ret = true;
        }

        return ret;
    }

    /**
     * バックグランドのビーコンスキャン動作を停止します。
     */
    public void stopBackgroundBeaconScan() {

        // Picks the same mechanism by API level as startBackgroundBeaconScan, so the one that was
        // started is the one stopped.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            BackgroundBeaconService2.stopJob(mContext);
        } else {
            ComponentName cn = new ComponentName(mContext.getPackageName(), BackgroundBeaconService.class.getName());
            Intent intent = new Intent();
            intent.setComponent(cn);

            mContext.stopService(intent);
        }
    }

    /**
     * バックグランドのビーコン再取得時間を設定します。
     * @param interval ミリ秒
     */
    public void setBackgroundBeaconRegetTime(long interval) {

        // The interval is stored as given, with no range check, and mPrefs must already exist.
        SharedPreferences.Editor editor = mPrefs.startEdit();
        mPrefs.putLong(editor, NBSDK_PREF_BG_BEACON_REGET_TIME, interval);
        mPrefs.endEdit(editor);

    }

    /**
     * 通知タップ時の動作で、本文URLをブラウザで直接開くかの設定フラグ
     * @param enabled true ブラウザで開く
     *                false ブラウザで直接開かない
     */
    public void setBrowserDirectOpen(boolean enabled) {

        if(null == mPrefs) {
            mPrefs = getPrefsController();
        }

        SharedPreferences.Editor editor = mPrefs.startEdit();
        mPrefs.putBoolean(editor, NBSDK_PREF_BROWSER_DIRECT_OPEN, enabled);
        mPrefs.endEdit(editor);
    }

    /**
     * 保存されているお気に入りランドマークIDの一覧を返却する
     * @return お気に入りランドマークID
     */
    public String[] getFavoriteLandmarkIds() {

        // Gson returns null for the empty default string, which is replaced below by an empty
        // list.
        String favJson = mPrefs.getString(NBSDK_PREF_FAVLANDMARKID, "");

        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy/MM/dd HH:mm:ss")
                .create();

        ModelFavLandmarks land = gson.fromJson(favJson, ModelFavLandmarks.class);
        if(null == land) {
            land = new ModelFavLandmarks();
            land.lm_ids = new ArrayList<String>();
        }

        // データベーに存在しないランドマークは除外する。
        PosmobDbDao dao = new PosmobDbDao(getContext());
        // Ids missing from the local database are dropped from the returned array only; the stored
        // JSON is not rewritten.
        for(Iterator<String> it = land.lm_ids.iterator(); it.hasNext();) {
            boolean ret = dao.existLandmark(it.next());
            if(!ret) {
                it.remove();
            }
        }

        // toArray with an empty array allocates a new array of the right size.
        String[] ret = new String[]{};
        ret = land.lm_ids.toArray(ret);
        return ret;
    }

    /**
     * お気に入りにランドマークIDをセット
     * 引数のランドマークが存在しない場合は、falseを返す。
     * @param landmarkID 該当のランドマークID
     * @return true:更新した
     *         false:更新しない
     */
    @Deprecated
    public boolean addFavoriteLandmarkEc(String appId, String token, String deviceId, String appVersion, String osVersion, String landmarkID, String shop_code, String apiToken, String userID, final FavoriteCallbackEc cb) {
        // lm_idから指定されたランドマークID存在チェック
        PosmobDbDao dao = new PosmobDbDao(getContext());
        // Returns false at once when the landmark is unknown locally, and nothing is sent then.
        boolean ret = dao.existLandmark(landmarkID);
        if(!ret) {
            return false;
        }

        String favJson = mPrefs.getString(NBSDK_PREF_FAVLANDMARKID, "");

        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy/MM/dd HH:mm:ss")
                .create();

        // Prefsから取出
        ModelFavLandmarks land = gson.fromJson(favJson, ModelFavLandmarks.class);

        if(null == land) {
            land = new ModelFavLandmarks();
            land.lm_ids = new ArrayList<String>();
        }

        // An id already in the list is not duplicated, but the request is still sent.
        if(!land.lm_ids.contains(landmarkID)) {
            land.lm_ids.add(landmarkID);
        }

        // The updated JSON is prepared now but saved only when the server answers "0", so a failed
        // request leaves local favourites unchanged.
        final String saveModel = gson.toJson(land, ModelFavLandmarks.class);

        // BaaSに送信する。
        List<ModelSendFavChgEcReq> list = new ArrayList<ModelSendFavChgEcReq>();

        // Kind 0 with a shop code is sent; the landmark id is used only for the local list.
        ModelSendFavChgEcReq fldmrk = new ModelSendFavChgEcReq();
        fldmrk.kind = 0;
        fldmrk.shop_code = shop_code;
        list.add(fldmrk);

        // リクエストBaaSくん
        mApi.doFavChgEc(appId, token, deviceId, appVersion, osVersion, list, apiToken, userID, new ApiController.ApiCallbackListener() {

            @Override
            public void onCallBack(ModelReceiveBase data) {

                if(null == data || TextUtils.isEmpty(data.result) || !data.result.equals("0")) {
                    // 送信エラー
                    String result = null;
                    String mess = null;
                    // On failure, the result code and first response message are passed on only
                    // when the reply is a ModelReceiveFavChgEc; a null reply gives (null, null).
                    if(data instanceof ModelReceiveFavChgEc) {
                        ModelReceiveFavChgEc ror = (ModelReceiveFavChgEc) data;
                        result = ror.result;
                        if((null != ror.response) && !ror.response.isEmpty()) {
                            mess = ror.response.get(0).message;
                        }
                    }
                    cb.onFailed(result, mess);
                } else {

                    SharedPreferences.Editor editor = mPrefs.startEdit();
                    mPrefs.putString(editor, NBSDK_PREF_FAVLANDMARKID, saveModel);
                    mPrefs.endEdit(editor);

                    cb.onSuccess();
                }
            }
        });
        // true means the request was queued, not that it succeeded; the outcome arrives through
        // cb.
        return true;
    }

    /**
     * お気に入りにランドマークIDをセット
     * 投げるだけ…コールバック無し。
     * ランドマークが存在しない場合と、既に登録済みの場合は何もしない。
     * @param landmarkID 該当のランドマークID
     */
    public void addFavoriteLandmark(String landmarkID) {
        // lm_idから指定されたランドマークID存在チェック
        PosmobDbDao dao = new PosmobDbDao(getContext());
        // A landmark unknown locally is ignored silently, with no request.
        boolean ret = dao.existLandmark(landmarkID);
        if(!ret) {
            return;
        }

        String favJson = mPrefs.getString(NBSDK_PREF_FAVLANDMARKID, "");

        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy/MM/dd HH:mm:ss")
                .create();

        // Prefsから取出
        ModelFavLandmarks land = gson.fromJson(favJson, ModelFavLandmarks.class);

        if(null == land) {
            land = new ModelFavLandmarks();
            land.lm_ids = new ArrayList<String>();
        }

        // This version saves locally first and sends only when the id is new, so re-adding an
        // existing favourite sends nothing and a server failure does not undo the local save.
        if(!land.lm_ids.contains(landmarkID)) {
            land.lm_ids.add(landmarkID);

            SharedPreferences.Editor editor = mPrefs.startEdit();
            mPrefs.putString(editor, NBSDK_PREF_FAVLANDMARKID, gson.toJson(land, ModelFavLandmarks.class));
            mPrefs.endEdit(editor);

            // BaaSに送信する。
            List<ModelSendFavChgReq> list = new ArrayList<ModelSendFavChgReq>();

            ModelSendFavChgReq fldmrk = new ModelSendFavChgReq();
            fldmrk.kind = 0;
            fldmrk.lm_id = landmarkID;
            list.add(fldmrk);

            // リクエストBaaSくん
            mApi.doFavChg(list);
        }
    }

    /**
     * お気に入りにランドマークIDをセット
     * 引数のランドマークが存在しない場合は、falseを返す。
     * @param landmarkID 該当のランドマークID
     * @param cb ランドマーク登録成否のコールバック
     * @return true:更新した
     *         false:更新しない
     */
    public boolean addFavoriteLandmark(String landmarkID, final FavoriteCallback cb) {
        // lm_idから指定されたランドマークID存在チェック
        PosmobDbDao dao = new PosmobDbDao(getContext());
        boolean ret = dao.existLandmark(landmarkID);
        if(!ret) {
            return false;
        }

        String favJson = mPrefs.getString(NBSDK_PREF_FAVLANDMARKID, "");

        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy/MM/dd HH:mm:ss")
                .create();

        // Prefsから取出
        ModelFavLandmarks land = gson.fromJson(favJson, ModelFavLandmarks.class);

        if(null == land) {
            land = new ModelFavLandmarks();
            land.lm_ids = new ArrayList<String>();
        }

        // The request goes out even if the id is already a favourite; the local list is saved only
        // after result "0".
        if(!land.lm_ids.contains(landmarkID)) {
            land.lm_ids.add(landmarkID);
        }

        final String saveModel = gson.toJson(land, ModelFavLandmarks.class);

        // BaaSに送信する。
        List<ModelSendFavChgReq> list = new ArrayList<ModelSendFavChgReq>();

        ModelSendFavChgReq fldmrk = new ModelSendFavChgReq();
        fldmrk.kind = 0;
        fldmrk.lm_id = landmarkID;
        list.add(fldmrk);

        // リクエストBaaSくん
        mApi.doFavChg(list, new ApiController.ApiCallbackListener() {

            @Override
            public void onCallBack(ModelReceiveBase data) {

                // Any result other than "0", a null reply included, calls cb.onFailed and keeps
                // the previous local list.
                if(null == data || TextUtils.isEmpty(data.result) || !data.result.equals("0")) {
                    // 送信エラー
                    cb.onFailed();
                } else {

                    SharedPreferences.Editor editor = mPrefs.startEdit();
                    mPrefs.putString(editor, NBSDK_PREF_FAVLANDMARKID, saveModel);
                    mPrefs.endEdit(editor);

                    cb.onSuccess();
                }
            }
        });
        return true;
    }

    /**
     * お気に入りからランドマークIDを削除
     * 投げるだけ…コールバック無し。
     * 登録されていない場合は何もしない。
     * @param landmarkID 該当のランドマークID
     */
    public void removeFavoriteLandmark(String landmarkID) {

        // No database check here, so an id whose landmark was already deleted locally can still be
        // removed.
        String favJson = mPrefs.getString(NBSDK_PREF_FAVLANDMARKID, "");

        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy/MM/dd HH:mm:ss")
                .create();

        // Prefsから取出
        ModelFavLandmarks land = gson.fromJson(favJson, ModelFavLandmarks.class);

        if(null == land) {
            land = new ModelFavLandmarks();
            land.lm_ids = new ArrayList<String>();
        }

        // Only an id present in the stored list leads to a save and a request with kind 1.
        if(!land.lm_ids.contains(landmarkID)) {
            return;
        }
        // remove(Object) takes out only the first matching entry.
        land.lm_ids.remove(landmarkID);

        SharedPreferences.Editor editor = mPrefs.startEdit();
        mPrefs.putString(editor, NBSDK_PREF_FAVLANDMARKID, gson.toJson(land, ModelFavLandmarks.class));
        mPrefs.endEdit(editor);

        // BaaSに送信する。
        List<ModelSendFavChgReq> list = new ArrayList<ModelSendFavChgReq>();

        ModelSendFavChgReq fldmrk = new ModelSendFavChgReq();
        fldmrk.kind = 1;
        fldmrk.lm_id = landmarkID;
        list.add(fldmrk);

        // リクエストBaaSくん
        mApi.doFavChg(list);
    }

    /**
     * お気に入りからランドマークIDを削除
     * 引数のランドマークが存在しない場合は、falseを返す。
     * @param landmarkID 該当のランドマークID
     * @param cb ランドマーク削除成否のコールバック
     * @return true:更新した
     *         false:更新しない
     */
    public boolean removeFavoriteLandmark(String landmarkID, final FavoriteCallback cb) {
        // lm_idから指定されたランドマークID存在チェック
        PosmobDbDao dao = new PosmobDbDao(getContext());
        // Unlike the removal without a callback, this needs the landmark to exist locally and
        // returns false otherwise.
        boolean ret = dao.existLandmark(landmarkID);
        if(!ret) {
            return false;
        }

        String favJson = mPrefs.getString(NBSDK_PREF_FAVLANDMARKID, "");

        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy/MM/dd HH:mm:ss")
                .create();

        // Prefsから取出
        ModelFavLandmarks land = gson.fromJson(favJson, ModelFavLandmarks.class);

        if(null == land) {
            land = new ModelFavLandmarks();
            land.lm_ids = new ArrayList<String>();
        }

        // The request is sent even when the id was not a favourite.
        if(land.lm_ids.contains(landmarkID)) {
            land.lm_ids.remove(landmarkID);
        }

        // The snapshot is taken before the request, so on success the stored list becomes this
        // snapshot, whatever else was saved in between.
        final String saveModel = gson.toJson(land, ModelFavLandmarks.class);

        // BaaSに送信する。
        List<ModelSendFavChgReq> list = new ArrayList<ModelSendFavChgReq>();

        ModelSendFavChgReq fldmrk = new ModelSendFavChgReq();
        fldmrk.kind = 1;
        fldmrk.lm_id = landmarkID;
        list.add(fldmrk);

        // リクエストBaaSくん
        mApi.doFavChg(list, new ApiController.ApiCallbackListener() {

            @Override
            public void onCallBack(ModelReceiveBase data) {

                if(null == data || TextUtils.isEmpty(data.result) || !data.result.equals("0")) {
                    // 送信エラー
                    cb.onFailed();
                } else {

                    SharedPreferences.Editor editor = mPrefs.startEdit();
                    mPrefs.putString(editor, NBSDK_PREF_FAVLANDMARKID, saveModel);
                    mPrefs.endEdit(editor);

                    cb.onSuccess();
                }
            }
        });
        return true;
    }

    /**
     * お気に入りからランドマークIDを削除
     * 引数のランドマークが存在しない場合は、falseを返す。
     * @param landmarkID 該当のランドマークID
     * @return true:更新した
     *         false:更新しない
     */
    @Deprecated
    public boolean removeFavoriteLandmarkEc(String appId, String token, String deviceId, String appVersion, String osVersion, String landmarkID, String shop_code, String apiToken, String userID, final FavoriteCallbackEc cb) {
        // lm_idから指定されたランドマークID存在チェック
        PosmobDbDao dao = new PosmobDbDao(getContext());
        boolean ret = dao.existLandmark(landmarkID);
        if(!ret) {
            return false;
        }

        String favJson = mPrefs.getString(NBSDK_PREF_FAVLANDMARKID, "");

        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy/MM/dd HH:mm:ss")
                .create();

        // Prefsから取出
        ModelFavLandmarks land = gson.fromJson(favJson, ModelFavLandmarks.class);

        if(null == land) {
            land = new ModelFavLandmarks();
            land.lm_ids = new ArrayList<String>();
        }

        if(land.lm_ids.contains(landmarkID)) {
            land.lm_ids.remove(landmarkID);
        }

        final String saveModel = gson.toJson(land, ModelFavLandmarks.class);

        // BaaSに送信する。
        List<ModelSendFavChgEcReq> list = new ArrayList<ModelSendFavChgEcReq>();

        ModelSendFavChgEcReq fldmrk = new ModelSendFavChgEcReq();
        // Kind 1 marks removal and the shop code names the entry, matching kind 0 in
        // addFavoriteLandmarkEc.
        fldmrk.kind = 1;
        fldmrk.shop_code = shop_code;
        list.add(fldmrk);

        // リクエストBaaSくん
        mApi.doFavChgEc(appId, token, deviceId, appVersion, osVersion, list, apiToken, userID, new ApiController.ApiCallbackListener() {

            @Override
            public void onCallBack(ModelReceiveBase data) {

                if(null == data || TextUtils.isEmpty(data.result) || !data.result.equals("0")) {
                    // 送信エラー
                    String result = null;
                    String mess = null;
                    if(data instanceof ModelReceiveFavChgEc) {
                        ModelReceiveFavChgEc ror = (ModelReceiveFavChgEc) data;
                        result = ror.result;
                        if((null != ror.response) && !ror.response.isEmpty()) {
                            mess = ror.response.get(0).message;
                        }
                    }
                    cb.onFailed(result, mess);
                } else {

                    SharedPreferences.Editor editor = mPrefs.startEdit();
                    mPrefs.putString(editor, NBSDK_PREF_FAVLANDMARKID, saveModel);
                    mPrefs.endEdit(editor);

                    cb.onSuccess();
                }
            }
        });
        // Returns true once the request is queued; the outcome comes through cb.
        return true;
    }
}
