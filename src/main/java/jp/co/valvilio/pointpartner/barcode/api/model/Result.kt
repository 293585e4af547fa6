/*
 * Carries one nullable string from a JSON value key, parcelable for Android.
 */
package jp.co.valvilio.pointpartner.barcode.api.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Result(
    @SerializedName("value") var value: String?
) : Parcelable
