/*
 * Creates and binds list rows whose layout depends on the Widget's type: 1 gives a button row, 2 a
 * search box and 300 a horizontal list. bindView sets the row's text and, for button rows, a left
 * icon. setListAdapter later connects the inner list of a horizontal-list row. The search box
 * opens search results when an editor action fires.
 */
package com.sellano.android.racingjunk.styler;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.data.Widget;
import com.sellano.android.racingjunk.util.Navigator;

public class WidgetStyler extends BaseStyler implements ListItemStyler<Widget> {

    /**
     * android.R.id.list is included so setListAdapter can find the inner AdapterView through the
     * row's holder.
     */
    private final int[] ViewResIds = new int[] {R.id.icon, R.id.text, R.id.text_search, android.R.id.list};

    public WidgetStyler(Context context) {
        super(context, R.layout.listitem_button, R.id.listButton);
    }

    @Override
    public void bindView(int position, View view, Widget data) {
        ViewHolder<Widget> viewHolder = (ViewHolder<Widget>)view.getTag();
        viewHolder.setText(R.id.text, data.getText());
        // An icon id of 0 means no icon, and only button rows get one.
        if (data.getType() == 1 && data.getIconResId() != 0) {
            viewHolder.setDrawableLeft(R.id.text, context.getResources().getDrawable(data.getIconResId()));
        }
    }

    @Override
    public View getView(View convertView, ViewParent viewParent, Widget data) {

        View view = null;
        if (data.getType() == 2) {
            view = createViewFromLayout(view, R.layout.listitem_searchbox, R.id.listSearchbox, getViewIds());

            EditText searchText = (EditText)view.findViewById(R.id.text_search);
            // Every search box row gets the shared editor listener below.
            searchText.setOnEditorActionListener(onEditorActionListener);
        } else if (data.getType() == 1){
            view = createViewFromLayout(view, R.layout.listitem_button, R.id.listButton, getViewIds());
        } else if (data.getType() == 300){
            view = createViewFromLayout(view, R.layout.listitem_horizontal_listview, R.id.listHorizontalListView, getViewIds());
        }
        return view;
    }

    @Override
    public int[] getViewIds() {
        return ViewResIds;
    }

    public void setListAdapter(View header, ListAdapter adapter, AdapterView.OnItemClickListener onItemClickListener) {
        // The header's tag must hold a ViewHolder, or the cast fails.
        ViewHolder<Widget> viewHolder = (ViewHolder<Widget>)header.getTag();
        View view = viewHolder.getView(android.R.id.list);

        if (view instanceof AdapterView) {
            ((AdapterView)view).setAdapter(adapter);
            ((AdapterView)view).setOnItemClickListener(onItemClickListener);
        }
    }

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Any editor action, not only search, opens results for the field's current text.
            // Returning true marks the action as handled.
            Navigator.showSearchResultsView(getContext(), v.getText().toString());
            return true;
        }
    };
}
