/*
 * Wraps the psdk_banner object nested under content_data in ListContentResponse.
 */
package jp.co.valvilio.point.model.listcontent

import com.google.gson.annotations.SerializedName

data class ContentData(
    @SerializedName("psdk_banner") val psdkBanner: PsdkBanner
)
