package jp.co.valvilio.point.view.mailmagazine

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import jp.co.valvilio.point.data.repository.MailMagazineRepositoryImpl
import jp.co.valvilio.point.data.repository.TokenDataRepositoryImpl
import jp.co.valvilio.point.model.mailmagazine.MailMagazineErrorResponse
import jp.co.valvilio.point.security.TokenCipher
import jp.co.valvilio.point.util.TokenManager
import jp.co.valvilio.pointpartner.partnersdk.RPCPreferenceUtilsImpl
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Subscribes the signed-in user to the mail magazine. subscriptionResponse gets the successful
 * answer; fetchStatus gets 2 for an answer worth one retry (401 or server error) and 1 for any
 * other failure.
 */
class MailMagazineViewModel(private val repository: MailMagazineRepositoryImpl) : ViewModel() {

    val subscriptionResponse = MutableLiveData<MailMagazineErrorResponse>()

    val fetchStatus = MutableLiveData(0)

    fun fetchSubscription(context: Context) {
        // A call made after a status of 2 is the one retry.
        if (fetchStatus.value == 2) {
            RPCPreferenceUtilsImpl(context).setMailMagazineRetried(true)
        }
        viewModelScope.launch {
            val tokenManager = TokenManager(context.applicationContext, TokenCipher(context.applicationContext), TokenDataRepositoryImpl())
            val token = tokenManager.observeTokens().first()
            val response = token?.let { repository.mailMagazineRequest(it).first() }
            val code = response?.httpErrorCode
            when {
                response?.subscribed == true -> subscriptionResponse.value = response
                code == 401 || (code != null && code >= 500) -> fetchStatus.value = 2
                else -> fetchStatus.value = 1
            }
        }
    }
}
