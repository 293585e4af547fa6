/*
 * Runs the check step of SMS authentication. invoke builds a factory that returns a repository
 * flow, and hands it to viewModel.collectSmsAuth together with a CheckSmsAuthResultHandler that
 * routes the results. The access id is the factory's first argument and is not held by this task,
 * so whoever calls the factory must supply it. The static builder chooses between two repository
 * calls based on a global RPCManager flag.
 */
package jp.co.valvilio.point.view.sms

import android.content.Context
import jp.co.valvilio.point.model.smsauth.SmsAuthData
import jp.co.valvilio.pointpartner.partnersdk.RPCManager
import kotlinx.coroutines.flow.Flow

/**
 * Task to fetch Check SMS Auth
 */
internal class CheckSmsAuthTask(
    private val viewModel: SmsAuthViewModel,
    private val context: Context,
    private val appId: String,
    private val appMajorVer: Int,
    private val appKey: String,
    private val deviceId: String,
) {

    internal suspend operator fun invoke() {
        // The lambda's parameters shadow the fields with the same names, so the request uses the
        // values the caller passes in rather than the constructor values.
        val flowFactory: (String, String, Int, String, String) -> Flow<SmsAuthData?> =
            { accessId, appId, appMajorVer, appKey, deviceId ->
                createCheckSmsAuthFlow(
                    viewModel,
                    accessId,
                    appId,
                    appMajorVer,
                    appKey,
                    deviceId,
                )
            }
        // The stored values are passed here as well as through the factory's arguments; the
        // factory only uses what it is given.
        viewModel.collectSmsAuth(
            context,
            appId,
            appMajorVer,
            appKey,
            deviceId,
            flowFactory,
            CheckSmsAuthResultHandler(viewModel)
        )
    }

    companion object {
        /**
         * Being in the companion object, this can be called without a task instance, given any
         * view model whose repository should serve the request.
         */
        @Suppress("MagicNumber", "LongParameterList")
        fun createCheckSmsAuthFlow(
            viewModel: SmsAuthViewModel,
            accessId: String,
            appId: String,
            appMajorVer: Int,
            appKey: String,
            deviceId: String,
        ): Flow<SmsAuthData?> =
            if (RPCManager.INSTANCE.isLinkageOnly) {
                // When RPCManager reports linkage-only mode, the V1 check endpoint is used instead
                // of the regular one.
                viewModel.repository.getCheckSmsAuthForV1(
                    accessId,
                    appId,
                    appMajorVer,
                    appKey,
                    deviceId
                )
            } else {
                // Both branches take the same five arguments in the same order, so switching modes
                // changes only which endpoint is called.
                viewModel.repository.getCheckSmsAuth(
                    accessId,
                    appId,
                    appMajorVer,
                    appKey,
                    deviceId
                )
            }
    }
}
