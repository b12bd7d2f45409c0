/*
 * Shows the user's favorite ads as a paged list, loading 20 ads per request through doLoadData and
 * appending each later page when the footer row is tapped. A long press starts an action mode
 * where taps toggle row selection and the delete action sends one delete-favorite request per
 * selected id, removing each ad from the adapter as its request succeeds. Outside that mode,
 * tapping a row opens the ad details screen for a result, and an ad that comes back no longer
 * marked favorite is dropped from the list. currentPage and totalCount carry the paging state
 * shared by loading and setListItems.
 */
package com.sellano.android.racingjunk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.activity.AdDetails;
import com.sellano.android.racingjunk.adapter.AdAdapter;
import com.sellano.android.racingjunk.adapter.MultiChoiceAdapter;
import com.sellano.android.racingjunk.api.ApiCallAsyncTaskPool;
import com.sellano.android.racingjunk.api.Callback;
import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestFactory;
import com.sellano.android.racingjunk.api.ServerResponse;
import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.dialog.ProgressDialogFragment;
import com.sellano.android.racingjunk.util.Navigator;
import com.sellano.android.racingjunk.view.DynamicListView;
import com.sellano.android.racingjunk.view.EmptyListView;
import com.sellano.android.racingjunk.view.LoadMore;

import java.util.LinkedList;
import java.util.List;

public class FavoriteAdsFragment extends RacingJunkFragment implements MultiChoiceAdapter.OnSelectionChangeListener {

