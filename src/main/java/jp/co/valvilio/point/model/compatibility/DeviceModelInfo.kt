/*
 * Groups six device identity strings for Gson, each JSON key matching its property name; Gson can
 * still leave these non-null fields null when a key is absent.
 */
package jp.co.valvilio.point.model.compatibility

import com.google.gson.annotations.SerializedName

data class DeviceModelInfo(
    @SerializedName("brand") val brand: String,
    @SerializedName("manufacturer") val manufacturer: String,
    @SerializedName("device") val device: String,
    @SerializedName("display") val display: String,
    @SerializedName("model") val model: String,
    @SerializedName("product") val product: String
)
