/*
 * Runs an ad search in pages of 20 and shows the results in a list mixed with banner rows, plus a
 * footer that loads the next page. The query comes from the search_query argument or the plain
 * "query" text argument, from the refine screen or from doSearch, which keeps it. Every page
 * request goes through doSearchAds, whose success for a page not yet shown lands in
 * setListItems. Rows pile up in the shared items list, which only a page-0 request clears, so
 * pages append in order. The menu lets the user refine the query in another activity or save it:
 * a query that already has a server id is edited, and any other query is created.
 */
package com.sellano.android.racingjunk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amobee.adsdk.AdManager;
import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.RacingJunkApplication;
import com.sellano.android.racingjunk.RjConstants;
import com.sellano.android.racingjunk.activity.RefineSearch;
import com.sellano.android.racingjunk.activity.SearchResults;
import com.sellano.android.racingjunk.adapter.ComplexViewAdapter;
import com.sellano.android.racingjunk.api.Callback;
import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestFactory;
import com.sellano.android.racingjunk.api.ServerResponse;
import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.data.Amobee;
import com.sellano.android.racingjunk.data.SearchQuery;
import com.sellano.android.racingjunk.dialog.SaveSearchDialogFragment;
import com.sellano.android.racingjunk.util.Navigator;
import com.sellano.android.racingjunk.view.EmptyListView;
import com.sellano.android.racingjunk.view.LoadMore;
import com.sellano.android.racingjunk.view.SearchBox;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsFragment extends RacingJunkFragment implements RjConstants, AdapterView.OnItemClickListener,
		SearchBox.OnSearchListener {


	private RacingJunkApplication application;
	private ComplexViewAdapter adapter;
	private int currentPage = -1;
	private SearchQuery searchQuery;
	private ListView listView;
	private EmptyListView emptyView;
	private TextView textHeader;
	private LoadMore buttonLoadMore;
	/**
	 * Footer sentinel: an empty Ad that onItemClick compares by identity to tell the load-more row
	 * apart from real ads.
	 */
	private final Ad LOADMORE = new Ad();
	private MenuItem menuSaveSearch;
	private MenuItem menuRefineSearch;
	private AdManager adManager;
	/**
	 * Raw list that mixes Ad and Amobee rows for the adapter and holds every page shown so far.
	 */
	private List items = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupScreenForGoogleAnalytics("SearchResults");
		application = (RacingJunkApplication) getActivity().getApplication();
		adManager = AdManager.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_results, null);
		listView = (ListView) view.findViewById(android.R.id.list);
		textHeader = (TextView) view.findViewById(R.id.text_title);

		emptyView = (EmptyListView) view.findViewById(android.R.id.empty);
		emptyView.setMessage(R.string.message_no_search_results);
		emptyView.setIcon(R.drawable.ic_nosearch);
		emptyView.setOnSearchListener(this);
		emptyView.setSearchEnable(true);
		listView.setEmptyView(emptyView);

		buttonLoadMore = new LoadMore(getActivity());
		// Added before setAdapter below, which older ListView versions require for footers.
		listView.addFooterView(buttonLoadMore, LOADMORE, true);

		adapter = new ComplexViewAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		searchQuery = (SearchQuery) getArguments().getSerializable("search_query");
		if (searchQuery == null && getArguments().getString("query") != null) {
			searchQuery = new SearchQuery();
			searchQuery.setQueryString(getArguments().getString("query"));
		}
		if (searchQuery != null) {
			doSearch(searchQuery);
		}
	}

	public void doSearch(SearchQuery searchQuery) {
		// The query is kept for load more, refine and save. The empty view gets the query text
		// first. Then page 0 loads with a loading indicator, and that request also clears earlier
		// rows.
		this.searchQuery = searchQuery;
		emptyView.setQueryString(searchQuery.getQueryString());
		doSearchAds(searchQuery, 0, true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_refine:
			hideKeyboard(textHeader);
			// The current query is handed to the refine screen, and its answer comes back through
			// onActivityResult.
			Intent refineIntent = new Intent(getActivity(), RefineSearch.class);
			refineIntent.putExtra("search_query", searchQuery);
			startActivityForResult(refineIntent, SearchResults.REQUEST_REFINE_SEARCH);
			break;
		case R.id.action_saved_searches:
			hideKeyboard(textHeader);
			showSaveSearch();
			break;
		}
		return true;
	}

	private void showSaveSearch() {
		// With no current query the dialog opens with an empty title and notifications off.
		String title = "";
		if (searchQuery != null)
			title = searchQuery.getTitle();
		SaveSearchDialogFragment dialogFragment = SaveSearchDialogFragment.newInstance(title,
				searchQuery != null ? searchQuery.isEnabled() : false, new SaveSearchDialogFragment.OnClickListener() {

					@Override
					public void onClickOk(String title, boolean isNotificationEnabled) {
						// With no current query there is nothing to save.
						if (searchQuery == null)
							return;
						// The dialog's choices are written into searchQuery before the request is
						// sent. An id above 0 marks a query already saved on the server, so it is
						// edited; otherwise it is created.
						searchQuery.setTitle(title);
						searchQuery.setEnabled(isNotificationEnabled);
						if (searchQuery.getId() > 0)
							doEditSearchQuery(searchQuery, isNotificationEnabled, getPersistenceManager()
									.getGcmDeviceId());
						else
							doCreateSavedSearch(searchQuery, getPersistenceManager().getGcmDeviceId());
					}
				});
		dialogFragment.show(getActivity().getSupportFragmentManager(), "save_search_dialog");
	}

	private void setListItems(List<Ad> ads) {
		// Save and refine are shown only when this page has ads, and only once those menu items
		// have been set.
		if (menuSaveSearch != null)
			menuSaveSearch.setVisible(!ads.isEmpty());
		if (menuRefineSearch != null)
			menuRefineSearch.setVisible(!ads.isEmpty());

		if (ads.isEmpty()) {
			textHeader.setVisibility(View.GONE);
			if (searchQuery != null) {
				emptyView.setQueryString(searchQuery.getQueryString());
			}
		} else {
			// Running total from the page index: the second page (currentPage 1) shows 40 with 20
			// ads and 27 with 7 ads.
			int count = currentPage * 20 + ads.size();
			textHeader.setVisibility(View.VISIBLE);
			textHeader.setText(getString(R.string.title_n_search_results, String.valueOf(count)));
			String spaceURL = "http://internetbprod.amobee.com/upsteed/wap/adrequest";
			// A first page with fewer than 6 ads would get no banner from the loop below, so one
			// banner is appended after the ads; 4 ads, for example, are followed by one banner.
			if (items.isEmpty() && ads.size() < 6) {
				items.addAll(ads);
				items.add(new Amobee(-1, "YOUR_AMOBEE_SPACE_ID", spaceURL, 320, 50));
			} else {
				// Insert an Amobee banner after every sixth ad overall
				int adCount = currentPage * 20;
				for (Ad ad : ads) {
					items.add(ad);
					adCount++;
					if (adCount % 6 == 0) {
						items.add(new Amobee(-1, "YOUR_AMOBEE_SPACE_ID", spaceURL, 320, 50));
					} 
				}
				
			}
		}
		adapter.setItems(items);
		buttonLoadMore.hideProgressBar();
		adapter.notifyDataSetChanged();
		// A short page means there are no more results, so the footer goes. For a full page the
		// footer is removed and added back, so the list never holds a second copy of it.
		if (ads.size() < 20) {
			listView.removeFooterView(buttonLoadMore);
		} else if (listView.getCount() > 0) {
			listView.removeFooterView(buttonLoadMore);
			listView.addFooterView(buttonLoadMore, LOADMORE, true);
		}
	}

	@Override
	public void onClickView(View view) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Banner rows are not Ad instances, so taps on them do nothing here.
		if (item instanceof Ad) {
			Ad ad = (Ad) item;
			if (ad == LOADMORE)
				doLoadMoreData();
			else
				Navigator.showAdDetailsView(getActivity(), 0, ad);
		}
	}

	@Override
	public void onSearch(String queryString) {
		Navigator.showSearchResultsView(getActivity(), queryString);
	}

	private void doSearchAds(SearchQuery searchQuery, final int page, boolean showLoading) {
		// Only a fresh search clears the accumulated rows, before its request is sent; later pages
		// append.
		if (page == 0)
			items.clear();
		ServerRequest<List<Ad>> serverRequest = new ServerRequestFactory().makeSearchAdsRequest(searchQuery, page * 20,
				20);
		Callback<List<Ad>> callback = new Callback<List<Ad>>() {

			@Override
			public void onError(String requestName, List<ServerResponse.ResultError> errors) {
				showResponseErrorsDialog(errors);
			}

			@Override
			public void onSuccess(String requestName, ServerResponse<List<Ad>> serverResponse) {
				// A second tap on the footer before the page arrives asks for the same page again;
				// a later page that has already been added is dropped, so its ads are not listed
				// twice.
				if (isActive() && (page == 0 || page > currentPage)) {
					// currentPage moves only on success, so doLoadMoreData asks for a failed page
					// again.
					currentPage = page;
					setListItems(serverResponse.getResultData());
				}
			}
		};
		doApiCall(callback, serverRequest, showLoading);
	}

	private void doCreateSavedSearch(SearchQuery searchQueryobj, int gcmDeviceId) {
		ServerRequest<SearchQuery> serverRequest = new ServerRequestFactory().makeCreateSavedSearchRequest(
				searchQueryobj, gcmDeviceId);
		Callback<SearchQuery> callback = new Callback<SearchQuery>() {

			@Override
			public void onError(String requestName, List<ServerResponse.ResultError> errors) {
				showResponseErrorsDialog(errors);
			}

			@Override
			public void onSuccess(String requestName, ServerResponse<SearchQuery> serverResponse) {
				// The server's copy replaces searchQuery, so it carries the new id and a later
				// save edits the search instead of creating another.
				searchQuery = serverResponse.getResultData();
				showToastMessage(getString(R.string.text_save_successful));
			}
		};
		doApiCall(callback, serverRequest, true);
	}

	private void doLoadMoreData() {
		buttonLoadMore.showProgressBar();
		doSearchAds(searchQuery, currentPage + 1, false);
	}

	private void doEditSearchQuery(final SearchQuery searchQueryobj, boolean isNotificationsEnabled, int gcmDeviceId) {
		// Enabled notifications are sent as push and disabled ones as weekly.
		String notificationSetting = isNotificationsEnabled ? "push" : "weekly";
		final ServerRequest<SearchQuery> serverRequest = new ServerRequestFactory().makeEditSavedSearchesRequest(
				searchQueryobj.getId(), searchQueryobj.getTitle(), notificationSetting, gcmDeviceId);
		Callback<SearchQuery> callback = new Callback<SearchQuery>() {

			@Override
			public void onError(String requestName, List<ServerResponse.ResultError> errors) {
				showResponseErrorsDialog(errors);
			}

			@Override
			public void onSuccess(String requestName, ServerResponse<SearchQuery> serverResponse) {
				// The returned query replaces the current one, along with its title and
				// notification flag.
				searchQuery = serverResponse.getResultData();
				showToastMessage(getString(R.string.text_save_successful));
			}
		};
		doApiCall(callback, serverRequest, true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the refine screen that carries a query replaces the current one
		// and reruns the search from page 0.
		if (requestCode == SearchResults.REQUEST_REFINE_SEARCH && resultCode == Activity.RESULT_OK) {
			SearchQuery refinedSearchQuery = (SearchQuery) data.getSerializableExtra("search_query");
			if (refinedSearchQuery != null) {
				this.searchQuery = refinedSearchQuery;
				doSearch(refinedSearchQuery);
			}
		}
	}

	@Override
	public void onResume() {
		if (adManager != null) {
			// The ad manager's refresh interval is set to 30 while the screen is resumed and to 0
			// when it pauses.
			adManager.setRefreshInterval(30);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (adManager != null) {
			adManager.setRefreshInterval(0);
		}
		super.onPause();
	}
}
