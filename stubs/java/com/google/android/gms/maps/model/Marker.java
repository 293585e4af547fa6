/*
 * Stand-in for com.google.android.gms.maps.model.Marker of Google Play services maps: a marker the map keeps (and
 * shows as a view) until it is removed.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;
    private final Runnable onRemove;

    public Marker(MarkerOptions options, Runnable onRemove) {
        this.options = options;
        this.onRemove = onRemove;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public void remove() {
        onRemove.run();
    }
}
