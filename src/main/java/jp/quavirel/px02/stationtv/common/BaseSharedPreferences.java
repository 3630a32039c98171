package jp.quavirel.px02.stationtv.common;

import android.content.Context;
import android.content.Intent;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.Message.AntennaType;
import jp.quavirel.px02.stationtv.commonLib.android.DefaultSharedPreferences;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;

/**
 * Base for the app's preference store. Each concrete accessor reads or writes through
 * DefaultSharedPreferences under one of the key strings below, so a key string is the saved name
 * of a value: renaming one makes existing installs fall back to the default. Subclasses supply the
 * abstract accessors.
 */
public abstract class BaseSharedPreferences {
	/** セグメント設定の種別. */
	public static final int SEGMENT_TYPE_AUTO = 0;
	/**
	 * These numbers are what setSegmentTypeSetting writes under PREF_KEY_SEGMENT, so changing one
	 * changes how values already saved are read back.
	 */
	public static final int SEGMENT_TYPE_MANUAL = 1;
	public static final int SEGMENT_TYPE_ONESEG = 2;
	public static final int SEGMENT_TYPE_FULLSEG = 3;

	protected static final String PREF_KEY_FIRST = "FirstKey";
	protected static final String PREF_IS_CONSENTED_KEY = "IsConsented";

	protected static final String PREF_KEY_FIRST_CREATE_CHANNEL_LIST = "FirstCreateChannelList";
	protected static final String PREF_KEY_SHOW_STARTUP_MESSAGE = "ShowStartupMessage";

	protected static final String PREF_KEY_CURRENT_CHANNEL_ID = "CurrentChannelIdKey";
	protected static final String PREF_KEY_CURRENT_SUB_CHANNEL_ID = "CurrentSubChannelIdKey";
	protected static final String PREF_KEY_CURRENT_LIST_INDEX = "CurrentListIndexKey";
	protected static final String PREF_KEY_ANTENNA_SETTING = "AntennaSetting";
	protected static final String PREF_KEY_SEGMENT = "SegmentKey";
	protected static final String PREF_KEY_CAPTION = "CaptionKey";
	protected static final String PREF_KEY_TEXTSUPER = "TextsuperKey";
	protected static final String PREF_KEY_AUDIO_SWITCH = "AudioSwitchKey";
	protected static final String PREF_KEY_AUDIO_BILINGUAL = "AudioBilingualKey";
	protected static final String PREF_KEY_REC_FULLSEG_DATA = "RecFullsegDataKey";
	protected static final String PREF_KEY_REC_STORE_MEDIA = "RecStoreMediaKey";
	protected static final String PREF_KEY_SCRREN_ROTATION = "ScreenRotationKey";
	protected static final String PREF_KEY_CONTENT_PROVIDER_URI = "ContentProviderUriKey";
	protected static final String PREF_KEY_SHOW_RECORDING_ALERT = "ShowRecordingAlert";
	protected static final String PREF_KEY_VOLUME_MUTE = "VolumeMute";

	/**
	 * This key and the three public keys below are visible outside the class hierarchy. Their
	 * strings must stay exactly as they are for saved values to keep being found.
	 */
	public static final String PREF_KEY_SHOW_WALK_THROUGH = "ShowWalkthrough";
	protected static final String PREF_KEY_SHOW_GESTURE_GUIDE_DIALOG = "ShowGestureGuideDialog";
	protected static final String PREF_KEY_SHOW_ZOOM1_GUIDE_DIALOG = "ShowZoom1GuideDialog";
	protected static final String PREF_KEY_SHOW_ZOOM2_GUIDE_DIALOG = "ShowZoom2GuideDialog";
	protected static final String PREF_KEY_SHOW_DREMOTE_GUIDE_DIALOG = "ShowDremoteGuideDialog";
	protected static final String PREF_KEY_SHOW_ONESEG_ONLY_ALERT = "ShowOnesegOnlyAlert";
	public static final String PREF_KEY_IS_FIRST_OPERATION_HISTORY_DIALOG
	= "IsFirstOperationHistoryDialog";
	public static final String PREF_KEY_OPERATION_HISTORY_SETTING
	= "OperationHistorySetting";
	public static final String PREF_KEY_VIDEO_DECODE_SETTING
	= "VideoDecodeSetting";
	protected static final String DEVICE_UNIQUE_SETTING = "DeviceUniqueSetting";
	protected static final String DEVICE_UNIQUE_UI_SETTING = "DeviceUniqueUiSetting";

