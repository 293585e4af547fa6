/*
 * Listens for Wi-Fi network state broadcasts and for a custom check action, reading the
 * network-info extra from both in the same way. When Wi-Fi push is enabled and the device is
 * connected over Wi-Fi, it looks up the current SSID in the locally synced Wi-Fi list. The first
 * stored entry whose BSSID is empty or equals the connected BSSID starts WiFiIntentService under a
 * wake lock, passing that entry's id and lm_id.
 */
package jp.co.pelvedex.baassdk;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.legacy.content.WakefulBroadcastReceiver;

import java.util.List;

public class WiFiStateReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = WiFiStateReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) || intent.getAction().equals("jp.co.pelvedex.baassdk.WIFI_STATE_CHECK")) {
            NswBaaSManager manager = NswBaaSManager.getInstanse(context);
            if (manager == null) {
                return;
            }

            // Wi-Fi push is opt-in and defaults to false, so nothing happens until it is enabled.
            boolean isWifiEnable = manager.getPrefsController().getBoolean("pref_wifi_push_enable", false);
            if (isWifiEnable) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                // Network info for any type other than Wi-Fi is ignored.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    NetworkInfo.State state = networkInfo.getState();
                    switch (state) {
                        case CONNECTED:
                            // Only the CONNECTED state, confirmed by isConnected, goes on; every
                            // other state falls through to the default branch.
                            if (networkInfo.isConnected()) {

                                WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                                if (wifiMgr != null) {
                                    if (wifiMgr.isWifiEnabled()) {
                                        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

                                        if (wifiInfo != null && wifiInfo.getSSID() != null) {

                                            PosmobDbDao db = new PosmobDbDao(context);
                                            // Android returns a UTF-8 SSID wrapped in double
                                            // quotes, so the quotes are stripped to match the
                                            // stored ssid; for example "\"Cafe\"" becomes Cafe.
                                            List<WiFi> list = db.getWifiFromSSID(wifiInfo.getSSID().replace("\"", ""));

                                            if (list != null && list.size() > 0) {
                                                for (WiFi wifi : list) {

                                                    // An empty stored bssid matches any access point
                                                    // with that SSID, so list order decides which entry
                                                    // wins.
                                                    if (wifi.bssid.equals("") || wifi.bssid.equals(wifiInfo.getBSSID())) {
                                                        Intent service = new Intent(context, WiFiIntentService.class);
                                                        service.putExtra("WIFI_ID", wifi.id);
                                                        service.putExtra("LM_ID", wifi.lmid);


                                                        // The wake lock is held until WiFiIntentService
                                                        // calls completeWakefulIntent.
                                                        WakefulBroadcastReceiver.startWakefulService(context, service);

                                                        // Stopping at the first match means each broadcast
                                                        // starts the service at most once.
                                                        break;
                                                    }
                                                }

                                            }
                                        }

                                    }

                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
