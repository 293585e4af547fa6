package jp.co.valvilio.point.view.listcontent

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import jp.co.valvilio.point.data.repository.ListContentRepositoryImpl
import jp.co.valvilio.point.model.listcontent.BannerResponse
import jp.co.valvilio.point.model.listcontent.ListContentResponse

/**
 * Banner content for BannerFragment: listContentLiveData from the content API (staging),
 * bannerLiveData from the banner file (production). Null means the load failed.
 */
class ListContentViewModel(val repository: ListContentRepositoryImpl) : ViewModel() {

    @JvmField
    val listContentLiveData = MutableLiveData<ListContentResponse?>()

    @JvmField
    val bannerLiveData = MutableLiveData<BannerResponse?>()
}
