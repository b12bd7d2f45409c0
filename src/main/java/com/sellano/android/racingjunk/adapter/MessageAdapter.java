/*
 * Shows messages either as an inbox list with optional multi-select or, when built with a user id,
 * as a conversation, and draws Amobee items with their own styler. In list mode getView sets each
 * row's checkbox and background from the inherited selectedItemIds; a tap on the checkbox goes
 * through toggleSelection, which updates the shared set through the base class and then repaints
 * that row. In conversation mode no checkbox is used; instead each row decides whether to show its
 * date by comparing its time with the previous message. Which styler casts are valid depends on
 * useConversationStyle, set only by the constructor.
 */
package com.sellano.android.racingjunk.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.data.Amobee;
import com.sellano.android.racingjunk.data.ListDisplayable;
import com.sellano.android.racingjunk.data.Message;
import com.sellano.android.racingjunk.styler.AmobeeAdStyler;
import com.sellano.android.racingjunk.styler.ConversationStyler;
import com.sellano.android.racingjunk.styler.ListItemStyler;
import com.sellano.android.racingjunk.styler.MessageStyler;
import com.sellano.android.racingjunk.styler.ViewHolder;
import com.sellano.android.racingjunk.util.Formatter;

import java.util.List;

/*
 * Handles messages (as a list or a conversation) and Amobee ads, and shows a
 * checkbox if multi-select is on
 */
public class MessageAdapter extends MultiChoiceAdapter<Message> implements
        View.OnClickListener {

    /**
     * Declared as ListItemStyler but cast to MessageStyler or ConversationStyler elsewhere; the
     * cast chosen always follows useConversationStyle.
     */
    private ListItemStyler messageStyler;
    private AmobeeAdStyler amobeeAdStyler;
    /**
     * Set to true only by the constructor that takes fromUserId and never changed afterwards.
     */
    private boolean useConversationStyle = false;

    public MessageAdapter(Activity activity) {
        this.messageStyler = new MessageStyler(activity);
        this.amobeeAdStyler = new AmobeeAdStyler(activity);

    }

    /**
     * fromUserId is passed to ConversationStyler along with the activity.
     */
    public MessageAdapter(Activity activity, long fromUserId) {
        useConversationStyle = true;

        if (useConversationStyle)
            messageStyler = new ConversationStyler(activity, fromUserId);
        else
            messageStyler = new MessageStyler(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        if (getItem(position) instanceof Amobee) {
            view = amobeeAdStyler.getView(convertView, parent,
                    (Amobee) getItem(position));
            amobeeAdStyler.bindView(position, view,
                    (Amobee) getItem(position));
            
        } else {
            Message data = (Message) getItem(position);
            view = messageStyler.getView(convertView, parent, data);
            messageStyler.bindView(position, view, data);

            ViewHolder viewHolder = (ViewHolder) view.getTag();

            if (useConversationStyle) {
                // Date rule, traced: position 0 always shows it; a different calendar day from the
                // previous message shows it; the same day but not today hides it; today with a gap
                // over 15 minutes (900000 ms) shows it. For example, today 10:00 then 10:20 shows
                // the date, while 10:00 then 10:10 hides it.
                boolean showDate = false;
                
                if (position == 0)
                    showDate = true;
                
                if (showDate == false) {
                    // Reached only when position > 0, so position - 1 is a valid index; the
                    // previous item must be a Message or the cast throws.
                    Message prev = (Message) getItem(position - 1);
                    
                    boolean areSameDates = Formatter.areSameDates(
                            data.getDateTime(), prev.getDateTime());
                    if (areSameDates == false) {
                        showDate = true;
                    } else {
                        boolean isToday = Formatter.areSameDates(
                                data.getDateTime(), System.currentTimeMillis());
                        
                        if (isToday == false) {
                            showDate = false;
                        } else {
                            // today's messages show the date again after a 15 minute gap
                            if (Math.abs(data.getDateTime()
                                    - prev.getDateTime()) > 15 * 60 * 1000) {
                                showDate = true;
                            } else {
                                showDate = false;
                            }
                        }
                    }
                }
                
                viewHolder.setVisible(R.id.date_container, showDate);
            } else {
                // important: for checkable views to work we must check the view
                // items
                // and can not check list items
                final CheckedTextView checkBox = (CheckedTextView) viewHolder
                        .getView(android.R.id.checkbox);

                // Layouts without a checkbox skip all selection drawing here, but the background
                // is still updated below.
                if (checkBox != null) {
                    // The checkbox carries the ViewHolder so onClick, which receives the checkbox,
                    // can reach the message it shows.
                    checkBox.setTag(viewHolder);

                    // Only newly created views get the listener; recycled ones already have it
                    // from when they were created.
                    if (convertView == null) {
                        checkBox.setOnClickListener(this);
                    }

                    // The box follows the selection, so an already checked box is cleared when
                    // the item is not selected.
                    if (selectableModeOn) {
                        checkBox.setChecked(selectedItemIds.contains(data.getId()));

                        checkBox.setVisibility(View.VISIBLE);
                    } else {
                        checkBox.setVisibility(View.GONE);
                        checkBox.setChecked(false);
                    }
                }
                
                // Runs on every bind so a recycled row that showed a selected message loses the
                // pressed background.
                updateBackground(data, view);
            }
        }
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // In conversation mode ConversationStyler decides per item; in list mode every message row
        // is enabled.
        if (getItem(position) instanceof Amobee)
            return false;
        else if (useConversationStyle)
            return ((ConversationStyler) messageStyler).isEnabled(getItem(position));
        else 
            return true;
    }

    /**
     * The view must carry a ViewHolder<Message> tag; onClick passes the checkbox, whose tag
     * getView set to the holder.
     */
    public void markAsSelected(long itemId, View view) {
        super.markAsSelected(itemId);

        ViewHolder<Message> viewHolder = (ViewHolder<Message>) view.getTag();

        Message message = viewHolder.getData();
        updateBackground(message, view);
    }

    public void unmarkAsSelected(long itemId, View view) {
        super.unmarkAsSelected(itemId);

        ViewHolder<Message> viewHolder = (ViewHolder<Message>) view.getTag();
        Message message = viewHolder.getData();
        updateBackground(message, view);
    }

    public void toggleSelection(long itemId, View view) {
        if (selectedItemIds.contains(itemId)) {
            this.unmarkAsSelected(itemId, view);
        } else {
            this.markAsSelected(itemId, view);
        }
    }

    // View v is the wrapper view managed by the ViewHolder and
    // is accessible via its tag
    private void updateBackground(Message message, View v) {
        // In conversation mode an unselected row keeps whatever background the styler drew.
        ViewHolder<Message> viewHolder = (ViewHolder<Message>) v.getTag();

        if (selectedItemIds.contains(message.getId())) {
            viewHolder.setBackgroundResource(R.id.message,
                    R.drawable.ad_background_pressed);
        } else {
           
            if (useConversationStyle == false) {
                ((MessageStyler)messageStyler).setBackground(viewHolder, message);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Ignored unless selectable mode is on. After toggling, the checkbox is set from the
        // updated set so it matches the selection even if its own click toggled it.
        if (selectableModeOn) {
            ViewHolder<Message> viewHolder = (ViewHolder<Message>) view
                    .getTag();

            Message message = viewHolder.getData();
            toggleSelection(message.getId(), view);
            ((CheckedTextView) view).setChecked(selectedItemIds.contains(message.getId()));
        }
    }

    @Override
    public List<ListDisplayable> getItems() {
        return super.getItems();
    }
}
