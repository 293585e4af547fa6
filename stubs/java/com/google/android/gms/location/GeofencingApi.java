/*
 * Stand-in for com.google.android.gms.location.GeofencingApi of Google Play services location (the GoogleApiClient
 * form): keeps the registered fences per PendingIntent, follows the device's location from Android's
 * LocationManager and sends the PendingIntent (with the GeofencingEvent extras) when the location enters or leaves
 * a fence; on registration the initial trigger reports the fences the location is already in (or out of).
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GeofencingApi {

    private final Map<PendingIntent, Registration> registrations = new HashMap<>();
    private Context context;
    private android.location.LocationListener listener;

    GeofencingApi() {
    }

    private static final class Registration {
        final GeofencingRequest request;
        final Map<String, Boolean> inside = new HashMap<>();

        Registration(GeofencingRequest request) {
            this.request = request;
        }
    }

    /**
     * The result is always an immediate success, unlike Play services, which can fail the request
     * when geofencing is unavailable.
     */
    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                                           PendingIntent pendingIntent) {
        context = client.getContext().getApplicationContext();
        Registration registration = new Registration(request);
        registrations.put(pendingIntent, registration);
        Location location = LocationServices.lastKnownLocation(context);
        if (location != null) {
            for (Geofence fence : request.geofences) {
                boolean in = ((Geofence.CircleFence) fence).contains(location);
                registration.inside.put(fence.getRequestId(), in);
                int trigger = in ? GeofencingRequest.INITIAL_TRIGGER_ENTER : GeofencingRequest.INITIAL_TRIGGER_EXIT;
                if ((request.initialTrigger & trigger) != 0) {
                    notifyTransition(pendingIntent, (Geofence.CircleFence) fence, in);
                }
            }
        }
        if (listener == null) {
            listener = this::onLocation;
            LocationServices.requestUpdates(context, listener, Looper.getMainLooper());
        }
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        registrations.remove(pendingIntent);
        if (registrations.isEmpty() && listener != null) {
            LocationServices.removeUpdates(context, listener);
            listener = null;
        }
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    private synchronized void onLocation(Location location) {
        for (Map.Entry<PendingIntent, Registration> entry : registrations.entrySet()) {
            Registration registration = entry.getValue();
            for (Geofence fence : registration.request.geofences) {
                boolean in = ((Geofence.CircleFence) fence).contains(location);
                Boolean before = registration.inside.put(fence.getRequestId(), in);
                if (before != null && before != in) {
                    notifyTransition(entry.getKey(), (Geofence.CircleFence) fence, in);
                }
            }
        }
    }

    private void notifyTransition(PendingIntent pendingIntent, Geofence.CircleFence fence, boolean entered) {
        int transition = entered ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
        if ((fence.transitionTypes & transition) == 0) {
            return;
        }
        // Each transition sends one intent naming a single fence, while Play services may batch
        // several fences into one event.
        ArrayList<String> ids = new ArrayList<>();
        ids.add(fence.requestId);
        Intent fillIn = new Intent()
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, ids);
        try {
            pendingIntent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            // the receiver is gone: nothing to tell
        }
    }
}
