/*
 * Runs the first step of buyer sign-up: it collects a username, an email, a password with its
 * confirmation and two mailing opt-ins, then sends them to the server. Each edit in any of the
 * four fields reruns afterTextChanged, which enables Continue only when every field has text, the
 * email matches the platform pattern and both passwords agree. Continue copies the form into the
 * User passed to setUserData and sends a signup request. On success, the returned credentials log
 * the user in and the Register host is asked for step two. Server errors are shown on the matching
 * field or in a dialog.
 */
package com.sellano.android.racingjunk.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.activity.Register;
import com.sellano.android.racingjunk.api.Callback;
import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestFactory;
import com.sellano.android.racingjunk.api.ServerResponse;
import com.sellano.android.racingjunk.api.method.SignupBuyer;
import com.sellano.android.racingjunk.data.User;
import com.sellano.android.racingjunk.dialog.ConfirmDialogFragment;
import com.sellano.android.racingjunk.util.Logger;
import com.sellano.android.racingjunk.util.PersistenceManager;

import java.util.List;
import java.util.Map;

public class RegisterStep1Fragment extends RacingJunkFragment implements TextWatcher, View.OnClickListener {

	private EditText textUsername, textPassword, textEmail, textRetypePassword;
	private TextView textUsernameErrorMsg, textEmailErrorMsg;
	private TextView textPasswordErrorMsg, textRetypePasswordErrorMsg;
	private Button buttonContinue;
	private CheckBox chkBoxNewsLetter, chkBoxSplOffers;
	private PersistenceManager manager;
	
	/**
	 * Set through setUserData and used without a null check by fillUserData and doRegisterBuyer,
	 * so it must be assigned before Continue is pressed.
	 */
	private User userData;

