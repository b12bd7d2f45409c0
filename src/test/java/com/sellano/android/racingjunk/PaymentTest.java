/*
 * Drives the membership purchase and the payment-card screens through the real activities under
 * Robolectric, checking each step against the stub server's store. Each test signs up and logs in,
 * then walks the UI. The month button opens a confirm dialog, and its positive button starts
 * either the saved-card picker or the card data screen, depending on cim_active. Results travel
 * between activities only when the test hands them over with receiveResult, always innermost
 * screen first. The field started is the one piece of shared state: next sets it, so a caller must
 * copy it before the following next call replaces it.
 */
package com.sellano.android.racingjunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sellano.android.racingjunk.activity.CreatePaymentProfile;
import com.sellano.android.racingjunk.activity.Home;
import com.sellano.android.racingjunk.activity.PaymentProfiles;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.Store;

/** Membership purchase, payment cards. */
public class PaymentTest extends AppTestCase {
	/**
	 * Intent from the most recent next call; receiveResult must be given this exact intent, so it
	 * is copied into a local before another next overwrites it.
	 */
	private Intent started;

	@Test
	public void buyingAMonthIsDeclinedUnpaidAndRaisesTheLevelWhenPaid() {
		signup("buyer1", "secret99");
		Home home = loginThroughApp("buyer1", "secret99");
		drawerRow(home, 3); // account
		Button month = (Button) home.findViewById(R.id.buttonOneMonthPrice);
		// Price and enablement arrive asynchronously; waiting for both ensures the later click
		// reaches a confirm dialog that already quotes 9.99.
		waitUntil(() -> month.isEnabled() && month.getText().toString().contains("9.99"));

		// Unpaid: a new card is entered through the picker (no saved cards yet) and declined.
		PaymentProfiles picker = confirmMonthPurchase(home, month, PaymentProfiles.class);
		// Kept now because the next call below replaces started with the card screen's intent.
		Intent pickIntent = started;
		// With no saved cards the picker opens the card screen by itself, so the test waits for
		// that launch instead of tapping anything.
		waitUntil(() -> shadowOf(picker).peekNextStartedActivity() != null);
		CreatePaymentProfile create = next(picker, CreatePaymentProfile.class);
		Intent addIntent = started;
		enterCard(create, "4111111111111111");
		enterBilling(create);
		waitUntil(create::isFinishing);
		// The card screen's result goes to the picker first; only after the picker finishes can
		// its own result be passed to Home.
		shadowOf(picker).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(create).getResultIntent());
		idle();
		assertTrue(picker.isFinishing());
		shadowOf(home).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		waitUntil(() -> dialog(home, "error_dialog") != null);
		assertTrue(message(dialog(home, "error_dialog")).contains("Error processing payment"));
		Store.User user = server.store.userByName("buyer1");
		// The declined charge is still recorded as one transaction, while the level stays basic.
		assertEquals(1, server.store.transactions.size());
		assertEquals("basic", user.membershipLevelType);
		((AlertDialog) dialog(home, "error_dialog").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// Paid: the saved card is picked and the account view shows the product's level.
		server.setBilling((userId, amount, description) -> true);
		// The card saved in the first round is listed now, so the picker does not open the card
		// screen.
		PaymentProfiles picker2 = confirmMonthPurchase(home, month, PaymentProfiles.class);
		ListView cards = (ListView) picker2.findViewById(android.R.id.list);
		waitUntil(() -> cards.getChildCount() == 1);
		cards.getChildAt(0).findViewById(R.id.payment).performClick();
		idle();
		// started here is the picker intent set by the next call inside confirmMonthPurchase.
		shadowOf(home).receiveResult(started, Activity.RESULT_OK, shadowOf(picker2).getResultIntent());
		TextView level = (TextView) home.findViewById(R.id.textUserLevelValue);
		waitUntil(() -> level.getText().toString().equals(home.getString(R.string.text_club_member)));
		assertEquals(home.getString(R.string.message_upgrade_account_successful), ShadowToast.getTextOfLatestToast());
		assertEquals("club", user.membershipLevelType);
		// Two transactions: the declined one and this paid one.
		assertEquals(2, server.store.transactions.size());

		// A member above basic first sees the extension notice.
		month.performClick();
		// Above basic, the month button shows the extension notice and not the purchase
		// confirmation.
		idle();
		assertNotNull(dialog(home, "extension_one_month_extension_dialog"));
		assertNull(dialog(home, "confirm_one_month_purchase_dialog"));
	}

