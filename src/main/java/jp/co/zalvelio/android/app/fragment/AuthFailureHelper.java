/*
 * Declares static hooks that take a CustomDialogFragment2.AuthFailureListener to notify, attach
 * and detach it. Each method body is empty, so calling any of them has no effect.
 */
package jp.co.zalvelio.android.app.fragment;

public final class AuthFailureHelper {

    public static void notifyAuthFailure(
            final CustomDialogFragment2.AuthFailureListener listener) {
        // empty
    }

    public static void attachAuthFailureListener(
            final CustomDialogFragment2.AuthFailureListener listener) {
        // empty
    }

    public static void detachAuthFailureListener(
            final CustomDialogFragment2.AuthFailureListener listener) {
        // empty
    }

}
