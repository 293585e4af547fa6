/*
 * Base for barcode API requests. It takes the domain and OAuth2 token from the client at
 * construction. It maps server error JSON, from both failed and successful responses, to an
 * RPCSDKException bound to this request and response. Subclasses pick the method, path, body and
 * result parsing.
 */
package jp.co.valvilio.pointpartner.barcode.api.io;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jp.co.valvilio.api.coremodule.ApiBaseRequest;
import jp.co.valvilio.api.coremodule.Authenticatable;

/**
 * Barcode API request base requires OAuth authorization and default error handling.
 *
 * @param <T> Type to be parsed from server response.
 */

abstract class BarcodeBaseRequest<T> extends ApiBaseRequest<T> implements Authenticatable {

    BarcodeBaseRequest(BarcodeClient client, Response.Listener<T> successResponse, Response.ErrorListener errorResponse) {
        super(successResponse, errorResponse);
        setDomain(client.getDomain());
        // Read once, so a later token change on the client does not affect this request.
        setToken(client.getAccessToken());
    }

    @Override
    public void setToken(Object token) {
        setHeader("Authorization", "OAuth2 " + token);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError error) {
        // Without a response body there is nothing to inspect, so the Volley error passes through
        // unchanged.
        if ((error.networkResponse != null)
                && (error.networkResponse.data != null)) {
            try {
                String body = new String(
                        error.networkResponse.data,
                        getResponseCharset(error.networkResponse));
                // Non-JSON or non-object bodies throw here and fall to the logging catch below.
                JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                // This package's check also fails on a non-zero result_code in the first data
                // entry, not only on the error pair.
                RequestUtils.checkJsonError(json);
            } catch (RPCSDKException newError) {
                return new RPCSDKException(newError.getErrorCode(), newError.getMessage(),
                        this, error.networkResponse, newError);
            } catch (Exception parseError) {
                Log.w(this.getClass().getSimpleName(), "Error while parsing error: " + parseError);
            }
        }
        return error;
    }

    @Override
    protected T parseResponse(NetworkResponse response) throws Exception {
        try {
            return super.parseResponse(response);
        }
        catch (RPCSDKException newError) {
            // Adds this request and the response to an RPCSDKException raised during parsing.
            // Other exceptions propagate unchanged.
            throw new RPCSDKException(newError.getErrorCode(), newError.getMessage(),
                    this, response, newError);
        }
    }
}
