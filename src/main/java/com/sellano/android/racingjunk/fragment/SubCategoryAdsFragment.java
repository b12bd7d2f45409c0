/*
 * Shows the ads of the category passed in the "category" argument, twenty per page, with Amobee
 * banner items mixed in and a load-more footer while ads remain. doLoadData requests a page, and
 * its callback accepts only pages beyond currentPage and passes them to setListItems. setListItems
 * appends ads and banners to the cumulative items list and hands the whole list to the adapter
 * again. The expected total is the category's ad count, which drives the header text and the
 * footer removal. The AdManager refresh interval is set to 30 while the fragment is resumed and to
 * 0 on pause.
 */
package com.sellano.android.racingjunk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.amobee.adsdk.AdManager;
import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.RacingJunkApplication;
import com.sellano.android.racingjunk.RjConstants;
import com.sellano.android.racingjunk.adapter.ComplexViewAdapter;
import com.sellano.android.racingjunk.api.Callback;
import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestFactory;
import com.sellano.android.racingjunk.api.ServerResponse;
import com.sellano.android.racingjunk.api.ServerResponse.ResultError;
import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.data.Amobee;
import com.sellano.android.racingjunk.data.Category;
import com.sellano.android.racingjunk.util.Navigator;
import com.sellano.android.racingjunk.util.PersistenceManager;
import com.sellano.android.racingjunk.view.EmptyListView;
import com.sellano.android.racingjunk.view.LoadMore;
import com.sellano.android.racingjunk.view.SearchBox.OnSearchListener;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryAdsFragment extends RacingJunkFragment implements RjConstants, OnItemClickListener,
        OnSearchListener {

    // Ad manager
    private AdManager adManager;
    private RacingJunkApplication application;

    private Category category;
    /**
     * Holds every ad and banner added so far across pages; setListItems appends to it and re-sets
     * the whole list on the adapter.
     */
    private List items = new ArrayList();

    private ListView listView;
    private EmptyListView emptyView;
    private LoadMore buttonLoadMore;
    private TextView textHeader;

    private MenuItem menuRefineSearch;
    private ComplexViewAdapter adapter;

    private PersistenceManager persistenceManager;
    /**
     * -1 so that page 0 passes the page > currentPage check.
     */
    private int currentPage = -1;
    /**
     * Taken once from the category's ad count in onCreate.
     */
    private int totalCount = 0;
    private final Ad LOADMORE = new Ad();

    /**
     * Only chooses which header wording is shown.
     */
    private boolean isSubcategory;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        category = (Category) getArguments().getSerializable("category");

        totalCount = category.getAdsCount();
        isSubcategory = getArguments().getBoolean("is_subcategory");

        persistenceManager = PersistenceManager.getInstance();
        application = (RacingJunkApplication) getActivity().getApplication();

        // Create Ad manager instance
        adManager = AdManager.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_sub_category_ads, null);

        listView = (ListView) rootView.findViewById(android.R.id.list);

        buttonLoadMore = new LoadMore(getActivity());
        listView.addFooterView(buttonLoadMore, LOADMORE, true);

        textHeader = (TextView) rootView.findViewById(R.id.text_title);

        emptyView = (EmptyListView) rootView.findViewById(android.R.id.empty);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Starts loading page 0 of this category with the progress dialog.
        doLoadData((int) category.getId(), 0, true);

        adapter = new ComplexViewAdapter(getActivity());

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public void onOptionsMenuCreated(Menu menu) {

        menuRefineSearch = menu.findItem(R.id.action_refine);
    }

    /**
     * Processes the search query from search-box.
     */
    @Override
    public void onSearch(String queryString) {

        Navigator.showSearchResultsView(getActivity(), queryString);
    }

    @Override
    public void onClickView(View view) {}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Object item = parent.getItemAtPosition(position);

        // Banner rows are Amobee items, not Ad, so a tap on one does nothing here.
        if (item instanceof Ad) {

            Ad ad = (Ad) item;

            if (ad == LOADMORE) {

                doLoadMoreData();

            } else {

                Navigator.showAdDetailsView(getActivity(), 0, ad);
            }
        }
    }

    private void setListItems(List<Ad> result) {

        if (isSubcategory) {

            // Both header variants show totalCount, not the number of ads loaded so far.
            textHeader.setText(getString(R.string.title_n_search_results, totalCount + ""));

        } else {

            textHeader.setText(getString(R.string.title_n_classified, totalCount + ""));
        }

        // an Amobee banner is inserted after every 6th ad
        int stride = 6;
        int countAds = 0;
        // When nothing is listed yet and the page is empty, the header is hidden and the list gets
        // its empty view.
        if (adapter.getCount() == 0 && result.isEmpty()) {
            textHeader.setVisibility(View.GONE);
            listView.setEmptyView(emptyView);
        } else {
            textHeader.setVisibility(View.VISIBLE);
            String amobeeRequestUrl = "http://internetbprod.amobee.com/upsteed/wap/adrequest";
            // A first page of fewer than six ads never reaches a sixth ad, so one banner goes at
            // the end instead: 4 ads give 4 ad rows and then one banner.
            if (items.isEmpty() && result.size() < 6) {
                items.addAll(result);
                items.add(new Amobee(-1, "YOUR_AMOBEE_PLACEMENT_ID", amobeeRequestUrl, 320, 50));
                countAds = result.size();
            } else {
                // count continues the running ad number across pages, which keeps the banner
                // spacing: page 0 puts banners after ads 6, 12 and 18, and page 1 starts at 20 and
                // puts them after ads 24, 30 and 36.
                int count = currentPage * 20;
                for (Ad ad : result) {
                    items.add(ad);
                    count++;
                    if (count % stride == 0) {
                        items.add(new Amobee(-1, "YOUR_AMOBEE_PLACEMENT_ID", amobeeRequestUrl, 320, 50));
                    }
                }
                // Ads loaded so far, counting earlier pages as 20 each: page 1 with 15 ads gives
                // 35.
                countAds = currentPage * 20 + result.size();
            }
        }

        if (menuRefineSearch != null) {

            // The refine action is visible only when this page returned ads.
            menuRefineSearch.setVisible(result.isEmpty() ? false : true);
        }

        adapter.setItems(items);
        buttonLoadMore.hideProgressBar();
        adapter.notifyDataSetChanged();

        // Example: with totalCount 35, a page 1 of 15 ads gives countAds 35 and removes the
        // footer; an empty page removes it as well.
        if (result.isEmpty() || (totalCount == countAds)) {
            listView.removeFooterView(buttonLoadMore);
        }
    }

    private void doLoadData(final int categoryId, final int page, boolean showProgressDialog) {

        ServerRequestFactory factory = new ServerRequestFactory();
        // Offset is page * 20, so page 3 starts at 60.
        ServerRequest<List<Ad>> request = factory.makeListAdsRequest(categoryId, page * 20, 20);

        Callback<List<Ad>> callback = new Callback<List<Ad>>() {

            @Override
            public void onError(String method, List<ResultError> errors) {

                showResponseErrorsDialog(errors);
            }

            @Override
            public void onSuccess(String method, ServerResponse<List<Ad>> result) {

                // A second tap on the footer before the page arrives asks for the same page again;
                // a page that has already been added is dropped, so it is not listed twice.
                if (isActive() && page > currentPage) {

                    currentPage = page;

                    setListItems(result.getResultData());
                }
            }
        };

        doApiCall(callback, request, showProgressDialog);
    }

    private void doLoadMoreData() {

        buttonLoadMore.showProgressBar();
        // Asks for the page after currentPage without the progress dialog; the footer spinner
        // shows instead.
        doLoadData((int) category.getId(), currentPage + 1, false);
    }

    @Override
    public void onResume() {
        // Set the refresh rate
        if (adManager != null) adManager.setRefreshInterval(30);
        super.onResume();
    }

    @Override
    public void onPause() {
        // Stop refreshing ads
        if (adManager != null) adManager.setRefreshInterval(0);
        super.onPause();
    }
}
