/*
 * Robolectric tests that put message objects through a real Parcel round trip and check what the
 * receiving side reads back. The parcelled helper writes a Bundle to a Parcel and reads it back
 * with this class's loader. This exposes any field a Parcelable omits or reads in a different
 * order than it writes. The last test checks the reply-code lookup of ConnectDeviceResult.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface.SegmentTypeT;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface.SourceTypeT;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceInfoTest {
    /**
     * A connect request's bundle, once really parcelled, gives the service the same device and assign type.
     */
    @Test
    public void connectRequestSurvivesParcelling() {
        DeviceInfo device = new DeviceInfo("url", "udn");
        device.SetSourceType(SourceTypeT.SD);
        device.SetSegmentType(SegmentTypeT.TUNER_FIXED_FULLSEG);
        Bundle bundle = new Bundle();
        bundle.putParcelable(DeviceInfo.class.getSimpleName(), device);
        // AssignType is stored as a Parcelable, so the read-back value is compared by identity
        // with assertSame.
        bundle.putParcelable(AssignType.class.getSimpleName(), AssignType.RESERVATION_RECORD);

        // Without a real parcel the Bundle would return the same objects and prove nothing about
        // the parcel format.
        Bundle received = parcelled(bundle);

        DeviceInfo got = received.getParcelable(DeviceInfo.class.getSimpleName());
        assertEquals("udn", got.GetUDN());
        assertEquals("url", got.GetUrl());
        assertSame(SourceTypeT.SD, got.GetSourceType());
        assertSame(SegmentTypeT.TUNER_FIXED_FULLSEG, got.GetSegmentType());
        assertSame(AssignType.RESERVATION_RECORD, received.getParcelable(AssignType.class.getSimpleName()));
    }

    /**
     * A recording read back from the sdcontent table, once really parcelled, keeps its names and file path.
     */
    @Test
    public void recordingFromTheTableSurvivesParcelling() {
        // MatrixCursor gives a cursor over one in-memory row under these column names.
        MatrixCursor cursor = new MatrixCursor(new String[] { "programNo", "playedFlag", "durationMsec", "resumeMsec",
                "titleName", "programName", "stationName", "recordStartTime", "recordEndTime", "remoteControlID", "storageType",
                "segmentType", "filePathName", "fileSize", "copyCount", "sdProfile", "isProtected" });
        // Non-ASCII names check that strings survive the parcel intact.
        cursor.addRow(new Object[] { 1, 0, 60000L, 0L, "ニュース", "夜のニュース", "テレビ", 0L, 60L, 1, 0, 0, "PRG1.MOI", 1024L, 10, 0, 0 });
        cursor.moveToFirst();
        Bundle bundle = new Bundle();
        bundle.putParcelable(SdProgramInfo.class.getSimpleName(), SdProgramInfo.getSdProgramInfo(cursor));

        Bundle received = parcelled(bundle);

        SdProgramInfo got = received.getParcelable(SdProgramInfo.class.getSimpleName());
        assertEquals("ニュース", got.GetTitleName());
        assertEquals("夜のニュース", got.GetProgramName());
        assertEquals("テレビ", got.GetStationName());
        assertEquals("PRG1.MOI", got.GetFilePathName());
        // Checks a long field as well as the strings.
        assertEquals(60000L, got.GetDurationMsec());
    }

    /**
     * An unlisted reply code reads as UNKNOWN, never as success; 0 is NO_ERROR, as the 1016 handlers
     * (arg1 == 0) expect.
     */
    @Test
    public void unknownConnectResultIsNotSuccess() {
        assertSame(ConnectDeviceResult.UNKNOWN, ConnectDeviceResult.fromValue(12345));
        assertSame(ConnectDeviceResult.NO_ERROR, ConnectDeviceResult.fromValue(0));
    }

    /** The bundle as the other side reads it after a real parcel. */
    private Bundle parcelled(Bundle bundle) {
        // obtain takes a parcel from the shared pool, so it must be recycled after use.
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // Rewinds to the start so reading begins at the written data.
        parcel.setDataPosition(0);
        // The loader is needed to recreate this code's Parcelable classes from the bundle.
        Bundle received = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        return received;
    }
}
