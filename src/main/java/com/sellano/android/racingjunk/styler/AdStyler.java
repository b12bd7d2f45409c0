/*
 * Fills an ad list row, or a standalone AdView, from an Ad. The row view and its ViewHolder come
 * from BaseStyler.getView, which inflates listitem_ad and caches the child views listed in
 * ViewResIds. bindView then writes the title, price, location, date line, favorite flag, card
 * background and thumbnail into those cached views. Featured ads get a bold title, a highlighted
 * price and their own card background. Whether the date line shows the posting date or the expiry
 * state depends on showExpiryDate, which must be set before binding.
 */
package com.sellano.android.racingjunk.styler;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.RacingJunkApplication;
import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.util.Formatter;
import com.sellano.android.racingjunk.view.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class AdStyler extends BaseStyler implements ListItemStyler<Ad> {
    /**
     * The ViewHolder looks up these child views once per inflated row, and only ids listed here
     * can be reached through the holder's setters and getView.
     */
    private final int[] ViewResIds = {
            R.id.ad_view,
            R.id.icon,
            R.id.text_title,
            R.id.text_message,
            R.id.text_price,
            R.id.img_favorite,
            R.id.text_location,
            R.id.text_date_posted,
            R.id.img_edit_flag,
            android.R.id.checkbox};

    /**
     * False unless set; when true, the date line shows expiry information instead of the posting
     * date.
     */
    private boolean showExpiryDate;
    private DisplayImageOptions options;

    public AdStyler(Context context, int layoutId, long parentLayoutResId) {
        super(context, layoutId, parentLayoutResId);
        showExpiryDate = false;
        options = RacingJunkApplication.createDisplayImageOptions(R.drawable.img_default, R.drawable.img_default);
    }

    public AdStyler(Context context) {
        this(context, R.layout.listitem_ad, R.id.listitem_ad);
    }

    public void setShowExpiryDate(boolean showExpiryDate) {
        this.showExpiryDate = showExpiryDate;
    }

    @Override
    public void bindView(int position, View view, Ad data) {
        ViewHolder<Ad> viewHolder = (ViewHolder) view.getTag();
        viewHolder.setData(data);

        // Both branches set the price colour and background because rows are recycled. Without
        // that, a normal ad bound into a row that last showed a featured ad would keep the
        // featured styling.
        if (data.isFeatured()) {
            viewHolder.setHtmlText(R.id.text_title, "<b>" + data.getTitle()
                    + "</b>");
            viewHolder.setTextColor(R.id.text_price, getContext().getResources()
                    .getColor(R.color.ad_price_featured));
            viewHolder.setBackgroundResource(R.id.text_price,
                    R.drawable.ad_price_background);
        } else {
            viewHolder.setHtmlText(R.id.text_title, data.getTitle());
            viewHolder.setTextColor(R.id.text_price, getContext().getResources()
                    .getColor(R.color.ad_price_normal));
            viewHolder.setBackgroundResource(R.id.text_price,
                    android.R.color.transparent);
        }
        viewHolder.setText(R.id.text_message, data.getTitle());
        viewHolder.setText(R.id.text_location, data.getFormattedLocation());

        if (showExpiryDate) {
            long now = System.currentTimeMillis();
            // An ad counts as expired when its type says so, or when it has a positive expiry time
            // that is already past. An expiry of 0 never passes the time test. For example, expiry
            // 1000 with now at 2000 shows text_expired.
            if ("expired".equals(data.getType())
                    || (data.getExpiryDate() > 0 && data.getExpiryDate() < now)) {
                viewHolder.setText(R.id.text_date_posted, R.string.text_expired);
                viewHolder.setTextColor(R.id.text_date_posted, context.getResources()
                        .getColor(R.color.ad_expired_textcolor));
            } else {
                viewHolder.setText(
                        R.id.text_date_posted,
                        context.getString(R.string.label_expiry_date,
                                Formatter.formatDateAsMonthDate(data.getExpiryDate())));
                viewHolder.setTextColor(
                        R.id.text_date_posted,
                        context.getResources().getColor(R.color.ad_dateposted_textcolor));
            }

        } else {
            viewHolder.setText(
                    R.id.text_date_posted,
                    context.getString(R.string.label_date_posted,
                            Formatter.formatDateAsMonthDate(data.getDatePosted())));
        }
        setBackground(viewHolder, data);
        viewHolder.setText(R.id.text_price, Formatter.formatPrice(data.getPrice()));
        viewHolder.setVisible(R.id.img_favorite, data.isFavorite());

        // The null check lets a layout without an icon view skip image loading entirely.
        ImageView icon = (ImageView) viewHolder.getView(R.id.icon);
        if (icon != null) {
            // Takes the first non-empty URL in this order: thumbnail, full image, bigger
            // thumbnail, super-size. If all of them are empty, the super-size value is passed on
            // as it is.
            String imageUrl = data.getThumbnailUrl();
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = data.getImageUrl();
            }
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = data.getBiggerThumbnailUrl();
            }
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = data.getSuperSizeImageUrl();
            }

            // The image loads through the shared ImageLoader, using the options built in the
            // constructor with img_default for both drawables.
            imageLoader.displayImage(imageUrl, icon, options);
        }
    }

    @Override
    public int[] getViewIds() {
        return ViewResIds;
    }

    @Override
    public View getView(View convertView, ViewParent viewParent, Ad data) {
        return super.getView(convertView, viewParent);
    }

    /**
     * Picks the whole row's card background from the featured flag. bindView calls this on every
     * bind, so recycled rows switch correctly.
     */
    public void setBackground(ViewHolder viewHolder, Ad data) {
        if (data.isFeatured()) {
            viewHolder.setBackgroundResource(R.id.ad_view, R.drawable.featured_ad_background);
        } else {
            viewHolder.setBackgroundResource(R.id.ad_view, R.drawable.normal_ad_background);
        }
    }

    /**
     * Binds an AdView used outside a list. On first use the view has no holder, so one is built
     * from ViewResIds and stored in the tag; later calls reuse it. Position is passed as 0 because
     * bindView does not read it.
     */
    public void applyStyle(AdView view, Ad data) {
        ViewHolder<Ad> viewHolder = (ViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder<Ad>();
            viewHolder.extractViewsByIds(view, ViewResIds);
            view.setTag(viewHolder);
        }
        bindView(0, view, data);
    }
}
