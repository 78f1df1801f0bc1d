package prisato.gmail.com.wixxen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * What the games need of their host that Robolectric can't know: an accelerometer and the length
 * of each sound (one second). Also the player's swings and the passing of time.
 */
final class Host {

    static final long SOUND_MS = 1000;

    static void prepare() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo((int) SOUND_MS, 0));
        shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Swings the phone down and up, n times: values[1] rises by 10, then falls by 10. */
    static void swing(int n) {
        for (int i = 0; i < n; i++) {
            tilt(10f);
            tilt(0f);
        }
    }

    private static void tilt(float y) {
        Sensor sensor = sensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{0f, y, 0f}).build());
    }

    static boolean listening(SensorEventListener listener) {
        return shadowOf(sensorManager()).hasListener(listener);
    }

    /** Taps the view, then lets the 3 s count-in run. */
    static void tapAndCountIn(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(3000);
    }

    /** The class name of the activity that the given one started last. */
    static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Taps Menu, checks that it starts the menu screen, and returns that screen's given score line. */
    static String menuScore(Activity activity, int menuId, int scoreId) {
        activity.findViewById(menuId).performClick();
        assertEquals(State2.class.getName(), started(activity));
        return text(Robolectric.buildActivity(State2.class).setup().get(), scoreId);
    }

    /** The title of the Settings item in the options menu that the activity inflates. */
    static String settingsTitle(Activity activity) {
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        return menu.findItem(R.id.action_settings).getTitle().toString();
    }

    /** Leaves the screen and comes back, lets 3 s pass, and counts the count-in beats played. */
    static int countInAfterPauseAndResume(ActivityController<?> controller, SoundPool rhythm)
            throws IllegalAccessException {
        controller.pause();
        shadowOf(rhythm).clearPlayed();
        controller.resume();
        idle(3000);
        return played(rhythm, "cc", 1f);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** How often the pool played raw sounds whose names start with prefix, at volume or louder. */
    static int played(SoundPool pool, String prefix, float volume) throws IllegalAccessException {
        ShadowSoundPool shadow = shadowOf(pool);
        int count = 0;
        for (Field field : R.raw.class.getFields()) {
            if (field.getName().startsWith(prefix)) {
                for (ShadowSoundPool.Playback playback : shadow.getResourcePlaybacks(field.getInt(null))) {
                    if (playback.leftVolume >= volume) {
                        count++;
                    }
                }
            }
        }
        return count;
    }
}
