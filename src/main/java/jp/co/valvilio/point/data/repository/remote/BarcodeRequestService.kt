/*
 * Declares the form-encoded POST that fetches a one-time barcode number for a device, authorized
 * by the Authorization header. Retrofit sends appVer and isTest as text, for example app_ver=3 and
 * is_test=false, and client_clock carries whatever string the caller passes.
 */
package jp.co.valvilio.point.data.repository.remote

import jp.co.valvilio.point.model.barcode.BarcodeNumberInfoResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

interface BarcodeRequestService {

    @FormUrlEncoded
    @POST("/point-partner/onetimebarcode/v4_1")
    suspend fun getBarcodeNumberInfo(
        @Header("Authorization") auth: String,
        @Header("Content-Type") contentType: String = "application/x-www-form-urlencoded; charset=UTF-8",
        @Field("app_id") appId: String,
        @Field("app_ver") appVer: Int,
        @Field("app_key") key: String,
        @Field("is_test") isTest: Boolean,
        @Field("client_clock") currentTimeMillis: String,
        @Field("client_type") clientType: String,
        @Field("pp_device_id") deviceId: String
    ): BarcodeNumberInfoResponse
}
