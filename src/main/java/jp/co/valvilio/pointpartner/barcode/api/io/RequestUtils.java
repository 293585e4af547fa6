/*
 * Static helpers for barcode API replies: a Gson deserializer that reads 1 as true, and an error
 * check that throws RPCSDKException.
 */
package jp.co.valvilio.pointpartner.barcode.api.io;

import com.android.volley.VolleyError;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Barcode API error checking
 */
class RequestUtils {
    protected RequestUtils() {
    }

    static public class BooleanDeserializer implements JsonDeserializer<Boolean> {
        @Override
        public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Only the number 1 is true, so 0 or 2 give false, and a non-numeric value makes
            // getAsInt throw.
            return json.getAsInt() == 1;
        }
    }

    static void checkJsonError(JsonObject json) throws VolleyError {

        if (json.has("error") && json.has("error_description")) {
            throw new RPCSDKException(json.get("error").getAsString(),
                    json.get("error_description").getAsString());
        } else if (json.has("data") && json.get("data").isJsonArray() && json.getAsJsonArray("data").size() != 0) {
            JsonElement dataJsonElement = json.getAsJsonArray("data").get(0);
            if (dataJsonElement.isJsonObject() && dataJsonElement.getAsJsonObject().has("result_code")) {
                String resultCode = dataJsonElement.getAsJsonObject().get("result_code").getAsString();
                // Only the first data entry is inspected. A result_code of 3 throws with code 3
                // and the message PointAPI invalid result code: 3. A numeric 0 also passes, since
                // getAsString gives 0.
                if (!"0".equals(resultCode)) {
                    throw new RPCSDKException(resultCode, "PointAPI invalid result code: " + resultCode);
                }
            }
        }
    }
}
