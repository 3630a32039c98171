/*
 * Keeps one process-wide record of the tuner's active states in an EnumSet guarded by a single
 * lock. Some states also carry parameters: a pre-reservation request, recording details and
 * connection details. add and addConnect insert a state and store its parameter; remove drops a
 * state, or a group of states tied to it, then clears each parameter whose owning states are all
 * gone; terminate empties everything. Each of these sends the resulting set through
 * DtvStateManager, with an audio-output flag worked out from the states, using the Context passed
 * to setContext (null until then). Query methods read the same set and connection details under
 * the same lock.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

import android.content.Context;
import android.os.Bundle;

import java.util.EnumSet;

import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

/**
 * All members are static, so every caller in the process shares one state set and one set of
 * parameters; any method that reads or changes sStates or the parameter fields should hold
 * sSyncRoot.
 */
public final class TunerStateManager {

    /** PreReservationReqInfo */
    private static PreReservationReqInfo mPreReservationReqInfo = null;

    /**
     * Set when RECORD or RESERVATION_RECORD is added, or built lazily by getRecordingInfo from the
     * pre-reservation request; reset to null by clearStateParam once neither of those two states
     * remains.
     */
    private static RecordingInfo mRecordingInfo = null;

    /** Connectingした時の情報 */
    private static final ConnectingInfo sConnectingInfo = new ConnectingInfo();

    /**
     * The single monitor for sStates, the parameter fields and sConnectingInfo; Java monitors are
     * reentrant, so public methods that call each other while holding it (for example
     * removeReservationState calling remove) do not deadlock.
     */
    private static final Object sSyncRoot = new Object();

    /**
     * The live set of active states; get hands out copies, while sendDtvState and logging receive
     * this set itself.
     */
    private static final EnumSet<TunerState> sStates = EnumSet.noneOf(TunerState.class);

    /**
     * Passed to every DtvStateManager call; it stays null until setContext runs, so broadcasts
     * made before then carry a null Context.
     */
    private static Context mContext = null;
    
    /**
     * Fixed set of states checked through isValid; it is filled once in the static block below,
     * before any static method can run.
     */
    private static final EnumSet<TunerState> sNGStatesForReservationRecord = EnumSet
            .noneOf(TunerState.class);

    static {

        // With these four entries, isValid on this set returns false while a channel scan or any
        // reservation waiting, pending or recording state is active.
        sNGStatesForReservationRecord.add(TunerState.CHANNEL_SCAN);
        sNGStatesForReservationRecord.add(TunerState.RESERVATION_PRE_RECOR_WAITING);
        sNGStatesForReservationRecord.add(TunerState.RESERVATION_RECORD_PENDING);
        sNGStatesForReservationRecord.add(TunerState.RESERVATION_RECORD);
    }
    
    /**
     * Second fixed set for isValid; unlike the reservation set it includes plain RECORD but not
     * CHANNEL_SCAN.
     */
    private static final EnumSet<TunerState> sNGStatesForSelectChannel = EnumSet
            .noneOf(TunerState.class);
    

    static {

        sNGStatesForSelectChannel.add(TunerState.RESERVATION_PRE_RECOR_WAITING);
        sNGStatesForSelectChannel.add(TunerState.RESERVATION_RECORD_PENDING);
        sNGStatesForSelectChannel.add(TunerState.RECORD);
        sNGStatesForSelectChannel.add(TunerState.RESERVATION_RECORD);
    }


    /**
     * Must be called before the first state change if broadcasts are to carry a real Context; it
     * is stored without synchronization.
     */
    public static void setContext(Context context) {
        mContext = context;
    }

    /**
     * Returns a snapshot copy taken under the lock, so callers can iterate or change it without
     * affecting or racing the shared set.
     */
    public static final EnumSet<TunerState> get() {
        synchronized (sSyncRoot) {
            return EnumSet.copyOf(sStates);
        }
    }

    /**
     * Returns what the connection details hold for assign types at the moment of the call; later
     * changes made through addAssignType or setStateParam are not guarded for the caller once the
     * lock is released.
     */
    public static final EnumSet<AssignType> getLTAssignType() {
        synchronized (sSyncRoot) {
            return sConnectingInfo.getAssignType();
        }
    }

    public static final SegmentState getLTSegmentState() {
        synchronized (sSyncRoot) {
            return sConnectingInfo.getSegmentState();
        }
    }

    public static final ControlInterface.SegmentTypeT getLTSegmentTypeT() {
        synchronized (sSyncRoot) {
            return sConnectingInfo.getSegmentTypeT();
        }
    }

    /**
     * Adds a state with no parameter; for RESERVATION_PRE_RECOR_WAITING, RECORD or
     * RESERVATION_RECORD this resets the stored parameter to null, because setStateParam assigns
     * it unconditionally.
     */
    public static final <T> boolean add(final TunerState state) {
        return add(state, null);
    }

    /**
     * The return value only says whether the state was new, yet the parameter is stored and the
     * set broadcast even when the state was already present, so re-adding a state is a way to
     * replace its parameter.
     */
    public static final <T> boolean add(final TunerState state, T stateParam) {

        // A null state changes nothing, sends no broadcast and returns false.
        if (null == state) {
            return false;
        }

        synchronized (sSyncRoot) {
            Logger.i("tuner state add =" + state);

            // EnumSet.add returns false for a duplicate; the steps below still run in that case.
            boolean ret = sStates.add(state);
            setStateParam(state, stateParam);
            // Broadcast runs while the lock is held, so listeners see the set and the audio flag
            // computed from one consistent state.
            sendDtvState(sStates);
            Logger.i("tuner state all =" + sStates);

            return ret;
        }
    }

