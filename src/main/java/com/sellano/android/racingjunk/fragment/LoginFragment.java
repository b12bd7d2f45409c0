/*
 * Shows the login form and exchanges the entered username and password for an access key. On
 * success it stores the session through PersistenceManager. It then opens either the ad or
 * conversation carried in the arguments when launched from a push notification, or the home
 * screen, and finishes the host activity. A text watcher enables the login button once the
 * username has text and disables it again when the username is emptied.
 */
package com.sellano.android.racingjunk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.activity.AdDetails;
import com.sellano.android.racingjunk.activity.Conversation;
import com.sellano.android.racingjunk.api.Callback;
import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestFactory;
import com.sellano.android.racingjunk.api.ServerResponse;
import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.data.Message;
import com.sellano.android.racingjunk.util.Logger;
import com.sellano.android.racingjunk.util.Navigator;
import com.sellano.android.racingjunk.util.PersistenceManager;

import java.util.List;
import java.util.Map;

public class LoginFragment extends RacingJunkFragment {

	private EditText textUsername;
	private EditText textPassword;
	private Button buttonLogin;
	private boolean isFromPushNotification=false;

	private Ad ad;
	private Message message;
	private PersistenceManager manager;
	
	private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        	 // Only the username length is checked; the password field has no effect on the button
        	 // state.
        	 buttonLogin.setEnabled(textUsername.getText().length() > 0);
        }
    };
    
	public LoginFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = PersistenceManager.getInstance();
        // Each read tolerates absent arguments: with none, ad and message stay null and the
        // push-notification flag is false.
        ad = (getArguments()!=null) ? (Ad) getArguments().getSerializable("ad"):null;
        message = (getArguments()!=null) ? (Message) getArguments().getSerializable("message"):null;
        isFromPushNotification = (getArguments()!=null) ? getArguments().getBoolean("FromPushNotification"):false;
			setupScreenForGoogleAnalytics("Login");
       
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login, null);

		textUsername = (EditText) view.findViewById(R.id.text_username);

        textUsername.addTextChangedListener(textWatcher);
		textPassword = (EditText) view.findViewById(R.id.text_password);
		buttonLogin = (Button) view.findViewById(R.id.button_login);
		// Hides the keyboard when focus moves onto the login button, for example by moving on from
		// the password field.
		buttonLogin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					hideKeyboard(textPassword);
				}
				
			}
		});
		return view;
	}

	/**
	 * Sends the fields exactly as typed, without trimming, in one access-key request.
	 */
	public void doLogin() {
		hideKeyboard(textPassword);
		String username = textUsername.getText().toString();
		String password = textPassword.getText().toString();

		ServerRequest<Map<String, String>> request = new ServerRequestFactory()
				.makeGetAccessKeyRequest(username, password);

		doApiCall(new Callback<Map<String, String>>() {

			public void onSuccess(String requestId,
					ServerResponse<Map<String, String>> response) {
				Map<String, String> result = response.getResultData();
				// A response that arrives after the fragment is no longer active neither stores
				// the session nor navigates.
				if(isActive()){

					Logger.i(this, "Login successful!");
	
					// A key missing from the result map yields null, which is passed on to
					// manager.doLogin as is.
					String accessKey = result.get("access_key");
					String userDisplayName = result.get("display_name");
					String userId = result.get("user_id");
					
					manager.doLogin(accessKey, userId, userDisplayName);
					
					//Check if user enabled or disabled push notifications 
					checkPushNotifications();
					
					// An ad takes priority over a message. If both are null, nothing is opened but
					// the flag is still cleared and the activity still finishes.
					if(isFromPushNotification){
						if(ad!=null){
							Intent intent = new Intent(getActivity(),AdDetails.class);
			       			intent.putExtra("ad", ad);
			       			intent.putExtra("FromPushNotification", isFromPushNotification);
			       			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			       			startActivity(intent);
						}else if(message != null){
							Intent intent = new Intent(getActivity(),Conversation.class);
							intent.setAction("view_conversation");
			       			intent.putExtra("message", message);
			       			intent.putExtra("FromPushNotification", isFromPushNotification);
			       			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			       			startActivity(intent);
						}
						isFromPushNotification=false;
					}else{
						Navigator.showHomeView(getActivity());
					}
					
					// Runs in every branch, so the login activity closes once login succeeds.
					getActivity().finish();
				}
			}

			public void onError(String requestId,
					List<ServerResponse.ResultError> errors) {
				showResponseErrorsDialog(errors);
			}
		}, request, true);
	}

	@Override
	public void onClickView(View view) {
		// Dispatches by view id; clicks on any other view are ignored.
		switch (view.getId()) {
		case R.id.text_forgot_password:
			Navigator.showForgotPasswordView(getActivity());
			break;
		case R.id.button_login:
			doLogin();
			break;
		case R.id.button_create_account:
			Navigator.showRegisterView(getActivity());
			break;
		}
	}
	
}
