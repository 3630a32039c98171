/*
 * Checks ThemeOrientationManager on a bare Robolectric activity. init locks the orientation, and
 * the first clear after it restores the orientation the activity had asked for. Any later clear
 * leaves the current request as it is.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeOrientationManagerTest {

    @Test
    public void orientationHoldsFromCreateUntilTheFirstResumeOnly() {
        // get() without create returns only the instance; no lifecycle step has run.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The orientation request that init saves and the first clear restores.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        ThemeOrientationManager manager = new ThemeOrientationManager();

        manager.init(activity);
        // While init's lock holds, the activity reports LOCKED.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());
        manager.clear();
        // The first clear brings back the sensor-landscape request saved before init.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        // later resumes leave whatever the activity asked for since
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        manager.clear();
        // A second clear neither restores sensor landscape nor locks again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }
}
