/*
 * Hosts a SearchResultsFragment that runs searches and fills the content area. The first search
 * comes from the "search_query" and "query" extras, which are passed as fragment arguments. Later
 * intents arriving at onNewIntent rerun the search in the same fragment instead of creating a new
 * one. Menu items other than home are handed to the fragment.
 */
package com.sellano.android.racingjunk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.data.SearchQuery;
import com.sellano.android.racingjunk.fragment.SearchResultsFragment;
import com.sellano.android.racingjunk.view.SearchBox;

import java.util.ArrayList;

public class SearchResults extends FragmentActivity {	

	private SearchQuery searchQuery;	
	private SearchResultsFragment fragment;

	public static int REQUEST_REFINE_SEARCH = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// get search query
		searchQuery = (SearchQuery)getIntent().getSerializableExtra("search_query");
		
		// A fragment restored after a recreation is kept, so only a first start adds a new one.
		fragment = (SearchResultsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment == null) {
			Bundle args = new Bundle();
			String queryString = getIntent().getStringExtra("query");
			args.putString("query", queryString);
			args.putSerializable("search_query", searchQuery);
			fragment = new SearchResultsFragment();
			fragment.setArguments(args);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(android.R.id.content, fragment);
			ft.commit();
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
	}

	@Override 
	protected void onNewIntent(Intent intent) {	
		
		// Stored so that later getIntent calls, including the next line, read the new extras.
		setIntent(intent);		
		searchQuery = (SearchQuery)getIntent().getSerializableExtra("search_query");
		if(searchQuery != null){
			fragment.doSearch(searchQuery);
		}
		else{ // plain query string
			// With no SearchQuery extra, a new query is built from the plain "query" string, which
			// may be null.
			String queryString = intent.getStringExtra("query");
			searchQuery = new SearchQuery();
			searchQuery.setQueryString(queryString);
			fragment.doSearch(searchQuery);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_results, menu);
		return true;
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
			// The fragment's answer is returned as is, so an item it does not handle reports
			// false.
			handled = fragment.onOptionsItemSelected(item);
			break;
		}
		return handled;		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The empty view's search box starts the recognizer on this activity.
		if (requestCode == SearchBox.REQUEST_LANGUAGE_RECOGNIZER && resultCode == RESULT_OK) {
			ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			fragment.onSearch(result.isEmpty() ? "" : result.get(0));
		}
	}

}
