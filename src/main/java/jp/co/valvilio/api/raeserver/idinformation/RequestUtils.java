/*
 * Turns an ID information JSON reply that has both error and error_description into an
 * IdInformationException.
 */
package jp.co.valvilio.api.raeserver.idinformation;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;

/**
 * ID Information API error checking
 */
class RequestUtils {
    private static final String LOG_TAG = "RequestUtils";

    private RequestUtils() {
    }

    public static void checkJsonError(JsonObject json) throws VolleyError {

        // Both keys are required, so a reply with only error passes silently.
        if (json.has("error") && json.has("error_description")) {
            throw new jp.co.valvilio.api.raeserver.idinformation.IdInformationException(
                    json.get("error").getAsString(),
                    json.get("error_description").getAsString());
        }
    }
}
