/*
 * Prepares the beginner-limit level, then collects cached beginner-limit data into the view model.
 * The level is forced to level_1 when disabled. When a pending flag is set, a barcode deferred is
 * awaited first.
 */
package jp.co.valvilio.point.view.barcode

import android.content.Context
import jp.co.valvilio.pointpartner.partnersdk.RPCManager
import jp.co.valvilio.pointpartner.partnersdk.RPCPreferenceUtilsImpl
import kotlin.jvm.internal.Ref

internal class InitBeginnerLimit(
    private val enabled: Boolean,
    private val levelRef: Ref.ObjectRef<String>,
    private val context: Context,
    private val viewModel: BarcodeViewModel
) {

    suspend operator fun invoke() {
        if (!enabled) {
            levelRef.element = LEVEL_1
        }
        if (RPCPreferenceUtilsImpl(context).isBeginnerLimitPending()) {
            // Clearing the flag before awaiting means later calls skip the wait. A null deferred
            // also skips it.
            RPCPreferenceUtilsImpl(context).setBeginnerLimitPending(false)
            RPCManager.INSTANCE.barcodeDeferred?.await()
        }
        val cacheFlow = viewModel.beginnerLimitRepository.fetchCacheBeginnerLimit()
        // Suspends until the cache flow completes, and each emission is handled with the same
        // level reference.
        cacheFlow.collect(BeginnerLimitCollector(viewModel, levelRef))
    }

    private companion object {
        const val LEVEL_1 = "level_1"
    }
}
