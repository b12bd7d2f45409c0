/*
 * Builds and fills list rows for saved searches, showing each title and an enabled switch. Taps,
 * long presses and switch changes become calls on one OnClickListener. bindView stores the query
 * in the row's ViewHolder and tags the row and the switch with that holder, and each handler reads
 * it back from the tag of the view it receives.
 */
package com.sellano.android.racingjunk.styler;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.data.SearchQuery;

public class SavedSearchStyler extends BaseStyler implements
		ListItemStyler<SearchQuery>, View.OnClickListener, View.OnLongClickListener,
		CompoundButton.OnCheckedChangeListener {

	private final int ViewResIds[] = {
			R.id.switch_view,
			android.R.id.checkbox,
            R.id.text_title,
            R.id.saved_search
	};

	public static interface OnClickListener {
		void onClickEnabled(SearchQuery data, boolean enabled);
		void onItemClick(SearchQuery data);
		void onItemLongClick(SearchQuery data);
	}

	/**
	 * Receiver of row events; null until setOnClickListener is called, and events are dropped
	 * while it is null.
	 */
	private OnClickListener onClickListener;

	public SavedSearchStyler(Context context, int resourceLayoutId, long parentLayoutResourceId) {
		super(context, resourceLayoutId, parentLayoutResourceId);
	}

	public SavedSearchStyler(Context context) {
		this(context, R.layout.listitem_saved_search, R.id.view_item_saved_search_parent);
	}

	@Override
    public void bindView(int position, View view, SearchQuery data) {
        ViewHolder<SearchQuery> viewHolder = (ViewHolder<SearchQuery>) view.getTag();
        viewHolder.setData(data);

        viewHolder.setText(R.id.text_title, data.getTitle());
        // The switch is set from the query on every bind, so a reused row never shows the previous
        // query's state.
        viewHolder.setChecked(R.id.switch_view, data.isEnabled());
        viewHolder.setSelfAsViewTag(R.id.switch_view);
        viewHolder.setSelfAsViewTag(R.id.saved_search);

        setBackground(viewHolder, data);
    }

	@Override
	public int[] getViewIds() {
		return ViewResIds;
	}

	@Override
	public View getView(View view, ViewParent parent, SearchQuery data) {
		View v = getView(view, parent);
		// Listeners are set only when no view was passed in to reuse. The row gets both click and
		// long-click handlers, and the switch gets a click handler.
		if (view == null) {
			ViewHolder<SearchQuery> viewHolder = (ViewHolder<SearchQuery>) v.getTag();
			viewHolder.setOnClickListener(R.id.saved_search, this);
			viewHolder.setOnLongClickListener(R.id.saved_search, this);
			viewHolder.setOnClickListener(R.id.switch_view, this);
		}
		return v;
	}

	public void setBackground(ViewHolder viewHolder, SearchQuery data) {
		viewHolder.setBackgroundResource(R.id.saved_search, R.drawable.textcard_background);
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	@Override
	public boolean onLongClick(View view) {
		ViewHolder<SearchQuery> viewHolder = (ViewHolder<SearchQuery>) view.getTag();
		if (onClickListener != null) {
			onClickListener.onItemLongClick(viewHolder.getData());
		}
		// Returns true even with no listener set, so the long press is consumed and does not also
		// produce a click.
		return true;
	}

	@Override
	public void onClick(View view) {
		ViewHolder<SearchQuery> viewHolder = (ViewHolder<SearchQuery>) view.getTag();
		if (onClickListener != null) {
			switch (view.getId()) {
				case R.id.saved_search:
					onClickListener.onItemClick(viewHolder.getData());
					break;
				case R.id.switch_view:
					// A Switch toggles before its click listener runs, so isChecked is the state
					// just chosen by the tap.
					onClickListener.onClickEnabled(viewHolder.getData(), ((Switch)view).isChecked());
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		ViewHolder<SearchQuery> viewHolder = (ViewHolder<SearchQuery>) buttonView.getTag();
		// A view with no holder tag is skipped, so a change made before bindView has tagged the
		// switch is not reported.
		if (onClickListener != null && viewHolder != null) {
			onClickListener.onClickEnabled(viewHolder.getData(), isChecked);
		}
	}
}
