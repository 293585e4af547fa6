/*
 * Declares an interface with no methods, so any class can implement it.
 */
package jp.co.valvilio.point.view.barcode;

public interface BarcodeEventListener {}
