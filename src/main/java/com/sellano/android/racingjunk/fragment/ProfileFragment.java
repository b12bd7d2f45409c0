/*
 * Shows the logged-in user's account details and membership level, and offers one-month and
 * one-year membership upgrades priced from stored products. onCreateView first fills the screen
 * from the stored user and upgrade products, then reloads the account from the server. The upgrade
 * product list is requested too, but only when either stored product is missing. The price buttons
 * store the chosen product in mProductId; results under request codes 1002 (saved payment profile
 * id) and 1004 (card data) then call doUpgradeAccount with that id. A successful upgrade reloads
 * the account so the level and prices are refreshed. Changes returned from the edit screen are
 * copied into the held user and shown.
 */
package com.sellano.android.racingjunk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.RjConstants;
import com.sellano.android.racingjunk.activity.EditProfile;
import com.sellano.android.racingjunk.api.ApiCallAsyncTaskPool;
import com.sellano.android.racingjunk.api.Callback;
import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestFactory;
import com.sellano.android.racingjunk.api.ServerResponse;
import com.sellano.android.racingjunk.data.PaymentProfile;
import com.sellano.android.racingjunk.data.RjIntent;
import com.sellano.android.racingjunk.data.Upgrade;
import com.sellano.android.racingjunk.data.User;
import com.sellano.android.racingjunk.dialog.ProgressDialogFragment;
import com.sellano.android.racingjunk.util.Formatter;
import com.sellano.android.racingjunk.util.PersistenceManager;

import java.util.LinkedList;
import java.util.List;

public class ProfileFragment extends RacingJunkFragment implements RjConstants {
    private TextView textFirstNameValue;
    private TextView textLastNameValue;
    private TextView textUserNameValue;
    private TextView textPhoneNumberValue;
    private TextView textEmailValue;
    private TextView textAddressValue;
    private TextView textUserLevelValue;
    private Button buttonOneMonth;
    private Button buttonOneYear;
    private Upgrade oneYearUpgrade;
    private Upgrade oneMonthUpgrade;
    private User user;
    private ImageButton imgProfileEdit;
    /**
     * Set by a price button tap and read when the 1002 or 1004 result comes back. It is 0 until a
     * button has been tapped.
     */
    private long mProductId = 0;
    private PersistenceManager persistenceManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        persistenceManager = PersistenceManager.getInstance();

