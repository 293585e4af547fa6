/*
 * Pairs an access token with a scope set as a mutable, nullable value that Gson serializes and
 * Android parcels.
 */
package jp.co.valvilio.api.raeserver.engine.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class TokenValidateParam(
    @SerializedName("accessToken")
    var accessToken: String?,
    @SerializedName("scopes")
    var scopes: Set<String>?,
) : Parcelable
