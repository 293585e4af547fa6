package jp.co.valvilio.pointpartner.partnersdk.api.points

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import jp.co.valvilio.point.data.repository.PointRepositoryImpl

/**
 * Writes go through internal mutableResult. Null is published when logged out.
 */
class PointsViewModel(internal val repository: PointRepositoryImpl) : ViewModel() {
    internal val mutableResult = MutableLiveData<PointInfoResponse?>()
    val result: LiveData<PointInfoResponse?> = mutableResult
}
