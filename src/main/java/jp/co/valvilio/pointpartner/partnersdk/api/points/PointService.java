/*
 * Retrofit declaration of the point fetch call, written in the Java form of a Kotlin suspend
 * function.
 */
package jp.co.valvilio.pointpartner.partnersdk.api.points;

import kotlin.coroutines.Continuation;

import retrofit2.http.Header;
import retrofit2.http.POST;

public interface PointService {

    /**
     * The access token is sent exactly as passed in the Authorization header, so any scheme prefix
     * must already be part of it.
     */
    @POST("/pointapi/v4simpleget-atg/pointpartnersdk/simpleget.phtml")
    Object fetchPoints(@Header("Authorization") final String accessToken, Continuation<? super PointInfoResponse> continuation);

}
