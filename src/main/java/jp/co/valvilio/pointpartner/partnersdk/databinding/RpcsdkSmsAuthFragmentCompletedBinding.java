/*
 * View binding for the completed step of SMS authentication. It holds the root layout and its
 * completion button, and getRoot returns that root.
 */
package jp.co.valvilio.pointpartner.partnersdk.databinding;

import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for rpcsdk_sms_auth_fragment_completed. The fragment checks the views and calls the
 * constructor itself.
 */
public final class RpcsdkSmsAuthFragmentCompletedBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button smsAuthBtnComplete;

    /**
     * Only stores the references; no null check or view lookup happens here.
     */
    public RpcsdkSmsAuthFragmentCompletedBinding(@NonNull ConstraintLayout rootView, @NonNull Button smsAuthBtnComplete) {
        this.rootView = rootView;
        this.smsAuthBtnComplete = smsAuthBtnComplete;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
