/*
 * Holds the OS release and SDK level, both as strings.
 */
package jp.co.valvilio.point.model.compatibility

import com.google.gson.annotations.SerializedName

data class DeviceOsInfo(
    @SerializedName("release") val release: String,
    @SerializedName("sdk") val sdk: String
)
