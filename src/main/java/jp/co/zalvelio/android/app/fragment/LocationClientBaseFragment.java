/*
 * Keeps a fused location connection while the fragment is resumed and gives subclasses helpers for
 * distance, last location and route launching. onResume builds the GoogleApiClient, provider and
 * callback once, then connects. onConnected starts any updates requested earlier. onPause stops
 * running updates, marks them pending and disconnects, so they restart after the next connection.
 * mConnected, mPendingUpdate and mUpdating carry this state between the lifecycle callbacks and
 * startLocationUpdates/stopLocationUpdates. Each update batch is reduced to its first fix and
 * passed to onLocationChanged, which subclasses override.
 */
package jp.co.zalvelio.android.app.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.math.BigDecimal;

import jp.co.zalvelio.android.app.utils.LogUtil;

/**
 * 位置情報取得用クライアントを持つFragment基底クラス
 */
public class LocationClientBaseFragment extends BaseFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    // 外部マップアプリ起動関連
    private static final String MAPS_PACKAGE = "com.google.android.apps.maps";
    private static final String MAPS_CLASS = "com.google.android.maps.MapsActivity";
    private static final String MAPS_SCHEME = "http";
    private static final String MAPS_AUTHORITY = "maps.google.com/maps";
    private static final String MAPS_PARAM_SRC = "saddr";
    private static final String MAPS_PARAM_DST = "daddr";
    private static final String MAPS_PARAM_HOW = "dirflg";

    // 位置情報取得の設定
    private static final LocationRequest REQUEST = LocationRequest.create()
                                                            .setInterval(5000)         // ５秒
                                                            .setFastestInterval(16)
                                                            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY); ///精度100

    // 現在値取得クライアント
    private GoogleApiClient mGoogleApiClient;

    private FusedLocationProviderClient mLocationProvider;
    private LocationCallback            mLocationCallback;

    private boolean mConnected     = false;
    /**
     * Set when startLocationUpdates runs before the client connects, or when onPause stops running
     * updates. onConnected starts the updates once and clears it.
     */
    private boolean mPendingUpdate = false;
    /**
     * Set while updates are requested from the provider.
     */
    private boolean mUpdating      = false;

    /**
     * Forwards only the first Location of each result to onLocationChanged; null or empty results
     * are dropped.
     */
    private LocationCallback createLocationCallback() {
        LocationCallback callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                if (locationResult != null) {
                    if (!locationResult.getLocations().isEmpty()) {
                        onLocationChanged(locationResult.getLocations().get(0));
                    }
                }
            }
        };
        return callback;
    }

    /**
     * Runs on every onResume but builds only once. The provider and callback are created together
     * with the client, so removeLocationUpdates later receives the same callback instance that
     * requestLocationUpdates registered.
     */
    private void setUpLocationClientIfNeeded() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            mLocationProvider = LocationServices.getFusedLocationProviderClient(getApplicationContext());
            mLocationCallback = createLocationCallback();
        }
    }

    /**
     * 対象位置情報と指定緯度・経度の距離を返却
     * @param lat
     * @param lng
     * @param location
     * @return 距離
     */
    protected double getDistance(double lat, double lng, Location location) {
        if (location != null) {
            Location preLocation = new Location("dst");
            preLocation.setLatitude(lat);
            preLocation.setLongitude(lng);
            preLocation.setAccuracy(100);
            float distance = location.distanceTo(preLocation);

            // distanceTo gives metres as a float. Going through String.valueOf keeps the float's
            // short decimal form, so 12.5f rounds half up to 13 rather than depending on its
            // binary expansion.
            BigDecimal bd = new BigDecimal(String.valueOf(distance));
            bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
            return bd.doubleValue();
        } else {
            // A missing location yields Double.MAX_VALUE, so it compares as farther than any real
            // distance.
            return Double.MAX_VALUE;
        }
    }

    /**
     * Does nothing, and never calls back, while the provider is not yet built, i.e. before the
     * first onResume. The permission check fails only when both fine and coarse location are
     * denied. Only the task's success is forwarded, and the Location passed on can be null when no
     * recent fix exists.
     */
    protected void getLastLocation(LastLocationCallback callback) {
        if (mLocationProvider != null) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // 位置情報の権限がない
                LogUtil.d(TAG, "failed to get location since no permission");
                if (callback != null) {
                    callback.onFailure();
                }
            } else {
                mLocationProvider.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (callback != null) {
                            callback.onReceiveLastLocation(location);
                        }
                    }
                });
            }
        }
    }

    /**
     * Opens directions from the last known position to lat,lng. Without permission or without a
     * known position, nothing is launched.
     */
    protected void launchMapsForRouteSearch(double lat, double lng) {
        getLastLocation(new LastLocationCallback() {
            @Override
            public void onReceiveLastLocation(Location location) {
                if (location != null) {
                    // Both points are formatted as latitude,longitude; for example, 35.68 and
                    // 139.76 give "35.68,139.76".
                    String saddr = location.getLatitude() + "," + location.getLongitude();
                    String daddr = lat + "," + lng;

                    Intent intent;
                    Uri.Builder builder = new Uri.Builder();
                    // Below API 33, the legacy directions URI with saddr, daddr and dirflg is sent
                    // explicitly to the Maps activity. From API 33, an implicit https directions
                    // URI with api=1, origin, destination and transit mode is used, so any app
                    // that handles it may open it.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        builder.scheme(MAPS_SCHEME).authority(MAPS_AUTHORITY);
                        builder.appendQueryParameter(MAPS_PARAM_SRC, saddr);
                        builder.appendQueryParameter(MAPS_PARAM_DST, daddr);
                        builder.appendQueryParameter(MAPS_PARAM_HOW, "r");

                        intent = new Intent(Intent.ACTION_VIEW, builder.build());
                        intent.setClassName(MAPS_PACKAGE, MAPS_CLASS);
                    }
                    else {
                        builder.scheme("https").authority("www.google.com");
                        builder.path("maps/dir/");
                        builder.appendQueryParameter("api", "1");
                        builder.appendQueryParameter("origin", saddr);
                        builder.appendQueryParameter("destination", daddr);
                        builder.appendQueryParameter("travelmode","transit");
                        intent = new Intent(Intent.ACTION_VIEW, builder.build());
                    }

                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "", e);
                    }
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    public void onConnected(Bundle bundle) {
        mConnected = true;
        if (mPendingUpdate) {
            startLocationUpdates();
            mPendingUpdate = false;
        }
    }

    /**
     * Failure and suspension only mark the client disconnected; starts requested afterwards are
     * deferred through mPendingUpdate.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        mConnected = false;
    }

    @Override
    public void onConnectionSuspended(int i) {
        mConnected = false;
    }

    /**
     * Empty here; subclasses override it to receive the first fix of each update batch.
     */
    public void onLocationChanged(Location location) {
        // 現在値が変わった際の処理
    }

    @Override
    public void onPause() {
        super.onPause();

        // 位置情報更新停止
        if (mLocationProvider != null && mUpdating) {
            mLocationProvider.removeLocationUpdates(mLocationCallback);
            mUpdating = false;
            // Marking the update pending makes the next onConnected, after onResume reconnects,
            // restart the updates that were running.
            mPendingUpdate = true;
        }
        if (mConnected) {
            if (mGoogleApiClient != null) {
                mGoogleApiClient.disconnect();
            }
            mConnected = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setUpLocationClientIfNeeded();
        // Returns before the connection exists; anything that needs the connection waits for
        // onConnected.
        mGoogleApiClient.connect();
    }

    /**
     * With no provider yet, the call is ignored entirely, not even deferred. While disconnected,
     * it only sets mPendingUpdate. Updates are delivered on the calling thread's Looper.
     */
    protected void startLocationUpdates() {
        if (mLocationProvider != null) {
            if (mConnected) {
                if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // 位置情報の権限がないので何もしない
                    LogUtil.d(TAG, "failed to request location since no permission");
                } else {
                    mLocationProvider.requestLocationUpdates(REQUEST, mLocationCallback, Looper.myLooper());
                    mUpdating = true;
                }
            } else {
                mPendingUpdate = true;
            }
        }
    }

    /**
     * Acts only while connected and leaves mPendingUpdate as it is, so a start deferred before
     * connection still runs in onConnected.
     */
    protected void stopLocationUpdates() {
        if (mLocationProvider != null) {
            if (mConnected) {
                mLocationProvider.removeLocationUpdates(mLocationCallback);
                mUpdating = false;
            }
        }
    }

    /**
     * Receives the outcome of getLastLocation. onReceiveLastLocation may get null, and onFailure
     * is called only when location permission is missing.
     */
    public interface LastLocationCallback {
        void onReceiveLastLocation(Location loc);
        void onFailure();
    }
}
