/*
 * Shared base for ID information requests. The constructor copies the client's domain and access
 * token onto the request. Both parse paths turn server error JSON into an IdInformationException
 * that carries this request and the network response. Subclasses set the method and path and parse
 * successful bodies.
 */
package jp.co.valvilio.api.raeserver.idinformation;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jp.co.valvilio.api.coremodule.ApiBaseRequest;
import jp.co.valvilio.api.coremodule.Authenticatable;

/**
 * ID Informatio API request base requires OAuth authorization and default error handling.
 *
 * @param <T> Type to be parsed from server response.
 */
abstract class IdInformationBaseRequest<T> extends ApiBaseRequest<T> implements Authenticatable {

    protected IdInformationBaseRequest(IdInformationClient client, Response.Listener<T> successResponse, Response.ErrorListener errorResponse) {
        super(successResponse, errorResponse);
        setDomain(client.getDomain());
        // The token is read once here, so a later change on the client does not reach a request
        // that is already built.
        setToken(client.getAccessToken());
    }

    @Override
    public void setToken(Object token) {
        // The token is concatenated as is, so a null token yields the header value OAuth2 null.
        setHeader("Authorization", "OAuth2 " + token);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError error) {
        if ((error.networkResponse != null)
                && (error.networkResponse.data != null)) {
            try {
                String body = new String(
                        error.networkResponse.data,
                        getResponseCharset(error.networkResponse));
                // A body that is not JSON, or not an object, throws here and is only logged. Valid
                // JSON without both error fields passes checkJsonError, and the original error is
                // returned.
                JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                RequestUtils.checkJsonError(json);
            } catch (IdInformationException newError) {
                // Rewraps the two-field exception from checkJsonError so that listeners also get
                // this request and the failed response.
                return new IdInformationException(newError.getErrorCode(), newError.getMessage(),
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
        catch (IdInformationException newError) {
            throw new IdInformationException(newError.getErrorCode(), newError.getMessage(),
                    this, response, newError);
        }
    }
}
