package jp.co.pelvedex.baassdk;

import java.util.Set;

/**
 * Wi-Fi（AP）返却API用のコールバック
 *
 */
public interface GetWiFiCallback {
	/**
	 * Wi-Fi（AP）のセットを返します。
	 * @param wifi Wi-Fiのセット
	 */
	public void onWiFiCallback(Set<WiFi> wifi);
}
