/*
 * Passes the telephony manager, window manager, app details, a listener and preference utilities
 * to the view model's compatibility repository so it can fetch compatibility info.
 */
package jp.co.valvilio.point.view.barcode

import android.telephony.TelephonyManager
import android.view.WindowManager
import jp.co.valvilio.point.model.compatibility.AppDetails
import jp.co.valvilio.point.view.compatibility.CompatibilityListener
import jp.co.valvilio.pointpartner.partnersdk.RPCPreferenceUtilsImpl

class FetchCompatibilityInfo(
    private val viewModel: BarcodeViewModel,
    private val telephonyManager: TelephonyManager,
    private val windowManager: WindowManager,
    private val appDetails: AppDetails,
    private val listener: CompatibilityListener,
    private val prefsUtils: RPCPreferenceUtilsImpl
) {
    suspend operator fun invoke() {
        // The call is awaited, but its result is neither returned nor stored here.
        viewModel.compatibilityRepository.getCompatibilityInfo(
            telephonyManager,
            windowManager,
            appDetails,
            listener,
            prefsUtils
        )
    }
}
