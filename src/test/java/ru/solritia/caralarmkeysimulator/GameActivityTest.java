/*
 * Drives GameActivity's key-fob screen with touch events at design coordinates, then checks
 * sounds, flags and the pixels of frames posted to its SurfaceView. ShadowFrameSurfaceView keeps
 * each posted frame as a bitmap, so shows() can test whether an image sits at a given point.
 * open() resets the static ad and screen-unlock state shared with MainActivity and sets
 * MainActivity up first. reopen() pauses the current activity before building the next, so only
 * one draw loop runs at a time. The @After method pauses whatever activity is still live.
 */
package ru.solritia.caralarmkeysimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;
import com.solritia.appacheads.AdsDialog;
import com.unity3d.ads.UnityAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import surface.ShadowFrameSurfaceView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityTest {

    // Points inside the fob's keys and screen, in 1280-wide design units.
    static final int[] ENGINE = {416, 314}, LOCK = {416, 517}, SEARCH = {590, 131}, SOUND = {754, 131},
            PREHEATING = {923, 131}, SCREEN = {800, 500}, NOWHERE = {100, 100};

    /**
     * This is the live controller; a test sets it to null once it has destroyed the activity
     * itself.
     */
    ActivityController<GameActivity> controller;
    GameActivity game;

    /**
     * screenUnlocked decides whether the fob screen starts uncovered or under the curtain. The
     * statics shared with MainActivity are reset here because they outlive each test.
     */
    private GameActivity open(boolean screenUnlocked) {
        InterstitialAd.setFill(true);
        MainActivity.InterstitialCounter = 0;
        MainActivity.SolritiaAdsShown = false;
        MainActivity.TrinketScreenUnlocked = screenUnlocked;
        Robolectric.buildActivity(MainActivity.class).setup();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        return game = controller.get();
    }

    /**
     * The old activity is paused first so its draw loop stops before a second GameActivity starts
     * one.
     */
    private GameActivity reopen() {
        controller.pause();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        return game = controller.get();
    }

    @After
    public void pause() {
        // Pausing stops the draw thread, so no loop keeps running into the next test.
        if (controller != null) controller.pause();
    }

    /**
     * Design points are scaled by k_Screen into view pixels; with a factor of 0.25, LOCK (416,
     * 517) becomes (104, 129.25).
     */
    private void touch(View view, int action, int[] point) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                point[0] * game.k_Screen, point[1] * game.k_Screen, 0));
    }

    private void tap(int[] point) {
        touch(game.SV, MotionEvent.ACTION_DOWN, point);
        touch(game.SV, MotionEvent.ACTION_UP, point);
    }

    /**
     * The touch goes to the button view itself, in that view's own coordinates.
     */
    private void tapButton(int id) {
        touch(game.findViewById(id), MotionEvent.ACTION_DOWN, NOWHERE);
        touch(game.findViewById(id), MotionEvent.ACTION_UP, NOWHERE);
    }

    /** Whether the last frame shows the image drawn at the design point (left, top). */
    private boolean shows(Bitmap image, int left, int top) {
        // This samples the frame at the centre of where the image would sit and compares it with
        // the image's top-left pixel. The left and top values are design units scaled by k_Screen,
        // while the image size is already in pixels. Before the first posted frame it returns
        // false.
        Bitmap frame = ((ShadowFrameSurfaceView) Shadow.extract(game.SV)).getFrame();
        return frame != null && frame.getPixel((int) (left * game.k_Screen) + image.getWidth() / 2,
                (int) (top * game.k_Screen) + image.getHeight() / 2) == image.getPixel(0, 0);
    }

    /**
     * Counts every playback of a raw sound through the shadow of MainActivity.SP, so the counts
     * add up across a test.
     */
    private int plays(int sound) {
        return shadowOf(MainActivity.SP).getResourcePlaybacks(sound).size();
    }

    @Test
    public void lockKeyUnlocksAndLocksTheCarIgnoringPressesMeanwhile() {
        open(true);
        // The second tap arrives while the first unlock is still running and adds nothing. The
        // unlock accounts for two speaker and two beep plays, and the lock after it adds one of
        // each.
        tap(LOCK);
        tap(LOCK);
        Await.until(() -> shows(game.TrinketIconCarUnlocked, 640, 243));
        assertTrue(game.CarUnlocked);
        assertEquals(2, plays(R.raw.speaker));
        assertEquals(2, plays(R.raw.trinket_beep));

        tap(LOCK);
        Await.until(() -> shows(game.TrinketIconCarLocked, 640, 243));
        assertFalse(game.CarUnlocked);
        assertEquals(3, plays(R.raw.speaker));
        assertEquals(3, plays(R.raw.trinket_beep));
    }

    @Test
    public void searchKeyFlashesTheLightsFourTimesAndKeepsTheLock() {
        open(true);
        tap(SEARCH);
        // First the lights must appear in a frame, then CarSearching must clear; four speaker
        // plays and an unchanged lock follow.
        Await.until(() -> shows(game.TrinketCarLights, 627, 435));
        Await.until(() -> !game.CarSearching);
        assertEquals(4, plays(R.raw.speaker));
        assertFalse(game.CarUnlocked);
    }

    @Test
    public void engineKeyStartsTheEngineWithSmokeAndStopsItAtOnce() {
        open(true);
        tap(ENGINE);
        // EngineStarting is set within the tap itself. Four beeps have played once the engine
        // runs, and the smoke image at index 1 must be drawn.
        assertTrue(game.EngineStarting);
        Await.until(() -> game.EngineWorking);
        assertEquals(4, plays(R.raw.trinket_beep));
        Await.until(() -> shows(game.TrinketIconSmoke[1], 942, 404));

        // Stopping takes effect inside the tap, with one more beep.
        tap(ENGINE);
        assertFalse(game.EngineWorking);
        assertEquals(5, plays(R.raw.trinket_beep));
    }

    @Test
    public void soundAndPreheatingKeysToggleTheirIconsAndSoundOffSilencesTheSpeaker() {
        open(true);
        tap(SOUND);
        tap(PREHEATING);
        // Turning sound off hides its icon and turning preheating on shows its own, each with one
        // beep. The unlock that follows then plays no speaker sound.
        Await.until(() -> !shows(game.TrinketIconSound, 637, 332) && shows(game.TrinketIconPreheating, 784, 369));
        assertEquals(2, plays(R.raw.trinket_beep));

        tap(LOCK);
        Await.until(() -> game.CarUnlocked);
        assertEquals(0, plays(R.raw.speaker));
    }

    @Test
    public void aLockedIdleCarSetsOffTheAlarmUntilUnlocked() {
        open(true);
        // Any touch, even one off the keys, pulls a high AlarmCounter back below 3.
        game.AlarmCounter = 40;
        tap(NOWHERE);
        assertTrue(game.AlarmCounter < 3);

        // With AlarmRandom cut to 3, the alarm must start within Await's ten seconds. It plays
        // looped (-1), and the hammer icon and the lights must then be drawn.
        game.AlarmRandom = 3;
        Await.until(() -> game.Alarm);
        assertEquals(-1, shadowOf(MainActivity.SP).getResourcePlaybacks(R.raw.alarm).get(0).loop);
        Await.until(() -> shows(game.TrinketIconHammer, 922, 366));
        Await.until(() -> shows(game.TrinketCarLights, 627, 435));

        // During the alarm, the search, engine, sound and preheating keys all leave their flags
        // off.
        tap(SEARCH);
        tap(ENGINE);
        tap(SOUND);
        tap(PREHEATING);
        assertFalse(game.CarSearching || game.EngineStarting || game.SoundOff || game.PreheatingOn);

        // The lock key ends the alarm, clears its stream ID to 0 and draws a new AlarmRandom in
        // [50, 200).
        tap(LOCK);
        assertFalse(game.Alarm);
        assertEquals(0, game.AlarmSoundStreamID);
        assertTrue(game.AlarmRandom >= 50 && game.AlarmRandom < 200);
    }

    @Test
    public void anUnlockedCarRaisesNoAlarm() throws InterruptedException {
        open(true);
        tap(LOCK);
        Await.until(() -> game.CarUnlocked);
        // Even with AlarmRandom at 2, 600 ms of real time pass without an alarm while the car is
        // unlocked.
        game.AlarmRandom = 2;
        Thread.sleep(600);
        assertFalse(game.Alarm);
    }

    @Test
    public void theClockShowsTheTimeAndBlinksItsSeparator() {
        open(true);
        // The time is read again on each attempt, so a minute that changes during the wait is
        // matched on the next pass; for example, 09:47 expects the digits 0, 9, 4 and 7 at x 834,
        // 883, 964 and 1013.
        Await.until(() -> {
            Calendar now = Calendar.getInstance();
            int hh = now.get(Calendar.HOUR_OF_DAY), mm = now.get(Calendar.MINUTE);
            return shows(game.Digits[hh / 10], 834, 243) && shows(game.Digits[hh % 10], 883, 243)
                    && shows(game.Digits[mm / 10], 964, 243) && shows(game.Digits[mm % 10], 1013, 243);
        });
        // The separator must be seen both drawn and missing, which shows that it blinks.
        Await.until(() -> shows(game.DigitSeparator, 944, 265));
        Await.until(() -> !shows(game.DigitSeparator, 944, 265));
    }

    @Test
    public void theCoveredScreenOffersAVideoThatUncoversIt() {
        // With the screen locked, the curtain is drawn; tapping it opens the Question panel, and
        // Cancel closes it.
        open(false);
        View question = game.findViewById(R.id.Question);
        Await.until(() -> shows(game.TrinketScreenCurtain, 507, 225));
        tap(SCREEN);
        assertEquals(View.VISIBLE, question.getVisibility());
        tapButton(R.id.imageButton_Cancel);
        assertEquals(View.GONE, question.getVisibility());

        tap(SCREEN);
        // Accept plays the video, and its completed finish unlocks the screen for good: the flag
        // survives a pause and resume, the panel stays gone and the fob shows the locked-car icon.
        tapButton(R.id.imageButton_Accept);
        assertEquals(2, plays(R.raw.door_open));
        assertTrue(MainActivity.TrinketScreenUnlocked);
        controller.pause().resume();
        assertEquals(View.GONE, question.getVisibility());
        Await.until(() -> shows(game.TrinketIconCarLocked, 640, 243));
    }

    @Test
    public void withNoVideoReadyAcceptShowsAnError() {
        open(false);
        // Clearing the initialized flag on UnityAds makes isReady false, so Accept can only toast
        // the error and the screen stays locked.
        ReflectionHelpers.setStaticField(UnityAds.class, "initialized", false);
        tap(SCREEN);
        tapButton(R.id.imageButton_Accept);
        assertEquals(game.getString(R.string.video_ads_error), ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.TrinketScreenUnlocked);
    }

    @Test
    public void backAlternatesTheHouseDialogAndTheInterstitial() {
        open(true).onBackPressed();
        assertTrue("no ad is due on the first press", game.isFinishing());

        // With the counter at 1 the second opening gets the house dialog. The third opening, after
        // that dialog was shown, gets the interstitial, which clears SolritiaAdsShown and resets
        // the counter.
        MainActivity.InterstitialCounter = 1;
        reopen().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.dial.getDialog().isShowing());
        game.dial.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
        assertTrue(MainActivity.SolritiaAdsShown);

        MainActivity.InterstitialCounter = 1;
        reopen().onBackPressed();
        assertTrue(game.isFinishing());
        assertFalse(MainActivity.SolritiaAdsShown);
        assertEquals(0, MainActivity.InterstitialCounter);
    }

    @Test
    public void backFallsBackToTheOtherAdWhenTheFirstIsNotLoaded() {
        // The fresh AdsDialog never loaded, so the interstitial is used and the counter resets.
        // Next, with the interstitial due but unfilled, the house dialog shows.
        open(true).dial = new AdsDialog();
        MainActivity.InterstitialCounter = 1;
        game.onBackPressed();
        assertTrue(game.isFinishing());
        assertEquals(0, MainActivity.InterstitialCounter);

        MainActivity.SolritiaAdsShown = true;
        MainActivity.InterstitialCounter = 1;
        InterstitialAd.setFill(false);
        reopen().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.dial.getDialog().isShowing());
    }

    @Test
    public void pauseStopsTheLoopAndResumeRestartsItWithTheAlarm() {
        // Setting AlarmRandom to 2 lets the alarm start. Pausing must stop DrawThread, and
        // resuming must restart it and replay the alarm, which gives a second playback and a
        // non-zero stream.
        open(true).AlarmRandom = 2;
        Await.until(() -> game.Alarm);
        controller.pause();
        assertFalse(game.DrawThread.isAlive());

        controller.resume();
        assertTrue(game.DrawThread.isAlive());
        assertEquals(2, plays(R.raw.alarm));
        assertNotEquals(0, game.AlarmSoundStreamID);

        // After destroy, Background and the last digit bitmap are released. The controller is set
        // to null so the @After method does not pause a destroyed activity.
        controller.pause().stop().destroy();
        controller = null;
        assertNull(game.Background);
        assertNull(game.Digits[9]);
    }
}