	protected static final String PREF_KEY_CONTENTVIEW_CONTROLLER = "ContentviewControllerKey";

	protected static final String PREF_KEY_IS_FIRST_LAUNCH = "IsFirstLaunch";
	/**
	 * PREF_KEY_ANTENNA_CODE and PREF_KEY_ANTENNA_SETTING are separate keys with different strings,
	 * "AntenaSettingKey" and "AntennaSetting". Keep each spelling as it is.
	 */
	protected static final String PREF_KEY_ANTENNA_CODE = "AntenaSettingKey";
	protected static final String PREF_KEY_BLUETOOTH_COUNT = "BluetoothCountKey";
	protected static final String PREF_KEY_BLUETOOTH_CP1 = "BluetoothCp1Key";
	protected static final String PREF_KEY_BLUETOOTH_CP2 = "BluetoothCp2Key";
	protected static final String PREF_KEY_BLUETOOTH_CP3 = "BluetoothCp3Key";
	protected static final String PREF_KEY_BLUETOOTH_CP4 = "BluetoothCp4Key";
	protected static final String PREF_KEY_BLUETOOTH_CP5 = "BluetoothCp5Key";
	protected static final String PREF_KEY_BLUETOOTH_SCMST = "BlueToothSCMST";
	/** システム言語の保存/復元用. */
	protected static final String PREF_KEY_SYSTEM_LANGUAGE = "SystemLanguage";

	protected static final String PREF_KEY_BOOKMARK_SORT_ITEM = "BookmarkSortItem";
	protected static final String SHORTCUT_EXTRA = "ShortcutExtra";
	/** Webキャッシュのクリア設定のシェアードプレファレンスキー */
	protected static final String PREF_KEY_CLEAR_WEB_CACHE= "ClearWebCache";
	protected static final String PREF_KEY_CHANGE_TO_ONESEG_ONLY= "ChangeToOnesegOnly";

	/** SoftCASで初期化するためのフラグ */
	protected static final String PREF_KEY_INIT_SOFTCAS = "InitSoftCas";

	protected static final String PREF_KEY_USB_AUDIO_CONNECTION_STATE = "UsbAudioConnectionState";

	/**
	 * コンテンツプロバイダのURIを保存し、保存後の値を返す.
	 *
	 * @param context コンテキスト
	 * @param uri URI
	 * @return 保存後のURI
	 */
	public String setContentProviderUri(Context context, String uri) {
		// Returns the value read back after the write, not the argument, so the caller sees what
		// is stored. If the key is absent after the write, the result is "" rather than null.
		DefaultSharedPreferences.setString(
				context, PREF_KEY_CONTENT_PROVIDER_URI, uri);
		return DefaultSharedPreferences.getString(
				context, PREF_KEY_CONTENT_PROVIDER_URI, "");
	}

	/**
	 * コンテンツプロバイダのURIを取得.
	 *
	 * @param context コンテキスト
	 * @return URI
	 */
	public String getContentProviderUri(Context context) {
		return DefaultSharedPreferences.getString(
				context, PREF_KEY_CONTENT_PROVIDER_URI,	"");
	}

	/**
	 * 最後に選択したチャンネルの位置を保存.
	 *
	 * @param context コンテキスト
	 * @param index 最後に選択したチャンネルの索引
	 * @return true:保存成功
	 */
	public boolean setCurrentListIndex(Context context, int index) {
		// Passes on setInt's result, where true means the index was saved.
		return DefaultSharedPreferences.setInt(
				context, PREF_KEY_CURRENT_LIST_INDEX, index);
	}

	/**
	 * 最後に選択したチャンネルの位置を取得.
	 *
	 * @param context コンテキスト
	 * @return 最後に選択したチャンネルの索引
	 */
	public int getCurrentListIndex(Context context) {
		// Defaults to 0 when nothing was saved, which looks the same as a saved index of 0.
		return DefaultSharedPreferences.getInt(
				context, PREF_KEY_CURRENT_LIST_INDEX, 0);
	}

	/**
	 * セグメント設定を保存.
	 *
	 * @param segmentType
	 *            セグメント設定 SEGMENT_TYPE_xxxの何れか
	 */
	public void setSegmentTypeSetting(Context context, int segmentType) {
		Logger.v("setSegmentTypeSetting :" + segmentType);
		// The value is stored as given, with no check that it lies between SEGMENT_TYPE_AUTO and
		// SEGMENT_TYPE_FULLSEG. The result of setInt is dropped, so the caller is not told whether
		// the save succeeded.
		DefaultSharedPreferences.setInt(
				context, PREF_KEY_SEGMENT, segmentType);
	}

