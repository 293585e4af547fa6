/*
 * View binding for the audit-locked step of SMS authentication. It holds the root layout, a
 * constraint Group of that screen and the link container, and getRoot returns the root.
 */
package jp.co.valvilio.pointpartner.partnersdk.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for rpcsdk_sms_auth_fragment_user_audit_locked. The fragment checks the views and calls
 * the constructor itself.
 */
public final class RpcsdkSmsAuthFragmentUserAuditLockedBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Group rpcsdkSmsAuthFragmentUserAuditLockedGroup;

    @NonNull
    public final LinearLayout smsAuthImageAuditLockedLink;

    /**
     * Only stores the three references; the caller must find and check the views beforehand.
     */
    public RpcsdkSmsAuthFragmentUserAuditLockedBinding(@NonNull ConstraintLayout rootView,
            @NonNull Group rpcsdkSmsAuthFragmentUserAuditLockedGroup, @NonNull LinearLayout smsAuthImageAuditLockedLink) {
        this.rootView = rootView;
        this.rpcsdkSmsAuthFragmentUserAuditLockedGroup = rpcsdkSmsAuthFragmentUserAuditLockedGroup;
        this.smsAuthImageAuditLockedLink = smsAuthImageAuditLockedLink;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
