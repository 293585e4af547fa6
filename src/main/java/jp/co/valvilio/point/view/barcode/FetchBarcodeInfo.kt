/*
 * Loads barcode info through the repository using the keystore manager and stores it as the view
 * model's info.
 */
package jp.co.valvilio.point.view.barcode

internal class FetchBarcodeInfo(private val viewModel: BarcodeViewModel) {

    suspend operator fun invoke() {
        viewModel.mutableInfo.value =
            viewModel.barcodeRepository.getBarcodeInfo(viewModel.keystoreManager)
    }
}
