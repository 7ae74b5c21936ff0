// Stand-in for Unity Ads (an ad service, not rebuilt here). initialize makes it initialized and
// ready; show plays the "video" at once: the listener hears its start and a completed finish.
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INTERNAL_ERROR }

    private static final String PLACEMENT = "video";
    private static IUnityAdsListener listener;
    private static boolean initialized;

    public static boolean isSupported() {
        return true;
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Ready once initialized, where Unity Ads itself waits for an ad to load.
     */
    public static boolean isReady() {
        return initialized;
    }

    public static void show(Activity activity) {
        listener.onUnityAdsStart(PLACEMENT);
        listener.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
    }
}
