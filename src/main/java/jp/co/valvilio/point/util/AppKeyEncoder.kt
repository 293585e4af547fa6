/*
 * Base64-encodes the UTF-8 bytes of AuthConfig.appId. NO_WRAP keeps the result on one line with no
 * trailing newline.
 */
package jp.co.valvilio.point.util

import android.util.Base64
import java.nio.charset.StandardCharsets

internal fun encodeAppKey(): String = run {
    Base64.encodeToString(
        AuthConfig.appId.toByteArray(StandardCharsets.UTF_8),
        Base64.NO_WRAP
    )
}
