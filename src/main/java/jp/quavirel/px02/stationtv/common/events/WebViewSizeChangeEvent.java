package jp.quavirel.px02.stationtv.common.events;

/**
 * BML画面のサイズの変更指示を行うイベントです。BMLのWebViewに対して拡大や縮小のイベントが発行された際に通知されます。
 */
public final class WebViewSizeChangeEvent extends EventBase<Integer> {

	/**
	 * 自身のインスタンスを生成します。
	 */
	public WebViewSizeChangeEvent() {
	}
}
