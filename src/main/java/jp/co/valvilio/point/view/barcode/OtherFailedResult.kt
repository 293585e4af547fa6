/*
 * ApiResult case with no fields; toString gives the fixed name ApiResult.OtherFailed.
 */
package jp.co.valvilio.point.view.barcode

/**
 * Stateless singleton.
 */
object OtherFailedResult : ApiResult() {
    override fun toString(): String = "ApiResult.OtherFailed"
}
