/*
 * Request body that Gson writes with snake_case keys, combining app identity, a test flag, a
 * client clock string, installation and barcode SDK identifiers, and four nested device
 * descriptors.
 */
package jp.co.valvilio.point.model.compatibility

import com.google.gson.annotations.SerializedName

/**
 * Every field is non-null and immutable, so all values, including the four device objects, must be
 * supplied at construction.
 */
data class CompatibilityRequest(
    @SerializedName("app_id")
    val appId: String,
    @SerializedName("app_ver")
    val appVer: Int,
    @SerializedName("app_key")
    val appKey: String,
    @SerializedName("is_test")
    val isTest: Boolean,
    @SerializedName("client_clock")
    val clientClock: String,
    @SerializedName("client_app_installation_id")
    val clientAppInstallationId: String,
    @SerializedName("barcode_sdk_version")
    val barcodeSdkVersion: String,
    @SerializedName("device_model_info")
    val deviceModelInfo: DeviceModelInfo,
    @SerializedName("device_os_info")
    val deviceOsInfo: DeviceOsInfo,
    @SerializedName("device_carrier_info")
    val deviceCarrierInfo: DeviceCarrierInfo,
    @SerializedName("device_display_info")
    val deviceDisplayInfo: DeviceDisplayInfo
)
