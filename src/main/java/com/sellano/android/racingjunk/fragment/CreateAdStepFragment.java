/*
 * Base for the steps of the ad-creation flow. Each step keeps a reference to its host CreateNewAd
 * and reads or changes the ad, photos, upgrades and edit-done flag only through that host, so all
 * steps share the host's state. The reference must be set, in onAttach or setActivity, before any
 * delegating helper runs.
 */
package com.sellano.android.racingjunk.fragment;

import android.app.Activity;
import android.os.Bundle;

import com.sellano.android.racingjunk.activity.CreateNewAd;
import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.data.PhotoVideo;
import com.sellano.android.racingjunk.data.Upgrade;

import java.util.List;

public abstract class CreateAdStepFragment extends RacingJunkFragment {

    protected CreateNewAd parentActivity;

    public abstract void fillData();

    public abstract void fillAdData();

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Get activity instance
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast requires the host to be CreateNewAd; any other activity throws
        // ClassCastException here at attach time.
        parentActivity = (CreateNewAd) activity;
    }

    /**
     * Returns the first upgrade whose SKU equals the given one, or null when the list is null or
     * nothing matches; sku must not be null because equals is called on it.
     */
    protected Upgrade findUpgradeBySku(List<Upgrade> upgrades, String sku) {

        if (upgrades != null) {
            for (Upgrade upgradeItem : upgrades) {
                if (sku.equals(upgradeItem.getSku())) {
                    return upgradeItem;
                }
            }
        }

        return null;
    }

    /**
     * Looks up the upgrade products offered for the current ad from the persistence manager, then
     * passes the match to the host; an unknown SKU is ignored.
     */
    protected void selectAdUpgrade(String sku) {

        Ad ad = getAd();
        List<Upgrade> upgrades = getPersistenceManager().getAdUpgradeProducts(ad);
        Upgrade upgrade = findUpgradeBySku(upgrades, sku);

        if (upgrade != null)
            parentActivity.selectAdUpgrade(upgrade);

    }

    protected void selectAdUpgrade(Upgrade upgrade) {
        if (upgrade != null)
            parentActivity.selectAdUpgrade(upgrade);
    }

    protected void unSelectAdUpgrade(String sku) {
        parentActivity.unSelectAdUpgrade(sku);
    }

    protected boolean hasAdUpgrade(String sku) {
        return parentActivity.hasAdUpgrade(sku);
    }

    /**
     * A null argument leaves the current host reference untouched.
     */
    public void setActivity(CreateNewAd activity) {
        if (activity != null)
            parentActivity = activity;
    }

    protected Ad getAd() {
        return parentActivity.getAd();
    }

    protected List<Upgrade> getAdUpgrades() {
        return parentActivity.getAdUpgrades();
    }

    protected PhotoVideo getDefaultImage() {
        return parentActivity.getDefaultImage();
    }

    protected List<PhotoVideo> getAdPhotos() {
        return parentActivity.getAdPhotos();
    }

    protected boolean isEditDone() {
        return parentActivity.isEditDone();
    }

    protected void setEditDone(boolean isDone) {
        parentActivity.setEditDone(isDone);
    }

}
