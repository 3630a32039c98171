package jp.quavirel.px02.stationtv.common.events;

import android.os.Message;

/**
 * 画面表示系のアプリケーション間メッセージ通知用のイベントクラスです。
 * このイベントクラスは、画面表示系のアプリケーション間通信でエラーチェックが終了した時点で通知されます。
 * {@link Message}をBodyとした通知を行います。
 *
 */
public final class MessageReceivedOnScreenEvent extends EventBase<Message> {

	/**
	 * 画面表示系のアプリケーション間メッセージ通知用のイベントのインスタンスを生成します。
	 */
	public MessageReceivedOnScreenEvent() {
	}

}
