package com.sellano.android.racingjunk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * A question with a positive and a negative button and an optional title; both buttons share one
 * click listener.
 */
public class ConfirmDialogFragment extends DialogFragment {

	private DialogInterface.OnClickListener onClickListener;

	public ConfirmDialogFragment() {
	}

	public static ConfirmDialogFragment newInstance(int titleId, int messageId, int positiveId, int negativeId,
			DialogInterface.OnClickListener onClickListener, boolean cancelable) {
		ConfirmDialogFragment frag = newInstance(messageId, positiveId, negativeId, onClickListener, cancelable);
		frag.getArguments().putInt("titleId", titleId);
		return frag;
	}

	public static ConfirmDialogFragment newInstance(int titleId, String message, int positiveId, int negativeId,
			DialogInterface.OnClickListener onClickListener, boolean cancelable) {
		ConfirmDialogFragment frag = newInstance(0, positiveId, negativeId, onClickListener, cancelable);
		frag.getArguments().putInt("titleId", titleId);
		frag.getArguments().putString("message", message);
		return frag;
	}

	/**
	 * Without a title key, getInt returns 0 and no title is set.
	 */
	public static ConfirmDialogFragment newInstance(int messageId, int positiveId, int negativeId,
			DialogInterface.OnClickListener onClickListener, boolean cancelable) {
		ConfirmDialogFragment frag = new ConfirmDialogFragment();
		frag.onClickListener = onClickListener;
		Bundle args = new Bundle();
		args.putInt("messageId", messageId);
		args.putInt("positiveId", positiveId);
		args.putInt("negativeId", negativeId);
		args.putBoolean("cancelable", cancelable);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener is a field, not a bundle value, so retaining the instance keeps it after
		// rotation.
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
			.setPositiveButton(args.getInt("positiveId"), onClickListener)
			.setNegativeButton(args.getInt("negativeId"), onClickListener);
		setCancelable(args.getBoolean("cancelable"));
		if (args.getString("message") != null) {
			builder.setMessage(args.getString("message"));
		} else {
			builder.setMessage(args.getInt("messageId"));
		}
		if (args.getInt("titleId") > 0) {
			builder.setTitle(args.getInt("titleId"));
		}
		return builder.create();
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// only show when no fragment with this tag is already added
		if (manager.findFragmentByTag(tag) == null) {
			super.show(manager, tag);
		}
	}
}
