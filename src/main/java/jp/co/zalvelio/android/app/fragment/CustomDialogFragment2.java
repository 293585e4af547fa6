/*
 * Builds an AlertDialog from a title, a message and optional positive and negative labels in the
 * arguments, and reports clicks, cancel and dismiss to listeners resolved in onAttach. The
 * listeners come from the host activity when the activity flag is set, and from the target
 * fragment otherwise; both are cleared on detach. When the auth failure flag is set and an
 * AuthFailureListener exists, positive, cancel and dismiss go to that listener instead of
 * Listener, while the negative button always reports through Listener.
 */
package jp.co.zalvelio.android.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

public class CustomDialogFragment2 extends DialogFragment {
    private static final String TAG = CustomDialogFragment2.class.getSimpleName();

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";
    private static final String ARG_AUTH_FAILURE = "auth_failure";
    private static final String ARG_TARGET_ACTIVITY = "target_activity";

    /**
     * Either listener can stay null when the resolved host does not implement it, so every use is
     * null-checked.
     */
    private AuthFailureListener mAuthFailureListener;
    private Listener mListener;

    /**
     * Copied from the arguments in onCreateDialog; it stays false until then.
     */
    private boolean mIsAuthFailure;

    /**
     * @param title CharSequenceである必要がある。(SpannableString等)
     */
    public static CustomDialogFragment2 newInstance(CharSequence title, CharSequence message, String positive, String negative) {
        return newInstance(title, message, positive, negative, false, false);
    }

    public static CustomDialogFragment2 newInstance(CharSequence title, CharSequence message, String positive, String negative, boolean isAuthFailure) {
        return newInstance(title, message, positive, negative, isAuthFailure, false);
    }

    /**
     * Empty or null button labels are left out of the bundle, and onCreateDialog then omits that
     * button.
     */
    public static CustomDialogFragment2 newInstance(CharSequence title, CharSequence message, String positive, String negative, boolean isAuthFailure, boolean isRequestedFromActivity) {
        Bundle bundle = new Bundle();
        bundle.putCharSequence(ARG_TITLE, title);
        bundle.putCharSequence(ARG_MESSAGE, message);
        if (!TextUtils.isEmpty(positive)) {
            bundle.putString(ARG_POSITIVE, positive);
        }
        if (!TextUtils.isEmpty(negative)) {
            bundle.putString(ARG_NEGATIVE, negative);
        }
        bundle.putBoolean(ARG_AUTH_FAILURE, isAuthFailure);
        bundle.putBoolean(ARG_TARGET_ACTIVITY, isRequestedFromActivity);

        CustomDialogFragment2 fragment = new CustomDialogFragment2();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Without the activity flag this reads getTargetFragment, so setTargetFragment has to be
     * called before the dialog is shown.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        boolean isRequestedFromActivity = getArguments().getBoolean(ARG_TARGET_ACTIVITY);
        if (isRequestedFromActivity) {
            if (activity instanceof Listener) {
                mListener = (Listener) activity;
            }
            if (activity instanceof AuthFailureListener) {
                mAuthFailureListener = (AuthFailureListener) activity;
            }
        } else {
            if (getTargetFragment() instanceof Listener) {
                mListener = (Listener) getTargetFragment();
            }
            if (getTargetFragment() instanceof AuthFailureListener) {
                mAuthFailureListener = (AuthFailureListener) getTargetFragment();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mAuthFailureListener = null;
    }

    /**
     * A cancel is followed by a dismiss, so an auth failure cancel is followed by
     * onAuthFailureDismiss.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mIsAuthFailure && mAuthFailureListener != null) {
            mAuthFailureListener.onAuthFailureCancel();
        }else if(mListener != null){
            mListener.onCancel();
        }
    }
    @Override
    public void onDismiss(DialogInterface dialog)  {
        super.onDismiss(dialog);
        if (mIsAuthFailure && mAuthFailureListener != null) {
            mAuthFailureListener.onAuthFailureDismiss();
        }else if(mListener != null){
            mListener.onDismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        mIsAuthFailure = args.getBoolean(ARG_AUTH_FAILURE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(args.getCharSequence(ARG_TITLE));
        builder.setMessage(args.getCharSequence(ARG_MESSAGE));

        // Presence of the key, not the label text, decides whether the button exists.
        if (args.containsKey(ARG_POSITIVE)) {
            builder.setPositiveButton(args.getString(ARG_POSITIVE), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // For Listener, which arrives as BUTTON_POSITIVE.
                    if (mIsAuthFailure && mAuthFailureListener != null) {
                        mAuthFailureListener.onAuthFailureOk();
                    }else if (mListener != null) {
                        mListener.onClick(which);
                    }
                }
            });
        }

        if (args.containsKey(ARG_NEGATIVE)) {
            builder.setNegativeButton(args.getString(ARG_NEGATIVE), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Ignores the auth failure flag; the field is read once into a local before
                    // the null check.
                    Listener lsn = mListener;
                    if (lsn != null) {
                        lsn.onClick(which);
                    }
                }
            });
        }

        return builder.create();
    }

    /**
     * Every method has a no-op default, so implementers override only what they need.
     */
    public interface Listener {
        default void onClick(int result) {
        }

        default void onCancel() {
        }

        default void onDismiss() {
        }
    }

    /**
     * Only used when the auth failure flag is set; it takes the place of Listener for OK, cancel
     * and dismiss.
     */
    public interface AuthFailureListener {
        void onAuthFailureOk();
        void onAuthFailureCancel();
        void onAuthFailureDismiss();
    }
}
