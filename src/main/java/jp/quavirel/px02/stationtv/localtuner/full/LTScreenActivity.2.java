package jp.quavirel.px02.stationtv.localtuner.full;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import jp.co.quavirel.px02.AirTunerService.Message.PreReservationReqInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SdRecordEndInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SegmentState;
import jp.co.quavirel.px02.AirTunerService.Message.StorageType;
import jp.co.quavirel.px02.shared.DefaultNamedThreadFactory;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.AnotherTunerServiceManager;
import jp.quavirel.px02.stationtv.common.AutoSegmentState;
import jp.quavirel.px02.stationtv.common.BackgroundManager;
import jp.quavirel.px02.stationtv.common.DirectVideoView;
import jp.quavirel.px02.stationtv.common.HandleManager;
import jp.quavirel.px02.stationtv.common.OffTimer;
import jp.quavirel.px02.stationtv.common.Param;
import jp.quavirel.px02.stationtv.common.ScreenActivity;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.TunerServiceManager;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.common.VolumeManager;
import jp.quavirel.px02.stationtv.common.VolumeMusicObserver;
import jp.quavirel.px02.stationtv.common.events.BluetoothStateChangeEvent;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.common.events.EventBase;
import jp.quavirel.px02.stationtv.common.events.PreReservationCompEvent;
import jp.quavirel.px02.stationtv.common.events.ReservationSelectChannelEvent;
import jp.quavirel.px02.stationtv.common.events.ScreenActivityPauseEvent;
import jp.quavirel.px02.stationtv.common.events.ScreenActivityResumeEvent;
import jp.quavirel.px02.stationtv.common.events.ScreenActivityStopEvent;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.AudioOutputManager;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.LTScreenControllerKeyView;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSplitBar;
import jp.quavirel.px02.stationtv.localtuner.custom.SdStatusManager;
import jp.quavirel.px02.stationtv.localtuner.custom.SendLogToEventHub;
import jp.quavirel.px02.stationtv.localtuner.custom.VolumeManagerWrapper;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.LTReservationDataAccess;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationStartInfo;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

/**
 * Full-screen viewing activity for the local tuner. It wires tuner-service messaging, reservation
 * start-up, headset and screen broadcasts, and SD, volume and channel-select callbacks into the
 * shared ScreenActivity base.
 */
public class LTScreenActivity extends ScreenActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, View.OnSystemUiVisibilityChangeListener, HandleManager {
	private AnotherTunerServiceManager anotherTunerServiceManager = null;
	private boolean isUsingWiredHeadset = false;
	private int mAntennaIntensityDebugMode = 0;
	private BroadcastReceiver mReceiver = null;
	private BroadcastReceiver mHomeReceiver = null;
	private boolean mIsHomeMsg = false;
	private boolean mIsReservationBoot = false;
	private boolean isShowHome_ = false;
	private boolean isScreenOn_ = true;
	private boolean mIsMmpGammaOn = false;
	private VolumeMusicObserver mVolumeMusicObserver = null;
	private ExecutorService mExecutorService = null;
	/**
	 * Subscribed on the UI thread in onCreate. It always passes false as the second argument to
	 * processPrestartReservationComp.
	 */
	private final EventBase.IEventHandler<PreReservationReqInfo> mPreReservationCompEventHandler = new EventBase.IEventHandler<PreReservationReqInfo>() {
		@Override
		public final void handle(PreReservationReqInfo info) {
			Logger.i("Receive PreReservationCompEvent");
			processPrestartReservationComp(info, false);
		}
	};

