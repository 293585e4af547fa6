/*
 * Immutable value holder for four app-identifying strings and an integer version.
 */
package jp.co.valvilio.point.model.compatibility

data class AppDetails(
    val id: String,
    val key: String,
    val ver: Int,
    val installId: String,
    val sdkVer: String
)
