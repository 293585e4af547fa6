/*
 * Holds a Gson-parsed reply with nullable compatible and message strings, parcelable for passing
 * between Android components.
 */
package jp.co.valvilio.pointpartner.barcode.api.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class DetailsResponse(
    @SerializedName("compatible")
    var compatible: String?,
    @SerializedName("message")
    var message: String?,
) : Parcelable
