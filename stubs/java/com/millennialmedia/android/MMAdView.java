/*
 * Stand-in for the Millennial Media ad view (an ad service): plain, it shows no ad.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class MMAdView extends View {

    public MMAdView(Context context) {
        super(context);
    }

    public void getAd() {
        // Only logs; the real view requests and shows an ad.
        Log.v("MMAdView", "getAd: no ad service here");
    }
}
