/*
 * Adapts a flow of SmsAuthData to the SmsAuthDto handlers. Each emitted item is converted and
 * handed to resultHandler, one call per item.
 */
package jp.co.valvilio.point.view.sms

import com.google.gson.Gson
import jp.co.valvilio.point.model.smsauth.SmsAuthData
import jp.co.valvilio.pointpartner.sms_auth.SmsAuthDto
import kotlinx.coroutines.flow.FlowCollector

internal class SmsAuthResultCollector(
    private val resultHandler: (SmsAuthDto?) -> Unit
) : FlowCollector<SmsAuthData?> {
    private val gson: Gson = Gson()

    override suspend fun emit(value: SmsAuthData?) {
        value?.also {
            // Converts by writing the data to JSON and reading it back with Gson, so fields are
            // matched by their JSON names.
            resultHandler(gson.fromJson(gson.toJson(value), SmsAuthDto::class.java))
        } ?: run {
            // A null item is passed through as null so the handler can treat it as a failure.
            resultHandler(null)
        }
    }
}
