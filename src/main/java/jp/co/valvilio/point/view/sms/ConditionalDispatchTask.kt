package jp.co.valvilio.point.view.sms

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the action when the network is available, otherwise resets the network state on the main thread
 */
internal class ConditionalDispatchTask(
    private val action: suspend () -> Unit,
    private val viewModel: SmsAuthViewModel,
) {

    internal suspend operator fun invoke(hasNetwork: Boolean) {
        if (hasNetwork) {
            action.invoke()
        } else {
            // Only the reset is switched to the main dispatcher; the action runs on the caller's
            // context.
            withContext(Dispatchers.Main) {
                ResetLoadingTask(viewModel).invoke()
            }
        }
    }
}
