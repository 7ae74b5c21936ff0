package ru.solritia.caralarmkeysimulator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solritia.appacheads.AdsDialog;
import com.solritia.appacheads.SolriTiaAdsListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class FindActivity extends AppCompatActivity {

    InterstitialAd mInterstitialAd;
    AdsDialog dial = new AdsDialog();
    ImageView ImageViewRadar;
    BitmapFactory.Options Options;
    Bitmap Radar, RadarLine, RadarCar, tempBitmap;
    Canvas tempCanvas;
    Matrix MatrixRadarLine = new Matrix();
    int ScannerSoundStreamID, RadarLineAngle, CarX, CarY, CarCounter;
    Animation Scaling;
    boolean CarFound, GoBack;
    volatile boolean StopThread;
    Thread RadarThread;
    Button SearchConnect;
    TextView CommunicationInstalled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);

        AdView adView = (AdView) findViewById(R.id.AdCustomView);
        // Запрос собьявления.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Загрузка собьявления.
        adView.loadAd(adRequest);

        ImageViewRadar = (ImageView) findViewById(R.id.imageView_radar);

        Options = new BitmapFactory.Options();
        Options.inScaled = false;
        // With inScaled off, the images keep their pixel size and are not rescaled for screen
        // density. The fixed offsets (292, 71) and the car range 132..399 rely on these raw pixel
        // sizes. MainActivity must have filled DisplayMetrics before this runs.
        Options.inDensity = MainActivity.DisplayMetrics.densityDpi;

        Radar = BitmapFactory.decodeResource(getResources(), R.mipmap.radar, Options);
        RadarLine = BitmapFactory.decodeResource(getResources(), R.mipmap.radar_line, Options);
        RadarCar = BitmapFactory.decodeResource(getResources(), R.mipmap.radar_car, Options);
        // tempBitmap is the single canvas that both the UI thread and the worker thread draw into.
        // Its size matches the radar background.
        tempBitmap = Bitmap.createBitmap(Radar.getWidth(), Radar.getHeight(), Bitmap.Config.ARGB_4444);
        tempCanvas = new Canvas(tempBitmap);
        // Рисуем радар.
        tempCanvas.drawBitmap(Radar, 0, 0, null);
        // Отображаем созданную Bitmap.
        ImageViewRadar.setImageDrawable(new BitmapDrawable(getResources(), tempBitmap));
        SearchConnect = (Button) findViewById(R.id.button_search_connect);
        CommunicationInstalled = (TextView) findViewById(R.id.textView_communication_installed);

        // Рандомно вычисляем местоположение автомобиля на экране.
        Random random = new Random();
        // Ограничиваем область появления машины, чтобы она оставалась в пределах радара.
        CarX = 132 + random.nextInt(268);
        CarY = 132 + random.nextInt(268);

        Scaling = AnimationUtils.loadAnimation(this, R.anim.scale);
        SearchConnect.startAnimation(Scaling);

        dial.setListener(new SolriTiaAdsListener() {
            @Override
            public void onFailed() {

            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
                // Resetting the shared counter means the next ad needs at least two more counted
                // actions. Marking SolritiaAdsShown makes the next back press try AdMob first.
                MainActivity.InterstitialCounter = 0;
                MainActivity.SolritiaAdsShown = true;
                finish();
            }
        });
        dial.LoadAd("YOUR_SOLRITIA_ADS_ID", getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Создание межстраничных объявлений (фул скрин).
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_ID");
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
                MainActivity.InterstitialCounter = 0;
                // GoBack tells this listener whether the ad was shown from the back button, in
                // which case the activity closes, or from the connect button, in which case the
                // game starts.
                if (!GoBack) {
                    Intent gameIntent = new Intent(FindActivity.this, GameActivity.class);
                    startActivity(gameIntent);
                } else {
                    MainActivity.SolritiaAdsShown = false;
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Останавливаем воспроизведение звука сканнера, если он еще не был остановлен.
        if (ScannerSoundStreamID != 0) {
            MainActivity.SP.stop(ScannerSoundStreamID);
        }
        // The worker thread checks this flag once per 100 ms frame. The busy wait below blocks the
        // UI thread until that loop exits, so no frame is drawn into a bitmap after it is recycled
        // below.
        StopThread = true;
        if (RadarThread != null) {
            while (RadarThread.isAlive()) ;
        }

        // Очищаем данные о всех отвязанных от активити изображениях.
        if (Radar != null) {
            Radar.recycle();
            Radar = null;
        }
        if (RadarLine != null) {
            RadarLine.recycle();
            RadarLine = null;
        }
        if (RadarCar != null) {
            RadarCar.recycle();
            RadarCar = null;
        }
        if (tempBitmap != null) {
            tempBitmap.recycle();
            tempBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        MainActivity.InterstitialCounter++;
        if (!MainActivity.SolritiaAdsShown) {
            if (dial.isLoaded() && MainActivity.InterstitialCounter > 1) {
                dial.show(getSupportFragmentManager(), "tag");
            } else {
                if (mInterstitialAd.isLoaded() && MainActivity.InterstitialCounter > 1) {
                    GoBack = true;
                    mInterstitialAd.show();
                } else {
                    this.finish();
                }
            }
        } else {
            if (mInterstitialAd.isLoaded() && MainActivity.InterstitialCounter > 1) {
                GoBack = true;
                mInterstitialAd.show();
            } else {
                if (dial.isLoaded() && MainActivity.InterstitialCounter > 1) {
                    dial.show(getSupportFragmentManager(), "tag");
                } else {
                    this.finish();
                }
            }
        }
    }

    /**
     * The same button does two things. Before the search finishes it starts the radar. Once
     * CommunicationInstalled is visible, it moves on to the game, possibly showing an ad first.
     */
    public void SearchConnect(View v) {
        // Увеличиваем счетчик полноэкранных объявлений.
        MainActivity.InterstitialCounter++;

        if (CommunicationInstalled.getVisibility() == View.VISIBLE) {
            MainActivity.SP.play(MainActivity.SoundDoorOpen, 1, 1, 0, 0, 1);
            // Показываем межстраничный показ рекламы. Если таковая рекламма не готова, просто открываем
            // следующий активен (игровое поле).
            if (mInterstitialAd.isLoaded() && MainActivity.InterstitialCounter > 1) {
                mInterstitialAd.show();
            } else {
                Intent gameIntent = new Intent(FindActivity.this, GameActivity.class);
                startActivity(gameIntent);
            }
        } else {
            // Начинаем воспроизведения звука сканнера.
            ScannerSoundStreamID = MainActivity.SP.play(MainActivity.SoundScanner, 1, 1, 0, -1, 1);
            // Запускаем вторичный поток, чтобы не блокировать главный поток.
            RadarThread = new Thread() {
                @Override
                public void run() {
                    // Мы будем гонять цикл и крутить радар, пока ему не придет команда остановиться.
                    while (!StopThread) {
                        // Мы будем крутить радар несколько оборотов. Размер угла задается величиной
                        // сдвига данной переменной.
                        if (RadarLineAngle > 360) {
                            // При достижении определенного пороговога значения мы "находим" вражеский автомобиль.
                            CarFound = true;
                        } else {
                            RadarLineAngle = RadarLineAngle + 10;
                            // Вращаем картинку линии радара. Указываем местоположение и угол.
                            MatrixRadarLine.setTranslate(292, 71);
                            // The line bitmap is first placed at (292, 71) and then rotated about
                            // the radar's centre, so it sweeps around the middle of the radar.
                            // Each step adds 10 degrees, so about 37 frames (about 3.7 s at 100
                            // ms) pass before the angle exceeds 360 and the car counts as found.
                            MatrixRadarLine.postRotate(RadarLineAngle, Radar.getWidth() / 2, Radar.getHeight() / 2);
                        }
                        // Перерисовываем ранее отрисованный фон (радар).
                        tempCanvas.drawBitmap(Radar, 0, 0, null);
                        // Если автомобиль еще не "обнаружен", нарисовываем линию радара
                        if (!CarFound) {
                            // Рисуем крутящего радара с установкой на нужную точку.
                            tempCanvas.drawBitmap(RadarLine, MatrixRadarLine, null);
                        } else {
                            // Если автомобиль "обнаружен", останавливаем воспроизведение звука сканнера.
                            if (ScannerSoundStreamID != 0) {
                                // Resetting the ID to 0 stops the scanner from being stopped a
                                // second time, both on later frames and in onDestroy.
                                MainActivity.SP.stop(ScannerSoundStreamID);
                                ScannerSoundStreamID = 0;
                            }
                            // Увеличиваем счетчик обнаружения автомобиля.
                            CarCounter++;
                            // Рисуем изображение автомобиля на заданных ранее координатах на холсте
                            // при значении счетчика равном 3, 6 и 9 циклам поиска.
                            if (CarCounter == 3 || CarCounter == 6 || CarCounter == 9) {
                                tempCanvas.drawBitmap(RadarCar, CarX, CarY, null);
                                // Воспроизводим звук радарного "пиканья" при обнаружении автомобиля.
                                MainActivity.SP.play(MainActivity.SoundRadarBeep, 1, 1, 0, 0, 1);
                            }
                            // На десятом цикле после обнаружения завершаем поиск.
                            if (CarCounter == 10) {
                                StopThread = true;
                            }
                        }
                        // Для того, чтобы получить возможность отображать полученный результат, нам необходимо
                        // вернуться из второстепенного (текущего) потока в ui поток. Для этого
                        // использцем метод runOnUiThread, в которое передаем объект Runnable.
                        FindActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Отображаем canvas с радаром, машиной и остановкой вращения (если
                                // таковая произошла.
                                ImageViewRadar.setImageDrawable(new BitmapDrawable(getResources(), tempBitmap));
                            }
                        });
                        // Приостанавливаем поток на 100 мс между кадрами.
                        try {
                            sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Перерисовываем ранее отрисованный фон (радар) и машину для того, чтобы
                    // при наложении картинок убрать только радар, оставив машину.
                    tempCanvas.drawBitmap(Radar, 0, 0, null);
                    tempCanvas.drawBitmap(RadarCar, CarX, CarY, null);

                    FindActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageViewRadar.setImageDrawable(new BitmapDrawable(getResources(), tempBitmap));
                            SearchConnect.setText(getString(R.string.connect));
                            SearchConnect.setVisibility(View.VISIBLE);
                            SearchConnect.startAnimation(Scaling);
                            CommunicationInstalled.setVisibility(View.VISIBLE);
                        }
                    });
                }
            };

            // Запускаем вторичный поток, описанный выше.
            RadarThread.start();
            // Убираем анимацию и прячем надпись "Поиск".
            SearchConnect.clearAnimation();
            // Hiding the button during the search means it cannot be pressed again and start a
            // second thread. It is shown again only when the search ends.
            SearchConnect.setVisibility(View.INVISIBLE);
        }
    }
}