	/**
	 * セグメント設定を取得.
	 *
	 * @param context コンテキスト
	 * @return セグメント設定
	 */
	public abstract int getSegmentTypeSetting(Context context);

	/**
	 * 字幕設定取得.
	 *
	 * @param context
	 *            コンテキスト
	 * @return 字幕設定
	 */
	public int getCaptionSetting(Context context) {
		// Key, DefaultValue
		return DefaultSharedPreferences.getInt(
				context, PREF_KEY_CAPTION, 0);
	}

	/**
	 * 字幕設定 保存.
	 *
	 * @param context
	 *            コンテキスト
	 * @param captionSetting 字幕設定
	 */
	public void setCaptionSetting(Context context, int captionSetting) {
		DefaultSharedPreferences.setInt(
				context, PREF_KEY_CAPTION, captionSetting);
	}

	/**
	 * 文字スーパー設定取得.
	 *
	 * @param context
	 *            コンテキスト
	 * @return 設定値(数値でなければ0)
	 */
	public int getTextsuperSetting(Context context) {
		// Unlike the other int settings, this one is kept as a string. With nothing saved, the
		// default "1" gives 1, and a saved "2" gives 2. A null or non-numeric value such as "abc"
		// is caught and gives 0.
		String defaultValue = "1";
		int key = 0;
		String subKey = DefaultSharedPreferences.getString(
				context, PREF_KEY_TEXTSUPER, defaultValue);
		try {
			key = Integer.parseInt(subKey);
		} catch (Exception e) {
			key = 0;
		}
		return key;
	}

	/**
	 * 文字スーパー設定保存.
	 *
	 * @param context
	 *            コンテキスト
	 * @param textsuperSetting
	 *            文字スーパー設定
	 */
	public void setTextsuperSetting(Context context, int textsuperSetting) {
		// Written as a decimal string to match the string read in getTextsuperSetting; for
		// example, 3 is saved as "3".
		String subKey = "" + textsuperSetting;
		DefaultSharedPreferences.setString(
				context, PREF_KEY_TEXTSUPER, subKey);
	}

	/**
	 * 音声設定取得.
	 *
	 * @param context
	 *            コンテキスト
	 * @return AirTunerServiceMessageList.Output.AudioMultiplexType の値(既定値は MAIN)
	 */
	public int getAudioBilingualSetting(Context context) {
		// With nothing saved, the result is the value of AudioMultiplexType.MAIN.
		return DefaultSharedPreferences.getInt(
					context,
					PREF_KEY_AUDIO_BILINGUAL,
					AirTunerServiceMessageList.Output.AudioMultiplexType.MAIN.toValue());
	}

	/**
	 * 音声設定保存.
	 *
	 * @param context
	 *            コンテキスト
	 * @param audioSetting
	 *            設定値
	 */
	public void setAudioBilingualSetting(Context context, int audioSetting) {
		DefaultSharedPreferences.setInt(
				context, PREF_KEY_AUDIO_BILINGUAL, audioSetting);
	}

	/**
	 * 初回起動フラグ(フラグの取得).
	 * @param context コンテキスト
	 * @return true(設定なし)、false(初回起動済み)
	 */
	public abstract boolean getFirstLaunchFlag(Context context);

	/**
	 * 初回起動フラグ(フラグのセット).
	 * @param context コンテキスト
	 * @param mFlag true(初回起動未)
	 */
	public abstract void setFirstLaunchFlag(Context context, boolean mFlag);

	/**
	 * 同意済みか否か．<br>
	 * NullPointerException 引数のContextがnullのとき .<br>
	 * @param context コンテキスト．<br>
	 * @return true：同意済み、false：未同意．<br>
	 */
	public final boolean isConsented(Context context) {
		// A null context is rejected here with an explicit message rather than being passed on to
		// DefaultSharedPreferences. Every final accessor in this class starts with the same check.
		if (context == null) {
			throw new NullPointerException("Context Object is null.");
		}
		// Defaults to false, so consent counts as not given until setIsConsented(context, true)
		// has been saved.
		return DefaultSharedPreferences.getBool(context, PREF_IS_CONSENTED_KEY, false);
	}

