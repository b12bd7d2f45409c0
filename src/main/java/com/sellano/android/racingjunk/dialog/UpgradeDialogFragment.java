/*
 * Shows a non-cancelable, top-anchored upgrade prompt with a title and an UpgradeButtonBar. The
 * bar's two buttons report BUTTON_POSITIVE or BUTTON_NEGATIVE to a
 * DialogInterface.OnClickListener. newInstance puts the title text and positive label into the
 * arguments under the keys "titleId" and "positiveId", and onCreateDialog reads them back with
 * getString under the same keys. When a listener is present, neither button dismisses the dialog,
 * so closing is left to the listener.
 */
package com.sellano.android.racingjunk.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.view.UpgradeButtonBar;

public class UpgradeDialogFragment extends DialogFragment {

	/**
	 * The listener goes only to the constructor, so a fragment recreated through the no-argument
	 * constructor has none.
	 */
	public static UpgradeDialogFragment newInstance(String titleText, int messageId, 
			String positiveLabel, int negativeId, DialogInterface.OnClickListener onClickListener) {
		UpgradeDialogFragment frag = new UpgradeDialogFragment(onClickListener);
		Bundle args = new Bundle();
		// The key is "titleId", but the value is the title string itself, so readers must use
		// getString with this key.
		args.putString("titleId", titleText);
		args.putInt("messageId", messageId);
		args.putString("positiveId", positiveLabel);
		args.putInt("negativeId", negativeId);
		frag.setArguments(args);
		return frag;
	}


	private DialogInterface.OnClickListener onClickListener;
	
	public UpgradeDialogFragment() {
		super();
	}	
	
	public UpgradeDialogFragment(DialogInterface.OnClickListener onClickListener) {
		super();
		this.onClickListener = onClickListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the listener across configuration changes.
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		String titleText = getArguments().getString("titleId");
		int messageId = getArguments().getInt("messageId");
		String positiveLabel = getArguments().getString("positiveId");
		int negativeId = getArguments().getInt("negativeId");
		boolean cancelable = getArguments().getBoolean("cancelable");

		LayoutInflater factory = getActivity().getLayoutInflater();
        View view = factory.inflate(
                R.layout.dialog_confirm_upgrade, null);
		
		final Dialog dialog = new Dialog(getActivity(), R.style.AlertDialog_NoTitlebarFull);
		// Full width, content height, pinned to the top of the window.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.TOP);
		dialog.getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
		dialog.setContentView(view);
		// Back presses and outside touches do not close the dialog, so the button bar is the only
		// way out.
		dialog.setCancelable(false);
		
		TextView title = (TextView) view.findViewById(R.id.textTitle);
		title.setText(titleText);
		
		UpgradeButtonBar upgradeButtonBar = (UpgradeButtonBar) view.findViewById(R.id.upgrade_button_bar);
		// The positive label string is handed to the bar as given, as its upgrade value.
		upgradeButtonBar.setUpgradeValue(positiveLabel);
		upgradeButtonBar.setOnClickListener(new UpgradeButtonBar.OnClickListener() {
			@Override
			public void onClickUpgradeValue() {
				// Neither button dismisses the dialog here; the listener must close it. A fragment
				// rebuilt with the no-argument constructor has none, so the dialog closes itself.
				if (onClickListener != null) {
					onClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				} else {
					dialog.dismiss();
				}
			}

			// Mirrors onClickUpgradeValue, but reports BUTTON_NEGATIVE.
			@Override
			public void onClickNoThanks() {
				if (onClickListener != null) {
					onClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				} else {
					dialog.dismiss();
				}
			}
		});
				
		return dialog;
	}
	
	@Override
    public void show(FragmentManager manager, String tag) {
        // only show when no fragment with this tag is already added
        if (manager.findFragmentByTag(tag)==null) {
            super.show(manager, tag);
        }
    }
}
