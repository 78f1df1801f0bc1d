/*
 * Runs a shake game in a single activity. The accelerometer's values[1] is read, and a large jump
 * up followed by a large jump down counts one stroke; each half of a stroke can play a beat, and
 * an optional melody plays once per bar. onCreate builds a random beat of usually 4 to 7 samples
 * and a short melody walked over one of seven step tables, and loads both into SoundPools once. A
 * tap calls PreStart, which starts the 3-second count-in cdt2; its finish calls Start, which runs
 * the 15-second round timer cdt. Meeting the level's stroke target in gameEngine calls Interlude,
 * which runs the count-in again one level up, while cdt running out calls Finishgame to play a
 * clip, maybe show an interstitial ad, show the result and keep a best score in SharedPreferences.
 */
package prisato.gmail.com.wixxen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The activity is the accelerometer listener only from Start until Interlude, Finishgame or
 * onPause unregisters it.
 */
public class State4 extends AppCompatActivity implements SensorEventListener {
    SensorManager mSensormanager;
    Sensor sGravity;
    /**
     * y1 is the last values[1] reading; y2 is the previous reading minus the current one, so a
     * rise of more than 4 between two readings makes y2 below -4.
     */
    float y1, y2;
    /**
     * Which half of a stroke is awaited: false wants a rise (y2 < -4), true wants a fall (y2 > 4).
     */
    boolean activation;
    // True from PreStart until Finishgame, so onResume knows a pause cut off a game.
    boolean playing;

    /**
     * Completed strokes this round; only this count drives gameEngine and the end percent. Start
     * sets it back to 0.
     */
    int up;
    int down;
    /**
     * Counts both halves, so it grows by two per stroke; it is the beat index passed to Rhythm.
     */
    int total;
    /**
     * Set on each cdt tick from up and the secondaryprogess of the previous tick.
     */
    float percent;
    int progress;
    int secondaryprogess;
    /**
     * Sound IDs in soundeffects for the level-up sound and the last-seconds beep, set in onCreate.
     */
    int levelup;
    int finalseconds;

    TextView tv1;
    TextView tv2;
    TextView tv3;
    TextView tv4;
    TextView tv5;
    TextView tv12;
    ToggleButton tb1;
    ToggleButton tb2;
    View stage;
    View sub1;
    View sub2;
    View sub3;

    ProgressBar barv;

    /**
     * Current level, 1 to 21; PreStart sets 1 and gameEngine raises it.
     */
    int level;
    /**
     * Stroke goal last set by gameEngine; it is 0 until the first stroke of the activity's first
     * game.
     */
    int leveltarget;
    /**
     * up as a whole percent of leveltarget at game end, used for the result text and the best
     * score.
     */
    int leveltargetpercent;

    /**
     * Game-over player, created anew by each Finishgame and released when its clip completes.
     */
    MediaPlayer mp;

    InterstitialAd mInterstitialAd;

    List<Integer> s0soundList = new ArrayList<Integer>();
    List<Integer> s1soundList = new ArrayList<Integer>();
    List<Integer> s2soundList = new ArrayList<Integer>();
    List<Integer> s3soundList = new ArrayList<Integer>();
    List<Integer> s4soundList = new ArrayList<Integer>();

    /**
     * Holds only the two effect sounds; with one stream, a new beep stops the one before.
     */
    SoundPool soundeffects = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    /**
     * Up to three beat samples can sound at once.
     */
    SoundPool rhythm = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
    /**
     * One stream, so each melody note stops the previous one; onPause and Interlude use this with
     * a near-silent play to cut off a ringing note.
     */
    SoundPool synthy = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

    /**
     * These fields still hold 0 when onCreate copies them, so rhythmarray and syntharray start
     * with every slot 0.
     */
    int cc01, cc02, cc03, cc04, cc05, cc06, cc07, cc08, cc09, cc10;
    int cc11, cc12, cc13, cc14, cc15, cc16, cc17, cc18, cc19, cc20, cc21, cc22;
    int ss01, ss02, ss03, ss04, ss05, ss06, ss07, ss08, ss09, ss10;
    int ss11, ss12, ss13, ss14, ss15, ss16, ss17, ss18, ss19, ss20, ss21, ss22, ss23, ss24, ss25, ss26, ss27, ss28, ss29, ss30, ss31, ss32, ss33, ss34, ss35, ss36, ss37;

    /**
     * Map a sample number to its SoundPool sound ID, indexed 0..21 and 0..36; only slots picked by
     * rhythmandmeldy hold a loaded ID.
     */
    int[] rhythmarray;
    int[] syntharray;
    /**
     * The beat, one sound ID per step, length taktart.
     */
    int[] modrhytmarray;
    /**
     * The melody's sound IDs in playing order, length melodielaenge.
     */
    int[] melodiearray;
    /**
     * The step table picked at random in rhythmandmeldy.
     */
    int[] tonleiterarray;

