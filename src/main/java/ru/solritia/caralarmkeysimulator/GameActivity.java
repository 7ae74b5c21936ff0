/*
 * Simulates a car alarm key fob on a SurfaceView. Touches on hotspots laid out in a 1280x720
 * design space set flags. A background thread redraws the fob about every 100 ms and advances
 * frame counters that run the unlock, lock, search and engine-start sequences, a randomly timed
 * alarm, smoke, lights, a blinking clock and pressed-button overlays. The UI-thread touch handlers
 * and the draw loop share plain fields such as Counter, AlarmCounter and the sequence flags.
 * onResume loads an interstitial and starts the thread, onPause stops it, and onDestroy recycles
 * the bitmaps. A back press picks one of two ad sources using counters kept on MainActivity, and
 * closing either ad finishes the activity.
 */
package ru.solritia.caralarmkeysimulator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solritia.appacheads.AdsDialog;
import com.solritia.appacheads.SolriTiaAdsListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.ads.UnityAds;

import java.util.Calendar;
import java.util.Random;

/**
 * All state lives in instance fields that the touch listeners write and the draw thread reads
 * every frame, so there is no separate model object.
 */
public class GameActivity extends AppCompatActivity {

    /**
     * Set in onCreate to screen width / 1280. For example, a 1920 px wide screen gives 1.5.
     * Heights and y coordinates are multiplied by the same width factor, so the 1280x720 layout
     * keeps its aspect ratio.
     */
    float k_Screen; //Коэффициент масштабирования по ширине экрана устройства
    /**
     * CarUnlocking, CarLocking, CarSearching and EngineStarting mark running sequences that the
     * draw thread ends. While any of them is set, the key, lock and search hotspots start nothing
     * new. The five ...Pushed flags only control the translucent button overlays.
     */
    boolean SoundOff, EngineWorking, PreheatingOn, Alarm, Hammer, LightsOn, CarUnlocked, CarUnlocking, TrinketButtonKeyPushed, TrinketButtonLockUnlockPushed, TrinketButtonSearchPushed, TrinketButtonSoundPushed, TrinketButtonPreheatingPushed, EngineStarting, DigitSeparatorVisible, CarLocking, CarSearching;
    BitmapFactory.Options Options; //Параметры для распаковки битмапов
    Bitmap Background, Trinket, TrinketScreenCurtain, TrinketIconCarLocked, TrinketIconCarUnlocked, TrinketCarLights, TrinketIconSound, TrinketIconPreheating, TrinketIconHammer, TrinketButtonKey, TrinketButtonLockUnlock, TrinketButtonSearch, TrinketButtonSound, TrinketButtonPreheating, DigitSeparator, tempBitmap;
    Bitmap[] TrinketIconSmoke = new Bitmap[3];
    Bitmap[] Digits = new Bitmap[10];
    Paint PaintAlpha;
    SurfaceView SV; //Поверхность на которой идет отрисовка Canvas
    Canvas tempCanvas; //Временный Canvas для отрисовки на экран в потоке
    Thread DrawThread; //Поток в котором идет отрисовка Canvas
    volatile boolean Go;
    /**
     * Every counter here is measured in draw frames of roughly 100 ms. Counter is reused by
     * whichever sequence is running and by the alarm blink. AlarmCounter counts frames since the
     * last idle touch. A nonzero AlarmSoundStreamID means the alarm sound was started and must
     * resume in onResume.
     */
    int Counter, SmokeCounter, SmokeFrame, AlarmCounter, AlarmRandom, AlarmSoundStreamID, HammerCounter, DigitSeparatorCounter, recycleIndex;
    InterstitialAd mInterstitialAd;
    /**
     * Created with the activity so the listener can be attached and loading started in onCreate,
     * before any back press.
     */
    AdsDialog dial = new AdsDialog(); // создание окна solritia ads

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Полностраничный режим
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The fullscreen flag is set on the window before super.onCreate and setContentView, so
        // the layout is created without the status bar.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game);

