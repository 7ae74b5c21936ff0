/*
 * Opens the main screen either after a launch interstitial closes or, if none has been shown,
 * after a 5000 ms timer. The Started flag is shared by the ad listener, the timer and onDestroy,
 * so only the first of the ad load or the timer acts, and neither acts once the splash is
 * destroyed.
 */
package ru.solritia.caralarmkeysimulator;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashActivity extends AppCompatActivity {

    InterstitialAd mInterstitialAd;
    /**
     * Guards against both the ad and the timer opening MainActivity; all three writers run on the
     * main thread.
     */
    boolean Started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // Создание межстраничных объявлений (фул скрин).
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_ID");
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // An ad that loads after the timer has fired is never shown.
                if (!Started) {
                    Started = true;
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdClosed() {
                // Reached only after show in onAdLoaded, which Started limits to once.
                Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                SplashActivity.this.startActivity(mainIntent);
                SplashActivity.this.finish();
            }
        });

        // Created on the main thread in onCreate, so the delayed task runs on the same thread as
        // the ad callbacks and onDestroy.
        Handler DelayedStart = new Handler();
        Runnable delayedStartTask = new Runnable() {
            @Override
            public void run() {
                if (!Started) {
                    Started = true;
                    Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                    SplashActivity.this.startActivity(mainIntent);
                    SplashActivity.this.finish();
                }
            }
        };
        // If no ad is shown within 5000 ms and the splash is still open, the main screen opens anyway.
        DelayedStart.postDelayed(delayedStartTask, 5000);
    }

    @Override
    protected void onDestroy() {
        // Once the user has left the splash, neither the timer nor a late ad opens the main screen.
        Started = true;
        super.onDestroy();
    }
}
