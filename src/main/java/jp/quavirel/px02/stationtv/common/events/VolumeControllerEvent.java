package jp.quavirel.px02.stationtv.common.events;

/**
 * ボリューム操作の指示を通知するイベントです。このイベントの通知BodyとしてInteger値が与えられます。
 */
public class VolumeControllerEvent extends EventBase<Integer> {

	/**
	 * 自身を生成します。
	 */
	public VolumeControllerEvent() {
	}
}
