/*
 * Checks State2, the menu screen: its two mode descriptions, the best scores read from the
 * GAMETREMORSCORE preferences, a banner in the ad layout, taps that open the games, and a Settings
 * menu item. Each test sets up a fresh activity through launch().
 */
package prisato.gmail.com.wixxen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class State2Test {

    private State2 launch() {
        return Robolectric.buildActivity(State2.class).setup().get();
    }

    @Test
    public void showsModesStoredScoresAndBanner() {
        // Scores go in before launch, so the screen finds them when it is set up: HSMODE1 42 reads
        // "Mode 1: 42 Points", and HSMODE21 3 with HSMODE22 65 reads "Mode 2: Level 3(65%)".
        RuntimeEnvironment.getApplication().getSharedPreferences("GAMETREMORSCORE", Context.MODE_PRIVATE).edit()
                .putInt("HSMODE1", 42).putInt("HSMODE21", 3).putInt("HSMODE22", 65).commit();
        State2 activity = launch();

        assertEquals(activity.getString(R.string.mode1name) + "\n" + activity.getString(R.string.mode1anleitung),
                Host.text(activity, R.id.textView1State2));
        assertEquals(activity.getString(R.string.mode2name) + "\n" + activity.getString(R.string.mode2anleitung),
                Host.text(activity, R.id.textView2State2));
        assertEquals("Mode 1: 42 Points", Host.text(activity, R.id.textView3State2));
        assertEquals("Mode 2: Level 3(65%)", Host.text(activity, R.id.textView4State2));
        LinearLayout adView = activity.findViewById(R.id.adView);
        assertTrue(adView.getChildAt(0) instanceof AdView);
    }

    @Test
    public void tapsOpenTheModes() {
        State2 activity = launch();

        // Host.started reads the activity started last, so each tap is checked before the next
        // one: text 1 opens State3, text 2 opens State4.
        activity.findViewById(R.id.textView1State2).performClick();
        assertEquals(State3.class.getName(), Host.started(activity));
        activity.findViewById(R.id.textView2State2).performClick();
        assertEquals(State4.class.getName(), Host.started(activity));
    }

    @Test
    public void optionsMenuHasSettings() {
        assertEquals("Settings", Host.settingsTitle(launch()));
    }
}
