package jp.quavirel.px02.stationtv.common.events;

/**
 * WebViewにロードするURLの通知を行うイベントです。BMLからのURL呼び出しが発生した場合に発行されます。
 */
public class WebLoadUrlEvent extends EventBase<String> {

	/**
	 * 自身を生成します。
	 */
	public WebLoadUrlEvent() {
	}
}
