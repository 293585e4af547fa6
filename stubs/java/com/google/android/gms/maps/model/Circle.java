/*
 * Stand-in for com.google.android.gms.maps.model.Circle of Google Play services maps (the app only removes circles;
 * it draws none).
 */
package com.google.android.gms.maps.model;

public final class Circle {

    private Circle() {
    }

    public void remove() {
    }
}
