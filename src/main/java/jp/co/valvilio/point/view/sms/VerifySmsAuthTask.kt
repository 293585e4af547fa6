/*
 * Runs the step that checks a user-entered SMS code. invoke builds a factory for the repository's
 * verify flow and passes it to viewModel.collectSmsAuth along with a VerifySmsAuthResultHandler.
 * The access id comes from the factory's first argument and not from this task. Only the code is
 * captured from the task's own state.
 */
package jp.co.valvilio.point.view.sms

import jp.co.valvilio.point.model.smsauth.SmsAuthData
import android.content.Context
import kotlinx.coroutines.flow.Flow

/**
 * Task to fetch verify the SMS Auth Code
 */
internal class VerifySmsAuthTask(
    private val viewModel: SmsAuthViewModel,
    private val activity: Context,
    private val appId: String,
    private val appMajorVer: Int,
    private val appKey: String,
    private val deviceId: String,
    private val code: String,
) {

    internal suspend operator fun invoke() {
        // code is captured from the task's field, while the other five values come from the
        // factory's arguments, which shadow the fields with the same names.
        val flowFactory: (String, String, Int, String, String) -> Flow<SmsAuthData?> =
            { accessId, appId, appMajorVer, appKey, deviceId ->
                createVerifySmsAuthFlow(
                    viewModel,
                    code,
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
            VerifySmsAuthResultHandler(viewModel)
        )
    }

    companion object {
        /**
         * Note the argument order: code comes second here but last in the repository call.
         */
        @Suppress("LongParameterList")
        fun createVerifySmsAuthFlow(
            viewModel: SmsAuthViewModel,
            code: String,
            accessId: String,
            appId: String,
            appMajorVer: Int,
            appKey: String,
            deviceId: String,
        ): Flow<SmsAuthData?> =
            viewModel.repository.getVerifySmsAuthCode(
                accessId,
                appId,
                appMajorVer,
                appKey,
                deviceId,
                code,
            )
    }
}
