/*
 * Waits for the router's secondaryDeferred, giving null when unset and OtherFailedResult when
 * await throws.
 */
package jp.co.valvilio.point.view.barcode

class SecondaryResultAwaiter(private val viewModel: BarcodeApiRouter) {

    suspend operator fun invoke(): ApiResult? =
        try {
            viewModel.secondaryDeferred?.await()
        } catch (e: Exception) {
            OtherFailedResult
        }
}
