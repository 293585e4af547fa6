/*
 * Listens for Wi-Fi broadcasts: scan-result updates are only logged, and when a connection reaches
 * CONNECTED on an SSID beginning with NSW-Spot it starts MainActivity.
 */
package jp.co.zalvelio.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

public class WifiReceiver extends BroadcastReceiver {
    private static final String TAG = WifiReceiver.class.getSimpleName();

    private static final String PREFIX_TARGET_SSID = "NSW-Spot";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
            WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (mWifiManager != null) {
                if (mWifiManager.isWifiEnabled()) {
                    List<ScanResult> aryScanResult = mWifiManager.getScanResults();
                    for (ScanResult scanResult : aryScanResult) {
                        // Each scan result is written at error level, and nothing else uses the
                        // list.
                        Log.e(TAG, scanResult.toString());
                    }
                }
            }
        }
        // Checked apart from the scan branch; a broadcast carries one action, so at most one
        // branch runs.
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null) {
                if (NetworkInfo.DetailedState.CONNECTED == networkInfo.getDetailedState()) {
                    WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    if (mWifiManager != null) {
                        if (mWifiManager.isWifiEnabled()) {
                            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                            if (wifiInfo != null) {
                                String connectSsid = wifiInfo.getSSID();
                                if (connectSsid != null) {
                                    // getSSID returns the name wrapped in double quotes when it is
                                    // valid UTF-8, so the quotes are stripped before the prefix
                                    // test; a quoted "NSW-Spot-01" becomes NSW-Spot-01 and
                                    // matches.
                                    if (connectSsid.replaceAll("\"", "").startsWith(PREFIX_TARGET_SSID)) {
                                        Intent i = new Intent(context, MainActivity.class);
                                        // A receiver's context is not an activity, so NEW_TASK is
                                        // needed to start one from here.
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(i);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
