/*
 * Fills a header row with its title text and nothing else, with no click handling; getView just
 * delegates to the two-argument getView.
 */
package com.sellano.android.racingjunk.styler;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.data.TextHeader;

public class TextHeaderStyler extends BaseStyler implements ListItemStyler<TextHeader> {

	private final int ViewResIds[] = {
			R.id.text_title
	};

	public TextHeaderStyler(Context context) {
		super(context, R.layout.listitem_textheader, R.id.view_item_textheader_parent);
	}

	@Override
	public void bindView(int position, View view, TextHeader data) {
		ViewHolder viewHolder = (ViewHolder)view.getTag();

		// Only the title is bound; the holder gets no data, since nothing in this styler reads it
		// back.
		viewHolder.setText(R.id.text_title, data.getTitle());
	}

	@Override
	public int[] getViewIds() {
		return ViewResIds;
	}

	@Override
	public View getView(View view, ViewParent parent, TextHeader data) {
		return getView(view, parent);
	}
}
