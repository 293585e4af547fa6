/*
 * Stand-in for com.google.android.gms.location.FusedLocationProviderApi of Google Play services location (the
 * GoogleApiClient form): locations from Android's LocationManager.
 */
package com.google.android.gms.location;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        return LocationServices.lastKnownLocation(client.getContext());
    }

    /**
     * The request is ignored: every update of every device provider is delivered, unlike Play
     * services, which applies the request's priority and intervals.
     */
    public synchronized PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                                     LocationListener listener, Looper looper) {
        android.location.LocationListener platformListener = listener::onLocationChanged;
        listeners.put(listener, platformListener);
        LocationServices.requestUpdates(client.getContext(), platformListener, looper);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    public synchronized PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener platformListener = listeners.remove(listener);
        if (platformListener != null) {
            LocationServices.removeUpdates(client.getContext(), platformListener);
        }
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }
}
