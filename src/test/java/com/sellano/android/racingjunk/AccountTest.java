/*
 * Drives the Login and Register screens and Home's drawer under Robolectric against the stub
 * server that AppTestCase starts for each test, then checks both the app's PersistenceManager
 * session and the server's store. Accounts are made straight on the server with signup, and each
 * screen is reached by clicking a button and then building the activity the previous one started
 * through startNext. Background calls are awaited with waitUntil, and dialogs are found by their
 * fragment tags and answered through press. The state in the server's store is made within each
 * test, so tests can reuse usernames.
 */
package com.sellano.android.racingjunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.sellano.android.racingjunk.activity.Home;
import com.sellano.android.racingjunk.activity.Login;
import com.sellano.android.racingjunk.activity.Register;
import com.sellano.android.racingjunk.data.NavDrawerItem;
import com.sellano.android.racingjunk.util.PersistenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.Store;

/** Log in, register, log out. */
public class AccountTest extends AppTestCase {

	@Test
	public void loginStoresTheSessionAndOpensHome() {
		// The account is made on the server first, so the login typed into the screen has a user
		// to match.
		signup("racer1", "secret99");
		Home home = loginThroughApp("racer1", "secret99");

		PersistenceManager persistence = PersistenceManager.getInstance();
		assertTrue(persistence.isLoggedIn());
		// The stored key and id must be the ones the server issued for this account, not merely
		// non-null values.
		assertEquals(server.store.userByName("racer1").accessKey, persistence.getAccessKey());
		assertEquals(server.store.userByName("racer1").id, persistence.getLoggedInUserId());
		assertNotNull(home);
	}

	@Test
	public void loginRulesAndWrongPasswordShowsTheServersMessage() {
		signup("racer2", "secret99");
		// setup() runs the activity through create, start and resume, so its views exist and
		// respond to clicks.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		View button = login.findViewById(R.id.button_login);
		// The password is typed first, so the next assertion shows the button stays disabled while
		// only the username is empty.
		type(login, R.id.text_password, "wrong");
		assertFalse("Login needs a username", button.isEnabled());
		type(login, R.id.text_username, "racer2");
		assertTrue(button.isEnabled());

		// The forgot-password link opens a browser view intent on the URL from resources rather
		// than an in-app screen.
		click(login, R.id.text_forgot_password);
		Intent forgot = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, forgot.getAction());
		assertEquals(login.getString(R.string.url_forgot_password), forgot.getDataString());

