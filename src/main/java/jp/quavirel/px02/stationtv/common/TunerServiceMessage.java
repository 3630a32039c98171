/*
 * Turns each request to the tuner service into a message code, two integer arguments and an
 * optional Bundle, and hands them to TunerServiceManager.sendMessageToService, returning that
 * call's boolean result. The int constants are the message codes, and the static send methods fill
 * each Bundle under fixed keys, often the simple name of the value's class. Channel selection
 * keeps shared static state: the latest requested channel, a tuning-in-progress flag, and a set of
 * ISelectChannel handlers run before each selection. finishSelectChannel has to follow each
 * string-ID SELECT_CHANNEL to clear the flag and re-send any channel requested in the meantime.
 * Device connection records the connected source and segment types for later getters, and
 * SdRecordContentManager tracks which activities still await a recorded-content reply, dropping
 * them after a ten-second timeout.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.Message.AntennaType;
import jp.co.quavirel.px02.AirTunerService.Message.AssignType;
import jp.co.quavirel.px02.AirTunerService.Message.CaptionInfo;
import jp.co.quavirel.px02.AirTunerService.Message.DeviceInfo;
import jp.co.quavirel.px02.AirTunerService.Message.RecordContentInfo;
import jp.co.quavirel.px02.AirTunerService.Message.ReservationInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SdContentEditable;
import jp.co.quavirel.px02.AirTunerService.Message.SdRecordEndInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SegmentState;
import jp.co.quavirel.px02.AirTunerService.Message.StorageType;
import jp.co.quavirel.px02.AirTunerService.Message.VideoOutputInfo;
import jp.co.quavirel.px02.AirTunerService.common.BmlType;
import jp.co.quavirel.px02.AirTunerService.common.FontType;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.custom.SdStatusManager;
import jp.quavirel.px02.stationtv.localtuner.custom.USBDeviceManager;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.LTCurrentProgramManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTFontManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTPlayActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTScreenActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationChannelData;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationChannelManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationListData;
import jp.quavirel.px02.stationtv.localtuner.full.LTTvLinkBmlActivity;
import jp.quavirel.px02.stationtv.localtuner.full.service.LocalTunerInterface;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;

/**
 * メッセージ送信用クラス
 */
public final class TunerServiceMessage {

    /** Local */
    public static final int CONNECT_DB                      = 1000;
    /**
     * Message codes from here to ALLOW_TO_SUSPEND cover the database, device connection, receiver
     * registration, firmware, fonts and app shutdown. The numbering has gaps, and codes are
     * matched by value alone, so a new code must not reuse a number already declared anywhere in
     * this class.
     */
    public static final int DISCONNECT_DEVICE               = 1002;
    public static final int CONNECT_DEVICE                  = 1003;
    public static final int REGISTER_NOTIFY_MESSAGE_RECEIVER = 1004;
    public static final int UNREGISTER_NOTIFY_MESSAGE_RECEIVER = 1005;
    public static final int CHECK_UPDATE_FIRMWARE           = 1010;
    public static final int UPDATE_FIRMWARE                 = 1011;
    public static final int SET_FONT                        = 1014;
    public static final int GET_STATE                       = 1015;
    public static final int RECONNECT_DEVICE                = 1016;
    public static final int NOTIFY_TUNER_RELEASE_REQUESTED  = 1017;
    public static final int NOTIFY_BATTERY_LOW_TO_FINISH_APP= 1018;
    public static final int NOTIFY_CPU_LIMIT_TO_FINISH_APP  = 1022;
    public static final int PREPARE_TO_FINISH               = 1024;
    public static final int ALLOW_TO_SUSPEND                = 1025;

    /* AirTunerService Development */
    public static final int NOTIFY_CONNECT_DEVICE           = 1008;
    /**
     * Codes in this group are not sorted by value and sit in the same 1000 range as the local
     * group above. Look them up by name, not by position.
     */
    public static final int NOTIFY_DISCONNECT_DEVICE        = 1009;
    public static final int NOTIFY_UPDATE_FIRMWARE_COMPLETE = 1012;
    public static final int UPDATE_BML_FIRST_REQUIRED_INFO  = 1027;

    /** AirTunerService Channel Scan and Channel Selection */
    public static final int START_CHANNEL_SEARCH            = 2000;
    public static final int STOP_CHANNEL_SEARCH             = 2001;
    public static final int START_CHANNEL_SCAN              = 2002;
    public static final int GET_CHANNEL_SCAN_PROGRESS       = 2003;
    public static final int STOP_CHANNEL_SCAN               = 2004;
    public static final int SELECT_CHANNEL                  = 2005;
	/**
	 * NOTIFY_ codes like this one are not sent by any method in this class except NOTIFY_BML_NOTE
	 * and NOTIFY_BML_CLOSE_INPUT_TEXT. They are declared here so that other code can match
	 * incoming messages by the same numbers.
	 */
	public static final int NOTIFY_SELECT_CHANNEL           = 2006;
    public static final int SELECT_CHANNEL_WITH_PHY_CH_NUM  = 2008;
    public static final int NOTIFY_UPDATE_CHANNEL           = 2010;
    public static final int NOTIFY_SELECT_CHANNEL_WITH_PHY_CH_NUM = 2011;
    public static final int GET_CURRENT_RESERVATION_UPDATE_CHANNEL = 2013;
    public static final int NOTIFY_SELECTED_SERVICE         = 2014;
    public static final int NOTIFY_CHANNEL_SEARCH           = 2015;

    /** AirTunerService Reservation */
    public static final int REMOVE_RESERVATION              = 8000;
    public static final int UPDATE_RESERVATION              = 8001;
    public static final int ADD_RESERVATION                 = 8003;
    public static final int GET_RESERVATION_RECORDING_ID    = 8006;
    public static final int NOTIFY_RESERVATION_PREVIEW      = 8008;
    public static final int APPLICATION_EXTERNAL_BOOT_COMPLETED = 8013;
    public static final int NOTIFY_APPLICATION_EXTERNAL_BOOT_COMPLETED = 8014;
    public static final int NOTIFY_GET_RESERVATION_RECORDING_ID = 8015;
    public static final int NOTIFY_RESERVATION_RECORD_START_AGO = 8020;
    public static final int OPEN_ACTIVITY_FROM_EXTERNAL    = 8021;
    public static final int NOTIFY_OPEN_ACTIVITY_FROM_EXTERNAL = 8022;
    public static final int NOTIFY_INTENT_FROM_EXTERNAL    = 8023;

    /** AirTunerService Prestart Reservation */
    public static final int PRESTART_RESERVATION_COMP       = 8009;
    public static final int NOTIFY_PRESTART_RESERVATION_COMP= 8010;

    /** AirTunerService SD/USB Record Operation */
    public static final int GET_SD_RECORD_CONTENT           = 9010;
    /**
     * GET_SD_CARD_INFO and GET_SD_CARD_LIMITED_INFO use numbers in the 12000 range even though
     * they belong to this 9000-range record group. sendGetSdCardInfo picks between the two.
     */
    public static final int GET_SD_CARD_INFO                = 12003;

    public static final int GET_SD_CARD_LIMITED_INFO        = 12005;


    public static final int COPY_RECORD_CONTENT             = 9011;
    public static final int MOVE_RECORD_CONTENT             = 9012;
    public static final int CANCEL_RECORD_OPERATION         = 9013;

    /**
     * UPDATE_RECORD_CONTENT is sent by two overloads with different argument layouts: one puts a
     * RecordContentInfo in the bundle, the other puts indexes in arg1 and arg2 and an
     * SdContentEditable in the bundle.
     */
    public static final int UPDATE_RECORD_CONTENT           = 9007;
    public static final int REMOVE_RECORD_CONTENT           = 9006;
    public static final int UPDATE_RECORD_CONTENT_LIST      = 9022;

    public static final int START_RECORD                    = 9001;
    public static final int STOP_RECORD                     = 9002;

    public static final int BEGIN_RECORD_OPERATION          = 9018;
    public static final int END_RECORD_OPERATION            = 9019;

    /** AirTunerService Prestart Record Control */
    public static final int PRESTART_RESERVATION_RECORD     = 9000;
    public static final int NOTIFY_RECORD_PRESTART          = 9003;

    public static final int NOTIFY_UPDATE_RECORD_CONTENT    = 9008;
    public static final int NOTIFY_CONTENTPROVIDER_GET_RECORD_CONTENT_COMPLETE = 9009;

    public static final int NOTIFY_START_RECORD             = 9004;
    public static final int NOTIFY_STOP_RECORD              = 9005;

    public static final int GET_START_TIME                  = 9016;

    public static final int NOTIFY_START_RESERVATION_RECORD = 9017;


    public static final int NOTIFY_PRESTART_RESERVATION_RECORD = 9015;

    public static final int NOTIFY_START_RECORD_FORCE_CHANGE_ANTENNA_TYPE = 9020;
    public static final int NOTIFY_START_RECORD_FORCE_CHANGE_STORAGE_TYPE = 9021;

    /** AirTunerService BML */
    public static final int SET_TV_LINK_REGISTRATION        = 7022;
    public static final int NOTIFY_TV_LINK_REGISTRATION     = 7021;

    public static final int GET_CAPTION_EXISTENCE           = 7055;
    public static final int NOTIFY_BML_CONFIRM              = 7025;
	/**
	 * Although it is named as a notification, NOTIFY_BML_NOTE is also sent outward by
	 * sendSetBmlNote.
	 */
	public static final int NOTIFY_BML_NOTE                 = 7027;
	public static final int NOTIFY_BML_MAIL                 = 7028;
    public static final int NOTIFY_BML_PHONE                = 7030;
    public static final int IS_BML_DATA_RECEIVING           = 7053;

    public static final int SET_BML_ACTION_FROM_TV_LINK     = 7023;
    public static final int SET_BML_ACTION_FROM_CPRO_UNLINK = 7046;
    /**
     * SET_BML_AREA_CODE is numbered in the 13000 range with the BML input codes.
     * sendSetBmlAreaCode sends it with a prefecture code in arg1, a region code in arg2 and a zip
     * code in the bundle.
     */
    public static final int SET_BML_AREA_CODE               = 13009;
    public static final int SET_BML_AUTHORIZATION           = 7049;
	public static final int SET_BML_CONFIRM              	= 7026;
    public static final int SET_BML_INPUT_TEXT              = 7035;
    public static final int SET_BML_OUTPUT_POSITION         = 7012;
    public static final int DELETE_TV_LINK_LIST             = 7036;
    public static final int ENABLE_BML_VIEW_UPDATE          = 13006;
    public static final int NOTIFY_BML_REQUEST_CURRENT_POSITION  = 7031;
    public static final int SET_KEY                         = 13001;
    public static final int SET_TOUCH                       = 13002;

    public static final int NOTIFY_BML_ZIP_CODE             = 13008;


    public static final int NOTIFY_BML_UPDATE_VIDEO_POSITION= 7058;
    public static final int NOTIFY_BML_CHANGE_AUDIO         = 7063;
    public static final int NOTIFY_BML_CHANGE_CHANNEL       = 7060;
    public static final int NOTIFY_BML_CHANGE_SUBTITLE      = 7061;
    public static final int NOTIFY_BML_CHANGE_VIDEO         = 7062;

    public static final int REFER_RAM                       = 13003;
    public static final int REMOVE_RAM                      = 13004;

    /**
     * NOTIFY_BML_CLOSE_INPUT_TEXT is sent outward by sendNotifyBmlCloseInputText with no
     * arguments.
     */
    public static final int NOTIFY_BML_CLOSE_INPUT_TEXT     = 7034;
    public static final int NOTIFY_BML_OPEN_INPUT_TEXT      = 7033;
    public static final int SET_BML_CURRENT_POSITION        = 7032;
    public static final int NOTIFY_BML_PREVIEW_POSITION     = 7024;

    public static final int REQUEST_DELETE_NVRAM            = 13005;
    public static final int RESPOND_DELETE_NVRAM            = 13007;

    public static final int NOTIFY_BML_AUTHORIZATION        = 7048;
    public static final int NOTIFY_BML_RESIDENT_APP         = 7029;

