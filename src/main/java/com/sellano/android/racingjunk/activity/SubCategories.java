/*
 * Browses the ads by category. With no category extra it hosts a CategoriesFragment; with one it
 * hosts a SubCategoriesFragment, or with ACTION_SHOW_ADS a SubCategoryAdsFragment for that
 * category. The category name is the title, and Up closes the activity.
 */
package com.sellano.android.racingjunk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.data.Category;
import com.sellano.android.racingjunk.fragment.CategoriesFragment;
import com.sellano.android.racingjunk.fragment.RacingJunkFragment;
import com.sellano.android.racingjunk.fragment.SubCategoriesFragment;
import com.sellano.android.racingjunk.fragment.SubCategoryAdsFragment;

public class SubCategories extends FragmentActivity {
	public static final String ACTION_SHOW_ADS = "show_ads";
	private RacingJunkFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		Category category = (Category) getIntent().getSerializableExtra("category");

		// A fragment restored after a recreation is kept, so only a first start adds a new one.
		fragment = (RacingJunkFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment == null) {
			if (category == null) {
				getActionBar().setTitle(R.string.title_browse);
				fragment = new CategoriesFragment();
			} else {
				getActionBar().setTitle(category.getName());
				fragment = ACTION_SHOW_ADS.equals(getIntent().getAction()) ? new SubCategoryAdsFragment() : new SubCategoriesFragment();
			}
			Bundle args = new Bundle();
			args.putSerializable("category", category);
			args.putBoolean("is_subcategory", getIntent().getBooleanExtra("is_subcategory", false));
			fragment.setArguments(args);

			FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
			tr.replace(android.R.id.content, fragment);
			tr.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return fragment.onOptionsItemSelected(item);
	}

	public void onClickView(View view) {
		fragment.onClickView(view);
	}
}
