/*
 * Exercises ReservationRegister against the running tuner service. Setup binds the service, waits
 * for its answer 1004 to the notify registration, makes a current channel list and installs the
 * register's callback interface. save sets start, stop and weekFlags before calling saveStart,
 * because the handler and onEntry read those fields and editedId only when the service answers.
 * Callbacks are logged as short strings in events, and stored rows are read back through
 * LTReservationDataAccess. Conflicts and errors stop at a dialog, which the tests answer through
 * ShadowDialog.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.quavirel.px02.stationtv.common.EditTextInputFilter;
import jp.quavirel.px02.stationtv.common.HandleManager;
import jp.quavirel.px02.stationtv.common.TunerServiceManager;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.full.LTDeviceConnectionManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationChannelManager;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.LTReservationDataAccess;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.ILTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity;

/**
 * Registering and deleting reservations as the editor and the list do: ReservationRegister's steps answered by the
 * real tuner service (bound as LTFirstActivity binds it, with the stand-in tuner), which stores them through the
 * content provider. The activity here plays the screens' part: it routes the tuner's answers 8015 / 12003 (editor)
 * and 8016 / 8017 (first activity) to ReservationRegister, and enters the edited values on onEntry.
 */
@RunWith(RobolectricTestRunner.class)
public class ReservationRegisterTest {
    private static final String CHANNEL = "MN.2704000001";

    private Activity activity;
    /**
     * Callback outcomes in order, such as "ok true" then "finish 0"; save clears it, so assertions
     * see only the last save.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Every message the handler got, copied with Message.obtain because a dispatched Message can
     * be recycled after handling.
     */
    private final List<Message> replies = new ArrayList<>();
    /**
     * Start and stop of the current save; the handler and onEntry read them when the service
     * answers, not when save runs.
     */
    private Calendar start, stop;
    /** The row the editor was opened for; Integer.MIN_VALUE for a new reservation. */
    private int editedId = Integer.MIN_VALUE;
    /** The editor's repeat choice: flags in the order of the weekdays shown, null for a one-time reservation. */
    private boolean[] weekFlags;
    /**
     * The weekdays in the editor's order; weekFlags has one slot per entry and is indexed by each
     * day's getOrder.
     */
    private final LTReservationEntity.DayOfWeek[] weeks = LTReservationEntity.DayOfWeek.uiSortedValues();
    /** Held here: the tuner service manager keeps only a weak reference to it, as to the activities. */
    private HandleManager screens;

    @Before
    public void bindTunerService() throws InterruptedException {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The counts asserted later assume the reservation table starts empty in every test.
        assertTrue(stored().isEmpty());
        // Logs every reply, then hands 8015, 12003, 8016 and 8017 to the register along with the
        // current editedId, channel, times and flags.
        screens = msg -> {
            replies.add(Message.obtain(msg));
            switch (msg.what) {
                case 8015: ReservationRegister.getReservationRecordIdResult(msg, editedId); break;
                case 12003: ReservationRegister.getSdCardInfoResult(msg, editedId, CHANNEL, start, stop, weekFlags, weeks, false); break;
                case 8016: case 8017: ReservationRegister.afterRegist(msg); break;
                default: break;
            }
        };
        TunerServiceManager.getInstance().setContext(activity);
        // Binding completes on the main looper, so the looper is run before the notify
        // registration is sent.
        TunerServiceManager.getInstance().doBindService(activity, screens, IntentFactory.createTunerService(activity), false);
        run(300);
        LTDeviceConnectionManager.getInstance().sendRegisterNotifyMessageReceiver(activity);
        // Waits at most 5 s (50 rounds of 100 ms) for answer 1004; setup goes on either way once
        // the loop ends.
        for (int i = 0; i < 50 && !answered(1004); i++) run(100);
        // the channel list that a scan leaves
        LTStationChannelManager stations = LTStationChannelManager.getInstance();
        stations.loadList(activity);
        stations.setCurrentListIndex(stations.addEmptyStationList(0, 0, "scan", -1, 0));

        // The register is set up through static calls, so its activity and interface are set again
        // for each test.
        ReservationRegister.setActivity(activity);
        ReservationRegister.setReservationRegisterInterface(new ReservationRegister.ReservationRegisterInterface() {
            @Override public void onCancelEntry() { events.add("cancel"); }
            // The register asks for the edited values here; the same fields as in the handler are
            // passed, so the stored row gets "News", CHANNEL, start and stop.
            @Override public void onEntry() {
                ReservationRegister.entry(null, editedId, "News", CHANNEL, 0, start, stop, weekFlags, weeks, false, 0);
            }
            @Override public void onEntryOK(boolean ok) {
                events.add("ok " + ok);
                // After a successful save, the editor's follow-up check runs with the register's
                // own reservation and segment types.
                if (ok) CustomUtility.checkReservationEdit(activity, ReservationRegister.getReservationType(), ReservationRegister.getSegmentType());
            }
            @Override public void onFinishEntry(Message message) { events.add("finish " + message.arg1); }
        });
    }

    private boolean answered(int what) {
        for (Message m : replies) if (m.what == what) return true;
        return false;
    }

