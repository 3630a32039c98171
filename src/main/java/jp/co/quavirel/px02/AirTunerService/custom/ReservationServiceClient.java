package jp.co.quavirel.px02.AirTunerService.custom;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import jp.quavirel.px02.stationtv.commonLib.android.ServiceLocator;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentFactory;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.receivers.ReservationReceiver;

//Class for calling custom applications
//　カスタムアプリ呼び出し用クラス
public class ReservationServiceClient {

    /**
     * Hands the reservation side back to the app: sends REENTRY through ReservationReceiver, as
     * App.startReservationServiceIfFirstBoot does, so that the reservations are planned again.
     * カスタムアプリの初期化処理 （Reservation Serviceの有効化 の場合）
     *
     * @param context Context
     */
    public static void activateReservationService(Context context) {
        Intent intent = IntentFactory.createReentry(context, IReservationConstant.Transition.DEATH_RECIPIENT);
        ReservationUtility.transfer(context, IReservationConstant.IntentType.SERVICE_VIA_RECEIVER, intent);
    }

    /**
     * Sets pIntent on AlarmManager at timeInMillis (wall clock); it fires even while the device sleeps.
     * The wall time is turned into the elapsed-realtime clock: a change of the clock or time zone makes
     * ReservationReceiver re-plan every reservation (SystemReentry), which sets the alarms again.
     * アラームマネージャ起動処理
     *
     * @param context Context
     * @param timeInMillis Start time
     * @param pIntent PendingIntent
     */
    public static void setAlarm(Context context, long timeInMillis, PendingIntent pIntent){
        AlarmManager alarmManager = ServiceLocator.getAlarmManager(context);
        long triggerAtElapsed = SystemClock.elapsedRealtime() + (timeInMillis - System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtElapsed, pIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtElapsed, pIntent);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtElapsed, pIntent);
        }
    }

    /**
     * Passes the received Intent to the reservation side: delivers it to this app's ReservationReceiver,
     * which forwards it to ReservationService.
     * 受け取ったIntentをミドルウェアに通知する
     *
     * @param context Context
     * @param intent Received Intent
     */
    public static void sendServiceViaReceiver(Context context, Intent intent){
        intent.setClass(context, ReservationReceiver.class);
        ReservationUtility.transfer(context, IReservationConstant.IntentType.SERVICE_VIA_RECEIVER, intent);
    }
}
