package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors;

import android.content.Context;
import android.content.Intent;

/**
 * {@link Intent} を処理するクラスです。
 *
 */
interface IIntentProcessor
{
    /*
     * 抽象メソッド
     */

    /**
     * {@link Intent} の処理を開始します。
     *
     * @param context
     *        {@link Context} オブジェクト。
     * @param intent
     *        処理を行う{@link Intent} オブジェクト。
     */
    void processIntent(final Context context, final Intent intent);

    /**
     * {@link Intent} の処理前に呼び出されます。
     *
     * @param context
     *        {@link Context} オブジェクト。
     */
    void preProcess(final Context context);

    /**
     * {@link Intent} の処理後に呼び出されます。
     *
     * @param context
     *        {@link Context} オブジェクト。
     */
    void postProcess(final Context context);
}
