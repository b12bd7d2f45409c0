/*
 * Shows the user's saved searches in pages of 20. Each row can toggle push notifications, open its
 * search results, or be deleted through a long-press action mode. Loading starts in
 * onActivityCreated once the adapter exists, and every page response not yet shown lands in
 * setListItems, which also decides whether the load-more footer stays. The styler's click listener
 * routes taps: outside action mode a tap opens results or loads the next page, and inside it a tap
 * toggles that row's selection. mActionMode also serves as the delete-mode flag, set when the mode
 * starts and cleared when it is destroyed.
 */
package com.sellano.android.racingjunk.fragment;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.adapter.MultiChoiceAdapter;
import com.sellano.android.racingjunk.adapter.SavedSearchAdapter;
import com.sellano.android.racingjunk.api.ApiCallAsyncTaskPool;
import com.sellano.android.racingjunk.api.Callback;
import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestFactory;
import com.sellano.android.racingjunk.api.ServerResponse;
import com.sellano.android.racingjunk.data.ListDisplayable;
import com.sellano.android.racingjunk.data.SearchQuery;
import com.sellano.android.racingjunk.dialog.ProgressDialogFragment;
import com.sellano.android.racingjunk.styler.SavedSearchStyler;
import com.sellano.android.racingjunk.util.Navigator;
import com.sellano.android.racingjunk.view.DynamicListView;
import com.sellano.android.racingjunk.view.EmptyListView;
import com.sellano.android.racingjunk.view.LoadMore;
import com.sellano.android.racingjunk.view.SearchBox;

import java.util.LinkedList;
import java.util.List;

