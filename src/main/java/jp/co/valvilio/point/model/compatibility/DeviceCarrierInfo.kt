/*
 * Gson-mapped carrier name and mccmnc string, nested in CompatibilityRequest as
 * device_carrier_info.
 */
package jp.co.valvilio.point.model.compatibility

import com.google.gson.annotations.SerializedName

data class DeviceCarrierInfo(
    @SerializedName("name")
    val name: String,
    @SerializedName("mccmnc")
    val mccmnc: String
)
