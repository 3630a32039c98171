/*
 * Receives battery-change broadcasts and stores the level and charging flag in the process-wide
 * BatteryStateManager singleton, then asks it to notify its one registered callback. The manager's
 * checks compare the stored level with thresholds read from AppSettingLoader. When the charging
 * setting is enabled and the device is charging, each check reports the battery as fine whatever
 * the level. Until the first broadcast the level is -1, so the start checks fail against any
 * threshold of zero or more.
 */
package jp.co.quavirel.px02.AirTunerService.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

/**
 * 電池状態変化を受信します
 *
 */
public class BatteryChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions skip straight to the end log, so stored state is left untouched.
        if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            String strStatus = "";
        	String strPlugged = "";

        	Logger.v("ACTION_BATTERY_CHANGED");
        	// A missing status yields 0, which matches no case below, so strStatus stays empty in
        	// the log.
        	int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
            // The level is passed on as reported, without dividing by scale, so thresholds are
            // compared in the same raw units; a missing extra gives -1.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            int icon_small = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

            switch (status) {
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                strStatus = "unknown";
                break;
            case BatteryManager.BATTERY_STATUS_CHARGING:
                strStatus = "charging";
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                strStatus = "discharging";
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                strStatus = "not charging";
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                strStatus = "full";
                break;
            }
            
            // Only the CHARGING status counts; a plugged-in battery reporting FULL leaves this
            // false, so the charging exemption in the manager's checks does not apply.
            boolean isCharging = false;
            if(status == BatteryManager.BATTERY_STATUS_CHARGING) {
            	isCharging = true;
            }
            
            switch (health) {
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                break;
            }

            // Any other plug type leaves strPlugged empty; it only affects the log.
            switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                strPlugged = "plugged ac";
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                strPlugged = "plugged usb";
                break;
            }
            
            Logger.v("status: " + strStatus + ", plugged: " + strPlugged);
            // Level and charging must be stored before sendBatteryEvent, because the event reads
            // them back from the manager.
            BatteryStateManager.getInstance().setBatteryLevel(level);
            BatteryStateManager.getInstance().setBatteryCharging(isCharging);
            BatteryStateManager.getInstance().sendBatteryEvent();
        }
        
        Logger.v("onReceive() end");
    }

	/**
	 *  外部にバッテリー状態をもたらす
	 *
	 */
	public static class BatteryStateManager
	{
		/**
		 * Created eagerly when the class loads, so getInstance never returns null.
		 */
		private static BatteryStateManager s_instance = new BatteryStateManager();

		private int mBatteryLevel = -1;
		private boolean mBatteryCharging = false;
		/**
		 * Holds at most one listener; a later registration replaces the earlier one.
		 */
		IBatteryLevelChangedCallback mCallback = null;
		/**
		 *  インスタンスの取得
		 *  @return BatteryStateManager
		 */
		public static BatteryStateManager getInstance() {
			return s_instance;
		}
		/**
		 *  コンストラクタ
		 */
		private BatteryStateManager(){
			Logger.v("constructor");
		}
		/**
		 *  電池残量の取得
		 *  @return int
		 */
		public int getBatteryLevel(){
			return mBatteryLevel;
		}
		
		/**
		 *  アプリ開始時の電池残量の取得
		 *  @return int
		 */
		public int getBatteryLevelForStartApp(){
			// Returns the configured start threshold, not a measured level.
			return AppSettingLoader.getInstance().getAppStartBatteryLevelThreshold();
		}
		
		/**
		 *  アプリ終了時の電池残量の取得
		 *  @return int
		 */
		public int getBatteryLevelForFinishApp(){
			// Returns the configured finish threshold, not a measured level.
			return AppSettingLoader.getInstance().getAppFinishBatteryLevelThreshold();
		}
		
		/**
		 *  電池残量の設定
		 *  @param int battery level
		 */
		public void setBatteryLevel( int level ){
			mBatteryLevel = level;
		}
		/**
		 *  電池充電状態の取得
		 *  @return boolean
		 */
		public boolean isBatteryCharging(){
			return mBatteryCharging;
		}
		/**
		 *  電池充電状態の設定
		 *  @param boolean
		 */
		public void setBatteryCharging( boolean charging ){
			mBatteryCharging = charging;
		}
		/**
		 *  アプリ開始時のバッテリーチェック
		 *  @return boolean
		 */
		public boolean isBatteryOkForAppStart() {
			// The comparison is strict: with a threshold of 10, level 9 gives false and level 10
			// gives true.
			boolean ret = true;
			if(AppSettingLoader.getInstance().isBatteryChargingIsValid()) {
				if(mBatteryCharging) {
					Logger.v("isBatteryOkForAppStart OK for Charging");
					return true;
				}
			}
			if ( mBatteryLevel < AppSettingLoader.getInstance().getAppStartBatteryLevelThreshold() ) {
				ret = false;
			}
			Logger.v("isBatteryOkForAppStart ret:" + ret);
			return ret;
		}
		
		/**
		 *  録画開始を実施してOKか評価する
		 *  @return boolean
		 */
		public boolean isBatteryOkForRecordStart() {
			// Same rule as the app-start check but against the recording-start threshold.
			boolean ret = true;
			if(AppSettingLoader.getInstance().isBatteryChargingIsValid()) {
				if(mBatteryCharging) {
					Logger.v("isBatteryOkForRecordStart OK for Charging");
					return true;
				}
			}
			if ( mBatteryLevel < AppSettingLoader.getInstance().getRecordingStartBatteryLevelThreshold() ) {
				ret = false;
			}
			Logger.v("isBatteryOkForRecordStart ret:" + ret);
			return ret;
		}
		
		/**
		 *  電池容量が少ないためアプリ停止するか評価する
		 *  @return boolean
		 */
		public boolean isBatteryLowToFinishApp() {
			// Inverted sense: true means the app should stop; charging with the setting enabled
			// always yields false.
			boolean ret = false;
			if(AppSettingLoader.getInstance().isBatteryChargingIsValid()) {
				if(mBatteryCharging) {
					Logger.v("isBatteryLowToFinishApp OK for Charging");
					return false;
				}
			}
			if ( mBatteryLevel < AppSettingLoader.getInstance().getAppFinishBatteryLevelThreshold() ) {
				ret = true;
			}
			Logger.v("isBatteryLowToFinishApp ret:" + ret);
			return ret;
		}
		
		/**
		 *  電池容量が少ないため録画停止するか評価する
		 *  @return boolean
		 */
		public boolean isBatteryLowToFinishRecord() {
			// True means recording should stop; with a stop threshold of 5, level 4 gives true and
			// level 5 gives false.
			boolean ret = false;
			if(AppSettingLoader.getInstance().isBatteryChargingIsValid()) {
				if(mBatteryCharging) {
					Logger.v("isBatteryLowToFinishRecord OK for Charging");
					return false;
				}
			}
			if ( mBatteryLevel < AppSettingLoader.getInstance().getRecordingStopBatteryLevelThreshold() ) {
				ret = true;
			}
			Logger.v("isBatteryLowToFinishRecord ret:" + ret);
			return ret;
		}
		
		public void sendBatteryEvent() {
			// Unlike the checks, this test is inclusive: with a publish level of 20, level 20
			// notifies and 21 does not. The callback gets the charging flag first, then the level.
			if(mBatteryLevel <= AppSettingLoader.getInstance().getBatteryEventPublishLevel()) {
				Logger.v("sendBatteryEvent Battery level:" + mBatteryLevel + "charging:" + isBatteryCharging());
        		// callback　発行＋＋
				if(mCallback != null) {
					mCallback.batteryLevelChanged(isBatteryCharging() , getBatteryLevel());
				}
			}
		}
		
		/**
		 * Passing null stops further notifications.
		 */
		public void SetBatteryLevelChangedCallback( IBatteryLevelChangedCallback callback ) {
			mCallback = callback;
		}
	}
	
	/**
	 *  電池状態を受け取る機能を提供する
	 *
	 */
	public static interface IBatteryLevelChangedCallback {
		/** 
		 * batteryLevelChanged
		 *  @param boolean charging
		 *  @param int level
		 */
		public void batteryLevelChanged( boolean charging, int level );
	}
}