public class SavedSearchesFragment extends RacingJunkFragment implements MultiChoiceAdapter.OnSelectionChangeListener,
		SearchBox.OnSearchListener {

	/**
	 * Index of the last page that loaded successfully. It is -1 until the first response, so after
	 * page 0 the first load-more asks for page 1, at offset 20.
	 */
	private int currentPage = -1;
	private int totalCount;
	private EmptyListView emptyView;
	private TextView textHeader;
	private LoadMore buttonLoadMore;
	private DynamicListView<SearchQuery> listView;
	private SavedSearchAdapter adapter;
	protected ActionMode mActionMode;
	/**
	 * Sentinel row object attached to the footer; clicks are matched against it by identity, so it
	 * must stay this single instance.
	 */
	private final SearchQuery LOADMORE = new SearchQuery();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupScreenForGoogleAnalytics("SavedSearches");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When the list_size argument is absent this is -1, which never equals an adapter count,
		// so only a short page removes the footer.
		totalCount = getArguments().getInt("list_size", -1);

		View view = inflater.inflate(R.layout.fragment_saved_searches, null);
		listView = (DynamicListView<SearchQuery>) view.findViewById(android.R.id.list);
		buttonLoadMore = new LoadMore(getActivity());
		// The footer is added here, before the adapter is set in onActivityCreated, as older
		// ListView versions require for footers.
		listView.addFooterView(buttonLoadMore, LOADMORE, true);
		textHeader = (TextView) view.findViewById(R.id.text_title);

		emptyView = (EmptyListView) view.findViewById(android.R.id.empty);
		emptyView.setMessage(R.string.message_no_saved_searches);
		emptyView.setIcon(R.drawable.ic_nosave);
		emptyView.setSearchEnable(true);
		emptyView.setOnSearchListener(this);
		listView.setEmptyView(emptyView);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SavedSearchStyler styler = new SavedSearchStyler(getActivity());
		styler.setOnClickListener(searchOnClickListener);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		adapter = new SavedSearchAdapter(styler);
		adapter.setOnSelectionChangeListener(this);
		listView.setAdapter(adapter);
		// Rows take their taps in the styler; the list's item click reaches only the footer, whose
		// data is the LOADMORE sentinel.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				searchOnClickListener.onItemClick((SearchQuery) parent.getItemAtPosition(position));
			}
		});
		// The first page loads behind a progress dialog; later pages show only the footer's
		// spinner.
		doLoadData(0, true);
	}

	/**
	 * Takes one server page: hides the header when the page is empty, stops the footer spinner,
	 * appends the rows to the adapter and hands its list to the list view. The footer is dropped
	 * when the page holds fewer than 20 rows or the adapter count reaches totalCount; with a total
	 * of 40, for example, it goes after the second full page.
	 */
	private void setListItems(List<SearchQuery> items) {
		textHeader.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
		buttonLoadMore.hideProgressBar();
		adapter.addAll(items);
		adapter.notifyDataSetChanged();
		listView.setListItems(adapter.getItems());
		if (items.size() < 20 || totalCount == adapter.getCount())
			listView.removeFooterView(buttonLoadMore);
	}

	@Override
	public void onClickView(View view) {

	}

	/**
	 * Entering delete mode makes the list selectable and starts the action mode whose callback is
	 * defined below. Leaving it clears mActionMode first, so item taps go back to opening
	 * searches, then drops all selections.
	 */
	private void activateDeleteMode(boolean enable) {
		if (enable) {
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			adapter.setSelectableModeOn(true);
			mActionMode = getActivity().startActionMode(mActionModeCallback);
		} else {
			mActionMode = null;
			adapter.clearSelections();
			adapter.setSelectableModeOn(false);
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		}
	}

	/**
	 * Builds one delete request per selected id and runs them as a queue in ApiCallAsyncTaskPool.
	 * A progress dialog is shown before the queue runs and dismissed after it, and the pool is
	 * registered as that dialog's dismiss listener.
	 */
	private void doDeleteSearchQueries(Long[] savedSearchIds) {
		ServerRequestFactory serverRequestFactory = new ServerRequestFactory();
		LinkedList<ServerRequest> requestQueue = new LinkedList<ServerRequest>();
		for (long savedSearchId : savedSearchIds) {
			requestQueue.add(serverRequestFactory.makeDeleteSavedSearchRequest(savedSearchId));
		}
		final ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance();
		ApiCallAsyncTaskPool apiCallAsyncTaskPool = new ApiCallAsyncTaskPool(getActivity(),
				new ApiCallAsyncTaskPool.RequestQueueCallback() {

					@Override
					public void onSuccess(String requestName, ServerResponse response) {
						if (isActive()) {
							// The id is read back from the request's own saved_search_id
							// parameter, so each success removes exactly the row it was sent for
							// and unmarks that row's selection.
							long id = (Long) response.getServerRequest().getParams().get("saved_search_id");
							adapter.deleteById(id);
							adapter.unmarkAsSelected(id);
							// Runs after each removed row, so the action mode closes once the list
							// is empty.
							onPostSelectionDeletion();
						}
					}

					@Override
					public void onPreExecute() {
						progressDialog.show(getActivity().getSupportFragmentManager(), "progress_dialog");
					}

					@Override
					public void onPostExecute() {
						// dismissAllowingStateLoss lets the dialog close even after the activity
						// has saved its state.
						if (progressDialog.isShowing())
							progressDialog.dismissAllowingStateLoss();
					}

					@Override
					public void onFail(String requestName, ServerResponse response) {
						if (isActive()) {
							showErrorDialog(getString(R.string.error_server_request, response.getReasonPhrase()));
						}
					}

					@Override
					public void onError(String requestName, ServerResponse response) {
						showResponseErrorsDialog(response.getErrors());
					}
				}, true);
		progressDialog.setOnDismissListener(apiCallAsyncTaskPool);
		apiCallAsyncTaskPool.execute(requestQueue);
	}

	/**
	 * Hides the header when no rows remain and, in that case, finishes the action mode, which
	 * leaves delete mode through onDestroyActionMode.
	 */
	private void onPostSelectionDeletion() {
		List<ListDisplayable> savedSearches = adapter.getItems();
		textHeader.setVisibility(savedSearches.isEmpty() ? View.GONE : View.VISIBLE);
		if (savedSearches.isEmpty())
			mActionMode.finish();
	}

	@Override
	public void onSelectionChange(int size) {
		// The title uses the adapter's selected count rather than the size argument, so callers
		// may pass any value.
		if (mActionMode != null)
			mActionMode.setTitle(getString(R.string.label_n_selected, adapter.getSelectedIdsCount()));
	}

	@Override
	public void onSearch(String queryString) {
		Navigator.showSearchResultsView(getActivity(), queryString);
	}

	private void doLoadData(final int page, boolean showProgressDialog) {
		ServerRequestFactory serverRequestFactory = new ServerRequestFactory();
		// Page n maps to offset n*20 with a limit of 20, so page 2 asks for rows 40 to 59.
		ServerRequest<List<SearchQuery>> serverRequest = serverRequestFactory.makeListSavedSearchesRequest(page * 20,
				20);
		Callback<List<SearchQuery>> callback = new Callback<List<SearchQuery>>() {

			@Override
			public void onError(String requestName, List<ServerResponse.ResultError> errors) {
				buttonLoadMore.hideProgressBar();
				showResponseErrorsDialog(errors);
			}

			@Override
			public void onSuccess(String requestName, ServerResponse<List<SearchQuery>> serverResponse) {
				// A page that has already been added (a second tap on the footer asks for it
				// again) is dropped, so its rows are not listed twice.
				if (isActive() && page > currentPage) {
					// currentPage moves only on success, so a failed load-more asks for the same
					// page again.
					currentPage = page;
					setListItems(serverResponse.getResultData());
				}
			}
		};
		doApiCall(callback, serverRequest, showProgressDialog);
	}

	public void doLoadMoreData() {
		buttonLoadMore.showProgressBar();
		doLoadData(currentPage + 1, false);
	}

	private void doEditSearchQuery(final SearchQuery searchQuery, final boolean isNotificationsEnabled, int gcmDeviceId) {
		// Enabled notifications are sent as push and disabled ones as weekly.
		String notificationSetting = isNotificationsEnabled ? "push" : "weekly";
		final ServerRequest<SearchQuery> serverRequest = new ServerRequestFactory().makeEditSavedSearchesRequest(
				searchQuery.getId(), searchQuery.getTitle(), notificationSetting, gcmDeviceId);
		Callback<SearchQuery> callback = new Callback<SearchQuery>() {

			@Override
			public void onError(String requestName, List<ServerResponse.ResultError> errors) {
				if (isActive()) {
					// On error the row's switch is set to the opposite of the requested state and
					// redrawn, undoing the user's toggle.
					searchQuery.setEnabled(!isNotificationsEnabled);
					adapter.notifyDataSetChanged();
					showResponseErrorsDialog(errors);
				}
			}

			@Override
			public void onSuccess(String requestName, ServerResponse<SearchQuery> serverResponse) {
				if (isActive()) {
					searchQuery.setEnabled(isNotificationsEnabled);
					adapter.notifyDataSetChanged();
				}
			}
		};
		doApiCall(callback, serverRequest, true);
	}

	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.delete, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Nothing changes after creation, so returning false tells the framework the menu
			// needs no update.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean result = true;
			switch (item.getItemId()) {
			case R.id.action_delete:
				doDeleteSearchQueries(adapter.getSelectedIdsCopy());
				break;
			default:
				result = false;
				break;
			}
			return result;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			activateDeleteMode(false);
		}
	};

	private SavedSearchStyler.OnClickListener searchOnClickListener = new SavedSearchStyler.OnClickListener() {

		@Override
		public void onClickEnabled(SearchQuery searchQuery, boolean isChecked) {
			doEditSearchQuery(searchQuery, isChecked, getPersistenceManager().getGcmDeviceId());
		}

		@Override
		public void onItemClick(SearchQuery searchQuery) {
			// A null mActionMode means delete mode is off. Then a tap on the footer sentinel loads
			// the next page and a tap on any other row opens its results; in delete mode a tap
			// toggles the row's selection.
			if (mActionMode == null) {
				if (searchQuery == LOADMORE)
					doLoadMoreData();
				else
					Navigator.showSearchResultsView(getActivity(), searchQuery);
			} else {
				adapter.toggleSelection(searchQuery.getId());
			}
		}

		@Override
		public void onItemLongClick(SearchQuery searchQuery) {
			// A long press starts delete mode only if it is not already on. It preselects the
			// pressed row and calls onSelectionChange so the bar title shows one selected.
			if (!adapter.isSelectableModeOn()) {
				activateDeleteMode(true);
				adapter.markAsSelected(searchQuery.getId());
				onSelectionChange(1);
			}
		}
	};
}
