package jp.quavirel.px02.stationtv.localtuner.custom;

import android.bluetooth.BluetoothA2dp;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

/**
 * Every API here is a fixed answer or a no-op: nothing is stored, sent or started, and no argument
 * is read.
 */
public class DTVCompatAPIStub {

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// Constants
	//
	// --------------------------------------------------------------------------------------------

	public static final String ACTION_HIGH_TEMPERATURE_WARNING = "";
	public static final String ACTION_TEMPERATURE_STATE_CHANGED = "";
	public static final String ACTION_USB_AUDIO_ACCESSORY_PLUG = "";
	public static final String EXTRA_USB_AUDIO_ACCESSORY_STATE = "";

	/** LocalTuner status  "Stop" */
	public static final String DTV_STATE_STOP = "0";
	/** LocalTuner status  "Channel Playback" */
	public static final String DTV_STATE_PLAY = "1";
	/** LocalTuner status "Record this Channel" */
	public static final String DTV_STATE_RECORD = "2";
	/** Recording and Preview this Channel */
	public static final String DTV_STATE_RECORD_FULLSEG_PREVIEW = "3";

	/** Whether the Mini TV is playing */
	public static final String MINITV_EXTRA_NAME_ONESEG_MODE = "";
	/** DTV channel */
	public static final String MINITV_EXTRA_NAME_CHNO = "";
	/** Recording file path */
	public static final String MINITV_EXTRA_NAME_FILE_PATH = "";

	
	
	
	
	
	
	
	
	/** 
	 *  (px)<br>
	 * 起動結果
	 */
	public enum LaunchDTVAppResult {
		/** 起動に成功した。 */
		SUCCESS, 
		/** 不明なエラーが発生した。 */
		Unknwon, 
		/**
		 * checkLaunchDTVApp never returns this or the other non-SUCCESS values.
		 */
		RestrictedBy3LM, 

		RestrictedByThermalWarning,
		;

	}
	/** (px)<br>
	 * 外部アプリの種別 */
	public enum emDTVExternalApp{
		SoundSettingApp,
		AntennaSettingApp,
	};
	public enum emDTVAudioOutputState{
		/** 気にしない <br> ミュートの状態は変更されない */
		DontCare,
		
		/** ミュート状態にする。 */
		Mute,
		
		/** 出力状態にする。 */
		Output, 
	}
	public enum emBtA2dpContentProtection{
		CopyFree,
		CopyOnce,
		CopyNever,
	}
	// /////////////////////////////////////////////////////////////////////////////////////////
	// inner class
	// --------------------------------------------------------------------------------------------
	public interface IDTVCompatGoliathCompetitionManager {
	}

	public interface IAppExternalSurfaceOutput {
	}
	public interface IThermalEvent {
		void onThermalEvent();
	}

	/**
	 * The listener is not kept, so IThermalEvent.onThermalEvent is never called from this class.
	 */
	public static void setOnThermalEvent(IThermalEvent event) {
		
	}
	
	

	
	
	
	
	

	// ///////////////////////////////////////////////////////////////////////////////////////////
	//
	// APIs
	//
	// ///////////////////////////////////////////////////////////////////////////////////////////
	// --------------------------------------------------------------------------------------------
	public static final void install() {
		// Only logs; nothing is registered.
		Logger.d("install px");
	}

	public static final LaunchDTVAppResult checkLaunchDTVApp(Context context) {
		// Always SUCCESS, whatever the context.
		return LaunchDTVAppResult.SUCCESS;
	}

	/**
	 * (px)<br>
	 * DTVCompatAPIに対応しているか
	 *  
	 * @return 対応していない
	 */
	public static final boolean isDTVCompatAPISupported() {
		// Always false; callers that branch on this take the unsupported path.
		return false;
	}
	/**
	 * (px)<br>
	 * ミニ TV アプリとして起動したか?
	 */
	public static final boolean isStartMiniTV(final Bundle params) {
		// Always false; params is not read, so a null Bundle is accepted.
		return false;
	}

	/**
	 * (px)<br>
	 * DTVCompatAPI: 現在のアプリ状態を通知する
	 * <p>
	 */
	public static final void sendDTVAppState(Context context, final String state, final Object... exData) {
	}

	/**
	 * (px)<br>
	 * DTVCompatAPI: 現在の音声出力状態を設定する
	 * <p>
	 */
	public static final void sendDTVAudioOutputState( Context con, final emDTVAudioOutputState state, final Object... exData) {
	}

	/**
	 * (px)<br>
	 * DTVCompatAPI: 外部アプリを起動する
	 * <p>
	 */
	public static final void startExternalApp(final emDTVExternalApp externalApp, final Object callbackCookie, final int backToTVFullScreenMode, final Object... exData) {
	}

	public static boolean onHandleBroadcastReceiver(BroadcastReceiver r, Context c, Intent i) {
		// Always true, whatever receiver, context or intent is passed.
		return true;
	}

	/**
	 * (px)<br>
	 * DTVCompatAPI: GoliathCompetitionManagerを作る
	 * <p>
	 */
	public static final IDTVCompatGoliathCompetitionManager newGoliathCompetitionManager() {
		// Always null; callers must check for null before using the result.
		return null;
	}
	/**
	 * (px)
	 * 
	 * @param a2dp
	 * @return
	 */
	public static final boolean isBtA2dpScmstSupported( final BluetoothA2dp a2dp){
		// Always true; a2dp is not read and may be null.
		return true;
	}
	
	/**
	 * (px)<br>
	 * DTVCompatAPI: サーフェスを他のアプリに提供するためのIAppExternalSurfaceOutputを実装するクラスをBinderに変換する。
	 * 
	 * @param stub IAppExternalSurfaceOutputの実装。
	 * <p>
	 * @return IAppExternalSurfaceOutputを実装しているBinder
	 */
	public static final IBinder newIDTVCompatAppExternalSurfaceOutputStub(final IAppExternalSurfaceOutput stub) {
		// Always null; the given stub is not wrapped or kept.
		return null;
	}

	
	
	
	
	/**
	 * (px)<br>
	 * Return boolean in conclusion whether or not to shake
	 * 
	 * 
	 * @param context
	 * @param noVibrate
	 * @return
	 */
	public static boolean shouldVibrate(Context context, boolean noVibrate) {
		// Returns noVibrate exactly as passed; context is not read.
		return noVibrate ;
	}

}
