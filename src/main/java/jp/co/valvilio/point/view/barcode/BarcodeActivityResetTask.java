/*
 * A Runnable that clears the activity's brightness-boost flag and then reapplies screen brightness
 * with boosting off. The flag is cleared first so the later call sees the reset state.
 */
package jp.co.valvilio.point.view.barcode;

public final class BarcodeActivityResetTask implements Runnable {

    public final RPCBarcodeActivity activity;

    public BarcodeActivityResetTask(RPCBarcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.setBrightnessBoosted(false);
        this.activity.applyScreenBrightness(false);
    }
}
