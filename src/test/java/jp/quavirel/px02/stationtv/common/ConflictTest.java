/*
 * Exercises Conflict's handling of connect-device results against a tuner service that is really
 * bound under Robolectric. Setup binds the service with a handler that copies every reply into a
 * list and registers for notifications. It then waits for a reply with what 1004 and empties the
 * list, so each test starts with no replies. The tests pass a result code to checkConnectDevice,
 * read the intent it started, and then check whether a reply with what 1003 arrives.
 */
package jp.quavirel.px02.stationtv.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.co.quavirel.px02.AirTunerService.Message.ConnectDeviceResult;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.localtuner.full.LTDeviceConnectionManager;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentFactory;

/** A screen's connection to the tuner that another use holds: the choice offered, and the (forced) retry on yes. */
@RunWith(RobolectricTestRunner.class)
public class ConflictTest {
    /**
     * A plain activity, built fresh before each test; it serves both as context for the service
     * and as the screen the conflict dialog is started from.
     */
    private Activity screen;
    /**
     * Every reply the handle receives, in arrival order; answered() scans it.
     */
    private final List<Message> replies = new ArrayList<>();
    /** Held here: the tuner service manager keeps only a weak reference to it, as to the activities. */
    private HandleManager handle;

    @Before
    public void bindTunerService() throws InterruptedException {
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Message.obtain(msg) stores a copy, because the looper recycles the original once
        // dispatch returns.
        handle = msg -> replies.add(Message.obtain(msg));
        TunerServiceManager.getInstance().setContext(screen);
        TunerServiceManager.getInstance().doBindService(screen, handle, IntentFactory.createTunerService(screen), false);
        // Gives the bind about 300 ms of looper turns before registering for notifications.
        run(300);
        LTDeviceConnectionManager.getInstance().sendRegisterNotifyMessageReceiver(screen);
        // Polls for reply 1004 for at most 50 rounds of 100 ms, about 5 s. If it never comes, the
        // loop simply ends and setup goes on.
        for (int i = 0; i < 50 && !answered(1004); i++) run(100);
        // Clears the list so the replies collected during setup cannot satisfy answered() in a
        // test.
        replies.clear();
    }

    /**
     * Linear scan for any recorded reply with this what; returns false on an empty list.
     */
    private boolean answered(int what) {
        for (Message m : replies) if (m.what == what) return true;
        return false;
    }

    /**
     * Alternates idling the main looper with 50 ms sleeps, so replies posted from other threads
     * get dispatched. For ms = 300 that is six rounds (t = 0, 50, ..., 250) plus the final idle;
     * for ms of 0 or less, only the final idle runs.
     */
    private void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle dispatches anything posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTunerInUseOffersTheSwitchAndYesConnectsAgain() throws InterruptedException {
        // A result that is not a success returns false and starts the dialog screen instead of
        // connecting.
        assertFalse(Conflict.getInstance().checkConnectDevice(screen,
                ConnectDeviceResult.ERROR_ALREADY_USED_CONFIRM.toValue(), ControlInterface.SegmentTypeT.TUNER_FIXED_ONESEG));
        // getNextStartedActivity consumes the queued intent; a second call would return the next
        // one, or null.
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals(ConflictActivity.EXTRA_DATA_DIALOG_SWITCH, ask.getIntExtra(ConflictActivity.EXTRA_DATA_DIALOG, -1));
        assertEquals(R.string.label_conflict_tuner_app_exit_confirm, ask.getIntExtra(ConflictActivity.EXTRA_DATA_ID, -1));

        // Builds the dialog activity from that same intent, so it shows the switch dialog with the
        // exit-confirm text.
        ConflictActivity conflict = Robolectric.buildActivity(ConflictActivity.class, ask).setup().get();
        // Lets the dialog appear before the latest dialog is fetched and its yes button is
        // clicked.
        run(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits up to about 5 s for reply 1003 after the yes click.
        for (int i = 0; i < 50 && !answered(1003); i++) run(100);

        assertTrue(conflict.isFinishing());
        assertTrue(answered(1003));
    }

    @Test
    public void otherFailuresOnlyReportAndASuccessDisarmsTheSwitch() throws InterruptedException {
        // ERROR_INIT gets the error dialog type together with the init-error string, rather than
        // the switch question.
        assertFalse(Conflict.getInstance().checkConnectDevice(screen,
                ConnectDeviceResult.ERROR_INIT.toValue(), ControlInterface.SegmentTypeT.TUNER_FIXED_ONESEG));
        Intent error = shadowOf(screen).getNextStartedActivity();
        assertEquals(ConflictActivity.EXTRA_DATA_DIALOG_ERROR, error.getIntExtra(ConflictActivity.EXTRA_DATA_DIALOG, -1));
        assertEquals(R.string.error_connetc_device_init, error.getIntExtra(ConflictActivity.EXTRA_DATA_ID, -1));

        // ACQUIRED returns true and starts nothing, as the null intent below shows.
        assertTrue(Conflict.getInstance().checkConnectDevice(screen,
                ConnectDeviceResult.ACQUIRED.toValue(), ControlInterface.SegmentTypeT.TUNER_FIXED_ONESEG));
        assertNull(shadowOf(screen).getNextStartedActivity());
        // After the error and then the success, a connect sent here must not produce reply 1003
        // within about one second.
        Conflict.getInstance().sendConnectDevice();
        run(1000);
        assertFalse(answered(1003));
    }
}
