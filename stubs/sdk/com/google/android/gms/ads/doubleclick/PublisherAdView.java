// Stand-in for Google Play services' PublisherAdView. No ad service is behind it: it shows nothing.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.view.View;

/**
 * The app only declares a field of this type; a View needs a constructor, so it has one.
 */
public class PublisherAdView extends View {

    public PublisherAdView(Context context) {
        super(context);
    }
}