    /**
     * Variant for connection states that takes the assign type and segment type separately; only
     * LT_DEVICE_CONNECT stores them, any other state is just added and broadcast.
     */
    public static final <T> boolean addConnect(final TunerState state, AssignType assignType,
            ControlInterface.SegmentTypeT segmentTypeT) {

        if (null == state) {
            return false;
        }

        synchronized (sSyncRoot) {
            Logger.i("tuner state add =" + state);

            boolean ret = sStates.add(state);
            // Resolves to the three-argument overload, which ignores every state except
            // LT_DEVICE_CONNECT.
            setStateParam(state, assignType, segmentTypeT);
            sendDtvState(sStates);
            Logger.i("tuner state all =" + sStates);

            return ret;
        }
    }

    /**
     * Called only under sSyncRoot from addConnect; adds one assign type to the accumulated set and
     * overwrites the segment type, even when segmentTypeT is null.
     */
    private static final <T> void setStateParam(final TunerState state, AssignType assignType,
            ControlInterface.SegmentTypeT segmentTypeT) {

        if (state == TunerState.LT_DEVICE_CONNECT) {

            Logger.i("tuner state ConnectAssignType add =" + sConnectingInfo.getAssignType());

            AssignType assignTypeArg = assignType;
            // Assign types accumulate: an earlier type stays until removeAssignType or a clear of
            // the connection details removes it.
            sConnectingInfo.addAssignType(assignTypeArg);

            Logger.i("tuner state ConnectAssignType all =" + sConnectingInfo.getAssignType());

            sConnectingInfo.setSegmentTypeT(segmentTypeT);

            Logger.i("tuner state sSegmentTypeT =" + sConnectingInfo.getSegmentTypeT());

        }
    }

    /**
     * Stores the parameter that belongs to a state; the cast chosen depends on the state, so a
     * parameter of the wrong class for RESERVATION_PRE_RECOR_WAITING, RECORD or RESERVATION_RECORD
     * throws ClassCastException after the state has already been added to sStates.
     */
    private static final <T> void setStateParam(final TunerState state, T stateParam) {

        if (state == TunerState.RESERVATION_PRE_RECOR_WAITING) {
            // A null parameter is accepted and clears any earlier pre-reservation request.
            mPreReservationReqInfo = (PreReservationReqInfo)stateParam;
        } else if ((state == TunerState.RECORD) || (state == TunerState.RESERVATION_RECORD)) {
            // RECORD and RESERVATION_RECORD share one field, so adding the second one replaces the
            // info stored for the first.
            mRecordingInfo = (RecordingInfo)stateParam;

            if (null != mRecordingInfo) {
                Logger.d("recordingInfo storageType = " + mRecordingInfo.getStorageType()
                        + " isOneseg=" + mRecordingInfo.isOneseg());
            } else {
                Logger.d("recordingInfo null");
            }
        } else if ((state == TunerState.LT_DEVICE_CONNECT)
                || (state == TunerState.SD_DEVICE_CONNECT_ONESEG)
                || (state == TunerState.SD_DEVICE_CONNECT_FULLSEG)) {

            // For the three connection states the parameter's runtime class picks the update; a
            // null parameter or one of another class matches no branch and only the log below
            // runs.
            if (stateParam instanceof AssignType) {
                AssignType assignType = (AssignType)stateParam;

                Logger.i("tuner state ConnectAssignType add =" + sConnectingInfo.getAssignType());

                sConnectingInfo.addAssignType(assignType);

                Logger.i("tuner state ConnectAssignType all =" + sConnectingInfo.getAssignType());

            } else if (stateParam instanceof SegmentState) {
                // A segment state is only stored while the segment type is
                // TUNER_AUTO_SEGMENT_CHANGE; with any other segment type the value is dropped and
                // only logged.
                SegmentState segmentState = (SegmentState)stateParam;

                // getLTSegmentTypeT takes sSyncRoot again; this is safe because the caller already
                // holds that same reentrant lock.
                if (TunerStateManager.getLTSegmentTypeT() == ControlInterface.SegmentTypeT.TUNER_AUTO_SEGMENT_CHANGE) {
                    Logger.i("tuner state SegmentState add =" + sConnectingInfo.getSegmentState());

                    sConnectingInfo.setSegmentState(segmentState);

                    Logger.i("tuner state SegmentState all =" + sConnectingInfo.getSegmentState());
                } else {
                    Logger.i("tuner state  SegmentTypeT not auto");
                }

            } else if (stateParam instanceof ConnectingInfo) {
                // Copying from a ConnectingInfo overwrites segment type and source type but merges
                // assign types into those already held, so stale assign types from an earlier
                // connection survive unless cleared.
                ConnectingInfo connectInfo = (ConnectingInfo)stateParam;

                sConnectingInfo.setSegmentTypeT(connectInfo.getSegmentTypeT());
                sConnectingInfo.setSourceTypeT(connectInfo.getSourceTypeT());
                sConnectingInfo.addAssignType(connectInfo.getAssignType());

            }

            // Logged for every connection-state add, including those where no branch above changed
            // anything.
            Logger.i("tuner state sConnectingInfo = " + sConnectingInfo.showInfoString());
        }
    }

    /**
     * Runs after every removal and on terminate, always under sSyncRoot; each parameter is dropped
     * only when none of the states that own it remain in sStates, which it reads directly.
     */
    private static final void clearStateParam(EnumSet<TunerState> states) {

        // The pre-reservation request survives while any of the four reservation states is active,
        // including RESERVATION_PRE_RECOR_COMP, which never sets it but keeps it alive.
        if (!isReservation()) {
            Logger.i("tuner state clear mPreReservationReqInfo = " + mPreReservationReqInfo);

            mPreReservationReqInfo = null;
        }

        // Recording info is kept while either RECORD or RESERVATION_RECORD remains; for example
        // removing RECORD while RESERVATION_RECORD is still active leaves it in place.
        if (!(sStates.contains(TunerState.RECORD) || sStates
                .contains(TunerState.RESERVATION_RECORD))) {

            Logger.i("tuner state clear mRecordingInfo = " + mRecordingInfo);

            mRecordingInfo = null;
        }

        // Connection details are cleared only when all three connect states are gone; removing
        // LT_DEVICE_CONNECT while an SD connect state remains keeps them.
        if (!(sStates.contains(TunerState.LT_DEVICE_CONNECT)
                || sStates.contains(TunerState.SD_DEVICE_CONNECT_ONESEG) || sStates
                    .contains(TunerState.SD_DEVICE_CONNECT_FULLSEG))) {

            Logger.i("tuner state clear sConnectingInfo = " + sConnectingInfo.showInfoString());

            sConnectingInfo.clear();
        }
    }

