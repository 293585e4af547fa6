package jp.co.valvilio.point.model.mailmagazine

import com.google.gson.annotations.SerializedName

/**
 * Outcome of the subscription call: subscribed is true on success; otherwise the error body's
 * fields with the HTTP status in httpErrorCode.
 */
data class MailMagazineErrorResponse(
    @SerializedName("result_status") val resultStatus: String? = null,
    @SerializedName("result_detail") val resultDetail: List<String>? = null,
    val subscribed: Boolean? = null,
    var httpErrorCode: Int? = null
)
