/*
 * Exchanges an AppAuth authorization response for tokens and saves them, or passes a failure back
 * to the activity. Construction runs the two AuthConfig setup calls. exchangeToken then sends the
 * token request, and its callback goes to onTokenResponse. That method builds TokenData and saves
 * it through a TokenManager in a coroutine on the activity's lifecycleScope.
 */
package jp.co.valvilio.point.view.auth

import androidx.lifecycle.lifecycleScope
import jp.co.valvilio.point.data.repository.TokenDataRepositoryImpl
import jp.co.valvilio.point.data.repository.database.AppDatabase
import jp.co.valvilio.point.model.auth.TokenData
import jp.co.valvilio.point.security.TokenCipher
import jp.co.valvilio.point.util.AuthConfig
import jp.co.valvilio.point.util.SaveTokenCollectLambda
import jp.co.valvilio.point.util.TokenManager
import jp.co.valvilio.pointpartner.partnersdk.init.RPCInitActivity

import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.TokenResponse
import kotlinx.coroutines.launch

class AuthResponseHandler(val context: RPCInitActivity, val authService: AuthorizationService) {

    init {
        AuthConfig.authorizationServiceConfig()
        AuthConfig.registrationServiceConfig()
    }

    /**
     * The callback gets this handler for its context, and the activity for its coroutine scope and
     * failure handling.
     */
    fun exchangeToken(response: AuthorizationResponse, activity: RPCInitActivity) {
        val tokenRequest = response.createTokenExchangeRequest()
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
            // Only this null check decides the path; the exception argument is never read.
            if (tokenResponse != null) {
                // expiresIn turns AppAuth's absolute expiry, in epoch milliseconds, into whole
                // seconds remaining. For example, an expiry 3,600,000 ms after now gives 3600. It
                // stays null when no expiry was returned.
                val tokenData = TokenData(
                    1,
                    idToken = tokenResponse.idToken,
                    accessToken = tokenResponse.accessToken,
                    refreshToken = tokenResponse.refreshToken,
                    expiresIn = tokenResponse.accessTokenExpirationTime?.let { ((it - System.currentTimeMillis()) / 1000).toInt() },
                )
                val manager = TokenManager(
                    appContext = authResponseHandler.context,
                    keystoreManager = TokenCipher(authResponseHandler.context).also { it.ensureKey() },
                    tokenDataRepository = TokenDataRepositoryImpl()
                )
                // The save runs in lifecycleScope, so it is cancelled if the activity is destroyed
                // first.
                activity.lifecycleScope.launch {
                    SaveTokenCollectLambda(manager, tokenData, AppDatabase.getInstance(authResponseHandler.context), activity)()
                }

            } else {
                activity.handleAuthFailure()
            }
        }
    }
}
