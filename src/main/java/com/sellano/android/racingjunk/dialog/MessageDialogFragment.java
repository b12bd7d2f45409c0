/*
 * Builds a simple AlertDialog with a message, a positive button and an optional title and negative
 * button, and sends every button press to one DialogInterface.OnClickListener. The four
 * newInstance overloads differ only in whether they store titleId and negativeId. onCreateDialog
 * reads every key back and treats a missing one as 0, which leaves that part out. The listener
 * lives only in a field, and setRetainInstance keeps it across configuration changes.
 */
package com.sellano.android.racingjunk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

public class MessageDialogFragment extends DialogFragment {

	public MessageDialogFragment() {
	}
	
	/**
	 * Title plus a single positive button.
	 */
	public static MessageDialogFragment newInstance(int titleId, String message, 
			int positiveId, DialogInterface.OnClickListener onClickListener, boolean cancelable) {
		MessageDialogFragment frag = new MessageDialogFragment(onClickListener);
		Bundle args = new Bundle();
		args.putInt("titleId", titleId);
		args.putString("message", message);
		args.putInt("positiveId", positiveId);
		args.putBoolean("cancelable", cancelable);
		frag.setArguments(args);
		return frag;
	}
	
	/**
	 * No title key is stored, so titleId reads as 0 and the dialog has no title.
	 */
	public static MessageDialogFragment newInstance(String message, 
			int positiveId, DialogInterface.OnClickListener onClickListener, boolean cancelable) {
		MessageDialogFragment frag = new MessageDialogFragment(onClickListener);
		Bundle args = new Bundle();
		args.putString("message", message);
		args.putInt("positiveId", positiveId);
		args.putBoolean("cancelable", cancelable);
		frag.setArguments(args);
		return frag;
	}
	
	/**
	 * Title with both positive and negative buttons.
	 */
	public static MessageDialogFragment newInstance(int titleId, String message, 
			int positiveId, int negativeId, DialogInterface.OnClickListener onClickListener, boolean cancelable) {
		MessageDialogFragment frag = new MessageDialogFragment(onClickListener);
		Bundle args = new Bundle();
		args.putInt("titleId", titleId);
		args.putString("message", message);
		args.putInt("positiveId", positiveId);
		args.putInt("negativeId", negativeId);
		args.putBoolean("cancelable", cancelable);
		frag.setArguments(args);
		return frag;
	}
	
	/**
	 * Negative button but no title.
	 */
	public static MessageDialogFragment newInstance(String message, 
			int positiveId, int negativeId, DialogInterface.OnClickListener onClickListener, boolean cancelable) {
		MessageDialogFragment frag = new MessageDialogFragment(onClickListener);
		Bundle args = new Bundle();
		args.putString("message", message);
		args.putInt("positiveId", positiveId);
		args.putInt("negativeId", negativeId);
		args.putBoolean("cancelable", cancelable);
		frag.setArguments(args);
		return frag;
	}

	private DialogInterface.OnClickListener onClickListener;
	
	/**
	 * The listener receives DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE as its which
	 * argument, so one listener can tell the two buttons apart.
	 */
	public MessageDialogFragment(DialogInterface.OnClickListener onClickListener) {
		super();
		this.onClickListener = onClickListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Bundle.getInt returns 0 for an absent key. For example, the overload taking only a
		// message, positive id, listener and flag leaves titleId and negativeId at 0, so only the
		// message and positive button appear.
		int titleId = getArguments().getInt("titleId");
		String message = getArguments().getString("message");
		int positiveId = getArguments().getInt("positiveId");
		int negativeId = getArguments().getInt("negativeId");
		boolean cancelable = getArguments().getBoolean("cancelable");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
			.setMessage(message)
			.setCancelable(cancelable)
			.setPositiveButton(positiveId, onClickListener);
		// A value of 0 means the key was never stored by the chosen newInstance overload, so that
		// button or title is skipped.
		if (negativeId > 0) {
			builder.setNegativeButton(negativeId, onClickListener);
		}
		if (titleId > 0) {
			builder.setTitle(titleId);
		}
		return builder.create();
	}
	
	@Override
    public void show(FragmentManager manager, String tag) {
        // only show when no fragment with this tag is already added
        if (manager.findFragmentByTag(tag)==null) {
            super.show(manager, tag);
        }
    }
}
