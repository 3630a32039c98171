/*
 * Runs SendLogToEventHub against a local ViewingLogServer, which it reaches through the event-hub
 * URL preference. It checks that only events sent while operation history is on reach the server.
 * awaitEvents polls the server for up to ten seconds; it is package-visible so other tests can
 * call it.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import jp.quavirel.px02.stationtv.commonLib.android.DefaultSharedPreferences;
import jp.quavirel.px02.stationtv.stubs.ViewingLogServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SendLogToEventHubTest {

    private ViewingLogServer mServer;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        // Port 0 asks for any free port, which getPort reads back to build the URL.
        mServer = ViewingLogServer.start(0);
        mContext = RuntimeEnvironment.getApplication();
        // The URL is stored before any send, so every event in the test goes to this server.
        DefaultSharedPreferences.setString(mContext, SendLogToEventHub.KEY_EVENT_HUB_URL,
                "http://127.0.0.1:" + mServer.getPort() + "/events");
    }

    @After
    public void tearDown() {
        // Stopped after each test so its port and threads are released.
        mServer.stop();
    }

    @Test
    public void eventsAreSentOnlyWhileOperationHistoryIsOn() throws Exception {
        // With history off, the activate event is not sent.
        LTSharedPreferences.getInstance().setOperationHistorySetting(mContext, false);
        SendLogToEventHub.sendActivate(mContext, new Intent());
        LTSharedPreferences.getInstance().setOperationHistorySetting(mContext, true);
        // Firmware version and serial number are loaded from an empty intent; the live_stop event
        // must still carry the firmware_version key.
        SendLogToEventHub.loadFirmwareVersionAndSerialNumber(mContext, new Intent());
        SendLogToEventHub.sendLiveStop(mContext);

        // events go out one at a time in order, so the first one to arrive is the one sent after the switch
        List<String> events = awaitEvents(mServer, 1);
        // Exactly one event arrives: the activate sent while history was off never reached the
        // server.
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).contains("\"event\":\"live_stop\""));
        assertTrue(events.get(0), events.get(0).contains("\"firmware_version\""));
    }

    static List<String> awaitEvents(ViewingLogServer server, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Checks every 20 ms until count events have arrived or 10 s have passed. It returns
        // whatever arrived, possibly fewer, so the caller's size assertion reports any shortfall.
        while (server.receivedEvents().size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return server.receivedEvents();
    }
}
