/*
 * Tests the app's reservation, result and channel data access against the content provider,
 * filling it through the tuner-side table URIs built from one device UDN. The reservation helper
 * inserts a row with every column ReserveInterface writes, and stored finds that row again through
 * LTReservationDataAccess.select, so each test seeds rows, calls the method under test and asserts
 * on its answer. Times are whole seconds counted from now, so every start and stop below is an
 * offset such as now + 3600. Rows written earlier in a test stay in the provider and shape the
 * later asserts of that same test.
 */
package jp.quavirel.px02.stationtv.localtuner.full.dataAccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.quavirel.px02.AirTunerService.Message.ReservationInfo;
import jp.co.quavirel.px02.AirTunerService.custom.AirTunerDBTable;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.ILTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationResultEntity;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;

/**
 * The app's data access through the content provider: rows as the tuner service writes them (its URIs, the
 * device UDN as prefix) read by the app's data access classes, and the provider's own rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ReservationDataAccessTest {
    /**
     * Every table URI in this class is built from this UDN, so all rows the tests write and read
     * share one set of tables.
     */
    private static final String TUNER_UDN = "uuid:tuner-0001";
    private final Application app = RuntimeEnvironment.getApplication();
    /** The provider is the manifest's, created on first use as on a phone. */
    private final ContentResolver resolver = app.getContentResolver();
    /**
     * Seconds since the epoch, cast to int because the reservation columns and ReservationInfo
     * take int times; it is read once per test instance, so all offsets within a test share the
     * same base.
     */
    private final int now = (int) (System.currentTimeMillis() / 1000);

    /** A reservation row with the columns ReserveInterface writes. */
    public static void reservation(String title, int kind, String channelId, int start, int duration, int repeat) {
        // Fixed zeros fill the columns the tests never vary, so two rows differ only by title,
        // kind, channel, start, duration and repeat.
        ContentValues values = new ContentValues();
        values.put("channelTableID", channelId);
        values.put("eventTableID", 0);
        values.put("title", title);
        values.put("reservationKind", kind);
        values.put("scheduledStartDateTime", start);
        values.put("scheduledDuration", duration);
        values.put("repeatDayOfTheWeek", repeat);
        values.put("totalDesiredRecordCount", 0);
        values.put("remoteNumber", 0);
        values.put("segmentType", 0);
        values.put("tracking", 0);
        // Uses the application's resolver directly rather than the resolver field, because this
        // method is static and has no instance.
        RuntimeEnvironment.getApplication().getContentResolver().insert(AirTunerDBTable.Reservation.GetContentUri(TUNER_UDN), values);
    }

    /**
     * Returns the first reservation whose title matches, or null when none does; the cast expects
     * select to yield LTReservationEntity objects, and a caller that dereferences the result for a
     * missing title fails with NullPointerException.
     */
    public static LTReservationEntity stored(String title) {
        for (ILTReservationEntity e : LTReservationDataAccess.select(RuntimeEnvironment.getApplication())) {
            if (title.equals(e.getTitle())) return (LTReservationEntity) e;
        }
        return null;
    }

    /**
     * Titles of every stored result in select order, used to check which results survived the
     * trimming to the maximum.
     */
    private List<String> resultTitles() {
        List<String> titles = new ArrayList<>();
        for (ILTReservationEntity e : LTReservationResultDataAccess.select(app)) titles.add(e.getTitle());
        return titles;
    }

    @Test
    public void aRecordingCutByATunerStallLeavesAResultThatTheListShowsAndDeletes() {
        // what AirTunerService broadcasts when a command stalls during a reservation recording
        ReservationInfo info = new ReservationInfo(7, "TS.27.7FE0.400", null, 0, "Night Concert", 0, 0, "HIGH",
                now - 600, 3600, 0, 0, 0, 0, 0, 0, 0, "label", "upnp uri", 1, "dir path", 0, 0, false, 0, false);
        // The ReservationInfo extra is keyed by the class's simple name and the station name
        // travels as a separate extra; the asserts below show the result takes its station from
        // that extra, since the info holds none.
        Intent stall = new Intent("jp.quavirel.px02.stationtv.localtuner.TUNER_SERVICE_MONITORING_TIMEOUT");
        stall.putExtra("AirTunerService", 9014);
        stall.putExtra(ReservationInfo.class.getSimpleName(), info);
        stall.putExtra("stationName", "Sample General TV");
        app.sendBroadcast(stall);
        // Broadcast delivery is queued on the main looper; idling it runs the receiver before the
        // results are read, otherwise select would still find an empty table.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one result row comes from the stall, carrying title and start from the info,
        // station from the extra and the recording-problem fail state.
        List<ILTReservationEntity> results = LTReservationResultDataAccess.select(app);
        assertEquals(1, results.size());
        LTReservationResultEntity result = (LTReservationResultEntity) results.get(0);
        assertEquals("Night Concert", result.getTitle());
        assertEquals("Sample General TV", result.getStationName());
        assertEquals(IReservationConstant.FailState.RECORDING_ENCOUNTERED_PROBLEM, result.getFailState());
        assertEquals(now - 600, result.getScheduledStartDateTime());

        // delete takes a list of result ids and returns how many rows it removed, here 1.
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(result.getId());
        assertEquals(1, LTReservationResultDataAccess.delete(app, ids));
        assertTrue(LTReservationResultDataAccess.select(app).isEmpty());
    }

    @Test
    public void resultsBeyondTheMaximumDropTheOldest() {
        // Reads the configured cap from the setting, so the test follows whatever maximum is set.
        int max = AppGeneralSetting.getInstance().getReservationResultMaxEntry();
        // Inserts max + 1 results, r0 through r{max}; with max = 3 that is r0..r3, four inserts,
        // and the oldest, r0, must be the one dropped, leaving r1..r3.
        for (int i = 0; i <= max; i++) {
            LTReservationEntity entity = new LTReservationEntity(i, 1, "MN.2704000001", null, "r" + i, 0, now, 60, 0, 0, "st", 0);
            LTReservationResultDataAccess.insert(app, entity, IReservationConstant.FailState.SUCCEED);
        }
        List<String> titles = resultTitles();
        assertEquals(max, titles.size());
        assertFalse(titles.contains("r0"));
        assertTrue(titles.contains("r1") && titles.contains("r" + max));
    }

    @Test
    public void aReservationIsChainedOnlyToOneOfItsKindStartingWithinASecondOfItsStop() {
        // first runs from now + 3600 for 1800 s, so it stops at now + 5400; a kind 0 reservation
        // starting exactly then does not chain with kind 1.
        reservation("first", 1, "MN.2704000001", now + 3600, 1800, 0);
        reservation("watch right after", 0, "MN.2704000001", now + 5400, 60, 0);
        assertFalse(LTReservationDataAccess.isChained(app, stored("first"), 1));

        // Starts one second after first stops and has the same kind, so first now chains under
        // both arguments asserted below; the new one has nothing after it yet.
        reservation("one second later", 1, "MN.2704000001", now + 5401, 1800, 0);
        assertTrue(LTReservationDataAccess.isChained(app, stored("first"), 1));
        assertTrue(LTReservationDataAccess.isChained(app, stored("first"), 0));
        assertFalse(LTReservationDataAccess.isChained(app, stored("one second later"), 1));

        // one second later stops at now + 5401 + 1800 = now + 7201; this one starts at now + 7203,
        // two seconds after, outside the one-second window, so there is no chain.
        reservation("two seconds later", 1, "MN.2704000001", now + 7203, 60, 0);
        assertFalse(LTReservationDataAccess.isChained(app, stored("one second later"), 1));
    }

    @Test
    public void theNearestReservationSkipsTheExcludedOneAndWeeklyOnesThatHaveEnded() {
        // Its non-zero repeat mask makes it weekly, and it already ended at now - 5400 (start now
        // - 7200 plus 1800); selectNearest must pass over it.
        reservation("weekly ended", 1, "MN.2704000001", now - 7200, 1800, 0x7F);
        reservation("soon", 1, "MN.2704000001", now + 600, 1800, 0);
        reservation("later", 0, "MN.2704000001", now + 3600, 60, 0);

        assertEquals("soon", LTReservationDataAccess.selectNearest(app).getTitle());
        // Excluding soon by its id leaves later, at now + 3600, as the nearest.
        assertEquals("later", LTReservationDataAccess.selectNearest(app, stored("soon").getId()).getTitle());
    }

    @Test
    public void aReservationTakesItsStationNameFromTheScannedChannel() {
        // A scanned channel row whose channelId matches the scanned reservation's channelTableID;
        // the number is stored as the string 011.
        ContentValues channel = new ContentValues();
        channel.put("channelId", "TS.27.7FE0.400");
        channel.put("channelNumber", "011");
        channel.put("stationName", "Sample General TV");
        channel.put("serviceID", 1024);
        resolver.insert(AirTunerDBTable.Channel.GetContentUri(TUNER_UDN), channel);
        reservation("scanned", 1, "TS.27.7FE0.400", now + 600, 1800, 0);
        reservation("physical", 1, "MN.2704000001", now + 600, 1800, 0);

        // The station name comes from the matching channel row, since the reservation row has no
        // station column.
        assertEquals("Sample General TV", stored("scanned").getStationName());
        // The string 011 becomes the int 11 in the result entity.
        assertEquals(11, LTReservationResultEntity.fromReservationEntity(app, stored("scanned"),
                IReservationConstant.FailState.SUCCEED).getChannelNumber());
        // This reservation has no channel row; the number still resolves, and 27 is the value the
        // assert pins.
        assertEquals(27, LTReservationResultEntity.fromReservationEntity(app, stored("physical"),
                IReservationConstant.FailState.SUCCEED).getChannelNumber());
    }

    @Test
    public void deletedChannelsAreOnlyDisabledAndComeBackWhenScannedAgain() {
        Uri channels = AirTunerDBTable.Channel.GetContentUri(TUNER_UDN);
        // Inserting to the transaction suffix opens a transaction on the channel table; its values
        // are empty.
        resolver.insert(Uri.withAppendedPath(channels, "transaction"), new ContentValues());
        ContentValues scanned = new ContentValues();
        scanned.put("channelId", "TS.26.7FE1.408");
        scanned.put("stationName", "Sample Education TV");

        // a scan's rows wait for the commit of its transaction
        resolver.insert(channels, scanned);
        // The uncommitted row is invisible: zero rows even with no selection.
        assertEquals(0, count(channels, null));
        // The commit writes the buffered row, which is then available = 1.
        resolver.insert(Uri.withAppendedPath(channels, "commit"), new ContentValues());
        assertEquals(1, count(channels, "available = 1"));

        // deleting disables scanned rows; scanning again enables the same row
        resolver.delete(channels, null, null);
        // A delete with no selection keeps the row and sets its available flag to 0.
        assertEquals(1, count(channels, "available = 0"));
        resolver.insert(channels, scanned);
        // Inserting the same channelId again updates that row instead of adding a second one:
        // still one row in total, now available again.
        assertEquals(1, count(channels, null));
        assertEquals(1, count(channels, "available = 1"));
        // The channel data access reads the re-enabled row by its channelId, with the name from
        // the rescan.
        assertEquals("Sample Education TV", LTChannelDataAccess.select(app, "TS.26.7FE1.408").getStationName());
    }

    private int count(Uri uri, String selection) {
        // try-with-resources closes the cursor on return; a null selection counts every row,
        // disabled ones included.
        try (Cursor cursor = resolver.query(uri, null, selection, null, null)) {
            return cursor.getCount();
        }
    }
}
