/*
 * One banner's image, link and start and end datetime strings; all are nullable vars, so missing
 * JSON keys stay null.
 */
package jp.co.valvilio.point.model.listcontent

import com.google.gson.annotations.SerializedName

data class AdBannerEntry(
    @SerializedName("image") var image: String?,
    @SerializedName("start_datetime") var startTime: String?,
    @SerializedName("end_datetime") var endTime: String?,
    @SerializedName("link") var link: String?
)
