/*
 * Runs the barcode state load on the IO dispatcher with the given token manager and suspends until
 * it finishes.
 */
package jp.co.valvilio.point.view.barcode

import jp.co.valvilio.point.util.TokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadBarcodeData(
    private val viewModel: BarcodeViewModel,
    private val source: TokenManager
) {

    suspend operator fun invoke() = withContext(Dispatchers.IO) {
        LoadBarcodeState(viewModel, source)()
    }
}
