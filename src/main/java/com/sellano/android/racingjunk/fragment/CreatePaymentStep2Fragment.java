/*
 * Second step of adding a payment profile: collects billing name, address, country and phone
 * number. It prefills from a PaymentProfile given via setPaymentProfileData and copies the form
 * back into that object with fillPaymentProfileData. Saving either returns the profile to the
 * caller with id 0, when the host CreatePaymentProfile reports a get-payment-data action, or first
 * creates the profile on the server and returns the id it sends back. The result is handed back
 * with setResult and RESULT_OK, and the activity then finishes.
 */
package com.sellano.android.racingjunk.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.activity.CreatePaymentProfile;
import com.sellano.android.racingjunk.adapter.CountryAdapter;
import com.sellano.android.racingjunk.api.Callback;
import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestFactory;
import com.sellano.android.racingjunk.api.ServerResponse;
import com.sellano.android.racingjunk.data.LookUpList;
import com.sellano.android.racingjunk.data.PaymentProfile;
import com.sellano.android.racingjunk.dialog.ConfirmDialogFragment;

import java.util.List;

public class CreatePaymentStep2Fragment extends RacingJunkFragment {

    private EditText textFirstname;
    private EditText textLastname;
    private EditText textAddress1;
    private EditText textAddress2;
    private EditText textCity;
    private EditText textState;
    private EditText textZipcode;
    private Spinner spinnerCountry;
    private EditText textPhoneNumber;
    private Button buttonSave;
    private CountryAdapter countryAdapter;

