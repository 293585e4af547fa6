/*
 * Wraps two Retrofit calls in cold flows that run on the IO dispatcher and emit exactly one value
 * each. A failure never reaches the collector: HTTP errors and thrown exceptions both come out as
 * null.
 */
package jp.co.valvilio.point.data.repository

import jp.co.valvilio.point.data.repository.remote.ListContentRequestService
import jp.co.valvilio.point.data.repository.remote.RetrofitRequestFactory
import jp.co.valvilio.point.model.listcontent.BannerResponse
import jp.co.valvilio.point.model.listcontent.ListContentResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class ListContentRepositoryImpl : ListContentRepository {

    /**
     * The Retrofit service is created on first use.
     */
    private val apiRequest by lazy {
        RetrofitRequestFactory.retrofitApiInstance.create(ListContentRequestService::class.java)
    }

    /**
     * Each flow emits the parsed body once, or null for an HTTP error or a failed call.
     */
    override fun getListContent(authorization: String, contentId: String): Flow<ListContentResponse?> = flow {
        val response = apiRequest.getListContent(authorization, contentId)
        // A successful response can still have a null body, so null may also mean an empty answer.
        emit(if (response.isSuccessful) response.body() else null)
    }.catch { emit(null) }.flowOn(Dispatchers.IO)

    override fun getProdListContent(url: String): Flow<BannerResponse?> = flow {
        val response = apiRequest.getPRODListContent(url)
        emit(if (response.isSuccessful) response.body() else null)
    }.catch { emit(null) }.flowOn(Dispatchers.IO)
}
