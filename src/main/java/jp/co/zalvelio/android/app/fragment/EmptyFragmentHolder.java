/*
 * Declares a final class with no members, fields or behaviour.
 */
package jp.co.zalvelio.android.app.fragment;

public final class EmptyFragmentHolder {
}
