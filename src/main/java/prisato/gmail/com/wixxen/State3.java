/*
 * Runs a 90-second shake game: each alternating swing of the accelerometer Y reading triggers a
 * beat from a randomly built drum bar, and on the first beat of each bar a note of a random
 * melody. onCreate picks a scale, a bar length, drum samples and melody notes once per activity
 * instance. A tap calls PreStart, whose 3-second count-in timer cdt2 calls Start, which registers
 * the sensor and runs the 90-second timer cdt. Each scoring fall of the Y reading adds to the
 * score and lifts a decaying progress bar, and cdt's finish calls Finishgame, which plays a
 * closing sound, may show an interstitial ad, then shows the score and stores a new high score.
 * onPause stops both timers and the sensor, and onResume restarts a cut-off game from the
 * count-in.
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
 * Receives the accelerometer events itself; onSensorChanged is the only path by which a move
 * counts and a beat plays.
 */
public class State3 extends AppCompatActivity implements SensorEventListener {

    /**
     * Number of notes in melodiearray, set in rhythmandmeldy to 9..16 (8 only if Math.random
     * returns exactly 0).
     */
    int melodielaenge;
    /**
     * down counts rises of the Y reading and up counts scoring falls, the score shown at the end;
     * total counts both and is the beat number passed to Rhythm. Start resets all three.
     */
    int down, up, total;
    /**
     * Rhythm pool sample ids indexed by drum file number minus one; cc01..cc22 are never assigned,
     * so it starts as 22 zeros and rhytmsoundpoolloader fills only the indices drawn in
     * rhythmandmeldy.
     */
    int[] rhythmarray;
    /**
     * One drum sample id per beat of the bar, length taktart; Rhythm cycles through it and the
     * count-in plays its first three entries.
     */
    int[] modrhytmarray;
    /**
     * Beats per bar: Rhythm picks modrhytmarray[total % taktart], and Melody acts only when total
     * % taktart is 0.
     */
    int taktart;
    /**
     * Synth sample ids in melody order; it stays the same for every game of this activity
     * instance, since rhythmandmeldy runs only from onCreate.
     */
    int[] melodiearray;
    int cc01, cc02, cc03, cc04, cc05, cc06, cc07, cc08, cc09, cc10;
    int cc11, cc12, cc13, cc14, cc15, cc16, cc17, cc18, cc19, cc20;
    int cc21, cc22;

    /**
     * Synth sample ids indexed by note number minus one (0..36), filled on demand by
     * synthysoundpoolloader; like rhythmarray it starts as zeros.
     */
    int[] syntharray;
    int ss01, ss02, ss03, ss04, ss05, ss06, ss07, ss08, ss09, ss10;
    int ss11, ss12, ss13, ss14, ss15, ss16, ss17, ss18, ss19, ss20;
    int ss21, ss22, ss23, ss24, ss25, ss26, ss27, ss28, ss29, ss30;
    int ss31, ss32, ss33, ss34, ss35, ss36, ss37;
    /**
     * secondaryprogess is elapsed game time in 90 ms units, 0 to 1000 over the run; percent is up
     * per such unit times 100 and decides in VoiceTunes which clip list is used.
     */
    int levelup, progress, secondaryprogess;
    float percent;

    Sensor sGravity;

    /**
     * Clip list for VoiceTunesEx: 1 means s0soundList, 2 means s1soundList; set by VoiceTunes from
     * percent.
     */
    int scase;
    List<Integer> s0soundList = new ArrayList<>();
    List<Integer> s1soundList = new ArrayList<>();

    /**
     * One stream, for the countdown beep.
     */
    SoundPool soundeffects = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    /**
     * Three streams, so drum hits that follow quickly can overlap.
     */
    SoundPool rhythm = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
    /**
     * A single stream: each synth play takes over from the note before, which Melody and onPause
     * use to end a ringing note.
     */
    SoundPool synthy = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    TextView tv1, tv2, tv3, tv4, tv5;
    ToggleButton tb1, tb2, tb3;
    View sub1, sub2, sub3, stage;
    ProgressBar barv;

