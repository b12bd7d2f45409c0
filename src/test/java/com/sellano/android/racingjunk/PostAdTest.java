/*
 * Runs the ad-posting wizard CreateNewAd against the stub server and checks what the store
 * receives. openWizard logs in and starts it from Home's menu; addPhotos and fillStep1 complete
 * page 0; toSteps2To4 moves through the description, preview and checkout pages. A successful
 * checkout ends in a success dialog whose positive button finishes the wizard with the posted Ad
 * as its result. Payment, gallery and sharing screens are never run: the test finds their intents
 * with started and answers them through receiveResult. Other tests cover photo choice without a
 * camera, sharing, the photo editor's output across recreation, and state kept after restore.
 */
package com.sellano.android.racingjunk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sellano.android.racingjunk.activity.CreateNewAd;
import com.sellano.android.racingjunk.activity.GalleryPicker;
import com.sellano.android.racingjunk.activity.Home;
import com.sellano.android.racingjunk.activity.PaymentProfiles;
import com.sellano.android.racingjunk.activity.PhotoEditor;
import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.data.PhotoVideo;
import com.sellano.android.racingjunk.util.Formatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import stub.Store;

/** Post an ad, upgrades at checkout, share, photo editor. */
public class PostAdTest extends AppTestCase {

	@Test
	public void postsAnAdWithItsPhotoThroughTheFourSteps() throws Exception {
		signup("seller1", "secret99");
		CreateNewAd wizard = openWizard("seller1");
		// Continue on an empty page 0 must show the mandatory-fields toast, stay on page 0 and
		// mark the title field.
		click(wizard, R.id.buttonContinue);
		assertEquals(wizard.getString(R.string.error_fill_out_mandatory_fields), ShadowToast.getTextOfLatestToast());
		assertEquals(0, page(wizard));
		assertEquals(R.drawable.edittext_mandatory_fields,
				shadowOf(wizard.findViewById(R.id.edtxtAdTitle).getBackground()).getCreatedFromResId());

		File photo = photo("car.jpg");
		addPhotos(wizard, photo);
		fillStep1(wizard);
		// The title is not typed; it is built from the chosen year, make, model and submodel.
		assertEquals("2011 Arrowline Sprint GT R", text(wizard, R.id.edtxtAdTitle));
		toSteps2To4(wizard, false, false);
		click(wizard, R.id.buttonCheckoutPostAd);
		Ad returned = finishWithSuccess(wizard);

		Store.Ad ad = server.store.ads.get(returned.getId());
		// All fields are compared as one list, so a failure shows every value at once; the last
		// entry counts the single uploaded photo.
		assertEquals(Arrays.asList("2011 Arrowline Sprint GT R", 11L, 15000.0, "Fresno", "CA", "Clean car, fresh engine",
				Arrays.asList(4), 2011, 10, 101, 1002, 1), Arrays.asList(ad.title, ad.categoryId, ad.price, ad.city,
				ad.state, ad.description, ad.paymentMethods, ad.year, ad.makeId, ad.modelId, ad.submodelId, ad.imageIds.size()));
		// The stored image must match the picked file byte for byte.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), server.store.images.get(ad.imageIds.get(0)).data);
	}

	@Test
	public void featuredUpgradeIsDeclinedThenPaidWithItsGalleryPhotos() throws Exception {
		String key = signup("seller2", "secret99");
		// Creates a saved card directly over RPC, so checkout can pay with it without going
		// through the card screens.
		long profile = rpc("RJApi.create_payment_profile", key, "credit_card_number", "4111111111111111",
				"card_code", "123", "expiration_date", "2030-12", "first_name", "Sam", "last_name", "Seller",
				"address", "1 Pit Lane", "city", "Fresno", "state", "CA", "zip_code", "93650", "country", "US",
				"phone", "5551234567").getAsJsonObject().get("payment_profile_id").getAsLong();
		CreateNewAd wizard = openWizard("seller2");
		// Checking the gallery box as a non-member adds its price to the checkout total.
		click(wizard, R.id.chbox24PhotoGallery);
		addPhotos(wizard, photo("front.jpg"), photo("back.jpg"));
		fillStep1(wizard);
		toSteps2To4(wizard, true, false);
		// The total is the sum of the two upgrade prices, 4.99 + 9.99 = 14.98, formatted the same
		// way the wizard formats it.
		assertEquals(Formatter.formatPrice(4.99 + 9.99), text(wizard, R.id.textTotalPrice));
		click(wizard, R.id.buttonCheckoutPostAd);
		payWithSavedCard(wizard, profile);

		// After the declined charge the ad exists but is not featured, and it holds only one of
		// the two photos.
		DialogFragment retry = waitForDialog(wizard, "no_confirmation_dialog");
		assertEquals(wizard.getString(R.string.error_post_ad_upgrade_failed),
				((TextView) retry.getDialog().findViewById(android.R.id.message)).getText().toString());
		Store.Ad ad = server.store.ads.values().iterator().next();
		assertEquals(0, ad.featuredUntil);
		assertEquals(1, ad.imageIds.size());

		server.setBilling((userId, amount, description) -> true);
		// The positive button retries the payment, which opens the picker again.
		button(retry, DialogInterface.BUTTON_POSITIVE);
		payWithSavedCard(wizard, profile);
		finishWithSuccess(wizard);
		// Once paid, the featured end lies in the future and the second gallery photo is stored.
		assertTrue(ad.featuredUntil > System.currentTimeMillis());
		assertTrue(ad.hasGallery);
		assertEquals(2, ad.imageIds.size());
	}

