package jp.co.quavirel.px02.AirTunerService.Message;

import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;

/**
 * ConnectDevice(1003) / ReConnectDevice(1016) / CheckResource(1021) の結果。Message.arg1 に toValue() で載る。
 * NO_ERROR は 0 (1016 の応答は arg1 == 0 で成否を見る)。ERROR_OTHER_FAIL は ReConnectDevice の初期値 -1。
 */
public enum ConnectDeviceResult {
    NO_ERROR(0),
    ACQUIRED(1),                        // リソース取得済み(成功扱い)
    ERROR_INIT(2),                      // 初期化失敗
    ERROR_TUENR_RESTRICT(3),            // チューナー使用制限
    ERROR_ALREADY_USED_CONFIRM(4),      // 使用中(切替確認可)
    ERROR_ALREADY_USED_STRONG(5),       // 使用中(切替不可)
    ERROR_SERVICE_CONNECTED_FAIL(6),    // サービス接続失敗
    ERROR_FAIL_REQUEST_RESOURCE(7),     // リソース要求失敗
    ERROR_OTHER_FAIL(-1),               // その他の失敗
    UNKNOWN(0xFF);

    private int mValue;
    private ConnectDeviceResult(int value) { mValue = value; }
    public int toValue() { return mValue; }
    /**
     * Codes not listed map to UNKNOWN, so callers never count them as success.
     */
    public static ConnectDeviceResult fromValue(int value) {
        for(ConnectDeviceResult result : values()) {
            if(result.toValue() == value) {
                return result;
            }
        }
        LoggerRTM.e("error value = " + value + " return = UNKNOWN");
        return UNKNOWN;
    }
}
