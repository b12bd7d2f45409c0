// Stand-in for the Amobee ad SDK's targeting Parameters. No ad service is behind it.
package com.amobee.adsdk;

import android.location.Location;

/**
 * Targeting values for ad requests. Since no request is ever sent, every value is dropped.
 */
public class Parameters {

    public enum Gender {
        Male
    }

    Parameters() {
    }

    public void setAdSpace(String adSpace) {
    }

    public void setGender(Gender gender) {
    }

    public void setCountryCode(String countryCode) {
    }

    public void setStateCode(String stateCode) {
    }

    public void setZip(String zip) {
    }

    public void setLocation(Location location) {
    }

    public void setPartner(String partner) {
    }
}
