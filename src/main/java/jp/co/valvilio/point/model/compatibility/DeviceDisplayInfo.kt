/*
 * Carries screen pixel size, density and per-axis dpi, all as strings; Gson binds the lowercase
 * keys widthpx and heightpx to camel-case properties.
 */
package jp.co.valvilio.point.model.compatibility

import com.google.gson.annotations.SerializedName

data class DeviceDisplayInfo(
    @SerializedName("widthpx") val widthPx: String,
    @SerializedName("heightpx") val heightPx: String,
    @SerializedName("densityDpi") val densityDpi: String,
    @SerializedName("xdpi") val xdpi: String,
    @SerializedName("ydpi") val ydpi: String
)