	/**
	 * 同意を設定する．<br>
	 * <br>
	 * NullPointerException 引数のContextがnullのとき .<br>
	 * @param context コンテキスト．<br>
	 * @param consented 同意したときはtrue、しないときはfalse．<br>
	 * @return true：保存成功、false：保存失敗．<br>
	 */
	public final boolean setIsConsented(Context context, boolean consented) {
		if (context == null) {
			throw new NullPointerException("Context Object is null.");
		}
		return DefaultSharedPreferences.setBool(context, PREF_IS_CONSENTED_KEY, consented);
	}

	/**
	 * アラームタイプを取得する．<br>
	 * @param context context コンテキスト．<br>
	 * @return アラームタイプ．<br>
	 */
	public final IReservationConstant.AlarmType getAlarmType(Context context) {
		if (context == null) {
			throw new NullPointerException("Context Object is null.");
		}

		// The key and the default both come from string resources rather than from constants in
		// this class.
		String notifyKey = context.getString(R.string.preference_key_alarm_notify);
		String defaultNotifyValue = context.getString(R.string.value_alarm_timer_30);
		String notifyValue = DefaultSharedPreferences.getString(context, notifyKey, defaultNotifyValue);

		// The stored string must be a decimal integer; anything else makes Integer.parseInt throw
		// NumberFormatException, which is not caught here. The number is passed to
		// fromApproximateSeconds as seconds.
		int notifyValueInt = Integer.parseInt(notifyValue);
		return IReservationConstant.AlarmType.fromApproximateSeconds(notifyValueInt);
	}

	/**
	 * 録画開始通知するかを取得する．<br>
	 * @param context コンテキスト．<br>
	 * @return true：録画開始通知をする、false：録画開始通知をしない．<br>
	 */
	public final boolean isNotifyRecordingAlarm(Context context)  {
		if (context == null) {
			throw new NullPointerException("Context Object is null.");
		}

		String key = context.getString(R.string.preference_key_record_alarm_notify);
		// Defaults to true, so the recording notification is on until false is saved under this
		// resource key.
		return DefaultSharedPreferences.getBool(context, key, true);
	}

	/**
	 * 録画開始表示に合わせてバイブレーションするかを取得する．<br>
	 * @param context コンテキスト．<br>
	 * @return true：バイブレーションする、false：バイブレーションしない．<br>
	 */
	public final boolean isNotifyVibrationAlarm(Context context) {
		if (context == null) {
			throw new NullPointerException("Context Object is null.");
		}

		String key = context.getString(R.string.preference_key_vibration);
		// Vibration likewise defaults to true when nothing is saved.
		return DefaultSharedPreferences.getBool(context, key, true);
	}

	/**
	 * OFFTIMER設定値を返す(分).
	 * @param context コンテキスト
	 * @return OFFTIMERの設定(-1なら無効)
	 */
	public int getOffTimer(Context context){
		// The value is kept as a string in minutes. "-1" means off and is also the result when
		// nothing is saved. A non-numeric saved string makes Integer.parseInt throw
		// NumberFormatException. context.getString is called without a null check, so a null
		// context fails here with NullPointerException.
		String key = context.getString(R.string.ps_offtimer_key);
		String offtimer = DefaultSharedPreferences.getString(context, key, "-1");
		return Integer.parseInt(offtimer);
	}

	/**
	 * OFFTIMER設定の無効化.
	 * @param context コンテキスト
	 */
	public void clearOffTimer(Context context) {
		String key = context.getString(R.string.ps_offtimer_key);
		// Writes "-1" as a string, not an int, because getOffTimer reads this key with getString
		// and then parses it.
		DefaultSharedPreferences.setString(context, key, "-1");
	}

	/**
	 * 最後に選択したチャンネルのIDを取得する．<br>
	 * @param context コンテキスト．<br>
	 * @return チャンネルのID．<br>
	 */
	public final String getCurrentChannelId(Context context) {
		if (context == null) {
			throw new NullPointerException("Context Object is null.");
		}
		// Defaults to null, not "", so callers must handle null when no channel has been saved
		// yet.
		return DefaultSharedPreferences.getString(context, PREF_KEY_CURRENT_CHANNEL_ID, null);
	}

	/**
	 * 最後に選択したサブチャンネルのIDを取得する．<br>
	 * @param context コンテキスト．<br>
	 * @return サブチャンネルのID．<br>
	 */
	public final String getCurrentSubChannelId(Context context) {
		if (context == null) {
			throw new NullPointerException("Context Object is null.");
		}
		// The sub channel has the same null default as the channel ID.
		return DefaultSharedPreferences.getString(context, PREF_KEY_CURRENT_SUB_CHANNEL_ID, null);
	}

