/*
 * Shows the user-locked screen of SMS auth, a layout with no interaction wired up here.
 */
package jp.co.valvilio.pointpartner.sms_auth.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import jp.co.valvilio.pointpartner.partnersdk.R
import jp.co.valvilio.pointpartner.partnersdk.databinding.RpcsdkSmsAuthFragmentUserLockedBinding

internal class SmsAuthUserLockedFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.rpcsdk_sms_auth_fragment_user_locked, container, false)
        // Only sms_auth_txt_user_locked is required; if it is absent from the inflated layout, the
        // exception names its resource instead of returning a view.
        val requiredId = R.id.sms_auth_txt_user_locked
        if (ViewBindings.findChildViewById<TextView>(root, requiredId) == null) {
            throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(requiredId)}")
        } else {
            // The root is returned as a ConstraintLayout, so the layout's top view must be one or
            // the cast throws ClassCastException.
            return (root as ConstraintLayout).also { RpcsdkSmsAuthFragmentUserLockedBinding(it) }
        }
    }
}
