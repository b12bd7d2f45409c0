/*
 * Shows a top-anchored dialog for naming a saved search and toggling its notifications, prefilled
 * from the title and enabled flag in the arguments. An EditBar supplies OK and Cancel, and both
 * dismiss the dialog. Only OK hands the current text and switch state to the fragment's own
 * OnClickListener, which newInstance stores in a field rather than in the Bundle.
 */
package com.sellano.android.racingjunk.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.Switch;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.view.EditBar;

public class SaveSearchDialogFragment extends DialogFragment {

	public static SaveSearchDialogFragment newInstance(String title, boolean enabled, 
			OnClickListener onClickListener) {
		SaveSearchDialogFragment frag = new SaveSearchDialogFragment(onClickListener);
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putBoolean("enabled", enabled);
		frag.setArguments(args);
		return frag;
	}
	
	/**
	 * Receives the edited name and the switch state when OK is pressed. There is no callback for
	 * cancel.
	 */
	public interface OnClickListener {
			public void onClickOk(String text, boolean enabled);
	}

	
	private OnClickListener onClickListener;
	
	public SaveSearchDialogFragment() {
		super();
	}		

	public SaveSearchDialogFragment(OnClickListener onClickListener) {
		super();
		this.onClickListener = onClickListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the listener field across configuration changes.
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		String title = getArguments().getString("title");
		boolean enabled = getArguments().getBoolean("enabled");		
		
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_save_search, null);
		final Dialog dialog = new Dialog(getActivity(), R.style.AlertDialog_NoTitlebarFull);
		dialog.setContentView(view);
		
		final EditBar editBar = (EditBar) view.findViewById(R.id.edit_bar);
		final Switch switchEnabled = (Switch) view.findViewById(R.id.switch_notify);
		// The arguments set only the starting values. The user's edits are read from the views
		// when OK is pressed.
		switchEnabled.setChecked(enabled);
		
		final EditText text = (EditText) view.findViewById(R.id.text);
		text.setText(title);
		
		editBar.setOnClickListener(new EditBar.OnClickListener() {
			@Override
			public void onClickOk() {
				dialog.dismiss();
				// A fragment built with the no-argument constructor has no listener here.
				if (onClickListener != null) {
					// For example, editing the text to "Race slicks" and switching notifications
					// off delivers ("Race slicks", false).
					onClickListener.onClickOk(text.getText().toString(), switchEnabled.isChecked());
				}
			}

			@Override
			public void onClickCancel() {
				dialog.dismiss();
			}
		});		
		
		dialog.setCancelable(true);
		// Full width but only as tall as its content, pinned to the top of the screen.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.TOP);
		dialog.getWindow().setWindowAnimations(android.R.style.Animation_Dialog);

		return dialog;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// only show when no fragment with this tag is already added
		if (manager.findFragmentByTag(tag) == null) {
			super.show(manager, tag);
		}
	}

}