    /** AirTunerService Preview Operation */
    public static final int INITIALIZE_PREVIEW              = 6001;
    public static final int SET_PREVIEW                     = 6000;
    public static final int FINALIZE_PREVIEW                = 6002;
    public static final int UNSET_PREVIEW                   = 6003;

    /** AirTunerService Video and Audio Control */
    public static final int SET_VIDEO_OUTPUT                = 7001;
    public static final int SET_VIDEO_OUTPUT_POSITION       = 7002;
    public static final int SET_AUDIO_OUTPUT                = 7003;
    public static final int SET_AUDIO_MULTIPLEX             = 7004;
    public static final int SET_SUBTITLE_OUTPUT             = 7006;
    /**
     * The subtitle and text-superimpose position codes sit next to their on/off codes, but their
     * values do not follow the on/off order, for example 7005 for the subtitle position and 7006
     * for the subtitle output.
     */
    public static final int SET_SUBTITLE_OUTPUT_POSITION     = 7005;
    public static final int SET_TEXTSUPER_OUTPUT            = 7008;
    public static final int SET_TEXTSUPER_OUTPUT_POSITION    = 7009;
    public static final int NOTIFY_VIDEO_ASPECTRATIO_CHANGED = 7011;
    public static final int NOTIFY_FIRST_FRAME_DISPLAYED     = 7010;
    public static final int NOTIFY_VIDEO_COMPONENT_INFO_UPDATED = 7019;
    public static final int NOTIFY_AUDIO_COMPONENT_INFO_UPDATED = 7020;
    public static final int SET_MOVIE_QUALITY_IMPROVEMENT   = 7045;
    public static final int SET_MUTE = 7041;
    public static final int SET_PROPERTY = 7043;
    public static final int SET_AUDIO_STEREO_MODE = 7044;
    public static final int SET_AUDIO_DELAY = 7047;
    public static final int SET_VIDEO_DECODE_MODE = 7064;

    /** AirTunerService Program Schedule and Segment Change */
    public static final int START_GET_PROGRAM_SCHEDULE      = 5002;
    /**
     * GET_CURRENT_PROGRAM_INFO and GET_CURRENT_PROGRAM_INFO_BY_SEGMENT are separate codes. The
     * boolean overload of sendGetCurrentProgramInfo switches to the second one.
     */
    public static final int GET_CURRENT_PROGRAM_INFO        = 5000;
    public static final int GET_CURRENT_SEGMENT             = 7050;
    public static final int SET_SEGMENT_CHANGE              = 7040;
    public static final int NOTIFY_SEGMENT_CHANGE           = 7039;
    public static final int GET_CURRENT_PROGRAM_INFO_BY_SEGMENT = 5011;
    public static final int NOTIFY_UPDATE_PROGRAM_SCHEDULE_INFO    = 5005;
    public static final int NOTIFY_UPDATE_PRESENT_PROGRAM_INFO     = 5004;
    public static final int NOTIFY_CONTENTPROVIDER_GET_EVENT_INFO_COMPLETE = 5010;
    public static final int START_GET_ALL_PROGRAM_SCHEDULE        = 5006;
    public static final int STOP_GET_ALL_PROGRAM_SCHEDULE         = 5007;

    /**
     * AirTunerService File Play Control
     */
    public static final int STOP_STREAMING                   = 10005;
    /**
     * START_STREAMING and STOP_STREAMING sit in the 10000 range with the play controls. The
     * start-of-stream, end-of-stream and error notifications further down use 7000-range numbers.
     */
    public static final int START_STREAMING                  = 10006;

    public static final int GET_PLAY_POSITION                = 10004;
    public static final int PLAY                             = 10003;
    public static final int PAUSE                            = 10002;
    public static final int SKIP_PLAY                        = 10001;
    public static final int SEEK                             = 10000;
    public static final int SET_PLAY_RATE                    = 10007;
    public static final int NOTIFY_SEEK                      = 10009;
    public static final int NOTIFY_SKIP_PLAY                 = 10010;

    public static final int NOTIFY_START_STREAMING           = 10008;

    public static final int NOTIFY_PAUSE                     = 10011;

    public static final int NOTIFY_PLAY                      = 10012;

    public static final int NOTIFY_SET_PLAY_RATE             = 10013;

    public static final int NOTIFY_START_OF_STREAM           = 7037;
    public static final int NOTIFY_END_OF_STREAM             = 7038;
    public static final int NOTIFY_FILE_PLAY_ERROR           = 7051;
    public static final int NOTIFY_VIDEO_OPEN_ERROR          = 7052;
    public static final int NOTIFY_FILE_PLAY_CRYPTO_BIND_ERROR = 7059;

    /**
     * AirTunerService Other
     */
    public static final int CLEAR_SOFTCAS_INFO              = 3013;
    public static final int NOTIFY_GET_RECEIVE_LEVEL        = 3015;

    public static final int SET_ANTENNA_TYPE                = 3014;

    /**
     * GET_CAS_INFO and CLEAR_SOFTCAS_INFO both take an index in arg1, through sendGetCasInfo and
     * sendClearSoftCasInfo.
     */
    public static final int GET_CAS_INFO                    = 3000;

    public static final int GET_RECEIVE_LEVEL               = 3004;

    public static final int NOTIFY_TOT                      = 7042;

    public static final int SET_RS                          = 3018;
    public static final int GET_ANTENNA_TYPE				= 3017;
    public static final int GET_ANTENNA_INTENSITY_STRING    = 12000;
    public static final int NOTIFY_GET_ANTENNA_INTENSITY_STRING = 12004;

    public static final int SET_SD_LOG                      = 3021;
    public static final int SET_EXT_LNA                     = 3019;
    public static final int GET_EXT_LNA                     = 3020;
    public static final int GET_DONGLE_FIRMWARE_VERSION     = 12006;

    /** AirTunerService Availability Management */
    public static final int SET_TYPE                        = 13000;

    /**
     * SET_CHANNEL_LIST carries its channel IDs as a String array, which sendSetChannelList builds
     * from its varargs.
     */
    public static final int SET_CHANNEL_LIST                = 12001;
    public static final int NOTIFY_DONGLE_TUNER_ACCESS_ERROR= 12008;

    /**
     * A single shared SdContentEditable that sendDeleteRecordContent puts into every
     * REMOVE_RECORD_CONTENT bundle, so deletes reuse this one instance instead of building one per
     * call.
     */
    private static final SdContentEditable sRecycleEditable = new SdContentEditable("");
    /**
     * Gate for string-ID selection. It is set when sendSelectChannel hands SELECT_CHANNEL off, and
     * reset on a failed send, by finishSelectChannel, or by setNouTuning. While it is true,
     * further string-ID requests are only recorded, not sent. The physical-channel senders neither
     * read nor change it.
     */
    private static boolean sIsNowTuning = false;
    /**
     * The most recent channel requested through the string-ID path. It is recorded even when the
     * send is refused because tuning is in progress. finishSelectChannel compares it with the
     * channel that just finished tuning to decide whether to select again.
     */
    private static String sLatestChannelId = null;
    /**
     * Sub-channel paired with sLatestChannelId. The one-argument updateLatestChannelId resets it
     * to null, so an old sub-channel never travels with a new main channel.
     */
    private static String sLatestSubChannelId = null;

    /**
     * Handlers run at the start of each selection request. Because this is a HashSet, adding the
     * same handler twice registers it once, and the order in which handlers run is unspecified.
     */
    private static final Set<ISelectChannel> sOnBeforeSelectChannel = new HashSet<ISelectChannel>();
    /**
     * Dedicated lock object guarding sOnBeforeSelectChannel for both registration and iteration.
     * The set itself is never used as the monitor.
     */
    private static final Object sOnBeforeSelectChannelLocker = new Object();

    /**
     * Source type of the device passed to the last connect or reconnect request. It is stored
     * before the send, so it changes even when the send fails, and it stays null until the first
     * such call. sendDisconnectDevice leaves it untouched.
     */
    private static ControlInterface.SourceTypeT mConnectSourceType = null;

    /**
     * Segment type captured together with mConnectSourceType by the same three calls, under the
     * same rules.
     */
    private static ControlInterface.SegmentTypeT mConnectSegmentType = null;

    /**
     * A null handler is logged and ignored, so this method never adds null to the set. The loops
     * that run handlers still skip nulls, as a second guard.
     */
    public static final void addOnBeforeSelectChannel(ISelectChannel handler) {
        if (null == handler) {
            Logger.v("handler == null");
            return;
        }

        Logger.v("add handler=" + handler);

        // Uses the same lock the selection loops hold while iterating, so a registration from
        // another thread waits until no iteration is running.
        synchronized (sOnBeforeSelectChannelLocker) {
            sOnBeforeSelectChannel.add(handler);
        }
    }

    /**
     * Removing a handler that was never added does nothing: HashSet.remove just returns false, and
     * that result is not passed back to the caller.
     */
    public static final void removeOnBeforeSelectChannel(
            ISelectChannel handler) {
        if (null == handler) {
            Logger.v("handler == null");
            return;
        }

        Logger.v("remove handler=" + handler);

        synchronized (sOnBeforeSelectChannelLocker) {
            sOnBeforeSelectChannel.remove(handler);
        }
    }

    /**
     * Looks the station up by ID across all station data. An unknown ID gives false, so the
     * service is told the channel is not one-seg only. For example, a station with zero full-seg
     * services returns true, and one with two returns false.
     */
    public static final boolean isOnesegOnlyChannel(String channelId) {
        LTStationChannelData data = LTStationChannelManager.getInstance()
                .getStationDataAll(channelId);

        if (null == data) {
            return false;
        }

        return data.getFullsegServiceSize() <= 0;
    }

    /**
     * Same rule as the ID overload, for a caller that already holds the station data. A null
     * argument gives false.
     */
    public static final boolean isOnesegOnlyChannel(LTStationChannelData data) {
        if (null == data) {
            return false;
        }

        return data.getFullsegServiceSize() <= 0;
    }

    /**
     * Records a main channel and clears the sub-channel, so a later finishSelectChannel re-selects
     * with the one-ID form.
     */
    public static final void updateLatestChannelId(String channelId) {
        sLatestChannelId = channelId;
        sLatestSubChannelId = null;
    }

    /**
     * Records both IDs together. A null or blank subChannelId later makes finishSelectChannel fall
     * back to the one-ID form.
     */
    public static final void updateLatestChannelId(String channelId, String subChannelId) {
        sLatestChannelId = channelId;
        sLatestSubChannelId = subChannelId;
    }

    /**
     * Sets or clears the tuning gate directly. Setting it to true makes every later string-ID
     * selection refuse to send until the gate is cleared again.
     */
    public static final void setNouTuning(boolean tuning) {
        sIsNowTuning = tuning;
    }

    /**
     * Called when a selection completes, with the ID of the channel that was actually tuned.
     * Returns true when nothing more is needed and false when it has started a new selection.
     * Example: "B" was requested while "A" was tuning; calling this with "A" re-sends "B" and
     * returns false. Calling it with "B" moves the state to VIEWING when allowed and returns true.
     * A null Activity throws before any state changes.
     */
    public static final boolean finishSelectChannel(Activity sender, String newChannelId) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        // Cleared first so that the re-selection below is not refused by the gate check in
        // sendSelectChannel.
        sIsNowTuning = false;

        // Copied to locals because sendSelectChannel overwrites both static fields through
        // updateLatestChannelId before it sends.
        String channelId = sLatestChannelId;
        String subChannelId = sLatestSubChannelId;

        // No request is pending, or the pending one is the channel just tuned, so the selection is
        // complete. The state moves to VIEWING only if the state machine allows that transition
        // from the current state.
        if (StringUtility.isNullOrWhiteSpace(channelId) || channelId.equals(newChannelId)) {
            if (State.canSetState(State.VIEWING)) {
                State.setState(State.VIEWING);
            }

            return true;
        }

        // If VIEWING is not a valid next state, no re-selection is made and completion is
        // reported. The pending channel stays recorded in the static fields.
        if (!State.canSetState(State.VIEWING)) {
            return true;
        }

