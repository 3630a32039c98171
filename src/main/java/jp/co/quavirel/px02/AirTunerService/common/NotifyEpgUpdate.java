package jp.co.quavirel.px02.AirTunerService.common;

/**
 * ＥＰＧ更新情報通知データ
 *
 */
public class NotifyEpgUpdate {
	private BroadcastTypeT broadcastType_;			///< 放送種別
	/**
	 * Service ids are held as short, so an id above 32767 reads back negative, e.g. 0xFFFF reads
	 * as -1.
	 */
	private short[] changedServiceIdList_;	///< 更新されたserviceIdの配列

	/**
	 * 放送種別設定
	 * @param type 放送種別
	 */
	public void setBroadcastType(BroadcastTypeT type) {
		broadcastType_ = type;
	}

	/**
	 * 放送種別取得
	 * @return 放送種別
	 */
	public BroadcastTypeT getBroadcastType() {
		return broadcastType_;
	}

	/**
	 * 変化があった番組のサービスIDリストを設定
	 * @param list 変化があった番組のサービスIDリスト
	 */
	public void setChangedServiceIdList(short[] list) {
		// Keeps the caller's array itself, not a copy, so later changes to it show through
		// getChangedServiceIdList.
		changedServiceIdList_ = list;
	}

	/**
	 * 変化があった番組のサービスIDリストを取得
	 * @return 変化があった番組のサービスIDリスト
	 */
	public short[] getChangedServiceIdList() {
		return changedServiceIdList_;
	}
}
