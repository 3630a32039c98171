package jp.co.quavirel.px02.AirTunerService.custom;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

//Class for calling custom applications
//　カスタムアプリ呼び出し用クラス
public class ReservationServiceClient {

    /**
     * Hook for initializing the custom app; empty by default.
     * カスタムアプリの初期化処理 （Reservation Serviceの有効化 の場合）
     *
     * @param context Context
     */
    public static void activateReservationService(Context context) {
        // create your activation code here
    }

    /**
     * Hook for starting the alarm manager; empty by default.
     * アラームマネージャ起動処理
     *
     * @param context Context
     * @param timeInMillis Start time
     * @param pIntent PendingIntent
     */
    public static void setAlarm(Context context, long timeInMillis, PendingIntent pIntent){
        // create your alarm code here
    }

    /**
     * Hook for passing the received Intent to the middleware; empty by default.
     * 受け取ったIntentをミドルウェアに通知する
     *
     * @param context Context
     * @param intent Received Intent
     */
    public static void sendServiceViaReceiver(Context context, Intent intent){
        // create your notification code here
    }
}