	/**
	 * Clears a field's error colour and message when the field gains focus, so the user stops
	 * seeing an earlier error while fixing it. The retype-password field is not registered here;
	 * its error changes only through afterTextChanged.
	 */
	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			switch (v.getId()) {
			case R.id.edtxtUsername:
				if (hasFocus) {
					textUsername.setTextColor(getResources().getColor(R.color.inputfield_normal_text_color));
					textUsernameErrorMsg.setVisibility(View.GONE);
				}
				break;
			case R.id.edtxtEmail:
				if (hasFocus) {
					textEmail.setTextColor(getResources().getColor(R.color.inputfield_normal_text_color));
					textEmailErrorMsg.setVisibility(View.GONE);
				}
				break;
			case R.id.edtxtPassword:
				if (hasFocus) {
					textPassword.setTextColor(getResources().getColor(R.color.inputfield_normal_text_color));
					textPasswordErrorMsg.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = PersistenceManager.getInstance();
		setupScreenForGoogleAnalytics("SignupBuyer");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_register_step1, null);

		textUsername = (EditText) view.findViewById(R.id.edtxtUsername);
		textPassword = (EditText) view.findViewById(R.id.edtxtPassword);
		textEmail = (EditText) view.findViewById(R.id.edtxtEmail);
		textRetypePassword = (EditText) view.findViewById(R.id.edtxtRetypePassword);
		buttonContinue = (Button) view.findViewById(R.id.buttonContinue);
		textUsernameErrorMsg = (TextView) view.findViewById(R.id.textUsernameErrorMsg);
		textEmailErrorMsg = (TextView) view.findViewById(R.id.textEmailErrorMsg);
		textPasswordErrorMsg = (TextView) view.findViewById(R.id.textPasswordErrorMsg);
		textRetypePasswordErrorMsg = (TextView) view.findViewById(R.id.textRetypePasswordErrorMsg);
		chkBoxNewsLetter = (CheckBox) view.findViewById(R.id.chboxClassifiedNewsletter);
		chkBoxSplOffers = (CheckBox) view.findViewById(R.id.chboxSplOffers);

		// Starts disabled because the form starts empty; afterTextChanged is the only place that
		// enables it.
		buttonContinue.setEnabled(false);

		// One watcher serves all four fields. afterTextChanged reads every field again instead of
		// the Editable it is given, so which field changed makes no difference.
		textUsername.addTextChangedListener(this);
		textPassword.addTextChangedListener(this);
		textEmail.addTextChangedListener(this);
		textRetypePassword.addTextChangedListener(this);

		textUsername.setOnFocusChangeListener(onFocusChangeListener);
		textPassword.setOnFocusChangeListener(onFocusChangeListener);
		textEmail.setOnFocusChangeListener(onFocusChangeListener);

		buttonContinue.setOnClickListener(this);
		
		// These defaults are what isDirty compares against: an unticked box counts as a change.
		chkBoxNewsLetter.setChecked(true);
		chkBoxSplOffers.setChecked(true);

		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Stores the current field text and checkbox states in userData. The retype field is not
	 * stored, since Continue cannot be enabled while it differs from the password.
	 */
	public void fillUserData() {

		userData.setUsername(textUsername.getText().toString());
		userData.setEmailAddress(textEmail.getText().toString());
		userData.setPassword(textPassword.getText().toString());

		if (chkBoxNewsLetter.isChecked()) {
			userData.setGetFirstPartyEmails(true);
		} else {
			userData.setGetFirstPartyEmails(false);
		}

		if (chkBoxSplOffers.isChecked()) {
			userData.setGetThirdPartyEmails(true);
		} else {
			userData.setGetThirdPartyEmails(false);
		}

		// Dismiss Keyboard
		hideKeyboard(textPassword);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Check if all values are set, then enable continue button
		if (textUsername.getText().toString().length() > 0 && textEmail.getText().toString().length() > 0
				&& textPassword.getText().toString().length() > 0 && textRetypePassword.getText().toString().length() > 0) {
			if (isValidEmail(textEmail.getText().toString())) {
				buttonContinue.setEnabled(true);
			}
		} else {
			buttonContinue.setEnabled(false);
		}

		// An empty email field is not flagged; the error appears only once something is typed.
		if (textEmail.getText().toString().length() > 0) {

			if (isValidEmail(textEmail.getText().toString())) {
				textEmail.setTextColor(getResources().getColor(R.color.inputfield_normal_text_color));
				textEmailErrorMsg.setVisibility(View.GONE);
			} else {
				textEmail.setTextColor(getResources().getColor(R.color.inputfield_error_text_color));
				textEmailErrorMsg.setVisibility(View.VISIBLE);
				buttonContinue.setEnabled(false);
			}
		}

		// The mismatch is checked only when both password fields have text, so typing the first
		// password alone shows no error.
		if (textRetypePassword.getText().toString().length() > 0 && textPassword.getText().toString().length() > 0) {

			if (textRetypePassword.getText().toString().equals(textPassword.getText().toString())) {
				textRetypePassword.setTextColor(getResources().getColor(R.color.inputfield_normal_text_color));
				textRetypePasswordErrorMsg.setVisibility(View.GONE);
			} else {
				textRetypePassword.setTextColor(getResources().getColor(R.color.inputfield_error_text_color));
				textRetypePasswordErrorMsg.setVisibility(View.VISIBLE);
				buttonContinue.setEnabled(false);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Requires the whole string to match the platform's email pattern, not just a part of it.
	 */
	private boolean isValidEmail(String strEmail) {

		return Patterns.EMAIL_ADDRESS.matcher(strEmail).matches();
	}

	public void setUserData(User userData) {
		this.userData = userData;
	}

	/**
	 * OK finishes the activity and drops the input; any other button just closes the dialog.
	 */
	private void showConfirmUnsavedChangesDialog() {

		ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance(
				R.string.confirmExitWithUnsavedChanges,
				R.string.button_ok, R.string.button_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {

						case DialogInterface.BUTTON_POSITIVE:
							getActivity().finish();
							break;

						default:
							break;
						}
					}

				}, false);

		dialogFragment.show(getActivity().getSupportFragmentManager(), "no_confirmation_dialog");

	}

	@Override
	public void onClickView(View v) {
	}

	/**
	 * Reads its values from userData rather than from the views, so fillUserData must run first,
	 * as onClick does.
	 */
	public void doRegisterBuyer() {
		
		String username = userData.getUsername();
		String email = userData.getEmailAddress();
		String password = userData.getPassword();
		boolean newsletter = userData.isGetFirstPartyEmails();
		boolean third_party = userData.isGetThirdPartyEmails();
		
		ServerRequest<Map<String,String>> request = new ServerRequestFactory().makeSignupBuyerRequest(username, email, password, newsletter, third_party);
		doApiCall(new Callback<Map<String,String>>(){

			@Override
			public void onSuccess(String requestId, ServerResponse<Map<String,String>> response) {
				// The response is applied only while isActive() is true; otherwise it is dropped,
				// and the login step with it.
				if(isActive()){
					Map<String,String> result = response.getResultData();
					String accessKey = result.get("access_key");
					String userDisplayName = result.get("display_name");
					String userId = result.get("user_id");
					// Logs in with the three values from the result map, then saves userData,
					// before moving to step two.
					manager.doLogin(accessKey, userId, userDisplayName);
					manager.saveUserData(userData);
									
					// check for Push Notifications
					checkPushNotifications();
					Logger.i(this, "RegisterStep1 successful, displaying RegisterStep2 view");
					// Only a Register host can show step two; under any other activity the flow
					// stops after login.
					if (getActivity() instanceof Register) {
						((Register) getActivity()).showStep2Fragment();
					}
				}
			}

			@Override
			public void onError(String requestId, List<ServerResponse.ResultError> errors) {
				showErrors(errors);
			}
			
		},request,true);
	}
	
	/**
	 * Username, email and password codes mark their own field with the server's message. Each
	 * error with any other code calls showResponseErrorsDialog with the whole list.
	 */
	private void showErrors(List<ServerResponse.ResultError> errors) {
		for (int i = 0; i < errors.size(); i++) {
			ServerResponse.ResultError error = errors.get(i);
			switch (error.getErrorCode()) {
				case SignupBuyer.ERROR_INVALID_USERNAME:
				case SignupBuyer.ERROR_USERNAME_ALREADY_IN_USE:
					textUsername.setTextColor(getResources().getColor(R.color.inputfield_error_text_color));
					textUsernameErrorMsg.setText(error.getErrorMessage());
					textUsernameErrorMsg.setVisibility(View.VISIBLE);
					break;
				case SignupBuyer.ERROR_INVALID_EMAIL:
				case SignupBuyer.ERROR_EMAIL_ALREADY_IN_USE:
					textEmail.setTextColor(getResources().getColor(R.color.inputfield_error_text_color));
					textEmailErrorMsg.setText(error.getErrorMessage());
					textEmailErrorMsg.setVisibility(View.VISIBLE);
					break;
				case SignupBuyer.ERROR_INVALID_PASSWORD:
					textPassword.setTextColor(getResources().getColor(R.color.inputfield_error_text_color));
					textPasswordErrorMsg.setText(error.getErrorMessage());
					textPasswordErrorMsg.setVisibility(View.VISIBLE);
	
					break;
				default:
					showResponseErrorsDialog(errors);
					break;
			}
		}
	}
	
	/**
	 * Both opt-in boxes start checked in onCreateView, so only an unticked box counts as a change.
	 */
	private boolean isDirty() {

		// Text in any of the four fields also counts as unsaved input.
		if (textUsername.getText().toString().length() > 0 || textEmail.getText().toString().length() > 0
				|| textPassword.getText().toString().length() > 0 || textRetypePassword.getText().toString().length() > 0
				|| !chkBoxNewsLetter.isChecked() || !chkBoxSplOffers.isChecked()) {
			return true;
		}
		return false;
	}

	/**
	 * An untouched form finishes the activity at once; otherwise the confirmation dialog decides.
	 */
	public void onBackPressed() {
		if (isDirty()) {
			showConfirmUnsavedChangesDialog();
		} else {
			getActivity().finish();
		}
	}


	@Override
	public void onClick(View v) {
		
		// Hides the keyboard for every click before dispatching on the view id.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

		switch (v.getId()) {
		case R.id.buttonContinue:
			// Order matters: doRegisterBuyer sends whatever userData holds, so the form has to be
			// copied into it first.
			fillUserData();
			doRegisterBuyer();
			break;
		default:
			break;
		}
	}
}
