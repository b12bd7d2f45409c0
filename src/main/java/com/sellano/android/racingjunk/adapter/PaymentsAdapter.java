/*
 * Shows payment profiles in a multi-choice list and tracks which of them are selected. Each row is
 * built and filled by the PaymentsStyler. The row's tag must hold a ViewHolder that carries the
 * row's profile, because every other method reads the data back from that tag. Selection lives in
 * the inherited selectedItemIds set, keyed by profile id; mark, unmark and toggle change that set
 * and then repaint only the given row. Clicks change the selection only while the inherited
 * selectable mode is on.
 */
package com.sellano.android.racingjunk.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.data.PaymentProfile;
import com.sellano.android.racingjunk.styler.PaymentsStyler;
import com.sellano.android.racingjunk.styler.ViewHolder;

public class PaymentsAdapter extends MultiChoiceAdapter<PaymentProfile> implements View.OnClickListener {

    private PaymentsStyler styler;

    public PaymentsAdapter(PaymentsStyler styler) {
        this.styler = styler;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PaymentProfile data = (PaymentProfile) getItem(position);
        View view = styler.getView(convertView, parent, data);
        styler.bindView(position, view, data);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // The edit flag icon follows the inherited edit mode on every bind, so a recycled row does
        // not keep a stale flag.
        viewHolder.setVisible(R.id.img_edit_flag, editModeOn);

        // Repainting on every bind matters because a recycled view may still show another row's
        // selected background.
        updateBackground(data, view);
        return view;
    }

    public void markAsSelected(long itemId, View view) {
        super.markAsSelected(itemId);
        ViewHolder<PaymentProfile> viewHolder = (ViewHolder<PaymentProfile>) view.getTag();
        PaymentProfile paymentProfile = viewHolder.getData();
        updateBackground(paymentProfile, view);
    }

    public void unmarkAsSelected(long itemId, View view) {
        super.unmarkAsSelected(itemId);
        ViewHolder<PaymentProfile> viewHolder = (ViewHolder<PaymentProfile>) view.getTag();
        PaymentProfile paymentProfile = viewHolder.getData();
        updateBackground(paymentProfile, view);
    }

    public void toggleSelection(long itemId, View view) {
        if (selectedItemIds.contains(itemId)) {
            unmarkAsSelected(itemId, view);
        } else {
            markAsSelected(itemId, view);
        }
    }

    /**
     * A selected id gets the pressed drawable on the saved_search view; any other row is handed
     * back to the styler, which picks its background for that profile.
     */
    private void updateBackground(PaymentProfile paymentProfile, View view) {
        ViewHolder<PaymentProfile> viewHolder = (ViewHolder<PaymentProfile>) view.getTag();
        if (selectedItemIds.contains(paymentProfile.getId())) {
            viewHolder.setBackgroundResource(R.id.saved_search, R.drawable.ad_background_pressed);
        } else {
            styler.setBackground(viewHolder, paymentProfile);
        }
    }

    @Override
    public void onClick(View view) {
        if (selectableModeOn) {
            ViewHolder<PaymentProfile> viewHolder = (ViewHolder<PaymentProfile>) view.getTag();
            PaymentProfile paymentProfile = viewHolder.getData();
            toggleSelection(paymentProfile.getId(), view);
        }
    }

}
