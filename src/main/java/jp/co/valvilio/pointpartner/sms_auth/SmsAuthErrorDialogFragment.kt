package jp.co.valvilio.pointpartner.sms_auth

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import jp.co.valvilio.pointpartner.partnersdk.R

/**
 * Error dialog of the SMS authentication screen, from the arguments "title", "message" and
 * "action" (the button text).
 */
class SmsAuthErrorDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        return AlertDialog.Builder(requireContext(), R.style.RPCSDKSMSAuthTheme_Dialog_Alert)
            .setTitle(args.getString("title"))
            .setMessage(args.getString("message"))
            .setPositiveButton(args.getString("action"), null)
            .create()
    }
}
