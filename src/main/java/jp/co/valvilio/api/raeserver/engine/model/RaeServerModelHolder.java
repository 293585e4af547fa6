/*
 * Declares a final class with no members, so it holds no state and no behaviour.
 */
package jp.co.valvilio.api.raeserver.engine.model;

public final class RaeServerModelHolder {
}
