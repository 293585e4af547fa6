/*
 * Volley POST request that sends an encrypted member id as a JSON body to one of two middle-server
 * endpoints and parses the reply into a WallUrlResponse. Each factory method picks the endpoint
 * path, and the constructor builds the body and the full URL. Parse failures become Volley errors,
 * so they reach the error listener instead of the response listener.
 */
package jp.co.zalvelio.android.app.middleserverapi.model;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;

import jp.co.zalvelio.android.app.utils.LogUtil;
import jp.co.zalvelio.android.app.utils.MiddleServerCryptor;

public class WallUrlRequest extends JsonRequest<WallUrlResponse> {
    private static final String TAG = WallUrlRequest.class.getSimpleName();

    /**
     * The paths have no leading slash and are appended directly, so the base URL must end with
     * "/".
     */
    private static final String DIGICLUE_PLUS_API = "api/digiclue/wallurl";
    private static final String RETAIL_BOOSTER_API = "api/retaiboo/wallurl";
    // system property "middle.server.url"
    private static final String BASE_URL = System.getProperty("middle.server.url", "https://middle-server.example/");

    /**
     * The dispatcher passes its point card number in as memberId.
     */
    private WallUrlRequest(final String memberId,
                           final Response.Listener<WallUrlResponse> responseListener,
                           final Response.ErrorListener errorListener,
                           final String apiPath) {
        // apiPath is appended to the base URL, for example api/digiclue/wallurl.
        super(Request.Method.POST, BASE_URL + apiPath,
                createRequestBody(memberId), responseListener, errorListener);
        LogUtil.d(TAG, "[WallUrlRequest] URL: " + BASE_URL + apiPath);
    }

    /**
     * Gson skips null fields by default, so if encrypt returns null the body becomes an empty JSON
     * object.
     */
    private static String createRequestBody(final String memberId) {
        WallUrlRequestTransport data = new WallUrlRequestTransport();
        data.encryptedMemberId = MiddleServerCryptor.encrypt(memberId);
        String body = new Gson().toJson(data, WallUrlRequestTransport.class);
        LogUtil.d(TAG, "[WallUrlRequest] DATA: " + body);
        return body;
    }

    public static WallUrlRequest newDigicluePlusInstance(final String memberId,
                                                         final Response.Listener<WallUrlResponse> responseListener,
                                                         final Response.ErrorListener errorListener) {
        return new WallUrlRequest(memberId, responseListener, errorListener, DIGICLUE_PLUS_API);
    }

    public static WallUrlRequest newRetailBoosterInstance(final String memberId,
                                                          final Response.Listener<WallUrlResponse> responseListener,
                                                          final Response.ErrorListener errorListener) {
        return new WallUrlRequest(memberId, responseListener, errorListener, RETAIL_BOOSTER_API);
    }

    @Override
    protected Response<WallUrlResponse> parseNetworkResponse(final NetworkResponse response) {
        try {
            return Response.success(WallUrlResponse.fromNetworkResponse(response),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (VolleyError volleyError) {
            return Response.error(volleyError);
        }
    }

}
