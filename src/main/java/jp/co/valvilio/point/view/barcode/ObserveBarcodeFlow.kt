/*
 * Clears the view model's info, then runs a barcode number lookup for each token value the token
 * manager emits.
 */
package jp.co.valvilio.point.view.barcode

import jp.co.valvilio.point.model.compatibility.CompatibilityInfo
import jp.co.valvilio.point.util.TokenManager
import kotlinx.coroutines.flow.collectLatest

internal class ObserveBarcodeFlow(
    private val compatibilityInfo: CompatibilityInfo?,
    private val source: TokenManager,
    private val viewModel: BarcodeViewModel
) {

    suspend operator fun invoke() {
        viewModel.mutableInfo.value = null
        // collectLatest cancels an unfinished lookup when a newer token value arrives.
        source.observeTokens().collectLatest { tokens ->
            BarcodeNumberLookup(compatibilityInfo, source, viewModel)(tokens)
        }
    }
}
