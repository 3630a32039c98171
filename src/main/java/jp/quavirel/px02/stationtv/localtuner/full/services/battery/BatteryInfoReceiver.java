/*
 * Keeps the app's view of the battery current and answers threshold checks against it. onReceive
 * turns each battery-changed broadcast into a percentage and a charging flag and stores both in
 * the BatteryInfoManager singleton. It then publishes a BatteryChangeEvent so listeners can read
 * the new values. The manager compares the stored level with thresholds from AppGeneralSetting,
 * and charging overrides them when the setting allows it. setPowerSaveMute uses the same data to
 * mute and unmute audio once per transition.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.battery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import jp.quavirel.px02.stationtv.common.events.BatteryChangeEvent;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.AudioOutputManager;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.NotificationWarningUtility;

/**
 * 電池状態変化を受信します (アプリ側)。
 * チューナーサービス側の BatteryChangeReceiver と同じ判定を、AppGeneralSetting の閾値で行います。
 */
public class BatteryInfoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, leaving the stored state unchanged.
        if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            return;
        }

        // Missing extras give level -1, scale 0 and status 0. With scale 0 the raw level becomes
        // the percent, so -1 passes through. Otherwise, level 45 of scale 200 gives 45*100/200 =
        // 22 after integer division.
        final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);

        // 閾値は % なので、scale があれば % に換算する
        final int percent = (level >= 0 && scale > 0) ? (level * 100 / scale) : level;
        // Only CHARGING counts; a FULL status with the charger still attached is treated as not
        // charging.
        final boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING);
        Logger.v("ACTION_BATTERY_CHANGED level:%d scale:%d status:%d", level, scale, status);

        // Written before the event is published, so listeners that read the manager on that event
        // see the new values.
        BatteryInfoManager.getInstance().setBatteryLevel(percent);
        BatteryInfoManager.getInstance().setBatteryCharging(isCharging);

        // 状態の変化毎にイベント発行
        EventAggregator.getEvent(new BatteryChangeEvent[0]).publish();
    }

    /**
     *  アプリ側に電池状態をもたらす
     */
    public static class BatteryInfoManager {

        /**
         * Created when the class loads, so getInstance needs no locking.
         */
        private static final BatteryInfoManager s_instance = new BatteryInfoManager();

        /** 最初の電池状態を受信するまでは -1 */
        private volatile int mBatteryLevel = -1;
        private volatile boolean mBatteryCharging = false;
        private volatile boolean mBatteryInfoConnected = false;
        /**
         * True only while this manager holds a mute, so muting and unmuting each happen once per
         * transition.
         */
        private boolean mPowerSaveMuted = false;

        public static BatteryInfoManager getInstance() {
            return s_instance;
        }

        private BatteryInfoManager() {
        }

        public int getBatteryLevel() {
            return mBatteryLevel;
        }

        /**
         * Package-private, so only code in this package, such as the receiver, updates the level
         * and charging flag.
         */
        void setBatteryLevel(int level) {
            mBatteryLevel = level;
        }

        void setBatteryCharging(boolean charging) {
            mBatteryCharging = charging;
        }

        public boolean isBatteryInfoConnected() {
            return mBatteryInfoConnected;
        }

        public void setBatteryInfoConnected(boolean connected) {
            mBatteryInfoConnected = connected;
        }

        /**
         * These two return the thresholds themselves, not a decision.
         */
        public int getBatteryLevelForStartApp() {
            return AppGeneralSetting.getInstance().getAppStartBatteryLevelThreshold();
        }

        public int getBatteryLevelForFinishApp() {
            return AppGeneralSetting.getInstance().getAppFinishBatteryLevelThreshold();
        }

        /** 充電中を有効とする設定で充電中なら true */
        private boolean isChargingValid() {
            // Charging overrides the level checks only when the setting allows it. With the
            // setting off, a charging device is judged by level alone.
            return mBatteryCharging && AppGeneralSetting.getInstance().isBatteryChargingIsValid();
        }

        /** アプリ開始時のバッテリーチェック */
        public boolean isBatteryOkForAppStart() {
            // Start checks pass at or above the threshold: level 20 with threshold 20 passes. The
            // initial -1 fails unless charging counts.
            final boolean ret = isChargingValid()
                    || mBatteryLevel >= AppGeneralSetting.getInstance().getAppStartBatteryLevelThreshold();
            Logger.v("isBatteryOkForAppStart ret:" + ret);
            return ret;
        }

        /** 録画開始を実施してOKか評価する */
        public boolean isBatteryOkForRecordStart() {
            final boolean ret = isChargingValid()
                    || mBatteryLevel >= AppGeneralSetting.getInstance().getRecordingStartBatteryLevelThreshold();
            Logger.v("isBatteryOkForRecordStart ret:" + ret);
            return ret;
        }

        /** 電池容量が少ないためアプリ停止するか評価する */
        public boolean isBatteryLowToFinishApp() {
            // Stop checks use strict less-than: with threshold 10, level 10 keeps running and 9
            // stops. The initial -1 counts as low unless charging counts.
            final boolean ret = !isChargingValid()
                    && mBatteryLevel < AppGeneralSetting.getInstance().getAppFinishBatteryLevelThreshold();
            Logger.v("isBatteryLowToFinishApp ret:" + ret);
            return ret;
        }

        /** 電池容量が少ないため録画停止するか評価する */
        public boolean isBatteryLowToFinishRecord() {
            final boolean ret = !isChargingValid()
                    && mBatteryLevel < AppGeneralSetting.getInstance().getRecordingStopBatteryLevelThreshold();
            Logger.v("isBatteryLowToFinishRecord ret:" + ret);
            return ret;
        }

        /**
         * 音声パワーセーブ: 画面が全て見えなくなった時 (isMute true) に電池残量が閾値以下なら音声をミュートして通知し、
         * 画面が再び見えた時 (isMute false) に解除します。
         */
        public void setPowerSaveMute(Activity activity, boolean isMute) {
            final AppGeneralSetting setting = AppGeneralSetting.getInstance();
            // Returns before either branch, so while the setting is off an earlier mute is not
            // lifted either.
            if (!setting.getEnablePowerSaveMute()) {
                return;
            }

            if (isMute) {
                // Muting needs the level at or below the threshold, so threshold 15 mutes at 15
                // but not at 16. An existing mute or valid charging skips it.
                if (mPowerSaveMuted || isChargingValid()
                        || mBatteryLevel > setting.getPowerSaveMuteBatteryLevelThreshold()) {
                    return;
                }
                Logger.i("power save mute on. level:" + mBatteryLevel);
                mPowerSaveMuted = true;
                // The same reason constant is passed when unmuting below.
                AudioOutputManager.getInstance().enableAudio(false, AudioOutputManager.POWER_SAVE_MODE_MUTE);
                // A null message mutes without a notification.
                final String message = setting.getPowerSaveMuteMessage(activity);
                if (message != null) {
                    NotificationWarningUtility.warnPowerSaveModeMute(activity, message);
                }
            } else if (mPowerSaveMuted) {
                Logger.i("power save mute off.");
                // Unmuting checks neither level nor charging; it runs whenever this manager holds
                // the mute.
                mPowerSaveMuted = false;
                AudioOutputManager.getInstance().enableAudio(true, AudioOutputManager.POWER_SAVE_MODE_MUTE);
                NotificationWarningUtility.cancelPowerSaveModeMute(activity);
            }
        }
    }
}
