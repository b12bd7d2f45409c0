/*
 * Collects a seller's name, address, country, state, zip code and phone number, checks the
 * required fields and sends a signup-seller request built from them. The User given through
 * setUserData must be set before Finish is pressed, because doFinishRegistration copies the form
 * into it and doRegisterSeller reads the request values back out of it. The country spinner
 * switches between a state spinner for US and a free-text state field for other countries.
 * Validation and saving both read that visibility to decide where the state comes from. On success
 * the user is saved locally, and a dialog leads to step 3 of the Register activity.
 */
package com.sellano.android.racingjunk.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.activity.Register;
import com.sellano.android.racingjunk.adapter.CountryAdapter;
import com.sellano.android.racingjunk.adapter.StateSpinnerAdapter;
import com.sellano.android.racingjunk.api.Callback;
import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestFactory;
import com.sellano.android.racingjunk.api.ServerResponse;
import com.sellano.android.racingjunk.data.LookUpList;
import com.sellano.android.racingjunk.data.User;
import com.sellano.android.racingjunk.dialog.ConfirmDialogFragment;
import com.sellano.android.racingjunk.dialog.MessageDialogFragment;
import com.sellano.android.racingjunk.util.PersistenceManager;

import java.util.ArrayList;
import java.util.List;

public class RegisterStep2Fragment extends RacingJunkFragment implements TextWatcher, android.view.View.OnClickListener {

	private EditText textFirstname;
	private EditText textLastname;
	private EditText textAddress1;
	private EditText textAddress2;
	private EditText textZipcode;
	private EditText textPhoneNumber;
	private EditText textCity;
	private Spinner spinnerStatePreference;
	private Spinner spinnerCountry;
	private Button buttonFinishRegistration;
	private Button buttonSkipForLater;
	private User userData;
	private EditText textState;
    private TextView textTermsCGandPP;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Tags this screen for analytics once, when the fragment is created rather than each time
		// its view is rebuilt.
		setupScreenForGoogleAnalytics("SignupSeller");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflating with a null parent means layout parameters from the container are not applied
		// to the root view.
		View view = inflater.inflate(R.layout.fragment_register_step2, null);
		textFirstname = (EditText) view.findViewById(R.id.edtxtFirstname);
		textLastname = (EditText) view.findViewById(R.id.edtxtLastname);
		textAddress1 = (EditText) view.findViewById(R.id.edtxtAddress1);
		textAddress2 = (EditText) view.findViewById(R.id.edtxtAddress2);
		spinnerCountry = (Spinner) view.findViewById(R.id.spinnerCountry);
		textState = (EditText) view.findViewById(R.id.edtxtState);
		textZipcode = (EditText) view.findViewById(R.id.edtxtZipcode);
		textPhoneNumber = (EditText) view.findViewById(R.id.edtxtPhoneNumber);
        textTermsCGandPP = (TextView) view.findViewById(R.id.textTermsCGandPP);
		
		// Links are shown without underline
		String s = "<a href='http://www.site.example/s/site_terms'>Terms</a>,"
				+ " <a href='http://www.site.example/s/site_guidelines'>Classified Guidelines</a>,"
				+ " &amp; <a href='http://www.corp.example/privacy/privacy-highlights.html'>Privacy Policy</a>";
		
        // The cast lets extra spans be attached to the parsed link text.
        Spannable spannable = (Spannable) Html.fromHtml(s);
        // Each link range also gets an UnderlineSpan that turns underlining off, while the URLSpan
        // stays in place so the link can still be tapped.
        for (URLSpan u : spannable.getSpans(0, spannable.length(), URLSpan.class)) 
        {
        spannable.setSpan
         (new UnderlineSpan() 
            {
                 @Override
                 public void updateDrawState(TextPaint tp) 
                 {
                  // Runs when the text is drawn and clears the underline flag that the URLSpan set
                  // for that range.
                  tp.setUnderlineText(false);
                 } 
            }, 
            spannable.getSpanStart(u),
            spannable.getSpanEnd(u),
            0
         );
         }
     
		textTermsCGandPP.setText(spannable);
		// Without a link movement method, taps on the spans would not open the links.
		textTermsCGandPP.setMovementMethod(LinkMovementMethod.getInstance());
		
		buttonFinishRegistration = (Button) view.findViewById(R.id.button_finishRegistration);
		buttonSkipForLater = (Button) view.findViewById(R.id.button_skipforLater);
		// Stays disabled until afterTextChanged sees text in the first-name field.
		buttonFinishRegistration.setEnabled(false);

		textCity = (EditText) view.findViewById(R.id.edtxtCity);
		spinnerStatePreference = (Spinner) view.findViewById(R.id.spinnerStateOrPref);		
		
		CountryAdapter spinnerAdapter = new CountryAdapter(getActivity(), 
																android.R.layout.simple_spinner_item, 
																LookUpList.COUNTRIES);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCountry.setAdapter(spinnerAdapter);
		// The listener is attached before setSelection so that selecting US also shows the state
		// spinner and hides the state text field.
		spinnerCountry.setOnItemSelectedListener(itemSelectedListener);
		spinnerCountry.setSelection(spinnerAdapter.getPositionByCode("US"));
		
