/*
 * Sends the result of a code verification to one of the view model's LiveData fields, chosen by
 * its outcome.
 */
package jp.co.valvilio.point.view.sms

import jp.co.valvilio.pointpartner.sms_auth.SmsAuthDto

internal class VerifySmsAuthResultHandler(
    private val viewModel: SmsAuthViewModel
) : ((SmsAuthDto?) -> Unit) {

    override fun invoke(status: SmsAuthDto?) {
        status?.let {
            when {
                // Success needs both a null httpErrorCode and a resultStatus of exactly SUCCESS,
                // and it is posted to dialog.
                it.httpErrorCode == null && it.resultStatus == "SUCCESS" -> viewModel.dialog.postValue(
                    it
                )
                // On 401 the shared stepState counter is increased before posting, so complete
                // observers receive the new count.
                it.httpErrorCode == 401 -> {
                    viewModel.stepState++
                    viewModel.complete.postValue(viewModel.stepState)
                }
                else -> viewModel.success.postValue(it)
            }
        } ?: run {
            // A null result goes to success, the same field used for other failures.
            viewModel.success.postValue(null)
        }
    }
}
