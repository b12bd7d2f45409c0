package com.sellano.android.racingjunk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Untitled dialog listing the entries of a string array; a tap reports the entry's zero-based
 * position as the button value.
 */
public class MessageOptionsListDialogFragment extends DialogFragment {

	private DialogInterface.OnClickListener onClickListener;

	public static MessageOptionsListDialogFragment newInstance(int itemsId,
			DialogInterface.OnClickListener onClickListener, boolean cancelable) {
		MessageOptionsListDialogFragment frag = new MessageOptionsListDialogFragment(onClickListener);
		Bundle args = new Bundle();
		args.putInt("itemsId", itemsId);
		args.putBoolean("cancelable", cancelable);
		frag.setArguments(args);
		return frag;
	}

	public MessageOptionsListDialogFragment() {
	}

	public MessageOptionsListDialogFragment(DialogInterface.OnClickListener onClickListener) {
		super();
		this.onClickListener = onClickListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener is a field, not a bundle value, so retaining the instance keeps it after
		// rotation.
		setRetainInstance(true);
		setCancelable(getArguments().getBoolean("cancelable"));
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int itemsId = getArguments().getInt("itemsId");

		return new AlertDialog.Builder(getActivity())
			.setItems(itemsId, onClickListener)
			.create();
	}
}
