/*
 * Lets the user pick one of their saved payment profiles and returns its id to the calling
 * activity as the activity result. onCreateView starts the profile fetch. On success an empty list
 * sends the user straight to the create screen, and a non-empty list fills the adapter built in
 * onActivityCreated. Choosing a row, or getting RESULT_OK back from the create screen under
 * request code 1003, puts the id in "payment_profile_id" and finishes the activity with RESULT_OK.
 */
package com.sellano.android.racingjunk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.activity.CreatePaymentProfile;
import com.sellano.android.racingjunk.adapter.PaymentsAdapter;
import com.sellano.android.racingjunk.api.Callback;
import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestFactory;
import com.sellano.android.racingjunk.api.ServerResponse;
import com.sellano.android.racingjunk.data.PaymentProfile;
import com.sellano.android.racingjunk.styler.PaymentsStyler;
import com.sellano.android.racingjunk.util.Logger;
import com.sellano.android.racingjunk.view.DynamicListView;

import java.util.List;

public class PaymentProfilesFragment extends RacingJunkFragment {
    private PaymentsAdapter adapter;
    /**
     * Set only by the fetch callback, and read by fillData.
     */
    private List<PaymentProfile> paymentProfiles;
	private DynamicListView<PaymentProfile> listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_profiles, null);
		listView = (DynamicListView<PaymentProfile>) view.findViewById(android.R.id.list);
		// The fetch starts before onActivityCreated creates the adapter. fillData needs the
		// adapter, so the success callback has to run after onActivityCreated.
		doGetPaymentProfiles();
        return view;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		PaymentsStyler styler = new PaymentsStyler(getActivity());
		styler.setOnClickListener(paymentsOnClickListener);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        adapter = new PaymentsAdapter(styler);
        listView.setAdapter(adapter);
	}

    /**
     * Shows the last fetched profiles. It must run after onActivityCreated has set adapter.
     */
    public void fillData() {
        adapter.setItems(paymentProfiles);
    }

	private PaymentsStyler.OnClickListener paymentsOnClickListener = new PaymentsStyler.OnClickListener() {

		@Override
		public void onItemClick(PaymentProfile paymentProfile) {
			// A row tap returns that profile's id right away, with no confirmation step.
			returnPaymentProfile(paymentProfile.getId());
		}

		@Override
		public void onClickEnabled(PaymentProfile paymentProfile, boolean enabled) {
		}
	};

	/**
	 * Ends this screen. The caller receives RESULT_OK with the chosen id as a long under
	 * "payment_profile_id".
	 */
	private void returnPaymentProfile(long paymentProfileId) {
        Logger.d(this, "Selected payment profile id: " + paymentProfileId);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("payment_profile_id", paymentProfileId);
        getActivity().setResult(Activity.RESULT_OK, returnIntent);
        getActivity().finish();
	}

    @Override
    public void onClickView(View v) {
        switch (v.getId()) {
        // Opens the same create screen with the same request code 1003 as doCreatePaymentProfile,
        // so both paths end in onActivityResult.
        case R.id.buttonAddPaymentProfile:
        	Intent intent = new Intent(getActivity(), CreatePaymentProfile.class);
			startActivityForResult(intent, 1003);
            break;
        }
    }

    private void doCreatePaymentProfile() {
    	Intent intent = new Intent(getActivity(), CreatePaymentProfile.class);
		startActivityForResult(intent, 1003);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // Only code 1003 is handled. A newly created profile is returned as if the user had picked
        // it. If the extra is missing, -1 is returned. On RESULT_OK, data must be non-null.
        case 1003:
            if (resultCode == Activity.RESULT_OK) {
                long paymentProfileId = data.getLongExtra("payment_profile_id", -1);
                returnPaymentProfile(paymentProfileId);
            }
        }
    }

    private void doGetPaymentProfiles() {
        ServerRequestFactory factory = new ServerRequestFactory();
        ServerRequest<List<PaymentProfile>> request = factory.makeGetPaymentProfileRequest();

		doApiCall(new Callback<List<PaymentProfile>>() {

			@Override
			public void onSuccess(String requestId, ServerResponse<List<PaymentProfile>> response) {
				if (isActive()) {
					paymentProfiles = response.getResultData();
                    // With no saved profiles the list is never filled, and the user goes straight
                    // to creating one.
                    if (paymentProfiles.isEmpty()) {
                        doCreatePaymentProfile();
                    } else {
                        fillData();
                    }
                }
			}

			@Override
			public void onError(String requestId, List<ServerResponse.ResultError> errors) {
				showResponseErrorsDialog(errors);
			}
		}, request, true);
    }

}
