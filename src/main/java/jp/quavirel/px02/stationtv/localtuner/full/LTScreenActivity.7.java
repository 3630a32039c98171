package jp.quavirel.px02.stationtv.localtuner.full;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.PopupMenu;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.Message.AntennaType;
import jp.co.quavirel.px02.AirTunerService.Message.AribErrorInfo;
import jp.co.quavirel.px02.AirTunerService.Message.AssignType;
import jp.co.quavirel.px02.AirTunerService.Message.PreReservationReqInfo;
import jp.co.quavirel.px02.AirTunerService.Message.ProgramInfo;
import jp.co.quavirel.px02.AirTunerService.Message.RecordingInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SdCardInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SegmentState;
import jp.co.quavirel.px02.AirTunerService.Message.TunerInfo;
import jp.co.quavirel.px02.AirTunerService.Message.TunerStateManager;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.AutoSegmentState;
import jp.quavirel.px02.stationtv.common.BackgroundManager;
import jp.quavirel.px02.stationtv.common.HandleManager;
import jp.quavirel.px02.stationtv.common.Param;
import jp.quavirel.px02.stationtv.common.RootLayout;
import jp.quavirel.px02.stationtv.common.ScreenActivity;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.common.events.ActivityFinishEvent;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.common.events.MessageReceivedOnScreenEvent;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.DTVCompatAPIStub;
import jp.quavirel.px02.stationtv.localtuner.custom.LTScreenControllerKeyView;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSplitBar;
import jp.quavirel.px02.stationtv.localtuner.custom.SegmentTransitionManager;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.NotificationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

/**
 * Local tuner screen. It dispatches tuner service messages by their what code and republishes each
 * handled message to MessageReceivedOnScreenEvent subscribers.
 */
