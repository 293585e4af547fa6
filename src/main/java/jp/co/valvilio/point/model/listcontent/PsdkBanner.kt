/*
 * Carries one value under the key json, held as a plain String and not decoded further here.
 */
package jp.co.valvilio.point.model.listcontent

import com.google.gson.annotations.SerializedName

data class PsdkBanner(
    @SerializedName("json") val json: String
)
