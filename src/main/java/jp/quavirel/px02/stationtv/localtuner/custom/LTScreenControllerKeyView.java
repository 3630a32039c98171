/*
 * Drives the on-screen controller keys for tuner viewing (activity index 0) and for
 * recorded-program playback (index 1). It builds one key set per instance, places the keys on an
 * arc around a computed centre, and turns taps, seek-bar drags, flicks and remote presses into
 * tuner service messages. Nearly every action is gated by the global State: a handler checks
 * State.canSetState, sends a message and sets a transitional STARTING_* or SEEK state, and a later
 * callback such as play, afterSeek, afterSkipPlay, startRecord or foundChannel sets the settled
 * state and redraws the key images. Manual recording runs from the record key to an SD info
 * request, then setSdinfo, then the length dialog, then prepareStartRecord, an optional segment
 * change, and finally readyStartRecord. Channel search runs from startChannelSearch through
 * continueChannelSearch and ends in foundChannel, notFoundChannel or cancelChannelSearch, with the
 * channel ids saved at the start used to restore the previous channel.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.Message.ProgramInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SdCardInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SdRecordEndInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SegmentState;
import jp.co.quavirel.px02.AirTunerService.Message.StorageType;
import jp.co.quavirel.px02.AirTunerService.common.BmlType;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.AutoSegmentState;
import jp.quavirel.px02.stationtv.common.BaseSharedPreferences;
import jp.quavirel.px02.stationtv.common.Param;
import jp.quavirel.px02.stationtv.common.PlayActivity;
import jp.quavirel.px02.stationtv.common.PxTextView;
import jp.quavirel.px02.stationtv.common.RootLayout;
import jp.quavirel.px02.stationtv.common.ScreenActivity;
import jp.quavirel.px02.stationtv.common.ScreenControllerKeyView;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.common.dialogs.BaseDialogFragment;
import jp.quavirel.px02.stationtv.common.dialogs.RecordTimeLengthDialog;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.android.DisplayHelper;
import jp.quavirel.px02.stationtv.commonLib.android.ToastHelper;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.LTChannelData;
import jp.quavirel.px02.stationtv.localtuner.full.LTCurrentProgramManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTDialogUtility;
import jp.quavirel.px02.stationtv.localtuner.full.LTPlayActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTReceptionNotificationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.LTScreenActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTScreenControllerKey;
import jp.quavirel.px02.stationtv.localtuner.full.LTSdProgramData;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationChannelData;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationChannelManager;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.service.LocalTunerInterface;
import jp.quavirel.px02.stationtv.localtuner.full.services.battery.BatteryInfoReceiver;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.NotificationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

/**
 * Controller view that owns one of two key sets, chosen by the index given to createKeyView,
 * together with the background image, the channel-search dialog and the gesture colour-key
 * overlay. Most public methods either start a state transition or finish one that started here.
 * They dereference the keys of their own mode directly, so a playback method must only be called
 * on a playback instance and a live method only on a live instance.
 */
public class LTScreenControllerKeyView extends ScreenControllerKeyView implements View.OnTouchListener {
    /**
     * Progress dialog shown during channel search. It holds no reference to the controller. On
     * each event it looks the controller up by the screen_controller id in the current
     * LTScreenActivity, and it only logs if that lookup fails.
     */
    public static final class ChannelSearchDialog extends BaseDialogFragment
        implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener {

        private static final String CHANNEL_NUMBER_FORMAT = "%sch";

        @Override
        public Dialog createDialog(final Bundle savedInstanceState) {
            // Inflated with no parent, so the root of dialog_channel_search gets no layout params
            // from a container. continueChannelSearch later finds channel_search_text inside this
            // view through getDialog().
            final View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.dialog_channel_search, null, false);

            // Only a negative button is added. onClick below treats it as the cancel request and
            // ignores any other button value.
            final AlertDialog dialog = new AlertDialog.Builder(this.getActivity())
                    .setView(view).setNegativeButton(R.string.label_general_cancel, this).create();
            // Touching outside must not close the dialog, because closing it without
            // cancelChannelSearch sends no stop message and leaves State in SEARCHING.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(this);

            return dialog;
        }

