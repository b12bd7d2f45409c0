/*
 * Loads the child categories of the category passed in the "category" argument and either lists
 * them or, when there is nothing to choose between, opens that category's ads and closes the
 * current activity. doLoadData fetches the children, its callback passes them to setItems, and
 * onItemClick routes a tapped child to its ads or to another subcategory screen. Categories found
 * to have at most one child are recorded in PersistenceManager, and onItemClick reads that record
 * on later taps.
 */
package com.sellano.android.racingjunk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.adapter.SimpleAdapter;
import com.sellano.android.racingjunk.api.Callback;
import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestFactory;
import com.sellano.android.racingjunk.api.ServerResponse;
import com.sellano.android.racingjunk.api.ServerResponse.ResultError;
import com.sellano.android.racingjunk.data.Category;
import com.sellano.android.racingjunk.styler.CategoryStyler;
import com.sellano.android.racingjunk.util.Navigator;
import com.sellano.android.racingjunk.util.PersistenceManager;

import java.util.ArrayList;
import java.util.List;

public class SubCategoriesFragment extends RacingJunkFragment implements OnItemClickListener {

    private Category category;

    private ListView listView;
    private SimpleAdapter<Category> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        category = (Category) getArguments().getSerializable("category");
        setupScreenForGoogleAnalytics("SubCategory");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_sub_categories, null);

        listView = (ListView) rootView.findViewById(android.R.id.list);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        adapter = new SimpleAdapter<Category>(getActivity(), new CategoryStyler(getActivity()));

        // The category id is narrowed to int for the request.
        doLoadData((int) category.getId(), true);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClickView(View view) {}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Category item = (Category) parent.getItemAtPosition(position);

        // A child with exactly one ad opens its ads directly, without checking for subcategories.
        if (item.getAdsCount() == 1) {

            Navigator.showSubCategoryAdsView(getActivity(), item);

        } else if (PersistenceManager.getInstance().hasSubCategories(item.getId())) {

            // Otherwise the stored subcategory flag decides between another subcategory list and
            // the ads.
            Navigator.showSubCategoriesView(getActivity(), item);

        } else {

            Navigator.showSubCategoryAdsView(getActivity(), item);
        }

    }

    private void doLoadData(int categoryId, boolean showProgressDialog) {

        ServerRequestFactory factory = new ServerRequestFactory();
        ServerRequest<List<Category>> request = factory.makeListCategoriesRequest(categoryId);

        Callback<List<Category>> callback = new Callback<List<Category>>() {

            @Override
            public void onError(String method, List<ResultError> errors) {

                showResponseErrorsDialog(errors);
            }

            @Override
            public void onSuccess(String method, ServerResponse<List<Category>> result) {

                if (isActive()) {

                    setItems(result.getResultData());
                }
            }
        };

        doApiCall(callback, request, showProgressDialog);
    }

    private void setItems(List<Category> result) {

        if (result.size() > 1) {

            List<Category> items = new ArrayList<Category>();

            for (Category item : result) {

                // Children without ads are left out.
                if (item.getAdsCount() > 0) {

                    items.add(item);
                }

            }

            // Example: children with 5, 0 and 0 ads leave one entry, so the parent's ads open
            // instead of a one-row list.
            if (items.size() > 1) {
                adapter.setItems(items);
            } else {
                Navigator.showSubCategoryAdsView(getActivity(), category);
                getActivity().finish();
            }

        } else {

            // With one child or none, the parent is marked as having no subcategories, so a later
            // tap on it in a parent list goes straight to its ads.
            PersistenceManager.getInstance().setHasNoSubCategories(category.getId());

            Navigator.showSubCategoryAdsView(getActivity(), category);
            // finish closes this screen, so going back from the ads skips it.
            getActivity().finish();
        }
    }

}
