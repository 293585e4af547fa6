package jp.co.valvilio.point.model.listcontent

import com.google.gson.annotations.SerializedName

/**
 * Banner entries, maintenance notice and partner lists.
 */
data class BannerResponse(
    @SerializedName("banners") var banners: Map<String, AdBannerEntry>?,
    @SerializedName("maintenance") var maintenance: MaintenanceEntry?,
    @SerializedName("partners") var partners: Map<String, List<String>>?
)
