/*
 * Sends the mail-magazine request and maps the answer to one result object for flow callers.
 * Success yields subscribed = true; an HTTP error yields the error body parsed by Gson with the
 * status code added; an exception yields null. The listener-based method fetches the current
 * token, collects that flow once and reports through the listener pair.
 */
package jp.co.valvilio.point.data.repository

import android.content.Context
import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.gson.Gson
import jp.co.valvilio.point.data.repository.remote.MailMagazineRequestService
import jp.co.valvilio.point.data.repository.remote.RetrofitRequestFactory
import jp.co.valvilio.point.model.mailmagazine.MailMagazineErrorResponse
import jp.co.valvilio.point.security.TokenCipher
import jp.co.valvilio.point.util.TokenManager
import jp.co.valvilio.pointpartner.barcode.api.model.MailMagazineResponse
import jp.co.valvilio.pointpartner.barcode.api.model.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

class MailMagazineRepositoryImpl : MailMagazineRepository {

    private val apiRequest by lazy {
        RetrofitRequestFactory.retrofitApiInstance.create(MailMagazineRequestService::class.java)
    }

    /**
     * Emits subscribed = true for a successful call, the parsed error body with its HTTP status
     * otherwise, and null when no answer came.
     */
    override fun mailMagazineRequest(authorization: String): Flow<MailMagazineErrorResponse?> = flow<MailMagazineErrorResponse?> {
        val response = apiRequest.newMailMagazineRequest(authorization)
        if (response.isSuccessful) {
            emit(MailMagazineErrorResponse(subscribed = true))
        } else {
            // runCatching covers both reading the error body and malformed JSON; a missing body
            // makes fromJson return null, and both cases fall back to an empty error object.
            val error = runCatching {
                Gson().fromJson(response.errorBody()?.string(), MailMagazineErrorResponse::class.java)
            }.getOrNull() ?: MailMagazineErrorResponse()
            // The status is set on whichever object was chosen, so even an unreadable body keeps
            // its code, for example 400.
            error.httpErrorCode = response.code()
            emit(error)
        }
    }.catch { emit(null) }.flowOn(Dispatchers.IO)

    override fun mailMagazineRequestWithOutCache(
        context: Context,
        listener: Response.Listener<MailMagazineResponse>,
        errorListener: Response.ErrorListener
    ) {
        // Launched on the main dispatcher, so the listeners are called on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            val tokenManager = TokenManager(context, TokenCipher(context), TokenDataRepositoryImpl())
            // Only the first token value is used; a null token skips the request and leaves
            // response null.
            val response = tokenManager.observeTokens().first()?.let { mailMagazineRequest(it).first() }
            // subscribed is checked as true so a null response or an error object goes to the
            // error listener.
            if (response?.subscribed == true) {
                listener.onResponse(MailMagazineResponse(Result(response.resultStatus)))
            } else {
                // Example: a 500 answer gives "Mail magazine request failed: 500"; a missing token
                // or a thrown exception gives "failed: null".
                errorListener.onErrorResponse(VolleyError("Mail magazine request failed: ${response?.httpErrorCode}"))
            }
        }
    }
}
