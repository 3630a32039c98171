package jp.co.quavirel.px02.AirTunerService.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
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
        bundle.putParcelable(AssignType.class.getSimpleName(), AssignType.RESERVATION_RECORD);

        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle received = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();

        DeviceInfo got = received.getParcelable(DeviceInfo.class.getSimpleName());
        assertEquals("udn", got.GetUDN());
        assertEquals("url", got.GetUrl());
        assertSame(SourceTypeT.SD, got.GetSourceType());
        assertSame(SegmentTypeT.TUNER_FIXED_FULLSEG, got.GetSegmentType());
        assertSame(AssignType.RESERVATION_RECORD, received.getParcelable(AssignType.class.getSimpleName()));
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
}
