/*
 * Drives LTSdContentListActivity through its private state by reflection, without a tuner service.
 * Each test creates the launcher, then creates the list activity (create only, no start or
 * resume). It then sets the cursor, the check arrays or the receivers directly, and calls the
 * handlers that a service reply or a system broadcast would reach. The cursors use one fixed list
 * of fourteen columns. The tests cover the detail request code, a card eject, and a delete during
 * which the list shrinks.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.widget.AbsListView;

import java.util.ArrayList;

import jp.quavirel.px02.stationtv.localtuner.full.LTFirstActivity;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LTSdContentListActivityTest {

    @Test
    public void detailOfACheckedRecordingReportsBackToTheList() {
        Robolectric.buildActivity(LTFirstActivity.class).create();
        LTSdContentListActivity list = Robolectric.buildActivity(LTSdContentListActivity.class).create().get();
        // what the tuner's reply to the content request (9010) does, with one recording in the list, checked
        ReflectionHelpers.callInstanceMethod(list, "initView");
        // One row, values in column order: _id 1, programNo 1, durationMsec 60000, titleName "t",
        // programName "p", stationName "s", recordStartTime 0, recordEndTime 60, storageType 0,
        // segmentType 1, filePathName "f", fileSize 1, copyCount 10, isProtected 0.
        MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "programNo", "durationMsec", "titleName", "programName",
                "stationName", "recordStartTime", "recordEndTime", "storageType", "segmentType", "filePathName", "fileSize",
                "copyCount", "isProtected" });
        cursor.addRow(new Object[] { 1, 1, 60000L, "t", "p", "s", 0L, 60L, 0, 1, "f", 1L, 10, 0 });
        ReflectionHelpers.setField(list, "mCursor", cursor);
        // The test uses only entry 0 of this list, marking row position 0 as checked.
        ArrayList<SparseBooleanArray> checks = ReflectionHelpers.getField(list, "mCheckListArray");
        checks.add(new SparseBooleanArray());
        checks.get(0).put(0, true);

        // The listener the list uses for multi-choice mode; calling it with a null mode and a
        // RoboMenuItem of id program_detail takes the same path as tapping the detail action.
        AbsListView.MultiChoiceModeListener actions = ReflectionHelpers.getField(list, "mActionModeListener");
        actions.onActionItemClicked(null, new RoboMenuItem(R.id.program_detail));

        // 100 is the request whose RESULT_OK (a renamed recording) makes the list reload on resume
        assertEquals(100, shadowOf(list).getNextStartedActivityForResult().requestCode);
    }

    @Test
    @Config(instrumentedPackages = "job.sdeject")
    public void ejectingTheCardReachesTheOpenRecordingList() {
        Robolectric.buildActivity(LTFirstActivity.class).create();
        LTSdContentListActivity list = Robolectric.buildActivity(LTSdContentListActivity.class).create().get();
        // the card is ejected while no task of this app is listed as running
        BroadcastReceiver sd = ReflectionHelpers.getField(SdStatusManager.getInstance(list), "mSDCardStateChangeListener");
        sd.onReceive(list, new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///mnt/sdcard")));

        // The open list must have noted the removal.
        assertTrue(ReflectionHelpers.<Boolean>getField(list, "isSdRemoved"));
    }

    @Test
    @Config(instrumentedPackages = "job.sddelete")
    public void deletingTwoRecordingsEndsWhenTheFirstFailsAfterTheListHasShrunk() {
        Robolectric.buildActivity(LTFirstActivity.class).create();
        LTSdContentListActivity list = Robolectric.buildActivity(LTSdContentListActivity.class).create().get();
        ReflectionHelpers.callInstanceMethod(list, "initView");
        String[] columns = { "_id", "programNo", "durationMsec", "titleName", "programName", "stationName", "recordStartTime",
                "recordEndTime", "storageType", "segmentType", "filePathName", "fileSize", "copyCount", "isProtected" };
        // Two rows with _id 1 and 2, both marked as checked below (positions 0 and 1).
        MatrixCursor two = new MatrixCursor(columns);
        two.addRow(new Object[] { 1, 1, 60000L, "a", "p", "s", 0L, 60L, 0, 1, "f", 1L, 10, 0 });
        two.addRow(new Object[] { 2, 2, 60000L, "b", "p", "s", 0L, 60L, 0, 1, "g", 1L, 10, 0 });
        ReflectionHelpers.setField(list, "mCursor", two);
        ArrayList<SparseBooleanArray> checks = ReflectionHelpers.getField(list, "mCheckListArray");
        checks.add(new SparseBooleanArray());
        checks.get(0).put(0, true);
        checks.get(0).put(1, true);
        // Starts an action mode with the list's own listener before startDelete runs.
        list.startActionMode(ReflectionHelpers.<AbsListView.MultiChoiceModeListener>getField(list, "mActionModeListener"));
        ReflectionHelpers.callInstanceMethod(list, "startDelete");

        // the list reloads with one recording left before the first deletion's reply, a failure, arrives
        MatrixCursor one = new MatrixCursor(columns);
        // The shrunk cursor keeps only the row with _id 2.
        one.addRow(new Object[] { 2, 2, 60000L, "b", "p", "s", 0L, 60L, 0, 1, "g", 1L, 10, 0 });
        ReflectionHelpers.setField(list, "mCursor", one);
        // handleMessage receives what 9006 with arg1 1 and arg2 0, while the cursor is already one
        // row shorter than when the deletion started.
        list.handleMessage(Message.obtain(null, 9006, 1, 0));

        // A null mExeList is how the test sees that the deletion run has ended.
        assertNull(ReflectionHelpers.getField(list, "mExeList"));
    }
}
