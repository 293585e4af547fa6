/*
 * Wraps a Volley BasicNetwork and passes every request through to it. When the request fails, it
 * writes one warning log that describes the request, the error and any server response. The
 * original error is then rethrown, so retries and error listeners behave as if this wrapper were
 * not there.
 */
package jp.co.valvilio.pointpartner.partnersdk;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Logs the error details
 */
public final class LoggingNetwork implements Network {

    public final com.android.volley.toolbox.BasicNetwork network;

    public LoggingNetwork(com.android.volley.toolbox.BasicNetwork network) {
        this.network = network;
    }

    @Override
    public final NetworkResponse performRequest(Request<?> request)
            throws VolleyError {

        try {
            // A successful response is returned unchanged, with no logging.
            return this.network.performRequest(request);
        } catch (VolleyError error) {

            // Building the message sits in its own try block, so a failure while logging cannot
            // replace the original error.
            try {
                final StringBuilder message;
                String method;

                message = new StringBuilder("Network request failed");

                message.append("\n-------------- REQUEST -------------");
                // The concrete request class shows which API call failed when many requests share
                // one URL pattern.
                message.append("\nClass:  ").append(request.getClass().getName());

                message.append("\nType:   ");

                // Any value other than Volley's Request.Method constants is logged as UNKNOWN.
                switch (request.getMethod()) {
                    case Request.Method.DEPRECATED_GET_OR_POST:
                        method = "DEPRECATED_GET_OR_POST";
                        break;
                    case Request.Method.GET:
                        method = "GET";
                        break;
                    case Request.Method.POST:
                        method = "POST";
                        break;
                    case Request.Method.PUT:
                        method = "PUT";
                        break;
                    case Request.Method.DELETE:
                        method = "DELETE";
                        break;
                    case Request.Method.HEAD:
                        method = "HEAD";
                        break;
                    case Request.Method.OPTIONS:
                        method = "OPTIONS";
                        break;
                    case Request.Method.TRACE:
                        method = "TRACE";
                        break;
                    case Request.Method.PATCH:
                        method = "PATCH";
                        break;
                    default:
                        method = "UNKNOWN";
                        break;
                }

                message.append(method);
                // The full URL is logged, including any query string.
                message.append("\nUrl:    ").append(request.getUrl());
                // only header names and the body size, so that tokens and credentials stay out of the log
                final Map<String, String> headers = request.getHeaders();
                // A null header map prints as "null"; otherwise the key set prints like
                // "[Authorization, Content-Type]".
                message.append("\nHeader: ").append(headers == null ? null : headers.keySet());
                // A null body prints as empty, and a 128-byte body prints as "128 bytes".
                message.append("\nBody: ").append(request.getBody() == null ? "" : request.getBody().length + " bytes");

                message.append("\n-------------- ERROR ---------------");
                message.append("\nClass:  ").append(error.getClass().getName());
                // For Volley errors this is usually the Throwable message, which is often null for
                // timeouts and no-connection errors.
                message.append("\nMessage:").append(error.getMessage());

                // The response section appears only when the server answered; connection failures
                // and timeouts carry no networkResponse.
                if (error.networkResponse != null) {
                    message.append("\n------------- RESPONSE -------------")
                        .append("\nStatus: ").append(error.networkResponse.statusCode)
                        .append("\nHeader: ").append(error.networkResponse.headers)
                        .append("\nBody:   ").append(error.networkResponse.data == null ? "" : new String(error.networkResponse.data, "UTF-8"));
                }

                // The warning goes out as one log entry, so the request, error and response
                // sections stay together.
                Log.w("RPCLogNetwork", message.toString());
            } catch (UnsupportedEncodingException | AuthFailureError t) {
                Log.e("RPCLogNetwork", "Unable to log network error", t);
            }

            // The same error instance is rethrown, so Volley's retry policy and the caller's error
            // listener see it unchanged.
            throw error;
        }
    }
}
