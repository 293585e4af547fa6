/*
 * Builds one of three dialogs chosen by a Type stored in the arguments: CONFIRM with OK and
 * Cancel, NOTICE with a single OK, or a PROGRESS spinner. The fragment's tag is used as the
 * message text for every type, so it has to be set by the show call. Button presses and
 * cancellation go to the parent fragment if it implements Listener, otherwise to the host activity
 * if it does, and otherwise to nobody.
 */
package jp.co.zalvelio.android.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import jp.co.zalvelio.android.app.R;

public class CustomDialogFragment extends DialogFragment {

    /**
     * Stored as a Serializable in the arguments and read back in onCreateDialog and onCancel.
     */
    public enum Type {
        CONFIRM, NOTICE, PROGRESS
    }

    /**
     * result is the DialogInterface button constant and tag is the fragment tag, which lets one
     * listener tell several dialogs apart.
     */
    public interface Listener {
        void dialogCanceled(Type type, String tag);
        void dialogButtonClicked(final int result, Type type, String tag);
    }

    private static final String KEY_TYPE = "key_type";

    /**
     * Only the type is stored; the message comes from the tag given when the dialog is shown.
     */
    public static CustomDialogFragment getInstance(Type type) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_TYPE, type);

        CustomDialogFragment instance = new CustomDialogFragment();
        instance.setArguments(args);

        return instance;
    }

    /**
     * False before the dialog exists and after it is closed.
     */
    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    /**
     * Called on back press or another cancel; the parent fragment takes priority over the
     * activity, as it does for button clicks.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        Type type = (Type) getArguments().getSerializable(KEY_TYPE);

        if (getParentFragment() instanceof Listener) {
            ((Listener) getParentFragment()).dialogCanceled(type, getTag());
        } else if (getActivity() instanceof Listener) {
            ((Listener) getActivity()).dialogCanceled(type, getTag());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        final Type type = (Type) args.getSerializable(KEY_TYPE);

        Dialog dialog;
        switch (type) {
            case CONFIRM:
                AlertDialog.Builder abuilder = new AlertDialog.Builder(getActivity());
                abuilder.setTitle(R.string.app_name);
                abuilder.setMessage(getTag());
                // which arrives as BUTTON_POSITIVE and is passed on unchanged.
                abuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getParentFragment() instanceof Listener) {
                            ((Listener) getParentFragment()).dialogButtonClicked(which, type, getTag());
                        } else if (getActivity() instanceof Listener) {
                            ((Listener) getActivity()).dialogButtonClicked(which, type, getTag());
                        }
                    }
                });
                // which arrives as BUTTON_NEGATIVE and is passed on unchanged.
                abuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getParentFragment() instanceof Listener) {
                            ((Listener) getParentFragment()).dialogButtonClicked(which, type, getTag());
                        } else if (getActivity() instanceof Listener) {
                            ((Listener) getActivity()).dialogButtonClicked(which, type, getTag());
                        }
                    }
                });
                dialog = abuilder.create();
                break;

            case NOTICE:
                // Built like CONFIRM, but with only one button.
                AlertDialog.Builder aBuilder = new AlertDialog.Builder(getActivity());
                aBuilder.setTitle(R.string.app_name);
                aBuilder.setMessage(getTag());
                aBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // NOTICE は OK ボタンでも BUTTON_NEUTRAL として通知する
                        if (getParentFragment() instanceof Listener) {
                            ((Listener) getParentFragment()).dialogButtonClicked(DialogInterface.BUTTON_NEUTRAL, type, getTag());
                        } else if (getActivity() instanceof Listener) {
                            ((Listener) getActivity()).dialogButtonClicked(DialogInterface.BUTTON_NEUTRAL, type, getTag());
                        }
                    }
                });
                dialog = aBuilder.create();
                break;

            case PROGRESS:
                ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getTag());
                // Outside taps do not close it; whether back cancels depends on the caller's
                // setCancelable.
                progressDialog.setCanceledOnTouchOutside(false);
                dialog = progressDialog;
                break;

            default:
                dialog = null;
                break;
        }

        return dialog;
    }

}
