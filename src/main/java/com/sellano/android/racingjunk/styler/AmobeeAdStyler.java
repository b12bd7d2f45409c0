/*
 * Builds a list row that hosts an Amobee banner described by an Amobee item: its ad space id,
 * server URL and size in dp. The constructor reads the application's current location and address
 * once. Each getView configures the AdManager with the item's unit and those targeting values,
 * puts a freshly created placeholder into the row sized for screen density, sizes the row to
 * match, and asks the manager to fill the placeholder. bindView only records the item in the
 * holder, so the ad request happens in getView alone.
 */
package com.sellano.android.racingjunk.styler;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.amobee.adsdk.AdManager;
import com.amobee.adsdk.AmobeeAdPlaceholder;
import com.amobee.adsdk.IAmobeeListener;
import com.amobee.adsdk.Parameters;
import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.RacingJunkApplication;
import com.sellano.android.racingjunk.data.Amobee;
import com.sellano.android.racingjunk.util.PersistenceManager;

/**
 * Builds an Amobee ad row. Each getView call replaces the row's placeholder with a new one and
 * requests a new ad.
 */
public class AmobeeAdStyler extends BaseStyler implements ListItemStyler<Amobee> {

    /**
     * The holder caches only the row root; the placeholder is added later, in getView.
     */
    private final int[] ViewResIds = { R.id.listitem_amobeead };
    /**
     * Kept alongside BaseStyler's own context field and set to the same object.
     */
    private Context context;
    private PersistenceManager persistenceManager;

    private RacingJunkApplication application;
    private Address address;
    private Location location;
    private AdManager adManager;

    public AmobeeAdStyler(Context context) {
        super(context, R.layout.listitem_amobee_ad, R.id.list_item_amobee_ad);

        this.context = context;
        persistenceManager = PersistenceManager.getInstance();
        application = (RacingJunkApplication) context.getApplicationContext();
        // Location and address are read only here, so every later ad request uses the values that
        // were current when this styler was built. Either may be null, and a null one is left out
        // of the request parameters.
        location = application.getCurrentLocation();
        address = application.getCurrentAddress();
    }

    @Override
    public int[] getViewIds() {
        return ViewResIds;
    }

    @Override
    public void bindView(int position, View view, Amobee data) {
        ViewHolder<Amobee> viewHolder = (ViewHolder) view.getTag();
        viewHolder.setData(data);
    }

    @Override
    public View getView(View convertView, ViewParent viewParent, final Amobee data) {

        View v = super.getView(convertView, viewParent);
        final ViewHolder viewHolder = (ViewHolder) v.getTag();
        LinearLayout adLayout = (LinearLayout)v;
        adLayout.setVisibility(View.VISIBLE);
        adLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        AmobeeAdPlaceholder amobeeAdPlaceholder = new AmobeeAdPlaceholder(getContext());
        amobeeAdPlaceholder.setAdSpace(data.getUnitId());

        // The manager's server URL and parameters are overwritten on every call, so the values in
        // effect are those of the most recently configured row.
        adManager = AdManager.getInstance(context);
        adManager.setServerURL(data.getUnitUrl());
        adManager.parameters().setAdSpace(data.getUnitId());
        adManager.parameters().setGender(Parameters.Gender.Male);
        if (address != null) {
            adManager.parameters().setCountryCode(address.getCountryCode());
            adManager.parameters().setStateCode(address.getAdminArea());
            adManager.parameters().setZip(address.getPostalCode());
        }

        if (location != null) {
            adManager.parameters().setLocation(location);
        }

        adManager.parameters().setPartner("Example Partner Co");

        // Ad size arrives in dp and is scaled by density. For example, 320x50 at density 2 becomes
        // 640x100 px. A recycled row drops its old placeholder first.
        adLayout.removeAllViews();
        adLayout.addView(amobeeAdPlaceholder, (int)( density * data.getWidth()), (int)( density * data.getHeight()));

        int ad_height = (int) (density * data.getHeight());
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams((int) (density * data.getWidth()),  (int) (density * data.getHeight()));
        linearLayoutParams.gravity = Gravity.CENTER;

        // The list row gets full width and exactly the ad's scaled height, so it neither clips the
        // placeholder nor leaves a gap below it.
        adLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ad_height));

        // The listener is attached after the request is issued. Its callbacks only make the
        // placeholder visible when an ad arrives or fails, and errors are ignored.
        adManager.getAd(amobeeAdPlaceholder);
        adManager.setAmobeeListener(new IAmobeeListener() {

            @Override
            public void amobeeOnOverlayDismissed(AmobeeAdPlaceholder adPlaceholder) {

            }

            @Override
            public void amobeeOnOverlay(AmobeeAdPlaceholder adPlaceholder) {

            }

            @Override
            public void amobeeOnError() {
                return;

            }

            @Override
            public void amobeeOnAdRecieved(AmobeeAdPlaceholder adPlaceholder) {
                if (adPlaceholder != null)
                    adPlaceholder.setVisibility(View.VISIBLE);

            }

            @Override
            public void amobeeOnAdFailed(AmobeeAdPlaceholder adPlaceholder) {
                if (adPlaceholder != null)
                    adPlaceholder.setVisibility(View.VISIBLE);
            }

            @Override
            public void amobeeOnLeavingApplication(AmobeeAdPlaceholder adPlaceholder) {

            }
        });

        return v;
    }
}
