/*
 * Drives mode 1 in State3, a 90-second swing game, with Host's accelerometer and one-second
 * sounds. Each test starts from a freshly set-up activity. Tests tap Start, let the 3 s count-in
 * run on the main looper, swing, and idle past the clock and the final sound. They then read the
 * score line, the sound pools and the stored HSMODE1 record.
 */
package prisato.gmail.com.wixxen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class State3Test {

    /**
     * Shadows of the MediaPlayers created after setup, in order; the create listener is only set
     * once setup is done.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ActivityController<State3> controller;
    private State3 activity;
    private SharedPreferences scores;

    @Before
    public void launch() {
        Host.prepare();
        controller = Robolectric.buildActivity(State3.class).setup();
        activity = controller.get();
        scores = activity.getSharedPreferences("GAMETREMORSCORE", Context.MODE_PRIVATE);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private int voiceClips() {
        int count = 0;
        for (ShadowMediaPlayer player : players) {
            // A voice clip is a raw resource named s plus exactly three digits; other players,
            // such as mp2's final sound, are not counted.
            if (activity.getResources().getResourceEntryName(player.getSourceResId()).matches("s\\d{3}")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void wholeGameScoresSwingsAndSavesTheRecord() throws Exception {
        assertEquals(1f, activity.findViewById(R.id.sublayout1).getAlpha(), 0f);
        assertEquals("Start", Host.text(activity, R.id.textView2State3));
        for (int id : new int[]{R.id.toggleButton1state3, R.id.toggleButton2state3, R.id.toggleButton3state3}) {
            assertTrue(((ToggleButton) activity.findViewById(id)).isChecked());
        }
        assertEquals("Settings", Host.settingsTitle(activity));

        // Count-in: "3" shows at once and "2" a second later. After 3 s, three full-volume cc
        // beats have played, the listener is on and the clock reads 90.0.
        activity.findViewById(R.id.textView2State3).performClick();
        Host.idle(0);
        assertEquals("3", Host.text(activity, R.id.textView2State3));
        Host.idle(1000);
        assertEquals("2", Host.text(activity, R.id.textView2State3));
        Host.idle(2000);
        assertEquals(3, Host.played(activity.rhythm, "cc", 1f));
        assertTrue(Host.listening(activity));
        assertEquals("90.0", Host.text(activity, R.id.textView1State3));

        // Ten swings fill the bar to 49 and add 20 beats at volume 0.7 or louder to the 3 count-in
        // beats.
        Host.swing(10);
        Host.idle(10);
        assertEquals(49, activity.barv.getProgress());
        assertEquals(3 + 20, Host.played(activity.rhythm, "cc", 0.7f));
        assertTrue(Host.played(activity.synthy, "ss", 1f) > 0);

        // At 90 s the game ends: five voice clips and three finalseconds beeps in all, the
        // listener off, and mp2 playing finalsoundlong. The score and record appear once that
        // sound's 1 s has passed.
        Host.idle(90000);
        assertEquals(5, voiceClips());
        assertEquals(3, shadowOf(activity.soundeffects).getResourcePlaybacks(R.raw.finalseconds).size());
        assertFalse(Host.listening(activity));
        assertEquals(R.raw.finalsoundlong, shadowOf(activity.mp2).getSourceResId());
        assertTrue(activity.mp2.isPlaying());
        Host.idle(Host.SOUND_MS);
        assertEquals("Score 10\n New record", Host.text(activity, R.id.textView1State3));
        assertEquals(10, scores.getInt("HSMODE1", 0));

        assertEquals("Mode 1: 10 Points", Host.menuScore(activity, R.id.textView5State3, R.id.textView3State2));

        // Again: a new game from 0, whose lower score is no record.
        Host.tapAndCountIn(activity, R.id.textView4State3);
        // A game with no swings scores 0, below 10, so the record stays.
        assertTrue(Host.listening(activity));
        Host.idle(90000 + Host.SOUND_MS);
        assertEquals("Score 0", Host.text(activity, R.id.textView1State3));
        assertEquals(10, scores.getInt("HSMODE1", 0));
    }

    @Test
    public void equalScoreIsNoRecord() {
        // A stored 3 matched by three swings is no record: no "New record" and the store keeps 3.
        scores.edit().putInt("HSMODE1", 3).commit();
        Host.tapAndCountIn(activity, R.id.textView2State3);
        Host.swing(3);
        Host.idle(90000 + Host.SOUND_MS);

        assertEquals("Score 3", Host.text(activity, R.id.textView1State3));
        assertEquals(3, scores.getInt("HSMODE1", 0));
    }

    @Test
    public void layersWhoseToggleIsOffStaySilent() throws Exception {
        activity.findViewById(R.id.toggleButton1state3).performClick();
        activity.findViewById(R.id.toggleButton2state3).performClick();
        activity.findViewById(R.id.toggleButton3state3).performClick();
        Host.tapAndCountIn(activity, R.id.textView2State3);
        // Clearing drops the count-in beats, so even the softest game-time sound from any layer
        // would count.
        shadowOf(activity.rhythm).clearPlayed();
        Host.swing(10);
        Host.idle(20000);

        assertEquals(0, Host.played(activity.rhythm, "cc", 0f));
        assertEquals(0, Host.played(activity.synthy, "ss", 0f));
        assertEquals(0, voiceClips());
    }

    @Test
    public void pauseStopsTheGameAndResumeStartsItAgainWithTheCountIn() throws Exception {
        Host.tapAndCountIn(activity, R.id.textView2State3);
        Host.idle(15010);
        assertTrue(activity.mp.isPlaying());
        String time = Host.text(activity, R.id.textView1State3);

        // Paused 15 s into the game, the music and listener stop and the clock freezes for a whole
        // game's worth of time.
        controller.pause();
        Host.idle(90000 + Host.SOUND_MS);

        assertFalse(activity.mp.isPlaying());
        assertFalse(Host.listening(activity));
        assertEquals(time, Host.text(activity, R.id.textView1State3));

        // Back during the game, then again during the count-in: each time the whole count-in.
        controller.resume();
        // Resuming restarts the count-in; pausing again 1.5 s into it still yields a full three
        // beats.
        Host.idle(1500);
        assertEquals(3, Host.countInAfterPauseAndResume(controller, activity.rhythm));
        assertTrue(Host.listening(activity));

        Host.swing(2);
        Host.idle(90000 + Host.SOUND_MS);
        // One clip from before the pause plus five from the restarted game; two swings set a first
        // record.
        assertEquals(1 + 5, voiceClips());
        assertEquals("Score 2\n New record", Host.text(activity, R.id.textView1State3));
    }
}
