/*
 * Base of the customer site API requests. A subclass passes a command id and a request model. The
 * constructor fills the model's common fields, serialises it with Gson, and sends it as a POST
 * body to the member API URL. Volley later hands the response bytes to parseNetworkResponse, which
 * decodes them into the subclass's response class.
 */
package jp.co.zalvelio.android.app.customerapi;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.StandardCharsets;

import jp.co.pelvedex.baassdk.NswBaaSManager;
import jp.co.zalvelio.android.app.application.DemoApp;
import jp.co.zalvelio.android.app.customerapi.model.ModelRequestBase;

/**
 * POST of a request model as JSON to the customer site API; the JSON answer is read into responseClass.
 */
abstract class CustomerSiteRequest<T> extends JsonRequest<T> {

    private static final String IFVER = "1.0.0";

    private final Class<T> mResponseClass;

    CustomerSiteRequest(NswBaaSManager manager, String commandId, ModelRequestBase body, Class<T> responseClass,
                        Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, CustomerSiteApis.getCustomerApiUrl(), toJson(manager, commandId, body), listener, errorListener);
        mResponseClass = responseClass;
    }

    /**
     * Runs inside the super call, before any field of this object is set, so it has to stay
     * static. It overwrites ifver, command_id, sdk_id and client_app_id on the caller's body
     * object.
     */
    private static String toJson(NswBaaSManager manager, String commandId, ModelRequestBase body) {
        body.ifver = IFVER;
        body.command_id = commandId;
        body.sdk_id = DemoApp.BAAS_SDK_ID;
        body.client_app_id = manager.getClientAppId();
        return new Gson().toJson(body);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Always decoded as UTF-8, whatever charset the response headers name.
            String json = new String(response.data, StandardCharsets.UTF_8);
            return Response.success(new Gson().fromJson(json, mResponseClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            // Malformed JSON reaches the error listener as a ParseError, while an empty body gives
            // the success listener a null result.
            return Response.error(new ParseError(e));
        }
    }
}
