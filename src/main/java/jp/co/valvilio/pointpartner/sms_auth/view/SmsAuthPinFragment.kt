package jp.co.valvilio.pointpartner.sms_auth.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import jp.co.valvilio.pointpartner.partnersdk.R

/**
 * PIN code page: Send hands the code from the SMS to the host.
 */
class SmsAuthPinFragment : Fragment() {

    var errorText: TextView? = null
    private var listener: SmsAuthPinListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as SmsAuthPinListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.rpcsdk_sms_auth_fragment_pin, container, false)
        val input = root.findViewById<EditText>(R.id.sms_auth_pin_input)
        errorText = root.findViewById(R.id.sms_auth_pin_error)
        root.findViewById<View>(R.id.sms_auth_pin_send).setOnClickListener {
            listener?.setPinCode(input.text.toString())
        }
        return root
    }
}
