/*
 * Advances the barcode screen's tap count by one and publishes it.
 */
package jp.co.valvilio.point.view.barcode

class TapCountIncrementer(private val viewModel: BarcodeViewModel) {
    operator fun invoke() {
        viewModel.tapCount++
        viewModel.mutableTapCount.value = viewModel.tapCount
    }
}
