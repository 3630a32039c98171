package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.quavirel.px02.AirTunerService.custom.AirTunerDBTable;
import jp.quavirel.px02.stationtv.common.HandleManager;
import jp.quavirel.px02.stationtv.common.TunerServiceManager;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.full.LTDeviceConnectionManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationChannelManager;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.LTReservationDataAccess;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.ILTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.provider.AirTunerContentProvider;

@RunWith(RobolectricTestRunner.class)
public class ReservationRegisterTest {
    private Activity activity;
    private Calendar start, stop;
    private final List<String> events = new ArrayList<>();

    private void runFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void probe() throws Exception {
        Robolectric.setupContentProvider(AirTunerContentProvider.class, AirTunerDBTable.AUTHORITIY);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        HandleManager handle = msg -> {
            System.out.println("RECV " + msg.what + " " + msg.arg1 + " " + msg.arg2);
            switch (msg.what) {
                case 8015: ReservationRegister.getReservationRecordIdResult(msg, Integer.MIN_VALUE); break;
                case 12003: ReservationRegister.getSdCardInfoResult(msg, Integer.MIN_VALUE, "MN.2704000001", start, stop, null, null, false); break;
                case 8016: case 8017: ReservationRegister.afterRegist(msg); break;
                default: break;
            }
        };
        TunerServiceManager.getInstance().setContext(activity);
        TunerServiceManager.getInstance().doBindService(activity, handle, IntentFactory.createTunerService(activity), false);
        runFor(300);
        LTDeviceConnectionManager.getInstance().sendRegisterNotifyMessageReceiver(activity);
        runFor(300);

        LTStationChannelManager stations = LTStationChannelManager.getInstance();
        stations.loadList(activity);
        stations.setCurrentListIndex(stations.addEmptyStationList(0, 0, "scan", -1, 0));
        start = Calendar.getInstance();
        start.add(Calendar.HOUR, 1);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        stop = (Calendar) start.clone();
        stop.add(Calendar.MINUTE, 30);
        ReservationRegister.setActivity(activity);
        ReservationRegister.setReservationRegisterInterface(new ReservationRegister.ReservationRegisterInterface() {
            @Override public void onCancelEntry() { events.add("cancel"); }
            @Override public void onEntry() {
                events.add("entry");
                ReservationRegister.entry(null, Integer.MIN_VALUE, "Evening News", "MN.2704000001", 0, start, stop, null, null, false, 0);
            }
            @Override public void onEntryOK(boolean ok) {
                events.add("ok " + ok);
                if (ok) CustomUtility.checkReservationEdit(activity, ReservationRegister.getReservationType(), ReservationRegister.getSegmentType());
            }
            @Override public void onFinishEntry(Message message) { events.add("finish " + message.arg1); }
        });
        ReservationRegister.saveStart(IReservationConstant.ReservationType.RECORDING, IReservationConstant.SegmentType.ONESEG);
        runFor(2000);
        System.out.println("EVENTS " + events);
        List<ILTReservationEntity> list = LTReservationDataAccess.select(activity);
        System.out.println("LIST " + list);
        Intent i;
        while ((i = shadowOf(activity.getApplication()).getNextStartedService()) != null) System.out.println("SERVICE " + i + " " + i.getExtras());
        for (Intent b : shadowOf(activity.getApplication()).getBroadcastIntents()) System.out.println("BCAST " + b);
        for (ILTReservationEntity e : list) System.out.println(" " + e.getTitle() + " " + e.getScheduledStartDateTime() + " " + e.getScheduledDuration());
    }
}
