/*
 * Shows saved search queries in a multi-choice list in which each row also has a checkbox. Rows
 * are built and filled by the SavedSearchStyler. The row view and its checkbox both carry the same
 * ViewHolder as tag, so the selection methods work whichever of the two views they receive.
 * Selection lives in the inherited selectedItemIds set, keyed by query id. Both the checkbox state
 * and the row background are rebuilt from that set on every bind and after every toggle.
 */
package com.sellano.android.racingjunk.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.data.SearchQuery;
import com.sellano.android.racingjunk.styler.SavedSearchStyler;
import com.sellano.android.racingjunk.styler.ViewHolder;

public class SavedSearchAdapter extends MultiChoiceAdapter<SearchQuery> implements View.OnClickListener {

    private SavedSearchStyler styler;

    public SavedSearchAdapter(SavedSearchStyler styler) {
        this.styler = styler;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchQuery data = (SearchQuery) getItem(position);
        View view = styler.getView(convertView, parent, data);
        styler.bindView(position, view, data);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.setVisible(R.id.img_edit_flag, editModeOn);

        CheckedTextView checkBox = (CheckedTextView) viewHolder.getView(android.R.id.checkbox);
        // Tagging the checkbox with the row's ViewHolder lets onClick, markAsSelected and
        // updateBackground read the query and reach the row views when the clicked view is the
        // checkbox itself.
        checkBox.setTag(viewHolder);

        // A null convertView means the row was just created; recycled rows already carry this
        // listener, so it is attached once per view.
        if (convertView == null) {
            checkBox.setOnClickListener(this);
        }
        if (selectableModeOn) {
            // The checkbox follows the selection, so a recycled checked box is unchecked for an
            // unselected row.
            checkBox.setChecked(selectedItemIds.contains(data.getId()));
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
            checkBox.setChecked(false);
        }
        updateBackground(data, view);
        return view;
    }

    public void markAsSelected(long itemId, View view) {
        super.markAsSelected(itemId);
        ViewHolder<SearchQuery> viewHolder = (ViewHolder<SearchQuery>) view.getTag();
        SearchQuery searchQuery = viewHolder.getData();
        updateBackground(searchQuery, view);
    }

    public void unmarkAsSelected(long itemId, View view) {
        super.unmarkAsSelected(itemId);
        ViewHolder<SearchQuery> viewHolder = (ViewHolder<SearchQuery>) view.getTag();
        SearchQuery searchQuery = viewHolder.getData();
        updateBackground(searchQuery, view);
    }

    public void toggleSelection(long itemId, View view) {
        if (selectedItemIds.contains(itemId)) {
            unmarkAsSelected(itemId, view);
        } else {
            markAsSelected(itemId, view);
        }
    }

    /**
     * A selected id gets the pressed drawable on the saved_search view; any other row is handed
     * back to the styler to pick its background.
     */
    private void updateBackground(SearchQuery searchQuery, View view) {
        ViewHolder<SearchQuery> viewHolder = (ViewHolder<SearchQuery>) view.getTag();
        if (selectedItemIds.contains(searchQuery.getId())) {
            viewHolder.setBackgroundResource(R.id.saved_search, R.drawable.ad_background_pressed);
        } else {
            styler.setBackground(viewHolder, searchQuery);
        }
    }

    @Override
    public void onClick(View view) {
        if (selectableModeOn) {
            ViewHolder<SearchQuery> viewHolder = (ViewHolder<SearchQuery>) view.getTag();
            SearchQuery searchQuery = viewHolder.getData();
            // After the toggle, the clicked checkbox is set from the selection set rather than
            // flipped, so it cannot drift from the real selection.
            toggleSelection(searchQuery.getId(), view);
            ((CheckedTextView) view).setChecked(selectedItemIds.contains(searchQuery.getId()));
        }
    }

}
