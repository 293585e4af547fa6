/*
 * Builds the user guide's buttons page and forwards clicks to RPCUserGuideActivity. Which buttons
 * are visible depends on RPCManager's barcode-cache flag. onClick, set as each visible button's
 * listener, turns the button id into a code for onGuideButtonClicked.
 */
package jp.co.valvilio.pointpartner.partnersdk.userguide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import jp.co.valvilio.pointpartner.partnersdk.R
import jp.co.valvilio.pointpartner.partnersdk.RPCManager

internal class UserGuideButtonsFragment: UserGuideBaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.rpcsdk_fragment_user_guide_3, container, false)
        // Without a valid barcode cache, both the register and login buttons show. With one, they
        // are hidden and only the login-only button is shown and wired.
        if (!RPCManager.INSTANCE.isBarcodeCacheValid) {
            rootView.findViewById<View>(R.id.rpcsdk_btn_user_guide_register_id).setOnClickListener(this)
            rootView.findViewById<View>(R.id.rpcsdk_btn_user_guide_login_id).setOnClickListener(this)
        } else {
            rootView.findViewById<View>(R.id.rpcsdk_btn_user_guide_register_id).visibility = View.GONE
            rootView.findViewById<View>(R.id.rpcsdk_btn_user_guide_login_id).visibility = View.GONE

            rootView.findViewById<View>(R.id.rpcsdk_btn_user_guide_login_only_id).visibility = View.VISIBLE
            rootView.findViewById<View>(R.id.rpcsdk_btn_user_guide_login_only_id).setOnClickListener(this)

        }
        return rootView
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rpcsdk_btn_user_guide_register_id -> (parentActivity as RPCUserGuideActivity)
                .onGuideButtonClicked(2)

            // Both login buttons send 3 and register sends 2. The cast requires the host activity
            // to be RPCUserGuideActivity.
            R.id.rpcsdk_btn_user_guide_login_id, R.id.rpcsdk_btn_user_guide_login_only_id -> (parentActivity as RPCUserGuideActivity)
                .onGuideButtonClicked(3)
        }
    }
}
