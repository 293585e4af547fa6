/*
 * Wraps the result_detail JSON object as a nullable Result, parcelable between components.
 */
package jp.co.valvilio.pointpartner.barcode.api.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class MailMagazineResponse(
    @SerializedName("result_detail") var resultStatus: Result?
) : Parcelable
