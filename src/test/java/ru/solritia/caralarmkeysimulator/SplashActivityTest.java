/*
 * Checks the race in SplashActivity between its interstitial and a five-second timer, each of
 * which can open MainActivity, and that only the first to act does so. Time is simulated: idleFor
 * advances Robolectric's clock and runs the main looper's due tasks, and an InterstitialAd load
 * completes on such a pass.
 */
package ru.solritia.caralarmkeysimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void showsTheLoadedAdAndOpensTheMainMenuWhenItCloses() {
        InterstitialAd.setFill(true);
        // With fill on, the load posted during setup runs while setup idles the looper, and show()
        // closes at once. So by the time setup returns, MainActivity has started and the splash is
        // finishing.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Six more seconds pass the timer's moment. getNextStartedActivity consumes what it
        // returns, so null here means the timer started nothing more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void withNoAdOpensTheMainMenuAfterFiveSecondsAndSkipsALateAd() {
        InterstitialAd.setFill(false);
        long created = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Setup may already have moved the simulated clock, so the wait is measured from created
        // and stops at created + 4999 ms, one millisecond short of the timer; for example, if
        // setup took 3 ms, it idles 4996 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 4999 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Another 200 ms crosses the five-second mark, and MainActivity opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // A load that completes after the timer still marks the ad loaded but opens nothing, and
        // the splash is not destroyed.
        InterstitialAd.setFill(true);
        splash.mInterstitialAd.loadAd(new AdRequest.Builder().build());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.mInterstitialAd.isLoaded());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isDestroyed());
    }

    @Test
    public void leftBeforeTheTimerNeitherTheTimerNorALateAdOpensTheMainMenu() {
        InterstitialAd.setFill(false);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // Leaving by back press and destroying before five seconds must cancel both paths: neither
        // the timer nor a later successful load starts MainActivity.
        splash.onBackPressed();
        controller.pause().stop().destroy();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        InterstitialAd.setFill(true);
        splash.mInterstitialAd.loadAd(new AdRequest.Builder().build());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
