// Stand-in for AdMob's InterstitialAd (an ad service, not rebuilt here). A load completes later on
// the main looper, as a real one does; while fill is on (the default) it loads and the listener
// hears onAdLoaded. show() closes the ad at once: the listener hears onAdClosed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private static boolean fill = true;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** Lets a test reach the no-ad branches. */
    public static void setFill(boolean on) {
        fill = on;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // With fill off nothing is reported, where AdMob would call onAdFailedToLoad.
                if (fill) {
                    loaded = true;
                    if (listener != null) listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        if (listener != null) listener.onAdClosed();
    }
}
