/*
 * Robolectric tests for a seller's own ads: the list in Home's sell section and in Selling,
 * multi-row delete with its error and empty cases, paging after a reload, and editing an ad
 * through AdDetails and the CreateNewAd wizard. Ads are seeded through rpc, shown lists are read
 * from their adapters, and results are checked in the stub server's store. The helpers chain:
 * sellSection opens the list, deleteRows drives delete mode, detailsOfFirst and edit open the
 * wizard, and alertDialog and ok answer dialogs found by tag.
 */
package com.sellano.android.racingjunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sellano.android.racingjunk.activity.AdDetails;
import com.sellano.android.racingjunk.activity.CreateNewAd;
import com.sellano.android.racingjunk.activity.Home;
import com.sellano.android.racingjunk.activity.Selling;
import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.data.PhotoVideo;
import com.sellano.android.racingjunk.data.TextCard;
import com.sellano.android.racingjunk.util.Formatter;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.util.HashMap;
import java.util.Map;

import stub.Store;

/** My ads: the selling list and delete; edit my ad. */
public class MyAdsTest extends AppTestCase {
	/**
	 * Base64 image data sent as the ad's default image in
	 * editChangesThePriceRemovesAPhotoAndKeepsTheVideo.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	/** Opens the drawer's sell section; returns its list once the given number of ads is shown. */
	private static ListView sellSection(Home home, int ads) {
		// Drawer row 2 is the sell section; the wait needs the adapter set and its count equal to
		// ads.
		drawerRow(home, 2);
		ListView list = (ListView) home.findViewById(R.id.content_frame).findViewById(android.R.id.list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == ads);
		return list;
	}

	private static Ad ad(ListView list, int position) {
		return (Ad) list.getItemAtPosition(position);
	}

	/** Long-presses the first row (delete mode), taps the others given, then taps delete. */
	private static void deleteRows(Activity activity, ListView list, int... more) {
		// The long-press on row 0 starts delete mode with that row selected, so row 0 is always
		// among the deleted; each position in more is then tapped to add it, through getChildAt,
		// which matches the position only while the list shows its first row at the top.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		idle();
		for (int position : more) {
			list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
			idle();
		}
		// The delete action is found anywhere in the window, through its decor view.
		activity.getWindow().getDecorView().findViewById(R.id.action_delete).performClick();
		idle();
	}

