/*
 * Volley image request backed by one disk LRU cache that all instances share. The constructor
 * opens that cache once and, if a file for this URL's key exists, keeps its modification time so
 * that getHeaders sends If-Modified-Since. parseNetworkResponse answers a 304 from disk, or
 * decodes a new body and stores it under the same key. Keys come from getKey(String), so URLs that
 * end in the same file name share one entry.
 */
package jp.co.zalvelio.android.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * サムネイル画像をディスクキャッシュするImageRequest
 */
public class ThumbnailImageRequest extends ImageRequest {
   private static final String TAG = "ThumbnailImageRequest";

   // constant
   private static final String CACHE_DIR = "thumbnail";
   /**
    * With one value per entry the image is always index 0, which is stored in a file named key
    * plus ".0".
    */
   private static final int VALUE_COUNT = 1;
   private static final int APP_VERSION = 1;
   /**
    * 1024 * 1024 * 10 = 10,485,760 bytes before the least recently used entries are evicted.
    */
   private static final int DISK_CACHE_SIZE = 1024 * 1024 * 10;

   private long mLastModified = 0L;
   /**
    * Opened lazily under lock and left null if opening fails; getBitmapCache and
    * parseNetworkResponse then skip the disk.
    */
   private static DiskLruCache sDiskCache;

   private static final Object lock = new Object();

   public ThumbnailImageRequest(Context context, String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight, Bitmap.Config decodeConfig, Response.ErrorListener eListener, long
         lastModified) {
      super(url, listener, maxWidth, maxHeight, decodeConfig, eListener);
      File cacheDir = new File(context.getCacheDir(), CACHE_DIR);
      // The lock stops concurrent constructors from opening two caches over one directory.
      synchronized (lock) {
         if (sDiskCache == null) {
            if (!cacheDir.exists()) {
               cacheDir.mkdirs();
            }
            try {
               sDiskCache = DiskLruCache.open(cacheDir, APP_VERSION, VALUE_COUNT, DISK_CACHE_SIZE);
            } catch (IOException e) {
               LogUtil.w(TAG, e);
               sDiskCache = null;
            }
         }
      }
      String url1 = this.getKey();
      if (this.getKey() != null) {
         // Reads the entry file directly instead of through a snapshot. If the file is missing,
         // mLastModified stays 0 and no conditional header is sent.
         File file = new File(cacheDir, url1 + ".0");
         if (file.exists()) {
            mLastModified = file.lastModified();
         }
      }
   }

   public ThumbnailImageRequest(Context context, String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight, Bitmap.Config decodeConfig, Response.ErrorListener eListener) {
      this(context, url, listener, maxWidth, maxHeight, decodeConfig, eListener, 0L);
   }

   /**
    * 画像をキャッシュから取得する
    *
    * @param bitmapUrl キャッシュのキー
    * @return ビットマップデータ キャッシュがない場合はnullを返す
    */
   public static Bitmap getBitmapCache(String bitmapUrl) {
      // Static so that the loader's error path can call it. Returns null for a missing entry, an
      // IO error, or bytes BitmapFactory cannot decode.
      if (bitmapUrl == null || sDiskCache == null) {
         LogUtil.d(TAG, "key or cache is null.");
         return null;
      }
      Bitmap bitmap = null;
      DiskLruCache.Snapshot snapshot = null;
      try {
         snapshot = sDiskCache.get(bitmapUrl);
         if (snapshot == null) {
            return null;
         }
         InputStream inputStream = snapshot.getInputStream(0);
         if (inputStream != null) {
            bitmap = BitmapFactory.decodeStream(inputStream);
         }
      } catch (IOException e) {
         LogUtil.w(TAG, e);
      } finally {
         if (snapshot != null) {
            snapshot.close();
         }

      }
      return bitmap;
   }

   /**
    * キーを生成
    *
    * @return キー
    */
   private String getKey() {
      return getKey(this.getUrl());
   }

