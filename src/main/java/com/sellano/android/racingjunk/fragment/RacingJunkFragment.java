/*
 * A base class for screens: it runs server requests on background tasks with an optional progress
 * dialog, passes their results to a caller's callback only while the fragment is resumed, and
 * reports failures with toasts or error dialogs. It also drives the membership purchase flow,
 * which picks an extension or an upgrade confirmation by membership level and then asks the server
 * whether CIM is active to choose the next activity. It registers the device for push messages and
 * sends screen views to analytics. The isActive flag, set in onResume and cleared in onPause, is
 * the shared state that decides whether results and error dialogs reach the screen.
 */
package com.sellano.android.racingjunk.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.RacingJunkApplication;
import com.sellano.android.racingjunk.RjConstants;
import com.sellano.android.racingjunk.activity.CreatePaymentProfile;
import com.sellano.android.racingjunk.activity.PaymentProfiles;
import com.sellano.android.racingjunk.api.ApiCallAsyncTask;
import com.sellano.android.racingjunk.api.Callback;
import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestFactory;
import com.sellano.android.racingjunk.api.ServerResponse;
import com.sellano.android.racingjunk.data.PaymentProfile;
import com.sellano.android.racingjunk.data.Upgrade;
import com.sellano.android.racingjunk.data.User;
import com.sellano.android.racingjunk.dialog.ConfirmDialogFragment;
import com.sellano.android.racingjunk.dialog.ProgressDialogFragment;
import com.sellano.android.racingjunk.dialog.PurchaseExtensionDialogFragment;
import com.sellano.android.racingjunk.dialog.ResponseErrorDialogFragment;
import com.sellano.android.racingjunk.util.DeviceHelper;
import com.sellano.android.racingjunk.util.Formatter;
import com.sellano.android.racingjunk.util.Logger;
import com.sellano.android.racingjunk.util.PersistenceManager;

import java.io.IOException;
import java.util.List;

/**
 * Subclasses must implement onClickView, and they see the RjConstants constants without
 * qualification because this class implements that interface.
 */
public abstract class RacingJunkFragment extends Fragment implements RjConstants {

    /**
     * Passed as the request code to the Play Services error dialog, so the resolution result comes
     * back to the activity with this value.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Filled lazily by dipToPixels on its first call and reused afterwards.
     */
    private DisplayMetrics metrics = null;
    private PersistenceManager persistenceManager;
    /**
     * True only between onResume and onPause; the asynchronous callbacks check it so they do not
     * touch the UI of a paused fragment.
     */
    private boolean isActive;

    /**
     * Performs an Api call.
     *
     * @param callback   - The callback result listener
     * @param request    - The server request
     * @param showProgressDialog - show a progress dialog while performing the call
     */
    public void doApiCall(final Callback<?> callback,
                          final ServerRequest<?> request,
                          final boolean showProgressDialog) {

        // Rejected up front because the task below calls the callback directly on success and on
        // error.
        if (callback == null) {
            throw new IllegalArgumentException("Callback argument cannot be null!");
        }

        // With no active network the request is never sent and the callback is never called; the
        // caller gets nothing back, and the user only sees a toast.
        if (!isNetworkConnected()) {
            showToastMessage(getString(R.string.error_no_network_connection));
        } else {
            // Created even when it will not be shown, because it is registered as the task's
            // dismiss source below.
            final ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance();

            ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(request) {


                @Override
                public void onPreExecute() {
                    if (showProgressDialog) {
                        // The tag is built from the request id, so requests with different ids get
                        // distinct fragment tags.
                        progressDialog.show(getActivity().getSupportFragmentManager(), request.getId() + "_progress_dialog");
                    }
                }

                @Override
                protected void onPostExecute() {
                    // The isShowing check skips a dialog that was never shown;
                    // dismissAllowingStateLoss is used because this can run after the activity has
                    // saved its state.
                    if (showProgressDialog && progressDialog.isShowing()) {
                        progressDialog.dismissAllowingStateLoss();
                    }
                }

                @Override
                protected void onSuccess(ServerResponse response) {
                    // Results that arrive after onPause are dropped, not queued, so the callback
                    // never sees them.
                    if (RacingJunkFragment.this.isActive()) {
                        callback.onSuccess(requestId, response);
                    }
                }

                @Override
                protected void onError(List resultErrors) {
                    if (RacingJunkFragment.this.isActive()) {
                        callback.onError(requestId, resultErrors);
                    }
                }

                @Override
                protected void onFail(ServerResponse response) {
                    if (RacingJunkFragment.this.isActive()) {
                        // A failed request never reaches the callback; the user gets a generic
                        // error dialog that includes the response's reason phrase.
                        showErrorDialog(getString(R.string.error_server_request, response.getReasonPhrase()));
                    }
                }
            };
            // The task itself listens for the progress dialog being dismissed.
            progressDialog.setOnDismissListener(apiCallAsyncTask);
            apiCallAsyncTask.execute(request);
        }
    }

