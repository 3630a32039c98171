package jp.quavirel.px02.stationtv.commonLib.android.events;

/**
 * イベントの基底となるインターフェース
 */
interface IEvent {
    /**
     * リソースを解放
     */
    public void release();
}
