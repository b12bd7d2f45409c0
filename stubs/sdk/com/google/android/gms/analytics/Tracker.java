// Stand-in for Google Analytics' Tracker. No analytics service is behind it: nothing is recorded.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
