/*
 * Declares an empty final class with no fields or methods.
 */
package jp.co.pelvedex.baassdk;

public final class SdkMarkerEpsilon {
}
