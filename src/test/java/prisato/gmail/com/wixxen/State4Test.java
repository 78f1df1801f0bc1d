/*
 * Drives mode 2 in State4, a level game of 15-second rounds, each after a 3 s count-in, with
 * Host's accelerometer and one-second sounds. Filling the bar ends a round early with levelup and
 * a new count-in. Running out of time plays gameover2 and, after it ends, shows the level and
 * percent. The record is kept in HSMODE21 (level) and HSMODE22 (percent).
 */
package prisato.gmail.com.wixxen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

@RunWith(RobolectricTestRunner.class)
public class State4Test {

    private ActivityController<State4> controller;
    private State4 activity;
    private SharedPreferences scores;

    @Before
    public void launch() {
        Host.prepare();
        controller = Robolectric.buildActivity(State4.class).setup();
        activity = controller.get();
        scores = activity.getSharedPreferences("GAMETREMORSCORE", Context.MODE_PRIVATE);
    }

    /** Plays one round from the given button: swings, then the time runs out and the sound ends. */
    private String round(int id, int swings) {
        Host.tapAndCountIn(activity, id);
        Host.swing(swings);
        // The 15 s round plus the 1 s game-over sound have to pass before the result line is read.
        Host.idle(15000 + Host.SOUND_MS);
        return Host.text(activity, R.id.textView1State4);
    }

    @Test
    public void wholeGameLevelsUpAndSavesTheRecord() throws Exception {
        assertEquals(1f, activity.findViewById(R.id.sublayout1).getAlpha(), 0f);
        assertEquals("Start", Host.text(activity, R.id.textView2State4));
        assertTrue(((ToggleButton) activity.findViewById(R.id.toggleButton1state4)).isChecked());
        assertTrue(((ToggleButton) activity.findViewById(R.id.toggleButton2state4)).isChecked());
        assertEquals("Settings", Host.settingsTitle(activity));

        activity.findViewById(R.id.textView2State4).performClick();
        Host.idle(0);
        assertEquals("3", Host.text(activity, R.id.textView2State4));
        // After the 3 s count-in: three full cc beats, Level 1, 15.0 on the clock, and the
        // listener on.
        Host.idle(3000);
        assertEquals(3, Host.played(activity.rhythm, "cc", 1f));
        assertEquals("Level 1", Host.text(activity, R.id.textView12State4));
        assertEquals("15.0", Host.text(activity, R.id.textView1State4));
        assertTrue(Host.listening(activity));

        // Twenty swings fill level 1 at once: the listener goes off, levelup sounds once and the
        // count-in restarts at 3.
        Host.swing(20);
        Host.idle(0);
        assertFalse(Host.listening(activity));
        assertEquals(1, shadowOf(activity.soundeffects).getResourcePlaybacks(R.raw.levelup).size());
        assertEquals("3", Host.text(activity, R.id.textView2State4));
        assertTrue(Host.played(activity.synthy, "ss", 1f) > 0);

        Host.idle(3000);
        assertTrue(Host.listening(activity));
        assertEquals("Level 2", Host.text(activity, R.id.textView12State4));
        // Level 2 needs 30 swings, so 15 fill the bar halfway.
        Host.swing(15);
        assertEquals(30, activity.barv.getMax());
        assertEquals(15, activity.barv.getProgress());

        // Time-out plays gameover2; afterwards 15 of 30 reads as 50% and is stored as level 2, 50.
        Host.idle(15000);
        assertFalse(Host.listening(activity));
        assertEquals(R.raw.gameover2, shadowOf(activity.mp).getSourceResId());
        Host.idle(Host.SOUND_MS);
        assertEquals("Level 2(50%)\n New record", Host.text(activity, R.id.textView1State4));
        assertEquals(2, scores.getInt("HSMODE21", 0));
        assertEquals(50, scores.getInt("HSMODE22", 0));

        assertEquals("Mode 2: Level 2(50%)", Host.menuScore(activity, R.id.textView5State4, R.id.textView4State2));

        Host.tapAndCountIn(activity, R.id.textView4State4);
        assertEquals("Level 1", Host.text(activity, R.id.textView12State4));
        assertTrue(Host.listening(activity));
    }

    @Test
    public void recordIsAHigherLevelOrTheSameLevelWithAHigherPercent() {
        // A stored level 1 at 40% is beaten by 10 swings (50%). Then 9 swings (45%) fall short and
        // the 50 stays.
        scores.edit().putInt("HSMODE21", 1).putInt("HSMODE22", 40).commit();
        assertEquals("Level 1(50%)\n New record", round(R.id.textView2State4, 10));
        assertEquals(50, scores.getInt("HSMODE22", 0));

        assertEquals("Level 1(45%)", round(R.id.textView4State4, 9));
        assertEquals(50, scores.getInt("HSMODE22", 0));

        // Against a stored level 2, 19 swings at level 1 (95%) are no record, since the lower
        // level loses whatever the percent.
        scores.edit().putInt("HSMODE21", 2).putInt("HSMODE22", 0).commit();
        assertEquals("Level 1(95%)", round(R.id.textView4State4, 19));
        assertEquals(2, scores.getInt("HSMODE21", 0));
        assertEquals(0, scores.getInt("HSMODE22", 0));
    }

    @Test
    public void roundAfterALateLevelUpStillBeepsThreeTimes() {
        Host.tapAndCountIn(activity, R.id.textView2State4);
        // One finalseconds beep plays before the level-up at 12.5 s; the next 15 s round still
        // adds its three, four in all.
        Host.idle(12500);
        Host.swing(20);
        Host.idle(0);
        assertEquals(1, shadowOf(activity.soundeffects).getResourcePlaybacks(R.raw.finalseconds).size());

        Host.idle(3000 + 15000);
        assertEquals(4, shadowOf(activity.soundeffects).getResourcePlaybacks(R.raw.finalseconds).size());
    }

    @Test
    public void pauseStopsTheGameAndResumeStartsTheRoundAgainAtItsLevel() throws Exception {
        Host.tapAndCountIn(activity, R.id.textView2State4);
        Host.idle(5000);
        String time = Host.text(activity, R.id.textView1State4);

        // Paused 5 s in, the game stops listening, the clock freezes and no game-over player is
        // ever made.
        controller.pause();
        Host.idle(15000 + Host.SOUND_MS);

        assertFalse(Host.listening(activity));
        assertEquals(time, Host.text(activity, R.id.textView1State4));
        assertNull(activity.mp);

        // Back during the round, then again during the next level's count-in.
        controller.resume();
        // Resume replays the count-in at the same level; after the level-up, pausing during level
        // 2's count-in again yields three beats and keeps level 2.
        Host.idle(3000);
        assertTrue(Host.listening(activity));
        Host.swing(20);
        Host.idle(1500);
        assertEquals(3, Host.countInAfterPauseAndResume(controller, activity.rhythm));
        assertEquals("Level 2", Host.text(activity, R.id.textView12State4));
        assertTrue(Host.listening(activity));

        Host.idle(15000 + Host.SOUND_MS);
        // An unswung level 2 reads 0% and is a first record.
        assertEquals("Level 2(0%)\n New record", Host.text(activity, R.id.textView1State4));
    }
}
