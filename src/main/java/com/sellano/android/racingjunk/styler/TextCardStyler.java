/*
 * Fills a card row with an upper-cased title and a count beside it, with no click handling.
 * getView just delegates to the two-argument getView.
 */
package com.sellano.android.racingjunk.styler;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.data.TextCard;

public class TextCardStyler extends BaseStyler implements ListItemStyler<TextCard> {

	private final int ViewResIds[] = {
			R.id.text_title,
			R.id.text_count
	};

	public TextCardStyler(Context context) {
		super(context, R.layout.listitem_titlecountcard, R.id.view_item_titlecountcard_parent);
	}

	@Override
	public void bindView(int position, View view, TextCard data) {
		ViewHolder viewHolder = (ViewHolder)view.getTag();

		viewHolder.setText(R.id.text_title, data.getTitle().toUpperCase());
		// A count of zero or below shows as empty text, which also clears any count left from a
		// reused row.
		if (data.getCount() > 0) {
			viewHolder.setText(R.id.text_count, String.valueOf(data.getCount()));
		}
		else {
			viewHolder.setText(R.id.text_count, "");
		}
	}

	@Override
	public int[] getViewIds() {
		return ViewResIds;
	}

	@Override
	public View getView(View view, ViewParent parent, TextCard data) {
		return getView(view, parent);
	}
}
