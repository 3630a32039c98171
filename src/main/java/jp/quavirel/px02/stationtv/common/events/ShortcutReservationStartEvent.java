package jp.quavirel.px02.stationtv.common.events;

import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationStartInfo;

/**
 * ショートカットからの予約動作を指示するイベントです。ランチャーからのショートカットを押下した際に発行されます。
 * このイベントのBodyとしてショートカット起動時の予約情報が格納された{@link ReservationStartInfo}オブジェクトが与えられます。
 */
public class ShortcutReservationStartEvent extends EventBase<ReservationStartInfo> {

	/**
	 * 自身のインスタンスを生成します。
	 */
	public ShortcutReservationStartEvent() {
	}

}
