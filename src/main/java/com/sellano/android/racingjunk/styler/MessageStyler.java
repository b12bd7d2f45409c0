/*
 * Binds inbox message rows: the counterpart's username, the subject and the date, each wrapped in
 * bold when the message's to-user-read flag is set. The default layout also gets a card
 * background. The three-argument constructor lets callers use another layout, as long as it
 * contains views with the ids in ViewResIds.
 */
package com.sellano.android.racingjunk.styler;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.data.Message;
import com.sellano.android.racingjunk.util.Formatter;

public class MessageStyler extends BaseStyler implements ListItemStyler<Message> {
    private final int[] ViewResIds = {
            android.R.id.checkbox,
            R.id.message,
            R.id.text_username,
            R.id.text_date_posted,
            R.id.text_title};


    public MessageStyler(Context context, int layoutId, long parentLayoutResId) {
        super(context, layoutId, parentLayoutResId);
    }

    public MessageStyler(Context context) {
        this(context, R.layout.listitem_message, R.id.list_item_message);
    }

    @Override
    public void bindView(int position, View view, Message data) {
        ViewHolder<Message> viewHolder = (ViewHolder) view.getTag();
        viewHolder.setData(data);

        // Shows the sender's name when there is one, and falls back to the recipient's name
        // otherwise.
        String username = data.getFromUsername()!=null? data.getFromUsername():data.getToUsername();
        viewHolder.setHtmlText(R.id.text_username, formatByStatus(data.isHasToUserRead(), username));
        viewHolder.setHtmlText(R.id.text_title, formatByStatus(data.isHasToUserRead(), data.getSubject()));
        viewHolder.setHtmlText(R.id.text_date_posted, formatByStatus(data.isHasToUserRead(), Formatter.formatDate(data.getDateTime())));

        setBackground(viewHolder, data);
    }

    /**
     * Wraps the value in <b> tags when isRead is true, and the result is rendered as HTML. For
     * example, "Hi" with true becomes "<b>Hi</b>".
     */
    private String formatByStatus(boolean isRead, String value) {
        return isRead ? "<b>" + value + "</b>" : value;
    }

    @Override
    public int[] getViewIds() {
        return ViewResIds;
    }

    @Override
    public View getView(View convertView, ViewParent viewParent, Message data) {
        return super.getView(convertView, viewParent);
    }

    /**
     * Only the default listitem_message layout gets the textcard background; any other layout
     * keeps its own.
     */
    public void setBackground(ViewHolder viewHolder, Message data) {
        if (resourceLayoutId == R.layout.listitem_message)
            viewHolder.setBackgroundResource(R.id.message, R.drawable.textcard_background);
    }

}
