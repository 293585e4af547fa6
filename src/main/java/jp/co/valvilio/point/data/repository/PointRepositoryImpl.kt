/*
 * Supplies a total point balance to a listener, serving a cached Room row while it is younger than
 * CACHE_TIMEOUT and otherwise calling the point API. getTotalPoint reads the cache on the IO
 * dispatcher and falls through to fetchPointInfoFromApi, which launches a job that runs
 * fetchPointInfoWithRetry and reports back on the main dispatcher. Each successful API response
 * replaces the cached row through deletePointInfo followed by savePointInfo inside getPointInfo.
 * The shared pointApiJob field lets a new fetch or cancelPointRequest cancel the one in flight.
 * Network failures are turned into responses carrying a status code, so the retry loop decides by
 * code rather than by exception.
 */
package jp.co.valvilio.point.data.repository

import android.content.Context
import android.os.SystemClock
import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import jp.co.valvilio.point.data.repository.database.AppDatabase
import jp.co.valvilio.point.data.repository.remote.RetrofitRequestFactory
import jp.co.valvilio.point.security.TokenCipher
import jp.co.valvilio.point.util.TokenManager
import jp.co.valvilio.pointpartner.partnersdk.RPCManager
import jp.co.valvilio.pointpartner.partnersdk.RPCPointRequest
import jp.co.valvilio.pointpartner.partnersdk.RPCPreferenceUtilsImpl
import jp.co.valvilio.pointpartner.partnersdk.api.points.DeletePointInfoCallable
import jp.co.valvilio.pointpartner.partnersdk.api.points.InsertPointInfoCallable
import jp.co.valvilio.pointpartner.partnersdk.api.points.PointInfo
import jp.co.valvilio.pointpartner.partnersdk.api.points.PointInfoDao_Impl
import jp.co.valvilio.pointpartner.partnersdk.api.points.PointInfoResponse
import jp.co.valvilio.pointpartner.partnersdk.api.points.PointService
import jp.co.valvilio.pointpartner.partnersdk.api.points.QueryPointInfoCallable
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import retrofit2.HttpException
import java.net.UnknownHostException

