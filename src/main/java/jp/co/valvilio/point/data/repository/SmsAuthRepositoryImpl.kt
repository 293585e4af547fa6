/*
 * Wraps the SMS authentication HTTP calls in cold Flows that emit at most one SmsAuthData, or
 * null. Three calls go through the JSON-configured Retrofit service; the V1 check uses a second
 * service from the XML-configured instance and converts its RootResponse into SmsAuthData. No
 * failure reaches the collector as an exception: unknown host and other Exceptions become null,
 * while HttpException becomes an SmsAuthData carrying the status code. Both services are created
 * lazily on first use and then shared by every call on this repository.
 */
package jp.co.valvilio.point.data.repository

import com.google.gson.Gson
import com.google.gson.JsonParser
import jp.co.valvilio.point.data.repository.remote.RetrofitRequestFactory
import jp.co.valvilio.point.data.repository.remote.SmsAuthRequestService
import jp.co.valvilio.point.model.smsauth.ResultDetail
import jp.co.valvilio.point.model.smsauth.ResultStatus
import jp.co.valvilio.point.model.smsauth.RootResponse
import jp.co.valvilio.point.model.smsauth.SmsAuthData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import retrofit2.HttpException
import java.net.UnknownHostException

class SmsAuthRepositoryImpl : SmsAuthRepository {
    /**
     * Built on first access by the first three calls and reused afterwards; the safe calls below
     * skip the request and emit null if this is null.
     */
    private val apiRequest: SmsAuthRequestService? by lazy {
        RetrofitRequestFactory.retrofitApiInstance
            .create(SmsAuthRequestService::class.java)
    }

    /**
     * Used only by getCheckSmsAuthForV1, which expects RootResponse rather than SmsAuthData.
     */
    private val  apiRequestForV1: SmsAuthRequestService? by lazy {
        RetrofitRequestFactory.retrofitApiForXmlInstance
            .create(SmsAuthRequestService::class.java)
    }

    /**
     * Unwraps the nested ResultStatus and ResultDetail wrappers into plain values. When
     * resultDetail or its value is null, listOfNotNull gives an empty list rather than a null
     * list. The Gson round trip means the caller gets a separate instance rebuilt from JSON, not
     * the object constructed here.
     */
    override fun convertToSmsAuthData(rootResponse: RootResponse): SmsAuthData {
        val resultStatus: ResultStatus? = rootResponse.resultStatus
        val resultDetail: ResultDetail? = rootResponse.resultDetail

        val smsAuthData = SmsAuthData(
            resultStatus = resultStatus?.value,
            resultDetail = listOfNotNull(resultDetail?.value),
            authStatus = rootResponse.authStatus,
            lockType = rootResponse.lockType
        )

        //Convert class data to Json data
        val json: String = Gson().toJson(smsAuthData)
        //Convert Json data to class model
        return Gson().fromJson(json, SmsAuthData::class.java)
    }

    override fun getCheckSmsAuth(
        accessToken: String,
        appId: String,
        appVer: Int,
        appKey: String,
        ppDeviceId: String
    ): Flow<SmsAuthData?> =
        flow {
            // Runs only when the flow is collected; each collection sends a new request.
            val smsAuthData: SmsAuthData? =
                apiRequest?.getCheckSmsAuth(accessToken, appId, appVer, appKey, ppDeviceId)
            emit(smsAuthData)
        }.catch { e ->
            // Check network connection
            when (e) {
                is UnknownHostException -> {
                    // An unresolvable host yields null, the same value as any other non-HTTP
                    // failure, so callers cannot tell them apart.
                    emit(null)
                }

                is HttpException -> {
                    try {
                        // The error body is parsed as a JSON object into SmsAuthData, and the HTTP
                        // status is attached. For example, a 401 with an object body emits that
                        // data with httpErrorCode 401. A missing body or a non-object JSON body
                        // throws inside this try, and the catch below turns it into null.
                        val errorBody = e.response()?.errorBody()?.string()
                        val jsonObject = JsonParser.parseString(errorBody).asJsonObject
                        val smsAuthError = Gson().fromJson(jsonObject, SmsAuthData::class.java)
                        if (smsAuthError != null) {
                            smsAuthError.httpErrorCode = e.code()
                            emit(smsAuthError)
                        } else {
                            emit(null)
                        }
                    } catch (ex: Exception) {
                        emit(null)
                    }
                }

                is Exception -> {
                    emit(null)
                }
            }
        }

