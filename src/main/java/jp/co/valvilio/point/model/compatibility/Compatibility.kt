/*
 * Gson-mapped integer code and message; CompatibilityResponse holds one for each screen
 * orientation.
 */
package jp.co.valvilio.point.model.compatibility

import com.google.gson.annotations.SerializedName

data class Compatibility(
    @SerializedName("compatible")
    val compatible: Int,
    @SerializedName("message")
    val message: String
)
