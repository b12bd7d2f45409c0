package com.sellano.android.racingjunk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.sellano.android.racingjunk.R;

/**
 * Shows the errors of a server call under the error title, with one OK button.
 */
public class ResponseErrorDialogFragment extends DialogFragment {

	private DialogInterface.OnClickListener onClickListener;

	public static ResponseErrorDialogFragment newInstance(String message, DialogInterface.OnClickListener onClickListener) {
		ResponseErrorDialogFragment frag = new ResponseErrorDialogFragment();
		frag.onClickListener = onClickListener;
		Bundle args = new Bundle();
		args.putString("message", message);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.title_error)
			.setMessage(getArguments().getString("message"))
			.setPositiveButton(R.string.button_ok, onClickListener)
			.create();
	}
}
