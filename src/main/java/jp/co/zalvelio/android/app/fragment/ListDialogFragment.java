/*
 * Builds a non-cancelable list dialog from a title, item labels and an optional negative button,
 * and reports the user's choice to a Listener. newInstance stores all three values in the
 * arguments Bundle, onAttach picks the listener, and onCreateDialog reads the arguments back to
 * build the AlertDialog. Picking an item calls onSelect and the negative button calls onCancel;
 * both close the dialog, so onDismiss follows.
 */
package jp.co.zalvelio.android.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import java.util.List;

/**
 * アラーとダイアログ表示クラス
 */
public class ListDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_ITEMS = "items";
    private static final String ARG_NEGATIVE = "negative";
    private Listener mListener;

    /**
     * items must be non-null. Its labels are copied into the arguments as a String array, so later
     * changes to the passed list do not reach the dialog.
     */
    public static ListDialogFragment newInstance(String title, List<String> items, String negative) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putStringArray(ARG_ITEMS, items.toArray(new String[items.size()]));
        args.putString(ARG_NEGATIVE, negative);
        ListDialogFragment frg = new ListDialogFragment();
        frg.setArguments(args);
        return frg;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The target fragment takes precedence over the host context. If neither implements
        // Listener, mListener stays null and every callback is skipped.
        if (getTargetFragment() instanceof Listener) {
            mListener = (Listener) getTargetFragment();
        } else if (context instanceof Listener) {
            mListener = (Listener) context;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.onCancel(this);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String title = args.getString(ARG_TITLE);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        // w is the index of the tapped label in the items array; for example, the second entry
        // gives 1.
        builder.setItems(args.getStringArray(ARG_ITEMS), (d, w) -> {
                if (mListener != null) {
                    mListener.onSelect(this, w);
                }
        });

        String negative = args.getString(ARG_NEGATIVE);
        // A null or empty label leaves the dialog with no button, so picking an item is the only
        // way to close it.
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, (d, w) -> {
                if (mListener != null) {
                    mListener.onCancel(this);
                }
            });
        }

        // With cancelable off, Back and outside touches do not close the dialog, so the negative
        // button is the only way for the user to decline.
        setCancelable(false);

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDismiss(this);
        }
    }

    public interface Listener {

        /**
         * 選択時に呼ばれる
         * @param which 選択されたイイテムのインデックス
         */
        void onSelect(DialogFragment dialog, int which);

        /**
         * キャンセル時に呼ばれる
         */
        void onCancel(DialogFragment dialog);

        /**
         * ダイアログが閉じる際に呼ばれる
         */
        void onDismiss(DialogFragment dialog);
    }
}
