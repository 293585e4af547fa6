/*
 * Shows the completion screen of SMS auth and returns control to the host activity when its button
 * is tapped. onAttach captures the host, onCreateView builds the binding by hand, and
 * onViewCreated wires the button to onContinueClick.
 */
package jp.co.valvilio.pointpartner.sms_auth.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import jp.co.valvilio.pointpartner.partnersdk.R
import jp.co.valvilio.pointpartner.partnersdk.databinding.RpcsdkSmsAuthFragmentCompletedBinding
import jp.co.valvilio.pointpartner.sms_auth.SmsAuthActivity

internal class SmsAuthCompletedFragment : Fragment() {

    /**
     * Set in onAttach to the hosting context; onContinueClick later casts it to SmsAuthActivity,
     * so the host must be that activity, not just any listener.
     */
    private var listener: SmsAuthListener? = null
    private var binding: RpcsdkSmsAuthFragmentCompletedBinding? = null

    fun onContinueClick(view: View) {
        (this.listener!! as SmsAuthActivity).finishWithAuthResult()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A context that does not implement SmsAuthListener fails the cast and is reported as
        // IllegalArgumentException naming both classes.
        listener = try {
            (context as SmsAuthListener?)
        } catch (e: ClassCastException) {
            throw IllegalArgumentException(
                context.javaClass.name + " does not implement " + SmsAuthListener::class.java.name
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.rpcsdk_sms_auth_fragment_completed, container, false)
        // requiredId always holds the last ID looked up, so if the button exists but
        // sms_auth_txt_complete_1 does not, the exception below names the text view.
        var requiredId = R.id.sms_auth_btn_complete
        val button = ViewBindings.findChildViewById<Button>(root, requiredId)
        if (button != null) {
            requiredId = R.id.sms_auth_txt_complete_1
            if (ViewBindings.findChildViewById<TextView>(root, requiredId) != null) {
                return (root as ConstraintLayout).also {
                    binding = RpcsdkSmsAuthFragmentCompletedBinding(it, button)
                }
            }
        }
        throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(requiredId)}")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.smsAuthBtnComplete?.setOnClickListener { this.onContinueClick(it) }
    }
}
