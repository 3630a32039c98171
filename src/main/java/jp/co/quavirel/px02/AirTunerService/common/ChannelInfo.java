/*
 * Holds one channel's identity, tuning and display data with getters and setters, plus two pieces
 * of logic. The first decides whether a channel is one-seg from a service id or from a channel id
 * string; the second compares two channels on the fields that are stored. The string overload of
 * getIsOneseg parses the last dot-separated part of the id as hex and passes it to the int
 * overload, which the instance method also calls with its own service id.
 */
package jp.co.quavirel.px02.AirTunerService.common;

import java.util.Objects;

/**
 * チャンネル情報。チューナー(ネイティブ)またはDBから設定される。
 * No checks: until set, strings are null and numbers 0.
 */
public class ChannelInfo {
	/**
	 * 条件指定選局の種別
	 */
	public enum SelectChannelType_T
	{
		/**
		 * The only constant; no field of this class holds one.
		 */
		PhysicalChannel		// 物理チャンネル指定
	};

	private String id_;						///< チャンネルID "TR.<物理ch>.<nid/tsid>.<sid(16進)>"
	private int physicalFrequency_;			///< 物理周波数
	private String physicalChannelNumber_;	///< 物理チャンネル番号(10進文字列)
	private BroadcastTypeT broadcastType_;	///< 放送波種別
	private int channelNumber_;				///< チャンネル番号
	private int networkId_;					///< ネットワークID
	private int tsId_;						///< トランスポートストリームID
	private int serviceId_;					///< サービスID
	private int serviceIdSub_;				///< 副セグメントのサービスID
	private int serviceType_;				///< サービス形式
	private String serviceName_;			///< サービス名
	private String stationName_;			///< 放送局名(TS名)
	private String affiliationIdStr_;		///< 系列ID
	private int available_;					///< 利用可否(0:無効)
	private String uPnPdeviceURI_;			///< デバイスURI
	private String channelLogoPicturePath_;	///< ロゴ画像パス
	private String channelLogoPictureSize_;	///< ロゴ画像サイズ
	/**
	 * Has a setter but no getter, so its value can be read only inside this class.
	 */
	private int channelScanFoundStatus_;	///< スキャン検出状態

	public ChannelInfo() {
	}

	public String getId() { return id_; }
	public void setId(String id) { id_ = id; }
	public int getPhysicalFrequency() { return physicalFrequency_; }
	public void setPhysicalFrequency(int physicalFrequency) { physicalFrequency_ = physicalFrequency; }
	public String getPhysicalChannelNumber() { return physicalChannelNumber_; }
	public void setPhysicalChannelNumber(String physicalChannelNumber) { physicalChannelNumber_ = physicalChannelNumber; }
	public BroadcastTypeT getBroadcastType() { return broadcastType_; }
	public void setBroadcastType(BroadcastTypeT broadcastType) { broadcastType_ = broadcastType; }
	public int getChannelNumber() { return channelNumber_; }
	public void setChannelNumber(int channelNumber) { channelNumber_ = channelNumber; }
	public int getNetworkId() { return networkId_; }
	public void setNetworkId(int networkId) { networkId_ = networkId; }
	public int getTsId() { return tsId_; }
	public void setTsId(int tsId) { tsId_ = tsId; }
	public int getServiceId() { return serviceId_; }
	public void setServiceId(int serviceId) { serviceId_ = serviceId; }
	public int getServiceIdSub() { return serviceIdSub_; }
	public void setServiceIdSub(int serviceIdSub) { serviceIdSub_ = serviceIdSub; }
	public int getServiceType() { return serviceType_; }
	public void setServiceType(int serviceType) { serviceType_ = serviceType; }
	public String getServiceName() { return serviceName_; }
	public void setServiceName(String serviceName) { serviceName_ = serviceName; }
	public String getStationName() { return stationName_; }
	public void setStationName(String stationName) { stationName_ = stationName; }
	public String getAffiliationIdStr() { return affiliationIdStr_; }
	public void setAffiliationIdStr(String affiliationIdStr) { affiliationIdStr_ = affiliationIdStr; }
	public int getAvailable() { return available_; }
	public void setAvailable(int available) { available_ = available; }
	public String getUPnPdeviceURI() { return uPnPdeviceURI_; }
	public void setUPnPdeviceURI(String uPnPdeviceURI) { uPnPdeviceURI_ = uPnPdeviceURI; }
	public String getChannelLogoPicturePath() { return channelLogoPicturePath_; }
	public void setChannelLogoPicturePath(String channelLogoPicturePath) { channelLogoPicturePath_ = channelLogoPicturePath; }
	public String getChannelLogoPictureSize() { return channelLogoPictureSize_; }
	public void setChannelLogoPictureSize(String channelLogoPictureSize) { channelLogoPictureSize_ = channelLogoPictureSize; }
	public void setChannelScanFoundStatus(int channelScanFoundStatus) { channelScanFoundStatus_ = channelScanFoundStatus; }