		setupScreenForGoogleAnalytics("Profile");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_profile, null);
        textFirstNameValue = (TextView) view.findViewById(R.id.textFirstNameValue);
        textLastNameValue = (TextView) view.findViewById(R.id.textLastNameValue);
        textUserNameValue = (TextView) view.findViewById(R.id.textUserNameValue);
        textPhoneNumberValue = (TextView) view.findViewById(R.id.textPhoneValue);
        textEmailValue = (TextView) view.findViewById(R.id.textEmailValue);
        textAddressValue = (TextView) view.findViewById(R.id.textAddressValue);
        textUserLevelValue = (TextView) view.findViewById(R.id.textUserLevelValue);
        imgProfileEdit = (ImageButton) view.findViewById(R.id.imgEdit);
        buttonOneMonth = (Button) view.findViewById(R.id.buttonOneMonthPrice);
        buttonOneYear = (Button) view.findViewById(R.id.buttonOneYearPrice);

        // The stored user is shown at once. doLoadData later replaces it with the server copy.
        user = PersistenceManager.getInstance().getLoggedInUser();
        if (user != null) {
            fillData(user);
        }
        // When both SKUs are already stored, the product list request is left out of the batch.
        oneYearUpgrade = persistenceManager.getMembershipProductBySku("MUY2-I");
        oneMonthUpgrade = persistenceManager.getMembershipProductBySku("MUM2-I");
        if (oneMonthUpgrade != null && oneYearUpgrade != null) {
            doLoadData(true);
        } else {
            doLoadData(false);
        }
        return view;
    }

    private void fillData(User user) {
        textFirstNameValue.setText(user.getFirstname());
        textLastNameValue.setText(user.getLastname());
        textUserNameValue.setText(user.getUsername());
        // The phone field is set only for a non-empty number. Otherwise the field keeps whatever
        // text it had.
        if (user.getPhoneNumber() != null && user.getPhoneNumber().length() > 0) {
            textPhoneNumberValue.setText(PhoneNumberUtils.formatNumber(user.getPhoneNumber()));
        }
        textEmailValue.setText(user.getEmailAddress());
        if (formatAddress(user) != null) {
        	textAddressValue.setText(formatAddress(user));
        }

        // "basic", "club" and "business" map to localized labels, and only "club" gets its own
        // color. Any other non-empty value is shown as it is in the basic color. An empty level
        // leaves the field untouched.
        String membershipLevel = user.getMembershipLevelType();
        if (!TextUtils.isEmpty(membershipLevel)) {
            textUserLevelValue.setTextColor(getResources().getColor(R.color.user_basic_font_color));
            if ("basic".equals(membershipLevel)) {
                membershipLevel = getString(R.string.text_basic_member);
            } else if ("club".equals(membershipLevel)) {
                textUserLevelValue.setTextColor(getResources().getColor(R.color.user_club_membership_font_color));
                membershipLevel = getString(R.string.text_club_member);
            } else if ("business".equals(membershipLevel)) {
                membershipLevel = getString(R.string.text_business_member);
            }

            textUserLevelValue.setText(membershipLevel);
        }
        // Prices are refreshed on every fill, so they pick up products loaded after the user.
        setUpgradePrices();
    }

    /**
     * A button is enabled only when its product exists. A missing product gives a blank label and
     * leaves the button's enabled state as it was.
     */
    private void setUpgradePrices() {
        String oneMonth = "";
        if (oneMonthUpgrade != null) {
            oneMonth = getString(R.string.oneMonth_price, Formatter.formatPrice(oneMonthUpgrade.getPrice()));
            buttonOneMonth.setEnabled(true);
        }
        buttonOneMonth.setText(oneMonth);
        String oneYear = "";
        if (oneYearUpgrade != null) {
            oneYear = getString(R.string.oneYear_price, Formatter.formatPrice(oneYearUpgrade.getPrice()));
            buttonOneYear.setEnabled(true);
        }
        buttonOneYear.setText(oneYear);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // REQUEST_EDIT_PROFILE_CODE comes from the edit screen; it copies the edited fields into the
        // held user so later edits start from them.
        if (requestCode == RjIntent.REQUEST_EDIT_PROFILE_CODE && resultCode == Activity.RESULT_OK) {
            // Only a result carrying a "user" extra updates the screen.
            if (intent != null && intent.hasExtra("user")) {
                User newUser = (User) intent.getSerializableExtra("user");
                if (newUser != null) {
                    // update entire user info
                    user.setFirstname(newUser.getFirstname());
                    user.setLastname(newUser.getLastname());
                    user.setUsername(newUser.getUsername());
                    user.setPhoneNumber(newUser.getPhoneNumber());
                    user.setEmailAddress(newUser.getEmailAddress());
                    user.setGetFirstPartyEmails(newUser.isGetFirstPartyEmails());
                    user.setGetThirdPartyEmails(newUser.isGetThirdPartyEmails());
                    user.setAddress1(newUser.getAddress1());
                    // A null address2 keeps the old value, and an empty one clears it to "".
                    if (newUser.getAddress2() != null) {
                        if (newUser.getAddress2().length() > 0) {
                            user.setAddress2(newUser.getAddress2());
                        } else {
                            // checking in case we removed the value, set it to an empty string !
                            user.setAddress2("");
                        }
                    }
                    user.setCity(newUser.getCity());
                    user.setState(newUser.getState());
                    user.setZipCode(newUser.getZipCode());
                    user.setCountry(newUser.getCountry());
                    // The display is updated straight from newUser. The membership level and the
                    // prices are not refreshed here.
                    textFirstNameValue.setText(newUser.getFirstname());
                    textLastNameValue.setText(newUser.getLastname());
                    textUserNameValue.setText(newUser.getUsername());
                    if (newUser.getPhoneNumber() != null && newUser.getPhoneNumber().length() > 0) {
                        textPhoneNumberValue.setText(PhoneNumberUtils.formatNumber(newUser.getPhoneNumber()));
                    }
                    textEmailValue.setText(newUser.getEmailAddress());
                    textAddressValue.setText(formatAddress(newUser));
                }
            }
        } else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            // A saved-profile payment carries no card data. A missing extra gives -1, which is not
            // above 0, so doUpgradeAccount returns without sending anything.
            long paymentProfileId = intent.getLongExtra("payment_profile_id", -1);
            doUpgradeAccount(mProductId, paymentProfileId, null);
        } else if (requestCode == 1004 && resultCode == Activity.RESULT_OK) {
            // A card payment passes 0 as the profile id, so doUpgradeAccount takes its card-data
            // branch.
            PaymentProfile paymentProfile = (PaymentProfile) intent.getSerializableExtra("card_payment_data");
            doUpgradeAccount(mProductId, 0, paymentProfile);
        }
    }

    /**
     * Builds one line each for address1, the optional address2, city, state, country and zip.
     * address2 is skipped when it is empty or the literal "null". For example, A1, no address2, C,
     * S, Co, Z gives "A1\nC\nS\nCo\nZ".
     */
    private String formatAddress(User user) {
        StringBuilder builder = new StringBuilder();

        builder.append(user.getAddress1());

        if (!TextUtils.isEmpty(user.getAddress2()) && user.getAddress2() != null && !user.getAddress2().equals("null")) {
            builder.append("\n").append(user.getAddress2());
        }

        builder.append("\n").append(user.getCity()).append("\n").append(user.getState()).append("\n").append(user.getCountry()).append("\n").append(user.getZipCode());

        return builder.toString();
    }

    @Override
    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.imgEdit:
                Intent intent = new Intent(getActivity(), EditProfile.class);
                // The held user goes to the edit screen. On return, onActivityResult copies the
                // edited fields back into it.
                intent.putExtra("user", user);
                startActivityForResult(intent, RjIntent.REQUEST_EDIT_PROFILE_CODE);
                break;
            case R.id.buttonOneMonthPrice:
                // The product id is stored before the handler runs, so a later 1002 or 1004 result
                // upgrades this product.
                mProductId = oneMonthUpgrade.getId();
                onUpgradeOneMonthMembership();
                break;
            case R.id.buttonOneYearPrice:
                mProductId = oneYearUpgrade.getId();
                onUpgradeOneYearMembership();
                break;
            default:
                break;
        }

    }

    /**
     * Runs the account request, plus the product list request when needed, as one pooled batch
     * behind a progress dialog. Responses are routed by request id.
     */
    private void doLoadData(boolean hasMembershipProducts) {
        ServerRequestFactory factory = new ServerRequestFactory();

        final LinkedList<ServerRequest> requests = new LinkedList<>();
        final ServerRequest viewAccount = factory.makeViewAccountRequest();
        requests.add(viewAccount);
        // Built even when it is not queued, so onSuccess can compare ids. In that case no response
        // matches it.
        final ServerRequest listMembershipUpgradeProducts = factory.makeListMembershipUpgradeProductsRequest();
        if (!hasMembershipProducts) {
            requests.add(listMembershipUpgradeProducts);
        }

        final ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance();
        final ApiCallAsyncTaskPool taskPool = new ApiCallAsyncTaskPool(getActivity(), new ApiCallAsyncTaskPool.RequestQueueCallback() {
            @Override
            public void onSuccess(String requestId, ServerResponse response) {
                if (isActive()) {
                    if (viewAccount.getId().equals(requestId)) {
                        // The server copy replaces the held user and is saved. The edit button is
                        // enabled only from this point.
                        user = (User) response.getResultData();
                        persistenceManager.saveUserData(user);
                        imgProfileEdit.setEnabled(true);
                        fillData(user);
                    } else if (listMembershipUpgradeProducts.getId().equals(requestId)) {
                        List<Upgrade> upgradeProducts
                                = (List<Upgrade>) response.getResultData();
                        // The products are saved first and then read back by SKU, so the stored
                        // copy is what sets the prices.
                        persistenceManager.saveMembershipProducts(upgradeProducts);
                        oneYearUpgrade = persistenceManager.getMembershipProductBySku("MUY2-I");
                        oneMonthUpgrade = persistenceManager.getMembershipProductBySku("MUM2-I");
                        setUpgradePrices();
                    }
                }
            }

            @Override
            public void onPreExecute() {
                progressDialog.show(getActivity().getSupportFragmentManager(), "progress_dialog");
            }

            @Override
            public void onPostExecute() {
                if (progressDialog.isShowing()) {
                    // Dismissal allows state loss, because the batch can finish after the activity
                    // has saved its state.
                    progressDialog.dismissAllowingStateLoss();
                }
            }

            @Override
            public void onFail(final String requestId, ServerResponse response) {
                if (isActive()) {
                    showErrorDialog(getString(R.string.error_server_request, response.getReasonPhrase()));
                }
            }

            @Override
            public void onError(String requestId, ServerResponse response) {
                showResponseErrorsDialog(response.getErrors());
            }
        }, true);
        // Dismissing the progress dialog notifies the task pool.
        progressDialog.setOnDismissListener(taskPool);
        taskPool.execute(requests);
    }

    private void doUpgradeAccount(long productId, long paymentProfileId, PaymentProfile paymentProfile) {
        final ServerRequest<Boolean> request;
        // A positive profile id takes precedence over card data. When neither is given, no request
        // is sent.
        if (paymentProfileId > 0) {
            request = new ServerRequestFactory().makeUpgradeAccountRequest(productId, paymentProfileId);
        } else if (paymentProfile != null) {
            request = new ServerRequestFactory().makeUpgradeAccountRequest(productId, paymentProfile);
        } else {
            // invalid parameter combination
            return;
        }

		doApiCall(new Callback<Boolean>() {
			@Override
			public void onSuccess(String requestId, ServerResponse<Boolean> response) {
				if (isActive()) {
					// A false result is ignored silently. Only true shows the toast and reloads.
					boolean success = response.getResultData().booleanValue();
					if (success) {
						showToastMessage(getString(R.string.message_upgrade_account_successful));
                        doReloadUserAccount();
					}
				}
			}

			@Override
			public void onError(String requestId, List<ServerResponse.ResultError> errors) {
				showResponseErrorsDialog(errors);
			}
		}, request, true);
    }

    /**
     * Fetches the account again after an upgrade, replaces and saves the held user, and refills
     * every field, including the membership level and the prices.
     */
    private void doReloadUserAccount() {
        ServerRequest<User> request = new ServerRequestFactory().makeViewAccountRequest();
        doApiCall(new Callback<User>() {

            @Override
            public void onSuccess(String requestId, ServerResponse<User> response) {
                if (isActive()) {
                    user = response.getResultData();
                    persistenceManager.saveUserData(user);
                    fillData(user);
                }
            }

            @Override
            public void onError(String requestId, List<ServerResponse.ResultError> errors) {
                showResponseErrorsDialog(errors);
            }

        }, request, true);
    }

}
