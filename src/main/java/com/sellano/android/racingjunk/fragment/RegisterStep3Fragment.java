/*
 * Offers a membership upgrade after signup. When its view is created it fetches the upgrade
 * products and stores them through PersistenceManager. It then looks up two products by SKU and
 * labels the one-month and one-year buttons with their prices and the yearly saving. Choosing a
 * plan records the product id in mProductId and shows a confirmation dialog. The payment result
 * comes back through onActivityResult with either a saved payment profile id or new card data, and
 * is sent as an upgrade request. mProductId and userData are saved in the instance state, so that
 * a recreated fragment can still finish the upgrade. A successful upgrade or a skip saves the
 * user, opens the home screen and finishes the activity.
 */
package com.sellano.android.racingjunk.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.api.Callback;
import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestFactory;
import com.sellano.android.racingjunk.api.ServerResponse;
import com.sellano.android.racingjunk.data.PaymentProfile;
import com.sellano.android.racingjunk.data.Upgrade;
import com.sellano.android.racingjunk.data.User;
import com.sellano.android.racingjunk.dialog.ConfirmDialogFragment;
import com.sellano.android.racingjunk.util.Formatter;
import com.sellano.android.racingjunk.util.Navigator;
import com.sellano.android.racingjunk.util.PersistenceManager;

import java.util.List;

public class RegisterStep3Fragment extends RacingJunkFragment implements android.view.View.OnClickListener{
	
	private Button buttonOneMonth;
	private Button buttonOneYear;
	private Button buttonSkipForLater;
	private User userData;
	private PersistenceManager persistenceManager;
	private Upgrade oneYearUpgrade;
	private Upgrade oneMonthUpgrade;
	/**
	 * Zero until a plan button is pressed; doUpgradeAccount sends this id along with the payment
	 * data.
	 */
	private long mProductId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		persistenceManager = PersistenceManager.getInstance();
		// A recreated screen (rotation, or a process restarted while the payment screen is open)
		// gets back the product chosen and the user data, which the activity does not set again.
		if (savedInstanceState != null) {
			mProductId = savedInstanceState.getLong("product_id");
			userData = (User) savedInstanceState.getSerializable("user_data");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("product_id", mProductId);
		outState.putSerializable("user_data", userData);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_register_step3, null);
		
		buttonOneMonth  = (Button) view.findViewById(R.id.button_oneMonth);
		buttonOneYear = (Button) view.findViewById(R.id.button_oneYear);
		buttonSkipForLater = (Button) view.findViewById(R.id.button_skipforLaterMembership);
		
		buttonOneMonth.setOnClickListener(this);
		buttonOneYear.setOnClickListener(this);
		buttonSkipForLater.setOnClickListener(this);

		// Starts a new product request every time the view is created, including after recreation.
		doGetMembershipUpgradeProducts();
		
