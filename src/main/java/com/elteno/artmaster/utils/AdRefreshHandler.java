/*
 * Handler on the main looper whose refresh task requests an ad and reposts itself. This forms a
 * loop that only onPause ends.
 */
package com.elteno.artmaster.utils;

import android.os.Handler;
import android.os.Looper;

import com.millennialmedia.android.MMAdView;

/**
 * Asks its ad view for a new ad every REFRESH_INTERVAL ms between onResume and onPause.
 */
public class AdRefreshHandler extends Handler {

    private static final int REFRESH_INTERVAL = 30000;
    private final MMAdView adView;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            adView.getAd();
            postDelayed(this, REFRESH_INTERVAL);
        }
    };

    public AdRefreshHandler(MMAdView adView) {
        super(Looper.getMainLooper());
        this.adView = adView;
    }

    public void onResume() {
        // Removing first keeps a second onResume from starting a second loop. The first ad is
        // requested at once.
        removeCallbacks(refresh);
        post(refresh);
    }

    public void onPause() {
        removeCallbacks(refresh);
    }
}
