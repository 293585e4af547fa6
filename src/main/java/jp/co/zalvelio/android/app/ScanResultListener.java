/*
 * Adapts the b interface for QRCodeScanActivity. Each b(c) call goes to the static
 * QRCodeScanActivity.handleScanResult with the stored activity, and a(List) delegates to a.a.
 */
package jp.co.zalvelio.android.app;

import com.journeyapps.barcodescanner.a;
import com.journeyapps.barcodescanner.b;
import com.journeyapps.barcodescanner.c;

import java.util.List;

public final class ScanResultListener implements b {
    public final QRCodeScanActivity activity;

    public ScanResultListener(QRCodeScanActivity qRCodeScanActivity) {
        this.activity = qRCodeScanActivity;
    }

    @Override
    public void a(List list) {
        a.a(this, list);
    }

    @Override
    public final void b(c c) {
        // The activity is passed explicitly because handleScanResult is static.
        QRCodeScanActivity.handleScanResult(this.activity, c);
    }
}
