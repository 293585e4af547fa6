package jp.co.valvilio.point.view.auth

import jp.co.valvilio.point.data.repository.TokenDataRepositoryImpl
import jp.co.valvilio.point.data.repository.database.AppDatabase
import jp.co.valvilio.point.model.auth.TokenData
import jp.co.valvilio.point.security.TokenCipher
import jp.co.valvilio.point.util.AuthConfig
import jp.co.valvilio.point.util.TokenManager
import jp.co.valvilio.pointpartner.partnersdk.init.RPCInitActivity

import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.TokenResponse

/**
 * Runs the AppAuth code-for-token exchange and hands the outcome to the init activity: it either
 * saves the tokens or reports failure.
 */
class AuthResponseHandler(val context: RPCInitActivity, val authService: AuthorizationService) {

    /**
     * Both config calls run on construction, so they have always run before any exchange starts
     * through this handler.
     */
    init {
        AuthConfig.authorizationServiceConfig()
        AuthConfig.registrationServiceConfig()
    }

    fun exchangeToken(response: AuthorizationResponse, activity: RPCInitActivity) {
        val tokenRequest = response.createTokenExchangeRequest()
        // The callback runs later. A null token response counts as failure whether or not an
        // exception came with it.
        authService.performTokenRequest(tokenRequest) { tokenResponse, exception ->
            onTokenResponse(this, activity, tokenResponse, exception)
        }
    }

    companion object {
        private fun onTokenResponse(
            authResponseHandler: AuthResponseHandler,
            activity: RPCInitActivity,
            tokenResponse: TokenResponse?,
            exception: AuthorizationException?,
        ) {
            if (tokenResponse != null) {
                val tokenData = TokenData(
                    1,
                    authToken = tokenResponse.c,
                    accessToken = tokenResponse.f,
                    refreshToken = tokenResponse.b,
                    expiresIn = tokenResponse.e,
                )
                // A new cipher and repository are built for every successful exchange. The cipher
                // is initialized before the manager receives it.
                TokenManager(
                    context = authResponseHandler.context,
                    tokenCipher = TokenCipher(authResponseHandler.context).also { it.initialize() },
                    tokenDataRepository = TokenDataRepositoryImpl()
                ).saveTokenCollectLambda(tokenData, AppDatabase.getInstance(authResponseHandler.context), activity)

            } else {
                // The exception is not inspected; any missing token response takes this path.
                activity.handleAuthFailure()
            }
        }
    }
}
