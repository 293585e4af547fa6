/*
 * Takes the first value of TokenManager's token flow. With no token it posts null to
 * listContentLiveData. Otherwise it collects the content API flow for the banner id into a
 * ListContentCollector, given this scope and the view model.
 */
package jp.co.valvilio.point.view.listcontent

import android.content.Context
import jp.co.valvilio.point.data.repository.TokenDataRepositoryImpl
import jp.co.valvilio.point.security.TokenCipher
import jp.co.valvilio.point.util.ApiConstants
import jp.co.valvilio.point.util.TokenManager
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first

/**
 * Staging banners: the content API with the user's access token, posted to listContentLiveData
 * (null without a token).
 */
class LoadBannerContentJob(private val context: Context, private val viewModel: ListContentViewModel) {
    suspend operator fun invoke() = coroutineScope {
        val appContext = context.applicationContext
        val token = TokenManager(appContext, TokenCipher(appContext), TokenDataRepositoryImpl()).observeTokens().first()
        if (token == null) {
            // Assigning value directly must happen on the main thread, so invoke has to run there.
            viewModel.listContentLiveData.value = null
            return@coroutineScope
        }
        viewModel.repository.getListContent(token, ApiConstants.BANNER_CONTENT_ID)
            .collect(ListContentCollector(this, viewModel))
    }
}
