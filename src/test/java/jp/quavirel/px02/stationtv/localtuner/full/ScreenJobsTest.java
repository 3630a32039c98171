package jp.quavirel.px02.stationtv.localtuner.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.Message.AssignType;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.common.HandleManager;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.TunerServiceManager;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSdContentListActivity;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.LTReservationDataAccess;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.ILTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.services.battery.BatteryInfoReceiver;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentFactory;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationRegister;
import jp.quavirel.px02.stub.phone.PhoneHost;

/**
 * The screens that the TV screen's menu opens, each driven through the program's own code on a phone of its own
 * (its own @Config gives it its own sandbox). The app starts through its launcher and stops at LTFirstActivity's
 * model check; the test then does LTFirstActivity's part with the tuner service (bind, register, connect the
 * device and the DB) and opens the screens as the screens before them do.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {
    private PhoneHost phone;
    private Activity first;
    private final List<Integer> replies = new ArrayList<>();
    /** Held here: the tuner service manager keeps only a weak reference to it, as to the activities. */
    private final HandleManager starter = this::startup;

    @Before
    public void setUp() {
        phone = new PhoneHost();
        first = phone.launch(2000);
        assertTrue(phone.describe(), first instanceof LTFirstActivity);
    }

    @After
    public void tearDown() {
        phone.shutdown();
    }

    /**
     * LTFirstActivity's steps once the tuner service answers: register and start the service manager, connect the device,
     * connect the DB; later it hands the reservation notices to ReservationRegister and handles an external request itself.
     */
    private void startup(Message msg) {
        replies.add(msg.what);
        switch (msg.what) {
        case 0:
            LTDeviceConnectionManager.getInstance().sendRegisterNotifyMessageReceiver(first);
            break;
        case 1004:
            first.startService(IntentFactory.createServiceManager(first));
            LTDeviceConnectionManager.getInstance().sendConnectDevice(first, ControlInterface.SourceTypeT.LOCAL_TUNER,
                    ControlInterface.SegmentTypeT.TUNER_FIXED_FULLSEG, AssignType.TV_PREVIEW,
                    AirTunerServiceMessageList.Service.ConnectRequest.GET_RESOUCE);
            break;
        case 1003:
            LTDeviceConnectionManager.getInstance().sendConnectDB(first);
            break;
        case 1000:
            LTSharedPreferences.getInstance().setContentProviderUri(first.getApplicationContext(),
                    "content://" + msg.getData().getString("String"));
            break;
        case 8016: case 8017:
            ReservationRegister.afterRegist(msg);
            break;
        case 8023:
            ((LTFirstActivity) first).handleMessage(msg);
            break;
        default:
            break;
        }
    }

    private void connectTuner() {
        // LTFirstActivity watches the battery and reads the saved channel lists first
        first.registerReceiver(new BatteryInfoReceiver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        LTStationChannelManager.getInstance().loadList(first);
        LTStationChannelManager.getInstance().loadLastListIndex();
        LTStationChannelManager.getInstance().loadLastChannelId();
        TunerServiceManager.getInstance().doBindService(first, starter, IntentFactory.createTunerService(first), false);
        for (int i = 0; i < 40 && !replies.contains(1000); i++) phone.run(250);
        assertTrue(replies.toString(), replies.contains(1000));
    }

    private void open(Class<? extends Activity> screen, Intent intent) {
        first.startActivity(intent.setClass(first, screen));
        phone.runUntil(screen, 5000);
        assertTrue(phone.describe(), screen.isInstance(phone.top()));
    }

    /** The channel list editor, opened as the TV screen's channel setting dialog opens it. */
    private void openChannelEditor() {
        open(ChannelSettingChannelEditActivity.class, new Intent().putExtra("intent_name_activity", LTScreenActivity.class.getName()));
        phone.run(2000);
    }

    /** The channel list editor creates a list: scan, save, the TV screen. */
    private LTScreenActivity createChannelList() {
        connectTuner();
        openChannelEditor();
        phone.tapMenu(R.id.channel_edit_create_item);
        phone.runUntil(ChannelListCreationActivity.class, 5000);
        phone.tapListItem(ChannelListCreationActivity.SCAN_TYPE_ALL);
        phone.runUntil(ChannelListCreationResultActivity.class, 10000);
        phone.run(4000);
        phone.tapMenu(R.id.scan_result_save_menu);
        phone.runUntil(LTScreenActivity.class, 10000);
        phone.run(3000);
        assertTrue(phone.describe(), phone.top() instanceof LTScreenActivity);
        return (LTScreenActivity) phone.top();
    }


    @Test
    @Config(instrumentedPackages = "job.channelsetup")
    public void theEditorsNewListIsSavedWithTheScannedStationsAndListed() {
        createChannelList();
        List<LTStationListData> lists = LTStationChannelManager.getInstance().getList();
        assertEquals(1, lists.size());
        List<String> stations = new ArrayList<>();
        for (LTStationChannelData station : lists.get(0).getList()) stations.add(station.getStationName());
        assertTrue(stations.toString(), stations.containsAll(java.util.Arrays.asList("Sample General TV", "Sample Education TV")));
        openChannelEditor();
        assertTrue(phone.texts().toString(), phone.texts().contains(lists.get(0).getListName()));
    }

    /** In the editor's list, the second station is given the first remote number, chosen after the screen turns. */
    @Test
    @Config(instrumentedPackages = "job.channelswap")
    public void aRemoteNumberChosenAfterTheScreenTurnsGoesToTheTappedStation() {
        createChannelList();
        openChannelEditor();
        phone.tapListItem(0);
        phone.runUntil(ChannelListActivity.class, 5000);
        phone.tapListItem(1);
        phone.rotate();
        assertTrue(phone.describe(), phone.tapText("Sample General TV"));
        phone.tapMenu(R.id.scan_result_save_menu);
        phone.runUntil(LTScreenActivity.class, 5000);
        assertEquals("Sample Education TV", LTStationChannelManager.getInstance().getCurrentStationList().get(0).getStationName());
    }

    @Test
    @Config(instrumentedPackages = "job.programlist")
    public void theProgrammeGuideShowsTheCurrentChannelsProgrammesAndOpensOne() {
        LTScreenActivity tv = createChannelList();
        tv.startProgramListActivity();
        phone.runUntil(LTProgramListActivity.class, 5000);
        // the screen asks the tuner service for the schedule 10 s after it opens
        phone.run(12000);
        List<String> texts = phone.texts();
        List<String> shown = new ArrayList<>();
        for (String title : new String[] {"Night Concert", "Morning News", "Day Drama", "Evening Variety"}) {
            if (texts.contains(title)) shown.add(title);
        }
        assertTrue(texts.toString(), !shown.isEmpty() && !texts.contains("Language Course") && !texts.contains("Science Hour"));
        assertTrue(phone.tapText(shown.get(0)));
        phone.runUntil(LTProgramDetailActivity.class, 5000);
        assertTrue(phone.describe(), phone.top() instanceof LTProgramDetailActivity);
        assertTrue(phone.texts().toString(), phone.texts().contains(shown.get(0)));
    }

    @Test
    @Config(instrumentedPackages = "job.play")
    public void aRecordingChosenInTheRecordListPlaysInThePlayer() {
        LTScreenActivity tv = createChannelList();
        TunerJobsTest.record(phone, tv);
        phone.tapMenu(R.id.dtv_record_list_item);
        phone.runUntil(LTSdContentListActivity.class, 5000);
        phone.run(3000);
        String title = phone.texts().get(0);
        phone.tapListItem(0);
        phone.runUntil(LTPlayActivity.class, 5000);
        phone.run(2000);
        assertTrue(phone.describe(), phone.top() instanceof LTPlayActivity && phone.texts().contains(title));
        // once the player's surfaces are all there, the recording plays and its position moves on the seek bar
        assertEquals(State.PLAYING, State.getState());
        SeekBar seekBar = phone.top().findViewById(R.id.seekbar);
        int position = seekBar.getProgress();
        phone.run(3000);
        assertTrue(position + " s", seekBar.getProgress() >= position + 2);
    }

    @Test
    @Config(instrumentedPackages = "job.reservations")
    public void aManualReservationSavedFromTheListIsListed() {
        createChannelList();
        phone.tapMenu(R.id.dtv_reserve_list_item);
        phone.runUntil(LTReservationListActivity.class, 5000);
        phone.tapMenu(R.id.menu_item_new_reserve);
        assertTrue(phone.texts().toString(), phone.tapText(first.getString(R.string.label_reseavation_input_manual)));
        phone.runUntil(LTReservationEditActivity.class, 5000);
        phone.tapMenu(R.id.menu_item_save);
        phone.runUntil(LTReservationListActivity.class, 8000);
        phone.run(1000);
        List<ILTReservationEntity> stored = LTReservationDataAccess.select(first);
        assertEquals(1, stored.size());
        List<String> texts = phone.texts();
        assertTrue(phone.describe(), texts.contains(stored.get(0).getTitle()) && texts.contains("Sample General TV"));
    }

    @Test
    @Config(instrumentedPackages = "job.externallist")
    public void anExternalReservationListRequestEndsWithTheListOnTop() {
        createChannelList();
        // another app asks for the reservation list while the TV screen is on
        first.startActivity(new Intent("ACTION_DTV_RESERVATION_LIST").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        phone.runUntil(LTReservationListActivity.class, 10000);
        phone.run(3000);
        assertTrue(phone.describe(), phone.top() instanceof LTReservationListActivity);
    }
}
