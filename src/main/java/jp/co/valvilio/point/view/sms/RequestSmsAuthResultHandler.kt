/*
 * Sends the result of a send-code request to one of the view model's LiveData fields, chosen by
 * its outcome.
 */
package jp.co.valvilio.point.view.sms

import jp.co.valvilio.pointpartner.sms_auth.SmsAuthDto

internal class RequestSmsAuthResultHandler(
    private val viewModel: SmsAuthViewModel
) : ((SmsAuthDto?) -> Unit) {
    override fun invoke(status: SmsAuthDto?) {
        status?.let {
            when {
                // Success needs both a null httpErrorCode and a resultStatus of exactly SUCCESS,
                // and it is posted to pending.
                it.httpErrorCode == null && it.resultStatus == "SUCCESS" -> viewModel.pending.postValue(
                    it
                )
                // On 401 the shared stepState counter is increased before posting, so tokenState
                // observers see the new count.
                it.httpErrorCode == 401 -> {
                    viewModel.stepState++
                    viewModel.tokenState.postValue(viewModel.stepState)
                }
                else -> viewModel.smsSent.postValue(it)
            }
        } ?: run {
            // A null result goes to smsSent, the same field used for other failures.
            viewModel.smsSent.postValue(null)
        }
    }
}
