/*
 * Checks BatteryInfoReceiver together with BatteryInfoManager: each ACTION_BATTERY_CHANGED
 * broadcast updates the manager's level and charging status, and the manager's two checks compare
 * that level with the app-start and recording-start thresholds from AppGeneralSetting. The
 * receiver is registered by hand, and a BatteryChangeEvent subscriber counts the changes
 * published.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.quavirel.px02.stationtv.common.events.BatteryChangeEvent;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.common.events.EventBase;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.services.battery.BatteryInfoReceiver.BatteryInfoManager;

/** The battery check of the app start and of a recording start, fed as LTFirstActivity registers the receiver. */
@RunWith(RobolectricTestRunner.class)
public class BatteryInfoReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The scale is fixed at 100, so the level is a percentage: level 14 with scale 100 reads as
     * 14. Idling the main looper delivers the broadcast before the asserts run.
     */
    private void battery(int level, int status) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thresholdsRefuseAppStartAndRecordStartAndEachChangeIsPublished() {
        AppGeneralSetting setting = AppGeneralSetting.getInstance();
        // Both thresholds come from the setting; the steps below need recordStart - 1 to be at
        // least appStart, as the second step's assert shows.
        int appStart = setting.getAppStartBatteryLevelThreshold();
        int recordStart = setting.getRecordingStartBatteryLevelThreshold();
        BatteryInfoManager manager = BatteryInfoManager.getInstance();

        AtomicInteger published = new AtomicInteger();
        EventBase.IEventHandler<Void> handler = args -> published.incrementAndGet();
        EventAggregator.getEvent(new BatteryChangeEvent[0]).subscribe(handler);
        // Registered after subscribing, so the first broadcast is already counted.
        app.registerReceiver(new BatteryInfoReceiver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // One below the app-start threshold while discharging: both checks refuse.
        battery(appStart - 1, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals(appStart - 1, manager.getBatteryLevel());
        assertFalse(manager.isBatteryOkForAppStart());
        assertFalse(manager.isBatteryOkForRecordStart());

        // One below the recording threshold: enough to start the app but not to record.
        battery(recordStart - 1, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertTrue(manager.isBatteryOkForAppStart());
        assertFalse(manager.isBatteryOkForRecordStart());

        // At the threshold itself the recording check passes, so the comparison includes the
        // threshold.
        battery(recordStart, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertTrue(manager.isBatteryOkForRecordStart());

        // Charging makes a low battery good enough while the setting counts charging as valid.
        battery(appStart - 1, BatteryManager.BATTERY_STATUS_CHARGING);
        // Whichever way the setting goes, both checks follow it for a level below both thresholds.
        assertEquals(setting.isBatteryChargingIsValid(), manager.isBatteryOkForAppStart());
        assertEquals(setting.isBatteryChargingIsValid(), manager.isBatteryOkForRecordStart());

        // Four broadcasts give four published events, one per change.
        assertEquals(4, published.get());
    }
}
