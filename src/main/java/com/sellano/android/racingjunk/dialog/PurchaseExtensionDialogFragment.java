package com.sellano.android.racingjunk.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Notice shown to members above basic before they buy an extension of their membership: a titled
 * message with confirm and cancel buttons sharing one click listener.
 */
public class PurchaseExtensionDialogFragment extends MessageDialogFragment {

	public static PurchaseExtensionDialogFragment newInstance(int titleId, String message,
			int positiveId, int negativeId, DialogInterface.OnClickListener onClickListener, boolean cancelable) {
		PurchaseExtensionDialogFragment frag = new PurchaseExtensionDialogFragment(onClickListener);
		Bundle args = new Bundle();
		args.putInt("titleId", titleId);
		args.putString("message", message);
		args.putInt("positiveId", positiveId);
		args.putInt("negativeId", negativeId);
		args.putBoolean("cancelable", cancelable);
		frag.setArguments(args);
		return frag;
	}

	public PurchaseExtensionDialogFragment() {
	}

	public PurchaseExtensionDialogFragment(DialogInterface.OnClickListener onClickListener) {
		super(onClickListener);
	}

	/**
	 * The dialog fragment's own flag decides whether back or an outside tap cancels, so the
	 * cancelable argument is applied there.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(getArguments().getBoolean("cancelable"));
	}
}
