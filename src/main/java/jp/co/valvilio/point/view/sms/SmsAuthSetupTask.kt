/*
 * Wraps the start of SMS authentication as a callable object that forwards the stored context and
 * the app and device values to viewModel.startAuthentication.
 */
package jp.co.valvilio.point.view.sms

import android.content.Context

/**
 * Task to start the SMS Auth
 */
internal class SmsAuthSetupTask(
    private val viewModel: SmsAuthViewModel,
    private val context: Context,
    private val appId: String,
    private val appMajorVer: Int,
    private val appKey: String,
    private val deviceId: String,
) {

    internal operator fun invoke() {
        viewModel.startAuthentication(context, appId, appMajorVer, appKey, deviceId)
    }
}