	/**
	 * このチャンネルがワンセグかどうか(サービスIDで判定)。
	 */
	public boolean getIsOneseg() {
		// Uses the current serviceId_, so before setServiceId runs the id is 0 and the answer is
		// false.
		return getIsOneseg(serviceId_);
	}

	/**
	 * サービスIDからワンセグかどうかを判定する。
	 * Bits 7 and 8 of the service id give the service kind; 3 means one-seg (0x0598 is, 0x0400 is not).
	 */
	public static boolean getIsOneseg(int serviceId) {
		// Masks bits 7 and 8 and shifts them down: 0x05C0 & 0x180 = 0x180, shifted gives 3, true;
		// 0x0490 & 0x180 = 0x080, shifted gives 1, false.
		return ((serviceId & 0x180) >> 7) == 3;
	}

	/**
	 * チャンネルIDからワンセグかどうかを判定する。
	 * The id has four dot-separated parts and the last is the service id in hex. Null or any other
	 * form gives false.
	 */
	public static boolean getIsOneseg(String channelId) {
		if (channelId == null) {
			return false;
		}
		// split takes a regex, so the dot is escaped, since a bare '.' would match every
		// character; trailing empty parts are dropped, so an id ending in a dot gives three parts
		// and returns false.
		String[] strings = channelId.split("\\.");
		if (strings.length != 4) {
			return false;
		}
		try {
			// Parsing in base 16 turns a last part of "598" into 0x598 = 1432, which is one-seg; a
			// part that is empty or not hex throws NumberFormatException and gives false.
			return getIsOneseg(Integer.parseInt(strings[3], 16));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * DBに保存する内容(と副セグのサービスID)が同じかどうか。利用可否・デバイスURI・スキャン状態は比較しない。
	 */
	public boolean isSameTo(ChannelInfo info) {
		// A null argument never counts as the same, so callers need no separate null check.
		if (info == null) {
			return false;
		}
		// Strings go through Objects.equals, so two nulls count as equal, and broadcastType_ is
		// compared by reference with ==. Besides the fields named above, channelLogoPictureSize_
		// is also left out, and a new stored field must be added to this chain or changes to it
		// will go unnoticed.
		return Objects.equals(id_, info.id_)
				&& physicalFrequency_ == info.physicalFrequency_
				&& Objects.equals(physicalChannelNumber_, info.physicalChannelNumber_)
				&& broadcastType_ == info.broadcastType_
				&& Objects.equals(serviceName_, info.serviceName_)
				&& Objects.equals(stationName_, info.stationName_)
				&& channelNumber_ == info.channelNumber_
				&& Objects.equals(channelLogoPicturePath_, info.channelLogoPicturePath_)
				&& networkId_ == info.networkId_
				&& tsId_ == info.tsId_
				&& serviceId_ == info.serviceId_
				&& serviceIdSub_ == info.serviceIdSub_
				&& serviceType_ == info.serviceType_
				&& Objects.equals(affiliationIdStr_, info.affiliationIdStr_);
	}
}
