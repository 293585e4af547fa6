/*
 * ApiResult case with no fields; toString gives the fixed name ApiResult.Success.
 */
package jp.co.valvilio.point.view.barcode

/**
 * Stateless singleton.
 */
object SuccessResult : ApiResult() {
    override fun toString(): String = "ApiResult.Success"
}
