package jp.co.valvilio.pointpartner.partnersdk;

import android.database.DataSetObserver;

/**
 * Restarts the 3000 ms auto-scroll whenever the banner adapter gets new banners.
 */
public final class AdapterChangeListener extends DataSetObserver {

    public final BannerFragment owner;

    public AdapterChangeListener(BannerFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onChanged() {
        owner.viewPager.removeCallbacks(owner.autoScrollRunnable);
        owner.viewPager.postDelayed(owner.autoScrollRunnable, 3000);
    }
}
