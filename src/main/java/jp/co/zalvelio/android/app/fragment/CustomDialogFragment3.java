/*
 * Builds a simple alert dialog whose title, message and optional button labels travel in the
 * fragment arguments, and reports button presses to the target fragment. newInstance fills the
 * arguments and records the target. onAttach picks the target up as the listener if it implements
 * Listener, and onCreateDialog builds the AlertDialog from the arguments. onDetach drops the
 * listener again.
 */
package jp.co.zalvelio.android.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

public class CustomDialogFragment3 extends DialogFragment {
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    @SuppressWarnings("unused")
    private static final String TAG = CustomDialogFragment3.class.getSimpleName();
    /**
     * Set only while attached and only when the target fragment implements Listener; while it is
     * null, button presses do nothing beyond the dialog's own handling.
     */
    private Listener mListener;

    /**
     * ダイアログフラグメントを生成する
     *
     * @param target   ターゲットとなるフラグメント
     * @param title    タイトル用文字列
     * @param message  メッセージ用文字列
     * @param positive 正常ボタン用文字列
     * @param negative 否定ボタン用文字列
     * @return ダイアログフラグメント
     */
    public static CustomDialogFragment3 newInstance(
            Fragment target, String title, String message, String positive, String negative) {
        Bundle b = new Bundle();
        b.putString(ARG_TITLE, title);
        b.putString(ARG_MESSAGE, message);
        // Empty or null labels are left out of the bundle, so onCreateDialog omits that button;
        // for example positive "OK" with negative "" gives a dialog with a single OK button.
        if (!TextUtils.isEmpty(positive)) {
            b.putString(ARG_POSITIVE, positive);
        }
        if (!TextUtils.isEmpty(negative)) {
            b.putString(ARG_NEGATIVE, negative);
        }
        CustomDialogFragment3 f = new CustomDialogFragment3();
        f.setArguments(b);
        // The target is recorded with request code 0 and read back in onAttach, so callers must
        // pass a fragment that implements Listener to get click callbacks.
        f.setTargetFragment(target, 0);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment target = getTargetFragment();
        if (target instanceof Listener) {
            mListener = (Listener) target;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle b = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(b.getString(ARG_TITLE));
        builder.setMessage(b.getString(ARG_MESSAGE));
        // containsKey rather than a null check decides whether the button exists, matching
        // newInstance, which stores only non-empty labels.
        if (b.containsKey(ARG_POSITIVE)) {
            builder.setPositiveButton(b.getString(ARG_POSITIVE),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mListener != null) {
                                // The dialog fragment itself is passed so one listener can tell
                                // several dialogs apart.
                                mListener.onPositiveClicked(CustomDialogFragment3.this);
                            }
                        }
                    });
        }
        if (b.containsKey(ARG_NEGATIVE)) {
            builder.setNegativeButton(b.getString(ARG_NEGATIVE),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mListener != null) {
                                mListener.onNegativeClicked(CustomDialogFragment3.this);
                            }
                        }
                    });
        }
        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the dialog keeps no reference to the target after detaching; onAttach sets it
        // again on the next attach.
        mListener = null;
    }

    /**
     * ダイアログリスナー
     */
    public interface Listener {
        /**
         * 肯定ボタン（OKボタン）押下時を通知するメソッド
         *
         * @param dialog ダイアログフラグメント
         */
        public void onPositiveClicked(CustomDialogFragment3 dialog);

        /**
         * 否定ボタン（ＮＧボタン）押下時を通知するメソッド
         *
         * @param dialog ダイアログフラグメント
         */
        public void onNegativeClicked(CustomDialogFragment3 dialog);
    }
}
