/*
 * Checks FindActivity under Robolectric: the radar sweep that the search button starts on a worker
 * thread, the connect step that opens GameActivity, the back-press choice between two kinds of ad,
 * and cleanup when the activity closes mid-search. Each test first resets the static ad state that
 * MainActivity and FindActivity share, turns InterstitialAd fill on so that loads succeed once the
 * main looper runs, and sets MainActivity up. Tests wait on the worker with Await.until, which
 * idles the main looper between checks so that UI work the thread posts gets applied.
 */
package ru.solritia.caralarmkeysimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.InterstitialAd;
import com.solritia.appacheads.AdsDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics make bitmaps hold real pixels, which the radar test compares with getPixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindActivityTest {

    @Before
    public void openMainMenu() {
        InterstitialAd.setFill(true);
        // Static counters carry over between tests in one JVM, so each test starts with no ad due.
        MainActivity.InterstitialCounter = 0;
        MainActivity.SolritiaAdsShown = false;
        // MainActivity is set up first so that its statics, among them the SP sound pool the
        // assertions inspect, are filled before FindActivity opens.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Each call builds a fresh FindActivity through its full create, start and resume setup.
     */
    private FindActivity open() {
        return Robolectric.buildActivity(FindActivity.class).setup().get();
    }

    @Test
    public void searchSweepsTheRadarFindsTheCarAndOffersToConnect() {
        FindActivity find = open();
        Button button = find.findViewById(R.id.button_search_connect);

        // The click must hide the button and start RadarThread at once. A loop value of -1 on the
        // scanner playback means it repeats until it is stopped.
        button.performClick();
        assertEquals(View.INVISIBLE, button.getVisibility());
        assertTrue(find.RadarThread.isAlive());
        assertEquals(-1, shadowOf(MainActivity.SP).getResourcePlaybacks(R.raw.scanner).get(0).loop);

        // The info view turning visible marks the end of the search.
        Await.until(() -> find.CommunicationInstalled.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(find.getString(R.string.connect), button.getText().toString());
        // These are the final values of a finished sweep: the angle stops at 370 and the counter
        // at 10. A stream ID of 0 shows the looping scanner was stopped, and the radar beeped
        // three times.
        assertEquals(370, find.RadarLineAngle);
        assertEquals(10, find.CarCounter);
        assertEquals(0, find.ScannerSoundStreamID);
        assertEquals(3, shadowOf(MainActivity.SP).getResourcePlaybacks(R.raw.radar_beep).size());
        // The car is placed inside 132..399 on both axes.
        assertTrue(find.CarX >= 132 && find.CarX <= 399 && find.CarY >= 132 && find.CarY <= 399);
        Bitmap radar = ((BitmapDrawable) find.ImageViewRadar.getDrawable()).getBitmap();
        // The pixel at (65, 65) of RadarCar must appear at the same offset from (CarX, CarY) in
        // the radar image, which proves the car was drawn there; for example, CarX 200 and CarY
        // 150 compare radar pixel (265, 215).
        assertEquals(find.RadarCar.getPixel(65, 65), radar.getPixel(find.CarX + 65, find.CarY + 65));
    }

    @Test
    public void connectOpensTheFobAndFromTheSecondPressShowsTheAdFirst() {
        FindActivity find = open();
        // Making the info view visible skips the search, so the same button acts as connect.
        find.CommunicationInstalled.setVisibility(View.VISIBLE);

        find.findViewById(R.id.button_search_connect).performClick();
        assertEquals(GameActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(MainActivity.SP).wasResourcePlayed(R.raw.door_open));

        // The counter returning to 0 shows the interstitial was used on this press. The
        // InterstitialAd here reports onAdClosed inside show(), so GameActivity still starts
        // within the same click and FindActivity stays open.
        find.findViewById(R.id.button_search_connect).performClick();
        assertEquals(0, MainActivity.InterstitialCounter);
        assertEquals(GameActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
        assertFalse(find.isFinishing());
    }

    @Test
    public void backAlternatesTheHouseDialogAndTheInterstitial() {
        FindActivity find = open();
        find.onBackPressed();
        assertTrue("no ad is due on the first press", find.isFinishing());

        // On this opening a house ad is due. Idling lets the dialog fragment show, and dismissing
        // it reports the close, which finishes the activity and sets SolritiaAdsShown.
        find = open();
        find.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(find.dial.getDialog().isShowing());
        find.dial.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(find.isFinishing());
        assertTrue(MainActivity.SolritiaAdsShown);
        assertEquals(0, MainActivity.InterstitialCounter);

        // With SolritiaAdsShown set and the counter at 1, the interstitial is used instead: GoBack
        // is set, the flag is cleared and the counter resets, so the two kinds alternate.
        MainActivity.InterstitialCounter = 1;
        find = open();
        find.onBackPressed();
        assertTrue(find.GoBack);
        assertTrue(find.isFinishing());
        assertFalse(MainActivity.SolritiaAdsShown);
        assertEquals(0, MainActivity.InterstitialCounter);
    }

    @Test
    public void backFallsBackToTheOtherAdWhenTheFirstIsNotLoaded() {
        MainActivity.InterstitialCounter = 1;
        FindActivity find = open();
        // A fresh AdsDialog that never ran LoadAd reports itself not loaded, so the due house ad
        // gives way to the interstitial.
        find.dial = new AdsDialog();
        find.onBackPressed();
        assertTrue(find.GoBack);
        assertTrue(find.isFinishing());

        // Here the interstitial is due, but fill is off so it never loads; the house dialog is
        // shown instead and the activity stays open.
        MainActivity.SolritiaAdsShown = true;
        MainActivity.InterstitialCounter = 1;
        InterstitialAd.setFill(false);
        find = open();
        find.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(find.dial.getDialog().isShowing());
        assertFalse(find.isFinishing());
    }

    @Test
    public void closingDuringASearchStopsTheThreadAndFreesTheBitmaps() {
        ActivityController<FindActivity> controller = Robolectric.buildActivity(FindActivity.class).setup();
        FindActivity find = controller.get();
        find.findViewById(R.id.button_search_connect).performClick();

        // Tearing down mid-search must end RadarThread and null both Radar and tempBitmap. The
        // final idle runs whatever the thread posted before it stopped.
        controller.pause().stop().destroy();
        assertFalse(find.RadarThread.isAlive());
        assertNull(find.Radar);
        assertNull(find.tempBitmap);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
