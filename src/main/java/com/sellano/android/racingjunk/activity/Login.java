/*
 * Hosts the LoginFragment full-screen without a title bar and forwards any ad, message and
 * push-notification flag from the launching intent to it. On the app's first run it also asks
 * whether push notifications are allowed and stores the answer through PersistenceManager.
 */
package com.sellano.android.racingjunk.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.data.Message;
import com.sellano.android.racingjunk.dialog.ConfirmDialogFragment;
import com.sellano.android.racingjunk.fragment.LoginFragment;
import com.sellano.android.racingjunk.util.PersistenceManager;

public class Login extends FragmentActivity {
	private PersistenceManager persistenceManager;
	private Ad ad;
	private Message message;
	private LoginFragment fragment;
	private boolean isFromPushNotification = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before content is added, so this comes right after
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		persistenceManager = PersistenceManager.getInstance();

		Bundle extras = getIntent().getExtras();
		// With no extras, ad and message stay null and the flag stays false; these defaults are
		// still placed in the fragment arguments.
		if (extras != null) {
			ad = (Ad) getIntent().getSerializableExtra("ad");
			message = (Message) getIntent().getSerializableExtra("message");
			isFromPushNotification = getIntent().getBooleanExtra("FromPushNotification", false);
		}

		// A fragment restored after a recreation is kept, so only a first start adds a new one.
		fragment = (LoginFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment == null) {
			fragment = new LoginFragment();
			Bundle args = new Bundle();
			args.putSerializable("ad", ad);
			args.putSerializable("message", message);
			args.putBoolean("FromPushNotification", isFromPushNotification);

			fragment.setArguments(args);

			FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
			tr.replace(android.R.id.content, fragment);
			tr.commit();
		}

		checkAllowPushNotifications();
	}

	private void checkAllowPushNotifications() {

		// Shown only while the first-run flag is set, and any button press clears it, so the
		// question is asked once.
		if (persistenceManager.isAppFirstRun()) {
			ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance(
					R.string.title_allow_notifications, R.string.message_allow_notifications,
					R.string.button_ok, R.string.button_dont_allow,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							persistenceManager.setAppFirstRun(false);
							dialog.dismiss();
							// Only the two buttons change the stored setting; any other which
							// value leaves it as it was.
							switch (which) {
								case DialogInterface.BUTTON_NEGATIVE:
									persistenceManager.setAllowPushNotifications(false);
									break;

								case DialogInterface.BUTTON_POSITIVE:
									persistenceManager.setAllowPushNotifications(true);
									break;
							}
						}
					}, false);
			dialogFragment.show(getSupportFragmentManager(), "confirm_push_notifications_dialog");
		}
	}

	public void onClickView(View view) {
		// Relies on the LoginFragment created in onCreate.
		fragment.onClickView(view);
	}
}
