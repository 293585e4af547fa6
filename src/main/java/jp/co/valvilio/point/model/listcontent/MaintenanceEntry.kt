/*
 * A maintenance notice with text, link and start and end datetime strings, shaped like
 * AdBannerEntry and likewise all nullable vars.
 */
package jp.co.valvilio.point.model.listcontent

import com.google.gson.annotations.SerializedName

data class MaintenanceEntry(
    @SerializedName("text")
    var text: String?,
    @SerializedName("start_datetime")
    var startTime: String?,
    @SerializedName("end_datetime")
    var endTime: String?,
    @SerializedName("link")
    var link: String?
)
