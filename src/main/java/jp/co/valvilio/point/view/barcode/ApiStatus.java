/*
 * Empty abstract base class, extended here by the IdleStatus singleton.
 */
package jp.co.valvilio.point.view.barcode;

public abstract class ApiStatus {}
