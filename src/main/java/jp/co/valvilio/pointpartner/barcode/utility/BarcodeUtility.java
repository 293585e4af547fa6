package jp.co.valvilio.pointpartner.barcode.utility;

import android.app.Activity;
import android.content.Context;

/**
 * Helpers of the barcode screen.
 */
public final class BarcodeUtility {

    /**
     * The cash notice is read from the app's package-named preferences, and is not shown again
     * once closed.
     */
    public static void hideRakutenCashInfo(Activity activity) {
        activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean("rpc.barcode.rakuten.cash.info", false).apply();
    }

    private BarcodeUtility() {
    }
}
