/*
 * Holds the decoded reply to a barcode number request, mapping the JSON's snake_case keys onto
 * Kotlin fields through Gson's SerializedName annotations.
 */
package jp.co.valvilio.point.model.barcode

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null. Only resultStatus, resultDetail and httpErrorCode are var, so only
 * those can be changed after the object is built.
 */
data class BarcodeNumberInfoResponse (
    @SerializedName("result_status")
    var resultStatus: String? = null,
    @SerializedName("result_detail")
    var resultDetail: List<String>? = null,
    @SerializedName("barcode_no")
    val barcodeNumber: String? = null,
    @SerializedName("issue_at")
    val issueAt: String? = null,
    @SerializedName("should_renew_after")
    val renewAfter: String? = null,
    @SerializedName("is_point_usable")
    val pointsUsable: Int? = null,
    @SerializedName("beginner_limit_level")
    val beginnerLimitLevel : String? = null,
    var httpErrorCode: Int? =null
)
