/*
 * Gives the DTV compatibility calls fixed, local answers. Launch checks report SUCCESS, support
 * queries return constants, notification and start calls do nothing, and the factory methods
 * return null. The one method that does real work, getTVsetDeviceId, builds a fresh identifier
 * from a random UUID on every call.
 */
package jp.co.quavirel.px02.AirTunerService.common;

import android.bluetooth.BluetoothA2dp;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.UUID;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

public class DTVCompatAPIStub {
    /**
     * パッケージ版では無効
     * 
     */

    public static final String DTV_STATE_STOP = "0";
    public static final String DTV_STATE_PLAY = "1";
    public static final String DTV_STATE_RECORD = "2";
    public static final String DTV_STATE_RECORD_FULLSEG_PREVIEW = "3";

    public static final String MINITV_EXTRA_NAME_CHNO = "";
    public static final String MINITV_EXTRA_NAME_ONESEG_MODE = "";
    public static final String MINITV_EXTRA_NAME_FILE_PATH = "";

    public static final String ACTION_TEMPERATURE_STATE_CHANGED = "";
    public static final String ACTION_HIGH_TEMPERATURE_WARNING = "";

    public enum LaunchDTVAppResult {
        /** 成功 */
        SUCCESS,
        /** 未知 */
        Unknwon,
        /** 3LMによるLaunch制限 */
        RestrictedBy3LM,
        /** 温度による制限 */
        RestrictedByThermalWarning,
    };

    /**
     * Does not read the context, so callers always get SUCCESS and none of the restriction values
     * come from here.
     */
    public static final LaunchDTVAppResult checkLaunchDTVApp(Context context) {
        return LaunchDTVAppResult.SUCCESS;
    }

    // モニタリング無効
    public static void setOnThermalEvent(IThermalEvent eventHander) {
    }

    /**
     * Both state senders return at once; the state value and any extra data are not forwarded
     * anywhere.
     */
    public static final void sendDTVAudioOutputState(Context context,
            DTVCompatAPIStub.emDTVAudioOutputState state, Object... data) {
	}

	public static final void sendDTVAppState(Context context, String state,
			Object... data) {

		// Do Nothing
	}

	public interface IThermalEvent {

        public void onThermalEvent();
    }

    public enum emDTVAudioOutputState {
        // 変更なし
        DontCare,
        // Mute中
        Mute,
        // Unmute中
        Output;
    };

    public enum emDTVExternalApp {
        /** サウンド設定 */
        SoundSettingApp,
        /** アンテナ設定 */
        AntennaSettingApp
    };

    public static final void startExternalApp(emDTVExternalApp app,
            Object arg, int flag, Object... advancedParam) {
    }

    /**
     * Reports true without reading the receiver, the context or the intent.
     */
    public static boolean onHandleBroadcastReceiver(BroadcastReceiver receiver,
            Context context, Intent intent) {
        return true;
    }

    public static final void install() {
        Logger.d("install px");
    }

    public static final boolean isStartMiniTV(Bundle bundle) {
        return false;
    }

    /**
     * Returns false, so callers that branch on this take the path for an unsupported compatibility
     * API.
     */
    public static final boolean isDTVCompatAPISupported() {
        return false;
    }

    public enum emBtA2dpContentProtection {
        CopyFree,
        CopyOnce,
        CopyNever
    };

    // Bluetooth送信時のSCMSTをサポートしているかどうか
    public static final boolean isBtA2dpScmstSupported(BluetoothA2dp a2dp) {
        // Returns true for whatever adapter is passed, including null.
        return true;
    }

    /** USB Audioアクセサリーの抜き差し */
    public static final String ACTION_USB_AUDIO_ACCESSORY_PLUG = "";
    public static final String EXTRA_USB_AUDIO_ACCESSORY_STATE = "";

    public interface IAppExternalSurfaceOutput {
    }

    /**
     * @param  asbinder
     * @return 常にnull
     */
    public static final IBinder newIDTVCompatAppExternalSurfaceOutputStub(
            IAppExternalSurfaceOutput asbinder) {
        return null;
    }

    public interface IDTVCompatGoliathCompetitionManager {

    }

    /**
     * @return 常にnull
     */
    public static final IDTVCompatGoliathCompetitionManager newGoliathCompetitionManager() {
        IDTVCompatGoliathCompetitionManager competition = null;
        return competition;
    }

    /**
     * Each call draws a new random UUID, so two calls give different ids, and nothing is stored
     * between calls.
     */
    public static final String getTVsetDeviceId(Context context) {
        UUID tUUID = UUID.randomUUID();
        Logger.d("random uuid=" + tUUID.toString());
        long lsb = tUUID.getLeastSignificantBits();
        Logger.d("lsb=" + lsb + ", " + String.format("0x%016X", lsb));
        // The low 64 bits are formatted as 16 uppercase hex digits, zero-padded, and the first 12
        // are kept after the fixed 8-character prefix, giving 20 characters. For lsb
        // 0x0123456789ABCDEF the tail is 0123456789AB, and a negative lsb such as -1 gives
        // FFFFFFFFFFFF.
        String id = "01000001" + String.format("%016X", lsb).substring(0, 12);
        Logger.d("id=" + id);
        return id;
    }
}
