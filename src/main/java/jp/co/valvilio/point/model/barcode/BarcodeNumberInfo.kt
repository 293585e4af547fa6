package jp.co.valvilio.point.model.barcode

import com.google.gson.annotations.SerializedName

/**
 * Subset of BarcodeNumberInfoResponse, used when the barcode is cached
 */
data class BarcodeNumberInfo (
    val id: Int,
    @SerializedName("result_status")
    var resultStatus: String? = null,
    @SerializedName("barcode_no")
    var barcodeNumber: String? = null,
    @SerializedName("issue_at")
    val issueAt: String? = null,
    @SerializedName("should_renew_after")
    val renewAfter: String? = null,
    @SerializedName("is_point_usable")
    val pointsUsable: Int? = null,
    @SerializedName("beginner_limit_level")
    val beginnerLimitLevel : String? = null,

    var fromCacheData :Boolean = false
)
