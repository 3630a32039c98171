package jp.quavirel.px02.stationtv.common.events;

/**
 * フルセグBML可否表示の通知を行うイベントです。
 * フルセグ画面がフォアグラウンドになった時に発行されます。
 * このイベントの通知Bodyとしてフルセグでの放送対応状況が与えられます。
 */
public class FullsegBmlControllerEvent extends EventBase<Integer> {

	/**
	 * 自身を生成します。
	 */
	public FullsegBmlControllerEvent() {
	}
}