    /**
     * Returns the shared request object itself, so changes a caller makes to it, such as
     * setIsServiceSelectedForReservation, act on the stored request.
     */
    public static final PreReservationReqInfo getReservationReqInfo() {
        synchronized (sSyncRoot) {
            return mPreReservationReqInfo;
        }
    }
    

    /**
     * Returns false when no pre-reservation request is stored, meaning
     * RESERVATION_PRE_RECOR_WAITING was never added with a request, or was added with null.
     */
    public static final boolean isServiceSelectedForReservation() {
        PreReservationReqInfo reservationReqInfo = getReservationReqInfo();
        if (null == reservationReqInfo) {
            return false;
        }
        
        return reservationReqInfo.isServiceSelected();
    }
    

    /**
     * Does nothing without a stored request; the flag change happens after the lock taken by
     * getReservationReqInfo has been released.
     */
    public static final void setIsServiceSelectedForReservation(boolean isServiceSelected) {
        PreReservationReqInfo reservationReqInfo = getReservationReqInfo();
        if (null == reservationReqInfo) {
            return;
        }

        reservationReqInfo.setIsServiceSelected(isServiceSelected);
    }

    /**
     * The result is null unless recording info exists; when a pre-reservation request is also
     * present, its storage type takes precedence over the one in the recording info.
     */
    public static StorageType getRecordStorageType() {
        synchronized (sSyncRoot) {

            StorageType storageType = null;

            if (mRecordingInfo != null) {
                // recording
                storageType = mRecordingInfo.getStorageType();

                // Example: recording info says one storage type and the reservation request says
                // another; this method returns the reservation request's type.
                if (mPreReservationReqInfo != null) {
                    storageType = mPreReservationReqInfo.getStorageType();
                }
            }

            return storageType;
        }
    }

    /**
     * Returns the stored recording info, or, when none exists but a pre-reservation request does,
     * builds one from that request and caches it, so repeated calls return the same object.
     */
    public static RecordingInfo getRecordingInfo() {
        synchronized (sSyncRoot) {

            RecordingInfo recordingInfo = mRecordingInfo;

            if ((recordingInfo == null) && (mPreReservationReqInfo != null)) {

                StorageType storageType = mPreReservationReqInfo.getStorageType();
                // A segment type of 0 in the request is treated as one-segment; any other value
                // gives isOneseg false.
                boolean isOneseg = mPreReservationReqInfo.getSegmentType() == 0;

                recordingInfo = new RecordingInfo(storageType, isOneseg);

                // The cached value persists until clearStateParam runs with neither RECORD nor
                // RESERVATION_RECORD active, which happens only on a later remove or terminate.
                mRecordingInfo = recordingInfo;
            }

            return recordingInfo;
        }
    }


    /**
     * True when the connection details carry the TV_PREVIEW assign type or when either SD connect
     * state is active; with an LT connection only, it depends on the assign type alone.
     */
    public static boolean isTvBoot() {
        synchronized (sSyncRoot) {
            return (sConnectingInfo.getAssignType().contains(AssignType.TV_PREVIEW))
                    || (sStates.contains(TunerState.SD_DEVICE_CONNECT_ONESEG) || (sStates
                            .contains(TunerState.SD_DEVICE_CONNECT_FULLSEG)));
        }
    }

    /**
     * Covers the four reservation states; isRecording checks the same four plus plain RECORD.
     */
    public static boolean isReservation() {
        synchronized (sSyncRoot) {
            return sStates.contains(TunerState.RESERVATION_PRE_RECOR_WAITING)
                    || sStates.contains(TunerState.RESERVATION_PRE_RECOR_COMP)
                    || sStates.contains(TunerState.RESERVATION_RECORD_PENDING)
                    || sStates.contains(TunerState.RESERVATION_RECORD);
        }
    }

    /**
     * Reads only the connection details' assign types, not sStates, so it can stay true after all
     * reservation states are removed, until the assign type is removed or the details are cleared.
     */
    public static boolean isReservationBoot() {
        synchronized (sSyncRoot) {
            return sConnectingInfo.getAssignType().contains(AssignType.RESERVATION_RECORD);
        }
    }

    /**
     * Removes a state with no parameter; the result follows the rules of the two-argument form.
     */
    public static final <T> boolean remove(TunerState state) {
        return remove(state, null);
    }

    /**
     * Returns false only for a null state; otherwise it returns true whether or not the state was
     * present and whether or not removeGroup actually removed it.
     */
    public static final <T> boolean remove(TunerState state, T stateParam) {

        if (null == state) {
            return false;
        }

        synchronized (sSyncRoot) {
            // An absent state triggers no parameter clearing and no broadcast.
            if (sStates.contains(state)) {
                Logger.i("tuner state remove =" + state);

                // Some states take related states with them, and LT_DEVICE_CONNECT may stay; see
                // removeGroup.
                removeGroup(sStates, state, stateParam);

                // Must run after the set has shrunk, because it decides what to clear by looking
                // at which owning states remain.
                clearStateParam(sStates);
                sendDtvState(sStates);

                Logger.i("tuner state all =" + sStates);

            }

            return true;
        }
    }

