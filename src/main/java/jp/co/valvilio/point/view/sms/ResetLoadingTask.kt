package jp.co.valvilio.point.view.sms

/**
 * Task that sets the network error state back to false
 */
internal class ResetLoadingTask(
    private val viewModel: SmsAuthViewModel,
) {

    /**
     * Only clears networkError; loading and the other states keep their values.
     */
    internal operator fun invoke() {
        viewModel.networkError.postValue(false)
    }
}