    override fun getCheckSmsAuthForV1(
        accessToken: String,
        appId: String,
        appVer: Int,
        appKey: String,
        deviceId: String
    ): Flow<SmsAuthData?> =
        flow {
            val rootResponse: RootResponse? =
                apiRequestForV1?.getCheckSmsAuthForIdLinkagePartners(accessToken, appId, appVer.toString(), appKey, deviceId)
           // Conversion runs only for a non-null response; otherwise null is emitted.
           val smsAuthData = rootResponse?.let { convertToSmsAuthData(it) }

            emit(smsAuthData)
        }.catch { e ->
            // Check network connection
            when (e) {
                is UnknownHostException -> {
                    emit(null)
                }

                is HttpException -> {
                    // Unlike the other calls, the error body is not read: the emitted object is
                    // default-constructed with only httpErrorCode set.
                    val smsAuthData = SmsAuthData()
                    smsAuthData.httpErrorCode = e.code()
                    emit(smsAuthData)
                }

                is Exception -> {
                    emit(null)
                }
            }
        }


    override fun getRequestSmsAuthCode(
        accessToken: String,
        appId: String,
        appVer: Int,
        appKey: String,
        deviceId: String,
        telNo: String
    ): Flow<SmsAuthData?> =
        flow {
            // Same request/emit pattern as getCheckSmsAuth, with the phone number as an extra
            // argument.
            val smsAuthData: SmsAuthData? =
                apiRequest?.getRequestSmsAuthCode(accessToken, appId = appId, appVer = appVer, appKey = appKey, deviceId = deviceId, telNo = telNo)
            emit(smsAuthData)
        }.catch { e ->
            // Check network connection
            when (e) {
                is UnknownHostException -> {
                    emit(null)
                }

                is HttpException -> {
                    // Same error-body parsing as getCheckSmsAuth: any parse failure falls back to
                    // null.
                    try {
                        val errorBody = e.response()?.errorBody()?.string()
                        val jsonObject = JsonParser.parseString(errorBody).asJsonObject
                        val smsAuthError = Gson().fromJson(jsonObject, SmsAuthData::class.java)
                        if (smsAuthError != null) {
                            smsAuthError.httpErrorCode = e.code()
                            emit(smsAuthError)
                        } else {
                            emit(null)
                        }
                    } catch (ex: Exception) {
                        emit(null)
                    }
                }

                is Exception -> {
                    emit(null)
                }
            }
        }

    override fun getVerifySmsAuthCode(
        accessToken: String,
        appId: String,
        appVer: Int,
        appKey: String,
        deviceId: String,
        code: String
    ): Flow<SmsAuthData?> =
        flow {
            // Sends the code the user entered; the error handling below mirrors
            // getRequestSmsAuthCode.
            val smsAuthData: SmsAuthData? =
                apiRequest?.getVerifySmsAuthCode(accessToken, appId = appId, appVer = appVer, appKey = appKey, deviceId = deviceId, code = code)
            emit(smsAuthData)
        }.catch { e ->
            // Check network connection
            when (e) {
                is UnknownHostException -> {
                    emit(null)
                }

                is HttpException -> {
                    try {
                        // A rejected code arrives as an HttpException, so its details are read
                        // from the error body and returned with httpErrorCode, not as an
                        // exception.
                        val errorBody = e.response()?.errorBody()?.string()
                        val jsonObject = JsonParser.parseString(errorBody).asJsonObject
                        val smsAuthError = Gson().fromJson(jsonObject, SmsAuthData::class.java)
                        if (smsAuthError != null) {
                            smsAuthError.httpErrorCode = e.code()
                            emit(smsAuthError)
                        } else {
                            emit(null)
                        }
                    } catch (ex: Exception) {
                        emit(null)
                    }
                }

                is Exception -> {
                    emit(null)
                }
            }
        }
}