	@Test
	public void withCimOffTheCardTypedInPaysForTheMonthOnce() {
		// With cim_active off, confirming opens the card data screen directly and the picker is
		// skipped.
		server.setCimActive(false);
		signup("buyer3", "secret99");
		Home home = loginThroughApp("buyer3", "secret99");
		drawerRow(home, 3); // account
		Button month = (Button) home.findViewById(R.id.buttonOneMonthPrice);
		waitUntil(() -> month.isEnabled() && month.getText().toString().contains("9.99"));

		// Unpaid: the card data screen opens at once, and the card goes with the charge unsaved.
		buyMonthWithTypedCard(home, month);
		waitUntil(() -> dialog(home, "error_dialog") != null);
		assertTrue(message(dialog(home, "error_dialog")).contains("Error processing payment"));
		Store.User user = server.store.userByName("buyer3");
		assertEquals("basic", user.membershipLevelType);
		// The typed card is charged without being stored as a payment profile, even when declined.
		assertTrue(server.store.paymentProfiles.isEmpty());
		((AlertDialog) dialog(home, "error_dialog").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// Paid: the same steps raise the level.
		server.setBilling((userId, amount, description) -> true);
		buyMonthWithTypedCard(home, month);
		TextView level = (TextView) home.findViewById(R.id.textUserLevelValue);
		waitUntil(() -> level.getText().toString().equals(home.getString(R.string.text_club_member)));
		assertEquals("club", user.membershipLevelType);
		// Two transactions: the declined charge and this paid one.
		assertEquals(2, server.store.transactions.size());
	}

	@Test
	public void aCardIsCheckedSavedListedAndPicked() {
		signup("buyer2", "secret99");
		loginThroughApp("buyer2", "secret99");
		// The picker is built directly here, not reached through Home; with no saved cards it
		// launches the card screen on its own.
		PaymentProfiles picker = Robolectric.buildActivity(PaymentProfiles.class).setup().get();
		waitUntil(() -> shadowOf(picker).peekNextStartedActivity() != null);
		CreatePaymentProfile create = next(picker, CreatePaymentProfile.class);
		Intent addIntent = started;

		// A bad number turns red with the message and stays on step 1.
		enterCard(create, "4111111111111112");
		// This number differs from the accepted one only in its last digit, and the screen rejects
		// it.
		TextView error = (TextView) create.findViewById(R.id.textCardNumberErrorMsg);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(create.getString(R.string.text_card_number_error_msg), error.getText().toString());
		assertEquals(create.getResources().getColor(R.color.inputfield_error_text_color),
				((TextView) create.findViewById(R.id.edtxtCardNumber)).getCurrentTextColor());
		// A null here means the billing views are not in the layout yet, so the screen is still on
		// step 1.
		assertNull(create.findViewById(R.id.edtxtFirstname));

		// A good one is saved on the server and its id handed on as the picker's result.
		enterCard(create, "5555555555554444");
		enterBilling(create);
		waitUntil(create::isFinishing);
		// Only one profile exists, so the first key is the new card's id.
		long id = server.store.paymentProfiles.keySet().iterator().next();
		assertEquals("4444", server.store.paymentProfiles.get(id).lastFour);
		shadowOf(picker).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(create).getResultIntent());
		idle();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The -1 default makes a missing extra fail the assertion instead of matching.
		assertEquals(id, shadowOf(picker).getResultIntent().getLongExtra("payment_profile_id", -1));

		// The picker lists it by its last four, and a tap returns its id.
		PaymentProfiles picker2 = Robolectric.buildActivity(PaymentProfiles.class).setup().get();
		ListView cards = (ListView) picker2.findViewById(android.R.id.list);
		waitUntil(() -> cards.getChildCount() == 1);
		assertEquals("ending in 4444",
				((TextView) cards.getChildAt(0).findViewById(R.id.text_card_number)).getText().toString());
		cards.getChildAt(0).findViewById(R.id.payment).performClick();
		idle();
		assertTrue(picker2.isFinishing());
		assertEquals(id, shadowOf(picker2).getResultIntent().getLongExtra("payment_profile_id", -1));
	}

