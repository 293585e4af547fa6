package jp.co.zalvelio.android.app.customerapi;

import com.android.volley.VolleyError;

/**
 * Result of a customer site API call. onFailure gets the server's answer when there is one, else the network
 * error (either may be null).
 */
public interface Listener<T> {

    void onSuccess(T response);

    void onFailure(T response, VolleyError error);
}
