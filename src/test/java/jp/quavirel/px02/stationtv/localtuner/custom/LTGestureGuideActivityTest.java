/*
 * Creates the launcher activity, then sets up LTGestureGuideActivity and checks that the guide
 * stays open and asks for landscape from the sensor.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.pm.ActivityInfo;

import jp.quavirel.px02.stationtv.localtuner.full.LTFirstActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LTGestureGuideActivityTest {

    @Test
    public void guideOpensInLandscape() {
        // the app starts through its launcher; other screens restart it otherwise
        Robolectric.buildActivity(LTFirstActivity.class).create();
        LTGestureGuideActivity activity = Robolectric.buildActivity(LTGestureGuideActivity.class).setup().get();
        // The guide has not closed itself during create, start or resume.
        assertFalse(activity.isFinishing());
        // Sensor landscape allows either landscape direction, but not portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }
}
