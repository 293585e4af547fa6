package jp.co.valvilio.point.view.barcode

/**
 * Stateless singleton; Java code reaches it through INSTANCE.
 */
object FailedResult : ApiResult() {
    override fun toString(): String = "ApiResult.Failed"
}