        /**
         * INTERFACE METHOD
         */
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // getActivity returns null once the fragment is detached. instanceof is false for
            // null, so that case also ends in the error log at the bottom instead of throwing.
            Activity activity = this.getActivity();
            if (activity instanceof LTScreenActivity) {
                final View view = ((LTScreenActivity) activity).findViewById(R.id.screen_controller);
                if (view == null) {
                    Logger.v("view == null");
                    return;
                }
                // Another view class could hold the same id, and casting it without this check
                // would throw a ClassCastException.
                if (!(view instanceof LTScreenControllerKeyView)) {
                    Logger.v("!(view instanceof LTScreenControllerKeyView)");
                    return;
                }
                LTScreenControllerKeyView controllerKeyView = (LTScreenControllerKeyView) view;
                // The Cancel button ends the search: cancelChannelSearch dismisses this dialog,
                // sends the stop message and reselects the channel that was saved when the search
                // began.
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    controllerKeyView.cancelChannelSearch();
                }
                return;
            }
            Logger.e("Casting activity is failed");
        }

        /**
         * INTERFACE METHOD
         */
        @Override
        public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
            Activity activity = this.getActivity();
            if (activity instanceof LTScreenActivity) {
                final View view = ((LTScreenActivity) activity).findViewById(R.id.screen_controller);
                if (view == null) {
                    Logger.v("view == null");
                    return false;
                }
                if (!(view instanceof LTScreenControllerKeyView)) {
                    Logger.v("!(view instanceof LTScreenControllerKeyView)");
                    return false;
                }
                LTScreenControllerKeyView controllerKeyView = (LTScreenControllerKeyView) view;

                // Back is consumed here by returning true, so the dialog does not run its own
                // cancel handling alongside the controller's. Every other key returns false and
                // gets the default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    controllerKeyView.cancelChannelSearch();
                    return true;
                }
                return false;
            }
            Logger.e("Casting activity is failed");
            return false;
        }

    }

    /**
     * Used by getFormatCount. A duration under one hour prints as zero-padded minutes and seconds,
     * and a longer one adds an unpadded hour field in front.
     */
    private static final String TIME_FORMAT_M_S = "%02d:%02d";
    private static final String TIME_FORMAT_H_M_S = "%d:%02d:%02d";
    /**
     * Delays in milliseconds for the timers in afterPause and play. With 0, CountDownTimer.start
     * calls onFinish at once, so afterPause settles the state synchronously. With 500, a waited
     * play stays in STARTING_PLAY for half a second before PLAYING is shown.
     */
    private static final int WAIT_AFTER_PAUSE = 0;
    private static final int WAIT_AFTER_PLAY = 500;

    /**
     * Live-screen keys, created only by createKeyViewScreen. They stay null on a playback
     * instance.
     */
    private LTScreenControllerKey keyRecord_;
    private LTScreenControllerKey keySwitchSeg_;
    private LTScreenControllerKey keyChUp_;
    private LTScreenControllerKey keyChDown_;
    private LTScreenControllerKey keyVolume_;
    /**
     * Playback keys, created only by createKeyViewPlay. keyVolume_ is created by both builders, so
     * it exists in either mode, and hide and show use it to reach the root view.
     */
    private LTScreenControllerKey keyPlay_;
    private LTScreenControllerKey keyFf_;
    private LTScreenControllerKey keyRew_;
    private LTScreenControllerKey keySkip15_;
    private LTScreenControllerKey keyBack5_;
    private TextView recordLength_;    //録画時間表示用
    /**
     * Non-null exactly while the stop-recording confirmation is open. The record key checks it so
     * that it never stacks a second dialog, and both the cancel runnable and stopRecord clear it.
     */
    private DialogInterface stopRecordDlg = null;   //dialog for stop recording
    /**
     * Elapsed recording time in milliseconds, set by setRecordTime and reset to 0 by startRecord
     * and stopRecord. isRecordingStoppable refuses a stop while it is below 10000, unless the
     * start is pending.
     */
    private long recordLengthInMsec_ = 0;
    /**
     * Program chosen for streaming. readyStartStreaming replaces it only when it gets a non-null
     * program, so calling it with null replays the previous program.
     */
    private LTSdProgramData data_ = null;

    /**
     * Physical channel number of the current or last search. foundChannel overwrites it with the
     * hit, and cancelChannelSearch sends it to the tuner when the saved channel cannot be
     * reselected by its id.
     */
    private int currentNumber_;
    /**
     * Passed with the physical number in the selection messages of cancelChannelSearch.
     * foundChannel and setSearchingNumber overwrite it.
     */
    private boolean currentNumberIsOnlyOnseg_;
    private int startSearchNumber_;
    /**
     * Number shown in the search dialog. continueChannelSearch updates it as the search advances.
     */
    private int currentSearchNumber_;

    /**
     * 0 when the search was started by the channel-up long press, 1 when it was started by the
     * channel-down long press.
     */
    private int direction_;
    /**
     * Inclusive physical channel range for searching. getCurrentNumber moves an out-of-range start
     * to the far end for the direction, and getSearchNumber wraps around inside the range.
     */
    private static final int CHANNEL_SEARCH_CH_MIN = 13;
    private static final int CHANNEL_SEARCH_CH_MAX = 52;

    /**
     * Non-null while a search dialog is open. onPause uses it to detect a running search, and
     * foundChannel and cancelChannelSearch clear it.
     */
    private ChannelSearchDialog channelSearchDialog_ = null;
    /**
     * Read once per instance at construction, so a later change of the general setting is not seen
     * by this view.
     */
    protected final boolean isFullsegRecordable_ = AppGeneralSetting.getInstance().getIsFullSegRecordable();

    /**
     * Set when the record key asks the service for storage info, and cleared by setSdinfo on each
     * final outcome. While it is set, further record taps are ignored; while it is clear, an info
     * reply is dropped. The retry path in setSdinfo leaves it set so that the second reply is
     * still handled.
     */
    private boolean isSdDataGettingForRecording_ = false;

    /**
     * True only while prepareStartRecord is waiting for a segment change before recording.
     * changeSegmentStateComplete and failureChangeSegmentState act only when it is set and clear
     * it first, so a segment change not started for recording is ignored.
     */
    private boolean segmentStateChanged_ = false;
    /**
     * Recording length carried across that wait. prepareStartRecord stores the chosen value here
     * so that changeSegmentStateComplete can start recording with it; the value is 6*60, that is
     * 360, until the first store.
     */
    private int recordLengthTime_ = 6*60;
    /**
     * When false, readyStartStreaming parks its request instead of sending it, and
     * isPendingStartStreaming reports the parked request.
     */
    private boolean enableStartStreaming_ = true;

    /**
     * Channel ids saved when a search starts, so that cancelling can return to them. The first
     * field holds the id of the segment active at that moment and the second field holds the other
     * segment's id.
     */
    private String currentChannelId_ = null;
    private String currentSubChannelId_ = null;

    /**
     * Created on first need and reused afterwards. setSdinfo shows it only if it is not already on
     * screen.
     */
    private RecordTimeLengthDialog mRecordTimeLengthDialog = null;

    /**
     * Gate read by the playback commands. When it is false, key clicks, seek-bar drags and skips
     * only log and return.
     */
    private boolean enabledPlayController_ = true;
    /**
     * Colour-key overlay, created lazily by showGestureColorKeyView and attached to this view's
     * parent.
     */
    private FrameLayout gestureColorKeyView_ = null;
    /**
     * True from prepareStartRecord until failureStartRecord, a failed readyStartRecord, or
     * readyStopRecord clears it.
     */
    private boolean mIsManualRecording = false;

    /**
     * Each key listener runs its action and then calls setHideTimer, so the auto-hide countdown
     * restarts from the latest interaction.
     */
    private View.OnClickListener clickKeySwitchSeg_ = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showSegmentChangeDialog();
            setHideTimer();
        }
    };

    /**
     * A long press starts an upward search (direction 0). Returning true consumes the gesture, so
     * the click listener does not also change the channel.
     */
    private View.OnLongClickListener longClickKeyChUp_ = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            searchChannels(0);
            return true;
        }
    };

    private View.OnClickListener clickKeyChUp_ = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            selectNextChannel();
            setHideTimer();
        }
    };

    /**
     * Same as the channel-up long press, but the search runs downward (direction 1).
     */
    private View.OnLongClickListener longClickKeyChDown_ = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            searchChannels(1);
            return true;
        }
    };

    private View.OnClickListener clickKeyChDown_ = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            selectProvChannel();
            setHideTimer();
        }
    };

    /**
     * Record key, branching on State. In RECORDING it asks before stopping, and in SELECTING or
     * STARTING_VIEW it refuses with a toast. In VIEWING it runs the pre-checks and requests
     * storage info, whose reply arrives in setSdinfo. Any other state only restarts the hide
     * timer.
     */
    private View.OnClickListener clickKeyRecord_ = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Logger.v("clickKeyRecord_ onClick state :" + State.getState());
            int state = State.getState();
            if (state == State.RECORDING) {
                // recording: ask before stopping
                if (isRecordingStoppable()) {
                    // The confirmation stays open until the user chooses, and a second tap while
                    // it is up only logs.
                    if (stopRecordDlg != null) {
                        Logger.d("recordStop dialog is already opened");
                    } else {
                        String message = getResources().getString(R.string.label_confirm_stop_manual_record);
                        String title = getResources().getString(R.string.dlg_title_check);
                        // The dialog handle is kept so that stopRecord can dismiss it. OK goes on
                        // to readyStopRecord, which sends the stop message; Cancel dismisses the
                        // dialog and clears the handle so that the next tap can open a new one.
                        stopRecordDlg = LTDialogUtility.showWarningConfirm((Activity) context_, title, message,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.d("recordStop: ok");
                                        readyStopRecord();
                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.d("recordStop: cancel");
                                        stopRecordDlg.dismiss();
                                        stopRecordDlg = null;
                                    }
                                });
                    }
                }
            } else if (state == State.SELECTING || state == State.STARTING_VIEW) {
                // Channel selection or the start of viewing is still in progress, so recording is
                // refused with a toast. This return also skips the hide timer.
                String message = getResources().getString(R.string.toast_info_stop_record_oneseg_error_3);
                Toaster.showShort(getContext(), message);
                return;
            } else if (state == State.VIEWING) {
                // An info request is already outstanding. Ignoring repeat taps keeps a second
                // recording length dialog from opening.
                if (isSdDataGettingForRecording_) {
                    return;
                }
                // Storage checks apply only to an SD card destination. Each bad media state gets
                // its own toast and ends the method here, while every other state, including a
                // mounted card, falls through to the checks below.
                StorageType storageType = LTCurrentProgramManager.getInstance()
                        .getStorageTypeOnPreview(screenRoot_.getApplicationContext());
                if (storageType == StorageType.SdCard) {
                    switch (SdStatusManager.getInstance(screenRoot_.getApplicationContext()).getState()) {
                        case MEDIA_EJECT:
                        case MEDIA_REMOVED:
                        case MEDIA_BAD_REMOVAL:
                            Toaster.showShort(context_, R.string.toast_info_stop_record_oneseg_error_4);
                            return;
                        case MEDIA_SHARED:
                            Toaster.showShort(context_, R.string.toast_info_stop_record_oneseg_error_9);
                            return;
                        case MEDIA_NOFS:
                        case MEDIA_UNMOUNTABLE:
                            Toaster.showShort(context_, R.string.toast_info_stop_record_oneseg_error_11);
                            return;
                        case MEDIA_MOUNTED_READ_ONLY:
                            Toaster.showShort(context_, R.string.toast_info_stop_record_oneseg_error_18);
                            return;
                        default:
                            break;
                    }
                }
                // Without current program info there is no title to record under, and
                // readyStartRecord would reject the request for the same reason.
                if (LTCurrentProgramManager.getInstance().getCurrentProgramInfo() == null) {
                    Toaster.showShort(context_, R.string.toast_info_stop_record_oneseg_error_3);
                    return;
                }
                LTChannelData channelData = LTStationChannelManager.getInstance().getCurrentChannelData();
                // Data-service channels are refused here, before any storage request is sent.
                if (channelData != null && channelData.isDataService()) {
                    Toaster.showShort(context_, R.string.reservation_error_dataservice);
                    return;
                }
                // Battery is checked here before asking for storage info, and readyStartRecord
                // checks it again just before it sends the start message.
                if (!BatteryInfoReceiver.BatteryInfoManager.getInstance().isBatteryOkForRecordStart()) {
                    String message = getResources().getString(R.string.toast_info_stop_record_oneseg_error_6);
                    Toaster.showShort(getContext(), message);
                    ((LTScreenActivity) screenRoot_).updateRecordState(false);
                    return;
                }
                LocalTunerInterface.SegmentMode mode;
                // Chooses which segment's info to request. With full-seg recording available the
                // choice follows the current segment state; without it, only one-seg info is
                // requested.
                if (isFullsegRecordable_) {
                    mode = State.getSegmentState() == State.ONESEG
                            ? LocalTunerInterface.SegmentMode.OnesegOnly
                            : LocalTunerInterface.SegmentMode.FullsegOnly;
                } else {
                    mode = LocalTunerInterface.SegmentMode.OnesegOnly;
                }
                TunerServiceMessage.sendGetSdCardInfo((Activity) context_, storageType, true, mode);
                // The flag is set right after the request. setSdinfo returns at once for any reply
                // that arrives while it is false.
                isSdDataGettingForRecording_ = true;
            }
            setHideTimer();
        }
    };

    /**
     * Volume key: toggles mute, saves the new state in preferences and redraws the key. With the
     * play-music-while-watching option on, muting gives up audio focus and unmuting takes it back.
     */
    private View.OnClickListener clickKeyVolume_ = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean isMuted = VolumeManagerWrapper.toggleMute();
            LTSharedPreferences.getInstance().setVolumeMute(context_, isMuted);
            updateVolumeKey(isMuted);
            if (isMuted) {
                Toaster.showShort(context_, true, R.string.toast_label_mute_on);
                if (AppUtility.isEnablePlayingMusicWhileWatchingTV()) {
                    Logger.v("disableAudioFocus");
                    AudioOutputManager.getInstance().disableAudioFocus();
                }
            } else {
                Toaster.showShort(context_, true, R.string.toast_label_mute_off);
                if (AppUtility.isEnablePlayingMusicWhileWatchingTV()) {
                    Logger.v("enableAudioFocus");
                    AudioOutputManager.getInstance().enableAudioFocus();
                }
            }
            setHideTimer();
        }
    };

    /**
     * The fast-forward, rewind, skip and back key listeners delegate to the methods below, which
     * check enabledPlayController_ themselves.
     */
    private View.OnClickListener clickKeyFf_ = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            fastforward();
            setHideTimer();
        }
    };

    private View.OnClickListener clickKeyRew_ = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            rewind();
            setHideTimer();
        }
    };

    private View.OnClickListener clickKeySkip15_ = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            clickKeySkip15();
            setHideTimer();
        }
    };

    private View.OnClickListener clickKeyBack5_ = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            clickKeyBack5();
            setHideTimer();
        }
    };

    /**
     * The play key toggles between play and pause through clickKeyPlay, which also handles replay
     * after the end.
     */
    private View.OnClickListener clickKeyPlay_ = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            clickKeyPlay();
            setHideTimer();
        }
    };

    /**
     * Set by readyPlay(wait) and read once by play(). When it is true, play() delays the PLAYING
     * state by WAIT_AFTER_PLAY; in both cases play() clears it.
     */
    private boolean waitAfterPlay_ = false;

    /**
     * Seek-bar listener for playback. Progress is in seconds; for example, progress 75 becomes
     * 75000 ms and is shown as "01:15" in the realtime text.
     */
    private SeekBar.OnSeekBarChangeListener playSeekBarChange_ = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            ((PxTextView) seekBarView_.findViewById(R.id.realtime_text)).setText(getFormatCount(progress * 1000));
            // Programmatic progress updates also refresh the text but do not keep the controller
            // on screen. Only a user drag restarts the hide timer.
            if (fromUser) {
                setHideTimer();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // A drag pauses playback and enters SEEK. onStopTrackingTouch and afterSeek then use
            // State.getBeforeState to decide how to resume.
            if (!getEnabledPlayController()) {
                Logger.d("cancel onStartTrackingTouch");
                return;
            }
            TunerServiceMessage.sendPause((Activity) context_);
            State.setState(State.SEEK);
            // The keys are disabled during the drag so that skip and fast-forward commands cannot
            // interleave with the seek.
            enableAllPlayKey(false);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The keys are re-enabled first, even when the controller is disabled and no seek is
            // sent.
            enableAllPlayKey(true);
            // If playback had already finished, the drag restarts playback at the chosen point
            // through doPlayProcessWithSeek. Otherwise a seek goes out with direction 0 and the
            // absolute position in ms, whereas the skip keys pass direction 1 with a relative
            // delta.
            if (State.getBeforeState() == State.FINISHED_PLAY) {
                if (!getEnabledPlayController()) {
                    Logger.d("cancel onStopTrackingTouch");
                } else {
                    playRoot_.doPlayProcessWithSeek(seekBar.getProgress() * 1000);
                }
            } else {
                ((LTPlayActivity) playRoot_).resetBMLPosition();
                if (!getEnabledPlayController()) {
                    Logger.d("cancel onStopTrackingTouch");
                } else {
                    TunerServiceMessage.sendSeek((Activity) context_, 0, seekBar.getProgress() * 1000);
                }
            }
            setHideTimer();
        }
    };

    /**
     * Always true for this controller.
     */
    public boolean allowAdjustVolumeBySystemUI() {
        return true;
    }

    public LTScreenControllerKeyView(Context context) {
        super(context);
    }

    public LTScreenControllerKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LTScreenControllerKeyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isManualRecording() { return mIsManualRecording; }

    /**
     * A stop is allowed after at least 10000 ms of recording, or at any time while the start is
     * pending. For example, at 9500 ms a toast is shown with 10 as its argument and false is
     * returned; at 10000 ms true is returned.
     */
    public boolean isRecordingStoppable() {
        if (recordLengthInMsec_ >= 10000 || State.isRecordingPending()) {
            // valid
            return true;
        } else {
            // invalid
            ToastHelper.showShort(this.context_, true,
                    R.string.message_activity_exception_type_error_on_stop_recording_for_min_duration,
                    10);
            return false;
        }
    }


    /**
     * Mutes only when not already muted, so repeated calls show the toast at most once per mute.
     */
    public void setVolumeMuteOn(final int messageResId) {
        if (!VolumeManagerWrapper.isMute()) {
            VolumeManagerWrapper.setMute(true);
            this.updateVolumeKey(true);
            Toaster.showShort(context_, messageResId);
        }
    }

    /**
     * 2倍速でスキップ中のクリック
     */
    public void clickKeyFf2() {
        if (!this.getEnabledPlayController()) {
            Logger.d("cancel clickKeyFf2");
            return;
        }
        // The BML receiving text is hidden and the curtain shown before the skip message goes out,
        // as sendSeek does for seeks.
        if (splitBar_ != null) {
            ((LTSplitBar) splitBar_).hideBmlReceivingTxt();
            ((LTSplitBar) splitBar_).setBmlCurtainVisibility(View.VISIBLE);
        }
        // Sends rate 2 and enters STARTING_FF2. afterSkipPlay later drops the STARTING_ part, and
        // the icons are redrawn at both steps.
        TunerServiceMessage.sendSkipPlay((Activity) context_, 2);
        State.setState(State.STARTING_FF2);
        updateKeyIcon();
        seekBarView_.setStateIcon();
    }

    /**
     * 10倍速でスキップ中のクリック
     */
    public void clickKeyFf10() {
        // Reached from fastforward when the state is FF2, and from the right-press handlers.
        if (splitBar_ != null) {
            ((LTSplitBar) splitBar_).hideBmlReceivingTxt();
            ((LTSplitBar) splitBar_).setBmlCurtainVisibility(View.VISIBLE);
        }
        TunerServiceMessage.sendSkipPlay((Activity) context_, 10);
        State.setState(State.STARTING_FF10);
        updateKeyIcon();
        seekBarView_.setStateIcon();
    }

    /**
     * 2倍速で巻戻し中のクリック
     */
    public void clickKeyRew2() {
        if (!this.getEnabledPlayController()) {
            Logger.d("cancel clickKeyRew2");
            return;
        }
        if (splitBar_ != null) {
            ((LTSplitBar) splitBar_).hideBmlReceivingTxt();
            ((LTSplitBar) splitBar_).setBmlCurtainVisibility(View.VISIBLE);
        }
        // Negative rates run in reverse: -2 here and -10 in clickKeyRew10.
        TunerServiceMessage.sendSkipPlay((Activity) context_, -2);
        State.setState(State.STARTING_REW2);
        updateKeyIcon();
        seekBarView_.setStateIcon();
    }

    /**
     * 10倍速で巻戻し中のクリック
     */
    public void clickKeyRew10() {
        if (!this.getEnabledPlayController()) {
            Logger.d("cancel clickKeyRew10");
            return;
        }
        if (splitBar_ != null) {
            ((LTSplitBar) splitBar_).hideBmlReceivingTxt();
            ((LTSplitBar) splitBar_).setBmlCurtainVisibility(View.VISIBLE);
        }
        TunerServiceMessage.sendSkipPlay((Activity) context_, -10);
        State.setState(State.STARTING_REW10);
        updateKeyIcon();
        seekBarView_.setStateIcon();
    }

    /**
     * スキップ後に状態を戻す
     */
    public void afterSkipPlay() {
        // Acts only while a STARTING_ skip state is set, so a late call after another state change
        // leaves the state alone.
        if (State.isStartingSkip()) {
            State.removeStartingState();
            updateKeyIcon();
            seekBarView_.setStateIcon();
        }
    }

    /**
     * Pause後に状態を戻す
     */
    public void afterPause() {
        // The timer has zero length, so start calls onFinish at once. onFinish settles only
        // STARTING_PAUSE and does nothing if the state has already moved on.
        CountDownTimer stateTimer = new CountDownTimer(WAIT_AFTER_PAUSE, WAIT_AFTER_PAUSE) {
            @Override
            public void onTick(final long millisUntilFinished) {
                // do nothing.
            }

            @Override
            public void onFinish() {
                if (State.getState() == State.STARTING_PAUSE) {
                    State.removeStartingState();
                    updateKeyIcon();
                    seekBarView_.setStateIcon();
                }
            }
        };
        stateTimer.start();
    }

    /**
     * 15秒シークボタン
     */
    public void clickKeySkip15() {
        if (!this.getEnabledPlayController()) {
            Logger.d("cancel clickKeySkip15");
            return;
        }
        // Needs both a legal SKIP15 transition and at least 15000 ms of room on the seek bar;
        // otherwise nothing happens.
        if (State.canSetState(State.SKIP15) && seekBarView_.isSkipable(15000)) {
            // When PlayActivity.getmSegmentType() returns 1, playback is paused before the seek is
            // sent.
            if (PlayActivity.getmSegmentType() == 1) {
                TunerServiceMessage.sendPause((Activity) context_);
            }
            State.setState(State.SKIP15);
            // Direction 1 with +15000 is a relative jump forward; clickKeyBack5 sends -5000 the
            // same way.
            this.sendSeek(1, 15000);
            keySkip15_.changeSkip15KeyImage(State.getState());
            keyBack5_.changeBack5KeyImage(State.getState());
        }
    }

    /**
     * 5秒戻しボタン
     */
    public void clickKeyBack5() {
        if (!this.getEnabledPlayController()) {
            Logger.d("cancel clickKeyBack5");
            return;
        }
        Logger.d("---clickKeyBack5---:" + State.getState());
        if (State.canSetState(State.BACK5)) {
            if (PlayActivity.getmSegmentType() == 1) {
                TunerServiceMessage.sendPause((Activity) context_);
            }
            State.setState(State.BACK5);
            this.sendSeek(1, -5000);
            keySkip15_.changeSkip15KeyImage(State.getState());
            keyBack5_.changeBack5KeyImage(State.getState());
        } else if (State.getState() == State.FINISHED_PLAY) {
            int realMsec = this.seekBarView_.remainingTimeToPos(5000);
            this.playRoot_.doPlayProcessWithSeek(realMsec * 1000);
        }
    }

    /**
     * 再生中の再生ボタン
     */
    public void clickKeyPlay() {
        if (!this.getEnabledPlayController()) {
            Logger.d("cancel clickKeyPlay");
            return;
        }

        int state = State.getState();
        // PLAYING pauses and FINISHED_PLAY restarts from the top. Transitional states ignore the
        // tap. Any other state plays with waitAfterPlay_ set, so play() shows PLAYING only after
        // WAIT_AFTER_PLAY.
        switch (state) {
            case State.PLAYING:
                if (State.canSetState(State.PAUSING)) {
                    this.pause();
                }
                break;
            case State.FINISHED_PLAY:
                this.playFromTop();
                break;
            case State.STARTING_PLAY:
            case State.SEEK:
            case State.STARTING_PAUSE:
            case State.STARTING_STOP:
                // do nothing
                break;
            default:
                if (State.canSetState(State.PLAYING)) {
                    this.readyPlay(true);
                }
                break;
        }
    }

    /**
     * Shared by the skip-15 and back-5 keys: the BML position is reset and its curtain shown
     * before the seek message goes out.
     */
    private void sendSeek(final int direction, final int deltaMilliSeconds) {
        if (this.playRoot_ != null) {
            ((LTPlayActivity) this.playRoot_).resetBMLPosition();
        }
        if (this.splitBar_ != null) {
            ((LTSplitBar) this.splitBar_).hideBmlReceivingTxt();
            ((LTSplitBar) this.splitBar_).setBmlCurtainVisibility(View.VISIBLE);
        }
        TunerServiceMessage.sendSeek((Activity) context_, direction, deltaMilliSeconds);
    }

    /**
     * The create overloads and destroy only delegate to the base class.
     */
    @Override
    public void create(final int width, final int height, final ActionBar actionbar, final ScreenActivity screenRoot) {
        super.create(width, height, actionbar, screenRoot);
    }

    @Override
    public void create(final int width, final int height, final ActionBar actionbar, final PlayActivity playRoot) {
        super.create(width, height, actionbar, playRoot);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    public void onResume() {

    }

    /**
     * Leaving the screen with a search open cancels the search, which sends the stop message and
     * reselects the saved channel.
     */
    public void onPause() {
        if (channelSearchDialog_ != null) {
            this.cancelChannelSearch();
        }
    }

    // SPLIT BAR タッチで呼ばれる
    @Override
    public void screenTap(View view) {
        Logger.v("in");
        if (this.splitBar_ == null) {
            Logger.v("splitBar_ is null.");
            return;
        }

        // The zoom guide is offered on every tap, before the visibility toggle below.
        CustomUtility.showZoom1GuideDialog((Activity) this.context_);

        Logger.i("ScreenControllerKeyView#tapScreen : " + this.isKeyViewVisible());

        // Portrait: a tap toggles the keys, except that they stay up during SEEK. The split bar
        // moves to its half position while the keys are shown.
        if (!Param.isLandscape(this.context_)) {
            if (this.isKeyViewVisible()) {
                if (State.getState() != State.SEEK) {
                    this.hide();
                    this.splitBar_.setHarfPosition(false);
                }
            } else {
                this.show();
                this.splitBar_.setHarfPosition(true);
            }
        } else {
            // Landscape with the keys visible hands off to the change-screen listener with 1
            // instead of hiding the keys directly.
            if (this.isKeyViewVisible()) {
                this.changeScreenListener_.onChangeScreenListener(1);
            } else {
                if (this.screenRoot_ != null) {
                    // Gesture mode without immersive support leaves fullscreen, shows the action
                    // bar and the keys, and arms the hide timer.
                    if (AppGeneralSetting.getInstance().getEnableGestureMode() && !Param.isSupportedImmersiveMode()) {
                        Logger.d("fullseg bml control view is visible");
                        screenRoot_.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        screenRoot_.showActionBar();
                        this.show();
                        this.setHideTimer();
                    } else {
                        // Otherwise the system UI flags drive a two-tap cycle. With flags 0, the
                        // tap only hides the navigation. With any flag set, the tap shows the
                        // navigation together with the keys.
                        int uiFlag = screenRoot_.baseLayout_.getSystemUiVisibility();
                        if (uiFlag == 0) {
                            RootLayout.changeSystemUiVisibility(screenRoot_.baseLayout_, Param.getHideNavigationViewMode(
                                    Param.isLandscape(screenRoot_), uiFlag));
                        } else {
                            RootLayout.changeSystemUiVisibility(screenRoot_.baseLayout_, Param.getShowNavigationViewMode(
                                    Param.isLandscape(screenRoot_), uiFlag));
                            this.show();
                        }
                    }
                } else if (this.playRoot_ != null) {
                    // Same handling as above, for the playback activity.
                    if (AppGeneralSetting.getInstance().getEnableGestureMode() && !Param.isSupportedImmersiveMode()) {
                        Logger.d("fullseg bml control view is visible");
                        this.playRoot_.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        this.playRoot_.showActionBar();
                        this.show();
                        this.setHideTimer();
                    } else {
                        int uiFlag = this.playRoot_.baseLayout_.getSystemUiVisibility();
                        if (this.playRoot_.baseLayout_.getSystemUiVisibility() == 0) {
                            RootLayout.changeSystemUiVisibility(this.playRoot_.baseLayout_, Param.getHideNavigationViewMode(
                                    Param.isLandscape(this.playRoot_), uiFlag));
                        } else {
                            RootLayout.changeSystemUiVisibility(this.playRoot_.baseLayout_, Param.getShowNavigationViewMode(
                                    Param.isLandscape(this.playRoot_), uiFlag));
                            this.show();
                        }
                    }
                } else {
                    LoggerRTM.e("Invalid view.");
                }
            }
        }
        Logger.v("out");
    }

    @Override
    public void createKeyView(final int width, final int height, final int viewNo) {
        // 0 builds the live key set and 1 the playback set; any other value builds nothing.
        switch (viewNo) {
            case 0:
                // コントローラの設定
                createKeyViewScreen(width, height);
                break;
            case 1:
                // コントローラの設定
                createKeyViewPlay(width, height);
                break;
            default:
        }
    }

    @Override
    public void resetKeyView(int width, int height) {
        // Uses activityIndex_ rather than an argument, so it repositions whichever key set this
        // instance was created with.
        switch (this.activityIndex_) {
            case 0:
                this.resetKeyViewScreen(width, height);
                break;
            case 1:
                this.resetKeyViewPlay(width, height);
                break;
            default:
        }
    }

    private void createKeyViewScreen(final int width, final int height) {
        // Every key is a square of controllerHeight. Only the second constructor argument differs
        // between keys; the remaining size arguments are the same for all of them.
        final int controllerHeight = Param.getScreenControllerKeyHeight(this.context_);

        this.keyRecord_ = new LTScreenControllerKey(
                this.context_, 20,
                controllerHeight, 3 * controllerHeight / 2,
                controllerHeight, controllerHeight
        );
        // Listeners are attached here, and placement happens later in resetKeyView.
        this.keyRecord_.setOnClickListener(clickKeyRecord_);
        this.keySwitchSeg_ = new LTScreenControllerKey(
                this.context_, 10,
                controllerHeight, 3 * controllerHeight / 2,
                controllerHeight, controllerHeight
        );
        this.keySwitchSeg_.setOnClickListener(clickKeySwitchSeg_);
        this.keyChUp_ = new LTScreenControllerKey(
                this.context_, 12,
                controllerHeight, 3 * controllerHeight / 2,
                controllerHeight, controllerHeight
        );
        this.keyChUp_.setOnClickListener(clickKeyChUp_);
        this.keyChUp_.setOnLongClickListener(longClickKeyChUp_);

        this.keyChDown_ = new LTScreenControllerKey(
                this.context_, 14,
                controllerHeight, 3 * controllerHeight / 2,
                controllerHeight, controllerHeight
        );
        this.keyChDown_.setOnClickListener(clickKeyChDown_);
        this.keyChDown_.setOnLongClickListener(longClickKeyChDown_);

        this.keyVolume_ = new LTScreenControllerKey(
                this.context_, 0,
                controllerHeight, 3 * controllerHeight / 2,
                controllerHeight, controllerHeight
        );
        this.keyVolume_.setOnClickListener(clickKeyVolume_);
        this.keyVolume_.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                onMuteButtonLongClick();
                return true;
            }
        });
        // The volume key image starts in step with the current mute state.
        updateVolumeKey(VolumeManagerWrapper.isMute());

        // 録画時間表示用
        this.recordLength_ = new PxTextView(this.context_);
        // The text is 2 × controllerHeight wide. resetKeyViewScreen sets its x to centerX −
        // controllerHeight, which centres the text horizontally on the record key.
        this.recordLength_.setWidth(2 * controllerHeight);
        this.recordLength_.setTextSize(getControllerTextSize());
        this.recordLength_.setTextColor(Color.WHITE);
        this.recordLength_.setGravity(Gravity.CENTER);

        // Positions are set with setX and setY before the views are added, and they stay with the
        // views after addView.
        resetKeyView(width, height);


        LayoutInflater inflator = LayoutInflater.from(context_);
        // The E202 function view is inflated with no parent and added first with match-parent
        // params, so the keys added later draw above it. Its buttons open the screen activity's
        // channel editing and area switch dialog, when a screen activity is present.
        View v = inflator.inflate(R.layout.view_e202_func, null);
        if (v != null) {
            Button createButton = (Button) v.findViewById(R.id.button_e202_func_create);
            if (createButton != null) {
                createButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (screenRoot_ != null) {
                            screenRoot_.startChannelEditActivity();
                        }
                    }
                });
            }

            Button switchButton = (Button) v.findViewById(R.id.button_e202_func_switch);
            if (switchButton != null) {
                switchButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (screenRoot_!= null) {
                            screenRoot_.startAreaSwitchDialog();
                        }
                    }
                });
            }

            this.addView(v, PARAM_MP_MP);
        }

        // The record key joins the layout only when recording is enabled, and the segment key only
        // when the target type is 13. Both are still created and positioned above, because other
        // methods touch them either way.
        if (AppGeneralSetting.getInstance().getEnableRecording()) {
            this.addView(this.keyRecord_, PARAM_WC_WC);
        }
        if (AppGeneralSetting.getInstance().getTargetType() == 13) {
            this.addView(this.keySwitchSeg_, PARAM_WC_WC);
        }
        // Children added later draw on top in a FrameLayout, so the record-length text, added
        // last, sits over the record key.
        this.addView(this.keyChUp_, PARAM_WC_WC);
        this.addView(this.keyChDown_, PARAM_WC_WC);
        this.addView(this.keyVolume_, PARAM_WC_WC);
        this.addView(this.recordLength_, PARAM_WC_WC);
    }

    private void createKeyViewPlay(final int width, final int height) {
        final int controllerHeight = Param.getScreenControllerKeyHeight(this.context_);
        // Playback key set. Positions come from resetKeyViewPlay through resetKeyView.
        this.keyPlay_ = new LTScreenControllerKey(
                this.context_, 40,
                controllerHeight, 3 * controllerHeight / 2,
                controllerHeight, controllerHeight
        );
        this.keyPlay_.setOnClickListener(this.clickKeyPlay_);
        this.keySkip15_ = new LTScreenControllerKey(
                this.context_, 32,
                controllerHeight, 3 * controllerHeight / 2,
                controllerHeight, controllerHeight
        );
        this.keySkip15_.setOnClickListener(this.clickKeySkip15_);
        this.keyFf_ = new LTScreenControllerKey(
                this.context_, 30,
                controllerHeight, 3 * controllerHeight / 2,
                controllerHeight, controllerHeight
        );
        this.keyFf_.setOnClickListener(this.clickKeyFf_);
        this.keyRew_ = new LTScreenControllerKey(
                this.context_, 31,
                controllerHeight, 3 * controllerHeight / 2,
                controllerHeight, controllerHeight
        );
        this.keyRew_.setOnClickListener(this.clickKeyRew_);
        this.keyBack5_ = new LTScreenControllerKey(
                this.context_, 33,
                controllerHeight, 3 * controllerHeight / 2,
                controllerHeight, controllerHeight
        );
        this.keyBack5_.setOnClickListener(this.clickKeyBack5_);
        this.keyVolume_ = new LTScreenControllerKey(
                this.context_, 0,
                controllerHeight, 3 * controllerHeight / 2,
                controllerHeight, controllerHeight
        );
        this.keyVolume_.setOnClickListener(clickKeyVolume_);
        this.keyVolume_.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                onMuteButtonLongClick();
                return true;
            }
        });
        updateVolumeKey(VolumeManagerWrapper.isMute());

        this.resetKeyView(width, height);

        this.addView(this.keyPlay_, PARAM_WC_WC);
        this.addView(this.keyFf_, PARAM_WC_WC);
        this.addView(this.keyRew_, PARAM_WC_WC);
        this.addView(this.keySkip15_, PARAM_WC_WC);
        this.addView(this.keyBack5_, PARAM_WC_WC);
        this.addView(this.keyVolume_, PARAM_WC_WC);
    }

    /**
     * Minimum heights in dp for the E202 create and switch buttons. The TABLET values apply in
     * landscape when the window's short side is smaller than the real display's short side.
     */
    private static final int CREATE_BUTTON_HEIGHT_PORT = 48;
    private static final int CREATE_BUTTON_HEIGHT_LAND = 48;
    private static final int CREATE_BUTTON_HEIGHT_LAND_TABLET = 144;
    private static final int SWITCH_BUTTON_HEIGHT_PORT= 48;
    private static final int SWITCH_BUTTON_HEIGHT_LAND = 48;
    private static final int SWITCH_BUTTON_HEIGHT_LAND_TABLET = 144;

    private void resetKeyViewScreen(final int width, final int height) {
        //テレビを表示している時のボタンの配置場所設定
        Logger.d("resetKeyViewScreen in");
        // 0 places the controller at the bottom right; any other value places it at the bottom
        // left.
        final int contentviewControllerNo = LTSharedPreferences.getInstance().getContentviewControllerSetting(this.context_);
        final int controllerHeight = Param.getScreenControllerKeyHeight(this.context_);
        final int controllerPadding = Param.getScreenControllerKeyPadding(this.context_);
        final int controllerR = Param.getScreenControllerKeyR(this.context_);
        // Margin in dp from a dimension resource. It is converted to px below together with the
        // navigation bar width.
        final int controllerButtonMargin = this.getControllerButtonMargin();
        int navigationBarWidth = AppGeneralSetting.getInstance().getNavigationBarWidth();

        final Button createButton = (Button) findViewById(R.id.button_e202_func_create);
        final Button switchButton = (Button) findViewById(R.id.button_e202_func_switch);

        // Only the E202 buttons' minimum heights depend on orientation here. The buttons may be
        // absent from the layout, hence the null checks.
        if (Param.isLandscape(this.context_)) {
            int shortLength = (int) DisplayHelper.toDp(context_, Param.getWindowShortLength(context_));
            int realShortLength = (int) DisplayHelper.toDp(context_, Param.getWindowRealShortLength(context_));

            boolean isLargeScreen = shortLength < realShortLength;
            int createButtonHeight = isLargeScreen ? CREATE_BUTTON_HEIGHT_LAND_TABLET : CREATE_BUTTON_HEIGHT_LAND;
            int switchButtonHeight = isLargeScreen ? SWITCH_BUTTON_HEIGHT_LAND_TABLET : SWITCH_BUTTON_HEIGHT_LAND;

            if (createButton != null) {
                createButton.setMinimumHeight((int)DisplayHelper.toPx(context_, createButtonHeight));
            }
            if (switchButton != null) {
                switchButton.setMinimumHeight((int)DisplayHelper.toPx(context_, switchButtonHeight));
            }
        } else{
            int createButtonHeight = CREATE_BUTTON_HEIGHT_PORT;
            int switchButtonHeight = SWITCH_BUTTON_HEIGHT_PORT;

            if (createButton != null) {
                createButton.setMinimumHeight((int)DisplayHelper.toPx(context_, createButtonHeight));
            }
            if (switchButton != null) {
                switchButton.setMinimumHeight((int)DisplayHelper.toPx(context_, switchButtonHeight));
            }
        }

        int windowRealWidth = Param.getWindowRealWidth(this.context_);
        int windowRealHeight = Param.getWindowRealHeight(this.context_);
        // An extra-wide display drops the navigation bar offset. E.g. 2400x1080 real with a 48
        // bar at density 1: 1080*16/9 + 48 = 1968 < 2400, so the offset becomes 0. The bar width
        // is in dp, so it is turned into real pixels for the test.
        if (windowRealWidth > windowRealHeight * 16 / 9 + DisplayHelper.toPx(this.context_, navigationBarWidth)) {
            Logger.d("The width is too long, then navigationBarWidth = 0");
            navigationBarWidth = 0;
        }
        Logger.d("windowRealWidth = " + windowRealWidth);
        Logger.d("windowRealHeight = " + windowRealHeight);

        // The cluster is laid out around (centerX, centerY), which is the centre of the record
        // key. bmlDispX and bmlDispY shift every key while the full-seg BML control is shown.
        int centerX = 0;
        int centerY = 0;
        int bmlDispX = 0;
        int bmlDispY = 0;
        if (contentviewControllerNo == 0) {
            // デフォルト(右下)
            centerX = width - controllerHeight/2 - controllerPadding;
            if (Param.isLandscape(this.context_)) {
                centerX = (int) (centerX - DisplayHelper.toPx(this.context_, controllerButtonMargin + navigationBarWidth));
                // While the full-seg BML control is showing, the keys move left by the direction
                // pad width and up by the ten-key height. With immersive support the bottom edge
                // is measured from the real window height.
                if (AppGeneralSetting.getInstance().getEnableFullsegBml() && screenRoot_.isShowingFullbmlControl) {
                    if (Param.isSupportedImmersiveMode()) {
                        centerY = windowRealHeight - controllerHeight / 2 - controllerPadding;
                    } else {
                        centerY = Param.getWindowHeight(context_) - controllerHeight / 2 - controllerPadding;
                    }
                    bmlDispX = (int)DisplayHelper.toPx(context_, -Param.getDRemoteDirectionWidth(context_));
                    bmlDispY = (int)DisplayHelper.toPx(context_, -Param.getDRemoteTenkeyHeight(context_));
                } else {
                    centerY = Param.getWindowHeight(context_) - controllerHeight/2 - controllerPadding;
                }
            } else {
                centerY = height - controllerHeight/2 - controllerPadding;
            }
        } else {
            // ひっくり返したやつ(左下)
            centerX = controllerPadding + controllerHeight / 2;
            if (Param.isLandscape(this.context_)) {
                centerX = (int) (centerX + DisplayHelper.toPx(this.context_, controllerButtonMargin));
                if (AppGeneralSetting.getInstance().getEnableFullsegBml() && screenRoot_.isShowingFullbmlControl) {
                    if (Param.isSupportedImmersiveMode()) {
                        centerY = windowRealHeight - controllerHeight / 2 - controllerPadding;
                    } else {
                        centerY = Param.getWindowHeight(context_) - controllerHeight / 2 - controllerPadding;
                    }
                    bmlDispY = (int)DisplayHelper.toPx(context_, -Param.getDRemoteTenkeyHeight(context_));
                } else {
                    centerY = Param.getWindowHeight(context_) - controllerHeight / 2 - controllerPadding;
                }
            } else {
                centerY = height - controllerHeight / 2 - controllerPadding;
            }
        }

        //chUp、chDown、録画および放送局切り替えボタンの座標設定
        this.keyRecord_.setX(centerX - controllerHeight/2 + bmlDispX);
        this.keyRecord_.setY(centerY - controllerHeight/2 + bmlDispY);
        // Target type 1 hides the segment key and uses three keys: channel-up straight above the
        // centre at distance controllerR, and channel-down at 45°. Both offsets equal R·sin45, so
        // with R = 200, a = b ≈ 141.4.
        if (AppGeneralSetting.getInstance().getTargetType() == 1) {
            this.keySwitchSeg_.setVisibility(View.GONE);
            double a = Math.sin(Math.PI / 4d) * controllerR;
            double b = Math.sqrt(Math.pow(controllerR,  2) - Math.pow(a, 2));
            if (contentviewControllerNo == 1) {
                // swap the offsets for the flipped layout
                b = controllerR * Math.sin(Math.PI / 4d);
                a = Math.sqrt(Math.pow(controllerR, 2) - Math.pow(a, 2));
            }
            this.keyChUp_.setY((float) (centerY - controllerR - controllerHeight / 2));
            this.keyChUp_.setX((float) (centerX - controllerHeight / 2));
            this.keyChDown_.setY((float) (centerY - a - controllerHeight / 2));
            // (2·no − 1) is −1 for the right-hand layout and +1 for the mirrored one, so each
            // horizontal offset points towards the middle of the screen.
            this.keyChDown_.setX((float) (centerX + (2d * contentviewControllerNo - 1d) * b - controllerHeight / 2));
        } else {
            // For other target types the segment key sits straight up and the channel keys follow
            // at 30° steps. With R = 200, a = R·sin30 = 100 and b ≈ 173.2, so the right-hand
            // layout puts channel-up at offset (−100, −173.2) and channel-down at (−173.2, −100).
            this.keySwitchSeg_.setY(centerY - controllerR - controllerHeight / 2 + bmlDispY);
            this.keySwitchSeg_.setX(centerX - controllerHeight / 2 + bmlDispX);
            this.keySwitchSeg_.changeSegSwitchKeyImage(State.getState());
            double a = Math.sin(Math.PI / 6d) * controllerR;
            double b = Math.sqrt(Math.pow(controllerR,  2) - Math.pow(a, 2));
            // The mirrored layout swaps which offset is horizontal: b becomes 100 and a ≈ 173.2.
            // That puts channel-up at (+173.2, −100) and channel-down at (+100, −173.2).
            if (contentviewControllerNo == 1) {
                // swap the offsets for the flipped layout
                b = controllerR * Math.sin(Math.PI / 6d);
                a = Math.sqrt(Math.pow(controllerR, 2) - Math.pow(a, 2));
            }

            this.keyChUp_.setY((float) (centerY - b - controllerHeight / 2)+ bmlDispY);
            this.keyChUp_.setX((float) (centerX + (2d * contentviewControllerNo - 1d) * a - controllerHeight / 2) + bmlDispX);
            this.keyChDown_.setY((float) (centerY - a - controllerHeight / 2) + bmlDispY);
            this.keyChDown_.setX((float) (centerX + (2d * contentviewControllerNo - 1d) * b - controllerHeight / 2) + bmlDispX);
        }
        // The volume key sits level with the centre, controllerR away horizontally on the inner
        // side, which closes the quarter arc.
        this.keyVolume_.setX((contentviewControllerNo * 2 - 1) * controllerR + centerX - controllerHeight / 2 + bmlDispX);
        this.keyVolume_.setY(centerY - controllerHeight / 2 + bmlDispY);
        //録画時間表示用テキストの座標変換
        this.recordLength_.setX(centerX - controllerHeight + bmlDispX);
        this.recordLength_.setY(centerY - controllerHeight + bmlDispY);
    }

    /**
     * Positions the playback controller keys.
     *
     * @param width
     * @param height
     */
    private void resetKeyViewPlay(final int width, final int height) {
        // Same centre logic as resetKeyViewScreen, except that the centre is the play key and only
        // a horizontal BML shift exists.
        final int contentviewControllerNo = LTSharedPreferences.getInstance().getContentviewControllerSetting(this.context_);
        final int controllerHeight = Param.getScreenControllerKeyHeight(this.context_);
        int centerX = 0;
        int centerY = 0;
        final int controllerPadding = Param.getScreenControllerKeyPadding(this.context_);
        final int controllerR = Param.getScreenControllerKeyR(this.context_);
        final int controllerButtonMargin = this.getControllerButtonMargin();
        int navigationBarWidth = AppGeneralSetting.getInstance().getNavigationBarWidth();
        int bmlDispX = 0;
        int windowRealWidth = Param.getWindowRealWidth(this.context_);
        int windowRealHeight = Param.getWindowRealHeight(this.context_);
        if (windowRealWidth > windowRealHeight * 16 / 9 + DisplayHelper.toPx(this.context_, navigationBarWidth)) {
            Logger.d("The width is too long, then navigationBarWidth = 0");
            navigationBarWidth = 0;
        }

        // Default controller: in landscape the centre drops by 32 dp and then rises by the Jimaku
        // height. The XLarge controller's centre in landscape sits just above the seek bar, at
        // getLandscapeSeekBarViewY.
        if (!isXLargeController()) {
            centerY = height - controllerPadding - controllerHeight/2;
            if (contentviewControllerNo == 0) {
                // デフォルト(右下)
                centerX = width - controllerPadding - controllerHeight/2;
                if (Param.isLandscape(this.context_)) {
                    centerX = (int) (centerX - DisplayHelper.toPx(this.context_, controllerButtonMargin + navigationBarWidth));
                    centerY = (int) (centerY + DisplayHelper.toPx(context_, 32.0f));
                    if (AppGeneralSetting.getInstance().getEnableFullsegBml() && playRoot_.isShowingFullbmlControl) {
                        if (Param.isLandscape(this.context_)) {
                            bmlDispX = (int) DisplayHelper.toPx(context_,
                                    -Param.getDRemoteDirectionWidth(context_)
                            );
                        }
                    }
                }
            } else {
                // ひっくり返したやつ(左下)
                centerX = controllerPadding + controllerHeight/2;
                if (Param.isLandscape(this.context_)) {
                    centerX = (int) (centerX + DisplayHelper.toPx(this.context_, controllerButtonMargin));
                    centerY = (int) (centerY + DisplayHelper.toPx(context_, 32.0f));
                }
            }
            if (Param.isLandscape(this.context_)) {
                centerY = centerY - Param.getJimakuHeight(this.context_);
            }
        } else {
            if (Param.isLandscape(this.context_)) {
                centerY = getLandscapeSeekBarViewY(this.context_) - controllerPadding - controllerHeight/2;
            } else {
                centerY = height - controllerPadding - controllerHeight/2;
            }
            if (contentviewControllerNo == 0) {
                // デフォルト(右下)
                centerX = width - controllerPadding - controllerHeight/2;
                if (Param.isLandscape(this.context_)) {
                    centerX = (int) (centerX - DisplayHelper.toPx(this.context_, controllerButtonMargin + navigationBarWidth));
                }
                // In the XLarge branch the BML condition is checked in either orientation, but the
                // shift is applied only in landscape.
                if (AppGeneralSetting.getInstance().getEnableFullsegBml() && playRoot_.isShowingFullbmlControl) {
                    if (Param.isLandscape(this.context_)) {
                        bmlDispX = (int) DisplayHelper.toPx(context_,
                                -Param.getDRemoteDirectionWidth(context_)
                        );
                    }
                }
            } else {
                // ひっくり返したやつ(左下)
                centerX = controllerPadding + controllerHeight/2;
                if (Param.isLandscape(this.context_)) {
                    centerX = (int) (centerX + DisplayHelper.toPx(this.context_, controllerButtonMargin));
                }
            }
        }

        //再生、シークボタンの座標設定
        this.keyPlay_.setX(centerX - controllerHeight/2 + bmlDispX);
        this.keyPlay_.setY(centerY - controllerHeight/2);

        // The keys sit at 22.5° steps around the play key. With R = 200: a = R·sin22.5 ≈ 76.5, b =
        // R·cos22.5 ≈ 184.8 and c = R·sin45 ≈ 141.4. sign is −1 for the right-hand layout and +1
        // for the mirrored one.
        double a = Math.sin(Math.PI/8) * controllerR;
        double b = Math.sqrt(Math.pow(controllerR,  2) - Math.pow(a, 2));
        double c = controllerR * Math.sin(Math.PI / 4);
        int sign = contentviewControllerNo * 2 - 1;

        // Candidate points above the centre, each already turned into a top-left corner: straight
        // up, (±a, −b) at 67.5°, (±c, −c) at 45° and (±b, −a) at 22.5°.
        int upCenterY = centerY - controllerR - controllerHeight / 2;
        float aCenterX = (float) (centerX + sign * a - controllerHeight / 2);
        float bCenterY = (float) (centerY - b - controllerHeight / 2);
        float bCenterX = (float) (b * sign + centerX - controllerHeight / 2);
        float aCenterY = (float) (centerY - a - controllerHeight / 2);
        float cCenterX = (float) (centerX + sign * c - controllerHeight / 2);
        float cCenterY = (float) (centerY - c - controllerHeight / 2);
        // The right-hand layout runs skip-15 at the top, then ff, rew and back-5 towards
        // horizontal. The mirrored layout reverses that order, so back-5 is on top.
        if (contentviewControllerNo == 0) {
            this.keySkip15_.setY(upCenterY);
            this.keySkip15_.setX(centerX - controllerHeight/2 + bmlDispX);
            this.keyFf_.setY(bCenterY);
            this.keyFf_.setX(aCenterX + bmlDispX);
            this.keyRew_.setY(cCenterY);
            this.keyRew_.setX(cCenterX + bmlDispX);
            this.keyBack5_.setY(aCenterY);
            this.keyBack5_.setX(bCenterX + bmlDispX);

        } else {
            this.keySkip15_.setY(aCenterY);
            this.keySkip15_.setX(bCenterX + bmlDispX);
            this.keyFf_.setY(cCenterY);
            this.keyFf_.setX(cCenterX + bmlDispX);
            this.keyRew_.setY(bCenterY);
            this.keyRew_.setX(aCenterX + bmlDispX);
            this.keyBack5_.setY(upCenterY);
            this.keyBack5_.setX(centerX - controllerHeight / 2 + bmlDispX);
        }

        // The volume key is level with the play key, controllerR to the inner side, as in the live
        // layout.
        this.keyVolume_.setX(centerX + sign * controllerR - controllerHeight / 2 + bmlDispX);
        this.keyVolume_.setY(centerY - controllerHeight / 2);


        // The seek bar is laid out again once the keys have moved.
        this.updateSeekBarViewLayout();
    }

    /**
     * Adjusts only the background's y for immersive mode; resetBgImage sets the image, the params
     * and both coordinates.
     */
    public void updateBgImage(boolean isImmersiveMode) {
        if (isXLargeController()) {
            updateBgImageForXlarge(isImmersiveMode);
        } else {
            updateBgImageForDefault(isImmersiveMode);
        }
    }

    private void updateBgImageForDefault(boolean isImmersiveMode) {
        android.widget.ImageView backGround = (android.widget.ImageView) this.getRootView().findViewById(R.id.screen_controller_background);
        if (backGround == null) {
            return;
        }

        // In portrait the background stays where resetBgImage put it.
        if (!Param.isLandscape(this.context_)) {
            return;
        }

        // LiveActivity
        if (this.activityIndex_ == 0) {
            // Live screen: in immersive mode the background meets the bottom of the real window
            // when immersive mode is supported, otherwise the bottom of the window. Outside
            // immersive mode it is lifted by the ten-key height.
            if (isImmersiveMode) {
                backGround.setY(
                        Param.isSupportedImmersiveMode()
                                ? Param.getWindowRealHeight(context_) - backGround.getHeight()
                                : Param.getWindowHeight(context_) - backGround.getHeight()
                );
            } else {
                backGround.setY(
                        Param.getWindowHeight(this.context_) - backGround.getHeight()
                                - DisplayHelper.toPx(context_, Param.getDRemoteTenkeyHeight(context_))
                );
            }
        // PlayActivity
        } else {
            // Playback: y starts at the screen height minus the image height, minus the Jimaku
            // height, plus 32 dp, matching the key centre shift in resetKeyViewPlay. Immersive
            // mode adds the ten-key height and non-immersive mode subtracts it.
            int bgYdefault = Param.getScreenHeight(this.context_) - backGround.getHeight();
            if (isImmersiveMode) {
                backGround.setY(
                        bgYdefault - Param.getJimakuHeight(this.context_) + DisplayHelper.toPx(this.context_, 32.0f)
                        + DisplayHelper.toPx(this.context_, Param.getDRemoteTenkeyHeight(context_))
                );
            } else {
                backGround.setY(
                        bgYdefault - Param.getJimakuHeight(this.context_) + DisplayHelper.toPx(this.context_, 32.0f)
                        - DisplayHelper.toPx(this.context_, Param.getDRemoteTenkeyHeight(context_))
                );
            }
        }
    }

    /**
     * The XLarge variant adjusts only the live screen; the playback background keeps the y set by
     * resetBgImageForXlarge.
     */
    private void updateBgImageForXlarge(boolean isImmersiveMode) {
        android.widget.ImageView backGround = (android.widget.ImageView) this.getRootView().findViewById(R.id.screen_controller_background);
        if (backGround == null) {
            return;
        }

        if (!Param.isLandscape(this.context_)) {
            return;
        }

        // LiveActivity
        if (this.activityIndex_ == 0) {
            if (isImmersiveMode) {
                backGround.setY(
                        Param.isSupportedImmersiveMode()
                                ? Param.getWindowRealHeight(context_) - backGround.getHeight()
                                : Param.getWindowHeight(context_) - backGround.getHeight()
                );
            } else {
                backGround.setY(
                        Param.getWindowHeight(this.context_) - backGround.getHeight()
                        - DisplayHelper.toPx(context_, Param.getDRemoteTenkeyHeight(context_))
                );
            }
        }
    }

    /**
     * Picks the variant by controller size, as updateBgImage does.
     */
    public void resetBgImage() {
        if (isXLargeController()) {
            resetBgImageForXlarge();
        } else {
            resetBgImageForDefault();
        }
    }

    /**
     * Returns the shared default params when no radius is configured, below API 24, or when there
     * is no context. Otherwise it returns a square sized for the configured radius.
     */
    private FrameLayout.LayoutParams getControllerLayoutParamsInPortraitScreen(final Context context, boolean left) {
        int radius = AppGeneralSetting.getInstance().getControllerRadiusInPortraitScreen();

        boolean defaultParam = true;
        if (radius == 0) {
            defaultParam = true;
        } else {
            if (Build.VERSION.SDK_INT>=24) {
                if (context==null) {
                    Logger.w("context == null");
                } else {
                    defaultParam = false;
                }
            }
        }

        if (defaultParam) {
            if (left) {
                return PARAM_WC_WC_LEFT;
            } else {
                return PARAM_WC_WC_RIGHT;
            }
        }

        // Display with specified radius
        Resources res = context.getResources();
        // getDimension returns px, so size divided by oldRadius is a plain ratio, and scaling the
        // configured radius by it gives dp, which are then turned into px. For example, size 300
        // px, radius resource 150 px and configured radius 100 give 100 × 300 / 150 = 200 dp.
        float size = res.getDimension(R.dimen.controller_size);
        float oldRadius = res.getDimension(R.dimen.controller_radius);
        // Radius to px
        int width = (int)DisplayHelper.toPx(context, radius * size / oldRadius);

        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                width, width
        );
        // Gravity pins the square to the bottom corner on the controller's side.
        if (left) {
            param.gravity = Gravity.LEFT | Gravity.BOTTOM;
        } else {
            param.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        }
        return param;
    }

    /**
     * Positions here use the background's current width and height, so they are only right after
     * the image has been measured.
     */
    private void resetBgImageForDefault() {
        android.widget.ImageView backGround = (android.widget.ImageView) this.getRootView().findViewById(R.id.screen_controller_background);
        if (backGround == null) {
            return;
        }
        int navigationBarWidth = AppGeneralSetting.getInstance().getNavigationBarWidth();
        final int contentviewControllerNo = LTSharedPreferences.getInstance().getContentviewControllerSetting(this.context_);
        // Despite the name this holds the bar width in px.
        int navigationBarWidthDp = (int) DisplayHelper.toPx(this.context_, navigationBarWidth);
        int windowRealWidth = Param.getWindowRealWidth(this.context_);
        int windowRealHeight = Param.getWindowRealHeight(this.context_);
        // Same wide-display test as in the key layouts, here with the bar width already in px.
        if (windowRealWidth > windowRealHeight * 16 / 9 + navigationBarWidthDp) {
            Logger.d("The width is too long, then navigationBarWidth = 0");
            navigationBarWidthDp = 0;
        }
        if (Param.isLandscape(this.context_)) {
            // Landscape, right-hand: the image follows the recording setting on the live screen,
            // and x is the right edge minus the navigation bar. While the full-seg BML control is
            // showing, the background moves left by the direction width and up by the ten-key
            // height, as the keys do.
            if (contentviewControllerNo == 0) {
                backGround.setLayoutParams(PARAM_WC_WC_RIGHT);
                if (this.activityIndex_ == 0) {
                    if (AppGeneralSetting.getInstance().getEnableRecording()) {
                        backGround.setImageResource(R.drawable.bg_btn_rec_landscape);
                    } else {
                        backGround.setImageResource(R.drawable.bg_btn_no_rec_landscape);
                    }
                    int x = Param.getScreenWidth(this.context_) - backGround.getWidth() - navigationBarWidthDp + 0;
                    if (screenRoot_.isShowingFullbmlControl) {
                        backGround.setX(x - DisplayHelper.toPx(this.context_, Param.getDRemoteDirectionWidth(context_)));
                        int bgY;
                        if (Param.isSupportedImmersiveMode()) {
                            bgY = (windowRealHeight - backGround.getHeight());
                        } else {
                            bgY = (Param.getWindowHeight(this.context_) - backGround.getHeight());
                        }
                        backGround.setY(
                                bgY - DisplayHelper.toPx(this.context_, Param.getDRemoteTenkeyHeight(context_))
                        );
                    } else {
                        int bgY = (Param.getWindowHeight(this.context_) - backGround.getHeight());
                        backGround.setX(x);
                        backGround.setY(bgY);
                    }
                } else {
                    backGround.setImageResource(R.drawable.bg_btn_rec_landscape);
                    int x = Param.getScreenWidth(this.context_) - backGround.getWidth() - navigationBarWidthDp;
                    int bgYdefault = Param.getScreenHeight(this.context_) - backGround.getHeight();
                    // Playback background: same right edge; y uses the screen height, the Jimaku
                    // height and 32 dp, as in updateBgImageForDefault.
                    if (this.playRoot_.isShowingFullbmlControl) {
                        backGround.setX(x - DisplayHelper.toPx(this.context_, Param.getDRemoteDirectionWidth(context_)));
                    } else {
                        backGround.setX(x);
                    }
                    backGround.setY(
                            bgYdefault
                            - Param.getJimakuHeight(this.context_)
                            + DisplayHelper.toPx(this.context_, 32.0f)
                    );
                }
            } else {
                // The mirrored landscape layout pins the image at x 0, and the BML control only
                // moves it up.
                backGround.setLayoutParams(PARAM_WC_WC_LEFT);
                if (this.activityIndex_ == 0) {
                    if (AppGeneralSetting.getInstance().getEnableRecording()) {
                        backGround.setImageResource(R.drawable.bg_btn_rec_landscape_rev);
                    } else {
                        backGround.setImageResource(R.drawable.bg_btn_no_rec_landscape_rev);
                    }
                    backGround.setX(0);
                    if (screenRoot_.isShowingFullbmlControl) {
                        int bgY;
                        if (Param.isSupportedImmersiveMode()) {
                            bgY = (windowRealHeight - backGround.getHeight());
                        } else {
                            bgY = (Param.getWindowHeight(this.context_) - backGround.getHeight());
                        }
                        backGround.setY(
                                bgY
                                - DisplayHelper.toPx(this.context_, Param.getDRemoteTenkeyHeight(context_))
                        );
                    } else {
                        int bgYdefault = (Param.getWindowHeight(this.context_) - backGround.getHeight());
                        backGround.setY(bgYdefault);
                    }
                } else {
                    backGround.setImageResource(R.drawable.bg_btn_rec_landscape_rev);
                    int bgYdefault = Param.getScreenHeight(this.context_) - backGround.getHeight();
                    backGround.setX(0);
                    backGround.setY(
                            bgYdefault
                            - Param.getJimakuHeight(this.context_)
                            + DisplayHelper.toPx(this.context_, 32.0f)
                    );
                }
            }
        } else {
            // Portrait: the live screen takes its bottom edge from CustomUtility.getScreenHeight
            // and playback from Param.getScreenHeight. The size comes from
            // getControllerLayoutParamsInPortraitScreen.
            if (contentviewControllerNo == 0) {
                // デフォルト(右下)
                int screenHeight;
                if (this.activityIndex_ == 0) {
                    if (AppGeneralSetting.getInstance().getEnableRecording()) {
                        backGround.setImageResource(R.drawable.bg_btn_rec);
                    } else {
                        backGround.setImageResource(R.drawable.bg_btn_no_rec);
                    }
                    screenHeight = CustomUtility.getScreenHeight(this.context_);
                } else {
                    backGround.setImageResource(R.drawable.bg_btn_rec);
                    screenHeight = Param.getScreenHeight(this.context_);
                }
                //幅を合わせる
                backGround.setLayoutParams(getControllerLayoutParamsInPortraitScreen(this.context_, false));
                // 座標変更
                backGround.setX(Param.getScreenWidth(this.context_) - backGround.getWidth());
                backGround.setY(screenHeight - backGround.getHeight());
            } else {
                // ひっくり返したやつ(左下)
                int screenHeight;
                if (this.activityIndex_ == 0) {
                    if (AppGeneralSetting.getInstance().getEnableRecording()) {
                        backGround.setImageResource(R.drawable.bg_btn_rec_rev);
                    } else {
                        backGround.setImageResource(R.drawable.bg_btn_no_rec_rev);
                    }
                    screenHeight = CustomUtility.getScreenHeight(this.context_);
                } else {
                    backGround.setImageResource(R.drawable.bg_btn_rec_rev);
                    screenHeight = Param.getScreenHeight(this.context_);
                }
                //幅を合わせる
                backGround.setLayoutParams(getControllerLayoutParamsInPortraitScreen(this.context_, true));
                //座標変更
                backGround.setX(0);
                backGround.setY(screenHeight - backGround.getHeight());
            }
        }
    }

    /**
     * The XLarge variant takes fixed sizes from Param instead of the image's measured size, so it
     * does not depend on an earlier layout pass.
     */
    private void resetBgImageForXlarge() {
        android.widget.ImageView backGround = (android.widget.ImageView) this.getRootView().findViewById(R.id.screen_controller_background);
        if (backGround == null) {
            return;
        }
        int navigationBarWidth = AppGeneralSetting.getInstance().getNavigationBarWidth();
        final int contentviewControllerNo = LTSharedPreferences.getInstance().getContentviewControllerSetting(this.context_);
        int navigationBarWidthDp = (int) DisplayHelper.toPx(this.context_, navigationBarWidth);
        int windowRealWidth = Param.getWindowRealWidth(this.context_);
        int windowRealHeight = Param.getWindowRealHeight(this.context_);
        if (windowRealWidth > windowRealHeight * 16 / 9 + navigationBarWidthDp) {
            Logger.d("The width is too long, then navigationBarWidth = 0");
            navigationBarWidthDp = 0;
        }
        if (Param.isLandscape(this.context_)) {
            if (contentviewControllerNo == 0) {
                Point size = Param.getLandScreenControllerSize(this.context_);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size.x, size.y);
                if (this.activityIndex_ == 0) {
                    // LTScreenActivity
                    params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    backGround.setLayoutParams(params);
                    if (AppGeneralSetting.getInstance().getEnableRecording()) {
                        backGround.setImageResource(R.drawable.bg_btn_rec_landscape);
                    } else {
                        backGround.setImageResource(R.drawable.bg_btn_no_rec_landscape);
                    }
                    int x = Param.getScreenWidth(this.context_) - size.x - navigationBarWidthDp;
                    if (screenRoot_.isShowingFullbmlControl) {
                        backGround.setX(x - DisplayHelper.toPx(this.context_, Param.getDRemoteDirectionWidth(context_)));
                        int bgY;
                        if (Param.isSupportedImmersiveMode()) {
                            bgY = (windowRealHeight - size.y);
                        } else {
                            bgY = (Param.getWindowHeight(this.context_) - size.y);
                        }
                        backGround.setY(bgY - DisplayHelper.toPx(this.context_, Param.getDRemoteTenkeyHeight(context_)));
                    } else {
                        int bgY = (Param.getWindowHeight(this.context_) - size.y);
                        backGround.setX(x);
                        backGround.setY(bgY);
                    }
                } else {
                    // PlayActivity(XLarge)
                    params.gravity = Gravity.RIGHT;
                    backGround.setLayoutParams(params);
                    backGround.setImageResource(R.drawable.bg_btn_rec_landscape);
                    int x = Param.getScreenWidth(this.context_) - size.x - navigationBarWidthDp;
                    int bgYdefault = getLandscapeSeekBarViewY(this.context_) - size.y;
                    if (this.playRoot_.isShowingFullbmlControl) {
                        backGround.setX(x - DisplayHelper.toPx(this.context_, Param.getDRemoteDirectionWidth(context_)));
                    } else {
                        backGround.setX(x);
                    }
                    backGround.setY(bgYdefault);
                }
            } else {
                Point size = Param.getLandScreenControllerSize(this.context_);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size.x, size.y);
                if (this.activityIndex_ == 0) {
                    params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                    backGround.setLayoutParams(params);
                    if (AppGeneralSetting.getInstance().getEnableRecording()) {
                        backGround.setImageResource(R.drawable.bg_btn_rec_landscape_rev);
                    } else {
                        backGround.setImageResource(R.drawable.bg_btn_no_rec_landscape_rev);
                    }
                    backGround.setX(0);
                    if (screenRoot_.isShowingFullbmlControl) {
                        int bgY;
                        if (Param.isSupportedImmersiveMode()) {
                            bgY = (windowRealHeight - size.y);
                        } else {
                            bgY = (Param.getWindowHeight(this.context_) - size.y);
                        }
                        backGround.setY(bgY - DisplayHelper.toPx(this.context_, Param.getDRemoteTenkeyHeight(context_)));
                    } else {
                        int bgYdefault = (Param.getWindowHeight(this.context_) - size.y);
                        backGround.setY(bgYdefault);
                    }
                } else {
                    // PlayActivity(XLarge)
                    params.gravity = Gravity.LEFT;
                    backGround.setLayoutParams(params);
                    backGround.setImageResource(R.drawable.bg_btn_rec_landscape_rev);
                    int bgYdefault = getLandscapeSeekBarViewY(this.context_) - size.y;
                    backGround.setX(0);
                    backGround.setY(bgYdefault);
                }
            }
        } else {
            // Portrait XLarge uses the portrait controller size, with bottom gravity on the
            // controller's side.
            if (contentviewControllerNo == 0) {
                // デフォルト(右下)
                Point size = Param.getPortScreenControllerSize(this.context_);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size.x, size.y);
                params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                int screenHeight;
                if (this.activityIndex_ == 0) {
                    if (AppGeneralSetting.getInstance().getEnableRecording()) {
                        backGround.setImageResource(R.drawable.bg_btn_rec);
                    } else {
                        backGround.setImageResource(R.drawable.bg_btn_no_rec);
                    }
                    screenHeight = CustomUtility.getScreenHeight(this.context_);
                } else {
                    backGround.setImageResource(R.drawable.bg_btn_rec);
                    screenHeight = Param.getScreenHeight(this.context_);
                }
                //幅を合わせる
                backGround.setLayoutParams(params);
                // 座標変更
                backGround.setX(Param.getScreenWidth(this.context_) - size.x);
                backGround.setY(screenHeight - size.y);
            } else {
                // ひっくり返したやつ(左下)
                Point size = Param.getPortScreenControllerSize(this.context_);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size.x, size.y);
                params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                int screenHeight;
                if (this.activityIndex_ == 0) {
                    if (AppGeneralSetting.getInstance().getEnableRecording()) {
                        backGround.setImageResource(R.drawable.bg_btn_rec_rev);
                    } else {
                        backGround.setImageResource(R.drawable.bg_btn_no_rec_rev);
                    }
                    screenHeight = CustomUtility.getScreenHeight(this.context_);
                } else {
                    backGround.setImageResource(R.drawable.bg_btn_rec_rev);
                    screenHeight = Param.getScreenHeight(this.context_);
                }
                //幅を合わせる
                backGround.setLayoutParams(params);
                //座標変更
                backGround.setX(0);
                backGround.setY(screenHeight - size.y);
            }
        }
    }

    /**
     * super.hide runs first. The background is then found through the root of keyVolume_'s
     * grandparent, a path that exists in both key sets.
     */
    @Override
    public void hide() {
        super.hide();

        final android.widget.ImageView backGround = (android.widget.ImageView) ((FrameLayout) this.keyVolume_.getParent().getParent()).getRootView().findViewById(R.id.screen_controller_background);
        backGround.setVisibility(android.widget.ImageView.INVISIBLE);

        // Only the key set that matches this instance's activity index is hidden, because the
        // other set's fields are null.
        switch (this.activityIndex_) {
            case 0:
                this.keySwitchSeg_.setVisibility(View.INVISIBLE);
                this.keyChUp_.setVisibility(View.INVISIBLE);
                this.keyChDown_.setVisibility(View.INVISIBLE);
                this.keyVolume_.setVisibility(View.INVISIBLE);
                this.keyRecord_.setVisibility(View.INVISIBLE);
                this.recordLength_.setVisibility(View.INVISIBLE);
                break;
            case 1:
                this.keyPlay_.setVisibility(View.INVISIBLE);
                this.keySkip15_.setVisibility(View.INVISIBLE);
                this.keyFf_.setVisibility(View.INVISIBLE);
                this.keyRew_.setVisibility(View.INVISIBLE);
                this.keyBack5_.setVisibility(View.INVISIBLE);
                this.keyVolume_.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Icons are redrawn here only when the keys are being disabled.
     */
    private void enableAllPlayKey (final boolean enable) {
         this.keyPlay_.setEnabled(enable);
         this.keySkip15_.setEnabled(enable);
         this.keyFf_.setEnabled(enable);
         this.keyRew_.setEnabled(enable);
         this.keyBack5_.setEnabled(enable);
         if(!enable) {
             updateKeyIcon();
         }
    }

    @Override
    public void show() {
        super.show();

        final android.widget.ImageView backGround = (android.widget.ImageView) ((FrameLayout) this.keyVolume_.getParent().getParent()).getRootView().findViewById(R.id.screen_controller_background);
        // The background is repositioned before it becomes visible, so orientation or setting
        // changes made while it was hidden take effect.
        this.resetBgImage();
        backGround.setVisibility(android.widget.ImageView.VISIBLE);

        switch (this.activityIndex_) {
            case 0:
                // Images are redrawn from the current state each time the keys reappear, and the
                // record-length text shows only while RECORDING.
                this.keyRecord_.changeRecordKeyImage(State.getState());
                this.keySwitchSeg_.setVisibility(View.VISIBLE);
                this.keyChUp_.setVisibility(View.VISIBLE);
                this.keyChDown_.setVisibility(View.VISIBLE);
                this.keyVolume_.setVisibility(View.VISIBLE);
                this.keyRecord_.setVisibility(View.VISIBLE);
                this.keyChUp_.changeChUpKeyImage(State.getState());
                this.keyChDown_.changeChDownKeyImage(State.getState());

                if (State.getState() == State.RECORDING) {
                    this.recordLength_.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                this.keyPlay_.setVisibility(android.widget.ImageView.VISIBLE);
                this.keySkip15_.setVisibility(android.widget.ImageView.VISIBLE);
                this.keyFf_.setVisibility(android.widget.ImageView.VISIBLE);
                this.keyRew_.setVisibility(android.widget.ImageView.VISIBLE);
                this.keyBack5_.setVisibility(android.widget.ImageView.VISIBLE);
                this.keyVolume_.setVisibility(android.widget.ImageView.VISIBLE);
                break;
        }
    }

    @Override
    public void screenRightFlick() {
        // While recording, a flick still goes on to the base class after the toast. Only the live
        // screen then opens channel selection.
        if ((State.getState() == State.RECORDING) || (State.getState() == State.STARTING_RECORD) || (State.getState() == State.STOPPING_RECORD)) {
            Toaster.showShort(this.context_, this.getResources().getString(R.string.recording_keep_recording_cannot_give_priority_gguide));
        }
        super.screenRightFlick();
        if (this.activityIndex_ == 0) {
            // 選局画面表示
            this.showSelectChannel();
        }
    }

    @Override
    public void screenLeftFlick() {
        if ((State.getState() == State.RECORDING) || (State.getState() == State.STARTING_RECORD) || (State.getState() == State.STOPPING_RECORD)) {
            Toaster.showShort(this.context_, this.getResources().getString(R.string.recording_keep_recording_cannot_give_priority_gguide));
        }
        super.screenLeftFlick();
        if (this.activityIndex_ == 0) {
            // 選局画面表示
            this.showSelectChannel();
        }
    }

    @Override
    public void selectNextChannel() {
        Logger.v("selectNextChannel");
        // The next station's entry at the manager's seg1 index is selected, with the manager's
        // current sub channel id. Each missing piece ends the method after a log line.
        if (!State.canSetState(State.SELECTING)) {
            Logger.v("selectNextChannel can not SetState :" + State.getState());
            return;
        }

        LTStationChannelData nextStation = LTStationChannelManager.getInstance().getNextStationData();
        if (nextStation == null) {
            Logger.v("selectNextChannel nextStation is null.");
            return;
        }
        LTChannelData nextData = nextStation.getData(LTStationChannelManager.getInstance().getSeg1Index());
        if (nextData == null) {
            Logger.v("selectNextChannel nextData is null.");
            return;
        }
        this.selectChannel(nextData.getChannelId(), LTStationChannelManager.getInstance().getSubChannelId());

        ((LTSplitBar)this.splitBar_).updateChannelList();
    }

    @Override
    public void selectProvChannel() {
        // Mirror of selectNextChannel for the previous station, without the log lines.
        if (!State.canSetState(State.SELECTING)) {
            return;
        }

        LTStationChannelData provStation = LTStationChannelManager.getInstance().getPrevStationData();
        if (provStation == null) {
            return;
        }
        LTChannelData provData = provStation.getData(LTStationChannelManager.getInstance().getSeg1Index());
        if (provData == null) {
            return;
        }
        this.selectChannel(provData.getChannelId(), LTStationChannelManager.getInstance().getSubChannelId());

        ((LTSplitBar)this.splitBar_).updateChannelList();
    }

    @Override
    public void selectRemoconChannel(final int number) {
        // Selects the station mapped to a remote number, with the same steps as selectNextChannel.
        if (!State.canSetState(State.SELECTING)) {
            Logger.v("!State.canSetState(State.SELECTING)");
            return;
        }

        LTStationChannelData remoconStation = LTStationChannelManager.getInstance().getRemoconStationData(number);
        if (remoconStation == null) {
            Logger.v("remoconStation == null");
            return;
        }
        LTChannelData remoconData = remoconStation.getData(LTStationChannelManager.getInstance().getSeg1Index());
        if (remoconData == null) {
            Logger.v("remoconData == null");
            return;
        }
        this.selectChannel(remoconData.getChannelId(), LTStationChannelManager.getInstance().getSubChannelId());

        ((LTSplitBar)this.splitBar_).updateChannelList();
    }

    public void updateSegmentText(final int segmentType) {
        // do nothing.
    }

    public void updateRemocon() {
        // do nothing.
    }

    public void updateStation() {
        // do nothing.
    }

    private void selectChannel(final String newChannelId, final String subChannelId) {
        Logger.d("ScreenControllerKeyView#selectChannel");
        Logger.d("channelId : " + newChannelId);
        Logger.d("subChannelId : " + subChannelId);
        // Temp ids are cleared and set again before sending, so the manager holds the new pair
        // while the tuner switches.
        LTStationChannelManager.getInstance().clearTempChannelId();

        LTStationChannelManager.getInstance().setTempChannelId(newChannelId, subChannelId);
        // Without a sub channel id the single-id message is sent.
        if (!StringUtility.isNullOrWhiteSpace(subChannelId)) {
            TunerServiceMessage.sendSelectChannel((Activity) this.context_, newChannelId, subChannelId);
        } else {
            TunerServiceMessage.sendSelectChannel((Activity) this.context_, newChannelId);
        }
        // The old program info is dropped at once. The record key checks this info and refuses
        // until new info arrives.
        LTCurrentProgramManager.getInstance().clearCurrentProgramInfo();
        // In one-seg the BML curtain covers the area during the switch, and the receiving
        // animation starts in either segment.
        if (State.getSegmentState() == State.ONESEG) {
            ((LTSplitBar) this.splitBar_).setBmlCurtainVisibility(View.VISIBLE);
        }
        ((LTSplitBar) this.splitBar_).startOneSegBmlAndBlackBackgroundOfReceiving();
    }

    /**
     * @param direction int
     */
    public void startChannelSearch(final int direction) {
        // Finds a numeric starting channel, stops reception, saves the current ids, opens the
        // dialog and sends the start message, then enters SEARCHING and hides the keys. A missing
        // or non-numeric channel ends the method before anything changes.
        String channelNumber;

        LTChannelData channelData = LTStationChannelManager.getInstance().getCurrentChannelData();
        if (channelData != null) {
            channelNumber = channelData.getChannelNumber();
            Logger.v("startChannelSearch : currentChannelData is exist.");
        } else {
            // Without current channel data it falls back to the last one-seg temp id, then to the
            // full-seg one. When loading the data fails, the number is derived from the id itself.
            Logger.v("startChannelSearch : currentChannelData is null.");
            channelData = new LTChannelData(this.screenRoot_);
            String lastChannelId = LTStationChannelManager.getInstance().getTempOnesegChannelId();
            if (StringUtility.isNullOrWhiteSpace(lastChannelId)) {
                lastChannelId = LTStationChannelManager.getInstance().getTempFullsegChannelId();
            }
            if (StringUtility.isNullOrWhiteSpace(lastChannelId)) {
                Logger.v("startChannelSearch : lastChannelId is null.");
                return;
            }
            if (channelData.setChannelData(lastChannelId, true)) {
                channelNumber = channelData.getChannelNumber();
            } else {
                channelNumber = LTStationChannelManager.getChannelNumberFromChannelId(lastChannelId);
            }
        }

        if (!StringUtility.isNumeric(channelNumber)) {
            return;
        }

        // For example, "27" stays 27, while "5" becomes 52 for direction 0 and 13 for direction 1.
        this.currentNumber_ = this.getCurrentNumber(channelNumber, direction);
        // The flag is read from the one-seg temp id before the temp ids are cleared below.
        this.currentNumberIsOnlyOnseg_ = TunerServiceMessage.isOnesegOnlyChannel(LTStationChannelManager.getInstance().getTempOnesegChannelId());
        LTReceptionNotificationUtility.stopReceive(true);

        // The program list and the station data are cleared, so the split bar shows no stale
        // channel during the search.
        LTSplitBar slidBar = (LTSplitBar) this.getRootView().findViewById(R.id.slidbar);
        slidBar.clearProgramList();
        LTStationChannelManager.getInstance().clearCurrentStationData();
        slidBar.updateChannelList();

        // The ids are saved before clearTempChannelId runs, and cancelChannelSearch restores from
        // them.
        if (State.getSegmentState() == State.ONESEG) {
            this.currentChannelId_ = LTStationChannelManager.getInstance().getTempOnesegChannelId();
            this.currentSubChannelId_ = LTStationChannelManager.getInstance().getTempFullsegChannelId();
        } else {
            this.currentChannelId_ = LTStationChannelManager.getInstance().getTempFullsegChannelId();
            this.currentSubChannelId_ = LTStationChannelManager.getInstance().getTempOnesegChannelId();
        }
        LTStationChannelManager.getInstance().clearTempChannelId();
        LTReceptionNotificationUtility.stopReceive(true);

        this.startSearchNumber_ = this.currentNumber_;
        this.currentSearchNumber_ = this.currentNumber_;

        // Tagged "StationTV", the tag that showSegmentChangeDialog checks, so the segment dialog
        // cannot open during a search.
        this.channelSearchDialog_ = new ChannelSearchDialog();
        this.channelSearchDialog_.show(((Activity) this.context_).getFragmentManager(), "StationTV");

        boolean desiredSegmentTypeIsOnseg = false;
        boolean isAutoSegmentChangeEnable = false;

        if (State.getSegmentState() == State.ONESEG) {
            desiredSegmentTypeIsOnseg = true;
        }
        // Segment type setting 0 lets the search change segment automatically. Both flags go out
        // as 1 or 0.
        if (LTSharedPreferences.getInstance().getSegmentTypeSetting(context_) == 0) {
            isAutoSegmentChangeEnable = true;
        }

        TunerServiceMessage.sendStartChannelSearch((Activity)this.context_, direction,
                this.currentSearchNumber_, desiredSegmentTypeIsOnseg ? 1 : 0, isAutoSegmentChangeEnable ? 1 : 0);
        ((LTScreenActivity) this.screenRoot_).clearActionBarCustomView();
        this.direction_ = direction;

        // SEARCHING is set after the start message, and continueChannelSearch sets it again on
        // each progress report.
        State.setState(State.SEARCHING);
        this.screenRoot_.hideScreenCurtainSelectChannel();
        this.screenRoot_.hideScreenCurtainBlack();
        this.screenRoot_.hideScreenARIBErrorAndFlagOff();
        State.setBmlState(State.BML_CONNECT);
        if (State.getSegmentState() == State.ONESEG) {
            LTSplitBar splitBarForOnesegBml = (LTSplitBar) this.screenRoot_.findViewById(R.id.slidbar);
            splitBarForOnesegBml.setBmlCurtainVisibility(View.VISIBLE);
            splitBarForOnesegBml.startOneSegBmlAndBlackBackgroundOfReceiving();
        }
        if (this.screenRoot_ != null) {
            this.screenRoot_.resetScale(true);
        }
        Param.resetFullsegScreenRect();

        // The keys are hidden as in screenTap: directly in portrait, and through the change-screen
        // listener in landscape.
        if (!Param.isLandscape(this.context_)) {
            if (this.isKeyViewVisible()) {
                this.hide();
                this.splitBar_.setHarfPosition(false);
            }
        }else {
            if (this.isKeyViewVisible()) {
                this.changeScreenListener_.onChangeScreenListener(1);
            }
        }
    }

    public void continueChannelSearch(final int number) {
        State.setState(State.SEARCHING);
        this.currentSearchNumber_ = number;
        if (this.channelSearchDialog_ != null && this.channelSearchDialog_.getDialog() != null) {
            final TextView numberText = (TextView) this.channelSearchDialog_.getDialog().findViewById(R.id.channel_search_text);
            // Numbers below 100 print as they are, and from 100 on, the value minus 100 prints
            // with a C prefix. For example, 27 prints as "27ch" and 113 as "C13ch".
            if (this.currentSearchNumber_ < 100) {
                numberText.setText(this.currentSearchNumber_ + "ch");
            } else {
                int indexCh = this.currentSearchNumber_ - 100;
                numberText.setText("C" + indexCh + "ch");
            }
        }
    }

    /**
     * Parses the channel text and clamps it into the search range by direction; returns -1 when
     * parsing fails.
     */
    private int getCurrentNumber(final String currentNumberStr, final int direction) {
        int searchNumber;
        try {
            searchNumber = Integer.parseInt(currentNumberStr);
        } catch (Exception e) {
            return -1;
        }
        if (searchNumber < CHANNEL_SEARCH_CH_MIN || searchNumber > CHANNEL_SEARCH_CH_MAX) {
            if (direction == 0) {
                searchNumber = CHANNEL_SEARCH_CH_MAX;
            } else {
                searchNumber = CHANNEL_SEARCH_CH_MIN;
            }
        }
        return searchNumber;
    }

    public int getSearchingNumber() {
        return this.currentNumber_;
    }

    public void setSearchingNumber(final int number) {
        this.currentNumber_ = number;
        this.currentNumberIsOnlyOnseg_ = false;
    }

    /**
     * isSend is false, so no stop message goes out, but the saved channel is reselected and the
     * state returns to VIEWING before the toast.
     */
    public void notFoundChannel() {
        this.cancelChannelSearch(true, false);
        Toaster.showLong(this.context_, this.getResources().getString(R.string.toast_inf_not_detect_channel));
    }

    /**
     * @param number      int
     * @param isAuto      boolean
     * @param isOnlyOnseg boolean
     */
    public void foundChannel(final int number, final boolean isAuto, final boolean isOnlyOnseg) {
        Logger.d("LTScreenControllerKeyView ChannelSearch result : " + number + "ch");
        try {
            // dismiss can throw IllegalStateException after the activity has saved its state; the
            // exception is caught and only logged.
            if (this.channelSearchDialog_ != null) {
                this.channelSearchDialog_.dismiss();
            }
            this.channelSearchDialog_ = null;
        } catch (final IllegalStateException e) {
            Logger.d("failed to dismiss");
        }

        this.currentNumber_ = number;
        this.currentNumberIsOnlyOnseg_ = isOnlyOnseg;

        // A non-automatic hit flips the segment: one-seg becomes full-seg and the reverse. State
        // and AutoSegmentState are updated, and the change is sent with the stored segment
        // setting.
        if (isAuto == false) {
            int setting = LTSharedPreferences.getInstance().getSegmentTypeSetting((Activity) this.context_);
            SegmentState changeSetmentTo;
            if (State.getSegmentState() == State.ONESEG)	{
                changeSetmentTo = SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF;
                State.setSegmentState(State.FULLSEG);
            } else {
                changeSetmentTo = SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF;
                State.setSegmentState(State.ONESEG);
            }
            int changeSegmentState = changeSetmentTo.getValue();
            AutoSegmentState.setSegmentState(changeSegmentState);
            AutoSegmentState.setSegmentStateNative(changeSegmentState);
            TunerServiceMessage.sendSetSegmentChange((Activity)context_, changeSetmentTo, setting);
        }
        // The found channel is selected by physical number in the segment state as it stands after
        // any flip.
        TunerServiceMessage.sendSelectChannelWithPhyChNum((Activity)this.context_, this.currentNumber_, State.getSegmentState(), isOnlyOnseg);

        final LTStationChannelData currentStation = LTStationChannelManager.getInstance().getCurrentStationData();
        if (currentStation != null) {
            currentStation.setCurrent(false);
        }

        // If the number maps to a known station, the action bar shows it. Otherwise temp ids are
        // built from the number in a fixed pattern, with the order of the two ids set by the
        // segment state.
        if (LTStationChannelManager.getInstance().setCurrentStationData(this.currentNumber_)) {
            ((LTScreenActivity)this.screenRoot_).updateActionBarCustomView(null);
        } else {
            if (State.getSegmentState() == State.ONESEG) {
                LTStationChannelManager.getInstance().setTempChannelId("TS." + this.currentNumber_ + ".0000.0180", "TS." + this.currentNumber_ + ".0000.0000");
            } else {
                LTStationChannelManager.getInstance().setTempChannelId("TS." + this.currentNumber_ + ".0000.0000", "TS." + this.currentNumber_ + ".0000.0180");
            }
        }

        ((LTSplitBar) this.getRootView().findViewById(R.id.slidbar)).updateChannelList();
        // Returns to VIEWING and restarts the reception notifications that were stopped when the
        // search began.
        State.setState(State.VIEWING);

        LTReceptionNotificationUtility.startReceive((Activity)this.context_);
    }

    public void cancelChannelSearch() {
        this.cancelChannelSearch(true, true);
    }

    /**
     * isSelect returns to a channel and isSend tells the service to stop searching. In every case
     * the dialog is closed and the state set to VIEWING.
     */
    public void cancelChannelSearch(final boolean isSelect, final boolean isSend) {
        Logger.d("LTScreenControllerKeyView cancelChannelSearch");
        try {
            if (this.channelSearchDialog_ != null) {
                this.channelSearchDialog_.dismiss();
            }
            this.channelSearchDialog_ = null;
        } catch (final IllegalStateException e) {
            Logger.d("failed to dismiss");
        }


        if (isSend) {
            TunerServiceMessage.sendStopChannelSearch((Activity) this.context_);
        }
        if (isSelect) {
            // Service ids are taken from the ids saved at the start of the search. fullSegId comes
            // from currentChannelId_, which holds the id of the segment that was active then.
            int fullSegId = LTStationChannelManager.getServiceIdFromChannelId(currentChannelId_);
            int oneSegId = LTStationChannelManager.getServiceIdFromChannelId(currentSubChannelId_);
            // If the saved id is still a known station, selectChannel reselects the saved pair
            // directly.
            if (isSavedChannelIdUseableWhenChannelSearchCanceled()) {
                selectChannel(currentChannelId_, currentSubChannelId_);
                ((LTScreenActivity)screenRoot_).setPhyChSelectingServiceId(fullSegId);
            } else {
                // Otherwise the tuner gets the physical number with whichever service ids are
                // non-zero: both, the first only, the second only, or none. The temp ids are set
                // to match each case.
                if ( (fullSegId != 0) && (oneSegId != 0)){
                    TunerServiceMessage.sendSelectChannelWithPhyChNumWithSubSeg((Activity)this.context_, this.currentNumber_,
                            (short)fullSegId, State.getSegmentState(), (short)oneSegId, this.currentNumberIsOnlyOnseg_);
                    LTStationChannelManager.getInstance().setTempChannelId(currentChannelId_, currentSubChannelId_);
                    ((LTScreenActivity)screenRoot_).setPhyChSelectingServiceId(fullSegId);
                } else if (fullSegId != 0) {
                    TunerServiceMessage.sendSelectChannelWithPhyChNum((Activity)this.context_, this.currentNumber_,
                            (short)fullSegId, State.getSegmentState(), this.currentNumberIsOnlyOnseg_);
                    LTStationChannelManager.getInstance().setTempChannelId(currentChannelId_, null);
                    ((LTScreenActivity)screenRoot_).setPhyChSelectingServiceId(fullSegId);
                } else if (oneSegId != 0) {
                    TunerServiceMessage.sendSelectChannelWithPhyChNum((Activity)this.context_, this.currentNumber_,
                            (short)oneSegId, State.getSegmentState(), this.currentNumberIsOnlyOnseg_);
                    LTStationChannelManager.getInstance().setTempChannelId(currentSubChannelId_, null);
                    ((LTScreenActivity)screenRoot_).setPhyChSelectingServiceId(oneSegId);
                } else {
                    TunerServiceMessage.sendSelectChannelWithPhyChNum((Activity)this.context_, this.currentNumber_,
                            State.getSegmentState(), this.currentNumberIsOnlyOnseg_);
                }
            }
        }

        State.setState(State.VIEWING);
        LTReceptionNotificationUtility.startReceive((Activity)this.context_);
    }

    /**
     * Usable only when a saved id exists and the manager still has station data for it.
     */
    private boolean isSavedChannelIdUseableWhenChannelSearchCanceled() {
        if (currentChannelId_ == null) {
            return false;
        }
        return (LTStationChannelManager.getInstance().getStationDataAll(currentChannelId_) != null);
    }

    /**
     * The text and the millisecond value come from the same recordTime, which isRecordingStoppable
     * checks.
     */
    public void setRecordTime(final long recordTime) {
        this.recordLength_.setText(this.getFormatCount(recordTime));

        this.recordLengthInMsec_ = recordTime;
    }

    /**
     * Turns milliseconds into text. For example, 3725000 gives 3725 s, that is 1 h, 2 min and 5 s,
     * so "1:02:05"; 75000 gives "01:15", and any negative value gives "00:00".
     */
    private String getFormatCount(final long recordTime) {
        if (recordTime < 0) {
            return "00:00";
        }
        final long sec = (recordTime / 1000) ; //秒表示取得
        final long hour = (sec / (60*60)) ; //時間を取得
        final long minute = (sec / 60) % 60 ; //分を取得
        final long second = sec % 60 ; //秒を取得
        if (hour == 0){
            return String.format(TIME_FORMAT_M_S, minute, second);
        }else{
            return String.format(TIME_FORMAT_H_M_S, hour, minute , second);
        }
    }

    /**
     * Sends the start-record message. The record state is switched on first and switched off again
     * on each failure path, so callers only need to reset the controller state when this returns
     * false.
     */
    private boolean readyStartRecord(final int recordLength) {
        Logger.v("readyStartRecord");
        // Recording started
        ((LTScreenActivity)this.screenRoot_).updateRecordState(true);

        if (!BatteryInfoReceiver.BatteryInfoManager.getInstance().isBatteryOkForRecordStart()) {
            String message = this.getResources().getString(R.string.toast_info_stop_record_oneseg_error_6);
            Toaster.showShort(this.getContext(), message);
            ((LTScreenActivity)this.screenRoot_).updateRecordState(false);
            return false;
        }

        // get storage destination and channel id
        StorageType storageType = LTCurrentProgramManager.getInstance().getStorageTypeOnPreview(this.context_);
        String tableId = LTCurrentProgramManager.getInstance().getCurrentChannelTableId();
        ProgramInfo currentProgramInfo = LTCurrentProgramManager.getInstance().getCurrentProgramInfo();

        // A missing storage type, table id or program info all give the same toast.
        if (storageType == null || tableId == null || currentProgramInfo == null) {
            String message = this.getResources().getString(R.string.toast_info_stop_record_oneseg_error_3);
            Toaster.showShort(this.getContext(), message);
            ((LTScreenActivity)this.screenRoot_).updateRecordState(false);
            return false;
        }
        String programName = currentProgramInfo.GetTitle();
        // A null title fails, while an empty one is replaced with the default title label.
        if (programName == null) {
            Logger.v("current name is null");
            String message = this.getResources().getString(R.string.toast_info_stop_record_oneseg_error_3);
            Toaster.showShort(this.getContext(), message);
            ((LTScreenActivity)this.screenRoot_).updateRecordState(false);
            return false;
        } else if (programName.isEmpty()) {
            Logger.v("current name is none.");
            programName  = this.getResources().getString(R.string.label_default_title);
        }

        // Key images follow the current state, which is STARTING_RECORD when this is reached from
        // prepareStartRecord.
        this.keyRecord_.changeRecordKeyImage(State.getState()); // record key change
        this.keyChUp_.changeChUpKeyImage(State.getState());
        this.keyChDown_.changeChDownKeyImage(State.getState());
        this.keySwitchSeg_.changeSegSwitchKeyImage(State.getState());


        // The title goes through roman-numeral replacement with 40 and through unicode conversion,
        // and is then cut to 40 characters.
        String eitText = AppUtility.changeUnicodeString(AppUtility.replaceRomanNumerals(programName, 40).toString());
        if (eitText.length() > 40) {
            eitText = eitText.substring(0, 40);
        }
        // In one-seg the message carries useAutoSegment true. In full-seg it also carries whether
        // full-seg data is recorded: true unless the full-seg BML option is on, in which case the
        // preference decides.
        boolean useAutoSegment = (State.getSegmentState() == State.ONESEG);
        if (useAutoSegment) {
            TunerServiceMessage.sendStartRecord((Activity)this.context_, recordLength, storageType, tableId, eitText, useAutoSegment);
        } else {
            boolean recFullSegData = true;
            if (AppGeneralSetting.getInstance().getEnableFullsegBml()) {
                recFullSegData = LTSharedPreferences.getInstance().getRecFullsegData(context_);
            }
            TunerServiceMessage.sendStartRecord((Activity)this.context_, recordLength, storageType, tableId, eitText, useAutoSegment, recFullSegData);
        }
        LTCurrentProgramManager.getInstance().setIsManualRecording(true);
        return true;
    }

    /**
     * 録画開始の初期設定
     */
    public boolean readyStartRecord() {
        // Sets STARTING_RECORD and runs the battery and title checks, then redraws the keys and
        // refreshes the split bar lists. It sends no start message itself.
        State.setState(State.STARTING_RECORD);

        ((LTScreenActivity)this.screenRoot_).updateRecordState(true);       // Record state is on.

        if (!BatteryInfoReceiver.BatteryInfoManager.getInstance().isBatteryOkForRecordStart()) {
            String message = this.getResources().getString(R.string.toast_info_stop_record_oneseg_error_6);
            Toaster.showShort(this.getContext(), message);
            ((LTScreenActivity)this.screenRoot_).updateRecordState(false);
            return false;
        }

        // Missing program info skips the title check; only info that is present with a null title
        // fails.
        ProgramInfo programInfo = LTCurrentProgramManager.getInstance().getCurrentProgramInfo();
        if (programInfo != null) {
            String programName = programInfo.GetTitle();
            if (programName == null) {
                String message = this.getResources().getString(R.string.toast_info_stop_record_oneseg_error_3);
                Toaster.showShort(this.getContext(), message);
                ((LTScreenActivity)this.screenRoot_).updateRecordState(false);
                return false;
            }
            String programName_changeNumerals = AppUtility.replaceRomanNumerals(programName, 40).toString();
            String eitText = AppUtility.changeUnicodeString(programName_changeNumerals);
            if (eitText.length() > 40) {
                eitText = eitText.substring(0, 40);
            }
        }

        keyRecord_.changeRecordKeyImage(State.getState()); // record key change
        keyChUp_.changeChUpKeyImage(State.getState());
        keyChDown_.changeChDownKeyImage(State.getState());
        keySwitchSeg_.changeSegSwitchKeyImage(State.getState());

        LTSplitBar slidBar = (LTSplitBar) ((LTScreenActivity)this.screenRoot_).findViewById(R.id.slidbar);
        slidBar.updateChannelList();
        slidBar.updateSdProgramList();  // for recording
        return true;
    }

    /**
     * Start recording
     */
    public void startRecord(boolean isReservation, AirTunerServiceMessageList.Record.RecordStartResult result) {
        // Called with the service's result. PENDING marks the recording as pending, and
        // isRecordingStoppable then accepts a stop at any length.
        State.setState(State.RECORDING);
        State.setIsReservationRecording(isReservation);
        State.setIsRecordingPending(AirTunerServiceMessageList.Record.RecordStartResult.PENDING.equals(result));
        // Recording started
        if (this.actionBar_ != null && this.actionBar_.getCustomView() != null) {
            final android.widget.ImageView right = (android.widget.ImageView) this.actionBar_.getCustomView().findViewById(R.id.action_bar_ic_rec_image);
            if (right != null) {
                right.setVisibility(android.widget.ImageView.VISIBLE);
            }
        }
        this.updateSegmentName();
        this.keyRecord_.changeRecordKeyImage(State.getState());
        // The length text appears only when the keys are visible; show() brings it back later
        // while RECORDING.
        if (this.isKeyViewVisible()) {
            this.recordLength_.setVisibility(View.VISIBLE);
        }

        this.recordLengthInMsec_ = 0;

        // Recording Status notification.
        if (State.isRecordingStartNotify() && !isReservation && AirTunerServiceMessageList.Record.RecordStartResult.EXECUTING.equals(result)) {
            IReservationConstant.SegmentType segment = IReservationConstant.SegmentType.fromApplicationState(State.getSegmentState());
            LTStationChannelData currentStation = LTStationChannelManager.getInstance().getCurrentStationData();
            String channelName = currentStation != null ? currentStation.getStationName() : "";
            NotificationUtility.recording(
                    this.context_, IReservationConstant.RecordingType.Manual, segment, channelName
            );
        }
    }

    /**
     * 録画開始失敗時の処理
     */
    public void failureStartRecord() {
        // Returns to VIEWING, turns the record state off and restores the key images that
        // prepareStartRecord or readyStartRecord changed.
        State.setState(State.VIEWING);
        mIsManualRecording = false;
        ((LTScreenActivity)this.screenRoot_).updateRecordState(false);

        this.keyRecord_.changeRecordKeyImage(State.getState());
        //放送局切り替えキーとチャンネル変更(選局時)も表示を戻す
        this.keySwitchSeg_.changeSegSwitchKeyImage(State.getState());
        this.keyChUp_.changeChUpKeyImage(State.getState());
        this.keyChDown_.changeChDownKeyImage(State.getState());
    }


    /**
     * Ready stop the recording process
     */
    public void readyStopRecord() {

        // The stop is requested with the program id from the program manager and the current
        // segment; stopRecord handles the result.
        State.setState(State.STOPPING_RECORD);
        mIsManualRecording = false;

        this.keyRecord_.changeRecordKeyImage(State.getState());
        if (this.isKeyViewVisible()) {
            this.recordLength_.setVisibility(View.INVISIBLE);
        }

        // stop recording
        SdRecordEndInfo sdInfo = LTCurrentProgramManager.getInstance().getSdRecordEndInfo();
        int programNo = LTCurrentProgramManager.getInstance().getRecordProgramId();
        // get storage type for this program
        StorageType storageType = LTCurrentProgramManager.getInstance().getStorageType(this.context_);
        boolean isOneseg = (State.getSegmentState() == State.ONESEG);
        TunerServiceMessage.sendStopRecord((Activity)this.context_, programNo, isOneseg);
    }

    /**
     * 録画停止
     */
    public void stopRecord(boolean success, AirTunerServiceMessageList.Record.RecordStopResult result) {
        // Runs on the stop result. A failure posts a stopped notification built from the result,
        // and any open stop confirmation is closed.
        State.toRecordingStopping();
        ((LTScreenActivity)this.screenRoot_).updateRecordState(false);      // recording mode off

        if (!success) {
            IReservationConstant.FailState failState = IReservationConstant.FailState.valueOf(result);
            IReservationConstant.SegmentType segment = IReservationConstant.SegmentType.fromApplicationState(State.getSegmentState());
            NotificationUtility.recordingStopped(
                    this.context_, IReservationConstant.RecordingType.Manual, failState, segment
            );
        }

        if (this.stopRecordDlg != null) {
            this.stopRecordDlg.dismiss();   // stopping the recording dialog
            this.stopRecordDlg = null;
        }

        if (this.actionBar_ != null && this.actionBar_.getCustomView() != null) {
            final android.widget.ImageView right = (android.widget.ImageView) this.actionBar_.getCustomView().findViewById(R.id.action_bar_ic_rec_image);
            right.setVisibility(android.widget.ImageView.GONE);
        }

        this.updateSegmentName();

        this.keyRecord_.changeRecordKeyImage(State.getState());

        this.keySwitchSeg_.changeSegSwitchKeyImage(State.getState());
        this.keyChUp_.changeChUpKeyImage(State.getState());
        this.keyChDown_.changeChDownKeyImage(State.getState());

        // The length is reset so that a later isRecordingStoppable does not see the previous
        // recording's time.
        this.recordLengthInMsec_ = 0;
    }

    /**
     * Set when readyStartStreaming is called while streaming is disabled, and cleared by the next
     * call that sends.
     */
    private boolean isPendingStartStreaming = false;
    public boolean isPendingStartStreaming() {
        return isPendingStartStreaming;
    }

    public void readyStartStreaming(LTSdProgramData data) {
        readyStartStreaming(data, false, resumeMsecOf(data));
    }

    /**
     * Resume point in ms from the given program, otherwise from the current one, otherwise 0. The
     * long value is cast to int.
     */
    private int resumeMsecOf(LTSdProgramData data) {
        LTSdProgramData target = data != null ? data : this.getData();
        return target != null ? (int) target.getResumeMsec() : 0;
    }
    public void readyStartStreaming(LTSdProgramData data, int seekPosition) {
        readyStartStreaming(data, false, seekPosition);
    }

    public void readyStartStreaming(LTSdProgramData data, boolean checkOnly) {
        readyStartStreaming(data, checkOnly, resumeMsecOf(data));
    }

    private LTSdProgramData lastSelectedStreamData = null;

    /**
     * Main entry. The program given, or else the one already set, is remembered for playFromTop;
     * with no program at all nothing happens.
     */
    public void readyStartStreaming(LTSdProgramData data, boolean checkOnly, int seekPosition) {
        if (data != null) {
            this.setData(data);
        }
        if (this.getData() == null) {
            return;
        }
        this.lastSelectedStreamData = this.getData();

        this.actionBar_.setTitle(this.getData().getTitle());
        // While streaming is disabled, the request is parked: the state becomes FINISHED_PLAY, the
        // pending flag is set and nothing is sent.
        if (!enableStartStreaming_) {
            State.setState(State.FINISHED_PLAY);
            isPendingStartStreaming = true;
            return;
        }
        isPendingStartStreaming = false; // reset
        CustomUtility.setVideoDecodeMode((Activity) this.context_);
        ((LTPlayActivity) this.playRoot_).hideStatusOfContent();

        int programNo = this.getData().getProgramNo();
        // Storage type 1 selects embedded storage and any other value the SD card; segment type 0
        // is treated as one-seg.
        StorageType storageType = StorageType.SdCard;
        if (this.getData().getStorageType() == 1) {
            storageType = StorageType.EmbeddedStorage;
        }
        boolean isOneseg = (this.getData().getSegmentType() == 0);

        // 10 and the seek position go out with the request, and the state moves to STARTING_PLAY
        // until play() settles it.
        TunerServiceMessage.sendStartStreaming((Activity) this.context_, 10, seekPosition, storageType, programNo, isOneseg, checkOnly);
        // set state for STREAMING
        State.setState(State.STARTING_PLAY);
        this.keyPlay_.changePlayKeyImage(State.getState());
        this.keyFf_.changeFfKeyImage(State.getState());
        this.keySkip15_.changeSkip15KeyImage(State.getState());
    }

    /**
     * 動画を最初から再生
     */
    public void playFromTop() {
        // Restarts the last streamed program at position 0 with the loading circle shown; does
        // nothing if nothing has been streamed yet.
        if (this.lastSelectedStreamData != null) {
            ((LTPlayActivity)this.playRoot_).showCircle();
            this.readyStartStreaming(this.lastSelectedStreamData, 0);
        }
    }

    /**
     * Plays at once, without the delayed PLAYING state, and restarts the hide timer.
     */
    public void readyPlay() {
        this.readyPlay(false);
        this.setHideTimer();
    }

    /*
     * method for play the movie
     */
    public void readyPlay(boolean wait) {
        ((LTPlayActivity)this.playRoot_).hideStatusOfContent();
        // Sends play and enters STARTING_PLAY, storing wait for play(). In BML_INIT the BML type
        // is also set on the activity.
        TunerServiceMessage.sendPlay((Activity) this.context_);
        State.setState(State.STARTING_PLAY);
        this.waitAfterPlay_ = wait;

        this.keyPlay_.changePlayKeyImage(State.getState());
        if(State.getBmlState() == State.BML_INIT) {
            ((LTPlayActivity) this.playRoot_).setBMLType(true);
        }
    }

    /*
     * play the movie, change state
     */
    public void play() {
        // Finishes STARTING_PLAY. After a waited readyPlay it switches to PLAYING once
        // WAIT_AFTER_PLAY has passed, but only if the state is still STARTING_PLAY then; otherwise
        // it switches at once.
        final CountDownTimer stateTimer = new CountDownTimer(WAIT_AFTER_PLAY, WAIT_AFTER_PLAY) {
            @Override
            public void onTick(final long millisUntilFinished) {
                // do nothing.
            }

            @Override
            public void onFinish() {
                if (State.getState() == State.STARTING_PLAY) {
                    State.setState(State.PLAYING);
                    updateKeyIcon();
                    seekBarView_.setStateIcon();
                }
            }
        };
        if (this.waitAfterPlay_) {
            // startState
            stateTimer.start();
        } else {
            State.setState(State.PLAYING);
            updateKeyIcon();
            seekBarView_.setStateIcon();
        }
        this.waitAfterPlay_ = false;

        // A rewind requested from finished playback runs once here, after playback is back, and is
        // then cleared.
        if (this.doRewindAfterPlay_) {
            this.clickKeyRew2();
            this.doRewindAfterPlay_ = false;
        }
        this.setIsManipulatable(true);
    }

    public void failurePlay() {
        // Playback could not start: the state becomes FINISHED_PLAY, a pending rewind is dropped,
        // and the play icon and the seek bar follow.
        State.setState(State.FINISHED_PLAY);
        this.doRewindAfterPlay_ = false;
        this.keyPlay_.changePlayKeyImage(State.getState());
        seekBarView_.setStateIcon();
        this.setHideTimer();
    }

    public void pause() {
        // Enters STARTING_PAUSE; afterPause moves out of it.
        TunerServiceMessage.sendPause((Activity) this.context_);
        State.setState(State.STARTING_PAUSE);
        this.setIsManipulatable(true);

        this.updateKeyIcon();
        seekBarView_.setStateIcon();
        this.keySkip15_.changeSkip15KeyImage(State.getState());
        this.keyBack5_.changeBack5KeyImage(State.getState());
    }

    private void updateKeyIcon() {
        keyPlay_.changePlayKeyImage(State.getState());
        keySkip15_.changeSkip15KeyImage(State.getState());
        keyFf_.changeFfKeyImage(State.getState());
        keyRew_.changeRewKeyImage(State.getState());
        keyBack5_.changeBack5KeyImage(State.getState());
    }

    public void afterSeek() {
        Logger.d("afterSeek beforeState = " + State.getBeforeState());
        // The seeking flag that canProcessEOF reads is cleared first. The state from before SEEK
        // decides what follows: PLAYING plays again without waiting, PAUSING pauses again and asks
        // for the position, and any other state does nothing.
        isSeekingWithSeekBar_ = false;
        switch (State.getBeforeState()) {
            case State.PLAYING:
                this.readyPlay(false);
                break;
            case State.PAUSING:
                this.pause();
                TunerServiceMessage.sendGetPlayPosition((Activity) this.context_);
                break;
        }
    }

    public void beforeStop() {
        Logger.d("beforeStop");
        // STARTING_STOP blocks the seek bar until afterStop returns to FINISHED_PLAY.
        State.setState(State.STARTING_STOP);
        this.setIsManipulatable(false);
        this.updateKeyIcon();
        this.setHideTimer();

    }

    public void afterStop() {
        Logger.d("afterStop");
        State.setState(State.FINISHED_PLAY);
        this.setIsManipulatable(true);

        this.updateKeyIcon();
    }

    // 再生終了時
    public void finishedPlay(boolean isFromJava) {
        // When the end is detected on the Java side, beforeStop runs and the stop message is sent.
        // The icons below are then redrawn for STARTING_STOP, which lasts until afterStop.
        State.setState(State.FINISHED_PLAY);
        if (isFromJava) {
            this.beforeStop();
            TunerServiceMessage.sendStopSreaming((Activity) this.context_);
        }
        ((LTPlayActivity) this.playRoot_).showEndOfContent();
        this.keyPlay_.changePlayKeyImage(State.getState());
        // stop seek bar movement
        seekBarView_.setStateIcon();
        seekBarView_.letSeekBarEnd();

        this.keyFf_.changeFfKeyImage(State.getState());
        this.keySkip15_.changeSkip15KeyImage(State.getState());
        this.keyRew_.changeRewKeyImage(State.getState());
        this.keyBack5_.changeBack5KeyImage(State.getState());
    }

    /**
     * setData and getData wrap data_, which readyStartStreaming and resumeMsecOf read.
     */
    private void setData(final LTSdProgramData data) {
        this.data_ = data;
    }

    private LTSdProgramData getData() {
        return this.data_;
    }

    /**
     * ソフトキーを押した時の早送りの動作<br>
     * ２倍⇔１０倍のトグルになるように実装<br>
     *
     */
    public void fastforward() {
        if (!this.getEnabledPlayController()) {
            Logger.d("cancel fastforward");
            return;
        }
        // Toggles between speeds: from FF2 it goes to 10×, and otherwise to 2× if that transition
        // is allowed.
        if (State.getState() == State.FF2) {
            this.clickKeyFf10();
        } else {
            if (State.canSetState(State.FF2)) {
                this.clickKeyFf2();
            }
        }
    }

    /**
     *
     * ソフトキーを押した時の巻戻しの動作<br>
     * ２倍⇔１０倍のトグルになるように実装<br>
     *
     */
    public void rewind() {
        if (!this.getEnabledPlayController()) {
            Logger.d("cancel rewind");
            return;
        }
        // From REW2 it goes to 10×, otherwise to 2× if allowed. After playback has finished, it
        // instead restarts near the end with a deferred rewind that play() carries out.
        if (State.getState() == State.REW2) {
            this.clickKeyRew10();
        } else {
            if (State.canSetState(State.REW2)) {
                this.clickKeyRew2();
            } else {
                if(State.getState() == State.FINISHED_PLAY) {
                    this.doRewindAfterPlay_ = true;
                    int realMsec = seekBarView_.remainingTimeToPos(2000);
                    this.playRoot_.doPlayProcessWithSeek(realMsec * 1000);
                    ((LTPlayActivity) this.playRoot_).setBMLType(false);
                }
            }
        }
    }

    public void onStartView() {
        Param.isLandscape(this.context_);
    }

    /**
     * 使用出来るSDカードかそうでないかSDカードの状態をチェックする<br>
     *
     * @param sdInfo SD card information
     */
    public void setSdinfo(final SdCardInfo sdInfo) {
        // Reply to the record key's info request, dropped when no request is outstanding. The
        // checks run in this order: SD card present, info for the needed segment (asked for again
        // if missing), programs left, free capacity. The recording length dialog opens only if all
        // pass.
        if (sdInfo == null) {
            return;
        }
        // 録画設定連打の防止
        if (!this.isSdDataGettingForRecording_) {
            return;
        }

        StorageType storageType = LTCurrentProgramManager.getInstance().getStorageTypeOnPreview(this.screenRoot_.getApplicationContext());
        if (storageType == StorageType.SdCard) {
            // SDカードが挿入されているか確認させる
            boolean isSdInserted = SdStatusManager.getInstance(this.screenRoot_.getApplicationContext()).isSdInserted();
            if (!isSdInserted) {
                Logger.d("SD card is not inserted");
                Toaster.showShort(this.context_, R.string.toast_info_stop_record_oneseg_error_4);
                this.isSdDataGettingForRecording_ = false;
                return;
            }
        }

        boolean useAutoSegment;
        if (State.getSegmentState() == State.ONESEG) {
            useAutoSegment = true;
        } else {
            useAutoSegment = false;
        }

        boolean isOneseg = sdInfo.IsExistsOneseg();

        boolean isFullseg = sdInfo.IsExistsFullseg();

        Logger.d("state isOneseg=" + useAutoSegment + ", storage type=" + storageType + ", oneseg info " + ((isOneseg)? "exists" : "does not exist") + ", fullseg info " + ((isFullseg)? "exists" : "does not exist"));

        // Check whether the required information is obtained in the information got from StreamingService
        if ((this.isFullsegRecordable_ && useAutoSegment && !isOneseg) || (!useAutoSegment && !isFullseg)) {
            // Required information is not obtained, then get again.
            Logger.d("required segment info is nothing, so retry to get info");
            // Only one segment mode information gets from StreamingService
            LocalTunerInterface.SegmentMode mode;
            if (useAutoSegment) {
                mode = LocalTunerInterface.SegmentMode.OnesegOnly;
            } else {
                mode = LocalTunerInterface.SegmentMode.FullsegOnly;
            }
            TunerServiceMessage.sendGetSdCardInfo((Activity)this.context_, storageType, true, mode);
            return;
        }
        // The free program count checked is the full-seg one in full-seg with full-seg recording,
        // and the one-seg one otherwise. A count of 0 stops with a toast.
        if (this.isFullsegRecordable_ && !useAutoSegment) {
            if (isFullseg) {
                long remainNumProgram = sdInfo.GetRemainNumProgram(false);   // FullSeg
                Logger.v("remainNumProgram: " + remainNumProgram);
                if (remainNumProgram == 0) {
                    Toaster.showShort(this.context_, R.string.toast_info_stop_record_oneseg_error_2);
                    this.isSdDataGettingForRecording_ = false;
                    return;
                }
            }
        } else {
            long remainNumProgram = sdInfo.GetRemainNumProgram(true);    // OneSeg
            Logger.v("remainNumProgram: " + remainNumProgram);
            if (remainNumProgram == 0) {
                Toaster.showShort(this.context_, R.string.toast_info_stop_record_oneseg_error_2);
                this.isSdDataGettingForRecording_ = false;
                return;
            }
        }


        long availableMbSize = sdInfo.GetAvailableKBSize();
        Logger.v("availableKBSize: " + availableMbSize);  // remaining size of SD card

        // Free space is compared with the one-seg or the full-seg capacity setting, according to
        // the current segment.
        if ((State.getSegmentState() == State.ONESEG) ? availableMbSize >= AppGeneralSetting.getInstance().getAvailableRecordingCapacityInKilobytes()
                : availableMbSize >= AppGeneralSetting.getInstance().getAvailableFsRecordingCapacityInKilobytes()) {
            if (mRecordTimeLengthDialog == null) {
                mRecordTimeLengthDialog = new RecordTimeLengthDialog();
            }
            if (!mRecordTimeLengthDialog.isRecordTimeDialogOn()) {
                mRecordTimeLengthDialog.set(new IDelegate.IAction1<Integer>() {
                    @Override
                    public void invoke(Integer param1) {
                        if (State.isRecording()) {
                            Toaster.showShort(context_, R.string.toast_error_keep_recording_cannot_use);
                            return;
                        }
                        prepareStartRecord(param1);
                    }
                });
                mRecordTimeLengthDialog.show(((Activity) this.context_).getFragmentManager(), "StationTV");
            }
        } else {
            Toaster.showShort(this.context_, R.string.toast_info_stop_record_oneseg_error_1);
        }

        // Cleared on success and on the capacity failure alike, so the next record tap asks for
        // info again.
        this.isSdDataGettingForRecording_ = false;
    }

    public void failureChangeSegmentState() {
        // Segment change callbacks matter only while prepareStartRecord is waiting on one.
        if (segmentStateChanged_) {
            segmentStateChanged_ = false;

            if (State.getState() == State.STARTING_RECORD) {
                failureStartRecord();
            }
        }
    }

    public void changeSegmentStateComplete() {
        if (segmentStateChanged_) {
            segmentStateChanged_ = false;

            if (!readyStartRecord(recordLengthTime_)) {
                failureStartRecord();
            }
        }
    }


    /**
     * 録画開始の準備処理<br>
     * セッティングに合わせて録画開始する<br>
     *
     * @param recordTime int
     * (ユーザーが選択した録画予定する長さ)
     *
     */
    private void prepareStartRecord(int recordTime) {
        // Settings 2 and 3 record at once in the current segment. Otherwise the segment state able
        // to record is looked up; if it differs from the current one, a segment change is sent
        // first and changeSegmentStateComplete starts recording with the saved length.
        mIsManualRecording = true;
        State.setState(State.STARTING_RECORD);
        int segmentType = LTSharedPreferences.getInstance().getSegmentTypeSetting(this.context_);
        if (segmentType == 2 || segmentType == 3) {
            segmentStateChanged_ = false;
            if (!readyStartRecord(recordTime)) {
                //録画準備失敗
                State.setState(State.VIEWING);
                mIsManualRecording = false;
            }
        } else {
            recordLengthTime_ = recordTime;

            SegmentState nowSegmentType = SegmentState.getSegmentType(AutoSegmentState.getSegmentState());
            SegmentState recodedSegmentType = SegmentTransitionManager.getCanRecordSegmentState(State.getSegmentState(), nowSegmentType);
            if (recodedSegmentType == nowSegmentType) {
                // Segment type for recording has already been set.
                segmentStateChanged_ = false;
                if (!readyStartRecord(recordTime)) {
                    // 録画準備失敗
                    State.setState(State.VIEWING);
                    mIsManualRecording = false;
                }
            } else {
                // During the change, the keys show their images for STARTING_RECORD and the record
                // state is already on.
                segmentStateChanged_ = true;
                // Recording started
                ((LTScreenActivity)this.screenRoot_).updateRecordState(true);

                this.keyRecord_.changeRecordKeyImage(State.getState());
                // 放送局切り替えキーとチャンネル変更(選局時)も変更
                this.keyChUp_.changeChUpKeyImage(State.getState());
                this.keyChDown_.changeChDownKeyImage(State.getState());
                this.keySwitchSeg_.changeSegSwitchKeyImage(State.getState());

                AutoSegmentState.setSegmentState(recodedSegmentType.getValue());
                TunerServiceMessage.sendSetSegmentChange((Activity)context_, recodedSegmentType, segmentType);
            }
        }
    }

    public void enableStartStreaming(boolean enableStartStreaming) {
        this.enableStartStreaming_ = enableStartStreaming;
    }

    public void doRightShortPress() {
        // Right short press: PLAYING at rate 10 skips 15 s, otherwise it starts 2× ff. PAUSING
        // skips 15 s, a rewind switches to 2× ff, and FF2 goes to 10×. Every other state does
        // nothing.
        switch (State.getState()) {
            case State.PLAYING:
                if (State.getPlayRate() == 10) {
                    this.clickKeySkip15();
                } else {
                    this.clickKeyFf2();
                }
                break;
            case State.PAUSING:
                this.clickKeySkip15();
                break;
            case State.REW2:
                this.clickKeyFf2();
                break;
            case State.REW10:
                this.clickKeyFf2();
                break;
            case State.FF2:
                this.clickKeyFf10();
                break;
            case State.FINISHED_PLAY:
                break;
        }
    }

    public void doRightLognPress() {
        // Right long press: 2× ff from playing, pausing or rewinding, and 10× from FF2.
        switch (State.getState()) {
            case State.PLAYING:
                if (State.getPlayRate() == 10) {
                    this.clickKeyFf2();
                } else {
                    this.clickKeyFf2();
                }
                break;
            case State.PAUSING:
                this.clickKeyFf2();
                break;
            case State.REW2:
                this.clickKeyFf2();
                break;
            case State.REW10:
                this.clickKeyFf2();
                break;
            case State.FF2:
                this.clickKeyFf10();
                break;
            case State.FINISHED_PLAY:
                break;
        }
    }

    public void doLeftShortPress() {
        // Left short press: PLAYING at rate 10 goes back 5 s, otherwise it starts 2× rewind.
        // PAUSING goes back 5 s, REW2 goes to 10×, and fast-forward switches to 2× rewind. After
        // finished playback, back-5 restarts playback.
        switch (State.getState()) {
            case State.PLAYING:
                if (State.getPlayRate() == 10) {
                    this.clickKeyBack5();
                } else {
                    this.clickKeyRew2();
                }
                break;
            case State.PAUSING:
                this.clickKeyBack5();
                break;
            case State.REW2:
                this.clickKeyRew10();
                break;
            case State.FF2:
                this.clickKeyRew2();
                break;
            case State.FF10:
                this.clickKeyRew2();
                break;
            case State.FINISHED_PLAY:
                this.clickKeyBack5();
                break;
        }
    }

    public void doLeftLongPress() {
        // Left long press: 2× rewind from most states and 10× from REW2. After finished playback
        // it restarts with a deferred rewind.
        switch (State.getState()) {
            case State.PLAYING:
                if (State.getPlayRate() == 10) {
                    this.clickKeyRew2();
                } else {
                    this.clickKeyRew2();
                }
                break;
            case State.PAUSING:
                this.clickKeyRew2();
                break;
            case State.REW2:
                this.clickKeyRew10();
                break;
            case State.FF2:
                this.clickKeyRew2();
                break;
            case State.FF10:
                this.clickKeyRew2();
                break;
            case State.FINISHED_PLAY:
                this.finishedPlayClickKeyBack();
                break;
        }
    }

    /**
     * Same restart as the finished branch of rewind(), without that method's enable check and BML
     * type call.
     */
    public void finishedPlayClickKeyBack() {
        this.doRewindAfterPlay_ = true;
        int realMsec = this.seekBarView_.remainingTimeToPos(2000);
        this.playRoot_.doPlayProcessWithSeek(realMsec * 1000);
    }
    public void enableSeekBar(boolean enableSeekBar) {
        this.seekBarView_.setIsManipulatable(enableSeekBar);
    }

    /**
     * Locks the segment key for 2000 ms after a segment change. While the key is disabled,
     * enableSegmentSwitch draws it with its RECORDING image.
     */
    private CountDownTimer updateSegmentButtonTimer_;

    private void startSegmentControllUpdateTimer() {
        enableSegmentSwitch(false);
        updateSegmentButtonTimer_ = new CountDownTimer(2000,2000) {

            @Override
            public void onTick(final long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                enableSegmentSwitch(true);
            }
        };
        updateSegmentButtonTimer_.start();
    }

    private void enableSegmentSwitch(boolean enable) {
        if(this.keySwitchSeg_ == null) {
            return;
        }
        this.keySwitchSeg_.setEnabled(enable);
        if(!enable) {
            this.keySwitchSeg_.changeSegSwitchKeyImage(State.RECORDING);
        } else {
            this.keySwitchSeg_.changeSegSwitchKeyImage(State.getState());
        }
    }

    /**
     * Redraws the keys only while they are visible; show() redraws them when they reappear.
     */
    public void updateSelectKeyImg() {
        Logger.v("updateSelectKeyImg");
        if (this.keyChUp_ == null) {
            return;
        }
        if (this.keyChUp_.getVisibility() == View.VISIBLE) {
            this.keyChUp_.changeChUpKeyImage(State.getState());
            this.keyChDown_.changeChDownKeyImage(State.getState());
        }
    }

    public void updateVolumeValue() {
        //do nothing
    }

    public void updateVolumeValueFocusChanged() {
        //do nothing
    }

    public boolean canModeTransition(final int preSegmentType) {
        return false;
    }

    public void updateSegmentType(int segmentType) {
        // do nothing.
    }

    /**
     * Switches to manual one-seg, refused for settings 2 and 3 or when no change is allowed. The
     * index comes from the last service id, or is 24, unless the current station lists the one-seg
     * temp id.
     */
    private void changeManualOnesegSegment() {
        int setting = LTSharedPreferences.getInstance().getSegmentTypeSetting(this.context_);
        if (setting == 2 || setting == 3) {
            return;
        }

        if (!SegmentTransitionManager.canChangeSegment()) {
            return;
        }


        // Create new state related Segment
        int state = AutoSegmentState.getSegmentState();
        int nowSegmentPos = -1;
        short lastOnesegID = ((LTScreenActivity) this.screenRoot_).getLastSelectedServiceID();
        // The id's bits under 0x180, shifted right by 7, must equal 3; the low three bits plus 24
        // then give the index. For example, 0x181 gives 0x180 >> 7 = 3 and low bits 1, so the
        // index is 25.
        if (lastOnesegID != 0 && (Integer.decode("0x180").intValue() & lastOnesegID) >> 7 == 3) {
            nowSegmentPos = (lastOnesegID & Integer.decode("0x0007").intValue()) + 24;
        } else {
            nowSegmentPos = 24;
        }
        LTStationChannelData stationData = LTStationChannelManager.getInstance().getCurrentStationData();
        String channelId = LTStationChannelManager.getInstance().getTempOnesegChannelId();
        if (stationData != null && channelId != null) {
            nowSegmentPos = stationData.getIndexByChannelId(channelId, 1);
            if (nowSegmentPos == -1) {
                nowSegmentPos = 24;
            }
        }

        LTChannelData lastSegmentData = stationData == null ? null : stationData.getData(nowSegmentPos);
        // If the station has no entry at that index, a toast is shown and nothing changes.
        if (stationData != null && lastSegmentData == null) {
            String notOnesegErrorString = this.getResources().getString(R.string.toast_error_not_service_one);
            Toaster.showShort(this.context_, notOnesegErrorString);
            return;
        }
        SegmentState canRecordSegmentState = SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF;
        // While recording, the target state is replaced by
        // SegmentTransitionManager.getCanRecordSegmentState.
        if (State.isRecording()) {
            canRecordSegmentState = SegmentTransitionManager.getCanRecordSegmentState(canRecordSegmentState);
        }

        // Before setting segment-change message to Tuner Service, register new state related to Segment.
        AutoSegmentState.setSegmentState(canRecordSegmentState.getValue());
        AutoSegmentState.setSegmentStateNative(canRecordSegmentState.getValue());
        State.setSegmentState(State.ONESEG);
        TunerServiceMessage.sendSetSegmentChange((Activity)this.context_, canRecordSegmentState, 1);
        if (stationData != null) {
            LTStationChannelManager.getInstance().setCurrentStationData(stationData, nowSegmentPos);
        }
        // The setting becomes manual, the segment name is updated and the 2000 ms key lockout
        // starts.
        State.setSegmentTypeSetting(this.context_, BaseSharedPreferences.SEGMENT_TYPE_MANUAL);
        this.updateSegmentType(1);
        this.updateSegmentName();
        this.startSegmentControllUpdateTimer();
    }

    /**
     * Manual full-seg counterpart. Here the masked bits must be 0 and the index is the low three
     * bits, so 0x002 gives 2; the default is 0.
     */
    private void changeManualFullsegSegment() {
        int setting = LTSharedPreferences.getInstance().getSegmentTypeSetting(this.context_);
        if (setting == 2 || setting == 3) {
            return;
        }

        if (!SegmentTransitionManager.canChangeSegment()) {
            return;
        }

        int state = AutoSegmentState.getSegmentState();
        int nowSegmentPos = -1;
        short lastFullsegID = ((LTScreenActivity) this.screenRoot_).getLastSelectedServiceID();
        if (lastFullsegID != 0 && (Integer.decode("0x180").intValue() & lastFullsegID) >> 7 == 0) {
            nowSegmentPos = (lastFullsegID & Integer.decode("0x0007").intValue()) + 0;
        } else {
            nowSegmentPos = 0;
        }

        LTStationChannelData stationData = LTStationChannelManager.getInstance().getCurrentStationData();
        String channelId = LTStationChannelManager.getInstance().getTempFullsegChannelId();
        if (stationData != null && channelId != null) {
            nowSegmentPos = stationData.getIndexByChannelId(channelId, 0);
            if (nowSegmentPos == -1) {
                nowSegmentPos = 0;
            }
        }

        LTChannelData lastSegmentData = stationData == null ? null : stationData.getData(nowSegmentPos);
        if (stationData != null && lastSegmentData == null) {
            String notFullSegErrorString = this.getResources().getString(R.string.toast_error_not_service_full);
            Toaster.showShort(this.context_, notFullSegErrorString);
            return;
        }
        SegmentState canRecordSegmentState = SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF;
        if (State.isRecording()) {
            canRecordSegmentState = SegmentTransitionManager.getCanRecordSegmentState(canRecordSegmentState);
        }

        AutoSegmentState.setSegmentState(canRecordSegmentState.getValue());
        AutoSegmentState.setSegmentStateNative(canRecordSegmentState.getValue());
        State.setSegmentState(State.FULLSEG);
        TunerServiceMessage.sendSetSegmentChange((Activity)this.context_, canRecordSegmentState, 1);
        if (stationData != null) {
            LTStationChannelManager.getInstance().setCurrentStationData(stationData, nowSegmentPos);
        }
        State.setSegmentTypeSetting(this.context_, BaseSharedPreferences.SEGMENT_TYPE_MANUAL);
        this.updateSegmentType(0);
        this.updateSegmentName();
        this.startSegmentControllUpdateTimer();
    }

    /**
     * Switches to automatic segment selection; returns if the setting is already automatic (0) or
     * fixed (2 or 3). The main segment comes from the current segment state.
     */
    private void changeAutoSegment() {
        int setting = LTSharedPreferences.getInstance().getSegmentTypeSetting(this.context_);
        if (setting == 0 || setting == 2 || setting == 3) {
            return;
        }

        if (!SegmentTransitionManager.canChangeSegment()) {
            return;
        }

        SegmentState currentState = SegmentState.getSegmentType(AutoSegmentState.getSegmentState());
        int segmentToSet = SegmentTransitionManager.getMainSegmentType(currentState);
        SegmentState segmentStateToSet = currentState;
        if (State.isRecording()) {
            segmentStateToSet = SegmentTransitionManager.getCanRecordSegmentState(segmentStateToSet);
        }

        AutoSegmentState.setSegmentState(segmentStateToSet.getValue());
        AutoSegmentState.setSegmentStateNative(segmentStateToSet.getValue());
        State.setSegmentState(segmentToSet);
        TunerServiceMessage.sendSetSegmentChange((Activity)this.context_, segmentStateToSet, 0);
        State.setSegmentTypeSetting(this.context_, BaseSharedPreferences.SEGMENT_TYPE_AUTO);
        this.updateSegmentType(-1);
        this.updateSegmentName();

        this.startSegmentControllUpdateTimer();
    }

    /**
     * show segment changing dialog
     */
    public void showSegmentChangeDialog() {
        // Any fragment tagged "StationTV", including the search dialog and the record length
        // dialog, blocks this dialog.
        Fragment fragment = ((Activity) this.context_).getFragmentManager().findFragmentByTag("StationTV");
        if (fragment != null) {
            Logger.v("showSegmentChangeDialog() fragment found.");
            return;
        }

        int setting = LTSharedPreferences.getInstance().getSegmentTypeSetting(this.context_);
        if (setting == 2 || setting == 3) {
            return;
        }

        if (!SegmentTransitionManager.canChangeSegment()) {
            return;
        }

        // initially current segment
        int initialState = 0;
        // Initial choice: 0 for automatic; in manual mode (setting 1), 1 for one-seg or 2 for
        // full-seg, matching the cases of the callback below.
        if (setting == 1) {
            if (State.getSegmentState() == State.ONESEG) {
                initialState = 1;
            } else {
                initialState = 2;
            }
        }

        SegmentChangeDialog dialog = new SegmentChangeDialog() ;
        dialog.set(new IDelegate.IAction1<Integer>() {
            @Override
            public void invoke(Integer segmentType) {
                switch (segmentType) {
                    case 0:
                        changeAutoSegment();
                        break;
                    case 1:
                        changeManualOnesegSegment();
                        break;
                    case 2:
                        changeManualFullsegSegment();
                        break;
                }
            }
        }, initialState);
        dialog.show(((Activity) this.context_).getFragmentManager(), "StationTV");
    }

    /**
     * hide segment changing dialog
     */
    public void hideSegmentChangeDialog() {
        // Dismisses only a SegmentChangeDialog; any other fragment under the same tag stays open.
        if (this.context_ == null) {
            return;
        }

        if (!(this.context_ instanceof Activity)) {
            return;
        }

        final FragmentManager fragmentManager = ((Activity)this.context_).getFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        final Fragment fragment = fragmentManager.findFragmentByTag("StationTV");
        if (fragment == null) {
            return;
        }

        if (!(fragment instanceof SegmentChangeDialog)) {
            return;
        }

        ((SegmentChangeDialog)fragment).dismiss();
    }

    /**
     * Shows the segment as an image or as text, depending on which view type the action bar layout
     * holds.
     */
    private void updateSegmentName() {
        // view
        if (this.actionBar_ != null && this.actionBar_.getCustomView() != null) {
            View segmentTypeViewHolder = this.actionBar_.getCustomView().findViewById(R.id.action_bar_seg_name_img);
            if (segmentTypeViewHolder != null) {
                boolean isOneseg = (State.getSegmentState() == State.ONESEG);
                if (segmentTypeViewHolder instanceof ImageView) {
                    ((ImageView) segmentTypeViewHolder).setImageResource(CustomUtility.getSegmentTypeImageResource(this.context_, isOneseg));
                } else if (segmentTypeViewHolder instanceof TextView) {
                    ((TextView) segmentTypeViewHolder).setText(CustomUtility.getSegmentTypeStringResource(this.context_, isOneseg));
                }
            }
        }
    }

    /**
     * EOF is not processed while the seek bar is being operated.
     */
    public boolean canProcessEOF() {
        // True unless a seek-bar seek is in progress; afterSeek clears the flag.
        if (isSeekingWithSeekBar_) {
            Logger.d("canProcessEOF: NG isSeekingWithSeekBar_");
            return false;
        }
        Logger.d("canProcessEOF: OK");
        return true;
    }

    public void setEnabledPlayController(boolean enable) {
        this.enabledPlayController_ = enable;
    }

    private boolean getEnabledPlayController() {
        return this.enabledPlayController_;
    }

    /**
     * The control is as wide as the screen minus half the landscape shift, and that half becomes
     * its left margin. For example, width 2400 and shift 200 give width 2300 and margin 100. Real
     * metrics are used with gesture mode and immersive support, plain metrics otherwise.
     */
    public void setFullsegBmlLandscapeControlVisibility(boolean visible) {
        LinearLayout control = (LinearLayout) this.getRootView().findViewById(R.id.bml_full_control);
        if (control == null) {
            return;
        }

        if (visible) {
            if (AppGeneralSetting.getInstance().getEnableGestureMode() && Param.isSupportedImmersiveMode()) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DisplayHelper.getRealMetrics(context_).widthPixels - Param.getShiftingRightInLandscapeScreen() / 2, DisplayHelper.getRealMetrics(context_).heightPixels);
                layoutParams.setMargins(Param.getShiftingRightInLandscapeScreen() / 2, 0, 0, 0);
                Logger.d("leftMergin = " + Param.getShiftingRightInLandscapeScreen() / 2);
                layoutParams.gravity = Gravity.TOP;
                control.setLayoutParams(layoutParams);
            } else {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DisplayHelper.getMetrics(context_).widthPixels - Param.getShiftingRightInLandscapeScreen() / 2, DisplayHelper.getMetrics(context_).heightPixels);
                layoutParams.setMargins(Param.getShiftingRightInLandscapeScreen() / 2, 0, 0, 0);
                Logger.d("leftMergin = " + Param.getShiftingRightInLandscapeScreen() / 2);
                layoutParams.gravity = Gravity.TOP;
                control.setLayoutParams(layoutParams);
            }
            control.setVisibility(View.VISIBLE);
        } else {
            control.setVisibility(View.GONE);
        }
    }

    public void disableAllkey() {
        //do nothing
    }

    public void updateVolumeControl() {
        //do nothing
    }

    @Override
    public void hideOsdVolumeControl() {
        //do nothing
    }

    public void watchModeStartInit() {
        //do nothing
    }

    @Override
    public void flickFullsegBmldown() {
        // Each flick sends a key-down and key-up pair to the tuner service. It needs the gesture
        // setting and landscape, and it is ignored on the live screen in one-seg and on playback
        // when getmSegmentType() is 0.
        if (!getFullsegBmlGestureEnabled()) {
            return;
        }

        if (!Param.isLandscape(this.context_)) {
            return;
        }

        if (screenRoot_ != null && State.getSegmentState() == State.ONESEG) {
            return;
        }

        if (playRoot_ != null && LTPlayActivity.getmSegmentType() == 0) {
            return;
        }

        TunerServiceMessage.sendSetKey((Activity)this.context_, BmlType.KeyState.KEY_STATE_DOWN, BmlType.KeyCode.KEY_CODE_DOWN);
        TunerServiceMessage.sendSetKey((Activity)this.context_, BmlType.KeyState.KEY_STATE_UP, BmlType.KeyCode.KEY_CODE_DOWN);
    }

    @Override
    public void flickFullsegBmlUp() {
        // Same guards as the down flick; sends the UP key.
        if (!getFullsegBmlGestureEnabled()) {
            return;
        }

        if (!Param.isLandscape(this.context_)) {
            return;
        }

        if (screenRoot_ != null && State.getSegmentState() == State.ONESEG) {
            return;
        }

        if (playRoot_ != null && LTPlayActivity.getmSegmentType() == 0) {
            return;
        }

        TunerServiceMessage.sendSetKey((Activity)this.context_, BmlType.KeyState.KEY_STATE_DOWN, BmlType.KeyCode.KEY_CODE_UP);
        TunerServiceMessage.sendSetKey((Activity)this.context_, BmlType.KeyState.KEY_STATE_UP, BmlType.KeyCode.KEY_CODE_UP);
    }

    @Override
    public void flickFullsegBmlRight() {
        // Same guards; sends the RIGHT key.
        if (!getFullsegBmlGestureEnabled()) {
            return;
        }

        if (!Param.isLandscape(this.context_)) {
            return;
        }

        if (screenRoot_ != null && State.getSegmentState() == State.ONESEG) {
            return;
        }

        if (playRoot_ != null && LTPlayActivity.getmSegmentType() == 0) {
            return;
        }

        TunerServiceMessage.sendSetKey((Activity)this.context_, BmlType.KeyState.KEY_STATE_DOWN, BmlType.KeyCode.KEY_CODE_RIGHT);
        TunerServiceMessage.sendSetKey((Activity)this.context_, BmlType.KeyState.KEY_STATE_UP, BmlType.KeyCode.KEY_CODE_RIGHT);
    }

    @Override
    public void flickFullsegBmlLeft() {
        // Same guards; sends the LEFT key.
        if (!getFullsegBmlGestureEnabled()) {
            return;
        }

        if (!Param.isLandscape(this.context_)) {
            return;
        }

        if (screenRoot_ != null && State.getSegmentState() == State.ONESEG) {
            return;
        }

        if (playRoot_ != null && LTPlayActivity.getmSegmentType() == 0) {
            return;
        }

        TunerServiceMessage.sendSetKey((Activity)this.context_, BmlType.KeyState.KEY_STATE_DOWN, BmlType.KeyCode.KEY_CODE_LEFT);
        TunerServiceMessage.sendSetKey((Activity)this.context_, BmlType.KeyState.KEY_STATE_UP, BmlType.KeyCode.KEY_CODE_LEFT);
    }

    @Override
    public void flickFullsegBmlEnter() {
        // Same guards; sends the ENTER key.
        if (!getFullsegBmlGestureEnabled()) {
            return;
        }

        if (!Param.isLandscape(this.context_)) {
            return;
        }

        if (screenRoot_ != null && State.getSegmentState() == State.ONESEG) {
            return;
        }

        if (playRoot_ != null && LTPlayActivity.getmSegmentType() == 0) {
            return;
        }

        TunerServiceMessage.sendSetKey((Activity)this.context_, BmlType.KeyState.KEY_STATE_DOWN, BmlType.KeyCode.KEY_CODE_ENTER);
        TunerServiceMessage.sendSetKey((Activity)this.context_, BmlType.KeyState.KEY_STATE_UP, BmlType.KeyCode.KEY_CODE_ENTER);
    }

    @Override
    public void flickFullsegBmlBack() {
        // Same guards; sends the BACK key.
        if (!getFullsegBmlGestureEnabled()) {
            return;
        }

        if (!Param.isLandscape(this.context_)) {
            return;
        }

        if (screenRoot_ != null && State.getSegmentState() == State.ONESEG) {
            return;
        }

        if (playRoot_ != null && LTPlayActivity.getmSegmentType() == 0) {
            return;
        }

        TunerServiceMessage.sendSetKey((Activity)this.context_, BmlType.KeyState.KEY_STATE_DOWN, BmlType.KeyCode.KEY_CODE_BACK);
        TunerServiceMessage.sendSetKey((Activity)this.context_, BmlType.KeyState.KEY_STATE_UP, BmlType.KeyCode.KEY_CODE_BACK);
    }

    @Override
    protected void showGestureColorKeyView(float x, float y) {
        // Created on first use and attached to the parent, then centred on the touch point with
        // half = (2 × 68 dp + 90 dp) / 2. At density 1 that is 113 px, so a touch at (500, 300)
        // places the overlay at (387, 187).
        if (gestureColorKeyView_ == null) {
            gestureColorKeyView_ = createGestureColorKeyView(this.context_);
            FrameLayout parent = (FrameLayout) this.getParent();
            if (parent != null) {
                parent.addView(gestureColorKeyView_);
            }
        }
        float half = ((int) DisplayHelper.toPx(this.context_, 68.0f) * 2 + (int) DisplayHelper.toPx(this.context_, 90.0f)) / 2.0f;
        gestureColorKeyView_.setX((int) (x - half));
        gestureColorKeyView_.setY((int) (y - half));
        gestureColorKeyView_.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideGestureColorKeyView() {
        // Also clears the focus and ends the long tap.
        if (gestureColorKeyView_ == null) {
            return;
        }
        gestureColorKeyView_.setVisibility(View.GONE);
        resetGestureColorKeyView(true);
        flagLongTap_ = false;
    }

    @Override
    protected void resetGestureColorKeyView(boolean enable) {
        // -1 means no key is focused. The images switch to their normal or disabled versions.
        focusGestureColorKeyIndex_ = -1;
        if (gestureColorKeyView_ == null) {
            return;
        }

        ImageView gestureBlue = (ImageView) gestureColorKeyView_.findViewById(R.id.gesture_blue);
        ImageView gestureRed = (ImageView) gestureColorKeyView_.findViewById(R.id.gesture_red);
        ImageView gestureYellow = (ImageView) gestureColorKeyView_.findViewById(R.id.gesture_yellow);
        ImageView gestureGreen = (ImageView) gestureColorKeyView_.findViewById(R.id.gesture_green);
        ImageView gestureData = (ImageView) gestureColorKeyView_.findViewById(R.id.gesture_data);
        if (enable) {
            gestureBlue.setImageResource(R.drawable.djesture_blue_nml);
            gestureRed.setImageResource(R.drawable.djesture_red_nml);
            gestureYellow.setImageResource(R.drawable.djesture_ylw_nml);
            gestureGreen.setImageResource(R.drawable.djesture_grn_nml);
            gestureData.setImageResource(R.drawable.djesture_d_nml);
        } else {
            gestureBlue.setImageResource(R.drawable.djesture_blue_dis);
            gestureRed.setImageResource(R.drawable.djesture_red_dis);
            gestureYellow.setImageResource(R.drawable.djesture_ylw_dis);
            gestureGreen.setImageResource(R.drawable.djesture_grn_dis);
            gestureData.setImageResource(R.drawable.djesture_d_dis);
        }
    }

    @Override
    protected void focusGestureDataKey() {
        // Focus indices are 0 data, 1 blue, 2 red, 3 yellow and 4 green. Focusing the key that
        // already has focus returns early without reloading images.
        if (focusGestureColorKeyIndex_ == 0) {
            return;
        }
        if (gestureColorKeyView_ == null) {
            return;
        }
        this.resetGestureColorKeyView(true);

        ImageView gestureData = (ImageView) gestureColorKeyView_.findViewById(R.id.gesture_data);
        gestureData.setImageResource(R.drawable.djesture_d_fcs);
        focusGestureColorKeyIndex_ = 0;
    }

    @Override
    protected void focusGestureBlueKey() {
        if (focusGestureColorKeyIndex_ == 1) {
            return;
        }
        if (gestureColorKeyView_ == null) {
            return;
        }
        this.resetGestureColorKeyView(true);

        ImageView gestureBlue = (ImageView) gestureColorKeyView_.findViewById(R.id.gesture_blue);
        gestureBlue.setImageResource(R.drawable.djesture_blue_fcs);
        focusGestureColorKeyIndex_ = 1;
    }

    @Override
    protected void focusGestureRedKey() {
        if (focusGestureColorKeyIndex_ == 2) {
            return;
        }
        if (gestureColorKeyView_ == null) {
            return;
        }
        this.resetGestureColorKeyView(true);

        ImageView gestureRed = (ImageView) gestureColorKeyView_.findViewById(R.id.gesture_red);
        gestureRed.setImageResource(R.drawable.djesture_red_fcs);
        focusGestureColorKeyIndex_ = 2;
    }

    @Override
    protected void focusGestureYellowKey() {
        if (focusGestureColorKeyIndex_ == 3) {
            return;
        }
        if (gestureColorKeyView_ == null) {
            return;
        }
        this.resetGestureColorKeyView(true);

        ImageView gestureYellow = (ImageView) gestureColorKeyView_.findViewById(R.id.gesture_yellow);
        gestureYellow.setImageResource(R.drawable.djesture_ylw_fcs);
        focusGestureColorKeyIndex_ = 3;
    }

    @Override
    protected void focusGestureGreenKey() {
        if (focusGestureColorKeyIndex_ == 4) {
            return;
        }
        if (gestureColorKeyView_ == null) {
            return;
        }
        this.resetGestureColorKeyView(true);

        ImageView gestureGreen = (ImageView) gestureColorKeyView_.findViewById(R.id.gesture_green);
        gestureGreen.setImageResource(R.drawable.djesture_grn_fcs);
        focusGestureColorKeyIndex_ = 4;
    }

    @Override
    public void showSelectChannel() {
        super.showSelectChannel();

        // In landscape the action bar is shown together with channel selection; fullscreen is
        // cleared only without immersive support.
        if (screenRoot_ != null && Param.isLandscape(context_)) {
            if (!Param.isSupportedImmersiveMode()) {
                screenRoot_.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            screenRoot_.showActionBar();
        }
    }

    private FrameLayout createGestureColorKeyView(Context context) {
        // Builds the overlay at fixed sizes: keys 68 dp, data key 90 dp, background 186 dp, in a
        // square view of 2 × 68 + 90 dp.
        int keySizePx = (int) DisplayHelper.toPx(context, 68.0f);
        // Computes k·√3/2 with integer steps first: at k = 68, 68·68·3/4 = 3468 and its root is
        // about 58.9, which is later cut to 58.
        double keyDiagonalPx = Math.sqrt(keySizePx * keySizePx * 3 / 4);
        int bgSizePx = (int) DisplayHelper.toPx(context, 186.0f);
        int dataSizePx = (int) DisplayHelper.toPx(context, 90.0f);
        int viewSizePx = keySizePx * 2 + dataSizePx;
        int centerX = viewSizePx / 2;
        int centerY = viewSizePx / 2;
        int bgX = centerX - bgSizePx / 2;
        int bgY = centerY - bgSizePx / 2;

        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        FrameLayout layout = (FrameLayout)inflater.inflate(R.layout.view_gesture_color_key, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewSizePx, viewSizePx);
        layout.setLayoutParams(params);

        ImageView bg;
        bg = (ImageView) layout.findViewById(R.id.gesture_bg);
        bg.setX(bgX);
        bg.setY(bgY);

        ImageView data;
        data = (ImageView) layout.findViewById(R.id.gesture_data);
        // At density 1, with bgX = 20, the keys land at: data (68, 136), blue (0, 68), yellow
        // (136, 68), red (34, 10) and green (102, 10). Red and green are on top, blue and yellow
        // at the sides, and data below.
        data.setX(bgSizePx / 2 - dataSizePx / 2 + bgX);
        data.setY(bgSizePx / 2 + keySizePx - dataSizePx / 2 + bgY);

        ImageView blue;
        blue = (ImageView) layout.findViewById(R.id.gesture_blue);
        blue.setX(bgSizePx / 2 - keySizePx - dataSizePx / 2 + bgX);
        blue.setY(bgSizePx / 2 - dataSizePx / 2 + bgY);

        ImageView yellow;
        yellow = (ImageView) layout.findViewById(R.id.gesture_yellow);
        yellow.setX(bgSizePx / 2 + keySizePx - dataSizePx / 2 + bgX);
        yellow.setY(bgSizePx / 2 - dataSizePx / 2 + bgY);

        ImageView red;
        red = (ImageView) layout.findViewById(R.id.gesture_red);
        red.setX(bgSizePx / 2 - keySizePx / 2 - dataSizePx / 2 + bgX);
        red.setY(bgSizePx / 2 - (int) keyDiagonalPx - dataSizePx / 2 + bgY);

        ImageView green;
        green = (ImageView) layout.findViewById(R.id.gesture_green);
        green.setX(bgSizePx / 2 + keySizePx / 2 - dataSizePx / 2 + bgX);
        green.setY(bgSizePx / 2 - (int) keyDiagonalPx - dataSizePx / 2 + bgY);

        return layout;
    }

    private void updateVolumeKey(boolean isMuted) {
        // Passes 2 when muted and 0 otherwise; does nothing before a volume key exists.
        if (this.keyVolume_ != null) {
            this.keyVolume_.changeKeyImage(isMuted ? 2 : 0);
        }
    }

    public void updateMuteButton() {
        this.updateVolumeKey(VolumeManagerWrapper.isMute());
    }

    private void onMuteButtonLongClick() {
        // A long press opens the system volume panel and restarts the hide timer.
        VolumeManagerWrapper.showVolumePanel(this.context_, 0);
        this.setHideTimer();
    }

    private int getControllerTextSize() {
        return Param.getIntegerValueFromDimens(this.context_,
                16, R.dimen.controller_text_size);
    }

    private int getControllerButtonMargin() {
        return Param.getIntegerValueFromDimens(this.context_,
                32, R.dimen.controller_button_margin_dip);
    }

    public void afterStartStreming() {
        // Clears a pending rewind once streaming starts.
        doRewindAfterPlay_ = false;
    }

    public void sendChangeCurrentProgramInfo() {
        //do nothing
    }

    public void changeCurrentProgramInfoComplete() {
        //do nothing
    }

    public void setVisibleVolumeOsd(boolean visible) {
    }

    public void updateTitle(ProgramInfo prog) {
    }

    public void showE202Func(int errorCode, View swipeUpView) {
        LinearLayout inflator = (LinearLayout) swipeUpView.findViewById(R.id.view_e202_func);
        // The E202 view is shown only for the error_live_arib_e202 message id and hidden for any
        // other code.
        if (errorCode == R.string.error_live_arib_e202) {
            if (inflator != null) {
                inflator.setVisibility(View.VISIBLE);
            }
        } else {
            if (inflator != null) {
                inflator.setVisibility(View.GONE);
            }
        }
    }

    public void hideE202Func(View swipeUpView) {
        LinearLayout inflator = (LinearLayout) swipeUpView.findViewById(R.id.view_e202_func);
        if (inflator != null) {
            inflator.setVisibility(View.GONE);
        }
    }

    public boolean searchChannels(int direction) {
        // Returns false, changing nothing, when State forbids a search, and true once
        // startChannelSearch has been called.
        if (!State.canChannelSearch()) {
            Logger.d("can't start channel search");
            return false;
        }

        startChannelSearch(direction);
        return true;
    }

    /**
     * Next search number with wrap-around: direction 0 steps up with 52 wrapping to 13, direction
     * 1 steps down with 13 wrapping to 52, and any other value returns the input unchanged.
     */
    private int getSearchNumber(int currentNumber, int direction) {
        int result = currentNumber;
        switch (direction) {
            case 0:
                result = currentNumber + 1;
                if (result > CHANNEL_SEARCH_CH_MAX) {
                    result = CHANNEL_SEARCH_CH_MIN;
                }
                break;
            case 1:
                result = currentNumber - 1;
                if (result < CHANNEL_SEARCH_CH_MIN) {
                    result = CHANNEL_SEARCH_CH_MAX;
                }
                break;
            default:
                break;
        }
        return result;
    }
}
