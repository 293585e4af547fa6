/*
 * Holds a Gson-parsed barcode reply: status, detail lines, barcode number, issue and renewal
 * times, point usability and level.
 */
package jp.co.valvilio.pointpartner.barcode.api.model

import com.google.gson.annotations.SerializedName

/**
 * Null defaults make Kotlin add a no-argument constructor; absent keys stay null.
 */
data class OTBNumberInfo(
    @SerializedName("result_status") val resultStatus: String? = null,
    @SerializedName("result_detail") val resultDetail: List<String>? = null,
    @SerializedName("barcode_no") val barcodeNumber: String? = null,
    @SerializedName("issue_at") val issueAt: String? = null,
    @SerializedName("should_renew_after") val renewAfter: String? = null,
    @SerializedName("is_point_usable") val pointsUsable: Int? = null,
    @SerializedName("beginner_limit_level") val beginnerLimitLevel: String? = null,
)
