/*
 * Checks that the first launch of Login asks about push notifications and keeps the login button
 * disabled meanwhile, that a positive answer is stored and clears the first-run flag, and that a
 * second launch asks nothing.
 */
package com.sellano.android.racingjunk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.sellano.android.racingjunk.activity.Login;
import com.sellano.android.racingjunk.dialog.ConfirmDialogFragment;
import com.sellano.android.racingjunk.util.PersistenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher opens Login, and only the first start asks about push notifications. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartAsksAboutPushOnceAndStoresTheAnswer() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// Runs work posted to the main looper so the dialog fragment is added before it is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(login.findViewById(R.id.button_login));
		assertFalse(login.findViewById(R.id.button_login).isEnabled());

		ConfirmDialogFragment question = (ConfirmDialogFragment) login.getSupportFragmentManager()
				.findFragmentByTag("confirm_push_notifications_dialog");
		assertNotNull(question);
		((AlertDialog) question.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the click's posted work finish before the stored answer is read.
		shadowOf(Looper.getMainLooper()).idle();

		PersistenceManager persistence = PersistenceManager.getInstance();
		assertTrue(persistence.isAllowPushNotifications());
		assertFalse(persistence.isAppFirstRun());

		// The second launch reads the same PersistenceManager instance, whose cleared first-run
		// flag means no dialog is added.
		Login again = Robolectric.buildActivity(Login.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(again.getSupportFragmentManager().findFragmentByTag("confirm_push_notifications_dialog"));
	}
}
