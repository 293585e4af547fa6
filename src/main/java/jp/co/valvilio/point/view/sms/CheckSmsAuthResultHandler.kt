/*
 * Sends a check result to one of the view model's LiveData fields, chosen by its outcome.
 */
package jp.co.valvilio.point.view.sms

import jp.co.valvilio.pointpartner.sms_auth.SmsAuthDto

internal class CheckSmsAuthResultHandler(
    private val viewModel: SmsAuthViewModel,
) : ((SmsAuthDto?) -> Unit) {

    override fun invoke(status: SmsAuthDto?) {
        status?.let {
            when {
                // Success needs both a null httpErrorCode and a resultStatus of exactly SUCCESS;
                // any other status without an error code falls to sending.
                it.httpErrorCode == null && it.resultStatus == "SUCCESS" -> viewModel.loading.postValue(
                    it
                )

                // On 401 the shared stepState counter is increased before posting, so observers of
                // retrying receive the new count.
                it.httpErrorCode == 401 -> {
                    viewModel.stepState++
                    viewModel.retrying.postValue(viewModel.stepState)
                }

                else -> viewModel.sending.postValue(it)
            }
        } ?: run {
            // A null result goes to the same field as other failures.
            viewModel.sending.postValue(null)
        }
    }
}
