/*
 * Covers browsing, ad details, favourites and the photo gallery against the stub server. Ads are
 * posted and changed through rpc, or by editing server.store directly under its lock. A buyer then
 * logs in and walks Home's drawer, the chain of SubCategories screens, AdDetails, FavoriteAds,
 * Gallery and the full-screen viewers. Private helpers find lists, action-bar items and the
 * options menu, and browseFirstCategory follows SubCategories screens that finish and start the
 * next one until one lists ads. Calls behind a progress dialog are awaited by waitForCalls, and
 * the assertions read on-screen text, started intents and the server's stored data.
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
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellano.android.racingjunk.activity.AdDetails;
import com.sellano.android.racingjunk.activity.FavoriteAds;
import com.sellano.android.racingjunk.activity.Gallery;
import com.sellano.android.racingjunk.activity.Home;
import com.sellano.android.racingjunk.activity.PhotosFullView;
import com.sellano.android.racingjunk.activity.SubCategories;
import com.sellano.android.racingjunk.activity.WebContent;
import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.data.Category;
import com.sellano.android.racingjunk.data.TextCard;
import com.sellano.android.racingjunk.dialog.ConfirmDialogFragment;
import com.sellano.android.racingjunk.dialog.ProgressDialogFragment;
import com.sellano.android.racingjunk.dialog.ResponseErrorDialogFragment;
import com.sellano.android.racingjunk.util.PersistenceManager;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Base64;
import java.util.Set;

/** Browse, ad details, favourites, photos and video. */
public class BrowseTest extends AppTestCase {
	/**
	 * Base64 of four bytes, sent as image data; the tests check photo counts, not photo content.
	 */
	private static final String PHOTO = Base64.getEncoder().encodeToString(new byte[] { 1, 2, 3, 4 });

	/** An ad in Enclosed Trailers with one photo. */
	private long postTrailer(String key) {
		// Trade, new condition, notes and two payment methods are all set so ad details have each
		// section to show, and the image makes this a one-photo ad.
		return rpc("RJApi.post_ad", key, "category_id", 41, "title", "Enclosed 24ft trailer", "subtitle", "",
				"description", "Clean trailer", "price", 12500, "zipcode", "93650", "state", "CA", "city", "Fresno",
				"country", "US", "address", "1 Main St", "phone1", "5551234567", "is_trade", true,
				"trade_text", "Open trailer", "is_new", true, "notes", "Pick up only", "payment_methods",
				new int[] { 1, 4 }, "image", PHOTO, "year", 0, "make_id", 0, "model_id", 0, "submodel_id", 0,
				"duration", 12).getAsJsonObject().get("ad_id").getAsLong();
	}

	private static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	private static void clickAt(ListView list, int position) {
		// Passes a real row view built by the adapter, unlike tapTwice, which passes null; idle()
		// runs whatever the click posted.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		idle();
	}

	/** Taps an item of the action bar (or of its action mode). */
	private static void actionItem(Activity activity, int id) {
		// Searches the whole decor view, since action-bar and action-mode items are not in the
		// content view.
		activity.getWindow().getDecorView().findViewById(id).performClick();
		idle();
	}

