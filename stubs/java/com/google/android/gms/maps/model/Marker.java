/*
 * Stand-in for com.google.android.gms.maps.model.Marker of Google Play services maps: a marker the map keeps (and
 * shows as a view) until it is removed.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final String title;
    private final String snippet;
    private final Runnable onRemove;

    /** takes the options' values as they are now: the caller may reuse the options for the next marker */
    public Marker(MarkerOptions options, Runnable onRemove) {
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.onRemove = onRemove;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void remove() {
        onRemove.run();
    }
}
