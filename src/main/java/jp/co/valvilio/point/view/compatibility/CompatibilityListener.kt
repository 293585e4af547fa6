package jp.co.valvilio.point.view.compatibility

import jp.co.valvilio.point.model.compatibility.CompatibilityInfo

/**
 * Receives the device compatibility answer on the main thread; null when none could be had.
 */
interface CompatibilityListener {
    fun onCompatibilityLoaded(compatibilityInfo: CompatibilityInfo?)
}
