// Stand-in for AdMob's banner AdView (an ad service, not rebuilt here): a plain View that takes a
// request and shows nothing but its own background.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing, where AdMob's AdView would fetch and show a banner.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
