/*
 * Starts the code-verification request without blocking the caller. invoke launches a coroutine in
 * the view model's scope, which builds a VerifySmsAuthTask from the stored values, including the
 * entered code, and runs it.
 */
package jp.co.valvilio.point.view.sms

import androidx.lifecycle.viewModelScope
import android.content.Context
import kotlinx.coroutines.launch

/**
 * Simple Class to verify the sms auth code and launch the suspending task.
 */
internal class VerifySmsAuthLauncher(
    private val viewModel: SmsAuthViewModel,
    private val activity: Context,
    private val appId: String,
    private val appMajorVer: Int,
    private val appKey: String,
    private val deviceId: String,
    private val code: String,
) {

    internal operator fun invoke() {
        // viewModelScope ties the coroutine to the view model, so clearing the view model cancels
        // verification; invoke returns at once and does not wait.
        viewModel.viewModelScope.launch {
            /**
             * Launch
             * VerifySmsAuthTask[activity,appId,appMajorVer,appKey,deviceId,code]
             */
            VerifySmsAuthTask(
                viewModel,
                activity,
                appId,
                appMajorVer,
                appKey,
                deviceId,
                code
            ).invoke()
        }
    }
}
