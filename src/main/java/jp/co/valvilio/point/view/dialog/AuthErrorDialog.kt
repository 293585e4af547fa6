package jp.co.valvilio.point.view.dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import jp.co.valvilio.point.view.barcode.BarcodeDisplayContract
import jp.co.valvilio.pointpartner.partnersdk.R

/**
 * Shown when the stored sign-in no longer authorizes the point request. Closing it sends a barcode
 * screen back to sign-in.
 */
object AuthErrorDialog {

    fun show(activity: Activity) {
        if (activity.isFinishing) {
            return
        }
        AlertDialog.Builder(activity, R.style.RPCSDKTheme_Dialog_Alert)
            .setMessage(R.string.rpcsdk_connot_connext_message)
            .setPositiveButton(R.string.rpcsdk_close, null)
            .setOnDismissListener { (activity as? BarcodeDisplayContract)?.showInitScreen() }
            .show()
    }
}
