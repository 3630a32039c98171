/*
 * Stores and reads the local tuner's user settings through DefaultSharedPreferences, one key per
 * setting, via a single shared instance from getInstance. Most getters read a key with a default,
 * and the matching setter writes the same key. Some settings are stored as strings and parsed back
 * to ints, falling back to a default when the text is not a number. The storage type and segment
 * type answers first consult AppGeneralSetting and can ignore stored values entirely. Several
 * overrides have empty bodies or return fixed values, so their setters have no effect and their
 * getters never reflect them.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import android.content.Context;
import android.content.Intent;

import jp.co.quavirel.px02.AirTunerService.Message.AntennaType;
import jp.co.quavirel.px02.AirTunerService.Message.StorageType;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.common.BaseSharedPreferences;
import jp.quavirel.px02.stationtv.commonLib.android.DefaultSharedPreferences;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;

/**
 * @brief Local版のShared Preference
 */
public class LTSharedPreferences extends BaseSharedPreferences {

    /** シングルトンパターンにするためselfは唯一 */
    private static LTSharedPreferences mInstance = new LTSharedPreferences();

    /**
     * @brief インタンスの所得
     * @return 唯一のインスタンス
     */
    public static LTSharedPreferences getInstance() {
        // The instance is created in the static initializer, so this never returns null and every
        // caller shares the same object.
        return mInstance;
    }

    /**
     * @brief コントローラーの設定種別の所得
     * @param context コンテキスト
     * @return PX-02A ON:1,OFF:0
     */
    @Override
    public int getContentviewControllerSetting(final Context context) {
        // The setting is kept as a string, so it is read as text with "0" as the default and
        // parsed below.
        String value = DefaultSharedPreferences.getString(context,
                "ContentviewControllerKey", "0");
        int contentviewController = 0;

        // An unparsable stored value such as "abc" leaves the result at 0, the same as an absent
        // key; the exception is swallowed without logging.
        try {
            contentviewController = Integer.parseInt(value);
        } catch (Exception e) {

        }

        return contentviewController;
    }

    // 1Seg/12seg
    /**
     * @brief セグメントタイプ設定の所得
     * @param context コンテキスト
     * @return セグメントタイプ
     */
    @Override
    public int getSegmentTypeSetting(final Context context) {
        // When the app's target type is 1, the stored SegmentKey is ignored and 2 is returned;
        // otherwise the stored int is used, defaulting to 0.
        if (AppGeneralSetting.getInstance().getTargetType() == 1) {
            return 2;
        }
        return DefaultSharedPreferences.getInt(context,
                "SegmentKey", 0);
    }

    // 保存先ストレージ
    /**
     * @brief 保存先ストレージの取得タイプ
     * @param context コンテキスト
     * @return StorageType
     */
    @Override
    public int getStorageType(Context context) {
        // StorageTypeの初期値は内蔵ストレージ
        int target_type = AppGeneralSetting.getInstance().getTargetType();
        // The record store type decides first. 1 gives embedded storage and 3 gives SD card. 2
        // gives embedded storage only when the target type is 1. Type 2 with any other target
        // type, and any other record store type, fall through to the stored preference; for
        // example, record store 2, target type 0 and a stored "3" return 3.
        int recordSorce = AppGeneralSetting.getInstance().getRecordStoreType();
        switch (recordSorce) {
            case 1:
                return StorageType.EmbeddedStorage.toValue();
            case 3:
                return StorageType.SdCard.toValue();
            case 2:
                if (target_type == 1) {
                    return StorageType.EmbeddedStorage.toValue();
                } else {
                    // Leaving the switch here hands the decision to the RecStoreMediaKey
                    // preference below.
                    break;
                }
            default:
                break;
        }

        // 設定値から保存先ストレージを取得
        String value = DefaultSharedPreferences.getString(context,
                "RecStoreMediaKey", ""
                        + StorageType.EmbeddedStorage.toValue());
        // StorageTypeの初期値は内蔵ストレージ
        int recordingMediaType = StorageType.EmbeddedStorage.toValue();
        // The string default is the embedded storage value, so an absent key and an unparsable
        // value both yield embedded storage; a parse failure is only logged.
        try {
            recordingMediaType = Integer.parseInt(value);
        } catch (Exception e) {
            Logger.v("Exception: " + e);
        }
        return recordingMediaType;
    }

