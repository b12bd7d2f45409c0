/*
 * Binds a category's name and ad count into a title-and-count card row, with rows reused through
 * BaseStyler.
 */
package com.sellano.android.racingjunk.styler;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.data.Category;

public class CategoryStyler extends BaseStyler implements ListItemStyler<Category> {

    private final int[] ViewResIds = {R.id.text_title, R.id.text_count};

    public CategoryStyler(Context context) {
        super(context, R.layout.listitem_titlecountcard, R.id.category_list_item);
    }

    @Override
    public void bindView(int position, View view, Category data) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.setText(R.id.text_title, data.getName());
        // Zero or negative counts clear the text, so a recycled row never keeps an old number. For
        // example, 12 ads show "12" and 0 ads show nothing.
        if (data.getAdsCount() > 0) {
            viewHolder.setText(R.id.text_count, data.getAdsCount() + "");
        } else {
            viewHolder.setText(R.id.text_count, "");
        }

    }

    @Override
    public int[] getViewIds() {
        return ViewResIds;
    }

    @Override
    public View getView(View convertView, ViewParent viewParent, Category data) {
        return super.getView(convertView, viewParent);
    }
}
