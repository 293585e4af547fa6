package jp.co.valvilio.pointpartner.partnersdk;

import androidx.viewpager.widget.ViewPager;

import jp.co.valvilio.pointpartner.partnersdk.utility.BannerAdapter;

/**
 * Page change listener to swap the items from the last to the first banner and vice versa
 */
public final class AutoScrollPageListener extends ViewPager.SimpleOnPageChangeListener {

    /*
     * Dependencies (other classes from which this class needs)
     */

    public final BannerFragment owner;

    public AutoScrollPageListener(BannerFragment owner) {
        this.owner = owner;
    }

    /*
     * Event listening methods
     */

    @Override
    public final void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);

        // Every scroll-state change cancels the pending auto-scroll, so it cannot interrupt a drag
        // or settle. It is re-posted only once the pager is idle.
        owner.viewPager.removeCallbacks(owner.autoScrollRunnable);

        if (state == ViewPager.SCROLL_STATE_IDLE) {
            final ViewPager pager = owner.viewPager;
            final BannerAdapter adapter = owner.adapter;

            final int position = pager.getCurrentItem();
            final int count = adapter.getCount();

            final int swapCount = 4; // two copied items at each end
            final int lastItem = count - 1;

            // With count 10, position 0 maps to 6, 1 to 7, 9 to 3 and 8 to 2. Any other position
            // is passed unchanged.
            if (position == 0) {
                pager.setCurrentItem(count - swapCount, false);
            } else if (position == 1) {
                pager.setCurrentItem(count - swapCount + 1, false);
            } else if (position == lastItem) {
                pager.setCurrentItem(swapCount - 1, false);
            } else if (position == lastItem - 1) {
                pager.setCurrentItem(swapCount - 2, false);
            } else {
                pager.setCurrentItem(position, false);
            }

            // Uses the same 3000 ms delay as AutoScrollRunnable.
            owner.viewPager.postDelayed(owner.autoScrollRunnable, 3000);
        }
    }
}
