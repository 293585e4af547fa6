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
 * Phone number page: Send hands the typed number to the host.
 */
class SmsAuthPhoneFragment : Fragment() {

    var errorText: TextView? = null
    private var listener: SmsAuthPhoneListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as SmsAuthPhoneListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.rpcsdk_sms_auth_fragment_phone, container, false)
        val input = root.findViewById<EditText>(R.id.sms_auth_phone_input)
        errorText = root.findViewById(R.id.sms_auth_phone_error)
        root.findViewById<View>(R.id.sms_auth_phone_send).setOnClickListener {
            listener?.setPhoneNumber(input.text.toString())
        }
        return root
    }
}
