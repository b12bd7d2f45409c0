/*
 * Shows a form for a user's account details and fills it from the User passed in the fragment
 * arguments. On OK it sends the server only the fields that differ from the loaded values.
 * fillData copies the User into the views, then rebuilds the user field from the views with
 * formUser and saves a copy; that field becomes the baseline that prepareParams diffs against and
 * that isDirty compares with. The country spinner decides whether the state comes from the state
 * spinner (US) or from free text, and formUser, prepareParams and validateFields all read that
 * choice from the state spinner's visibility. On success the server's User goes back to the
 * calling activity as the "user" result extra.
 */
package com.sellano.android.racingjunk.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sellano.android.racingjunk.R;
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
import com.sellano.android.racingjunk.view.EditBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Create and edit Profile Fragment.
 *
 */
public class EditProfileFragment extends RacingJunkFragment implements EditBar.OnClickListener {

	private EditText textFirstName;
	private EditText textLastName;
	private EditText textUserName;
	private EditText textPhoneNumber;
	private EditText textEmail;
	private EditText textAddress1;
	private EditText textAddress2;
	private EditText textCity;
	private EditText textState;
	private EditText textZipcode;

	private CheckBox chkBoxNewsLetter;
	private CheckBox chkBoxSplOffers;

	private EditBar buttonEditBar;

	/**
	 * Once fillData has run, this is the baseline for change detection: it holds the values as
	 * read back from the views, not the User received in the arguments.
	 */
	private User user;
	private Spinner spinnerCountry;

	private CountryAdapter countryAdapter;
	private StateSpinnerAdapter stateAdapter;
	private Spinner spinnerState;
	private TextView textEmailErrorMsg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// This default is kept only when there are no arguments; with arguments it is replaced by
		// the "user" extra, which may be null and is handled in onCreateView.
		user = new User();
		if (bundle != null) {
			user = (User) getArguments().getSerializable("user");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_edit_profile, null);

		textFirstName = (EditText) view.findViewById(R.id.edtextFirstName);
		textLastName = (EditText) view.findViewById(R.id.edtextLastName);
		textUserName = (EditText) view.findViewById(R.id.edtextUserName);
		textPhoneNumber = (EditText) view.findViewById(R.id.edtextPhone);
		textEmail = (EditText) view.findViewById(R.id.edtextEmail);
		textAddress1 = (EditText) view.findViewById(R.id.edtextAddress1);
		textAddress2 = (EditText) view.findViewById(R.id.edtextAddress2);
		textCity = (EditText) view.findViewById(R.id.edtextCity);
		spinnerState = (Spinner) view.findViewById(R.id.spinnerState);
		textState = (EditText) view.findViewById(R.id.edtextState);
		textZipcode = (EditText) view.findViewById(R.id.edtextZipcode);

		spinnerCountry = (Spinner) view.findViewById(R.id.spinnerEditCountry);

		chkBoxNewsLetter = (CheckBox) view.findViewById(R.id.chboxClassifiedNewsletter);
		chkBoxSplOffers = (CheckBox) view.findViewById(R.id.chboxSplOffers);

		buttonEditBar = (EditBar) view.findViewById(R.id.edit_bar);
		buttonEditBar.setOnClickListener(this);

		textEmailErrorMsg = (TextView) view.findViewById(R.id.textEmailErrorMsg);
		
		//setting adapter for country
		countryAdapter = new CountryAdapter(getActivity(), android.R.layout.simple_spinner_item,
				LookUpList.COUNTRIES);
		countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCountry.setAdapter(countryAdapter);
		// US is the default country; fillData overrides it when the user has a non-empty country
		// code.
		spinnerCountry.setSelection(countryAdapter.getPositionByCode("US"));
		
