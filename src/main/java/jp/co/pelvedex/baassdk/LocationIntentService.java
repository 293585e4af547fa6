/*
 * Runs as a queued background job that refreshes the landmark, beacon and WiFi lists, gets the
 * device location and re-registers geofences around it. onHandleWork builds a GoogleApiClient and
 * polls for up to about 10 seconds for it to connect. It then takes the last known fix, or waits
 * up to about 30 seconds for a single update. addGeoFences removes earlier fences, ranks stored
 * landmarks by distance to that location, and registers up to 19 ENTER fences plus one "follow-up"
 * EXIT fence centred on the device. mIsRemoving and mLocation are set by callbacks on other
 * threads and polled by the worker thread, so both are volatile.
 */
package jp.co.pelvedex.baassdk;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocationIntentService extends JobIntentService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "LocationIntentService";

    /**
     * Caps the landmark fences only; the "follow-up" fence is added on top, so one request holds
     * at most 20 fences.
     */
    private static final int GEOFENCE_NUM_MAX = 19;  //ジオフェンス最大登録数

    /**
     * Set before the removal call and cleared by mRemoveGeofencesResultListener; the worker thread
     * spins on it in addGeoFences.
     */
    private volatile boolean mIsRemoving = false;
    /**
     * A new client is built in each onHandleWork call; addGeoFences only works while it is
     * connected.
     */
    private GoogleApiClient mGoogleApiClient = null;
    /**
     * Written by the LocationListener on the HandlerThread while the worker thread polls it.
     */
    private volatile Location mLocation = null;

    /**
     * The add result is ignored; nothing waits for registration to finish.
     */
    private ResultCallback<com.google.android.gms.common.api.Status> mAddGeofencesResultListener = new ResultCallback<com.google.android.gms.common.api.Status>() {
        @Override
        public void onResult(com.google.android.gms.common.api.Status status) {
            // 追加処理の結果は使用しない
        }
    };

    private ResultCallback<com.google.android.gms.common.api.Status> mRemoveGeofencesResultListener = new ResultCallback<com.google.android.gms.common.api.Status>() {
        @Override
        public void onResult(com.google.android.gms.common.api.Status status) {
            // Clears the flag whatever the status says, so a failed removal also ends the wait in
            // addGeoFences.
            mIsRemoving = false;
        }
    };

    // ジオフェンス追加処理
    private void addGeoFences(NswBaaSManager nsmGr, Location curLocation) {
        // mGoogleApiClient接続後のみ実行可能
        int nMutable = 0;

        // From API level S a PendingIntent must state its mutability, so FLAG_MUTABLE is added;
        // below S the flags stay 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            nMutable |= PendingIntent.FLAG_MUTABLE;
        }

        // 既存のジオフェンスを解除
        Intent geofenceIntent = new Intent(getApplicationContext(), GeofenceIntentService.class);

        // FLAG_NO_CREATE returns an existing matching intent or null and never creates one, so
        // fences aimed at GeofenceIntentService are removed only if such an intent already exists.
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, geofenceIntent, PendingIntent.FLAG_NO_CREATE | nMutable);
        if (pendingIntent != null) {
            LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, pendingIntent).setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
                @Override
                public void onResult(com.google.android.gms.common.api.Status status) {
                    // 削除処理の結果は使用しない
                }
            });;
        }

        // The same lookup is done for the broadcast to PosmobReceiver, which is also the target
        // that the new fences use.
        Intent jobIntent = PosmobReceiver.createGeofenceJobIntent(getApplicationContext());
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(getApplicationContext(), 0, jobIntent, nMutable | PendingIntent.FLAG_NO_CREATE);

        if (pendingIntent2 != null) {
            // Set before the removal call so that the callback's reset cannot happen first and
            // then be overwritten.
            mIsRemoving = true;

            LocationServices.GeofencingApi.removeGeofences(
                    mGoogleApiClient,
                    pendingIntent2
            ).setResultCallback(mRemoveGeofencesResultListener);

            // 削除完了を最大10秒待つ
            int termCount = 0;
            // Sleeps in 100 ms steps while termCount runs from 0 to 10000 inclusive, which is up
            // to 101 sleeps, about 10.1 s. An interrupt is swallowed and the loop keeps waiting.
            while (mIsRemoving && termCount <= 10000) {
                try {
                    Thread.sleep(100);
                    termCount += 100;
                } catch (InterruptedException ie) {

                }
            }

            // If removal did not report back in time, nothing new is registered.
            if (mIsRemoving) {
                return;
            }
        }

        // 全件取得
        List<Landmark> lmList = nsmGr.getLandmarkController().loadLandmarkList(false);
        // With no stored landmarks the method stops here, and any fences removed above stay
        // removed.
        if (lmList == null || lmList.size() <= 0) {
            return;
        }

        // 現在位置からの距離を計算
        double curLat = (curLocation.getLatitude() * java.lang.Math.PI) / 180.0;
        double curLon = (curLocation.getLongitude() * java.lang.Math.PI) / 180.0;
        for (Landmark landmark : lmList) {
            double lat = (landmark.lat * java.lang.Math.PI) / 180.0;
            double lon = (landmark.lon * java.lang.Math.PI) / 180.0;
            // The spherical law of cosines with an earth radius of 6378.137 km gives the
            // great-circle distance in metres; subtracting rad gives the distance to the
            // landmark's circle edge, which is negative inside it. Example: a point 0.01° of
            // latitude away gives 0.01·π/180·6378137 ≈ 1113 m, and with rad 100 the result is ≈
            // 1013.
            landmark.distance = (java.lang.Math.acos(java.lang.Math.sin(curLat) * java.lang.Math.sin(lat) + java.lang.Math.cos(curLat) * java.lang.Math.cos(lat) * java.lang.Math.cos(lon - curLon))) * 6378.137 * 1000.0 - landmark.rad;
        }

        // 距離順にソート
        Collections.sort(lmList, new NearComparator());

        // GEOFENCE_NUM_MAX件を超える分は切り捨て
        int geofenceCountMax = GEOFENCE_NUM_MAX;
        // The list is non-empty here, so geofenceCountMax ends between 1 and 19.
        if (geofenceCountMax > lmList.size()) {
            geofenceCountMax = lmList.size();
        }

        List<Geofence> geofences = new ArrayList<Geofence>();

        for (int i = 0; i < geofenceCountMax; i++) {
            Landmark lm = lmList.get(i);

            // 異常値チェック(緯度・経度)
            if (lm.lat > 90 || lm.lat < -90){
                // Out-of-range coordinates are skipped but still use up one of the
                // geofenceCountMax slots, so fewer fences may be registered.
                continue;
            }
            if (lm.lon > 180 || lm.lon < -180){
                continue;
            }

            // ジオフェンスを登録
            geofences.add(
                    createGeofence(lm.id,
                            lm.lat,
                            lm.lon,
                            lm.rad,
                            Geofence.NEVER_EXPIRE,
                            Geofence.GEOFENCE_TRANSITION_ENTER)
            );
        }

        // 基準点を再登録
        Landmark lm = lmList.get(geofenceCountMax - 1);
        // The follow-up radius is the last chosen landmark's edge distance plus its diameter.
        // Example: distance 1013 m and rad 100 give 1213 m. That landmark is used even when it was
        // skipped above for bad coordinates.
        double nFollowupDistance = lm.distance + (lm.rad * 2);
        geofences.add(
                createGeofence("follow-up",
                        curLocation.getLatitude(),
                        curLocation.getLongitude(),
                        (float)nFollowupDistance,
                        Geofence.NEVER_EXPIRE,
                        Geofence.GEOFENCE_TRANSITION_EXIT)
        );

        // When no broadcast intent existed, one is created with FLAG_UPDATE_CURRENT; otherwise the
        // one found earlier is reused.
        if (pendingIntent2 == null) {
            pendingIntent2 = PendingIntent.getBroadcast(getApplicationContext(), 0, jobIntent,
                    nMutable | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // ジオフェンスリクエストを構築
        GeofencingRequest request = new GeofencingRequest.Builder()
                .addGeofences(geofences)
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_EXIT)
                .build();

        // ジオフェンスリクエストを追加
        if (NswBaaSManager.isFineLocationPermissionGranted(this)) {
            // Fences are added only when fine location is granted; otherwise the method ends with
            // the old fences already removed.
            LocationServices.GeofencingApi.addGeofences(
                    mGoogleApiClient,
                    request,
                    pendingIntent2).setResultCallback(mAddGeofencesResultListener);
        }
    }

    // ジオフェンス生成
    private Geofence createGeofence(String key, double latitude, double longitude, float radius, long expiration, int transition) {
        return new Geofence.Builder()
                .setRequestId(key)
                .setTransitionTypes(transition)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(expiration)
                .build();
    }

    /**
     * Queues work under the job ID NBSDK_JOB_ID_LOCATION; JobIntentService then calls onHandleWork
     * on a worker thread.
     */
    static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, LocationIntentService.class, NswBaaSManager.NBSDK_JOB_ID_LOCATION, work);
    }

    /**
     * The connection callbacks do nothing; onHandleWork polls isConnected instead.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    /**
     * Returns true only if fine or coarse location is granted and, on API Q and above, background
     * location is granted too.
     */
    private boolean isPermissionGranted() {
        // 権限チェック
        boolean isAllGranted = false;
        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED)) {
            isAllGranted = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                }
            }
        }

        return isAllGranted;
    }

    @Override
    protected void onHandleWork(Intent intent) {

        HandlerThread ht = null;
        try {
            NswBaaSManager nsmMgr = NswBaaSManager.getInstanse(getApplicationContext());

            // The whole job is skipped when "pref_use_location" is false; it defaults to true.
            if (nsmMgr.getPrefsController().getBoolean("pref_use_location", true)) {
                // ビーコン、ランドマーク、WiFiをあらかじめ更新
                LandmarkController landmarkController = nsmMgr.getLandmarkController();
                // Each list is refreshed synchronously, and only when the manager reports that a
                // check is due, so addGeoFences reads current landmarks.
                if (nsmMgr.needCheckLandmark()) {
                    landmarkController.SYNCUpdateLandmarkList();
                }

                BeaconController beaconController = nsmMgr.getBeaconController();
                if (nsmMgr.needCheckBeacon()) {
                    beaconController.SYNCUpdateBeaconList();
                }

                WiFiController wifiController = nsmMgr.getWifiController();
                if (nsmMgr.needCheckWifi()) {
                    wifiController.SYNCUpdateWifiList();
                }

                mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();

                // The connection completes asynchronously, hence the polling loop below.
                mGoogleApiClient.connect();

                // 接続完了を最大10秒待つ
                int termCount = 0;
                // Polls the same way as the removal wait, for about 10.1 s at most.
                while (!mGoogleApiClient.isConnected() && termCount <= 10000) {
                    try {
                        Thread.sleep(100);
                        termCount += 100;
                    } catch (InterruptedException ie) {

                    }
                }

                if (mGoogleApiClient.isConnected()) {
                        // Reset so that a location from an earlier job is never reused.
                        mLocation = null;

                        if (!isPermissionGranted()) {
                            mGoogleApiClient.disconnect();
                            return;
                        }

                        // The last known fix is tried first; a live request is made only if it is
                        // null.
                        mLocation = LocationServices.FusedLocationApi.getLastLocation(
                                mGoogleApiClient);

                        if (mLocation == null) {
                            // 位置情報を１度取得
                            LocationListener locationListener = new LocationListener() {
                                @Override
                                public void onLocationChanged(Location location) {
                                    mLocation = location;
                                }
                            };

                            LocationRequest locationRequest = LocationRequest.create();
                            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                            // Asks for updates every second at balanced power, and the first
                            // callback ends the wait below.
                            locationRequest.setInterval(1000);

                            // The worker thread is about to block in sleep, so the listener needs
                            // its own looper on a separate thread to receive callbacks.
                            ht = new HandlerThread("HT");
                            ht.start();

                            LocationServices.FusedLocationApi.requestLocationUpdates(
                                    mGoogleApiClient,
                                    locationRequest,
                                    locationListener,
                                    ht.getLooper());

                            // 位置情報の取得を最大30秒待つ
                            int countMax = 0;
                            // Sleeps in 1 s steps while countMax runs from 0 to 30000 inclusive,
                            // up to 31 waits.
                            while (mLocation == null && countMax <= 30000) {
                                try {
                                    Thread.sleep(1000);
                                    countMax += 1000;
                                } catch (InterruptedException ie) {

                                }
                            }

                            // Updates are stopped and the thread quit whether or not a fix
                            // arrived.
                            ht.quit();
                            LocationServices.FusedLocationApi.removeLocationUpdates(
                                    mGoogleApiClient,
                                    locationListener);

                            // 位置情報が取得出来なかった場合
                            if (mLocation == null) {
                                mGoogleApiClient.disconnect();
                                return;
                            }
                        }

                        // Runs with the client still connected, which addGeoFences requires; the
                        // client is disconnected after it returns.
                        addGeoFences(nsmMgr, mLocation);
                        mGoogleApiClient.disconnect();
                } else {
                    mGoogleApiClient.disconnect();
                }
            }
        } catch (Exception ex) {
            // Any exception is logged, then the HandlerThread and the client are shut down. The
            // HandlerThread may already have been quit.
            Log.w(TAG, "Location work failed", ex);
            if (ht != null) {
                ht.quit();
            }
            if (mGoogleApiClient != null) {
                mGoogleApiClient.disconnect();
            }
        }
    }
}