        // 選局中に別のチャンネルが要求されていた場合は再選局する
        if (StringUtility.isNullOrWhiteSpace(subChannelId)) {
            sendSelectChannel(sender, channelId);
        } else {
            sendSelectChannel(sender, channelId, subChannelId);
        }

        // false tells the caller that another selection was just started for the pending channel,
        // rather than that the state reached VIEWING.
        return false;
    }

    /**
     * Returns false for a blank ID, for a refusal while tuning, or when the send fails. It returns
     * true only when SELECT_CHANNEL was handed to TunerServiceManager. A null Activity throws
     * NullPointerException.
     */
    public static final boolean sendSelectChannel(Activity sender, String channelId) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        // The state moves to SELECTING before the ID is checked, so even a blank ID that returns
        // false leaves the state there. While a recording start is in progress, STARTING_RECORD is
        // kept instead.
        if (State.getState() != State.STARTING_RECORD) {
        	State.setState(State.SELECTING);
        }

        if (StringUtility.isNullOrWhiteSpace(channelId)) {
            return false;
        }

        // Recorded before the tuning check, so a request made while another channel is tuning is
        // kept for finishSelectChannel to send later. This also drops any earlier sub-channel.
        updateLatestChannelId(channelId);

        // Handlers run with the lock held and before the gate check, so they see every valid
        // request, including ones that are then refused. A handler must not add or remove handlers
        // from inside execute, because the set is being iterated.
        synchronized (sOnBeforeSelectChannelLocker) {
            for (ISelectChannel hadler : sOnBeforeSelectChannel) {
                if (null == hadler) {
                    Logger.v("handler == null");
                    continue;
                }

                hadler.execute(channelId, null);
            }
        }

        // Refusal path: the channel was recorded above, but no message is sent.
        if (sIsNowTuning) {
            Logger.w("Send 'SELECT_CHANNEL' failure. (Now Tuning)");
            return false;
        }

        // After a successful send the flag stays set. Only finishSelectChannel or setNouTuning
        // clears it, and until then every string-ID selection is refused.
        sIsNowTuning = true;

        // The ID goes under the key "String" (the simple name of String), and the one-seg-only
        // flag comes from the station's full-seg service count.
        Bundle bundle = new Bundle();
        bundle.putString(String.class.getSimpleName(), channelId);
        bundle.putBoolean("is_tuner_mode_oneseg_only", isOnesegOnlyChannel(channelId));

        // Both integer slots are unused for this message. The channel ID travels only in the
        // bundle.
        boolean result = TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        SELECT_CHANNEL,
                        0, // not used.
                        0, // not used.
                        bundle);
        // A failed hand-off reopens the gate at once. Otherwise no later string-ID selection could
        // be sent until finishSelectChannel ran, and that call may never come for a message that
        // was never delivered.
        if (!result) {
            sIsNowTuning = false;
        }
        return result;
    }

    /**
     * Same flow as the one-ID overload, but the sub-channel is recorded as well, passed to each
     * handler, and sent under "ChannelId_sub". A null or blank sub-channel is still put into the
     * bundle as given.
     */
    public static final boolean sendSelectChannel(Activity sender, String channelId, String subChannelId) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        if (State.getState() != State.STARTING_RECORD) {
        	State.setState(State.SELECTING);
        }

        if (StringUtility.isNullOrWhiteSpace(channelId)) {
            return false;
        }

        // Unlike the one-ID path, this keeps the given sub-channel, so finishSelectChannel can
        // repeat the request in the same two-ID form.
        updateLatestChannelId(channelId, subChannelId);

        synchronized (sOnBeforeSelectChannelLocker) {
            for (ISelectChannel hadler : sOnBeforeSelectChannel) {
                if (null == hadler) {
                    Logger.v("handler == null");
                    continue;
                }

                hadler.execute(channelId, subChannelId);
            }
        }

        if (sIsNowTuning) {
            Logger.w("Send 'SELECT_CHANNEL' failure. (Now Tuning)");
            return false;
        }

        // As in the one-ID overload, the flag stays set after a successful send and is reset below
        // only when the send fails.
        sIsNowTuning = true;

        Bundle bundle = new Bundle();
        bundle.putString(String.class.getSimpleName(), channelId);
        bundle.putString("ChannelId_sub", subChannelId);
        bundle.putBoolean("is_tuner_mode_oneseg_only", isOnesegOnlyChannel(channelId));

        boolean result = TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        SELECT_CHANNEL,
                        0, // not used.
                        0, // not used.
                        bundle);
        if (!result) {
            sIsNowTuning = false;
        }
        return result;
    }

    /**
     * Most senders from here on follow one pattern: a null Activity throws NullPointerException,
     * then the code and arguments go straight to sendMessageToService, and its boolean is returned
     * unchanged. This one sends no arguments and no bundle.
     */
    public static final boolean sendGetCurrentUpdateChannel(Activity sender) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        GET_CURRENT_RESERVATION_UPDATE_CHANNEL,
                        0, // not used.
                        0, // not used.
                        null);
    }

    /**
     * Requests the current segment. The reply is not awaited here; this only reports whether the
     * request was handed off.
     */
    public static final boolean sendGetCurrentSegment(Activity sender){
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        GET_CURRENT_SEGMENT,
                        0, // not used.
                        0, // not used.
                        null);
    }

    public static final boolean sendGetStartTime(Activity sender) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        GET_START_TIME,
                        0, // not used.
                        0, // not used.
                        null);
    }

    /**
     * The reservation ID travels as arg1, with no bundle.
     */
    public static final boolean sendPrestartReservationComp(Activity sender, int reservationId) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        PRESTART_RESERVATION_COMP,
                        reservationId,
                        0, // not used.
                        null);
    }

    /**
     * Sends 0 in both integer slots and no bundle; only the message code carries meaning.
     */
    public static final boolean sendApplicationExternalBootCompleted(Activity sender) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        APPLICATION_EXTERNAL_BOOT_COMPLETED,
                        0,
                        0, // not used.
                        null);
    }

    /**
     * A null device is not rejected here; putParcelable stores null under the key "DeviceInfo".
     */
    public static final boolean sendRegisterNotifyMessageReceiver(
            Activity sender, DeviceInfo device) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable(DeviceInfo.class.getSimpleName(), device);

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        REGISTER_NOTIFY_MESSAGE_RECEIVER,
                        0, // not used.
                        0, // not used.
                        bundle);
    }

    /**
     * Same as the two-argument overload, with the activity's class name added under "className".
     */
    public static final boolean sendRegisterNotifyMessageReceiver(
            Activity sender, DeviceInfo device, String activityName) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable(DeviceInfo.class.getSimpleName(), device);
        bundle.putString("className", activityName);

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        REGISTER_NOTIFY_MESSAGE_RECEIVER,
                        0, // not used.
                        0, // not used.
                        bundle);
    }

    /**
     * Builds a bundle with the same keys as the three-argument registration (DeviceInfo and
     * className) but sends the unregister code.
     */
    public static final boolean sendUnregisterNotifyMessageReceiver(
            Activity sender, DeviceInfo device, String activityName) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable(DeviceInfo.class.getSimpleName(), device);
        bundle.putString("className", activityName);

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        UNREGISTER_NOTIFY_MESSAGE_RECEIVER,
                        0, // not used.
                        0, // not used.
                        bundle);
    }

    /**
     * The database path goes under the key "String". A null path is stored as given.
     */
    public static final boolean sendConnectDB(
            Activity sender, String databasePath) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        Bundle bundle = new Bundle();
        bundle.putString(String.class.getSimpleName(), databasePath);

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        CONNECT_DB,
                        0, // not used.
                        0, // not used.
                        bundle);
    }

    /**
     * Each argument is checked up front, so a NullPointerException names the absent one before any
     * state changes. The bundle holds the device, the assign type, the request enum's name (not
     * its ordinal) under "ConnectRequest", the font file path from LTFontManager and the USB
     * product type. arg1 is the MARU_GOTHIC font code.
     */
    public static final boolean sendConnectDevice(
            Activity sender, DeviceInfo device, AssignType assign,
            AirTunerServiceMessageList.Service.ConnectRequest request) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }
        if (null == device) {
            throw new NullPointerException("DeviceInfo Object is null.");
        }
        if (null == assign) {
            throw new NullPointerException("AssignType Enum Object is null.");
        }
        if (null == request) {
            throw new NullPointerException("ConnectRequest Enum Object is null.");
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable(DeviceInfo.class.getSimpleName(), device);
        bundle.putParcelable(AssignType.class.getSimpleName(), assign);
        bundle.putString(AirTunerServiceMessageList.Service.ConnectRequest.class.getSimpleName(), request.name());
        // サービスに送るフォントファイルのロングパス文字列を付加する。
        bundle.putString("FontPath", LTFontManager.getFontFileLongPath(App.getInstance()));
        bundle.putInt("ProductType", USBDeviceManager.getProductType());

        // Captured before sending, so even a failed send replaces the values that
        // getConnectSourceType and getConnectSegmentType return.
        mConnectSourceType = device.GetSourceType();
        mConnectSegmentType = device.GetSegmentType();

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        CONNECT_DEVICE,
                        FontType.MARU_GOTHIC.getValue(),
                        0, // not used.
                        bundle);
    }

    /**
     * Same checks, bundle and captured types as the Activity overload, except the target is named
     * by class name, for callers that have no Activity.
     */
    public static final boolean sendConnectDevice(
            String className, DeviceInfo device, AssignType assign,
            AirTunerServiceMessageList.Service.ConnectRequest request) {
        if (null == className) {
            throw new NullPointerException("className is null.");
        }
        if (null == device) {
            throw new NullPointerException("DeviceInfo Object is null.");
        }
        if (null == assign) {
            throw new NullPointerException("AssignType Enum Object is null.");
        }
        if (null == request) {
            throw new NullPointerException("ConnectRequest Enum Object is null.");
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable(DeviceInfo.class.getSimpleName(), device);
        bundle.putParcelable(AssignType.class.getSimpleName(), assign);
        bundle.putString(AirTunerServiceMessageList.Service.ConnectRequest.class.getSimpleName(), request.name());
        // サービスに送るフォントファイルのロングパス文字列を付加する。
        bundle.putString("FontPath", LTFontManager.getFontFileLongPath(App.getInstance()));
        bundle.putInt("ProductType", USBDeviceManager.getProductType());

        mConnectSourceType = device.GetSourceType();
        mConnectSegmentType = device.GetSegmentType();

        return TunerServiceManager.getInstance()
                .sendMessageToService(
                        className,
                        CONNECT_DEVICE,
                        FontType.MARU_GOTHIC.getValue(),
                        0, // not used.
                        bundle);
    }

    /**
     * Neither device nor assign is checked, and the stored connect source and segment types are
     * left as they were.
     */
    public static final boolean sendDisconnectDevice(
            Activity sender, DeviceInfo device, AssignType assign) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable(DeviceInfo.class.getSimpleName(), device);
        bundle.putParcelable(AssignType.class.getSimpleName(), assign);

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        DISCONNECT_DEVICE,
                        0, // not used.
                        0, // not used.
                        bundle);
    }

    /**
     * Sends the device, the assign type and the font path. Unlike CONNECT_DEVICE, it sends no
     * request enum name and no product type. The device is dereferenced to read its types, so a
     * null device throws NullPointerException after the bundle is built and before anything is
     * sent.
     */
    public static final boolean sendReconnectDevice(
            Activity sender, DeviceInfo device, AssignType assign) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable(DeviceInfo.class.getSimpleName(), device);
        bundle.putParcelable(AssignType.class.getSimpleName(), assign);
        // サービスに送るフォントファイルのロングパス文字列を付加する。
        bundle.putString("FontPath", LTFontManager.getFontFileLongPath(App.getInstance()));

        mConnectSourceType = device.GetSourceType();
        mConnectSegmentType = device.GetSegmentType();

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        RECONNECT_DEVICE,
                        FontType.MARU_GOTHIC.getValue(),
                        0, // not used.
                        bundle);
    }

    /**
     * The firmware file name goes under "String". The same layout is used by sendUpdateFirmware,
     * with a different code.
     */
    public static final boolean sendCheckUpdateFirmware(Activity sender,
            String fileName) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        Bundle bundle = new Bundle();
        bundle.putString(String.class.getSimpleName(), fileName);

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        CHECK_UPDATE_FIRMWARE,
                        0, // not used.
                        0, // not used.
                        bundle);
    }

    public static final boolean sendUpdateFirmware(Activity sender,
            String fileName) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        Bundle bundle = new Bundle();
        bundle.putString(String.class.getSimpleName(), fileName);

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        UPDATE_FIRMWARE,
                        0, // not used.
                        0, // not used.
                        bundle);
    }

    /**
     * This getter fills both unused integer slots with -1 rather than 0, as several getters below
     * also do.
     */
    public static final boolean sendGetDongleFirmwareVersion(Activity sender) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(
                        sender,
                        GET_DONGLE_FIRMWARE_VERSION,
                        -1,
                        -1,
                        null);
    }

    public static final boolean sendGetState(Activity sender) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        GET_STATE,
                        -1,
                        -1,
                        null);
    }

    /**
     * Calling with no IDs sends an empty array, while passing a null array explicitly stores null.
     * The IDs are logged after the send, whatever its result.
     */
    public static final boolean sendSetChannelList(Activity sender, String... channelIdArray) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        Bundle bundle = new Bundle();
        bundle.putStringArray(String[].class.getSimpleName(), channelIdArray);

        boolean result = TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        SET_CHANNEL_LIST,
                        -1,
                        -1,
                        bundle);

        Logger.d(">>> Channel ID = " + Arrays.deepToString(channelIdArray));

        return result;
    }

    /**
     * timeoutMS and intervalMS go as arg1 and arg2. The bundle's channel_scan_timeout_msec comes
     * from the NIT timeout setting, not from timeoutMS, so the two timeouts can differ. isCatv
     * goes under enable_catv.
     */
    public static final boolean sendStartChannelScan(
            Activity sender, int timeoutMS, int intervalMS, boolean isCatv) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        Bundle bundle = new Bundle();
        bundle.putInt("channel_scan_timeout_msec", AppGeneralSetting.getInstance().getNitTimeout());
        bundle.putBoolean("enable_catv", isCatv);

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        START_CHANNEL_SCAN,
                        timeoutMS,
                        intervalMS,
                        bundle);
    }

    /**
     * arg1 is fixed at 1, and arg2 is unused.
     */
    public static final boolean sendStopChannelScan(Activity sender) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        STOP_CHANNEL_SCAN,
                        1,
                        0, // not used.
                        null);
    }

    public static final boolean sendGetChannelScanProgress(Activity sender) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        GET_CHANNEL_SCAN_PROGRESS,
                        -1,
                        -1,
                        null);
    }

    /**
     * Physical-channel selection without the SELECTING state change, the handlers or the tuning
     * gate used by the string-ID path. Only the one-seg-only flag goes in the bundle.
     */
    public static final boolean sendSelectChannelWithPhyChNum(Activity sender,
            int physicalChannelId, int subChannelId, boolean isOnesegOnly) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("is_tuner_mode_oneseg_only", isOnesegOnly);

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        SELECT_CHANNEL_WITH_PHY_CH_NUM,
                        physicalChannelId,
                        subChannelId,
                        bundle);
    }

    /**
     * Unlike most senders, this one has no null check on sender. state and mode go as arg1 and
     * arg2, while segment and isOneseg go into the bundle under channel_search_segment and
     * channel_search_mode.
     */
    public static boolean sendStartChannelSearch(Activity sender, int state,
            int mode, int segment, int isOneseg) {
        Logger.i(">>send message : START_CHANNEL_SEARCH(2000)"
                + ", direction=" + state
                + ", channel=" + mode
                + ", segmentType=" + segment
                + ", isEnabled=" + isOneseg);

        Bundle bundle = new Bundle();
        bundle.putInt("channel_search_segment", segment);
        bundle.putInt("channel_search_mode", isOneseg);
        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        START_CHANNEL_SEARCH,
                        state, mode, bundle);
    }

    /**
     * Also has no null check on sender. It sends no arguments and no bundle.
     */
    public static boolean sendStopChannelSearch(Activity sender) {
        Logger.i(">>send message : STOP_CHANNEL_SEARCH(2001)");
        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        STOP_CHANNEL_SEARCH,
                        0, // not used.
                        0, // not used.
                        null);
    }

    /**
     * This overload moves the state to SELECTING and runs the handlers, passing null for both IDs
     * because only physical numbers are known. It records no latest channel and does not touch the
     * tuning gate, so finishSelectChannel will not re-send it.
     */
    public static final boolean sendSelectChannelWithPhyChNum(Activity sender,
            int physicalChannelId, short serviceId, int subChannelId, boolean isOnesegOnly) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }
        
        if (State.getState() != State.STARTING_RECORD) {
        	State.setState(State.SELECTING);
        }

        synchronized (sOnBeforeSelectChannelLocker) {
            for (ISelectChannel hadler : sOnBeforeSelectChannel) {
                if (null == hadler) {
                    Logger.v("handler == null");
                    continue;
                }
                
                hadler.execute(null, null);
            }
        }

        Bundle bundle = new Bundle();
        // serviceId is stored as a short under "serviceId". The physical channel and sub-channel
        // go as arg1 and arg2.
        bundle.putShort("serviceId", serviceId);
        bundle.putBoolean("is_tuner_mode_oneseg_only", isOnesegOnly);

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        SELECT_CHANNEL_WITH_PHY_CH_NUM,
                        physicalChannelId,
                        subChannelId,
                        bundle);
    }

    /**
     * Builds the bundle before running the handlers; the handlers do not see the bundle, so this
     * order does not change the message. It adds the sub-segment service ID under "serviceId_sub".
     */
    public static final boolean sendSelectChannelWithPhyChNumWithSubSeg(Activity sender,
            int physicalChannelId, short serviceId, int subChannelId, short subServiceId, boolean isOnesegOnly) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }
        
        if (State.getState() != State.STARTING_RECORD) {
        	State.setState(State.SELECTING);
        }

        Bundle bundle = new Bundle();
        bundle.putShort("serviceId", serviceId);
        bundle.putShort("serviceId_sub", subServiceId);
        bundle.putBoolean("is_tuner_mode_oneseg_only", isOnesegOnly);

        synchronized (sOnBeforeSelectChannelLocker) {
            for (ISelectChannel hadler : sOnBeforeSelectChannel) {
                if (null == hadler) {
                    Logger.v("handler == null");
                    continue;
                }
                
                hadler.execute(null, null);
            }
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        SELECT_CHANNEL_WITH_PHY_CH_NUM,
                        physicalChannelId,
                        subChannelId,
                        bundle);
    }

    public static final boolean sendInitializePreview(Activity sender) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        INITIALIZE_PREVIEW,
                        0, // not used.
                        0, // not used.
                        null);
    }

    public static final boolean sendSetPreview(Activity sender) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        SET_PREVIEW,
                        0, // not used.
                        0, // not used.
                        null);
    }

    /**
     * Delegates with hash 0.
     */
    public static final boolean sendUnsetPreview(Activity sender) {
        return sendUnsetPreview(sender, 0);
    }

    /**
     * hash goes as arg1 with no bundle. The one-argument overload sends 0 here.
     */
    public static final boolean sendUnsetPreview(Activity sender, int hash) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        UNSET_PREVIEW,
                        hash,
                        0, // not used.
                        null);
    }

    /**
     * Sends -1 in both slots and no bundle.
     */
    public static final boolean sendFinalizePreview(Activity sender) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        FINALIZE_PREVIEW,
                        -1,
                        -1,
                        null);
    }

    /**
     * Delegates with isForFlick false, so the Activity itself is passed to sendMessageToService.
     */
    public static final boolean sendSetVideoOutputPosition(Activity sender,
            VideoOutputInfo info, boolean isOneseg) {

        return sendSetVideoOutputPosition(sender, info, isOneseg, false);
    }
    
    /**
     * There are two routes. Normally the Activity is passed. When isForFlick is set, the Activity
     * must also be a HandleManager, and a Messenger wrapping a new
     * TunerServiceManager.MessageHandler for it is passed instead. If the cast fails, the
     * ClassCastException is caught, logged, and false is returned without sending.
     */
    public static final boolean sendSetVideoOutputPosition(Activity sender,
            VideoOutputInfo info, boolean isOneseg, boolean isForFlick) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable(VideoOutputInfo.class.getSimpleName(), info);
        bundle.putBoolean("isOneseg", isOneseg);

        if(isForFlick) {
            try {
                TunerServiceManager.MessageHandler blocker = 
                        new TunerServiceManager.MessageHandler((HandleManager)sender);
                Messenger handlrForSend = 
                        new Messenger(blocker);
                return TunerServiceManager.getInstance()
                        .sendMessageToService(handlrForSend,
                                SET_VIDEO_OUTPUT_POSITION,
                                0, // not used.
                                0, // not used.
                                bundle);                
            } catch(ClassCastException e) {
                LoggerRTM.e("Failed to get HandleManager From Activity; failed to send message");
                return false;
            }
     
        } else {
            return TunerServiceManager.getInstance()
            	    .sendMessageToService(sender,
            	            SET_VIDEO_OUTPUT_POSITION,
            	            0, // not used.
            	            0, // not used.
            	            bundle);            
        }
    }

    /**
     * segmentState has to be non-null because its value is read for arg1. playWaitDelayMilliSec
     * goes as arg2.
     */
    public static final boolean sendSetSegmentChange(
            Activity sender, SegmentState segmentState, int playWaitDelayMilliSec) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }
        // Only BaseActivity senders have their BML dialog cancelled before the change; other
        // activities skip this step.
        if(sender instanceof BaseActivity) {
            // BMLダイアログを消去する。
            ((BaseActivity)sender).cancelBmlDialog();
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        SET_SEGMENT_CHANGE,
                        segmentState.getValue(),
                        playWaitDelayMilliSec,
                        null);
    }

    /**
     * startRequestTime and requestedTimeRange go as arg1 and arg2, with no bundle.
     */
    public static final boolean sendStartGetProgramSchedule(Activity sender,
            int startRequestTime, int requestedTimeRange) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        START_GET_PROGRAM_SCHEDULE,
                        startRequestTime,
                        requestedTimeRange,
                        null);
    }

    /**
     * segmentType has to be non-null. Its value goes under "SegmentTypeT", the channel ID under
     * channelId, and eventId under ProgramScheduleID.
     */
    public static final boolean sendStartGetProgramSchedule(Activity sender,
            int startRequestTime, int requestedTimeRange, ControlInterface.SegmentTypeT segmentType,
            String channelId, int eventId) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        Bundle bundle = new Bundle();
        bundle.putInt(ControlInterface.SegmentTypeT.class.getSimpleName(), segmentType.toValue());
        bundle.putString("channelId", channelId);
        bundle.putInt("ProgramScheduleID", eventId);

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        START_GET_PROGRAM_SCHEDULE,
                        startRequestTime,
                        requestedTimeRange,
                        bundle);
    }

    /**
     * Same as the previous overload, with the one-seg flag added under isOneSeg.
     */
    public static final boolean sendStartGetProgramSchedule(Activity sender,
            int startRequestTime, int requestedTimeRange, ControlInterface.SegmentTypeT segmentType,
            String channelId, boolean isOneSeg, int eventId) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        Bundle bundle = new Bundle();
        bundle.putInt(ControlInterface.SegmentTypeT.class.getSimpleName(), segmentType.toValue());
        bundle.putString("channelId", channelId);
        bundle.putBoolean("isOneSeg", isOneSeg);
        bundle.putInt("ProgramScheduleID", eventId);

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        START_GET_PROGRAM_SCHEDULE,
                        startRequestTime,
                        requestedTimeRange,
                        bundle);
    }

    public static final boolean sendGetCurrentProgramInfo(Activity sender) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        GET_CURRENT_PROGRAM_INFO,
                        0, // not used.
                        0, // not used.
                        null);
    }

    /**
     * refactor is collapsed to two values: 0 becomes -1, and any other number, negatives included,
     * becomes 1. Example: 0 sends arg1 = -1, and 7 or -3 sends arg1 = 1.
     */
    public static final boolean sendGetCurrentProgramInfo(Activity sender, int refactor) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        refactor = refactor == 0 ? -1 : 1;

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        GET_CURRENT_PROGRAM_INFO,
                        refactor,
                        0, // not used.
                        null);
    }

    /**
     * Uses the by-segment code instead of GET_CURRENT_PROGRAM_INFO, with isOneSeg as 1 or 0 in
     * arg1.
     */
    public static final boolean sendGetCurrentProgramInfo(Activity sender, boolean isOneSeg) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }
        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        GET_CURRENT_PROGRAM_INFO_BY_SEGMENT,
                        (isOneSeg ? 1 : 0),
                        0, // not used.
                        null);
    }

    /**
     * The TV-link ID goes as arg1 and the distribution method as arg2, with no bundle.
     */
    public static final boolean sendSetTvLinkRegistration(Activity sender,
            int tv_link_id, int onairProgramDistMethod) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        SET_TV_LINK_REGISTRATION,
                        tv_link_id,
                        onairProgramDistMethod,
                        null);
    }

    /**
     * The IDs go under bml_delete_tv_link_list_id. Calling with no IDs sends an empty array.
     */
    public static final boolean sendDeleteTvLinkList(Activity sender, int... listId) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        Bundle bundle = new Bundle();
        bundle.putIntArray("bml_delete_tv_link_list_id", listId);

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        DELETE_TV_LINK_LIST,
                        0, // not used
                        0, // not used
                        bundle);
    }

    /**
     * removeOnlyNetworkdId goes as arg1, and the network ID array goes under network_id.
     */
    public static final boolean sendRemoveRam(Activity sender,
    		int removeOnlyNetworkdId, int... networkId) {
    	if (null == sender) {
    		throw new NullPointerException("Activity Object is null.");
    	}

    	Bundle bundle = new Bundle();
    	bundle.putIntArray("network_id", networkId);

    	return TunerServiceManager.getInstance()
    			.sendMessageToService(sender,
    					REMOVE_RAM,
    					removeOnlyNetworkdId,
    					0, // not used
    					bundle);
    }
    
    /**
     * Same layout as sendRemoveRam, under REFER_RAM.
     */
    public static final boolean sendReferRam(Activity sender,
    		int referOnlyNetworkdId, int... networkId) {
    	if (null == sender) {
    		throw new NullPointerException("Activity Object is null.");
    	}

    	Bundle bundle = new Bundle();
    	bundle.putIntArray("network_id", networkId);

    	return TunerServiceManager.getInstance()
    			.sendMessageToService(sender,
    					REFER_RAM,
    					referOnlyNetworkdId,
    					0, // not used
    					bundle);
    }
    
    /**
     * Logs the requested ID, then sends it as arg1 with the array under network_id.
     */
    public static final boolean sendRequestDeleteNvram(Activity sender,
    		int requestNetworkdId, int[] networkId) {
    	if (null == sender) {
    		throw new NullPointerException("Activity Object is null.");
    	}

    	Bundle bundle = new Bundle();
		Logger.v("sendRequestDeleteNvram. delete :" + requestNetworkdId);
    	bundle.putIntArray("network_id", networkId);

    	return TunerServiceManager.getInstance()
    			.sendMessageToService(sender,
    					REQUEST_DELETE_NVRAM,
    					requestNetworkdId,
    					0, // not used
    					bundle);
    }
    
    /**
     * Same bundle and argument layout as sendRequestDeleteNvram, sent under RESPOND_DELETE_NVRAM.
     */
    public static final boolean sendRespondDeleteNvram(Activity sender,
    		int requestNetworkdId, int[] networkId) {
    	if (null == sender) {
    		throw new NullPointerException("Activity Object is null.");
    	}

    	Bundle bundle = new Bundle();
		Logger.v("sendRequestDeleteNvram. delete :" + requestNetworkdId);
    	bundle.putIntArray("network_id", networkId);

    	return TunerServiceManager.getInstance()
    			.sendMessageToService(sender,
    					RESPOND_DELETE_NVRAM,
    					requestNetworkdId,
    					0, // not used
    					bundle);
    }
    
    /**
     * Delegates with isFullsegDataRecord set to true.
     */
    public static final boolean sendStartRecord(Activity sender,
            int startAfter, StorageType storageType, String channelId, String name, boolean isOneseg) {
    	
    	return sendStartRecord(sender, startAfter, storageType, channelId, name, isOneseg, true);
    }

    /**
     * startAfter goes as arg1. The full-seg data flag is added only for full-seg recordings, so a
     * one-seg bundle has no isRecordFullsegData key. The antenna type is not a parameter; it is
     * read from saved preferences each time this is called.
     */
    public static final boolean sendStartRecord(Activity sender,
            int startAfter, StorageType storageType, String channelId, String name, boolean isOneseg, boolean isFullsegDataRecord) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable(StorageType.class.getSimpleName(), storageType);
        bundle.putString("ChannelID", channelId);
        bundle.putString("Name", name);
        bundle.putBoolean("isOneseg", isOneseg);
        if(!isOneseg) {
            bundle.putBoolean("isRecordFullsegData", isFullsegDataRecord);
        }

        AntennaType antennaType = LTSharedPreferences.getInstance().getAntennaType(App.getInstance());
        bundle.putParcelable(AntennaType.class.getSimpleName(), antennaType);
        
        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        START_RECORD,
                        startAfter,
                        0, // not used.
                        bundle);
    }

    /**
     * The three STOP_RECORD overloads differ only in their bundle: this one carries the storage
     * type and end info, the next an isOneseg flag, and the last an error code. Each puts its int
     * parameter in arg1.
     */
    public static final boolean sendStopRecord(Activity sender,
            int stopAfter, StorageType storageType, SdRecordEndInfo endInfo) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }
        
        Bundle bundle = new Bundle();
        bundle.putParcelable(StorageType.class.getSimpleName(), storageType);
        bundle.putParcelable(SdRecordEndInfo.class.getSimpleName(), endInfo);
        
        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        STOP_RECORD,
                        stopAfter,
                        0, // not used.
                        bundle);
    }

    public static final boolean sendStopRecord(Activity sender,
            int stopAfter, boolean isOneseg) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("isOneseg", isOneseg);

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        STOP_RECORD,
                        stopAfter,
                        0, // not used.
                        bundle);
    }

    /**
     * errorCode has to be non-null; its value goes under ErrorCode, and direction goes as arg1.
     */
    public static final boolean sendStopRecord(Activity sender, int direction,
            AirTunerServiceMessageList.Record.RecordStopResult errorCode) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        Bundle bundle = new Bundle();
        bundle.putInt("ErrorCode", errorCode.toValue());

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        STOP_RECORD,
                        direction,
                        0, // not used.
                        bundle);
    }

    /**
     * Delegates with hash 0.
     */
    public static final boolean sendGetSdRecordContent(Activity sender) {
        return sendGetSdRecordContent(sender, 0);
    }

    /**
     * Requests are deduplicated per Activity through SdRecordContentManager. If this Activity
     * already awaits a reply, nothing is sent and true is returned as if the request had been
     * sent. Otherwise the Activity is registered, which starts the ten-second timeout, before
     * sending.
     */
    public static final boolean sendGetSdRecordContent(Activity sender, int hash) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }
        if(!SdRecordContentManager.getInstance().addSender(sender)) {
            // 取得要求中のため、送信済みとして扱う
            Logger.v("addSender() duplicated");
            return true;
        }
        // The storage type comes from the current program manager rather than from a parameter.
        StorageType storageType = LTCurrentProgramManager.getInstance().getStorageType(sender.getApplicationContext());
        Bundle bundle = new Bundle();
        bundle.putParcelable(StorageType.class.getSimpleName(), storageType);
        // isOnesegOnly is the inverse of the full-seg-recordable setting.
        if(AppGeneralSetting.getInstance().getIsFullSegRecordable()) {
            bundle.putBoolean("isOnesegOnly", false);
        }else {
            bundle.putBoolean("isOnesegOnly", true);
        }

        // arg2 requests internal storage only, unless an SD card is inserted, in which case it
        // requests ALL storage. hash goes as arg1.
        AirTunerServiceMessageList.RecordedStorageType recordStorageType =
                AirTunerServiceMessageList.RecordedStorageType.ONLY_INTERNAL;
        SdStatusManager sdStatusManager = SdStatusManager.getInstance(sender);
        if(sdStatusManager.isSdInserted()){
            // SDカードが挿さっている場合のみ、取得対象を全てにする
            recordStorageType = AirTunerServiceMessageList.RecordedStorageType.ALL;
        }
        
        boolean isSuccess = 
                TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        GET_SD_RECORD_CONTENT,
                        hash,
                        recordStorageType.getValue(),
                        bundle);
        // Unregistering on failure means a failed send never leaves the Activity marked as
        // pending, so its next call sends again instead of returning true early.
        if(!isSuccess) {
            // 送信に失敗した場合は送信元を解除する
            SdRecordContentManager.getInstance().removeSender(sender);
        }
        
        return isSuccess;
    }

    /**
     * targetType is forced to 0 or 1: 1 stays 1, and anything else, such as 2 or -1, is sent as 0.
     * It goes as arg2, with arg1 = 0.
     */
    public static final boolean sendGetSdCardInfo(Activity sender, StorageType storageType) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable(StorageType.class.getSimpleName(), storageType);

        int targetType = AppGeneralSetting.getInstance().getTargetType();
        if (targetType == 1) {
            targetType = 1;
        } else {
            targetType = 0;
        }
        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        GET_SD_CARD_INFO,
                        0,
                        targetType,
                        bundle);
    }

    /**
     * 残量取得処理(制限あり)
     */
    public static final boolean sendGetSdCardLimitedInfo(Activity sender, StorageType storageType) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable(StorageType.class.getSimpleName(), storageType);

        // Same 0/1 normalisation as sendGetSdCardInfo; only the message code differs.
        int targetType = AppGeneralSetting.getInstance().getTargetType();
        if (targetType == 1) {
            targetType = 1;
        } else {
            targetType = 0;
        }
        return TunerServiceManager.getInstance()
                .sendMessageToService(
                    sender,
                    GET_SD_CARD_LIMITED_INFO,
                    0,
                    targetType,
                    bundle);
    }

    /**
     * 残量取得処理(制限の有無とセグメントモードを指定)
     */
    public static final boolean sendGetSdCardInfo(Activity sender,
            StorageType storageType,
            boolean isLimited,
            LocalTunerInterface.SegmentMode segmentMode) {

        // The caller picks the code through isLimited, and arg2 comes from segmentMode instead of
        // the target-type setting. segmentMode has to be non-null.
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        int messageId;
        if (isLimited) {
            messageId = GET_SD_CARD_LIMITED_INFO;
        } else {
            messageId = GET_SD_CARD_INFO;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable(StorageType.class.getSimpleName(), storageType);
        return TunerServiceManager.getInstance()
            .sendMessageToService(sender,
                    messageId,
                    0,
                    segmentMode.getValue(),
                    bundle);
    }


    /**
     * コンテンツ更新
     * 
     * @param sender
     *            送信元Activity
     * @param content
     *            コンテンツ
     * @return true:成功 false:失敗
     */
    public static final boolean sendUpdateRecordContent(Activity sender, RecordContentInfo content) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        // content is stored under RecordContentInfo as given, and both integer slots are 0.
        Bundle bundle = new Bundle();
        bundle.putParcelable(RecordContentInfo.class.getSimpleName(), content);

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        UPDATE_RECORD_CONTENT,
                        0, // not used.
                        0, // not used.
                        bundle);
    }

    /**
     * コンテンツ更新
     * 
     * @param sender
     *            送信元Activity
     * @param which
     *            対象コンテンツ
     * @param state
     *            設定状態
     * @param name
     *            コンテンツタイトル
     * @return true:成功 false:失敗
     */
    public static final boolean sendUpdateRecordContent(Activity sender, int which, int state, String name) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        // The title is wrapped in a new SdContentEditable, and which and state go as arg1 and
        // arg2.
        Bundle bundle = new Bundle();
        bundle.putParcelable(SdContentEditable.class.getSimpleName(), new SdContentEditable(name));

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        UPDATE_RECORD_CONTENT,
                        which,
                        state,
                        bundle);
    }

    /**
     * 指定されたIDのコンテンツ状態を一括で変更する
     */
    public static final boolean sendUpdateRecordContentList(Activity sender, int[] indexArry, int state) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        // Here SdContentEditable is built from the state value rather than a name. The IDs go
        // under "ID", and arg1 is 0.
        Bundle bundle = new Bundle();
        bundle.putIntArray("ID", indexArry);
        bundle.putParcelable(SdContentEditable.class.getSimpleName(), new SdContentEditable(state));

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        UPDATE_RECORD_CONTENT_LIST,
                        0,
                        0, // not used.
                        bundle);
    }

    public static final boolean sendDeleteRecordContent(Activity sender, int id) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }
        
        Bundle bundle = new Bundle();
        // Puts the shared sRecycleEditable into the bundle, and id goes as arg1.
        bundle.putParcelable(SdContentEditable.class.getSimpleName(), sRecycleEditable);
        
        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        REMOVE_RECORD_CONTENT,
                        id,
                        0, // not used.
                        bundle);
    }

    /**
     * id goes as arg1, arg2 is -1, and no bundle is sent. sendMoveRecordContent uses the same
     * layout.
     */
    public static final boolean sendCopyRecordContent(Activity sender, int id) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }
        
        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        COPY_RECORD_CONTENT,
                        id,
                        -1,
                        null);
    }

    public static final boolean sendMoveRecordContent(Activity sender, int id) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }
        
        return TunerServiceManager.getInstance()
            .sendMessageToService(sender,
                    MOVE_RECORD_CONTENT,
                    id,
                    -1,
                    null);
    }

    /**
     * Sends -1 in both slots. There is no ID, so there is no way to name a single operation.
     */
    public static final boolean sendCancelRecordContent(Activity sender) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }
        
        return TunerServiceManager.getInstance()
            .sendMessageToService(sender,
                    CANCEL_RECORD_OPERATION,
                    -1,
                    -1,
                    null);
    }
    
    /**
     * which goes as arg1. sendEndRecordOperation sends END_RECORD_OPERATION with the same layout.
     */
    public static final boolean sendBeginRecordOperation(Activity sender, int which) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }
        
        return TunerServiceManager.getInstance()
            .sendMessageToService(sender,
                    BEGIN_RECORD_OPERATION,
                    which,
                    0, // not used.
                    null);
    }
    
    public static final boolean sendEndRecordOperation(Activity sender, int which) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }
        
        return TunerServiceManager.getInstance()
            .sendMessageToService(sender,
                    END_RECORD_OPERATION,
                    which,
                    0, // not used.
                    null);
    }

    /**
     * direction and startTimeSec go as arg1 and arg2. The program number, storage type, one-seg
     * flag and pause-button visibility flag go in the bundle under programNo, StorageType,
     * isOneseg and isPause.
     */
    public static final boolean sendStartStreaming(Activity sender,
            int direction, int startTimeSec, StorageType storageType,
            int programNumber, boolean isOneseg, boolean isPausedBtnVisible) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        Bundle bundle = new Bundle();
        bundle.putInt("programNo", programNumber);
        bundle.putParcelable(StorageType.class.getSimpleName(), storageType);
        bundle.putBoolean("isOneseg", isOneseg);
        bundle.putBoolean("isPause", isPausedBtnVisible);

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        START_STREAMING,
                        direction,
                        startTimeSec,
                        bundle);
    }

    /**
     * Delegates with isForFlick false.
     */
    public static final boolean sendStopSreaming(Activity sender) {
        return sendStopSreaming(sender, false);
    }

    /**
     * Same two routes as sendSetVideoOutputPosition: with isForFlick set, the Activity must be a
     * HandleManager or false is returned without sending. Both routes send -1 in both slots and no
     * bundle.
     */
    public static final boolean sendStopSreaming(Activity sender, boolean isForFlick) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }
        if(isForFlick) {
            try {
                TunerServiceManager.MessageHandler blocker = 
                        new TunerServiceManager.MessageHandler((HandleManager)sender);
                Messenger handlrForSend = 
                        new Messenger(blocker);
                return TunerServiceManager.getInstance()
                        .sendMessageToService(handlrForSend,
                                STOP_STREAMING,
                                -1,
                                -1,
                                null);
            } catch(ClassCastException e) {
                LoggerRTM.e("Failed to get HandleManager From Activity; failed to send message");
                return false;
            }

        } else {
            return TunerServiceManager.getInstance()
                    .sendMessageToService(sender,
                            STOP_STREAMING,
                            -1,
                            -1,
                            null);
        }
        
    }

    /**
     * width and height go as arg1 and arg2.
     */
    public static final boolean sendSetMovieQualityImprovement(Activity sender,
            int width, int height){
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        SET_MOVIE_QUALITY_IMPROVEMENT,
                        width,
                        height,
                        null);
    }

    public static final boolean sendPlay(Activity sender) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        PLAY,
                        -1,
                        -1,
                        null);
    }

    public static final boolean sendPause(Activity sender) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        PAUSE,
                        -1,
                        -1,
                        null);
    }

    /**
     * seekPosition goes as arg1 and number as arg2.
     */
    public static final boolean sendSeek(Activity sender, int seekPosition, int number) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        SEEK,
                        seekPosition,
                        number,
                        null);
    }

    /**
     * skipType goes as arg1 and arg2 is -1.
     */
    public static final boolean sendSkipPlay(Activity sender, int skipType) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        SKIP_PLAY,
                        skipType,
                        -1,
                        null);
    }

    public static final boolean sendGetPlayPosition(Activity sender) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        GET_PLAY_POSITION,
                        -1,
                        -1,
                        null);
    }

    /**
     * playRate goes as arg1 unchanged.
     */
    public static final boolean sendSetPlayRate(Activity sender, int playRate) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        SET_PLAY_RATE,
                        playRate,
                        0, // not used.
                        null);
    }

    public static final boolean sendGetReceiveLevel(Activity sender) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        GET_RECEIVE_LEVEL,
                        -1,
                        -1,
                        null);
    }

    /**
     * アンテナ・インジケータの状態文字列を取得する
     */
    public static final boolean sendGetAntennaIntensityString(Activity sender) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        GET_ANTENNA_INTENSITY_STRING,
                        -1,
                        -1,
                        null);
    }

    /**
     * 指定フォントを設定する
     *
     * @param sender        送信元
     * @param fontType        フォントタイプ(丸・角)
     * @param fontPath        フォントファイルパス(ロングパスファイル名)
     * @return true:正常/false:異常
     */
    public static final boolean sendSetFont(Activity sender, int fontType, String fontPath) {
        // fontType goes as arg1 and the path under FontPath. The font-type legend is logged after
        // the send, whatever its result.
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }
        Bundle bundle = new Bundle();
        bundle.putString("FontPath", fontPath);

        boolean result =  TunerServiceManager.getInstance().
        sendMessageToService(sender, SET_FONT, fontType, -1, bundle);

        Logger.d("FontType (0: MARU / 1: KAKU)");
        
        return result;
    }

    /**
     * Delegates with isForFlick false.
     */
    public static final boolean sendSetSubtitleOutputPosition(Activity sender, int top, CaptionInfo info) {
        return sendSetSubtitleOutputPosition(sender, top, info, false);
    }
    
    /**
     * top goes as arg1 on both routes, and the CaptionInfo goes under "CaptionInfo". With
     * isForFlick set, the Activity must be a HandleManager, or the call logs and returns false.
     */
    public static final boolean sendSetSubtitleOutputPosition(Activity sender, int top, 
            CaptionInfo info, boolean isForFlick) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable(CaptionInfo.class.getSimpleName(), info);
        
        if(isForFlick) {
            try {
                TunerServiceManager.MessageHandler blocker = 
                        new TunerServiceManager.MessageHandler((HandleManager)sender);
                Messenger handlrForSend = 
                        new Messenger(blocker);
                return TunerServiceManager.getInstance()
                        .sendMessageToService(handlrForSend,
                                SET_SUBTITLE_OUTPUT_POSITION,
                                top,
                                -1,
                                bundle);
            } catch(ClassCastException e) {
                LoggerRTM.e("Failed to get HandleManager From Activity; failed to send message");
                return false;
            }
        } else {
            return TunerServiceManager.getInstance()
                    .sendMessageToService(sender,
                            SET_SUBTITLE_OUTPUT_POSITION,
                            top,
                            -1,
                            bundle);
        }
    }

    /**
     * arg1 is onOff collapsed to 0 or 1, while arg2 carries the raw value. Example: onOff 2 sends
     * arg1 = 1, arg2 = 2; onOff 0 sends 0 and 0.
     */
    public static final boolean sendSetSubtitleOutput(Activity sender, int onOff) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        int show = onOff == 0 ? 0 : 1;

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        SET_SUBTITLE_OUTPUT,
                        show,
                        onOff,
                        null);
    }

    public static final boolean sendSetTextsuperOutputPosition(Activity sender, CaptionInfo info) {
        return sendSetTextsuperOutputPosition(sender, info, false);
    }

    /**
     * Same two routes as the subtitle position sender, but both integer slots are -1 here because
     * no top value is taken.
     */
    public static final boolean sendSetTextsuperOutputPosition(Activity sender, 
            CaptionInfo info, boolean isForFlick) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable(CaptionInfo.class.getSimpleName(), info);
        
        if(isForFlick) {
            try {
                TunerServiceManager.MessageHandler blocker = 
                        new TunerServiceManager.MessageHandler((HandleManager)sender);
                Messenger handlrForSend = 
                        new Messenger(blocker);
                return TunerServiceManager.getInstance()
                        .sendMessageToService(handlrForSend,
                                SET_TEXTSUPER_OUTPUT_POSITION,
                                -1,
                                -1,
                                bundle);
            } catch(ClassCastException e) {
                LoggerRTM.e("Failed to get HandleManager From Activity; failed to send message");
                return false;
            }            
        } else {

            return TunerServiceManager.getInstance()
                    .sendMessageToService(sender,
                            SET_TEXTSUPER_OUTPUT_POSITION,
                            -1,
                            -1,
                            bundle);
        }
    }

    /**
     * Same 0/1 collapse as sendSetSubtitleOutput: arg1 is 0 or 1 and arg2 is the raw onOff value.
     */
    public static final boolean sendSetTextsuperOutput(Activity sender, int onOff) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        int show = onOff == 0 ? 0 : 1;

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        SET_TEXTSUPER_OUTPUT,
                        show,
                        onOff,
                        null);
    }

    public static final boolean sendGetCaptionExistence(Activity sender)
    {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        GET_CAPTION_EXISTENCE,
                        -1,
                        -1,
                        null);
    }

    /**
     * Delegates with isForFlick false.
     */
    public static final boolean sendSetBMLOutputPosition(Activity sender, VideoOutputInfo info) {
        return sendSetBMLOutputPosition(sender,info,false);
    }

    /**
     * info has to be non-null because its rectangle is logged before the bundle is built. In flick
     * mode the try returns in every case, so the send after it runs only when isForFlick is false.
     */
    public static final boolean sendSetBMLOutputPosition(Activity sender, VideoOutputInfo info, boolean isForFlick) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        Logger.v("sendSetBMLOutputPosition right:" + info.GetRect().right + "; bottom :" + info.GetRect().bottom 
                + "; top :" + info.GetRect().top + "; left :" + info.GetRect().left);

        Bundle bundle = new Bundle();
        bundle.putParcelable(VideoOutputInfo.class.getSimpleName(), info);
        
        if(isForFlick) {
            try {
                TunerServiceManager.MessageHandler blocker = 
                        new TunerServiceManager.MessageHandler((HandleManager)sender);
                Messenger handlrForSend = 
                        new Messenger(blocker);
                return TunerServiceManager.getInstance().
                    sendMessageToService(handlrForSend, SET_BML_OUTPUT_POSITION, -1, -1, bundle);
            } catch(ClassCastException e) {
                LoggerRTM.e("Failed to get HandleManager From Activity; failed to send message");
                return false;
            }
        }
        return TunerServiceManager.getInstance().
        sendMessageToService(sender, SET_BML_OUTPUT_POSITION, -1, -1, bundle);
    }

    /**
     * BML表示フルセグデータを設定する
     */
    public static final boolean sendSetFullsegBMLOutputPosition(Activity sender, VideoOutputInfo info) {
        // Delegates with isForFlick false.
        return sendSetFullsegBMLOutputPosition(sender, info, false);
    }

    /**
     * BML表示フルセグデータを設定する
     */
    public static final boolean sendSetFullsegBMLOutputPosition(Activity sender, VideoOutputInfo info, boolean isForFlick) {
        // Same as sendSetBMLOutputPosition, except isOneseg is fixed to false in the bundle, and
        // info must likewise be non-null for the log.
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        Logger.v("sendSetFullsegBMLOutputPosition right:" + info.GetRect().right + "; bottom :" + info.GetRect().bottom
                + "; top :" + info.GetRect().top + "; left :" + info.GetRect().left);

        Bundle bundle = new Bundle();
        bundle.putParcelable(VideoOutputInfo.class.getSimpleName(), info);
        /* 表示対象をフルセグで確定させる。 */
        bundle.putBoolean("isOneseg", false);

        if(isForFlick) {
            try {
                TunerServiceManager.MessageHandler blocker =
                        new TunerServiceManager.MessageHandler((HandleManager)sender);
                Messenger handlrForSend =
                        new Messenger(blocker);
                return TunerServiceManager.getInstance().
                    sendMessageToService(handlrForSend, SET_BML_OUTPUT_POSITION, -1, -1, bundle);
            } catch(ClassCastException e) {
                LoggerRTM.e("Failed to get HandleManager From Activity; failed to send message");
                return false;
            }
        }
        return TunerServiceManager.getInstance().
        sendMessageToService(sender, SET_BML_OUTPUT_POSITION, -1, -1, bundle);
    }

    /**
     * The first-BML replacement flag goes as arg1 and the program list ID as arg2, with no bundle.
     */
    public static final boolean sendSetBMLActionFromTvLink(Activity sender, int replaceFirstBMLFlag, int programListId) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        SET_BML_ACTION_FROM_TV_LINK,
                        replaceFirstBMLFlag,
                        programListId,
                        null);
    }

    /**
     * Argument order: status goes as arg1 and isJumpToBML as arg2, the reverse of the parameter
     * list. The URL goes under bml_cpro_unlink_url.
     */
    public static final boolean sendSetBMLActionFromCproUnlink(Activity sender, 
    		int isJumpToBML, String url, int status) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        Bundle bundle = new Bundle();
        bundle.putString("bml_cpro_unlink_url", url);
        
        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        SET_BML_ACTION_FROM_CPRO_UNLINK,
                        status,
                        isJumpToBML,
                        bundle);
    }

    /**
     * type goes as arg1, and the user name and password are placed as bundle strings under
     * bml_authorization_username and bml_authorization_password.
     */
    public static final boolean sendSetBMLAuthorization(Activity sender,
            int type, String username, String password) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        Bundle bundle = new Bundle();
        bundle.putString("bml_authorization_username", username);
        bundle.putString("bml_authorization_password", password);
        
        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        SET_BML_AUTHORIZATION,
                        type,
                        0, // not used
                        bundle);
    }
    
    public static final boolean sendIsBMLDataReceiving(Activity sender) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        IS_BML_DATA_RECEIVING,
                        0, // not used
                        0, // not used
                        null);
    }

    /**
     * enable goes as arg1 unchanged.
     */
    public static final boolean sendEnableBmlViewUpdate(Activity sender, int enable) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }
        
        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        ENABLE_BML_VIEW_UPDATE,
                        enable,
                        0, // not used
                        null);
    }

    /**
     * BML地域コード・郵便番号をサービスに対して送信する。
     */
    public static final boolean sendSetBmlAreaCode(Activity sender) {
    	// Unlike the other senders, a null Activity returns false instead of throwing. Each lookup
    	// below that fails also ends the call with false after a log line, so a message is sent
    	// only when every lookup succeeds.
    	Logger.v("in");
        if (null == sender) {
        	Logger.v("out: activity == null");
            return false;
        }
    	
        // The current list index has to be below the list size. Example: with three lists, index 2
        // passes and index 3 returns false.
        int currentListIndex = LTStationChannelManager.getInstance().getCurrentListIndex();
        List<LTStationListData> stationListDataList = LTStationChannelManager.getInstance().getList();
        if (null == stationListDataList) {
        	Logger.v("out: stationListDataList == null");
        	return false;
        }

        int stationListDataListSize = stationListDataList.size();
        if (stationListDataListSize <= currentListIndex) {
        	Logger.v("out: stationListDataList.size() <= currentListIndex. size=%d, index=%d", stationListDataListSize, currentListIndex);
        	return false;
        }

        LTStationListData stationListData = stationListDataList.get(currentListIndex);
        if (null == stationListData) {
        	Logger.v("out: stationListData == null");
        	return false;
        }

        // The value -1 marks a list with no area code set for full-seg BML, as the log message
        // names it.
        int areaCode = stationListData.getAreaCodeForFullSegBML();
        if (areaCode == -1) {
        	Logger.v("out: areaCode == LTStationListData.AREA_CODE_FOR_FULL_SEG_BML_DEFAULT_VALUE");
        	return false;
        }

        // The area code is mapped to prefecture and region codes; an unmapped code returns false.
        AreaDataUtility areaDataUtility = new AreaDataUtility();
        AreaDataUtility.AreaData areaData = areaDataUtility.getAreaDataFromAreaCode(areaCode);
        if (null == areaData) {
        	Logger.v("out: areaData == null");
        	return false;
        }

        // Only a zip code that passes getValidZipCodeString is sent; a null result ends the call
        // with false.
        String zipCodeString = PreferenceRegionSettingActivity.RegionSettingUtility
                .getValidZipCodeString(stationListData.getZipCodeForFullSegBML(), true);
        if (null == zipCodeString) {
        	Logger.v("out: zipCodeString == null");
    		return false;
    	}

        Bundle bundle = new Bundle();
        bundle.putString("zip_code", zipCodeString);

        // The prefecture code goes as arg1 and the region code as arg2, with the zip code under
        // zip_code. All values are logged along with the result.
        boolean result = TunerServiceManager.getInstance()
        		.sendMessageToService(
        				sender,
        				SET_BML_AREA_CODE,
        				areaData.getPrefectureCode(),
        				areaData.getRegionCode(),
        				bundle);

        Logger.v("out: result=" + result
        		+ ", areaCode=" + areaCode
        		+ ", prefectureCode=" + areaData.getPrefectureCode()
        		+ ", regionCode=" + areaData.getRegionCode()
        		+ ", zipCodeString=" + zipCodeString);

    	return result;
    }

    /**
     * serviceType goes as arg1, and arg2 is -1.
     */
    public static final boolean sendSetType(Activity sender, int serviceType) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }
        
        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        SET_TYPE,
                        serviceType,
                        -1, // not used
                        null);
    }
    
    /**
     * The bundle always carries a Rect. It is empty (all zero) by default and is replaced by the
     * BML scroll rectangle when the sender's exact class is one of the three screen activities and
     * that rectangle is non-null. The match compares class names, so a subclass of those
     * activities sends the empty Rect.
     */
    public static final boolean sendSetKey(Activity sender, BmlType.KeyState keyState, BmlType.KeyCode keyCode) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        Rect dispRect = new Rect();
        Logger.v("sendSetKey :" + sender.getClass().getName());
        if(sender.getClass().getName().equals(ClassResolver.getType(new LTScreenActivity[0]).getName()) 
                || sender.getClass().getName().equals(ClassResolver.getType(new LTPlayActivity[0]).getName()) 
                || sender.getClass().getName().equals(LTTvLinkBmlActivity.class.getName()))
        {
            Rect sctRect = ((BaseActivity)sender).getBMLScrollRect();
            if(sctRect != null){
                dispRect = sctRect;
            }
            
        }
        
        Bundle bundle = new Bundle();
        bundle.putParcelable(Rect.class.getSimpleName(), dispRect);

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        SET_KEY,
                        keyState.getValue(),
                        keyCode.getValue(),
                        bundle);
    }
    
    /**
     * The touch state goes as arg1, and the coordinates go in the bundle under x-coordinate and
     * y-coordinate.
     */
    public static final boolean sendSetTouch(Activity sender, BmlType.TouchState touchState,
            int xCoordinate, int yCoordinate) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }
        
        Bundle bundle = new Bundle();
        bundle.putInt("x-coordinate", xCoordinate);
        bundle.putInt("y-coordinate", yCoordinate);

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        SET_TOUCH,
                        touchState.getValue(),
                        0, // not used
                        bundle);
    }

    /**
     * cancel goes as arg1 and ok as arg2.
     */
    public static final boolean sendSetBmlConfirm(Activity sender, int cancel, int ok) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        SET_BML_CONFIRM,
                        cancel,
                        ok,
                        null);
    }

    /**
     * Sends the NOTIFY_BML_NOTE code itself, with ok as arg1 and cancel as arg2, the reverse of
     * sendSetBmlConfirm's order.
     */
    public static final boolean sendSetBmlNote(Activity sender, int ok, int cancel) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        NOTIFY_BML_NOTE,
                        ok,
                        cancel,
                        null);
    }

    /**
     * The text goes under bml_input_text_string; a null text is stored as given.
     */
    public static final boolean sendSetBmlInputText(Activity sender, String text){
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        Bundle bundle = new Bundle();
        bundle.putString("bml_input_text_string", text);
        
        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        SET_BML_INPUT_TEXT,
                        0, // not used
                        0, // not used
                        bundle);
    }
    
    /**
     * Sends the close notification with no arguments and no bundle.
     */
    public static final boolean sendNotifyBmlCloseInputText(Activity sender) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }
        
        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        NOTIFY_BML_CLOSE_INPUT_TEXT,
                        0, // not used
                        0, // not used
                        null);
    }
    
    /**
     * status and position go as arg1 and arg2, and the URLs go under bml_current_position. Calling
     * with no URLs sends an empty array.
     */
    public static final boolean sendSetBmlCurrentPosition(Activity sender, int status, int position,
            String... urlArray) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        Bundle bundle = new Bundle();
        bundle.putStringArray("bml_current_position", urlArray);

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        SET_BML_CURRENT_POSITION,
                        status,
                        position,
                        bundle);
    }

    public static final boolean sendUpdateBmlFirstRequiredInfo(Activity sender) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        UPDATE_BML_FIRST_REQUIRED_INFO,
                        0, // not used
                        0, // not used
                        null);
    }

    /**
     * onOff is passed through unchanged, without the 0/1 collapse used by sendSetSubtitleOutput.
     * sendSetAudioOutput and sendSetMute do the same.
     */
    public static final boolean sendSetVideoOutput(Activity sender, int onOff) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        SET_VIDEO_OUTPUT,
                        onOff,
                        0, // not used.
                        null);
    }

    public static final boolean sendSetAudioOutput(Activity sender, int onOff) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        SET_AUDIO_OUTPUT,
                        onOff,
                        0, // not used.
                        null);
    }

    /**
     * A null type returns false without sending, where most senders here throw on bad input.
     */
    public static final boolean sendSetAudioMultiplex(Activity sender,
            AirTunerServiceMessageList.Output.AudioMultiplexType type){
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        if(type == null)
        {
            return false;
        }
        
        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        SET_AUDIO_MULTIPLEX,
                        type.toValue(),
                        0, // not used.
                        null);
    }

    public static final boolean sendSetMute(Activity sender, int onOff){
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        SET_MUTE,
                        onOff,
                        0, // not used.
                        null);
    }

    /**
     * The caller's bundle is sent as it is, so its keys and contents are entirely up to the
     * caller.
     */
    public static final boolean sendSetProperty(Activity sender, Bundle propertyBundle){
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        SET_PROPERTY,
                        0, // not used.
                        0, // not used.
                        propertyBundle);
    }
    /**
     * Sends -1 in both slots and no bundle.
     */
    public static final boolean sendGetReservationRecordingId(Activity sender){
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        GET_RESERVATION_RECORDING_ID,
                        -1,
                        -1,
                        null);
    }

    /**
     * index goes as arg1. sendClearSoftCasInfo uses the same layout.
     */
    public static final boolean sendGetCasInfo(Activity sender, int index) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        GET_CAS_INFO,
                        index,
                        0, // not used.
                        null);
    }

    public static final boolean sendClearSoftCasInfo(Activity sender, int index) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        CLEAR_SOFTCAS_INFO,
                        index,
                        0, // not used.
                        null);
    }

    public static final boolean sendSetAudioStereoMode(Activity sender, int mode) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        SET_AUDIO_STEREO_MODE,
                        mode,
                        0, // not used.
                        null);
    }


    /**
     * The antenna type goes under AntennaType, and both slots are -1.
     */
    public static final boolean sendAntennaType(Activity sender, AntennaType antennaType) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable(AntennaType.class.getSimpleName(), antennaType);

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        SET_ANTENNA_TYPE,
                        -1,
                        -1,
                        bundle);
    }

    /**
     * delayMsec goes as arg1 unchanged.
     */
    public static final boolean sendSetAudioDelay(Activity sender, int delayMsec) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        SET_AUDIO_DELAY,
                        delayMsec,
                        0, // not used.
                        null);
    }

    /**
     * Returns the source type captured by the last connect or reconnect call, or null before any
     * such call. The value is logged on each read.
     */
    public static ControlInterface.SourceTypeT getConnectSourceType() {
        Logger.i("getConnectSourceType result[%1$s]", mConnectSourceType);
        return mConnectSourceType;
    }

    /**
     * Returns the segment type captured by the same calls, or null before any of them, and logs it
     * on each read.
     */
    public static ControlInterface.SegmentTypeT getConnectSegmentType() {
        Logger.i("getConnectSourceType result[%1$s]", mConnectSegmentType);
        return mConnectSegmentType;
    }

    /**
     * ハッシュリストを取得する
     */
    public static final int GET_SURFACE_HASH_LIST = 7056;
    public static final int NOTIFY_GET_SURFACE_HASH_LIST = 7057;

    /**
     * Requests the surface hash list, with no arguments. The reply uses
     * NOTIFY_GET_SURFACE_HASH_LIST.
     */
    public static final boolean sendGetSurfaceHashList(Activity sender) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        GET_SURFACE_HASH_LIST,
                        0, // not used
                        0, // not used
                        null);
    }

    /**
     * Surface の null 設定をチェックする
     */
    public static final int CHECK_SURFACE_NULL_SETTING = 7065;
    /**
     * hashCode goes as arg1, with no bundle.
     */
    public static final boolean sendCheckSurfaceNullSetting(Activity sender, int hashCode) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        CHECK_SURFACE_NULL_SETTING,
                        hashCode,
                        0, // not used
                        null);
    }

    /**
     * Both arguments are checked. Both integer slots are 0, and the reservation travels under
     * ReservationInfo.
     */
    public static final boolean sendAddReservation(Activity sender, ReservationInfo reservation) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }
        if (null == reservation) {
            throw new NullPointerException("ReservationInfo Object is null.");
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable(ReservationInfo.class.getSimpleName(), reservation);

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        ADD_RESERVATION,
                        0,
                        0,
                        bundle);
    }

    /**
     * The reservation's own ID is also sent as arg1, next to the full object in the bundle.
     */
    public static final boolean sendUpdateReservation(Activity sender, ReservationInfo reservation) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }
        if (null == reservation) {
            throw new NullPointerException("ReservationInfo Object is null.");
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable(ReservationInfo.class.getSimpleName(), reservation);

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        UPDATE_RESERVATION,
                        reservation.GetReservationId(),
                        0,
                        bundle);
    }

    /**
     * Requires at least one ID: a null or empty list throws IllegalArgumentException. For example,
     * sendRemoveReservation(activity) with no IDs fails before any message is sent.
     */
    public static final boolean sendRemoveReservation(Activity sender, int... list) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }
        if (null == list || list.length <= 0) {
            throw new IllegalArgumentException("Reservation ID Array is null or empty.");
        }

        Bundle bundle = new Bundle();
        bundle.putIntArray("ReservationIdList", list);

        return TunerServiceManager.getInstance()
                .sendMessageToService(sender,
                        REMOVE_RESERVATION,
                        0,
                        0,
                        bundle);
    }

    /**
     * The result is logged before it is returned. The four senders after this one follow the same
     * pattern.
     */
    public static final boolean sendGetAntennaType(Activity sender) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        boolean result = TunerServiceManager.getInstance().sendMessageToService(
										sender, GET_ANTENNA_TYPE, 0, 0, null);
        Logger.d("sendGetAntennaType " + result);
        return result;
    }

    /**
     * enabled goes as 1 or 0 in arg1.
     */
    public static final boolean sendSetRs(Activity sender, boolean enabled) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        boolean result = TunerServiceManager.getInstance().sendMessageToService(
										sender, SET_RS, enabled ? 1 : 0, 0, null);
        Logger.d("sendSetRs " + result);
        return result;
    }

    /**
     * value goes as arg1 unchanged.
     */
    public static final boolean sendSetExtLna(Activity sender, int value) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        boolean result = TunerServiceManager.getInstance().sendMessageToService(
										sender, SET_EXT_LNA, value, 0, null);
        Logger.d("sendSetExtLna " + result);
        return result;
    }

    public static final boolean sendGetExtLna(Activity sender) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        boolean result = TunerServiceManager.getInstance().sendMessageToService(
										sender, GET_EXT_LNA, 0, 0, null);
        Logger.d("sendGetExtLna " + result);
        return result;
    }

    /**
     * enable goes as 1 or 0 in arg1 under SET_SD_LOG.
     */
    public static final boolean sendSetLog(Activity sender, boolean enable) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }

        boolean result = TunerServiceManager.getInstance().sendMessageToService(
										sender, SET_SD_LOG, enable ? 1 : 0, 0, null);
        Logger.d("sendSetLog " + result);
        return result;
    }

    /**
     * Prepare to finish application.
     */
    public static final boolean sendPrepareToFinish(Activity sender) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }
        // Sends 0 in both slots and no bundle. sendAllowToSuspend uses the same layout.
        return TunerServiceManager.getInstance().sendMessageToService(
                                        sender, PREPARE_TO_FINISH, 0, 0, null);
    }

    public static final boolean sendAllowToSuspend(Activity sender) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }
        return TunerServiceManager.getInstance().sendMessageToService(
                                        sender, ALLOW_TO_SUSPEND, 0, 0, null);
    }

    public static final boolean sendSetVideoDecodeMode(Activity sender, int mode) {
        if (null == sender) {
            throw new NullPointerException("Activity Object is null.");
        }
        // The mode is logged before sending and goes as arg1.
        Logger.d("sendSetVideoDecodeMode mode:" + mode);
        return TunerServiceManager.getInstance().sendMessageToService(
                                        sender, SET_VIDEO_DECODE_MODE, mode, 0, null);
    }

    /**
     * Only the intent is checked; sender is passed on as given. arg1 is 0, arg2 is the transition
     * converted through IReservationConstant.ExternalIntent, and the intent goes under "Intent".
     */
    public static final boolean sendOpenActivityFromExternal(Activity sender, Intent intent,
            IReservationConstant.Transition transition) {
        if (null == intent) {
            throw new NullPointerException("Intent Object is null.");
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable(Intent.class.getSimpleName(), intent);

        final int transitionValue = IReservationConstant.ExternalIntent.toValuefromTransition(transition);

        return TunerServiceManager.getInstance().sendMessageToService(
                sender, OPEN_ACTIVITY_FROM_EXTERNAL, 0, transitionValue, bundle);
    }

    /**
     * Process-wide registry of activities with an outstanding GET_SD_RECORD_CONTENT request.
     * sendGetSdRecordContent uses it so each Activity has at most one pending request. A shared
     * timer clears every entry if ten seconds pass after the latest addition without the set
     * emptying, and each change is reported to the registered notifiers.
     */
    public static class SdRecordContentManager {
        /**
         * Ten seconds (10 × 1000 ms), used as both the duration and the tick interval of the
         * timer, so the empty onTick adds nothing.
         */
        private static final long TIME_OUT_MSEC = 10 * 1000L;
        private final static SdRecordContentManager sInstance = new SdRecordContentManager();
        /**
         * Activities awaiting a reply, guarded by mLocker. Each Activity counts once, by HashSet
         * equality.
         */
        private Set<Activity> mSender = new HashSet<Activity>();
        private Object mLocker = new Object();
        /**
         * One timer serves all senders, and each addSender restarts it, so the timeout counts from
         * the latest addition. Example: A is added at 0 s and B at 4 s; unless both are removed
         * first, both are dropped at 14 s.
         */
        private CountDownTimer mCountDownTimer = new CountDownTimer(TIME_OUT_MSEC, TIME_OUT_MSEC) {
            @Override
            public void onTick(long millisUntilFinished) {
                
            }
            @Override
            public void onFinish() {
                Logger.v("timer: timeout");
                // On timeout every pending sender is dropped, which lets each Activity send a
                // fresh request.
                synchronized(mLocker) {
                    mSender.clear();
                }
                // Notifiers are called after the lock is released.
                notifySendingState();
            }
        };
        /**
         * Listeners told after every add, remove or timeout. This list is not guarded by mLocker,
         * and a notifier added twice is called twice.
         */
        private List<SdRecordContentNotifier> mNotifiers = new ArrayList<SdRecordContentNotifier>(); 
        
        public interface SdRecordContentNotifier {
            public void notifySendingState();
        }

        private SdRecordContentManager() {
        }
        
        public static SdRecordContentManager getInstance() {
            return sInstance;
        }
        
        /**
         * Returns true while at least one Activity awaits a reply. addSender and removeSender call
         * it while holding mLocker; Java monitors are reentrant, so the nested lock does not
         * block.
         */
        public boolean isSending() {
            synchronized (mLocker) {
                boolean result = !mSender.isEmpty();
                Logger.v("isSending=" + result);
                return result;
            }
        }
        
        /**
         * Returns false without changes when the Activity is already pending, and
         * sendGetSdRecordContent treats that as already sent. Otherwise it adds the Activity and
         * restarts the timer, cancelling a running one first so the ten seconds count from this
         * call.
         */
        private boolean addSender(Activity sender) {
            synchronized(mLocker) {
                if(mSender.contains(sender)) {
                    Logger.v("sender: still sending");
                    return false;
                }
                if(isSending()) {
                    Logger.v("timer: still sending");
                    mCountDownTimer.cancel();
                }
                mSender.add(sender);
                mCountDownTimer.start();
                Logger.v("timer: start");
            }
            notifySendingState();
            return true;
        }
        
        /**
         * Returns false when the Activity was not pending, for example after a timeout already
         * cleared it. The timer is cancelled only once the set becomes empty, so the remaining
         * senders keep the existing deadline.
         */
        public boolean removeSender(Activity sender) {
            synchronized (mLocker) {
                if(!mSender.contains(sender)) {
                    Logger.v("sender: already received");
                    return false;
                }
                mSender.remove(sender);
                if(!isSending()) {
                    mCountDownTimer.cancel();
                    Logger.v("timer: cancel");
                }
            }
            notifySendingState();
            return true;
        }
        
        /**
         * Runs on the calling thread: for the timeout this is the timer's callback, otherwise the
         * thread that added or removed a sender.
         */
        private void notifySendingState() {
            for(SdRecordContentNotifier notifier : mNotifiers) {
                notifier.notifySendingState();
            }
        }
        
        /**
         * No duplicate check, so registering the same notifier twice makes it fire twice per
         * change.
         */
        public boolean addNotifier(SdRecordContentNotifier notifier) {
            return mNotifiers.add(notifier);
        }
        
        /**
         * Removes one registration per call, so a notifier added twice needs two removals.
         */
        public boolean removeNotifier(SdRecordContentNotifier notifier) {
            return mNotifiers.remove(notifier);
        }
    }
    /**
     * Callback run before each selection request. The string-ID paths pass the channel and
     * sub-channel, with a null sub-channel in the one-ID form, and the physical-number paths with
     * a service ID pass null for both.
     */
    public interface ISelectChannel {
        public void execute(String channelId, String subChannelId);
    }
}
