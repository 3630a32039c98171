/*
 * Runs the multi-step process of adding or updating a recording or watch reservation through the
 * tuner service. All progress lives in static fields, so only one registration runs at a time, and
 * it can be carried across activity recreation with saveInstanceState, restoreInstanceState and
 * restart. A caller sets the activity and the listener, then calls saveStart, which requests the
 * recording id. The service replies are passed to getReservationRecordIdResult,
 * getSdCardInfoResult and afterRegist, and each one is ignored unless mStep holds the matching
 * waiting value. isEntry checks times, storage space, station data and overlaps; once it passes,
 * the listener gets onEntryOK(true) and must call entry, which sends the add or update request.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;

import jp.co.quavirel.px02.AirTunerService.Message.ReservationInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SdCardInfo;
import jp.co.quavirel.px02.AirTunerService.Message.StorageType;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.EditTextInputFilter;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.commonLib.DateTimeUtility;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.commonLib.android.views.dialogs.AlertDialogFragment;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.SdStatusManager;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.LTChannelData;
import jp.quavirel.px02.stationtv.localtuner.full.LTCurrentProgramManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTDialogUtility;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationChannelData;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationChannelManager;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.LTReservationDataAccess;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.ILTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.service.LocalTunerInterface;

public class ReservationRegister {

    /**
     * Callbacks through which the register reports progress to its screen; each one is invoked
     * only when mReservationInterface is set.
     */
    public interface ReservationRegisterInterface {
        /**
         * Called by cancelSave(false): the dialog was cancelled, the activity is missing, or a
         * reply carried null fields.
         */
        void onCancelEntry();

        void onEntry();

        /**
         *
         * @param aIsSaveOk true = entry ok, false = cancel
         */
        void onEntryOK(boolean aIsSaveOk);

        /**
         * Receives the service's add/update reply after afterRegist has reset the state and shown
         * its toast.
         */
        void onFinishEntry(Message message);
    };

    /**
     * Values of mStep. Each reply handler first checks for its WAITING_ value, so a late or
     * repeated reply that arrives in another step is dropped. INITIAL_STEP means idle, as
     * isWorking reports.
     */
    private static final int INITIAL_STEP = 0;
    private static final int GET_ID_STEP = 2;
    private static final int GET_SD_INFO_STEP = 3;
    private static final int START_ENTRY_STEP = 4;
    private static final int ENTRY_STEP = 5;
    private static final int WAITING_GET_SD_INFO_MESSAGE = 6;
    private static final int WAITING_RESERVATION_MESSAGE = 7;
    private static final int WAITING_GET_ID = 8;
    /**
     * Bundle keys used by saveInstanceState and restoreInstanceState.
     */
    private static final String STEP_KEY = "step_key";
    private static final String IS_POST_EVENT_KEY = "is_post_event";
    private static final String POST_EVENT_KEY = "post_event_key";
    private static final String SHOWING_DLG_KEY = "showing_dialog_key";

    /**
     * Same string resource that getTitleName substitutes for an empty title.
     */
    public static final int NOT_TITLE = R.string.label_default_title;
    /**
     * Length that entry sends for every WATCH reservation, and the span isEntry gives a watch when
     * it checks overlaps.
     */
    public static final int DURATION_FOR_WATCH_IN_SECONDS = 60;

    /**
     * All state is static, so it is shared by every caller and outlives a single activity.
     * setActivity must be called before saveStart, which returns false otherwise.
     */
    private static Activity mActivity;
    /**
     * Current position in the registration sequence; always one of the step constants.
     */
    private static int mStep;
    private static ReservationRegisterInterface mReservationInterface;
    /**
     * Set by saveStart when delegate mode is off; getReservationRecordIdResult consumes it once to
     * start the SD card check.
     */
    private static boolean mIsPostEvent;
    private static IReservationConstant.ReservationType mReservationType;
    private static IReservationConstant.SegmentType mSegmentType;
    /**
     * Action run once when the recording id reply arrives in delegate mode. Only its presence is
     * saved, and restoreInstanceState rebuilds it as a call to startCheckSdCard.
     */
    private static IDelegate.IAction mPostEvent;
    /**
     * Ids of stored reservations that overlap the one being saved. They are held while the
     * conflict dialog is open so that its OK button can remove them, and they are written out by
     * saveInstanceState.
     */
    private static ArrayList<Integer> mDeleteIDS;
    /**
     * Id delivered in the recording id reply (message.arg1). It is -1 when none has arrived since
     * init, and isEntry refuses any overlap with this id.
     */
    private static int mMsgId = -1;
    /**
     * True while a confirm, error or conflict dialog is up; restart does nothing while it is set,
     * so the flow is not resumed underneath the dialog.
     */
    private static boolean mShowingDialog;

    private static final String RESERVATION_TYPE_KEY = "reservation_type_arrey";
    private static final String SEGMENT_TYPE_KEY = "segmentType_key";
    private static final String RECORDING_ID = "recording_id";
    private static final String IDS_ARREY = "ids_arrey";

    /**
     * Results of isEntry. ENTRY_DIALOG means a dialog now owns the next step, so
     * getSdCardInfoResult takes no further action.
     */
    private static final int ENTRY_FALSE = 0;
    private static final int ENTRY_TRUE = 1;
    private static final int ENTRY_DIALOG = 2;

    public static void setActivity(Activity aActivity) {
        mActivity = aActivity;
    }

    public static void setReservationRegisterInterface(ReservationRegisterInterface reservationInterface) {
        mReservationInterface = reservationInterface;
    }

    public static ReservationRegisterInterface getReservationRegisterInterface() {
        return mReservationInterface;
    }

    /**
     * Lets the screen mark a dialog it is showing so that restart holds off.
     */
    public static void setShowingDialog(boolean flag) {
        mShowingDialog = flag;
    }

    /**
     * Drops the pending action and the conflict ids but leaves mStep, the types and the activity
     * untouched, so isWorking can still report true afterwards.
     */
    public static void destroy() {
        mPostEvent = null;
        if (null != mDeleteIDS) {
            mDeleteIDS.clear();
            mDeleteIDS = null;
        }
    }

    /**
     * Resets the progress of one run. mReservationType, mSegmentType, mActivity and the listener
     * are kept, which restart and the type getters rely on.
     */
    private static void init() {
        mStep = INITIAL_STEP;
        mMsgId = -1;
        mIsPostEvent = false;
        mPostEvent = null;
        if (null != mDeleteIDS) {
            mDeleteIDS.clear();
            mDeleteIDS = null;
        }
        mShowingDialog = false;
    }

    /**
     * @param outInstanceState
     */
    public static void saveInstanceState(Bundle outInstanceState) {
        if (null == outInstanceState) {
            return;
        }

        // The conflict ids are flattened to an int array for the Bundle; a null list is written as
        // a null array.
        if (null != mDeleteIDS) {
            int[] idsArray = new int[mDeleteIDS.size()];
            for (int i = 0; i < mDeleteIDS.size(); i++) {
                idsArray[i] = mDeleteIDS.get(i);
            }
            outInstanceState.putIntArray(IDS_ARREY, idsArray);
        } else {
            outInstanceState.putIntArray(IDS_ARREY, null);
        }

        outInstanceState.putBoolean(IS_POST_EVENT_KEY, mIsPostEvent);
        outInstanceState.putInt(RECORDING_ID, mMsgId);
        outInstanceState.putInt(STEP_KEY, mStep);
        // Enums are stored through toNumber, with -1 for null, which restoreInstanceState treats
        // as "leave the current value".
        outInstanceState.putInt(RESERVATION_TYPE_KEY, (null != mReservationType) ? mReservationType.toNumber() : -1);
        outInstanceState.putInt(SEGMENT_TYPE_KEY, (null != mSegmentType) ? mSegmentType.toNumber() : -1);
        outInstanceState.putBoolean(SHOWING_DLG_KEY, mShowingDialog);
        // The action itself can't be stored, only whether one was pending.
        outInstanceState.putBoolean(POST_EVENT_KEY, (null != mPostEvent) ? true : false);
    }

    /**
     * @param savedInstanceState
     */
    public static void restoreInstanceState(Bundle savedInstanceState) {
        if (null == savedInstanceState) {
            return;
        }

        // The list is recreated even when no array was saved, so after a restore mDeleteIDS is
        // never null, only possibly empty.
        mDeleteIDS = new ArrayList<Integer>();
        if (null != savedInstanceState.getIntArray(IDS_ARREY)) {
            int[] idsArray = savedInstanceState.getIntArray(IDS_ARREY);
            for (int i = 0; i < idsArray.length; i++) {
                mDeleteIDS.add(idsArray[i]);
            }
        }

        mIsPostEvent = savedInstanceState.getBoolean(IS_POST_EVENT_KEY);
        // A missing key gives 0 here rather than -1, because Bundle.getInt defaults to 0.
        mMsgId = savedInstanceState.getInt(RECORDING_ID);
        mStep = savedInstanceState.getInt(STEP_KEY, INITIAL_STEP);

        final int reservationType = savedInstanceState.getInt(RESERVATION_TYPE_KEY, -1);
        // -1 keeps whatever type the static field already holds.
        if (reservationType != -1) {
            mReservationType = IReservationConstant.ReservationType.valueOf(reservationType);
        }

        final int segmentType = savedInstanceState.getInt(SEGMENT_TYPE_KEY, -1);
        if (segmentType != -1) {
            mSegmentType = IReservationConstant.SegmentType.valueOf(segmentType);
        }

        mShowingDialog = savedInstanceState.getBoolean(SHOWING_DLG_KEY);

        // The rebuilt action matches the one saveStart creates in delegate mode.
        if (savedInstanceState.getBoolean(POST_EVENT_KEY, false)) {
            mPostEvent = new IDelegate.IAction() {
                @Override
                public void invoke() {
                    startCheckSdCard();
                }
            };
        }
    }

    /**
     * @param aType
     * @param aSegmentType
     */
    public static boolean saveStart(IReservationConstant.ReservationType aType, IReservationConstant.SegmentType aSegmentType) {
        // Starts a new registration. It resets the state, records the reservation and segment
        // types, and asks the service for the recording id, whose reply must be passed to
        // getReservationRecordIdResult. Returns false only when no activity is set.
        Logger.d("ReservationRegister saveStart");

        if (null == mActivity) {
            return false;
        }

        // init runs first, so conflicts, a post event or a message id left from an earlier run
        // can't leak into this one; a registration already in progress is abandoned.
        init();
        // Set before the request is sent so that the reply handler accepts the reply.
        mStep = WAITING_GET_ID;
        mReservationType = aType;
        mSegmentType = aSegmentType;

        // Exactly one trigger is armed for the SD check: the flag when delegate mode is off, the
        // action when it is on.
        if (!CustomUtility.useDelegateForReservationEdit()) {
            mIsPostEvent = true;
        }

        TunerServiceMessage.sendGetReservationRecordingId(mActivity);

        if (CustomUtility.useDelegateForReservationEdit()) {
            mPostEvent = new IDelegate.IAction() {
                @Override
                public void invoke() {
                    startCheckSdCard();
                }
            };
        } else {
            mPostEvent = null;
        }

        Logger.d("ReservationRegister saveStart End.");
        return true;
    }

    /**
     * @param aIsSaveOk
     */
    public static void cancelSave(boolean aIsSaveOk) {
        // Ends the run and reports how it ended. true sends onEntryOK(false), meaning the entry
        // was declined by a check or by the service; false sends onCancelEntry. State is reset
        // before the callback, so the listener may call saveStart again from inside it.
        init();

        if (mReservationInterface != null) {
            if (aIsSaveOk) {
                mReservationInterface.onEntryOK(false);
            } else {
                mReservationInterface.onCancelEntry();
            }
        }
    }

    /**
     * Moves to START_ENTRY_STEP and tells the listener to call entry; entry returns at once unless
     * this step is set.
     */
    private static void onEntryOK() {
        mStep = START_ENTRY_STEP;
        if (mReservationInterface != null) {
            mReservationInterface.onEntryOK(true);
        }
    }

    /**
     * Returns true when the flow can go straight to the SD info request. Only RECORDING
     * reservations whose segment is stored on the SD card are checked. For an unformatted,
     * read-only or missing card it shows a confirm dialog and returns false; the Runnable given to
     * that dialog then requests the SD info itself, so the warning does not stop the save.
     */
    private static boolean checkSdCard() {
        Logger.d("ReservationRegister checkSdCard");

        if (null == mActivity) {
            return false;
        }

        if (IReservationConstant.ReservationType.RECORDING == mReservationType) {

            Context context = mActivity.getApplicationContext();
            SdStatusManager.SdState sdState = null;

            if (StorageType.SdCard == LTCurrentProgramManager.getInstance().getStorageType(context, mSegmentType)) {
                sdState = SdStatusManager.getInstance(mActivity).getState();
                Resources resources = context.getResources();

                String messageString = null;
                // NOFS and UNMOUNTABLE share the format message. Any other state except
                // MEDIA_MOUNTED falls through to the missing-card message.
                if ((sdState == SdStatusManager.SdState.MEDIA_NOFS) || (sdState == SdStatusManager.SdState.MEDIA_UNMOUNTABLE)) {
                    messageString = resources.getString(R.string.reservation_error_reservation_sd_not_format);
                } else if (SdStatusManager.SdState.MEDIA_MOUNTED_READ_ONLY == sdState) {
                    messageString = resources.getString(R.string.reservation_error_reservation_found_read_only_sd);
                } else if (SdStatusManager.SdState.MEDIA_MOUNTED != sdState) {
                    messageString = resources.getString(R.string.reservation_error_reservation_not_find_sd);
                }

                if (null != messageString) {
                    mShowingDialog = true;
                    LTDialogUtility.showConfirm(mActivity, messageString, null, new Runnable() {
                        @Override
                        public void run() {
                            mShowingDialog = false;
                            sendGetSdCardInfo();
                        }
                    }, null, 1);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Runs after the recording id reply. When checkSdCard defers to its dialog, the dialog
     * continues the flow instead.
     */
    private static void startCheckSdCard() {
        if (!checkSdCard()) {
            Logger.d("check sd card return");
            return;
        }

        sendGetSdCardInfo();
    }

    /**
     * Asks for storage info on the storage type of the current segment. Without an activity, the
     * run ends through onCancelEntry.
     */
    private static void sendGetSdCardInfo() {
        if (null != mActivity) {
            Context context = mActivity.getApplicationContext();
            getSdCardInfo(LTCurrentProgramManager.getInstance().getStorageType(context, mSegmentType), mSegmentType);
        } else {
            cancelSave(false);
        }
    }

    /**
     * Id Integer.MIN_VALUE can never equal a non-negative arg1, so this overload never refuses the
     * change for a matching recording id.
     */
    public static void getReservationRecordIdResult(Message message) {
        getReservationRecordIdResult(message, Integer.MIN_VALUE);
    }

    /**
     * Handles the recording id reply. id is the reservation being edited: when arg1 is
     * non-negative and equals it, the change is refused with a toast and cancelSave(true).
     * Otherwise the armed trigger starts the SD card check.
     */
    public static void getReservationRecordIdResult(Message message, int id) {
        Logger.d("ReservationRegister getReservationRecordIdResult");

        if (mStep != WAITING_GET_ID) {
            return;
        }

        // The step moves on before anything else, so a repeated reply is ignored.
        mStep = GET_ID_STEP;

        // Kept for isEntry, which refuses overlaps with this id; a negative arg1 is stored as is.
        mMsgId = message.arg1;
        Logger.d("NOTIFY_GET_RESERVATION_RECORDING_ID Id = " + mMsgId);
        Logger.d("mId = " + id);

        if ((message.arg1 > -1) && (id == message.arg1)) {
            if (null != mActivity) {
                Toaster.showShort(mActivity.getApplicationContext(), R.string.toast_error_keep_recording_cannot_reservation_change);
            }
            cancelSave(true);
        } else {
            Logger.d("mPostEvent=" + mPostEvent);

            Logger.d("mIsPostEvent=" + mIsPostEvent);

            // In delegate mode the action runs once, is cleared, and the flag is not consulted. If
            // no action exists, the flag path is tried.
            if (CustomUtility.useDelegateForReservationEdit()) {
                if (null != mPostEvent) {
                    mPostEvent.invoke();
                    mPostEvent = null;
                    return;
                }
            }

            if (mIsPostEvent) {
                mIsPostEvent = false;
                startCheckSdCard();
            }
        }
    }

    /**
     *
     * @param type
     * @param aSegmentType
     */
    private static void getSdCardInfo(StorageType type, IReservationConstant.SegmentType aSegmentType) {
        Logger.d("getSdCardInfo type[%1$s], segmentType[%2$s]", type, aSegmentType);

        // Maps the segment type to the tuner mode. Anything other than ONESEG and FULLSEG,
        // including ONESEG_OR_FULLSEG or null, becomes NeitherSegment.
        LocalTunerInterface.SegmentMode segmentMode = null;
        if (aSegmentType == IReservationConstant.SegmentType.ONESEG) {
            segmentMode = LocalTunerInterface.SegmentMode.OnesegOnly;
        } else if (aSegmentType == IReservationConstant.SegmentType.FULLSEG) {
            segmentMode = LocalTunerInterface.SegmentMode.FullsegOnly;
        } else {
            segmentMode = LocalTunerInterface.SegmentMode.NeitherSegment;
        }

        if (mActivity != null) {
            // Set before sending so that getSdCardInfoResult accepts the reply.
            mStep = WAITING_GET_SD_INFO_MESSAGE;
            TunerServiceMessage.sendGetSdCardInfo(mActivity, type, false, segmentMode);
        } else {
            cancelSave(false);
        }
    }

    /**
     * @param message
     * @param id
     * @param channelId
     * @param startDateTime
     * @param stopDateTime
     * @param selectDayofWeek
     * @param dayOfWeek
     * @param isUndefinedEnd
     */
    public static void getSdCardInfoResult(Message message, int id, String channelId, Calendar startDateTime, Calendar stopDateTime, boolean[] selectDayofWeek,
            LTReservationEntity.DayOfWeek[] dayOfWeek, boolean isUndefinedEnd) {
        // Handles the SD info reply together with the reservation fields the caller is editing. A
        // null message, channel or time ends the run through onCancelEntry. An arg1 other than 0
        // ends it with onEntryOK(false). Otherwise the parcelled SdCardInfo goes to isEntry, and
        // its result picks the next step.
        Logger.d("ReservationRegister getSdCardInfoResult");

        if (mStep != WAITING_GET_SD_INFO_MESSAGE) {
            return;
        }

        // Marks the reply as received, so a duplicate is ignored and restart requests the info
        // again if the run is resumed from here.
        mStep = GET_SD_INFO_STEP;
        if ((message != null) && (channelId != null) && (startDateTime != null) && (stopDateTime != null)) {
            if (0 == message.arg1) {
                SdCardInfo sdCardInfo = null;
                if (null != mActivity) {
                    Context context = mActivity.getApplicationContext();
                    Bundle bundle = message.getData();
                    // The class loader has to be set before a custom Parcelable is read from the
                    // Bundle, or unparcelling can fail with ClassNotFoundException.
                    bundle.setClassLoader(context.getClassLoader());
                    sdCardInfo = (SdCardInfo) bundle.getParcelable(SdCardInfo.class.getSimpleName());
                }
                switch (isEntry(id, mReservationType, mSegmentType, channelId, startDateTime, stopDateTime, sdCardInfo, selectDayofWeek, dayOfWeek, isUndefinedEnd)) {
                case ENTRY_FALSE:
                    cancelSave(true);
                    break;

                case ENTRY_TRUE:
                    onEntryOK();
                    break;

                // The dialog's own callbacks finish the run later.
                case ENTRY_DIALOG:
                    // dlg
                    break;

                default:
                    cancelSave(false);
                }
            } else {
                cancelSave(true);
            }
        } else {
            Logger.d("getSdCardInfoResult null");
            cancelSave(false);
        }
    }

    /**
     * @param id
     * @param aType
     * @param aSegmentType
     * @param channelId
     * @param startDateTime
     * @param stopDateTime
     * @param sdCardInfo
     * @param selectDayofWeek
     * @param dayOfWeek
     * @param isUndefinedEnd
     * @return ENTRY_TRUE(entry OK), ENTRY_FALSE(entry NG), ENTRY_DIALOG(dialog shown)
     */
    private static int isEntry(int id, IReservationConstant.ReservationType aType, IReservationConstant.SegmentType aSegmentType, String channelId, Calendar startDateTime,
            Calendar stopDateTime, SdCardInfo sdCardInfo, boolean[] selectDayofWeek, LTReservationEntity.DayOfWeek[] dayOfWeek, boolean isUndefinedEnd) {

        // A null sdCardInfo lands here too, which includes the case where getSdCardInfoResult
        // found no activity.
        if ((null == channelId) || (null == startDateTime) || (null == stopDateTime) || (null == sdCardInfo) || (null == mActivity)) {
            Logger.d("isEntry null. startDateTime: " + startDateTime + ", stopDateTime: " + stopDateTime + ", sdCardInfo: " + sdCardInfo);
            return ENTRY_FALSE;
        }

        Context context = mActivity.getApplicationContext();
        Resources resources = context.getResources();
        final List<ILTReservationEntity> entities = LTReservationDataAccess.select(context);

        // Times are compared as whole epoch seconds cast to int.
        final int startDateTimeSecond = (int) (startDateTime.getTimeInMillis() / 1000);
        Calendar todayCal = Calendar.getInstance();
        final int todayDateTimeSecond = (int) (todayCal.getTimeInMillis() / 1000);

        // ORs together the flags of each selected day. A result of 0 means a one-off reservation,
        // and it switches the checks below between one-off and weekly rules. Both arrays are
        // indexed together, so dayOfWeek must be at least as long as selectDayofWeek.
        int dayOfWeekFlag = 0;
        if ((selectDayofWeek != null) && (dayOfWeek != null)) {
            for (int i = 0; i < selectDayofWeek.length; i++) {
                if (selectDayofWeek[i]) {
                    dayOfWeekFlag |= dayOfWeek[i].getFlag();
                }
            }
        }

        Collection<LTReservationEntity.DayOfWeek> dayOfWeekXs = LTReservationEntity.DayOfWeek.valuesOf(dayOfWeekFlag);

        int endTime;
        switch (aType) {
        case RECORDING:
            // Recordings of a full-segment data service channel are refused.
            if (LTStationChannelManager.isFullsegDataServiceFromChannelId(channelId)) {
                return showErrorDialog(resources.getString(R.string.reservation_error_dataservice));
            }

            final int stopDateTimeSecond = (int) (stopDateTime.getTimeInMillis() / 1000);

            endTime = stopDateTimeSecond;
            // An event-tracked reservation with no known end arrives with equal start and stop. It
            // is given one minute from the later of start and now: with start 1000, now 1200 gives
            // endTime 1260, and now 900 gives 1060.
            if (isUndefinedEnd && (startDateTimeSecond == stopDateTimeSecond)) {
                if (startDateTimeSecond < todayDateTimeSecond) {
                    endTime = todayDateTimeSecond + 60;
                } else {
                    endTime = startDateTimeSecond + 60;
                }
                Logger.v("isEntry() undefined endTime startTime:" + startDateTimeSecond + " stopTime:" + endTime);
            }

            // The length must be at least 60 seconds and at most the duration setting times 60
            // seconds; the message shows the setting divided by 60. For example, a setting of 240
            // allows up to 14400 seconds and shows 4.
            if ((startDateTimeSecond + 60 > endTime)
                    || ((startDateTimeSecond + (AppGeneralSetting.getInstance().getReservationDurationTime() * 60)) < endTime)) {
                String message = resources.getString(R.string.reservation_incorrect_end_time_error_dialog_message, AppGeneralSetting.getInstance()
                        .getReservationDurationTime() / 60);
                return showErrorDialog(message);
            }

            // A one-off recording that has already ended is refused. Weekly ones are exempt
            // because entry moves them to a coming day.
            if ((0 == dayOfWeekFlag) && (endTime <= todayDateTimeSecond)) {
                String errorMessage1 = resources.getString(R.string.reservation_incorrect_end_time_error_dialog_message2);
                return showErrorDialog(errorMessage1);
            }

            long availableSec = 0;
            // GetAvailableSecTime(false) is used only when recording FULLSEG and the card reports
            // full-segment data; otherwise GetAvailableSecTime(true) is used.
            if ((aSegmentType == IReservationConstant.SegmentType.FULLSEG) && (sdCardInfo.IsExistsFullseg())) {
                availableSec = sdCardInfo.GetAvailableSecTime(false);
            } else {
                availableSec = sdCardInfo.GetAvailableSecTime(true);
            }
            
            StorageType storageType = LTCurrentProgramManager.getInstance().getStorageType(context, aSegmentType);
            // Only the part still to come is counted once the start has passed. For example, start
            // 1000, end 4600 and now 2000 need 4600-2000+1 = 2601 seconds.
            int currentTime = ((startDateTimeSecond < todayDateTimeSecond) ? todayDateTimeSecond : startDateTimeSecond);

            // On SD card storage the space test applies only while the card state is
            // MEDIA_MOUNTED; other storage types are always tested.
            if (StorageType.SdCard.equals(storageType)) {
                SdStatusManager.SdState sdState = SdStatusManager.getInstance(mActivity).getState();
                if ((sdState == SdStatusManager.SdState.MEDIA_MOUNTED) && (sdCardInfo != null)
                        && ((endTime - currentTime + 1) > availableSec)) {
                    return showErrorDialog(resources.getString(R.string.reservation_error_not_freespace));
                }
            } else {
                if ((endTime - currentTime + 1) > availableSec) {
                    return showErrorDialog(resources.getString(R.string.reservation_error_not_freespace));
                }
            }
            break;

        default:

            // Non-recording reservations: a one-off must start strictly in the future, and the
            // overlap window becomes the start plus DURATION_FOR_WATCH_IN_SECONDS.
            if ((0 == dayOfWeekFlag) && (todayDateTimeSecond >= startDateTimeSecond)) {
                String errorMessage2 = resources.getString(R.string.reservation_incorrect_start_time_error_dialog_message2);
                return showErrorDialog(errorMessage2);
            }

            Calendar watchStopCal = (Calendar) startDateTime.clone();
            watchStopCal.add(Calendar.SECOND, DURATION_FOR_WATCH_IN_SECONDS);
            endTime = (int) (watchStopCal.getTimeInMillis() / 1000);

            // watch
        }

        // Station checks are skipped for ids that PhysicalChannel.isMatch accepts. Otherwise the
        // station must exist, and the segment type decides which of its entries must exist:
        // FULLSEG needs entry 0, ONESEG needs entry 24, and any other type needs at least one. A
        // failure shows a toast and returns ENTRY_FALSE, which the caller reports as
        // onEntryOK(false).
        if (!PhysicalChannel.isMatch(channelId)) {
            LTStationChannelData stationData = LTStationChannelManager.getInstance().getStationDataAll(channelId);
            if (null == stationData) {
                Toaster.showLong(context, R.string.reservation_incorrect_staion_error_dialog_message);
                return ENTRY_FALSE;
            }

            LTChannelData fulldata = stationData.getData(24);
            LTChannelData onesegdata = stationData.getData(0);
            switch (aSegmentType) {
            case FULLSEG:
                if (null == onesegdata) {
                    Toaster.showLong(context, R.string.reservation_incorrect_staion_error_dialog_message);
                    return ENTRY_FALSE;
                }
                break;
            case ONESEG:
                if (null == fulldata) {
                    Toaster.showLong(context, R.string.reservation_incorrect_staion_error_dialog_message);
                    return ENTRY_FALSE;
                }
                break;
            default:
                if ((null == fulldata) && (null == onesegdata)) {
                    Toaster.showLong(context, R.string.reservation_incorrect_staion_error_dialog_message);
                    return ENTRY_FALSE;
                }
                break;
            }
        }

        // One-off reservations may start at most one year from now; weekly ones are exempt.
        // RECORDING and the other types use different messages.
        Calendar maxCal = Calendar.getInstance();
        maxCal.add(Calendar.YEAR, 1);
        int maxSecond = (int) (maxCal.getTimeInMillis() / 1000);

        if ((0 == dayOfWeekFlag) && (startDateTimeSecond > maxSecond)) {
            String startTimeErrorMessage = (IReservationConstant.ReservationType.RECORDING == aType) ? resources
                    .getString(R.string.reservation_incorrect_start_time_error_dialog_message) : resources
                    .getString(R.string.reservation_incorrect_start_time_error_dialog_message2);

            return showErrorDialog(startTimeErrorMessage);
        }

        // Ids of overlapping reservations. One id can be added several times when several weekday
        // pairs overlap.
        ArrayList<Integer> tempDeleteIds = new ArrayList<Integer>();

        if ((null != entities) && (entities.size() > 0)) {
            // Today's date, used to align weekly reservations on a common day.
            final Calendar checkCal = GregorianCalendar.getInstance();
            final int cY = checkCal.get(Calendar.YEAR);
            final int cM = checkCal.get(Calendar.MONTH);
            final int cD = checkCal.get(Calendar.DAY_OF_MONTH);

            Calendar from = GregorianCalendar.getInstance();
            from.setTimeInMillis(startDateTimeSecond * 1000L);
            Calendar to = GregorianCalendar.getInstance();
            to.setTimeInMillis(endTime * 1000L);

            // True when the reservation being saved repeats weekly.
            boolean isOwnTimeZoneReservation = (0 != dayOfWeekFlag);

            Calendar tempEntryFrom = GregorianCalendar.getInstance();
            Calendar tempEntryTo = GregorianCalendar.getInstance();

            for (ILTReservationEntity entity : entities) {

                // Entries of other classes, and the reservation being edited (id), are not
                // compared.
                if (!(entity instanceof LTReservationEntity)) {
                    continue;
                }

                int entryId = entity.getId();
                if (entryId == id) {
                    continue;
                }

                LTReservationEntity ltEntity = (LTReservationEntity) entity;
                tempEntryFrom.setTimeInMillis(ltEntity.getScheduledStartDateTimeInMilliseconds());
                tempEntryTo.setTimeInMillis(ltEntity.getScheduledStopDateTimeInMilliseconds());
                boolean isEntryOwnTimeZoneReservation = ltEntity.isSpecifyDayOfWeek();
                Collection<LTReservationEntity.DayOfWeek> entryDayOfWeekXs = ltEntity.getRepeatDayOfTheWeeks();

                // Strict overlap of [from0, to0) and [from1, to1). Intervals that only touch, such
                // as 10:00-11:00 and 11:00-12:00, don't conflict, and any null argument counts as
                // no overlap.
                final IDelegate.IFunc4<Calendar, Calendar, Calendar, Calendar, Boolean> checkFunc = new IDelegate.IFunc4<Calendar, Calendar, Calendar, Calendar, Boolean>() {
                    @Override
                    public final Boolean invoke(Calendar from0, Calendar to0, Calendar from1, Calendar to1) {
                        if ((null == from0) || (null == to0) || (null == from1) || (null == to1)) {
                            return false;
                        }

                        final long f0 = from0.getTimeInMillis();
                        final long t0 = to0.getTimeInMillis();
                        final long f1 = from1.getTimeInMillis();
                        final long t1 = to1.getTimeInMillis();

                        return (f0 < t1 && t0 > f1);
                    }
                };

                // Both one-off: the absolute intervals are compared directly.
                if ((!isOwnTimeZoneReservation && !isEntryOwnTimeZoneReservation)) {
                    if (checkFunc.invoke(from, to, tempEntryFrom, tempEntryTo)) {
                        // An overlap with the id from the recording id reply is never accepted. A
                        // toast is shown and ENTRY_FALSE ends the run instead of offering removal;
                        // the weekly branches below do the same.
                        if ((-1 != mMsgId) && (mMsgId == entryId)) {
                            Toaster.showShort(context, R.string.toast_error_keep_recording_cannot_reservation_change);
                            return ENTRY_FALSE;
                        } else {
                            tempDeleteIds.add(entryId);
                        }
                    }
                } else if (isOwnTimeZoneReservation && isEntryOwnTimeZoneReservation) {
                    // Both weekly: only the time of day matters, so both intervals are moved onto
                    // today's date. The end moves one day forward when it would fall before the
                    // start, so 23:30-00:30 becomes a 60 minute span. fromMilli and
                    // tempEntryFromMilli hold these spans in milliseconds.
                    from.set(cY, cM, cD);
                    to.set(cY, cM, cD);
                    if (from.after(to)) {
                        to.add(Calendar.DATE, 1);
                    }
                    final long fromMilli = to.getTimeInMillis() - from.getTimeInMillis();
                    tempEntryFrom.set(cY, cM, cD);
                    tempEntryTo.set(cY, cM, cD);
                    if (tempEntryFrom.after(tempEntryTo)) {
                        tempEntryTo.add(Calendar.DATE, 1);
                    }
                    final long tempEntryFromMilli = tempEntryTo.getTimeInMillis() - tempEntryFrom.getTimeInMillis();

                    // For each weekday of the new reservation, its start is placed on the date
                    // that DateTimeUtility.getNearest returns for that weekday. The stored
                    // reservation's weekdays are tried on that date and on the day before or after
                    // it, so spans crossing midnight are caught; other weekdays are skipped.
                    for (LTReservationEntity.DayOfWeek entryDayOfWeek : dayOfWeekXs) {
                        if (null == entryDayOfWeek) {
                            continue;
                        }

                        LTReservationEntity.DayOfWeek entryDayOfWeekPrev = LTReservationEntity.DayOfWeek.getPrevious(entryDayOfWeek);
                        LTReservationEntity.DayOfWeek entryDayOfWeekNext = LTReservationEntity.DayOfWeek.getNext(entryDayOfWeek);

                        Calendar fromDtX = DateTimeUtility.getNearest(from, entryDayOfWeek.getValue());
                        int fromDtXY = fromDtX.get(Calendar.YEAR);
                        int fromDtXM = fromDtX.get(Calendar.MONTH);
                        int fromDtXD = fromDtX.get(Calendar.DAY_OF_MONTH);

                        Calendar toDtX = (Calendar) fromDtX.clone();
                        toDtX.add(Calendar.MILLISECOND, (int) (fromMilli));

                        for (LTReservationEntity.DayOfWeek tempDayOfWeekX : entryDayOfWeekXs) {
                            if (null == tempDayOfWeekX) {
                                continue;
                            }

                            int entryFromDayFix = 0;
                            if (tempDayOfWeekX.equals(entryDayOfWeekPrev)) {
                                entryFromDayFix = -1;
                            } else if (tempDayOfWeekX.equals(entryDayOfWeek)) {
                                entryFromDayFix = 0;
                            } else if (tempDayOfWeekX.equals(entryDayOfWeekNext)) {
                                entryFromDayFix = 1;
                            } else {
                                continue;
                            }

                            // The stored entry keeps its time of day but takes the chosen date
                            // moved by -1, 0 or +1 day.
                            Calendar entryFromDtX = (Calendar) tempEntryFrom.clone();
                            entryFromDtX.set(fromDtXY, fromDtXM, fromDtXD);
                            entryFromDtX.add(Calendar.DATE, entryFromDayFix);

                            Calendar entryToDtX = (Calendar) entryFromDtX.clone();
                            entryToDtX.add(Calendar.MILLISECOND, (int) (tempEntryFromMilli));

                            if (checkFunc.invoke(fromDtX, toDtX, entryFromDtX, entryToDtX)) {
                                if ((-1 != mMsgId) && (mMsgId == entryId)) {
                                    Toaster.showShort(context, R.string.toast_error_keep_recording_cannot_reservation_change);
                                    return ENTRY_FALSE;
                                } else {
                                    tempDeleteIds.add(entryId);
                                }
                            }
                        }
                    }

                } else {
                    // One weekly and one one-off. fromDtX and entryToDtX end up as the one-off's
                    // start and end, entryFromDtX and toDtX as the weekly reservation's start and
                    // end, and fromDtXs as the weekly weekdays.
                    Calendar fromDtX = null;
                    Calendar toDtX = null;
                    Calendar entryFromDtX = null;
                    Calendar entryToDtX = null;
                    Collection<LTReservationEntity.DayOfWeek> fromDtXs = null;

                    if (isOwnTimeZoneReservation) {
                        fromDtX = tempEntryFrom;
                        toDtX = to;
                        fromDtXs = dayOfWeekXs;
                        entryFromDtX = from;
                        entryToDtX = tempEntryTo;
                    } else {
                        fromDtX = from;
                        toDtX = tempEntryTo;
                        fromDtXs = entryDayOfWeekXs;
                        entryFromDtX = tempEntryFrom;
                        entryToDtX = to;
                    }

                    // The weekly start and end are set onto the day before the one-off's start
                    // date, with the end moved a day forward if needed. fromDtX is stepped back
                    // and then forward only to read that date.
                    fromDtX.add(Calendar.DATE, -1);
                    int fromDtXY = fromDtX.get(Calendar.YEAR);
                    int fromDtXM = fromDtX.get(Calendar.MONTH);
                    int fromDtXD = fromDtX.get(Calendar.DAY_OF_MONTH);
                    fromDtX.add(Calendar.DATE, 1);
                    entryFromDtX.set(fromDtXY, fromDtXM, fromDtXD);
                    toDtX.set(fromDtXY, fromDtXM, fromDtXD);
                    if (entryFromDtX.after(toDtX)) {
                        toDtX.add(Calendar.DATE, 1);
                    }

                    // Length of the weekly span in milliseconds; for example, 22:00-01:00 gives
                    // three hours.
                    final long fromMilli = toDtX.getTimeInMillis() - entryFromDtX.getTimeInMillis();

                    for (LTReservationEntity.DayOfWeek tempDayOfWeekX : fromDtXs) {
                        if (null == tempDayOfWeekX) {
                            continue;
                        }

                        // For each weekday of the weekly reservation, one occurrence is built from
                        // the date getNearest returns relative to the day-before anchor, and it is
                        // checked against the one-off interval.
                        Calendar fromDtY = DateTimeUtility.getNearest(entryFromDtX, tempDayOfWeekX.getValue());
                        Calendar toDtY = (Calendar) fromDtY.clone();
                        toDtY.add(Calendar.MILLISECOND, (int) (fromMilli));

                        if (checkFunc.invoke(fromDtX, entryToDtX, fromDtY, toDtY)) {
                            if ((-1 != mMsgId) && (mMsgId == entryId)) {
                                Toaster.showShort(context, R.string.toast_error_keep_recording_cannot_reservation_change);
                                return ENTRY_FALSE;
                            } else {
                                tempDeleteIds.add(entryId);
                            }
                        }
                    }
                }
            }
        }

        // Any overlap opens the removal dialog. An edit (id set) with no overlap passes without
        // the count limit; only a new reservation is checked against getReservationMaxEntry.
        if (tempDeleteIds.size() > 0) {
            createConflictResolutionDialog(tempDeleteIds);
            return ENTRY_DIALOG;
        } else if (Integer.MIN_VALUE != id) {
            return ENTRY_TRUE;
        }

        if ((null != entities) && (entities.size() > 0)
                && (entities.size() >= AppGeneralSetting.getInstance().getReservationMaxEntry())) {
            String errorMessage3 = resources.getString(R.string.reservation_full_error_dialog_message);
            return showErrorDialog(errorMessage3);
        }

        return ENTRY_TRUE;
    }

    /**
     * Registers a new reservation from an entity with no weekly repeat. Its title is filtered and
     * defaulted, its second-based times become calendars, and event tracking applies only when the
     * app setting, the entity's tracking flag and a non-zero event id all agree. It passes id
     * Integer.MIN_VALUE, so the service receives an add request, and nothing is sent unless mStep
     * is START_ENTRY_STEP.
     */
    public static void entry(LTReservationEntity aEntity) {
        if (null == mActivity) {
            cancelSave(false);
            return;
        }

        String channelId = aEntity.getChannelId();
        Integer remoteNumber = aEntity.getRemoteNumber();
        // A missing remote number is sent as 0.
        if (null == remoteNumber) {
            remoteNumber = 0;
        }

        EditTextInputFilter filter = new EditTextInputFilter(true, 40);
        String title = getTitleName(mActivity.getApplicationContext(), filter.textFilter(aEntity.getTitle()));
        int startTime = aEntity.getScheduledStartDateTime();
        int endTime = aEntity.getScheduledStopDateTime();

        Logger.d("registReservation startDateTime :" + startTime);
        Logger.d("registReservation stopDateTime :" + endTime);

        Calendar startDateTimeCalendar = null;
        Calendar stopDateTimeCalendar = null;
        startDateTimeCalendar = Calendar.getInstance();
        startDateTimeCalendar.setTimeInMillis(1000L * startTime);

        stopDateTimeCalendar = Calendar.getInstance();
        stopDateTimeCalendar.setTimeInMillis(1000L * endTime);
        boolean isEventReservation = AppGeneralSetting.getInstance().getIsEventReservationTracking()
                && aEntity.getTracking() && (0 != aEntity.getEventId());
        int eventId = (isEventReservation) ? aEntity.getEventId() : 0;
        Logger.i("registReservation eventId:0x%04x isTracking:%s", eventId, isEventReservation);
        entry(aEntity, Integer.MIN_VALUE, title, channelId, remoteNumber, startDateTimeCalendar, stopDateTimeCalendar, null, null, isEventReservation, eventId);
    }

    /**
     *
     * @param aEntity
     * @param id
     * @param title
     * @param channelId
     * @param remoteNumber
     * @param startDateTimeCalendar
     * @param stopDateTimeCalendar
     * @param selectDayofWeek
     * @param dayOfWeeks
     * @param isEventReservation
     * @param eventId
     */
    public static void entry(LTReservationEntity aEntity, int id, String title, String channelId, int remoteNumber, Calendar startDateTimeCalendar,
            Calendar stopDateTimeCalendar, boolean[] selectDayofWeek, LTReservationEntity.DayOfWeek[] dayOfWeeks, boolean isEventReservation, int eventId) {
        // Builds and sends the add or update request. It runs only in START_ENTRY_STEP, which is
        // reached through onEntryOK after the checks, and it moves to ENTRY_STEP at once so a
        // second call is ignored. An id of Integer.MIN_VALUE means add; any other value updates
        // that reservation.
        final LTReservationEntity entity = aEntity;
        int reservationId = id;

        Logger.d("ReservationRegister entry");

        if (mStep != START_ENTRY_STEP) {
            return;
        }

        mStep = ENTRY_STEP;

        if (null == mActivity) {
            cancelSave(false);
            return;
        }

        // The current channel list is pushed to the service before each registration.
        String[] channelIdList = LTStationChannelManager.getInstance().getCurrentChannelIdList();
        TunerServiceMessage.sendSetChannelList(mActivity, channelIdList);

        LTStationChannelData stationData = LTStationChannelManager.getInstance().getStationDataAll(channelId);

        // whichChannelId is the primary channel sent and program_1segId the companion one. When
        // the entity carries both table ids and its channel matches channelId, the two are split
        // by which table id is one-segment: ONESEG puts the one-segment id first, FULLSEG puts the
        // other id first, and any other type keeps the stored order.
        String whichChannelId = channelId;
        String program_1segId = null;
        if (null != entity) {
            if (null != entity.getChannelTableId() && null != entity.getChannelTableId2() && (LTStationChannelManager.compareChannelId(entity.getChannelId(), channelId))) {
                Logger.v("entry != null && valid channel ids && no edit");
                if (mSegmentType == IReservationConstant.SegmentType.ONESEG) {
                    if (LTStationChannelManager.isChannelIdForOneseg(entity.getChannelTableId())) {
                        whichChannelId = entity.getChannelTableId();
                        program_1segId = entity.getChannelTableId2();
                    } else {
                        whichChannelId = entity.getChannelTableId2();
                        program_1segId = entity.getChannelTableId();
                    }

                } else if (mSegmentType == IReservationConstant.SegmentType.FULLSEG) {
                    if (LTStationChannelManager.isChannelIdForOneseg(entity.getChannelTableId())) {
                        whichChannelId = entity.getChannelTableId2();
                        program_1segId = entity.getChannelTableId();
                    } else {
                        whichChannelId = entity.getChannelTableId();
                        program_1segId = entity.getChannelTableId2();
                    }

                } else {
                    whichChannelId = entity.getChannelTableId();
                    program_1segId = entity.getChannelTableId2();
                }

            } else if (null == stationData) {
                // Unknown station: channelId is sent alone, with no companion id.
                Logger.v("station == null");

            } else {
                Logger.v("entry == null || invalid channel ids || edit || station != null");
                whichChannelId = channelId;

                // The counterpart id comes from getSubChannelId for the current station and from
                // getChannelIdForSub otherwise. FULLSEG: a one-segment channelId becomes the
                // companion and its counterpart the primary; any other channelId stays primary.
                // ONESEG_OR_FULLSEG keeps channelId primary. Other types: a one-segment channelId
                // stays primary, and any other channelId becomes the companion while its
                // counterpart becomes primary.
                switch (mSegmentType) {
                case FULLSEG:
                    if (LTStationChannelManager.isChannelIdForOneseg(channelId)) {
                        program_1segId = channelId;
                        if (LTStationChannelManager.getInstance().isCurrentStationChannelId(channelId)) {
                            whichChannelId = LTStationChannelManager.getInstance().getSubChannelId(channelId);

                        } else {
                            whichChannelId = LTStationChannelManager.getInstance().getChannelIdForSub(channelId);
                        }
                    } else {
                        if (LTStationChannelManager.getInstance().isCurrentStationChannelId(channelId)) {
                            program_1segId = LTStationChannelManager.getInstance().getSubChannelId(channelId);

                        } else {
                            program_1segId = LTStationChannelManager.getInstance().getChannelIdForSub(channelId);
                        }
                    }
                    break;
                case ONESEG_OR_FULLSEG:
                    if (LTStationChannelManager.getInstance().isCurrentStationChannelId(channelId)) {
                        program_1segId = LTStationChannelManager.getInstance().getSubChannelId(channelId);

                    } else {
                        program_1segId = LTStationChannelManager.getInstance().getChannelIdForSub(channelId);
                    }
                    break;
                default:
                    if (LTStationChannelManager.isChannelIdForOneseg(channelId)) {
                        if (LTStationChannelManager.getInstance().isCurrentStationChannelId(channelId)) {
                            program_1segId = LTStationChannelManager.getInstance().getSubChannelId(channelId);

                        } else {
                            program_1segId = LTStationChannelManager.getInstance().getChannelIdForSub(channelId);
                        }
                    } else {
                        program_1segId = channelId;
                        if (LTStationChannelManager.getInstance().isCurrentStationChannelId(channelId)) {
                            whichChannelId = LTStationChannelManager.getInstance().getSubChannelId(channelId);

                        } else {
                            whichChannelId = LTStationChannelManager.getInstance().getChannelIdForSub(channelId);
                        }
                    }
                    break;
                }
            }

        } else if (null != stationData) {
            // Same selection as above, for callers that pass no entity.
            Logger.v("entry == null || invalid channel ids || edit || station != null");
            whichChannelId = channelId;

            switch (mSegmentType) {
            case FULLSEG:
                if (LTStationChannelManager.isChannelIdForOneseg(channelId)) {
                    program_1segId = channelId;
                    if (LTStationChannelManager.getInstance().isCurrentStationChannelId(channelId)) {
                        whichChannelId = LTStationChannelManager.getInstance().getSubChannelId(channelId);

                    } else {
                        whichChannelId = LTStationChannelManager.getInstance().getChannelIdForSub(channelId);
                    }
                } else {
                    if (LTStationChannelManager.getInstance().isCurrentStationChannelId(channelId)) {
                        program_1segId = LTStationChannelManager.getInstance().getSubChannelId(channelId);

                    } else {
                        program_1segId = LTStationChannelManager.getInstance().getChannelIdForSub(channelId);
                    }
                }
                break;
            case ONESEG_OR_FULLSEG:
                if (LTStationChannelManager.getInstance().isCurrentStationChannelId(channelId)) {
                    program_1segId = LTStationChannelManager.getInstance().getSubChannelId(channelId);

                } else {
                    program_1segId = LTStationChannelManager.getInstance().getChannelIdForSub(channelId);
                }
                break;
            default:
                if (LTStationChannelManager.isChannelIdForOneseg(channelId)) {
                    if (LTStationChannelManager.getInstance().isCurrentStationChannelId(channelId)) {
                        program_1segId = LTStationChannelManager.getInstance().getSubChannelId(channelId);

                    } else {
                        program_1segId = LTStationChannelManager.getInstance().getChannelIdForSub(channelId);
                    }
                } else {
                    program_1segId = channelId;
                    if (LTStationChannelManager.getInstance().isCurrentStationChannelId(channelId)) {
                        whichChannelId = LTStationChannelManager.getInstance().getSubChannelId(channelId);

                    } else {
                        whichChannelId = LTStationChannelManager.getInstance().getChannelIdForSub(channelId);
                    }
                }
                break;
            }

        } else {
            Logger.v("station == null");
        }

        // Weekly mask, built the same way as in isEntry.
        int repeatDayOfTheWeek = 0;
        if ((selectDayofWeek != null) && (dayOfWeeks != null)) {
            int length = selectDayofWeek.length;
            Logger.d("registReservation length :" + length);
            for (int i = 0; i < length; i++) {
                if (selectDayofWeek[i]) {
                    LTReservationEntity.DayOfWeek dayOfWeek = dayOfWeeks[i];
                    int flag = dayOfWeek.getFlag();
                    repeatDayOfTheWeek |= flag;
                    Logger.d("registReservation loop dayOfWeek :" + dayOfWeek + "; flag :" + flag);
                    Logger.d("registReservation loop repeatDayOfTheWeek :" + repeatDayOfTheWeek);
                }
            }
        }

        Logger.d("registReservation repeatDayOfTheWeek:" + repeatDayOfTheWeek);

        // Weekly reservations are re-anchored: the original length is kept, the start moves to
        // today's date at its time of day, and the first suitable selected day is chosen.
        // selectDayofWeek is indexed through changeDayOfWeakIndex, so it must hold seven entries
        // starting with Monday.
        if (0 != repeatDayOfTheWeek) {
            long msTime = 0;
            int forNextDay = 0;
            Calendar checkCal = GregorianCalendar.getInstance();
            int cY = checkCal.get(Calendar.YEAR);
            int cM = checkCal.get(Calendar.MONTH);
            int cD = checkCal.get(Calendar.DAY_OF_MONTH);
            long calendarMilli = System.currentTimeMillis();
            Logger.d("registReservation year:" + cY + "; month :" + (cM + 1) + " ; day :" + cD);

            int calDayOfWeek = checkCal.get(Calendar.DAY_OF_WEEK);
            Logger.d("registReservation calDayOfWeek:" + calDayOfWeek);
            int dayOfWeekIndex = changeDayOfWeakIndex(calDayOfWeek);

            msTime = stopDateTimeCalendar.getTimeInMillis() - startDateTimeCalendar.getTimeInMillis();

            startDateTimeCalendar.set(cY, cM, cD);
            stopDateTimeCalendar.setTimeInMillis(startDateTimeCalendar.getTimeInMillis() + msTime);

            // A watch counts as past once its start has passed; a recording counts as past only
            // once its end has.
            long checkSpanTime = (IReservationConstant.ReservationType.WATCH.equals(mReservationType)) ? startDateTimeCalendar.getTimeInMillis() : stopDateTimeCalendar
                    .getTimeInMillis();
            // Today is not selected: the nearest selected day among the next six is used.
            if (!selectDayofWeek[dayOfWeekIndex]) {
                Logger.d("registReservation starttime change.");

                // Example: today is Wednesday (DAY_OF_WEEK 4) and only Friday is selected. i=1
                // gives index 3, and i=2 gives index 4, which is Friday, so forNextDay is 2.
                for (int i = 1; i < 7; i++) {
                    int changedIndex = calDayOfWeek + i;
                    changedIndex = changeDayOfWeakIndex(changedIndex);
                    if (selectDayofWeek[changedIndex]) {
                        forNextDay = i;
                        break;
                    }
                }

                // When nothing is found, only an error is logged and both dates stay on today.
                if (forNextDay == 0) {
                    LoggerRTM.e("registReservation error for next day is nothing.");
                }

                Logger.d("registReservation change forNextDay :" + forNextDay);
                // Calendar is lenient by default, so cD + forNextDay past the end of the month
                // rolls into the next month: the 30th plus 3 in a 31-day month gives the 2nd. set
                // keeps each calendar's time of day.
                startDateTimeCalendar.set(cY, cM, cD + forNextDay);
                stopDateTimeCalendar.set(cY, cM, cD + forNextDay);

            } else if (calendarMilli >= checkSpanTime) {
                // Today is selected but already past. The search runs up to seven days, so when
                // today is the only selected day it is reached again a week later.
                Logger.d("registReservation starttime change for time has past.");
                Logger.d("registReservation :" + calendarMilli + "; StopTime :" + checkSpanTime);

                for (int i = 1; i < 8; i++) {
                    int changedIndex = calDayOfWeek + i;
                    changedIndex = changeDayOfWeakIndex(changedIndex);
                    if (selectDayofWeek[changedIndex]) {
                        forNextDay = i;
                        break;
                    }
                }

                if (forNextDay == 0) {
                    LoggerRTM.e("registReservation error for next day is nothing.");
                }

                Logger.d("registReservation change forNextDay :" + forNextDay);
                startDateTimeCalendar.set(cY, cM, cD + forNextDay);
                stopDateTimeCalendar.set(cY, cM, cD + forNextDay);

            } else {
                Logger.d("registReservation starttime normol.");
                startDateTimeCalendar.set(cY, cM, cD);
                stopDateTimeCalendar.set(cY, cM, cD);
            }

            // A span crossing midnight, such as 23:30-00:30, ends up with stop before start and is
            // moved one day forward.
            if (stopDateTimeCalendar.getTimeInMillis() < startDateTimeCalendar.getTimeInMillis()) {
                stopDateTimeCalendar.add(Calendar.DATE, 1);
            }
        }

        int startTime = (int) (startDateTimeCalendar.getTimeInMillis() / 1000);
        int endTime = (int) (stopDateTimeCalendar.getTimeInMillis() / 1000);
        Logger.d("registReservation startDateTime :" + startDateTimeCalendar);
        Logger.d("registReservation stopDateTime :" + stopDateTimeCalendar);

        // Same undefined-end rule as in isEntry, so the stored length is one minute from the later
        // of start and now; WATCH reservations are excluded.
        boolean isUndefinedEnd = isEventReservation && (startTime == endTime)
                && !IReservationConstant.ReservationType.WATCH.equals(mReservationType);
        if (isUndefinedEnd) {
            int todayDateTimeSecond = (int) (System.currentTimeMillis() / 1000);
            if (startTime < todayDateTimeSecond) {
                endTime = todayDateTimeSecond + 60;
            } else {
                endTime = startTime + 60;
            }
            Logger.v("entry() undefined endTime startTime:" + startTime + " stopTime:" + endTime);
        }

        // WATCH always sends DURATION_FOR_WATCH_IN_SECONDS, whatever the times say.
        int duration = endTime - startTime;
        if (IReservationConstant.ReservationType.WATCH.equals(mReservationType)) {
            duration = DURATION_FOR_WATCH_IN_SECONDS;
        }

        Logger.d("registReservation duration :" + duration);

        ReservationInfo reservationInfo = new ReservationInfo(reservationId, whichChannelId, program_1segId, eventId, title, 0, 0, "HIGH", startTime, duration,
                repeatDayOfTheWeek, 0, 0, 0, 0, 0, 0, "label", "upnp uri", mReservationType.toNumber(), "dir path", remoteNumber, mSegmentType
                        .toNumber(), isEventReservation, 0, isUndefinedEnd);

        // Set before sending so that afterRegist accepts the reply.
        mStep = WAITING_RESERVATION_MESSAGE;
        if (Integer.MIN_VALUE != reservationId) {
            TunerServiceMessage.sendUpdateReservation(mActivity, reservationInfo);
        } else {
            TunerServiceMessage.sendAddReservation(mActivity, reservationInfo);
        }
    }

    /**
     * Calendar.DAY_OF_WEEK : index start 1
     * Weeks Value : index start 0
     * @param index
     * @return
     */
    private static int changeDayOfWeakIndex(int index) {
        // Calendar.DAY_OF_WEEK is the field constant 7, so this computes (index + 5) % 7: SUNDAY 1
        // gives 6, MONDAY 2 gives 0 and SATURDAY 7 gives 5. Values up to 14, as the loops in entry
        // pass, wrap the same way, so 14 gives 5 again.
        final int oldIndex = index;
        index = (oldIndex + (Calendar.DAY_OF_WEEK - 2)) % 7;

        Logger.d("changeDayOfWeakIndex before :" + oldIndex + "; after :" + index);

        return index;
    }

    /**
     * @param message
     */
    public static void afterRegist(Message message) {

        // Handles the add/update reply and is ignored unless mStep is WAITING_RESERVATION_MESSAGE.
        // State is reset first, then arg2 is looked up as the id of the saved reservation.
        Logger.d("ReservationRegister afterRegist");
        if (mStep != WAITING_RESERVATION_MESSAGE) {
            return;
        }

        init();

        if (null != mActivity) {
            Context context = mActivity.getApplicationContext();
            LTReservationEntity ent = (LTReservationEntity) LTReservationDataAccess.select(context, message.arg2);
            if (null != ent) {
                if (IReservationConstant.ReservationType.RECORDING.equals(ent.getReservationKind())) {
                    long start = ent.getScheduledStartDateTimeInMilliseconds();
                    long end = start + ent.getScheduledDurationInMilliseconds();
                    long now = GregorianCalendar.getInstance().getTimeInMillis();
                    long d30 = IReservationConstant.AlarmType.D30_SECONDS_AGO.getSeconds() * 1000;
                    // For a recording whose start is less than the D30_SECONDS_AGO interval away,
                    // or already past, and whose end is still ahead, key handling is temporarily
                    // disabled through AppUtility.
                    if (((start - d30) < now) && (now < end)) {
                        Logger.i("reservation start soon after add/update.");
                        AppUtility.PreReservationControlEnableKey.startDisableKey(context, 0, 10, null);
                    }
                }
            }
            // arg1 0 gets the registered toast; any other value gets the event-tracking toast.
            if (message.arg1 == 0) {
                Toaster.showShort(context, R.string.toast_inf_registered_reserve);
            } else {
                Toaster.showShort(context, R.string.toast_error_event_tracking_no_edit);
            }

            // Control returns to the reservation edit screen through a re-entry intent, before the
            // listener's onFinishEntry is called.
            Intent intent = IntentFactory.createReentry(context, IReservationConstant.Transition.ACTIVITY_RESERVATION_EDIT);
            ReservationUtility.transfer(mActivity, IReservationConstant.IntentType.SERVICE_VIA_RECEIVER, intent);
        }

        if (mReservationInterface != null) {
            mReservationInterface.onFinishEntry(message);
        }
    }

    /**
     * @param context
     * @param title
     * @return
     */
    public static String getTitleName(Context context, String title) {
        Logger.d("getTitleName titleName[%1$s]", title);
        // A null or empty title falls back to the default title resource.
        return (TextUtils.isEmpty(title)) ? context.getString(R.string.label_default_title) : title;
    }

    public static IReservationConstant.ReservationType getReservationType() {
        return mReservationType;
    }

    public static IReservationConstant.SegmentType getSegmentType() {
        return mSegmentType;
    }

    /**
     *
     * @param ids
     */
    private static void createConflictResolutionDialog(ArrayList<Integer> ids) {
        // Asks whether to delete the overlapping reservations. The ids are copied to mDeleteIDS so
        // they survive state saving. If any of them is already inside its recording window, the
        // save ends with onEntryOK(false) and no dialog is shown.
        Logger.d("creatDiarog ids[%2$s]", ids);

        if (mActivity == null) {
            cancelSave(false);
            return;
        }

        mDeleteIDS = new ArrayList<Integer>();
        mDeleteIDS.addAll(ids);

        if (isInRecordingNowFromIds(mDeleteIDS)) {
            Toaster.showShort(mActivity.getApplicationContext(), R.string.toast_error_keep_recording_cannot_reservation_change);
            cancelSave(true);
            return;
        }

        AlertDialogFragment.Builder b = new AlertDialogFragment.Builder(mActivity);

        b.setMessage(R.string.reservation_duplicate_body);
        b.setIconAttribute(android.R.attr.alertDialogIcon);
        b.setTitle(R.string.dlg_title_duplicate);
        // OK checks the window again because time passes while the dialog is open. It then sends
        // one removal per id, duplicates included, and continues with onEntryOK without waiting
        // for the removal replies.
        b.setPositiveButton(R.string.label_general_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Logger.d("onClick dialog[%1$s] which[%2$s]", dialog, which);
                mShowingDialog = false;
                Context context = mActivity.getApplicationContext();

                if (isInRecordingNowFromIds(mDeleteIDS)) {
                    Toaster.showShort(context, R.string.toast_error_keep_recording_cannot_reservation_change);
                    cancelSave(true);
                } else {
                    for (Integer inte : mDeleteIDS) {
                        int key = inte;
                        TunerServiceMessage.sendRemoveReservation(mActivity, key);
                    }

                    onEntryOK();
                }
            }
        });
        // Cancel, any key event reaching the dialog, and dismissal all end the run through
        // onCancelEntry.
        b.setNegativeButton(R.string.label_general_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Logger.d("onClick dialog[%1$s] which[%2$s]", dialog, which);
                mShowingDialog = false;
                cancelSave(false);
            }

        });
        b.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Logger.d("onKey dialog[%1$s] keyCode[%2$s] event[%3$s]", dialog, keyCode, event);
                mShowingDialog = false;
                cancelSave(false);
                // Returning false leaves the key event to the dialog's default handling.
                return false;
            }

        });
        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mShowingDialog = false;
                cancelSave(false);
            }

        });

        // Set before show. A null result from AlertDialogFragment.show means nothing was
        // displayed, so the flag is cleared and the run is cancelled.
        mShowingDialog = true;
        if (AlertDialogFragment.show(mActivity, b) == null) {
            Logger.d("failed to show dialog, so cancel");
            mShowingDialog = false;
            cancelSave(false);
        }
    }

    /**
     * Needs mActivity to be non-null. With limit L = 10 + SOON seconds, an entry counts as in
     * progress when now is after its start minus L and before its stop; ids with no stored entry
     * are skipped.
     */
    private static boolean isInRecordingNowFromIds(ArrayList<Integer> ids) {
        Context context = mActivity.getApplicationContext();
        Calendar current = Calendar.getInstance();
        int currentDateTimeSecond = (int) (current.getTimeInMillis() / 1000);
        int limitOverLap = 10 + IReservationConstant.AlarmType.SOON.getSeconds();
        for (Integer id : ids) {
            ILTReservationEntity entity = LTReservationDataAccess.select(context, id);
            if (null == entity) {
                continue;
            }
            Logger.i("isInRecordingNowFromIds() current:" + currentDateTimeSecond + ", start:" + entity.getScheduledStartDateTime() + ", stop:"
                    + entity.getScheduledStopDateTime());
            if (((entity.getScheduledStartDateTime() - limitOverLap) < currentDateTimeSecond) && (entity.getScheduledStopDateTime() > currentDateTimeSecond)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True from saveStart until init runs through cancelSave or afterRegist; destroy alone doesn't
     * clear it.
     */
    public static boolean isWorking() {
        Logger.d("ReservationRegister isWorking:" + mStep);
        return (mStep != INITIAL_STEP);
    }

    /**
     * Resumes an interrupted run, such as one carried over by restoreInstanceState, unless the
     * register is idle or a dialog is showing. WAITING_GET_ID starts again through saveStart,
     * which reruns init and requests the id again. The three SD-info steps request the SD info
     * again, skipping the card check. START_ENTRY_STEP repeats the listener callback. ENTRY_STEP
     * returns to START_ENTRY_STEP through onEntryOK, so entry is accepted again.
     * WAITING_RESERVATION_MESSAGE keeps waiting.
     */
    public static void restart() {
        Logger.d("ReservationRegister restart:" + mStep);
        if (INITIAL_STEP == mStep || mShowingDialog) {
            return;
        } else if (WAITING_GET_ID == mStep) {
            ReservationRegister.saveStart(mReservationType, mSegmentType);
        } else if (GET_ID_STEP == mStep) {
            sendGetSdCardInfo();
        } else if (GET_SD_INFO_STEP == mStep) {
            sendGetSdCardInfo();
        } else if (WAITING_GET_SD_INFO_MESSAGE == mStep) {
            sendGetSdCardInfo();
        } else if (START_ENTRY_STEP == mStep) {
            if (mReservationInterface != null) {
                mReservationInterface.onEntryOK(true);
            }
        } else if (ENTRY_STEP == mStep) {
            onEntryOK();
        }
    }

    /**
     * Shows the message and returns ENTRY_DIALOG. Acknowledging the dialog ends the run with
     * onEntryOK(false), and init clears mShowingDialog at that point.
     */
    private static int showErrorDialog(String errorMessage) {
        mShowingDialog = true;
        LTDialogUtility.showErrorConfirm(mActivity, errorMessage, new Runnable() {
            @Override
            public void run() {
                cancelSave(true);
            }
        });
        return ENTRY_DIALOG;
    }
}
