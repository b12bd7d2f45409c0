// Stand-in for the Amobee ad SDK's AdManager. No ad service is behind it: no ad is ever shown.
package com.amobee.adsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One shared instance. Targeting values and settings are accepted and dropped. Each getAd call
 * tells the listener, on the main looper, that no ad came.
 */
public class AdManager {

    private static AdManager instance;

    private final Parameters parameters = new Parameters();
    private IAmobeeListener listener;

    private AdManager() {
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public Parameters parameters() {
        return parameters;
    }

    public void setServerURL(String url) {
        // No server: nothing is ever requested.
    }

    public void setRefreshInterval(int seconds) {
        // No ads, so nothing to refresh.
    }

    public void setAmobeeListener(IAmobeeListener listener) {
        this.listener = listener;
    }

    /**
     * Reports a failed ad to the listener that is set when the posted call runs, so a listener set
     * right after getAd still hears it.
     */
    public void getAd(final AmobeeAdPlaceholder placeholder) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IAmobeeListener current = listener;
                if (current != null) {
                    current.amobeeOnAdFailed(placeholder);
                }
            }
        });
    }
}
