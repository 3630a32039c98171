package jp.quavirel.px02.stationtv.common.events;

import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationStartInfo;

/**
 * 予約の開始を通知するイベントクラスです。
 * このイベントの通知Bodyとして{@link ReservationStartInfo}オブジェクトが与えられます。
 */
public final class ReservationStartEvent extends EventBase<ReservationStartInfo> {

	/**
	 * インスタンスの生成を行います。
	 */
	public ReservationStartEvent() {
	}
}
