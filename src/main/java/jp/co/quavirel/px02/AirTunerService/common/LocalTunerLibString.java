/*
 * Static accessors return fixed tuner settings: a tuner type name, control and stream library name
 * strings, a settings directory path, and a preview-record flag that is always true.
 */
package jp.co.quavirel.px02.AirTunerService.common;

public class LocalTunerLibString {
	public static String getLocalTunerType() {
		return "LOCALTUNER_PX_01";
	};
	public static String getAppSettingDirPath() {
		return "";
	};
	public static String getLocalTunerControlLibString() {
		return "stationtv_lt_px_control_px01";
	};
	public static String getLocalTunerStreamLibString() {
		return "stationtv_lt_px_stream_px01";
	};
	public static boolean isPreviewRecord() {
		return true;
	};

}
