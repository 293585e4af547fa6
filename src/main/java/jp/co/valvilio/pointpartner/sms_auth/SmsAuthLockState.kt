package jp.co.valvilio.pointpartner.sms_auth

import android.content.Context

/**
 * Whether the audit-lock page is showing, kept with the other results in "SMS_AUTH_PREF"
 * (key "AuditLocked") for the host app.
 */
internal object SmsAuthLockState {
    fun update(context: Context, auditLocked: Boolean) {
        context.getSharedPreferences("SMS_AUTH_PREF", Context.MODE_PRIVATE).edit()
            .putBoolean("AuditLocked", auditLocked)
            .apply()
    }
}
