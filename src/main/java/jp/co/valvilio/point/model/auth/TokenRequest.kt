/*
 * Property names match the OAuth token request parameter names, and each defaults to an empty
 * string.
 */
package jp.co.valvilio.point.model.auth

data class TokenRequest(
    var client_id: String = "",
    var code: String = "",
    var code_verifier: String = "",
    var grant_type: String = "",
    var redirect_uri: String = "",
    var refresh_token: String = ""
)