    private void run(long ms) throws InterruptedException {
        // Each 50 ms step idles the main looper and then sleeps so the tuner's thread can work:
        // run(300) is six steps plus a final idle.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves a recording from minutes after now, repeated on the given weekdays, as the editor's save button does. */
    private void save(int fromMinutes, int seconds, LTReservationEntity.DayOfWeek... repeat) throws InterruptedException {
        // No weekdays gives null flags, meaning a one-time reservation; otherwise only the given
        // days' slots are true.
        weekFlags = repeat.length == 0 ? null : new boolean[weeks.length];
        for (LTReservationEntity.DayOfWeek day : repeat) weekFlags[day.getOrder()] = true;
        start = Calendar.getInstance();
        // Milliseconds are dropped so that a start stored in whole seconds can equal
        // start.getTimeInMillis() exactly.
        start.set(Calendar.MILLISECOND, 0);
        start.add(Calendar.MINUTE, fromMinutes);
        stop = (Calendar) start.clone();
        // Example: save(60, 1800) records from 60 to 90 minutes after now.
        stop.add(Calendar.SECOND, seconds);
        events.clear();
        ReservationRegister.saveStart(IReservationConstant.ReservationType.RECORDING, IReservationConstant.SegmentType.ONESEG);
        settle();
    }

    /** Runs until the save has ended or waits for the user. */
    private void settle() throws InterruptedException {
        // Polls for up to 10 s, until the register stops working or a dialog waits for the user;
        // the final 300 ms lets the last callbacks arrive.
        for (int i = 0; i < 100 && ReservationRegister.isWorking() && !dialogShown(); i++) run(100);
        run(300);
    }

    private static boolean dialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    private List<ILTReservationEntity> stored() {
        return LTReservationDataAccess.select(activity);
    }

    private void pressOk() throws InterruptedException {
        assertTrue(dialogShown());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void aSavedRecordingIsStoredByTheTunerServiceAndReplanned() throws InterruptedException {
        // One hour ahead for 30 minutes, on an empty table: nothing to conflict with, so no dialog
        // stops the save.
        save(60, 30 * 60);

        // Exactly onEntryOK(true) then onFinishEntry with arg1 0; a dialog or a cancel would
        // change this list.
        assertEquals("[ok true, finish 0]", events.toString());
        List<ILTReservationEntity> list = stored();
        assertEquals(1, list.size());
        LTReservationEntity entity = (LTReservationEntity) list.get(0);
        assertEquals("News", entity.getTitle());
        assertEquals(CHANNEL, entity.getChannelId());
        assertEquals(IReservationConstant.ReservationType.RECORDING, entity.getReservationKind());
        assertEquals(start.getTimeInMillis(), entity.getScheduledStartDateTimeInMilliseconds());
        assertEquals(stop.getTimeInMillis(), entity.getScheduledStopDateTimeInMilliseconds());
        // the toast and the re-plan of the reservation service
        List<String> started = new ArrayList<>();
        Intent intent;
        // Drains every service start Robolectric recorded, as the action plus the TEXT extra; the
        // re-plan carries no text, hence " null".
        while ((intent = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            started.add(intent.getAction() + " " + intent.getStringExtra(
                    "jp.quavirel.px02.stationtv.services.reservation.intent.extra.TEXT"));
        }
        assertTrue(started.toString(), started.contains(IIntentConstant.ACTION_SHOW_TOAST + " "
                + activity.getString(R.string.toast_inf_registered_reserve)));
        assertTrue(started.toString(), started.contains(IIntentConstant.ACTION_REENTRY + " null"));
    }

    @Test
    public void editingAReservationRewritesItsRowWithoutConflictingWithItself() throws InterruptedException {
        save(60, 30 * 60);
        // From here on, the handler and onEntry pass this row's id, which makes the next save an
        // edit of it.
        editedId = stored().get(0).getId();

        // Minutes 70 to 130 overlap the row's own 60 to 90, but with its id given the row is not
        // counted as a conflict.
        save(70, 60 * 60);

        assertEquals("[ok true, finish 0]", events.toString());
        List<ILTReservationEntity> list = stored();
        assertEquals(1, list.size());
        assertEquals(editedId, list.get(0).getId());
        // getScheduledStartDateTime is in seconds, so the expected start is divided by 1000; the
        // duration 60 * 60 is also in seconds.
        assertEquals(start.getTimeInMillis() / 1000, list.get(0).getScheduledStartDateTime());
        assertEquals(60 * 60, list.get(0).getScheduledDuration());
    }

    @Test
    public void anOverlappingReservationIsReplacedOnlyWhenTheUserAgrees() throws InterruptedException {
        save(60, 30 * 60);
        int first = stored().get(0).getId();

        // 15 minutes into the first one: the conflict dialog, cancelled, keeps the first
        save(75, 30 * 60);
        // Minutes 75 to 105 overlap 60 to 90, so the register stops at the conflict dialog before
        // any callback.
        assertEquals("[]", events.toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button leads to onCancelEntry only, and the first row stays.
        run(500);
        assertEquals("[cancel]", events.toString());
        assertEquals(1, stored().size());

        // the same again, agreed: the first is removed by the tuner service and the second stored
        save(75, 30 * 60);
        // save already cleared events; clearing again keeps only what follows the agreement.
        events.clear();
        pressOk();
        assertEquals("[ok true, finish 0]", events.toString());
        List<ILTReservationEntity> list = stored();
        assertEquals(1, list.size());
        // A new id shows that the first row was deleted and a new one inserted, rather than the
        // first being rewritten.
        assertTrue(list.get(0).getId() != first);
        assertEquals(start.getTimeInMillis() / 1000, list.get(0).getScheduledStartDateTime());
    }

    @Test
    public void reservationsThatOnlyTouchDoNotConflict() throws InterruptedException {
        save(60, 30 * 60);
        // Minutes 60 to 90 and 90 to 120 share only the 90th minute; a stop equal to the next
        // start is not an overlap, so both rows are stored.
        save(90, 30 * 60);
        assertEquals("[ok true, finish 0]", events.toString());
        assertEquals(2, stored().size());
    }

    @Test
    public void aWeeklyRecordingConflictsWithAOneTimeOneOnlyOnItsWeekdays() throws InterruptedException {
        save(24 * 60, 30 * 60);
        Calendar day = (Calendar) start.clone();
        LTReservationEntity.DayOfWeek thatDay = LTReservationEntity.DayOfWeek.valueOf(day);
        day.add(Calendar.DATE, 1);
        // The weekday after the one-time recording's date; thatDay is the recording's own weekday.
        LTReservationEntity.DayOfWeek dayAfter = LTReservationEntity.DayOfWeek.valueOf(day);

        // Weekly on the following weekday at the same time: it never meets the one-time date, so
        // both rows are stored.
        save(24 * 60, 30 * 60, dayAfter);
        assertEquals("[ok true, finish 0]", events.toString());
        assertEquals(2, stored().size());

        // Weekly on the one-time recording's own weekday meets it at the same time, so the
        // conflict dialog waits and nothing is recorded.
        save(24 * 60, 30 * 60, thatDay);
        assertEquals("[]", events.toString());
        assertTrue(dialogShown());
    }

    @Test
    public void aRecordingShorterThanAMinuteIsRefusedWithAnError() throws InterruptedException {
        // 30 seconds is under a minute: the register shows an error dialog, and OK on it gives
        // onEntryOK(false) with no row stored.
        save(60, 30);
        assertEquals("[]", events.toString());
        pressOk();
        assertEquals("[ok false]", events.toString());
        assertTrue(stored().isEmpty());
    }

    /** The editor's title field (at most 40 characters): a full title, selected and typed over, becomes the typed text. */
    @Test
    public void aFullTitleTypedOverInTheEditorBecomesTheTypedText() {
        EditText title = new EditText(activity);
        // The filters as in the editor: a plain length limit of 40 and EditTextInputFilter for 40
        // characters.
        title.setFilters(new InputFilter[] { new InputFilter.LengthFilter(40), new EditTextInputFilter(true, 40) });
        // 4 + 30 + 6 = 40 characters, exactly the limit.
        title.setText("ニュース" + "0123456789".repeat(3) + "012345");
        assertEquals(40, title.length());
        // Replacing all 40 characters with three must not be refused as too long.
        title.getText().replace(0, 40, "ドラマ");
        assertEquals("ドラマ", title.getText().toString());
    }

    /** The keyboard composes a title with a character the field refuses, goes on composing, then finishes: the refused character stays out. */
    @Test
    public void aComposedTitleLosesTheCharactersTheFieldRefuses() {
        EditText title = new EditText(activity);
        title.setFilters(new InputFilter[] { new InputFilter.LengthFilter(40), new EditTextInputFilter(true, 40) });
        InputConnection keyboard = title.onCreateInputConnection(new EditorInfo());
        // The last character of this composing text is one the filter refuses.
        keyboard.setComposingText("ドラマ\u2665", 1);
        // Composing again resends the refused character with the new text; it must still be kept
        // out after finishComposingText.
        keyboard.setComposingText("ドラマ\u2665です", 1);
        keyboard.finishComposingText();
        assertEquals("ドラマです", title.getText().toString());
    }

    @Test
    public void deletingFromTheListRemovesTheReservationThroughTheTunerService() throws InterruptedException {
        save(60, 30 * 60);
        save(120, 30 * 60);
        int id = stored().get(0).getId();
        // Cleared so that the answers checked at the end come from the removal alone.
        replies.clear();

        TunerServiceMessage.sendRemoveReservation(activity, id);
        // Polls for up to 5 s for the row to disappear, then gives the service 300 ms more to send
        // its answers.
        for (int i = 0; i < 50 && LTReservationDataAccess.isExists(activity, id); i++) run(100);
        run(300);

        List<ILTReservationEntity> list = stored();
        assertEquals(1, list.size());
        assertFalse(LTReservationDataAccess.isExists(activity, id));
        // the list's answers: removal done, list changed
        assertTrue(answered(8018) && answered(8004));
    }
}
