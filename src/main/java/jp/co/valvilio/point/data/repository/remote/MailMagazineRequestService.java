/*
 * Declares a Retrofit suspend call that POSTs to the mail-magazine subscriptions path with only an
 * Authorization header and no form fields. The Unit body means callers learn the outcome from the
 * Response status alone.
 */
package jp.co.valvilio.point.data.repository.remote;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import retrofit2.Response;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface MailMagazineRequestService {
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    @POST("/point-partner/mail-magazine/subscriptions/v1")
    Object newMailMagazineRequest(@Header("Authorization") String authorization, Continuation<? super Response<Unit>> continuation);
}
