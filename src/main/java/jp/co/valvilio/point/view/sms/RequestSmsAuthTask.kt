/*
 * Runs the step that asks the server to send an SMS code to telNo. invoke builds a factory for the
 * repository's request flow and passes it to viewModel.collectSmsAuth along with a
 * RequestSmsAuthResultHandler. The access id comes from the factory's first argument and not from
 * this task. Only the phone number is captured from the task's own state.
 */
package jp.co.valvilio.point.view.sms

import jp.co.valvilio.point.model.smsauth.SmsAuthData
import android.content.Context
import kotlinx.coroutines.flow.Flow

/**
 * Task to fetch send SMS Auth code
 */
internal class RequestSmsAuthTask(
    private val viewModel: SmsAuthViewModel,
    private val activity: Context,
    private val appId: String,
    private val appMajorVer: Int,
    private val appKey: String,
    private val deviceId: String,
    private val telNo: String,
) {

    internal suspend operator fun invoke() {
        // telNo is captured from the task's field, while the other five values come from the
        // factory's arguments, which shadow the fields with the same names.
        val flowFactory: (String, String, Int, String, String) -> Flow<SmsAuthData?> =
            { accessId, appId, appMajorVer, appKey, deviceId ->
                createRequestSmsAuthFlow(
                    viewModel,
                    telNo,
                    accessId,
                    appId,
                    appMajorVer,
                    appKey,
                    deviceId,
                )
            }
        // The result handler is created fresh for each run and shares its state only through the
        // view model.
        viewModel.collectSmsAuth(
            activity,
            appId,
            appMajorVer,
            appKey,
            deviceId,
            flowFactory,
            RequestSmsAuthResultHandler(viewModel)
        )
    }

    companion object {
        /**
         * Note the argument order: telNo comes second here but last in the repository call.
         */
        @Suppress("MaxLineLength")
        fun createRequestSmsAuthFlow(
            viewModel: SmsAuthViewModel,
            telNo: String,
            accessId: String,
            appId: String,
            appMajorVer: Int,
            appKey: String,
            deviceId: String,
        ): Flow<SmsAuthData?> =
            viewModel.repository.getRequestSmsAuthCode(
                accessId,
                appId,
                appMajorVer,
                appKey,
                deviceId,
                telNo,
            )
    }
}
