package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.quavirel.px02.AirTunerService.custom.AirTunerDBTable;
import jp.quavirel.px02.stationtv.common.HandleManager;
import jp.quavirel.px02.stationtv.common.TunerServiceManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTDeviceConnectionManager;
import jp.quavirel.px02.stationtv.localtuner.full.provider.AirTunerContentProvider;

@RunWith(RobolectricTestRunner.class)
public class ReservationRegisterTest {
    private final List<Message> received = new ArrayList<>();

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
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HandleManager handle = msg -> { received.add(Message.obtain(msg)); System.out.println("RECV " + msg.what + " " + msg.arg1 + " " + msg.arg2); };
        TunerServiceManager.getInstance().setContext(activity);
        boolean bound = TunerServiceManager.getInstance().doBindService(activity, handle, IntentFactory.createTunerService(activity), false);
        runFor(300);
        System.out.println("BOUND " + bound);
        LTDeviceConnectionManager.getInstance().sendRegisterNotifyMessageReceiver(activity);
        runFor(500);
        jp.quavirel.px02.stationtv.common.TunerServiceMessage.sendGetReservationRecordingId(activity);
        runFor(500);
        System.out.println("MSGS " + received.size());
    }
}
