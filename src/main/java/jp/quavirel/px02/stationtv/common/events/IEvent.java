package jp.quavirel.px02.stationtv.common.events;

/**
 * イベントインターフェース<br>
 *
 * Pub/Sub方式のイベント操作を提供するクラスです<br>
 *
 */
interface IEvent
{
	/**
	 * リリースを行います<br>
	 */
	void release();
}
