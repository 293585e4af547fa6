/*
 * Declares static hooks that attach, detach or notify a CustomDialogFragment2.Listener, with a
 * request code for notifying. Every method body is empty, so calls change nothing.
 */
package jp.co.zalvelio.android.app.fragment;

public final class CustomDialog2Helper {

    public static void attachListener(final CustomDialogFragment2.Listener listener) {
        // empty
    }

    public static void detachListener(final CustomDialogFragment2.Listener listener) {
        // empty
    }

    public static void notifyResult(final CustomDialogFragment2.Listener listener,
                                    final int requestCode) {
        // empty
    }

}