    /**
     * Bar level used by gameEngine, held between 0 and 100 by its clamp; rhythmandmeldy declares a
     * local y of its own that does not touch this field.
     */
    int y;
    /**
     * The chosen scale: 22 ascending note numbers from 1 to 37, read at indices 1..20 in
     * rhythmandmeldy.
     */
    int[] tonleiterarray;
    int[] tl_dur_array, tl_reinesmoll_array, tl_harmonischmoll_array, tl_melodischmoll_array, tl_ragatodi_array, tl_zigeuner_array, tl_sheberach_array;
    /**
     * Which swing comes next: a rise sets it true and a scoring fall sets it false, so each point
     * needs a rise followed by a fall.
     */
    boolean activation;
    // True from PreStart until Finishgame, so onResume knows a pause cut off a game.
    boolean playing;
    /**
     * x1 is the melody position and x2 the position in metricarray; Start resets both so each game
     * begins the pattern anew.
     */
    int x1 = 0, x2 = 0;
    /**
     * One 1 per melody note, each possibly followed by a 2 or 3; Melody steps through it one entry
     * per bar.
     */
    List<Integer> metricarraylist = new ArrayList<>();
    Integer[] metricarray;
    MediaPlayer mp, mp2;
    SensorManager mSensormanager;
    /**
     * SoundPool id of the beep played at 3, 2 and 1 seconds left.
     */
    int finalseconds;
    InterstitialAd mInterstitialAd;

