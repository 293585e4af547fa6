/*
 * Starts the send-code request without blocking the caller. invoke launches a coroutine in the
 * view model's scope, which builds a RequestSmsAuthTask from the stored values and runs it.
 */
package jp.co.valvilio.point.view.sms

import androidx.lifecycle.viewModelScope
import android.content.Context
import kotlinx.coroutines.launch

/**
 * Simple Class to request SMS launch the suspending task.
 */
internal class RequestSmsAuthLauncher(
    private val viewModel: SmsAuthViewModel,
    private val activity: Context,
    private val appId: String,
    private val appMajorVer: Int,
    private val appKey: String,
    private val deviceId: String,
    private val telNo: String,
) {

    internal operator fun invoke() {
        // viewModelScope ties the coroutine to the view model, so clearing the view model cancels
        // the request; invoke returns at once and does not wait.
        viewModel.viewModelScope.launch {
            /**
             * Launch
             * RequestSmsAuthTask[activity,appId,appMajorVer,appKey,deviceId,telNo]
             */
            RequestSmsAuthTask(
                viewModel,
                activity,
                appId,
                appMajorVer,
                appKey,
                deviceId,
                telNo
            ).invoke()
        }
    }
}
