/*
 * Declares the SMS authentication calls: request a code for a phone number, verify the received
 * code, and check whether the device is already authenticated. Each call sends an Authorization
 * header plus form fields that identify the app and the device. Three calls return SmsAuthData,
 * and the v1 check returns RootResponse.
 */
package jp.co.valvilio.point.data.repository.remote

import jp.co.valvilio.point.model.smsauth.RootResponse
import jp.co.valvilio.point.model.smsauth.SmsAuthData
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface SmsAuthRequestService {

    @FormUrlEncoded
    @POST("/point-partner/smsauth/requestsmsauthcode/v3")
    suspend fun getRequestSmsAuthCode(
        @Header("Authorization") auth: String,
        @Header("Content-Type") contentType: String = "application/x-www-form-urlencoded; charset=UTF-8",
        @Field("app_id") appId: String,
        @Field("app_ver") appVer: Int,
        @Field("app_key") appKey: String,
        @Field("device_id") deviceId: String,
        @Field("tel_no") telNo: String
    ): SmsAuthData

    @FormUrlEncoded
    @POST("/point-partner/smsauth/verifysmsauthcode/v3")
    suspend fun getVerifySmsAuthCode(
        @Header("Authorization") auth: String,
        @Header("Content-Type") contentType: String = "application/x-www-form-urlencoded; charset=UTF-8",
        @Field("app_id") appId: String,
        @Field("app_ver") appVer: Int,
        @Field("app_key") appKey: String,
        @Field("device_id") deviceId: String,
        @Field("code") code: String
    ): SmsAuthData

    /**
     * v3 identifies the device as pp_device_id, while v1 below sends device_id and passes app_ver
     * as a String.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("/point-partner/checksmsauth/v3")
    suspend fun getCheckSmsAuth(
        @Header("Authorization") auth: String,
        @Field("app_id") appId: String,
        @Field("app_ver") appVer: Int,
        @Field("app_key") appKey: String,
        @Field("pp_device_id") deviceId: String
    ): SmsAuthData

    /**
     * RootResponse is the type for which RetrofitRequestFactory's XML instance registers an
     * adapter.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("/point-partner/checksmsauth/v1")
    suspend fun getCheckSmsAuthForIdLinkagePartners(
        @Header("Authorization") auth: String,
        @Field("app_id") appId: String,
        @Field("app_ver") appVer: String,
        @Field("app_key") appKey: String,
        @Field("device_id") deviceId: String
    ): RootResponse
}
