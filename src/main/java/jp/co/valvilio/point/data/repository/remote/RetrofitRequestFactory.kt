/*
 * Builds the app's Retrofit clients: one for the login host and three for the gateway host. The
 * three gateway clients differ only in how they parse bodies: Gson JSON, TikXml XML or CSV points.
 * Each client is created once on first access and then reused, and createRetrofit does the shared
 * setup for all of them.
 */
package jp.co.valvilio.point.data.repository.remote

import com.tickaroo.tikxml.TikXml
import com.tickaroo.tikxml.retrofit.TikXmlConverterFactory
import java.util.concurrent.TimeUnit
import jp.co.valvilio.point.model.smsauth.RootResponse
import jp.co.valvilio.point.model.smsauth.RootResponseTypeAdapter
import jp.co.valvilio.point.util.ApiConstants
import jp.co.valvilio.pointpartner.partnersdk.api.points.CsvPointConverterFactory
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Intialize our Retrofit that will be used to make the HTTP call
 */
object RetrofitRequestFactory {

    // Staging
    private const val LOGIN_STG_URL = "https://stg.login.account.example"
    private const val GATEWAY_STG_URL = "https://stg.gateway-api.global.example"

    // Prod
    private const val LOGIN_PROD_URL = "https://login.account.example"
    private const val GATEWAY_PROD_URL = "https://gateway-api.global.example"

    /**
     * Each instance is built lazily on first use, so ApiConstants.isStaging is read at that moment
     * and later changes never switch its host. The system properties point.login.url and
     * point.gateway.url, when set, replace the host.
     */
    @JvmStatic
    val retrofitLoginInstance: Retrofit by lazy {
        val url = System.getProperty("point.login.url", if (ApiConstants.isStaging) LOGIN_STG_URL else LOGIN_PROD_URL)
        createRetrofit(url, GsonConverterFactory.create())
    }

    @JvmStatic
    val retrofitApiInstance: Retrofit by lazy {
        val url = System.getProperty("point.gateway.url", if (ApiConstants.isStaging) GATEWAY_STG_URL else GATEWAY_PROD_URL)
        createRetrofit(url, GsonConverterFactory.create())
    }

    @JvmStatic
    val retrofitApiForXmlInstance: Retrofit by lazy {
        val url = System.getProperty("point.gateway.url", if (ApiConstants.isStaging) GATEWAY_STG_URL else GATEWAY_PROD_URL)
        // Unread XML elements are ignored instead of raising an error, and RootResponse is parsed
        // by its registered adapter.
        val tikXml = TikXml.Builder().exceptionOnUnreadXml(false)
            .addTypeAdapter(RootResponse::class.java, RootResponseTypeAdapter()).build()
        createRetrofit(url, TikXmlConverterFactory.create(tikXml))
    }

    @JvmStatic
    val retrofitCsvApiInstance: Retrofit by lazy {
        val url = System.getProperty("point.gateway.url", if (ApiConstants.isStaging) GATEWAY_STG_URL else GATEWAY_PROD_URL)
        createRetrofit(url, CsvPointConverterFactory())
    }

    @JvmStatic
    fun createRetrofit(baseUrl: String, converterFactory: Converter.Factory) : Retrofit {
        // A fresh OkHttpClient is built on each call, so the four instances share no connection
        // pool. Connect, write and read each time out after 12 seconds; for example, a server that
        // stalls mid-response fails 12 seconds after its last byte.
        val httpClient = OkHttpClient.Builder()
            .connectTimeout(12, TimeUnit.SECONDS)
            .writeTimeout(12, TimeUnit.SECONDS)
            .readTimeout(12, TimeUnit.SECONDS)
        // Only one converter factory is added, so a service type that this converter cannot handle
        // fails when Retrofit looks up a converter for it.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(httpClient.build())
            .addConverterFactory(converterFactory)
            .build()
    }
}
