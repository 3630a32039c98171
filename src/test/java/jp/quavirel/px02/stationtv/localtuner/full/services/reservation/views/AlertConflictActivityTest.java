/*
 * Creates the reservation alert activities directly from IntentFactory's intents and checks what
 * they do with no user input. A recording conflict whose reservation starts three seconds later
 * must finish the alert at once and send the VALIDATE_FOR_EXECUTE broadcast. A watch notified as
 * being prepared, while only another screen of the app is open, must publish one
 * ShortcutReservationStartEvent for that reservation. Each test first creates LTFirstActivity. The
 * second test subscribes before the alert is created and unsubscribes after the main looper idles,
 * so its handler sees only this alert's event.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.common.events.EventBase;
import jp.quavirel.px02.stationtv.common.events.ShortcutReservationStartEvent;
import jp.quavirel.px02.stationtv.localtuner.custom.LTGestureGuideActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTFirstActivity;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.ReservationDataAccessTest;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentFactory;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationStartInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlertConflictActivityTest {

    @Test
    public void conflictShortlyBeforeTheStartIsAnsweredAtOnce() {
        // Only created, not resumed, so the app's first activity exists while the alert runs.
        Robolectric.buildActivity(LTFirstActivity.class).create();
        // a recording reservation that starts in under 5 s: no time is left to ask the user
        int start = (int) (System.currentTimeMillis() / 1000L) + 3;
        LTReservationEntity reservation = new LTReservationEntity(7, 1, "ch", null, "t", 1, start, 60, 0, 1, "s", 0);
        Intent intent = IntentFactory.createAlertConflict(RuntimeEnvironment.getApplication(), 7, false,
                IReservationConstant.Transition.ACTIVITY_ALERT_CONFLICT);
        IntentHelper.setReservation(intent, reservation);

        // Only onCreate runs here, so the decision and the finish must both happen there.
        Activity alert = Robolectric.buildActivity(AlertConflictActivity.class, intent).create().get();

        // Finishing during onCreate means the alert never waits for an answer from the user.
        assertTrue(alert.isFinishing());
        boolean validate = false;
        // Any broadcast the application has sent with the validate action makes the test pass; all
        // other broadcasts are ignored.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            validate |= "jp.quavirel.px02.stationtv.services.reservation.intent.action.VALIDATE_FOR_EXECUTE".equals(sent.getAction());
        }
        assertTrue(validate);
    }

    /**
     * The Config line has Robolectric instrument the job.watchshortcut package for this test.
     */
    @Test
    @Config(instrumentedPackages = "job.watchshortcut")
    public void aWatchStartingWhileTheTvScreenIsClosedAsksTheStartScreenToOpenIt() {
        Robolectric.buildActivity(LTFirstActivity.class).create();
        // the user is on another screen of the app, with no TV screen open
        Robolectric.buildActivity(LTGestureGuideActivity.class).setup();
        // A watch reservation starting a minute from now, read back by its title to get its stored
        // id.
        ReservationDataAccessTest.reservation("Night Concert", IReservationConstant.ReservationType.WATCH.toNumber(), "TS.27.7FE0.400",
                (int) (System.currentTimeMillis() / 1000L) + 60, 600, 0);
        LTReservationEntity watch = ReservationDataAccessTest.stored("Night Concert");
        List<ReservationStartInfo> shortcuts = new ArrayList<>();
        // Collects every start info published while the handler is subscribed.
        EventBase.IEventHandler<ReservationStartInfo> handler = shortcuts::add;
        ShortcutReservationStartEvent event = EventAggregator.getEvent(new ShortcutReservationStartEvent[0]);
        event.subscribe(handler);

        // the tuner service answered the preview with 2: the app is being prepared
        Intent intent = IntentFactory.createAlertWatch(RuntimeEnvironment.getApplication(),
                watch.createStartInfo(RuntimeEnvironment.getApplication(), 2), false, watch.getId(),
                IReservationConstant.Transition.ACTION_NOTIFY_PREPARE_FOR_WATCH, 0L);
        Robolectric.buildActivity(AlertWatchActivity.class, intent).create();
        // Runs what the alert posted to the main looper before the handler is removed.
        shadowOf(Looper.getMainLooper()).idle();
        event.unsubscribe(handler);

        // Exactly one shortcut start, for the stored watch's id.
        assertEquals(1, shortcuts.size());
        assertEquals(watch.getId(), shortcuts.get(0).getReservationId());
    }
}
