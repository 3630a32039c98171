/*
 * Deletes several reservation results at once: it reads a list of row ids from an intent extra and
 * passes it unchanged to LTReservationResultDataAccess.delete.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.LTReservationResultDataAccess;

/**
 * 予約結果の削除操作の処理を提供するクラスです。
 *
 */
final class DeleteReservationResultIntentProcessor
        extends IntentProcessorBase
{
    /*
     * コンストラクタ
     */

    DeleteReservationResultIntentProcessor()
    {
        // NOP
    }

    /*
     * インスタンス・メソッド(IIntentProcessor)
     */

    @Override
    public final void onProcessIntent(final Context context, final Intent intent)
    {
        // The sender must use this exact key. If the extra is missing, getIntegerArrayListExtra
        // returns null, and that null is passed straight to delete.
        final String key = "jp.quavirel.px02.stationtv.services.reservation.intent.extra.ROW_ID_LIST";
        final ArrayList<Integer> rowIds = intent.getIntegerArrayListExtra(key);

        // 複数削除
        LTReservationResultDataAccess.delete(context, rowIds);
    }
}