    // 保存先ストレージを設定
    /**
     * @brief 保存先ストレージの設定
     * @param context コンテキスト
     * @param type　StorageType
     */
    @Override
    public void setStorageType(Context context, int type) {
        // Written as a string so getStorageType can parse it back; passing 3 stores "3".
        DefaultSharedPreferences.setString(context,
                "RecStoreMediaKey", "" + type);
    }

    // アンテナソフトの設定
    /**
     * @brief アンテナソフトの設定
     * @param context コンテキスト
     * @param type AntennaType
     */
    @Override
    public void setAntennaSetting(Context context, AntennaType type) {
    }

    /**
     * @brief アンテナの種別
     * @param context コンテキスト
     * @return AntennaType
     * @exception NullPointerException
     */
    @Override
    public AntennaType getAntennaType(Context context) {
        // The null check throws with an explicit message before any preference access.
        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }

        AntennaType antenna_type;
        // Maps the stored antenna code: 1 to micro USB, 2 to cradle, and 0 or any other code to
        // automatic selection.
        switch (getAntennaCode(context)) {
            case 1:
                antenna_type = AntennaType.ANTENNA_TYPE_MICRO_USB;
                break;
            case 2:
                antenna_type = AntennaType.ANTENNA_TYPE_CRADLE;
                break;
            default:
                antenna_type = AntennaType.ANTENNA_TYPE_AUTO;
                break;
        }
        return antenna_type;
    }

    // アンテナソフトの設定値
    /*
     * 0：設定なし 1：USBアンテナ 2：クレードルアンテナ
     */
    /**
     * @brief アンテナソフトの設定値
     * @param context コンテキスト
     * @return 0:アンテナの設定なし 1:USB_micro, 2:クレードル
     */
    @Override
    public int getAntennaCode(Context context) {
        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        // Reads AntenaSettingKey through the helper's two-argument overload; the key spelling must
        // match the one in setAntennaCode exactly.
        return DefaultSharedPreferences.getInt(context,
                "AntenaSettingKey");
    }

    // アンテナソフトの設定を保存
    /**
     * @brief アンテナの設定時保存
     * @param context コンテキスト
     * @param value アンテナの値 0:アンテナの設定なし 1:USB_micro, 2:クレードル
     * @return 保存の成否
     */
    @Override
    public boolean setAntennaCode(Context context, int value) {
        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        // Returns the helper's save result, so callers can tell whether the code was written.
        return DefaultSharedPreferences.setInt(context,
                "AntenaSettingKey", value);
    }

    // 1SEGのみチューニング時のアラート表示値
    /**
     * @brief 1SEGのみの場合のアラートの表示フラグ
     * @param context コンテキスト
     */
    @Override
    public void setOnesegOnlyAlertShowFlag(Context context, boolean isShow) {
        // The paired getter defaults to true, so the alert counts as shown until this stores
        // false.
        DefaultSharedPreferences.setBool(context, "ShowOnesegOnlyAlert", isShow);
    }

    /** @brief 1SEGのみの場合のアラートの表示フラグ */
    @Override
    public boolean getOnesegOnlyAlertShowFlag(Context context) {
        return DefaultSharedPreferences.getBool(context, "ShowOnesegOnlyAlert", true);
    }

    @Override
    public void setShortcutExtra(Context context, int shortcutSetting) {
        // Paired with getShortcutExtra, which returns 0 when nothing was stored.
        DefaultSharedPreferences.setInt(context, "ShortcutExtra", shortcutSetting);
    }

    @Override
    public int getShortcutExtra(Context context) {
        return DefaultSharedPreferences.getInt(context, "ShortcutExtra", 0);
    }

    @Override
    public boolean getFirstLaunchFlag(Context context) {
        // Defaults to false, so the flag reads false until true is stored through
        // setFirstLaunchFlag.
        return DefaultSharedPreferences.getBool(context, "IsFirstLaunch", false);
    }

    @Override
    public void setFirstLaunchFlag(Context context, boolean isFirstLaunch) {
        DefaultSharedPreferences.setBool(context, "IsFirstLaunch", isFirstLaunch);
    }

    /**
     * The body is empty, and getRecordingAlertShowFlag always returns false whatever was passed
     * here.
     */
    @Override
    public void setRecordingAlertShowFlag(Context context, boolean isDialogShow) {

    }

    @Override
    public boolean getRecordingAlertShowFlag(Context context) {
        return false;
    }

    /**
     * Stores nothing and returns false; getConnectionChanged likewise always returns 0.
     */
    @Override
    public boolean setConnectionChanged(Context context, Intent intent) {
        return false;
    }

    @Override
    public int getConnectionChanged(Context context) {
        return 0;
    }

    /**
     * The mute, audio switch, SCMS-T and screen rotation setters store nothing, and their getters
     * return fixed false or 0.
     */
    @Override
    public void setVolumeMute(final Context context, final boolean isMute) {

    }

    @Override
    public boolean getVolumeMute(final Context context) {
        return false;
    }

    @Override
    public void setAudioSwitchSetting(Context context, int audioSelect) {

    }

    @Override
    public int getAudioSwitchSetting(Context context) {
        return 0;
    }

    @Override
    public void setBlueToothScmsT(Context context, int setting) {

    }

    @Override
    public int getBlueToothScmsT(Context context) {
        return 0;
    }

    @Override
    public AntennaType getAntennaSetting(Context context) {
        // Always UNKNOWN, unlike getAntennaType, which reads the stored antenna code.
        return AntennaType.UNKNOWN;
    }

    @Override
    public int getScreenRotation(Context context) {
        return 0;
    }

    @Override
    public void setScreenRotation(Context context, int rotationSetting) {

    }

    @Override
    public int getVideoDecodeSetting(Context context) {
        // The VideoDecodeMode value for half vertical and half horizontal software decoding is
        // both the string default and the parse fallback.
        int defaultValue = ControlInterface.VideoDecodeMode.SW_DECODE_VERT_HALF_HORI_HALF.toValue();
        String value = DefaultSharedPreferences.getString(context,
                "VideoDecodeSetting", String.valueOf(defaultValue));

        int videoDecodeSetting = defaultValue;

        // Any parse failure keeps the default, so malformed text never propagates an exception.
        try{
            videoDecodeSetting = Integer.parseInt(value);
        }catch(Exception e){
            // string型からint型への変換が失敗した場合、初期値のままとする
        }

        return videoDecodeSetting;
    }

    @Override
    public void setVideoDecodeSetting(Context context, int mode) {
        // Stored as text so that the getter's parse restores the same int.
        DefaultSharedPreferences.setString(context, "VideoDecodeSetting", String.valueOf(mode));
    }

    @Override
    public boolean getGestureGuideDialogShowFlag(Context mContext) {
        // Each of the four guide dialog flags defaults to true, so a guide counts as shown until
        // its setter stores false.
        return DefaultSharedPreferences.getBool(mContext, "ShowGestureGuideDialog", true);
    }

    @Override
    public void setGestureGuideDialogShowFlag(Context mContext, boolean flag) {
        DefaultSharedPreferences.setBool(mContext, "ShowGestureGuideDialog", flag);
    }

    @Override
    public boolean getDremoteGuideDialogShowFlag(Context mContext) {
        return DefaultSharedPreferences.getBool(mContext, "ShowDremoteGuideDialog", true);
    }

    @Override
    public void setDremoteGuideDialogShowFlag(Context mContext, boolean flag) {
        DefaultSharedPreferences.setBool(mContext, "ShowDremoteGuideDialog", flag);
    }

    @Override
    public boolean getZoom2GuideDialogShowFlag(Context mContext) {
        return DefaultSharedPreferences.getBool(mContext, "ShowZoom2GuideDialog", true);
    }

    @Override
    public void setZoom2GuideDialogShowFlag(Context mContext, boolean flag) {
        DefaultSharedPreferences.setBool(mContext, "ShowZoom2GuideDialog", flag);
    }

    @Override
    public boolean getZoom1GuideDialogShowFlag(Context mContext) {
        return DefaultSharedPreferences.getBool(mContext, "ShowZoom1GuideDialog", true);
    }

    @Override
    public void setZoom1GuideDialogShowFlag(Context mContext, boolean flag) {
        DefaultSharedPreferences.setBool(mContext, "ShowZoom1GuideDialog", flag);
    }

    @Override
    public int getBookmarkSortItem(Context context, int defaultItem) {
        // The caller supplies the default, so each caller can choose its own initial sort item.
        return DefaultSharedPreferences.getInt(context, "BookmarkSortItem", defaultItem);
    }

    @Override
    public void setBookmarkSortItem(Context context, int sortItem) {
        DefaultSharedPreferences.setInt(context, "BookmarkSortItem", sortItem);
    }

    @Override
    public boolean getRecFullsegData(Context context) {
        // Defaults to true when the key was never written.
        return DefaultSharedPreferences.getBool(context, "RecFullsegDataKey", true);
    }

    @Override
    public void setRecFullsegData(Context context, boolean recFullsegData) {
        DefaultSharedPreferences.setBool(context, "RecFullsegDataKey", recFullsegData);
    }

    /** 端末固有設定値の初期値 */
    public static final int DEVICE_UNIQUE_SETTING1 = 0;

    /**
     * @brief  端末固有設定値取得
     * @param[in] context Context
     * @return 設定値
     */
    @Override
    public int getDeviceUniqueSetting(Context context) {
        // DEVICE_UNIQUE_SETTING1 (0) is both the stored-string default and the fallback, so
        // missing and malformed values both return 0.
        int defaultValue = DEVICE_UNIQUE_SETTING1;
        String value = DefaultSharedPreferences.getString(context,
                "DeviceUniqueSetting", String.valueOf(defaultValue));

        int deviceUniqueSetting = defaultValue;
        // Only NumberFormatException is caught; its stack trace is printed and the default kept.
        try {
            deviceUniqueSetting = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return deviceUniqueSetting;
    }

    @Override
    public void setDeviceUniqueSetting(Context context, int deviceuniqueSetting) {
        // Stored as a string to match the getter's parsing.
        DefaultSharedPreferences.setString(context, "DeviceUniqueSetting", String.valueOf(deviceuniqueSetting));
    }

    /** 端末固有UI設定値 */
    public static final int DEVICE_UNIQUE_UI_SETTING1 = 0;
    public static final int DEVICE_UNIQUE_UI_SETTING2 = 1;

    /**
     * @brief  端末固有UI設定値取得
     * @param[in] context Context
     * @return 設定値
     */
    @Override
    public int getDeviceUniqueUiSetting(Context context) {
        // Uses the same scheme with DEVICE_UNIQUE_UI_SETTING1 (0) as the default; a stored "1"
        // returns the DEVICE_UNIQUE_UI_SETTING2 value.
        int defaultValue = DEVICE_UNIQUE_UI_SETTING1;
        String value = DefaultSharedPreferences.getString(context,
                "DeviceUniqueUiSetting", String.valueOf(defaultValue));

        int deviceUniqueUiSetting = defaultValue;
        try {
            deviceUniqueUiSetting = Integer.parseInt(value);
        } catch(NumberFormatException e) {
            e.printStackTrace();
        }

        return deviceUniqueUiSetting;
    }

    @Override
    public void setDeviceUniqueUiSetting(Context context, int deviceuniqueUiSetting) {
        DefaultSharedPreferences.setString(context, "DeviceUniqueUiSetting", String.valueOf(deviceuniqueUiSetting));
    }

    @Override
    public boolean getWalkthroughShowFlag(Context context) {
        // Defaults to false when never written.
        return DefaultSharedPreferences.getBool(context, "ShowWalkthrough", false);
    }

    @Override
    public void setWalkthroughShowFlag(Context context, boolean isShow) {
        DefaultSharedPreferences.setBool(context, "ShowWalkthrough", isShow);
    }

    @Override
    public boolean getFirstOperationHistoryDialogFlag(Context context) {
        // Defaults to true, so the dialog is treated as first-time until false is stored.
        return DefaultSharedPreferences.getBool(context, "IsFirstOperationHistoryDialog", true);
    }

    @Override
    public void setFirstOperationHistoryDialogFlag(Context context, boolean isDisplay) {
        DefaultSharedPreferences.setBool(context, "IsFirstOperationHistoryDialog", isDisplay);
    }

    @Override
    public boolean getOperationHistorySetting(Context context) {
        // Defaults to false when never written.
        return DefaultSharedPreferences.getBool(context, "OperationHistorySetting", false);
    }

    @Override
    public void setOperationHistorySetting(Context context, boolean operationHistorySetting) {
        DefaultSharedPreferences.setBool(context, "OperationHistorySetting", operationHistorySetting);
    }
}
