/*
 * Checks the channel list's viewing points end to end against a ViewingLogServer started for each
 * test, whose address serves both as the event hub and as the ranking host. setUp fills a fresh
 * current list with two stations. One test reports live plays for each station, waits until the
 * server holds them, then builds the channel list view and idles the main looper until points
 * arrive. It checks the ranks and a row's text. The other test stops the server before a
 * ViewingPointApiClient request and expects a failure with no data.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.ViewingPointData;
import jp.quavirel.px02.stationtv.commonLib.android.DefaultSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.custom.IViewingPointClient;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.custom.SendLogToEventHub;
import jp.quavirel.px02.stationtv.localtuner.custom.ViewingPointApiClient;
import jp.quavirel.px02.stationtv.localtuner.custom.rest.rank.ViewingPointApiRestClient;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.stubs.ViewingLogServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The channel list's viewing points: live plays reported through SendLogToEventHub, ranked by the local
 * stand-in, fetched by ViewingPointApiClient and shown in the list's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelListViewingPointTest {

    private ViewingLogServer mServer;
    private Context mContext;
    private LTStationChannelData mStationA;
    private LTStationChannelData mStationB;

    @Before
    public void setUp() throws Exception {
        // The port is read back through getPort below, so both URLs follow whatever port the
        // server took.
        mServer = ViewingLogServer.start(0);
        mContext = RuntimeEnvironment.getApplication();
        String base = "http://127.0.0.1:" + mServer.getPort();
        // Events and ranking requests go to the same server, so the plays reported here are what
        // the ranking is built from.
        DefaultSharedPreferences.setString(mContext, SendLogToEventHub.KEY_EVENT_HUB_URL, base + "/events");
        DefaultSharedPreferences.setString(mContext, ViewingPointApiRestClient.KEY_HOST_URL, base);
        LTSharedPreferences.getInstance().setOperationHistorySetting(mContext, true);
        State.setSegmentState(0);

        LTStationChannelManager manager = LTStationChannelManager.getInstance();
        manager.loadList(mContext);
        // addEmptyStationList returns the new list's index; making it current is what lets
        // setStationData below fill this list.
        manager.setCurrentListIndex(manager.addEmptyStationList(0, 0, "test", -1, 0));
        mStationA = station(0, "TR.A", 1024, "A");
        mStationB = station(1, "TR.B", 1032, "B");
        manager.setStationData(mStationA);
        manager.setStationData(mStationB);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Builds a full-segment station whose channel carries the given id, service id and name,
     * placed at the given remote index.
     */
    private LTStationChannelData station(int remocon, String channelId, int serviceId, String name) {
        LTChannelData channel = new LTChannelData(mContext);
        channel.setChannelData(channelId, 1, name, serviceId, 1, name, "13", 1);
        channel.setRemoconIndex(remocon);
        LTStationChannelData station = new LTStationChannelData();
        station.setFullSegData(channel);
        return station;
    }

    /**
     * The station is made current first, so each of the plays reported counts for it; two calls
     * give that station two plays.
     */
    private void watch(LTStationChannelData station, int times) {
        LTStationChannelManager.getInstance().setCurrentStationData(station, 0);
        for (int i = 0; i < times; i++) {
            SendLogToEventHub.sendLivePlay(mContext, new Intent());
        }
    }

    @Test
    public void listShowsPointsRankedFromTheLivePlaysReported() throws Exception {
        watch(mStationB, 2);
        watch(mStationA, 1);
        // Waits up to 10 s for all three plays (two for B, one for A), since they reach the server
        // apart from this thread.
        long end = System.currentTimeMillis() + 10000;
        while (mServer.receivedEvents().size() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }

        LTSplitChannelListView view = (LTSplitChannelListView) LayoutInflater.from(mContext)
                .inflate(R.layout.view_screen_panel_channel_list_lt, null);
        view.create(true);
        // Points are still unset right after create; the loop idles the main looper so the work
        // posted there can fill them in.
        assertEquals(-1, mStationA.getPoint());
        end = System.currentTimeMillis() + 10000;
        while (mStationA.getPoint() == -1 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // B, with two plays, ranks first with 2 points; A, with one play, ranks second.
        assertEquals(2, mStationB.getPoint());
        assertTrue(mStationB.isRank1st());
        assertEquals(1, mStationA.getPoint());
        assertTrue(mStationA.isRank2nd());
        assertFalse(mStationA.isRank1st());

        ListView list = (ListView) view.findViewById(R.id.listview01);
        // Row 1 is B, the second station added, so it shows B's 2 points.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("2pt", ((TextView) row.findViewById(R.id.point_text)).getText().toString());
    }

    @Test
    public void unreachableRankingServerIsReportedAsAFailure() throws Exception {
        // With the server stopped, the request has nothing to connect to.
        mServer.stop();
        // result starts at -1 so the loop can tell the callback has not run; points starts
        // non-null so assertNull proves the callback passed null.
        final int[] result = { -1 };
        final Object[] points = { "none" };
        new ViewingPointApiClient(new IViewingPointClient.ViewingPointClientCallback() {
            @Override
            public void onCompleteViewingPoint(int viewing_id, List<ViewingPointData> data) {
                result[0] = viewing_id;
                points[0] = data;
            }
        }).request(mContext, null, null, new Integer[] { 1024 });
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == -1 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The callback's first argument carries the ClientResult ordinal, here FAILED's.
        assertEquals(IViewingPointClient.ClientResult.FAILED.ordinal(), result[0]);
        assertNull(points[0]);
    }
}
