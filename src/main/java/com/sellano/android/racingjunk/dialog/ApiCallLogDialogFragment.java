/*
 * Shows an HTML log of one API call full-screen in a WebView, with a close button and a button
 * that writes the same HTML to a text file off the main thread. newInstance stores the method name
 * and HTML in the arguments, and onCreateDialog reads them back and wires both buttons.
 * saveLogToSdCard runs an AsyncTask that shows the shared progress bar until the write reports
 * success or failure. The dialog field, set in onCreateDialog, is what the close button dismisses,
 * and the dismiss listener passed to newInstance is held only in a field, not in the arguments.
 */
package com.sellano.android.racingjunk.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.util.DeviceHelper;
import com.sellano.android.racingjunk.util.Logger;

public class ApiCallLogDialogFragment extends DialogFragment {

	/**
	 * Only this factory attaches a dismiss listener, and the listener lives on this instance
	 * alone. If the system recreates the fragment through the no-argument constructor, the
	 * listener is not restored.
	 */
	public static ApiCallLogDialogFragment newInstance(String methodName,
			String htmlBody, DialogInterface.OnDismissListener dismissListener) {
		ApiCallLogDialogFragment frag = new ApiCallLogDialogFragment(
				dismissListener);
		Bundle args = new Bundle();
		args.putString("methodName", methodName);
		args.putString("htmlBody", htmlBody);
		frag.setArguments(args);
		return frag;
	}

	private DialogInterface.OnDismissListener dismissListener;
	private View progressBar;
	private Dialog dialog;

	public ApiCallLogDialogFragment() {
		super();
	}

	public ApiCallLogDialogFragment(DialogInterface.OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	/**
	 * The fragment's own dismissal runs first, and then the caller's listener, if any, is told
	 * with the same DialogInterface.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (dismissListener != null) {
			dismissListener.onDismiss(dialog);
		}		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, and so the listener field, across configuration changes such as
		// rotation.
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final String htmlBody = getArguments().getString("htmlBody");
		final String methodName = getArguments().getString("methodName");

		View view = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_apicall_log, null);
		final WebView webView = (WebView) view.findViewById(R.id.webview);
		View buttonClose = view.findViewById(R.id.button_close);
		View buttonSaveLog = view.findViewById(R.id.button_save_log);
		progressBar = view.findViewById(R.id.progress_bar);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// One listener serves both buttons, and any view other than the save button closes
				// the dialog.
				if (view.getId() == R.id.button_save_log) {
					saveLogToSdCard(methodName, htmlBody);
				} else {
					dialog.dismiss();
				}
			}
		};

		buttonClose.setOnClickListener(clickListener);
		buttonSaveLog.setOnClickListener(clickListener);

		dialog = new Dialog(getActivity(),
				R.style.AlertDialog_NoTitlebarFull);
		dialog.setContentView(view);

		// The HTML from the arguments is rendered exactly as passed to newInstance, and no base
		// URL is given.
		webView.loadData(htmlBody, "text/html", "UTF-8");

		dialog.setCancelable(true);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		dialog.getWindow().setGravity(Gravity.TOP);

		return dialog;
	}

	/**
	 * onPreExecute and onPostExecute run on the main thread, so they can touch the progress bar
	 * and show toasts. Only the file write in doInBackground runs on a worker thread, and its
	 * Boolean result picks the success or error toast.
	 */
	private void saveLogToSdCard(final String methodName, final String htmlBody) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// The file is named after the method, so a methodName of "search" writes
				// "search.txt", and a later save for the same method uses that same name again.
				String filename = methodName + ".txt";
				return DeviceHelper.saveToSdCard(filename, htmlBody);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				progressBar.setVisibility(View.GONE);
				if (result) {
					Logger.showToastMessage(getActivity(), "Saved log to "
							+ methodName + ".txt");
				} else {
					Logger.showToastMessage(getActivity(), 
							"ResultError saving " + methodName + ".txt");
				}
			}
		}.execute();
	}

	/**
	 * If a fragment with the tag is already added, this instance is simply never shown, so
	 * repeated taps produce one dialog.
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		// only show when no fragment with this tag is already added
		if (manager.findFragmentByTag(tag) == null) {
			super.show(manager, tag);
		}
	}

}
