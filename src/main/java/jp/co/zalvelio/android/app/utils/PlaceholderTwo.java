/*
 * Declares an empty final class, holding neither fields nor methods.
 */
package jp.co.zalvelio.android.app.utils;

public final class PlaceholderTwo {
}
