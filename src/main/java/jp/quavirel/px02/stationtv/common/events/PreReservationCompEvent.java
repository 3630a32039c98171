package jp.quavirel.px02.stationtv.common.events;

import jp.co.quavirel.px02.AirTunerService.Message.PreReservationReqInfo;

/**
 * 事前予約の完了を通知するイベントです。予約完了以外のメッセージを受け取った場合には、通知されません。
 * このイベントの通知Bodyとして受け取った予約完了情報付きの{@link PreReservationReqInfo}オブジェクトが与えられます。
 */
public class PreReservationCompEvent extends EventBase<PreReservationReqInfo> {

	/**
	 * 自身を生成します。
	 */
	public PreReservationCompEvent() {
	}
}
