/*
 * Serves fragments and tab titles from two arrays that the owner fills. Both start empty, so the
 * pager shows no pages until pages is set.
 */
package jp.co.valvilio.pointpartner.sms_auth

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The three steps of the SMS authentication screen, with their tab titles.
 */
internal class SmsAuthPagerAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Indexed by the same position as pages, so it must be at least as long as pages or
     * getPageTitle fails.
     */
    var titles: Array<String> = emptyArray()
    var pages: Array<Fragment> = emptyArray()

    override fun getCount(): Int = pages.size

    override fun getItem(position: Int): Fragment = pages[position]

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