		// setting dapter for state
		stateAdapter = new StateSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item,
				LookUpList.STATES);
		stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // The drop down vieww
		spinnerState.setAdapter(stateAdapter);
		
		// phone number formatting
		textPhoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		
		// For email textwatcher 
		textEmail.addTextChangedListener(textWatcher);

		// The listener is attached before fillData, so later country changes switch between the
		// state spinner and the free-text state field.
		spinnerCountry.setOnItemSelectedListener(itemSelectedListener);
		if (user != null) {
			fillData(user);
		} else {
			// Without a user, fillData is skipped, so no copy is saved and the form starts empty
			// with US selected.
			user = new User();
		}

		return view;
	}
	
	/**
	 * fill data method is used to set the fields from the given user's values.
	 */
	private void fillData(User userData) {
		textFirstName.setText(userData.getFirstname());
		textLastName.setText(userData.getLastname());
		textUserName.setText(userData.getUsername());
		textPhoneNumber.setText(userData.getPhoneNumber());
		textEmail.setText(userData.getEmailAddress());
		textCity.setText(userData.getCity());

		if (userData.isGetFirstPartyEmails()) {
			chkBoxNewsLetter.setChecked(true);
		} else {
			chkBoxNewsLetter.setChecked(false);
		}

		if (userData.isGetThirdPartyEmails()) {
			chkBoxSplOffers.setChecked(true);
		} else {
			chkBoxSplOffers.setChecked(false);
		}
		textAddress1.setText(userData.getAddress1());

		// A literal "null" string for address2 is treated like a missing value and leaves the
		// field empty.
		if (userData.getAddress2() != null && !userData.getAddress2().equals("null")) {
			textAddress2.setText(userData.getAddress2());
		}

		textZipcode.setText(userData.getZipCode());
		
		if (userData.getCountry() != null && userData.getCountry().toString().length() > 0) {
			spinnerCountry.setSelection(countryAdapter.getPositionByCode(userData.getCountry()));
		}
		// for state
		if ("US".equals(((LookUpList.Country) spinnerCountry.getSelectedItem()).getCode())) {
			spinnerState.setVisibility(View.VISIBLE);
			textState.setVisibility(View.GONE);

			if (userData.getState() != null && userData.getState().toString().length() > 0) {
				// a two-letter value is a state code, otherwise a state name
				if (user.getState().toString().length() == 2) {
					spinnerState.setSelection(stateAdapter.getPositionByCode(userData.getState()));
				} else {
					spinnerState.setSelection(stateAdapter.getPositionByName(userData.getState()));
				}

			}

		} else {
			spinnerState.setVisibility(View.GONE);
			textState.setVisibility(View.VISIBLE);
			// Outside the US the stored state is shown as free text, unchanged.
			textState.setText(userData.getState());
		}
		// Replaces the received User with one read back from the views, so the baseline holds
		// values as the widgets hold them, such as the state spinner's code or an empty address2
		// instead of "null"; saveCopy snapshots it for isDirty.
		user = formUser();
		user.saveCopy();
	}

	/**
	 * form user method is used to get the data from the fields.
	 */
	private User formUser() {
		// Builds a fresh User from the current view contents without touching the user field, so
		// it can be called at any time to compare against the baseline.
		User user = new User();
		user.setFirstname(textFirstName.getText().toString());
		user.setLastname(textLastName.getText().toString());
		user.setUsername(textUserName.getText().toString());
		user.setPhoneNumber(textPhoneNumber.getText().toString());
		user.setEmailAddress(textEmail.getText().toString());
		user.setGetFirstPartyEmails(chkBoxNewsLetter.isChecked());
		user.setGetThirdPartyEmails(chkBoxSplOffers.isChecked());

		user.setAddress1(textAddress1.getText().toString());
		user.setAddress2(textAddress2.getText().toString());
		user.setCity(textCity.getText().toString());
		user.setZipCode(textZipcode.getText().toString());
		user.setCountry(((LookUpList.Country) spinnerCountry.getSelectedItem()).getCode());

		// for state
		if ((spinnerState.getVisibility()) == View.VISIBLE) {
			user.setState(((LookUpList.State) spinnerState.getSelectedItem()).getCode());

		} else {
			user.setState(textState.getText().toString());
		}

		return user;
	}

	@Override
	public void onClickOk() {
		hideKeyboard(textFirstName);
		onSaveProfile();
	}

	/**
	 * on call Save profile we need to call validate fields and display the error messages.
	 */
	private void onSaveProfile() {

		// Validation runs first; the email format is checked and the request sent only when
		// nothing is missing.
		List<String> missingFields = validateFields();
		if (!missingFields.isEmpty()) {
			StringBuilder errorMessageBuilder = new StringBuilder();
			errorMessageBuilder.append(getString(R.string.text_missing));
			// Joins the names into a sentence. For [First name, Last name, City] the loop appends
			// " First name,", " Last name" and " and City", giving the missing text followed by "
			// First name, Last name and City."; with one entry the first branch appends it and
			// stops; with two entries the result reads " A and B.".
			for (int i = 0; i < missingFields.size(); i++) {
				if (missingFields.size() == 1) {
					errorMessageBuilder.append(" " + missingFields.get(i));
					break;
				}
				if (i == missingFields.size() - 1) {
					errorMessageBuilder.append(" and");
					errorMessageBuilder.append(" " + missingFields.get(i));

				} else {
					errorMessageBuilder.append(" " + missingFields.get(i));

					// To remove coma for the second last value in list
					if (i != missingFields.size() - 2) {
						errorMessageBuilder.append(',');
					}
				}
			}
			if (errorMessageBuilder.toString().length() > 0) {
				errorMessageBuilder.append('.');
			}

			MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(
					R.string.alertDialogMissingFieldLbl, errorMessageBuilder.toString(), R.string.button_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, false);
			dialogFragment.show(getActivity().getSupportFragmentManager(),
					"error_missing_fields_dialog");
		} else {
			// An invalid email sends nothing and shows no dialog here; the text watcher on the
			// email field already shows the error message.
			if (isValidEmail(textEmail.getText().toString())) {
				Map<String, Object> params = prepareParams();
				doEditAccount(params);
			}
		}
	}

	/**
	 * prepare parameters that needs to be send while accessing api.
	 */
	private Map<String, Object> prepareParams() {

		// Each entry is added only when the view value differs from the baseline in user, so an
		// unchanged form yields an empty map, which onSaveProfile still sends.
		Map<String, Object> params = new HashMap<String, Object>();

		if (!user.getUsername().equals(textUserName.getText().toString())) {

			params.put("username", textUserName.getText().toString());
		}
		if (!user.getFirstname().equals(textFirstName.getText().toString())) {
			params.put("first_name", textFirstName.getText().toString());
		}
		if (!user.getLastname().equals(textLastName.getText().toString())) {
			params.put("last_name", textLastName.getText().toString());
		}

		if (!user.getPhoneNumber().equals(textPhoneNumber.getText().toString())) {
			params.put("phone", textPhoneNumber.getText().toString());
		}

		if (!user.getEmailAddress().equals(textEmail.getText().toString())) {
			params.put("email", textEmail.getText().toString());
		}

		if (!user.getAddress1().equals(textAddress1.getText().toString())) {
			params.put("address", textAddress1.getText().toString());
		}

		if (!user.getAddress2().equals(textAddress2.getText().toString())) {

			// For note : Sometimes value of address2 field getting as null even
			// it is empty.
			if (user.getAddress2().equals("null") && textAddress2.getText().toString().length() == 0) {
				// still empty: nothing to send
			} else {
				params.put("address2", textAddress2.getText().toString());
			}

		}

		if (!user.getCity().equals(textCity.getText().toString())) {
			params.put("city", textCity.getText().toString());
		}

		// For State
		if ((spinnerState.getVisibility()) == View.VISIBLE) {
			// The spinner's code is compared with the baseline state, which fillData also took
			// from the spinner code when the country is US.
			if (!user.getState().equals(((LookUpList.State) spinnerState.getSelectedItem()).getCode().toString())) {
				params.put("state", ((LookUpList.State) spinnerState.getSelectedItem()).getCode());
			}

		} else {
			if (!user.getState().equals(textState.getText().toString())) {
				params.put("state", textState.getText().toString());
			}
		}

		if (!user.getCountry().equals(((LookUpList.Country) spinnerCountry.getSelectedItem()).getCode())) {
			params.put("country", ((LookUpList.Country) spinnerCountry.getSelectedItem()).getCode());
		}

		// The two preferences are sent as Boolean values; the text fields are sent as strings.
		if (user.isGetFirstPartyEmails() != chkBoxNewsLetter.isChecked()) {
			params.put("get_first_party_emails", chkBoxNewsLetter.isChecked());
		}

		if (user.isGetThirdPartyEmails() != chkBoxSplOffers.isChecked()) {
			params.put("get_third_party_emails", chkBoxSplOffers.isChecked());
		}

		if (!user.getZipCode().equals(textZipcode.getText().toString())) {
			params.put("zip_code", textZipcode.getText().toString());
		}

		return params;

	}

	/**
	 * method to validate the fields.
	 */
	private List<String> validateFields() {
		// Returns display names, taken from the hint strings, for the empty fields in form order.
		// Address2 is optional, and the state is checked only as free text; the state spinner is
		// not checked.
		List<String> missingFields = new ArrayList<String>();
		if (textFirstName.getText().toString().length() == 0) {
			missingFields.add(getResources().getString(R.string.hint_firstname).toString());
		}
		if (textLastName.getText().toString().length() == 0) {
			missingFields.add(getResources().getString(R.string.hint_lastname).toString());
		}
		if (textUserName.getText().toString().length() == 0) {
			missingFields.add(getResources().getString(R.string.hint_userName).toString());
		}
		if (textPhoneNumber.getText().toString().length() == 0) {
			missingFields.add(getResources().getString(R.string.hint_phonenumber).toString());
		}
		if (textEmail.getText().toString().length() == 0) {
			missingFields.add(getResources().getString(R.string.hint_reg_email).toString());
		}
		if (textAddress1.getText().toString().length() == 0) {
			missingFields.add(getResources().getString(R.string.hint_address1).toString());
		}

		if (textCity.getText().toString().length() == 0) {
			missingFields.add(getResources().getString(R.string.hint_city).toString());
		}
		// textState visible when spinnerState goes gone. Then it is mandatory
		if ((spinnerState.getVisibility()) == View.GONE) {
			if (textState.getText().toString().length() == 0) {
				missingFields.add(getResources().getString(R.string.hint_state).toString());
			}
		}
		if (textZipcode.getText().toString().length() == 0) {
			missingFields.add(getResources().getString(R.string.hint_zipcode).toString());
		}

		return missingFields;
	}

	/**
	 * method called when user modifies profile details.
	 */
	private void doEditAccount(Map<String, Object> params) {
		// The request carries only the changed-field map; doApiCall runs it and delivers the
		// outcome to this callback.
		ServerRequest<User> request = new ServerRequestFactory().makeEditAccountRequest(params);
		doApiCall(new Callback<User>() {

			@Override
			public void onSuccess(String requestId, ServerResponse<User> response) {
				// The response may arrive after the fragment has gone, so isActive guards the
				// activity access below.
				if (!isActive())
					return;

				// The server's User, not the form contents, is handed back to the caller as the
				// "user" result extra, and the activity is then closed.
				user = response.getResultData();
				Intent returnIntent = new Intent();
				returnIntent.putExtra("user", user);
				getActivity().setResult(Activity.RESULT_OK, returnIntent);
				getActivity().finish();
			}

			@Override
			public void onError(String requestId, List<ServerResponse.ResultError> errors) {
				// On error the activity is not finished, so the form keeps its values for
				// correction and retry.
				showResponseErrorsDialog(errors);
			}

		}, request, true);
	}

	/**
	 * method called to check the format of the entered email address.
	 */
	private boolean isValidEmail(String email) {
		// Matches the whole string against the platform's email pattern; an empty string does not
		// match.
		Pattern pattern = Patterns.EMAIL_ADDRESS;
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * TextWatcher calls if email address contains any wrong format.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// An empty field leaves the colour and message as they were, so clearing the field
			// does not hide an error that is already shown.
			if (textEmail.getText().toString().length() > 0) {
				if (isValidEmail(textEmail.getText().toString())) {
					textEmail.setTextColor(getResources().getColor(R.color.inputfield_normal_text_color));

					textEmailErrorMsg.setVisibility(View.GONE);
				} else {
					textEmail.setTextColor(getResources().getColor(R.color.inputfield_error_text_color));
					textEmailErrorMsg.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * OnItemSelectedListener.
	 */
	private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Only the country spinner uses this listener; any other id is ignored.
			switch (parent.getId()) {
			case R.id.spinnerEditCountry:
				// Shows the state spinner for US and the free-text field otherwise; neither view
				// is cleared, so each keeps its value across switches.
				if ("US".equals(((LookUpList.Country) parent.getItemAtPosition(position)).getCode())) {
					spinnerState.setVisibility(View.VISIBLE);
					textState.setVisibility(View.GONE);

				} else {
					spinnerState.setVisibility(View.GONE);
					textState.setVisibility(View.VISIBLE);

				}
				break;

			default:
				break;
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}

	};

	/**
	 * when cancel is clicked.
	 */
	@Override
	public void onClickCancel() {
		// Closes without the unsaved-changes check that the back-key path makes.
		getActivity().finish();
	}
	
	@Override
	public void onClickView(View view) {
		
	}
	
	private void showConfirmUnsavedChangesDialog() {
    	ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance(
    			R.string.confirmExitWithUnsavedChanges, R.string.button_ok, R.string.button_cancel,
    			new DialogInterface.OnClickListener() {

    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    					// Only the positive button closes the activity; the fall-through into
    					// default just ends the switch.
    					switch (which) {
    					case DialogInterface.BUTTON_POSITIVE:
    						getActivity().finish();
    					default:
    						break;
    					}
    				}
    			}, false);
    	dialogFragment.show(getActivity().getSupportFragmentManager(),
    			"no_confirmation_dialog");
    }
	
	/**
	 * callback for back key
	 */
	public void myOnKeyDown(int keyCode) {
		// Receives the key code from the caller and handles only the back key, asking for
		// confirmation when the form differs from the saved baseline.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isDirty()) {
				showConfirmUnsavedChangesDialog();
			} else {
				getActivity().finish();
			}
		}
	}
	
	/**
	 * Rebuilds a User from the views and compares its text form with the copy saved in fillData.
	 */
	private boolean isDirty() {
	   // The comparison relies on User.toString() covering every edited field in the same form
	   // getStringCopy() saves.
       return !(formUser().toString().equals(this.user.getStringCopy()));
    }

}