    /**
     * Builds the start screen, gets the sensor, loads the first sounds, fills the scale and clip
     * tables and requests an ad; the music is generated last because it reads the scale arrays,
     * rhythmarray and syntharray set up above.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.state3);

        // Then all Views are connected to Layout
        tv1 = findViewById(R.id.textView1State3);
        tv2 = findViewById(R.id.textView2State3);
        tv3 = findViewById(R.id.textView3State3);
        tv4 = findViewById(R.id.textView4State3);
        tv5 = findViewById(R.id.textView5State3);
        tb1 = findViewById(R.id.toggleButton1state3);
        tb2 = findViewById(R.id.toggleButton2state3);
        tb3 = findViewById(R.id.toggleButton3state3);
        sub1 = findViewById(R.id.sublayout1);
        sub2 = findViewById(R.id.sublayout2);
        sub3 = findViewById(R.id.sublayouttooglebuttons);
        barv = findViewById(R.id.vertical_progressbar);

        // All three toggles start on; Rhythm, Melody and VoiceTunes read them at play time, and
        // the same label is used for both states so only the checked look shows the state.
        tb1.setChecked(true);
        tb2.setChecked(true);
        tb3.setChecked(true);
        tb1.setText("rhythm");
        tb2.setText("melody");
        tb3.setText("voice");
        tb1.setTextOn("rhythm");
        tb2.setTextOn("melody");
        tb3.setTextOn("voice");
        tb1.setTextOff("rhythm");
        tb2.setTextOff("melody");
        tb3.setTextOff("voice");
        VisualState1();

        // Then Sensorobjects are instanciated
        mSensormanager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Its Y value, values[1], is what onSensorChanged compares from one event to the next.
        sGravity = mSensormanager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Created here so mp is set before onPause checks it; VoiceTunesEx later releases and
        // replaces it.
        mp = MediaPlayer.create(State3.this, R.raw.s001);
        mp.setVolume(0.5f, 0.5f);
        finalseconds = soundeffects.load(this, R.raw.finalseconds, 1);

        // Then arrays with tones and melodies are instantiated
        rhythmarray = new int[]{cc01, cc02, cc03, cc04, cc05, cc06, cc07, cc08, cc09, cc10,
                cc11, cc12, cc13, cc14, cc15, cc16, cc17, cc18, cc19, cc20, cc21, cc22};
        // Same scheme for the synth: 37 zeros until synthysoundpoolloader fills the notes the
        // melody uses.
        syntharray = new int[]{ss01, ss02, ss03, ss04, ss05, ss06, ss07, ss08, ss09, ss10,
                ss11, ss12, ss13, ss14, ss15, ss16, ss17, ss18, ss19, ss20, ss21, ss22,
                ss23, ss24, ss25, ss26, ss27, ss28, ss29, ss30, ss31, ss32, ss33, ss34, ss35, ss36, ss37};
        // Each scale lists 22 note numbers from 1 to 37 that map to files ss01..ss37;
        // rhythmandmeldy reads index y and subtracts one to index syntharray, so tl_dur_array[5],
        // which is 10, loads ss10.
        tl_dur_array = new int[]{1, 3, 5, 6, 8, 10, 12, 13, 15, 17, 18, 20, 22, 24, 25, 27, 29, 30, 32, 34, 36, 37};
        tl_reinesmoll_array = new int[]{1, 3, 4, 6, 8, 9, 11, 13, 15, 16, 18, 20, 21, 23, 25, 27, 28, 30, 32, 33, 35, 37};
        tl_harmonischmoll_array = new int[]{1, 3, 4, 6, 8, 9, 12, 13, 15, 16, 18, 20, 21, 24, 25, 27, 28, 30, 32, 33, 36, 37};
        tl_melodischmoll_array = new int[]{1, 3, 4, 6, 8, 10, 12, 13, 15, 16, 18, 20, 22, 24, 25, 27, 28, 30, 32, 34, 36, 37};
        tl_ragatodi_array = new int[]{1, 2, 4, 7, 8, 9, 12, 13, 14, 16, 19, 20, 21, 24, 25, 26, 28, 31, 32, 33, 36, 37};
        tl_zigeuner_array = new int[]{1, 2, 5, 6, 8, 9, 12, 13, 14, 17, 18, 20, 21, 24, 25, 26, 29, 30, 32, 33, 36, 37};
        tl_sheberach_array = new int[]{1, 3, 4, 7, 8, 10, 11, 13, 15, 16, 19, 20, 22, 23, 25, 27, 28, 31, 32, 34, 35, 37};

        // 84 clips used while scase is 1.
        s0soundList.add(R.raw.s001);
        s0soundList.add(R.raw.s002);
        s0soundList.add(R.raw.s003);
        s0soundList.add(R.raw.s004);
        s0soundList.add(R.raw.s005);
        s0soundList.add(R.raw.s006);
        s0soundList.add(R.raw.s007);
        s0soundList.add(R.raw.s008);
        s0soundList.add(R.raw.s009);
        s0soundList.add(R.raw.s010);
        s0soundList.add(R.raw.s011);
        s0soundList.add(R.raw.s012);
        s0soundList.add(R.raw.s013);
        s0soundList.add(R.raw.s014);
        s0soundList.add(R.raw.s015);
        s0soundList.add(R.raw.s016);
        s0soundList.add(R.raw.s017);
        s0soundList.add(R.raw.s018);
        s0soundList.add(R.raw.s019);
        s0soundList.add(R.raw.s020);
        s0soundList.add(R.raw.s021);
        s0soundList.add(R.raw.s022);
        s0soundList.add(R.raw.s023);
        s0soundList.add(R.raw.s024);
        s0soundList.add(R.raw.s025);
        s0soundList.add(R.raw.s026);
        s0soundList.add(R.raw.s027);
        s0soundList.add(R.raw.s028);
        s0soundList.add(R.raw.s029);
        s0soundList.add(R.raw.s030);
        s0soundList.add(R.raw.s031);
        s0soundList.add(R.raw.s032);
        s0soundList.add(R.raw.s033);
        s0soundList.add(R.raw.s034);
        s0soundList.add(R.raw.s035);
        s0soundList.add(R.raw.s036);
        s0soundList.add(R.raw.s037);
        s0soundList.add(R.raw.s038);
        s0soundList.add(R.raw.s039);
        s0soundList.add(R.raw.s040);
        s0soundList.add(R.raw.s041);
        s0soundList.add(R.raw.s042);
        s0soundList.add(R.raw.s043);
        s0soundList.add(R.raw.s044);
        s0soundList.add(R.raw.s045);
        s0soundList.add(R.raw.s046);
        s0soundList.add(R.raw.s047);
        s0soundList.add(R.raw.s048);
        s0soundList.add(R.raw.s049);
        s0soundList.add(R.raw.s050);
        s0soundList.add(R.raw.s051);
        s0soundList.add(R.raw.s052);
        s0soundList.add(R.raw.s053);
        s0soundList.add(R.raw.s054);
        s0soundList.add(R.raw.s055);
        s0soundList.add(R.raw.s056);
        s0soundList.add(R.raw.s057);
        s0soundList.add(R.raw.s058);
        s0soundList.add(R.raw.s059);
        s0soundList.add(R.raw.s060);
        s0soundList.add(R.raw.s061);
        s0soundList.add(R.raw.s062);
        s0soundList.add(R.raw.s063);
        s0soundList.add(R.raw.s064);
        s0soundList.add(R.raw.s065);
        s0soundList.add(R.raw.s066);
        s0soundList.add(R.raw.s067);
        s0soundList.add(R.raw.s068);
        s0soundList.add(R.raw.s069);
        s0soundList.add(R.raw.s070);
        s0soundList.add(R.raw.s071);
        s0soundList.add(R.raw.s072);
        s0soundList.add(R.raw.s073);
        s0soundList.add(R.raw.s074);
        s0soundList.add(R.raw.s075);
        s0soundList.add(R.raw.s076);
        s0soundList.add(R.raw.s077);
        s0soundList.add(R.raw.s078);
        s0soundList.add(R.raw.s079);
        s0soundList.add(R.raw.s080);
        s0soundList.add(R.raw.s081);
        s0soundList.add(R.raw.s082);
        s0soundList.add(R.raw.s083);
        s0soundList.add(R.raw.s084);

        // 18 clips used once scase is 2, that is at higher percent.
        s1soundList.add(R.raw.s101);
        s1soundList.add(R.raw.s102);
        s1soundList.add(R.raw.s103);
        s1soundList.add(R.raw.s104);
        s1soundList.add(R.raw.s105);
        s1soundList.add(R.raw.s106);
        s1soundList.add(R.raw.s107);
        s1soundList.add(R.raw.s108);
        s1soundList.add(R.raw.s109);
        s1soundList.add(R.raw.s110);
        s1soundList.add(R.raw.s111);
        s1soundList.add(R.raw.s112);
        s1soundList.add(R.raw.s113);
        s1soundList.add(R.raw.s114);
        s1soundList.add(R.raw.s115);
        s1soundList.add(R.raw.s116);
        s1soundList.add(R.raw.s117);
        s1soundList.add(R.raw.s118);

        // AdMob part
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Loads the first ad now so it may be ready when the first game ends; onAdClosed requests
        // the next one.
        requestNewInterstitial();

        // Then main methods are called
        rhythmandmeldy();

    }

    /**
     * Starts loading an interstitial; Finishgame shows it only if isLoaded is already true when
     * the closing sound ends.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Stops what would keep sounding or counting while the activity is hidden: the voice clip, a
     * held synth note, both timers and the sensor listener. The timers and listener are stopped
     * even when no game is running.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mp.isPlaying()){
            mp.stop();
        }
        // A near-silent play takes over synthy's one stream, so a held melody note stops;
        // melodiearray is set in onCreate before this can run.
        synthy.play(melodiearray[0], 0.001f, 0.001f, 1, 0, 1);
        cdt.cancel();
        cdt2.cancel();
        mSensormanager.unregisterListener(this, sGravity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause cancelled the timers and the sensor of a running game: it starts again with
        // the count-in.
        if (playing) {
            PreStart();
        }
    }

    /**
     * Releases the player and pools made in onCreate; mp holds whichever voice clip player
     * VoiceTunesEx created last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mp.release();
        soundeffects.release();
        rhythm.release();
        synthy.release();
    }

    /**
     * Start screen: tv1 and the bar hidden, sub1 and the toggles shown, tv2 tappable.
     */
    public void VisualState1() {
        tv1.setAlpha(0f);
        sub1.setAlpha(1f);
        sub2.setAlpha(0f);
        sub3.setAlpha(1f);
        barv.setAlpha(0f);
        tv2.setClickable(true);
        tv4.setClickable(false);
        tv5.setClickable(false);
        tb1.setClickable(true);
        tb2.setClickable(true);
        tb3.setClickable(true);

    }

