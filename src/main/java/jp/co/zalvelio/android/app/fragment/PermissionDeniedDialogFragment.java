/*
 * Dialog shown after a permission was refused. newInstance stores the message in the fragment's
 * arguments, so the message survives when the fragment is recreated, and onCreateDialog reads it
 * back. OK opens the system's details screen for this app; Cancel only closes the dialog.
 */
package jp.co.zalvelio.android.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;

import jp.co.zalvelio.android.app.R;

/**
 * Tells that a permission was denied for good; OK opens the app's settings where it can be granted.
 */
public class PermissionDeniedDialogFragment extends DialogFragment {

	private static final String ARG_MESSAGE = "message";

	/**
	 * The empty public constructor lets the framework recreate the fragment; create it through
	 * newInstance so that the message argument is set.
	 */
	public PermissionDeniedDialogFragment() {
	}

	public static PermissionDeniedDialogFragment newInstance(String message) {
		Bundle args = new Bundle();
		args.putString(ARG_MESSAGE, message);
		PermissionDeniedDialogFragment instance = new PermissionDeniedDialogFragment();
		instance.setArguments(args);
		return instance;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getArguments().getString(ARG_MESSAGE));
		builder.setPositiveButton(R.string.dialog_btn_ok, (dialog, which) -> {
			// The package: URI with this app's package name selects this app's own settings page.
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.fromParts("package", requireContext().getPackageName(), null));
			startActivity(intent);
		});
		builder.setNegativeButton(R.string.dialog_btn_cancel, null);
		return builder.create();
	}
}