@SuppressWarnings("deprecation")
public class LTScreenActivity extends ScreenActivity implements View.OnClickListener,
		PopupMenu.OnMenuItemClickListener, View.OnSystemUiVisibilityChangeListener,
		HandleManager {

	/**
	 * -1 means no previous segment. It is reset on every reconnect success.
	 */
	private int toastBeforeSegment_ = -1;

	/**
	 * Segment state seen after the previous automatic segment change, or -1 before the first one.
	 * It is used to detect a transition into oneseg.
	 */
	private int beforeSegment = -1;

	/**
	 * flag of first time for application launching
	 */
	private boolean mIsFirst = true;

	/**
	 * restart the preview once finalizing the preview has completed
	 */
	private boolean mWillRestartAfterFinalizePreview = false;

	/**
	 * skips the first area switch after the channel list has been set
	 */
	private boolean flagInitSetChannelList_ = true;

	/**
	 * for waiting complete reservation record
	 */
	private CountDownTimer mReservationCompWaitingTimer = null;

	/**
	 * this Activity display state flag
	 */
	private boolean isThisActivityOnScreen_ = false;

	/**
	 * resume playback when returning from home
	 */
	private boolean isShowHome_ = false;

	/**
	 * resume playback on the next tuner state after returning from background
	 */
	protected boolean needToStartPlayOnBackgroundResume_ = false;

	/**
	 * reset the audio and video output settings when program info arrives
	 */
	private boolean mWillResetAudioWhenGetProgramInfo_ = true;

	/**
	 * for showing screen controller
	 */
	private boolean mShowScreenControl = true;

	/**
	 * waiting for the recording start time
	 */
	private boolean mIsWaitingStartRecord = false;

	/**
	 * reservation request waiting for a segment change to complete
	 */
	private PreReservationReqInfo mPreReservationReqInfo = null;

	/**
	 * channel IDs received last time
	 */
	private String[] channelIdArray_ = null;

	/**
	 * service ID of the channel being selected
	 */
	private int mPhyChSelectingServiceId = -1;

	/**
	 * recording start time
	 */
	private long mStartRecordTime = -1L;

	/**
	 * Runs each tuner service message against the current screen state. The case bodies assume a
	 * non-null msg and an activity that is not finishing.
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		// While switching to the play activity, only 6002 is acted on, to cancel the screen-change
		// wait. Every other message, including a null one, is dropped and not republished.
		if (mWillChangeToPlayActivity) {
			if (msg != null && msg.what == 6002) {
				Logger.i("handleMessage FINALIZE_PREVIEW");
				cancelWaitChangeScreen();
			}
			return;
		} else if (msg == null) {
			Logger.w("Message Object is null.");
			return;
		} else if (isFinishing()) {
			Logger.w("TunerServiceMessage will not be done: activity.isFinishing");
			return;
		}

		// The finally block publishes every message that reaches this point, including ones that
		// return early or are ignored. It runs after the case-specific handling, so subscribers
		// see the activity state already updated.
		try {
			Logger.v("handleMessage :" + msg.what);
			switch (msg.what) {

				case 1003: // device connected
					if (mIsConnectDevice) {
						State.setState(4);
						TunerServiceMessage.sendGetState(this);
						// for getting receive level setting
						CustomUtility.getAntennaSettingItem(this);

						// SD recorded content is requested only when no recorded programs are held
						// yet.
						if (getRecordProgramSize() <= 0) {
							TunerServiceMessage.sendGetSdRecordContent(this);
						}
					}
					return;

				case 1004:
					// Acts only until the first launch completes. mIsFirst is cleared only once
					// state 4 is reached, and then the surface setting screen opens at most once,
					// with request code 600. 2013 also clears mIsFirst, so only one of the two
					// handlers launches it.
					if (mIsFirst) {
						if (State.getState() == 4) {
							mIsFirst = false;
							if (CustomUtility.isRetrySurfaceSetting()) {
								Intent intent = new Intent(this, SurfaceSettingActivity.class);
								startActivityForResult(intent, 600);
							}
						}
						TunerServiceMessage.sendGetState(this);
					}
					return;

				case 1009:
					// The finish timer is cancelled before prepare-to-finish is sent, so the
					// finish path does not run a second time from the timer.
					if (mIsDisconnectForFinsih) {
						if (finishTimer != null) {
							finishTimer.cancel();
							finishTimer = null;
						}
						TunerServiceMessage.sendPrepareToFinish(this);
						waitSurfaceSetNULL();
						((ActivityFinishEvent) EventAggregator.getEvent(new ActivityFinishEvent[0])).publish();
					}
					return;

				case 1015: {
					Logger.i("LTScreenActivity#handleMessage : GET_STATE ");
					Bundle bundle = msg.getData();
					// The class loader must be set before reading the service's Parcelable and
					// Serializable types from the bundle, or they cannot be unmarshalled.
					bundle.setClassLoader(getApplicationContext().getClassLoader());

					EnumSet states = (EnumSet) bundle.getSerializable(EnumSet.class.getSimpleName());
					EnumSet assign = (EnumSet) bundle.getSerializable("EnumSetAssign");
					int connectCount = bundle.getInt("ConnectCount");
					RecordingInfo recordingInfo = (RecordingInfo) bundle.getParcelable("RecordingInfo");
					if (null != recordingInfo) {
						Logger.d(" recordingInfo storageType = " + recordingInfo.getStorageType() + " isOneseg=" + recordingInfo.isOneseg());
					}

					//when requesting attach to background, not attach to Service
					boolean isConnect = BackgroundManager.getInstance()
							.isConnectDevice(states, assign, connectCount);
					// When not connected, a connect is requested unless the disconnect was meant
					// for finishing. The rest of GET_STATE is left for the state message that
					// follows the connection.
					if (!isConnect) {
						if (!mIsDisconnectForFinsih) {
							LTDeviceConnectionManager.getInstance().sendConnectDevice(
									this,
									ControlInterface.SourceTypeT.LOCAL_TUNER,
									getCurrentSegmentType(),
									AssignType.TV_PREVIEW,
									AirTunerServiceMessageList.Service.ConnectRequest.GET_RESOUCE);
						}
						return;
					}

					// Playback resumes only when returning from home. Both flags are cleared here,
					// and background execution is allowed again.
					if (needToStartPlayOnBackgroundResume_) {
						if (isShowHome_) {
							resume();
						}
						isShowHome_ = false;
					}
					needToStartPlayOnBackgroundResume_ = false;
					BackgroundManager.getInstance().inhibitBackgroundExecute(
							false);

					this.getTunerInfo();
					//get the caption existence
					TunerServiceMessage.sendGetCaptionExistence(this);

					Logger.i("GET_STATE; states : " + states +
							"; getState :" + State.getState());
					// Any reservation or manual recording state shows the preview and asks for the
					// current channel. Only the actual recording states also ask for the start
					// time, and they set mIsWaitingStartRecord so that 9016 is accepted.
					if (states.contains(TunerStateManager.TunerState.RESERVATION_PRE_RECOR_COMP)
							|| states.contains(TunerStateManager.TunerState.RESERVATION_RECORD)
							|| states.contains(TunerStateManager.TunerState.RESERVATION_RECORD_PENDING)
							|| states.contains(TunerStateManager.TunerState.RECORD)) {
						if (baseLayout_ == null) {
							Logger.w("baseLayout_ is null.");
							return;
						}

						LTScreenControllerKeyView screenView = (LTScreenControllerKeyView) baseLayout_
								.findViewById(R.id.screen_controller);

						setPreview();

						TunerServiceMessage.sendGetCurrentUpdateChannel(this);

						if (State.getState() != 0) {
							screenView.readyStartRecord();
						}

						if (states.contains(TunerStateManager.TunerState.RECORD)
								|| states.contains(TunerStateManager.TunerState.RESERVATION_RECORD)
								|| states.contains(TunerStateManager.TunerState.RESERVATION_RECORD_PENDING)) {

							Logger.v("GET_STATE : sendGetStartTime");
							mIsWaitingStartRecord = true;
							TunerServiceMessage.sendGetStartTime(this);
						}
					} else if (states.contains(TunerStateManager.TunerState.RESERVATION_PRE_RECOR_WAITING)) {
						// Pre-record waiting: one GET_STATE is sent after one second. Each reply
						// still in this state comes back here and creates a new timer, so polling
						// repeats once a second until the state changes.
						showScreenCurtainSelectChannel();
						showScreenCurtainBlack();

						LTScreenControllerKeyView screenView = (LTScreenControllerKeyView) baseLayout_
								.findViewById(R.id.screen_controller);

						screenView.readyStartRecord();

						// Only one poll timer may be pending. The previous timer is cancelled
						// before it is replaced, so two overlapping polls cannot both fire.
						if (mReservationCompWaitingTimer != null) {
							mReservationCompWaitingTimer.cancel();
							mReservationCompWaitingTimer = null;
						}

						// poll the tuner state until the reservation is ready
						mReservationCompWaitingTimer = new CountDownTimer(1000L, 1000L) {

							@Override
							public void onTick(long millisUntilFinished) {
							}

							@Override
							public void onFinish() {
								if (mReservationCompWaitingTimer != null) {
									TunerServiceMessage.sendGetState(LTScreenActivity.this);
								}
							}
						};

						mReservationCompWaitingTimer.start();

					} else if (states
							.contains(TunerStateManager.TunerState.SD_DEVICE_CONNECT_ONESEG)
							|| states
							.contains(TunerStateManager.TunerState.SD_DEVICE_CONNECT_FULLSEG)) {
						// Audio is muted while in state 3 or recording, before reconnecting to the
						// device. State 71 marks the reconnect as in progress, and 1016 success
						// moves to state 4.
						if (State.getState() == 3
								|| State.isRecording()) {
							DTVCompatAPIStub.sendDTVAudioOutputState(this,
									DTVCompatAPIStub.emDTVAudioOutputState.Mute);
						}

						// select the app for the device
						LTDeviceConnectionManager.getInstance().sendReconnectDevice(
								this,
								ControlInterface.SourceTypeT.LOCAL_TUNER,
								getCurrentSegmentType());
						State.setState(71);
					} else {
						if (State.getState() == 70) {

							if (State.getState() == 3
									|| State.isRecording()) {
								DTVCompatAPIStub.sendDTVAudioOutputState(this,
										DTVCompatAPIStub.emDTVAudioOutputState.Mute);
							}

							// select the app for the device
							LTDeviceConnectionManager.getInstance()
									.sendReconnectDevice(
											this,
											ControlInterface.SourceTypeT.LOCAL_TUNER,
											getCurrentSegmentType());

							State.setState(71);
							return;
						}

						boolean isShowSelectKey = false;
						if (baseLayout_ != null) {
							LTScreenControllerKeyView screenControllKeyView = (LTScreenControllerKeyView) baseLayout_
									.findViewById(R.id.screen_controller);
							if (screenControllKeyView != null) {
								isShowSelectKey = screenControllKeyView.isManualRecording();
							}
						}

						// With no manual recording, state 1 falls back to 4, because the tuner
						// reports no recording state.
						if (!isShowSelectKey) {
							if (State.getState() == 1) {
								Logger.i("change state from STARTING_RECORD to STARTING_VIEW due to no record stats in tuner state.");
								State.setState(4);
							}
						}

						// The preview starts only in state 4 or while a reservation start is
						// pending.
						if (State.getState() == 4 || mReservationStartInfo != null) {
							startInitializePreview();
						}
					}
					return;
				}

				case 1016:
					if (msg.arg1 == 0) {
						Logger.i("RECONNECT_SUCCESS");
						// Re-arms the skip of the first 12001 area notification, which the channel
						// list sent on the next line will cause.
						flagInitSetChannelList_ = true;
						TunerServiceMessage.sendSetChannelList(this,
								LTStationChannelManager.getInstance()
										.getCurrentChannelIdList());

						toastBeforeSegment_ = -1;

						initializePreview();
						setPreview();
						State.setState(4);

						// Cleared so that the next 2013 reapplies all output surfaces, subtitles,
						// audio multiplex and BML type.
						flagVideoOutputPosition = false;
						updateAllSurfaceView();

						if (baseLayout_ == null) {
							Logger.w("baseLayout_ is null.");
							return;
						}
						LTSplitBar splitBar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
						if (splitBar != null) {
							splitBar.setHarfPosition(false);
						}

						switchChannelListInfo();
					} else {
						Logger.i("RECONNECT_ERROR");
					}
					return;

				// These are deliberately ignored, but they are still republished by the finally
				// block.
				case 2000:
				case 8004:
					return;

				case 2005:
					// While the preview is being finalised, channel selection results are ignored.
					if (isFinalizePreview) {
						return;
					}
					Logger.v("SELECT_CHANNEL : " + msg.arg1);
					// A negative arg1 is a failed selection. The selection is closed and the old
					// program schedule is cleared.
					if (msg.arg1 < 0) {
						TunerServiceMessage.finishSelectChannel(this, msg.getData().getString("String"));
						clearProgramSchedule();
						return;
					}

					if (baseLayout_ == null) {
						Logger.w("baseLayout_ is null.");
						return;
					}

					((LTScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller))
							.showSelectChannel();
					return;

				case 2006: {
					Logger.v("NOTIFY_SELECT_CHANNEL");
					if (isFinalizePreview) {
						return;
					}

					// reset scale
					resetScale(true);

					// Reset to 0 unless a channel is being selected by service ID. The same short
					// cast applies to that ID.
					mLastSelectedServiceID_ = 0;
					if (mPhyChSelectingServiceId > 0) {
						mLastSelectedServiceID_ = (short) mPhyChSelectingServiceId;
					}

					// Viewing oneseg sets the BML state to 2.
					if (State.getSegmentState() == 1) {
						State.setBmlState(2);
					}

					if (baseLayout_ == null) {
						Logger.w("baseLayout_ is null.");
						return;
					}

					((LTSplitBar) baseLayout_.findViewById(R.id.slidbar))
							.updateBmlView(State.getSegmentState());

					if (Param.isLandscape(this)) {
						// landscape mode
						if (channelListDialog_ != null) {
							channelListDialog_.updateChannelList();
						}

					} else {
						// portrait mode
						updateChannelListInfo();

					}

					LTScreenControllerKeyView screenControllerView = (LTScreenControllerKeyView) screenControllRootLayout_
							.findViewById(R.id.screen_controller);
					if (screenControllerView != null) {
						screenControllerView.updateSelectKeyImg();

						// show the screen controller on the first channel selection
						if (mShowScreenControl && CustomUtility.isShowScreenControllerAtFirstLaunch()) {
							mShowScreenControl = false;
							screenControllerView.show();
							int visivility = baseLayout_.getSystemUiVisibility();
							visivility = Param.getShowNavigationViewMode(Param.isLandscape(this), visivility);
							RootLayout.changeSystemUiVisibility(baseLayout_, visivility);
						}
					}

					String channelId = msg.getData().getString("String");
					int ret = TunerServiceMessage.finishSelectChannel(this, channelId);
					Logger.v("ret: " + ret);
					AutoSegmentState.fixSegment(false);
					clearProgramSchedule();

					//get program information.
					getProgramSchedule(getCurrentSegmentType(), channelId);

					// A pending reservation start is reported complete with result 0 and moves to
					// state 1. It is cleared so the report is sent only once.
					if (mReservationStartInfo != null) {
						TunerServiceMessage.sendPrestartReservationComp(this, 0);
						State.setState(1);
						mReservationStartInfo = null;
					}

					if (mIsResetSurface) {
						if (flagVideoOutputPosition) {
							setVideoOutputPosition(true);
						}
						mIsResetSurface = false;
					}
					return;
				}

				case 2008:
					((LTScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller))
							.showSelectChannel();
					return;

				case 2010:
					Logger.v("NOTIFY_UPDATE_CHANNEL: state=" + State.getState());
					updateChannelData(msg, true);

					if (channelSettingDialog_ != null) {
						channelSettingDialog_.update();
					}

					// The select-channel curtain stays up while in state 6.
					if (State.getState() != 6) {
						hideScreenCurtainSelectChannel();
					}
					return;

				case 2011:
					AutoSegmentState.fixSegment(false);

					// States 7 and 8 are left as they are; any other state becomes 3.
					if (State.getState() != 7
							&& State.getState() != 8) {
						State.setState(3);
					}

					if (mReservationStartInfo != null) {
						TunerServiceMessage.sendPrestartReservationComp(this, 0);
						State.setState(1);
						mReservationStartInfo = null;
					}
					return;

				case 2013: {
					Logger.d("GET_CURRENT_RESERVATION_UPDATE_CHANNEL");
					Bundle bundle = msg.getData();
					bundle.setClassLoader(getClassLoader());
					PreReservationReqInfo reqInfo = (PreReservationReqInfo) bundle.getParcelable("PreReservationReqInfo");
					if (reqInfo != null) {
						String channelId;
						String channelIdSub;
						// The main channel ID is kept when recording and viewing segments are
						// linked, or when its segment matches the viewed one (segment state 1 is
						// oneseg). Otherwise main and sub are swapped, so channelId always belongs
						// to the viewed segment.
						if (CustomUtility.areRecordingAndViewingSegmentLinked()) {
							channelId = reqInfo.getChannelId();
							channelIdSub = reqInfo.getChannelIdSub();
						} else if ((State.getSegmentState() == 1)
								== LTStationChannelManager.isChannelIdForOneseg(reqInfo.getChannelId())) {
							channelId = reqInfo.getChannelId();
							channelIdSub = reqInfo.getChannelIdSub();
						} else {
							// the main channel belongs to the other segment
							channelId = reqInfo.getChannelIdSub();
							channelIdSub = reqInfo.getChannelId();
						}

						// The record segment follows the request's own main channel ID, not the
						// possibly swapped one: 1 for oneseg, 0 for fullseg.
						if (LTStationChannelManager.isChannelIdForOneseg(reqInfo.getChannelId())) {
							SegmentTransitionManager.setRecordSegment(1);
						} else {
							SegmentTransitionManager.setRecordSegment(0);
						}

						setUpdateLastChannel(channelId, channelIdSub, reqInfo.getServiceId(),
								reqInfo.getChannelNumber());
						getProgramSchedule(getCurrentSegmentType(), channelId);
						AutoSegmentState.setInitSegmentState(this);
						CustomUtility.sendGetCurrentSegment(this);

						// Without a channel ID, the service ID comes straight from the request.
						// The narrowing cast to short wraps values above 32767; for example, 40000
						// becomes -25536.
						if (channelId == null) {
							mPhyChSelectingServiceId = reqInfo.getServiceId();
						} else {
							mPhyChSelectingServiceId = LTStationChannelManager.getServiceIdFromChannelId(channelId);
						}
						mLastSelectedServiceID_ = (short) mPhyChSelectingServiceId;

						LTStationChannelManager.getInstance()
								.setTempChannelId(reqInfo.getChannelId(), reqInfo.getChannelIdSub());
						TunerServiceMessage.sendIsBMLDataReceiving(this);

						if (mIsFirst) {
							int[] videoComponentTags = bundle.getIntArray("VideoComponentTags");
							int[] audioComponentTags = bundle.getIntArray("AudioComponentTags");
							processUpdateVideoComponents(videoComponentTags);
							processUpdateAudioComponents(audioComponentTags);
						}
					} else {
						LTChannelData channelData = LTStationChannelManager.getInstance().getCurrentChannelData();
						if (channelData != null) {
							String subChannelId = LTStationChannelManager.getInstance().getSubChannelId();
							setUpdateLastChannel(channelData.getChannelId(), subChannelId,
									channelData.getServiceID(),
									Integer.parseInt(channelData.getChannelNumber()));
							LTStationChannelManager.getInstance()
									.setTempChannelId(channelData.getChannelId(), subChannelId);
						}
					}

					((LTScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller)).updateStation();

					// With no channel list yet, 2013 is requested again after one second and the
					// rest of this handler is skipped. The same timer field as the pre-record poll
					// is reused, so starting one cancels the other.
					String[] channelIds = msg.getData().getStringArray("String[]");
					if (channelIds == null) {
						if (mReservationCompWaitingTimer != null) {
							mReservationCompWaitingTimer.cancel();
							mReservationCompWaitingTimer = null;
						}

						// retry until the channel list is available
						mReservationCompWaitingTimer = new CountDownTimer(1000L, 1000L) {

							@Override
							public void onTick(long millisUntilFinished) {
							}

							@Override
							public void onFinish() {
								if (mReservationCompWaitingTimer != null) {
									TunerServiceMessage.sendGetCurrentUpdateChannel(LTScreenActivity.this);
								}
							}
						};

						mReservationCompWaitingTimer.start();
						return;
					}

					processCommonWhenHandlingInitializePreview(false);

					if (mIsFirst) {
						mIsFirst = false;
						if (CustomUtility.isRetrySurfaceSetting()) {
							Intent intent = new Intent(this, SurfaceSettingActivity.class);
							startActivityForResult(intent, 600);
						}
					}

					// Only the first channel ID is compared. For example, a previous list [X, Y]
					// and a new list [X, Z] count as unchanged, while any new list counts as
					// changed when there was no previous list or it was empty.
					boolean isChannelChanged = channelIdArray_ == null || channelIdArray_.length <= 0
							|| !channelIds[0].equals(channelIdArray_[0]);
					channelIdArray_ = channelIds;
					updateChannelData(msg, isChannelChanged);

					if (baseLayout_ == null) {
						Logger.w("baseLayout_ is null.");
						return;
					}

					LTSplitBar splitBar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
					splitBar.setHarfPosition(false);
					switchChannelListInfo();
					splitBar.updateSdProgramList();
					splitBar.switchBmlBySegment(0);
					updateFullsegBmlIcon();
					hideScreenCurtainSelectChannel();

					if (!flagVideoOutputPosition) {
						Logger.v("flagVideoOutputPosition is false;");
						updateAllSurfaceView();
						setAllOutputSurface();
						setSubtitleOutput();
						setTextsuperOutput();
						setAudioMultiplex();
						Logger.v("setBMLType(true)");
						setBMLType(true);
						getTunerInfo();
					}

					EnumSet states = (EnumSet) bundle.getSerializable(EnumSet.class.getSimpleName());
					if (states.contains(TunerStateManager.TunerState.RESERVATION_RECORD)
							|| states.contains(TunerStateManager.TunerState.RESERVATION_RECORD_PENDING)
							|| states.contains(TunerStateManager.TunerState.RECORD)) {
						getCurrentSegmentType();
						getCurrentProgramInfo();
					}
					getCurrentProgramInfo(State.getSegmentState(), false);

					AppUtility.PreReservationControlEnableKey.finish();
					// From here on, 12001 notifications trigger an area switch.
					flagInitSetChannelList_ = false;
					BackgroundManager.getInstance().setWaitHome(false);
					return;
				}

				case 2014: {
					// State 6 moves to 3. Only states 3 and 1 proceed; any other state ignores the
					// notification.
					int state = State.getState();
					if (state == 6) {
						State.setState(3);
					} else if (state != 3 && state != 1) {
						Logger.d("NOTIFY_SELECTED_SERVICE not execute State.getState() =" + state);
						return;
					}
					Logger.d("NOTIFY_SELECTED_SERVICE execute State.getState() ="
							+ State.getState());

					int onesegState = msg.getData()
							.getInt("OnesegSelectState",
									AirTunerServiceMessageList.Channel.SelectChannelState.ToDefault.toValue());
					int fullsegState = msg.getData()
							.getInt("FullsegSelectState",
									AirTunerServiceMessageList.Channel.SelectChannelState.ToDefault.toValue());
					// Both segments must report a non-default select state. A missing key reads as
					// ToDefault, so a message without both states is ignored.
					if (onesegState == AirTunerServiceMessageList.Channel.SelectChannelState.ToDefault.toValue()) {
						Logger.d("NOTIFY_SELECTED_SERVICE not execute onesegState = ToDefault");
						return;
					}

					if (fullsegState == AirTunerServiceMessageList.Channel.SelectChannelState.ToDefault.toValue()) {
						Logger.d("NOTIFY_SELECTED_SERVICE not execute fullsegState = ToDefault");
						return;
					}
					Logger.d("NOTIFY_SELECTED_SERVICE execute onesegState = " + onesegState
							+ " fullsegState = " + fullsegState + " mReservationStartInfo = "
							+ mReservationStartInfo);
					// A temporary channel ID is replaced only when the reported ID differs from
					// it.
					if (onesegState == AirTunerServiceMessageList.Channel.SelectChannelState.Complete.toValue()) {
						String onesegChannelId = msg.getData().getString("OnesegChannelID");
						Logger.d("onesegChannelId : " + onesegChannelId);
						if (!LTStationChannelManager.compareChannelId(onesegChannelId,
								LTStationChannelManager.getInstance()
										.getTempOnesegChannelId())) {
							LTStationChannelManager.getInstance()
									.setTempChannelId(onesegChannelId, null);
						}

					}
					if (fullsegState == AirTunerServiceMessageList.Channel.SelectChannelState.Complete.toValue()) {
						String fullsegChannelId = msg.getData().getString("FullsegChannelID");
						Logger.d("fullsegChannelId : " + fullsegChannelId);
						if (!LTStationChannelManager.compareChannelId(fullsegChannelId,
								LTStationChannelManager.getInstance()
										.getTempFullsegChannelId())) {
							LTStationChannelManager.getInstance()
									.setTempChannelId(fullsegChannelId, null);
						}
					}
					return;
				}

				case 2015: {
					Logger.v("NOTIFY_CHANNEL_SEARCH arg1:%d arg2:%d", Integer.valueOf(msg.arg1),
							Integer.valueOf(msg.arg2));
					// Channel search results count only in state 7. arg1 below 0 is ignored, 0
					// means a channel was found, 2 means none was found, and any other value means
					// the search continues with arg2.
					if (State.getState() != 7) {
						return;
					}
					LTScreenControllerKeyView screenController = (LTScreenControllerKeyView) screenControllRootLayout_
							.findViewById(R.id.screen_controller);
					if (msg.arg1 < 0) {
						return;
					} else if (msg.arg1 == 0) {
						Bundle bundle = msg.getData();
						bundle.setClassLoader(getClassLoader());
						boolean isSearchSegmentInfo = bundle.getBoolean("is_search_segment_info", true);
						boolean isSearchChannelOnesegOnly = bundle.getBoolean("is_search_channel_oneseg_only", false);
						screenController.foundChannel(msg.arg2, isSearchSegmentInfo, isSearchChannelOnesegOnly);
						//get current program information
						this.getCurrentProgramInfo();

						LTChannelData channelData = LTStationChannelManager.getInstance().getCurrentChannelData();
						if (channelData == null) {
							return;
						}

						this.getProgramSchedule(getCurrentSegmentType(), channelData.getChannelId());
					} else if (msg.arg1 == 2) {
						screenController.notFoundChannel();
					} else {
						screenController.continueChannelSearch(msg.arg2);
						((LTScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller))
								.showSelectChannel();
					}
					return;
				}

				case 3014:
					Logger.d("SET_ANTENNA_TYPE");
					return;

				case 3015: {
					Logger.v("NOTIFY_GET_RECEIVE_LEVEL Result = " + msg.arg1);
					// show the receive level (signal strength)
					CustomUtility.setTunerInfo(msg, baseLayout_, this);

					Bundle bundle = msg.getData();
					if (bundle == null) {
						return;
					}

					TunerInfo tunerInfo = (TunerInfo) bundle.getParcelable(TunerInfo.class.getSimpleName());
					if (tunerInfo == null) {
						return;
					}

					int receive = tunerInfo.GetReceiveLevel();
					Logger.i("Receive Level = %d", Integer.valueOf(receive));

					LTReceptionNotificationUtility.notify(getApplicationContext(), receive);
					return;
				}

				case 3017: {
					Bundle b = msg.getData();
					b.setClassLoader(this.getClassLoader());
					AntennaType antennaType = (AntennaType) b.getParcelable(AntennaType.class
							.getSimpleName());
					Logger.d("GET_ANTENNA_TYPE :" + msg.arg1);
					setAntennaType(antennaType);
					LTSharedPreferences.getInstance().setAntennaSetting(this, antennaType);
					return;
				}

				case 3018:
					Logger.d("SET_RS");
					return;

				case 3019:
					Logger.d("SET_EXT_LNA");
					return;

				case 3020:
					Logger.d("GET_EXT_LNA");
					return;

				case 3021:
					Logger.d("SET_SD_LOG");
					return;

				case 4000: {
					// ARIB error message
					Bundle bundle = msg.getData();
					bundle.setClassLoader(this.getClassLoader());
					AribErrorInfo errorInfo = (AribErrorInfo) bundle.getParcelable("AribErrorInfo");

					receiveAribErrorMessage(errorInfo);
					return;
				}

				// Program info is ignored in states 6 and 7.
				case 5000:
					switch (State.getState()) {
						case 6:
						case 7:
							return;
						default:
							Logger.i("response of GET_CURRENT_PROGRAM_INFO. updatedFlg:" +
									msg.arg1 + "segmentState:" + State.getSegmentState());
							if (msg.arg1 != 0) {
								//0: fullseg 1: oneseg
								int onesegOTuner = (msg.arg1 > 0) ? 1 : 0;
								// Audio and video output settings are reset only for the viewed
								// segment and only while the flag is set. The flag is set again at
								// the end of every handled 5000.
								if (mWillResetAudioWhenGetProgramInfo_ && State.getSegmentState() == onesegOTuner) {
									resetAudioOutputSetting();
									resetVideoOutputSetting();
								}
								if (State.getSegmentState() == onesegOTuner) {
									Logger.v("GET_CURRENT_PROGRAM_INFO setCurrentProgramInfo :" + onesegOTuner);
									setCurrentProgramInfo(msg);
								}
							} else {
								Logger.v("GET_CURRENT_PROGRAM_INFO setCurrentProgramInfo :" + State.getSegmentState());
								setCurrentProgramInfo(msg);
							}

							// When the program has changed and the previous one had nonzero audio
							// and video output settings, both are set back to 0.
							if (LTCurrentProgramManager.getInstance().existsPreviousProgram() &&
									!LTCurrentProgramManager.getInstance().isSameProgram()) {
								if (LTCurrentProgramManager.getInstance().getBeforeAudioOutputSetting() > 0 &&
										LTCurrentProgramManager.getInstance().getBeforeVideoOutputSetting() > 0) {

									setAudioOutputSetting(0);
									setVideoOutputSetting(0);
								}
							}

							mWillResetAudioWhenGetProgramInfo_ = true;
							return;
					}

				case 5002:
					Logger.v("START_GET_PROGRAM_SCHEDULE");
					switch (State.getState()) {
						case 6:
						case 7:
							Logger.v("SEARCHING");
							return;
						default:
							Logger.v("setProgramSchedule");
							setProgramSchedule(msg);
							return;
					}

				case 5004:
					Logger.v("NOTIFY_UPDATE_PRESENT_PROGRAM_INFO :" + msg.arg2);
					switch (State.getState()) {
						case 6:
						case 7:
							return;
						default: {
							LTScreenControllerKeyView screenControllerKeyView = getLTScreenControllerKeyView();
							if (screenControllerKeyView == null) {
								Logger.w("screenView is null.");
								return;
							}

							LTChannelData channelData = LTStationChannelManager.getInstance().getCurrentChannelData();
							if (channelData == null) {
								screenControllerKeyView.sendChangeCurrentProgramInfo();
								return;
							}

							getCurrentProgramInfo(msg.arg2);
							getProgramSchedule(getCurrentSegmentType(), channelData.getChannelId());
							screenControllerKeyView.sendChangeCurrentProgramInfo();
							if (!getEnableSelectSubtitle()) {
								setSubtitleOutput();
							}
							return;
						}
					}

				case 5005:
					Logger.v("NOTIFY_UPDATE_PROGRAM_SCHEDULE_INFO");
					switch (State.getState()) {
						case 6:
						case 7:
							Logger.v("SEARCHING");
							return;
						default: {
							Logger.v("getCurrentChannelData");
							LTChannelData channelData = LTStationChannelManager.getInstance().getCurrentChannelData();
							if (channelData == null) {
								return;
							}

							getProgramSchedule(getCurrentSegmentType(), channelData.getChannelId());
							return;
						}
					}

				case 5011:
					switch (State.getState()) {
						case 6:
						case 7:
							return;
						default: {
							Bundle bundle = msg.getData();
							bundle.setClassLoader(getClassLoader());
							ProgramInfo programInfo = (ProgramInfo) bundle.getParcelable("ProgramInfo");
							LTCurrentProgramManager.getInstance().setCurrentProgramInfo(programInfo);

							LTScreenControllerKeyView screenView2 = getLTScreenControllerKeyView();
							if (screenView2 != null) {
								screenView2.changeCurrentProgramInfoComplete();
							}
							return;
						}
					}

				case 6001: {
					// preview initialized
					CustomUtility.sendAntennaType(this);
					processCommonWhenHandlingInitializePreview(true);
					getTunerInfo();
					// A segment type setting of 1 or less uses automatic segment initialisation.
					// Above 1, output positions are set manually after initialisation.
					final int segmentTypeSetting = LTSharedPreferences.getInstance().getSegmentTypeSetting(this);
					IDelegate.IAction initSegmentAction = new IDelegate.IAction() {
						@Override
						public void invoke() {
							if (segmentTypeSetting <= 1) {
								AutoSegmentState.setInitSegmentState(LTScreenActivity.this);
								SegmentState segmentType = SegmentState.getSegmentType(AutoSegmentState.getSegmentState());
								TunerServiceMessage.sendSetSegmentChange(LTScreenActivity.this, segmentType, segmentTypeSetting);
							}
						}
					};

					// When a reservation recording is starting, the channel comes from the tuner
					// instead of from the launch intent.
					if (AppUtility.isReservationRecordStarting(msg)) {
						TunerServiceMessage.sendGetCurrentUpdateChannel(this);
						initSegmentAction.invoke();
					} else {
						initSegmentAction.invoke();
						// select the channel requested by the launching intent
						Intent intent = getIntent();
						Logger.v(IntentHelper.dump(intent));
						String channelIdForWatch = IntentHelper.getChannelIdForWatch(intent);
						String subChannelIdForWatch = IntentHelper.getSubChannelIdForWatch(intent);
						int serviceIdForWatch = IntentHelper.getServiceIdForWatch(intent);
						int channelNumberForWatch = IntentHelper.getChannelNumberForWatch(intent);
						boolean areaBroadcasting = IntentHelper.isAreaBroadcasting(intent);
						int areaBroadcastingSignalFormat = IntentHelper.getAreaBroadcastingSignalFormat(intent);
						selectChannel(new PreReservationReqInfo(Integer.MIN_VALUE, channelIdForWatch,
								channelNumberForWatch, serviceIdForWatch, subChannelIdForWatch,
								LTSharedPreferences.getInstance().getSegmentTypeSetting(getApplicationContext()),
								areaBroadcasting, areaBroadcastingSignalFormat));
						// The watch extras are removed after use, so the same intent does not
						// select the channel again.
						IntentHelper.removeChannelIdForWatch(intent);
						IntentHelper.removeSubChannelIdForWatch(intent);
						IntentHelper.removeServiceIdForWatch(intent);
						IntentHelper.removeChannelNumberForWatch(intent);
						IntentHelper.removeAreaOnesegFlagForWatch(intent);
					}

					applyLastAVComponents();

					if (segmentTypeSetting > 1) {
						setOutputPositionManual(true, true);
						setSubtitleOutput();
						setTextsuperOutput();
						setAudioMultiplex();
						Logger.v("setBMLType(true)");
						setBMLType(true);
						setBMLOutputPosition(true, true);
						setFullsegBMLOutputPosition(false, true);
					}

					BackgroundManager.getInstance().setWaitHome(false);
					return;
				}

				case 6002:
					Logger.i("FINALIZE_PREVIEW");
					cancelWaitChangeScreen();

					// The restart is one-shot; the flag is cleared before the preview is started
					// again.
					if (mWillRestartAfterFinalizePreview) {
						mWillRestartAfterFinalizePreview = false;
						startInitializePreview();
					}
					return;

				case 7010: {
					boolean isOnesegChannel = (msg.arg1 != 0) ? true : false;
					Logger.v("NOTIFY_FIRST_FRAME_DISPLAYED : isOneseg=" + isOnesegChannel);

					// The curtains stay up while in state 6. The first-frame flag for the segment
					// is set in every state.
					if (State.getState() != 6) {
						hideScreenCurtainBlack();
						hideScreenCurtainSelectChannel();
					}

					if (isOnesegChannel) {
						mIsFirstFrameDisplayedOneseg = true;
					} else {
						mIsFirstFrameDisplayedFullseg = true;
					}
					return;
				}

				case 7011: {
					LoggerRTM.i("NOTIFY_VIDEO_ASPECTRATIO_CHANGED : " + msg.arg1);

					boolean isChangedAspectOneseg = msg.getData().getBoolean("IsOneSeg", false);
					Logger.v("isOneSeg :" + isChangedAspectOneseg);
					int aspectRatio;
					// Only 16x9 maps to 1; every other aspect ratio maps to 0. Surfaces are redone
					// only when the stored aspect ratio differs.
					if (msg.arg1 == AirTunerServiceMessageList.Output.AspectRatioType.ASPECT_RATIO_16x9.toValue()) {
						aspectRatio = 1;
					} else {
						aspectRatio = 0;
					}

					if (aspectRatio != Param.getAspect(isChangedAspectOneseg)) {
						Logger.v("ratio update to:" + aspectRatio);
						Param.setRatio(aspectRatio, isChangedAspectOneseg);
						updateAllSurfaceView();
						setOutputPosition(true);
					}
					return;
				}

				case 7019: {
					Logger.d("NOTIFY_VIDEO_COMPONENT_INFO_UPDATED");
					int array[] = null;
					if (msg.getData() != null) {
						array = msg.getData().getIntArray("ComponentTags");
					}
					processUpdateVideoComponents(array);
					return;
				}

				case 7020: {
					Logger.d("NOTIFY_AUDIO_COMPONENT_INFO_UPDATED");
					int array[] = null;
					if (msg.getData() != null) {
						array = msg.getData().getIntArray("ComponentTags");
					}
					processUpdateAudioComponents(array);
					return;
				}

				// BML
				case 7021:
				case 7028:
				case 7030:
				case 7031:
					// These BML messages are handled only while viewing oneseg with bmlType_ 0.
					if (State.getSegmentState() == 1 && bmlType_ == 0) {
						if (baseLayout_ == null) {
							Logger.w("baseLayout_ is null.");
							return;
						}

						bmlHandlMessage(this, baseLayout_, msg,
								isThisActivityOnScreen_);
					}
					return;

				case 7024:
				case 7025:
				case 7027:
				case 7029:
				case 7033:
				case 7034:
				case 7048:
				case 7053:
				case 7058: {
					boolean isOneSegBml;
					// 7053 carries its segment in arg2 (1 is oneseg), while the others carry it in
					// the "isOneseg" extra. A BML message for the segment not being viewed is
					// dropped, as is any message when bmlType_ is nonzero.
					if (msg.what == 7053) {
						isOneSegBml = msg.arg2 == 1;
					} else {
						isOneSegBml = msg.getData().getBoolean("isOneseg");
					}

					if ((State.getSegmentState() == 1 && !isOneSegBml)
							|| (State.getSegmentState() == 0 && isOneSegBml)
							|| bmlType_ != 0) {
						return;
					}

					if (baseLayout_ == null) {
						Logger.w("baseLayout_ is null.");
						return;
					}

					bmlHandlMessage(this, baseLayout_, msg,
							isThisActivityOnScreen_);

					if (msg.what == 7058) {
						updateFullsegScreenView();
						return;
					}

					if (msg.what == 7024) {
						// hide the black curtain once the BML has started
						View curtainView = baseLayout_.findViewById(R.id.caption_surface_oneseg_black);
						if (curtainView != null) {
							curtainView.setVisibility(View.GONE);
						}

						LTSplitBar splitBar = getLTSplitBar();
						if (splitBar != null) {
							splitBar.setBmlCurtainVisibility(View.GONE);
						}

						State.setIsOneSegBmlRestart(false);
						Logger.d("NOTIFY_BML_PREVIEW_POSITION -> oneSegBmlRestart is finished.");
					}
					return;
				}

				// segment
				case 7039: {
					Logger.d("NOTIFY_SEGMENT_CHANGE");
					if (CustomUtility.isNotifySegmenChangeDisable(msg)) {
						return;
					}

					if (State.getState() == 7 ||
							State.getState() == 8) {
						// segment can't be changed while tuning
						return;
					}

					int segmentSettingType = LTSharedPreferences.getInstance().getSegmentTypeSetting(this);

					debugShowSegmentState(segmentSettingType, msg.arg1, msg.arg2);

					// In auto segment mode, an arg1 of 0 is treated as invalid and replaced by the
					// sub-decode-on state of the segment currently being viewed.
					if (segmentSettingType == 0
							&& msg.arg1 == 0) {
						LoggerRTM.e("Invalid Notify of Segment.");
						msg.arg1 = (State.getSegmentState() == 1 ?
								SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON
								: SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_ON).getValue();
					}

					LTStationChannelManager channelManager = LTStationChannelManager.getInstance();

					// store current index
					int beforeIndex = channelManager.getCurrentIndex();

					if (segmentSettingType == 0
							&& !AutoSegmentState.isFixedSegment()) {

						// check the Data in the Channel List.
						LTStationChannelData stationData = LTStationChannelManager.getInstance().getCurrentStationData();

						LTChannelData channelData = null;
						int index;
						// Every value except the two oneseg-main states is looked up as fullseg.
						if (msg.arg1 != SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF.getValue()
								&& msg.arg1 != SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON.getValue()) {

							// check Fullseg Data
							String chIdFullseg = channelManager.getTempFullsegChannelId();

							if (stationData != null && chIdFullseg != null) {
								index = stationData.getIndexByChannelId(chIdFullseg, 0);
								channelData = stationData.getData(index);
								channelManager.setCurrentStationData(stationData, index);
							}

						} else {

							// check Oneseg Data
							String chIdOneseg = channelManager.getTempOnesegChannelId();

							if (stationData != null && chIdOneseg != null) {
								index = stationData.getIndexByChannelId(chIdOneseg, 1);
								channelData = stationData.getData(index);
								channelManager.setCurrentStationData(stationData, index);
							}
						}

						// When the station data has no entry for the temporary channel, the old
						// index is restored and the segment is left unchanged. With no station
						// data at all, the segment change still goes ahead.
						if (stationData != null && channelData == null) {
							if (stationData != null) {
								channelManager.setCurrentStationData(stationData, beforeIndex);
							}
						} else {

							if (!(AutoSegmentState.isFixedSegment())) {
								int sendSegmentValue = msg.arg1;
								// A sub-decode-on request is lowered to sub-decode-off when the
								// station has no data at index 0 for oneseg main, or at index 24
								// for fullseg main.
								if (stationData != null) {
									if (msg.arg1 == SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON.getValue()) {
										if (stationData.getData(0) == null) {
											// if channel data doesn't exist
											sendSegmentValue = SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF.getValue();
										}
									} else if (msg.arg1 == SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_ON.getValue()
											&& stationData.getData(24) == null) {
										// if channel data doesn't exist
										sendSegmentValue = SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF.getValue();
									}
								}

								// change segment
								changeSegment(sendSegmentValue);

								int current = State.getSegmentState();
								// The oneseg BML curtain starts only on a transition into oneseg.
								// beforeSegment is updated after every change, so it does not
								// start again on repeated oneseg notifications.
								if (current == 1
										&& beforeSegment != 1
										&& baseLayout_ != null) {
									LTSplitBar splitBar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
									splitBar.setBmlCurtainVisibility(View.VISIBLE);
									splitBar.startOneSegBmlAndBlackBackgroundOfReceiving();
								}
								beforeSegment = current;
							}

							AutoSegmentState.setSegmentStateNative(msg.arg1);
						}

						LTSplitBar splitBar = LTScreenActivity.this.getLTSplitBar();
						if (splitBar != null) {
							splitBar.updateMultiChannelKey();
						}
						return;
					}

					// In manual segment mode, the segment changes only when no reservation start
					// is pending.
					if (segmentSettingType == 1 && mReservationStartInfo == null) {
						changeSegmentManualMode();
					}
					return;
				}

				case 7040: {
					Logger.d("SET_SEGMENT_CHANGE");
					// The pending reservation is taken and cleared before any check, so it is
					// processed at most once, whichever path below runs.
					PreReservationReqInfo preReservataionReqInfo = mPreReservationReqInfo;
					mPreReservationReqInfo = null;

					if (baseLayout_ == null) {
						Logger.w("baseLayout_ is null.");
						return;
					}

					LTScreenControllerKeyView screenView = getLTScreenControllerKeyView();
					// A failed segment change still completes the pending reservation with the
					// same flag as a successful one, so the prestart sequence always finishes.
					if (msg.arg1 != 0) {
						LoggerRTM.e("LTScreenActivity#handleMessages SegmentChangeError");
						if (screenView != null) {
							screenView.failureChangeSegmentState();
						}

						if (preReservataionReqInfo != null) {
							Logger.w("segment change failed before reservation recording. msg.arg1:" + msg.arg1);
							processPrestartReservationComp(preReservataionReqInfo, true);
						}
						return;
					}

					Logger.d("LTScreenActivity#handleMessages SegmentChangeSuccess : " + msg.arg2);

					if (AppGeneralSetting.getInstance().getEnableFullsegBml() && State.getSegmentState() == 1) {
						Param.resetFullsegScreenRect();
						LTScreenControllerKeyView gestureColorKeyView = getLTScreenControllerKeyView();
						if (gestureColorKeyView != null) {
							gestureColorKeyView.hideGestureColorKeyView();
						}
						if (isShowingFullbmlControl) {
							isShowingFullbmlControl = false;
							updateScreenRootControlLayout();
							if (gestureColorKeyView != null) {
								gestureColorKeyView.setFullsegBmlLandscapeControlVisibility(false);
								gestureColorKeyView.resetKeyView(Param.getScreenWidth(this), CustomUtility.getScreenHeight(this));
							}
						}
					}

					int segmentState = AutoSegmentState.getSegmentState();
					boolean isSwitchSegment = AutoSegmentState.isSegmentSwitch();
					LTSharedPreferences.getInstance().getSegmentTypeSetting(this);

					// reset the scale when the segment is switched
					if (isSwitchSegment) {
						resetScale(false);
					}
					updateAllSurfaceView();

					mSetBMLSurfaceOverWrite = true;
					mSetFullsegBMLSurfaceOverWrite = true;
					// A previous segment state of -1 means this is the first segment set since
					// initialisation. Output positions then focus on fullseg.
					boolean isFocusFullseg = AutoSegmentState.getBeforeSegmentState() == -1;

					// The two sub-decode-on states use automatic output positions; every other
					// state uses manual ones.
					if (segmentState == SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON.getValue()
							|| segmentState == SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_ON.getValue()) {
						setOutputPositionAuto(true, isFocusFullseg);
					} else {
						setOutputPositionManual(true, isFocusFullseg);
					}

					if ((AutoSegmentState.getBeforeSegmentState() == -1
							|| isSwitchSegment
							|| (State.getBmlState() != 3
							&& State.getBmlState() != 4))
							&& (AutoSegmentState.getSegmentState() == SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON.getValue()
							|| AutoSegmentState.getSegmentState() == SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF.getValue())) {
						// resume BML
						LTSplitBar splitBar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
						LTScreenActivity.this.setBMLOutputPosition(true, isFocusFullseg);
						resumeBmlForOneseg(splitBar);
						splitBar.updateBmlView(1);
					}

					// When the segment switches to fullseg, the oneseg BML is scrolled to an empty
					// rectangle and its output position is cleared.
					if (isSwitchSegment && State.getSegmentState() == 0) {
						Rect r = new Rect(0, 0, 0, 0);
						scrollBML(baseLayout_, r);
						setBMLOutputPosition(false, true);
					}

					if (isSwitchSegment || AutoSegmentState.getBeforeSegmentState() == -1) {
						if (segmentState == SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON.getValue()
								|| segmentState == SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF.getValue()
								|| segmentState == SegmentState.STATE_FIX_ONESEG.getValue()) {
							LTStationChannelManager.getInstance().selectOnesegServiceIndex();
							hideScreenARIBError();
						} else {
							LTStationChannelManager.getInstance().selectFullsegServiceIndex();
							if (ec23Flag_) {
								showScreenARIBError(AribErrorInfo.NotifyDescript.SOFTCAS_ERROR_EC23, false);
							} else if (aribMessageId_ != null) {
								// hides AribError 1-seg / fullseg
								if (aribMessageId_.isOneSeg()
										&& State.getSegmentState() == 0) {
									Logger.v("hide oneseg error message");
									hideScreenARIBError();
								} else if (!aribMessageId_.isOneSeg()
										&& State.getSegmentState() == 1) {
									Logger.v("hide fullseg error message");
									hideScreenARIBError();
								}
							}
						}

						setSubtitleOutput();
						setTextsuperOutput();
						setAudioMultiplex();
						if (State.getSegmentState() == 1) {
							Logger.v("setBMLType(true)");
							setBMLType(true);
							if (baseLayout_ != null) {
								LTSplitBar splitBar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
								splitBar.setBmlCurtainVisibility(View.VISIBLE);
								splitBar.startOneSegBmlAndBlackBackgroundOfReceiving();
							}
						}

						updateActionBarSegment();
						updateFullsegBmlIcon();
						LTSplitBar splitBar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
						if (splitBar != null) {
							splitBar.setHarfPosition(false);
							switchChannelListInfo();

							splitBar.updateMultiChannelKey();

							splitBar.switchBmlBySegment(0);
							splitBar.clearTenKey();
						}

					}

					showSegmentChangeToast(msg.arg2);
					// The native segment state is updated only when the segment actually switched.
					if (isSwitchSegment) {
						AutoSegmentState.setSegmentStateNative(segmentState);
					}
					screenView.changeSegmentStateComplete();

					if (preReservataionReqInfo != null) {
						Logger.i("set segment change complete before prestart recording.");
						processPrestartReservationComp(preReservataionReqInfo, true);
					}
					return;
				}

				case 7052:
					LoggerRTM.e("video open error");
					return;

				// caption
				case 7054:
					// arg1 0 reports the caption, and any other value reports the textsuper. A
					// nonzero arg2 means the item is present.
					if (msg.arg1 == 0) {
						Logger.v("NOTIFY_CAPTION_EXISTENCE caption : "
								+ msg.arg2);

						if (msg.arg2 == 0) {
							fullsegCaptionSurfaceViewFlag_ = false;
						} else {
							fullsegCaptionSurfaceViewFlag_ = true;
						}

						updateFullsegCaptionView();
					} else {
						Logger.v("NOTIFY_CAPTION_EXISTENCE textsuper : "
								+ msg.arg2);

						if (msg.arg2 == 0) {
							textsuperSurfaceViewFlag_ = false;
						} else {
							textsuperSurfaceViewFlag_ = true;
						}

						updateTextsuperView();
					}
					return;

				// Example: arg1 = 0x10001 gives caption 1 and textsuper 1, while arg1 = 0x10000
				// gives caption 0 and textsuper 1.
				case 7055: {
					// caption flag in bit 0, textsuper flag in bit 16
					int caption = msg.arg1 & 1;
					int textsuper = (msg.arg1 >> 16) & 1;

					Logger.v("GET_CAPTION_EXISTENCE caption : "
							+ caption);
					Logger.v("GET_CAPTION_EXISTENCE textsuper : "
							+ textsuper);

					if (caption == 0) {
						fullsegCaptionSurfaceViewFlag_ = false;
					} else {
						fullsegCaptionSurfaceViewFlag_ = true;
					}

					updateFullsegCaptionView();

					if (textsuper == 0) {
						textsuperSurfaceViewFlag_ = false;
					} else {
						textsuperSurfaceViewFlag_ = true;
					}

					updateTextsuperView();
					return;
				}

				case 7060:
					Logger.d("NOTIFY_BML_CHANGE_CHANNEL broadcast=" + msg.arg1 + ", serviceId=" + msg.arg2);

					// BML-driven channel, subtitle, video and audio changes apply only while
					// viewing fullseg.
					if (State.getSegmentState() == 1) {
						return;
					}

					selectService(msg.arg1, msg.arg2);
					return;

				case 7061: {
					Logger.d("NOTIFY_BML_CHANGE_SUBTITLE language_code:%d, language_count:%d",
							Integer.valueOf(msg.arg1), Integer.valueOf(msg.arg2));

					if (State.getSegmentState() == 1) {
						return;
					}

					ProgramInfo programInfoData = LTCurrentProgramManager.getInstance().getCurrentProgramInfo();
					int[] captionLanguage;
					if (programInfoData != null) {
						captionLanguage = programInfoData.getCaptionLanguage();
					} else {
						captionLanguage = new int[0];
					}

					// only language codes listed for the current program are accepted
					int languageCode = -1;
					for (int i = 0; i < captionLanguage.length; i++) {
						if (captionLanguage[i] == msg.arg1) {
							languageCode = i;
							break;
						}
					}

					if (languageCode != -1) {
						setBmlSubtitleOutput(msg.arg1);
					} else {
						if (getEnableSelectSubtitle()) {
							setSubtitleOutput();
						}
					}
					return;
				}

				case 7062:
					Logger.d("NOTIFY_BML_CHANGE_VIDEO component_tag:%#x", Integer.valueOf(msg.arg1));

					if (State.getSegmentState() == 1) {
						return;
					}

					setBmlVideoComponent(msg.arg1);
					return;

				case 7063:
					Logger.d("NOTIFY_BML_CHANGE_AUDIO component_tag:%#x dualmono_mode:%d",
							Integer.valueOf(msg.arg1), Integer.valueOf(msg.arg2));

					if (State.getSegmentState() == 1) {
						return;
					}

					// An arg1 of 255 enables user audio selection and skips applying the dual mono
					// mode from arg2.
					SetEnableSelectAudio(msg.arg1 == 255);

					setBmlAudioComponent(msg.arg1);

					if (msg.arg1 != 255) {
						setAudioMultiplex(msg.arg2);
					} else {
						if (!getEnableSelectAudioMultiplex()) {
							setAudioMultiplex();
						}
					}
					return;

				case 8010:
					Logger.d("NOTIFY_PRESTART_RESERVATION_COMP arg1(result):" + msg.arg1);
					if (msg.arg1 != 0) {
						LTScreenControllerKeyView screenController = (LTScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller);
						if (screenController != null) {
							screenController.failureStartRecord();

							LTSplitBar splitBar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
							if (splitBar != null) {
								updateChannelListInfo();
								splitBar.updateSdProgramList();
							}
						}
					}
					return;

				case 8022: {
					Logger.d("NOTIFY_OPEN_ACTIVITY_FROM_EXTERNAL:" + msg.arg2);
					Bundle bundle = msg.getData();
					bundle.setClassLoader(getClassLoader());
					Intent externalIntent = (Intent) bundle.getParcelable(Intent.class.getSimpleName());
					if (externalIntent == null) {
						Logger.w("Intent is null");
						return;
					}

					// Unknown external intent types are ignored.
					int externalType = msg.arg2;
					if (externalType == IReservationConstant.ExternalIntent.GGM_DTV_RESERVATION_DETAILS.toValue()) {
						entryReservationFromGGuide(externalIntent);
						return;
					}
					if (externalType == IReservationConstant.ExternalIntent.GGM_DTV_RESERVATION_LIST.toValue()) {
						showReservationListActivity(externalIntent, false);
						return;
					}
					if (externalType == IReservationConstant.ExternalIntent.VENDOR_01_INSERT.toValue()) {
						entryReservationFromExternal(externalIntent);
						return;
					}
					if (externalType == IReservationConstant.ExternalIntent.VENDOR_01_VIEW.toValue()) {
						showReservationListActivity(externalIntent, false);
					}
					return;
				}

				// Breaking here, instead of returning, sends 9004 into the record start result
				// handling below the switch. Only 9004 and 9017 ever get there.
				case 9004:
					// record start result, handled after the switch
					break;

				case 9005: {
					LoggerRTM.e("record stop error code : " + msg.arg1);

					mIsWaitingStartRecord = false;

					LTScreenControllerKeyView screenView2 = getLTScreenControllerKeyView();
					if (screenView2 == null) {
						Logger.w("screenTapView2 is null.");
						return;
					}

					State.setIsReservationRecording(false);

					EnumSet stateInTuner = (EnumSet) msg
							.getData().getSerializable(
									EnumSet.class.getSimpleName());
					boolean isRecordingReservation = stateInTuner
							.contains(TunerStateManager.TunerState.RESERVATION_RECORD)
							|| stateInTuner
							.contains(TunerStateManager.TunerState.RESERVATION_RECORD_PENDING)
							|| stateInTuner
							.contains(TunerStateManager.TunerState.RESERVATION_PRE_RECOR_COMP)
							|| stateInTuner
							.contains(TunerStateManager.TunerState.RESERVATION_PRE_RECOR_WAITING);

					AirTunerServiceMessageList.Record.RecordStopResult stopResult = AirTunerServiceMessageList.Record.RecordStopResult.fromValue(msg.arg1);

					// State 89 also cancels the recording notification.
					if (State.getState() == 89) {
						NotificationUtility.cancelRecording(this);
					}

					if (CustomUtility.shouldProcessAfterStopRecord()) {

						screenView2.stopRecord(isRecordingReservation, stopResult);
						stopWatcher();

						LTSplitBar splitBar = getLTSplitBar();
						updateChannelListInfo();
						if (splitBar != null) {
							splitBar.updateSdProgramList();
						}

						// update Sdcard Info
						if (!finishAppAfterStopRecord_) {
							TunerServiceMessage.sendGetSdRecordContent(this);
						}

						LTCurrentProgramManager.getInstance().setIsManualRecording(false);

						// After a stop while viewing fullseg, an automatic state that still has
						// oneseg as main is set to fullseg main with sub-decode off.
						if (State.getSegmentState() == 0
								&& (AutoSegmentState.getSegmentState() == SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF.getValue()
								|| AutoSegmentState.getSegmentState() == SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON.getValue())) {
							AutoSegmentState.setSegmentState(SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF.getValue());
						}

						// A pending reservation under automatic segments asks for the current
						// segment again, unless the app is about to finish.
						if (stateInTuner.contains(TunerStateManager.TunerState.RESERVATION_RECORD_PENDING)
								&& LTSharedPreferences.getInstance().getSegmentTypeSetting(this) == 0
								&& !finishAppAfterStopRecord_) {
							TunerServiceMessage.sendGetCurrentSegment(this);
						}
					}

					if (mAppRecordStopDialog_ != null) {
						mAppRecordStopDialog_.dismiss();
						mAppRecordStopDialog_ = null;
					}

					// The app finishes only after the stop dialog has been dismissed, and the flag
					// is cleared first.
					if (finishAppAfterStopRecord_) {
						finishAppAfterStopRecord_ = false;
						finish(true);
					}
					return;
				}

				// SD record list
				case 9008:
				case 9010: {
					if (baseLayout_ == null) {
						Logger.w("baseLayout_ is null.");
						return;
					}

					LTSplitBar splitBar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);

					LTCurrentSdProgramManager.getInstance().setRecordProgramData(this);
					splitBar.updateSdProgramList();
					return;
				}

				case 9015: {
					Logger.v("NOTIFY_PRESTART_RESERVATION_RECORD");
					LTScreenControllerKeyView screenController = getLTScreenControllerKeyView();
					if (screenController != null) {
						screenController.hideSegmentChangeDialog();
					}
					hideSelectServiceDialog();

					Bundle bundle = msg.getData();
					if (bundle == null) {
						Logger.i("bundle == null");
						return;
					}

					bundle.setClassLoader(this.getClassLoader());
					PreReservationReqInfo preReservReqinfo = (PreReservationReqInfo) bundle
							.getParcelable("PreReservationReqInfo");
					if (msg.arg1 == 1) {
						Logger.d("NOTIFY_PRESTART_RESERVATION_RECORD SUCCESS_CHANNEL_SELECT ");
						processPrestartReservationComp(preReservReqinfo, false);
					}
					return;
				}

				case 9016: {
					Logger.v("GET_START_TIME :");
					// The start time is accepted only after GET_STATE asked for it by setting
					// mIsWaitingStartRecord. A 9005 stop clears the flag first, so a late reply
					// after a stop is ignored.
					if (!mIsWaitingStartRecord) {
						// the recording may already have been stopped
						Logger.w("already stopped record");
						return;
					}
					mIsWaitingStartRecord = false;

					if (baseLayout_ == null) {
						Logger.w("baseLayout_ is null.");
						return;
					}

					LTScreenControllerKeyView screenController = (LTScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller);
					if (screenController != null) {
						if (msg.arg1 < 0) {
							screenController.failureStartRecord();
							return;
						}

						EnumSet stateInTuner = (EnumSet) msg
								.getData().getSerializable(
										EnumSet.class.getSimpleName());

						boolean isPending = stateInTuner.contains(TunerStateManager.TunerState.RESERVATION_RECORD_PENDING);

						boolean isRecordingReservation = (stateInTuner.contains(TunerStateManager.TunerState.RESERVATION_RECORD) || isPending);

						AirTunerServiceMessageList.Record.RecordStartResult resultStart;
						if (isPending) {
							resultStart = AirTunerServiceMessageList.Record.RecordStartResult.PENDING;
						} else {
							resultStart = AirTunerServiceMessageList.Record.RecordStartResult.EXECUTING;
						}

						screenController.setRecordTime(-1L);

						// not shown while the state is idle
						if (State.getState() != 0) {
							screenController.startRecord(isRecordingReservation, resultStart);
						}

						// The start time and the one-second watcher are set only for EXECUTING.
						// For PENDING the UI shows the recording state with no running time.
						if (AirTunerServiceMessageList.Record.RecordStartResult.EXECUTING.equals(resultStart)) {
							mStartRecordTime = msg.getData().getLong("time");
							Logger.v("GET_START_TIME :" + mStartRecordTime);
							startWatcher(0L, 1L, TimeUnit.SECONDS);
							setRecordTime(mStartRecordTime);
						}
					}
					return;
				}

				case 9017: {
					if (baseLayout_ == null) {
						Logger.w("baseLayout_ is null.");
						return;
					}

					LTScreenControllerKeyView screenController = (LTScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller);
					AirTunerServiceMessageList.Record.RecordStartResult result = AirTunerServiceMessageList.Record.RecordStartResult.valueOf(msg.arg1);
					// For the error results, 9017 skips the ready step only. Both branches then
					// fall through to the common start-result handling, which shows the toast and
					// marks the failure.
					switch (result) {
						case CPRM_ERROR:
						case ENTRY_MAX_ERROR:
						case ERROR:
						case NOT_READY:
						case BUSY_ERROR:
						case PROGRAM_MAX_ERROR:
						case UNSUPPORT_SD_ERROR:
							break;
						default:
							getCurrentProgramInfo();
							screenController.readyStartRecord();
							twoHourTimerStop();
							break;
					}
					// continues with the record start result handling after the switch
					break;
				}

				case 9020: {
					Bundle bundle = msg.getData();
					bundle.setClassLoader(getClassLoader());
					EnumSet states = (EnumSet) bundle.getSerializable(EnumSet.class.getSimpleName());
					// The toast appears only when no reservation is waiting, complete, pending or
					// recording.
					if (!states.contains(TunerStateManager.TunerState.RESERVATION_PRE_RECOR_WAITING)
							&& !states.contains(TunerStateManager.TunerState.RESERVATION_PRE_RECOR_COMP)
							&& !states.contains(TunerStateManager.TunerState.RESERVATION_RECORD_PENDING)
							&& !states.contains(TunerStateManager.TunerState.RESERVATION_RECORD)) {
						Toaster.showLong(this, R.string.toast_info_switch_antenna_external);
					}
					return;
				}

				case 9021: {
					Bundle bundle = msg.getData();
					bundle.setClassLoader(getClassLoader());
					EnumSet states = (EnumSet) bundle.getSerializable(EnumSet.class.getSimpleName());
					if (!states.contains(TunerStateManager.TunerState.RESERVATION_PRE_RECOR_WAITING)
							&& !states.contains(TunerStateManager.TunerState.RESERVATION_PRE_RECOR_COMP)
							&& !states.contains(TunerStateManager.TunerState.RESERVATION_RECORD_PENDING)
							&& !states.contains(TunerStateManager.TunerState.RESERVATION_RECORD)) {
						Toaster.showLong(this, R.string.toast_info_switch_store_internal_memory);
					}
					return;
				}

				// Sending the channel list triggers one 12001 notification, and this flag swallows
				// it. It is set on reconnect success and cleared once a 2013 completes, so from
				// then on every 12001 runs areaSwitch.
				case 12001:
					// the first notification after setting the channel list is skipped
					if (flagInitSetChannelList_) {
						flagInitSetChannelList_ = false;
						return;
					}
					areaSwitch();
					return;

				case 12004:
					setAntennaIntensityInfo(msg);
					return;

				case 12005: {
					// SD card info
					Bundle info = msg.getData();
					info.setClassLoader(this.getClassLoader());
					SdCardInfo cardInfo = (SdCardInfo) info
							.getParcelable("SdCardInfo");
					LTScreenControllerKeyView screenControllKeyView = getLTScreenControllerKeyView();
					if (screenControllKeyView != null) {
						screenControllKeyView.setSdinfo(cardInfo);
					}
					return;
				}

				case 13005:
					// delete NVRAM request
					if (bmlType_ == 0) {
						if (baseLayout_ == null) {
							Logger.w("baseLayout_ is null.");
							return;
						}

						// The NVRAM deletion is forwarded to BML only for arg1 0 to 11 while
						// viewing oneseg, or arg1 255 while viewing fullseg. Any other request is
						// answered with 0 at once, so the requester still gets a response.
						if ((msg.arg1 <= 11 && msg.arg1 >= 0 && State.getSegmentState() == 1)
								|| (msg.arg1 == 255 && State.getSegmentState() == 0)) {
							bmlHandlMessage(this, baseLayout_, msg, isThisActivityOnScreen_);
							return;
						}
						sendRespondDeleteNvram(0, null);
					}
					return;

				case 13008:
					Logger.d("NOTIFY_BML_ZIP_CODE");

					if (State.getSegmentState() == 1) {
						return;
					}

					bmlHandlMessage(this, baseLayout_, msg,
							isThisActivityOnScreen_);
					return;

				default:
					Logger.d("default: " + msg.what);
					return;
			}

			// record start result
			LoggerRTM.e("notify record start error code : " + msg.arg1);

			if (baseLayout_ == null) {
				Logger.w("baseLayout_ is null.");
				return;
			}

			LTScreenControllerKeyView screenView2 = (LTScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller);
			if (screenView2 != null) {
				screenView2.hideSegmentChangeDialog();
				hideSelectServiceDialog();
				Bundle bundle = msg.getData();
				EnumSet stateInTuner = (EnumSet) bundle.getSerializable(EnumSet.class.getSimpleName());
				// NOT_READY is the one error that returns without a toast and without marking the
				// start as failed. Every non-error result is treated as a started recording.
				AirTunerServiceMessageList.Record.RecordStartResult result = AirTunerServiceMessageList.Record.RecordStartResult.valueOf(msg.arg1);
				switch (result) {
					case CPRM_ERROR:
						Toaster.showShort(this, R.string.toast_info_stop_record_oneseg_error_11);
						screenView2.failureStartRecord();
						return;
					case ENTRY_MAX_ERROR:
						Toaster.showShort(this, R.string.toast_info_stop_record_oneseg_error_19);
						screenView2.failureStartRecord();
						return;
					case ERROR:
						Toaster.showShort(this, R.string.toast_info_stop_record_oneseg_error_20);
						screenView2.failureStartRecord();
						return;
					case NOT_READY:
						return;
					case BUSY_ERROR:
						Toaster.showShort(this, R.string.toast_info_stop_record_oneseg_error_10);
						screenView2.failureStartRecord();
						return;
					case PROGRAM_MAX_ERROR:
						Toaster.showShort(this, R.string.toast_info_stop_record_oneseg_error_2);
						screenView2.failureStartRecord();
						return;
					case UNSUPPORT_SD_ERROR:
						Toaster.showShort(this, R.string.toast_info_stop_record_oneseg_error_4);
						screenView2.failureStartRecord();
						return;
					default: {
						twoHourTimerStop();

						LTSplitBar splitBar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
						updateChannelListInfo();
						splitBar.updateSdProgramList();

						boolean isRecordingReservation = stateInTuner.contains(TunerStateManager.TunerState.RESERVATION_RECORD)
								|| stateInTuner.contains(TunerStateManager.TunerState.RESERVATION_RECORD_PENDING);

						screenView2.setRecordTime(-1L);
						screenView2.startRecord(isRecordingReservation, result);

						// The elapsed-time watcher runs only for EXECUTING. A pending reservation
						// shows the recording state, but no timer runs until it actually executes.
						if (AirTunerServiceMessageList.Record.RecordStartResult.EXECUTING.equals(result)) {
							mStartRecordTime = bundle.getLong("time");
							startWatcher(0L, 1L, TimeUnit.SECONDS);
							screenView2.setRecordTime(-1L);
							setRecordProgramId(msg.arg2);
						}
						break;
					}
				}
			}
			return;
		} finally {

			// The copy is published rather than msg itself, so subscribers never keep a reference
			// to the Message this handler was given. Messages that return before the try block are
			// never published, and that includes everything dropped while switching to the play
			// activity.
			Message copyMsg = new Message();
			copyMsg.copyFrom(msg);
			((MessageReceivedOnScreenEvent) EventAggregator.getEvent(new MessageReceivedOnScreenEvent[0]))
					.publish(copyMsg);
		}
	}

}
