/*
 * Holds static helpers that tune a TV-tuner app's screens, settings and playback to one device
 * profile, and passes requests on to TunerServiceMessage, LTSharedPreferences and
 * AppGeneralSetting. Several flows keep state in static fields between calls: the USB audio
 * receiver and its registration flag, the decode settings captured by initSwitch and compared by
 * updateBeforeFinishSetting, the storage results gathered by MemoryInfoDisplay, the
 * once-per-process guards for guide dialogs, and the shared alarm MediaPlayer. Some calls must
 * come in order: checkUsbAudio before finishCheckUsbAudio, initSwitch before
 * updateBeforeFinishSetting and then updateAfterSetting, and getSdCardInfo before each
 * getSdCardInfoResult. The three SSL dialogs call one another in a loop, and only the first of
 * them answers the WebView's error handler.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import android.app.Activity;
import android.app.FragmentManager;
import android.bluetooth.BluetoothA2dp;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import jp.co.quavirel.px02.AirTunerService.Message.AntennaType;
import jp.co.quavirel.px02.AirTunerService.Message.SdCardInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SegmentState;
import jp.co.quavirel.px02.AirTunerService.Message.StorageType;
import jp.co.quavirel.px02.AirTunerService.Message.TunerInfo;
import jp.co.quavirel.px02.AirTunerService.common.FontType;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.AutoSegmentState;
import jp.quavirel.px02.stationtv.common.BaseActivity;
import jp.quavirel.px02.stationtv.common.MessageDialogFragment;
import jp.quavirel.px02.stationtv.common.Param;
import jp.quavirel.px02.stationtv.common.PreferenceSegmentChangeActivity;
import jp.quavirel.px02.stationtv.common.ResourceResolver;
import jp.quavirel.px02.stationtv.common.ScreenActivity;
import jp.quavirel.px02.stationtv.common.SettingActivity;
import jp.quavirel.px02.stationtv.common.SettingActivity.SettingFragment;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.common.VolumeManager;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.android.DefaultSharedPreferences;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.commonLib.android.views.dialogs.AlertDialogFragment;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.LTChannelData;
import jp.quavirel.px02.stationtv.localtuner.full.LTDialogUtility;
import jp.quavirel.px02.stationtv.localtuner.full.LTFirstActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTReservationEditActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTSdProgramData;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationChannelManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationListData;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.service.LocalTunerInterface;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.ReservationType;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.SegmentType;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationRegister;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

/**
 * Only static members are declared, so every field below is shared across the whole process and
 * lives as long as the class stays loaded.
 */
public final class CustomUtility {
    /**
     * not used modifier.
     */
    private CustomUtility() {
    }

    /**
     * Both app setting path constants hold the same file name, so code that reads either one opens
     * the same file.
     */
    public static final String APP_SETTING_FILE_PATH = "app_settings.dat";
    public static final String APP_SETTING_FILE_PATH_EVE = "app_settings.dat";
    /**
     * Default timeout for the NIT setting, kept as a plain number; the unit is set by whatever
     * code reads it.
     */
    public static final int APP_SETTING_NIT_TIMEOUT_DEFAULT = 4000;
    public static final String WEB_BOOKMARK_PATH = "bookmark_setting.dat";

    /**
     * Takes the slide bar out of baselayout2 and puts it back at index 0, so it becomes the first
     * child; a FrameLayout draws earlier children first, so the bar ends up under the other
     * children.
     */
    public static void moveSplitView(LinearLayout splitlayout) {
        LinearLayout slidbarLayout = (LinearLayout) splitlayout.findViewById(R.id.slidbarLayout);
        FrameLayout baseLayout = (FrameLayout) splitlayout.findViewById(R.id.baselayout2);
        baseLayout.removeView(slidbarLayout);
        baseLayout.addView(slidbarLayout, 0);
    }