    /**
     * Playing screen: only tv1, which shows the remaining time, and the progress bar are visible,
     * and every button is unclickable, so toggles cannot change and a game cannot be restarted
     * mid-run.
     */
    public void VisualState2() {
        tv1.setAlpha(1f);
        sub1.setAlpha(0f);
        sub2.setAlpha(0f);
        sub3.setAlpha(0f);
        barv.setAlpha(1f);
        tv2.setClickable(false);
        tv4.setClickable(false);
        tv5.setClickable(false);
        tb1.setClickable(false);
        tb2.setClickable(false);
        tb3.setClickable(false);
    }

    /**
     * Result screen: tv1 keeps the score, sub2 appears with tv4 and tv5 clickable, and the toggles
     * can be set for the next game.
     */
    public void VisualState3() {
        tv1.setAlpha(1f);
        sub1.setAlpha(0f);
        sub2.setAlpha(1f);
        sub3.setAlpha(1f);
        barv.setAlpha(0f);
        tv2.setClickable(false);
        tv4.setClickable(true);
        tv5.setClickable(true);
        tb1.setClickable(true);
        tb2.setClickable(true);
        tb3.setClickable(true);
    }

    /**
     * Begins a game with the count-in; playing is set first so a pause during the count-in also
     * makes onResume start over.
     */
    public void PreStart() {

        playing = true;
        VisualState1();
        // VisualState1 made tv2 clickable; it is turned off again so a second tap cannot start
        // cdt2 while it is already counting.
        tv2.setBackground(null);
        tv2.setClickable(false);
        cdt2.start();
    }