    /**
     * Changes the connection details' assign types only: sStates is untouched and no broadcast is
     * sent, so listeners see nothing until the next state change.
     */
    public static final <T> void addAssignType(AssignType assignType) {

        synchronized (sSyncRoot) {
            Logger.i("tuner state ConnectAssignType add =" + sConnectingInfo.getAssignType());

            sConnectingInfo.addAssignType(assignType);

            Logger.i("tuner state ConnectAssignType all =" + sConnectingInfo.getAssignType());
        }
    }

    /**
     * Counterpart of addAssignType; it can turn isReservationBoot or isTvBoot false without any
     * broadcast.
     */
    public static final <T> void removeAssignType(AssignType assignType) {

        synchronized (sSyncRoot) {
            Logger.i("tuner state ConnectAssignType remove =" + sConnectingInfo.getAssignType());

            sConnectingInfo.removeAssignType(assignType);

            Logger.i("tuner state ConnectAssignType all =" + sConnectingInfo.getAssignType());

        }
    }

    /**
     * Removes a state together with the states that depend on it; it always reports true, and
     * callers use it only after checking the state is present.
     */
    private static final <T> boolean removeGroup(EnumSet<TunerState> states, TunerState state,
            T stateParam) {
        if (state == TunerState.LT_DEVICE_CONNECT) {

            // LT_DEVICE_CONNECT is removed only while the connection details report both a
            // connection and an SD connection; in every other case the set is left unchanged and
            // LT_DEVICE_CONNECT stays.
            if (sConnectingInfo.isConnecting() && sConnectingInfo.isSdConnect()) {
                // The twelve states removed below go with the LT device, while reservation states,
                // SD connect states, RECORD_PLAY and FORCE_FINISH are kept.
                states.remove(TunerState.LT_DEVICE_CONNECT);

                // SD device connect中にLT device切断するケース
                states.remove(TunerState.CHANNEL_SCAN);
                states.remove(TunerState.SELECT_CHANNEL);
                states.remove(TunerState.CHANNEL_SEARCH);
                states.remove(TunerState.PREVIEW);
                states.remove(TunerState.BACKGROUND_IDLE);
                states.remove(TunerState.BACKGROUND_PREVIEW);
                states.remove(TunerState.RECORD);
                states.remove(TunerState.PROGRAM_SCHEDULE);
                states.remove(TunerState.REMOVE_RECORD_CONTENT);
                states.remove(TunerState.COPY_RECORD_CONTENT);
                states.remove(TunerState.MOVE_RECORD_CONTENT);
                states.remove(TunerState.UPDATE_RECORD_CONTENT_LIST);
            } // else -> Do nothing
        } else if (state == TunerState.SD_DEVICE_CONNECT_ONESEG) {

            // Dropping either SD connect state also drops RECORD_PLAY, even when the other SD
            // connect state is still active.
            states.remove(TunerState.SD_DEVICE_CONNECT_ONESEG);
            states.remove(TunerState.RECORD_PLAY);
        } else if (state == TunerState.SD_DEVICE_CONNECT_FULLSEG) {

            states.remove(TunerState.SD_DEVICE_CONNECT_FULLSEG);
            states.remove(TunerState.RECORD_PLAY);
        } else {

            // Every other state is removed alone, without touching related states.
            states.remove(state);
        }

        return true;
    }

    /**
     * Clears every state, which also clears all three stored parameters, then broadcasts the empty
     * set with the audio flag false.
     */
    public static final void terminate() {
        synchronized (sSyncRoot) {
            Logger.i("tuner state before terminate =" + sStates);

            sStates.clear();

            // With sStates empty, none of the ownership checks hold, so the request, the recording
            // info and the connection details are all cleared.
            clearStateParam(sStates);
            sendDtvState(sStates);

            Logger.i("tuner state after terminate =" + sStates);
        }
    }