	@Test
	public void aRestoredCardScreenStillSavesTheCard() {
		signup("buyer2", "secret99");
		loginThroughApp("buyer2", "secret99");
		PaymentProfiles picker = Robolectric.buildActivity(PaymentProfiles.class).setup().get();
		waitUntil(() -> shadowOf(picker).peekNextStartedActivity() != null);
		// The card screen goes through restore before any input, and saving must still reach the
		// server.
		CreatePaymentProfile create = restore(next(picker, CreatePaymentProfile.class));
		enterCard(create, "5555555555554444");
		enterBilling(create);
		waitUntil(create::isFinishing);
		assertEquals("4444", server.store.paymentProfiles.values().iterator().next().lastFour);
	}

	/** Taps the month price, confirms, and returns the one payment screen opened after cim_active. */
	private <T extends Activity> T confirmMonthPurchase(Home home, Button month, Class<T> screen) {
		month.performClick();
		idle();
		DialogFragment confirm = dialog(home, "confirm_one_month_purchase_dialog");
		// The confirm dialog must quote the same price the button showed.
		assertTrue(message(confirm).contains("9.99"));
		((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The launch can follow asynchronous work after the click, so it is awaited.
		waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		return next(home, screen);
	}

	/** Buys the month with a card typed into the card data screen, which opens when cim_active is off. */
	private void buyMonthWithTypedCard(Home home, Button month) {
		CreatePaymentProfile card = confirmMonthPurchase(home, month, CreatePaymentProfile.class);
		enterCard(card, "4111111111111111");
		enterBilling(card);
		waitUntil(card::isFinishing);
		shadowOf(home).receiveResult(started, Activity.RESULT_OK, shadowOf(card).getResultIntent());
	}

	/** Starts the one screen that the given one opened (a second one stacked would fail). */
	private <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the intent; the peek below then proves nothing else was
		// started.
		started = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		assertNull(shadowOf(from).peekNextStartedActivity());
		// The activity is built from the very intent that was started, so its extras reach it.
		return start(type, started);
	}

	/**
	 * Fills step 1 of the card screen and presses Continue; whether step 2 appears depends only on
	 * the number passed in.
	 */
	private static void enterCard(CreatePaymentProfile create, String number) {
		type(create, R.id.edtxtCardNumber, number);
		type(create, R.id.edtxtNameonCard, "Pat Racer");
		type(create, R.id.edtxtCSCorCVCNumber, "123");
		((Spinner) create.findViewById(R.id.spinnerMonth)).setSelection(7);
		((Spinner) create.findViewById(R.id.spinnerYear)).setSelection(2);
		// Lets the spinner selections settle before Continue reads them.
		idle();
		click(create, R.id.buttonContinue);
	}

	private static void enterBilling(CreatePaymentProfile create) {
		// Fails early if the card step was not accepted, since the billing fields exist only on
		// step 2.
		assertNotNull(create.findViewById(R.id.edtxtFirstname));
		type(create, R.id.edtxtFirstname, "Pat");
		type(create, R.id.edtxtLastname, "Racer");
		type(create, R.id.edtxtAddress1, "1 Main St");
		type(create, R.id.edtxtCity, "Fresno");
		type(create, R.id.edtxtState, "CA");
		type(create, R.id.edtxtZipcode, "93701");
		click(create, R.id.button_save);
	}

}
