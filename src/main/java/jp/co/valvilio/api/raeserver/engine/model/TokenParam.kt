/*
 * Holds token request fields as one mutable value that Gson maps to JSON keys spelled like the
 * properties, and that Android can pass as a Parcelable.
 */
package jp.co.valvilio.api.raeserver.engine.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * Every property is nullable, so a key missing from the JSON is left null.
 */
@Parcelize
data class TokenParam(
    @SerializedName("grantType")
    var grantType: GrantType?,
    @SerializedName("scopes")
    var scopes: Set<String>?,
    @SerializedName("username")
    var username: String?,
    @SerializedName("password")
    var password: String?,
    @SerializedName("refreshToken")
    var refreshToken: String?,
    @SerializedName("authorizationCode")
    var authorizationCode: String?,
    @SerializedName("mallId")
    var mallId: String?,
    @SerializedName("loginRoute")
    var loginRoute: String?,
) : Parcelable
