/*
 * First step of adding a payment profile: collects card number, name on card, CVC and expiration
 * month and year. A PaymentProfile given through setPaymentProfileData prefills the form once the
 * activity is created, and fillPaymentProfileData copies the form back into that same object.
 * Continue stays disabled until the three text fields are non-empty. Pressing it checks the
 * expiration spinners, then the card number, and only then asks the host CreatePaymentProfile to
 * show step 2. The back-key path asks for confirmation when anything was entered.
 */
package com.sellano.android.racingjunk.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.activity.CreatePaymentProfile;
import com.sellano.android.racingjunk.data.LookUpList;
import com.sellano.android.racingjunk.data.PaymentProfile;
import com.sellano.android.racingjunk.dialog.ConfirmDialogFragment;
import com.sellano.android.racingjunk.dialog.MessageDialogFragment;
import com.sellano.android.racingjunk.util.CreditCardValidator;

import java.util.ArrayList;
import java.util.List;

public class CreatePaymentStep1Fragment extends RacingJunkFragment {

    private EditText textCardNumber;
    private EditText textName;
    private TextView textCardNumberErrorMsg;
    private EditText textCVCNumber;
    private Spinner spinnerMonth;
    private Spinner spinnerYear;
    private Button buttonContinue;

    /**
     * Profile supplied by setPaymentProfileData; fillData reads it and fillPaymentProfileData
     * writes the form values into this same object.
     */
    private PaymentProfile paymentProfile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_payment_step1, null);

        textCardNumber = (EditText) view.findViewById(R.id.edtxtCardNumber);
        textCardNumberErrorMsg = (TextView) view.findViewById(R.id.textCardNumberErrorMsg);
        textName = (EditText) view.findViewById(R.id.edtxtNameonCard);
        textCVCNumber = (EditText) view.findViewById(R.id.edtxtCSCorCVCNumber);
        spinnerMonth = (Spinner) view.findViewById(R.id.spinnerMonth);
        spinnerYear = (Spinner) view.findViewById(R.id.spinnerYear);
        buttonContinue = (Button) view.findViewById(R.id.buttonContinue);

        // Starts disabled; the text watcher enables it once card number, name and CVC are all
        // non-empty.
        buttonContinue.setEnabled(false);

        textCardNumber.addTextChangedListener(textWatcher);
        textName.addTextChangedListener(textWatcher);
        textCVCNumber.addTextChangedListener(textWatcher);
        // Only the card number field gets the focus listener, which clears the error styling set
        // by doButtonContinue.
        textCardNumber.setOnFocusChangeListener(onFocusChangeListener);

        ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, LookUpList.getYearsOptions());
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerYear.setAdapter(yearAdapter);

        ArrayAdapter<CharSequence> monthAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.arrayMonths, R.layout.spinner_item);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMonth.setAdapter(monthAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView so the views exist; setPaymentProfileData must be called before
        // this point for the form to be prefilled.
        fillData();
        fillTestData();
    }

    public void setPaymentProfileData(PaymentProfile paymentProfile) {
        this.paymentProfile = paymentProfile;
    }

    private void fillData() {

        if (paymentProfile != null) {

            textCardNumber.setText(paymentProfile.getCreditCardNumber());
            textName.setText(paymentProfile.getNameOnCard());
            textCVCNumber.setText(paymentProfile.getCardCode());
            // The dash must sit past index 1, so only values with at least two characters before
            // it are split into a year part, looked up among the year options, and a month part.
            if (!TextUtils.isEmpty(paymentProfile.getExpirationDate())
                    && paymentProfile.getExpirationDate().indexOf("-") > 1) {
                String[] yearMonth = paymentProfile.getExpirationDate().split("-");

                spinnerYear.setSelection(LookUpList.getPosition(LookUpList.getYearsOptions(),
                        yearMonth[0]));
                try {
                    // The parsed month number is used directly as the spinner position, so a month
                    // part of "07" selects position 7; a non-numeric month falls back to position
                    // 0, which checkEmptyFields treats as missing.
                    spinnerMonth.setSelection(Integer.parseInt(yearMonth[1]));
                } catch (NumberFormatException e) {
                    spinnerMonth.setSelection(0);
                }
            }
        }

    }

    public void fillPaymentProfileData() {

        paymentProfile.setCreditCardNumber(textCardNumber.getText().toString());
        paymentProfile.setNameOnCard(textName.getText().toString());
        paymentProfile.setCardCode(textCVCNumber.getText().toString());
        // Built as year, dash, month from the selected spinner items, the same shape fillData
        // splits on the dash.
        String expirationDate = spinnerYear.getSelectedItem() + "-" + spinnerMonth.getSelectedItem();
        paymentProfile.setExpirationDate(expirationDate);
    }

    /**
     * Checks run in order: missing expiration fields first, then card number validity; only when
     * both pass and the host is CreatePaymentProfile does the flow move to step 2. Text fields are
     * not rechecked here because the button stays disabled while any of them is empty.
     */
    public void doButtonContinue() {

        List<String> missingFields = checkEmptyFields();
        if (!missingFields.isEmpty()) {
            StringBuilder errorMessageBuilder = new StringBuilder();
            errorMessageBuilder.append(getString(R.string.text_missing));

            // With two missing fields the message becomes the missing-label text, " Expiration
            // Month", " and", " Expiration Year", then a period; with one field the loop appends
            // it and breaks, with no " and".
            for (int i = 0; i < missingFields.size(); i++) {

                if (missingFields.size() == 1) {
                    errorMessageBuilder.append(" " + missingFields.get(i));
                    break;
                } else if (i == (missingFields.size() - 1)) {// last item in the list
                    errorMessageBuilder.append(" and");
                    errorMessageBuilder.append(" " + missingFields.get(i));
                } else {
                    errorMessageBuilder.append(" " + missingFields.get(i));
                }
            }
            if (errorMessageBuilder.toString().length() > 0) {
                errorMessageBuilder.append('.');
            }
            showMissingFieldsErrorDialog(errorMessageBuilder.toString());
            return;
        }
        if (CreditCardValidator.isCreditCardNumberValid(textCardNumber.getText().toString())) {
            if (getActivity() instanceof CreatePaymentProfile) {
                CreatePaymentProfile addPaymentActivity = (CreatePaymentProfile) getActivity();
                addPaymentActivity.showStep2Fragment();
            }
        } else {
            // An invalid number is marked by recoloring the input and showing the error label; the
            // focus listener resets both when the field is focused again.
            textCardNumber.setTextColor(getResources().getColor(
                    R.color.inputfield_error_text_color));
            textCardNumberErrorMsg.setText(getString(R.string.text_card_number_error_msg));
            textCardNumberErrorMsg.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Show error dialog
     */
    private void showMissingFieldsErrorDialog(String missingFields) {

        MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(
                R.string.alertDialogMissingFieldLbl, missingFields, R.string.button_ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, false);
        dialogFragment.show(getActivity().getSupportFragmentManager(), "error_missing_fields_dialog");
    }

    private List<String> checkEmptyFields() {
        List<String> missingFields = new ArrayList<String>();

        // Position 0 of each spinner counts as no selection.
        if (spinnerMonth.getSelectedItemPosition() == 0)
            missingFields.add("Expiration Month");
        if (spinnerYear.getSelectedItemPosition() == 0)
            missingFields.add("Expiration Year");
        return missingFields;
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

        // Any non-empty text field, or any spinner moved off position 0, counts as unsaved input.
        return (textCardNumber.getText().toString().length() > 0
                || textName.getText().toString().length() > 0
                || textCVCNumber.getText().toString().length() > 0
                || spinnerMonth.getSelectedItemPosition() != 0 || spinnerYear
                .getSelectedItemPosition() != 0);
    }

    @Override
    public void onClickView(View view) {

    }

    /**
     * Called when physical button is clicked
     */
    public void myOnKeyDown(int keyCode) {

        // Unsaved input triggers a confirmation before leaving; an untouched form finishes the
        // activity at once.
        if (isDirty()) {
            showConfirmUnsavedChangesDialog();
        } else {
            getActivity().finish();
        }
    }

    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Only reacts to the card number field gaining focus; losing focus changes nothing.
            if (view.getId() == R.id.edtxtCardNumber) {
                if (hasFocus) {
                    textCardNumber.setTextColor(getResources().getColor(
                            R.color.inputfield_normal_text_color));
                    textCardNumberErrorMsg.setVisibility(View.GONE);
                }
            }
        }

    };

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads all three fields rather than the edited one, so the button state is recomputed
            // correctly after an edit in any watched field.
            if (textCardNumber.getText().toString().length() > 0
                    && textName.getText().toString().length() > 0
                    && textCVCNumber.getText().toString().length() > 0)
                buttonContinue.setEnabled(true);
            else
                buttonContinue.setEnabled(false);
        }

    };

    private void fillTestData() {

    }

}
