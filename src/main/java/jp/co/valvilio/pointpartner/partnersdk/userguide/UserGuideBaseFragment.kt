package jp.co.valvilio.pointpartner.partnersdk.userguide

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Page of the user guide; its buttons report to the hosting RPCUserGuideActivity.
 */
internal abstract class UserGuideBaseFragment : Fragment(), View.OnClickListener {

    val parentActivity: FragmentActivity?
        get() = activity
}
