package jp.co.valvilio.pointpartner.partnersdk.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for rpcsdk_sms_auth_fragment_user_locked. The fragment checks the view and calls the
 * constructor itself.
 */
public final class RpcsdkSmsAuthFragmentUserLockedBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    public RpcsdkSmsAuthFragmentUserLockedBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
