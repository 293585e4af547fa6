package jp.co.zalvelio.android.app.fragment;

import androidx.fragment.app.e;

/**
 * Static hooks pairing a ListDialogFragment.Listener with a dialog, as register and unregister.
 */
public final class ListDialogHelper {

    public static void registerListener(final ListDialogFragment.Listener listener,
                                        final e dialog) {
        // empty
    }

    public static void unregisterListener(final ListDialogFragment.Listener listener,
                                          final e dialog) {
        // empty
    }

}
