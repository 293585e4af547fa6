/*
 * Declares static hooks that register or unregister a ListDialogFragment.Listener against a
 * DialogFragment. Both method bodies are empty, so calling them leaves the listener and dialog
 * untouched.
 */
package jp.co.zalvelio.android.app.fragment;

import androidx.fragment.app.DialogFragment;

public final class ListDialogHelper {

    public static void registerListener(final ListDialogFragment.Listener listener,
                                        final DialogFragment dialog) {
        // empty
    }

    public static void unregisterListener(final ListDialogFragment.Listener listener,
                                          final DialogFragment dialog) {
        // empty
    }

}
