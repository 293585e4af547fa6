/*
 * Gson-mapped status record: id is required, while the three serialized fields are mutable and
 * default to empty strings or -1.
 */
package jp.co.valvilio.point.model.compatibility

import com.google.gson.annotations.SerializedName

data class CompatibilityInfo(
    val id: Int,
    @SerializedName("api")
    var apiStatus: String = "",
    @SerializedName("compatibility")
    var compatibility: Int = -1,
    @SerializedName("message")
    var message: String = ""
)
