/*
 * Declares a Retrofit suspend call that GETs a BeginnerLimitInfo from a full URL the caller
 * passes, not from a fixed path.
 */
package jp.co.valvilio.point.data.repository.remote;

import jp.co.valvilio.point.model.beginnerlimit.BeginnerLimitInfo;

import kotlin.coroutines.Continuation;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface BeginnerLimitService {
    @GET
    Object getBeginnerLimitJson(@Url String url, Continuation<? super BeginnerLimitInfo> continuation);
}