	/**
	 * 最後に選択したチャンネルのIDを設定する．<br>
	 * @param context コンテキスト．<br>
	 * @param currentChannelId 設定したいチャンネルID．<br>
	 * @return true：保存成功、false：保存失敗．<br>
	 */
	public final boolean setCurrentChannelId(Context context, String currentChannelId) {
		if (context == null) {
			throw new NullPointerException("Context Object is null.");
		}
		return DefaultSharedPreferences.setString(
				context, PREF_KEY_CURRENT_CHANNEL_ID, currentChannelId);
	}

	/**
	 * 最後に選択したサブチャンネルのIDを設定する．<br>
	 * @param context コンテキスト．<br>
	 * @param currentSubChannelId 設定したいサブチャンネルID．<br>
	 * @return true：保存成功、false：保存失敗．<br>
	 */
	public final boolean setCurrentSubChannelId(Context context, String currentSubChannelId) {
		if (context == null) {
			throw new NullPointerException("Context Object is null.");
		}
		return DefaultSharedPreferences.setString(
				context, PREF_KEY_CURRENT_SUB_CHANNEL_ID, currentSubChannelId);
	}

	/**
	 * アンテナタイプの取得.<br>
	 * @param context コンテキスト
	 * @return アンテナタイプ
	 */
	public abstract AntennaType getAntennaType(Context context);

	/**
	 * アンテナコードの取得.<br>
	 * @param context コンテキスト
	 * @return アンテナコード
	 */
	public abstract int getAntennaCode(Context context);

	/**
	 * アンテナコードの設定.<br>
	 * @param context コンテキスト
	 * @param antennaCode アンテナコード
	 * @return true: 保存成功
	 */
	public abstract boolean setAntennaCode(Context context, int antennaCode);

	/**
	 * システム言語を取得する.
	 *
	 * @param context コンテキスト
	 * @return システム言語(未設定なら空欄)
	 */
	public String getSystemLanguage(Context context) {
		// "" means no language has been saved yet.
		return DefaultSharedPreferences.getString(
				context, PREF_KEY_SYSTEM_LANGUAGE, "");
	}
	/**
	 * システム言語を保存する.
	 *
	 * @param context コンテキスト
	 * @param language システム言語
	 * @return true: 保存成功、false: 保存失敗
	 */
	public boolean setSystemLanguage (Context context, String language) {
		return DefaultSharedPreferences.setString(context, PREF_KEY_SYSTEM_LANGUAGE, language);
	}
	/**
	 * アンテナ設定の取得.<br>
	 * @param context コンテキスト
	 * @return アンテナ設定
	 */
	public abstract AntennaType getAntennaSetting(Context context);
	/**
	 * アンテナ設定の設定.<br>
	 * @param context コンテキスト
	 * @param setting アンテナ設定
	 */
	public abstract void setAntennaSetting(Context context, AntennaType setting);
	/**
	 * デバイスユニークの設定取得.<br>
	 * @param context コンテキスト
	 * @return デバイスユニーク設定
	 */
	public abstract int getDeviceUniqueSetting(Context context);
	/**
	 * デバイスユニークの設定.<br>
	 * @param context コンテキスト
	 * @param setting デバイスユニーク設定
	 */
	public abstract void setDeviceUniqueSetting(Context context, int setting);

	/**
	 * デバイスユニークUIの設定取得.<br>
	 * @param context コンテキスト
	 * @return デバイスユニークUI設定
	 */
	public abstract int getDeviceUniqueUiSetting(Context context);
	/**
	 * デバイスユニークUIの設定.<br>
	 * @param context コンテキスト
	 * @param setting デバイスユニークUI設定
	 */
	public abstract void setDeviceUniqueUiSetting(Context context, int setting);

	/**
	 * 音声切替設定取得.<br>
	 * @param context コンテキスト
	 * @return 音声切替設定
	 */
	public abstract int getAudioSwitchSetting(Context context);

	/**
	 * 音声切替設定保存.
	 *
	 * @param context
	 *            コンテキスト
	 * @param audioSetting
	 *            設定値
	 */
	public abstract void setAudioSwitchSetting(Context context, int audioSetting);

	/**
	 * 制御コンテンツビューの設定取得.<br>
	 * @param context コンテキスト
	 * @return コンテンツビュー制御設定
	 */
	public abstract int getContentviewControllerSetting(Context context);

