package jp.quavirel.px02.tunerservice;

import android.os.Message;
import android.os.Messenger;

import java.util.EnumSet;
import java.util.HashMap;

import jp.co.quavirel.px02.AirTunerService.Message.TunerStateManager;

/**
 * AirTunerクライアントからのメッセージ受信用のIntarface
 */
public interface IServiceInterface {
	/**
	 * Dongleを接続する
	 */
	Message ConnectDevice(Message message);
	/**
	 * Dongleを再接続する
	 */
	Message ReConnectDevice(Message message);
	/**
	 * Dongleを切断する
	 */
	Message DisconnectDevice(Message message);

	/**
	 * Dongle情報を取得する
	 */
	Message GetDeviceInfo(Message message);

	/**
	 * Serviceの状態を取得する
	 */
	Message GetState(Message message);

	/**
	 * Dongle状態遷移通知を登録する
	 */
	Message RegisterNotifyMessageReceiver(Message message);
	/**
	 * Dongle状態遷移通知を登録解除する
	 */
	Message UnregisterNotifyMessageReceiver(Message message);

	/**
	 * 終了事前処理をする
	 */
	Message PrepareToFinish(Message message);
	
	/**
     * サスペンド事前処理をする
	 */
	Message PrepareToSuspend(Message message);

	/**
	 * ServiceのInterfaceバージョン情報を取得する
	 */
	Message GetInterfaceVersion(Message message);

	/**
	 * リソースの解放を要求する
	 */
	Message ReleaseResourceRequest(Message message);

	/**
	 * DBに接続する
	 */
	Message ConnectDB(Message message);

	/**
	 * BMLの初回必要情報を更新する
	 */
	Message UpdateBmlFirstRequiredInfo(Message message);

	/**
	 * リソースを確認する
	 */
	Message CheckResource(Message message);

	/**
	 * ファームウェア更新の有無を確認する
	 */
	Message CheckUpdateFirmware(Message message);

	/**
	 * フォントを設定する
	 */
	Message SetFont(Message message);

	/**
	 * ファームウェアを更新する
	 */
	Message UpdateFirmware(Message message);

	/**
	 * ペアリング認証をする
	 */
	Message AuthenticatePairing(Message message);

	/**
	 * コアプロセスのBinder切断時の処理をする
	 */
	Message BinderDiedCoreProcess(Message message);

	/**
	 * タイムアウトを設定する
	 */
	Message SetTimeout(Message message);
	
	/*
	 * 強制ロック状態を設定する API
	 */
	Message SetForceLock(Message message);

	/**
	 * リソース解放処理をする
	 */
	void ReleaseResource(boolean fromConnection);

	/**
	 * キャッシュディレクトリを削除する
	 */
	void DeleteCacheDir();
	
	/**
	 * アプリが接続しているかどうかの問い合わせ
	 */
	boolean isAppConnect();

	/**
	 * バックグラウンドのチューナー状態を取得する
	 */
	EnumSet<TunerStateManager.TunerState> getBackgroundTunerState();

	/**
	 * 通知登録情報を取得する
	 */
	HashMap<String, Messenger> GetNotifyMessengerList();
}
