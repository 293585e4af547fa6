/*
 * Alert dialog titled with the app name that shows a message and, on its positive button, opens a
 * URL with ACTION_VIEW. newInstance stores both values in the arguments bundle, and onCreateDialog
 * reads them back. Without arguments the dialog has only the title and the cancel button.
 */
package jp.co.zalvelio.android.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.utils.LogUtil;

public class CheckVersionInfoDialogFragment extends DialogFragment{

	private static final String TAG = "CheckVersionInfoDialog";
	private static final String ARG_MESSAGE = "message";
	private static final String ARG_URL = "url";
    /**
     * The framework re-creates the fragment through this no-argument constructor, so the message
     * and URL have to travel in the arguments from newInstance.
     */
    public CheckVersionInfoDialogFragment(){
    }
	/**
	 * インスタンス生成
	 * @param msg	ダイアログに表示するメッセージ
	 * @param url	OKをタップしたときに開く場所、Uri
	 */
    public static CheckVersionInfoDialogFragment newInstance(String msg, String url) {

    	Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, msg);
        args.putString(ARG_URL, url);
    	CheckVersionInfoDialogFragment instance = new CheckVersionInfoDialogFragment();
		instance.setArguments(args);
        return instance;
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.app_name);
		if(getArguments() != null){
			builder.setMessage(getArguments().getString(ARG_MESSAGE, null));
			builder.setPositiveButton(R.string.activity_main_version_button, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	               	try {
	               		String url = getArguments().getString(ARG_URL, null);
		               	// With a null or empty URL the tap only dismisses the dialog.
		               	if (!TextUtils.isEmpty(url)) {
							Intent shareMail = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							// The new-task flag starts the viewer in a separate task.
							shareMail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(shareMail);
		               	}
					} catch (Exception e) {
						LogUtil.w(TAG, e);
					}

	               }
			});
		}
         // A null listener means the cancel button only dismisses the dialog.
         builder.setNegativeButton(R.string.dialog_btn_cancel, null);



		// Create the AlertDialog object and return it
		return builder.create();
	}

}