		return view;
	}
	
	public void setUserData(User userData){
		this.userData = userData;
	}

	@Override
	public void onClickView(View v) {
		
	}

	/**
	 * Finishing the activity after opening home keeps Back from returning to the registration
	 * steps.
	 */
	public void doSkipAndShowHome(){
		
		PersistenceManager.getInstance().saveUserData(userData);
		Navigator.showHomeView(getActivity());
		getActivity().finish();
		
	}
	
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
					// Only the Skip button goes home; Cancel leaves the user on this screen.
					doSkipAndShowHome();
					break;

				default:
					break;
				}
			}
		},
		false);
		confirmDialogFragment.show(getActivity().getSupportFragmentManager(), "skip_to_proceed_dialog");
	}

	protected void onMembershipOneMonthUpgrade(boolean isSuccessful,
			User userData, List<ServerResponse.ResultError> errors) {

		// Success goes home like a skip, and failure lists the server errors.
		if (isSuccessful) {
			doSkipAndShowHome();
		} else {
			showResponseErrorsDialog(errors);
		}

	}
	
	protected void onMembershipOneYearUpgrade(boolean isSuccessful,
			User userData, List<ServerResponse.ResultError> errors) {

		if (isSuccessful) {
			doSkipAndShowHome();
			getActivity().finish();
		} else {
			showResponseErrorsDialog(errors);
		}

	}

	public void onBackPressed(){
		showSkipToProceedDialog();
	}

	protected void doGetMembershipUpgradeProducts() {
		ServerRequest<List<Upgrade>> listMembershipUpgradeProductsRequest = new ServerRequestFactory().makeListMembershipUpgradeProductsRequest();
		doApiCall(new Callback<List<Upgrade>>() {

			@Override
			public void onSuccess(String requestId, ServerResponse<List<Upgrade>> response) {
				List<Upgrade> upgradeProducts = response.getResultData();
				// The list is stored first, so the lookups by SKU that follow read the fresh
				// products.
				persistenceManager.saveMembershipProducts(upgradeProducts);
				
				oneYearUpgrade = persistenceManager.getMembershipProductBySku("MUY2-I");
				oneMonthUpgrade= persistenceManager.getMembershipProductBySku("MUM2-I");
				
				// The product fields are set even when the fragment is inactive, but the buttons
				// are only labelled while it is active.
				if (isActive()) {
					setUpgradePrices();
				}
			}

			@Override
			public void onError(String requestId, List<ServerResponse.ResultError> errors) {
				showResponseErrorsDialog(errors);
			}
		}, listMembershipUpgradeProductsRequest, true);
	}
	
	/**
	 * Reads both products from PersistenceManager again. A button is enabled only when its product
	 * is found; a missing product leaves that button's label empty.
	 */
	protected void setUpgradePrices() {
		
		Upgrade oneYearUpgrade = persistenceManager.getMembershipProductBySku("MUY2-I");
		Upgrade oneMonthUpgrade = persistenceManager.getMembershipProductBySku("MUM2-I");

		String oneMonthTextPriceFormat = "";
		if (oneMonthUpgrade != null) {
			oneMonthTextPriceFormat = getString(R.string.oneMonth_price, Formatter.formatPrice(oneMonthUpgrade.getPrice()));
			buttonOneMonth.setEnabled(true);
		}
		
		buttonOneMonth.setText(oneMonthTextPriceFormat);

		String oneYearTextPriceFormat = "";
		double price = 0;
		
		if (oneYearUpgrade != null) {
			oneYearTextPriceFormat = getString(R.string.oneYear_price, Formatter.formatPrice(oneYearUpgrade.getPrice()));
			buttonOneYear.setEnabled(true);
		}
		
		if (oneYearUpgrade != null && oneMonthUpgrade != null) {
			// The saving is twelve monthly prices minus the yearly price, rounded up: for 9.99 a
			// month and 99 a year, 119.88 - 99 = 20.88 becomes 21. If either product is missing,
			// the saving shown stays 0.
			price = Math.ceil(oneMonthUpgrade.getPrice() * 12 - oneYearUpgrade.getPrice());
		}
			
		String htmlPrice = "<b>" + oneYearTextPriceFormat + "</b> <br /> <small>"
				+ getResources().getString(R.string.save_price, Formatter.formatPrice(price)) + "</small>";

		buttonOneYear.setText(Html.fromHtml(htmlPrice));
	}
	
	public void doOneMonthMembershipUpgrade(){
		// The id is stored before the dialog so that onActivityResult, which may run later in a
		// recreated fragment, knows which product was chosen.
		mProductId = oneMonthUpgrade.getId();
		showConfirmOneMonthMembershipUpgradeDialog();
	}
	
	public void doOneYearMembershipUpgrade(){
		mProductId = oneYearUpgrade.getId();
		showConfirmOneYearMembershipUpgradeDialog();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 1002: saved card selected, 1004: new card entered
		if (requestCode == 1002 
				&& resultCode == Activity.RESULT_OK) {
			// A missing extra yields -1, which fails the positive check in doUpgradeAccount, so no
			// request is sent.
			long paymentProfileId = data.getLongExtra("payment_profile_id", -1);
			
			doUpgradeAccount(mProductId, paymentProfileId, null);

		} else if (requestCode == 1004 
				&& resultCode == Activity.RESULT_OK) {
			
			PaymentProfile paymentProfile = (PaymentProfile) data.getSerializableExtra("card_payment_data");
			// Passing 0 as the profile id sends the request down the new-card branch of
			// doUpgradeAccount.
			doUpgradeAccount(mProductId, 0, paymentProfile);
		}
	}
	
	private void doUpgradeAccount(long productId, long paymentProfileId, PaymentProfile paymentProfile) {
		
		ServerRequest<Boolean> upgradeAccountRequest;
		// A positive saved-profile id takes priority over card data; with neither, no request is
		// sent.
		if (paymentProfileId > 0) {
			upgradeAccountRequest = new ServerRequestFactory().makeUpgradeAccountRequest(productId, paymentProfileId);
			
		} else if (paymentProfile != null) {
			upgradeAccountRequest = new ServerRequestFactory().makeUpgradeAccountRequest(productId, paymentProfile);
			
		} else {
			return;
		}
		
		doApiCall(new Callback<Boolean>() {
			@Override
			public void onSuccess(String requestId, ServerResponse<Boolean> response) {
				// Only an active fragment shows the toast and moves on to the home screen.
				if (isActive()) {
					showToastMessage(getString(R.string.message_upgrade_account_successful));
					doSkipAndShowHome();
				}
			}
			
			@Override
			public void onError(String requestId, List<ServerResponse.ResultError> errors) {
				showResponseErrorsDialog(errors);
			}		
		}, upgradeAccountRequest, true);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.button_oneMonth:
			doOneMonthMembershipUpgrade();
			break;
			
		case R.id.button_oneYear:
			doOneYearMembershipUpgrade();
			break;
			
		// This button goes home without the confirmation dialog that Back shows.
		case R.id.button_skipforLaterMembership:
			doSkipAndShowHome();
			break;
		}
	}
}
