/*
 * Handles alarm intents for a reservation. onProcessIntent fetches the reservation through
 * ReservationUtility.getOrSelectReservation, chooses the alarm type, and calls the inherited alarm
 * method with the reservation kind and the intent's fail state. When the tuner is created,
 * onTunerCreated first lets the base class do its setup and then adds START and STOP to the
 * tuner's invalid-message set. isUseTunerService returns true to tell the base class that this
 * processor uses the tuner service.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors;

import android.content.Context;
import android.content.Intent;

import java.util.Set;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.AlarmType;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.ReservationType;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.TunerManager;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.TunerManager.TunerMessage;

/**
 * アラーム操作の処理を提供するクラスです。
 *
 */
final class AlarmIntentProcessor
        extends IntentProcessorBase
{
    /*
     * コンストラクタ
     */

    AlarmIntentProcessor()
    {
        // NOP
    }

    /*
     * インスタンス・メソッド
     */

    @Override
    protected final void onTunerCreated(final Context context, final Intent intent, final TunerManager tuner)
    {
        // The base setup runs first, and the two messages are then added in place to the set that
        // getInvalidMessages returns.
        super.onTunerCreated(context, intent, tuner);

        final Set<TunerMessage> invalidMessages = tuner.getInvalidMessages();
        invalidMessages.add(TunerMessage.START);
        invalidMessages.add(TunerMessage.STOP);
    }

    /*
     * インスタンス・メソッド(IIntentProcessor)
     */

    @Override
    public final void onProcessIntent(final Context context, final Intent intent)
    {
        // LTReservationEntity オブジェクトの取得
        final LTReservationEntity ltReservation = ReservationUtility.getOrSelectReservation(context, intent);

        // With no reservation there is nothing to alarm about, so the processor only logs a
        // warning and returns without calling alarm.
        if (ltReservation == null)
        {
            Logger.w("LTReservationEntity Object is null.");

            return;
        }

        // AlarmType の決定
        final ReservationType reservationType = ltReservation.getReservationKind();
        // The intent's alarm type wins unless it is AlarmType.NONE; in that case the type stored
        // on the reservation is used. For example, an intent without a specific type falls back to
        // the entity's alarm type.
        final AlarmType alarmType = IntentHelper.getAlarmType(intent);

        // Alarm の実行
        alarm(context, reservationType,
                AlarmType.NONE.equals(alarmType) ? ltReservation.getAlarmType() : alarmType,
                IntentHelper.getFailState(intent));
    }

    /**
     * Returning true here is what opts this processor into tuner setup, and with it the
     * onTunerCreated hook above.
     */
    @Override
    protected final boolean isUseTunerService()
    {
        return (true);
    }
}
