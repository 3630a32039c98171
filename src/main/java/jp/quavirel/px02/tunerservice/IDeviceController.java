/*
 * Lists what a per-device component can ask of its owner: the device id and DeviceInfo, a
 * SendMessage path toward the service, the registered notification messengers, two lock objects,
 * and one accessor for each feature interface. BroadcastingInterface relies on GetDeviceId,
 * GetDeviceInfo and SendMessage to post its notifications.
 */
package jp.quavirel.px02.tunerservice;

import android.os.Message;
import android.os.Messenger;

import java.util.HashMap;

import jp.co.quavirel.px02.AirTunerService.Message.DeviceInfo;

/**
 * GetMessageReceiverLock and GetDeviceLock return plain Objects, which callers can use as monitors
 * in synchronized blocks; which work each one guards is up to the implementation.
 */
public interface IDeviceController {

	/**
	 * 接続数を増やす
	 */
	void IncrementConnectdCount();
	/**
	 * 接続数を減らす
	 */
	void DecrementConnectdCount();
	/**
	 * 接続数を取得する
	 */
	int GetConnectedCount();

	/**
	 * デバイスIDを取得する
	 */
	int GetDeviceId();

	/**
	 * デバイス情報を取得する
	 */
	DeviceInfo GetDeviceInfo();

	/**
	 * サービスに対してメッセージを送信する
	 * @see IServiceInterface
	 */
	void SendMessage(Message message);

	/**
	 * 通知登録情報を取得する
	 */
	HashMap<String, Messenger> GetNotifyMessengerList();

	/**
	 * MessageReceiverの排他用ロックオブジェクトを取得する.
	 */
	Object GetMessageReceiverLock();

	/**
	 * ServiceInterfaceへアクセスするためのインターフェースを取得する
	 */
	IServiceInterface GetServiceInterface();

	/**
	 * AirTunerインタフェースを取得する
	 */
	IAirTunerInterface GetAirTunerInterface();

	/**
	 * ローカルチューナーインタフェースを取得する
	 */
	ILocalTunerInterface GetLocalTunerInterface();

	/**
	 * ChannelInterfaceを取得する
	 */
	IChannelInterface GetChannelInterface();

	/**
	 * 番組情報関連インタフェースを取得する
	 */
	ProgramInterface GetProgramInterface();

	/**
	 * チューナー操作関連インタフェースを取得する
	 */
	TunerInterface GetTunerInterface();

	/**
	 * 録画関連インタフェースを取得する
	 */
	RecordInterface GetRecordInterface();

	/**
	 * 再生関連インタフェースを取得する
	 */
	PlayInterface GetPlayInterface();

	/**
	 * 予約情報関連インタフェースを取得する
	 */
	ReserveInterface GetReserveInterface();

	/**
	 * BML関連インタフェースを取得する
	 */
	BmlInterface GetBmlInterface();

	/**
	 * ブロードキャスティングインタフェース
	 */
	BroadcastingInterface GetBroadcastingInterface();

	/**
	 * プレビュー関連インタフェースを取得する
	 */
	PreviewInterface GetPreviewInterface();

	/**
	 * 出力関連インタフェースを取得する
	 */
	OutputInterface GetOutputInterface();

	/**
	 * Device操作用オブジェクトを取得する
	 */
	Object GetDeviceLock();

	/**
	 * サービスへのMessanger
	 */
	Messenger getServiceMessanger();

	/**
	 * サービスのファイナライズする
	 */
	void Finalaize();
}
