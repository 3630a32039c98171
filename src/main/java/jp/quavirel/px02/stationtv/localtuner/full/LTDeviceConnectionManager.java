/*
 * Supplies one shared tuner connection manager for the local tuner, whose device info is built
 * from fixed strings.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import jp.co.quavirel.px02.AirTunerService.Message.DeviceInfo;
import jp.quavirel.px02.stationtv.common.TunerConnectionManager;

/**
 *装置接処理マネージャ
 */
public class LTDeviceConnectionManager extends TunerConnectionManager {

    ///////////////////////////////////////////////////////////////
    // 変数宣言
    ///////////////////////////////////////////////////////////////
    private static LTDeviceConnectionManager instance_ = new LTDeviceConnectionManager();

    ///////////////////////////////////////////////////////////////
    // 初期化メソッド
    ///////////////////////////////////////////////////////////////
    /**
     * インスタンスの取得処理
     * @return インスタンス
     */
    public static LTDeviceConnectionManager getInstance() {
        if ( instance_ == null ) {
            instance_ = new LTDeviceConnectionManager();
        }
        return instance_;
    }

    ///////////////////////////////////////////////////////////////
    // メンバ公開メソッド
    ///////////////////////////////////////////////////////////////
    @Override
    public DeviceInfo getDeviceInfo() {

        // Each call builds a new DeviceInfo from the literal strings "url" and "udn".
        return new DeviceInfo("url", "udn");
    }

}
