package jp.quavirel.px02.tunerservice;

import android.os.Message;

/**
 * AirTunerクライアントからのメッセージ受信用のIntarface
 */
public interface IAirTunerInterface {

	/**
	 * AirTunerのトランスコード設定を取得する
	 */
	Message GetAirTunerTranscodeSettings(Message message);

	/**
	 * AirTunerのトランスコード設定を変更する
	 */
	Message SetAirTunerTranscodeSettings(Message message);

	/**
	 * AirTunerの接続状態を取得する
	 */
	Message GetAirTunerConnectionState(Message message);

	/**
	 * AirTunerのWifi情報を取得する
	 */
	Message GetAirTunerWifiInfo(Message message);

	/**
	 * AirTunerのWifi情報を設定する
	 */
	Message SetAirTunerWifiInfo(Message message);

	/**
	 * AirTunerのリセットをする
	 */
	Message ResetAirTuner(Message message);

}
