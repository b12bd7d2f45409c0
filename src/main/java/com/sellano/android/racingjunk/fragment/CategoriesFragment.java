/*
 * Lists top-level categories that have ads, together with one randomly picked featured ad, and
 * routes a tapped category to its subcategories or its ads. doLoadData queues a featured-ads
 * request and a categories request in one ApiCallAsyncTaskPool, which shows a progress dialog
 * while it runs. Each success callback is matched to its request by id: the ad result fills the
 * AdView, and the category result is filtered and handed to the list adapter. Tapping the featured
 * ad opens its details through Navigator.
 */
package com.sellano.android.racingjunk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.adapter.SimpleAdapter;
import com.sellano.android.racingjunk.api.ApiCallAsyncTaskPool;
import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestFactory;
import com.sellano.android.racingjunk.api.ServerResponse;
import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.data.Category;
import com.sellano.android.racingjunk.dialog.ProgressDialogFragment;
import com.sellano.android.racingjunk.styler.AdStyler;
import com.sellano.android.racingjunk.styler.CategoryStyler;
import com.sellano.android.racingjunk.util.Navigator;
import com.sellano.android.racingjunk.util.PersistenceManager;
import com.sellano.android.racingjunk.view.AdView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class CategoriesFragment extends RacingJunkFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView listCategories;
    private TextView title;
    private AdView adView;
    private SimpleAdapter<Category> adapter;
    /**
     * Holds the last featured-ads result; featuredAd is the one item picked from it and shown in
     * adView.
     */
    private List<Ad> featuredAds = new ArrayList<Ad>();
    private Ad featuredAd;

    /**
     * Backing list the adapter shows, refilled with only the categories whose ad count is above
     * zero.
     */
    private List<Category> categories = new ArrayList<Category>();

    // ----------------- LIFECYCLE STUFF -------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setupScreenForGoogleAnalytics("Browse");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_categories, null);

        listCategories = (ListView) view.findViewById(R.id.listCategories);
        title = (TextView) view.findViewById(R.id.txtCategories);
        adView = (AdView) view.findViewById(R.id.ad_view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The adapter is created before doLoadData because the categories callback calls setItems,
        // which writes to it.
        super.onActivityCreated(savedInstanceState);

        // create our list adapter
        adapter = new SimpleAdapter<Category>(getActivity(), new CategoryStyler(getActivity()));

        // load data
        this.doLoadData(0);

        // show results
        listCategories.setAdapter(adapter);
        listCategories.setOnItemClickListener(this);
    }

    @Override
    public void onClickView(View v) {

    }

    /**
     * The category id is stored before navigating, even when the tap leads straight to the ads
     * view.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Category item = (Category) parent.getItemAtPosition(position);
        PersistenceManager.getInstance().setTopCategoryId(item.getId());

        // MAIN CATEGORY -> SUBCATEGORIES -> ADS
        if (item.getAdsCount() == 1) {
            // 1 -> Show single ad.
            Navigator.showSubCategoryAdsView(getActivity(), item);
        } else {
            // Determine if the clicked category has sub categories.
            if (PersistenceManager.getInstance().hasSubCategories(item.getId())) {
                // main category -> sub categories
                Navigator.showSubCategoriesView(getActivity(), item);
            } else {
                // TOP CATEGORY -> ADS instead of 	sub categories because there could have been 0 sub categories.
                Navigator.showSubCategoryAdsView(getActivity(), item);
            }
        }
    }

    // ----------------- LOAD DATA STUFF -------------------------------------
    private void doLoadData(int parentId) {

        // create request factory
        ServerRequestFactory factory = new ServerRequestFactory();
        // create requests
        LinkedList<ServerRequest> requests = new LinkedList<ServerRequest>();
        // Both requests run in the same pool, and the callbacks below tell their results apart
        // only by comparing request ids.
        final ServerRequest listFeaturedAds = factory.makeListCategoryFeaturedAdsRequest(0,20,0);
        requests.add(listFeaturedAds);

        final ServerRequest listCategories = factory.makeListCategoriesRequest(parentId);
        requests.add(listCategories);

        // create progress dialog
        final ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance();

        // The ad area stays hidden until the featured-ads result arrives, then it is either filled
        // and shown or collapsed.
        adView.setVisibility(View.INVISIBLE);

        // create ApiCallAsynTaskPool for request queue
        ApiCallAsyncTaskPool taskPool = new ApiCallAsyncTaskPool(getActivity(), new ApiCallAsyncTaskPool.RequestQueueCallback() {

            @Override
            public void onSuccess(String requestId, ServerResponse response) {

                // Results that arrive after the fragment is no longer active are dropped, so no
                // view is touched.
                if (isActive()) {

                    if (listFeaturedAds.getId().equals(requestId)) {
                        featuredAds = (List<Ad>) response.getResultData();
                        if(featuredAds != null && featuredAds.size() > 0) {
                            int featuredAdPosition = 0;
                            // The random draw only happens when there is more than one ad; with
                            // five ads nextInt(5) returns an index from 0 to 4.
                            if(featuredAds.size() > 1) {
                                Random random = new Random();
                                featuredAdPosition = random.nextInt(featuredAds.size());
                            }
                            featuredAd = featuredAds.get(featuredAdPosition);
                            // The click listener is attached only here, after featuredAd is
                            // assigned, so onClick never sees a featuredAd left unset by this
                            // load.
                            adView.setClickable(true);
                            adView.setOnClickListener(CategoriesFragment.this);
                            new AdStyler(getActivity()).applyStyle(adView, featuredAd);
                            adView.setVisibility(View.VISIBLE);
                        } else {
                            // GONE also frees the ad's layout space, unlike the INVISIBLE used
                            // while loading.
                            adView.setVisibility(View.GONE);
                        }

                    } else if (listCategories.getId().equals(requestId)) {
                        // The title is made visible only once the categories result arrives.
                        title.setVisibility(View.VISIBLE);
                        // setItems refills the field, so a second load replaces the categories
                        // already shown.
                        setItems((List<Category>) response.getResultData());
                    }
                }
            }

            // Server-reported errors are shown without the isActive check that the success and
            // failure paths perform.
            @Override
            public void onError(String requestId, ServerResponse response) {
                showResponseErrorsDialog(response.getErrors());
            }

            @Override
            public void onFail(String requestId, ServerResponse response) {
                if (isActive()) {
                    showErrorDialog(getString(R.string.error_server_request, response.getReasonPhrase()));
                }
            }

            // The dialog opens when the pool starts and is dismissed when it finishes;
            // dismissAllowingStateLoss lets that happen after the activity state is saved.
            @Override
            public void onPreExecute() {
                progressDialog.show(getActivity().getSupportFragmentManager(), "progress_dialog");

            }

            @Override
            public void onPostExecute() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismissAllowingStateLoss();
                }
            }

        }, true);

        // give task pool a callback for progress dialog when dismissed/cancelled
        progressDialog.setOnDismissListener(taskPool);

        // execute the task pool to get data
        taskPool.execute(requests);
    }

    /**
     * Categories with no ads are left out; with ad counts 3, 0 and 7, only the first and third are
     * shown, and an empty input leaves the list empty.
     */
    private void setItems(List<Category> categories) {
        this.categories.clear();
        for (Category category : categories) {
            if (category.getAdsCount() > 0) {
                this.categories.add(category);
            }
        }

        adapter.setItems(this.categories);
    }

    /**
     * Only the featured ad view is handled; the 0 passed to Navigator is forwarded as given.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ad_view:
                Navigator.showAdDetailsView(getActivity(), 0, featuredAd);
                break;
        }
    }

}
