package jp.quavirel.px02.stationtv.common.events;

import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationStartInfo;

/**
 * 録画用チャンネルとして，その時点でのライブ視聴チャンネル以外を切り替えるためのイベントクラスです。
 */
public final class ReservationSelectChannelEvent extends EventBase<ReservationStartInfo> {

	/**
	 * インスタンスの生成を行います。
	 */
	public ReservationSelectChannelEvent() {
	}
}
