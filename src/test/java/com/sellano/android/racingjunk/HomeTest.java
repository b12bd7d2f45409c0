/*
 * Robolectric tests that seed accounts, ads, favorites, saved searches and messages through the
 * stub server's rpc calls and store, log in through the app, and then check Home as it is drawn.
 * They cover its cards and counts, the drawer's sections and menu items, the recently viewed row,
 * the account section with EditProfile, and AddVehicleFragment. The static helpers read Home's
 * list by rendering adapter rows, find rows by item type, tap them through performItemClick and
 * pop the next started intent, so each test follows a tap to the screen it starts.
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
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellano.android.racingjunk.activity.AdDetails;
import com.sellano.android.racingjunk.activity.CreateNewAd;
import com.sellano.android.racingjunk.activity.EditProfile;
import com.sellano.android.racingjunk.activity.FavoriteAds;
import com.sellano.android.racingjunk.activity.Home;
import com.sellano.android.racingjunk.activity.SavedSearches;
import com.sellano.android.racingjunk.activity.Selling;
import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.data.TextCard;
import com.sellano.android.racingjunk.data.TextHeader;
import com.sellano.android.racingjunk.data.User;
import com.sellano.android.racingjunk.data.Widget;
import com.sellano.android.racingjunk.fragment.AddVehicleFragment;
import com.sellano.android.racingjunk.fragment.CategoriesFragment;
import com.sellano.android.racingjunk.fragment.HomeFragment;
import com.sellano.android.racingjunk.fragment.MessagesFragment;
import com.sellano.android.racingjunk.fragment.ProfileFragment;
import com.sellano.android.racingjunk.fragment.SellingFragment;
import com.sellano.android.racingjunk.util.PersistenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/** Home with its cards, counts and drawer; the profile and its edit screen. */
public class HomeTest extends AppTestCase {

	/**
	 * Looks inside content_frame at call time, so the list returned belongs to whichever section
	 * fills the frame then; a list kept from before a drawer switch is not the new section's list.
	 */
	private static ListView homeList(Home home) {
		return (ListView) home.findViewById(R.id.content_frame).findViewById(android.R.id.list);
	}

