package jp.co.valvilio.pointpartner.partnersdk;

/**
 * Automatically scroll the banner list to the next page
 */
public final class AutoScrollRunnable implements Runnable {

    /*
     * Dependencies (other classes from which this class needs)
     */

    public final BannerFragment owner;

    public AutoScrollRunnable(BannerFragment owner) {
        this.owner = owner;
    }

    /*
     * Event listening methods
     */

    @Override
    public final void run() {
        final int count = owner.adapter.getCount();
        final int current = owner.viewPager.getCurrentItem() + 1;

        // Avoids a modulo by zero when there are no pages. With count 6, item 5 wraps to 0.
        if (count > 0) {
            owner.viewPager.setCurrentItem(current % count);
        }

        // Always re-posts itself, so the cycle repeats every 3000 ms until the callback is
        // removed.
        owner.viewPager.postDelayed(owner.autoScrollRunnable, 3000);
    }
}
