/*
 * Turns an access token into a check-request flow and passes each emitted item to a result
 * handler. invoke calls flowFactory with the token and the stored app and device values. It then
 * collects the flow through SmsAuthResultCollector, which converts each item before calling
 * collector.
 */
package jp.co.valvilio.point.view.sms

import jp.co.valvilio.point.model.smsauth.SmsAuthData
import jp.co.valvilio.pointpartner.sms_auth.SmsAuthDto
import kotlinx.coroutines.flow.Flow

internal class CheckSmsAuthCollector(
    private val viewModel: SmsAuthViewModel,
    private val appId: String,
    private val appMajorVer: Int,
    private val appKey: String,
    private val deviceId: String,
    private val flowFactory: (String, String, Int, String, String) -> Flow<SmsAuthData?>,
    private val collector: (SmsAuthDto?) -> Unit,
) {
    internal suspend operator fun invoke(accessTokenId: String?) {
        // A null token skips the request entirely: no flow is built and collector is never called.
        accessTokenId?.let {
            flowFactory(
                it,
                appId,
                appMajorVer,
                appKey,
                deviceId
            )
                .collect(
                    SmsAuthResultCollector(collector)
                )
        }
    }
}