	@Override
	protected void onCreate(Bundle icicle) {
		Logger.d("in");

		final Intent intent = getIntent();

		// Runs before super.onCreate, so the base class never starts with a leftover SD program.
		// The state is forced to 4 only when it is not 70 or 79 and no recording is running, so
		// those states survive a relaunch.
		State.clearPlayingSdProgram();
		if (State.getState() != 70
			&& !State.isRecording()
			&& State.getState() != 79) {
			State.setState(4);
		}

		super.onCreate(icicle);

		// Checked before the restart exit below, so the stop-record confirmation still appears
		// while the app is restarting.
		if ("jp.quavirel.px02.stationtv.localtuner.ACTION_APP_EXIT".equals(intent.getAction())) {
			Logger.d("jp.quavirel.px02.stationtv.localtuner.ACTION_APP_EXIT received");
			showConfirmStopRecordDialog();
		}

		// On restart every step below is skipped. Subscriptions, receivers, the executor and the
		// observer stay unset and their fields keep their null or false defaults.
		if (App.getInstance().isRestarting()) {
			Logger.d("out: restart");
			return;
		}

		// アクティブユーザーの送信
		SendLogToEventHub.sendActivate(this, getIntent());

		((ScreenActivityResumeEvent) EventAggregator.getEvent(new ScreenActivityResumeEvent[0]))
				.subscribe(mResumeEventHandler, EventBase.ThreadOption.UI_THREAD);
		((ScreenActivityPauseEvent) EventAggregator.getEvent(new ScreenActivityPauseEvent[0]))
				.subscribe(mPauseEventHandler, EventBase.ThreadOption.UI_THREAD);
		((ScreenActivityStopEvent) EventAggregator.getEvent(new ScreenActivityStopEvent[0]))
				.subscribe(mStopEventHandler, EventBase.ThreadOption.UI_THREAD);
		((BluetoothStateChangeEvent) EventAggregator.getEvent(new BluetoothStateChangeEvent[0]))
				.subscribe(mBluetoothStateChangeHandler, EventBase.ThreadOption.UI_THREAD);
		((ReservationSelectChannelEvent) EventAggregator.getEvent(new ReservationSelectChannelEvent[0]))
				.subscribe(mReservationSelectChannelEventHandler, EventBase.ThreadOption.UI_THREAD);
		((PreReservationCompEvent) EventAggregator.getEvent(new PreReservationCompEvent[0]))
				.subscribe(mPreReservationCompEventHandler, EventBase.ThreadOption.UI_THREAD);

		final boolean is_first_launch = initFirstLaunchFlag();

		CustomUtility.getAntennaSettingItem(this);

		// 送信するセグメント情報の設定
		LTChannelData channelData = LTStationChannelManager.getInstance().getCurrentChannelData();
		SegmentState segmentState;
		// The current channel's own segment type wins. State's segment value (1 means one-seg) is
		// used only when no channel is selected.
		if (channelData != null
				? channelData.isOneSeg()
				: State.getSegmentState() == 1) {
			segmentState = SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF;
		} else {
			segmentState = SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF;
		}
		AutoSegmentState.setSegmentStateNative(segmentState.getValue());

		// 画面比率を設定
		Param.setRatio(1);

		// OffTimerの初期化
		OffTimer.getInstance().initialize(this);

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		anotherTunerServiceManager = new AnotherTunerServiceManager();
		anotherTunerServiceManager.setContext(this);
		// The single worker thread is held by Looper.loop() for the whole life of the looper. Any
		// other task submitted here would wait until that looper quits.
		mExecutorService = Executors.newSingleThreadExecutor(new DefaultNamedThreadFactory("PT 3103"));
		mExecutorService.execute(new Runnable() {
			@Override
			public final void run() {
				// prepare must come before myLooper(), or there is no looper to hand to the
				// service manager. A second prepare on this thread would throw, so only this one
				// task may run here.
				Looper.prepare();
				Looper looper = Looper.myLooper();
				Logger.i("Tuner Service Looper is Entered. this=" + LTScreenActivity.this);
				anotherTunerServiceManager.setHandler(
						LTScreenActivity.this,
						mAnotherHandleManager,
						looper,
						LTScreenActivity.this.getClassLoader());
				// The messenger is set before the register message is sent, so the register
				// message has a target.
				anotherTunerServiceManager.setServiceMessenger(TunerServiceManager.getInstance().getServiceManager());
				anotherTunerServiceManager.sendRegisterNotifyMessageReceiver();
                Looper.loop();

				Logger.i("Tuner Service Looper is Quit. this=" + LTScreenActivity.this);
				// Runs only after the looper quits, not when this task is submitted.
				acceptToDestroySurface();

			}
		});

		{
			ReservationStartInfo reservationStartInfo = IntentHelper.getStartInfo(getIntent());
			if (reservationStartInfo != null) {
				Logger.v("onCreate() startInfo :" + reservationStartInfo);

				IReservationConstant.ReservationType kind = reservationStartInfo.getReservationKind();
				Logger.v("onCreate kind :" + kind);

				String mainChannelId;
				String subChannelId;
				{
					mainChannelId = reservationStartInfo.getChannelId();
					subChannelId = reservationStartInfo.getChannelId2();
					// The main and sub channels are swapped so the main channel matches the
					// current segment. For example, if the current segment is one-seg (1) and
					// getChannelId() is not a one-seg id, getChannelId2() becomes the main
					// channel.
					boolean currentChannelId = State.getSegmentState() == 1;// 1=ONE_SEG
					boolean startChannelId = LTStationChannelManager.isChannelIdForOneseg(reservationStartInfo.getChannelId());

					if (currentChannelId != startChannelId) {
						mainChannelId = reservationStartInfo.getChannelId2();
						subChannelId = reservationStartInfo.getChannelId();
					}
				}

				// Set for any start info, including kinds that match neither case below.
				mIsReservationBoot = true;
				String channelIdForWatch;
				switch (kind) {
					case RECORDING:

						LTReservationEntity reservation = (LTReservationEntity) LTReservationDataAccess.select(
								this,
								reservationStartInfo.getReservationId());

						if (reservation != null) {
							boolean isPresent = reservation.isPresent();
							if (isPresent) {
								showScreenCurtainSelectChannel();
								showScreenCurtainBlack();

								if (baseLayout_ == null) {
									Logger.w("out: baseLayout_ is null.");
									// Returning here also skips the receivers, observers and
									// surface setup further down in onCreate.
									return;
								}
								LTScreenControllerKeyView screenController = (LTScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller);
								screenController.readyStartRecord();
							}
						}

						// Only a non-null result is written to the intent. Service id and channel
						// number are always written.
						channelIdForWatch = CustomUtility.getCurrentRecordingChannelId(mainChannelId);
						if (channelIdForWatch != null) {
							IntentHelper.setChannelIdForWatch(getIntent(), channelIdForWatch);
						}
						if (subChannelId != null) {
							IntentHelper.setSubChannelIdForWatch(getIntent(), subChannelId);
						}
						IntentHelper.setServiceIdForWatch(getIntent(), reservationStartInfo.getServiceId());
						IntentHelper.setChannelNumberForWatch(getIntent(), reservationStartInfo.getChannelNumber());
						break;

					case WATCH:
						if (mainChannelId != null) {
							IntentHelper.setChannelIdForWatch(getIntent(), mainChannelId);
						}
						if (subChannelId != null) {
							IntentHelper.setSubChannelIdForWatch(getIntent(), subChannelId);
						}
						IntentHelper.setServiceIdForWatch(getIntent(), reservationStartInfo.getServiceId());
						IntentHelper.setChannelNumberForWatch(getIntent(), reservationStartInfo.getChannelNumber());
						break;
				}
			}
		}
		isScreenOn_ = BackgroundManager.getInstance().isScreenOn();
		Logger.d("isScreenOn_ = " + isScreenOn_);

		// ヘッドホン・画面・シャットダウンの状態監視
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				VolumeManager.getInstance().updateWiredHeadsetState(intent);
				String action = intent.getAction();

				AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				// The same flag 16 is used to disable on screen off and to re-enable on user
				// present. Nothing is toggled while the power-off mute setting is on.
				if (!AppGeneralSetting.getInstance().getPoweOffMute()) {
					if (Intent.ACTION_SCREEN_OFF.equals(action)) {
						AudioOutputManager.getInstance().enableAudio(false, 16);
					} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
						AudioOutputManager.getInstance().enableAudio(true, 16);
					}
				}

