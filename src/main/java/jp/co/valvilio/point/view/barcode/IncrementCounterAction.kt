/*
 * Adds one to the view model's tap count and posts the new value, so 2 becomes 3.
 */
package jp.co.valvilio.point.view.barcode

class IncrementCounterAction(private val viewModel: BarcodeViewModel) {
    suspend operator fun invoke() {
        val nextTapCount = viewModel.tapCount + 1
        viewModel.tapCount = nextTapCount
        viewModel.mutableTapCount.postValue(nextTapCount)
    }
}