	private LoadMore buttonLoadMore;
	/**
	 * Sentinel item bound to the footer row; onItemClick compares by identity, so only this exact
	 * instance means "load more".
	 */
	private final Ad LOADMORE = new Ad();
	private DynamicListView<Ad> listView;
	private AdAdapter adapter;
	/**
	 * -1 means no page has loaded yet; it is set to the requested page only when that page's
	 * response arrives, so doLoadMoreData always asks for the page after the last one received.
	 */
	private int currentPage = -1;
	/**
	 * Expected total from the "list_size" argument, or -1 when absent; with -1 the equality check
	 * in setListItems never matches, so the footer is removed only when a page comes back empty.
	 */
	private int totalCount;
	private final int REQUEST_VIEW_AD = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupScreenForGoogleAnalytics("Favorites");
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
	                         Bundle savedInstanceState) {

		// getArguments() is dereferenced directly, so the fragment must be created with an
		// arguments bundle.
		totalCount = getArguments().getInt("list_size", -1);

		View root = layoutInflater.inflate(R.layout.fragment_favorite_ads, null);
		listView = (DynamicListView<Ad>) root.findViewById(android.R.id.list);
		buttonLoadMore = new LoadMore(getActivity());
		// The footer is attached here, before onActivityCreated sets the adapter.
		listView.addFooterView(buttonLoadMore, LOADMORE, true);
		EmptyListView emptyView = (EmptyListView) root.findViewById(android.R.id.empty);
		emptyView.setMessage(R.string.message_no_favorite_ads);
		emptyView.setButtonLabel(R.string.button_browse);
		emptyView.setIcon(R.drawable.ic_nofav);
		emptyView.setButtonImage(R.drawable.ic_browse_c);
		listView.setEmptyView(emptyView);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new AdAdapter(getActivity());
		adapter.setOnSelectionChangeListener(this);
		doLoadData(0, true);
		listView.setAdapter(adapter);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnItemLongClickListener(onItemLongClickListener);
	}

	/**
	 * Page 0 replaces the adapter contents and later pages append, so a first load after the list
	 * was populated resets it rather than duplicating rows.
	 */
	private void setListItems(List listItems) {
		buttonLoadMore.hideProgressBar();

		if (currentPage > 0) {
			adapter.addAll(listItems);
			adapter.notifyDataSetChanged();
		} else {
			adapter.setItems(listItems);
		}

		// Hands the adapter's full item list to the list view so both hold the same contents after
		// each page.
		listView.setListItems(adapter.getItems());

		// Example: totalCount 35, page 0 returns 20 rows (count 20, footer stays), page 1 returns
		// 15 rows (count 35), the counts match and the footer is removed; if totalCount were 36,
		// the footer would stay until an empty page arrived.
		if (listItems.isEmpty() || totalCount == adapter.getCount()) {
			listView.removeFooterView(buttonLoadMore);
		}
	}

	private android.widget.AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A live action mode means selection mode, so taps toggle the row's selection by id
			// instead of opening or loading.
			if (mActionMode == null) {
				Ad ad = (Ad) parent.getItemAtPosition(position);
				if (ad == LOADMORE) {
					doLoadMoreData();
				} else {
					showAdDetailsView(ad);
				}
			} else {
				adapter.toggleSelection(id, view);
			}
		}

	};


	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Only the first long press enters selection mode and marks its row; once selectable,
			// the long press is left unconsumed.
			if (!adapter.isSelectableModeOn()) {
				activateEditMode(true);
				adapter.markAsSelected(id, view);
				return true;
			}

			return false;
		}
	};

	private void activateEditMode(boolean activate) {
		if (activate) {
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			adapter.setSelectAndEditMode(true, false);
			// Ending the mode, by the user or by finish(), reaches onDestroyActionMode, which
			// calls this method with false to undo these steps.
			mActionMode = getActivity().startActionMode(mActionModeCallback);
		} else {
			mActionMode = null;
			adapter.clearSelections();
			adapter.setSelectAndEditMode(false, false);
			listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
		}
	}

	/**
	 * Builds one delete request per id in the given array and runs them as a batch behind a
	 * progress dialog.
	 */
	private void doDeleteAds(Long[] selectedIdsCopy) {
		ServerRequestFactory requestFactory = new ServerRequestFactory();
		LinkedList<ServerRequest> requests = new LinkedList<ServerRequest>();
		for (long adId : selectedIdsCopy) {
			ServerRequest<Boolean> request = requestFactory.makeDeleteFavoriteAdRequest(adId);
			requests.add(request);
		}

		final ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance();
		ApiCallAsyncTaskPool.RequestQueueCallback requestQueueCallback = new ApiCallAsyncTaskPool.RequestQueueCallback() {
			@Override
			public void onSuccess(String requestName, ServerResponse response) {
				// Responses can arrive after the fragment is no longer active, so the adapter is
				// touched only while it is.
				if (isActive()) {
					// The succeeded request's "ad_id" parameter identifies which row to remove and
					// unselect.
					long adId = (Long) response.getServerRequest().getParams().get("ad_id");
					adapter.deleteById(adId);
					adapter.unmarkAsSelected(adId);
					onPostSelectionDeletion();
				}
			}

			@Override
			public void onPreExecute() {
				progressDialog.show(getActivity().getSupportFragmentManager(), "progress_dialog");
			}

			@Override
			public void onPostExecute() {
				// Dismissing with state loss allowed avoids failing if the activity has already
				// saved its state when the batch finishes.
				if (progressDialog.isShowing()) progressDialog.dismissAllowingStateLoss();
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
		};

		ApiCallAsyncTaskPool asyncTaskPool = new ApiCallAsyncTaskPool(getActivity(), requestQueueCallback, true);
		// The pool is registered as the dialog's dismiss listener, so dismissing the dialog is
		// reported to it.
		progressDialog.setOnDismissListener(asyncTaskPool);
		asyncTaskPool.execute(requests);
	}

	/**
	 * Runs right after the deletes are queued and again after each delete lands, so action mode
	 * finishes once the adapter is empty.
	 */
	private void onPostSelectionDeletion() {
		if (adapter.isEmpty()) {
			// finish() leads to onDestroyActionMode, which clears selections and restores the
			// no-choice list mode.
			mActionMode.finish();
		}
	}

	protected ActionMode mActionMode;
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		// Called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.delete, menu);
			return true;
		}

		// Called each time the action mode is shown. Always called after onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false; // Return false if nothing is done
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean handled = false;

			switch (item.getItemId()) {
				case R.id.action_delete:
					doDeleteAds(adapter.getSelectedIdsCopy());
					onPostSelectionDeletion();
					handled = true;
					break;

				default:
					break;
			}

			return handled;
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Whatever ends the mode, the adapter leaves select mode and its selections are
			// cleared.
			activateEditMode(false);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Matches the request code used by showAdDetailsView.
			case REQUEST_VIEW_AD:
				if (resultCode == Activity.RESULT_OK) {
					Ad viewedAd = (Ad) data.getSerializableExtra("ad");
					// The details screen returns the ad in its "ad" extra; if it is no longer a
					// favorite, it is removed locally without reloading the list.
					if (viewedAd != null && !viewedAd.isFavorite()) {
						adapter.deleteById(viewedAd.getId());
					}
				}
				break;
		}
	}

	private void showAdDetailsView(Ad ad) {
		Intent intent = new Intent(getActivity(), AdDetails.class);
		intent.putExtra("ad", ad);
		startActivityForResult(intent, REQUEST_VIEW_AD);
	}

	@Override
	public void onSelectionChange(int totalSelectedElements) {
		if (mActionMode != null) {
			// The title uses the adapter's own selected-id count, not the value passed in.
			mActionMode.setTitle(getString(R.string.label_n_selected, adapter.getSelectedIdsCount()));
		}
	}

	@Override
	public void onClickView(View view) {
		switch (view.getId()) {
			case R.id.button_add:
				Navigator.showBrowseAdsView(getActivity());
				break;
		}
	}

	public void doLoadMoreData() {
		buttonLoadMore.showProgressBar();
		doLoadData(currentPage + 1, false);
	}

	public void doLoadData(final int page, boolean showProgressDialog) {
		// Offset is page * 20 with a limit of 20, so page 2 requests ads 40 through 59.
		ServerRequest<List<Ad>> request = new ServerRequestFactory().makeListFavoriteAdsRequest(page * 20, 20);
		doApiCall(new Callback<List<Ad>>() {
			@Override
			public void onError(String requestName, List<ServerResponse.ResultError> errors) {
				showResponseErrorsDialog(errors);
			}

			@Override
			public void onSuccess(String requestName, ServerResponse<List<Ad>> response) {
				if (isActive()) {
					// currentPage advances only on success, so a failed load-more retries the same
					// page next time.
					currentPage = page;
					setListItems(response.getResultData());
				}
			}
		}, request, showProgressDialog);
	}
}
