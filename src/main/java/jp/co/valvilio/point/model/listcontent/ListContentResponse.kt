/*
 * Top-level reply: an integer status plus content_data, which nests ContentData and then
 * PsdkBanner.
 */
package jp.co.valvilio.point.model.listcontent

import com.google.gson.annotations.SerializedName

data class ListContentResponse(
    @SerializedName("content_data") val contentData: ContentData,
    @SerializedName("status") val status: Int
)
