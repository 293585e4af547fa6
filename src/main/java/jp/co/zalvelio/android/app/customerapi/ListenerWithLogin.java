package jp.co.zalvelio.android.app.customerapi;

import com.android.volley.VolleyError;

import jp.co.zalvelio.android.app.customerapi.model.ModelLoginResponse;

/**
 * Listener of a call that may have to log in first; a failed login ends in onLoginFailure.
 */
public interface ListenerWithLogin<T> extends Listener<T> {

    void onLoginFailure(ModelLoginResponse response, VolleyError error);
}
