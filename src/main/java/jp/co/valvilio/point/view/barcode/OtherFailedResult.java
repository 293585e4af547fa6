/*
 * Stateless ApiResult shared through INSTANCE, whose toString returns a fixed label.
 */
package jp.co.valvilio.point.view.barcode;

public final class OtherFailedResult extends ApiResult {
    public static final OtherFailedResult INSTANCE = new OtherFailedResult();

    @Override
    public final String toString() {
        return "ApiResult.OtherFailed";
    }
}
