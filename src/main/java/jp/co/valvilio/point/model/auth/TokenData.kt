/*
 * Holds a token response parsed by Gson, mapping snake_case keys to properties. Every field but id
 * is nullable, so keys missing from the JSON stay null, and id reads a key named id.
 */
package jp.co.valvilio.point.model.auth

import com.google.gson.annotations.SerializedName

data class TokenData (
    val id: Int,
    @SerializedName(value = "access_token")
    var accessToken: String? = null,
    @SerializedName(value = "refresh_token")
    var refreshToken: String? = null,
    @SerializedName("token_type")
    var tokenType : String? = null,
    @SerializedName(value = "expires_in")
    var expiresIn: Int? = null,
    @SerializedName(value = "scope")
    var scope: String? = null,
    @SerializedName(value = "id_token")
    var idToken: String? = null,
    @SerializedName(value = "timestamp")
    var timestamp: Long? = null
)