	/** The options menu that the action bar shows. */
	private static Menu actionBarMenu(View view) {
		if (view instanceof ActionMenuView) {
			return ((ActionMenuView) view).getMenu();
		}
		// Depth-first over child views; returns the first ActionMenuView's menu found, or null
		// when the tree has none.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Menu menu = actionBarMenu(((ViewGroup) view).getChildAt(i));
			if (menu != null) {
				return menu;
			}
		}
		return null;
	}

	/** Browses to the first category, following the screens that pass it on to its ads. */
	private static SubCategories browseFirstCategory(Home home) {
		// Row 1 of the drawer is browse.
		drawerRow(home, 1);
		ListView categories = list(home, R.id.listCategories);
		waitUntil(() -> categories.getCount() > 0);
		clickAt(categories, 0);
		SubCategories next = startNext(home, SubCategories.class);
		// A screen whose intent is not ACTION_SHOW_ADS finishes and starts the next one, and the
		// loop follows each hop until the ads list is shown.
		while (!SubCategories.ACTION_SHOW_ADS.equals(next.getIntent().getAction())) {
			waitUntil(next::isFinishing);
			next = startNext(next, SubCategories.class);
		}
		View header = next.findViewById(R.id.text_title);
		// The results header shows once the ads have loaded, so the returned screen's list is
		// filled.
		waitUntil(() -> header.getVisibility() == View.VISIBLE);
		return next;
	}

	private static AdDetails openFirstAd(Home home) {
		SubCategories ads = browseFirstCategory(home);
		clickAt(list(ads, android.R.id.list), 0);
		AdDetails details = startNext(ads, AdDetails.class);
		// Details load behind a progress dialog, and waiting for it lets the caller read the
		// fields.
		waitForCalls(details);
		return details;
	}

	/** Lets the calls shown with a progress dialog finish. */
	private static void waitForCalls(FragmentActivity activity) {
		// Passes when no progress dialog fragment is still added; a screen that never showed one
		// passes at once.
		waitUntil(() -> activity.getSupportFragmentManager().getFragments().stream()
				.noneMatch(f -> f instanceof ProgressDialogFragment && f.isAdded()));
	}

	private static ResponseErrorDialogFragment error(AdDetails details) {
		// Null until an error answer has been shown.
		return (ResponseErrorDialogFragment) details.getSupportFragmentManager().findFragmentByTag("error_dialog");
	}

	@Test
	public void browseCategoriesSubcategoriesAndAdsWithLoadMore() {
		String seller = signup("seller", "secret99");
		makeClubMember(seller); // a club membership allows 50 ads
		// 21 ads in one category are more than the first page holds, so the list gets a load-more
		// footer.
		for (int i = 1; i <= 21; i++) {
			postAd(seller, 13, "Road car " + i, 1000 + i, "93650");
		}
		long drag = postAd(seller, 11, "Dragster", 9000, "93650");
		// The store is edited under its own lock, so a server thread never sees it half changed;
		// the dragster stays featured for one day from now.
		synchronized (server.store) {
			server.store.ads.get(drag).featuredUntil = System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS;
		}
		signup("buyer", "secret99");
		Home home = loginThroughApp("buyer", "secret99");

		drawerRow(home, 1);
		ListView categories = list(home, R.id.listCategories);
		// The wait asks for exactly one top-level category before reading its name.
		waitUntil(() -> categories.getCount() == 1);
		assertEquals("Race Cars", ((Category) categories.getItemAtPosition(0)).getName());
		View featured = home.findViewById(R.id.ad_view);
		waitUntil(() -> featured.getVisibility() == View.VISIBLE);
		// The featured ad shows in Home's ad_view once it has loaded.
		assertEquals("Dragster", ((TextView) featured.findViewById(R.id.text_title)).getText().toString());

		clickAt(categories, 0);
		SubCategories subcategories = startNext(home, SubCategories.class);
		ListView children = list(subcategories, android.R.id.list);
		waitUntil(() -> children.getCount() == 2);
		assertEquals("Road Racing Cars", ((Category) children.getItemAtPosition(1)).getName());
		clickAt(children, 1);
		// This SubCategories screen finishes at once and starts the ads screen, hence the second
		// startNext.
		SubCategories road = startNext(subcategories, SubCategories.class);
		waitUntil(road::isFinishing);
		SubCategories ads = startNext(road, SubCategories.class);

		ListView adList = list(ads, android.R.id.list);
		TextView header = (TextView) ads.findViewById(R.id.text_title);
		waitUntil(() -> header.getVisibility() == View.VISIBLE);
		// The header counts all 21 ads even though the first page shows fewer.
		assertEquals("21 search results", header.getText().toString());
		assertEquals(1, adList.getFooterViewsCount());
		// Two taps on the footer before the page arrives list it once.
		tapTwice(adList, adList.getCount() - 1);
		// The footer is removed once every ad is listed.
		waitUntil(() -> adList.getFooterViewsCount() == 0);
		// Only Ad rows are counted, so a page listed twice would give more than 21.
		int listed = 0;
		for (int i = 0; i < adList.getCount(); i++) {
			listed += adList.getItemAtPosition(i) instanceof Ad ? 1 : 0;
		}
		assertEquals(21, listed);
	}

	@Test
	public void adDetailsShowTheAdJoinRecentlyViewedAndCallTheSeller() {
		String seller = signup("seller", "secret99");
		long id = postTrailer(seller);
		rpc("RJApi.edit_ad", seller, "ad_id", id, "description", "New tyres");
		// The edit time is set to 13:56 today, so the description's date line shows a known clock
		// time.
		synchronized (server.store) {
			server.store.ads.get(id).descriptionEdits.get(0).time =
					LocalDate.now().atTime(13, 56).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		}
		signup("buyer", "secret99");
		Home home = loginThroughApp("buyer", "secret99");
		// Telephony is turned on so the call button can start a dial intent.
		shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);

		AdDetails details = openFirstAd(home);
		// Opening details puts the ad first in the recently viewed list.
		assertEquals(id, PersistenceManager.getInstance().getRecentlyViewedAds().get(0).getId());
		assertEquals("Enclosed 24ft trailer", text(details, R.id.textDetailsTitle));
		assertEquals("Ad #" + id, text(details, R.id.textDetailsAdNumber));
		// 12500 shows as $12,500, with a thousands separator and no cents.
		assertEquals("$12,500", text(details, R.id.textDetailsAdPrice));
		assertEquals("Fresno, CA", text(details, R.id.textAdDetailsPlace));
		// The added text is dated in 12-hour time beside its AM/PM marker.
		String description = text(details, R.id.textAdDetailsDescription);
		// 13:56 reads 01:56 PM, and the added text comes before the original description, with a
		// blank line between them.
		assertTrue(description, description.contains(", 01:56 PM") && description.endsWith("New tyres\n\nClean trailer"));
		assertEquals("New", text(details, R.id.textAdDetailsCondition));
		assertEquals("Open trailer", text(details, R.id.textTradesAcceptedDescription));
		assertEquals("Pick up only", text(details, R.id.textBuyerInstructionsDescription));
		// The ad's payment methods decide which payment icons show.
		assertEquals(View.VISIBLE, details.findViewById(R.id.imgPaypal).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.imgCredit).getVisibility());
		// A buyer's menu hides edit on someone else's ad.
		assertFalse(actionBarMenu(details.getWindow().getDecorView()).findItem(R.id.action_edit).isVisible());

		click(details, R.id.buttonCallSeller);
		ConfirmDialogFragment ask = (ConfirmDialogFragment) details.getSupportFragmentManager()
				.findFragmentByTag("confirm_call_phone_dialog");
		// Tapping call only asks; no activity starts until the positive button is pressed.
		assertNull(shadowOf(details).getNextStartedActivity());
		((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent dial = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries the seller's phone1 number.
		assertEquals("tel:5551234567", dial.getDataString());

		// The seller's own ad offers edit, and no call.
		AdDetails own = openFirstAd(loginThroughApp("seller", "secret99"));
		// Logging in as the seller and opening the same ad shows edit enabled.
		assertTrue(actionBarMenu(own.getWindow().getDecorView()).findItem(R.id.action_edit).isVisible());
		assertFalse(own.findViewById(R.id.buttonCallSeller).isEnabled());
	}

	@Test
	public void anAdNoLongerActiveClosesItsDetails() {
		String seller = signup("seller", "secret99");
		long id = postTrailer(seller);
		signup("buyer", "secret99");
		SubCategories ads = browseFirstCategory(loginThroughApp("buyer", "secret99"));
		// The ad is deleted after the list loaded, so the list still shows it while the details
		// call fails.
		rpc("RJApi.delete_ad", seller, "ad_id", id);

		clickAt(list(ads, android.R.id.list), 0);
		AdDetails details = startNext(ads, AdDetails.class);
		waitUntil(() -> error(details) != null);
		// The error dialog keeps details open until it is dismissed, and OK then finishes the
		// screen.
		assertFalse(details.isFinishing());
		((AlertDialog) error(details).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(details.isFinishing());
	}

	@Test
	public void aStarredAdIsListedInFavouritesAndDeletingItEmptiesTheList() {
		String seller = signup("seller", "secret99");
		long id = postTrailer(seller);
		signup("buyer", "secret99");
		Home home = loginThroughApp("buyer", "secret99");
		String buyerKey = server.store.userByName("buyer").accessKey;
		// The buyer's favourite ids on the server, checked after each star tap.
		Set<Long> favourites = server.store.favoritesOf(server.store.userByName("buyer").id);
		AdDetails details = openFirstAd(home);

		// The star adds the ad to the buyer's favourites on the server.
		actionItem(details, R.id.action_favorite);
		waitForCalls(details);
		assertTrue(favourites.contains(id));
		// Unstarred elsewhere, then starred elsewhere: 1072 and 1004 count as done.
		rpc("RJApi.delete_favorite_ad", buyerKey, "ad_id", id);
		actionItem(details, R.id.action_favorite);
		waitForCalls(details);
		rpc("RJApi.add_to_favorites", buyerKey, "ad_id", id);
		actionItem(details, R.id.action_favorite);
		waitForCalls(details);
		// Neither out-of-date tap shows an error, and the ad ends up starred again.
		assertNull(error(details));
		assertTrue(favourites.contains(id));
		details.finish();

		// Home's row 0 lists cards, and the first one, a TextCard, opens favourites.
		drawerRow(home, 0);
		ListView cards = list(home, android.R.id.list);
		waitUntil(() -> cards.getCount() > 0 && cards.getItemAtPosition(0) instanceof TextCard);
		clickAt(cards, 0);
		FavoriteAds favouriteAds = startNext(home, FavoriteAds.class);
		ListView listed = list(favouriteAds, android.R.id.list);
		// Waits until the starred ad is the first row.
		waitUntil(() -> ((Ad) listed.getItemAtPosition(0)).getId() == id);

		// A long press selects the row in an action mode, and delete then removes it on the
		// server.
		listed.getOnItemLongClickListener().onItemLongClick(listed, listed.getChildAt(0), 0, id);
		idle();
		actionItem(favouriteAds, R.id.action_delete);
		waitUntil(() -> favouriteAds.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
		// The server's set is empty once the empty view shows.
		assertTrue(favourites.isEmpty());
		click(favouriteAds, R.id.button_add);
		Intent browse = shadowOf(favouriteAds).getNextStartedActivity();
		assertEquals(SubCategories.class.getName(), browse.getComponent().getClassName());
		// The add button opens browsing with no category extra.
		assertNull(browse.getSerializableExtra("category"));
	}

	@Test
	public void theGalleryOpensAPhotoFullScreenAtItsPositionAndTheVideo() {
		String seller = signup("seller", "secret99");
		long id = postTrailer(seller);
		// Two more photos are added as non-default images, giving three in all.
		for (int i = 0; i < 2; i++) {
			JsonObject image = new JsonObject();
			image.addProperty("data", PHOTO);
			image.addProperty("default", "false");
			rpc("RJApi.edit_ad", seller, "ad_id", id, "image", image);
		}
		String embed = "<iframe src=\"https://video.example/embed/1\"></iframe>";
		rpc("RJApi.edit_ad", seller, "ad_id", id, "video_embed", embed);
		signup("buyer", "secret99");
		AdDetails details = openFirstAd(loginThroughApp("buyer", "secret99"));
		// The count text reads "1 videos", with no singular form.
		assertEquals("3 photos, 1 videos", text(details, R.id.textPhotosVideos));

		click(details, R.id.relLytAdDetailsCard);
		Gallery gallery = startNext(details, Gallery.class);
		ListView grid = list(gallery, android.R.id.list);
		// Rows hold three cells: the three photos fill row 0, and the video is the first cell of
		// row 1.
		assertEquals(2, grid.getCount());
		grid.getChildAt(0).findViewById(R.id.img_photo3).performClick();
		idle();
		PhotosFullView photos = startNext(gallery, PhotosFullView.class);
		ViewPager pager = (ViewPager) photos.findViewById(R.id.photoViewPager);
		assertEquals(3, pager.getAdapter().getCount());
		// The third cell of row 0 opens the full view at index 2 of 3.
		assertEquals(2, pager.getCurrentItem());

		grid.getChildAt(1).findViewById(R.id.img_photo1).performClick();
		idle();
		WebContent video = startNext(gallery, WebContent.class);
		// The embed HTML reaches the web screen unchanged.
		assertEquals(embed, video.getIntent().getStringExtra("html_data"));
		assertFalse(video.isFinishing());
	}
}
