/*
 * Sets up the main menu and the shared state other screens read through static fields: display
 * metrics, one SoundPool with its loaded sound IDs, a full-screen ad counter and two flags.
 * onCreate starts Unity Ads where supported, loads a banner, captures the metrics, builds the pool
 * and animates both buttons. onResume creates and loads a new interstitial each time the screen is
 * shown. Start and MoreGames both count toward the ad threshold, but only Start can show the
 * interstitial, and closing it opens the search screen just as Start does without an ad.
 */
package ru.solritia.caralarmkeysimulator;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class MainActivity extends AppCompatActivity {

    /**
     * Filled by getMetrics in onCreate; FindActivity uses its densityDpi as the decode density, so
     * it is only meaningful once this activity has been created.
     */
    static DisplayMetrics DisplayMetrics = new DisplayMetrics();
    /**
     * FindActivity plays and stops its scanner, beep and door sounds through this pool, so it has
     * to exist before that screen starts.
     */
    static SoundPool SP;
    /**
     * Sound IDs returned by load belong to the pool that loaded them, which is why every ID is
     * loaded again whenever SP is rebuilt.
     */
    static int SoundDoorOpen;
    static int SoundDoorClose;
    static int SoundScanner;
    static int SoundSpeaker;
    static int SoundTrinketBeep;
    static int SoundAlarm;
    static int SoundRadarBeep;
    InterstitialAd mInterstitialAd;
    /**
     * Counts ad-eligible actions across screens; an ad may show only when it is above 1, so after
     * a reset to 0 the first counted action never shows one, e.g. Start makes it 1 and opens the
     * search screen, while the next press makes it 2 and shows the ad if loaded.
     */
    static int InterstitialCounter;
    /**
     * FindActivity sets this when the other ad dialog closes and clears it when the AdMob ad
     * closes after a back press, so its back handler alternates which source it tries first.
     */
    static boolean SolritiaAdsShown;
    /**
     * Set in onUnityAdsFinish whatever the finish state, and nothing in this class sets it back to
     * false.
     */
    static boolean TrinketScreenUnlocked;
    static UnityAds mUnityAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Инициализация unity реклама.
        mUnityAds = new UnityAds();
        // Создаем обработчик для событий возникающих между нашим приложением и UnityAds.
        IUnityAdsListener UnityAdsListener = new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String s) {

            }

            @Override
            public void onUnityAdsStart(String s) {

            }

            @Override
            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                // Разблокировка игрового поля после просмотра видеорекламы.
                TrinketScreenUnlocked = true;
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

            }
        };

        // On unsupported devices initialisation is skipped, so the listener never fires and
        // TrinketScreenUnlocked is not set from here.
        if (mUnityAds.isSupported()) {
            // Инициализируем UnityAds и передаем ей ключ от проекта, а также обработчик.
            mUnityAds.initialize(MainActivity.this, "YOUR_UNITY_GAME_ID", UnityAdsListener);
        }

        AdView adView = (AdView) findViewById(R.id.AdCustomView);
        // Запрос собьявления.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Загрузка собьявления.
        adView.loadAd(adRequest);

        // Must run before FindActivity decodes its images, or the density read there is still the
        // default value.
        getWindowManager().getDefaultDisplay().getMetrics(DisplayMetrics);

        // A pool left by an earlier MainActivity is released before it is replaced.
        if (SP != null) SP.release();
        // Создаем настройки для SoundPool.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            SP = new SoundPool.Builder().setAudioAttributes(audioAttributes).build();
        } else {
            // Создаем экземпляр SoundPool для воспроизведения коротких звуков.
            SP = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }

        // Загуржаем звуковые файлы из папки raw.
        SoundDoorOpen = SP.load(MainActivity.this, R.raw.door_open, 1);
        // Приоритет звука (в данный момент всегда равен 1)
        SoundDoorClose = SP.load(MainActivity.this, R.raw.door_close, 1);
        // load returns an ID at once while decoding continues in the background, so each ID is
        // usable for play only after its sound has finished loading.
        SoundScanner = SP.load(MainActivity.this, R.raw.scanner, 1);
        SoundSpeaker = SP.load(MainActivity.this, R.raw.speaker, 1);
        SoundTrinketBeep = SP.load(MainActivity.this, R.raw.trinket_beep, 1);
        SoundAlarm = SP.load(MainActivity.this, R.raw.alarm, 1);
        SoundRadarBeep = SP.load(MainActivity.this, R.raw.radar_beep, 1);

        // A single Animation instance is started on both buttons.
        Animation Scaling = AnimationUtils.loadAnimation(this, R.anim.scale);
        Button ButtonStart = (Button) findViewById(R.id.button_start);
        ButtonStart.startAnimation(Scaling);
        Button ButtonMoreGames = (Button) findViewById(R.id.button_more_games);
        ButtonMoreGames.startAnimation(Scaling);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Создание межстраничных объявлений (фул скрин).
        AdRequest adRequest = new AdRequest.Builder().build();
        // Recreated on every resume, so coming back from FindActivity or from the ad itself
        // requests a new interstitial and drops the previous one together with its listener.
        mInterstitialAd = new InterstitialAd(MainActivity.this);
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_ID");
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
                // При закрытии полноэкранного межстраничный показа рекламы, обнуляем
                // счетчик запросов.
                InterstitialCounter = 0;

                // After the ad closes, the flow continues to the screen Start would have opened
                // without an ad.
                Intent findIntent = new Intent(MainActivity.this, FindActivity.class);
                startActivity(findIntent);
            }
        });
    }

    /**
     * Increments the counter first, so the check below sees the new value: with the counter at 1
     * before the press it becomes 2, and a loaded ad is shown instead of opening FindActivity
     * directly.
     */
    public void Start(View v) {
        // Увеличиваем счетчик полноэкранных объявлений.
        InterstitialCounter++;
        MainActivity.SP.play(SoundDoorOpen, 1, 1, 0, 0, 1);
        // Показываем межстраничный показ рекламы. Если таковая рекламма не готова, просто открываем
        // следующий активен (поиск автомобиля).
        if (mInterstitialAd.isLoaded() && InterstitialCounter > 1) {
            mInterstitialAd.show();
        } else {
            Intent findIntent = new Intent(MainActivity.this, FindActivity.class);
            startActivity(findIntent);
        }
    }

    /**
     * Counts toward the ad threshold without ever showing an ad itself, then hands a store page to
     * whatever app handles ACTION_VIEW.
     */
    public void MoreGames(View v) {
        // Увеличиваем счетчик полноэкранных объявлений.
        InterstitialCounter++;
        MainActivity.SP.play(SoundDoorOpen, 1, 1, 0, 0, 1);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=SampleStudio"));
        startActivity(browserIntent);
    }
}
