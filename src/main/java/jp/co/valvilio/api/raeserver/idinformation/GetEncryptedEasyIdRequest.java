/*
 * Builds a GET call to the ID information service and turns its JSON reply into a
 * GetEncryptedEasyIdResult, raising any server error fields as an exception first.
 */
package jp.co.valvilio.api.raeserver.idinformation;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import jp.co.valvilio.api.raeserver.idinformation.model.GetEncryptedEasyIdResult;

/**
 * Internal request class for GetEncryptedEasyId API
 */
class GetEncryptedEasyIdRequest extends IdInformationBaseRequest<GetEncryptedEasyIdResult> {

    public GetEncryptedEasyIdRequest(IdInformationClient client, Response.Listener<GetEncryptedEasyIdResult> successResponse, Response.ErrorListener errorResponse) {
        super(client, successResponse, errorResponse);

        setMethod(Method.GET);
        // No body or query parameters are set, so the call is identified only by this path.
        setUrlPath("engine/api/IdInformation/GetEncryptedEasyId/20140617");
    }

    @Override
    protected GetEncryptedEasyIdResult parseResponse(String responseStr) throws JsonSyntaxException, VolleyError {
        JsonObject responseJson = JsonParser.parseString(responseStr).getAsJsonObject();
        // Runs before Gson mapping, so an error reply throws instead of becoming an empty result.
        RequestUtils.checkJsonError(responseJson);

        return new Gson().fromJson(responseJson, GetEncryptedEasyIdResult.class);
    }
}
