/*
 * Fetches, caches and stores barcode number info for the signed-in user. getBarcodeNumberInfo
 * calls the remote service and hands a success to handleSuccessfulApiResponse, which may replace
 * the encrypted database row and always refreshes the companion barcodeInfo cache. Failures become
 * responses that carry only an httpErrorCode. getBarcodeNumberWithOutCache runs
 * fetchBarcodeWithRetries on the IO dispatcher, refreshing the token once after a 401, then
 * reports to the listeners on the main dispatcher. barcodeInfo lives in the companion, so every
 * instance reads and writes the same value.
 */
package jp.co.valvilio.point.data.repository

import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.net.UnknownHostException
import java.util.Date
import jp.co.valvilio.point.data.repository.database.BarcodeDao
import jp.co.valvilio.point.data.repository.remote.BarcodeRequestService
import jp.co.valvilio.point.data.repository.remote.RetrofitRequestFactory
import jp.co.valvilio.point.model.barcode.BarcodeNumberInfo
import jp.co.valvilio.point.model.barcode.BarcodeNumberInfoResponse
import jp.co.valvilio.point.security.TokenCipher
import jp.co.valvilio.point.util.ApiConstants
import jp.co.valvilio.point.util.TokenManager
import jp.co.valvilio.pointpartner.barcode.api.model.OTBNumberInfo
import jp.co.valvilio.pointpartner.barcode.utility.BarcodeDateFormats
import jp.co.valvilio.pointpartner.partnersdk.RPCManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import retrofit2.HttpException

class BarcodeRepositoryImpl(private val dao: BarcodeDao) : BarcodeRepository {

    override suspend fun getBarcodeInfo(keystoreManager: TokenCipher): BarcodeNumberInfo? {
        return withContext(getIoDispatcher()) {
            // A stored row comes back with its barcodeNumber decrypted in place; when there is no
            // row, the result is null.
            dao.getBarcodeInfo()?.also { barcodeNumberInfo ->
                barcodeNumberInfo.barcodeNumber = barcodeNumberInfo.barcodeNumber?.let { keystoreManager.decryptToken(it) }
            }
        }
    }

    override fun getBarcodeNumberFromRepository(): BarcodeNumberInfo? = barcodeInfo

    override fun getBarcodeNumberFromDB(keystoreManager: TokenCipher) {
        CoroutineScope(getIoDispatcher()).launch {
            val previous = barcodeInfo
            val loaded = getBarcodeInfo(keystoreManager)
            // Compared by reference, so a value set by an API success or cleared by
            // deleteBarcodeInfo while the load was running is not overwritten with older database
            // data.
            if (barcodeInfo === previous) barcodeInfo = loaded
        }
    }

    companion object {
        const val RESULT_STATUS_SUCCESS = "SUCCESS"
        /**
         * Shared by all instances. It is set by handleSuccessfulApiResponse, toOtbNumberInfo and
         * getBarcodeNumberFromDB, and cleared by deleteBarcodeInfo.
         */
        var barcodeInfo: BarcodeNumberInfo? = null
    }

    /**
     * Holds the latest getBarcodeNumberWithOutCache request, so it can be cancelled before a new
     * one starts or by cancelBarcodeRequest.
     */
    private var barcodeApiJob: Job? = null
    /**
     * Total number of attempts in fetchBarcodeWithRetries, which allows at most one token refresh.
     */
    private val stopRetry = 2

    private val apiRequest by lazy {
        RetrofitRequestFactory.retrofitApiInstance.create(BarcodeRequestService::class.java)
    }

