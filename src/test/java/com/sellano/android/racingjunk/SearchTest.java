/*
 * Robolectric tests that drive the search screens end to end: keyword search from Home and from
 * the action bar, paging, the refine form's checks, saving, switching, opening and deleting saved
 * searches, and ads near the user's zip. Each test seeds accounts and ads with setUp, then moves
 * between activities by calling menu or click handlers, reading the intent the current screen
 * started and launching or delivering it by hand. Loads finish asynchronously, so tests poll list
 * contents with waitUntil instead of asserting at once. The saved-search tests also read
 * server.store to check what reached the server.
 */
package com.sellano.android.racingjunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.sellano.android.racingjunk.activity.Home;
import com.sellano.android.racingjunk.activity.RefineSearch;
import com.sellano.android.racingjunk.activity.SavedSearches;
import com.sellano.android.racingjunk.activity.Search;
import com.sellano.android.racingjunk.activity.SearchResults;
import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.data.RjIntent;
import com.sellano.android.racingjunk.data.SearchQuery;
import com.sellano.android.racingjunk.data.TextCard;
import com.sellano.android.racingjunk.data.Widget;
import com.sellano.android.racingjunk.util.PersistenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import stub.Store;

/** Search, refine, saved searches, ads near me. */
public class SearchTest extends AppTestCase {

	/** 23 karts (prices 100..2300) in zip 93650 and 2 bikes in 10001, by 5 sellers (5 ads each at most); logs in the buyer. */
	private Home setUp(String zip) {
		// Holds the current seller across iterations, so each account posts a run of consecutive
		// ads.
		String seller = null;
		for (int i = 1; i <= 25; i++) {
			// i % 5 == 1 holds at i = 1, 6, 11, 16 and 21, giving five sellers; for example i = 7
			// reuses the account created at i = 6.
			seller = i % 5 == 1 ? signup("seller" + i, "secret99") : seller;
			// Ads 1..23 are titled "Sprint kart i" in 93650 and ads 24 and 25 are "24 bike" and
			// "25 bike" in 10001; the price is i * 100, so ad 12 costs 1200.
			postAd(seller, 1, i <= 23 ? "Sprint kart " + i : i + " bike", i * 100, i <= 23 ? "93650" : "10001");
		}
		String buyer = signup("buyer", "secret99");
		// A non-null zip also registers the buyer as a seller with an address in that zip, which
		// the near-me test relies on to match the bikes.
		if (zip != null) {
			rpc("RJApi.signup_seller", buyer, "first_name", "B", "last_name", "U", "address", "1 Main St", "address2", "",
					"country", "US", "city", "New York", "state", "NY", "zipcode", zip, "phone", "5550000000");
		}
		return loginThroughApp("buyer", "secret99");
	}

	/** Home's search box with "kart" and the keyboard's search key; the first page arrives. */
	private SearchResults searchKartsFromHome(Home home) {
		ListView list = (ListView) home.findViewById(android.R.id.list);
		// Picks the Widget of type 2, the one whose view holds text_search; a result of -1 would
		// make the getView call below fail.
		int position = position(list, item -> item instanceof Widget && ((Widget) item).getType() == 2);
		// Asks the adapter for a fresh view with no convertView, so the box is found even if that
		// row is not laid out on screen.
		EditText box = (EditText) list.getAdapter().getView(position, null, list).findViewById(R.id.text_search);
		box.setText("kart");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		// The results screen is whatever Home started in response to the search key.
		SearchResults results = startNext(home, SearchResults.class);
		// The first page holds 20 of the 23 karts.
		waitUntil(() -> adTitles(results).size() == 20);
		return results;
	}

	/**
	 * Linear scan that returns the first position whose item passes the predicate, or -1 when none
	 * does.
	 */
	private static int position(ListView list, Predicate<Object> matches) {
		for (int i = 0; i < list.getCount(); i++) {
			if (matches.test(list.getItemAtPosition(i))) {
				return i;
			}
		}
		return -1;
	}

	private static TextView header(FragmentActivity activity) {
		return (TextView) activity.findViewById(R.id.text_title);
	}