	/**
	 * 映像デコード設定を取得する.<br>
	 * @param context コンテキスト
	 * @return VideoDecodeSettingType 映像デコード設定値
	 */
	public abstract int getVideoDecodeSetting(Context context);
	/**
	 * 映像デコード設定を保存する.<br>
	 * @param context コンテキスト
	 * @param settings VideoDecodeSettingType 映像デコード設定値
	 */
	public abstract void setVideoDecodeSetting(Context context, int settings);

	/**
	 * 操作履歴停止保存を取得.
	 * @param context コンテキスト
	 * @return 動作履歴停止保存設定
	 */
	public abstract boolean getOperationHistorySetting(Context context);

	/**
	 * 操作履歴停止保存設定.
	 * @param context コンテキスト
	 * @param setting 操作履歴保存設定.
	 */
	public abstract void setOperationHistorySetting(Context context, boolean setting);

	/**
	 * 操作履歴同意ダイアログ確認保存を取得.
	 * @param context コンテキスト
	 * @return 動作履歴同意ダイアログ確認済み保存設定
	 */
	public abstract boolean getFirstOperationHistoryDialogFlag(Context context);

	/**
	 * 操作履歴同意ダイアログ確認保存設定.
	 * @param context コンテキスト
	 * @param setting 操作履歴保存設定.
	 */
	public abstract void setFirstOperationHistoryDialogFlag(Context context, boolean setting);

	/**
	 * 作り直しに伴うメディア・ストレージの選択状態用の値の保存.<br>
	 * @param context コンテキスト
	 * @param selectIndex {Media.STORE_TYPE_USB or Media.STORE_TYPE_SDCARD or Media.STORE_TYPE_SDCARD2 or Media.NO_DEVICE}
	 */
	public abstract void setStorageType(Context context, int selectIndex);

	/**
	 * 作り直しに伴うメディア・ストレージの選択状態用の値の取得.<br>
	 * @param context コンテキスト
	 * @return {Media.STORE_TYPE_USB or Media.STORE_TYPE_SDCARD or Media.STORE_TYPE_SDCARD2 or Media.NO_DEVICE}
	 */
	public abstract int getStorageType(Context context);

	/**
	 * 作り直しに伴うBluetoothの状態保存.<br>
	 */
	public abstract boolean setConnectionChanged(Context context, Intent intent);

	/**
	 * 作り直しに伴うBluetoothの状態取得.<br>
	 */
	public abstract int getConnectionChanged(Context context);

	/**
	 * 作り直しに伴うBluetooth SCMST用の値を保存.<br>
	 * @param context コンテキスト
	 * @param scmst SCMST用の値 {"0" or "1"}
	 */
	public abstract void setBlueToothScmsT(Context context, int scmst);
	/**
	 * 作り直しに伴うBluetooth SCMST用の値を取得.<br>
	 * @param context コンテキスト
	 * @return SCMST用の値{"0" or "1"}
	 */
	public abstract int getBlueToothScmsT(Context context);

	/**
	 * 作り直しに伴う録画・保存先Fullseg Dataの切り替え.<br>
	 * @param context コンテキスト
	 * @param checkedFlag true:フルセグデータを録画対象にする
	 */
	public abstract void setRecFullsegData(Context context, boolean checkedFlag);
	/**
	 * 作り直しに伴う録画・保存先Fullseg Dataの取得.<br>
	 * @param context コンテキスト
	 * @return true:フルセグデータを録画対象にする
	 */
	public abstract boolean getRecFullsegData(Context context);

	/**
	 * 作り直しに伴う画面回転の設定を保存.<br>
	 * @param context コンテキスト
	 * @param rotationType 画面の回転タイプScreenAutoRotationType
	 */
	public abstract void setScreenRotation(Context context, int rotationType);

	/**
	 * 作り直しに伴う画面回転の設定を取得.<br>
	 * @param context コンテキスト
	 * @return 画面の回転タイプScreenAutoRotationType
	 */
	public abstract int getScreenRotation(Context context);

	/**
	 * 作り直しに伴う本棚のソート条件の取得.<br>
	 * @param context コンテキスト
	 * @param defaultValue 条件のデフォルト値
	 * @return 条件値
	 */
	public abstract int getBookmarkSortItem(Context context, int defaultValue);

	/**
	 * 作り直しに伴う本棚のソート条件の設定.<br>
	 * @param context コンテキスト
	 * @param orderItemCode 条件値
	 */
	public abstract void setBookmarkSortItem(Context context, int orderItemCode);