	private static AlertDialog alertDialog(FragmentActivity activity, String tag) {
		// Waits until a fragment with the tag exists, then returns its AlertDialog.
		waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	private static void ok(FragmentActivity activity, String tag) {
		alertDialog(activity, tag).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Opens the first ad of the list in its details screen. */
	private static AdDetails detailsOfFirst(ListView list, Home home) {
		// Tapping the first row starts AdDetails from Home; the wait for action_edit lets callers
		// tap it straight away.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		idle();
		AdDetails details = startNext(home, AdDetails.class);
		waitUntil(() -> details.getWindow().getDecorView().findViewById(R.id.action_edit) != null);
		return details;
	}

	/** Taps edit on the ad's details; returns the wizard it opens. */
	private static CreateNewAd edit(AdDetails details) {
		// action_edit starts the wizard from the details screen.
		details.getWindow().getDecorView().findViewById(R.id.action_edit).performClick();
		idle();
		return startNext(details, CreateNewAd.class);
	}

	@Test
	public void myAdsAreListedAndTwoDeleted() {
		String key = signup("seller1", "secret99");
		long tyres = postAd(key, 1, "Race slick tyres", 300, "93701");
		long wing = postAd(key, 1, "Carbon wing", 800, "93701");
		long cage = postAd(key, 1, "Roll cage", 1200, "93701");
		Home home = loginThroughApp("seller1", "secret99");
		ListView list = sellSection(home, 3);
		// Ads come back newest first: cage, posted last, is row 0 and tyres row 2.
		assertEquals(cage, ad(list, 0).getId());
		assertEquals("Carbon wing", ((TextView) list.getChildAt(1).findViewById(R.id.text_title)).getText().toString());
		assertEquals(tyres, ad(list, 2).getId());

		// Rows 0 and 2, cage and tyres, are deleted; wing stays, and the store marks the two
		// deleted and wing still active.
		deleteRows(home, list, 2);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals(wing, ad(list, 0).getId());
		assertEquals("deleted", server.store.ads.get(cage).type);
		assertEquals("deleted", server.store.ads.get(tyres).type);
		assertEquals("active", server.store.ads.get(wing).type);
	}

	@Test
	public void aSelectedRowsViewRecycledForAnUnselectedAdIsUnchecked() {
		String key = signup("seller2", "secret99");
		postAd(key, 1, "Race slick tyres", 300, "93701");
		postAd(key, 1, "Carbon wing", 800, "93701");
		Home home = loginThroughApp("seller2", "secret99");
		ListView list = sellSection(home, 2);
		// Delete mode checks row 0.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		idle();
		// Row 0 drawn fresh shows its box checked.
		View row = list.getAdapter().getView(0, null, list);
		CheckedTextView box = (CheckedTextView) row.findViewById(android.R.id.checkbox);
		assertTrue(box.isChecked());
		// The same view reused for unselected row 1 must clear the box; box still refers to that
		// view's checkbox.
		list.getAdapter().getView(1, row, list);
		assertFalse(box.isChecked());
	}

	@Test
	public void theSellingCardsLastAdDeletedLeavesTheEmptyViewWhoseButtonCreatesAnAd() {
		String key = signup("seller3", "secret99");
		long helmet = postAd(key, 1, "Helmet", 200, "93701");
		Home home = loginThroughApp("seller3", "secret99");
		ListView cards = (ListView) home.findViewById(R.id.content_frame).findViewById(android.R.id.list);
		String title = home.getString(R.string.title_current_selling);
		// The card is looked for and tapped inside the wait, so the tap happens once the card
		// shows up; returning true ends the wait.
		waitUntil(() -> {
			for (int i = 0; i < cards.getAdapter().getCount(); i++) {
				Object item = cards.getAdapter().getItem(i);
				if (item instanceof TextCard && ((TextCard) item).getTitle().equals(title)) {
					cards.performItemClick(null, i, cards.getAdapter().getItemId(i));
					return true;
				}
			}
			return false;
		});
		idle();
		// The card opens the Selling screen.
		Selling selling = startNext(home, Selling.class);
		ListView list = (ListView) selling.findViewById(android.R.id.list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

		// With no extra positions only row 0, the one ad, is deleted.
		deleteRows(selling, list);
		waitUntil(() -> list.getAdapter().getCount() == 0);
		assertEquals("deleted", server.store.ads.get(helmet).type);
		// The delete mode closes with the last row.
		View delete = selling.getWindow().getDecorView().findViewById(R.id.action_delete);
		// The delete action may be gone from the window or merely hidden; either passes.
		assertTrue(delete == null || !delete.isShown());
		// The empty view shows the no-selling message and a button that starts CreateNewAd.
		assertTrue(selling.findViewById(android.R.id.empty).isShown());
		assertEquals(selling.getString(R.string.message_no_selling),
				((TextView) selling.findViewById(R.id.text_message)).getText().toString());
		click(selling, R.id.button_add);
		assertEquals(CreateNewAd.class.getName(), shadowOf(selling).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aReloadAfterAShortPageLoadsMoreAgain() {
		String key = signup("seller5", "secret99");
		makeClubMember(key); // a club membership allows 50 ads
		postAd(key, 1, "Ad 1", 101, "93701");
		Home home = loginThroughApp("seller5", "secret99");
		ListView list = sellSection(home, 1);
		// One ad makes a short first page, so there is no load-more footer.
		waitUntil(() -> list.getFooterViewsCount() == 0); // the first page, short
		// Twenty more ads, 21 in all, are posted on the server while the list still shows one.
		for (int i = 2; i <= 21; i++) {
			postAd(key, 1, "Ad " + i, 100 + i, "93701");
		}

		// An ad edited: its details answer OK and the list loads again, with the footer.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		idle();
		AdDetails details = startNext(home, AdDetails.class);
		// Handing RESULT_OK back to Home, as the details would after an edit, makes the list load
		// again; a full page of 20 brings the footer back.
		shadowOf(home).receiveResult(details.getIntent(), Activity.RESULT_OK, null);
		waitUntil(() -> list.getAdapter().getCount() > 1);
		assertEquals(1, list.getFooterViewsCount());
		// Two taps on it before the page arrives list the last ad once.
		tapTwice(list, 20);
		// After both taps the footer is gone and the adapter counts 21, so the last ad was listed
		// once.
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(21, list.getAdapter().getCount());
	}

	@Test
	public void anAdThatCannotBeDeletedIsNamed() {
		String key = signup("seller4", "secret99");
		long gone = postAd(key, 1, "Nitrous kit", 900, "93701");
		long kept = postAd(key, 1, "Fuel cell", 400, "93701");
		Home home = loginThroughApp("seller4", "secret99");
		ListView list = sellSection(home, 2);
		// The first ad is deleted on the server after the list has shown it.
		rpc("RJApi.delete_ad", key, "ad_id", gone);

		// Rows 0 and 1 are kept and gone, newest first; the delete of gone fails.
		deleteRows(home, list, 1);
		TextView message = (TextView) alertDialog(home, "error_dialog").findViewById(android.R.id.message);
		// The error names the ad that could not be deleted, ending with " #" and its id; the
		// message text doubles as the assert's failure message.
		assertTrue(message.getText().toString(), message.getText().toString().endsWith(" #" + gone));
		waitUntil(() -> list.getAdapter().getCount() == 1);
		// The list keeps the ad that failed and drops the one deleted.
		assertEquals(gone, ad(list, 0).getId());
		assertEquals("deleted", server.store.ads.get(kept).type);
	}

	@Test
	public void editChangesThePriceRemovesAPhotoAndKeepsTheVideo() {
		String key = signup("seller2", "secret99");
		long id = postAd(key, 1, "Race slick tyres", 300, "93701");
		// One image, marked default, is attached to the ad.
		Map<String, String> image = new HashMap<>();
		image.put("data", PNG);
		image.put("default", "true");
		rpc("RJApi.edit_ad", key, "ad_id", id, "image", image);
		// The billing stub approves every charge, so the upgrade call below succeeds.
		server.setBilling((userId, amount, description) -> true); // the video upgrade (CLAD-M) is paid
		rpc("RJApi.upgrade_ad_cc", key, "ad_id", id, "product_ids", new int[] { 13 },
				"credit_card_number", "4111111111111111", "card_code", "123", "expiration_date", "2099-01");
		String video = "<iframe src=\"http://video.example/v/1\"></iframe>";
		// The video embed is set after the upgrade.
		rpc("RJApi.edit_ad", key, "ad_id", id, "video_embed", video);
		Home home = loginThroughApp("seller2", "secret99");
		ListView list = sellSection(home, 1);
		AdDetails details = detailsOfFirst(list, home);
		CreateNewAd edit = edit(details);
		assertEquals(edit.getString(R.string.title_edit_ad), edit.getActionBar().getTitle());
		// The wizard shows the price as the double 300.0.
		assertEquals("300.0", ((TextView) edit.findViewById(R.id.edtxtAskingPrice)).getText().toString());
		AdapterView<?> strip = (AdapterView<?>) edit.findViewById(android.R.id.list);
		// The strip lists the photo at 0 and the video at 1.
		assertEquals(2, strip.getAdapter().getCount());
		assertTrue(((PhotoVideo) strip.getAdapter().getItem(1)).isVideo());

		// Removing the photo the server holds asks first, then goes to the server at once.
		strip.getOnItemLongClickListener().onItemLongClick(strip, strip.getChildAt(0), 0, strip.getAdapter().getItemId(0));
		idle();
		// Option 0 of the photo's options removes it; the server still holds the image until the
		// confirmation is accepted.
		alertDialog(edit, "message_options_dialog").getListView().performItemClick(null, 0, 0);
		idle();
		assertFalse(server.store.ads.get(id).imageIds.isEmpty());
		ok(edit, "confirmation_delete_dialog");
		// After OK the image is deleted on the server right away, before the ad is saved.
		waitUntil(() -> server.store.ads.get(id).imageIds.isEmpty());

		// Steps through the wizard: price, continue, additional text, preview, checkout, post.
		type(edit, R.id.edtxtAskingPrice, "450");
		click(edit, R.id.buttonContinue);
		type(edit, R.id.edtxtDescription, "New tread");
		click(edit, R.id.buttonPreview);
		click(edit, R.id.buttonCheckout);
		click(edit, R.id.buttonCheckoutPostAd);
		ok(edit, "post_ad_success_dialog");
		assertTrue(edit.isFinishing());
		Store.Ad stored = server.store.ads.get(id);
		// Delta 0 makes the double comparison exact.
		assertEquals(450, stored.price, 0);
		// The added text goes into descriptionEdits; description keeps its posted text and the
		// video is kept.
		assertEquals("New tread", stored.descriptionEdits.get(0).text);
		assertEquals("Race slick tyres for sale", stored.description);
		assertEquals(video, stored.videoEmbed);

		// The wizard's result goes to the details, which redraws the price as "$450"; the up
		// button then finishes details and its result goes to Home, whose list reloads with the
		// new price.
		shadowOf(details).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		TextView price = (TextView) details.findViewById(R.id.textDetailsAdPrice);
		waitUntil(() -> price.getText().toString().equals("$450"));
		details.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		shadowOf(home).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
		waitUntil(() -> list.getAdapter().getCount() == 1 && ad(list, 0).getPrice() == 450);
		// Home starts nothing while taking the result.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void additionalTextClearedBeforeSavingIsNotAdded() {
		String key = signup("seller5", "secret99");
		long id = postAd(key, 1, "Fuel cell", 400, "93701");
		Home home = loginThroughApp("seller5", "secret99");
		CreateNewAd edit = edit(detailsOfFirst(sellSection(home, 1), home));
		click(edit, R.id.buttonContinue);
		// Text is typed, previewed, then cleared after going back; no description edit must reach
		// the server.
		type(edit, R.id.edtxtDescription, "Foam filled");
		click(edit, R.id.buttonPreview);
		edit.onBackPressed();
		idle();
		type(edit, R.id.edtxtDescription, "");
		click(edit, R.id.buttonPreview);
		click(edit, R.id.buttonCheckout);
		click(edit, R.id.buttonCheckoutPostAd);
		ok(edit, "post_ad_success_dialog");
		assertTrue(server.store.ads.get(id).descriptionEdits.isEmpty());
	}

	@Test
	public void aRepostLabelChoosesItsOwnUpgradeWhenTheStoreOffersFewer() {
		// REPOST2 is taken out of the catalog, so the store offers one product fewer.
		server.catalog.adProducts.removeIf(product -> product.sku.equals("REPOST2"));
		String key = signup("seller6", "secret99");
		postAd(key, 1, "Fuel cell", 400, "93701");
		Home home = loginThroughApp("seller6", "secret99");
		CreateNewAd edit = edit(detailsOfFirst(sellSection(home, 1), home));
		click(edit, R.id.buttonContinue);
		click(edit, R.id.buttonPreview);
		Spinner repost = (Spinner) edit.findViewById(R.id.spinnerAdRepost);
		// Position 3 reads "3 times": 2.97 is 3 × 0.99, and the first upgrade chosen is REPOST3,
		// matched to the label rather than to a place in the shorter list.
		repost.setSelection(3); // "3 times"
		idle();
		assertEquals(Formatter.formatPriceDisplayAsBlankIfZero(2.97), text(edit, R.id.textAdRepostPrice));
		assertEquals("REPOST3", edit.getAdUpgrades().get(0).getSku());
		// Position 12, "12 times": 12 × 0.99 = 11.88.
		repost.setSelection(12); // "12 times"
		idle();
		assertEquals(Formatter.formatPriceDisplayAsBlankIfZero(11.88), text(edit, R.id.textAdRepostPrice));
	}
}
