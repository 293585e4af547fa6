/*
 * Splits a JWT on dots and decodes its header and payload from base64url into JSON objects. The
 * third part is not used.
 */
package jp.co.valvilio.point.util

import android.util.Base64
import org.json.JSONObject

// Decode Base64 URL SAFE Encoded data
internal fun String.decodeBase64Url(): ByteArray {
    var base64 = replace("-", "+").replace("_", "/")

    // Restores padding that was stripped. For example, a 6-character segment gets two '=' to reach
    // 8.
    while (base64.length % 4 != 0) {
        base64 += "="
    }
    return Base64.decode(
        base64,
        Base64.DEFAULT,
    )
}

internal fun parseJwt(
    jwt: String
): Pair<JSONObject, JSONObject>? {
    val parts = jwt.split(".")
    // Any part count other than three returns null. Malformed JSON makes the JSONObject
    // constructor throw instead.
    if (parts.size != 3) {
        println("Invalid JWT token")
        return null
    }
    val (header, payload) = parts
    val decodedHeader = String(header.decodeBase64Url())
    val decodedPayload = String(payload.decodeBase64Url())
    return Pair(JSONObject(decodedHeader), JSONObject(decodedPayload))
}
