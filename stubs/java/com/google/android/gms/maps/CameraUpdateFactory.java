/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory of Google Play services maps. Pixels are Web
 * Mercator pixels (256 per world width at zoom 0).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(position -> new CameraPosition(latLng, zoom));
    }

    /** moves the camera by the given pixels (x east, y south) */
    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        return new CameraUpdate(position -> {
            double degreesPerPixel = 360.0 / (256.0 * Math.pow(2, position.zoom));
            LatLng target = position.target;
            double latitude = target.latitude - yPixel * degreesPerPixel * Math.cos(Math.toRadians(target.latitude));
            return new CameraPosition(new LatLng(latitude, target.longitude + xPixel * degreesPerPixel), position.zoom);
        });
    }
}
