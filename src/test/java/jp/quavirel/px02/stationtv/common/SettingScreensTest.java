/*
 * Opens each of the six settings activities in turn, after creating the launcher activity once.
 * For each, it checks that the content container holds a BasePreferenceFragment whose preference
 * screen has at least one preference.
 */
package jp.quavirel.px02.stationtv.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.preference.PreferenceScreen;

import jp.quavirel.px02.stationtv.common.preferences.BasePreferenceFragment;
import jp.quavirel.px02.stationtv.localtuner.full.LTFirstActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    @Test
    public void eachSettingsScreenShowsItsPreferences() {
        // the app starts through its launcher; other screens restart it otherwise
        Robolectric.buildActivity(LTFirstActivity.class).create();
        Class<?>[] screens = {
                SettingActivity.class, PreferenceAlarmSettingActivity.class, PreferenceBmlSettingActivity.class,
                PreferenceRecSettingActivity.class, PreferenceRegionSettingActivity.class, PreferenceWebSettingActivity.class };
        for (Class<?> screen : screens) {
            // The array is Class<?>, so each element is cast to an Activity subclass for
            // buildActivity; the cast is unchecked.
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) screen).setup().get();
            // Drains the looper so the fragment transaction is committed before the lookup.
            shadowOf(Looper.getMainLooper()).idle();
            // android.R.id.content is the activity's root content container.
            Fragment fragment = activity.getFragmentManager().findFragmentById(android.R.id.content);
            assertTrue(screen.getSimpleName(), fragment instanceof BasePreferenceFragment);
            PreferenceScreen preferences = ((BasePreferenceFragment) fragment).getPreferenceScreen();
            // A missing preference screen and an empty one both fail, each naming the screen's
            // class.
            assertTrue(screen.getSimpleName(), preferences != null && preferences.getPreferenceCount() > 0);
        }
    }
}
