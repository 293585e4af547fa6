/*
 * ApiResult case with no fields; toString gives the fixed name ApiResult.Failed.
 */
package jp.co.valvilio.point.view.barcode

/**
 * Stateless singleton.
 */
object FailedResult : ApiResult() {
    override fun toString(): String = "ApiResult.Failed"
}
