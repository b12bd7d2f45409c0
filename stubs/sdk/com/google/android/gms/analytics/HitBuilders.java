// Stand-in for Google Analytics' HitBuilders. No analytics service is behind it.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    private HitBuilders() {
    }

    public static class AppViewBuilder {

        public AppViewBuilder() {
        }

        /**
         * An empty hit; Tracker.send drops it.
         */
        public Map<String, String> build() {
            return new HashMap<String, String>();
        }
    }
}