    /**
     * Called from cdt2's onFinish: switches to the playing screen, starts listening for moves, and
     * resets score, bar and melody position before the 90 s timer starts.
     */
    public void Start() {

        VisualState2();
        barv.setProgress(0);
        barv.setMax(100);
        // From here each accelerometer event reaches onSensorChanged; SENSOR_DELAY_GAME asks for a
        // fast event rate.
        mSensormanager.registerListener(this, sGravity, SensorManager.SENSOR_DELAY_GAME);
        x1 = 0;
        x2 = 0;
        up = 0;
        down = 0;
        total = 0;
        percent = 0;
        progress = 0;
        y = 0;
        shuffleArray(rhythmarray);
        // Each game starts on s0soundList; VoiceTunes sets scase again before each clip.
        scase = 1;
        cdt.start();
        // With activation false the first counted move must be a rise, and only the fall after it
        // scores.
        activation = false;
    }

    /**
     * Creates the music for this activity instance: a random scale, a bar of taktart drum samples,
     * and a melody of melodielaenge notes with its rhythm pattern in metricarray. Each sample is
     * loaded into its pool only when it is drawn.
     */
    public void rhythmandmeldy() {

        // ceil of 7 times random gives 1..7, one scale per value with equal chance.
        int scalle = (int) Math.ceil(7 * Math.random());
        switch (scalle) {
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

        // ceil(4 * random) is 1..4, so a bar has 4 to 7 beats (3 only if Math.random returns
        // exactly 0).
        taktart = (int) Math.ceil(4 * Math.random()) + 3; // from 3rd to 7th beat;
        modrhytmarray = new int[taktart];

        // Each beat draws one of the 22 drum files; the same file may be drawn for several beats,
        // and each draw loads it into the pool again.
        for (int i = 0; i < taktart; i++) {
            int x = (int) Math.floor(22 * Math.random());
            rhytmsoundpoolloader(x);
            modrhytmarray[i] = rhythmarray[x];
        }

        // ceil(8 * random) is 1..8, giving 9 to 16 notes.
        melodielaenge = (int) Math.ceil(8 * Math.random()) + 8; // ab 8 takte
        melodiearray = new int[melodielaenge];
        // This local y, 5..16, is the current index into tonleiterarray.
        int y = (int) Math.floor(12 * Math.random()) + 5; // start random freq

        for (int i = 0; i < melodielaenge; i++) {

            // random step of one or two scale degrees, up or down
            int stepSize = (int) Math.ceil(2 * Math.random());
            // stepSize is 1 or 2 and the sign is -1 or +1 (0 only at exactly 0.5), so the melody
            // moves by one or two scale degrees.
            int step = (int) (stepSize * Math.signum(Math.random() - 0.5));
            y = y + step;
            // The two clamps keep y within 1..20 so tonleiterarray[y] stays in range: from 19 a
            // step of +2 gives 21, which jumps to 17; from 1 a step of -2 gives -1, which jumps to
            // 4.
            if (y >= 21) {
                y = 17;
            }
            if (y <= 0) {
                y = 4;
            }

            // Scale values are 1..37, so xt is 0..36, a valid syntharray index; y 5 in
            // tl_dur_array gives 10, xt 9, file ss10.
            int xt = tonleiterarray[y] - 1;
            synthysoundpoolloader(xt);
            melodiearray[i] = syntharray[xt];
            // Each note adds its own entries, so metricarray has at least melodielaenge entries.
            buildmetric();
        }
        // Copied once after all notes are built, for Melody to index.
        metricarray = metricarraylist.toArray(new Integer[metricarraylist.size()]);
    }
    
    /**
     * Ends a game: stops counting moves, plays the closing sound, and only after it finishes shows
     * the score, either at once or once the interstitial is closed.
     */
    public void Finishgame() {

        // Cleared before the closing sound, so a pause while it plays does not start a new
        // count-in on resume.
        playing = false;
        mSensormanager.unregisterListener(this, sGravity);
        // A new player for each game end; the completion listener releases it.
        mp2 = MediaPlayer.create(State3.this, R.raw.finalsoundlong);
        mp2.setVolume(1f, 1f);
        mp2.start();
        mp2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // mp is the finished mp2 here; the next game end creates a new one.
                mp.release();
                // With no ad loaded the score appears at once; otherwise the listener set after
                // show waits for the ad to close, then shows the score, stores it and requests the
                // next ad.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            VisualState3();
                            requestNewInterstitial();
                            tv1.setText("Score " + up);
                            schreibeHighscore(up);
                        }
                    });
                } else {
                    VisualState3();
                    tv1.setText("Score " + up);
                    schreibeHighscore(up);
                }
            }
        });
    }

    /**
     * Chooses the clip list from percent and plays a clip if the voice toggle is on; cdt calls it
     * five times per game.
     */
    public void VoiceTunes() {

        if (percent < 100) {
            scase = 1;
        } else if (percent < 200) {
            // Here percent/200 is 0.5..1, so floor gives 2 with chance percent/200: at percent 150
            // the sum is 1 + 0.75 + random, which reaches 2 whenever random is at least 0.25,
            // three times in four.
            scase = (int) Math.floor(1 + percent / 200 + Math.random());
        } else {
            scase = 2;
        }

        // scase is set even with the toggle off; only the playing is skipped.
        if (tb3.isChecked()) {
            VoiceTunesEx();
        }

    }

    /**
     * Plays one random clip from s0soundList (scase 1) or s1soundList (scase 2) through a new
     * MediaPlayer stored in mp, so onPause can stop the latest one. The one before is released.
     */
    public void VoiceTunesEx() {

        int sound = 0;
        switch (scase) {
            case 1:
                Random rand0 = new Random();
                int randomtone0 = rand0.nextInt(s0soundList.size());
                sound = s0soundList.get(randomtone0);
                break;
            case 2:
                Random rand1 = new Random();
                int randomtone1 = rand1.nextInt(s1soundList.size());
                sound = s1soundList.get(randomtone1);
                break;
        }

        mp.release();
        mp = MediaPlayer.create(State3.this, sound);
        mp.setVolume(0.18f, 0.18f);
        mp.start();
    }

    /**
     * Appends one note's rhythm to metricarraylist: always a 1, which plays the next note, then
     * with 10% chance a 2, which silences it, or with 10% chance a 3, which lets it ring one more
     * bar.
     */
    public void buildmetric() {

        int rand = 0;
        double drand = 10 * Math.random();

        // drand is 0 up to 10: below 8 is 80% of the range, 8..9 and 9..10 are 10% each, so rand 0
        // never remains.
        if (drand < 8) {
            rand = 1;
        }
        if (drand >= 8 && drand < 9) {
            rand = 2;
        }
        if (drand >= 9 && drand < 10) {
            rand = 3;
        }

        metricarraylist.add(1);

        switch (rand) {
            case 1:
                break;
            case 2:
                metricarraylist.add(2);
                break;
            case 3:
                metricarraylist.add(3);
                break;
        }
    }

    /**
     * Called for each counted move with total as the beat number: plays that beat's drum sample if
     * the rhythm toggle is on and hands on to Melody if the melody toggle is on. With taktart 4,
     * moves 1..4 play modrhytmarray[1], [2], [3], [0].
     */
    public void Rhythm(int i) {
        if (tb1.isChecked()) {
            rhythm.play(modrhytmarray[i % taktart], 0.7f, 0.7f, 1, 0, 1);
        }
        if (tb2.isChecked()) {
            Melody(i);
        }
    }

    /**
     * Acts only on the first beat of a bar, when i is a multiple of taktart, and uses one
     * metricarray entry each time, so each entry lasts one bar.
     */
    public void Melody(int i) {

        if (i % taktart == 0) {

            switch (metricarray[x2 % metricarray.length]) {
                case 1:
                    x1++;
                    // x1 is raised before use, so a game's first note is melodiearray[1] and index
                    // 0 comes after wrapping; with 10 notes, x1 10 gives index 0.
                    synthy.play(melodiearray[x1 % melodiearray.length], 1f, 1f, 1, 0, 1f);
                    break;
                case 2:
                    // A zero-volume play on synthy's single stream replaces the ringing note,
                    // which ends it.
                    synthy.play(melodiearray[0], 0f, 0f, 1, 0, 1f);
                    break;
                // Nothing plays, so the previous note keeps sounding.
                case 3:
                    break;
                case 4:
                    synthy.play(melodiearray[x1 % melodiearray.length], 1f, 1f, 1, 0, 1f);
                    break;
            }
            x2++;
        }
    }

    /**
     * The 90 s game clock, ticking every 10 ms: each tick shows the remaining time, updates
     * percent and lowers the bar, and one-shot cues fire through its flags. Its onFinish ends the
     * game.
     */
    CountDownTimer cdt = new CountDownTimer(90000, 10) {

        // Each flag marks a cue already fired in this run, so a cue plays once although many ticks
        // pass its threshold.
        boolean ff1, ff2, ff3, ff4, ff5, ff6, ff7, ff8, ff9, fff1, fff2, fff3;

        {
            ff1 = false;
            ff2 = false;
            ff3 = false;
            ff4 = false;
            ff5 = false;
            ff6 = false;
            ff7 = false;
            ff8 = false;
            ff9 = false;
            fff1 = false;
            fff2 = false;
            fff3 = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Integer division by 100, then by 10, shows tenths of seconds: 45678 ms gives 456,
            // shown as 45.6.
            tv1.setText("" + Math.floor(millisUntilFinished / 100) / 10);
            // Uses secondaryprogess from the previous tick, since the next line updates it; the +1
            // keeps the first tick from dividing by zero. At 45 s elapsed with up 600, percent is
            // 600 / 501 * 100, about 119.8.
            percent = (float) up / (secondaryprogess + 1) * 100;
            // Elapsed ms divided by 90: 0 at start, 1000 after the full 90000 ms.
            secondaryprogess = (int) ((90000 - millisUntilFinished) / 90);
            // Lowers the bar by one each tick, about 100 per second at the 10 ms interval, while
            // each scoring move adds 5 through gameEngine(1).
            gameEngine(2);

            // Before the first cue, clear the flags that a run cancelled by onPause left set.
            if (millisUntilFinished >= 75000) {
                ff1 = ff2 = ff3 = ff4 = ff5 = fff1 = fff2 = fff3 = false;
            }

            // Voice clips come at 75, 60, 45, 30 and 15 s left, five per game.
            if (ff1 == false && millisUntilFinished < 75000) {
                ff1 = true;
                VoiceTunes();
            }
            if (ff2 == false && millisUntilFinished < 60000) {
                ff2 = true;
                VoiceTunes();
            }
            if (ff3 == false && millisUntilFinished < 45000) {
                ff3 = true;
                VoiceTunes();
            }
            if (ff4 == false && millisUntilFinished < 30000) {
                ff4 = true;
                VoiceTunes();
            }
            if (ff5 == false && millisUntilFinished < 15000) {
                ff5 = true;
                VoiceTunes();
            }
            // Beeps at 3, 2 and 1 s left.
            if (fff1 == false && millisUntilFinished < 3000) {
                fff1 = true;
                soundeffects.play(finalseconds, 1, 1, 1, 0, 1.0f);
            }
            if (fff2 == false && millisUntilFinished < 2000) {
                fff2 = true;
                soundeffects.play(finalseconds, 1, 1, 1, 0, 1.0f);
            }
            if (fff3 == false && millisUntilFinished < 1000) {
                fff3 = true;
                soundeffects.play(finalseconds, 1, 1, 1, 0, 1.0f);
            }
        }

        // Clears the cue flags so the next run starts with none fired, then ends the game.
        @Override
        public void onFinish() {

            ff1 = false;
            ff2 = false;
            ff3 = false;
            ff4 = false;
            ff5 = false;
            ff6 = false;
            ff7 = false;
            ff8 = false;
            ff9 = false;
            fff1 = false;
            fff2 = false;
            fff3 = false;
            Finishgame();

        }

    };

    /**
     * The 3 s count-in before Start: it shows 3, 2, 1 on tv2 and plays the bar's first three drum
     * samples, one per second.
     */
    CountDownTimer cdt2 = new CountDownTimer(3000, 100) {

        boolean ff1, ff2, ff3;

        {
            ff1 = false;
            ff2 = false;
            ff3 = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // ceil turns 2950 ms into 3 and 1950 into 2, so the digit changes on whole seconds.
            tv2.setText("" + (int) Math.ceil(millisUntilFinished / 1000f));
            // Only a run's first tick comes more than 2900 ms before its end: it clears the flags
            // that a run cancelled by onPause left set.
            if (millisUntilFinished > 2900) {
                ff1 = ff2 = ff3 = false;
            }
            // Plays modrhytmarray[0], [1] and [2] once each near 3, 2 and 1 s left; taktart is at
            // least 3, so these indices exist.
            if (ff1 == false && millisUntilFinished < 3000) {
                ff1 = true;
                rhythm.play(modrhytmarray[0], 1, 1, 1, 0, 1);
            }
            if (ff2 == false && millisUntilFinished < 2000) {
                ff2 = true;
                rhythm.play(modrhytmarray[1], 1, 1, 1, 0, 1);
            }
            if (ff3 == false && millisUntilFinished < 1000) {
                ff3 = true;
                rhythm.play(modrhytmarray[2], 1, 1, 1, 0, 1);
            }
        }

        @Override
        public void onFinish() {
            ff1 = false;
            ff2 = false;
            ff3 = false;
            // Flags are reset for the next count-in before the game itself starts.
            Start();
        }

    };

    /**
     * Loads drum file cc(x+1) into the rhythm pool and stores its sample id at rhythmarray[x]; an
     * x outside 0..21 loads nothing.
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
     * Loads note file ss(x+1) into synthy and stores its sample id at syntharray[x]; an x outside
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
     * Fisher-Yates shuffle in place: each position from the end swaps with a random index at or
     * below it, so every order is equally likely. For length 3, i 2 swaps with one of 0..2, then i
     * 1 with one of 0..1.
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

    /**
     * y1 keeps the previous Y reading and y2 the change from it; both start at 0, so the first
     * event compares against 0.
     */
    float y2, y1;

    /**
     * A move counts only when the Y reading changes by more than 4 between two events, and
     * directions must alternate: with activation true a fall such as 9.8 to 4.0 (y2 5.8) scores,
     * and with it false a rise such as 4.0 to 9.8 (y2 -5.8) counts without scoring. Both play a
     * beat.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        y2 = y1 - event.values[1];
        y1 = event.values[1];
        if (y2 > 4f && activation == true) {
            up++;
            total++;
            activation = false;
            gameEngine(1);
            Rhythm(total);
        }
        if (y2 < -4f && activation == false) {
            down++;
            total++;
            activation = true;
            Rhythm(total);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // compiler enforce method, but not used
    }

    /**
     * x 1 is a scoring move and adds 5; x 2 is a timer tick that removes 1 and shows the level. A
     * level past 0 or 100 is clamped on the next tick without showing it then: from 0 a tick gives
     * -1, reset to 0, and the bar keeps its last value.
     */
    public void gameEngine(int x) {

        if (x == 1) {
            y = y + 5;
        }
        if (x == 2) {
            y = y - 1;

            if (y >= 0 && y <= 100) {
                barv.setProgress(y);
            } else {
                if (y >= 100) {
                    y = 100;
                }
                if (y <= 0) {
                    y = 0;
                }
            }
        }
    }

    /**
     * Stores hs as the mode-1 high score when it beats the stored one (0 when none) and adds a
     * new-record line to tv1; a score equal to the record, or 0 on first play, is not stored.
     */
    private void schreibeHighscore(int hs) {

        SharedPreferences pref = getSharedPreferences("GAMETREMORSCORE", MODE_PRIVATE);
        int hst = pref.getInt("HSMODE1", 0);
        if (hst < hs) {
            SharedPreferences.Editor edi = pref.edit();
            edi.putInt("HSMODE1", hs);
            edi.apply();
            // Uses up, the same value Finishgame passed in as hs.
            tv1.setText("Score " + up + "\n New record");
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_state3, menu);
        return true;
    }

    /**
     * The settings item is consumed with no action; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts a game with the count-in.
     */
    public void onClick1State3(View view) {
        PreStart();
    }

    /**
     * Starts a game the same way as onClick1State3.
     */
    public void onClick2State3(View view) {
        PreStart();
    }

    /**
     * Opens State2.
     */
    public void onClick3State3(View view) {
        Intent intent = new Intent(this, State2.class);
        startActivity(intent);
    }

}
