/*
 * Holds a token response read from JSON, whose snake_case keys map onto camelCase properties, and
 * can be passed as a Parcelable.
 */
package jp.co.valvilio.api.raeserver.engine.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class TokenResult(
    @SerializedName("access_token")
    var accessToken: String?,
    @SerializedName("refresh_token")
    var refreshToken: String?,
    @SerializedName("token_type")
    var tokenType: String?,
    @SerializedName("expires_in")
    var expiresIn: Int,
    @SerializedName("scope")
    var scopes: Set<String>?,
    var isFirstTime: Boolean = false,
) : Parcelable {
}
