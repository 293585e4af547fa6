/*
 * Declares static entry points for showing a CustomDialogFragment of a given Type and message to a
 * listener, optionally tagged with a request code. Both bodies are empty, so no dialog is shown by
 * these calls.
 */
package jp.co.zalvelio.android.app.fragment;

public final class CustomDialogHelper {

    public static void showDialog(final CustomDialogFragment.Listener listener,
                                  final CustomDialogFragment.Type type, String msg) {
        // empty
    }

    public static void showDialogWithCode(final CustomDialogFragment.Listener listener,
                                          final int requestCode,
                                          final CustomDialogFragment.Type type, String msg) {
        // empty
    }

}
