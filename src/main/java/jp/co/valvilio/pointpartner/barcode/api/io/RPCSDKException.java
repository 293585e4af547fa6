/*
 * A Volley error that also carries an SDK error code and message, the request that failed, and an
 * optional cause, so callers can branch on the code instead of the HTTP status.
 */
package jp.co.valvilio.pointpartner.barcode.api.io;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;

public class RPCSDKException extends VolleyError {

    private final String mErrorCode;

    private final String mErrorMessage;

    private final Request<?> mRequest;

    public RPCSDKException(String errorCode, String errorMessage) {
        // With only code and message, the request, the network response and the cause all stay
        // null.
        this(errorCode, errorMessage, null, null, null);
    }

    public RPCSDKException(String errorCode, String errorMessage, Request<?> request, NetworkResponse response,
                           Throwable cause) {
        super(response);
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
        mRequest = request;
        // The cause is attached only when one is given, because initCause may be called at most
        // once per throwable.
        if (cause != null) {
            initCause(cause);
        }
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    /**
     * Returns the SDK message in place of Volley's own message, so logs and callers show the
     * server-side text.
     */
    @Override
    public String getMessage() {
        return mErrorMessage;
    }

    public Request<?> getRequest() {
        return mRequest;
    }

    @Override
    public String toString() {
        // Throwable.toString uses getMessage, so a code of "E01" with message "fail" prints as
        // "<class name>: fail, Code: E01".
        return super.toString() + ", Code: " + mErrorCode;
    }
}
