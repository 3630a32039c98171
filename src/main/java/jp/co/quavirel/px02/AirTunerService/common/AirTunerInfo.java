/*
 * Plain holder for an AirTuner unit's identity strings, firmware version and storage status, each
 * with a getter and setter and no checks or derived values.
 */
package jp.co.quavirel.px02.AirTunerService.common;

/**
 * AirTuner本体の情報(getAirTunerInfo で取得)。
 * Filled by the native side through the setters; until set, strings and objects are null and numbers 0.
 */
public class AirTunerInfo {
	/**
	 * ストレージ状態
	 */
	public enum StorageState
	{
		/**
		 * Lists the same three states as DeviceInfo.StrageState in the same order but without
		 * explicit codes, so the two types are not interchangeable and converting between them
		 * needs a mapping.
		 */
		NOT_CONNECTED,		// 未接続
		NOT_INITIALIZED,	// 未初期化
		USEABLE				// 使用可能
	};

	/**
	 * Strings are kept as given, with no format check on names, model fields or MAC addresses.
	 */
	private String friendlyName_;
	private String modelName_;
	private String modelNumber_;
	private String macAddress2GHz_;
	private String macAddress5GHz_;
	private String macAddressEther_;
	private String serialNumber_;
	/**
	 * Held as a VersionClass object, whereas DeviceInfo keeps the version as a String.
	 */
	private VersionClass version_;
	private StorageState storageState_;
	/**
	 * Storage figures are stored as given; nothing here checks that used plus free equals total.
	 */
	private long storageTotal_;
	private long storageUsed_;
	private long storageFree_;

	public AirTunerInfo() {
	}

	public String getFriendlyName() { return friendlyName_; }
	public void setFriendlyName(String friendlyName) { friendlyName_ = friendlyName; }
	public String getModelName() { return modelName_; }
	public void setModelName(String modelName) { modelName_ = modelName; }
	public String getModelNumber() { return modelNumber_; }
	public void setModelNumber(String modelNumber) { modelNumber_ = modelNumber; }
	public String getMacAddress2GHz() { return macAddress2GHz_; }
	public void setMacAddress2GHz(String macAddress) { macAddress2GHz_ = macAddress; }
	public String getMacAddress5GHz() { return macAddress5GHz_; }
	public void setMacAddress5GHz(String macAddress) { macAddress5GHz_ = macAddress; }
	public String getMacAddressEther() { return macAddressEther_; }
	public void setMacAddressEther(String macAddress) { macAddressEther_ = macAddress; }
	public String getSerialNumber() { return serialNumber_; }
	public void setSerialNumber(String serialNumber) { serialNumber_ = serialNumber; }
	public VersionClass getVersion() { return version_; }
	/**
	 * Keeps the reference passed in, so getVersion returns that same object.
	 */
	public void setVersion(VersionClass version) { version_ = version; }
	public StorageState getStorageState() { return storageState_; }
	public void setStorageState(StorageState storageState) { storageState_ = storageState; }
	public long getStorageTotal() { return storageTotal_; }
	public void setStorageTotal(long storageTotal) { storageTotal_ = storageTotal; }
	public long getStorageUsed() { return storageUsed_; }
	public void setStorageUsed(long storageUsed) { storageUsed_ = storageUsed; }
	public long getStorageFree() { return storageFree_; }
	public void setStorageFree(long storageFree) { storageFree_ = storageFree; }
}
