package jp.co.valvilio.pointpartner.sms_auth.view

/** Progress, result and error display of the SMS authentication screen. */
interface SmsAuthStateListener {
    fun setAuthenticated(authenticated: Boolean)

    fun showLoading(show: Boolean)

    fun showNetworkError(result: Int)

    fun showDefaultError(result: Int)

    fun showApiOtherError(result: Int)
}
