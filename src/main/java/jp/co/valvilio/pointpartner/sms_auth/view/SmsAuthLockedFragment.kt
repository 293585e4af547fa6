/*
 * Shows the audit-locked screen of SMS auth with a link that opens an external page, then rechecks
 * the auth state when the user comes back. onClick hands the link URL to the host activity as an
 * ACTION_VIEW intent. onStop records that the fragment left the screen and hides the content
 * group, and the next onStart uses that flag to ask the activity to check auth again and show the
 * group. The host must be SmsAuthActivity, since both the click and the recheck cast the listener
 * to it.
 */
package jp.co.valvilio.pointpartner.sms_auth.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import jp.co.valvilio.pointpartner.partnersdk.R
import jp.co.valvilio.pointpartner.partnersdk.databinding.RpcsdkSmsAuthFragmentUserAuditLockedBinding
import jp.co.valvilio.pointpartner.sms_auth.SmsAuthActivity
import jp.co.valvilio.pointpartner.sms_auth.SmsAuthLinks

internal class SmsAuthLockedFragment : Fragment(), View.OnClickListener {

    /**
     * Starts false so the first onStart after creation triggers no recheck; only a stop followed
     * by a start does.
     */
    private var wasStopped: Boolean = false
    private var listener: SmsAuthLockedListener? = null
    private var binding: RpcsdkSmsAuthFragmentUserAuditLockedBinding? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement SmsAuthLockedListener fails the cast and surfaces as
        // IllegalArgumentException.
        listener = try {
            (context as SmsAuthLockedListener?)
        } catch (e: ClassCastException) {
            throw IllegalArgumentException(
                context.javaClass.name + " does not implement " + SmsAuthLockedListener::class.java.name
            )
        }
    }

    override fun onClick(view: View) {
        // No intent is sent while listener is null, which it is before onAttach has run.
        listener?.apply {
            (this as SmsAuthActivity).startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(SmsAuthLinks.auditLockedLinkUrl())))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.rpcsdk_sms_auth_fragment_user_audit_locked, container, false)
        // Each required view is checked in turn and requiredId is advanced first, so the thrown
        // message names the first ID that was not found; of these views only the group and the
        // link are kept in the binding.
        var requiredId = R.id.img_info
        if (ViewBindings.findChildViewById<ImageView>(root, requiredId) != null) {
            requiredId = R.id.rpcsdk_sms_auth_fragment_user_audit_locked_group
            val group = ViewBindings.findChildViewById<Group>(root, requiredId)
            if (group != null) {
                requiredId = R.id.sms_auth_image_audit_locked_link
                val link = ViewBindings.findChildViewById<LinearLayout>(root, requiredId)
                if (link != null) {
                    requiredId = R.id.sms_auth_image_audit_locked_link_text
                    if (ViewBindings.findChildViewById<TextView>(root, requiredId) != null) {
                        requiredId = R.id.sms_auth_txt_user_audit_locked
                        if (ViewBindings.findChildViewById<AppCompatTextView>(root, requiredId) != null) {
                            requiredId = R.id.sms_auth_txt_user_audit_locked_sub
                            if (ViewBindings.findChildViewById<AppCompatTextView>(root, requiredId) != null) {
                                return (root as ConstraintLayout).also {
                                    binding = RpcsdkSmsAuthFragmentUserAuditLockedBinding(it, group, link)
                                }
                            }
                        }
                    }
                }
            }
        }

        throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(requiredId)}")
    }

    override fun onStart() {
        super.onStart()
        // Returning from the opened link: check the auth state again
        if (wasStopped) {
            (listener as SmsAuthActivity?)?.startAuthCheck()
            binding?.rpcsdkSmsAuthFragmentUserAuditLockedGroup!!.visibility = View.VISIBLE
            wasStopped = false
        }
    }

    override fun onStop() {
        super.onStop()
        wasStopped = true
        // Hiding the group while stopped keeps it hidden until onStart has asked for the new auth
        // check.
        binding?.rpcsdkSmsAuthFragmentUserAuditLockedGroup!!.visibility = View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.smsAuthImageAuditLockedLink!!.setOnClickListener(this)
        binding?.rpcsdkSmsAuthFragmentUserAuditLockedGroup!!.visibility = View.VISIBLE
    }
}
