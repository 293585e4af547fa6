/*
 * Requests a one-time barcode number. The constructor fills a POST body with app identity, a
 * client timestamp and the installation id. The JSON reply is error-checked and mapped to
 * OTBNumberInfo, and failed deliveries also send an analytics event.
 */
package jp.co.valvilio.pointpartner.barcode.api.io;

import android.net.Uri;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

import jp.co.valvilio.pointpartner.barcode.api.model.OTBNumberInfo;
import jp.co.valvilio.sdtd.analytics.Analytics;
import p3.ClientClock;

/**
 * Internal request class for OneTimeBarcode API
 */
class BarcodeRequest extends BarcodeBaseRequest<OTBNumberInfo> {

    BarcodeRequest(BarcodeClient client, Response.Listener<OTBNumberInfo> successResponse, Response.ErrorListener errorResponse) {
        super(client, successResponse, errorResponse);

        // setup api call
        setMethod(Method.POST);
        setUrlPath("engine/api/PointPartner/OneTimeBarcode/20170515");
        setBodyParam(APP_ID, client.getAppId());
        setBodyParam(APP_VERSION, client.getAppVersion());
        setBodyParam(APP_KEY, client.getAppKey());
        // The timestamp is taken when the request object is built, not when it is sent, so a
        // queued or retried request keeps the same value.
        setBodyParam(CLIENT_CLOCK, ClientClock.now());
        setBodyParam("client-type", client.getClientType());
        setBodyParam(CLIENT_APP_INSTALLATION_ID, client.getAppInstallationId());
    }

    @Override
    protected OTBNumberInfo parseResponse(String responseStr) throws JsonSyntaxException, VolleyError {
        JsonObject responseJson = JsonParser.parseString(responseStr).getAsJsonObject();
        // Error fields, or a non-zero result_code in the first data entry, throw before Gson
        // mapping.
        RequestUtils.checkJsonError(responseJson);

        return new Gson().fromJson(responseJson, OTBNumberInfo.class);
    }

    @Override
    public void deliverError(VolleyError error) {
        // The listener receives the error first, and the analytics event follows.
        super.deliverError(error);
        // NetworkError instances, including subclasses, are not reported, while other failures
        // such as server or auth errors are.
        if (!(error instanceof NetworkError)) {
            // Stays 0 when there is no HTTP response; for example, a 503 reply reports
            // cp.error_code 503.
            int errorCode = 0;
            if (error.networkResponse != null) {
                errorCode = error.networkResponse.statusCode;
            }

            Map<String, Object> errorEventParamMap = new HashMap<String, Object>();
            // Only the path part of the request URL is sent, so the host and query string are
            // dropped.
            errorEventParamMap.put("cp.url_path", Uri.parse(getUrl()).getPath());
            errorEventParamMap.put("cp.error_code", errorCode);

            new Analytics.Event("rat.".concat("_rpc_error_network"), errorEventParamMap).send();
        }
    }

    private static final String APP_ID = "app-id";
    private static final String APP_VERSION = "app-ver";
    private static final String APP_KEY = "app-key";
    private static final String CLIENT_CLOCK = "client-clock";
    private static final String CLIENT_TYPE = "client-type";
    private static final String CLIENT_APP_INSTALLATION_ID = "client-app-installation-id";
}