	@Test
	public void clubMemberPostsTwoGalleryPhotos() throws Exception {
		String key = signup("member1", "secret99");
		makeClubMember(key);
		CreateNewAd wizard = openWizard("member1");
		// For a club member the gallery box starts out checked, and checkout needs no payment.
		assertTrue(((CompoundButton) wizard.findViewById(R.id.chbox24PhotoGallery)).isChecked());
		addPhotos(wizard, photo("left.jpg"), photo("right.jpg"));
		fillStep1(wizard);
		toSteps2To4(wizard, false, false);
		click(wizard, R.id.buttonCheckoutPostAd);
		Ad returned = finishWithSuccess(wizard);
		assertEquals(2, server.store.ads.get(returned.getId()).imageIds.size());
	}

	@Test
	public void withoutACameraThePhotoPickedThroughTheChooserIsAdded() {
		signup("seller4", "secret99");
		CreateNewAd wizard = openWizard("seller4");
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
		// The MediaStore insert yields a content uri whose id the picked photo must carry.
		Uri uri = wizard.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// Without a camera, tapping the add tile at position 0 starts a system chooser and skips
		// photo_dialog.
		shadowOf(wizard.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		((AdapterView<?>) wizard.findViewById(android.R.id.list)).performItemClick(null, 0, -1);
		idle();
		Intent chooser = shadowOf(wizard).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		shadowOf(wizard).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
		assertEquals(1, wizard.getAdPhotos().size());
		PhotoVideo picked = wizard.getAdPhotos().get(0);
		assertEquals(ContentUris.parseId(uri), picked.getId());
		assertTrue(picked.getUrl(), picked.getUrl().matches("file:///.*/picked.*\\.jpg"));
	}

	@Test
	public void sharesTheAdsLinkOnTwitterAndFacebookStaysSignedOut() throws Exception {
		ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.PostActivity");
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "text/plain");
		send.addCategory(Intent.CATEGORY_DEFAULT);
		// Registers an activity in the Twitter package that accepts plain-text ACTION_SEND, so the
		// wizard's share intent can resolve to it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(twitter);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(twitter, send);

		signup("seller3", "secret99");
		CreateNewAd wizard = openWizard("seller3");
		fillStep1(wizard);
		toSteps2To4(wizard, false, true);
		click(wizard, R.id.buttonCheckoutPostAd);
		// With both share switches on, checkout starts the Twitter post screen for a result.
		Intent tweet = started(wizard, twitter.getClassName());
		long adId = server.store.ads.keySet().iterator().next();
		assertEquals("com.twitter.android", tweet.getComponent().getPackageName());
		// The shared text is the ad's address on the stub server.
		assertEquals(server.baseUrl() + "/ads/" + adId, tweet.getStringExtra(Intent.EXTRA_TEXT));

		// Back from Twitter the chain goes on to Facebook, whose session does not open, so the
		// success dialog never shows; leaving through back returns the posted ad.
		shadowOf(wizard).receiveResult(tweet, Activity.RESULT_OK, null);
		idle();
		assertNull(wizard.getSupportFragmentManager().findFragmentByTag("post_ad_success_dialog"));
		wizard.onBackPressed();
		idle();
		// The positive button ends the unfinished-post confirmation by finishing the wizard.
		button(waitForDialog(wizard, "unfinished_ad_post_confirmation_dialog"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(wizard.isFinishing());
		assertEquals(adId, ((Ad) shadowOf(wizard).getResultIntent().getSerializableExtra("ad")).getId());
	}

	/**
	 * Native graphics mode makes Bitmap encoding and decoding real, so the size of the output file
	 * can be read back.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photoEditorSavesTheEditedPhotoAndReturnsItsUri() throws Exception {
		File source = photo("edit.jpg");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditor.class)
				.putExtra("photo", source.getAbsolutePath());
		ActivityController<PhotoEditor> controller = Robolectric.buildActivity(PhotoEditor.class, intent).setup();
		// Recreating before use checks that the editor keeps its state and does not start a second
		// output.
		controller.recreate();
		PhotoEditor editor = controller.get();
		click(editor, R.id.button_use);
		waitUntil(editor::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		File output = new File(shadowOf(editor).getResultIntent().getData().getPath());
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the width and height, without loading pixels.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(output.getAbsolutePath(), bounds);
		// The edited photo keeps the 400x300 size of its source.
		assertEquals(Arrays.asList(400, 300), Arrays.asList(bounds.outWidth, bounds.outHeight));
		// The design survived the recreation, so no second output file was made.
		File[] outputs = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
		assertEquals(Arrays.asList(output), Arrays.asList(outputs));
	}

	@Test
	public void aRestoredWizardKeepsItsStepsAndItsPhotoChoice() {
		signup("seller1", "secret99");
		CreateNewAd wizard = openWizard("seller1");
		// With a camera present, tapping the tile opens photo_dialog, a framework fragment, not a
		// support one.
		shadowOf(wizard.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		((AdapterView<?>) wizard.findViewById(android.R.id.list)).performItemClick(null, 0, -1);
		idle();
		// The wizard is restored while the dialog is open; the dialog is then looked up on the
		// restored activity and its first entry chosen.
		CreateNewAd restored = restore(wizard);
		android.app.DialogFragment dialog = (android.app.DialogFragment) restored.getFragmentManager().findFragmentByTag("photo_dialog");
		((ListView) dialog.getDialog().findViewById(R.id.listUpload)).performItemClick(null, 0, 0);
		idle();

		// Validation of page 0 still works after restore.
		click(restored, R.id.buttonContinue);
		assertEquals(restored.getString(R.string.error_fill_out_mandatory_fields), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.edittext_mandatory_fields,
				shadowOf(restored.findViewById(R.id.edtxtAdTitle).getBackground()).getCreatedFromResId());
		type(restored, R.id.edtxtAdTitle, "Slicks");
		// Back after typing a title asks to confirm unsaved changes, so the restored wizard still
		// tracks edits.
		restored.onBackPressed();
		idle();
		assertNotNull(restored.getSupportFragmentManager().findFragmentByTag("unsaved_changes_confirmation_dialog"));
	}

	/** Logs in through the app and opens the wizard from Home's action item. */
	private CreateNewAd openWizard(String username) {
		Home home = loginThroughApp(username, "secret99");
		shadowOf(home).clickMenuItem(R.id.action_create_new_ad);
		idle();
		CreateNewAd wizard = startNext(home, CreateNewAd.class);
		// The category list and the gallery price fill asynchronously; page 0 cannot be completed
		// until both are there.
		waitUntil(() -> ((Spinner) wizard.findViewById(R.id.spinnerCategory)).getAdapter() != null
				&& text(wizard, R.id.text24PhotoGalleryPrice).length() > 0);
		return wizard;
	}

	private static int page(CreateNewAd wizard) {
		// Pages run 0 details, 1 description, 2 preview, 3 checkout, as toSteps2To4 asserts.
		return ((ViewPager) wizard.findViewById(R.id.pager)).getCurrentItem();
	}

	/** Lets answers still on their way arrive. */
	private static void settle() {
		// A fixed 300 ms of wall-clock time, measured with System.currentTimeMillis and not by
		// idling.
		long end = System.currentTimeMillis() + 300;
		waitUntil(() -> System.currentTimeMillis() > end);
	}

	/** Picks the entry shown with this text and waits for the spinner below it to fill. */
	private static void choose(CreateNewAd wizard, int spinnerId, String text, int nextId) {
		Spinner spinner = (Spinner) wizard.findViewById(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++) {
			// Entries are matched by their rendered row text; a null convertView makes every row
			// render fresh.
			if (text.equals(((TextView) spinner.getAdapter().getView(i, null, spinner)).getText().toString())) {
				// A list that a second answer fills again drops the choice, so it is made again.
				do {
					spinner.setSelection(i);
					idle();
					if (nextId != 0) {
						// nextId is the view this choice reveals; 0 means there is nothing to wait
						// for.
						waitUntil(() -> wizard.findViewById(nextId).getVisibility() == View.VISIBLE);
					}
					settle();
				} while (spinner.getSelectedItemPosition() != i);
				return;
			}
		}
		// Fails with the missing label when no entry matches.
		throw new AssertionError(text + " not offered");
	}

	private static void fillStep1(CreateNewAd wizard) {
		// The order matters: each spinner is filled only after the one above it has a choice.
		choose(wizard, R.id.spinnerCategory, "Race Cars", R.id.spinnerSubCategory);
		choose(wizard, R.id.spinnerSubCategory, "Drag Racing Cars", R.id.spinnerYear);
		choose(wizard, R.id.spinnerYear, "2011", R.id.spinnerMake);
		choose(wizard, R.id.spinnerMake, "Arrowline", R.id.spinnerModel);
		choose(wizard, R.id.spinnerModel, "Sprint GT", R.id.spinnerSubModel);
		choose(wizard, R.id.spinnerSubModel, "R", 0);
		choose(wizard, R.id.spinnerStateOrPref, "California", 0);
		type(wizard, R.id.edtxtAskingPrice, "15000");
		type(wizard, R.id.edtxtAddress1, "1 Pit Lane");
		type(wizard, R.id.edtxtCity, "Fresno");
		type(wizard, R.id.edtxtZipcode, "93650");
		type(wizard, R.id.edtxtPhone, "5551234567");
	}

	/** Continue, step 2 (description, cash, optionally one featured week), preview, step 3, checkout. */
	private static void toSteps2To4(CreateNewAd wizard, boolean featured, boolean share) {
		// Valid page 0 moves the pager to page 1.
		click(wizard, R.id.buttonContinue);
		assertEquals(1, page(wizard));
		type(wizard, R.id.edtxtDescription, "Clean car, fresh engine");
		((CompoundButton) wizard.findViewById(R.id.chkboxCash)).setChecked(true);
		if (featured) {
			((Spinner) wizard.findViewById(R.id.spinnerFeaturedAd)).setSelection(1);
			idle();
		}
		click(wizard, R.id.buttonPreview);
		assertEquals(2, page(wizard));
		((CompoundButton) wizard.findViewById(R.id.switchPostOnTwitter)).setChecked(share);
		((CompoundButton) wizard.findViewById(R.id.switchPostOnFacebook)).setChecked(share);
		click(wizard, R.id.buttonCheckout);
		assertEquals(3, page(wizard));
	}

	/** Answers the saved-card screen that the payment flow opens. */
	private static void payWithSavedCard(CreateNewAd wizard, long profileId) {
		Intent pick = started(wizard, PaymentProfiles.class.getName());
		// The result carries the saved profile id, just as the picker returns it when a card is
		// tapped.
		shadowOf(wizard).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("payment_profile_id", profileId));
		idle();
	}

	/** Waits for the activity of that class to be started for a result, skipping earlier ones. */
	private static Intent started(Activity from, String className) {
		// A one-element array lets the lambda hand the matching intent out.
		Intent[] found = new Intent[1];
		waitUntil(() -> {
			// Each poll drains the queue of activities started for a result; entries that do not
			// match are dropped, so a later call cannot find them.
			for (ShadowActivity.IntentForResult next; (next = shadowOf(from).getNextStartedActivityForResult()) != null;) {
				// Chooser and other implicit intents have no component, so they are skipped
				// without a null dereference.
				if (next.intent.getComponent() != null && className.equals(next.intent.getComponent().getClassName())) {
					found[0] = next.intent;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	private static Ad finishWithSuccess(CreateNewAd wizard) {
		button(waitForDialog(wizard, "post_ad_success_dialog"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(wizard.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
		// The posted Ad travels back as a serialized extra named "ad".
		return (Ad) shadowOf(wizard).getResultIntent().getSerializableExtra("ad");
	}

	private static DialogFragment waitForDialog(CreateNewAd wizard, String tag) {
		waitUntil(() -> wizard.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return (DialogFragment) wizard.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static void button(DialogFragment dialog, int which) {
		((AlertDialog) dialog.getDialog()).getButton(which).performClick();
		// Lets the click's handlers run before the caller checks the outcome.
		idle();
	}

	/** A small 400x300 JPEG in the app's files. */
	private static File photo(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		// A solid red 400x300 bitmap, saved as a JPEG at quality 90.
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Taps the add-photo tile, picks the gallery, and hands the photos back as GalleryPicker does. */
	private static void addPhotos(CreateNewAd wizard, File... files) {
		// The camera feature must be on, or the tile opens a chooser instead of photo_dialog.
		shadowOf(wizard.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		((AdapterView<?>) wizard.findViewById(android.R.id.list)).performItemClick(null, 0, -1);
		idle();
		android.app.DialogFragment dialog = (android.app.DialogFragment) wizard.getFragmentManager().findFragmentByTag("photo_dialog");
		((ListView) dialog.getDialog().findViewById(R.id.listUpload)).performItemClick(null, 0, 0);
		idle();
		Intent pick = started(wizard, GalleryPicker.class.getName());
		ArrayList<PhotoVideo> photos = new ArrayList<>();
		for (File file : files) {
			photos.add(new PhotoVideo(photos.size() + 1, "file://" + file.getAbsolutePath()));
		}
		shadowOf(wizard).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
		idle();
	}
}
