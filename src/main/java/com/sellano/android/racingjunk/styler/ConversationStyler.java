/*
 * Binds one chat message into a conversation row. A message goes on the received side when its
 * sender id equals the id given at construction, and on the sent side otherwise. On the sent side,
 * progress and error indicators reflect the sending and deleting state. Every bind sets all five
 * visibility flags, so a recycled row carries nothing over from an earlier message.
 */
package com.sellano.android.racingjunk.styler;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.data.Message;
import com.sellano.android.racingjunk.util.Formatter;

public class ConversationStyler extends BaseStyler implements ListItemStyler<Message> {
    private final int[] ViewResIds = {
            R.id.date_container,
            R.id.progressBar,
            R.id.img_error,
            R.id.text_sent,
            R.id.text_received,
            R.id.text_date_posted,
            R.id.leftProgressBar
    };
    /**
     * Messages from this sender id are shown on the received side.
     */
    private long fromUserId;

    public ConversationStyler(Context context, long pFromUserId) {
        super(context, R.layout.listitem_conversation, R.id.conversation);
        this.fromUserId = pFromUserId;
    }

    @Override
    public void bindView(int position, View view, Message data) {
        ViewHolder<Message> viewHolder = (ViewHolder) view.getTag();
        viewHolder.setData(data);

        viewHolder.setSelfAsViewTag(R.id.text_sent);
        // Example: with 42 given at construction, a message from user 42 fills text_received and
        // shows only the left progress bar, and only while deleting. A message from user 7 fills
        // text_sent, shows the right progress bar while sending or deleting, and shows the error
        // icon after a failed send.
        if(data.getFromUserId() == fromUserId){
            viewHolder.setText(R.id.text_received, data.getBody());
            viewHolder.setVisible(R.id.text_received,true);
            viewHolder.setVisible(R.id.text_sent,false);
            viewHolder.setVisible(R.id.progressBar,false);
            viewHolder.setVisible(R.id.img_error,false);
            viewHolder.setVisible(R.id.leftProgressBar,data.isDeleting());
        } else {
            viewHolder.setText(R.id.text_sent, data.getBody());
            viewHolder.setVisible(R.id.text_sent,true);
            viewHolder.setVisible(R.id.text_received,false);
            viewHolder.setVisible(R.id.progressBar,data.isSending() || data.isDeleting());
            viewHolder.setVisible(R.id.img_error,data.isSendingFailed());
            viewHolder.setVisible(R.id.leftProgressBar,false);
        }
        String space = " ";
        // The formatted date gets one space of padding on each side.
        viewHolder.setText(R.id.text_date_posted, space+Formatter.formatDate(data.getDateTime())+space);
    }

    @Override
    public int[] getViewIds() {
        return ViewResIds;
    }

    @Override
    public View getView(View convertView, ViewParent viewParent, Message data) {
        return super.getView(convertView, viewParent);
    }

    public void setBackground(ViewHolder viewHolder, Message data) {
        if (resourceLayoutId == R.layout.listitem_message)
            viewHolder.setBackgroundResource(R.id.message, R.drawable.textcard_background);
    }

}
