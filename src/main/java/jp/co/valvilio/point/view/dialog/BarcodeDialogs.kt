package jp.co.valvilio.point.view.dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import jp.co.valvilio.pointpartner.partnersdk.R

/**
 * Error dialogs of the barcode and SMS screens. At most one is open: a new one dismisses the last.
 * The screens clear dialog and activity in onDestroy.
 */
object BarcodeDialogs {

    var dialog: AlertDialog? = null
    var activity: Activity? = null

    /** Network down, or a request that could not be sent. */
    fun show(activity: Activity) = show(activity, R.string.rpcsdk_barcode_dialog_no_network_error)

    /** Both barcode screen APIs failed. */
    fun showErrorDialog(activity: Activity) = show(activity, R.string.rpcsdk_barcode_dialog_system_error)

    /** The barcode session is no longer valid. */
    fun showSessionErrorDialog(activity: Activity) = show(activity, R.string.rpcsdk_connot_connext_message)

    private fun show(activity: Activity, message: Int) {
        if (activity.isFinishing) {
            return
        }
        dialog?.dismiss()
        this.activity = activity
        dialog = AlertDialog.Builder(activity, R.style.RPCSDKTheme_Dialog_Alert)
            .setMessage(message)
            .setPositiveButton(R.string.rpcsdk_close, null)
            .show()
    }
}