	/** The cards shown on Home: upper-cased title to the count drawn on it. */
	private static Map<String, String> cards(Home home) {
		// Each TextCard row is rendered with getView and a null convert view, so the map holds the
		// text as drawn rather than the card's data; rows of other types are skipped.
		ListView list = homeList(home);
		ListAdapter adapter = list.getAdapter();
		// LinkedHashMap keeps adapter order, so the first test's toString comparison checks order
		// too, e.g. FAVORITE ADS before SAVED SEARCHES; a card with no count drawn maps to an
		// empty string, as ADS NEAR ME= shows, and a repeated title keeps only its last count.
		Map<String, String> cards = new LinkedHashMap<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof TextCard) {
				View row = adapter.getView(i, null, list);
				cards.put(((TextView) row.findViewById(R.id.text_title)).getText().toString(),
						((TextView) row.findViewById(R.id.text_count)).getText().toString());
			}
		}
		return cards;
	}

	/** The position of the first row whose item passes the check, or -1. */
	private static int row(AdapterView<?> list, Predicate<Object> which) {
		// The adapter is asked again on each step, so the search covers its current count; only
		// the first match is returned, so callers rely on titles and item types to single out the
		// intended row.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (which.test(list.getAdapter().getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	/** Taps a row of a list, as a person would. */
	private static void clickRow(AdapterView<?> list, int position) {
		// A -1 from row() fails here with a plain message instead of an index error inside the
		// adapter.
		assertTrue("no such row", position >= 0);
		// The row view is drawn fresh and the position and id come from the adapter, so the list's
		// item-click listener gets the arguments a real tap would supply; idle() follows before
		// the caller looks at the outcome.
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getAdapter().getItemId(position));
		idle();
	}

	/**
	 * Compares the card's title with the string resource, whereas cards() keys by the drawn title,
	 * which the first test expects upper-cased.
	 */
	private static Predicate<Object> card(Activity activity, int titleId) {
		return o -> o instanceof TextCard && ((TextCard) o).getTitle().equals(activity.getString(titleId));
	}

	private static Intent nextStarted(Activity from, Class<?> type) {
		// Robolectric removes the intent it returns, so each call consumes one start; calls must
		// follow the order in which the activities were started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		// Only the component's class is checked; extras are left to the caller.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void homeShowsTheAccountsCountsCardsOpenTheirScreensAndTheDrawerSwitchesSections() {
		// The seller posts two ads and the engine ad is made featured for a day by editing the
		// stored ad directly; racer1 then gets a zip code, two favorites, one saved search, three
		// ads of its own and one message from the seller, which yield the counts 2, 1 and 3 on the
		// cards and 1 unread on the drawer.
		String seller = signup("seller1", "secret99");
		long dragster = postAd(seller, 11, "Dragster", 15000, "93650");
		long engine = postAd(seller, 31, "Big block", 4000, "93650");
		server.store.ads.get(engine).featuredUntil = System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS;
		String key = signup("racer1", "secret99");
		rpc("RJApi.edit_account", key, "zip_code", "93650");
		rpc("RJApi.add_to_favorites", key, "ad_id", dragster);
		rpc("RJApi.add_to_favorites", key, "ad_id", engine);
		rpc("RJApi.create_saved_search", key, "name", "dragsters", "keywords", "dragster", "frequency", "weekly");
		postAd(key, 32, "Slicks", 300, "93650");
		postAd(key, 32, "Wheels", 500, "93650");
		postAd(key, 33, "Helmet", 200, "93650");
		rpc("RJApi.send_message", seller, "to_user_id", server.store.userByName("racer1").id, "subject", "Slicks",
				"body", "Still there?", "ad_id", 0);

		Home home = loginThroughApp("racer1", "secret99");
		// A RoboMenu filled by onCreateOptionsMenu lets the test read item visibility after each
		// section switch, as the asserts below do on these same items.
		Menu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		ListView list = homeList(home);
		// Drawer rows by position, as the asserts below show: 0 Home, 1 categories, 2 sell, 3
		// account, 4 messages; the unread count is read from row 4's text_count.
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		// The batch answers one call at a time; the unread count is on the drawer's messages row.
		waitUntil(() -> "{FAVORITE ADS=2, SAVED SEARCHES=1, ADS NEAR ME=, CURRENTLY SELLING=3}".equals(cards(home).toString())
				&& row(list, o -> o instanceof Ad && ((Ad) o).getId() == engine) >= 0
				&& "1".equals(((TextView) drawer.getAdapter().getView(4, null, drawer).findViewById(R.id.text_count)).getText().toString()));
		// No ad viewed yet: the search box stands where the recently viewed ads would be.
		assertTrue(row(list, o -> o instanceof Widget && ((Widget) o).getType() == 2) >= 0);

		// Each card tap starts its screen; the favorites and saved-search screens receive the
		// card's count as the list_size extra, and the -1 default makes a missing extra fail the
		// equality.
		clickRow(list, row(list, card(home, R.string.title_favorite_ads)));
		assertEquals(2, nextStarted(home, FavoriteAds.class).getIntExtra("list_size", -1));
		clickRow(list, row(list, card(home, R.string.title_saved_searches)));
		assertEquals(1, nextStarted(home, SavedSearches.class).getIntExtra("list_size", -1));
		clickRow(list, row(list, card(home, R.string.title_current_selling)));
		nextStarted(home, Selling.class);

		// Each drawer tap replaces the fragment in content_frame; the fragment's type, the action
		// bar title and the menu items' visibility are checked per section, with search shown for
		// categories and hidden for sell.
		clickRow(drawer, 1);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CategoriesFragment);
		assertTrue(menu.findItem(R.id.action_search).isVisible());
		clickRow(drawer, 2);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SellingFragment);
		// The chosen section's drawer row is drawn checked, with its indicator.
		assertEquals(View.VISIBLE, drawer.getChildAt(2).findViewById(R.id.indicator).getVisibility());
		// getChildAt counts visible children, which match adapter positions only while the drawer
		// shows its first row at the top; unchecked rows keep the indicator INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, drawer.getChildAt(1).findViewById(R.id.indicator).getVisibility());
		assertEquals(home.getString(R.string.title_sell), home.getActionBar().getTitle());
		assertTrue(menu.findItem(R.id.action_create_new_ad).isVisible());
		assertFalse(menu.findItem(R.id.action_search).isVisible());
		// The selection goes straight to onOptionsItemSelected with a RoboMenuItem carrying only
		// the id, so the handler is reached without drawing the menu.
		home.onOptionsItemSelected(new RoboMenuItem(R.id.action_create_new_ad));
		nextStarted(home, CreateNewAd.class);
		clickRow(drawer, 3);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ProfileFragment);
		assertEquals(home.getString(R.string.title_account), home.getActionBar().getTitle());
		assertFalse(menu.findItem(R.id.action_create_new_ad).isVisible());
		clickRow(drawer, 4);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MessagesFragment);
		assertEquals(home.getString(R.string.title_messages), home.getActionBar().getTitle());
		// Read elsewhere: home's next count is 0, and the logo loses its badge.
		server.store.messages.values().forEach(m -> m.read = true);
		clickRow(drawer, 0);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
		assertTrue(menu.findItem(R.id.action_search).isVisible());
		// The logo is the decor view's android.R.id.home image; its drawable is identified by the
		// resource it was created from, and the wait ends once that is the plain logo
		// img_smlogo_raw.
		ImageView logo = (ImageView) home.getWindow().getDecorView().findViewById(android.R.id.home);
		waitUntil(() -> shadowOf(logo.getDrawable()).getCreatedFromResId() == R.drawable.img_smlogo_raw);
	}

	@Test
	public void withoutAdsHomeOffersCreateNewAdAndAViewedAdJoinsTheRecentlyViewedRow() {
		String seller = signup("seller2", "secret99");
		long engine = postAd(seller, 31, "Big block", 4000, "93650");
		// Featured for a day, as in the first test; it is the only ad on the server, so any Ad row
		// found below is this one.
		server.store.ads.get(engine).featuredUntil = System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS;
		signup("racer2", "secret99");

		Home home = loginThroughApp("racer2", "secret99");
		ListView list = homeList(home);
		waitUntil(() -> row(list, o -> o instanceof Ad) >= 0);
		// racer2 has posted nothing, so the card is absent and get returns null.
		assertNull(cards(home).get("CURRENTLY SELLING"));
		// Type 1 is taken as it stands; tapping that widget must start CreateNewAd.
		clickRow(list, row(list, o -> o instanceof Widget && ((Widget) o).getType() == 1));
		nextStarted(home, CreateNewAd.class);

		clickRow(list, row(list, o -> o instanceof Ad));
		// The intent Home started is handed to start(), so AdDetails opens with the ad Home chose;
		// viewing it is what fills the recently viewed list in PersistenceManager.
		start(AdDetails.class, nextStarted(home, AdDetails.class));
		waitUntil(() -> !PersistenceManager.getInstance().getRecentlyViewedAds().isEmpty());

		// A second Home is built and set up so it reads the recently viewed list afresh from the
		// same PersistenceManager instance; setup() runs it to the resumed state.
		Home again = Robolectric.buildActivity(Home.class).setup().get();
		idle();
		ListView recent = homeList(again);
		// With a viewed ad, a header row appears and the widget of type 2 is gone.
		assertTrue(row(recent, o -> o instanceof TextHeader) >= 0);
		assertEquals(-1, row(recent, o -> o instanceof Widget && ((Widget) o).getType() == 2));
		// The recently viewed ads sit in a nested AdapterView inside the widget row of type 300,
		// found in that row drawn with a null convert view.
		int position = row(recent, o -> o instanceof Widget && ((Widget) o).getType() == 300);
		AdapterView<?> ads = (AdapterView<?>) recent.getAdapter().getView(position, null, recent).findViewById(android.R.id.list);
		assertEquals(engine, ((Ad) ads.getAdapter().getItem(0)).getId());
		clickRow(ads, 0);
		// Tapping the nested row starts AdDetails with the ad as a Serializable "ad" extra, whose
		// id must be the viewed engine ad.
		assertEquals(engine, ((Ad) nextStarted(again, AdDetails.class).getSerializableExtra("ad")).getId());
	}

	/** Logs in an account with its seller details and opens the drawer's account section. */
	private Home profileOf(String username) {
		// signup_seller adds name, address and phone so the account section has each field to
		// show; address2 is left blank.
		String key = signup(username, "secret99");
		rpc("RJApi.signup_seller", key, "first_name", "Ann", "last_name", "Driver", "address", "1 Pit Lane",
				"address2", "", "country", "US", "city", "Fresno", "state", "CA", "zipcode", "93650", "phone", "5551234567");
		Home home = loginThroughApp(username, "secret99");
		// The logged-in user is waited for before the drawer's account section, row 3, is opened;
		// the enabled imgEdit is then waited for because callers tap it at once.
		waitUntil(() -> PersistenceManager.getInstance().getLoggedInUser() != null);
		drawerRow(home, 3);
		waitUntil(() -> home.findViewById(R.id.imgEdit).isEnabled());
		return home;
	}

	@Test
	public void profileShowsTheAccountAndAnEditSavedThroughEditProfileIsShownAndKept() {
		Home home = profileOf("racer3");
		assertEquals("Ann", text(home, R.id.textFirstNameValue));
		assertEquals("Driver", text(home, R.id.textLastNameValue));
		assertEquals("racer3", text(home, R.id.textUserNameValue));
		assertEquals("racer3@mail.example", text(home, R.id.textEmailValue));
		// The address is drawn as lines joined by newlines: street, city, state; only that start
		// is checked, so what follows the state is not fixed here.
		assertTrue(text(home, R.id.textAddressValue).startsWith("1 Pit Lane\nFresno\nCA"));
		// No membership change was made for this account, and the level must read as the basic
		// member string.
		assertEquals(home.getString(R.string.text_basic_member), text(home, R.id.textUserLevelValue));

		click(home, R.id.imgEdit);
		Intent intent = nextStarted(home, EditProfile.class);
		// EditProfile is started with Home's own intent, and that same intent is kept to match the
		// result handed back below.
		EditProfile edit = start(EditProfile.class, intent);
		assertEquals("Ann", text(edit, R.id.edtextFirstName));
		type(edit, R.id.edtextFirstName, "Annie");
		click(edit, R.id.button_ok);
		// OK finishes EditProfile; its result code is read only after isFinishing turns true.
		waitUntil(() -> edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// Robolectric delivers the result to Home as if EditProfile returned to it; the intent
		// passed must be the one Home started.
		shadowOf(home).receiveResult(intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		idle();

		assertEquals("Annie", text(home, R.id.textFirstNameValue));
		// The store shows the edit saved on the server, with the last name untouched.
		assertEquals("Annie", server.store.userByName("racer3").firstName);
		assertEquals("Driver", server.store.userByName("racer3").lastName);
	}

	@Test
	public void editProfileRefusesAnEmptiedRequiredFieldAndAsksBeforeDroppingChanges() {
		Home home = profileOf("racer4");
		click(home, R.id.imgEdit);
		EditProfile edit = start(EditProfile.class, nextStarted(home, EditProfile.class));
		// Two required fields are emptied so the message must name both, built as text_missing, a
		// space, the last-name hint, " and ", the city hint, then a full stop.
		type(edit, R.id.edtextLastName, "");
		type(edit, R.id.edtextCity, "");
		click(edit, R.id.button_ok);
		DialogFragment missing = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("error_missing_fields_dialog");
		assertNotNull(missing);
		TextView message = (TextView) ((AlertDialog) missing.getDialog()).findViewById(android.R.id.message);
		assertEquals(edit.getString(R.string.text_missing) + " " + edit.getString(R.string.hint_lastname) + " and "
				+ edit.getString(R.string.hint_city) + ".", message.getText().toString());
		// The refused save leaves EditProfile open.
		assertFalse(edit.isFinishing());

		// Back is sent straight to onKeyDown without a KeyEvent; with changes made, it shows a
		// confirmation instead of finishing.
		edit.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		idle();
		DialogFragment unsaved = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("no_confirmation_dialog");
		assertFalse(edit.isFinishing());
		((AlertDialog) unsaved.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Only the positive button of that confirmation lets the screen finish, dropping the
		// edits.
		idle();
		assertTrue(edit.isFinishing());
	}

	@Test
	public void addVehicleOpensWithItsEmptyListsAndOkReturnsTheUserWithTheVehicle() {
		// No screen of the app hosts AddVehicleFragment, so a plain activity does.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The fragment is given a blank User as its "user" argument; on OK it returns that user in
		// the host's result.
		AddVehicleFragment fragment = new AddVehicleFragment();
		Bundle args = new Bundle();
		args.putSerializable("user", new User());
		fragment.setArguments(args);
		// android.R.id.content is the host's root view, and idle() lets the committed transaction
		// run before its views are read.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		idle();
		// The vehicle label reads number 1 for a user with no vehicles yet.
		assertEquals(host.getString(R.string.text_vehicle, "1"), text(host, R.id.textVehicle));

		click(host, R.id.button_ok);
		// OK finishes the host and sets its result intent with the updated user.
		assertTrue(host.isFinishing());
		User user = (User) shadowOf(host).getResultIntent().getSerializableExtra("user");
		// With empty lists the user gains one vehicle whose make is the empty string.
		assertEquals(1, user.getVehicles().size());
		assertEquals("", user.getVehicles().get(0).getMake());
	}
}
