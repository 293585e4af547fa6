package jp.co.valvilio.point.view.barcode

/**
 * Stateless singleton; Java code reaches it through INSTANCE.
 */
object CacheHitAndSkippedResult : ApiResult() {
    override fun toString(): String = "ApiResult.CacheHitAndSkipped"
}