	/**
	 * 作り直しに伴う録画時間表示のフラグ保存.<br>
	 * フラグの変更はセッティングのみ.
	 * @param flag true:録画時間表示を行う、false:録画時間表示を行わない　を設定
	 */
	public abstract void setRecordingAlertShowFlag(Context context, boolean flag);

	/**
	 * 作り直しに伴う録画時間表示のフラグ取得.<br>
	 * @return true:録画時間表示を行う、false:録画時間表示を行わない
	 */
	public abstract boolean getRecordingAlertShowFlag(Context context);

	/**
	 * ワンセグ限定アラート表示フラグ保存.<br>
	 * @param flag true:アラートを表示する、false:表示しない　を設定
	 */
	public abstract void setOnesegOnlyAlertShowFlag(Context context, boolean flag);

	/**
	 * ワンセグ限定アラート表示フラグ取得.<br>
	 * @return true:アラートを表示する、false:表示しない
	 */
	public abstract boolean getOnesegOnlyAlertShowFlag(Context context);

	/**
	 * 作り直しに伴うShowWalkthroughフラグ保存.<br>
	 * @param flag true:WalkThrough画面を見せる、false:WalkThrough画面を出さない　を設定
	 */
	public abstract void setWalkthroughShowFlag(Context context, boolean flag);

	/**
	 * 作り直しに伴うShowWalkthroughフラグ取得.<br>
	 * @return true:WalkThrough画面を見せる、false:WalkThrough画面を出さない
	 */
	public abstract boolean getWalkthroughShowFlag(Context context);

	/**
	 * 作り直しに伴うShowGestureGuideDialogフラグ保存.<br>
	 * @param flag true:ガイドダイアログを表示する、false:表示しない　を設定
	 */
	public abstract void setGestureGuideDialogShowFlag(Context context, boolean flag);

	/**
	 * 作り直しに伴うShowGestureGuideDialogフラグ取得.<br>
	 * @return true:ガイドダイアログを表示する、false:表示しない
	 */
	public abstract boolean getGestureGuideDialogShowFlag(Context context);

	/**
	 * 作り直しに伴うShowZoom1GuideDialogフラグ保存.<br>
	 * @param flag true:ガイドダイアログを表示する、false:表示しない　を設定
	 */
	public abstract void setZoom1GuideDialogShowFlag(Context context, boolean flag);
	/**
	 * 作り直しに伴うShowZoom1GuideDialogフラグ取得.<br>
	 * @return true:ガイドダイアログを表示する、false:表示しない
	 */
	public abstract boolean getZoom1GuideDialogShowFlag(Context context);

	/**
	 * 作り直しに伴うShowZoom2GuideDialogフラグ保存.<br>
	 * @param flag true:ガイドダイアログを表示する、false:表示しない　を設定
	 */
	public abstract void setZoom2GuideDialogShowFlag(Context context, boolean flag);
	/**
	 * 作り直しに伴うShowZoom2GuideDialogフラグ取得.<br>
	 * @return true:ガイドダイアログを表示する、false:表示しない
	 */
	public abstract boolean getZoom2GuideDialogShowFlag(Context context);

	/**
	 * 作り直しに伴うShowDremoteGuideDialogフラグ保存.<br>
	 * @param flag true:ガイドダイアログを表示する、false:表示しない　を設定
	 */
	public abstract void setDremoteGuideDialogShowFlag(Context context, boolean flag);
	/**
	 * 作り直しに伴うDremoteGuideDialogフラグ取得.<br>
	 * @return true:ガイドダイアログを表示する、false:表示しない
	 */
	public abstract boolean getDremoteGuideDialogShowFlag(Context context);

	/**
	 * 消音設定の保存.<br>
	 * @param context コンテキスト
	 * @param mute true:消音
	 */
	public abstract void setVolumeMute(Context context, boolean mute);

	/**
	 * 消音設定の取得.<br>
	 * @param context コンテキスト
	 * @return true:消音
	 */
	public abstract boolean getVolumeMute(Context context);

	/**
	 * Webキャッシュのクリア設定取得.<br>
	 * @param context コンテキスト
	 * @return true or false
	 */
	public boolean getClearWebCache(Context context) {
		return DefaultSharedPreferences.getBool(
				context, PREF_KEY_CLEAR_WEB_CACHE, false);
	}
	/**
	 * Webキャッシュのクリア設定の保存.
	 *
	 * @param context コンテキスト
	 * @param flag true or false
	 */
	public void setClearWebCache(Context context, boolean flag) {
		DefaultSharedPreferences.setBool(
				context, PREF_KEY_CLEAR_WEB_CACHE, flag);
	}

