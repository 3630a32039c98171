/*
 * Connects a MediaBrowserCompat to BackgroundAudioService inside Robolectric and checks that the
 * connection completes and yields a session token. The connection callback only runs when the main
 * looper is idled, so the test alternates idling and 10 ms sleeps for at most 50 rounds before
 * asserting.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * LTPlayActivity's connection to the background-recording media session (O and later). Robolectric's
 * MediaController does not reach the session, so playback and media buttons are not driven here.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundAudioServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mediaBrowserConnectsAndGetsTheSessionToken() throws InterruptedException {
        // Set from the connection callback and read by the polling loop.
        AtomicBoolean connected = new AtomicBoolean();
        // The root-hints bundle passed last is null.
        MediaBrowserCompat browser = new MediaBrowserCompat(app, new ComponentName(app, BackgroundAudioService.class),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        connected.set(true);
                    }
                }, null);
        browser.connect();
        for (int i = 0; i < 50 && !connected.get(); i++) {
            // The connection result is posted to the main looper and arrives only when the looper
            // runs.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(connected.get());
        // The session token is available once the browser is connected.
        assertNotNull(browser.getSessionToken());
        // Disconnects so the service binding does not outlive the test.
        browser.disconnect();
    }
}
