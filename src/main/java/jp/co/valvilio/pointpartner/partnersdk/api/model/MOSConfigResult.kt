/*
 * Parcelable data holder for two integer barcode-delay settings, which Gson maps from JSON keys
 * ending in PSDK.
 */
package jp.co.valvilio.pointpartner.partnersdk.api.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class MOSConfigResult(
    @SerializedName("barcodeDelayTimePSDK") var barcodeDelayTimeSDK : Int,
    @SerializedName("barcodeDelayPointsPSDK") var barcodeDelayPointsSDK : Int
) : Parcelable
