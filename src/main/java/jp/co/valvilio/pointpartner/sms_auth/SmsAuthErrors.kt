package jp.co.valvilio.pointpartner.sms_auth

/**
 * Error dialog for a failed SMS authentication call: no answer at all is a network error,
 * MAINTENANCE the maintenance notice, anything else the general error.
 */
internal object SmsAuthErrors {
    fun show(activity: SmsAuthActivity, result: SmsAuthDto?) {
        val code = result?.httpErrorCode ?: 0
        when {
            result == null -> activity.showNetworkError(code)
            result.resultStatus == "MAINTENANCE" -> activity.showMaintenanceError(code)
            else -> activity.showApiOtherError(code)
        }
    }
}
