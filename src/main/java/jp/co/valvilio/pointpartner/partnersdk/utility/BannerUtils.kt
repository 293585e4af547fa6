package jp.co.valvilio.pointpartner.partnersdk.utility

import java.text.SimpleDateFormat
import java.util.Locale
import jp.co.valvilio.point.model.listcontent.AdBannerEntry
import jp.co.valvilio.point.model.listcontent.BannerResponse

/**
 * Time checks of the banner response. Times are "yyyy-MM-dd'T'HH:mm:ss+09:00" strings; a missing
 * start or end leaves that side open.
 */
object BannerUtils {

    fun isMaintenanceActive(now: Long, start: String?, end: String?): Boolean {
        val from = parseTime(start)
        val to = parseTime(end)
        return (from == null || from <= now) && (to == null || now <= to)
    }

    /**
     * Banners are for signed-in users only: without an access token the list is empty. Banners
     * without an image are dropped. An unparsable time throws ParseException.
     */
    fun filterBanners(response: BannerResponse, accessToken: String?, now: Long): List<AdBannerEntry> {
        if (accessToken.isNullOrEmpty()) {
            return emptyList()
        }
        return response.banners.orEmpty().toSortedMap().values.filter {
            !it.image.isNullOrEmpty() && isMaintenanceActive(now, it.startTime, it.endTime)
        }
    }

    private fun parseTime(value: String?): Long? {
        if (value.isNullOrBlank()) {
            return null
        }
        // "+09:00" becomes "+0900" for the Z pattern.
        val text = value.trim().replace(Regex("([+-]\\d{2}):(\\d{2})$"), "$1$2")
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(text)!!.time
    }
}
