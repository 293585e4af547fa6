/*
 * Gson-mapped holder pairing a last-updated timestamp string with an untyped data payload.
 */
package jp.co.valvilio.point.model.beginnerlimit

import com.google.gson.annotations.SerializedName

data class BeginnerLimitInfo(
    @SerializedName("last_updated_time")
    var lastUpdatedTime: String? = null,

    @SerializedName("data")
    var data: Any? = null
)