		click(login, R.id.button_login);
		// The login call runs in the background, so the test polls until the fragment tagged
		// error_dialog has been added.
		waitUntil(() -> dialog(login, "error_dialog") != null);
		// The text is the server's own message; trim() allows whitespace around it in the dialog.
		assertEquals("Invalid username or password", message(dialog(login, "error_dialog")).trim());
		// A failed login keeps the Login screen open and stores no session.
		assertFalse(login.isFinishing());
		assertFalse(PersistenceManager.getInstance().isLoggedIn());
	}

	@Test
	public void aPasswordOutsideLatin1ReachesTheServerAsTyped() {
		// Cyrillic letters have no Latin-1 encoding, so the account is made on the server with
		// exactly these characters.
		signup("racer4", "Пароль-99");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.text_username, "racer4");
		type(login, R.id.text_password, "Пароль-99");
		click(login, R.id.button_login);
		// Waiting for either outcome lets a wrongly encoded password end the wait with the error
		// dialog instead of a timeout.
		waitUntil(() -> login.isFinishing() || dialog(login, "error_dialog") != null);
		assertNull(dialog(login, "error_dialog"));
		// A matching access key shows the server accepted the password as it was typed.
		assertEquals(server.store.userByName("racer4").accessKey, PersistenceManager.getInstance().getAccessKey());
	}

	@Test
	public void registerThroughTheThreeStepsOpensHome() {
		// Register is opened from Login's create-account button, as a user would reach it.
		Register register = openRegister();
		fillStep1(register, "newracer", "newracer@mail.example");
		click(register, R.id.buttonContinue);
		ViewPager pager = (ViewPager) register.findViewById(R.id.pager);
		// Continue signs up in the background; the wait needs both the pager on page 1 and the
		// step-2 field inflated.
		waitUntil(() -> pager.getCurrentItem() == 1 && register.findViewById(R.id.edtxtFirstname) != null);

		Store.User user = server.store.userByName("newracer");
		// Step 1 alone already logs the user in, with the key the server issued.
		assertEquals(user.accessKey, PersistenceManager.getInstance().getAccessKey());
		// fillStep1 leaves the mailing check boxes alone, so both consents reach the server as
		// true.
		assertTrue(user.firstPartyEmails && user.thirdPartyEmails);

		// Step 2: the missing-field dialog lists what is empty, then signup_seller.
		type(register, R.id.edtxtFirstname, "Dale");
		// The names come in form order, with commas between, "and" before the last one and a
		// closing period.
		click(register, R.id.button_finishRegistration);
		assertEquals("Please fill out: Last name, Address, City, Zip code and Phone number.",
				message(dialog(register, "error_missing_fields_dialog")));
		// The dialog is dismissed before step 2 is filled and finished.
		press(dialog(register, "error_missing_fields_dialog"), DialogInterface.BUTTON_POSITIVE);
		finishStep2(register);
		// The confirmation appears once the step-2 call has returned, so the server's store can be
		// read after this wait.
		waitUntil(() -> dialog(register, "confirm_finish_registration_dialog") != null);
		assertEquals("Earn", user.lastName);
		assertEquals("93650", user.zipCode);
		// The country is US although finishStep2 sets no country field.
		assertEquals("US", user.country);
		press(dialog(register, "confirm_finish_registration_dialog"), DialogInterface.BUTTON_POSITIVE);

		// Step 3: the membership prices load, Skip opens Home.
		waitUntil(() -> pager.getCurrentItem() == 2 && register.findViewById(R.id.button_oneMonth) != null
				&& register.findViewById(R.id.button_oneMonth).isEnabled());
		// Skip finishes Register and starts Home, which startNext checks by class name.
		click(register, R.id.button_skipforLaterMembership);
		assertTrue(register.isFinishing());
		startNext(register, Home.class);
		// The stored logged-in user carries the first name typed on step 2.
		assertEquals("Dale", PersistenceManager.getInstance().getLoggedInUser().getFirstname());
	}

	@Test
	public void aMonthBoughtOnStep3AfterTheScreenTurnsIsTheOneChosenAndKeepsTheUser() {
		// Register gets its own controller here instead of openRegister, so the test can recreate
		// it later.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, R.id.button_create_account);
		ActivityController<Register> controller = Robolectric.buildActivity(Register.class,
				shadowOf(login).getNextStartedActivity()).setup();
		Register register = controller.get();
		fillStep1(register, "newracer", "newracer@mail.example");
		click(register, R.id.buttonContinue);
		waitUntil(() -> register.findViewById(R.id.edtxtFirstname) != null);
		type(register, R.id.edtxtFirstname, "Dale");
		finishStep2(register);
		waitUntil(() -> dialog(register, "confirm_finish_registration_dialog") != null);
		press(dialog(register, "confirm_finish_registration_dialog"), DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> register.findViewById(R.id.button_oneMonth) != null
				&& register.findViewById(R.id.button_oneMonth).isEnabled());
		click(register, R.id.button_oneMonth);
		press(dialog(register, "confirm_one_month_purchase_dialog"), DialogInterface.BUTTON_POSITIVE);
		// Confirming the purchase starts a card picker for a result; the wait polls until that
		// request is recorded.
		waitUntil(() -> shadowOf(register).peekNextStartedActivityForResult() != null);
		// The request code is kept so the result can reach the recreated activity under the same
		// code.
		int requestCode = shadowOf(register).getNextStartedActivityForResult().requestCode;

		// The screen turns while the card picker is open; then a saved card is picked and paid.
		controller.recreate();
		// After recreate() this is a new Register instance, which must still know the chosen
		// product and the logged-in user when the result arrives.
		Register turned = controller.get();
		// The saved card is made on the server through the same API a client would use, and its id
		// is what the picker hands back.
		long card = rpc("RJApi.create_payment_profile", PersistenceManager.getInstance().getAccessKey(),
				"credit_card_number", "4111111111111111", "card_code", "123", "expiration_date", "2099-01",
				"first_name", "Dale", "last_name", "Earn", "address", "1 Track Rd", "city", "Fresno",
				"state", "CA", "zip_code", "93650", "country", "US", "phone", "5551234567")
				.getAsJsonObject().get("payment_profile_id").getAsLong();
		// A billing that approves every charge, so the purchase succeeds.
		server.setBilling((userId, amount, description) -> true);
		// Delivers RESULT_OK with the card id under the earlier request code to the new instance.
		shadowOf(turned).callOnActivityResult(requestCode, Activity.RESULT_OK,
				new Intent().putExtra("payment_profile_id", card));
		waitUntil(() -> turned.isFinishing() || dialog(turned, "error_dialog") != null);
		assertNull(dialog(turned, "error_dialog"));
		// The account's level on the server becomes club after the purchase.
		assertEquals("club", server.store.userByName("newracer").membershipLevelType);
		startNext(turned, Home.class);
		assertEquals("Dale", PersistenceManager.getInstance().getLoggedInUser().getFirstname());
	}

	@Test
	public void registerStep1RefusesBadInputAndShowsFieldErrors() {
		// An account named taken exists, so the server refuses that name on step 1.
		signup("taken", "secret99");
		Register register = openRegister();
		View buttonContinue = register.findViewById(R.id.buttonContinue);
		// A malformed email disables Continue and shows the email error at once, before any server
		// call.
		fillStep1(register, "taken", "bad-email");
		assertFalse("invalid email", buttonContinue.isEnabled());
		assertEquals(View.VISIBLE, register.findViewById(R.id.textEmailErrorMsg).getVisibility());
		// Continue enables only when the email is valid, the two passwords match and no field is
		// empty; each change below flips it.
		type(register, R.id.edtxtEmail, "taken2@mail.example");
		assertTrue(buttonContinue.isEnabled());
		type(register, R.id.edtxtRetypePassword, "other99");
		assertFalse("passwords differ", buttonContinue.isEnabled());
		type(register, R.id.edtxtRetypePassword, "secret99");
		assertTrue(buttonContinue.isEnabled());
		type(register, R.id.edtxtUsername, "");
		assertFalse("a field is empty", buttonContinue.isEnabled());
		type(register, R.id.edtxtUsername, "taken");

		// The name clash is found only by the server, so the error shows after a background call,
		// and the pager stays on step 1.
		click(register, R.id.buttonContinue);
		TextView usernameError = (TextView) register.findViewById(R.id.textUsernameErrorMsg);
		waitUntil(() -> usernameError.getVisibility() == View.VISIBLE);
		assertEquals("This username is already taken", usernameError.getText().toString());
		assertEquals(0, ((ViewPager) register.findViewById(R.id.pager)).getCurrentItem());
		assertFalse(PersistenceManager.getInstance().isLoggedIn());
	}

	@Test
	public void backOnAnUntouchedRegisterFormLeavesWithoutAsking() {
		Register register = openRegister();
		register.onBackPressed();
		// idle() lets the back handling run before the checks.
		idle();
		assertNull(dialog(register, "no_confirmation_dialog"));
		assertTrue(register.isFinishing());

		// The offers box starts ticked, so unticking it counts as a change and makes back ask
		// first.
		Register changed = openRegister();
		((CheckBox) changed.findViewById(R.id.chboxSplOffers)).setChecked(false);
		changed.onBackPressed();
		idle();
		assertNotNull("an unticked box is a change", dialog(changed, "no_confirmation_dialog"));
		assertFalse(changed.isFinishing());
	}

	@Test
	public void backOnARestoredRegisterFormStillAsks() {
		Register register = openRegister();
		((CheckBox) register.findViewById(R.id.chboxSplOffers)).setChecked(false);
		// restore saves the state, destroys the screen and builds a new one from that Bundle, so
		// the unticked box must survive in the saved state for back to still ask.
		Register restored = restore(register);
		restored.onBackPressed();
		idle();
		assertNotNull(dialog(restored, "no_confirmation_dialog"));
	}

	@Test
	public void logoutFromTheDrawerEndsTheSessionAndOpensLogin() {
		signup("racer3", "secret99");
		Home home = loginThroughApp("racer3", "secret99");
		idle();
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		// Logout is the last row of the drawer adapter, checked by its title before it is tapped.
		int logout = drawer.getAdapter().getCount() - 1;
		assertEquals(home.getString(R.string.menu_logout), ((NavDrawerItem) drawer.getAdapter().getItem(logout)).getTitle());
		drawerRow(home, logout);

		// Logout finishes Home, clears both the session and the access key, and starts Login.
		assertTrue(home.isFinishing());
		assertFalse(PersistenceManager.getInstance().isLoggedIn());
		assertNull(PersistenceManager.getInstance().getAccessKey());
		startNext(home, Login.class);
	}

	/** Opens Register from the Login screen's "create account" button. */
	private Register openRegister() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, R.id.button_create_account);
		// startNext checks that the started intent targets Register before it builds the screen.
		return startNext(login, Register.class);
	}

	/**
	 * Both password fields get secret99, so they match; callers vary only the username and the
	 * email.
	 */
	private static void fillStep1(Register register, String username, String email) {
		type(register, R.id.edtxtUsername, username);
		type(register, R.id.edtxtEmail, email);
		type(register, R.id.edtxtPassword, "secret99");
		type(register, R.id.edtxtRetypePassword, "secret99");
	}


	/** Fills step 2's fields after the first name and taps finish. */
	private static void finishStep2(Register register) {
		type(register, R.id.edtxtLastname, "Earn");
		type(register, R.id.edtxtAddress1, "1 Track Rd");
		type(register, R.id.edtxtCity, "Fresno");
		type(register, R.id.edtxtZipcode, "93650");
		type(register, R.id.edtxtPhoneNumber, "5551234567");
		// The tap starts the step-2 call; callers wait for the confirm dialog before reading the
		// server.
		click(register, R.id.button_finishRegistration);
	}

	/**
	 * Clicks a dialog button, then runs the main looper so the button's handler and the dismissal
	 * take effect before the next assertion.
	 */
	private static void press(DialogFragment dialog, int which) {
		((AlertDialog) dialog.getDialog()).getButton(which).performClick();
		idle();
	}
}