    /**
     * Fetches the barcode number, using an authentication token.
     * Returns the barcode if the call is successful
     */
    override suspend fun getBarcodeNumberInfo(
        keystoreManager: TokenCipher,
        accessToken: String?,
        saveBarcodeInfo: Boolean
    ): BarcodeNumberInfoResponse? = withContext(getIoDispatcher()) {
        try {
            // Ensures the time zone offset carries a colon before its minutes
            val dateTimeBuilder = StringBuilder(BarcodeDateFormats.DATE_TIME_FORMAT.format(Date()))
            // A formatted value ending in +0900 gets a colon inserted two characters from the end
            // and becomes +09:00; values already ending in :00 or :30 are left unchanged.
            val currentDateTime = if (!dateTimeBuilder.toString().endsWith(":00") &&
                !dateTimeBuilder.toString().endsWith(":30")
            ) {
                dateTimeBuilder.insert(dateTimeBuilder.length - 2, ':')
                dateTimeBuilder.toString()
            } else {
                dateTimeBuilder.toString()
            }
            val apiCall = apiRequest?.getBarcodeNumberInfo(
                accessToken.orEmpty(), appId = ApiConstants.clientId, appVer = ApiConstants.appVersion, key = ApiConstants.partnerId,
                isTest = ApiConstants.isSandbox,
                currentTimeMillis = currentDateTime,
                clientType = ApiConstants.platform, deviceId = ApiConstants.deviceId
            )
            // When apiRequest or its result is null, control falls through to the final return
            // null.
            apiCall?.let { barcodeNumberInfoResponse ->
                return@withContext handleSuccessfulApiResponse(
                    barcodeNumberInfoResponse, keystoreManager, saveBarcodeInfo
                )
            }
        } catch (_: UnknownHostException) {
            // -201 marks a failed host lookup, while -200 marks any other failure.
            return@withContext handleNetworkError()
        } catch (e: HttpException) {
            return@withContext handleHttpError(e)
        } catch (_: Exception) {
            return@withContext handleGenericError()
        }
        return@withContext null
    }

    private fun handleNetworkError(): BarcodeNumberInfoResponse {
        return BarcodeNumberInfoResponse().apply { httpErrorCode = -201 }
    }

    private fun handleHttpError(e: HttpException): BarcodeNumberInfoResponse? =
        try {
            // A 401 returns without reading the body, so fetchBarcodeWithRetries can match it and
            // refresh the token.
            if (e.code() == 401)
                BarcodeNumberInfoResponse().apply { httpErrorCode = e.code() }
            else {
                // If the error body is not a JSON object, asJsonObject throws
                // IllegalStateException and the response carries only the HTTP code.
                val jsonObject = JsonParser.parseString(e.response()?.errorBody()?.string()).asJsonObject
                Gson().fromJson(jsonObject, BarcodeNumberInfoResponse::class.java)?.apply {
                    httpErrorCode = e.code()
                }
            }
        } catch (_: IllegalStateException) {
            BarcodeNumberInfoResponse().apply { httpErrorCode = e.code() }
        } catch (_: Exception) {
            BarcodeNumberInfoResponse().apply { httpErrorCode = -200 }
        }

    private fun handleGenericError(): BarcodeNumberInfoResponse {
        return BarcodeNumberInfoResponse().apply { httpErrorCode = -200 }
    }

    private suspend fun handleSuccessfulApiResponse(
        barcodeNumberInfoResponse: BarcodeNumberInfoResponse,
        keystoreManager: TokenCipher,
        saveBarcode: Boolean
    ): BarcodeNumberInfoResponse {
        var jsonRes = Gson().toJson(barcodeNumberInfoResponse)
        // On a non-success status, the cache is rebuilt from the stored, decrypted row instead of
        // from the response. On success with saveBarcode, the old row is replaced. In both cases
        // the caller still receives the original response.
        if (!barcodeNumberInfoResponse.resultStatus.orEmpty().contains(RESULT_STATUS_SUCCESS)) jsonRes = Gson().toJson(getBarcodeInfo(keystoreManager))
        else if (saveBarcode) {
            deleteBarcodeInfo()
            // The response is mapped through JSON onto BarcodeNumberInfo. This object is encrypted
            // in place when saved, while the separate object parsed for barcodeInfo keeps the
            // plain number.
            val barcodeNumberInfo = Gson().fromJson(jsonRes, BarcodeNumberInfo::class.java)
            saveBarcodeInfoData(keystoreManager, barcodeNumberInfo)
        }
        barcodeInfo = Gson().fromJson(jsonRes, BarcodeNumberInfo::class.java)
        return barcodeNumberInfoResponse
    }

