/*
 * Holds typed references to the activity_qr_code_scan layout: a DecoratedBarcodeView from the
 * journeyapps barcode scanner library, a close image view and the RelativeLayout root. inflate
 * builds the tree and passes it to bind. bind resolves the two children by id and either returns a
 * complete holder or throws with the name of the first absent view.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import jp.co.zalvelio.android.app.R;

public final class ActivityQrCodeScanBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * The binding only hands this view out; starting or pausing the scan is left to whoever holds
     * it.
     */
    @NonNull
    public final DecoratedBarcodeView barcodeView;

    @NonNull
    public final AppCompatImageView btnClose;

    /**
     * Same object as rootView; both come from the one cast in bind.
     */
    @NonNull
    public final RelativeLayout root;

    private ActivityQrCodeScanBinding(@NonNull RelativeLayout rootView, @NonNull DecoratedBarcodeView barcodeView,
            @NonNull AppCompatImageView btnClose, @NonNull RelativeLayout root) {
        this.rootView = rootView;
        this.barcodeView = barcodeView;
        this.btnClose = btnClose;
        this.root = root;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityQrCodeScanBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityQrCodeScanBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates without attaching so the layout root, not the parent, is returned. With
        // attachToParent true the parent must be non-null for the following addView.
        View root = inflater.inflate(R.layout.activity_qr_code_scan, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityQrCodeScanBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.barcodeView;
            DecoratedBarcodeView barcodeView = (DecoratedBarcodeView) ViewBindings.findChildViewById(rootView, id);
            if (barcodeView == null) {
                break missingId;
            }

            // Checked only after barcodeView is found, so if both are absent the exception names
            // barcodeView.
            id = R.id.btn_close;
            AppCompatImageView btnClose = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (btnClose == null) {
                break missingId;
            }

            RelativeLayout root = (RelativeLayout) rootView;

            return new ActivityQrCodeScanBinding((RelativeLayout) rootView, barcodeView, btnClose, root);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
