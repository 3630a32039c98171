package jp.quavirel.px02.stationtv.localtuner.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.Message.AssignType;
import jp.co.quavirel.px02.AirTunerService.custom.AirTunerDBTable;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.common.HandleManager;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.TunerServiceManager;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.localtuner.custom.LTScreenControllerKeyView;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.battery.BatteryInfoReceiver;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentFactory;
import jp.quavirel.px02.stub.phone.PhoneHost;

/**
 * Each test is a first start on a phone of its own: its own @Config gives it its own Robolectric sandbox,
 * so no static state of an earlier run is left, as after a reboot.
 * The launcher's start stops at LTFirstActivity's model check, as it must on this phone; the tests begin behind
 * it: with LTFirstActivity left on its error screen, they do what it does after the check (bind the real tuner
 * service, register, connect the tuner and the DB), open the screen under test with the intent its opener uses,
 * and drive it through the phone stand-in and the tuner stand-in, which receives what stubs/tuner/onair-sample.txt
 * describes.
 */
@RunWith(RobolectricTestRunner.class)
public class TunerJobsTest {
    PhoneHost phone;
    Activity first;
    private final List<Integer> answers = new ArrayList<>();
    /** Held here: the tuner service manager keeps only a weak reference to it, as to the activities. */
    private HandleManager starter;

    @Before
    public void setUp() {
        phone = new PhoneHost();
        first = phone.launch(500);
        assertTrue(phone.describe(), phone.texts().contains(first.getString(R.string.message_activity_exception_type_error_model)));
        // What LTFirstActivity does after the check, through the same calls and replies: the battery receiver, then the tuner.
        first.registerReceiver(new BatteryInfoReceiver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        starter = msg -> {
            answers.add(msg.what);
            switch (msg.what) {
                case 0: LTDeviceConnectionManager.getInstance().sendRegisterNotifyMessageReceiver(first); break;
                case 1004:
                    // connected for a first scan: an empty channel list gives state 70 and the full segment
                    State.setState(70);
                    LTDeviceConnectionManager.getInstance().sendConnectDevice(first, ControlInterface.SourceTypeT.LOCAL_TUNER,
                            ControlInterface.SegmentTypeT.TUNER_FIXED_FULLSEG, AssignType.TV_PREVIEW,
                            AirTunerServiceMessageList.Service.ConnectRequest.GET_RESOUCE);
                    break;
                case 1003: LTDeviceConnectionManager.getInstance().sendConnectDB(first); break;
                case 1000:
                    LTSharedPreferences.getInstance().setContentProviderUri(first, "content://" + msg.getData().getString("String"));
                    break;
                default: break;
            }
        };
        TunerServiceManager.getInstance().doBindService(first, starter, IntentFactory.createTunerService(first), false);
        phone.runUntil(() -> answers.contains(1000), 5000);
        assertTrue(answers.toString(), answers.contains(1000));
    }

    @After
    public void tearDown() {
        phone.shutdown();
    }

    /** The scan screen, opened as LTFirstActivity opens it on an empty channel list. */
    void openScanScreen() {
        first.startActivity(new Intent(first, ChannelListCreationActivity.class).putExtra("intent_name_activity", first.getLocalClassName()));
        phone.runUntil(ChannelListCreationActivity.class, 5000);
        assertTrue(phone.describe(), phone.top() instanceof ChannelListCreationActivity);
    }

    /** The full scan, and its result. */
    ChannelListCreationResultActivity scan() {
        openScanScreen();
        return scanFromRow(ChannelListCreationActivity.SCAN_TYPE_ALL);
    }

    /** The scan that a row of the scan screen's list starts, and its result. */
    ChannelListCreationResultActivity scanFromRow(int row) {
        phone.tapListItem(row);
        phone.runUntil(ChannelListCreationResultActivity.class, 10000);
        phone.run(4000);
        return (ChannelListCreationResultActivity) phone.top();
    }

    /** The scanned channels are saved, which brings up the TV screen. */
    LTScreenActivity watch() {
        scan();
        return save();
    }

    /** The scan result is saved, which brings up the TV screen. */
    LTScreenActivity save() {
        phone.tapMenu(R.id.scan_result_save_menu);
        phone.runUntil(LTScreenActivity.class, 10000);
        phone.run(3000);
        return (LTScreenActivity) phone.top();
    }

    public static List<String> column(String uri, String column) {
        List<String> out = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(android.net.Uri.parse(uri), null, null, null, null)) {
            while (c != null && c.moveToNext()) out.add(c.getString(c.getColumnIndex(column)));
        }
        return out;
    }