        // The banner view comes from the layout and loads independently of the interstitial logic
        // below.
        AdView adView = (AdView) findViewById(R.id.AdCustomView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The accept button on the Question overlay dims while held. On release it counts toward
        // the interstitial threshold, plays the door sound unless the alarm is active, and shows a
        // video ad or a short toast if none is ready.
        final ImageButton ImageButtonAccept = (ImageButton) findViewById(R.id.imageButton_Accept);
        ImageButtonAccept.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageButtonAccept.setAlpha(0.5f);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Every counted tap raises the shared counter, which onBackPressed
                        // requires to be above 1 before it shows an ad.
                        MainActivity.InterstitialCounter++;
                        ImageButtonAccept.setAlpha(1.0f);
                        if (!Alarm) MainActivity.SP.play(MainActivity.SoundDoorOpen, 1, 1, 0, 0, 1);
                        if (UnityAds.isInitialized() & UnityAds.isReady())
                        UnityAds.show(GameActivity.this);
                        else {
                            Context context = getApplicationContext();
                            CharSequence text = getString(R.string.video_ads_error);
                            int duration = Toast.LENGTH_SHORT;

                            Toast toast = Toast.makeText(context, text, duration);
                            toast.show();
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Returning true consumes the event, so the button's own click and pressed-state
                // handling never run and the alpha change is the only visual feedback.
                return true;
            }
        });
        // The cancel button only hides the Question overlay, with the same dimming, counting and
        // door sound as accept.
        final ImageButton ImageButtonCancel = (ImageButton) findViewById(R.id.imageButton_Cancel);
        ImageButtonCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageButtonCancel.setAlpha(0.5f);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        MainActivity.InterstitialCounter++;
                        ImageButtonCancel.setAlpha(1.0f);
                        if (!Alarm) MainActivity.SP.play(MainActivity.SoundDoorOpen, 1, 1, 0, 0, 1);
                        findViewById(R.id.Question).setVisibility(View.GONE);
                        break;
                    }
                    default:
                        break;
                }
                return true;
            }
        });


        //Вешаем обработчик касаний на поверхность отрисовки
        SV = (SurfaceView) this.findViewById(R.id.surfaceView);
        // ACTION_DOWN only marks which button is held, for the overlay. Every action takes effect
        // on ACTION_UP at the release position. Because getAction is compared without masking,
        // secondary-pointer events fall to default and are ignored.
        SV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {

                    //Нажатие
                    case MotionEvent.ACTION_DOWN:

                        // Hotspot rectangles are given in design pixels, and TouchInside scales
                        // them by k_Screen. The same five rectangles are tested again on release.
                        if (TouchInside(motionEvent.getX(), motionEvent.getY(), 356, 220, 477, 409)) TrinketButtonKeyPushed = true;

                        if (TouchInside(motionEvent.getX(), motionEvent.getY(), 356, 425, 477, 610)) TrinketButtonLockUnlockPushed = true;

                        if (TouchInside(motionEvent.getX(), motionEvent.getY(), 532, 75, 647, 187)) TrinketButtonSearchPushed = true;

                        if (TouchInside(motionEvent.getX(), motionEvent.getY(), 694, 75, 815, 187))	TrinketButtonSoundPushed = true;

                        if (TouchInside(motionEvent.getX(), motionEvent.getY(), 865, 75, 982, 187)) TrinketButtonPreheatingPushed = true;

                        break;

                    //Отпускание
                    case MotionEvent.ACTION_UP:

                        // Any release clears every pressed flag regardless of position, so an
                        // overlay disappears even if the finger slid off its button.
                        TrinketButtonKeyPushed = false;

                        TrinketButtonLockUnlockPushed = false;

                        TrinketButtonSearchPushed = false;

                        TrinketButtonSoundPushed = false;

                        TrinketButtonPreheatingPushed = false;

                        // While MainActivity.TrinketScreenUnlocked is false, a tap on the
                        // curtained fob screen opens the Question overlay. The hotspot 507..1100 x
                        // 225..595 slightly exceeds the curtain bitmap, which is drawn at 507,225
                        // with a size of 581x360 and so ends at 1088,585.
                        if (!MainActivity.TrinketScreenUnlocked)
                        if (TouchInside(motionEvent.getX(), motionEvent.getY(), 507, 225, 1100, 595)) {
                            MainActivity.InterstitialCounter++;
                            findViewById(R.id.Question).setVisibility(View.VISIBLE);
                        }

                        // Key, lock and search actions are accepted only when no sequence is
                        // animating. This prevents two sequences from fighting over the shared
                        // Counter.
                        if ((!CarLocking)&(!CarUnlocking)&(!CarSearching)&(!EngineStarting))
                        {

                            // Each idle release restarts the alarm delay, so the alarm counts from
                            // the last touch. Counter must also start at 0 because every sequence
                            // keys its sound and light events off Counter values starting at 0.
                            Counter = 0;
                            AlarmCounter = 0;

                            //Открываем/закрываем машину
                            if (TouchInside(motionEvent.getX(), motionEvent.getY(), 356, 425, 477, 610))
                            {
                                MainActivity.InterstitialCounter++;
                                // Unlocking disarms the car. It clears the alarm and hammer, stops
                                // the alarm stream, and zeroes the stream ID so onResume will not
                                // restart it. It also draws a fresh delay for the next alarm.
                                if (!CarUnlocked)
                                {
                                    Alarm = false;
                                    MainActivity.SP.stop(AlarmSoundStreamID);
                                    AlarmSoundStreamID = 0;
                                    Hammer = false;

                                    Random random = new Random(); //Генератор псевдо случайных чисел
                                    // nextInt(150) returns 0..149, so the delay is 50..199 frames,
                                    // roughly 5 to 20 seconds at the 100 ms frame pace.
                                    AlarmRandom = random.nextInt(150) + 50;

                                    CarUnlocking = true;
                                }
                                else
                                {
                                    // Locking does not arm anything directly. The alarm can fire
                                    // only once CarUnlocked is false, which the lock sequence sets
                                    // at its end.
                                    CarLocking = true;
                                }
                            }

                            //Поиск авто
                            if (TouchInside(motionEvent.getX(), motionEvent.getY(), 532, 75, 647, 187))
                            {
                                MainActivity.InterstitialCounter++;
                                // Search is ignored while the alarm sounds.
                                if (!Alarm) CarSearching = true;
                            }


                            //Запускаем/останавливаем движок
                            if (TouchInside(motionEvent.getX(), motionEvent.getY(), 356, 220, 477, 409))
                            {
                                MainActivity.InterstitialCounter++;
                                // The engine button is ignored during the alarm. Starting resets
                                // the smoke animation and hands timing to the draw thread.
                                // Stopping takes effect at once with a single beep.
                                if (!Alarm)
                                if (!EngineWorking)
                                {
                                    EngineStarting = true;
                                    SmokeFrame = 0;
                                    SmokeCounter = 0;
                                }
                                else
                                {
                                    MainActivity.SP.play(MainActivity.SoundTrinketBeep, 1, 1, 0, 0, 1);
                                    EngineWorking = false;
                                }
                            }

                        }

                        //Включаем/выключаем звук
                        if (TouchInside(motionEvent.getX(), motionEvent.getY(), 694, 75, 815, 187))
                        {
                            // Also counted toward the interstitial threshold, like every other
                            // action hotspot.
                            MainActivity.InterstitialCounter++;
                            if (!Alarm) {MainActivity.SP.play(MainActivity.SoundTrinketBeep, 1, 1, 0, 0, 1);
                            // When SoundOff is set, the draw thread skips only the SoundSpeaker
                            // chirps of unlock and lock. Fob beeps, search chirps and the alarm
                            // still play.
                            if (SoundOff) SoundOff = false;
                            else SoundOff = true;
                            }
                        }

                        //Включаем/выключаем предпусковой подогреватель
                        if (TouchInside(motionEvent.getX(), motionEvent.getY(), 865, 75, 982, 187))
                        {
                            MainActivity.InterstitialCounter++;
                            if (!Alarm)	{MainActivity.SP.play(MainActivity.SoundTrinketBeep, 1, 1, 0, 0, 1);
                            if (!PreheatingOn)
                                PreheatingOn = true;
                            else
                                PreheatingOn = false;
                        }
                        }

                        break;

                    default:
                        break;
                }
                return true;
            }
        });


        //Генератор случайных чисел для процедуры запуска сигнализации
        Random random = new Random();
        // Gives the first alarm its 50..199 frame delay. Later delays are redrawn on each unlock.
        AlarmRandom = random.nextInt(150) + 50;

        //Инициализируем настройки распаковки битмапов
        Options = new BitmapFactory.Options();
        // Decoding requests 16-bit RGB_565. inScaled=false keeps the resource's raw pixel size, so
        // createScaledBitmap below is the only scaling step.
        Options.inPreferredConfig = Bitmap.Config.RGB_565;
        Options.inScaled = false;

        //Прозрачность при нажатии
        PaintAlpha = new Paint();
        // Alpha 128 of 255 draws the pressed-button overlays at about half opacity.
        PaintAlpha.setAlpha(128);

        //Подгонка под размер экрана устройства
        k_Screen = (float)MainActivity.DisplayMetrics.widthPixels/1280;

        //Создаем фон в размерности экрана устройства
        Background = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.bg, Options), MainActivity.DisplayMetrics.widthPixels, MainActivity.DisplayMetrics.heightPixels, false);

        //С учетом масштабирования
        Trinket = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.trinket, Options), (int) (1280*k_Screen), (int) (720*k_Screen), false);
        // Each sprite is resized once here to its design size times k_Screen. With k_Screen 1.5,
        // the curtain becomes 871x540. Only the background ignores k_Screen and is stretched to
        // the full screen size.
        TrinketScreenCurtain = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.trinket_screen_curtain, Options), (int) (581*k_Screen), (int) (360*k_Screen), false);
        TrinketIconCarLocked = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.trinket_icon_car_locked, Options), (int) (85*k_Screen), (int) (63*k_Screen), false);
        TrinketIconCarUnlocked = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.trinket_icon_car_unlocked, Options), (int) (85*k_Screen), (int) (63*k_Screen), false);
        // Three smoke frames. The draw loop also has a fourth step, SmokeFrame 3, in which no
        // smoke is drawn.
        TrinketIconSmoke[0] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.trinket_icon_smoke1, Options), (int) (108*k_Screen), (int) (91*k_Screen), false);
        TrinketIconSmoke[1] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.trinket_icon_smoke2, Options), (int) (108*k_Screen), (int) (91*k_Screen), false);
        TrinketIconSmoke[2] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.trinket_icon_smoke3, Options), (int) (108*k_Screen), (int) (91*k_Screen), false);
        TrinketCarLights = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.trinket_car_lights, Options), (int) (312*k_Screen), (int) (132*k_Screen), false);
        TrinketIconSound = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.trinket_icon_sound, Options), (int) (64*k_Screen), (int) (51*k_Screen), false);
        TrinketIconPreheating = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.trinket_icon_preheating, Options), (int) (63*k_Screen), (int) (55*k_Screen), false);
        TrinketIconHammer = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.trinket_icon_hammer, Options), (int) (80*k_Screen), (int) (83*k_Screen), false);
        TrinketButtonKey = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.trinket_button_key, Options), (int) (128*k_Screen), (int) (196*k_Screen), false);
        TrinketButtonLockUnlock = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.trinket_button_lock_unlock, Options), (int) (128*k_Screen), (int) (196*k_Screen), false);
        TrinketButtonSearch = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.trinket_button_search, Options), (int) (121*k_Screen), (int) (31*k_Screen), false);
        TrinketButtonSound = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.trinket_button_sound, Options), (int) (125*k_Screen), (int) (33*k_Screen), false);
        TrinketButtonPreheating = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.trinket_button_preheating, Options), (int) (120*k_Screen), (int) (34*k_Screen), false);
        // The array index equals the digit value, so the clock code can index Digits directly with
        // 0..9.
        Digits[0] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.digit0, Options), (int) (54*k_Screen), (int) (82*k_Screen), false);
        Digits[1] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.digit1, Options), (int) (54*k_Screen), (int) (82*k_Screen), false);
        Digits[2] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.digit2, Options), (int) (54*k_Screen), (int) (82*k_Screen), false);
        Digits[3] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.digit3, Options), (int) (54*k_Screen), (int) (82*k_Screen), false);
        Digits[4] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.digit4, Options), (int) (54*k_Screen), (int) (82*k_Screen), false);
        Digits[5] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.digit5, Options), (int) (54*k_Screen), (int) (82*k_Screen), false);
        Digits[6] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.digit6, Options), (int) (54*k_Screen), (int) (82*k_Screen), false);
        Digits[7] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.digit7, Options), (int) (54*k_Screen), (int) (82*k_Screen), false);
        Digits[8] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.digit8, Options), (int) (54*k_Screen), (int) (82*k_Screen), false);
        Digits[9] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.digit9, Options), (int) (54*k_Screen), (int) (82*k_Screen), false);
        DigitSeparator = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.digit_separator, Options), (int) (16*k_Screen), (int) (40*k_Screen), false);


        // The overlay consumes every touch on itself, so taps on its background do nothing and
        // stop there instead of reaching views beneath it.
        RelativeLayout Question = (RelativeLayout) findViewById(R.id.Question);
        Question.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                return true;
            }
        });

        // запускаем loading модуля solritia ads
        dial.setListener(new SolriTiaAdsListener() {
            // Load failures are ignored. onBackPressed simply finds the dialog not loaded and
            // falls through to the other ad or to finish.
            @Override
            public void onFailed() {

            }

            @Override
            public void onAdLoaded() {

            }

            // SolritiaAdsShown records which ad network ran last. onBackPressed tries the other one
            // first next time, so the two networks alternate.
            @Override
            public void onAdClosed() {
                // Resetting the shared counter means the next session needs more than one counted
                // action before another ad is offered.
                MainActivity.InterstitialCounter = 0;

                MainActivity.SolritiaAdsShown = true;

                GameActivity.this.finish();
            }
        });
        // Loading starts once, here, while the interstitial is recreated on every resume.
        dial.LoadAd("00000000-0000-0000-0000-000000000000", getApplicationContext());


    }


    /**
     * Runs on every return to the foreground. It rebuilds the interstitial, restores the curtain
     * and alarm state, and starts a new draw thread, because onPause always stopped the previous
     * one.
     */
    @Override
    protected void onResume()
    {

        super.onResume();

        //Загружаем межстраничную рекламу
        AdRequest adRequest = new AdRequest.Builder().build();
        // A new InterstitialAd is created on each resume, so the one onBackPressed checks is
        // always the most recently loaded.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(adRequest);
        // Its close handler mirrors the dialog's but records false, so the next back press tries
        // the dialog first.
        mInterstitialAd.setAdListener(new AdListener() {

            public void onAdLoaded() {}

            public void onAdClosed() {
                MainActivity.InterstitialCounter = 0;

                MainActivity.SolritiaAdsShown = false;

                GameActivity.this.finish();
            }
        });

        // The curtain overlay stays hidden once MainActivity reports the fob screen as unlocked.
        if (MainActivity.TrinketScreenUnlocked) findViewById(R.id.Question).setVisibility(View.GONE); //Гасим крышку экрана планшета
        // onPause stopped the alarm sound but kept a nonzero ID. This replays the alarm with the
        // same looping play call used when it first fired and stores the new stream ID for the
        // next stop.
        if (AlarmSoundStreamID != 0) AlarmSoundStreamID = MainActivity.SP.play(MainActivity.SoundAlarm, 1, 1, 0, -1, 1); //Продолжаем звук сработки охранной сигнализации
        // Go must be true before the thread starts, or its loop would exit immediately.
        Go = true;

        //Запускаем основной поток отрисовки
        DrawThread = new Thread()
        {
            @Override
            public void run()
            {
                // Go is written on the UI thread and read here, so it is volatile. onPause
                // clears it and then waits for this thread to finish its current frame.
                while (Go) {
                    try
                    {

                        // lockCanvas(null) asks for the whole surface and returns null while the
                        // surface is not ready. In that case the frame is skipped, and the finally
                        // block does not unlock.
                        tempCanvas = SV.getHolder().lockCanvas(null);

                        synchronized (SV.getHolder())
                        {
                            //Рисуем только если Canvas готов
                            if (tempCanvas != null)
                            {

                                // Background and fob body are repainted every frame, so overlays
                                // from the previous frame never linger.
                                tempCanvas.drawBitmap(Background, 0, 0, null); // Задний фон на экран

                                tempCanvas.drawBitmap(Trinket, 0, 0, null); // Устройство поверх фона

                                // The if/else chain advances at most one sequence per frame, in
                                // the order unlock, lock, search, engine. Unlock timeline: lights
                                // and chirp at frames 0 and 3, fob beeps at 6 and 9, unlocked at
                                // 10, which is about 1.1 s.
                                if (CarUnlocking)
                                {
                                    if ((Counter == 0)|(Counter == 3))
                                    {
                                        if (!SoundOff) MainActivity.SP.play(MainActivity.SoundSpeaker, 1, 1, 0, 0, 1);
                                        LightsOn = true;
                                    }
                                    else
                                    {
                                        LightsOn = false;
                                    }

                                    if ((Counter == 6)|(Counter == 9)) MainActivity.SP.play(MainActivity.SoundTrinketBeep, 1, 1, 0, 0, 1);

                                    // The flag is cleared on frame 10. Counter still increments to
                                    // 11, which no later check uses until the next touch resets
                                    // it.
                                    if (Counter == 10) {
                                        CarUnlocked = true;
                                        CarUnlocking = false;
                                    }

                                    Counter++;

                                }
                                else if (CarLocking)
                                {
                                    // Lock timeline: one flash and chirp at frame 0, a fob beep at
                                    // 3, locked at 4.
                                    if (Counter == 0)
                                    {
                                        if (!SoundOff) MainActivity.SP.play(MainActivity.SoundSpeaker, 1, 1, 0, 0, 1);
                                        LightsOn = true;
                                    }
                                    else
                                    {
                                        LightsOn = false;
                                    }

                                    if (Counter == 3)
                                    {
                                        MainActivity.SP.play(MainActivity.SoundTrinketBeep, 1, 1, 0, 0, 1);
                                    }

                                    if (Counter == 4)
                                    {
                                        CarUnlocked = false;
                                        CarLocking = false;
                                    }

                                    Counter++;

                                }
                                else if (CarSearching)
                                {
                                    // Search flashes four times, three frames apart. Its chirp
                                    // ignores SoundOff, and the flag clears at frame 10.
                                    if ((Counter == 0)|(Counter == 3)|(Counter == 6)|(Counter == 9))
                                    {
                                        MainActivity.SP.play(MainActivity.SoundSpeaker, 1, 1, 0, 0, 1);
                                        LightsOn = true;
                                    }
                                    else
                                    {
                                        LightsOn = false;
                                    }

                                    if (Counter == 10) CarSearching = false;

                                    Counter++;
                                }
                                else if (EngineStarting)
                                {
                                    // Four beeps at frames 0, 3, 6 and 9, then the engine counts
                                    // as running at frame 18, about 1.9 s after the tap.
                                    if ((Counter == 0)|(Counter == 3)|(Counter == 6)|(Counter == 9))
                                    {
                                        MainActivity.SP.play(MainActivity.SoundTrinketBeep, 1, 1, 0, 0, 1);
                                    }

                                    if (Counter == 18)
                                    {
                                        EngineWorking = true;
                                        EngineStarting = false;
                                    }

                                    Counter++;
                                }

                                // The alarm blink runs alongside any sequence block. Counter
                                // cycles 0,1,2, so the lights show on one frame in three.
                                // HammerCounter cycles 0..7, so the hammer shows for four frames,
                                // then hides for four.
                                if (Alarm)
                                {
                                    if (Counter == 0)
                                    {
                                        LightsOn = true;
                                    }
                                    else
                                    {
                                        LightsOn = false;
                                    }

                                    if ((HammerCounter == 0)|(HammerCounter == 1)|(HammerCounter == 2)|(HammerCounter == 3))
                                    {
                                        Hammer = true;
                                    }
                                    else
                                    {
                                        Hammer = false;
                                    }

                                    Counter++;
                                    if (Counter == 3) Counter = 0;

                                    HammerCounter++;
                                    if (HammerCounter==8) HammerCounter = 0;

                                }
                                else
                                {
                                    // AlarmCounter grows on every frame without an alarm,
                                    // including frames where a sequence is running.
                                    AlarmCounter++;
                                }

                                //Время запускать сигнализацию
                                if ((!Alarm)&(AlarmCounter > AlarmRandom)&(!CarUnlocked)&(!EngineWorking))
                                {
                                    // Fires when idle frames exceed AlarmRandom while the car is
                                    // locked and the engine is off. For example, with AlarmRandom
                                    // 120 it triggers on the frame AlarmCounter reaches 121, about
                                    // 12 s after the last idle touch. Counter is zeroed so the
                                    // first blink frame has lights on.
                                    Counter = 0;
                                    Alarm = true;
                                    AlarmSoundStreamID = MainActivity.SP.play(MainActivity.SoundAlarm, 1, 1, 0, -1, 1);
                                    EngineWorking = false;
                                }

                                //Картинка замочка
                                if (!CarUnlocked)
                                {
                                    // The lock state is shown by swapping two icons drawn at the
                                    // same position.
                                    tempCanvas.drawBitmap(TrinketIconCarLocked, 640*k_Screen, 243*k_Screen, null);
                                }
                                else
                                {
                                    tempCanvas.drawBitmap(TrinketIconCarUnlocked, 640*k_Screen, 243*k_Screen, null);
                                }

                                //Дым из выхлопной
                                if (EngineWorking)
                                {
                                    //Анимация дыма
                                    if (SmokeCounter > 5)
                                    {
                                        // SmokeCounter must pass 5, so each smoke step lasts seven
                                        // frames. SmokeFrame steps 0,1,2,3 and wraps. Step 3 skips
                                        // drawing, which gives a gap between puffs.
                                        SmokeCounter = 0;
                                        if (SmokeFrame!=3)	SmokeFrame++;
                                        else SmokeFrame = 0;
                                    }
                                    else SmokeCounter++;

                                    // The guard also keeps index 3 away from the three-element
                                    // TrinketIconSmoke array.
                                    if (SmokeFrame!=3) tempCanvas.drawBitmap(TrinketIconSmoke[SmokeFrame], 942*k_Screen, 404*k_Screen, null);
                                }

                                //Фары машины
                                if (LightsOn)
                                {
                                    // LightsOn is set by whichever sequence or alarm block ran
                                    // this frame and is simply drawn here.
                                    tempCanvas.drawBitmap(TrinketCarLights, 627*k_Screen, 435*k_Screen, null);
                                }

                                //Иконка звука включен/выключен
                                if (!SoundOff)
                                {
                                    tempCanvas.drawBitmap(TrinketIconSound, 637*k_Screen, 332*k_Screen, null);
                                }

                                //Иконка предпускового подогревателя
                                if (PreheatingOn)
                                {
                                    tempCanvas.drawBitmap(TrinketIconPreheating, 784*k_Screen, 369*k_Screen, null);
                                }

                                //Молоточек
                                if (Hammer)
                                {
                                    tempCanvas.drawBitmap(TrinketIconHammer, 922*k_Screen, 366*k_Screen, null);
                                }

                                //Мерцание с-ля
                                DigitSeparatorCounter++;
                                // The counter runs 1..10. The separator turns on at 5 and off at
                                // 10, then the count restarts, so it blinks roughly every half
                                // second.
                                if (DigitSeparatorCounter == 5)
                                {
                                    DigitSeparatorVisible = true;
                                }
                                else if (DigitSeparatorCounter == 10)
                                {
                                    DigitSeparatorVisible = false;
                                    DigitSeparatorCounter = 0;
                                }

                                //Текущее время на часах брелка
                                Calendar calendar = Calendar.getInstance();
                                // HOUR_OF_DAY is 0..23 and MINUTE is 0..59, so every tens and
                                // units digit below is in 0..9.
                                int HH = calendar.get(Calendar.HOUR_OF_DAY);
                                int MM = calendar.get(Calendar.MINUTE);

                                // The tens digit is HH/10, and the units digit is HH minus ten
                                // times that. For 17:05 this draws 1, 7, then 0 and 5 for the
                                // minutes.
                                tempCanvas.drawBitmap(Digits[(HH/10)], 834*k_Screen, 243*k_Screen, null); 
                                tempCanvas.drawBitmap(Digits[(HH - HH/10*10)], 883*k_Screen, 243*k_Screen, null);
                                if(DigitSeparatorVisible)
                                tempCanvas.drawBitmap(DigitSeparator, 944*k_Screen, 265*k_Screen, null);
                                tempCanvas.drawBitmap(Digits[(MM/10)], 964*k_Screen, 243*k_Screen, null);
                                tempCanvas.drawBitmap(Digits[(MM - MM/10*10)], 1013*k_Screen, 243*k_Screen, null);


                                //Тряпочка на экране планшета
                                if (!MainActivity.TrinketScreenUnlocked)
                                tempCanvas.drawBitmap(TrinketScreenCurtain, 507*k_Screen, 225*k_Screen, null);


                                //Кнопочки
                                if (TrinketButtonKeyPushed)
                                tempCanvas.drawBitmap(TrinketButtonKey, 355*k_Screen, 213*k_Screen, PaintAlpha);


                                // Pressed overlays are drawn last with PaintAlpha, on top of
                                // everything including the curtain. Their positions sit slightly
                                // off the hotspot corners to match the artwork.
                                if (TrinketButtonLockUnlockPushed)
                                tempCanvas.drawBitmap(TrinketButtonLockUnlock, 351.0f*k_Screen, 415.0f*k_Screen, PaintAlpha);

                                if (TrinketButtonSearchPushed)
                                tempCanvas.drawBitmap(TrinketButtonSearch, 525*k_Screen, 119*k_Screen, PaintAlpha);

                                if (TrinketButtonSoundPushed)
                                tempCanvas.drawBitmap(TrinketButtonSound, 688*k_Screen, 117*k_Screen, PaintAlpha);

                                if (TrinketButtonPreheatingPushed)
                                tempCanvas.drawBitmap(TrinketButtonPreheating, 861*k_Screen, 119*k_Screen, PaintAlpha);

                            }

                        }

                    }
                    finally
                    {
                        // Posting happens in finally, so a locked canvas is released even if
                        // drawing throws. Skipping this while the canvas is locked would block
                        // every later lockCanvas call.
                        if (tempCanvas != null)
                        {
                            SV.getHolder().unlockCanvasAndPost(tempCanvas);
                        }
                    }

                    try
                    {
                        // This sleep sets the frame pace. Every counter above is in frames, so
                        // changing it changes all animation speeds and the alarm delay.
                        sleep(100);
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt only logs the stack trace. The loop keeps running while Go
                        // is true.
                        e.printStackTrace();
                    }
                }

            }
        };
        DrawThread.start();

    }

    /**
     * The alarm stream is stopped so it does not sound in the background. The ID stays nonzero so
     * onResume knows to restart it.
     */
    @Override
    protected void onPause() {
        //Выключаем звук сигнализации
        if (AlarmSoundStreamID!=0) MainActivity.SP.stop(AlarmSoundStreamID);
        // super.onPause runs only after the draw thread has exited, so the thread never touches
        // the surface after pause completes.
        Go = false;
        while (DrawThread.isAlive()) ;
        super.onPause();
    }

    /**
     * onPause has already ended the draw thread, so no frame can draw with a bitmap recycled here.
     * Each reference is nulled after recycling, and the null checks skip any bitmap that was never
     * created.
     */
    @Override
    protected void onDestroy() {

        if (Background != null) {
            Background.recycle();
            Background = null;
        }

        if (Trinket != null) {
            Trinket.recycle();
            Trinket = null;
        }

        if (TrinketScreenCurtain != null) {
            TrinketScreenCurtain.recycle();
            TrinketScreenCurtain = null;
        }

        if (TrinketIconCarLocked != null) {
            TrinketIconCarLocked.recycle();
            TrinketIconCarLocked = null;
        }

        if (TrinketIconCarUnlocked != null) {
            TrinketIconCarUnlocked.recycle();
            TrinketIconCarUnlocked = null;
        }

        // The upper bound 2 matches the three smoke frames.
        for (recycleIndex = 0; recycleIndex <= 2; recycleIndex++) {

            if (TrinketIconSmoke[recycleIndex] != null) {
                TrinketIconSmoke[recycleIndex].recycle();
                TrinketIconSmoke[recycleIndex] = null;
            }

        }

        if (TrinketCarLights != null) {
            TrinketCarLights.recycle();
            TrinketCarLights = null;
        }

        if (TrinketIconSound != null) {
            TrinketIconSound.recycle();
            TrinketIconSound = null;
        }

        if (TrinketIconPreheating != null) {
            TrinketIconPreheating.recycle();
            TrinketIconPreheating = null;
        }

        if (TrinketIconHammer != null) {
            TrinketIconHammer.recycle();
            TrinketIconHammer = null;
        }

        if (TrinketButtonKey != null) {
            TrinketButtonKey.recycle();
            TrinketButtonKey = null;
        }

        if (TrinketButtonLockUnlock != null) {
            TrinketButtonLockUnlock.recycle();
            TrinketButtonLockUnlock = null;
        }

        if (TrinketButtonSearch != null) {
            TrinketButtonSearch.recycle();
            TrinketButtonSearch = null;
        }

        if (TrinketButtonSound != null) {
            TrinketButtonSound.recycle();
            TrinketButtonSound = null;
        }

        if (TrinketButtonPreheating != null) {
            TrinketButtonPreheating.recycle();
            TrinketButtonPreheating = null;
        }

        // The upper bound 9 matches the ten digit bitmaps.
        for (recycleIndex = 0; recycleIndex <= 9; recycleIndex++) {

            if (Digits[recycleIndex] != null) {
                Digits[recycleIndex].recycle();
                Digits[recycleIndex] = null;
            }

        }

        if (DigitSeparator != null) {
            DigitSeparator.recycle();
            DigitSeparator = null;
        }


        if (tempBitmap != null) {
            tempBitmap.recycle();
            tempBitmap = null;
        }


        super.onDestroy();
    }

    /**
     * Each press counts as an action, and an ad appears only once the shared counter exceeds 1.
     * The source used last goes second. When an ad shows, the activity stays open until that ad's
     * close handler calls finish. With neither ad ready, the activity finishes at once.
     */
    @Override
    public void onBackPressed() {

        MainActivity.InterstitialCounter++;

        if(!MainActivity.SolritiaAdsShown){

            // With SolritiaAdsShown false, the dialog ad is tried first, then the interstitial.
            if (dial.isLoaded()&MainActivity.InterstitialCounter>1) {

                dial.show(getSupportFragmentManager(), "tag");

            } else if (mInterstitialAd.isLoaded()&MainActivity.InterstitialCounter>1){

                mInterstitialAd.show();

            } else {

                finish();

            }

        }else{

            // The dialog ran last, so the interstitial is tried first.
            if(mInterstitialAd.isLoaded()&MainActivity.InterstitialCounter>1){

                mInterstitialAd.show();

            } else if (dial.isLoaded()&MainActivity.InterstitialCounter>1){

                dial.show(getSupportFragmentManager(), "tag");

            } else {

                finish();

            }

        }

    }

    /**
     * Returns whether the touch lies in a design-space rectangle with inclusive edges. Both axes
     * are scaled by k_Screen. For example, with a factor of 1.5 the key button rectangle
     * 356,220..477,409 becomes 534,330..715.5,613.5 in screen pixels.
     */
    public boolean TouchInside(float TouchX, float TouchY, int Left, int Top, int Right, int Bottom)
    {
            return ((TouchX >= Left*k_Screen) & (TouchX <= Right*k_Screen) & (TouchY >= Top*k_Screen) & (TouchY <= Bottom*k_Screen));
    }
}