    /**
     * Acts only on Bluetooth A2DP connection-state broadcasts and hands the whole intent to
     * LTSharedPreferences; it ignores every other action. A null action would throw on the equals
     * call.
     */
    public static void saveConnectionChanged(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
            LTSharedPreferences.getInstance().setConnectionChanged(context, intent);
        }
    }

    /* Disable:External Speaker AND Enable:Headphone for DRM */
    private static final String ACTION_USB_AUDIO_ACCESSORY_PLUG = "android.intent.action.USB_AUDIO_ACCESSORY_PLUG";
    /**
     * True between a successful registerReceiver and a successful unregisterReceiver. If
     * unregistering throws, it stays true, so the next checkUsbAudio tries to unregister again.
     */
    private static boolean sIsReceiverUsbAudioRegistered = false;
    /**
     * Static receiver shared by every context that registers it. A plug-state extra of 1 mutes
     * output and 0 turns it back on. A USB attach or detach makes it rescan the bus, so the mute
     * follows whether any audio-class device is still present.
     */
    private static final BroadcastReceiver mReceiverUsbAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (ACTION_USB_AUDIO_ACCESSORY_PLUG.equals(action)) {
                // A missing state extra reads as 0 and is taken as unplugged, which turns audio
                // back on.
                if (intent.getIntExtra("state", 0) == 1) {
                    Logger.v("ACTION_USB_AUDIO_ACCESSORY_PLUG state:ON. Disable Audio.");
                    setUsbSpeakerMute(context);
                } else {
                    Logger.v("ACTION_USB_AUDIO_ACCESSORY_PLUG state:OFF. Enable Audio.");
                    AudioOutputManager.getInstance().enableAudio(true, 1);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)
                    || UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                boolean isConnectedUsbAudio = isConnectedUsbAudio(context);
                Logger.d(action + ":" + isConnectedUsbAudio);

                if (isConnectedUsbAudio) {
                    setUsbSpeakerMute(context);
                } else if (AudioOutputManager.getInstance().isMute(1)) {
                    AudioOutputManager.getInstance().enableAudio(true, 1);
                }
            }
        }
    };

    /**
     * Unregisters any earlier registration first, so calling it more than once leaves a single
     * active registration. It then checks the bus at once, because an audio device plugged in
     * before registration would never send an attach broadcast.
     */
    public static void checkUsbAudio(Context context) {
        Logger.v("checkUsbAudio context:" + context);
        if (sIsReceiverUsbAudioRegistered) {
            try {
                context.unregisterReceiver(mReceiverUsbAudio);
                sIsReceiverUsbAudioRegistered = false;
            } catch (Exception e) {
                LoggerRTM.e("checkUsbAudio Exception e:" + e.toString());
                LoggerRTM.e("checkUsbAudio Exception e:" + e.getMessage());
            }
        }
        IntentFilter usbAudioIntentFilter = new IntentFilter();
        usbAudioIntentFilter.addAction(ACTION_USB_AUDIO_ACCESSORY_PLUG);
        usbAudioIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        usbAudioIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        context.registerReceiver(mReceiverUsbAudio, usbAudioIntentFilter);
        sIsReceiverUsbAudioRegistered = true;

        if (isConnectedUsbAudio(context)) {
            setUsbSpeakerMute(context);
        }
    }

    /**
     * Stops the watch that checkUsbAudio set up. It should get a context the receiver was
     * registered with, or unregisterReceiver throws and the exception is only logged.
     */
    public static void finishCheckUsbAudio(Context context) {
        Logger.v("finishCheckUsbAudio context:" + context);
        if (sIsReceiverUsbAudioRegistered) {
            try {
                context.unregisterReceiver(mReceiverUsbAudio);
                sIsReceiverUsbAudioRegistered = false;
            } catch (Exception e) {
                LoggerRTM.e("unregisterReceiver Exception e:" + e.toString());
                LoggerRTM.e("unregisterReceiver Exception e:" + e.getMessage());
            }
        }
    }

    /**
     * Opens an external antenna selection activity by explicit class name. It passes the stored
     * "AntenaSettingKey" index (default 0) and uses request code 400. If the activity cannot be
     * started, the exception is logged and nothing else happens.
     */
    private static void startSelectTvAntennaDialog(final SettingFragment settingFragment) {
        try {
            Intent intent = new Intent();
            intent.setClassName("jp.co.sharp.android.tvantennasettings",
                    "jp.co.sharp.android.tvantennasettings.SelectTvAntennaDialog");
            int id = DefaultSharedPreferences.getInt(settingFragment.getActivity().
                    getApplicationContext(), "AntenaSettingKey", 0);
            intent.putExtra("jp.co.sharp.android.tvantennasettings.antenna_id", id);
            settingFragment.startActivityForResult(intent, 400);
        } catch (Exception e) {
            LoggerRTM.e("jp.co.sharp.android.tvantennasettings is not be installed");
        }
    }

    /**
     * Opens the system audio-effect control panel for movie content. Any failure to start it, for
     * example when no activity handles the intent, is caught and only logged.
     */
    public static void startDolbyMobileSettingActivity(final SettingFragment settingFragment) {
        try {
            Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
            intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MOVIE);
            settingFragment.startActivity(intent);
        } catch (Exception e) {
            LoggerRTM.e("jp.co.sharp.android.dolbymobilesettings is not be installed");
        }
    }

    /**
     * @param context Context
     * @param reservationType String
     * @return SegmentType
     */
    public static final SegmentType getSegmentType(
            final Context context,
            final String reservationType) {
        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }

        if (StringUtility.isNullOrWhiteSpace(reservationType)) {
            throw new NullPointerException("Reservation Type Text is null or empty.");
        }

        if (context.getString(R.string.label_preview_reserve).equals(reservationType)) {
            return SegmentType.ONESEG_OR_FULLSEG;
        } else if (context.getString(R.string.label_record_reserve).equals(reservationType)) {
            return SegmentType.ONESEG;
        } else if (context.getString(R.string.label_record_reserve_oneseg).equals(reservationType)) {
            return SegmentType.ONESEG;
        } else if (context.getString(R.string.label_record_reserve_fullseg).equals(reservationType)) {
            return SegmentType.FULLSEG;
        }

        return null;
    }

    /**
     * @param context Context
     * @param reservationType ReservationType
     * @param segmentType SegmentType
     * @return String
     */
    public static final String getReservationTypeText(
            final Context context,
            final ReservationType reservationType,
            final SegmentType segmentType) {
        String text = null;

        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }

        if (reservationType == null) {
            throw new NullPointerException("ReservationType Enum Object is null.");
        }

        if (segmentType == null) {
            throw new NullPointerException("SegmentType Enum Object is null.");
        }

        switch (reservationType) {
            case RECORDING:
                switch (segmentType) {
                    case FULLSEG:
                        text = context.getString(R.string.label_record_reserve_fullseg);
                        break;
                    case ONESEG:
                    case ONESEG_OR_FULLSEG:
                    default:
                        text = context.getString(ResourceResolver.getId(R.string.label_record_reserve_oneseg));
                        break;
                }
                break;
            case WATCH:
                text = context.getString(R.string.label_preview_reserve);
                break;
            default:
                text = null;
                break;
        }

        return text;
    }

    /**
     * @param context Context
     * @param reservationTypeText String
     * @return ReservationType
     */
    public static final ReservationType getReservationType(
            final Context context,
            final String reservationTypeText) {
        if (context.getString(R.string.label_preview_reserve).equals(reservationTypeText)) {
            return ReservationType.WATCH;
        } else {
            return ReservationType.RECORDING;
        }
    }

    /**
     * @return Uri
     */
    public static final Uri getNotificationSoundUri() {
        // Uses the platform's default alarm ringtone instead of a notification tone.
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
    }

    /**
     * Moves the tuner to a segment state in which recording can be scheduled before a reservation
     * is saved. Segment settings 2 and 3 skip this and return false. It returns true only when the
     * computed state differs from the current one and the change was stored and sent. The context
     * must be an Activity because of the cast on the send.
     */
    public static boolean changeSegmentStateBeforeReservation(Context context, boolean isWatching) {
        int segmentSetting = LTSharedPreferences.getInstance().getSegmentTypeSetting(context);
        if ((segmentSetting == 2)
                || (segmentSetting == 3)) {
            return false;
        }

        // The state comes from AutoSegmentState. Passing isWatching as 1 or 0 lets
        // SegmentTransitionManager choose a recordable state for watching and for not watching.
        SegmentState current = SegmentState.getSegmentType(AutoSegmentState.getSegmentState());
        SegmentState canSchedule = SegmentTransitionManager.getCanRecordSegmentState(
                isWatching ? 1 : 0,
                current);
        if (canSchedule != current) {
            Logger.d("changeSegmentState cur:" + current + " new:" + canSchedule);
            AutoSegmentState.setSegmentState(canSchedule.getValue());
            SegmentTransitionManager.changeSegmentType(isWatching);

            TunerServiceMessage.sendSetSegmentChange((Activity)context, canSchedule, segmentSetting);
            return true;
        }
        return false;
    }

    /**
     * show start up message.
     * @param activity Activity
     */
    public static final void showStartupMessageDialog(final Activity activity) {
        // The shown flag is set before the preference check, so
        // shouldShowStartupMessageBeforeScanChannel returns false after this call even if no
        // dialog was shown.
        BaseActivity.mShownStartUpMessage = true;
        // The dialog appears only while the stored show flag is true and AppGeneralSetting returns
        // a non-empty message.
        if (LTSharedPreferences.getInstance().getStartupMessageShowFlag(activity) == true) {
            String message = AppGeneralSetting.getInstance().getAppStartUpMessage(activity);
            if (message != null && message.length() > 0) {
                LTDialogUtility.showCheckConfirm(activity,
                        R.layout.dialog_startup_message,
                        R.id.checkbox_id_web,
                        R.id.message_text,
                        message, new IDelegate.IAction1<Boolean>() {
                    @Override
                    public void invoke(Boolean isChecked) {
                        // Ticking the checkbox stores false, which turns the startup message off.
                        // Closing the dialog without ticking leaves the flag as it was, so the
                        // message shows again next time.
                        if (isChecked) {
                            LTSharedPreferences.getInstance().setStartupMessageShowFlag(activity, !isChecked);
                        }
                    }
                });
            }
        }
    }

    /**
     * Does nothing unless full-seg recording is enabled. Otherwise it shows the one-seg-only alert
     * until the user ticks its checkbox, and the tick stores false in the preference.
     */
    public static void showOnesegOnlyAlertDialog(final Activity activity) {
        if (!AppGeneralSetting.getInstance().getIsFullSegRecordable()) {
            return;
        }

        boolean isShowOnesegOnlyAlert = LTSharedPreferences.getInstance().getOnesegOnlyAlertShowFlag(activity);
        if (true == isShowOnesegOnlyAlert) {
            LTDialogUtility.showCheckConfirm(activity
                     , R.layout.dialog_oneseg_only_alert
                     , R.id.checkbox_id_web
                     , new IDelegate.IAction1<Boolean>() {
                @Override
                public void invoke(Boolean isChecked) {
                    if (isChecked) {
                        LTSharedPreferences.getInstance().setOnesegOnlyAlertShowFlag(activity, !isChecked);
                    }
                }
            });
        }
    }

    /**
     * tell start the application.
     * @param context Context
     */
    public static void onStartApplication(final Context context) {
        // Sets the first-launch flag to true, which shouldShowStartupMessageBeforeScanChannel
        // reads later.
        LTSharedPreferences.getInstance().setFirstLaunchFlag(context, true);
    }

    /**
     * set screen curtaion gravity portrait.
     * @param layout LinearLayout
     */
    public static void setScreenCurtaionGravityPortrait(final LinearLayout layout) {
        // A null layout is ignored so callers can pass a view that may not have been inflated.
        if (layout == null) {
            return;
        }
        layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
    }

    /**
     * set screen curtaion gravity landscape.
     * @param layout LinearLayout
     */
    public static void setScreenCurtaionGravityLandscape(final LinearLayout layout) {
        if (layout == null) {
            return;
        }
        layout.setGravity(Gravity.CENTER);
    }

    // /////////////////////////////////////////////////////////////////////////
    // Extended Intent

    /**
     * @param context Context
     * @return String
     */
    public static final String getExtendedIntentText01(final Context context) {
        // Each extended-intent getter returns null for a null context and otherwise returns its
        // own error toast string.
        if (context == null) {
            return null;
        } else {
            return context.getString(R.string.toast_error_from_sh_intent_1);
        }
    }

    /**
     * @param context Context
     * @return String
     */
    public static final String getExtendedIntentText02(final Context context) {
        if (context == null) {
            return null;
        } else {
            return context.getString(R.string.toast_error_from_sh_intent_2);
        }
    }

    /**
     * @param context Context
     * @return String
     */
    public static final String getExtendedIntentText03(final Context context) {
        if (context == null) {
            return null;
        } else {
            return context.getString(R.string.toast_error_from_sh_intent_3);
        }
    }

    /**
     * @param context Context
     * @return String
     */
    public static final String getExtendedIntentText04(final Context context) {
        if (context == null) {
            return null;
        } else {
            return context.getString(R.string.toast_error_from_sh_intent_4);
        }
    }

    public static final void showEPG(final ScreenActivity activity) {
        // Launches the external program application only when recording and guide cooperation are
        // both enabled. If either is off, it opens the in-app program list.
        if (AppGeneralSetting.getInstance().getEnableRecording()
                && AppGeneralSetting.getInstance().getEnableGGuideCooperation()) {
            activity.launchProgramApplication();
        } else {
            activity.startProgramListActivity();
        }
    }

    public static void updateAntennaSetting(
            final Activity activity,
            final Context context,
            int which,
            Intent data) {
        // Antenna changes are refused while recording, and nothing is saved in that case.
        if (State.isRecording()) {
            // Error for recording
            Toaster.showShort(context, R.string.toast_error_keep_recording_cannot_use);
            return;
        }

        AntennaType antennaType = null;

        // Index 0 maps to auto, 1 to micro USB and 2 to cradle. Any other index leaves antennaType
        // null, so it is neither saved nor sent.
        switch (which) {
        case 0:
            antennaType = AntennaType.ANTENNA_TYPE_AUTO;
            break;
        case 1:
            antennaType = AntennaType.ANTENNA_TYPE_MICRO_USB;
            break;
        case 2:
            antennaType = AntennaType.ANTENNA_TYPE_CRADLE;
            break;
        default:
            break;
        }

        if (antennaType != null) {
            // The index is saved only after it is known to be valid, so sendAntennaType(Context)
            // later reads back the same choice.
            DefaultSharedPreferences.setInt(
                    activity.getApplicationContext(),
                    "AntenaSettingKey",
                    which);
            TunerServiceMessage.sendAntennaType(activity, antennaType);
        }
    }

    public static void setOnAntennaSettingItemListener(final Activity activity,
            final SettingFragment settingFragment, final Preference preferenceAntenna) {
        // Replaces the preference's default click handling with the external antenna dialog.
        // Returning true tells the framework the click has been handled.
        preferenceAntenna
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(final Preference preference) {
                        CustomUtility.startSelectTvAntennaDialog(settingFragment);
                        return true;
                    }
                });
    }

    public static void disableSettingItemForRecording(final PreferenceFragment PreferenceFragment) {
        setEnableSettingItemForRecording(PreferenceFragment, false);
    }

    public static void enableSettingItemForRecording(final PreferenceFragment PreferenceFragment) {
        setEnableSettingItemForRecording(PreferenceFragment, true);
    }

    /**
     * Turns recording-sensitive preferences on or off by key. Each key found must be a
     * PreferenceScreen or the cast throws, and keys that are not in the fragment are skipped.
     */
    private static void setEnableSettingItemForRecording(
            final PreferenceFragment preferenceFragment,
            boolean enable) {
        Logger.i("setEnableSettingItemForRecording enable:" + enable);
        final String[] ID_LIST = {
                "SegmentChangeSettingKey",
                "RecSettingKey",
                "AntenaSettingKey",
                "VideoDecodeSetting",
            };

        for (String sttingId : ID_LIST) {
            PreferenceScreen pref = (PreferenceScreen) preferenceFragment.findPreference(sttingId);
            if (pref != null) {
                pref.setEnabled(enable);
            }
        }
    }

    /**
     * Changes the entries of the storage list only when forced antenna change is enabled. Segment
     * settings 0 to 3 pick the SD-first array, while any other value keeps the default array. It
     * still returns true in that case, because setEntries has been called.
     */
    public static boolean changeSaveStorageItem(PreferenceFragment settingFragment) {
        ListPreference listPreference = (ListPreference) settingFragment.findPreference("RecStoreMediaKey");
        if (listPreference == null) {
            return false;
        }

        int resNum = R.array.ps_dir_record_save_entries;
        boolean isChanged = false;

        if (AppGeneralSetting.getInstance().getForceChangeAntennaSetting()) {
            int segmentSetting = LTSharedPreferences.getInstance().getSegmentTypeSetting(
                    settingFragment.getActivity().getApplicationContext());
            // For example, a segment setting of 5 falls to default, so the default entries are set
            // again and the method still reports a change.
            switch(segmentSetting) {
            case 0:
            case 1:
            case 2:
            case 3:
                resNum = R.array.ps_dir_record_save_entries_exists_sd_first;
                break;
            default:
                break;
            }
            listPreference.setEntries(resNum);
            isChanged = true;
        }

        return isChanged;
    }

    /**
     * Must run when the settings screen opens. It sets whether the segment-change item can be
     * used, sends its clicks to the segment change activity with request code 510, and stores the
     * current decode settings so updateBeforeFinishSetting can detect changes later.
     */
    public static void initSwitch(final Activity activity, SettingFragment fragment) {
        PreferenceScreen pref =
                (PreferenceScreen) fragment.findPreference("SegmentChangeSettingKey");

        if (pref != null) {
            // Segment change is not allowed while in these states
            switch (State.getState()) {
                case State.PLAYING:
                case State.PAUSING:
                case State.STARTING_PLAY:
                case State.FINISHED_PLAY:
                case State.SKIP15:
                case State.BACK5:
                case State.REW2:
                case State.REW10:
                case State.FF2:
                case State.FF10:
                case State.SEEK:
                    pref.setEnabled(false);
                    break;
                default:
                    pref.setEnabled(true);
                    break;
            }
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(activity, PreferenceSegmentChangeActivity.class);
                    activity.startActivityForResult(intent, 510);
                    return true;
                }
            });
        }

        // Stores the snapshot that updateBeforeFinishSetting compares against. If this line never
        // runs, the comparison uses the defaults set in the field declarations.
        sVideoDecodeMode = LTSharedPreferences.getInstance().getVideoDecodeSetting(activity.getApplicationContext());
        sDeviceUniqueSetting = LTSharedPreferences.getInstance().getDeviceUniqueSetting(activity.getApplicationContext());
    }

    /**
     * Snapshot of the video decode setting taken when settings open, with a software half-size
     * decode mode as its value before any snapshot is taken.
     */
    private static int sVideoDecodeMode = ControlInterface.VideoDecodeMode.SW_DECODE_VERT_HALF_HORI_HALF.toValue();
    private static int sDeviceUniqueSetting = 0;

    /**
     * Compares the stored decode settings with the snapshot from initSwitch. It returns flag 64
     * when either one differs and 0 when neither changed, and that result is passed on to
     * updateAfterSetting.
     */
    public static int updateBeforeFinishSetting(Context context, SettingFragment settingFragment) {
        Logger.i("updateBeforeFinishSetting");
        int modifyValue = 0;

        int newVideoDecodeMode = LTSharedPreferences.getInstance().getVideoDecodeSetting(context);
        int newDeviceUniuqeSetting = LTSharedPreferences.getInstance().getDeviceUniqueSetting(context);

        if (sVideoDecodeMode != newVideoDecodeMode || sDeviceUniqueSetting != newDeviceUniuqeSetting) {
            modifyValue = 64;
        }
        Logger.v("updateBeforeFinishSetting ret :" + modifyValue);

        return modifyValue;
    }

    /**
     * Reads modifyValue as bit flags and acts on the highest-priority bit only. Bits 1 and 2 reset
     * to automatic segment handling, bit 4 fixes one-seg, bit 8 fixes full-seg, and 0x40 only
     * restarts the view. For example, 5 (1 and 4 set) takes only the first branch, and 64 from
     * updateBeforeFinishSetting reaches only the restart branch.
     */
    public static void updateAfterSetting(Context context, int modifyValue) {
        Logger.i("updateAfterSetting change :" + modifyValue);

        if (modifyValue == 0) {
            return;
        }

        if ((modifyValue & 1) != 0
                || (modifyValue & 2) != 0) {
            // Each segment branch sets the segment first and then asks for a device reconnect, so
            // the reconnect picks up the new segment state.
            State.setSegmentState(State.ONESEG);
            AutoSegmentState.setInitSegmentState(context);
            State.setState(State.DEVICE_REQ_RECONNEC);
            Toaster.showShort(context, R.string.toast_info_segment_change_auto);

        } else if ((modifyValue & 4) != 0) {
            State.setSegmentState(State.ONESEG);
            AutoSegmentState.setSegmentState(SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF.getValue());
            State.setState(State.DEVICE_REQ_RECONNEC);
            Toaster.showShort(context, R.string.toast_info_segment_fixed_oneseg);

        } else if ((modifyValue & 8) != 0) {
            State.setSegmentState(State.FULLSEG);
            AutoSegmentState.setSegmentState(SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF.getValue());
            State.setState(State.DEVICE_REQ_RECONNEC);

        } else if ((modifyValue & 0x40) != 0) {
            State.setState(State.VIEW_REQ_RESTART);
        }
    }

    /**
     * The context must be an LTReservationEditActivity, or the cast throws. Without forced antenna
     * change the reservation is registered at once. With it, a full-seg record selection first
     * shows a confirm dialog whose OK and cancel choices register or cancel the reservation.
     */
    public static void checkReservationEdit(Context currentContext) {
        Logger.v("checkReservationEdit");
        if (currentContext == null) {
            LoggerRTM.e("checkReservationEdit null;");
            return;
        }

        final LTReservationEditActivity editActivity = (LTReservationEditActivity) currentContext;

        if (AppGeneralSetting.getInstance().getForceChangeAntennaSetting() == false) {
            editActivity.registReservation();
            return;
        }

        String type = editActivity.getSelectedReservationType();
        if (currentContext.getString(R.string.label_record_reserve_fullseg).equals(type)) {
            LTDialogUtility.showConfirm(editActivity,
                    currentContext.getResources().getString(R.string.label_notice_record_fullseg_message),
                    currentContext.getResources().getString(R.string.dlg_title_notice),
                    new Runnable() {
                        
                        @Override
                        public void run() {
                            editActivity.registReservation();
                        }
                    }, new Runnable() {
                        
                        @Override
                        public void run() {
                            editActivity.cacelRegistReservation();
                        }
                    }, 2);
            return;
        }

        editActivity.registReservation();
    }

    /**
     * Same decision as the context version but for callers that already know the enums. The
     * showing-dialog flag is raised before the confirm dialog and cleared in both callbacks, so
     * ReservationRegister can tell a dialog is pending. If no register interface is set, nothing
     * is entered.
     */
    public static void checkReservationEdit(
            final Activity activity,
            final ReservationType reservationType,
            final SegmentType segmentType) {
        Logger.v("checkReservationEdit");
        if (activity == null) {
            LoggerRTM.e("checkReservationEdit null;");
            return;
        }

        if (AppGeneralSetting.getInstance().getForceChangeAntennaSetting()
                && reservationType == ReservationType.RECORDING
                && segmentType == SegmentType.FULLSEG) {
            String message = activity.getResources().getString(R.string.label_notice_record_fullseg_message);
            String title = activity.getResources().getString(R.string.dlg_title_notice);
            ReservationRegister.setShowingDialog(true);
            LTDialogUtility.showConfirm(activity, message, title,
                    new Runnable() {

                        @Override
                        public void run() {
                            ReservationRegister.setShowingDialog(false);
                            ReservationRegister.ReservationRegisterInterface registerInterface =
                                    ReservationRegister.getReservationRegisterInterface();
                            if (registerInterface != null) {
                                registerInterface.onEntry();
                            }
                        }
                    }, new Runnable() {

                        @Override
                        public void run() {
                            ReservationRegister.setShowingDialog(false);
                            ReservationRegister.cancelSave(false);
                        }
                    }, 2);
            return;
        }

        ReservationRegister.ReservationRegisterInterface registerInterface =
                ReservationRegister.getReservationRegisterInterface();
        if (registerInterface != null) {
            registerInterface.onEntry();
        }
    }

    /**
     * Sends the stored antenna choice again. Only 1 and 2 map to a specific antenna, and every
     * other stored value, including 0 or a missing key, is sent as auto. The context is cast to
     * Activity.
     */
    public static void sendAntennaType(Context context) {
        int which = DefaultSharedPreferences.getInt(context, "AntenaSettingKey");
        AntennaType type;

        switch (which) {
        default:
            type = AntennaType.ANTENNA_TYPE_AUTO;
            break;
        case 1:
            type = AntennaType.ANTENNA_TYPE_MICRO_USB;
            break;
        case 2:
            type = AntennaType.ANTENNA_TYPE_CRADLE;
            break;
        }

        TunerServiceMessage.sendAntennaType((Activity)context, type);
    }
    
    /**
     * Answers a WebView SSL error through dialogs. Continue proceeds and back cancels, and so do
     * dismissing the dialog or failing to show it. The neutral button opens the certificate
     * details, which can lead back here, so the handler is answered only from this dialog.
     */
    public static void sslError(final WebView wv, final Activity activity, final SslErrorHandler handler, final SslError error) {
        Runnable positiveTask = new Runnable() {
            public void run() {
                handler.proceed();
            }
        };

        Runnable negativeTask = new Runnable() {
            public void run() {
                handler.cancel();

                // On versions up to API 18 the WebView is also sent back one page after
                // cancelling.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    wv.goBack();
                }
            }
        };

        Runnable neutralTask = new Runnable() {
            @Override
            public void run() {
                sslErrorShowInfo(wv, activity, handler, error);
            }
        };

        AlertDialogFragment.Builder builder
                = new AlertDialogFragment.Builder(activity);
        builder.setTitle(R.string.dlg_title_web_ssl_warning);
        builder.setMessage(R.string.label_web_ssl_warning);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setPositiveButton(R.string.label_button_web_ssl_go
                , new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialog, final int which) {
                if (positiveTask != null) {
                    positiveTask.run();
                }
            }
        });
        builder.setNegativeButton(R.string.button_easy_setting_back
                , new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialog, final int which) {
                if (negativeTask != null) {
                    negativeTask.run();
                }
            }
        });
        builder.setNeutralButton(R.string.label_button_web_ssl_show
                , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (neutralTask != null) {
                    neutralTask.run();
                }
            }
        });
        // Touching outside or pressing back runs the cancel listener, which runs the same negative
        // task as the back button.
        builder.setCanceledOnTouchOutside(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (negativeTask != null) {
                    negativeTask.run();
                }
            }
        });

        // If the dialog cannot be shown, the request is cancelled at once rather than left without
        // an answer.
        if (AlertDialogFragment.show(activity, builder) == null) {
            Logger.d("failed to show dialog, so cancel");
            negativeTask.run();
        }
    }

    /**
     * Shows the certificate's subject, issuer, serial number and validity dates. OK, back or
     * failing to show returns to sslError, and the page button moves to the address dialog. This
     * method never answers the handler itself.
     */
    private static void sslErrorShowInfo(final WebView wv, final Activity activity, final SslErrorHandler handler, final SslError error) {
        Runnable positiveTask = new Runnable() {
            public void run() {
                sslError(wv, activity, handler, error);
            }
        };

        Runnable negativeTask = new Runnable() {
            public void run() {
                sslErrorShowAddress(wv, activity, handler, error);
            }
        };

        // The X.509 bytes are taken from the Bundle that SslCertificate.saveState makes, because
        // SslCertificate does not expose the serial number. If either parsing step throws, the
        // method returns without building a dialog.
        SslCertificate cert = error.getCertificate();
        Bundle b = SslCertificate.saveState(cert);
        byte[] x509Byte = b.getByteArray("x509-certificate");
        CertificateFactory certFactory = null;
        try {
            certFactory = CertificateFactory.getInstance("X.509");
        } catch (CertificateException e) {
            e.printStackTrace();
            return;
        }
        Certificate certificate = null;
        try {
            certificate = certFactory.generateCertificate(new ByteArrayInputStream(x509Byte));
        } catch (CertificateException e) {
            e.printStackTrace();
            return;
        }
        X509Certificate x509cert = (X509Certificate) certificate;
        SslCertificate.DName dnameTo = cert.getIssuedTo();
        SslCertificate.DName dnameBy = cert.getIssuedBy();

        AlertDialogFragment.Builder builder
                = new AlertDialogFragment.Builder(activity);
        builder.setTitle(R.string.dlg_title_web_ssl_description);
        builder.setIcon(android.R.drawable.ic_dialog_info);

        LayoutInflater factory = LayoutInflater.from(activity);
        ScrollView textEntryView
                = (ScrollView)factory.inflate(R.layout.dialog_web_ssl_description,
                null);
        TextView description = (TextView)textEntryView.findViewById(R.id.web_ssl_description);
        description.setText(R.string.label_web_ssl_description);

        TextView toCName = (TextView)textEntryView.findViewById(R.id.web_ssl_issued_to_c_name);
        toCName.setText(dnameTo.getCName());
        TextView toOName = (TextView)textEntryView.findViewById(R.id.web_ssl_issued_to_o_name);
        toOName.setText(dnameTo.getOName());
        TextView toUName = (TextView)textEntryView.findViewById(R.id.web_ssl_issued_to_u_name);
        toUName.setText(dnameTo.getUName());

        TextView serial = (TextView)textEntryView.findViewById(R.id.web_ssl_issued_serial_number);
        BigInteger num = x509cert.getSerialNumber();
        byte[] ary = num.toByteArray();
        StringBuffer sb = new StringBuffer();
        // Writes every byte but the last with a trailing colon, and the last byte after the loop,
        // so no colon is left at the end. Adding 256 and taking the result mod 256 turns a signed
        // byte into 0 to 255; for example, -1 gives 255, which prints as "FF". A serial of 255
        // arrives as the bytes 0x00 and 0xFF and prints as "0:FF".
        for (int i = 0; i < ary.length - 1; i++) {
            sb.append(Integer.toHexString((ary[i] + 256)%256).toUpperCase());
            sb.append(":");
        }
        if (ary.length > 0) {
            sb.append(Integer.toHexString((ary[ary.length - 1] + 256)%256).toUpperCase());
        }
        serial.setText(sb);

        TextView byCName = (TextView)textEntryView.findViewById(R.id.web_ssl_issued_by_c_name);
        byCName.setText(dnameBy.getCName());
        TextView byOName = (TextView)textEntryView.findViewById(R.id.web_ssl_issued_by_o_name);
        byOName.setText(dnameBy.getOName());
        TextView byUName = (TextView)textEntryView.findViewById(R.id.web_ssl_issued_by_u_name);
        byUName.setText(dnameBy.getUName());

        // Dates use a fixed year/month/day pattern with a Japanese locale, whatever the device
        // language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPANESE);
        TextView before = (TextView)textEntryView.findViewById(R.id.web_ssl_valid_date_before);
        before.setText(dateFormat.format(cert.getValidNotBeforeDate()));
        TextView after = (TextView)textEntryView.findViewById(R.id.web_ssl_valid_date_after);
        after.setText(dateFormat.format(cert.getValidNotAfterDate()));

        builder.setView(textEntryView);

        builder.setPositiveButton(R.string.label_general_ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialog, final int which) {
                if (positiveTask != null) {
                    positiveTask.run();
                }
            }
        });
        builder.setNegativeButton(R.string.label_button_web_ssl_page, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialog, final int which) {
                if (negativeTask != null) {
                    negativeTask.run();
                }
            }
        });
        // Touching outside does not close this dialog, but back still runs the cancel listener,
        // which returns to sslError.
        builder.setCanceledOnTouchOutside(false);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (positiveTask != null) {
                    positiveTask.run();
                }
            }
        });

        if (AlertDialogFragment.show(activity, builder) == null) {
            Logger.d("failed to show dialog, so cancel");
            positiveTask.run();
        }
    }

    /**
     * Shows the URL that raised the error. OK returns to the main SSL dialog, and the show button,
     * dismissal or failure to show goes back to the certificate details.
     */
    private static void sslErrorShowAddress(final WebView wv, final Activity activity, final SslErrorHandler handler, final SslError error) {
        Runnable positiveTask = new Runnable() {
            public void run() {
                sslError(wv, activity, handler, error);
            }
        };

        Runnable negativeTask = new Runnable() {
            @Override
            public void run() {
                sslErrorShowInfo(wv, activity, handler, error);
            }
        };

        AlertDialogFragment.Builder builder
                = new AlertDialogFragment.Builder(activity);
        builder.setTitle(R.string.dlg_title_web_ssl_address);
        builder.setIcon(android.R.drawable.ic_dialog_info);

        LayoutInflater factory = LayoutInflater.from(activity);
        View textEntryView
                = factory.inflate(R.layout.dialog_web_ssl_address,
                null);

        TextView toAddress = (TextView)textEntryView.findViewById(R.id.web_ssl_address);
        toAddress.setText(error.getUrl());

        builder.setView(textEntryView);

    builder.setPositiveButton(R.string.label_general_ok, new DialogInterface.OnClickListener() {
        @Override
        public final void onClick(final DialogInterface dialog, final int which) {
            if (positiveTask != null) {
                positiveTask.run();
            }
        }
    });
    builder.setNegativeButton(R.string.label_button_web_ssl_show, new DialogInterface.OnClickListener() {
        @Override
        public final void onClick(final DialogInterface dialog, final int which) {
            if (negativeTask != null) {
                negativeTask.run();
            }
        }
    });
    builder.setCanceledOnTouchOutside(true);
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (negativeTask != null) {
                negativeTask.run();
            }
        }
    });

        if (AlertDialogFragment.show(activity, builder) == null) {
            Logger.d("failed to show dialog, so cancel");
            negativeTask.run();
        }
    }

    /**
     * @return FontType
     */
    public static final FontType getDefaultFontType() {
        return FontType.MARU_GOTHIC;
    }

    /**
     * @return Locale
     */
    public static final Locale getDefaultLanguage() {
        return Locale.getDefault();
    }

    /**
     * @param channelId String
     * @return String
     */
    public static final String getCurrentRecordingChannelId(final String channelId) {
        // Logs and returns the channel id unchanged.
        Logger.d("channelId = " + channelId);
        return channelId;
    }

    public static void updateSegmentType(LTScreenControllerKeyView keyView) {
        if(keyView != null) {
            // Passing -1 lets the key view work out the segment type for itself.
            keyView.updateSegmentType(-1);
        }
    }

    /**
     * Only unmutes when muted and the current volume is not 0, and then saves the restored volume.
     * If it is muted at volume 0, the mute stays.
     */
    public static void volChackToggleMute(Context context) {
        if (VolumeManager.getInstance().isMute() == true) {
            // If not volume=0, cancel mute.
            if (VolumeManager.getInstance().getCurrentVolume(context) != 0) {
                VolumeManager.getInstance().setMute(false);
                VolumeManager.getInstance().saveMuteVolume(context);
            }
        }
    }

    /**
     * Returns true when LTFirstActivity is not in the boot activity list, meaning the base
     * activity must be started again.
     */
    public static boolean isRestartBaseActivity() {
        if (!AppUtility.BootActivityList.isExists(LTFirstActivity.class)) {
            Logger.d("isRestartBaseActivity [true]");
            return true;
        }
        Logger.d("isRestartBaseActivity [false]");

        return false;
    }

    public static boolean isRestartBaseListActivity() {
        if (!AppUtility.BootActivityList.isExists(LTFirstActivity.class)) {
            Logger.d("isRestartBaseListActivity [true]");
            return true;
        }
        Logger.d("isRestartBaseListActivity [false]");

        return false;
    }

    public static boolean isResumeFromRecent(String packageName, String className, boolean isConnected) {
        return false;
    }

    public static final void saveShortcutExtra(Context context, Intent intet) {
        Logger.i("saveShortcutExtra");
        // A missing shortcut extra is stored as 0.
        LTSharedPreferences.getInstance().setShortcutExtra(context, intet.getIntExtra("SHORTCUT_EXTRA", 0));
    }

    public static void showCannotOutputDialog(FragmentManager manager) {
        Logger.i("showCannotOutputDialog()");
        MessageDialogFragment dialog = new MessageDialogFragment();
        dialog.setTitle(R.string.dlg_title_conflict_app_exit);
        dialog.setMessage(R.string.label_error_cannot_output_message);
        dialog.show(manager);
    }

    public static void hideCannotOutputDialog() {
    }

    /**
     * Reads the reservation state EnumSet stored under its class's simple name, "EnumSet". It
     * returns true when AppUtility treats that state as recording, so segment change notices are
     * held back then.
     */
    public static boolean isNotifySegmenChangeDisable(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle == null) {
            return false;
        }
        EnumSet reservationState =
                (EnumSet) bundle.getSerializable(EnumSet.class.getSimpleName());

        if (AppUtility.isReservationRecordState(reservationState)) {
            Logger.d("reservation State disable NOTIFY_SEGMENT_CHANGE");
            return true;
        }
        return false;
    }

    /**
     * True only when the segment setting is 2 and the reservation text equals the full-seg record
     * label. Every other pairing returns false.
     */
    public static boolean isOnesegOnlyFullsegSave(Context context, String reservationType) {
        boolean isOnesegOnly = false;
        if (LTSharedPreferences.getInstance().getSegmentTypeSetting(context)
                == 2) {
            String fullsegText = context.getResources().getString(R.string.label_record_reserve_fullseg);
            if (fullsegText.equals(reservationType)) {
                isOnesegOnly = true;
            }
        }
        return isOnesegOnly;
    }

    /**
     * False once the startup message dialog has been attempted in this process. Otherwise it
     * follows the first-launch flag set by onStartApplication.
     */
    public static boolean shouldShowStartupMessageBeforeScanChannel(Context contex) {
        if (BaseActivity.mShownStartUpMessage) {
            return false;
        }

        return LTSharedPreferences.getInstance().getFirstLaunchFlag(contex);
    }

    /**
     * Each row holds a title string id followed by its detail string id, one row per channel-list
     * creation mode. The CATV table adds a third row.
     */
    private static final int[][] INT_SCAN_SELECT = {
        { R.string.label_channel_setting_area_mode_title,
            R.string.label_channel_setting_area_mode_detail },
        { R.string.label_channel_setting_scan_mode_title,
                R.string.label_channel_setting_scan_mode_detail } };
    private static final int[][] INT_SCAN_SELECT_CATV = { { R.string.label_channel_setting_area_mode_title,
            R.string.label_channel_setting_area_mode_detail }, { R.string.label_channel_setting_scan_mode_title,
            R.string.label_channel_setting_scan_mode_detail }, { R.string.label_channel_setting_catv_mode_title,
            R.string.label_channel_setting_catv_mode_detail } };

    /**
     * Returns the shared static table itself, so a caller that changes it changes it for every
     * later caller.
     */
    public static int[][] getCreateChannelListMenu(Context context) {
        if (AppGeneralSetting.getInstance().getEnableCatv()) {
            return INT_SCAN_SELECT_CATV;
        } else {
            return INT_SCAN_SELECT;
        }
    }

    public static int getChannelScanTitle(boolean isCatv) {
        return R.string.string_none_area_name;
    }

    /**
     * With no selection (-1), channel indexes 0 and 3 keep unknownChannelName and every other
     * index uses the no-area string; for example, (-1, 2) gives the no-area string. A real
     * selection indexes the station list and falls back to the no-area string when the stored name
     * is null.
     */
    public static String getChannelScanResultTitle(Context context, int selectedNumber, int channelIndex, boolean isCatv, final String unknownChannelName) {
        String title = unknownChannelName;
        if (selectedNumber == -1) {
            if (channelIndex != 0 && channelIndex != 3) {
                title = context.getString(getChannelScanTitle(isCatv));
            }
        } else {
            title = LTStationChannelManager.getInstance().getList()
                .get(selectedNumber).getListName();
            if (title == null) {
                title = context.getString(R.string.string_none_area_name);
            }
        }

        return title;
    }

    public static String getChannelScanResultTitle(Context context, String unknownChannelName) {
        return unknownChannelName;
    }

    /**
     * Automatic labels are used only when the segment setting is 0 and nothing is recording;
     * otherwise the fixed labels are used. For example, setting 0 while recording one-seg gives
     * label_segment_one.
     */
    public static final int getSegmentTypeStringResource(Context context, boolean isOneseg) {
        if (LTSharedPreferences.getInstance().getSegmentTypeSetting(context) == 0 && !State.isRecording()) {
            if (isOneseg) {
                return R.string.label_segment_auto_one;
            }
            return R.string.label_segment_auto_full;
        }

        if (isOneseg) {
            return R.string.label_segment_one;
        }
        return R.string.label_segment_full;
    }

    /**
     * Uses the same rule as getSegmentTypeStringResource, so the icon and the label always match.
     */
    public static final int getSegmentTypeImageResource(Context context, boolean isOneseg) {
        if (LTSharedPreferences.getInstance().getSegmentTypeSetting(context) == 0 && !State.isRecording()) {
            if (isOneseg) {
                return R.drawable.ic_segment_oneseg_auto;
            }
            return R.drawable.ic_segment_fullseg_auto;
        }

        if (isOneseg) {
            return R.drawable.ic_segment_oneseg;
        }
        return R.drawable.ic_segment_fullseg;
    }

    /**
     * Wires up the debug buttons only when the debug layout exists. Each button keeps its state in
     * its own text, sends the next setting and shows the next label. If the text matches none of
     * the expected values, a click does nothing.
     */
    public static final void setupDebugView(final LinearLayout baseLayout, final Activity activity) {
        LinearLayout debugLayout = (LinearLayout) baseLayout.findViewById(R.id.debug_linearlayout);
        if (debugLayout == null) {
            return;
        }

        final Button rsButton = (Button) debugLayout.findViewById(R.id.debug_button_rs);
        if (rsButton != null) {
            rsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (rsButton.getText().equals("RS_ON")) {
                        TunerServiceMessage.sendSetRs(activity, false);
                        rsButton.setText("RS_OFF");
                    } else if (rsButton.getText().equals("RS_OFF")) {
                        TunerServiceMessage.sendSetRs(activity, true);
                        rsButton.setText("RS_ON");
                    }
                }
            });
        }

        final Button lnaButton = (Button) debugLayout.findViewById(R.id.debug_button_lna);
        if (lnaButton != null) {
            lnaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The LNA cycle goes ON, OFF, AUTO and sends 0, 2 and 1 in turn. The sent
                    // value belongs to the label being set, not the one being left.
                    if (lnaButton.getText().equals("LNA_ON")) {
                        TunerServiceMessage.sendSetExtLna(activity, 0);
                        lnaButton.setText("LNA_OFF");
                    } else if (lnaButton.getText().equals("LNA_OFF")) {
                        TunerServiceMessage.sendSetExtLna(activity, 2);
                        lnaButton.setText("LNA_AUTO");
                    } else if (lnaButton.getText().equals("LNA_AUTO")) {
                        TunerServiceMessage.sendSetExtLna(activity, 1);
                        lnaButton.setText("LNA_ON");
                    }
                }
            });
        }

        final Button antButton = (Button) debugLayout.findViewById(R.id.debug_button_ant);
        if (antButton != null) {
            antButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The antenna button cycles through four labels and sends cradle, micro USB,
                    // auto and whip in that order.
                    if (antButton.getText().equals("ANT_0")) {
                        TunerServiceMessage.sendAntennaType(activity, AntennaType.ANTENNA_TYPE_CRADLE);
                        antButton.setText("ANT_1");
                    } else if (antButton.getText().equals("ANT_1")) {
                        TunerServiceMessage.sendAntennaType(activity, AntennaType.ANTENNA_TYPE_MICRO_USB);
                        antButton.setText("ANT_2");
                    } else if (antButton.getText().equals("ANT_2")) {
                        TunerServiceMessage.sendAntennaType(activity, AntennaType.ANTENNA_TYPE_AUTO);
                        antButton.setText("ANT_3");
                    } else if (antButton.getText().equals("ANT_3")) {
                        TunerServiceMessage.sendAntennaType(activity, AntennaType.ANTENNA_TYPE_WHIP);
                        antButton.setText("ANT_0");
                    }
                }
            });
        }

        final Button logButton = (Button) debugLayout.findViewById(R.id.debug_button_log);
        if (logButton != null) {
            logButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (logButton.getText().equals("LOG_ON")) {
                        TunerServiceMessage.sendSetLog(activity, false);
                        logButton.setText("LOG_OFF");
                    } else if (logButton.getText().equals("LOG_OFF")) {
                        TunerServiceMessage.sendSetLog(activity, true);
                        logButton.setText("LOG_ON");
                    }
                }
            });
        }
    }

    public static IReservationConstant.SegmentType getGgmRecordReservationSegmentType() {
        return IReservationConstant.SegmentType.ONESEG;
    }

    public static final boolean isStartMiniTV() {
        return false;
    }

    public static final boolean isStartMiniTV(final LTSdProgramData sdProgramData) {
        return false;
    }

    public static int[] getAudioCaptionMenuIds(int keyAudioCaption) {
        return null;
    }

    /**
     * Reports audio when any attached device has the audio class, or has per-interface class with
     * at least one audio-class interface. Null interfaces are logged and skipped, and an empty
     * device list returns false.
     */
    private static boolean isConnectedUsbAudio(Context context) {
        UsbManager usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            Logger.w("UsbManager is null");
            return false;
        }

        HashMap<String, UsbDevice> deviceHash = usbManager.getDeviceList();
        Iterator<?> iterator = deviceHash.values().iterator();
        while(iterator.hasNext()) {
            Object object = iterator.next();
            if (object instanceof UsbDevice) {
                UsbDevice usbDevice = (UsbDevice) object;

                int deviceClass = usbDevice.getDeviceClass();
                Logger.d("UsbDevice DeviceClass:" + deviceClass);
                if (deviceClass == UsbConstants.USB_CLASS_AUDIO) {
                    return true;
                } else if (deviceClass == UsbConstants.USB_CLASS_PER_INTERFACE) {
                    int interfaceCount = usbDevice.getInterfaceCount();
                    for (int i = 0; i < interfaceCount; i++) {
                        UsbInterface usbInterface = usbDevice.getInterface(i);
                        if (usbInterface == null) {
                            Logger.w("UsbInterface is null");
                        } else {
                            int ifClass = usbInterface.getInterfaceClass();
                            Logger.d("UsbInterface DeviceClass:" + ifClass);
                            if (ifClass == UsbConstants.USB_CLASS_AUDIO) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only acts when output is not already muted, so repeated attach events show the DRM toast
     * once rather than each time.
     */
    private static void setUsbSpeakerMute(Context context) {
        if (!AudioOutputManager.getInstance().isMute(1)) {
            Toaster.showShort(context, R.string.error_drm_audio_usb);
            AudioOutputManager.getInstance().enableAudio(false, 1);
        }
    }

    public static int onAudioCaptionDialog(int which, FragmentManager fragmentManager, String tag) {
        return which;
    }

    public static boolean isHostOk(String host) {
        return true;
    }

    /**
     * Collects internal and SD storage figures over two service round trips and then shows them in
     * one dialog. The static fields keep the partial results between getSdCardInfo and the replies
     * that follow.
     */
    public static class MemoryInfoDisplay {
        static SdCardInfo mInternalCardInfo;
        static SdCardInfo mSdCardInfo;
        static LTDialogMemoryInfo mDialogInfo = new LTDialogMemoryInfo();

        /**
         * Clears both results before asking again, so the next reply is taken as the internal
         * storage figures. The SD request is skipped when the record store type is 1, or when the
         * target type is 1 and the store type is 2. Then the dialog is shown from the first reply
         * alone.
         */
        public static void getSdCardInfo(Activity activity) {
            mInternalCardInfo = null;
            TunerServiceMessage.sendGetSdCardInfo(activity, StorageType.EmbeddedStorage);
            mSdCardInfo = null;
            int recordStoreType = AppGeneralSetting.getInstance().getRecordStoreType();

            if (recordStoreType == 1) {
                return;
            }
            if (AppGeneralSetting.getInstance().getTargetType() == 1 &&
                    recordStoreType == 2) {
                return;
            }
            if (SdStatusManager.getInstance(activity).isSdInserted()) {
                TunerServiceMessage.sendGetSdCardInfo(activity, StorageType.SdCard);
            } else {
                // Without an inserted SD card the request is still sent with a no-segment mode, so
                // a second reply still comes and completes the dialog.
                TunerServiceMessage.sendGetSdCardInfo(activity, StorageType.SdCard, false, LocalTunerInterface.SegmentMode.NeitherSegment);
            }
        }

        /**
         * Assumes replies arrive in request order: the first fills the internal figures and the
         * second the SD figures. A non-zero arg1 discards both and returns false, so the dialog is
         * not shown for that round.
         */
        public static boolean getSdCardInfoResult(Activity activity, Message msg) {
            if (msg.arg1 != 0) {
                mInternalCardInfo = null;
                mSdCardInfo = null;
                return false;
            }
            Bundle bundle = msg.getData();
            bundle.setClassLoader(activity.getApplicationContext().getClassLoader());
            SdCardInfo sdCardInfo = bundle.getParcelable("SdCardInfo");

            // 内蔵ストレージ
            if (mInternalCardInfo == null) {
                mInternalCardInfo = sdCardInfo;

                int targetType = AppGeneralSetting.getInstance().getTargetType();
                int recordStoreType = AppGeneralSetting.getInstance().getRecordStoreType();

                // Uses the same store-type conditions as getSdCardInfo, so the dialog is shown on
                // the first reply only when no SD reply will follow.
                if ((recordStoreType == 1)
                        || (targetType == 1 && recordStoreType == 2)) {
                    mDialogInfo.show(activity, mInternalCardInfo, mSdCardInfo);
                }
                return true;
            } else {
                if (mInternalCardInfo == null || sdCardInfo == null) {
                    return false;
                }

                SdStatusManager sdStatusManager = SdStatusManager.getInstance(activity.getApplicationContext());
                if (sdStatusManager.isSdMounted()
                        && sdStatusManager.isSdInserted()) {
                    mSdCardInfo = sdCardInfo;
                } else {
                    // When the card is not both mounted and inserted, the SD reply is replaced by
                    // zeroed figures so the dialog does not show stale card data.
                    mSdCardInfo = new SdCardInfo(
                            false,
                            0, 0, 0, 0, 0,
                            0);
                    mSdCardInfo.setFullsegInfo(
                            0, 0, 0, 0, 0);
                }

                mDialogInfo.show(activity, mInternalCardInfo, mSdCardInfo);
                return true;
            }
        }
    }

    public static void getAntennaSettingItem(Activity activity) {
    }

    public static void setAntennaSettingItem(
            final Context fragment,
            final Message msg,
            final Preference preferenceAntenna) {
    }

    public static void sendGetCurrentSegment(Activity activity) {
    }

    public static void setVideoDecodeMode(Activity activity) {
        int videoDecodeSetting = LTSharedPreferences.getInstance().getVideoDecodeSetting(activity.getApplicationContext());
        int deviceUniqueSetting = LTSharedPreferences.getInstance().getDeviceUniqueSetting(activity.getApplicationContext());
        // The device unique setting is carried in the upper bits
        TunerServiceMessage.sendSetVideoDecodeMode(activity, videoDecodeSetting + deviceUniqueSetting * 16);
    }

    public static void showHelp(Activity activity) {
        Intent intent = new Intent(activity, HelpActivity.class);
        // Help opens with request code 700, so the calling activity gets a result when it closes.
        activity.startActivityForResult(intent, 700);
    }

    public static void showHelpFromMenu(Activity activity, int id) {
        if (id == R.id.dtv_help_item) {
            showHelp(activity);
        }
    }

    public static void createOptionsMenu(
            final Activity activity,
            int actionBarMode,
            final Menu menu) {
        // Mode 0 inflates the help menu resource; any other mode adds one help item with the same
        // id, so showHelpFromMenu handles both.
        if (actionBarMode == 0) {
            MenuInflater inflater = activity.getMenuInflater();
            inflater.inflate(R.menu.help_menu, menu);
        } else {
            menu.add(0, R.id.dtv_help_item, 0, R.string.label_help);
        }
    }

    public static final void warnLowBattery(Context context) {
    }

    public static void screenHomeButton(Context activity) {
    }

    public static void setDefaultVideoSmoothValue(Context context) {
        // none.
    }

    public static void sendExternalAntennaType(Activity activity) {
    }

    /**
     * Only acts below API 19 and in landscape. It clears the no-limits layout flag, and
     * restoreNoLimitFlag adds it back under the same conditions.
     */
    public static void clearlayoutNoLimitFlag(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return;
        }

        if (activity == null) {
            return;
        }

        if (Param.isLandscape(activity) == true) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    public static void restoreNoLimitFlag(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return;
        }

        if (activity == null) {
            return;
        }

        if (Param.isLandscape(activity) == true) {
            android.view.WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            // The flag is added only when it is missing, so calling this more than once changes
            // nothing.
            if ((attrs.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) == 0) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }
    }

    public static boolean canReserveFullsegEvent(final Context activity) {
        return true;
    }

    public static boolean shouldDisconnectWhenActionShutDown() {
        return true;
    }

    public static boolean isShowScreenControllerAtFirstLaunch() {
        return true;
    }

    /**
     * The guide appears only when gesture mode is enabled and the stored flag is true. The flag is
     * cleared right after the dialog is asked for, so the guide is shown at most once, with no
     * checkbox involved.
     */
    public static void showGestureGuideDialogAtFirstTap(final Activity activity, final Runnable endAction) {
        if (AppGeneralSetting.getInstance().getEnableGestureMode() == false) {
            return;
        }

        boolean isShowGestureGuide = LTSharedPreferences.getInstance().getGestureGuideDialogShowFlag(activity);
        if (true == isShowGestureGuide) {
            LTDialogUtility.showCustomConfirm(activity
                     , null
                     , R.layout.view_gesture_guide
                     , activity.getResources().getString(R.string.label_general_ok)
                     , null
                     , activity.getResources().getString(R.string.label_show_gesture_guidance)
                     , endAction
                     , null);
            LTSharedPreferences.getInstance().setGestureGuideDialogShowFlag(activity, false);
        }
    }

    public static boolean shouldMuteWhenBackground() {
        return true;
    }

    /**
     * Guard for this process: after the first landscape call the guide is not tried again until
     * the process restarts, even if the stored flag is still true.
     */
    private static boolean isShowingDremoteGuideDialog_ = true;
    public static void showDremoteGuideDialogAtFirstTap(final Activity activity) {
        if (!Param.isLandscape(activity)) {
            return;
        }
        if (!isShowingDremoteGuideDialog_) {
            return;
        }
        isShowingDremoteGuideDialog_ = false;

        boolean isShowDremoteGuide = LTSharedPreferences.getInstance().getDremoteGuideDialogShowFlag(activity);
        if (true == isShowDremoteGuide) {
            LTDialogUtility.showCustomConfirm(activity
                     , null
                     , R.layout.view_dremote_guide
                     , false
                     , R.id.checkbox_id
                     , activity.getResources().getString(R.string.label_general_ok)
                     , new IDelegate.IAction1<Boolean>() {
                @Override
                public void invoke(Boolean checked) {
                    // The stored flag is cleared only when the checkbox is ticked, so an unticked
                    // dismissal shows the guide again in a later process.
                    if (checked) {
                        LTSharedPreferences.getInstance().setDremoteGuideDialogShowFlag(activity, false);
                    }
                }
            }
                     , null
                     , null
                     , null);
        }
    }
    
    /**
     * Requires scaling to be enabled and landscape. The stored flag is cleared as soon as the
     * dialog is asked for, so the zoom2 guide appears once.
     */
    public static void showZoom2GuideDialog(final Activity activity) {
        if (AppGeneralSetting.getInstance().getEnableScale() == false) {
            return;
        }

        if (!Param.isLandscape(activity)) {
            return;
        }

        boolean isShowZoom2Guide = LTSharedPreferences.getInstance().getZoom2GuideDialogShowFlag(activity);
        if (true == isShowZoom2Guide) {
            LTDialogUtility.showCustomConfirm(activity
                     , null
                     , R.layout.view_zoom2_guide
                     , activity.getResources().getString(R.string.label_general_ok)
                     , null
                     , null
                     , null
                     , null);
            LTSharedPreferences.getInstance().setZoom2GuideDialogShowFlag(activity, false);
        }
    }

    /**
     * Guard for this process, used the same way as the remote guide guard; it is cleared before
     * the stored flag is checked.
     */
    private static boolean isShowingZoom1GuideDialog_ = true;
    public static void showZoom1GuideDialog(final Activity activity) {
        if (AppGeneralSetting.getInstance().getEnableScale() == false) {
            return;
        }

        if (!Param.isLandscape(activity)) {
            return;
        }

        if (!isShowingZoom1GuideDialog_) {
            return;
        }
        isShowingZoom1GuideDialog_ = false;

        boolean isShowZoom1Guide = LTSharedPreferences.getInstance().getZoom1GuideDialogShowFlag(activity);
        if (true == isShowZoom1Guide) {
            LTDialogUtility.showCustomConfirm(activity
                     , null
                     , R.layout.view_zoom1_guide
                     , true
                     , R.id.checkbox_id
                     , activity.getResources().getString(R.string.label_general_ok)
                     , new IDelegate.IAction1<Boolean>() {
                @Override
                public void invoke(Boolean checked) {
                    if (checked) {
                        LTSharedPreferences.getInstance().setZoom1GuideDialogShowFlag(activity, false);
                    }
                }
            }
                     , null
                     , null
                     , null);
        }
    }

    public static void showTunerAccessErrorDilaog(Activity activity) {
        Intent intent = new Intent(activity, AlertErrorActivity.class);
        activity.startActivity(intent);
    }

    public static void showWalkThrough(Activity activity, boolean isFromSetting) {
        // Does nothing for the particular tuner device that USBDeviceManager checks for.
        if (USBDeviceManager.isDT300TunerDevice()) {
            return;
        }

        // From settings the walkthrough always opens, with request code 510 and the settings
        // activity's simple name as an extra. From anywhere else it opens only until the shown
        // flag is set.
        if (isFromSetting) {
            Intent intent = new Intent(activity, WalkthroughActivity.class);
            intent.putExtra("intent_name_activity", SettingActivity.class.getSimpleName());
            activity.startActivityForResult(intent, 510);
        } else {
            boolean isShown = LTSharedPreferences.getInstance().getWalkthroughShowFlag(activity);
            Logger.d("getWalkthroughShowFlag:" + isShown);
            if (!isShown) {
                Intent intent = new Intent(activity, WalkthroughActivity.class);
                activity.startActivity(intent);
            }
        }
    }

    public static void StartAudioSwitch(Context context) {

    }

    public static void EndAudioSwitch(Activity activity) {

    }

    public static void refreshAudioStatus(Activity activity, boolean isEngAudio) {

    }

    public static final Object[] getRecordingStoppedCausedByTimeOverObject() {
        return null;
    }

    public static boolean isReCreateSurfaceView() {
        return true;
    }

    /**
     * Adds one pixel on the listed device models, or when the device-unique UI setting is 1. For
     * example, 1280 becomes 1281 in those cases and stays 1280 otherwise.
     */
    public static int getScreenWidth(Context context, int screenWidth) {
        if (PhoneUtility.isNvidiaShieldTablet(context)
                || PhoneUtility.isNexus9(context)
                || PhoneUtility.isHuaweiM2_802L(context)
                || PhoneUtility.isToshibaA205(context)) {
            return screenWidth + 1;
        } else {
            if (LTSharedPreferences.getInstance().getDeviceUniqueUiSetting(context) == 1) {
                return screenWidth + 1;
            }

            return screenWidth;
        }
    }

    public static int getScreenHeight(Context context) {
        int screenHeight = Param.getScreenHeight(context, true);
        return screenHeight;
    }

    public static boolean canSubChannelServiceBeSelected() {
        return false;
    }

    public static boolean isClearProgramListSegmentChange() {
        return true;
    }

    public static boolean isTwoHourTimerNeeded() {
        return false;
    }

    public static boolean isShowSelectChannel() {
        return false;
    }

    public static final boolean isShowDetailsByTappingActionBar() {
        return true;
    }

    public static final boolean isEnforcedAcquisitionWhenTimeOut() {
        return false;
    }

    public static final boolean isSDContentsNeededReloadWhenOpenScreenActivity() {
        return true;
    }

    public static final boolean isDialgNeededWhenUnknownChannelIntented() {
        return false;
    }

    public static final boolean isSeekBarMoveableInSeekStatusOnPlayActivity() {
        return true;
    }

    public static final boolean isChannelSearchModeNit() {
        return false;
    }

    /**
     * Fills the debug text with the receive level and receiving state from the TunerInfo parcel,
     * then adds the current physical channel. The class loader is set first so the parcelable can
     * be rebuilt.
     */
    public static void setTunerInfo(Message msg, LinearLayout layout, Activity activity) {
        Bundle bundle = msg.getData();
        bundle.setClassLoader(activity.getClassLoader());
        TunerInfo data = (TunerInfo)bundle.getParcelable("TunerInfo");
        int level = data.GetReceiveLevel();

        String str = " >> ReceiveLevel : " + level;
        str += "\n";
        str += " >> Receiving : " + data.GetIsReceiving();

        if (layout == null) {
            Logger.w("baseLayout_ is null.");
        } else {
            TextView textView = (TextView) layout.findViewById(R.id.debug_receive_level_text);
            textView.setText(str);

            setChannelInfo(layout, activity);
        }
    }

    /**
     * Returns early when no channel is current, which leaves the last channel text on screen.
     */
    private static void setChannelInfo(LinearLayout layout, Activity activity) {
        LTChannelData channelData = LTStationChannelManager.getInstance().getCurrentChannelData();
        if (channelData == null) {
            return;
        }
        String str = " >> PhysicalChannel : " + channelData.getChannelNumber();

        if (layout == null) {
            Logger.w("baseLayout_ is null.");
        } else {
            TextView textView = (TextView) layout.findViewById(R.id.debug_channel_info_text);
            textView.setText(str);
        }
    }

    public static boolean isAssetBookmarkSettingFileReadable() {
        return true;
    }

    public static void upDatePropertySd() {

    }

    public static void upDatePropertyFlash() {

    }

    public static boolean shouldProcessAfterStopRecord() {
        // Work after a recording stops is skipped only while the app is finishing.
        return (State.getState() != State.APP_FINISHING);
    }

    public static boolean isRetrySurfaceSetting() {
        return false;
    }

    public static boolean doesNeedToSeek1msecAfterRestartPlayAndPause() {
        return true;
    }

    public static final int getReservationWatchIconId() {
        return R.drawable.ic_status_viewreservehstandby;
    }

    public static void setVisibilityArib202AntennaError(Context context, View root, boolean isSet) {
    }

    public static void sendInternalAntennaType(Activity activity) {
    }

    public static void sendAntennaType(Activity activity, AntennaType type) {
    }

    /**
     * isShown is true only when the debug layout and all its ancestors are visible and attached to
     * a window, so a visible layout inside a hidden parent counts as hidden.
     */
    public static boolean isShowDebugView(LinearLayout layout) {
        final String LOG_TAG = "isShowDebugView";
        LinearLayout debugLayout =
                (LinearLayout) layout.findViewById(R.id.debug_linearlayout);

        if (debugLayout == null) {
            Logger.d(LOG_TAG + ": layout null");
            return false;
        }

        if (debugLayout.isShown()) {
            Logger.d(LOG_TAG + ": visible");
            return true;
        }

        Logger.d(LOG_TAG + ": invisible");

        return false;
    }

    public static void saveCurrentAntennaSetting(Context context) {

    }

  //////////////////////////////////////////////////////
    private static MediaPlayer sPlayer = null;
    /**
     * Stops and releases the shared player and sets it to null, so the next PlayAlarm builds a new
     * one.
     */
    public static void StopAlarm() {
        if (sPlayer == null) {
            return;
        }
        sPlayer.stop();
        sPlayer.release();
        sPlayer = null;
    }

    /**
     * Reuses the shared player and returns early while it is playing, so repeated calls do not
     * restart the sound. It plays the system default alarm on the alarm stream once. Exceptions
     * from setDataSource and prepare are printed, and seekTo and start run after them.
     */
    public static void PlayAlarm(Context activity) {
        if (sPlayer == null) {
            sPlayer = new MediaPlayer();
        } else {
            if (sPlayer.isPlaying()) {
                return;
            }
        }
        sPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

        try {
            sPlayer.setDataSource(activity, Settings.System.DEFAULT_ALARM_ALERT_URI);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        sPlayer.setLooping(false);

        try {
            sPlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        sPlayer.seekTo(0);
        sPlayer.start();
    }
    
    /**
     * Alarm sound is allowed only in normal ringer mode. Silent, vibrate or a missing AudioManager
     * returns false.
     */
    public static boolean CanOutputAlarmSound(Context activity) {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        boolean can = false;
        if (audio != null) {
            Logger.d("CanOutputAlarmSound: RingerMode = " + audio.getRingerMode());
            if(audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                can = true;
            }
        } else {
            Logger.d("CanOutputAlarmSound: AudioManager null");
        }
        return can;
    }

    public static boolean useDelegateForReservationEdit() {
        return false;
    }

    public static boolean areRecordingAndViewingSegmentLinked() {
        return true;
    }

    public static void SetMovieQuality(Activity activity, Context context, boolean b) {

    }

}
