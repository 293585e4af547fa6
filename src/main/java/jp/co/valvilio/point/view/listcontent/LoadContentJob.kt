/*
 * Collects the production banner file flow into a BannerCollector given this coroutine scope;
 * invoke returns once the flow has completed.
 */
package jp.co.valvilio.point.view.listcontent

import jp.co.valvilio.point.util.ApiConstants
import kotlinx.coroutines.coroutineScope

/**
 * Production banners: the banner file, posted to bannerLiveData.
 */
class LoadContentJob(private val viewModel: ListContentViewModel) {
    suspend operator fun invoke() = coroutineScope {
        viewModel.repository.getProdListContent(ApiConstants.BANNER_URL)
            .collect(BannerCollector(this, viewModel))
    }
}
