/*
 * Shows the ads returned by the list-my-ads request with status "active", twenty per page, and
 * lets the user open, create or delete them. doLoadData requests a page, and its callback hands
 * each accepted page to setListItems, which either replaces the adapter rows (page 0) or appends
 * them, then decides whether the load-more footer stays. currentPage is shared by the loader, the
 * footer tap and setListItems, so each further page is requested as currentPage + 1. A long press
 * opens an action mode in which taps toggle selection. Its delete action sends one delete request
 * per selected id through an ApiCallAsyncTaskPool and removes each row as its request succeeds.
 */
package com.sellano.android.racingjunk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.activity.AdDetails;
import com.sellano.android.racingjunk.activity.CreateNewAd;
import com.sellano.android.racingjunk.adapter.AdAdapter;
import com.sellano.android.racingjunk.adapter.MultiChoiceAdapter.OnSelectionChangeListener;
import com.sellano.android.racingjunk.api.ApiCallAsyncTaskPool;
import com.sellano.android.racingjunk.api.ApiCallAsyncTaskPool.RequestQueueCallback;
import com.sellano.android.racingjunk.api.Callback;
import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestFactory;
import com.sellano.android.racingjunk.api.ServerResponse;
import com.sellano.android.racingjunk.api.ServerResponse.ResultError;
import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.data.ListDisplayable;
import com.sellano.android.racingjunk.dialog.ProgressDialogFragment;
import com.sellano.android.racingjunk.styler.AdStyler;
import com.sellano.android.racingjunk.util.Navigator;
import com.sellano.android.racingjunk.view.EmptyListView;
import com.sellano.android.racingjunk.view.LoadMore;
import com.sellano.android.racingjunk.view.SearchBox.OnSearchListener;

import java.util.LinkedList;
import java.util.List;

