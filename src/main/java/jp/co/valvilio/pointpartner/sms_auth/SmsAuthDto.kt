/*
 * Holds one SMS auth response as Gson reads it: each SerializedName key maps a snake_case JSON
 * field to a nullable property that stays null when the field is missing.
 */
package jp.co.valvilio.pointpartner.sms_auth

import com.google.gson.annotations.SerializedName

internal data class SmsAuthDto(
    @SerializedName("result_status")
    var resultStatus: String? = null,

    @SerializedName("result_detail")
    var resultDetails: List<String>? = null,

    @SerializedName("auth_status")
    var authStatus: String? = null,

    @SerializedName("lock_countdown")
    var lockCountdown: Int? = null,

    @SerializedName("lock_type")
    var lockType: String? = null,

    @SerializedName("http_error_code")
    var httpErrorCode: Int? = null,
)