    /**
     * Writes one log line naming the message for a known message id, with the judgment flag; ids
     * not listed fall to the default line. It changes no state.
     */
    public static final void showLog(int messageId, boolean stateJudge) {

        synchronized (sSyncRoot) {

            // Each case label must be a compile-time constant, and no two may share a value, or
            // the switch will not compile.
            switch (messageId) {
                case AirTunerServiceMessageList.Service.CONNECT_DEVICE:
                    Logger.i("CONNECT_DEVICE messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;
                case AirTunerServiceMessageList.Service.DISCONNECT_DEVICE:
                    Logger.i("DISCONNECT_DEVICE messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;
                case AirTunerServiceMessageList.Service.CONNECT_DB:
                    Logger.i("CONNECT_DB messageId = " + messageId + " messageId = " + messageId
                            + " stateJudge=" + stateJudge);
                    break;
                case AirTunerServiceMessageList.Service.SET_TIMEOUT:
                    Logger.i("SET_TIMEOUT messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;
                case AirTunerServiceMessageList.Service.REGISTER_NOTIFY_MESSAGE_RECEIVER:
                    Logger.i("REGISTER_NOTIFY_MESSAGE_RECEIVER messageId = " + messageId
                            + " stateJudge=" + stateJudge);
                    break;
                case AirTunerServiceMessageList.Service.UNREGISTER_NOTIFY_MESSAGE_RECEIVER:
                    Logger.i("UNREGISTER_NOTIFY_MESSAGE_RECEIVER messageId = " + messageId
                            + " stateJudge=" + stateJudge);
                    break;

                case AirTunerServiceMessageList.Service.GET_DEVICE_INFO:
                    Logger.i("GET_DEVICE_INFO messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;

                case AirTunerServiceMessageList.Service.GET_INTERFACE_VERSION:
                    Logger.i("GET_INTERFACE_VERSION messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;


                case AirTunerServiceMessageList.Channel.START_CHANNEL_SEARCH:
                    Logger.i("START_CHANNEL_SEARCH messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;

                case AirTunerServiceMessageList.Channel.STOP_CHANNEL_SEARCH:
                    Logger.i("STOP_CHANNEL_SEARCH messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;
                case AirTunerServiceMessageList.Channel.START_CHANNEL_SCAN:
                    Logger.i("START_CHANNEL_SCAN messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;
                case AirTunerServiceMessageList.Channel.GET_CHANNEL_SCAN_PROGRESS:
                    Logger.i("GET_CHANNEL_SCAN_PROGRESS messageId = " + messageId
                            + " stateJudge=" + stateJudge);
                    break;
                case AirTunerServiceMessageList.Channel.STOP_CHANNEL_SCAN:
                    Logger.i("STOP_CHANNEL_SCAN messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;
                    
                case AirTunerServiceMessageList.Channel.SELECT_CHANNEL:
                    Logger.i("SELECT_CHANNEL messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;

                case AirTunerServiceMessageList.Preview.SET_PREVIEW:
                    Logger.i("SET_PREVIEW messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;
                case AirTunerServiceMessageList.Preview.INITIALIZE_PREVIEW:
                    Logger.i("INITIALIZE_PREVIEW messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;
                case AirTunerServiceMessageList.Preview.FINALIZE_PREVIEW:
                    Logger.i("FINALIZE_PREVIEW messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;

                case AirTunerServiceMessageList.Output.SET_VIDEO_OUTPUT:
                    Logger.i("SET_VIDEO_OUTPUT messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;
                case AirTunerServiceMessageList.Output.SET_VIDEO_OUTPUT_POSITION:
                    Logger.i("SET_VIDEO_OUTPUT_POSITION messageId = " + messageId
                            + " stateJudge=" + stateJudge);
                    break;
                case AirTunerServiceMessageList.Output.SET_AUDIO_OUTPUT:
                    Logger.i("SET_AUDIO_OUTPUT messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;
                case AirTunerServiceMessageList.Output.SET_AUDIO_MULTIPLEX:
                    Logger.i("SET_AUDIO_MULTIPLEX messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;
                case AirTunerServiceMessageList.Output.SET_SUBTITLE_OUTPUT_POSITION:
                    Logger.i("SET_SUBTITLE_OUTPUT_POSITION messageId = " + messageId
                            + " stateJudge=" + stateJudge);
                    break;
                case AirTunerServiceMessageList.Output.SET_SUBTITLE_OUTPUT:
                    Logger.i("SET_SUBTITLE_OUTPUT messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;
                case AirTunerServiceMessageList.Output.NOTIFY_PREVIEW_ERROR:
                    Logger.i("NOTIFY_PREVIEW_ERROR messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;
                case AirTunerServiceMessageList.Output.SET_TEXTSUPER_OUTPUT:
                    Logger.i("SET_TEXTSUPER_OUTPUT messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;
                case AirTunerServiceMessageList.Output.SET_TEXTSUPER_OUTPUT_POSITION:
                    Logger.i("SET_TEXTSUPER_OUTPUT_POSITION messageId = " + messageId
                            + " stateJudge=" + stateJudge);
                    break;

                case AirTunerServiceMessageList.Service.UPDATE_FIRMWARE:
                    Logger.i("UPDATE_FIRMWARE messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;
                case AirTunerServiceMessageList.Service.CHECK_UPDATE_FIRMWARE:
                    Logger.i("CHECK_UPDATE_FIRMWARE messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;

                case AirTunerServiceMessageList.Channel.SELECT_CHANNEL_WITH_PHY_CH_NUM:
                    Logger.i("SELECT_CHANNEL_WITH_PHY_CH_NUM messageId = " + messageId
                            + " stateJudge=" + stateJudge);
                    break;

                case AirTunerServiceMessageList.Channel.SELECT_CHANNEL_WITH_FREQUENCY:
                    Logger.i("SELECT_CHANNEL_WITH_FREQUENCY messageId = " + messageId
                            + " stateJudge=" + stateJudge);
                    break;

                case AirTunerServiceMessageList.Channel.IS_DONE_CHANNEL_SCAN:
                    Logger.i("IS_DONE_CHANNEL_SCAN messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;

                case AirTunerServiceMessageList.Output.GET_SUBTITLE_ONESEG_INFO:
                    Logger.i("GET_SUBTITLE_ONESEG_INFO messageId = " + messageId
                            + " stateJudge=" + stateJudge);
                    break;
                case AirTunerServiceMessageList.Output.GET_SUBTITLE_FULLSEG_INFO:
                    Logger.i("GET_SUBTITLE_FULLSEG_INFO messageId = " + messageId
                            + " stateJudge=" + stateJudge);
                    break;
                case AirTunerServiceMessageList.Output.GET_TEXTSUPER_INFO:
                    Logger.i("GET_TEXTSUPER_INFO messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;
                case AirTunerServiceMessageList.Tuner.GET_CAS_INFO:
                    Logger.i("GET_CAS_INFO messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;
                case AirTunerServiceMessageList.Output.SET_BML_OUTPUT_POSITION:
                    Logger.i("SET_BML_OUTPUT_POSITION messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;
                case AirTunerServiceMessageList.Broadcasting.GET_AUTO_MESSAGE:
                    Logger.i("GET_AUTO_MESSAGE messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;

                case AirTunerServiceMessageList.Tuner.GET_RECEIVE_LEVEL:
                    Logger.i("GET_RECEIVE_LEVEL messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;

                case AirTunerServiceMessageList.Broadcasting.GET_BROADCAST_REFERENCE_TIME:
                    Logger.i("GET_BROADCAST_REFERENCE_TIME messageId = " + messageId
                            + " stateJudge=" + stateJudge);
                    break;

                case AirTunerServiceMessageList.Broadcasting.GET_BOARD_INFO:
                    Logger.i("GET_BOARD_INFO messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;

                case AirTunerServiceMessageList.Program.GET_CURRENT_PROGRAM_INFO:
                    Logger.i("GET_CURRENT_PROGRAM_INFO messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;

                case AirTunerServiceMessageList.Program.GET_NEXT_PROGRAM_INFO:
                    Logger.i("GET_NEXT_PROGRAM_INFO messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;

                case AirTunerServiceMessageList.Program.START_GET_PROGRAM_SCHEDULE:
                    Logger.i("START_GET_PROGRAM_SCHEDULE messageId = " + messageId
                            + " stateJudge=" + stateJudge);
                    break;

                case AirTunerServiceMessageList.Program.STOP_GET_PROGRAM_SCHEDULE:
                    Logger.i("STOP_GET_PROGRAM_SCHEDULE messageId = " + messageId
                            + " stateJudge=" + stateJudge);
                    break;

                case AirTunerServiceMessageList.Record.GET_SD_RECORD_CONTENT:
                    Logger.i("GET_SD_RECORD_CONTENT messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;

                case AirTunerServiceMessageList.Record.REMOVE_RECORD_CONTENT:
                    Logger.i("REMOVE_RECORD_CONTENT messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;

                case AirTunerServiceMessageList.Record.UPDATE_RECORD_CONTENT:
                    Logger.i("UPDATE_RECORD_CONTENT messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;

                case AirTunerServiceMessageList.Record.COPY_RECORD_CONTENT:
                    Logger.i("COPY_RECORD_CONTENT messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;

                case AirTunerServiceMessageList.Record.MOVE_RECORD_CONTENT:
                    Logger.i("MOVE_RECORD_CONTENT messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;

                case AirTunerServiceMessageList.Record.CANCEL_RECORD_OPERATION:
                    Logger.i("CANCEL_RECORD_OPERATION messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;

                case AirTunerServiceMessageList.Record.PRESTART_RESERVATION_RECORD:
                    Logger.i("PRESTART_RESERVATION_RECORD messageId = " + messageId
                            + " stateJudge=" + stateJudge);
                    break;

                case AirTunerServiceMessageList.Record.START_RESERVATION_RECORD:
                    Logger.i("START_RESERVATION_RECORD messageId = " + messageId
                            + " stateJudge=" + stateJudge);
                    break;

                case AirTunerServiceMessageList.Reserve.REMOVE_RESERVATION:
                    Logger.i("REMOVE_RESERVATION messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;

                case AirTunerServiceMessageList.Reserve.UPDATE_RESERVATION:
                    Logger.i("UPDATE_RESERVATION messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;
                case AirTunerServiceMessageList.Reserve.NOTIFY_UPDATE_RESERVATION_STATE:
                    Logger.i("NOTIFY_UPDATE_RESERVATION_STATE messageId = " + messageId
                            + " stateJudge=" + stateJudge);
                    break;
                case AirTunerServiceMessageList.Reserve.ADD_RESERVATION:
                    Logger.i("ADD_RESERVATION messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;

                case AirTunerServiceMessageList.Record.START_RECORD:
                    Logger.i("START_RECORD messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;
                case AirTunerServiceMessageList.Record.STOP_RECORD:
                    Logger.i("STOP_RECORD messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;

                case AirTunerServiceMessageList.BML.SET_KEY:
                    Logger.i("SET_KEY messageId = " + messageId + " stateJudge=" + stateJudge);
                    break;
                case AirTunerServiceMessageList.BML.SET_TOUCH:
                    Logger.i("SET_TOUCH messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;

                case AirTunerServiceMessageList.Play.GET_PLAY_POSITION:
                    Logger.i("GET_PLAY_POSITION messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;

                case AirTunerServiceMessageList.Play.SKIP_PLAY:
                    Logger.i("SKIP_PLAY messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;

                case AirTunerServiceMessageList.Play.PAUSE:
                    Logger.i("PAUSE messageId = " + messageId + " stateJudge=" + stateJudge);
                    break;

                case AirTunerServiceMessageList.Play.PLAY:
                    Logger.i("PLAY messageId = " + messageId + " stateJudge=" + stateJudge);
                    break;

                case AirTunerServiceMessageList.Play.SEEK:
                    Logger.i("SEEK messageId = " + messageId + " stateJudge=" + stateJudge);
                    break;

                case AirTunerServiceMessageList.Service.AUTHENTICATE_PAIRING:
                    Logger.i("AUTHENTICATE_PAIRING messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;

                case AirTunerServiceMessageList.AirTuner.GET_AIRTUNER_WIFI_INFO:
                    Logger.i("GET_AIRTUNER_WIFI_INFO messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;

                case AirTunerServiceMessageList.AirTuner.GET_AIRTUNER_TRANSCODE_SETTINGS:
                    Logger.i("GET_AIRTUNER_TRANSCODE_SETTINGS messageId = " + messageId
                            + " stateJudge=" + stateJudge);
                    break;

                case AirTunerServiceMessageList.AirTuner.SET_AIRTUNER_TRANSCODE_SETTINGS:
                    Logger.i("SET_AIRTUNER_TRANSCODE_SETTINGS messageId = " + messageId
                            + " stateJudge=" + stateJudge);
                    break;

                case AirTunerServiceMessageList.AirTuner.SET_AIRTUNER_WIFI_INFO:
                    Logger.i("SET_AIRTUNER_WIFI_INFO messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;

                case AirTunerServiceMessageList.AirTuner.RESET_AIRTUNER:
                    Logger.i("RESET_AIRTUNER messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;
                case AirTunerServiceMessageList.LocalTuner.SET_CHANNEL_LIST:
                    Logger.i("SET_CHANNEL_LIST messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;
                case AirTunerServiceMessageList.LocalTuner.SET_SD_ROOT:
                    Logger.i("SET_SD_ROOT messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;
                case AirTunerServiceMessageList.LocalTuner.GET_SD_CARD_INFO:
                    Logger.i("GET_SD_CARD_INFO messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;
                case AirTunerServiceMessageList.LocalTuner.GET_SD_CARD_LIMITED_INFO:
                    Logger.i("GET_SD_CARD_LIMITED_INFO messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;
                case AirTunerServiceMessageList.LocalTuner.GET_ANTENNA_INTENSITY_STRING:
                    Logger.i("GET_ANTENNA_INTENSITY_STRING messageId = " + messageId
                            + " stateJudge=" + stateJudge);
                    break;
                case AirTunerServiceMessageList.Tuner.SET_PARENTAL_PIN:
                    Logger.i("SET_PARENTAL_PIN messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;
                case AirTunerServiceMessageList.Tuner.GET_PARENTAL_PIN:
                    Logger.i("GET_PARENTAL_PIN messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;
                case AirTunerServiceMessageList.Tuner.CLEAR_PARENTAL_PIN:
                    Logger.i("CLEAR_PARENTAL_PIN messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;
                case AirTunerServiceMessageList.Tuner.SET_PARENTAL_AGE:
                    Logger.i("SET_PARENTAL_AGE messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;
                case AirTunerServiceMessageList.Tuner.GET_PARENTAL_AGE:
                    Logger.i("GET_PARENTAL_AGE messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;
                case AirTunerServiceMessageList.Service.SET_FONT:
                    Logger.i("SET_FONT messageId = " + messageId + " stateJudge=" + stateJudge);
                    break;
                case AirTunerServiceMessageList.Tuner.SET_PICTLEVEL_RANGE:
                    Logger.i("SET_PICTLEVEL_RANGE messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;
                case AirTunerServiceMessageList.AirTuner.START_GET_PROGRAM_SCHEDULE_FORCED:
                    Logger.i("START_GET_PROGRAM_SCHEDULE_FORCED messageId = " + messageId
                            + " stateJudge=" + stateJudge);
                    break;

                case AirTunerServiceMessageList.AirTuner.STOP_GET_PROGRAM_SCHEDULE_FORCED:
                    Logger.i("STOP_GET_PROGRAM_SCHEDULE_FORCED messageId = " + messageId
                            + " stateJudge=" + stateJudge);
                    break;

                case AirTunerServiceMessageList.Program.START_GET_ALL_PROGRAM_SCHEDULE:
                    Logger.i("START_GET_ALL_PROGRAM_SCHEDULE messageId = " + messageId
                            + " stateJudge=" + stateJudge);
                    break;

                case AirTunerServiceMessageList.Program.STOP_GET_ALL_PROGRAM_SCHEDULE:
                    Logger.i("STOP_GET_ALL_PROGRAM_SCHEDULE messageId = " + messageId
                            + " stateJudge=" + stateJudge);
                    break;
                case AirTunerServiceMessageList.Program.GET_EPG_SCAN_PROGRESS:
                    Logger.i("GET_EPG_SCAN_PROGRESS messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;

                case AirTunerServiceMessageList.BML.SET_TYPE:
                    Logger.i("SET_TYPE messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;

                case AirTunerServiceMessageList.Broadcasting.SET_BROADCAST_MAIL_READ_FLAG:
                    Logger.i("SET_BROADCAST_MAIL_READ_FLAG messageId = " + messageId
                            + " stateJudge=" + stateJudge);
                    break;
                case AirTunerServiceMessageList.Broadcasting.SET_RECEIVER_MESSAGE_READ_FLAG:
                    Logger.i("SET_RECEIVER_MESSAGE_READ_FLAG messageId = " + messageId
                            + " stateJudge=" + stateJudge);
                    break;
                case AirTunerServiceMessageList.Tuner.ATTENUATOR_SETTING:
                    Logger.i("ATTENUATOR_SETTING messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;
                case AirTunerServiceMessageList.Tuner.ANTENNA_POWER_SETTING:
                    Logger.i("ANTENNA_POWER_SETTING messageId = " + messageId + " stateJudge="
                            + stateJudge);
                    break;

                case AirTunerServiceMessageList.Output.SET_TV_LINK_REGISTRATION:
                    Logger.i("SET_TV_LINK_REGISTRATION messageId = " + messageId
                            + " stateJudge=" + stateJudge);
                    break;

                case AirTunerServiceMessageList.Output.SET_BML_ACTION_FROM_TV_LINK:
                    Logger.i("SET_BML_ACTION_FROM_TV_LINK messageId = " + messageId
                            + " stateJudge=" + stateJudge);
                    break;

                // Reached for any message id not listed above, including ids that are valid
                // elsewhere but not named here.
                default:
                    Logger.i("NO MESSAGE messageId = " + messageId + " stateJudge="
                            + stateJudge);

            }
        }
    }

    /**
     * True when none of the given states is currently active; a null set counts as valid. Example:
     * with sStates {LT_DEVICE_CONNECT, RECORD}, isValid(sNGStatesForSelectChannel) is false
     * because RECORD is in both sets.
     */
    private static final boolean isValid(EnumSet<TunerState> states) {
        return !containAny(states);
    }

    /**
     * Returns true as soon as one state of the argument is found in sStates; an empty or null
     * argument gives false.
     */
    private static final boolean containAny(EnumSet<TunerState> states) {
        if (null == states) {
            return false;
        }

        synchronized (sSyncRoot) {
            for (TunerState state : states) {
                if (sStates.contains(state)) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Public, so it can be called without sSyncRoot; in that case getDtvExtraState reads sStates
     * without the lock. The set passed in is handed to DtvStateManager as is, without a copy made
     * here.
     */
    public static void sendDtvState(EnumSet<TunerState> tunerStateList) {

        DtvStateManager.getInstance().sendDtvState(mContext, tunerStateList, getDtvExtraState());
    }

    /**
     * Sends the finish notice with the stored Context; it neither changes nor reads the state set.
     */
    public static void sendDtvStateFinish() {

        DtvStateManager.getInstance().sendDtvStateFinish(mContext);
    }

    /**
     * Checks the given set, not sStates; a null argument throws NullPointerException.
     */
    public static final boolean isEmpty(EnumSet<TunerState> states) {
        return states.isEmpty();
    }

    /**
     * Checks sStates only; the connection details may still hold LT assign data after this turns
     * false.
     */
    public static final boolean isLTDevice() {
        synchronized (sSyncRoot) {
            return sStates.contains(TunerState.LT_DEVICE_CONNECT);
        }
    }

    /**
     * 接続中有無の取得
     * 
     * @return true- 接続中/false- 未接続
     */
    public static final boolean isConnected() {
        // Answers from the connection details rather than sStates; they are cleared when no
        // connect state remains.
        synchronized (sSyncRoot) {
            return sConnectingInfo.isConnecting();
        }
    }

    /**
     * Checks the given set, not sStates: exactly one state of any kind, or two states with one
     * being LT_DEVICE_CONNECT, give true. Example: {LT_DEVICE_CONNECT, PREVIEW} gives true,
     * {PREVIEW, RECORD} gives false, and an empty set gives false.
     */
    public static final boolean isPreReservationExecute(EnumSet<TunerState> tunerStates) {
        boolean ret = false;

        int tunerSize = tunerStates.size();

        if (tunerSize == 1) {
            ret = true;
        } else if (tunerSize == 2) {
            if (tunerStates.contains(TunerState.LT_DEVICE_CONNECT)) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Plain RECORD plus the four reservation states, so a reservation that is only waiting already
     * counts as recording.
     */
    public static final boolean isRecording() {
        synchronized (sSyncRoot) {
            return sStates.contains(TunerState.RECORD)
                    || sStates.contains(TunerState.RESERVATION_PRE_RECOR_WAITING)
                    || sStates.contains(TunerState.RESERVATION_PRE_RECOR_COMP)
                    || sStates.contains(TunerState.RESERVATION_RECORD_PENDING)
                    || sStates.contains(TunerState.RESERVATION_RECORD);
        }
    }

    /**
     * Each remove call takes the reentrant lock again and sends its own broadcast, so up to four
     * broadcasts go out, one per reservation state that was present.
     */
    public static final void removeReservationState() {
        synchronized (sSyncRoot) {
            remove(TunerState.RESERVATION_PRE_RECOR_WAITING);
            remove(TunerState.RESERVATION_PRE_RECOR_COMP);
            remove(TunerState.RESERVATION_RECORD_PENDING);
            remove(TunerState.RESERVATION_RECORD);
        }
    }

    /**
     * Logs the live set without taking sSyncRoot.
     */
    public static final void showStateAll() {
        Logger.i("tuner state all =" + sStates);
    }

    /**
     * Builds the extra Bundle sent with each broadcast; the checks run in a fixed order and the
     * first matching state decides the audio flag.
     */
    private static final Bundle getDtvExtraState() {


        boolean isAudioStatus = true;

        // A channel scan turns audio off even when a preview or playback state is also active; for
        // example {LT_DEVICE_CONNECT, PREVIEW, CHANNEL_SCAN} gives false.
        if (sStates.contains(TunerState.CHANNEL_SCAN)) {
            isAudioStatus = false;
        } else if (sStates.contains(TunerState.RECORD_PLAY)) {
            if (sStates.contains(TunerState.SD_DEVICE_CONNECT_ONESEG)
                    || sStates.contains(TunerState.SD_DEVICE_CONNECT_FULLSEG)) {
                isAudioStatus = true;
            } else {
                isAudioStatus = false;
            }
        } else if (sStates.contains(TunerState.PREVIEW)) {
            // A foreground preview counts as audio on only with an LT connection;
            // {SD_DEVICE_CONNECT_ONESEG, PREVIEW} gives false.
            if (sStates.contains(TunerState.LT_DEVICE_CONNECT)) {
                isAudioStatus = true;
            } else {
                isAudioStatus = false;
            }
        } else if (sStates.contains(TunerState.BACKGROUND_PREVIEW)) {
            // A background preview follows the same LT rule as a foreground preview, and is
            // checked only when no PREVIEW state is active.
            if (sStates.contains(TunerState.LT_DEVICE_CONNECT)) {
                isAudioStatus = true;
            } else {
                isAudioStatus = false;
            }

        } else {
            // Any other combination, including an empty set, gives false, so audio is on only for
            // the three cases above.
            isAudioStatus = false;
        }

        Bundle dtvState = new Bundle();
        // Listeners read the flag under this key, so renaming the key changes what they receive.
        dtvState.putBoolean("DTV_STATE_AUDIO_OUTPUT", isAudioStatus);

        Logger.i("DTV_STATE EXTRA AUDIO_OUTPUT:" + isAudioStatus);

        return dtvState;
    }

    /**
     * States tracked in sStates; EnumSet iterates and prints them in declaration order, so
     * reordering the constants changes the order shown in the state logs.
     */
    static public enum TunerState {
        LT_DEVICE_CONNECT, CHANNEL_SCAN, SELECT_CHANNEL, CHANNEL_SEARCH, PREVIEW, BACKGROUND_PREVIEW, BACKGROUND_IDLE,
        RECORD, RESERVATION_PRE_RECOR_WAITING, RESERVATION_PRE_RECOR_COMP, RESERVATION_RECORD_PENDING, RESERVATION_RECORD, PROGRAM_SCHEDULE,
        REMOVE_RECORD_CONTENT, COPY_RECORD_CONTENT, MOVE_RECORD_CONTENT, UPDATE_RECORD_CONTENT_LIST, SD_DEVICE_CONNECT_ONESEG, SD_DEVICE_CONNECT_FULLSEG, RECORD_PLAY,
        FORCE_FINISH
    }

}
