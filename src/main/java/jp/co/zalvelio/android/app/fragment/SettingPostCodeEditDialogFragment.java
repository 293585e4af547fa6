/*
 * Shows a dialog for typing a postal code, pre-filled from its arguments. When OK is pressed, the
 * dialog hides the keyboard and passes the typed text to its target fragment, if that fragment
 * implements OnEditFinishedCallback. Cancel only hides the keyboard. The callback is bound in
 * onAttach and cleared in onDetach.
 */
package jp.co.zalvelio.android.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.utils.Utilitys;

public class SettingPostCodeEditDialogFragment extends DialogFragment {

    private static final String ARG_INIT_POST_CODE = "init_post_code";

    // 入力画面を閉じたときにデータを呼び元へ返す
    interface OnEditFinishedCallback {
        void onEditFinished(String postCode);
    }

    /**
     * Set in onAttach only when the target fragment implements the interface; cleared in onDetach.
     */
    private OnEditFinishedCallback mCallback;

    public static SettingPostCodeEditDialogFragment newInstance(String postCode) {
        Bundle args = new Bundle();
        // Kept in arguments so the initial value survives recreation of the fragment.
        args.putString(ARG_INIT_POST_CODE, postCode);

        SettingPostCodeEditDialogFragment fragment = new SettingPostCodeEditDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // If the target does not implement the callback, OK only hides the keyboard and returns
        // nothing.
        if (getTargetFragment() instanceof OnEditFinishedCallback)
            mCallback = (OnEditFinishedCallback) getTargetFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without an activity there is nothing to build the AlertDialog on, so the default dialog
        // is returned.
        if (getActivity() == null)
            return super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(R.string.setting_postcode_dialog_message);

        // 郵便番号の数字を入れてもらう入力画面
        final EditText editText = new EditText(getActivity());

        // 入力初期値
        if (getArguments() != null) {
            String initPostCode = getArguments().getString(ARG_INIT_POST_CODE);
            // A null or empty value leaves the field blank. Otherwise the cursor goes to the end,
            // so "1234567" selects at 7.
            if (!TextUtils.isEmpty(initPostCode)) {
                editText.setText(initPostCode);
                editText.setSelection(initPostCode.length());
            }
        }

        // marginで左右の余白を作る
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The same dimension sets both sides. The EditText is wrapped in a FrameLayout because
        // margins take effect only through a parent layout.
        lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.setting_post_code_edit_side_margin);
        lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.setting_post_code_edit_side_margin);
        editText.setLayoutParams(lp);

        FrameLayout frame = new FrameLayout(getActivity());
        frame.addView(editText);

        alertDialogBuilder.setView(frame);

        alertDialogBuilder.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utilitys.hideSoftInput(editText);

                if (mCallback != null) {
                    // The text is passed exactly as typed, possibly empty, with no checks here.
                    mCallback.onEditFinished(editText.getText().toString());
                }
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utilitys.hideSoftInput(editText);
            }
        });
        return alertDialogBuilder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so that no result goes to the target after detach.
        mCallback = null;
    }
}
