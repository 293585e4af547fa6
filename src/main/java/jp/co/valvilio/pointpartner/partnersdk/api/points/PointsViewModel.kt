package jp.co.valvilio.pointpartner.partnersdk.api.points

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import jp.co.valvilio.point.data.repository.PointRepositoryImpl
import jp.co.valvilio.point.security.TokenCipher
import kotlinx.coroutines.launch

/**
 * Writes go through internal mutableResult. Null is published when logged out.
 */
class PointsViewModel(@JvmField internal val repository: PointRepositoryImpl) : ViewModel() {
    @JvmField
    internal val mutableResult = MutableLiveData<PointInfoResponse?>()
    val result: LiveData<PointInfoResponse?> = mutableResult

    /**
     * Drops the cached points, so the next load asks the server.
     */
    fun fetchPointInfo() {
        viewModelScope.launch { PointInfoDeleter(this@PointsViewModel)() }
    }

    /**
     * Refreshes the access token, then loads the points (or publishes null when logged out).
     */
    fun launchTokenLoader(context: Context, keystoreManager: TokenCipher) {
        viewModelScope.launch { TokenLoaderLauncher(context, keystoreManager, this@PointsViewModel)() }
    }

    fun launchPointFetch(context: Context, keystoreManager: TokenCipher) {
        viewModelScope.launch { TokenPointsLoader(context, keystoreManager, this@PointsViewModel)() }
    }
}
