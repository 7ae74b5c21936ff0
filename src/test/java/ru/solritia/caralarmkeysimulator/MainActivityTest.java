/*
 * Checks what MainActivity's setup leaves in the statics that other screens use, and what its
 * start and more-games buttons do. Before each test, InterstitialAd fill is turned on and
 * InterstitialCounter is reset, because statics outlive a test.
 */
package ru.solritia.caralarmkeysimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    MainActivity main;

    @Before
    public void open() {
        InterstitialAd.setFill(true);
        MainActivity.InterstitialCounter = 0;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startOpensTheRadarAndFromTheSecondPressShowsTheAdFirst() {
        // 320 is the display width Robolectric gives by default.
        assertEquals(320, MainActivity.DisplayMetrics.widthPixels);
        // Seven sound IDs forming a set of seven shows that each sound got its own ID.
        assertEquals(7, new HashSet<>(Arrays.asList(MainActivity.SoundDoorOpen, MainActivity.SoundDoorClose,
                MainActivity.SoundScanner, MainActivity.SoundSpeaker, MainActivity.SoundTrinketBeep,
                MainActivity.SoundAlarm, MainActivity.SoundRadarBeep)).size());
        assertTrue(UnityAds.isInitialized());

        main.findViewById(R.id.button_start).performClick();
        // The first press only counts toward the next ad: the counter goes to 1, FindActivity
        // starts and the door sound plays.
        assertEquals(1, MainActivity.InterstitialCounter);
        assertEquals(FindActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(MainActivity.SP).wasResourcePlayed(R.raw.door_open));

        // The second press shows the interstitial and resets the counter. Since show() here
        // reports the close at once, FindActivity still starts within the click.
        main.findViewById(R.id.button_start).performClick();
        assertEquals(0, MainActivity.InterstitialCounter);
        assertEquals(FindActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreGamesOpensTheStorePage() {
        // The store link opens as an ACTION_VIEW intent to play.google.com, with the door sound.
        main.findViewById(R.id.button_more_games).performClick();

        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("play.google.com", store.getData().getHost());
        assertTrue(shadowOf(MainActivity.SP).wasResourcePlayed(R.raw.door_open));
    }
}
