/*
 * ApiResult case with no fields; toString gives the fixed name ApiResult.CacheHitAndSkipped.
 */
package jp.co.valvilio.point.view.barcode

/**
 * Stateless singleton.
 */
object CacheHitAndSkippedResult : ApiResult() {
    override fun toString(): String = "ApiResult.CacheHitAndSkipped"
}