				if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
					if (AppGeneralSetting.getInstance().getEnableNoisyMute() && VolumeManager.getInstance().isPlugged()) {
						Logger.v("ACTION_AUDIO_BECOMING_NOISY mute;");
						AudioOutputManager.getInstance().enableAudio(false, 256);
					}
				}

				if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
					// The default of -1 makes a missing extra match neither branch.
					final int extraState = intent.getIntExtra("state", -1);
					Logger.v("ACTION_HEADSET_PLUG extraState :" + extraState);

					if (extraState == 0) {
						// An unplug is ignored unless a plug event was seen first. Because this
						// broadcast is sticky, registering the receiver delivers the current plug
						// state at once, so a headset plugged at launch sets the flag.
						if (!isUsingWiredHeadset) {
							Logger.d("out: isUsingWiredHeadset is false");
							return;
						}
						isUsingWiredHeadset = false;
						Logger.i("earphone unplug");
						// Muting is only considered once VolumeManager no longer reports a plugged
						// device.
						boolean volumeChanged = !VolumeManager.getInstance().isPlugged();
						if (volumeChanged) {
							final LTScreenControllerKeyView screenController = (LTScreenControllerKeyView) screenControllRootLayout_.findViewById(R.id.screen_controller);
							final boolean doMute;
							if (BackgroundManager.getInstance().isBackground()
									|| CustomUtility.shouldMuteWhenBackground()
									|| !isShowHome_ || isStationTVTopActivity()) {
								// When flag 128 is already muted, the unplug does not add a mute
								// on top.
								if (AudioOutputManager.getInstance().isMute(128)) {
									//視聴以外のアプリがサウンド機器を使用中の場合は消音にはしない
									doMute = false;
									Logger.v("don't Mute, because app hasn't audiofocus");
								} else {
									doMute = true;
								}
							} else {
								Logger.v("don't Mute, because of background");
								doMute = false;
							}
							// The plugged state is updated before mute or volume is applied, so
							// the controller reads the unplugged state.
							if (VolumeManagerWrapper.updatePluggedState(false) && screenController != null) {
								screenController.updateMuteButton();
							}
							if (doMute) {
								int toastMessage = R.string.toast_label_mute_off_headset_off;
								screenController.setVolumeMuteOn(toastMessage);
							} else {
								Logger.v("don't Mute:" + isShowHome_);
								screenController.updateVolumeControl();
							}
							if (AppGeneralSetting.getInstance().getEnableNoisyMute()) {
								AudioOutputManager.getInstance().enableAudio(true, 256);
							}
						}
					} else if (extraState == 1) {
						Logger.i("earphone plugin");
						isUsingWiredHeadset = true;
						final LTScreenControllerKeyView screenController = (LTScreenControllerKeyView) screenControllRootLayout_.findViewById(R.id.screen_controller);
						boolean volumeChanged = VolumeManagerWrapper.updatePluggedState(true);
						if (volumeChanged && screenController != null) {
							screenController.updateMuteButton();
						}
						Logger.v("ACTION_HEADSET_PLUG volumeChanged :" + false);
						screenController.updateVolumeControl();
					}
				}

				if (Intent.ACTION_SHUTDOWN.equals(action)
						|| Intent.ACTION_REBOOT.equals(action)) {
					Logger.i("INTENT : " + action);

					// An active manual recording in state 0, 1 or 2 is stopped before shutdown,
					// and the state moves to 89.
					if (LTCurrentProgramManager.getInstance().getIsManualRecording()
							&& (State.getState() == 0
								|| State.getState() == 1
								|| State.getState() == 2)) {

						SdRecordEndInfo record_end_info = LTCurrentProgramManager.getInstance().getSdRecordEndInfo();
						int recordProgramId = LTCurrentProgramManager.getInstance().getRecordProgramId();
						StorageType storageType = LTCurrentProgramManager.getInstance().getStorageType(LTScreenActivity.this);
						// クライアント通信へ録画停止要求
						TunerServiceMessage.sendStopRecord(LTScreenActivity.this, recordProgramId, storageType, record_end_info);
						Logger.v( "ACTION_SHUTDOWN for normal record.");
						Toaster.showShort(LTScreenActivity.this, R.string.toast_info_stop_recording_oneseg_error_1);
						State.setState(89);
					}

					// Audio is disabled and the preview finalized on every shutdown or reboot,
					// whether or not a recording was stopped.
					AudioOutputManager.getInstance().enableAudio(false, 16);
					finalizePreview();

					if (CustomUtility.shouldDisconnectWhenActionShutDown()) {
						finish(true);
					}
				}

				// 画面ON　画面が表示されるオブジェクトの作成を行う
				if (Intent.ACTION_SCREEN_ON.equals(action)) {
					Logger.d("ACTION_SCREEN_ON");
					// The flag is updated before the surface is created or destroyed, so code run
					// from those calls sees the new screen state.
					isScreenOn_ = true;
					setSurfaceOn();
				}

				// 画面OFF　画面が表示されるオブジェクトの破棄を行う
				if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					Logger.d("ACTION_SCREEN_OFF");
					isScreenOn_ = false;
					setSurfaceOff();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		filter.addAction(Intent.ACTION_SHUTDOWN);
		filter.addAction(Intent.ACTION_REBOOT);
		registerReceiver(mReceiver, filter);

		// Homeボタン
		mIsHomeMsg = false;
		final ActivityManager actManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		mHomeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// This only logs the top task when system dialogs close. It changes no state.
				String topActivity = "";
				if (actManager != null) {
					List<ActivityManager.RunningTaskInfo> taskList = actManager.getRunningTasks(5);
					if (taskList != null) {
						topActivity = taskList.get(0).topActivity.getShortClassName();
					}
				}
				Logger.d("HOME Button PUSH!! topActivity = " + topActivity);
			}
		};
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(mHomeReceiver, filter2);

		// SDカードの変化状態を監視
		SdStatusManager.getInstance(getApplicationContext()).setSdStateChangeCallback(mSdStateChange);

		// アンテナレベル一時表示
		mAntennaIntensityDebugMode = AppGeneralSetting.getInstance().getAntennaIntensityDebugMode();

		// MMP の視聴画面の表示状態を設定
		mIsMmpGammaOn = false;
		// mIsMmpGammaOn is reset before the view-changed notification.
		sendMmpViewChanged(true);

		// 音量設定の変化を監視
		mVolumeMusicObserver = VolumeManagerWrapper.getContentObserver();
		if(mVolumeMusicObserver != null) {
			mVolumeMusicObserver.registerContentObserver(this, new VolumeMusicObserver.IVolumeMusicObserverCallback() {
				@Override
				public void onChange(boolean selfChange, Uri uri) {
					onVolumeMusicChanged(selfChange, uri);
				}
			});
		}
		if (baseLayout_ == null) {
			Logger.w("out: baseLayout_ is null.");
			return;
		}
		//slideViewの設定
		LTSplitBar slideView = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
		if (slideView != null) {
			// Segment state 0 selects the full-seg default and 1 the one-seg default. Any other
			// value passes -1 to updateBmlView.
			if (State.getSegmentState() == 0) {
				slideView.selectFullsegDefaultContent();
			} else if (State.getSegmentState() == 1) {
				slideView.selectOnesegDefaultContent();
			} else {
				slideView.updateBmlView(-1);
			}
		}
		if (!outputEnabled()) {
			hideScreen(false);
		}

		if (!chackTime(Calendar.getInstance())) {
			LTScreenControllerKeyView screenController = (LTScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller);
			// State 1 is set before readyStartRecord is called.
			State.setState(1);
			screenController.readyStartRecord();

			Handler wait = new Handler();
			wait.postDelayed(new Runnable() {
				public void run() {
					switch (State.getState()) {
						default:
							break;
					}
				}
			}, 1000L);
		}

		clearProgramSchedule();

		setSurfaceCallback();

		createSelectChannelKeyEventUtility();

		createDpadEventUtility();

		if (is_first_launch) {
			CustomUtility.showWalkThrough(this, false);
		}

		// Registered after the key and d-pad utilities are created.
		TunerServiceMessage.addOnBeforeSelectChannel(mISelectChannel);

		createAfter();

		Logger.d("out");
	}

	private boolean checkDirectVideoView(DirectVideoView videoView, int[] checkList) {
		return checkDirectVideoView(videoView.getSurfaceHash(), checkList);
	}

	/**
	 * Returns true only when surfaceHash is positive and present in checkList. A hash of zero or
	 * less is treated as an already-released surface, and an empty list gives false.
	 */
	private boolean checkDirectVideoView(int surfaceHash, int[] checkList) {
		boolean find = false;
		if (surfaceHash > 0) {
			for (int i = 0; i < checkList.length; i++) {
				if (checkList[i] == surfaceHash) {
					Logger.d("videoView found in Service %d", surfaceHash);
					find = true;
					break;
				}
			}
		} else {
			//解放済みのsurfaceの場合
			Logger.d("videoView is Already destroyed");
		}

		return find;
	}
}
