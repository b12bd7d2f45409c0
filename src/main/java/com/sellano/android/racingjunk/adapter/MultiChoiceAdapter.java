/*
 * Abstract base for list adapters whose rows can be multi-selected: it keeps the set of selected
 * item ids and two mode flags, selectable and edit, that subclasses read in getView to draw
 * checkboxes and edit marks. Selection changes report the new count to an optional listener, and
 * the mode setters call notifyDataSetChanged so visible rows are redrawn. Item ids come from
 * ListDisplayable.getId and are reported as stable.
 */
package com.sellano.android.racingjunk.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.data.ListDisplayable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class MultiChoiceAdapter<T extends ListDisplayable> extends
		RjListAdapter<ListDisplayable> {

	/**
	 * A set, so marking the same id twice keeps one entry and the reported count does not grow.
	 */
	protected Set<Long> selectedItemIds = new HashSet<Long>();
	protected boolean selectableModeOn = false;
	protected boolean editModeOn = false;
	protected final int SelectedItemBackground = R.drawable.ad_background_pressed;
	protected OnSelectionChangeListener onSelectionChangeListener;

	@Override
	public boolean hasStableIds() {
		// Safe to report only while each item's getId is unique and does not change for that item.
		return true;
	}

	@Override
	public void setItems(List items) {
		// Selections are cleared before the new list is set so ids from the old list are not
		// counted as selected.
		this.selectedItemIds.clear();
		super.setItems(items);
	}

	/**
	 * Removes every item whose id is in the collection through the iterator of getItems(), then
	 * asks the list to redraw; an empty collection removes nothing but still notifies.
	 */
	public synchronized void deleteById(Collection<Long> selectedItems) {
		Iterator<ListDisplayable> iterator = getItems().iterator();

		while (iterator.hasNext()) {
			ListDisplayable item = iterator.next();
			if (selectedItems.contains(item.getId())) {
				iterator.remove();
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Stops at the first match, so if two items share the id only the first is removed.
	 */
	public synchronized void deleteById(long id) {
		Iterator<ListDisplayable> iterator = getItems().iterator();
		
		while (iterator.hasNext()) {
			ListDisplayable item = iterator.next();
			if (id == item.getId()) {
				iterator.remove();
				break;
			}
		}
		
		notifyDataSetChanged();
	}

	public void markAsSelected(long itemId) {
		selectedItemIds.add(itemId);

		if (onSelectionChangeListener != null)
			onSelectionChangeListener.onSelectionChange(selectedItemIds.size());
	}

	public void unmarkAsSelected(long itemId) {
		selectedItemIds.remove(itemId);

		if (onSelectionChangeListener != null)
			onSelectionChangeListener.onSelectionChange(selectedItemIds.size());
	}

	public void toggleSelection(long itemId) {
		if (selectedItemIds.contains(itemId)) {
			unmarkAsSelected(itemId);
		} else {
			markAsSelected(itemId);
		}
	}

	/**
	 * Returns a new array, so later selection changes do not alter it.
	 */
	public Long[] getSelectedIdsCopy() {
		return selectedItemIds.toArray(new Long[selectedItemIds.size()]);
	}

	public void clearSelections() {
		selectedItemIds.clear();

		if (onSelectionChangeListener != null)
			onSelectionChangeListener.onSelectionChange(selectedItemIds.size());
	}

	/**
	 * Order matters: deleteById reads selectedItemIds, so clearing first would delete nothing.
	 */
	public void deleteSelectedItemsData() {
		deleteById(selectedItemIds);
		clearSelections();
	}

	public int getSelectedIdsCount() {
		return selectedItemIds.size();
	}

	public void setOnSelectionChangeListener(
			OnSelectionChangeListener onSelectionChangeListener) {
		this.onSelectionChangeListener = onSelectionChangeListener;
	}

	public void setEditModeOn(boolean editModeOn) {
		this.editModeOn = editModeOn;

		this.notifyDataSetChanged();
	}

	public boolean isSelectableModeOn() {
		return selectableModeOn;
	}

	public void setSelectableModeOn(boolean selectableModeOn) {
		this.selectableModeOn = selectableModeOn;

		this.notifyDataSetChanged();
	}

	/**
	 * Sets both flags with one notifyDataSetChanged instead of two redraws.
	 */
	public void setSelectAndEditMode(boolean selectModeOn, boolean editModeOn) {
		selectableModeOn = selectModeOn;
		this.editModeOn = editModeOn;

		this.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public List<ListDisplayable> getItems() {
		return super.getItems();
	}

	@Override
	public abstract View getView(int position, View convertView,
			ViewGroup parent);

	/**
	 * Receives the number of selected items after each change, including 0 after a clear.
	 */
	public static interface OnSelectionChangeListener {
		public abstract void onSelectionChange(int count);
	}
}
