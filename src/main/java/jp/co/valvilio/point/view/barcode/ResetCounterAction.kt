/*
 * Sets the view model's tap count to its stepThree value and posts that value to observers.
 */
package jp.co.valvilio.point.view.barcode

class ResetCounterAction(private val viewModel: BarcodeViewModel) {
    suspend operator fun invoke() {
        val resetTapCount = viewModel.stepThree
        viewModel.tapCount = resetTapCount
        viewModel.mutableTapCount.postValue(resetTapCount)
    }
}
