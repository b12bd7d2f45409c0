// Stand-in for the Amobee ad SDK's ad view. No ad service is behind it: it stays empty.
package com.amobee.adsdk;

import android.content.Context;
import android.view.View;

/**
 * An empty view where an ad would go. Ad space and banner size are accepted and dropped.
 */
public class AmobeeAdPlaceholder extends View {

    public AmobeeAdPlaceholder(Context context) {
        super(context);
    }

    public void setAdSpace(String adSpace) {
    }

    public void setBannerSize(int width, int height) {
    }
}
