/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of Google Play services maps: a marker image.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
