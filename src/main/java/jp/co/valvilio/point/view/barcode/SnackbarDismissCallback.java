/*
 * Snackbar callback that sets the given FrameLayout to GONE once the snackbar is dismissed for any
 * reason, so the container stops taking layout space. The dismiss event code is passed to the base
 * callback and not otherwise used.
 */
package jp.co.valvilio.point.view.barcode;

import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

public final class SnackbarDismissCallback extends BaseTransientBottomBar.BaseCallback<Snackbar> {
    public final FrameLayout container;

    public SnackbarDismissCallback(FrameLayout frameLayout) {
        this.container = frameLayout;
    }

    @Override
    public final void onDismissed(Snackbar snackbar, int event) {
        super.onDismissed(snackbar, event);
        this.container.setVisibility(View.GONE);
    }
}
