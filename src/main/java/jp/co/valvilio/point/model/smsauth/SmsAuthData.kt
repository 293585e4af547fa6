/*
 * Holds an SMS authentication response that Gson fills from snake_case JSON keys. Every field is
 * nullable and defaults to null, so missing keys stay null. Only httpErrorCode is mutable.
 */
package jp.co.valvilio.point.model.smsauth

import com.google.gson.annotations.SerializedName

data class SmsAuthData(
    @SerializedName("result_status") val resultStatus: String? = null,
    @SerializedName("result_detail") val resultDetail: List<String>? = null,
    @SerializedName("auth_status") val authStatus: String? = null,
    @SerializedName("lock_countdown") val lockCountdown: Int? = null,
    @SerializedName("lock_type") val lockType: String? = null,
    @SerializedName("http_error_code") var httpErrorCode: Int? = null
)
