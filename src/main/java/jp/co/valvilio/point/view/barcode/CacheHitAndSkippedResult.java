/*
 * Stateless ApiResult shared through INSTANCE, whose toString gives a fixed label for logs.
 */
package jp.co.valvilio.point.view.barcode;

public final class CacheHitAndSkippedResult extends ApiResult {
    public static final CacheHitAndSkippedResult INSTANCE = new CacheHitAndSkippedResult();

    @Override
    public final String toString() {
        return "ApiResult.CacheHitAndSkipped";
    }
}
