/*
 * Robolectric tests for the reservation hand-off. An intent scheduled with
 * ReservationUtility.transfer must fire only when its time comes and start ReservationService with
 * a reentry action. ReservationServiceClient's send and activate calls must each start
 * ReservationService with the given action and extras. Each test drives the main looper and then
 * polls the started-service queue, because the receiver forwards from a worker thread.
 */
package jp.co.quavirel.px02.AirTunerService.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.ReservationService;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentFactory;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;

/** The reservation hooks: timed intents through AlarmManager, and what the tuner hands to the reservation side. */
@RunWith(RobolectricTestRunner.class)
public class ReservationServiceClientTest {
    private static final String PREFIX = "jp.quavirel.px02.stationtv.services.reservation.intent.action.";

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        // Auto-schedule lets alarms fire as the shadow looper clock advances.
        ShadowAlarmManager.setAutoSchedule(true);
        shadowApp = shadowOf(app);
        // Runs pending start-up work before the queue is cleared, so services it starts are not
        // counted by the tests.
        shadowOf(Looper.getMainLooper()).idle();
        shadowApp.clearStartedServices();
    }

    /** ReservationReceiver forwards to ReservationService, from a worker (and maybe one more thread). */
    private Intent awaitStartedService() throws InterruptedException {
        // Polls up to 100 times, 20 ms apart, about 2 seconds, running main-thread tasks each
        // time. A null return makes the caller's next assert fail.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowApp.getNextStartedService();
            if (intent != null) return intent;
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void reservationAheadFiresFromAlarmManagerIntoReservationReceiver() throws Exception {
        Intent reentry = IntentFactory.createReentry(app, IReservationConstant.Transition.APPLICATION);
        // The alarm is set 60 seconds after the current wall clock time.
        ReservationUtility.transfer(app, System.currentTimeMillis() + 60_000L,
                IReservationConstant.IntentType.SERVICE_VIA_RECEIVER, reentry);

        // 55 seconds on, still 5 seconds short of the alarm.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
        // The sleep and second idle give any early forward time to arrive before the check.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("fired before its time", shadowApp.getNextStartedService());

        // Six more seconds brings the clock to 61, past the alarm.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent started = awaitStartedService();
        assertEquals(ReservationService.class.getName(), started.getComponent().getClassName());
        assertEquals(PREFIX + "REENTRY", started.getAction());
    }

    @Test
    public void tunerReportsAndHandBackReachTheReservationService() throws Exception {
        Intent stop = new Intent(PREFIX + "NOTIFY_STOP_RECORDING");
        stop.putExtra("reservation_id", 7);
        stop.putExtra("stop_recording_result", 3);
        // The extras must reach the service unchanged; 7 and 3 are compared below.
        ReservationServiceClient.sendServiceViaReceiver(app, stop);

        Intent started = awaitStartedService();
        assertEquals(ReservationService.class.getName(), started.getComponent().getClassName());
        assertEquals(PREFIX + "NOTIFY_STOP_RECORDING", started.getAction());
        assertEquals(7, started.getIntExtra("reservation_id", -1));
        assertEquals(3, started.getIntExtra("stop_recording_result", -1));

        // Activation takes the same path and arrives as a REENTRY action.
        ReservationServiceClient.activateReservationService(app);
        started = awaitStartedService();
        assertEquals(PREFIX + "REENTRY", started.getAction());
    }
}
