/*
 * Waits for the router's primaryDeferred, giving null when unset and OtherFailedResult when await
 * throws.
 */
package jp.co.valvilio.point.view.barcode

class PrimaryResultAwaiter(private val viewModel: BarcodeApiRouter) {

    suspend operator fun invoke(): ApiResult? =
        try {
            viewModel.primaryDeferred?.await()
        } catch (e: Exception) {
            OtherFailedResult
        }
}
