/*
 * Prompts for one line of text in an AlertDialog built around a single EditText, prefilled with
 * currentValue. The title, message, hint and both button labels come from resource ids in the
 * arguments. Both buttons go through one inner DialogInterface.OnClickListener, which reads the
 * field's text at click time and forwards it, with the button id, to the fragment's own
 * OnClickListener interface.
 */
package com.sellano.android.racingjunk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.widget.EditText;

public class TextInputDialog extends DialogFragment {

	public static TextInputDialog newInstance(int titleId, int messageId, 
			int hintId, String currentValue,
			int positiveId, int negativeId, OnClickListener onClickListener, boolean cancelable) {
		TextInputDialog frag = new TextInputDialog(onClickListener);
		Bundle args = new Bundle();
		args.putInt("titleId", titleId);
		args.putInt("messageId", messageId);
		args.putInt("hintId", hintId);
		args.putString("currentValue", currentValue);
		args.putInt("positiveId", positiveId);
		args.putInt("negativeId", negativeId);
		args.putBoolean("cancelable", cancelable);
		frag.setArguments(args);
		return frag;
	}
	
	/**
	 * buttonId is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, and input is the field's
	 * text at the moment of the press.
	 */
	public interface OnClickListener {
			public void onClick(DialogInterface dialog, int buttonId, String input);
	}

	
	private OnClickListener onClickListener;
	
	public TextInputDialog() {
		super();
	}		

	public TextInputDialog(OnClickListener onClickListener) {
		super();
		this.onClickListener = onClickListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the listener field across configuration changes.
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		int titleId = getArguments().getInt("titleId");
		int messageId = getArguments().getInt("messageId");
		int hintId = getArguments().getInt("hintId");
		// The default "" is used when the key is absent or holds null, so a null currentValue
		// gives an empty field.
		String currentValue = getArguments().getString("currentValue", "");
		int positiveId = getArguments().getInt("positiveId");
		int negativeId = getArguments().getInt("negativeId");
		boolean cancelable = getArguments().getBoolean("cancelable");
		
		final EditText textInput = new EditText(getActivity());
		
		textInput.setHint(hintId);
		textInput.setText(currentValue);
		// Text class with the URI variation, which asks the keyboard for a URI-style layout.
		textInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int buttonId) {
				if (onClickListener != null) {
					onClickListener.onClick(dialog, 
							buttonId, 
							textInput.getText().toString());
				}
			}
		};

		// Unlike MessageDialogFragment, no id is checked against 0. The title, message and both
		// buttons are always set from the stored ids.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
			.setView(textInput)
			.setCancelable(cancelable)
			.setTitle(titleId)
			.setMessage(messageId)
			.setPositiveButton(positiveId, clickListener)
			.setNegativeButton(negativeId, clickListener);			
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
