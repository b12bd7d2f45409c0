/*
 * Builds and binds navigation drawer rows. Rows are NavDrawerItemView instances created in code
 * rather than inflated, and each bind sets the title, the icon and an optional count badge. The
 * spacer item, recognised by Home.MENU_GAP_ID, is stretched to fill the list height left over
 * after six regular rows.
 */
package com.sellano.android.racingjunk.styler;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.activity.Home;
import com.sellano.android.racingjunk.data.NavDrawerItem;
import com.sellano.android.racingjunk.view.NavDrawerItemView;

public class NavDrawerItemStyler extends BaseStyler implements ListItemStyler<NavDrawerItem> {

    private final int[] ViewResIds = {R.id.icon, R.id.indicator, R.id.text_title, R.id.text_count};
    /**
     * The drawer list's height in pixels, as given by the caller; the spacer's height is derived
     * from it.
     */
    private int listViewHeight;
    /**
     * Shadows BaseStyler's density with the value passed to the constructor.
     */
    private float density;

    public NavDrawerItemStyler(Context context, int height, float dens) {
        super(context, R.layout.listitem_menudrawer, R.id.navigation_drawer_list_item);
        listViewHeight = height;
        density = dens;
    }

    @Override
    public View getView(View convertView, ViewParent viewParent) {
        View view = convertView;

        // Unlike BaseStyler, this reuses any non-null recycled view without checking its id, since
        // every row here is a NavDrawerItemView.
        if (view == null) {
            view = new NavDrawerItemView(context);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.extractViewsByIds(view, ViewResIds);
            view.setTag(viewHolder);
        }
        return view;
    }

    @Override
    public void bindView(int position, View view, NavDrawerItem data) {
        ViewHolder<NavDrawerItem> viewHolder = (ViewHolder) view.getTag();
        viewHolder.setText(R.id.text_title, data.getTitle());
        viewHolder.setToggleButtonResource(R.id.icon, data.getResIcon());
        viewHolder.setData(data);

        // The badge is hidden for counts of zero or less, and otherwise shown with the number.
        if(data.getCount() > 0){
            viewHolder.setVisibility(R.id.text_count, View.VISIBLE);
            viewHolder.setText(R.id.text_count, data.getCount()+"");
        } else {
            viewHolder.setVisibility(R.id.text_count, View.GONE);
        }

        // The spacer item fills the height left over by the other rows
        if (data.getId() == Home.MENU_GAP_ID) {
            int itemCount = 6;
            // Example: a list height of 1200 px, rows of 144 px and dividers of 3 px give the
            // spacer 1200 - 6 * 147 = 318 px.
            int remainHeight = this.listViewHeight - computeTotalRowsHeight(itemCount, this.density);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, remainHeight);
            view.setLayoutParams(layoutParams);
            viewHolder.setVisibility(R.id.indicator, View.GONE);
        } else {
            // A recycled spacer row gets the ordinary row height back; the list's setChecked
            // restores its indicator.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Both dimensions come from getDimension already in pixels, so the total is in pixels with no
     * density scaling. The fraction is truncated, so for example 6 * (144.5 + 3.0) gives 885.
     */
    public int computeTotalRowsHeight(int rowCount, float density) {
        float rowHeight = this.context.getResources().getDimension(R.dimen.navigationdrawer_height);
        float dividerHeight = this.context.getResources().getDimension(R.dimen.navdrawer_divider_height);

        return (int) (rowCount * (rowHeight + dividerHeight));
    }

    @Override
    public int[] getViewIds() {
        return ViewResIds;
    }

    @Override
    public View getView(View convertView, ViewParent viewParent, NavDrawerItem data) {
        // Delegates to the code-built view path above, so the layout id given to the base
        // constructor is never inflated for these rows.
        return getView(convertView, viewParent);
    }

    public boolean isEnabled() {
        return false;
    }
}
