/*
 * Gson-mapped message content for the first level: a message, primary and secondary titles and
 * bodies, and a details link.
 */
package jp.co.valvilio.point.model.beginnerlimit

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a no-arg constructor exists, and a key absent from the JSON
 * keeps its default, such as "level_1".
 */
data class Level1(
    @SerializedName("msg")
    var msg: String? = null,

    @SerializedName("primary_title")
    var primaryTitle: String? = null,

    @SerializedName("primary_body")
    var primaryBody: String? = null,

    @SerializedName("secondary_title")
    var secondaryTitle: String? = null,

    @SerializedName("secondary_body")
    var secondaryBody: String? = null,

    @SerializedName("details_url")
    var detailsUrl: String? = null,

    @SerializedName("beginner_limit_level")
    val beginnerLimitLevel: String = "level_1"
)
