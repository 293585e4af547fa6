/*
 * Declares an empty final class with no fields or methods.
 */
package jp.co.zalvelio.android.app.data;

public final class EmptyDataMarker {
}
