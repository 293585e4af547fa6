/*
 * Turns one login state into a result: when logged in it starts a point load, and when logged out
 * it publishes null to the view model.
 */
package jp.co.valvilio.pointpartner.partnersdk.api.points

import android.content.Context
import androidx.lifecycle.viewModelScope
import jp.co.valvilio.point.security.TokenCipher
import kotlinx.coroutines.launch

class KeystoreStateCollector(
    private val context: Context,
    private val keystoreManager: TokenCipher,
    private val viewModel: PointsViewModel
) {
    suspend operator fun invoke(isLoggedIn: Boolean) {
        if (isLoggedIn) {
            // The load runs in viewModelScope, so this call returns at once, and the load is not
            // cancelled when collectLatest drops this invocation.
            viewModel.viewModelScope.launch {
                TokenPointsLoader(context, keystoreManager, viewModel).invoke()
            }
        } else {
            viewModel.mutableResult.postValue(null)
        }
    }
}
