/*
 * Adapts a small LruCache to Volley's ImageLoader cache interface, keyed by image URL.
 */
package jp.co.valvilio.pointpartner.partnersdk;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;

public final class BitmapLruCache implements ImageLoader.ImageCache {

    /**
     * Without an overridden sizeOf, the limit of 5 counts entries, so at most five bitmaps stay
     * cached and the least recently used one is evicted first.
     */
    public final LruCache<String, Bitmap> cache = new LruCache<>(5);

    /*
     * ImageCache methods
     */

    @Override
    public final Bitmap getBitmap(String url) {
        return this.cache.get(url);
    }

    @Override
    public final void putBitmap(String url, Bitmap bitmap) {
        this.cache.put(url, bitmap);
    }
}
