package com.sellano.android.racingjunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.sellano.android.racingjunk.activity.Home;
import com.sellano.android.racingjunk.activity.Login;
import com.sellano.android.racingjunk.dialog.ResponseErrorDialogFragment;
import com.sellano.android.racingjunk.util.PersistenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J2 log in, J3 register, J5 log out. */
public class AccountTest extends AppTestCase {

	@Test
	public void loginStoresTheSessionAndOpensHome() {
		signup("racer1", "secret99");
		Home home = loginThroughApp("racer1", "secret99");

		PersistenceManager persistence = PersistenceManager.getInstance();
		assertTrue(persistence.isLoggedIn());
		assertEquals(server.store.userByName("racer1").accessKey, persistence.getAccessKey());
		assertEquals(server.store.userByName("racer1").id, persistence.getLoggedInUserId());
		assertNotNull(home);
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		signup("racer2", "secret99");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.text_username, "racer2");
		type(login, R.id.text_password, "wrong");
		click(login, R.id.button_login);
		waitUntil(() -> login.getSupportFragmentManager().findFragmentByTag("error_dialog") != null);

		ResponseErrorDialogFragment dialog = (ResponseErrorDialogFragment) login.getSupportFragmentManager().findFragmentByTag("error_dialog");
		TextView message = (TextView) ((AlertDialog) dialog.getDialog()).findViewById(android.R.id.message);
		assertTrue(message.getText().toString().length() > 1);
		assertFalse(login.isFinishing());
		assertFalse(PersistenceManager.getInstance().isLoggedIn());
	}
}