	/**
	 * soft cas初期化フラグ取得.
	 * @param context コンテキスト
	 * @return フラグ
	 */
	public boolean getInitSoftCas(Context context) {
		// Defaults to true, so SoftCAS initialization is requested until false is saved.
		return DefaultSharedPreferences.getBool(
				context, PREF_KEY_INIT_SOFTCAS, true);
	}
	/**
	 * soft cas初期化フラグ保存.
	 *
	 * @param context コンテキスト
	 * @param flag フラグ
	 */
	public void setInitSoftCas(Context context, boolean flag) {
		DefaultSharedPreferences.setBool(
				context, PREF_KEY_INIT_SOFTCAS, flag);
	}

	/**
	 * ワンセグ限定チャンネルリスト時のデバイスユニーク変更防止.
	 * @param context コンテキスト
	 * @param flag フラグ
	 */
	public void setChangeToOnesegOnlyFlag(Context context, boolean flag) {
		DefaultSharedPreferences.setBool(
				context, PREF_KEY_CHANGE_TO_ONESEG_ONLY,
				flag);
	}
	/**
	 * ワンセグ限定チャンネルリスト時のデバイスユニーク変更防止.
	 * @param context コンテキスト
	 * @return フラグ
	 */
	public boolean getChangeToOnesegOnlyFlag(Context context) {
		// Defaults to false when nothing was saved.
		return DefaultSharedPreferences.getBool(
				context, PREF_KEY_CHANGE_TO_ONESEG_ONLY, false);
	}

	/**
	 * 作り直しに伴うチャンネルリスト作成フラグを保存.<br>
	 * チャンネルリスト作成フラグ保存.
	 *
	 * @param context コンテキスト
	 * @param flag true:初回チャンネルリスト作成済み、false:未　を設定
	 */
	public void setFirstCreateChannelList(Context context, boolean flag){
		DefaultSharedPreferences.setBool(
				context, PREF_KEY_FIRST_CREATE_CHANNEL_LIST, flag);
	}
	/**
	 * 作り直しに伴うチャンネルリスト作成フラグを取得.<br>
	 * チャンネルリスト作成フラグ取得.
	 *
	 * @param context コンテキスト
	 * @return true:初回チャンネルリスト作成済み、false:未
	 */
	public boolean getFirstCreateChannelList(Context context){
		// Defaults to false, meaning the first channel list has not been created yet.
		return DefaultSharedPreferences.getBool(
				context, PREF_KEY_FIRST_CREATE_CHANNEL_LIST, false);
	}

	/**
	 * 作り直しに伴う起動時メッセージを表示するフラグを保存.<br>
	 * スターアップメッセージ表示フラグを保存.
	 *
	 * @param context コンテキスト
	 * @param flag フラグ
	 */
	public void setStartupMessageShowFlag(Context context, boolean flag){
		DefaultSharedPreferences.setBool(
				context, PREF_KEY_SHOW_STARTUP_MESSAGE, flag);
	}

	/**
	 * 作り直しに伴う起動時メッセージを表示するフラグを取得.<br>
	 * スターアップメッセージ表示フラグを取得.
	 *
	 * @param context コンテキスト
	 * @return フラグ
	 */
	public boolean getStartupMessageShowFlag(Context context) {
		// Defaults to true, so the startup message is shown until false is saved.
		return DefaultSharedPreferences.getBool(
				context, PREF_KEY_SHOW_STARTUP_MESSAGE, true);
	}

	/**
	 * USB音声出力の接続状態を取得する.
	 * @param context コンテキスト
	 * @return 接続状態
	 */
	public boolean getUsbAudioConnectionState(Context context){
		// Reports false, meaning not connected, when nothing was saved.
		return DefaultSharedPreferences.getBool(context, PREF_KEY_USB_AUDIO_CONNECTION_STATE, false);
	}

	/**
	 * USB音声出力の接続状態を設定する.
	 * @param context コンテキスト
	 * @param isConnected 接続状態
	 */
	public void setUsbAudioConnectionState(Context context, boolean isConnected){
		DefaultSharedPreferences.setBool(context, PREF_KEY_USB_AUDIO_CONNECTION_STATE, isConnected);
	}

	public abstract int getShortcutExtra(Context context);
	public abstract void setShortcutExtra(Context context, int shortcutExtra);
}
