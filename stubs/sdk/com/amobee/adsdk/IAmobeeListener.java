// Stand-in for the Amobee ad SDK's listener interface. No ad service is behind it.
package com.amobee.adsdk;

/**
 * Ad events. With no ad service, only amobeeOnAdFailed is ever called (by AdManager.getAd).
 */
public interface IAmobeeListener {

    void amobeeOnError();

    void amobeeOnAdRecieved(AmobeeAdPlaceholder adPlaceholder);

    void amobeeOnAdFailed(AmobeeAdPlaceholder adPlaceholder);

    void amobeeOnOverlay(AmobeeAdPlaceholder adPlaceholder);

    void amobeeOnOverlayDismissed(AmobeeAdPlaceholder adPlaceholder);

    void amobeeOnLeavingApplication(AmobeeAdPlaceholder adPlaceholder);
}