public class SellingFragment extends RacingJunkFragment implements OnSelectionChangeListener, OnItemClickListener,
        OnSearchListener {

    private ListView listView;
    private LoadMore buttonLoadMore;
    private EmptyListView emptyView;

    private MenuItem menuCreate;
    private AdAdapter adapter;

    /**
     * Set when the delete action mode starts and cleared in activateDeleteMode(false); onItemClick
     * checks it to choose between opening or loading and toggling selection.
     */
    protected ActionMode mActionMode;
    /**
     * -1 means no page is shown yet, so the first page 0 response also passes the page >
     * currentPage test.
     */
    private int currentPage = -1;
    /**
     * Expected number of ads, compared with the adapter count to decide when the footer goes.
     */
    private int totalCount = 0;
    /**
     * Sentinel data object for the footer row; onItemClick compares by identity to tell a footer
     * tap from a real ad.
     */
    private final Ad LOADMORE = new Ad();
    /**
     * Both request codes lead to a reload of page 0 when the started screen returns RESULT_OK.
     */
    private final int REQUEST_CREATE_NEW_AD = 1;
    private final int REQUEST_VIEW_AD = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setupScreenForGoogleAnalytics("Sell");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A missing argument gives -1, which no adapter count equals, so then only the short-page
        // rule removes the footer.
        totalCount = getArguments().getInt("list_size", -1);

        View rootView = inflater.inflate(R.layout.fragment_selling, null);

        listView = (ListView) rootView.findViewById(android.R.id.list);

        buttonLoadMore = new LoadMore(getActivity());
        // The footer's data is LOADMORE, so getItemAtPosition on the footer row returns that
        // sentinel.
        listView.addFooterView(buttonLoadMore, LOADMORE, true);

        emptyView = (EmptyListView) rootView.findViewById(android.R.id.empty);
        emptyView.setMessage(R.string.message_no_selling);
        emptyView.setIcon(R.drawable.ic_nosell);
        emptyView.setButtonLabel(R.string.button_create_new_ad);
        emptyView.setButtonImage(R.drawable.ic_plus);

        listView.setEmptyView(emptyView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        AdStyler adStyler = new AdStyler(getActivity());
        adStyler.setShowExpiryDate(true);

        adapter = new AdAdapter(adStyler);
        adapter.setOnSelectionChangeListener(this);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(onItemLongClickListener);

        // First load, page 0 with a progress dialog; the adapter is attached just before because
        // setListItems writes into it.
        doLoadData(0, true);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A RESULT_OK from either started screen reloads from page 0, which replaces the rows and
        // restores the footer.
        if ((requestCode == REQUEST_CREATE_NEW_AD) && (resultCode == Activity.RESULT_OK)) {

            doLoadData(0, true);

        } else if ((requestCode == REQUEST_VIEW_AD) && (resultCode == Activity.RESULT_OK)) {

            doLoadData(0, true);
        }

    }

    public void onOptionsMenuCreated(Menu menu) {

        // Kept so setListItems can hide the create action while the list is empty; it stays null
        // until the menu exists, which setListItems checks.
        menuCreate = menu.findItem(R.id.action_create_new_ad);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;

        switch (item.getItemId()) {

            case R.id.action_create_new_ad:
                result = true;
                createNewAd();
                break;

            default:
                break;
        }

        return result;
    }

    @Override
    public void onClickView(View view) {

        int id = view.getId();

        if (id == R.id.button_add) {

            createNewAd();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long itemId) {

        if (mActionMode == null) {

            // The cast also holds for the footer row because its data is the LOADMORE Ad.
            Ad item = (Ad) parent.getItemAtPosition(position);

            if (item == LOADMORE) {

                doLoadMoreData();

            } else {

                viewAdDetails(item);
            }

        } else {

            // While the action mode is open a tap only toggles that row's selection by its id; no
            // details screen opens.
            adapter.toggleSelection(itemId, v);
        }

    }

    /**
     * Processes the search query from search-box.
     */
    @Override
    public void onSearch(String queryString) {

        Navigator.showSearchResultsView(getActivity(), queryString);
    }

    private void doLoadData(final int page, boolean showProgressDialog) {

        final String[] status = new String[] { "active", };
        // Offsets move in steps of 20: page 2 asks for 20 rows starting at offset 40.
        final int offset = page * 20;
        final int lines = 20;

        ServerRequestFactory factory = new ServerRequestFactory();
        ServerRequest<List<Ad>> request = factory.makeListMyAdsRequest(status, offset, lines);

        Callback<List<Ad>> callback = new Callback<List<Ad>>() {

            @Override
            public void onError(String method, List<ResultError> errors) {

                showResponseErrorsDialog(errors);
            }

            @Override
            public void onSuccess(String method, ServerResponse<List<Ad>> result) {

                // The response can arrive after the fragment has left the screen, so the views are
                // only touched while it is still active. A later page that has already been added
                // (a second tap on the footer asks for it again) is dropped.
                if (isActive() && (page == 0 || page > currentPage)) {

                    currentPage = page;

                    setListItems(result.getResultData());
                }
            }
        };

        doApiCall(callback, request, showProgressDialog);
    }

    private void setListItems(List<Ad> result) {

        // Stores the number of ads in this response.
        getPersistenceManager().setCurrentSellingAdsCount(result.size());

        // The empty view is reset to the create-ad state, with search turned off, on every
        // response.
        emptyView.setMessage(R.string.message_no_selling);
        emptyView.setIcon(R.drawable.ic_nosell);
        emptyView.setButtonImage(R.drawable.ic_plus);
        emptyView.setButtonLabel(R.string.button_create_new_ad);
        emptyView.setSearchEnable(false);

        if (menuCreate != null) {

            // The create action is hidden when the page is empty.
            menuCreate.setVisible(result.isEmpty() ? false : true);
        }

        // Clears the spinner that doLoadMoreData showed; a first load never showed it.
        buttonLoadMore.hideProgressBar();

        // The callback set currentPage just before this call, so 1 or more means an appended page
        // and 0 a full reload.
        if (currentPage > 0) {

            adapter.addAll(result);
            adapter.notifyDataSetChanged();

        } else {

            adapter.setItems(result);
            // A reload starts again at page 0, so a footer that an earlier short page removed is
            // added back.
            if (listView.getFooterViewsCount() == 0) {

                listView.addFooterView(buttonLoadMore, LOADMORE, true);
            }
        }

        // The footer goes away once a page comes back short (fewer than 20) or the adapter holds
        // totalCount rows.
        if (result.isEmpty() || (result.size() < 20) || (totalCount == adapter.getCount())) {

            // Example: with totalCount 45, pages of 20, 20 and 5 arrive and the short third page
            // removes the footer. With totalCount 40, the count check removes it after the second
            // full page, without a third request.
            listView.removeFooterView(buttonLoadMore);
        }

    }

    private void doLoadMoreData() {

        // The spinner stays until setListItems hides it; this request runs without the progress
        // dialog.
        buttonLoadMore.showProgressBar();
        // Two quick taps both ask for currentPage + 1; the callback drops the second copy.
        doLoadData(currentPage + 1, false);
    }

    private void createNewAd() {

        Intent intent = new Intent(getActivity(), CreateNewAd.class);
        startActivityForResult(intent, REQUEST_CREATE_NEW_AD);
    }

    private void viewAdDetails(Ad ad) {

        Intent intent = new Intent(getActivity(), AdDetails.class);
        // The tapped ad travels to the details screen as an intent extra.
        intent.putExtra("ad", ad);
        startActivityForResult(intent, REQUEST_VIEW_AD);
    }

    private OnItemLongClickListener onItemLongClickListener = new OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

            boolean result = true;

            // A long press outside selection mode starts the action mode and selects the pressed
            // row, returning true to consume it. Once selection mode is on, it returns false and
            // leaves the press unconsumed.
            if (!adapter.isSelectableModeOn()) {

                activateDeleteMode(true);
                adapter.markAsSelected(id);

            } else {

                result = false;
            }

            return result;
        }

    };

    private void activateDeleteMode(boolean enable) {

        // Turning the mode off clears the selections and returns the list to no choice mode.
        // onDestroyActionMode calls this, so every way of closing the action mode resets the
        // selection.
        if (enable != true) {

            mActionMode = null;
            adapter.clearSelections();
            adapter.setSelectableModeOn(false);
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

        } else {

            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            adapter.setSelectableModeOn(true);
            // The returned mode is kept for onSelectionChange, onItemClick and
            // onPostSelectionDeletion.
            mActionMode = getActivity().startActionMode(mActionModeCallback);
        }
    }

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            mode.getMenuInflater().inflate(R.menu.delete, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            boolean result = false;

            switch (item.getItemId()) {

                case R.id.action_delete:

                    // Deletes all ids selected at tap time; the action mode stays open until the
                    // list empties or the user closes it.
                    doDeleteAds(adapter.getSelectedIdsCopy());

                    result = true;
                    break;
            }

            return result;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {

            activateDeleteMode(false);
        }
    };

    @Override
    public void onSelectionChange(int countSelected) {

        if (mActionMode != null) {

            // The title uses the adapter's own selected count rather than the countSelected
            // argument.
            mActionMode.setTitle(getString(R.string.label_n_selected, adapter.getSelectedIdsCount()));
        }
    }

    private void onPostSelectionDeletion() {

        List<ListDisplayable> items = adapter.getItems();

        // Runs after each single deletion and closes the action mode only when no rows remain.
        if (items.isEmpty()) {

            mActionMode.finish();
        }
    }

    private void doDeleteAds(Long[] ids) {

        ServerRequestFactory factory = new ServerRequestFactory();

        LinkedList<ServerRequest> requests = new LinkedList<ServerRequest>();

        // One delete request per selected id, queued in the array's order.
        for (Long id : ids) {

            requests.add(factory.makeDeleteAdRequest(id));
        }

        final ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance();

        RequestQueueCallback callback = new ApiCallAsyncTaskPool.RequestQueueCallback() {

            @Override
            public void onSuccess(String method, ServerResponse result) {

                if (isActive()) {

                    // The id is read back from the request's "ad_id" parameter, so each success
                    // removes its own row whatever the order of completion.
                    long id = (Long) result.getServerRequest().getParams().get("ad_id");

                    adapter.deleteById(id);
                    adapter.unmarkAsSelected(id);
                    // Runs after each removed row, so the action mode closes once the list is
                    // empty.
                    onPostSelectionDeletion();
                }

            }

            @Override
            public void onPreExecute() {

                // The dialog appears before the queue runs and is dismissed in onPostExecute.
                progressDialog.show(getActivity().getSupportFragmentManager(), "progress_dialog");
            }

            @Override
            public void onPostExecute() {

                if (progressDialog.isShowing()) {

                    // dismissAllowingStateLoss lets the dialog close even after the activity has
                    // saved its state.
                    progressDialog.dismissAllowingStateLoss();
                }

            }

            @Override
            public void onFail(String method, ServerResponse result) {

                if (isActive()) {

                    showErrorDialog(getString(R.string.error_server_request, result.getReasonPhrase()));
                }

            }

            @Override
            public void onError(String method, ServerResponse result) {

                if (isActive()) {

                    List<ResultError> errors = result.getErrors();

                    // A single error is shown as its own message. For error code 1056 the
                    // request's ad id is appended, giving "message #123" for ad 123. Several
                    // errors go to the list dialog.
                    if (errors.size() == 1) {

                        ResultError error = errors.get(0);
                        String message = error.getErrorMessage();

                        if (error.getErrorCode() == 1056) {

                            message += " #" + result.getServerRequest().getParam("ad_id").toString();
                        }

                        showErrorDialog(message);

                    } else {

                        showResponseErrorsDialog(result.getErrors());
                    }
                }

            }
        };

        ApiCallAsyncTaskPool pool = new ApiCallAsyncTaskPool(getActivity(), callback, true);
        // The pool is registered as the dialog's dismiss listener, so it hears when the dialog
        // closes.
        progressDialog.setOnDismissListener(pool);
        pool.execute(requests);
    }
}
