/*
 * Holds a WiFi list together with its last update date string.
 */
package jp.co.pelvedex.baassdk;

import java.util.List;

/*
	WiFi取得用モデルクラス
 */
class ModelWifiList {
    public String lastuddt;	        // 最終更新日付
    public List<WiFi> wifi;  // WiFiリスト
}
