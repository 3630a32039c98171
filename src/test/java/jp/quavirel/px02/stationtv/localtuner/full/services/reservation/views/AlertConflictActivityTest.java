package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.views;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import jp.quavirel.px02.stationtv.localtuner.full.LTFirstActivity;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentFactory;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlertConflictActivityTest {

    @Test
    public void conflictShortlyBeforeTheStartIsAnsweredAtOnce() {
        Robolectric.buildActivity(LTFirstActivity.class).create();
        // a recording reservation that starts in under 5 s: no time is left to ask the user
        int start = (int) (System.currentTimeMillis() / 1000L) + 3;
        LTReservationEntity reservation = new LTReservationEntity(7, 1, "ch", null, "t", 1, start, 60, 0, 1, "s", 0);
        Intent intent = IntentFactory.createAlertConflict(RuntimeEnvironment.getApplication(), 7, false,
                IReservationConstant.Transition.ACTIVITY_ALERT_CONFLICT);
        IntentHelper.setReservation(intent, reservation);

        Activity alert = Robolectric.buildActivity(AlertConflictActivity.class, intent).create().get();

        assertTrue(alert.isFinishing());
        boolean validate = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            validate |= "jp.quavirel.px02.stationtv.services.reservation.intent.action.VALIDATE_FOR_EXECUTE".equals(sent.getAction());
        }
        assertTrue(validate);
    }
}
