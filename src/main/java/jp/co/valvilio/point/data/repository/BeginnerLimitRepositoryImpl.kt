/*
 * Fetches the beginner-limit data over Retrofit and caches it in the database as a single JSON
 * string. The fetch returns a Deferred on a new IO coroutine scope: on success it stores and
 * returns the new JSON, on any exception it returns the stored copy. The cache flow reads the DAO
 * once on the IO dispatcher.
 */
package jp.co.valvilio.point.data.repository

import com.google.gson.Gson
import jp.co.valvilio.point.data.repository.database.BeginnerLimitDao
import jp.co.valvilio.point.data.repository.remote.BeginnerLimitService
import jp.co.valvilio.point.data.repository.remote.RetrofitRequestFactory
import jp.co.valvilio.point.model.beginnerlimit.BeginnerLimitJson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class BeginnerLimitRepositoryImpl(private val dao: BeginnerLimitDao) : BeginnerLimitRepository {

    /**
     * The Retrofit service is created on first use, not when the repository is built.
     */
    private val apiRequest by lazy {
        RetrofitRequestFactory.retrofitApiInstance.create(BeginnerLimitService::class.java)
    }

    /**
     * Downloads the beginner-limit texts and stores them as raw JSON (row id 1). When the download
     * fails, the stored copy is the result (null if there is none).
     */
    override fun fetchBeginnerLimitJsonAsync(url: String): Deferred<BeginnerLimitJson?> =
        CoroutineScope(Dispatchers.IO).async {
            try {
                val info = apiRequest.getBeginnerLimitJson(url)
                // The parsed response is turned back into JSON with Gson, and it is stored before
                // it is returned, so a successful fetch always refreshes the cache.
                BeginnerLimitJson(Gson().toJson(info)).also { dao.insertBeginnerLimitJson(it) }
            } catch (e: Exception) {
                // Reached on any exception, including a failed insert after a good download.
                dao.getBeginnerLimitJson()
            }
        }

    /**
     * A cold flow: each collection reads the DAO again and emits exactly one value.
     */
    override fun fetchCacheBeginnerLimit(): Flow<BeginnerLimitJson?> =
        flow { emit(dao.getBeginnerLimitJson()) }.flowOn(Dispatchers.IO)
}
