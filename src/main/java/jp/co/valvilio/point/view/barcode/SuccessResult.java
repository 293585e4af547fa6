/*
 * Stateless ApiResult shared through INSTANCE, with a fixed toString label.
 */
package jp.co.valvilio.point.view.barcode;

public final class SuccessResult extends ApiResult {
    public static final SuccessResult INSTANCE = new SuccessResult();

    @Override
    public final String toString() {
        return "ApiResult.Success";
    }
}
