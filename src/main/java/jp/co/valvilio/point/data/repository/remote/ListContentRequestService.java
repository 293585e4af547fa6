/*
 * Declares Retrofit suspend calls for list content that return the whole Response, so callers
 * check the status code instead of catching an HTTP exception. getListContent posts the form field
 * content_id with an Authorization header. getPRODListContent GETs a BannerResponse from a URL the
 * caller supplies.
 */
package jp.co.valvilio.point.data.repository.remote;

import jp.co.valvilio.point.model.listcontent.BannerResponse;
import jp.co.valvilio.point.model.listcontent.ListContentResponse;

import kotlin.coroutines.Continuation;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ListContentRequestService {
    /**
     * The leading slash resolves the path against the host root, so any path in the base URL is
     * dropped.
     */
    @FormUrlEncoded
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    @POST("/point-partner/web/tt/get/v3")
    Object getListContent(@Header("Authorization") String authorization, @Field("content_id") String contentId, Continuation<? super Response<ListContentResponse>> continuation);

    @GET
    Object getPRODListContent(@Url String url, Continuation<? super Response<BannerResponse>> continuation);
}