   /**
    * キーを返す
    *
    * @param url URL
    * @return URLの最後のパス要素 (DiskLruCacheのキーに使える文字[a-z0-9_-]に置き換え) URLが空の場合はnull
    */
   public static String getKey(String url) {
      if (!TextUtils.isEmpty(url)) {
         return url.substring(url.lastIndexOf("/") + 1).toLowerCase(Locale.US).replaceAll("[^a-z0-9_-]", "_");
      }
      return null;
   }

   /**
    * キャッシュの存在チェック
    *
    * @param bitmapUrl キャッシュのキー
    * @return true:存在する / false:存在しない
    */
   public boolean containsKey(String bitmapUrl) {
      boolean containsKey = false;
      if (bitmapUrl == null) {
         LogUtil.d(TAG, "key is null.");
         return false;
      }

      DiskLruCache.Snapshot snapshot = null;
      try {
         // The snapshot is opened only to test whether the entry exists and is closed in finally.
         snapshot = sDiskCache.get(bitmapUrl);
         containsKey = snapshot != null;
      } catch (IOException e) {
         e.printStackTrace();
         return false;
      } finally {
         if (snapshot != null) {
            snapshot.close();
         }
      }

      return containsKey;
   }

   /**
    * Bitmapをキャッシュに登録する
    *
    * @param bitmapUrl キャッシュのキー
    * @param bitmap    ビットマップ
    */
   private void putBitmapCache(String bitmapUrl, Bitmap bitmap) {
      if (bitmapUrl == null || bitmap == null) {
         LogUtil.d(TAG, "key or bitmap is null.");
         return;
      }

      DiskLruCache.Editor editor = null;
      BufferedOutputStream bos = null;
      // IOException・OutOfMemoryError以外で中断した場合はcommitする
      boolean isSuccess = true;
      try {
         // edit returns null while another edit of the same key is open, and the write is then
         // skipped.
         editor = sDiskCache.edit(bitmapUrl);
         if (editor != null) {
            bos = new BufferedOutputStream(editor.newOutputStream(0), 8 * 1024);
            // compress returns false when it cannot encode, and the entry is then aborted.
            isSuccess = bitmap.compress(Constant.FLYER_COMPRESS_FORMAT, 100, bos);
         } else {
            isSuccess = true;
         }
      } catch (IOException e) {
         LogUtil.w(TAG, e);
         isSuccess = false;
      } catch (OutOfMemoryError e) {
         LogUtil.w(TAG, e);
         isSuccess = false;
      } finally {
         try {
            // The stream is flushed and closed before commit, so the entry file is complete when
            // it is published.
            if (bos != null) {
               try {
                  bos.flush();
               } catch (IOException e) {
               }
               try {
                  bos.close();
               } catch (IOException e) {
               }
            }

            if (editor != null) {
               if (isSuccess) {
                  editor.commit();
               } else {
                  editor.abort();
               }
               sDiskCache.flush();
            }

         } catch (IOException e) {
         }
      }
   }

   @Override
   public Map<String, String> getHeaders() throws AuthFailureError {
      // When a cached file exists, the request sends only If-Modified-Since, with the file's
      // timestamp in RFC 1123 format.
      if (mLastModified > 0) {
         HashMap<String, String> headers = new HashMap<>();
         headers.put("If-Modified-Since", Utilitys.formatRfc1123Date(new Date(mLastModified)));
         return headers;
      }
      return super.getHeaders();
   }

   @Override protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
      Response<Bitmap> ret;
      // A 304 has no body, so the image must come from disk. If the entry has been evicted, a
      // ParseError follows and the loader checks the disk once more.
      if (response.notModified) {
         LogUtil.w(TAG, "notModified");
         Bitmap cached = getBitmapCache(getKey());
         if (cached != null) {
            ret = Response.success(cached, HttpHeaderParser.parseCacheHeaders(response));
         } else {
            ret = Response.error(new ParseError(response));
         }
      } else {
         LogUtil.w(TAG, "success");
         ret = super.parseNetworkResponse(response);
         if (sDiskCache != null) {
            // ret.result is null when decoding fails, and putBitmapCache then returns without
            // writing.
            putBitmapCache(getKey(), ret.result);
         }
      }
      return ret;
   }
}
