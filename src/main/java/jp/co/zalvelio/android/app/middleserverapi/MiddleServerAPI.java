/*
 * Sends wall-URL requests to the middle server through one shared Volley RequestQueue held by a
 * lazily created singleton. Each create call builds a new dispatcher bound to one WallUrlRequest
 * factory method, which chooses the endpoint. Volley's own retries are turned off, so the
 * dispatcher retries itself on the main thread with randomized exponential delays, up to three
 * sends in total, and reports the outcome once to the WallUrlListener. A failure carries either
 * the parsed server response or the VolleyError, with the other one null.
 */
package jp.co.zalvelio.android.app.middleserverapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.net.HttpURLConnection;

import jp.co.zalvelio.android.app.middleserverapi.model.WallUrlRequest;
import jp.co.zalvelio.android.app.middleserverapi.model.WallUrlResponse;
import jp.co.zalvelio.android.app.utils.LogUtil;

public class MiddleServerAPI {
	private final RequestQueue mRequestQueue;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile MiddleServerAPI sInstance;

    private MiddleServerAPI(final Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public static MiddleServerAPI getInstance(final Context context) {
        if (sInstance == null) {
            synchronized (MiddleServerAPI.class) {
                if (sInstance == null) {
                    // The application context keeps the long-lived queue from holding on to the
                    // caller's Activity.
                    sInstance = new MiddleServerAPI(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public void createDigicluePlusWallUrl(final String pointCardNumber, final WallUrlListener listener) {
        // A fresh dispatcher per call keeps the attempt count separate for each request.
        new WallUrlRequestDispatcher(pointCardNumber, listener, mRequestQueue,
                WallUrlRequest::newDigicluePlusInstance).request();
    }

    public void createRetailBoosterWallUrl(final String pointCardNumber, final WallUrlListener listener) {
        new WallUrlRequestDispatcher(pointCardNumber, listener, mRequestQueue,
                WallUrlRequest::newRetailBoosterInstance).request();
    }

    private static class WallUrlRequestDispatcher implements Response.Listener<WallUrlResponse>, Response.ErrorListener {
        private static final String TAG = WallUrlRequestDispatcher.class.getSimpleName();

        /**
         * Counts total sends including the first: request() increments before sending, so a retry
         * is scheduled only after send 1 or 2, and the failure after send 3 is reported.
         */
        private static final int MAX_ATTEMPTS = 3;

        /**
         * 10-second timeout with zero Volley retries, so each attempt is a single HTTP try.
         */
        private static final DefaultRetryPolicy sRetryPolicy = new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        private final String mPointCardNumber;
        private final WallUrlListener mListener;
        private final RequestQueue mRequestQueue;
        private final WallUrlRequestFactory mRequestFactory;
        /**
         * Retries are posted to the main looper, so request() runs again on the main thread.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        private int mAttempts;

        WallUrlRequestDispatcher(final String pointCardNumber,
                                 final WallUrlListener listener,
                                 final RequestQueue requestQueue,
                                 final WallUrlRequestFactory requestFactory) {
            mPointCardNumber = pointCardNumber;
            mListener = listener;
            mRequestQueue = requestQueue;
            mRequestFactory = requestFactory;
        }

        @Override
        public void onResponse(final WallUrlResponse response) {
            // statusCode is the value from the JSON body, not the HTTP status; any body status
            // other than 200 is reported as a failure carrying the response.
            if (response.statusCode == HttpURLConnection.HTTP_OK) {
                mListener.onSuccess(response);
            } else {
                mListener.onFailure(response, null);
            }
        }

        @Override
        public void onErrorResponse(final VolleyError error) {
            if (error.networkResponse != null) {
                // If an error body parses as a WallUrlResponse, it is reported as a server failure
                // without any retry, even for 429 or 500; a ParseError falls through to the status
                // check.
                if (error.networkResponse.data != null) {
                    try {
                        WallUrlResponse response = WallUrlResponse.fromNetworkResponse(error.networkResponse);
                        mListener.onFailure(response, null);
                        return;
                    } catch (VolleyError ignored) {
                    }
                }
                int statusCode = error.networkResponse.statusCode;
                // Only 429 and 500 are retried; any other HTTP status fails at once.
                if (statusCode == 429 || statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    if (mAttempts < MAX_ATTEMPTS) {
                        mHandler.postDelayed(() -> {
                            LogUtil.d(TAG, "[WallUrlRequest] retry...");
                            request();
                        }, getRetryInterval());
                        return;
                    }
                }
                mListener.onFailure(null, error);
            } else {
                LogUtil.d(TAG, "[WallUrlRequest] error: " + error);
                if (mAttempts < MAX_ATTEMPTS) {
                    mHandler.postDelayed(() -> {
                        LogUtil.d(TAG, "[WallUrlRequest] retry...");
                        request();
                    }, getRetryInterval());
                } else {
                    mListener.onFailure(null, error);
                }
            }
        }

        void request() {
            mAttempts++;
            // Builds a new request object on each attempt, with this dispatcher as both the
            // response listener and the error listener.
            WallUrlRequest request = mRequestFactory.newInstance(mPointCardNumber, this, this);
            request.setRetryPolicy(sRetryPolicy);
            mRequestQueue.add(request);
        }

        // Random backoff that grows exponentially with the number of attempts.
        private long getRetryInterval() {
            // Uniformly random in [0, 1000·2^attempts) ms; for example, after the first send the
            // delay falls in [0, 2000) ms, and after the second in [0, 4000) ms.
            return (long)(1000d * Math.random() * Math.pow(2, mAttempts));
        }

    }

    /**
     * Matches the signatures of WallUrlRequest's static factories, which are passed in as method
     * references.
     */
    private interface WallUrlRequestFactory {
        WallUrlRequest newInstance(final String pointCardNumber,
                                   final Response.Listener<WallUrlResponse> responseListener,
                                   final Response.ErrorListener errorListener);
    }

    public interface WallUrlListener {
		void onSuccess(final WallUrlResponse response);
		void onFailure(final WallUrlResponse response, final VolleyError error);
    }
}