    override suspend fun deleteBarcodeInfo() {
        dao.clearBarcodeInfo()
        // Clears the in-memory copy as well, so getBarcodeNumberFromRepository stops returning the
        // deleted data.
        barcodeInfo = null
    }

    private suspend fun saveBarcodeInfoData(keystoreManager: TokenCipher, barcodeNumberInfo: BarcodeNumberInfo) {
        withContext(getIoDispatcher()) {
            barcodeNumberInfo.barcodeNumber = keystoreManager.encryptToken(barcodeNumberInfo.barcodeNumber.toString())
            dao.insertBarcodeInfo(barcodeNumberInfo)
        }
    }

    override fun getBarcodeNumberWithOutCache(
        tokenManager: TokenManager,
        keystoreManager: TokenCipher,
        listener: Response.Listener<OTBNumberInfo>?,
        errorListener: Response.ErrorListener?
    ) {
        // Cancelling the previous job means only the most recent request delivers to its
        // listeners.
        barcodeApiJob?.cancel()

        barcodeApiJob = CoroutineScope(getIoDispatcher()).launch {
            runCatching {
                fetchBarcodeWithRetries(tokenManager, keystoreManager)
            }.also { result ->
                withContext(getMainDispatcher()) {
                    result.onSuccess { listener?.onResponse(it) }
                        .onFailure { e ->
                            if (e is LogoutException || e is ApiException && e.message == "Token refresh failed") {
                                RPCManager.INSTANCE.logout()
                            }
                            errorListener?.onErrorResponse(VolleyError(e))
                        }
                }
            }
        }
    }

    private suspend fun fetchBarcodeWithRetries(
        tokenManager: TokenManager,
        keystoreManager: TokenCipher
    ): OTBNumberInfo {
        // Takes the first emitted token; a null token stops the fetch with NoAuthException before
        // any call is made.
        var accessToken: String? = tokenManager.observeTokens().first()
            ?: throw NoAuthException()

        repeat(stopRetry) { attempt ->
            val barcodeResponse = getBarcodeNumberInfo(keystoreManager, accessToken, false)
            when {
                // Success means a non-null response with no error code. A null response falls to
                // the else branch as "HTTP error null".
                barcodeResponse != null && barcodeResponse.httpErrorCode == null -> return toOtbNumberInfo(barcodeResponse)
                barcodeResponse?.httpErrorCode == 401 -> {
                    // With two attempts, a 401 on attempt 0 triggers a refresh and a retry, and a
                    // second 401 on attempt 1 throws LogoutException.
                    if (attempt == stopRetry - 1) throw LogoutException()
                    val refreshed = tokenManager
                        .refreshAccessToken(tokenManager.loadRefreshToken())
                        .first()
                    if (!refreshed) throw ApiException("Token refresh failed")
                    // The refreshed token is read back from observeTokens and used for the next
                    // attempt.
                    accessToken = tokenManager.observeTokens().first()
                        ?: throw NoAuthException()
                }
                else -> throw ApiException("HTTP error ${barcodeResponse?.httpErrorCode}")
            }
        }
        throw ApiException("Exceeded $stopRetry attempts")
    }

    private fun toOtbNumberInfo(resp: BarcodeNumberInfoResponse): OTBNumberInfo {
        val json = Gson().toJson(resp)
        // Also updates the shared cache, but never writes to the database, because saveBarcodeInfo
        // was passed as false.
        barcodeInfo = Gson().fromJson(json, BarcodeNumberInfo::class.java)
        return Gson().fromJson(json, OTBNumberInfo::class.java)
    }

    /**
     * Cancellation stops the job, so its listeners are not called.
     */
    override fun cancelBarcodeRequest() {
        barcodeApiJob?.cancel()
    }

    private fun getIoDispatcher(): CoroutineDispatcher = Dispatchers.IO

    private fun getMainDispatcher(): CoroutineDispatcher = Dispatchers.Main

    class NoAuthException : Exception("No access token")

    class LogoutException : Exception()

    class ApiException(message: String) : Exception(message)
}
