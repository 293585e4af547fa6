/*
 * Looks up barcode number info for an input through the view model's repository. Error responses
 * go to the view model's error handler. Any other outcome publishes converted info, a tap count of
 * 1 and a compatibility success result to the view model.
 */
package jp.co.valvilio.point.view.barcode

import com.google.gson.Gson
import jp.co.valvilio.point.model.barcode.BarcodeNumberInfo
import jp.co.valvilio.point.model.compatibility.CompatibilityInfo
import jp.co.valvilio.point.util.TokenManager

internal class BarcodeNumberLookup(
    private val compatibilityInfo: CompatibilityInfo?,
    private val source: TokenManager,
    private val viewModel: BarcodeViewModel
) {

    suspend operator fun invoke(input: String?) {
        // A null input returns before any view model state changes.
        if (input == null) return
        val barcodeNumberInfoResponse =
            viewModel.barcodeRepository.getBarcodeNumberInfo(viewModel.keystoreManager, input, true)
        val isError = barcodeNumberInfoResponse?.httpErrorCode != null
        val success = barcodeNumberInfoResponse?.resultStatus == "SUCCESS"
        // Only an HTTP error code without a SUCCESS status counts as failure. A null response has
        // no error code, so it takes the else branch.
        if (isError && !success) {
            viewModel.handleErrorResponse(barcodeNumberInfoResponse, source)
        } else {
            val tempInfo = Gson().toJson(barcodeNumberInfoResponse)
            // Without a successful result the stored barcode number is used instead.
            val converted = if (barcodeNumberInfoResponse?.resultStatus == "SUCCESS") {
                // Serialising to JSON and parsing again with Gson maps the response's matching
                // fields onto a BarcodeNumberInfo.
                Gson().fromJson(tempInfo, BarcodeNumberInfo::class.java)
            } else {
                Gson().fromJson(
                    Gson().toJson(viewModel.barcodeRepository.getBarcodeNumberFromRepository()),
                    BarcodeNumberInfo::class.java
                )
            }
            // Both the tap count field and its observable copy restart at 1 after every handled
            // lookup.
            viewModel.tapCount = 1
            viewModel.mutableTapCount.value = 1
            viewModel.mutableInfo.value = converted
            viewModel.mutableResult.postValue(
                CompatSuccess(compatibilityInfo, barcodeNumberInfoResponse, true)
            )
        }
    }
}
