/*
 * Volley ImageLoader that issues ThumbnailImageRequest, so thumbnails pass through its shared disk
 * cache, and that falls back to that cache when the network fails. Success and failure are
 * reported through onGetImageSuccess and onGetImageError under Volley's memory-cache key.
 */
package jp.co.zalvelio.android.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * サムネイルのキャッシュ付きImageLoader
 */
public class ThumbnailImageLoader extends ImageLoader {
   private final static String TAG = "ThumbnailImageLoader";

   private Context mContext;

   public ThumbnailImageLoader(Context context, RequestQueue queue, ImageLoader.ImageCache imageCache) {
      super(queue, imageCache);
      this.mContext = context;
   }

   /**
    * 通信エラー時はディスクキャッシュの画像で代替するリクエストを作る
    */
   @Override
   protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight, final ImageView.ScaleType scaleType, final String cacheKey) {
      // RGB_565 decodes at 2 bytes per pixel with no alpha channel.
      return new ThumbnailImageRequest(mContext, requestUrl, new Response.Listener<Bitmap>() {
         @Override
         public void onResponse(Bitmap response) {
            ThumbnailImageLoader.this.onGetImageSuccess(cacheKey, response);
         }
      }, maxWidth, maxHeight, Bitmap.Config.RGB_565, new Response.ErrorListener() {
         @Override
         public void onErrorResponse(VolleyError error) {
            // The disk key comes from the URL's last path segment rather than from cacheKey, which
            // also encodes the size limits. A cached file turns the error into a success.
            Bitmap bitmap = ThumbnailImageRequest.getBitmapCache(ThumbnailImageRequest.getKey(requestUrl));
            if (bitmap != null) {
               ThumbnailImageLoader.this.onGetImageSuccess(cacheKey, bitmap);
            } else {
               ThumbnailImageLoader.this.onGetImageError(cacheKey, error);
            }
         }
      });
   }
}
