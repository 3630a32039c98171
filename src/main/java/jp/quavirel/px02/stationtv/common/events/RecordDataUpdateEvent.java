package jp.quavirel.px02.stationtv.common.events;

/**
 * 録画データの更新を通知するイベントです。録画データ関連（録画完了および削除）で録画データに変更があった場合に通知します。
 */
public final class RecordDataUpdateEvent extends EventBase<Void> {

	/**
	 * 自身のインスタンスを生成します。
	 */
	public RecordDataUpdateEvent() {
	}
}
