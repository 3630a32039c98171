/*
 * View processor whose only change is to report ACTION_GGM_DTV_VIEW as its source transition; all
 * other behaviour comes from ViewIntentProcessor.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors;

import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.Transition;

/**
 * {@link Transition#ACTION_GGM_DTV_VIEW}操作の処理を提供するクラスです。
 *
 */
final class GGuideDtvViewIntentProcessor
        extends ViewIntentProcessor
{
    /*
     * コンストラクタ
     */

    GGuideDtvViewIntentProcessor()
    {
        // NOP
    }

    /*
     * インスタンス・メソッド
     */

    @Override
    protected Transition getTransition()
    {
        return (Transition.ACTION_GGM_DTV_VIEW);
    }
}
