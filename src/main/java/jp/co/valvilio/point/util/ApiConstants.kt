package jp.co.valvilio.point.util

/**
 * Values sent with every gateway call. DefaultRPCManager sets the staging flag, the barcode
 * client credentials (from RPCManager.Configuration) and the device id.
 */
object ApiConstants {
    @JvmStatic
    var isStaging = false

    /** Barcode client id, sent as app_id. */
    @JvmStatic
    var clientId = ""

    /** Barcode client secret, sent as app_key. */
    @JvmStatic
    var partnerId = ""

    /** Installation id of this device, sent as pp_device_id. */
    @JvmStatic
    var deviceId = ""

    val PRODUCT_CODE: String get() = clientId
    val SDK_ID: String get() = partnerId

    const val isSandbox = false
    const val appVersion = 0
    const val platform = "android"

    /** Relative, so they resolve against the gateway host of the Retrofit instance. */
    const val BEGINNER_LIMIT_URL = "/point-partner/beginnerlimit/v1/beginner_limit.json"
    const val BANNER_URL = "/point-partner/banner/v1/psdk_banner.json"
    const val BANNER_CONTENT_ID = "psdk_banner"
}
