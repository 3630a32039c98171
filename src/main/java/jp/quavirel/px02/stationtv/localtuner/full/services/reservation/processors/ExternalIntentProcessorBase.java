/*
 * Base class for processors that launch another application's activity and block until that launch
 * is reported. transferAppSync prepares the intent (launcher filter, NEW_TASK and CLEAR_TOP flags,
 * receive-while-running flag, transition source). It then schedules the actual transfer on the
 * ThreadManager executor after 100 ms and calls awaitEvent. onHandle calls signalEvent when
 * NOTIFY_APPLICATION_EXTERNAL_BOOT_COMPLETED arrives, which releases that wait. Subclasses only
 * supply getTransition.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.quavirel.px02.stationtv.common.ThreadManager;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.IntentType;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.Transition;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.TunerManager.TunerMessage;

/**
 * 外部アプリケーションの起動を処理する基底クラスです。
 *
 */
abstract class ExternalIntentProcessorBase
        extends IntentProcessorBase
{
    /*
     * コンストラクタ
     */

    /**
     * このコンストラクタは受け継がれることが意図されています。
     */
    ExternalIntentProcessorBase()
    {
        // NOP
    }

    /*
     * インスタンス・メソッド(IntentProcessorBase)
     */

    /**
     * 指定された{@link Intent}を同期モードで{@link Transition}してイベントの発生を待機します。
     *
     * @param context
     *        {@link Context}オブジェクト。
     * @param intent
     *        {@link Intent}オブジェクト。
     * @param transition
     *        起動元の{@link Transition}。
     * @throws NullPointerException
     *         contextがnullの場合、または、 <br>
     *         intentがnullの場合、または、 <br>
     *         transitionがnullの場合。
     */
    protected final void transferAppSync(final Context context, final Intent intent, final Transition transition)
    {
        // All three arguments are checked before the intent is changed or anything is scheduled,
        // so a null argument never leaves a half-prepared launch.
        if (context == null)
        {
            throw new NullPointerException("Context Object is null.");
        }

        if (intent == null)
        {
            throw new NullPointerException("Intent Object is null.");
        }

        if (transition == null)
        {
            throw new NullPointerException("Transition Enum Object is null.");
        }

        // Launcher のインテント・フィルタを追加
        IntentHelper.embodyLauncher(context, intent);

        // Activity タスク・モードの設定
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // バインドの確認対象の有無
        IntentHelper.setReceiveWhileRunning(intent, ReservationUtility.isApplicationActivated());

        // 遷移状態の伝達
        IntentHelper.setTransitionSource(intent, transition);

        // 外部アプリケーションの起動
        final ScheduledExecutorService service = ThreadManager.getService();
        // This runs on the executor thread rather than the caller's thread, because the caller is
        // about to block in awaitEvent.
        final Runnable command = new Runnable()
        {
            @Override
            public final void run()
            {
                IntentType intentType = IntentType.ACTIVITIES;
                // Sent as IntentType.ACTIVITIES, so the external application is started as an
                // activity.
                transfer(context, intentType, intent);
            }
        };

        // 起動を遅延させて実行する
        final long startDelay = 100L;
        // schedule returns at once, so the calling thread goes on to awaitEvent while the launch
        // is still pending 100 ms later.
        final TimeUnit startTimeUnit = TimeUnit.MILLISECONDS;
        service.schedule(command, startDelay, startTimeUnit);

        // イベントの発生を待機
        awaitEvent();
    }

    /*
     * インスタンス・メソッド(TunerListener)
     */

    @Override
    protected void onHandle(final TunerMessage message, final Message handlerMessage)
    {
        // The base class handles the message first; the subclass reacts only to the boot-completed
        // notification.
        super.onHandle(message, handlerMessage);

        switch (message)
        {
            // This notification ends the transferAppSync wait; without it, awaitEvent is not
            // released by this class.
            case NOTIFY_APPLICATION_EXTERNAL_BOOT_COMPLETED:
                // イベントの発生を通知
                signalEvent();

                break;
            // Every other tuner message is left to the base class's handling.
            default:
                // NOP
        }
    }

    /*
     * 抽象メソッド
     */

    /**
     * 起動元の{@link Transition}を取得します。
     *
     * @return 起動元の{@link Transition}。
     */
    protected abstract Transition getTransition();
}
