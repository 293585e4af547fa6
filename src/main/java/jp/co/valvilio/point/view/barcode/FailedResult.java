/*
 * Stateless ApiResult shared through INSTANCE, with a fixed toString label.
 */
package jp.co.valvilio.point.view.barcode;

public final class FailedResult extends ApiResult {
    public static final FailedResult INSTANCE = new FailedResult();

    @Override
    public final String toString() {
        return "ApiResult.Failed";
    }
}
