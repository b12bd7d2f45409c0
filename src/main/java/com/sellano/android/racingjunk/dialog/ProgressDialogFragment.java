package com.sellano.android.racingjunk.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.sellano.android.racingjunk.R;

/**
 * A spinning "loading" dialog shown while server calls run; its dismiss listener hears when it
 * closes, also when the user cancels it.
 */
public class ProgressDialogFragment extends DialogFragment {

	private DialogInterface.OnDismissListener onDismissListener;

	public static ProgressDialogFragment newInstance() {
		return new ProgressDialogFragment();
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(R.string.message_loading));
		dialog.setIndeterminate(true);
		return dialog;
	}

	public boolean isShowing() {
		return getDialog() != null && getDialog().isShowing();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (onDismissListener != null) {
			onDismissListener.onDismiss(dialog);
		}
	}
}
