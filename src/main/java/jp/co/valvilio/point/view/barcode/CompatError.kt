/*
 * Error status with a message and an optional barcode response; toString reports it as Error
 * rather than by its class name.
 */
package jp.co.valvilio.point.view.barcode

import jp.co.valvilio.point.model.barcode.BarcodeNumberInfoResponse

data class CompatError(val message: String, val barcodeInfo: BarcodeNumberInfoResponse?) :
    ApiStatus() {
    override fun toString(): String =
        "Error(message=$message, barcodeNumberInfoResponse=$barcodeInfo)"
}
