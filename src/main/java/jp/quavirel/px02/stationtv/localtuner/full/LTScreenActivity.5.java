package jp.quavirel.px02.stationtv.localtuner.full;

import android.view.View;
import android.widget.PopupMenu;
import jp.co.quavirel.px02.AirTunerService.Message.PreReservationReqInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SegmentState;
import jp.quavirel.px02.stationtv.common.AutoSegmentState;
import jp.quavirel.px02.stationtv.common.HandleManager;
import jp.quavirel.px02.stationtv.common.ScreenActivity;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.commonLib.MethodHelper;
import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.LTScreenControllerKeyView;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.PhysicalChannel;

/**
 * Screen activity that listens for clicks, popup menu items and system UI visibility changes. The
 * methods here select a channel and keep the oneseg/fullseg segment state in step with it.
 */
public class LTScreenActivity extends ScreenActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, View.OnSystemUiVisibilityChangeListener,
        HandleManager {

    /**
     * Stays -1 until a selection stores a service id here. Every store also copies it into
     * mLastSelectedServiceID_ cast to short, which keeps only the low 16 bits.
     */
    private int mPhyChSelectingServiceId = -1;

    /**
     * Selects a channel from a reservation request. If the area check fails, the work moves into a
     * Runnable given to showAreaMismatchDialogWait, and this method returns before its tail. When
     * isReservation is false, the physical and channel-id branches leave mPhyChSelectingServiceId
     * unchanged. The fallback branch updates it either way.
     */
    public void selectChannel(PreReservationReqInfo info, final boolean isDialogWait, final boolean isReservation) {
        Logger.v("start");
        if (info == null) {
            Logger.v("info == null");
            // A null request is rejected at once, before any state is read or changed.
            throw new NullPointerException("PreReservationReqInfo Object is null.");
        }
        boolean isAreaBroadcasting = info.isAreaBroadcasting();
        int signalFormat = info.getAreaBroadcastingSignalFormat();

        String channelId = info.getChannelId();
        String changeChannelId = info.getChannelIdSub();
        // This parses as (segment == 1) == isOneseg(channelId). When the main id's segment type
        // matches the current segment, main and sub are kept as given. Otherwise they are swapped,
        // so channelId always refers to the side now being viewed.
        if (State.getSegmentState() == 1 == LTStationChannelManager.isChannelIdForOneseg(channelId)) {
            channelId = info.getChannelId();
            changeChannelId = info.getChannelIdSub();
        } else {
            channelId = info.getChannelIdSub();
            changeChannelId = info.getChannelId();
        }
        final int changeServiceId = info.getServiceId();
        final int changeChannelNo = info.getChannelNumber();
        // A blank id, an id that matches the physical-channel pattern, or area broadcasting all
        // select by physical channel number instead of by channel id.
        if (StringUtility.isNullOrWhiteSpace(channelId) || PhysicalChannel.isMatch(channelId) || isAreaBroadcasting) {
            if (PhysicalChannel.isValid(changeChannelNo)) {
                Logger.v("PhysicalChannel.isValid(channelNo)");
                LTStationChannelManager.getInstance().setCurrentStationData(changeChannelNo);

                final boolean isOnesegTunerMode = (TunerServiceMessage.isOnesegOnlyChannel(channelId)
                        || (signalFormat == 2)) ? true : false;
                final boolean isSwitchOneseg = (isAreaBroadcasting && ((signalFormat == 2) || (signalFormat == 3))) ? true : false;

                final LTScreenControllerKeyView scrnCtrlKeyView = this.getLTScreenControllerKeyView();
                // Returning here skips setChannel and the program-info clear at the end. The
                // station data set just above stays in place.
                if (scrnCtrlKeyView == null) {
                    Logger.w("scrnCtrlKeyView is null.");
                    return;
                }
                scrnCtrlKeyView.setSearchingNumber(changeChannelNo);

                // On an area mismatch the selection is deferred to the dialog, and the early
                // return keeps the tail from running twice. The Runnable calls setChannel itself.
                if (!LTStationChannelManager.getInstance().isAppropriateCurrentStationDataByServiceId(changeServiceId)) {
                    Logger.v("not isAppropriateCurrentStationDataByServiceId");
                    final String chooseChannelId = channelId;
                    final String chooseSubChannelId = changeChannelId;
                    this.showAreaMismatchDialogWait(new Runnable() {
                        public void run() {
                            Logger.v("in");
                            // Integer.MIN_VALUE is mapped to 0. Any other value is truncated to
                            // short, so 0x10408 becomes 0x0408 (1032).
                            short targetServiceID = changeServiceId == Integer.MIN_VALUE ? 0 : (short) changeServiceId;
                            setSegmentStateToServiceId(targetServiceID);
                            // Unlike the matching-area branch below, this path uses the sub
                            // channel whenever there is one, even for area broadcasting.
                            if (chooseSubChannelId != null) {
                                setSegmentStateToChannelIdWithOnlyOneSideSegment(chooseSubChannelId);
                                selectChannel(chooseSubChannelId);
                            } else {
                                if (isSwitchOneseg) {
                                    setSegmentStateToXXXWithOnlyOneSideSegment(true);
                                }
                                TunerServiceMessage.sendSelectChannelWithPhyChNum(LTScreenActivity.this, changeChannelNo, targetServiceID, State.getSegmentState(), isOnesegTunerMode);
                                updateChannelListInfo();
                            }
                            LTStationChannelManager.getInstance().clearCurrentStationData();
                            setChannel(chooseChannelId, chooseSubChannelId, changeServiceId, changeChannelNo);
                            LTCurrentProgramManager.getInstance().clearCurrentProgramInfo();
                            if (isReservation) {
                                mPhyChSelectingServiceId = info.getServiceId();
                                mLastSelectedServiceID_ = (short) mPhyChSelectingServiceId;
                            }
                            Logger.v("out");
                        }
                    }, isDialogWait);
                    Logger.v("showAreaMismatchDialogWait");
                    return;
                } else {
                    Logger.v("isAppropriateCurrentStationDataByServiceId");
                    short choiceServiceId = changeServiceId == Integer.MIN_VALUE ? 0 : (short) changeServiceId;
                    setSegmentStateToServiceId(choiceServiceId);
                    // The sub channel is used only outside area broadcasting. Otherwise selection
                    // goes by physical number, after an optional forced switch to oneseg.
                    if (changeChannelId != null && !isAreaBroadcasting) {
                        setSegmentStateToChannelIdWithOnlyOneSideSegment(changeChannelId);
                        selectChannel(changeChannelId);
                    } else {
                        if (isSwitchOneseg) {
                            setSegmentStateToXXXWithOnlyOneSideSegment(true);
                        }
                        TunerServiceMessage.sendSelectChannelWithPhyChNum(this, changeChannelNo, choiceServiceId, State.getSegmentState(), isOnesegTunerMode);
                        updateChannelListInfo();
                    }
                    LTStationChannelManager.getInstance().clearCurrentStationData();
                    setChannel(channelId, changeChannelId, changeServiceId, changeChannelNo);
                    if (isReservation) {
                        mPhyChSelectingServiceId = info.getServiceId();
                        mLastSelectedServiceID_ = (short) mPhyChSelectingServiceId;
                    }
                }
            } else {
                // The request carries no valid physical number, so selection falls back to the
                // current channel, then to the saved temporary ids, then to a full reset.
                Logger.v("use last channel");
                final LTChannelData data = LTStationChannelManager.getInstance().getCurrentChannelData();

                final boolean isOneseg = (data == null) ? true : data.isOneSeg();
                Logger.v("isOneSeg=" + isOneseg);
                if (data != null) {
                    Logger.v("segment: " + (State.getSegmentState() == 1 ? "oneseg" : "fullseg") + " -> " + (isOneseg ? "oneseg" : "fullseg"));
                    // If the current segment already matches the channel's segment, the same
                    // channel is reselected with its sub channel. Otherwise another entry of the
                    // current station is chosen for the current segment.
                    if (State.getSegmentState() == 1 == isOneseg) {
                        Logger.v("segment not change");
                        selectChannel(data.getChannelId(), LTStationChannelManager.getInstance().getSubChannelId());
                        mPhyChSelectingServiceId = data.getServiceID();
                        mLastSelectedServiceID_ = (short) mPhyChSelectingServiceId;
                    } else {
                        Logger.v("segment change");
                        final LTStationChannelData currentStation = LTStationChannelManager.getInstance().getCurrentStationData();
                        if (currentStation != null) {
                            Logger.v("currentStation != null");
                            // The entry index depends only on the current segment state: 24 when
                            // it is 1, 0 otherwise.
                            final LTChannelData chData = (State.getSegmentState() == 1 ? currentStation.getData(24) : currentStation.getData(0));
                            if (chData != null) {
                                Logger.v("ChannelData != null");
                                selectChannel(chData.getChannelId());
                            } else {
                                Logger.v("ChannelData == null");
                                LTStationChannelManager.getInstance().getNextStationData();
                                selectChannel(LTStationChannelManager.getInstance().getCurrentChannelData().getChannelId());
                            }
                        } else {
                            Logger.v("currentStation == null");
                            selectChannel(data.getChannelId());
                        }
                    }
                } else if (LTStationChannelManager.getInstance().getLastChannelId() != null) {
                    Logger.v("LTStationChannelManager.getInstance().getLastChannelId() != null");
                    String region = null;
                    String channel = null;

                    // region always takes the temporary id for the current segment and channel the
                    // id for the other segment.
                    if (State.getSegmentState() == 0) {
                        region = LTStationChannelManager.getInstance().getTempFullsegChannelId();
                        channel = LTStationChannelManager.getInstance().getTempOnesegChannelId();
                    } else {
                        region = LTStationChannelManager.getInstance().getTempOnesegChannelId();
                        channel = LTStationChannelManager.getInstance().getTempFullsegChannelId();
                    }

                    // A TS id of 0 or less marks region as a physical-channel id. It is then
                    // selected by the number embedded in it rather than by id.
                    if ((LTStationChannelManager.getTsIdFromChannelId(region) <= 0) && (region != null)) {
                        String chNumString = LTStationChannelManager.getChannelNumberFromChannelId(region);
                        if (StringUtility.isNumeric(chNumString)) {
                            TunerServiceMessage.sendSelectChannelWithPhyChNum(this, Integer.parseInt(chNumString),
                                    ((State.getSegmentState() == 1) ? 1 : 0), false);
                            State.setState(6);
                            updateChannelListInfo();
                        } else {
                            // An unparsable number discards the temporary ids and rebuilds the
                            // channel data instead of tuning.
                            LTStationChannelManager.getInstance().clearTempChannelId();
                            initChannelData();
                        }
                    } else {
                        selectChannel(region, channel);
                        mPhyChSelectingServiceId = LTStationChannelManager.getServiceIdFromChannelId(region);
                        mLastSelectedServiceID_ = (short) mPhyChSelectingServiceId;
                    }
                } else {
                    Logger.v("data: " + data + ", LastChannelId: " + LTStationChannelManager.getInstance().getLastChannelId());
                    initChannelData();
                }
            }
        } else {
            Logger.v("StringUtility.isNullOrWhiteSpace(channelId) == false && PhysicalChannel.isMatch(channelId) == false");
            // This is set before the area check, so it also holds when the mismatch dialog defers
            // the actual selection.
            if (isReservation) {
                mPhyChSelectingServiceId = LTStationChannelManager.getServiceIdFromChannelId(channelId);
                mLastSelectedServiceID_ = (short) mPhyChSelectingServiceId;
            }
            if (!LTStationChannelManager.getInstance().isAppropriateCurrentStationDataByTsId(channelId)) {
                Logger.v("not isAppropriateCurrentStationDataByTsId");
                final String chooseChannelId = channelId;
                final String chooseSubChannelId = changeChannelId;
                this.showAreaMismatchDialogWait(new Runnable() {
                    public void run() {
                        Logger.v("in");
                        int targetServiceId = LTStationChannelManager.getServiceIdFromChannelId(chooseChannelId);
                        // Without a sub channel, the segment follows the channel id. With one, it
                        // follows the service id bits.
                        if (chooseSubChannelId == null) {
                            setSegmentStateToChannelIdWithOnlyOneSideSegment(chooseChannelId);
                        } else {
                            setSegmentStateToServiceId(targetServiceId);
                        }
                        selectChannel(chooseChannelId, chooseSubChannelId);
                        LTStationChannelManager.getInstance().clearCurrentStationData();
                        setChannel(chooseChannelId, chooseSubChannelId, changeServiceId, changeChannelNo);
                        LTCurrentProgramManager.getInstance().clearCurrentProgramInfo();
                        Logger.v("out");
                    }
                }, isDialogWait);
                Logger.v("showAreaMismatchDialogWait");
                return;
            }
            Logger.v("isAppropriateCurrentStationDataByTsId");
            int channelServiceId = LTStationChannelManager.getServiceIdFromChannelId(channelId);
            if (changeChannelId == null) {
                setSegmentStateToChannelIdWithOnlyOneSideSegment(channelId);
            } else {
                setSegmentStateToServiceId(channelServiceId);
            }
            selectChannel(channelId, changeChannelId);
            // Station data is cleared before setChannel runs below. setChannel rebuilds it from
            // getLastChannelId after saving the new ids.
            LTStationChannelManager.getInstance().clearCurrentStationData();
            Logger.v("isAppropriateCurrentStationDataByTsId");
        }

        setChannel(channelId, changeChannelId, changeServiceId, changeChannelNo);
        LTCurrentProgramManager.getInstance().clearCurrentProgramInfo();
        Logger.v("end");
    }

    /**
     * Switches to the segment that isServiceIdForOneseg reports for this service id, subject to
     * the same setting checks.
     */
    private void setSegmentStateToServiceIdWithOnlyOneSideSegment(short serviceId) {
        Logger.i("setSegmentStateToServiceIdWithOnlyOneSideSegment : ServiceID = " + serviceId);
        setSegmentStateToXXXWithOnlyOneSideSegment(LTStationChannelManager.isServiceIdForOneseg(serviceId));
    }

    /**
     * A null id leaves the segment unchanged.
     */
    private void setSegmentStateToChannelIdWithOnlyOneSideSegment(String channelId) {
        if (channelId == null) {
            return;
        }
        Logger.i("setSegmentStateToChannelIdWithOnlyOneSideSegment : ChannelID = " + channelId);
        setSegmentStateToXXXWithOnlyOneSideSegment(LTStationChannelManager.isChannelIdForOneseg(channelId));
    }

    /**
     * Does nothing when the current segment already matches. A switch happens only when the
     * segment type setting is 0, or when it is 1 and recording and viewing segments are linked.
     * The setting passed on equals the current one.
     */
    private void setSegmentStateToXXXWithOnlyOneSideSegment(boolean isOnesegChannel) {
        Logger.i("setSegmentStateToXXXWithOnlyOneSideSegment : isOneseg = " + isOnesegChannel);
        if ((State.getSegmentState() == 1) == isOnesegChannel) {
            return;
        }
        if (LTSharedPreferences.getInstance().getSegmentTypeSetting(this) == 0) {
            doSetSegmentWithOnlyOneSideSegment(isOnesegChannel, 0);
        } else if ((LTSharedPreferences.getInstance().getSegmentTypeSetting(this) == 1)
                && (CustomUtility.areRecordingAndViewingSegmentLinked())) {
            doSetSegmentWithOnlyOneSideSegment(isOnesegChannel, 1);
        }
    }

    /**
     * Updates State, AutoSegmentState and its native copy first, then notifies the tuner service.
     * The sub decode is always turned off here.
     */
    private void doSetSegmentWithOnlyOneSideSegment(boolean isOnesegChannel, int newSegmentTypeSetting) {
        Logger.i("doSetSegmentWithOnlyOneSideSegment : isOneseg = " + isOnesegChannel + ": newSegment = " + newSegmentTypeSetting);
        SegmentState segSt;
        if (isOnesegChannel) {
            segSt = SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF;
            State.setSegmentState(1);
        } else {
            segSt = SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF;
            State.setSegmentState(0);
        }
        AutoSegmentState.setSegmentState(segSt.getValue());
        AutoSegmentState.setSegmentStateNative(segSt.getValue());
        TunerServiceMessage.sendSetSegmentChange(this, segSt, newSegmentTypeSetting);
    }

    /**
     * Example: 0x0181 has low bits 1 and segment (0x0181 & 0x0180) >> 7 = 3, so it switches to
     * oneseg. 0x0001 gives segment 0, so it switches to fullseg. 0x0188 has low bits 0 and is
     * ignored. A switch happens only when the segment differs, and it forces the segment type
     * setting to 0.
     */
    private void setSegmentStateToServiceId(int serviceId) {
        if (CustomUtility.canSubChannelServiceBeSelected()) {
            return;
        }
        // 0x0007 is 7. Service ids whose low three bits are all zero never change the segment.
        if ((Integer.decode("0x0007").intValue() & serviceId) != 0) {
            // bits 7-8 of the service ID: 3 switches to oneseg, 0 switches to fullseg
            int segment = (serviceId & Integer.decode("0x0180").intValue()) >> 7;
            if (((segment == 3) && (State.getSegmentState() == 0))
             || ((segment == 0) && (State.getSegmentState() == 1))) {
                State.setSegmentTypeSetting(this, 0);
                SegmentState segSt;
                if (segment == 3) {
                    segSt = SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON;
                    State.setSegmentState(1);
                } else {
                    segSt = SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_ON;
                    State.setSegmentState(0);
                }
                AutoSegmentState.setSegmentState(segSt.getValue());
                AutoSegmentState.setSegmentStateNative(segSt.getValue());
                TunerServiceMessage.sendSetSegmentChange(this, segSt, 0);
                // The segment indicator is refreshed only when the layout exists.
                if (baseLayout_ != null) {
                    CustomUtility.updateSegmentType((LTScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller));
                }
            }
        }
    }

    /**
     * Writes the watched channel into the intent and preferences, then reloads the current station
     * from the last channel id. A null id returns before anything is written. A blank id still
     * reaches the intent but not preferences. A blank sub id leaves the previously saved sub id in
     * preferences.
     */
    private void setChannel(String channelId, String subChannelId, int serviceId, int chNum) {
        // Frame [1] is the caller, so the log shows who requested the change.
        Logger.v("in: location=" + MethodHelper.getLocation(new Throwable().getStackTrace()[1]));

        if (channelId == null) {
            Logger.v("out: channelId == null");
            return;
        }

        IntentHelper.setChannelIdForWatch(getIntent(), channelId);
        IntentHelper.setSubChannelIdForWatch(getIntent(), subChannelId);
        IntentHelper.setServiceIdForWatch(getIntent(), serviceId);
        IntentHelper.setChannelNumberForWatch(getIntent(), chNum);
        if (!StringUtility.isNullOrWhiteSpace(channelId)) {
            LTSharedPreferences.getInstance().setCurrentChannelId(getApplicationContext(), channelId);
        }
        if (!StringUtility.isNullOrWhiteSpace(subChannelId)) {
            LTSharedPreferences.getInstance().setCurrentSubChannelId(getApplicationContext(), subChannelId);
        }
        LTStationChannelManager.getInstance().loadLastListIndex();
        LTStationChannelManager.getInstance().loadLastChannelId();
        String chId = LTStationChannelManager.getInstance().getLastChannelId();
        LTStationChannelManager.getInstance().setCurrentStationData(chId);

        Logger.v("out");
    }

    /**
     * Same as the four-argument version, but the intent's sub channel id and the saved sub id are
     * left untouched.
     */
    private void setChannel(String channelId, int serviceId, int chNum) {
        Logger.v("in: location=" + MethodHelper.getLocation(new Throwable().getStackTrace()[1]));

        if (channelId == null) {
            Logger.v("out: channelId == null");
            return;
        }

        IntentHelper.setChannelIdForWatch(getIntent(), channelId);
        IntentHelper.setServiceIdForWatch(getIntent(), serviceId);
        IntentHelper.setChannelNumberForWatch(getIntent(), chNum);
        if (!StringUtility.isNullOrWhiteSpace(channelId)) {
            LTSharedPreferences.getInstance().setCurrentChannelId(getApplicationContext(), channelId);
        }
        LTStationChannelManager.getInstance().loadLastListIndex();
        LTStationChannelManager.getInstance().loadLastChannelId();
        String chId = LTStationChannelManager.getInstance().getLastChannelId();
        LTStationChannelManager.getInstance().setCurrentStationData(chId);

        Logger.v("out");
    }
}
