package jp.co.valvilio.pointpartner.sms_auth.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.google.android.material.tabs.TabLayout

/**
 * Step indicator of the SMS authentication screen. Taps on the tabs are swallowed, so only the
 * screen selects a step.
 */
class SmsAuthTabLayout(context: Context, attrs: AttributeSet?) : TabLayout(context, attrs) {

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = true
}
