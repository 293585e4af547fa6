/*
 * Opens the owning fragment's maintenance link in whatever activity handles a VIEW intent for that
 * URI when the banner is tapped.
 */
package jp.co.valvilio.pointpartner.partnersdk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class BannerClickListener implements View.OnClickListener {

    public final BannerFragment owner;

    public BannerClickListener(BannerFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // With no maintenance link the tap does nothing.
        if (owner.maintenanceLink != null) {
            try {
                // If no installed app can open the URI, the exception is swallowed and the tap is
                // dropped.
                owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(owner.maintenanceLink)));
            } catch (ActivityNotFoundException ignore) { }
        }
    }
}
