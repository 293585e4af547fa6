package jp.co.valvilio.point.util

import android.content.Intent

import jp.co.valvilio.point.data.repository.database.AppDatabase
import jp.co.valvilio.point.model.auth.TokenData
import jp.co.valvilio.pointpartner.partnersdk.RPCPreferenceUtilsImpl
import jp.co.valvilio.pointpartner.partnersdk.init.RPCInitActivity

import kotlinx.coroutines.flow.collectLatest

class SaveTokenCollectLambda(
    private val manager: TokenManager,
    private val token: TokenData,
    private val database: AppDatabase,
    private val activity: RPCInitActivity
) {
    suspend operator fun invoke() {
        val flow =
            manager.tokenDataRepository.saveAccessToken(token, database, manager.keystoreManager)
        // collectLatest cancels a still-running block when saveAccessToken emits again, so only
        // the latest result is guaranteed to reach setPartnerLoggedIn and restart the activity.
        flow.collectLatest { saved ->
            // Extract the sub claim from id_token, hash it, and store it.
            val sub = token.idToken?.let { idToken ->
                parseJwt(idToken)?.second?.optString("sub")
            }
            // Null when idToken is null or parseJwt returns null, in which case null is stored.
            val hashedSub = sub?.let { TokenManager.hashSha256(it) }
            RPCPreferenceUtilsImpl(manager.appContext).setUserIdHash(hashedSub)
            // Store the login state before restarting the init activity.
            RPCPreferenceUtilsImpl(manager.appContext).setPartnerLoggedIn(saved)
            // Close the init activity and start a fresh one.
            activity.finish()
            activity.startActivity(Intent(activity, RPCInitActivity::class.java))
        }
    }
}