    protected void showResponseErrorsDialog(List<ServerResponse.ResultError> errors) {
        showResponseErrorsDialog(errors, false);
    }

    /**
     * Each error's message is appended with a trailing newline, so errors "A" and "B" give
     * "A\nB\n"; an empty list gives an empty message.
     */
    protected void showResponseErrorsDialog(List<ServerResponse.ResultError> errors, boolean exitOnDismiss) {
        StringBuilder sb = new StringBuilder();
        for (ServerResponse.ResultError error : errors) {
            sb.append(error.getErrorMessage()).append("\n");
        }

        showErrorDialog(sb.toString(), exitOnDismiss);
    }


    public void showErrorDialog(String errorMessage) {
        showErrorDialog(errorMessage, false);
    }

    protected void showErrorDialog(String errorMessage, final boolean exitOnDismiss) {
        // While the fragment is paused the error is silently dropped.
        if (isActive()) {
            ResponseErrorDialogFragment dialogFragment = ResponseErrorDialogFragment.newInstance(errorMessage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (exitOnDismiss) {
                        getActivity().finish();
                    }
                }
            });
            // Made non-cancelable so that Back cannot close it without finishing the activity; the
            // button is the only way out.
            if(exitOnDismiss) {
                dialogFragment.setCancelable(false);
            }
            dialogFragment.show(getActivity().getSupportFragmentManager(), "error_dialog");
        }
    }

    /**
     * Multiplies by the screen density and truncates toward zero: at density 1.5, 10.3 dip gives
     * 15.45, returned as 15.
     */
    protected int dipToPixels(float dipValue) {
        if (metrics == null) {
            metrics = getActivity().getResources().getDisplayMetrics();
        }
        return (int) (metrics.density * dipValue);
    }


    protected boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Reports connected whenever the system returns an active network.
        return networkInfo != null;
    }

    protected void showToastMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    public abstract void onClickView(View view);

    /**
     * Fetched once from the singleton and cached for later calls.
     */
    protected PersistenceManager getPersistenceManager() {
        if (persistenceManager == null) {
            persistenceManager = PersistenceManager.getInstance();
        }
        return persistenceManager;
    }

    protected void hideKeyboard(View viewWithFocus) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(viewWithFocus.getWindowToken(), 0);
    }

    protected void showConfirmCallNumberDialog(final String phoneNumber) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only the positive button places the call; any other button just closes the
                // dialog.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        DeviceHelper.callPhoneNumber(getActivity(), phoneNumber);
                        break;
                }
            }
        };

        ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance(R.string.confirm_call_phone_number,
                R.string.button_call, R.string.button_cancel, onClickListener, false);
        dialogFragment.show(getActivity().getSupportFragmentManager(), "confirm_call_phone_dialog");
    }
    
    /**
     * Any level other than exactly "basic", including a null level, goes to the extension dialog;
     * the logged-in user must not be null.
     */
    protected void onUpgradeOneYearMembership() {
    	User loggedInUser = getPersistenceManager().getLoggedInUser();

        if(! "basic".equals(loggedInUser.getMembershipLevelType() ) ) {
        	showConfirmOneYearMembershipExtensionDialog(loggedInUser);
        } else {
			showConfirmOneYearMembershipUpgradeDialog();
		}
    }
    
    protected void onUpgradeOneMonthMembership() {
    	User loggedInUser = getPersistenceManager().getLoggedInUser();

        if(! "basic".equals(loggedInUser.getMembershipLevelType() ) ) {
        	showConfirmOneMonthMembershipExtensionDialog(loggedInUser);
        } else {
			showConfirmOneMonthMembershipUpgradeDialog();
		}
    }
    
    public void showConfirmOneMonthMembershipUpgradeDialog() {

    	// If the product is not found, the price part of the message is empty but the dialog is
    	// still shown.
    	Upgrade oneMonthUpgrade = getPersistenceManager().getMembershipProductBySku("MUM2-I");

		String message = getString(R.string.purchaseOneMonthMembership, oneMonthUpgrade != null? Formatter.formatPrice( oneMonthUpgrade.getPrice() ) : "");
		
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // No existing profile is passed, so if CIM is inactive the card data screen
                    // opens without one.
                    startPaymentProcess(null);
                	
                    break;
                }
            }
        };

        ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance(R.string.confirmPurchase, message, R.string.button_ok, R.string.button_cancel, onClickListener, false);
        dialogFragment.show(getActivity().getSupportFragmentManager(), "confirm_one_month_purchase_dialog");
    }
    
    public void showConfirmOneYearMembershipUpgradeDialog() {

    	Upgrade oneYearUpgrade = getPersistenceManager().getMembershipProductBySku("MUY2-I");

		String message = getString(R.string.purchaseOneYearMembership, oneYearUpgrade != null? Formatter.formatPrice( oneYearUpgrade.getPrice() ) : "");
		
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    startPaymentProcess(null);
                	
                    break;
                }
            }
        };

        ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance(R.string.confirmPurchase, message, R.string.button_ok, R.string.button_cancel, onClickListener, false);
        dialogFragment.show(getActivity().getSupportFragmentManager(), "confirm_one_year_purchase_dialog");
    }
    
    /**
     * The level is capitalized only for "club" or "business" ("club" becomes "Club"), other levels
     * are shown as stored, and a null level becomes empty. Confirming leads to the purchase
     * dialog, so the user confirms twice.
     */
    private void showConfirmOneMonthMembershipExtensionDialog(User user) {

        String upgradeTo = "";
        if (user.getMembershipLevelType() != null) {
            upgradeTo = user.getMembershipLevelType();
        }

        if ("club".equals(upgradeTo)) {
            upgradeTo = upgradeTo.substring(0, 1).toUpperCase() + upgradeTo.substring(1);
        } else if ("business".equals(user.getMembershipLevelType())) {
            upgradeTo = upgradeTo.substring(0, 1).toUpperCase() + upgradeTo.substring(1);
        }

        String expiryDate = "";
        // An expiry of 0 is treated as no expiry date, and the date part of the message is left
        // empty.
        if (user.getMembershipExpiryDate() != 0) {
        	expiryDate = Formatter.formatFullDate(user.getMembershipExpiryDate());
        }
        String message = getResources().getString(R.string.extensionPurchase, upgradeTo + "", expiryDate + "");

        PurchaseExtensionDialogFragment dialogFragment = PurchaseExtensionDialogFragment.newInstance(R.string.confirmPurchase, message, R.string.button_ok, R.string.button_cancel, new DialogInterface.OnClickListener() {

		@Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
            	// Chains into the one-month purchase confirmation, which shows the price and
            	// starts payment.
            	showConfirmOneMonthMembershipUpgradeDialog();
                break;
            	}   
			}
		}, false);
        dialogFragment.show(getActivity().getSupportFragmentManager(), "extension_one_month_extension_dialog");
    }
    
    /**
     * Mirrors the one-month version but chains into the one-year purchase confirmation.
     */
    private void showConfirmOneYearMembershipExtensionDialog(User user) {

        String upgradeTo = "";
        if (user.getMembershipLevelType() != null) {
            upgradeTo = user.getMembershipLevelType();
        }

        if ("club".equals(upgradeTo)) {
            upgradeTo = upgradeTo.substring(0, 1).toUpperCase() + upgradeTo.substring(1);
        } else if ("business".equals(user.getMembershipLevelType())) {
            upgradeTo = upgradeTo.substring(0, 1).toUpperCase() + upgradeTo.substring(1);
        }

        String expiryDate = "";
        if (user.getMembershipExpiryDate() != 0) {
        	expiryDate = Formatter.formatFullDate(user.getMembershipExpiryDate());
        }
        String message = getResources().getString(R.string.extensionPurchase, upgradeTo + "", expiryDate + "");

        PurchaseExtensionDialogFragment dialogFragment = PurchaseExtensionDialogFragment.newInstance(R.string.confirmPurchase, message, R.string.button_ok, R.string.button_cancel, new DialogInterface.OnClickListener() {

		@Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
            	showConfirmOneYearMembershipUpgradeDialog();
                break;
            	}   
			}
		}, false);
        dialogFragment.show(getActivity().getSupportFragmentManager(), "extension_one_year_extension_dialog");
    }
    
    /**
     * Asks whether CIM is active: if so the profile picker is opened, if not the card data screen.
     */
    protected void startPaymentProcess(final PaymentProfile paymentProfile) {
        Logger.d(this, "startPaymentProcess() > " + paymentProfile);

        // The server's answer is a single boolean that decides which activity opens next.
        ServerRequest<Boolean> request = new ServerRequestFactory().makeCIMActiveRequest();

        doApiCall(new Callback<Boolean>() {
            @Override
            public void onSuccess(String requestId, ServerResponse<Boolean> response) {
                if (isActive()) {
                    boolean isCimActive = response.getResultData();
                    if (isCimActive) {
                        // The profile picker opens without the given profile; its result comes
                        // back to this fragment's onActivityResult with request code 1002.
                        pickPaymentProfileId();
                    } else {
                        // The card screen gets the profile, which may be null, and its result
                        // comes back with request code 1004.
                        getCardPaymentData(paymentProfile);
                    }
                }
            }

            @Override
            public void onError(String requestId, List<ServerResponse.ResultError> errors) {
                // Errors are shown in a dialog that leaves the screen open.
                showResponseErrorsDialog(errors);
            }
        }, request, true);
    }

    private void pickPaymentProfileId() {
        Intent intent = new Intent(getActivity(), PaymentProfiles.class);
        // Started from the fragment, so onActivityResult is delivered to this fragment.
        startActivityForResult(intent, 1002);
    }

    private void getCardPaymentData(PaymentProfile paymentProfile) {
        Intent intent = new Intent(getActivity(), CreatePaymentProfile.class);
        // The extra key and the action string below identify this request to the card data screen.
        intent.putExtra("card_payment_data", paymentProfile);
        intent.setAction("get_card_payment_data");
        startActivityForResult(intent, 1004);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set after the superclass call and cleared before it in onPause, so the flag is false for
        // the whole pause path.
        isActive = true;
    }

    @Override
    public void onPause() {
        isActive = false;
        super.onPause();
    }

    protected boolean isActive() {
        return isActive;
    }

    /**
     * Registration runs only when push is allowed and no registration id is stored yet; once an id
     * is stored, this method does nothing.
     */
    protected void checkPushNotifications() {
        if (getPersistenceManager().isAllowPushNotifications()) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getActivity().getApplicationContext());

            String registrationId = getPersistenceManager().getRegistrationId();
            if (TextUtils.isEmpty(registrationId)) {
                // If Play Services is missing or needs user action, registration is skipped for
                // now and tried again on a later call.
                if (checkPlayServices()) {
                    getGcmRegistrationId(gcm);
                } else {
                    Logger.i(this, "No valid Google Play Services APK found.");
                }
            }
        }
    }

    /**
     * Returns true only for SUCCESS. A recoverable error shows a resolution dialog and still
     * returns false; an unrecoverable one is logged and returns false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), PLAY_SERVICES_RESOLUTION_REQUEST);
                // Non-cancelable, so the user must act on the dialog instead of dismissing it with
                // Back.
                dialog.setCancelable(false);
                dialog.show();
            } else {
                Logger.i(this, "This device does not support Google Play Services.");
                return false;
            }
            return false;
        }
        return true;
    }

    private void getGcmRegistrationId(final GoogleCloudMessaging gcm) {
        // Registration blocks, so it runs off the main thread; onPostExecute then runs back on the
        // main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // On an IOException the empty string is returned and stored; because
                // checkPushNotifications tests for an empty id, a later call registers again.
                String registrationId = "";
                try {
                    registrationId = gcm.register("YOUR_GCM_SENDER_ID");
                    Logger.d(this, "GCM registrationId-->" + registrationId);
                } catch (IOException exception) {
                    Logger.e(this, exception.getMessage());
                }

                return registrationId;
            }

            @Override
            protected void onPostExecute(String registrationId) {
                // Persist the registration ID - no need to register again.
                getPersistenceManager().setRegistrationId(registrationId);
                // Sending is skipped for an empty id, so a failed registration makes no server
                // call.
                sendRegistrationIdToServer(registrationId);
            }
        }.execute();
    }

    private void sendRegistrationIdToServer(String registrationId) {
        // Create an Api call to send the registrationId to the backend
        // Store the deviceId that is returned from the Endpoint
        if (!TextUtils.isEmpty(registrationId)) {
            ServerRequest<Integer> request = new ServerRequestFactory().makeCreateGcmDeviceRequest(registrationId);

            // Unlike doApiCall, this has no network check, no progress dialog and no isActive
            // gate, so results are handled even while the fragment is paused.
            ApiCallAsyncTask<Integer> apiCallAsyncTask = new ApiCallAsyncTask<Integer>(request) {

                @Override
                public void onPreExecute() {
                }

                @Override
                protected void onPostExecute() {

                }

                @Override
                protected void onSuccess(ServerResponse response) {
                    // The server's result is the device id as an Integer, which is unboxed and
                    // saved.
                    int gcmDeviceId = (Integer) response.getResultData();
                    Logger.i(this, "GCM Device ID: " + gcmDeviceId);
                    getPersistenceManager().setGcmDeviceId(gcmDeviceId);
                }

                @Override
                protected void onError(List errors) {
                    Logger.e(this, "Register GCM Device ID for push notifications failed with errors: ");
                    // The raw list is cast to typed errors so each code and message can be logged.
                    for (ServerResponse.ResultError error : (List<ServerResponse.ResultError>) errors) {
                        Logger.e(this, error.getErrorCode() + ": " + error.getErrorMessage());
                    }
                }

                @Override
                protected void onFail(ServerResponse response) {
                    // Failures are only logged; the stored registration id remains, so
                    // checkPushNotifications will not retry on a later call.
                    Logger.e(this, "Register GCM Device ID for push notifications failed. ");
                }
            };
            apiCallAsyncTask.setMaxTries(3);
            apiCallAsyncTask.execute(request);
        }
    }

    public void setupScreenForGoogleAnalytics(String screenName) {
        // The tracker comes from the application object, so the activity's application must be
        // that class.
        Tracker tracker = ((RacingJunkApplication) getActivity().getApplication()).getTracker();
        Logger.d(this, "Sending hit to Google Analytics: " + screenName);
        // The screen name stays set on the tracker, so this hit and later hits from the same
        // tracker carry it.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

}