    /**
     * x1 counts melody notes played and x2 counts bars passed in Melody; Start sets both to 0 each
     * round.
     */
    int x1, x2, x3, x4;
    /**
     * Each table holds 22 ascending numbers from 1 to 37; an entry minus 1 is an index into
     * syntharray.
     */
    int[] tl_dur_array;
    int[] tl_reinesmoll_array;
    int[] tl_harmonischmoll_array;
    int[] tl_melodischmoll_array;
    int[] tl_ragatodi_array;
    int[] tl_sheberach_array;
    int[] tl_zigeuner_array;

    /**
     * One entry per bar, read in turn by Melody: 1 plays the next note, 2 a silent play, 3
     * nothing.
     */
    Integer[] metricarray;
    List<Integer> metricarraylist = new ArrayList<Integer>();

    /**
     * Steps in the beat, which is also the bar length that Melody divides the beat count by.
     */
    int taktart;
    /**
     * Number of melody notes, 5 to 10 as set in rhythmandmeldy.
     */
    int melodielaenge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.state4);
        tv1 = findViewById(R.id.textView1State4);
        tv12 = findViewById(R.id.textView12State4);
        tv2 = findViewById(R.id.textView2State4);
        tv3 = findViewById(R.id.textView3State4);
        tv4 = findViewById(R.id.textView4State4);
        tv5 = findViewById(R.id.textView5State4);
        tb1 = findViewById(R.id.toggleButton1state4);
        tb2 = findViewById(R.id.toggleButton2state4);
        sub1 = findViewById(R.id.sublayout1);
        sub2 = findViewById(R.id.sublayout2);
        sub3 = findViewById(R.id.sublayouttooglebuttons);

        barv = findViewById(R.id.vertical_progressbar);

        // Both parts start switched on; Rhythm reads the toggles again at every beat.
        tb1.setChecked(true);
        tb2.setChecked(true);
        tb1.setText("rhythm");
        tb2.setText("melody");
        tb1.setTextOn("rhythm");
        tb2.setTextOn("melody");
        tb1.setTextOff("rhythm");
        tb2.setTextOff("melody");

        // Start layout: the play view is clickable and the round views are hidden.
        VisualState1();

        mSensormanager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Despite the field name this is the accelerometer, whose values include gravity;
        // onSensorChanged reads values[1].
        sGravity = mSensormanager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // SoundPool.load works in the background; the returned IDs play only once loading has
        // completed.
        finalseconds = soundeffects.load(this, R.raw.finalseconds, 1);
        levelup = soundeffects.load(this, R.raw.levelup, 1);

        // The loaders below overwrite a slot with a real sound ID only when rhythmandmeldy picks
        // it.
        rhythmarray = new int[]{cc01, cc02, cc03, cc04, cc05, cc06, cc07, cc08, cc09, cc10, cc11, cc12, cc13, cc14, cc15, cc16, cc17, cc18, cc19, cc20, cc21, cc22};
        syntharray = new int[]{ss01, ss02, ss03, ss04, ss05, ss06, ss07, ss08, ss09, ss10, ss11, ss12, ss13, ss14, ss15, ss16, ss17, ss18, ss19, ss20, ss21, ss22, ss23, ss24, ss25, ss26, ss27, ss28, ss29, ss30, ss31, ss32, ss33, ss34, ss35, ss36, ss37};
        tl_dur_array = new int[]{1, 3, 5, 6, 8, 10, 12, 13, 15, 17, 18, 20, 22, 24, 25, 27, 29, 30, 32, 34, 36, 37};
        tl_reinesmoll_array = new int[]{1, 3, 4, 6, 8, 9, 11, 13, 15, 16, 18, 20, 21, 23, 25, 27, 28, 30, 32, 33, 35, 37};
        tl_harmonischmoll_array = new int[]{1, 3, 4, 6, 8, 9, 12, 13, 15, 16, 18, 20, 21, 24, 25, 27, 28, 30, 32, 33, 36, 37};
        tl_melodischmoll_array = new int[]{1, 3, 4, 6, 8, 10, 12, 13, 15, 16, 18, 20, 22, 24, 25, 27, 28, 30, 32, 34, 36, 37};
        tl_ragatodi_array = new int[]{1, 2, 4, 7, 8, 9, 12, 13, 14, 16, 19, 20, 21, 24, 25, 26, 28, 31, 32, 33, 36, 37};
        tl_zigeuner_array = new int[]{1, 2, 5, 6, 8, 9, 12, 13, 14, 17, 18, 20, 21, 24, 25, 26, 29, 30, 32, 33, 36, 37};
        tl_sheberach_array = new int[]{1, 3, 4, 7, 8, 10, 11, 13, 15, 16, 19, 20, 22, 23, 25, 27, 28, 31, 32, 34, 35, 37};

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Starts loading the first ad now so it may be ready at the first game over.
        requestNewInterstitial();

        // The beat and melody are built once here and reused by every game until the activity is
        // created again.
        rhythmandmeldy();
    }

    /**
     * Loads sample cc(x+1) into the rhythm pool and stores its ID at rhythmarray[x]; any x outside
     * 0..21 loads nothing. A slot picked twice is loaded twice and keeps the later ID.
     */
    private void rhytmsoundpoolloader(int x) {

        switch (x) {
            case 0:
                rhythmarray[x] = rhythm.load(this, R.raw.cc01, 1);
                break;
            case 1:
                rhythmarray[x] = rhythm.load(this, R.raw.cc02, 1);
                break;
            case 2:
                rhythmarray[x] = rhythm.load(this, R.raw.cc03, 1);
                break;
            case 3:
                rhythmarray[x] = rhythm.load(this, R.raw.cc04, 1);
                break;
            case 4:
                rhythmarray[x] = rhythm.load(this, R.raw.cc05, 1);
                break;
            case 5:
                rhythmarray[x] = rhythm.load(this, R.raw.cc06, 1);
                break;
            case 6:
                rhythmarray[x] = rhythm.load(this, R.raw.cc07, 1);
                break;
            case 7:
                rhythmarray[x] = rhythm.load(this, R.raw.cc08, 1);
                break;
            case 8:
                rhythmarray[x] = rhythm.load(this, R.raw.cc09, 1);
                break;
            case 9:
                rhythmarray[x] = rhythm.load(this, R.raw.cc10, 1);
                break;
            case 10:
                rhythmarray[x] = rhythm.load(this, R.raw.cc11, 1);
                break;
            case 11:
                rhythmarray[x] = rhythm.load(this, R.raw.cc12, 1);
                break;
            case 12:
                rhythmarray[x] = rhythm.load(this, R.raw.cc13, 1);
                break;
            case 13:
                rhythmarray[x] = rhythm.load(this, R.raw.cc14, 1);
                break;
            case 14:
                rhythmarray[x] = rhythm.load(this, R.raw.cc15, 1);
                break;
            case 15:
                rhythmarray[x] = rhythm.load(this, R.raw.cc16, 1);
                break;
            case 16:
                rhythmarray[x] = rhythm.load(this, R.raw.cc17, 1);
                break;
            case 17:
                rhythmarray[x] = rhythm.load(this, R.raw.cc18, 1);
                break;
            case 18:
                rhythmarray[x] = rhythm.load(this, R.raw.cc19, 1);
                break;
            case 19:
                rhythmarray[x] = rhythm.load(this, R.raw.cc20, 1);
                break;
            case 20:
                rhythmarray[x] = rhythm.load(this, R.raw.cc21, 1);
                break;
            case 21:
                rhythmarray[x] = rhythm.load(this, R.raw.cc22, 1);
                break;
        }
    }

    /**
     * Loads sample ss(x+1) into the synthy pool and stores its ID at syntharray[x]; any x outside
     * 0..36 loads nothing.
     */
    private void synthysoundpoolloader(int x) {

        switch (x) {
            case 0:
                syntharray[x] = synthy.load(this, R.raw.ss01, 1);
                break;
            case 1:
                syntharray[x] = synthy.load(this, R.raw.ss02, 1);
                break;
            case 2:
                syntharray[x] = synthy.load(this, R.raw.ss03, 1);
                break;
            case 3:
                syntharray[x] = synthy.load(this, R.raw.ss04, 1);
                break;
            case 4:
                syntharray[x] = synthy.load(this, R.raw.ss05, 1);
                break;
            case 5:
                syntharray[x] = synthy.load(this, R.raw.ss06, 1);
                break;
            case 6:
                syntharray[x] = synthy.load(this, R.raw.ss07, 1);
                break;
            case 7:
                syntharray[x] = synthy.load(this, R.raw.ss08, 1);
                break;
            case 8:
                syntharray[x] = synthy.load(this, R.raw.ss09, 1);
                break;
            case 9:
                syntharray[x] = synthy.load(this, R.raw.ss10, 1);
                break;
            case 10:
                syntharray[x] = synthy.load(this, R.raw.ss11, 1);
                break;
            case 11:
                syntharray[x] = synthy.load(this, R.raw.ss12, 1);
                break;
            case 12:
                syntharray[x] = synthy.load(this, R.raw.ss13, 1);
                break;
            case 13:
                syntharray[x] = synthy.load(this, R.raw.ss14, 1);
                break;
            case 14:
                syntharray[x] = synthy.load(this, R.raw.ss15, 1);
                break;
            case 15:
                syntharray[x] = synthy.load(this, R.raw.ss16, 1);
                break;
            case 16:
                syntharray[x] = synthy.load(this, R.raw.ss17, 1);
                break;
            case 17:
                syntharray[x] = synthy.load(this, R.raw.ss18, 1);
                break;
            case 18:
                syntharray[x] = synthy.load(this, R.raw.ss19, 1);
                break;
            case 19:
                syntharray[x] = synthy.load(this, R.raw.ss20, 1);
                break;
            case 20:
                syntharray[x] = synthy.load(this, R.raw.ss21, 1);
                break;
            case 21:
                syntharray[x] = synthy.load(this, R.raw.ss22, 1);
                break;
            case 22:
                syntharray[x] = synthy.load(this, R.raw.ss23, 1);
                break;
            case 23:
                syntharray[x] = synthy.load(this, R.raw.ss24, 1);
                break;
            case 24:
                syntharray[x] = synthy.load(this, R.raw.ss25, 1);
                break;
            case 25:
                syntharray[x] = synthy.load(this, R.raw.ss26, 1);
                break;
            case 26:
                syntharray[x] = synthy.load(this, R.raw.ss27, 1);
                break;
            case 27:
                syntharray[x] = synthy.load(this, R.raw.ss28, 1);
                break;
            case 28:
                syntharray[x] = synthy.load(this, R.raw.ss29, 1);
                break;
            case 29:
                syntharray[x] = synthy.load(this, R.raw.ss30, 1);
                break;
            case 30:
                syntharray[x] = synthy.load(this, R.raw.ss31, 1);
                break;
            case 31:
                syntharray[x] = synthy.load(this, R.raw.ss32, 1);
                break;
            case 32:
                syntharray[x] = synthy.load(this, R.raw.ss33, 1);
                break;
            case 33:
                syntharray[x] = synthy.load(this, R.raw.ss34, 1);
                break;
            case 34:
                syntharray[x] = synthy.load(this, R.raw.ss35, 1);
                break;
            case 35:
                syntharray[x] = synthy.load(this, R.raw.ss36, 1);
                break;
            case 36:
                syntharray[x] = synthy.load(this, R.raw.ss37, 1);
                break;

        }

    }

    /**
     * Each call builds a new request; Finishgame calls it again after an ad is closed so the next
     * game over may have one.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A near-silent play on the one-stream pool replaces any melody note still sounding.
        synthy.play(melodiearray[0], 0.001F, 0.001F, 1, 0, 1F);
        // Both timers are cancelled because the game may be in the round or in the count-in.
        cdt.cancel();
        cdt2.cancel();
        mSensormanager.unregisterListener(this, sGravity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause cancelled the timers and the sensor of a running game: its round starts again
        // with the count-in, at the same level, as after an Interlude.
        if (playing) {
            VisualState1();
            tv2.setBackground(null);
            tv2.setClickable(false);
            cdt2.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundeffects.release();
        rhythm.release();
        synthy.release();
    }


    /**
     * Round timer of 15 s with 10 ms ticks; the same object is restarted for every round, so its
     * beep flags carry over between rounds.
     */
    CountDownTimer cdt = new CountDownTimer(15000, 10) {
        boolean fff1 = false;
        boolean fff2 = false;
        boolean fff3 = false;

        public void onTick(long millisUntilFinished) {
            // millisUntilFinished / 100 is whole-number division before floor, so 12345 ms shows
            // 12.3.
            tv1.setText("" + Math.floor(millisUntilFinished / 100) / 10);
            // Example: up 10 with a previous secondaryprogess of 900 gives 10 / 901 * 100, about
            // 1.1.
            percent = up / ((float) secondaryprogess + 1) * 100;
            tv12.setText("Level " + level);
            // Runs from 833 at 15000 ms left ((90000 - 15000) / 90) up to 1000 at 0 ms.
            secondaryprogess = (int) ((90000 - millisUntilFinished) / 90);

            // Each beep fires the first time its threshold is crossed. The flags belong to this
            // one timer object and are cleared while more than 3 s are left, so a round that
            // Interlude or onPause cancels leaves none set for the next one.
            if (millisUntilFinished >= 3000) {
                fff1 = fff2 = fff3 = false;
            }
            if (!fff1 && millisUntilFinished < 3000) {
                fff1 = true;
                soundeffects.play(finalseconds, 1F, 1F, 1, 0, 1F);
            }
            if (!fff2 && millisUntilFinished < 2000) {
                fff2 = true;
                soundeffects.play(finalseconds, 1F, 1F, 1, 0, 1F);
            }
            if (!fff3 && millisUntilFinished < 1000) {
                fff3 = true;
                soundeffects.play(finalseconds, 1F, 1F, 1, 0, 1F);
            }
        }

        // Clears the beeps for the next round before the game ends.
        public void onFinish() {
            fff1 = false;
            fff2 = false;
            fff3 = false;
            Finishgame();
        }
    };


    /**
     * Count-in of 3 s with 100 ms ticks; it plays the beat's first three steps one second apart,
     * then its finish calls Start.
     */
    CountDownTimer cdt2 = new CountDownTimer(3000, 100) {
        boolean ff1 = false;
        boolean ff2 = false;
        boolean ff3 = false;

        public void onTick(long millisUntilFinished) {
            // ceil turns the remaining time into 3, 2, 1: 2950 ms shows 3 and 1900 ms shows 2.
            tv2.setText("" + (int) Math.ceil(millisUntilFinished / 1000f));
            // Only a run's first tick comes more than 2900 ms before its end: it clears the flags
            // that a run cancelled by onPause left set.
            if (millisUntilFinished > 2900) {
                ff1 = ff2 = ff3 = false;
            }

            // The first tick is already below 3000 ms, so the first beat sounds at once.
            if (!ff1 && millisUntilFinished < 3000) {
                ff1 = true;
                // modrhytmarray has at least three entries, since taktart is never below 3.
                rhythm.play(modrhytmarray[0], 1F, 1F, 1, 0, 1F);
            }
            if (!ff2 && millisUntilFinished < 2000) {
                ff2 = true;
                rhythm.play(modrhytmarray[1], 1F, 1F, 1, 0, 1F);
            }
            if (!ff3 && millisUntilFinished < 1000) {
                ff3 = true;
                rhythm.play(modrhytmarray[2], 1F, 1F, 1, 0, 1F);
            }

        }

        // Reached only when the count-in runs out; a cancel skips this, so the round starts only
        // after a full count-in.
        public void onFinish() {
            ff1 = false;
            ff2 = false;
            ff3 = false;
            Start();
        }
    };


    /**
     * Start and count-in layout. setAlpha(0) hides a view but leaves it touchable, so each layout
     * also sets which views can be clicked.
     */
    public void VisualState1() {
        tv1.setAlpha(0);
        tv12.setAlpha(0);
        sub1.setAlpha(1);
        sub2.setAlpha(0);
        sub3.setAlpha(1);
        barv.setAlpha(0);

        tv2.setClickable(true);
        tv4.setClickable(false);
        tv5.setClickable(false);
        tb1.setClickable(true);
        tb2.setClickable(true);

    }

    /**
     * Play layout: nothing can be clicked, so no tap can restart the game or switch a part during
     * a round.
     */
    public void VisualState2() {
        tv1.setAlpha(1);
        tv12.setAlpha(1);
        sub1.setAlpha(0);
        sub2.setAlpha(0);
        sub3.setAlpha(0);
        barv.setAlpha(1);


        tv2.setClickable(false);
        tv4.setClickable(false);
        tv5.setClickable(false);
        tb1.setClickable(false);
        tb2.setClickable(false);

    }

    /**
     * Result layout: sub2 is shown with tv4 and tv5 clickable, and the part toggles can be changed
     * before the next game.
     */
    public void VisualState3() {
        tv1.setAlpha(1);
        tv12.setAlpha(0);
        sub1.setAlpha(0);
        sub2.setAlpha(1);
        sub3.setAlpha(1);
        barv.setAlpha(0);

        tv2.setClickable(false);
        tv4.setClickable(true);
        tv5.setClickable(true);
        tb1.setClickable(true);
        tb2.setClickable(true);

    }

    /**
     * Begins a new game at level 1; tv2 loses its background and clickability while it shows the
     * count-in digits.
     */
    public void PreStart() {
        playing = true;
        level = 1;
        VisualState1();
        tv2.setBackground(null);
        tv2.setClickable(false);
        cdt2.start();
    }

    /**
     * Called by cdt2 after each count-in, for a new game and after every Interlude, so up, total
     * and the melody position start from 0 at every level.
     */
    public void Start() {
        VisualState2();
        barv.setProgress(0);
        mSensormanager.registerListener(this, sGravity, SensorManager.SENSOR_DELAY_GAME);
        x1 = 0;
        x2 = 0;
        up = 0;
        down = 0;
        total = 0;
        percent = 0;
        progress = 0;

        shuffleArray(rhythmarray);

        cdt.start();
        // Set after the timer starts: the first half counted in a round must be a rise.
        activation = false;
    }

    /**
     * Picks a step table, then builds the beat from random samples and the melody by a random walk
     * over that table, loading only the sounds used.
     */
    public void rhythmandmeldy() {
        // ceil(7 * random) gives 1 to 7 for any random above 0.
        switch ((int) Math.ceil(7 * Math.random())) {
            case 1:
                tonleiterarray = tl_dur_array;
                break;
            case 2:
                tonleiterarray = tl_reinesmoll_array;
                break;
            case 3:
                tonleiterarray = tl_harmonischmoll_array;
                break;
            case 4:
                tonleiterarray = tl_melodischmoll_array;
                break;
            case 5:
                tonleiterarray = tl_ragatodi_array;
                break;
            case 6:
                tonleiterarray = tl_sheberach_array;
                break;
            case 7:
                tonleiterarray = tl_zigeuner_array;
                break;
        }


        // ceil(4 * random) is 1..4, so taktart is 4 to 7, or 3 only if random returns exactly 0.
        taktart = (int) Math.ceil(4 * Math.random()) + 3;// (min, maxrange+min)
        modrhytmarray = new int[taktart];

        for (int i = 0; i < taktart; i++) {
            // Samples may repeat; each pick loads its sample and copies the ID into the beat.
            int x = (int) Math.floor(22 * Math.random());
            rhytmsoundpoolloader(x);
            modrhytmarray[i] = rhythmarray[x];
        }

        // ceil(6 * random) is 1..6, so the melody has 5 to 10 notes.
        melodielaenge = (int) Math.ceil(6 * Math.random()) + 4;
        melodiearray = new int[melodielaenge];
        // The walk starts at a table index from 5 to 16.
        int y = (int) Math.floor(12 * Math.random()) + 5;

        for (int i = 0; i < melodielaenge; i++) {
            // Each step adds 1 or 2 with a random sign, so y usually moves by -2, -1, +1 or +2.
            y = y + (int) (Math.ceil(2 * Math.random()) * Math.signum(Math.random() - 0.5));
            // Clamping keeps y in 1..20: a walk past 20 jumps back to 17 and one at 0 or below
            // jumps to 4. Example: y 19 plus 2 is 21, reset to 17.
            if (y >= 21) {
                y = 17;
            }
            if (y <= 0) {
                y = 4;
            }

            // Example: y 10 in tl_dur_array reads 18, so xt is 17 and ss18 is loaded.
            int xt = tonleiterarray[y] - 1;
            synthysoundpoolloader(xt);
            melodiearray[i] = syntharray[xt];
            // Adds one group per note, so metricarray has at least as many entries as the melody
            // has notes.
            buildmetric();
        }

        // Copied to an array so Melody can index it.
        metricarray = new Integer[metricarraylist.size()];
        metricarraylist.toArray(metricarray);
    }

    /**
     * Called from gameEngine inside onSensorChanged after level was raised; it ends the round
     * early and runs the count-in again, whose end calls Start.
     */
    public void Interlude() {
        mSensormanager.unregisterListener(this, sGravity);
        // Same near-silent play as in onPause, cutting off a melody note still sounding.
        synthy.play(melodiearray[0], 0.001F, 0.001F, 1, 0, 1F);
        cdt.cancel();
        cdt2.cancel();
        VisualState1();
        tv2.setBackground(null);
        tv2.setClickable(false);
        cdt2.start();
        soundeffects.play(levelup, 1F, 1F, 1, 0, 1F);
    }

    /**
     * Called when cdt runs out; the game ends at the level reached.
     */
    public void Finishgame() {
        playing = false;
        mSensormanager.unregisterListener(this, sGravity);
        // Before the first stroke of the activity's first game leveltarget is 0, and the percent
        // keeps its last value. Example: 15 strokes against 20 gives 75.
        if (leveltarget != 0) {
            leveltargetpercent = up * 100 / leveltarget;
        }
        // The result appears only after this clip completes, and after the ad is closed when one
        // was loaded.
        mp = MediaPlayer.create(this, R.raw.gameover2);
        mp.setVolume(1F, 1F);
        mp.start();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The next game over creates a new player.
                mp.release();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override

                        public void onAdClosed() {
                            super.onAdClosed();
                            VisualState3();
                            // Loads the next ad for the next game over.
                            requestNewInterstitial();
                            tv1.setText("Level " + level + "(" + leveltargetpercent + "%)");
                            // May replace the result line with one that notes a new record.
                            schreibeHighscore(level, leveltargetpercent);
                        }
                    });
                } else {
                    VisualState3();
                    tv1.setText("Level " + level + "(" + leveltargetpercent + "%)");
                    schreibeHighscore(level, leveltargetpercent);
                }
            }
        });
    }


    /**
     * Adds one group of bar entries to metricarraylist for each melody note.
     */
    public void buildmetric() {

        // drand < 8 gives 1 (80%), 8..9 gives 2 (10%) and 9..10 gives 3 (10%).
        double drand = 10 * Math.random();
        int metric = 0;
        if (drand < 8) {
            metric = 1;
        }
        if (drand >= 8 && drand < 9) {
            metric = 2;
        }
        if (drand >= 9 && drand < 10) {
            metric = 3;
        }


        // Every group starts with 1, a bar with a note, then 20% of groups add a 2 or a 3 for a
        // following bar. Example: draws 3.1, 8.4 and 9.7 give 1, then 1 2, then 1 3.
        metricarraylist.add(1);
        switch (metric) {
            case 1:
                break;
            case 2:
                metricarraylist.add(2);
                break;
            case 3:
                metricarraylist.add(3);
                break;
            case 4:
                break;
        }

    }

    /**
     * Called with total on each counted half-stroke and steps through the beat in a cycle: with
     * taktart 5, total 7 plays modrhytmarray[2]. Melody gets the same count whether or not the
     * beat is on.
     */
    public void Rhythm(int count) {
            if (tb1.isChecked()) {
                rhythm.play(modrhytmarray[count % taktart], 0.7F, 0.7F, 1, 0, 1F);
            }
            if (tb2.isChecked()) {
                Melody(count);
            }
    }

    /**
     * Acts only at bar starts, when count is a multiple of taktart, and reads one metric entry per
     * bar through x2; with taktart 4 that is at total 4, 8, 12 and so on.
     */
    public void Melody(int count) {
        if (count % taktart == 0) {
            switch (metricarray[x2 % metricarray.length]) {
                case 1:
                    // x1 grows before the play, so the first note heard in a round is
                    // melodiearray[1].
                    x1++;
                    synthy.play(melodiearray[x1 % melodiearray.length], 1F, 1F, 1, 0, 1F);
                    break;
                case 2:
                    // Zero volume on the one-stream pool stops the previous note, giving a rest;
                    // an entry of 3 matches no case and leaves the previous note playing.
                    synthy.play(melodiearray[0], 0F, 0F, 1, 0, 1F);
                    break;
                case 4:
                    synthy.play(melodiearray[x1 % melodiearray.length], 1F, 1F, 1, 0, 1F);
                    break;
            }
            x2++;
        }
    }

    /**
     * Fisher–Yates shuffle in place, with a new Random on each call.
     */
    static void shuffleArray(int[] ar) {
        Random rnd = new Random();
        for (int i = ar.length - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1);
            int a = ar[index];
            ar[index] = ar[i];
            ar[i] = a;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        y2 = y1 - event.values[1];
        y1 = event.values[1];

        // The fall completes a stroke, and only this half counts toward the level.
        if (y2 > 4 && activation) {
            up++;
            total++;
            activation = false;
            // gameEngine may call Interlude here and unregister the listener; Rhythm below still
            // plays this beat.
            gameEngine(up);
            Rhythm(total);
        }

        // The rise half adds a beat but no progress.
        if (y2 < -4 && !activation) {
            down++;
            total++;
            activation = true;
            Rhythm(total);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Takes up as progress; when it reaches the level's target, level goes up by one and Interlude
     * runs. Targets are 20, 30, 45, 60, 75, 90, then 115 to 265 in steps of 15, then 300, 330,
     * 360, and 500 at level 21, which stays at level 21 when met.
     */
    public void gameEngine(int progress) {
        switch (level) {
            case 1:
                leveltarget = 20;
                if (progress >= leveltarget) {
                    level = 2;
                    // Only the parameter is set to 0, which empties the bar; up itself is reset by
                    // Start. The new target becomes the bar's max at the first stroke of the next
                    // round.
                    progress = 0;
                    Interlude();
                }
                barv.setMax(leveltarget);
                break;
            case 2:
                leveltarget = 30;
                if (progress >= leveltarget) {
                    level = 3;
                    progress = 0;
                    Interlude();
                }
                barv.setMax(leveltarget);
                break;
            case 3:
                leveltarget = 45;
                if (progress >= leveltarget) {
                    level = 4;
                    progress = 0;
                    Interlude();
                }
                barv.setMax(leveltarget);
                break;
            case 4:
                leveltarget = 60;
                if (progress >= leveltarget) {
                    level = 5;
                    progress = 0;
                    Interlude();
                }
                barv.setMax(leveltarget);
                break;
            case 5:
                leveltarget = 75;
                if (progress >= leveltarget) {
                    level = 6;
                    progress = 0;
                    Interlude();
                }
                barv.setMax(leveltarget);
                break;
            case 6:
                leveltarget = 90;
                if (progress >= leveltarget) {
                    level = 7;
                    progress = 0;
                    Interlude();
                }
                barv.setMax(leveltarget);
                break;
            case 7:
                leveltarget = 115;
                if (progress >= leveltarget) {
                    level = 8;
                    progress = 0;
                    Interlude();
                }
                barv.setMax(leveltarget);
                break;
            case 8:
                leveltarget = 130;
                if (progress >= leveltarget) {
                    level = 9;
                    progress = 0;
                    Interlude();
                }
                barv.setMax(leveltarget);
                break;
            case 9:
                leveltarget = 145;
                if (progress >= leveltarget) {
                    level = 10;
                    progress = 0;
                    Interlude();
                }
                barv.setMax(leveltarget);
                break;
            case 10:
                leveltarget = 160;
                if (progress >= leveltarget) {
                    level = 11;
                    progress = 0;
                    Interlude();
                }
                barv.setMax(leveltarget);
                break;
            case 11:
                leveltarget = 175;
                if (progress >= leveltarget) {
                    level = 12;
                    progress = 0;
                    Interlude();
                }
                barv.setMax(leveltarget);
                break;
            case 12:
                leveltarget = 190;
                if (progress >= leveltarget) {
                    level = 13;
                    progress = 0;
                    Interlude();
                }
                barv.setMax(leveltarget);
                break;
            case 13:
                leveltarget = 205;
                if (progress >= leveltarget) {
                    level = 14;
                    progress = 0;
                    Interlude();
                }
                barv.setMax(leveltarget);
                break;
            case 14:
                leveltarget = 220;
                if (progress >= leveltarget) {
                    level = 15;
                    progress = 0;
                    Interlude();
                }
                barv.setMax(leveltarget);
                break;
            case 15:
                leveltarget = 235;
                if (progress >= leveltarget) {
                    level = 16;
                    progress = 0;
                    Interlude();
                }
                barv.setMax(leveltarget);
                break;
            case 16:
                leveltarget = 250;
                if (progress >= leveltarget) {
                    level = 17;
                    progress = 0;
                    Interlude();
                }
                barv.setMax(leveltarget);
                break;
            case 17:
                leveltarget = 265;
                if (progress >= leveltarget) {
                    level = 18;
                    progress = 0;
                    Interlude();
                }
                barv.setMax(leveltarget);
                break;
            case 18:
                leveltarget = 300;
                if (progress >= leveltarget) {
                    level = 19;
                    progress = 0;
                    Interlude();
                }
                barv.setMax(leveltarget);
                break;
            case 19:
                leveltarget = 330;
                if (progress >= leveltarget) {
                    level = 20;
                    progress = 0;
                    Interlude();
                }
                barv.setMax(leveltarget);
                break;
            case 20:
                leveltarget = 360;
                if (progress >= leveltarget) {
                    level = 21;
                    progress = 0;
                    Interlude();
                }
                barv.setMax(leveltarget);
                break;
            case 21:
                leveltarget = 500;
                if (progress >= leveltarget) {
                    level = 21;
                    progress = 0;
                    Interlude();
                }
                barv.setMax(leveltarget);
                break;
        }

        // Runs after setMax, so the value is drawn against the current level's range.
        barv.setProgress(progress);
    }


    /**
     * Keeps the best result, comparing level first and then percent within the same level; missing
     * keys read as 0. Example: with level 3 at 40% stored, level 3 at 55% or level 4 at 10% is
     * saved, and level 2 at 90% is not.
     */
    private void schreibeHighscore(int hslevel, int hspercent) {
        SharedPreferences pref = getSharedPreferences("GAMETREMORSCORE", MODE_PRIVATE);
        SharedPreferences.Editor editor;

        if ((pref.getInt("HSMODE21", 0) == hslevel && pref.getInt("HSMODE22", 0) < hspercent) || (pref.getInt("HSMODE21", 0) < hslevel)) {
            editor = pref.edit();
            editor.putInt("HSMODE21", hslevel);
            // apply saves in the background; the second apply writes both values again.
            editor.apply();
            editor.putInt("HSMODE22", hspercent);
            editor.apply();
            // Replaces the result line that Finishgame has just set with one that adds the record
            // note.
            tv1.setText("Level " + level + "(" + hspercent + "%)" + "\n New record");
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_state4, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed and does nothing more.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts a new game from level 1.
     */
    public void onClick1State4(View view) {
        PreStart();
    }

    /**
     * Same as onClick1State4.
     */
    public void onClick2State4(View view) {
        PreStart();
    }

    /**
     * Opens the State2 activity without calling finish on this one.
     */
    public void onClick3State4(View view) {
        Intent intent = new Intent(this, State2.class);
        startActivity(intent);
    }
}
