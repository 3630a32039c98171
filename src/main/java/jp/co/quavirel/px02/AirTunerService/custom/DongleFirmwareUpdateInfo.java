/*
 * Wraps one UsbTunerFirmwareUpdateIndication fixed at construction, readable through
 * getUpdateIndication. The enum maps NEED_NOTHING, NEED_FW_UPDATE and NEED_APP_UPDATE to 0, 1 and
 * 2 through toValue. The private no-argument constructor leaves the field null.
 */
package jp.co.quavirel.px02.AirTunerService.custom;

public class DongleFirmwareUpdateInfo {

	public enum UsbTunerFirmwareUpdateIndication {
		NEED_NOTHING(0), NEED_FW_UPDATE(1), NEED_APP_UPDATE(2);

		private final int mValue;

		private UsbTunerFirmwareUpdateIndication(final int value) {
			mValue = value;
		}

		public int toValue() {
			return mValue;
		}
	}

	public UsbTunerFirmwareUpdateIndication getUpdateIndication() {
		return updateIndication_;
	}

	public DongleFirmwareUpdateInfo(final UsbTunerFirmwareUpdateIndication updateIndication) {
		updateIndication_ = updateIndication;
	}

	private DongleFirmwareUpdateInfo() {
	}

	private UsbTunerFirmwareUpdateIndication updateIndication_;
}