		StateSpinnerAdapter stateAdapter = new StateSpinnerAdapter(getActivity(),
																	android.R.layout.simple_spinner_item,
																	LookUpList.STATES);
		stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerStatePreference.setAdapter(stateAdapter);
				
		// Both fields report to this watcher, but afterTextChanged only looks at the first name,
		// so phone edits just re-run that check.
		textFirstname.addTextChangedListener(this);
		textPhoneNumber.addTextChangedListener(this);
		// Reformats the phone number as it is typed, so the stored value keeps the inserted
		// separators.
		textPhoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

		buttonFinishRegistration.setOnClickListener(this);
		buttonSkipForLater.setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Moves to step 3 only when the host is the Register activity; in any other host the skip does
	 * nothing.
	 */
	public void doSkipForLater (){
		
		if (getActivity() instanceof Register){
			((Register) getActivity()).showStep3Fragment();	
		}
	}
	
	private void showRegistrationSuccessDialog()
	{
		MessageDialogFragment successDialogFragment = MessageDialogFragment.newInstance(R.string.alertDialogThanksRegistrationLbl,
																					     getResources().getString(R.string.alertDialogUpdateProfileLbl),
																						 R.string.button_ok,
																						 new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				switch (which)
				{

				case DialogInterface.BUTTON_POSITIVE:
						
					if (getActivity() instanceof Register){
						((Register) getActivity()).showStep3Fragment();	
					}
					break;

				default:
					break;
				}
			}
		},
		true);
		// The OK button in this dialog moves on to step 3, the same as skipping.
		successDialogFragment.show(getActivity().getSupportFragmentManager(), "confirm_finish_registration_dialog");
	}
	
	private void showMissingFieldsErrorDialog(String errorMessage) {

		MessageDialogFragment errorDialogFragment = MessageDialogFragment.newInstance(R.string.alertDialogMissingFieldLbl,
																						errorMessage,
																						 R.string.button_ok,
																						 new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		},
		false);
		
		errorDialogFragment.show(getActivity().getSupportFragmentManager(), "error_missing_fields_dialog");
	}

	/**
	 * Reads every request value from userData, so it must run after doFinishRegistration has
	 * copied the form into it.
	 */
	private void doRegisterSeller(){
		
		String firstName = userData.getFirstname();
		String lastname = userData.getLastname();
		String address1 = userData.getAddress1();
		String address2 = userData.getAddress2();
		String country = userData.getCountry();
		String city = userData.getCity();
		String state = userData.getState();
		String zipcode = userData.getZipCode();
		String phonenumber = userData.getPhoneNumber();
		
		
    	ServerRequest<Boolean> request = new ServerRequestFactory ().
    			makeSignupSellerRequest(firstName, lastname, address1, address2, country, city, state, zipcode, phonenumber);
    	
    	doApiCall(new Callback<Boolean>(){
				@Override
				public void onSuccess(String requestId, ServerResponse<Boolean> response) {
					
					// A response that arrives after the fragment is no longer active is dropped,
					// since the dialog needs an attached activity.
					if (!isActive()){
						return;
					}
					
					// The user is saved locally only when the server reports true; a false result
					// shows nothing.
					if (response.getResultData()){
						
						PersistenceManager.getInstance().saveUserData(userData);
						showRegistrationSuccessDialog();
					}	  
				}

				@Override
				public void onError(String requestId, List<ServerResponse.ResultError> errors) {
					showResponseErrorsDialog(errors);
						
				}
			},
	    	request,
	    	true);
	   }
		
	public void doFinishRegistration(){
		
		hideKeyboard(textFirstname);
		// Names of empty required fields, in the order the form checks them.
		List<String> emptyFields = checkEmptyFields();
		
		if (!emptyFields.isEmpty()){
			
			StringBuilder errorMessageBuilder = new StringBuilder();
			errorMessageBuilder.append(getString(R.string.text_missing));
			// Joins the names as a list: for A, B, C the message is the missing prefix, then " A,
			// B and C"; for A, B it is " A and B"; and a single name is appended alone.
			for (int i = 0; i < emptyFields.size(); i++) 
			{
				if (emptyFields.size() == 1)
				{
					errorMessageBuilder.append(" " + emptyFields.get(i));
					break;
				}

				if (i == (emptyFields.size()) - 1)
				{
					// last element, don't append comma 
					errorMessageBuilder.append(" and");
					errorMessageBuilder.append(" " + emptyFields.get(i));
				}
				else
				{
					errorMessageBuilder.append(" " + emptyFields.get(i));
					
					if (i != emptyFields.size() - 2)
					{
						errorMessageBuilder.append(',');
					}
				}
			}

			// At least one name with a leading space has been appended by now, so the closing
			// period is always added.
			if (errorMessageBuilder.toString().length() > 0)
			{
				errorMessageBuilder.append('.');
			}
			showMissingFieldsErrorDialog(errorMessageBuilder.toString());
		}else {
			userData.setFirstname(textFirstname.getText().toString());
			userData.setLastname(textLastname.getText().toString());
			userData.setAddress1(textAddress1.getText().toString());	
			
			 // A blank second address line leaves whatever value userData already held.
			 if (textAddress2.getText().toString().length()>0){
				userData.setAddress2(textAddress2.getText().toString());
			 }
			 
			 // The country adapter holds LookUpList.Country items, so the stored value is the
			 // country code, not the display text.
			 userData.setCountry(((LookUpList.Country)spinnerCountry.getSelectedItem()).getCode());				 
			 userData.setZipCode(textZipcode.getText().toString());				 
			 userData.setPhoneNumber(textPhoneNumber.getText().toString());
			 userData.setCity(textCity.getText().toString());
			 
			 // Uses the same visibility switch as the country listener: the spinner's state code
			 // for US, otherwise the typed text.
			 if (spinnerStatePreference.getVisibility() == View.VISIBLE)
			 {
				 userData.setState(((LookUpList.State)spinnerStatePreference.getSelectedItem()).getCode());
			 }
			 else
			 {
				 userData.setState(textState.getText().toString());
			 }
			
			 doRegisterSeller();
		}
	}
	   
	/**
	 * Called after any edit to either watched field, and enables Finish only while the first name
	 * is not empty.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		
		if (textFirstname.getText().toString().length() > 0){
			buttonFinishRegistration.setEnabled(true);
		}else{
			buttonFinishRegistration.setEnabled(false);
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	/**
	 * Only the free-text state field is checked, and only when the state spinner is hidden; a
	 * visible spinner counts as filled.
	 */
	private List<String> checkEmptyFields() 
	{

		List<String> emptyFields = new ArrayList<String>();

		if (textFirstname.getText().length() == 0){
			emptyFields.add(getResources().getString(R.string.hint_firstname));
		}
		if (textLastname.getText().length() == 0){
			emptyFields.add(getResources().getString(R.string.hint_lastname));
		}
		if (textAddress1.getText().length() == 0){
			emptyFields.add(getResources().getString(R.string.hint_address1));
		}
		if (textCity.getText().length() == 0){
			emptyFields.add(getResources().getString(R.string.hint_city));
		}
		if (spinnerStatePreference.getVisibility() == View.GONE && textState.getText().length() == 0)
		{
			emptyFields.add(getResources().getString(R.string.hint_state_preference));
		}
		if (textZipcode.getText().length() == 0){
			emptyFields.add(getResources().getString(R.string.hint_zipcode));
		}
		if (textPhoneNumber.getText().length() == 0){
			emptyFields.add(getResources().getString(R.string.hint_phonenumber));
		}
		
		return emptyFields;
	}

	public void setUserData(User userData) 
	{
		this.userData = userData;
	}

	/**
	 * Created as a field initializer, so it already exists when onCreateView attaches it to the
	 * country spinner.
	 */
	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() 
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			
			// Switching on the parent id makes only the country spinner change which state input
			// is shown.
			switch (parent.getId())
			{
			case R.id.spinnerCountry:	
				final String code = ((LookUpList.Country)parent.getItemAtPosition(position)).getCode();
				if ("US".equals(code))
				{
					spinnerStatePreference.setVisibility(View.VISIBLE);
					textState.setVisibility(View.GONE);
				}
				else
				{
					spinnerStatePreference.setVisibility(View.GONE);
					textState.setVisibility(View.VISIBLE);
				}
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent){}
	};

	@Override
	public void onClickView(View v) {
	}
	
	/**
	 * Confirming moves to step 3; Cancel only closes the dialog, and the form stays as it was.
	 */
	private void showSkipToProceedDialog()
	{
		ConfirmDialogFragment confirmDialogFragment = ConfirmDialogFragment.newInstance(R.string.skipandProceedMessage,
																						 R.string.button_skip,
																						 R.string.button_cancel,
																						 new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				switch (which)
				{

				case DialogInterface.BUTTON_POSITIVE:
					
					if (getActivity() instanceof Register){
						((Register) getActivity()).showStep3Fragment();	
					}
					break;

				default:
					break;
				}
			}
		},
		false);
		confirmDialogFragment.show(getActivity().getSupportFragmentManager(), "skip_to_proceed_dialog");
	}

	/**
	 * Back asks for confirmation before moving on, whereas the skip button moves to step 3 without
	 * asking.
	 */
	public void onBackPressed(){
		showSkipToProceedDialog();
	}
	
	@Override
	public void onClick(View v) {
		
		// Hides the soft keyboard for any clicked view before the click is handled.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			
		switch (v.getId()) {
		
		case R.id.button_skipforLater:
			doSkipForLater();
			break;
			
		case R.id.button_finishRegistration:
			doFinishRegistration();
			break;

		default:
			break;
		}
	}
}
