package jp.co.pelvedex.baassdk;

import java.util.Set;

/**
 * ビーコン返却API用のコールバック
 *
 */
public interface GetBeaconsCallback {
	/**
	 * ビーコンのセットを返します。
	 * @param beacons ビーコンのセット（無い場合は null）
	 */
	public void onBeaconCallback(Set<Beacon> beacons);
}