class PointRepositoryImpl constructor(
    private val appDatabase: AppDatabase,
    internal val keystoreManager: TokenCipher
) : PointRepository {

    companion object {
        /**
         * Cache lifetime in milliseconds: 120 * 1000 = 120000, which is two minutes.
         */
        private const val CACHE_TIMEOUT = 120 * 1000L
    }

    /**
     * Handle of the latest API fetch, replaced on each fetchPointInfoFromApi call after the
     * previous one is cancelled.
     */
    private var pointApiJob: Job? = null

    /**
     * Created on first use from the shared Retrofit instance; the nullable type lets getPointInfo
     * end its flow without emitting when it is null.
     */
    private val apiRequest: PointService? by lazy {
        (RetrofitRequestFactory.retrofitCsvApiInstance.create(PointService::class.java))
    }

    /**
     * Number of API attempts in fetchPointInfoWithRetry: with 2, a first 401 triggers a token
     * refresh and a second 401 ends in LogoutException.
     */
    private val stopRetry = 2

    private fun fetchPointInfoFromApi(
        context: Context,
        listener: RPCPointRequest.OnPointListener
    ) {
        // Cancel the earlier fetch so its job does not keep running alongside this one.
        pointApiJob?.cancel()
        pointApiJob = CoroutineScope(getIoDispatcher()).launch {
            val tokenManager = TokenManager(context, keystoreManager, TokenDataRepositoryImpl())
            // runCatching turns failures from the retry loop, including NoAuthException, into a
            // result, so they reach the listener as onError instead of escaping the coroutine.
            val point = runCatching {
                fetchPointInfoWithRetry(tokenManager)
            }
            withContext(getMainDispatcher()) {
                // The in-progress flag is cleared before either callback, on success and on error
                // alike.
                RPCPreferenceUtilsImpl(context).setPointRequestInProgress(false)
                val exception = point.exceptionOrNull()
                if (exception == null) {
                    listener.onSuccess(point.getOrThrow())
                } else {
                    // Logout happens after a final 401 only when synchronous processing is off, or
                    // when the refresh failed; the message check matches the exact text thrown
                    // when refreshAccessToken yields false. Other errors, such as network codes,
                    // only call onError.
                    if((exception is LogoutException && !RPCPreferenceUtilsImpl(context).getForSynchronousProcessing())
                        || (exception is ApiException && exception.message == "Token refresh failed")) {
                        RPCManager.INSTANCE.logout()
                    }
                    listener.onError()
                }
            }
        }
    }

    /**
     * Loop to fetch point info up to [stopRetry] attempts.
     * On HTTP 401 the access token is refreshed and the request retried.
     */
    internal suspend fun fetchPointInfoWithRetry(tokenManager: TokenManager): Int {
        // A missing stored token fails at once with NoAuthException, before any network call.
        var accessToken = tokenManager.observeTokens().first() ?: throw NoAuthException()

        repeat(stopRetry) { attempt ->
            // Try with current token
            val response = getPointInfo(accessToken).first()
            // Success
            if (response?.httpErrorCode == 200) {
                return response.totalPoint
            }

            // Unauthorized
            if (response?.httpErrorCode == 401) {
                // If this is the last attempt, give up with LogoutException
                if (attempt == stopRetry - 1) {
                    throw LogoutException()
                }
                // Retry after refresh token
                val refreshToken = tokenManager.loadRefreshToken()
                // refreshAccessToken yields only a Boolean, so the new access token is read back
                // from the token flow afterwards.
                val refreshed = tokenManager.refreshAccessToken(refreshToken).first()
                if (!refreshed) {
                    throw ApiException("Token refresh failed")
                }
                accessToken = tokenManager.observeTokens().first() ?: throw NoAuthException()
            } else {
                // For other HTTP errors or null response, we can break and throw an exception
                throw ApiException("HTTP error ${response?.httpErrorCode}")
            }

        }
        throw ApiException("Exceeded $stopRetry attempts")
    }

    /**
     * The three exception types let fetchPointInfoFromApi choose between logout and a plain error
     * by type.
     */
    internal class NoAuthException : Exception("No access token")
    internal class LogoutException : Exception()
    internal class ApiException(message: String) : Exception(message)

    private fun getIoDispatcher(): CoroutineDispatcher {
        return Dispatchers.IO
    }

    internal fun getMainDispatcher(): CoroutineDispatcher {
        return Dispatchers.Main
    }

    /**
     * Example: a timestamp of 1000000 read at 1100000 gives 100000, under 120000, so the cache is
     * used; at 1130000 the row is stale.
     */
    private fun isPointValid(timestamp: Long): Boolean {
        val timeFromPointFetch = SystemClock.elapsedRealtime() - timestamp
        return timeFromPointFetch < CACHE_TIMEOUT
    }

    override fun cancelPointRequest() {
        pointApiJob?.cancel()
    }

    override fun getTotalPoint(
        context: Context,
        listener: RPCPointRequest.OnPointListener
    ) {
        CoroutineScope(getIoDispatcher()).launch {
            // Room access through the generated DAO implementation
            val pointInfoDao = appDatabase.pointInfoDao() as PointInfoDao_Impl
            val query = RoomSQLiteQuery.acquire("SELECT * FROM pointInfo", 0)
            val pointInfo = CoroutinesRoom.execute(
                pointInfoDao.__db,
                true,
                DBUtil.createCancellationSignal()!!,
                QueryPointInfoCallable(pointInfoDao, query)
            )
            // An empty table (null) or a stale row goes to the network; fetchPointInfoFromApi
            // launches its own job, so this coroutine ends right after.
            if (pointInfo == null || !isPointValid(pointInfo.timestamp)) {
                fetchPointInfoFromApi(context, listener)
            } else {
                // A cache hit clears the in-progress flag here, as the API path does, then
                // delivers the cached value on the main dispatcher.
                RPCPreferenceUtilsImpl(context).setPointRequestInProgress(false)
                withContext(getMainDispatcher()) { listener.onSuccess(pointInfo.value) }
            }
        }
    }

    override fun getTotalPointWithoutCache(
        context: Context,
        listener: RPCPointRequest.OnPointListener
    ) {
        // Skips the cache read, though getPointInfo still writes the fresh result to the cache.
        fetchPointInfoFromApi(context, listener)
    }

    override suspend fun deletePointInfo() {
        // Runs on the IO dispatcher and returns once the delete has run.
        withContext(getIoDispatcher()) {
            val pointInfoDao = appDatabase.pointInfoDao() as PointInfoDao_Impl
            // The true argument runs the delete callable in a transaction, and the call suspends
            // until it has finished.
            CoroutinesRoom.execute(pointInfoDao.__db, true, DeletePointInfoCallable(pointInfoDao))
        }
    }

    private suspend fun savePointInfo(pointInfo: PointInfoResponse) {
        val pointInfoDao = appDatabase.pointInfoDao() as PointInfoDao_Impl
        // The timestamp comes from elapsedRealtime, the same clock isPointValid compares against.
        val saveCallable = InsertPointInfoCallable(
            pointInfoDao,
            PointInfo(pointInfo.totalPoint, SystemClock.elapsedRealtime(), 1)
        )
        CoroutinesRoom.execute(pointInfoDao.__db, true, saveCallable)
    }

    override fun getPointInfo(
        accessToken: String
    ): Flow<PointInfoResponse?> = flow {
        // When the service is null the flow completes without emitting, so first() in the retry
        // loop throws, and runCatching then reports it as an error.
        val response = apiRequest?.fetchPoints(accessToken) ?: return@flow
        // Delete runs before insert so the table holds only the newest value; the code is set to
        // 200 here, so any response the service returns counts as success.
        deletePointInfo()
        savePointInfo(response)
        response.httpErrorCode = 200
        emit(response)
    }.catch {
        // HTTP errors keep their status code (401 drives the refresh) and are emitted after a
        // one-second delay; an unknown host becomes -201 and other failures -200, and the loop
        // treats both as errors without retrying.
        if (it is HttpException) {
            val response = PointInfoResponse(null, null, null, null, 0)
            response.httpErrorCode = it.code()
            delay(1000)
            emit(response)
        } else {
            val response = PointInfoResponse(null, null, null, null, 0)
            if (it is UnknownHostException) {
                response.httpErrorCode = -201
            } else {
                response.httpErrorCode = -200
            }
            emit(response)
        }
    }.flowOn(getIoDispatcher())
}
