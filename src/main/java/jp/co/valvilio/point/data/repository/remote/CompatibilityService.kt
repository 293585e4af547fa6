/*
 * Declares the compatibility check, a JSON POST sent without an Authorization header. The request
 * body is written by the converter of whichever Retrofit instance creates this service.
 */
package jp.co.valvilio.point.data.repository.remote

import jp.co.valvilio.point.model.compatibility.CompatibilityRequest
import jp.co.valvilio.point.model.compatibility.CompatibilityResponse
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface CompatibilityService {

    @POST("/point-partner/nonlogin/compatibility/android/v1")
    suspend fun getCompatibility(
            @Header("Content-Type") contentType: String = "application/json;charset=utf-8",
            @Body request: CompatibilityRequest
    ): CompatibilityResponse
}
