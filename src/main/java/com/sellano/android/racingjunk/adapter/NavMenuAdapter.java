/*
 * Drives the navigation drawer list through SimpleAdapter and a NavDrawerItemStyler, and reports
 * the row whose id equals Home.MENU_GAP_ID as not enabled while every other row is enabled.
 */
package com.sellano.android.racingjunk.adapter;

import android.app.Activity;

import com.sellano.android.racingjunk.activity.Home;
import com.sellano.android.racingjunk.data.NavDrawerItem;
import com.sellano.android.racingjunk.styler.NavDrawerItemStyler;

public class NavMenuAdapter extends SimpleAdapter<NavDrawerItem> {

	public NavMenuAdapter(Activity activity, NavDrawerItemStyler styler) {
		super(activity, styler, -1);
	}
	
	public NavMenuAdapter(Activity activity, NavDrawerItemStyler styler,
			int maxSize) {
		super(activity, styler, maxSize);
	}
	
	@Override
	public boolean isEnabled(int i) {
		// the item with id 500 is not clickable
		return (getItem(i).getId() != Home.MENU_GAP_ID);
	}
}
