/*
 * Loads images into ImageViews from either a URL or a drawable resource ID, with a disk cache in
 * front. The constructor starts a background task that creates the cache. Until that task
 * finishes, cache reads block on a shared lock, and writes are skipped while the cache is still
 * null. Each load runs on its own AsyncTask, which checks the cache under a sanitized key,
 * otherwise decodes the resource or downloads the URL, stores the bitmap, and sets it on the view
 * on the UI thread.
 */
package jp.co.zalvelio.android.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageLoaderUtils {

	private static final int DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB
	private static final String IMAGE_CACHE_DIR = "tmpimage";

	private DiskLruImageCache mDiskLruCache;
	private final Object mDiskCacheLock = new Object();
	/**
	 * This starts as true so that any cache read issued before initialization waits for it instead
	 * of missing.
	 */
	private boolean mDiskCacheStarting = true;

	private Context mContext;

	public ImageLoaderUtils(final Context pContext) {
		mContext = pContext;
		new InitDiskCacheTask().execute(IMAGE_CACHE_DIR);
	}

	class InitDiskCacheTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(final String... pParams) {
			synchronized (mDiskCacheLock) {
				final String cacheDir = pParams[0];
				mDiskLruCache = new DiskLruImageCache(mContext, cacheDir, DISK_CACHE_SIZE);
				// The flag is cleared under the lock and followed by notifyAll, so readers blocked
				// in getBitmapFromDiskCache wake up and see the created cache.
				mDiskCacheStarting = false; // Finished initialization
				mDiskCacheLock.notifyAll(); // Wake any waiting threads
			}
			return null;
		}
	}

	/**
	 * 画像をキャッシュする
	 *
	 * @param pKey
	 * @param pBitmap
	 */
	public void addBitmapToCache(final String pKey, final Bitmap pBitmap) {
		synchronized (mDiskCacheLock) {
			// Only a key that is not already present is stored, so a bitmap loaded twice is
			// written once.
			if (mDiskLruCache != null && mDiskLruCache.getBitmap(pKey) == null) {
				mDiskLruCache.put(pKey, pBitmap);
			}
		}
	}

	/**
	 * キャッシュから画像を取得する
	 *
	 * @param pKey
	 * @return
	 */
	public Bitmap getBitmapFromDiskCache(final String pKey) {
		synchronized (mDiskCacheLock) {
			// Looping rather than waiting once guards against spurious wakeups. An interrupt is
			// ignored and the wait resumes.
			while (mDiskCacheStarting) {
				try {
					mDiskCacheLock.wait();
				} catch (final InterruptedException e) {
				}
			}

			if (mDiskLruCache != null) {
				return mDiskLruCache.getBitmap(pKey);
			}
			return null;
		}
	}

	/**
	 * URLで画像表示(キャッシュ対応)する
	 *
	 * @param pImageView
	 * @param pUrl
	 */
	public void loadImage(final ImageView pImageView, final String pUrl) {
		new AsyncForImageLoader(pImageView).execute(pUrl);
	}

	/**
	 * リソースIDで画像表示(キャッシュ対応)する
	 *
	 * @param pImageView
	 * @param pResId
	 */
	public void loadImage(final ImageView pImageView, final int pResId) {
		// Resource IDs travel as decimal strings and are told apart from URLs later by the missing
		// "http" prefix.
		new AsyncForImageLoader(pImageView).execute(String.valueOf(pResId));
	}

	class AsyncForImageLoader extends AsyncTask<String, Void, Bitmap> {
		ImageView imageView;

		private AsyncForImageLoader(final ImageView pImageView) {
			imageView = pImageView;
		}

		@Override
		protected Bitmap doInBackground(final String... pParams) {

			final String key = pParams[0];

			// keyにコロンとスラッシュが含まれていると、
			// キャッシュファイルの保存で例外が発生する。
			// コロンはハイフン、スラッシュはアンダースコアに変換してキー名とする。
			Bitmap bmp = getBitmapFromDiskCache(key.replace(":", "-").replace("/", "_"));
			if (bmp != null) {
				return bmp;
			}

			// httpから始まるかどうかで処理を分ける
			if (!key.startsWith("http")) {
				// Any key not starting with "http" is parsed back to an int resource ID, so a
				// string that is not a number throws NumberFormatException here.
				bmp = decodeBitmapFromResIdString(key);
			} else {
				HttpURLConnection httpCon = null;
				InputStream imgIs = null;
				try {
					// URLオブジェクトの作成
					URL imgUrl = new URL(pParams[0]);
					// 接続オブジェクトの生成
					httpCon = (HttpURLConnection) imgUrl.openConnection();
					// HttpURLConnectionオブジェクトの設定
					httpCon.setDoInput(true);
					// 接続
					httpCon.connect();
					// 画像データの取得
					imgIs = httpCon.getInputStream();
					// Bitmapのインスタンスの取得
					bmp = BitmapFactory.decodeStream(imgIs);

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (imgIs != null) {
						try {
							imgIs.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (httpCon != null) {
						httpCon.disconnect();
					}
				}
			}

			// キャッシュに追加
			if (bmp != null) {
				// The same sanitized key is used as for the lookup, so the next load of this URL
				// or ID finds it in the cache.
				addBitmapToCache(key.replace(":", "-").replace("/", "_"), bmp);
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(final Bitmap pBitmap) {
			// A failed load leaves whatever image the view already shows.
			if (pBitmap != null) {
				imageView.setImageBitmap(pBitmap);
			}
		}

		/**
		 * ResIdタイプの文字列をBitmapに変換する
		 *
		 * @param pResId
		 * @return
		 */
		private Bitmap decodeBitmapFromResIdString(final String pResId) {
			return BitmapFactory.decodeResource(mContext.getResources(), Integer.valueOf(pResId));
		}
	}
}
