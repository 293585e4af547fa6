/*
 * Posts a fixed subscription payload to the mail magazine permission endpoint and maps the
 * error-checked JSON reply to MailMagazineResponse.
 */
package jp.co.valvilio.pointpartner.barcode.api.io;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import jp.co.valvilio.pointpartner.barcode.api.model.MailMagazineResponse;

import org.json.JSONException;

/**
 * Request to grant mail magazine permission
 */
class MailMagazineRequest extends BarcodeBaseRequest<MailMagazineResponse> {
    /**
     * Mail magazine subscription sent with the request.
     */
    private static final String MAIL_MAGAZINE_INFO_LIST_VALUE =
            "<root><subscribe><magazine_id>266</magazine_id><subscription_id>10197</subscription_id></subscribe></root>";

    /**
     * Body param name to specify email information data
     */
    private static final String MAIL_MAGAZINE_INFO_LIST = "mail_magazine_info_list";

    @Override
    protected MailMagazineResponse parseResponse(String responseStr) throws JsonSyntaxException, VolleyError, JSONException {
        // Malformed text throws JsonSyntaxException, and a body that is not an object throws from
        // getAsJsonObject.
        JsonObject responseJson = JsonParser.parseString(responseStr).getAsJsonObject();
        // Checks both the error pair and the first data entry's result_code before mapping.
        RequestUtils.checkJsonError(responseJson);

        return new Gson().fromJson(responseJson, MailMagazineResponse.class);
    }

    MailMagazineRequest(BarcodeClient client, Response.Listener<MailMagazineResponse> successResponse, Response.ErrorListener errorResponse) {
        super(client, successResponse, errorResponse);

        // setup api call
        setMethod(Method.POST);
        setUrlPath("engine/api/PointPartner/MailMagazinePermission/20140701");
        // The XML string is sent as the value of a single body parameter, and nothing in it
        // depends on the client or user.
        setBodyParam(MAIL_MAGAZINE_INFO_LIST, MAIL_MAGAZINE_INFO_LIST_VALUE);
    }
}
