package jp.co.valvilio.pointpartner.partnersdk.userguide

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import jp.co.valvilio.pointpartner.partnersdk.R
import jp.co.valvilio.pointpartner.partnersdk.RPCPreferenceUtilsImpl

/**
 * User guide of the sign-in flow. It ends with RESULT_OK and the chosen button in the int extra
 * "rakuten.pointcard.intent.extra.BUTTON" (2 register, 3 login); back cancels.
 */
internal class RPCUserGuideActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rpcsdk_activity_user_guide)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.rpcsdk_user_guide_container, UserGuideButtonsFragment())
                .commit()
        }
    }

    fun onGuideButtonClicked(button: Int) {
        RPCPreferenceUtilsImpl(this).setUserGuideShown(true)
        setResult(Activity.RESULT_OK, Intent().putExtra("rakuten.pointcard.intent.extra.BUTTON", button))
        finish()
    }
}
