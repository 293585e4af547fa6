/*
 * Switches to the main dispatcher, then increments the view model's tap count on true or resets it
 * on false.
 */
package jp.co.valvilio.point.view.barcode

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class BarcodeToggleAction(private val viewModel: BarcodeViewModel) {

    suspend operator fun invoke(result: Boolean) = withContext(Dispatchers.Main) {
        if (result) IncrementCounterAction(viewModel)() else ResetCounterAction(viewModel)()
    }
}
