/*
 * Search landing screen with an action-bar SearchView, voice input and a saved-searches card.
 * Typed queries arrive through onNewIntent as ACTION_SEARCH, and voice results arrive through
 * onActivityResult. Both become a SearchQuery that goes to Navigator after the keyboard is hidden.
 * The saved-searches count is shown from PersistenceManager first and then refreshed from the
 * server on every resume. isActive is set in onResume and cleared in onPause, so a late server
 * reply cannot update the card after the screen has left the foreground.
 */
package com.sellano.android.racingjunk.activity;

import android.app.ActionBar;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.api.ApiCallAsyncTask;
import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestFactory;
import com.sellano.android.racingjunk.api.ServerResponse;
import com.sellano.android.racingjunk.data.SearchQuery;
import com.sellano.android.racingjunk.util.Logger;
import com.sellano.android.racingjunk.util.Navigator;
import com.sellano.android.racingjunk.util.PersistenceManager;
import com.sellano.android.racingjunk.view.TitleCountCard;

import java.util.ArrayList;
import java.util.List;

public class Search extends FragmentActivity {

	private SearchView searchView;
	private TitleCountCard savedSearches;
	private boolean isActive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search);
		savedSearches = (TitleCountCard)findViewById(R.id.button_saved_searches);

		ActionBar actionBar = getActionBar();
		getActionBar().setDisplayHomeAsUpEnabled(true);	
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(true);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
		// Shows the cached count at once, so the card is filled while the request is in flight.
		savedSearches.setCount(PersistenceManager.getInstance().getSavedSearchesCount());
		doGetSavedSearchesCount();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.search, menu);

		MenuItem searchViewItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) searchViewItem.getActionView();

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// Links the view to this activity's searchable configuration, so submitted queries are
		// sent as ACTION_SEARCH intents to this component.
		SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
		searchView.setSearchableInfo(searchableInfo);

		searchView.setQueryHint(getString(R.string.hint_search));		
		searchView.setIconifiedByDefault(true);
		// Iconified by default but expanded here, so the query field is open as soon as the menu
		// appears.
		searchView.setIconified(false);

		return super.onCreateOptionsMenu(menu);
	}

	@Override 
	protected void onNewIntent(Intent intent) {
		// Only search intents are handled; any other new intent is ignored, and the current intent
		// is kept.
		if(Intent.ACTION_SEARCH.equals(intent.getAction())){
			setIntent(intent);
			String queryString = intent.getStringExtra(SearchManager.QUERY);
			Logger.d(this, "new query string " + queryString);
			SearchQuery searchQuery = new SearchQuery();
			searchQuery.setQueryString(queryString);
			startSearch(searchQuery);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(resultCode == RESULT_OK){
			// Any RESULT_OK result is read as voice recognizer output, whatever the request code;
			// an empty list gives an empty query instead of an index error.
			ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			String query = result.isEmpty() ? "" : result.get(0);
			SearchQuery searchQuery = new SearchQuery();
			searchQuery.setQueryString(query);
			startSearch(searchQuery);
			Logger.showToastMessage(this, "Voice Recognizer: " + query);
		}
	}

	private void startSearch(SearchQuery searchQuery){

		// hide keyboard
		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// searchView is assigned in onCreateOptionsMenu, so this needs the options menu to have
		// been created first.
		imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

		Navigator.showSearchResultsView(this, searchQuery); 
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean handled = false;
		switch(item.getItemId()){
		case android.R.id.home:
			finish();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;		
	}

	public void onClickView(View view){
		if(view.getId() == R.id.button_saved_searches){
			Navigator.showSavedSearchesView(Search.this, -1); // load saved searches
		}
	}

	private void doGetSavedSearchesCount(){					
        ServerRequest request = new ServerRequestFactory().makeCountSavedSearchesRequest();
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(request) {
            @Override
            public void onPreExecute() {
            }

            @Override
            protected void onPostExecute() {
            }

            @Override
            protected void onSuccess(ServerResponse response) {
            	// The reply may arrive after onPause; isActive then keeps both the cache and the
            	// card unchanged. The result data is cast to Integer, so the count request has to
            	// return that type.
            	if(isActive){
            		Integer count = (Integer)response.getResultData();
	            	PersistenceManager.getInstance().setSavedSearchesCount(count);
	            	savedSearches.setCount(count);
            	}
            }

            // Errors and failures are ignored, which leaves the cached count on screen.
            @Override
            protected void onError(List errors) {

            }

            @Override
            protected void onFail(ServerResponse response) {

            }
        };
        apiCallAsyncTask.execute(request);
	}
}
