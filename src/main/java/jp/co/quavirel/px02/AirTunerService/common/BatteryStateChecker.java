/*
 * Offers stateless low-battery tests that take the charging flag and level as arguments instead of
 * reading the manager's stored state.
 */
package jp.co.quavirel.px02.AirTunerService.common;

/*
 * Batteryの状態をチェックして、bool値で返す
 */
public class BatteryStateChecker {
	public static boolean isBatteryLowToStopRecord(boolean charging, int batteryLevel) {
		// Charging exempts only when the charging setting is enabled; otherwise a level strictly
		// below the threshold means stop.
		if(!AppSettingLoader.getInstance().isBatteryChargingIsValid() || !charging) {
			if(batteryLevel < AppSettingLoader.getInstance().getRecordingStopBatteryLevelThreshold()) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isBatteryLowToStopBackgroundRecord(boolean charging, int batteryLevel) {
		if(!AppSettingLoader.getInstance().isBatteryChargingIsValid() || !charging) {
			// Background recording uses the app-finish threshold, so it gives the same result as
			// isBatteryLowToFinishApp.
			if(batteryLevel < AppSettingLoader.getInstance().getAppFinishBatteryLevelThreshold()) {
				return true;
			}
		}
		return false;
	}

	public static boolean isBatteryLowToFinishApp(boolean charging, int batteryLevel) {
		if(!AppSettingLoader.getInstance().isBatteryChargingIsValid() || !charging) {
			if(batteryLevel < AppSettingLoader.getInstance().getAppFinishBatteryLevelThreshold()) {
				return true;
			}
		}
		return false;
	}
}
