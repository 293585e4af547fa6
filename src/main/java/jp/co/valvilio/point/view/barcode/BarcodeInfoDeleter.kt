/*
 * Removes the cached barcode info by delegating to the view model's barcode repository.
 */
package jp.co.valvilio.point.view.barcode

internal class BarcodeInfoDeleter(
    private val viewModel: BarcodeViewModel
) {
    suspend fun delete() {
        viewModel.barcodeRepository.deleteBarcodeInfo()
    }
}