    private PaymentProfile paymentProfile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_payment_step2, null);

        textFirstname = (EditText) view.findViewById(R.id.edtxtFirstname);
        textLastname = (EditText) view.findViewById(R.id.edtxtLastname);
        textAddress1 = (EditText) view.findViewById(R.id.edtxtAddress1);
        textAddress2 = (EditText) view.findViewById(R.id.edtxtAddress2);
        textCity = (EditText) view.findViewById(R.id.edtxtCity);
        textState = (EditText) view.findViewById(R.id.edtxtState);
        textZipcode = (EditText) view.findViewById(R.id.edtxtZipcode);
        spinnerCountry = (Spinner) view.findViewById(R.id.spinnerCountry);
        textPhoneNumber = (EditText) view.findViewById(R.id.edtxtPhoneNumber);
        buttonSave = (Button) view.findViewById(R.id.button_save);
        buttonSave.setEnabled(false);
        // The cast requires the host to be CreatePaymentProfile; in get-payment-data mode the
        // button reads as done because no server save follows.
        if (((CreatePaymentProfile) getActivity()).isGetPaymentDataAction()) {
            buttonSave.setText(R.string.button_done);
        }
        countryAdapter = new CountryAdapter(getActivity(),
                android.R.layout.simple_spinner_item, LookUpList.COUNTRIES);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCountry.setAdapter(countryAdapter);
        textFirstname.addTextChangedListener(textWatcher);
        textLastname.addTextChangedListener(textWatcher);
        textAddress1.addTextChangedListener(textWatcher);
        textCity.addTextChangedListener(textWatcher);
        textState.addTextChangedListener(textWatcher);
        textZipcode.addTextChangedListener(textWatcher);
        textPhoneNumber.addTextChangedListener(textWatcher);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView so the views and countryAdapter exist; the profile must be set
        // before this point to be shown.
        fillData();
        fillTestData();
    }

    private void fillData() {
        if (paymentProfile != null) {

            textFirstname.setText(paymentProfile.getFirstName());
            textLastname.setText(paymentProfile.getLastName());
            textAddress1.setText(paymentProfile.getAddress1());
            textAddress2.setText(paymentProfile.getAddress2());
            textCity.setText(paymentProfile.getCity());
            textState.setText(paymentProfile.getState());
            textZipcode.setText(paymentProfile.getZip());
            textPhoneNumber.setText(paymentProfile.getPhoneNumber());
            spinnerCountry.setSelection(countryAdapter.getPositionByCode(paymentProfile
                    .getCountry()));

        }
    }

    public void setPaymentProfileData(PaymentProfile paymentProfile) {
        this.paymentProfile = paymentProfile;
    }

    public void fillPaymentProfileData() {

        paymentProfile.setFirstName(textFirstname.getText().toString());
        paymentProfile.setLastName(textLastname.getText().toString());
        paymentProfile.setAddress1(textAddress1.getText().toString());
        // An empty second address line leaves whatever address2 the profile already held instead
        // of clearing it.
        if (textAddress2.getText().toString().length() > 0) {
            paymentProfile.setAddress2(textAddress2.getText().toString());
        }
        paymentProfile.setCity(textCity.getText().toString());
        paymentProfile.setState(textState.getText().toString());
        paymentProfile.setZip(textZipcode.getText().toString());
        // The profile stores the country code of the selected item, not its position or display
        // text.
        paymentProfile.setCountry(((LookUpList.Country) spinnerCountry.getSelectedItem()).getCode());
        paymentProfile.setPhoneNumber(textPhoneNumber.getText().toString());
    }

    public void doSaveProfileData() {
        if (((CreatePaymentProfile) getActivity()).isGetPaymentDataAction()) {
            // No server call in this mode, so the caller receives id 0 together with the profile
            // data.
            returnData(0);
        } else {
            doCreatePaymentProfile();
        }
    }

    private void doCreatePaymentProfile() {

        ServerRequest<Integer> params = new ServerRequestFactory()
                .makeCreatePaymentProfileRequest(paymentProfile);

        doApiCall(new Callback<Integer>() {

            @Override
            public void onSuccess(String requestId, ServerResponse<Integer> response) {

                // Result handling is skipped unless isActive reports true, since returnData works
                // on the host activity.
                if (isActive()) {
                    int paymentProfileId = response.getResultData();

                    returnData(paymentProfileId);
                }
            }

            @Override
            public void onError(String requestId, List<ServerResponse.ResultError> errors) {

                // On failure the errors are shown in a dialog and the activity stays open.
                showResponseErrorsDialog(errors);
            }
        }, params, true);
    }

    private void returnData(long paymentProfileId) {
        Intent returnIntent = new Intent();
        // The id is put as a long, so a reader must use getLongExtra; the profile goes in a second
        // extra under its own key.
        returnIntent.putExtra("payment_profile_id", paymentProfileId);
        returnIntent.putExtra("card_payment_data", paymentProfile);
        getActivity().setResult(Activity.RESULT_OK, returnIntent);
        getActivity().finish();
    }

    private void showConfirmUnsavedChangesDialog() {
        ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance(
                R.string.confirmExitWithUnsavedChanges, R.string.button_ok, R.string.button_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        switch (which) {

                            // Only the positive button finishes the activity; any other button
                            // just dismisses the dialog.
                            case DialogInterface.BUTTON_POSITIVE: {
                                getActivity().finish();
                            }

                            default:
                                break;
                        }
                    }

                }, false);

        dialogFragment.show(getActivity().getSupportFragmentManager(), "no_confirmation_dialog");
    }

    /**
     * Check if any field has been filled in.
     */
    private boolean isDirty() {

        return (textFirstname.getText().toString().length() > 0
                || textLastname.getText().toString().length() > 0
                || textAddress1.getText().toString().length() > 0
                || textCity.getText().toString().length() > 0
                || textState.getText().toString().length() > 0
                || textZipcode.getText().toString().length() > 0
                || spinnerCountry.getSelectedItemPosition() != 0 || textPhoneNumber.getText()
                .toString().length() > 0);
    }

    @Override
    public void onClickView(View view) {
    }

    /**
     * Called when physical button is clicked
     */
    public void myOnKeyDown(int keyCode) {

        if (isDirty()) {
            showConfirmUnsavedChangesDialog();
        } else {
            getActivity().finish();
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Phone number is not among the required fields, so save can be enabled while it is
            // empty.
            if (textFirstname.getText().toString().length() > 0
                    && textLastname.getText().toString().length() > 0
                    && textAddress1.getText().toString().length() > 0
                    && textCity.getText().toString().length() > 0
                    && textState.getText().toString().length() > 0
                    && textZipcode.getText().toString().length() > 0)
                buttonSave.setEnabled(true);
            else
                buttonSave.setEnabled(false);
        }

    };

    private void fillTestData() {

    }

}
