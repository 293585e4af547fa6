/*
 * Gson-mapped message content for the second level: a message, a secondary title and body, and a
 * details link, with no primary fields.
 */
package jp.co.valvilio.point.model.beginnerlimit

import com.google.gson.annotations.SerializedName

/**
 * If the JSON omits beginner_limit_level, the value stays "level_2".
 */
data class Level2(
    @SerializedName("msg")
    var msg: String? = null,

    @SerializedName("secondary_title")
    var secondaryTitle: String? = null,

    @SerializedName("secondary_body")
    var secondaryBody: String? = null,

    @SerializedName("details_url")
    var detailsUrl: String? = null,

    @SerializedName("beginner_limit_level")
    val beginnerLimitLevel: String = "level_2"
)
