/*
 * Connects the tab strip to the pager. Selecting a tab moves the pager to the same index, and
 * leaving a tab hides the soft keyboard of whichever view holds focus.
 */
package jp.co.valvilio.pointpartner.sms_auth

import android.content.Context
import android.view.inputmethod.InputMethodManager
import com.google.android.material.tabs.TabLayout
import jp.co.valvilio.pointpartner.sms_auth.widget.SmsAuthViewPager

/**
 * Keeps the pager on the selected step and closes the keyboard of the step left behind.
 */
internal class SmsAuthTabListener(
    private val activity: SmsAuthActivity,
    private val viewPager: SmsAuthViewPager
) : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab) {
        viewPager.currentItem = tab.position
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        // With no focused view there is no keyboard window to close, so it returns early.
        val focus = activity.currentFocus ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(focus.windowToken, 0)
    }

    override fun onTabReselected(tab: TabLayout.Tab) {}
}
