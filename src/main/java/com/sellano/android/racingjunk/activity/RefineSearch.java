/*
 * Hosts a RefineSearchFragment that fills the whole content area and receives the "search_query"
 * extra as an argument. Click events and the back key are passed on to the fragment.
 */
package com.sellano.android.racingjunk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.sellano.android.racingjunk.data.SearchQuery;
import com.sellano.android.racingjunk.fragment.RefineSearchFragment;

public class RefineSearch extends FragmentActivity {

	private SearchQuery searchQuery;
	private RefineSearchFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		searchQuery = (SearchQuery)getIntent().getSerializableExtra("search_query");

		// A fragment restored after a recreation is kept, so only a first start adds a new one.
		fragment = (RefineSearchFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment == null) {
			Bundle args = new Bundle();
			args.putSerializable("search_query", searchQuery);
			fragment = new RefineSearchFragment();
			fragment.setArguments(args);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(android.R.id.content, fragment);
			ft.commit();
		}
	}

	public void onClickView(View v) {
		fragment.onClickView(v);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// The fragment handles back: it asks first when there are changes, or else finishes.
			fragment.myOnKeyDown(keyCode);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
