/*
 * A Volley network layer that answers a failed request from the request's own cache entry instead
 * of failing. The cached bytes and headers are returned as a 304 response flagged not-modified, so
 * Volley serves the cached data. Only when there is no cached data is the error rethrown.
 */
package jp.co.zalvelio.android.app.utils;

import android.os.SystemClock;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;

public class ImageRequestNetwork extends BasicNetwork {

	public ImageRequestNetwork() {
		super(new HurlStack());
	}


	@Override
	public NetworkResponse performRequest(Request<?> request) throws VolleyError {

		long requestStart = SystemClock.elapsedRealtime();

		while (true) {

			try {

				return super.performRequest(request);

			} catch (VolleyError e) {
				// 通信失敗時はキャッシュがあればそれを返す
				Cache.Entry entry = request.getCacheEntry();

				// Network time is measured from the start of this call.
				if(entry != null && entry.data != null) {
					// 304 Not Modified
					return new NetworkResponse(304,
							entry.data,
							true,
							SystemClock.elapsedRealtime() - requestStart,
							entry.allResponseHeaders);
				}
				else {
					throw e;
				}

			}
		}
	}
}
