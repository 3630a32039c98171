package jp.quavirel.px02.tunerservice;

import android.os.Message;

import jp.co.quavirel.px02.AirTunerService.common.ChannelInfo;

/**
 * AirTunerクライアントからのメッセージ受信用のIntarface
 */
public interface ILocalTunerInterface {
	/**
	 * SDカードのルートフォルダを設定する
	 */
	Message SetSdRoot(Message message);
	
	/**
	 * SDカードの容量情報を取得する
	 */
	Message GetSdCardInfo(Message message);
	
	/**
	 * 受信レベルを取得する
	 */
	Message GetAntennaIntensityString(Message message);
	
	/**
	 * ドングルのファームウェア更新処理を再開する
	 */
	Message RestartDongleFirmwareUpdate();
	
	/**
	 * ドングルのファームウェアバージョン番号を取得する
	 */
	Message GetDongleFirmwareVersion();
	
	/**
	 * チャンネルリストを設定する
	 */
	Message SetChannelList(Message message);

	/**
	 * SetChannelList時の処理
	 */
	int setChannelListExecute(String[] values);
	
	/**
	 * SDカードの残容量情報を取得する
	 */
	Message GetSdCardLimitedInfo(Message message);

	/**
	 * チャンネル情報を全て取得する
	 */
	ChannelInfo getFullChannelInfo(String channelName);

	/**
	 * 保存用のチャンネル情報を取得する
	 */
	ChannelInfo GetSaveChannelInfo(String channelName);

	/**
	 * 物理周波数から保存用のチャンネル情報を取得する
	 */
	ChannelInfo[] GetSaveChannelInfoWithPhyFreq(int phyFreq);
}
