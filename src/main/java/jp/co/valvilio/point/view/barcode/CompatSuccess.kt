/*
 * Success status holding compatibility info, an optional barcode response and a callApi flag;
 * toString labels it Success and names the barcode field barcodeNumberInfoResponse.
 */
package jp.co.valvilio.point.view.barcode

import jp.co.valvilio.point.model.barcode.BarcodeNumberInfoResponse
import jp.co.valvilio.point.model.compatibility.CompatibilityInfo

data class CompatSuccess(
    val compatibilityInfo: CompatibilityInfo?,
    val barcodeInfo: BarcodeNumberInfoResponse?,
    val callApi: Boolean
) : ApiStatus() {
    override fun toString(): String =
        "Success(compatibilityInfo=$compatibilityInfo, barcodeNumberInfoResponse=$barcodeInfo, callApi=$callApi)"
}
