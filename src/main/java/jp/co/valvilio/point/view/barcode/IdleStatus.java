/*
 * Stateless ApiStatus shared through the INSTANCE field, with no behaviour.
 */
package jp.co.valvilio.point.view.barcode;

public final class IdleStatus extends ApiStatus {
    public static final IdleStatus INSTANCE = new IdleStatus();
}
