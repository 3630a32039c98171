/*
 * Declares the channel operations that a device component exposes. Most methods take a request
 * Message and return a reply Message. The two lower-case select methods take plain arguments and
 * return an int result code, while GetChannelList returns nothing.
 */
package jp.quavirel.px02.tunerservice;

import android.os.Message;

import jp.co.quavirel.px02.AirTunerService.common.BroadcastTypeT;
import jp.co.quavirel.px02.AirTunerService.common.ChannelInfo;

/**
 * AirTunerクライアントからのメッセージ受信用のIntarface
 */
public interface IChannelInterface {
	/**
	 * Takes no arguments and returns nothing, unlike the Message-based request handlers, so it is
	 * a lifecycle call rather than a request that gets a reply.
	 */
	void Finalize();

	/**
	 * チャンネルリストを取得する
	 */
	void GetChannelList(String strArea, BroadcastTypeT broadcastType);
	
	/**
	 * チャンネルを選局する
	 */
	Message SelectChannel(Message message);

	/**
	 * SelectChannel時の処理
	 * @return 処理結果 result_ok/result_ng
	 */
	int selectChannelExecuteWithSubSeg(String networkId,int physicalChannel,short transportStreamId,boolean isStation,short serviceId,boolean isOneSeg);

	/**
	 * 物理チャンネル番号で選局する
	 */
	Message SelectChannelWithPhyChNum(Message message);

	/**
	 * SelectChannelWithPhyChNum時の処理
	 * @return 処理結果 result_ok/result_ng
	 */
	int selectChannelWithPhyChNumWithSubSeg(int phyChNum,boolean isCall,short transportStreamId,short serviceId,boolean isOneseg);

	/**
	 * 物理チャンネルだけを選局する
	 */
	Message SelectChannelWithFrequency(Message message);

	/**
	 * チャンネルスキャンを開始する
	 */
	Message StartChannelScan(Message message);

	/**
	 * チャンネルスキャンを停止する
	 */
	Message StopChannelScan(Message message);

	/**
	 * チャンネルスキャンが完了したかどうかを取得する
	 */
	Message IsDoneChannelScan(Message message);

	/**
	 * チャンネルスキャンの進捗情報を取得する
	 */
	Message GetChannelScanProfress(Message message);

	/**
	 * 予約更新中のチャンネルを取得する
	 */
	Message GetCurrentReservationUpdateChannel(Message message);

	/**
	 * ワンセグのみのチャンネルかどうかを判定する
	 */
	boolean isOnesegOnlyChannel(jp.co.quavirel.px02.AirTunerService.common.ChannelInfo channelInfo);

	/**
	 * チャンネルサーチを開始する
	 */
	Message StartChannelSearch(Message message);

	/**
	 * チャンネルサーチを停止する
	 */
	Message StopChannelSearch(Message message);

}
