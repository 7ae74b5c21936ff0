// Stand-in for the house ads library's listener (an ad service, not rebuilt here).
package com.solritia.appacheads;

public interface SolriTiaAdsListener {

    void onFailed();

    void onAdLoaded();

    void onAdClosed();
}
