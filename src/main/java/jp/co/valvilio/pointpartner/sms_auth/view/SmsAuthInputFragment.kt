/*
 * Base for the single-field steps. A subclass passes its hint string resource and implements
 * submit, and the shared layout's Send button calls submit with the field's current text.
 */
package jp.co.valvilio.pointpartner.sms_auth.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import jp.co.valvilio.pointpartner.partnersdk.R

/**
 * Step page with one input: Send hands the typed text to the host.
 */
abstract class SmsAuthInputFragment(private val hint: Int) : Fragment() {

    /**
     * Set in onCreateView, so it stays null until the view exists; error messages for this step
     * are written into it.
     */
    var errorText: TextView? = null

    abstract fun submit(text: String)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.rpcsdk_sms_auth_fragment_input, container, false)
        val input = root.findViewById<EditText>(R.id.sms_auth_input)
        input.setHint(hint)
        errorText = root.findViewById(R.id.sms_auth_error)
        root.findViewById<View>(R.id.sms_auth_send).setOnClickListener { submit(input.text.toString()) }
        return root
    }
}
