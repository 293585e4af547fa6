/*
 * Gson-mapped compatibility reply whose two orientation results may each be absent; the helper
 * methods fold them into one status and one message, keyed to the lower orientation code.
 */
package jp.co.valvilio.point.model.compatibility

import com.google.gson.annotations.SerializedName
import kotlin.math.min

data class CompatibilityResponse(
    @SerializedName("result_status")
    val resultStatus: String,
    @SerializedName("result_detail")
    val resultDetail: List<String>,
    @SerializedName("landscape")
    val landscape: Compatibility?,
    @SerializedName("portrait")
    val portrait: Compatibility?
)
{
    // Only 0, 1 and 2 are known statuses; anything else maps to -1.
    private fun getStatus(status: Int): Int {
        return when (status) {
            0, 1, 2 -> status
            else -> -1
        }
    }

    /**
     * A missing orientation counts as -1, so min makes its absence yield -1; e.g. portrait 2 and
     * landscape 1 give 1.
     */
    fun getCompatibilityStatus(): Int {
        val landscapeStatus = landscape?.compatible ?: -1
        val portraitStatus = portrait?.compatible ?: -1
        return getStatus(min(portraitStatus, landscapeStatus))
    }

    fun getCompatibilityMessage(): String {
        val landscapeMessage = landscape?.message ?: ""
        val portraitMessage = portrait?.message ?: ""

        // Portrait's message wins when the combined status equals portrait's code (ties included);
        // e.g. portrait 1 and landscape 0 give landscape's message.
        return if (getCompatibilityStatus() == (portrait?.compatible ?: -1)) portraitMessage
        else landscapeMessage
    }
}