	private static List<String> adTitles(SearchResults results) {
		ListView list = (ListView) results.findViewById(android.R.id.list);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Skips every row that is not an Ad, and any Ad whose title is null, so only real
			// listings are counted.
			if (item instanceof Ad && ((Ad) item).getTitle() != null) {
				titles.add(((Ad) item).getTitle());
			}
		}
		return titles;
	}

	/** Taps the load-more footer twice before its page arrives. */
	private static void loadMore(ListView list) {
		// The footer is the last row; a count of exactly 23 (or 21) afterwards shows the double
		// tap did not append the next page twice.
		tapTwice(list, list.getCount() - 1);
	}

	@Test
	public void keywordSearchFromHomeFindsTheMatchingAdsAndLoadsMore() {
		SearchResults results = searchKartsFromHome(setUp(null));
		assertEquals("20 search results", header(results).getText().toString());

		loadMore((ListView) results.findViewById(android.R.id.list));
		// 20 from the first page plus the remaining 3 karts.
		waitUntil(() -> adTitles(results).size() == 23);
		assertEquals("23 search results", header(results).getText().toString());
		// The "kart" keyword must exclude the two bikes.
		assertTrue(adTitles(results).stream().allMatch(t -> t.startsWith("Sprint kart")));
	}

	@Test
	public void actionBarSearchReachesTheOpenResultsAndAnEmptyResultOffersVoice() {
		// Registers a resolvable recognizer for the app's speech intent so the voice button has
		// somewhere to go; the package name is arbitrary.
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = recognizer.activityInfo.name = "speech.example";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(RjIntent.createLanguageRecognizerIntent(), recognizer);
		Home home = setUp(null);
		// Calling the handler only records the started intent, so the test builds the next
		// activity from it itself.
		home.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
		idle();
		ActivityController<Search> search = Robolectric.buildActivity(Search.class,
				shadowOf(home).getNextStartedActivity()).setup();
		idle();

		// What the SearchView sends to its searchable activity (singleTop).
		search.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "kart"));
		idle();
		// The results screen is built from the intent that Search started for the query "kart".
		ActivityController<SearchResults> open = Robolectric.buildActivity(SearchResults.class,
				shadowOf(search.get()).getNextStartedActivity()).setup();
		SearchResults results = open.get();
		waitUntil(() -> adTitles(results).size() == 20);

		// A new search reaches the open results screen, which then refines that search.
		search.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "bike"));
		idle();
		// Delivers the second search to the already open results screen through newIntent, which
		// then reloads with the two bikes.
		open.newIntent(shadowOf(search.get()).getNextStartedActivity());
		waitUntil(() -> adTitles(results).size() == 2);
		results.onOptionsItemSelected(new RoboMenuItem(R.id.action_refine));
		idle();
		Intent refine = shadowOf(results).getNextStartedActivity();
		// The refine request must carry "bike", the query now shown, not the first one.
		assertEquals("bike", ((SearchQuery) refine.getSerializableExtra("search_query")).getQueryString());

		// No match: the empty view holds the query, and its voice button starts the recognizer.
		open.newIntent(new Intent(results, SearchResults.class).putExtra("query", "zeppelin"));
		// A query with no match shows the empty view once loading ends.
		waitUntil(() -> results.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
		View empty = results.findViewById(android.R.id.empty);
		assertEquals("zeppelin", ((TextView) empty.findViewById(R.id.text_search)).getText().toString());
		// A hardware Enter in the box searches once.
		empty.findViewById(R.id.text_search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Enter is sent as a down and an up event, as a hardware key would send it.
		empty.findViewById(R.id.text_search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("zeppelin", shadowOf(results).getNextStartedActivity().getStringExtra("query"));
		// Only one intent was started for the key pair, so the search ran once and not on both
		// events.
		assertNull(shadowOf(results).getNextStartedActivity());
		empty.findViewById(R.id.button_voice).performClick();
		Intent speech = shadowOf(results).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
		// The spoken word opens the results for it, as if it had been typed.
		shadowOf(results).receiveResult(speech, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("bike"))));
		// The recognizer's result started a results intent for "bike", which is handed to the open
		// screen.
		open.newIntent(shadowOf(results).getNextStartedActivity());
		waitUntil(() -> adTitles(results).size() == 2);
	}

	@Test
	public void refineNarrowsByPriceAndRefusesAnInvalidSearch() {
		SearchResults results = searchKartsFromHome(setUp(null));
		results.onOptionsItemSelected(new RoboMenuItem(R.id.action_refine));
		idle();
		// Kept so refine's result can later be fed back against the same request.
		Intent request = shadowOf(results).getNextStartedActivity();
		RefineSearch refine = start(RefineSearch.class, request);
		// The kept categories are empty, so the form loads them first.
		waitUntil(() -> ((Spinner) refine.findViewById(R.id.spinnerCategory)).getAdapter() != null);
		assertEquals("kart", ((EditText) refine.findViewById(R.id.edtxtSearchedTerms)).getText().toString());

		// Back with a change asks first.
		type(refine, R.id.edtxtMin, "1000");
		refine.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		refine.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		((DialogFragment) refine.getSupportFragmentManager().findFragmentByTag("no_confirmation_dialog")).dismiss();
		assertFalse(refine.isFinishing());

		// No criterion at all, then sorting by distance without a zip code.
		type(refine, R.id.edtxtSearchedTerms, "");
		type(refine, R.id.edtxtMin, "0");
		// Zero prices count as no criterion, just like empty search terms.
		type(refine, R.id.edtxtMax, "0");
		click(refine, R.id.button_ok);
		assertTrue(errorText(refine).startsWith("Must set at least"));
		type(refine, R.id.edtxtSearchedTerms, "kart");
		((Spinner) refine.findViewById(R.id.spinnerCriteria)).setSelection(3);
		// Position 3 of spinnerCriteria is the distance sort; setUp(null) gave the buyer no zip,
		// so the zip message is expected.
		click(refine, R.id.button_ok);
		assertEquals(refine.getString(R.string.message_enter_zip_code), errorText(refine));

		((Spinner) refine.findViewById(R.id.spinnerCriteria)).setSelection(0);
		type(refine, R.id.edtxtMin, "1000");
		type(refine, R.id.edtxtMax, "1500");
		// Prices 1000..1500 match karts 10 through 15, so six ads remain.
		click(refine, R.id.button_ok);
		assertTrue(refine.isFinishing());
		// Hands refine's result code and intent to results, as the framework would on finishing.
		shadowOf(results).receiveResult(request, shadowOf(refine).getResultCode(), shadowOf(refine).getResultIntent());
		waitUntil(() -> adTitles(results).size() == 6);
		assertEquals("6 search results", header(results).getText().toString());
	}

	/** The error dialog's text; dismisses it. */
	private static String errorText(FragmentActivity activity) {
		// Requires an error dialog to be present; otherwise the lookup returns null and this
		// throws.
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("error_dialog");
		String text = ((TextView) ((AlertDialog) dialog.getDialog()).findViewById(android.R.id.message)).getText().toString();
		// Dismissed so a later errorText call reads the next error rather than this one.
		dialog.dismiss();
		return text;
	}

	@Test
	public void aRestoredSaveDialogClosesOnOk() {
		SearchResults results = searchKartsFromHome(setUp(null));
		results.onOptionsItemSelected(new RoboMenuItem(R.id.action_saved_searches));
		idle();
		// The save dialog is looked up on the rebuilt activity, so the OK press tests the dialog
		// restored from saved state.
		SearchResults restored = restore(results);
		Dialog dialog = ((DialogFragment) restored.getSupportFragmentManager().findFragmentByTag("save_search_dialog")).getDialog();
		dialog.findViewById(R.id.button_ok).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void savedSearchIsListedSwitchedOpenedAndDeleted() {
		// Push allowed (the first start's answer): the device registers at log-in and its id goes with the search.
		PersistenceManager.getInstance().setAllowPushNotifications(true);
		Home home = setUp(null);
		// The device id becomes positive once registration at log-in completes; the save below is
		// expected to carry it.
		waitUntil(() -> PersistenceManager.getInstance().getGcmDeviceId() > 0);
		SearchResults results = searchKartsFromHome(home);
		results.onOptionsItemSelected(new RoboMenuItem(R.id.action_saved_searches));
		idle();
		Dialog dialog = ((DialogFragment) results.getSupportFragmentManager().findFragmentByTag("save_search_dialog")).getDialog();
		((EditText) dialog.findViewById(R.id.text)).setText("Karts");
		((Switch) dialog.findViewById(R.id.switch_notify)).setChecked(true);
		dialog.findViewById(R.id.button_ok).performClick();
		// The toast marks the end of the asynchronous save.
		waitUntil(() -> "Saved.".equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one saved search exists, so the first value is it.
		Store.SavedSearch saved = server.store.savedSearches.values().iterator().next();
		assertEquals("Karts", saved.name);
		assertEquals("kart", saved.filter.keywords);
		assertEquals("push", saved.frequency);
		assertEquals(PersistenceManager.getInstance().getGcmDeviceId(), saved.gcmDeviceId);

		SavedSearches list = openSavedSearches(home);
		waitUntil(() -> rows(list).size() == 1);
		View row = rows(list).get(0);
		assertEquals("Karts", ((TextView) row.findViewById(R.id.text_title)).getText().toString());
		// A push frequency shows as a checked switch.
		Switch notify = (Switch) row.findViewById(R.id.switch_view);
		assertTrue(notify.isChecked());
		notify.performClick();
		// saved is the store's own record, so polling its field sees the server's update;
		// switching off gives weekly and on again gives push.
		waitUntil(() -> "weekly".equals(saved.frequency));
		notify.performClick();
		waitUntil(() -> "push".equals(saved.frequency));

		row.findViewById(R.id.saved_search).performClick();
		idle();
		assertEquals("kart", ((SearchQuery) shadowOf(list).getNextStartedActivity().getSerializableExtra("search_query")).getQueryString());

		// A long click enters delete mode with this row selected.
		row.findViewById(R.id.saved_search).performLongClick();
		idle();
		// The delete action lives in the window's decor view rather than the list layout.
		list.getWindow().getDecorView().findViewById(R.id.action_delete).performClick();
		waitUntil(() -> rows(list).isEmpty() && server.store.savedSearches.isEmpty());
		assertEquals(View.VISIBLE, list.findViewById(android.R.id.empty).getVisibility());
		// The delete mode closes with the last row.
		View delete = list.getWindow().getDecorView().findViewById(R.id.action_delete);
		// Either the delete action is gone or it is no longer shown.
		assertTrue(delete == null || !delete.isShown());
	}

	@Test
	public void savedSearchesLoadMoreKeepsTheFirstPage() {
		Home home = setUp(null);
		String key = PersistenceManager.getInstance().getAccessKey();
		// Twenty-one searches, one more than the first page of 20.
		for (int i = 1; i <= 21; i++) {
			rpc("RJApi.create_saved_search", key, "name", "Search " + i, "keywords", "kart", "frequency", "weekly");
		}
		SavedSearches list = openSavedSearches(home);
		waitUntil(() -> rows(list).size() == 20);
		loadMore((ListView) list.findViewById(android.R.id.list));
		waitUntil(() -> rows(list).size() == 21);
		// "Search 1" still first shows the second page was appended, not swapped in.
		assertEquals("Search 1", ((TextView) rows(list).get(0).findViewById(R.id.text_title)).getText().toString());
	}

	@Test
	public void savedSearchCheckboxesFollowTheSelectionInDeleteMode() {
		Home home = setUp(null);
		String key = PersistenceManager.getInstance().getAccessKey();
		rpc("RJApi.create_saved_search", key, "name", "Karts", "keywords", "kart", "frequency", "weekly");
		rpc("RJApi.create_saved_search", key, "name", "Bikes", "keywords", "bike", "frequency", "weekly");
		SavedSearches list = openSavedSearches(home);
		waitUntil(() -> rows(list).size() == 2);
		rows(list).get(0).findViewById(R.id.saved_search).performLongClick();
		idle();
		ListView listView = (ListView) list.findViewById(android.R.id.list);
		int first = position(listView, item -> item instanceof SearchQuery && ((SearchQuery) item).getId() > 0);
		// A fresh view for the first saved row, whose checkbox reflects the long-click selection.
		View row = listView.getAdapter().getView(first, null, listView);
		CheckedTextView box = (CheckedTextView) row.findViewById(android.R.id.checkbox);
		assertTrue(box.isChecked());
		// The selected row's view, recycled for the unselected one, is unchecked.
		assertEquals(row, listView.getAdapter().getView(first + 1, row, listView));
		assertFalse(box.isChecked());
		// A tap on the box selects its row and checks it; a second tap undoes both.
		box.performClick();
		assertTrue(box.isChecked());
		box.performClick();
		assertFalse(box.isChecked());
	}

	private SavedSearches openSavedSearches(Home home) {
		home.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
		idle();
		Search search = startNext(home, Search.class);
		// Counts the store first so the wait below knows which count the Search screen must show.
		int count = server.store.savedSearches.size();
		// Waiting for the count means the saved searches have loaded before the button is tapped.
		waitUntil(() -> ((TextView) search.findViewById(R.id.text_count)).getText().toString().equals("" + count));
		click(search, R.id.button_saved_searches);
		return startNext(search, SavedSearches.class);
	}

	/** The saved-search rows, drawn by the list's adapter. */
	private static List<View> rows(SavedSearches activity) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Only SearchQuery items with an id above 0 count as saved rows; others are skipped.
			if (list.getItemAtPosition(i) instanceof SearchQuery && ((SearchQuery) list.getItemAtPosition(i)).getId() > 0) {
				rows.add(list.getAdapter().getView(i, null, list));
			}
		}
		return rows;
	}

	@Test
	public void savingWithNoQueryLeavesNothingToSave() {
		// Built with no intent, so the screen has no query.
		SearchResults results = Robolectric.buildActivity(SearchResults.class).setup().get();
		results.onOptionsItemSelected(new RoboMenuItem(R.id.action_saved_searches));
		idle();
		Dialog dialog = ((DialogFragment) results.getSupportFragmentManager().findFragmentByTag("save_search_dialog")).getDialog();
		((EditText) dialog.findViewById(R.id.text)).setText("Nothing");
		dialog.findViewById(R.id.button_ok).performClick();
		idle();
		assertFalse(dialog.isShowing());
		// With no query, nothing is sent to the server.
		assertTrue(server.store.savedSearches.isEmpty());
	}

	@Test
	public void adsNearMeListsTheAdsOfTheUsersZipAndRefineKeepsIt() {
		Home home = setUp("10001");
		ListView list = (ListView) home.findViewById(android.R.id.list);
		// The near-me card is the TextCard with id 21; it appears only after Home loads its cards.
		Predicate<Object> nearMe = item -> item instanceof TextCard && ((TextCard) item).getId() == 21;
		waitUntil(() -> position(list, nearMe) >= 0);
		int position = position(list, nearMe);
		// The click carries no view, only the position and its id.
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		idle();
		SearchResults results = startNext(home, SearchResults.class);
		waitUntil(() -> adTitles(results).size() == 2);
		assertEquals("2 search results", header(results).getText().toString());
		// Only the two bikes in 10001 are listed, "25 bike" before "24 bike".
		assertEquals(List.of("25 bike", "24 bike"), adTitles(results));

		// Refine shows the zip, and a price that is no number counts as none.
		results.onOptionsItemSelected(new RoboMenuItem(R.id.action_refine));
		idle();
		RefineSearch refine = start(RefineSearch.class, shadowOf(results).getNextStartedActivity());
		waitUntil(() -> ((Spinner) refine.findViewById(R.id.spinnerCategory)).getAdapter() != null);
		idle();
		assertEquals("10001", ((EditText) refine.findViewById(R.id.edtxtZipcode)).getText().toString());
		// "." is no number, so the minimum price comes out as 0 below.
		type(refine, R.id.edtxtMin, ".");
		click(refine, R.id.button_ok);
		assertTrue(refine.isFinishing());
		SearchQuery refined = (SearchQuery) shadowOf(refine).getResultIntent().getSerializableExtra("search_query");
		assertEquals("10001", refined.getFilterZipCode());
		// With the zip kept, the refined query's radius is 50.
		assertEquals(50, refined.getFilterRadius());
		assertEquals(0, refined.getFilterMinPrice(), 0);
	}
}
