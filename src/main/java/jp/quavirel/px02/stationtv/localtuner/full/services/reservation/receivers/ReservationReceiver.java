/*
 * Receives reservation broadcasts and does the work on a pool thread, while onReceive blocks until
 * that work ends. Each intent whose action contains the reservation service prefix is forwarded to
 * ReservationService under a short wake lock. Every other intent is handed to
 * IntentContext.processIntent. Exceptions from either path are logged inside the worker and do not
 * propagate out of it.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import jp.quavirel.px02.stationtv.common.ThreadManager;
import jp.quavirel.px02.stationtv.commonLib.android.WakelockHelper;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.commonLib.threading.ISynchronousEvent;
import jp.quavirel.px02.stationtv.commonLib.threading.SynchronousEvent;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.ReservationService;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.exceptions.IntentProcessingException;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors.IntentContext;

/**
 * 予約に関する BroadcastReceiver クラスです。
 */
public final class ReservationReceiver extends BroadcastReceiver
{
    //#################################################################################################
    // メソッド (public)
    //#################################################################################################
    
    /**
     * 予約に関する Intent を受け取ります。
     * @param context コンテキストです。
     * @param intent 予約に関する Intent です。
     */
    @Override
    public final void onReceive(final Context context, final Intent intent)
    {
        // Only the thread running onReceive gets this name; the pool worker that handles the
        // intent keeps its own.
        Thread.currentThread().setName("PT 3200");
        
        // Created unsignalled, so the await at the end blocks until the worker's finally block
        // signals it.
        final SynchronousEvent event = new SynchronousEvent(false, ISynchronousEvent.ResetMode.Auto);
        
        ThreadManager.getService().execute(new Runnable()
        {
            @Override
            public final void run()
            {
                Logger.i("Begin Handling Intent.");
                
                try
                {
                    if (interceptIfNeed(context, intent))
                    {
                        // A forwarded intent is not also processed here; the finally block still
                        // signals, which releases onReceive.
                        return;
                    }
                    
                    IntentContext.processIntent(context, intent);
                }
                catch (IntentProcessingException exception)
                {
                    LoggerRTM.e(exception);
                }
                catch (Exception exception)
                {
                    LoggerRTM.e(exception, "An unexpected exception has occurred.");
                }
                finally
                {
                    // Signalling in finally covers the early return and both catch paths, so
                    // onReceive is released on every path the worker takes.
                    event.signal();
                    
                    Logger.i("End Handling Intent.");
                }
            }
        });
        
        // Blocks the receiving thread until the worker is done; a broadcast's process is only
        // assured to stay alive while onReceive runs, so returning earlier could leave the work
        // unfinished.
        event.await();
    }
    
    //#################################################################################################
    // メソッド (private)
    //#################################################################################################

    /**
     * サービス用の Intent である場合、レシーバーからサービスに転送します。
     * @param context コンテキストです。
     * @param intent 判定する Intent です。
     * @return サービス用の Intent (true), 受け側での処理が必要な Intent (false)。
     */
    @SuppressLint("Wakelock")
    private boolean interceptIfNeed(Context context, Intent intent)
    {
        if (context == null || intent == null)
        {
            Logger.i("interceptIfNeed invalid arguments. %s is null.", context == null ?
                                                                       "context" : "intent");
            
            // A null context or intent counts as not intercepted, so the worker goes on to
            // IntentContext.processIntent with the same arguments.
            return false;
        }
        
        // The test uses contains, so an action that includes this prefix anywhere, not only at its
        // start, is routed to the service.
        if (!intent.getAction().contains("jp.quavirel.px02.stationtv.services.reservation.intent"))
        {
            return false;
        }

        // WakeLock を取得
        WakelockHelper.makeWakeLock(context, PowerManager.PARTIAL_WAKE_LOCK, this.toString())
                      .acquire(2000);

        // サービスに転送
        Logger.i("intercept intent for ReservationService. action:" + intent.getAction());
        
        // The wake lock acquired above has a 2000 ms timeout and keeps the CPU awake while the
        // service is started; setClass and setComponent both point the intent at
        // ReservationService before it is sent.
        intent.setClass(context, ReservationService.class);
        IntentHelper.setComponent(intent, context, ReservationService.class);

        // A failed transfer is only logged and true is still returned, so such an intent is
        // neither delivered to the service nor processed locally.
        if (!ReservationUtility.transfer(context, IReservationConstant.IntentType.SERVICE, intent))
        {
            Logger.i("interceptIfNeed Failed to ReservationUtility.transfer.");
        }

        return true;
    }
}
