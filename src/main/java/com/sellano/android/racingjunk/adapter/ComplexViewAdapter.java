/*
 * Shows one mixed list of text cards, ads, Amobee items, text headers and widgets, choosing a
 * styler by the runtime type of each item; that styler creates or reuses the row view and then
 * binds the item into it. Widgets of type 300 share one view that is created once and kept for the
 * adapter's life. setViewItemAdapter stores a nested adapter and click listener, and getView
 * attaches them to the widget row whose id matches. Header and Amobee rows are reported as
 * disabled, so the list does not treat them as clickable.
 */
package com.sellano.android.racingjunk.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.data.Amobee;
import com.sellano.android.racingjunk.data.ListDisplayable;
import com.sellano.android.racingjunk.data.TextCard;
import com.sellano.android.racingjunk.data.TextHeader;
import com.sellano.android.racingjunk.data.Widget;
import com.sellano.android.racingjunk.styler.AdStyler;
import com.sellano.android.racingjunk.styler.AmobeeAdStyler;
import com.sellano.android.racingjunk.styler.TextCardStyler;
import com.sellano.android.racingjunk.styler.TextHeaderStyler;
import com.sellano.android.racingjunk.styler.WidgetStyler;

import java.util.ArrayList;
import java.util.List;

public class ComplexViewAdapter extends BaseAdapter {

	private AdStyler adStyler;
	private TextCardStyler cardStyler;
	private AmobeeAdStyler amobeeAdStyler;

	private TextHeaderStyler headerStyler;
	private WidgetStyler widgetStyler;

	/**
	 * setItems copies the caller's entries into this list, so later changes to the caller's list
	 * are not seen until setItems is called again.
	 */
	private List<Object> items = new ArrayList<Object>();
	/**
	 * Holds the view built the first time a type-300 widget is drawn; every later draw of such a
	 * widget returns this same view and ignores convertView.
	 */
	private View recentAdView;

	/**
	 * Only one nested adapter is remembered; each call to setViewItemAdapter replaces the previous
	 * one.
	 */
	private ListViewItemHolder recentAdViewHolder;

	public ComplexViewAdapter(Activity activity) {
		cardStyler = new TextCardStyler(activity);
		adStyler = new AdStyler(activity);
		amobeeAdStyler = new AmobeeAdStyler(activity);

		headerStyler = new TextHeaderStyler(activity);

		widgetStyler = new WidgetStyler(activity);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item must implement ListDisplayable, otherwise this cast throws
		// ClassCastException.
		return ((ListDisplayable) items.get(position)).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Stays null when the item is none of the five handled types, and null is then returned.
		View view = null;
		Object item = items.get(position);

		if (item instanceof TextCard) {
			view = cardStyler.getView(convertView, parent,
					(TextCard) getItem(position));
			cardStyler.bindView(position, view, (TextCard) getItem(position));
		} else if (item instanceof Ad) {
			view = adStyler.getView(convertView, parent, (Ad) getItem(position));
			adStyler.bindView(position, view, (Ad) getItem(position));
		} else if (item instanceof Amobee) {
			view = amobeeAdStyler.getView(convertView, parent,
					(Amobee) getItem(position));
			amobeeAdStyler.bindView(position, view,
					(Amobee) getItem(position));
			
		} else if (item instanceof TextHeader) {
			view = headerStyler.getView(convertView, parent,
					(TextHeader) getItem(position));
			headerStyler.bindView(position, view,
					(TextHeader) getItem(position));
		} else if (item instanceof Widget) {
			Widget widget = (Widget) getItem(position);

			// widgets of type 300 reuse a single cached view
			if (widget.getType() == 300) {
				if (recentAdView != null) {
					view = recentAdView;
				} else {
					view = widgetStyler.getView(convertView, parent, widget);
					recentAdView = view;
				}
			} else {
				view = widgetStyler.getView(convertView, parent, widget);
			}

			widgetStyler.bindView(position, view, widget);

			// The stored adapter is attached only to the widget whose id equals the stored
			// listItemId; for example, after setViewItemAdapter(7, ...) only widget 7 gets the
			// nested list. This runs after bindView so the styler's binding does not replace it.
			if (recentAdViewHolder != null
					&& recentAdViewHolder.listItemId == widget.getId()) {
				widgetStyler.setListAdapter(view, recentAdViewHolder.adapter,
						recentAdViewHolder.onItemClickListener);
			}
		}

		return view;
	}

	/**
	 * The cached type-300 widget view is never recycled, so the list hands it to no other row.
	 */
	@Override
	public int getItemViewType(int position) {
		Object item = items.get(position);
		if (item instanceof Widget && ((Widget) item).getType() == 300)
			return IGNORE_ITEM_VIEW_TYPE;
		// All other rows share view type 0.
		return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// getItem is called twice here, but both calls return the same element for this position.
		if (getItem(position) instanceof TextHeader
				|| getItem(position) instanceof Amobee)
			return false;

		return true;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Headers and Amobee ads are disabled in isEnabled.
		return false;
	}

	/**
	 * Clears first, so passing an empty list empties the adapter; notifyDataSetChanged then makes
	 * the list redraw.
	 */
	public void setItems(List<Object> items) {
		this.items.clear();
		this.items.addAll(items);

		notifyDataSetChanged();
	}

	/**
	 * Does not call notifyDataSetChanged, so the nested adapter appears the next time the matching
	 * widget row is drawn; viewResId is stored, but getView does not read it.
	 */
	public void setViewItemAdapter(int listItemId, int viewResId,
			ListAdapter adapter,
			AdapterView.OnItemClickListener onItemClickListener) {
		recentAdViewHolder = new ListViewItemHolder();
		recentAdViewHolder.listItemId = listItemId;
		recentAdViewHolder.viewResId = viewResId;
		recentAdViewHolder.adapter = adapter;
		recentAdViewHolder.onItemClickListener = onItemClickListener;
	}

	private class ListViewItemHolder {
		int listItemId;
		int viewResId;
		ListAdapter adapter;
		AdapterView.OnItemClickListener onItemClickListener;
	}
}
