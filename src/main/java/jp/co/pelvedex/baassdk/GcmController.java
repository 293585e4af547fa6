/*
 * Decides whether the app must register its push token with the server, and starts that
 * registration on a new thread. needRegister reads three preference keys: the stored token, the
 * app versionCode saved at registration and the stored expiry time. GcmRegistRunnable writes the
 * same three keys, so it shares the key constants defined here.
 */
package jp.co.pelvedex.baassdk;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

final class GcmController {
    private static final String TAG = "GcmController";
    NswBaaSManager mManager=null;
    ApiController mApi=null;
    PrefsController mPrefs=null;


    static final String NBSDK_PREF_REGISTRATION_ID = "pref_registration_id";
    static final String NBSDK_PREF_REGISTTIME_APP_VERSION = "pref_registtime_app_version";
    static final String NBSDK_PREF_SERVER_EXPIRATION_TIME = "pref_server_expiration_time";
    /**
     * Seven days in milliseconds: 1000*60*60*24*7 = 604,800,000. That still fits in an int before
     * it is widened to long.
     */
    static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 60 * 60 * 24 * 7;

    GcmController(NswBaaSManager manager){
        mManager=manager;
        mApi=manager.getApiController();
        mPrefs=manager.getPrefsController();
    }


    /**
     * Returns the installed package's versionCode, or 0 when the package info cannot be found.
     */
    final int getAppVersion(){
        int appversion=0;
        try {
            PackageInfo packageInfo = mManager.getContext().getPackageManager().getPackageInfo(
                    mManager.getContext().getPackageName(), 0);
            appversion=packageInfo.versionCode;
        }catch(PackageManager.NameNotFoundException e){}
        return appversion;
    }

    /**
     * 有効期限の判定を行います。
     * @return 有効期限切れの場合 true
     */
    private boolean isRegistrationExpired(){
        // When no value is stored, the default -1 makes every current time count as expired.
        long expirationTime = mPrefs.getLong(NBSDK_PREF_SERVER_EXPIRATION_TIME, -1);
        return System.currentTimeMillis() > expirationTime;
    }

    private boolean needAddPush(String token){
        final String newegcmregistid = token;
        final String oldgcmregistid = mPrefs.getString(NBSDK_PREF_REGISTRATION_ID, "");
        return !newegcmregistid.equals(oldgcmregistid);
    }

    boolean needRegister(){
        // An empty or absent token forces registration before the version and expiry checks run.
        if(mPrefs.getString(NBSDK_PREF_REGISTRATION_ID, "").length() == 0) {
            return true;
        }

        // 有効期限判定
        final int oldappver = mPrefs.getInt(NBSDK_PREF_REGISTTIME_APP_VERSION, Integer.MIN_VALUE);
        // A missing stored version reads as Integer.MIN_VALUE, which differs from the 0 returned
        // on lookup failure, so it also forces registration.
        return (oldappver != getAppVersion()) || isRegistrationExpired();
    }


    void register(){
        new Thread(mRegistRunnable).start();
    }

    private Runnable mRegistRunnable = new GcmRegistRunnable(this);

}