    /** Records from the TV screen's record key for a little over the shortest recording the app keeps, then stops. */
    static void record(PhoneHost phone, LTScreenActivity tv) {
        LTScreenControllerKeyView keys = PhoneHost.find(tv.getWindow().getDecorView(), LTScreenControllerKeyView.class);
        View record = ReflectionHelpers.getField(keys, "keyRecord_");
        record.performClick();
        phone.run(1000);
        assertTrue(phone.texts().toString(), phone.tapText(tv.getResources().getStringArray(R.array.array_record_time_length)[0]));
        phone.run(11000);
        record.performClick();
        phone.run(1000);
        phone.pressPositive();
        phone.run(3000);
    }

    /** The split bar's data tab, then its web tab: the panel's content area has room and its key row is on the screen. */
    @Test
    @Config(instrumentedPackages = "job.panels")
    public void theDataAndWebTabsShowTheirPanelAndKeysOnTheScreen() {
        LTScreenActivity tv = watch();
        View content = tv.findViewById(R.id.content);
        ViewGroup keys = tv.findViewById(R.id.action_key_linearlayout);
        int screen = tv.getWindow().getDecorView().getHeight();
        for (int tab : new int[] {R.id.buttonbml, R.id.buttonweb}) {
            phone.touch(tv.findViewById(tab));
            phone.run(1000);
            // the tab's LTActionKeyView holds a spacer over the key row
            View row = ((ViewGroup) ((ViewGroup) keys.getChildAt(0)).getChildAt(0)).getChildAt(1);
            int[] at = new int[2];
            row.getLocationOnScreen(at);
            String where = "content h=" + content.getHeight() + ", key row y=" + at[1] + " h=" + row.getHeight() + " of " + screen;
            assertTrue(where, content.getHeight() > 0 && row.isShown() && row.getHeight() > 0 && at[1] + row.getHeight() <= screen);
        }
        assertTrue(tv.findViewById(R.id.webview).isShown());
    }

    @Test
    @Config(instrumentedPackages = "job.scan")
    public void scanFindsTheDescribedChannels() {
        scan();
        List<String> texts = phone.texts();
        assertTrue(texts.toString(), texts.contains("Sample General TV"));
        assertTrue(texts.toString(), texts.contains("Sample Education TV"));
    }

    @Test
    @Config(instrumentedPackages = "job.provider")
    public void tunerServiceFillsTheProviderWithTheChannels() {
        scan();
        List<String> names = column(AirTunerDBTable.Channel.CONTENT_URI.toString(), "channelName");
        // the rows of the preset table (src/main/assets/channellist.csv) have no channel name
        names.removeAll(java.util.Collections.singleton(null));
        assertEquals(4, names.size());
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("Sample General", "Sample General 1seg",
                "Sample Education", "Sample Education 1seg")));
    }

    @Test
    @Config(instrumentedPackages = "job.select")
    public void selectingAChannelShowsItOnTheTvScreen() {
        LTScreenActivity tv = watch();
        assertTrue(phone.texts().toString(), phone.texts().contains("Sample General TV"));
        LTScreenControllerKeyView keys = PhoneHost.find(tv.getWindow().getDecorView(), LTScreenControllerKeyView.class);
        ((View) ReflectionHelpers.getField(keys, "keyChUp_")).performClick();
        phone.run(3000);
        assertTrue(phone.texts().toString(), phone.texts().contains("Sample Education TV"));
    }

    /** A selection from a screen not yet bound to the tuner service is not sent, and does not block the next one. */
    @Test
    @Config(instrumentedPackages = "job.selectunsent")
    public void aSelectionThatWasNotSentDoesNotBlockTheNext() {
        Activity unbound = Robolectric.buildActivity(Activity.class).create().get();
        assertFalse(TunerServiceMessage.sendSelectChannel(unbound, "1"));
        assertTrue(TunerServiceMessage.sendSelectChannel(first, "1"));
    }

    @Test
    @Config(instrumentedPackages = "job.record")
    public void aRecordingListsWhatWasRecorded() {
        LTScreenActivity tv = watch();
        List<String> onScreen = phone.texts();
        record(phone, tv);
        List<String> titles = column(AirTunerDBTable.SdContent.CONTENT_URI.toString(), "titleName");
        assertEquals(titles.toString(), 1, titles.size());
        assertTrue(onScreen + " " + titles, onScreen.contains(titles.get(0)));
        assertEquals(java.util.Collections.singletonList("Sample General TV"), column(AirTunerDBTable.SdContent.CONTENT_URI.toString(), "stationName"));
    }
}
