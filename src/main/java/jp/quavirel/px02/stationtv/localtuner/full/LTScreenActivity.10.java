package jp.quavirel.px02.stationtv.localtuner.full;

import android.media.AudioManager;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import jp.quavirel.px02.stationtv.common.HandleManager;
import jp.quavirel.px02.stationtv.common.Param;
import jp.quavirel.px02.stationtv.common.ScreenActivity;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomKeyEvent;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.LTScreenControllerKeyView;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSplitBar;
import jp.quavirel.px02.stationtv.localtuner.custom.VolumeManagerWrapper;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

public class LTScreenActivity extends ScreenActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, View.OnSystemUiVisibilityChangeListener, HandleManager {

	/** TSがセットされたかのフラグ **/	private boolean flagInitSetChannelList_ = true;
	private CountDownTimer mShowAreaMismatchDialogTimer = null;
	private boolean isThisActivityOnScreen_ = false;
	/** channel数字選択キー操作処理 */			private LTKeyEventUtility mSelectChannelKeyEventUtility = null;
	/** 方向キー操作処理 */						private LTKeyEventUtility mDpadEventUtility = null;



	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logger.d("call: mKeyDisable=" + mKeyDisable + ", event=" + event);
		// While keys are disabled, every event is consumed, so neither the handlers nor super see
		// it.
		if (mKeyDisable) {
			return true;
		}

		LTScreenControllerKeyView screenControllerView = getLTScreenControllerKeyView();
		if (screenControllerView == null) {
			Logger.w("screenControllerView is null.");
			// Without the controller view the event is reported as unhandled and super is not
			// called either.
			return false;
		}

		boolean cancelInputKeyForWeb = false;
		final LTSplitBar splitBar = getLTSplitBar();
		if (splitBar != null) {
			/* スプリットバーに分割されたWebViewが表示されている場合は、WebView側でキーを取得する場合があるため、入力を無効にする。 */
			cancelInputKeyForWeb = splitBar.isWebShown();
		}
		Logger.v("dispatchKeyEvent cancelInputKeyForWeb=" + cancelInputKeyForWeb);

		// Key events with scan code 0, and every key while the split bar shows a web view, skip
		// the BML, channel-key and D-pad handlers and the ten-key clearing on BACK; they go only
		// through the switch below and then to super.
		final boolean isBluetoothEvent = 0 == event.getScanCode() || cancelInputKeyForWeb;

		Logger.d("Bluetooth key event : " + event);
		boolean b = false;
		// Only a fresh press, a down event with repeat count 0, resets the short-press state,
		// before any volume key is mapped to an action.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
			CustomKeyEvent.clearShortPress();
		}

		if (!isBluetoothEvent && LTBmlUtility.dispatchKeyEvent(this, event)) {
			return true;
		}

		// Both handler utilities are used without a null check, so
		// createSelectChannelKeyEventUtility and createDpadEventUtility must run before the first
		// key event that is not skipped.
		if (!isBluetoothEvent && mSelectChannelKeyEventUtility.dispatchKeyEvent(event)) {
			return true;
		}

		if (!isBluetoothEvent && mDpadEventUtility.dispatchKeyEvent(event)) {
			return true;
		}

		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if (!isBluetoothEvent) {
				b = clearTenKeyView();
				if (b == true) {
					return b;
				}
			}
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP: {
			int action = CustomKeyEvent.screenKeyEventToAction(event);
			// While checkPlayingMusicWhileWatchingTV is true, the volume branches return false so
			// the system receives the key; the flick branch does not check it.
			if (action == 1) {
				if (checkPlayingMusicWhileWatchingTV()) {
					Logger.v("not consume event=" + event);
					return false;
				} else {
					return true;
				}
			} else if (action == 10) {
				if (checkPlayingMusicWhileWatchingTV()) {
					Logger.v("not consume event=" + event);
					return false;
				} else {
					volumeUp();
					return true;
				}
			} else if (action == 15) {
				if (checkPlayingMusicWhileWatchingTV()) {
					Logger.v("not consume event=" + event);
					return false;
				} else {
					boolean result = VolumeManagerWrapper.changeVolume(this, true, true);
					if (result) {
						screenControllerView.updateVolumeValue();
					}
					return true;
				}
			} else if (action == 100) {
				screenControllerView.screenLeftFlick();
				return true;
			}
			// Any other action value hides the volume OSD and falls through to
			// super.dispatchKeyEvent.
			screenControllerView.hideOsdVolumeControl();
		}

		break;
		case KeyEvent.KEYCODE_VOLUME_DOWN: {
			int action = CustomKeyEvent.screenKeyEventToAction(event);
			if (action == 1) {
				if (checkPlayingMusicWhileWatchingTV()) {
					Logger.v("not consume event=" + event);
					return false;
				} else {
					return true;
				}
			} else if (action == 11) {
				if (checkPlayingMusicWhileWatchingTV()) {
					Logger.v("not consume event=" + event);
					return false;
				} else {
					volumeDown();
					return true;
				}
			} else if (action == 16) {
				if (checkPlayingMusicWhileWatchingTV()) {
					Logger.v("not consume event=" + event);
					return false;
				} else {
					boolean result = VolumeManagerWrapper.changeVolume(this, false, true);
					if (result) {
						screenControllerView.updateVolumeValue();
					}
					return true;
				}
			} else if (action == 101) {
				screenControllerView.screenRightFlick();
				return true;
			}
			// Same as for volume up: unmatched action values hide the OSD and fall through to
			// super.
			screenControllerView.hideOsdVolumeControl();
		}

		break;
		case KeyEvent.KEYCODE_ENTER:
			// ENTER is swallowed, except when the web view is shown and the R.id.edit view has
			// focus; then it reaches super so that field gets it.
			if (cancelInputKeyForWeb) {
				final View focusView = getCurrentFocus();
				if (focusView != null && focusView.getId() == R.id.edit) {
					Logger.v("WebSearchView has focus.");
					break;
				}
			}
			return true;
		case KeyEvent.KEYCODE_MEDIA_NEXT: {
			// Only the first down event changes channel; repeats and the up event are still
			// consumed.
			if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
				screenControllerView.selectNextChannel();
			}
		}
			return true;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
			if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
				screenControllerView.selectProvChannel();
			}
		}
			return true;
		case KeyEvent.KEYCODE_SPACE:
			return true;
		default:
			break;
		}
		return super.dispatchKeyEvent(event);
	}

	private void createSelectChannelKeyEventUtility() {
		mSelectChannelKeyEventUtility = new LTKeyEventUtility(this);
		IDelegate.IFunc1<KeyEvent, Boolean> selectChannel_Action = new IDelegate.IFunc1<KeyEvent, Boolean>() {

			@Override
			public Boolean invoke(KeyEvent event) {
				if (event == null) {
					Logger.v("out: false. event == null");
					return false;
				}
				// Repeats and non-down events return false, so dispatchKeyEvent keeps going to the
				// switch and super.
				if (0 < event.getRepeatCount()) {
					Logger.v("out: false. 0 < event.getRepeatCount()");
					return false;
				}
				if (event.getAction() != KeyEvent.ACTION_DOWN) {
					Logger.v("out: false. event.getAction() != KeyEvent.ACTION_DOWN");
					return false;
				}

				LTScreenControllerKeyView screenControllerKeyView = getLTScreenControllerKeyView();
				if (screenControllerKeyView == null) {
					Logger.v("out: false. screenControllerKeyView == null");
					return false;
				}

				int removonIndex = getRemoconIndex(event.getKeyCode(), event.isShiftPressed());
				// Indexes outside 0..12 are consumed without action, so those keys never reach
				// super.
				if (removonIndex < 0 || 12 < removonIndex) {
					Logger.v("out: true. remoconIndex=" + removonIndex);
					return true;
				}
				LTChannelData channelData = LTStationChannelManager.getInstance().getCurrentChannelData();
				if (channelData != null) {
					// Pressing the key of the channel already shown is consumed without
					// reselecting it.
					if (removonIndex == channelData.getRemoconIndex()) {
						Logger.v("out: true. remoconIndex == currentChannelData.getRemoconIndex(). do not select channel remoconIndex=" + removonIndex);
						return true;
					}
					Logger.v("remoconIndex=" + removonIndex + ", currentChannelData.getRemoconIndex()=" + channelData.getRemoconIndex());
				} else {
					Logger.v("currentChannelData=" + channelData);
				}
				if (LTStationChannelManager.getInstance().getRemoconStationData(removonIndex) == null) {
					Logger.v("out: true. stationChannelData == null. do not select channel remoconIndex=" + removonIndex);
					return true;
				}
				screenControllerKeyView.selectRemoconChannel(removonIndex);
				Logger.v("out: true. remoconIndex=" + removonIndex);
				return true;
			}
		};
		final int[] CHANNEL_KEY_CODE = {
			KeyEvent.KEYCODE_Q,
			KeyEvent.KEYCODE_W,
			KeyEvent.KEYCODE_E,
			KeyEvent.KEYCODE_R,
			KeyEvent.KEYCODE_T,
			KeyEvent.KEYCODE_Y,
			KeyEvent.KEYCODE_U,
			KeyEvent.KEYCODE_I,
			KeyEvent.KEYCODE_O,
			KeyEvent.KEYCODE_P,
		};
		// Each letter key is registered under four flag combinations with the same action.
		// getRemoconIndex reads the shift state from the event itself.
		for (int i = 0; i < CHANNEL_KEY_CODE.length; i++) {
			mSelectChannelKeyEventUtility.putAction(CHANNEL_KEY_CODE[i], false, false, false, selectChannel_Action);
			mSelectChannelKeyEventUtility.putAction(CHANNEL_KEY_CODE[i], false, false, true, selectChannel_Action);
			mSelectChannelKeyEventUtility.putAction(CHANNEL_KEY_CODE[i], true, false, false, selectChannel_Action);
			mSelectChannelKeyEventUtility.putAction(CHANNEL_KEY_CODE[i], true, false, true, selectChannel_Action);
		}
	}

	private void createDpadEventUtility() {
		mDpadEventUtility = new LTKeyEventUtility(this);

		IDelegate.IFunc1<KeyEvent, Boolean> volumeAPI_Action_d = new IDelegate.IFunc1<KeyEvent, Boolean>() {
			@Override
			public Boolean invoke(KeyEvent event) {
				if (event == null) {
					Logger.v("out: false. event == null");
					return false;
				}
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					volumeUp();
					return true;
				}
				return false;
			}
		};
		IDelegate.IFunc1<KeyEvent, Boolean> volumeAPI_Action_u = new IDelegate.IFunc1<KeyEvent, Boolean>() {

			@Override
			public Boolean invoke(KeyEvent event) {
				if (event == null) {
					Logger.v("out: false. event == null");
					return false;
				}
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					volumeDown();
					return true;
				}
				return false;
			}
		};
		IDelegate.IFunc1<KeyEvent, Boolean> searchChannel_Action = new IDelegate.IFunc1<KeyEvent, Boolean>() {

			@Override
			public Boolean invoke(KeyEvent event) {
				if (event == null) {
					Logger.v("out: false. event == null");
					return false;
				}
				LTScreenControllerKeyView screenControllerKeyView = getLTScreenControllerKeyView();
				if (screenControllerKeyView == null) {
					Logger.w("out: false. screenControllerView is null.");
					return false;
				}

				// A long press starts a search; a short press acts on key up. Every non-null event
				// returns true, so the down event is consumed too.
				if (event.isLongPress()) {
					screenControllerKeyView.searchChannels(1);
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					// short press operation
					screenControllerKeyView.selectProvChannel();
				}
				return true;
			}
		};

		IDelegate.IFunc1<KeyEvent, Boolean> searchUpChannel_Action = new IDelegate.IFunc1<KeyEvent, Boolean>() {

			@Override
			public Boolean invoke(KeyEvent event) {
				if (event == null) {
					Logger.v("out: false. event == null");
					return false;
				}
				LTScreenControllerKeyView screenControllerKeyView = getLTScreenControllerKeyView();
				if (screenControllerKeyView == null) {
					Logger.w("out: false. screenControllerView is null.");
					return false;
				}

				if (event.isLongPress()) {
					screenControllerKeyView.searchChannels(0);
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					// short press operation
					screenControllerKeyView.selectNextChannel();
				}
				return true;
			}
		};

		// DPAD_UP calls volumeUp and DPAD_DOWN calls volumeDown, whatever the action names say.
		// Repeats are not filtered, so holding the key keeps stepping the volume.
		mDpadEventUtility.putAction(KeyEvent.KEYCODE_DPAD_UP, false, false, false, volumeAPI_Action_d);
		mDpadEventUtility.putAction(KeyEvent.KEYCODE_DPAD_DOWN, false, false, false, volumeAPI_Action_u);
		mDpadEventUtility.putAction(KeyEvent.KEYCODE_DPAD_LEFT, false, false, false, searchChannel_Action);
		mDpadEventUtility.putAction(KeyEvent.KEYCODE_DPAD_RIGHT, false, false, false, searchUpChannel_Action);
	}

	@Override
	protected void setVisibleActionBarBaseView() {
		if (AppGeneralSetting.getInstance().getActionBarVisible()) {
			super.setVisibleActionBarBaseView();
		}
	}

	@Override
	public void showActionBar() {
		if (AppGeneralSetting.getInstance().getActionBarVisible()) {
			super.showActionBar();
		}
	}

	@Override
	public void hideActionBar() {
		// Any open action mode is finished before the action bar is hidden.
		finishActionMode();
		super.hideActionBar();
	}

	@Override
	protected void initActionBar() {
		// Both branches run the base setup; with the bar disabled it is hidden right afterwards.
		if (AppGeneralSetting.getInstance().getActionBarVisible()) {
			super.initActionBar();
		} else {
			super.initActionBar();
			if (getActionBar() != null) {
				getActionBar().hide();
			}
		}
	}
	/**
	 * 画面初期化
	 */
	@Override
	public void initLayout() {
		super.initLayout();

		if (!AppGeneralSetting.getInstance().getActionBarVisible()) {
			Logger.v("initLayout ActionBarVisible");
			setGoneActionBarBaseView();
		}

		CustomUtility.setupDebugView(baseLayout_, this);
	}

	/**
	 * 画面非表示から表示時の処理
	 */
	private void onStartView() {
		LTScreenControllerKeyView screenController = (LTScreenControllerKeyView)screenControllRootLayout_.findViewById(R.id.screen_controller);

		screenController.onStartView();
	}

	/**
	 * チャンネルリストダイアログの表示
	 */
	public void showChannellist(){
		channelListDialog_ = new ChannelListDialog();
		channelListDialog_.show(this.getFragmentManager(), "StationTV");
	}

	/**
	 * 音量アップ
	 */
	private void volumeUp() {
		LTScreenControllerKeyView screenControllerKeyView = (LTScreenControllerKeyView)baseLayout_.findViewById(R.id.screen_controller);

		// When the system UI may adjust volume, the app's own OSD is hidden before the system
		// panel is shown, so only one volume display appears.
		if (screenControllerKeyView.allowAdjustVolumeBySystemUI()) {
			screenControllerKeyView.hideOsdVolumeControl();
			VolumeManagerWrapper.showVolumePanel(this, AudioManager.ADJUST_RAISE);
			screenControllerKeyView.updateMuteButton();
		} else {
			boolean result = VolumeManagerWrapper.changeVolume(this, true, true);
			if (result) {
				screenControllerKeyView.updateVolumeValue();
			}
			showNavi();
		}
	}

	/**
	 * 音量ダウン
	 */
	private void volumeDown() {
		LTScreenControllerKeyView screenControllerKeyView = (LTScreenControllerKeyView)baseLayout_.findViewById(R.id.screen_controller);
		if (screenControllerKeyView.allowAdjustVolumeBySystemUI()) {
			screenControllerKeyView.hideOsdVolumeControl();
			VolumeManagerWrapper.showVolumePanel(this, AudioManager.ADJUST_LOWER);
			screenControllerKeyView.updateMuteButton();
		} else {
			boolean result = VolumeManagerWrapper.changeVolume(this, false, true);
			if (result) {
				screenControllerKeyView.updateVolumeValue();
			}
			showNavi();
		}
	}

	/**
	 * 最終視聴チャンネル登録
	 * @param currentChannelId
	 */
	private void setUpdateLastChannel(String currentChannelId, String currentSubChannelId, int change_display_index, int change_sub_index) {
		// A null channel id skips everything, including the sub-channel. A blank id skips only the
		// save, but the current station is still reloaded from the stored last channel id rather
		// than taken from the argument.
		if (currentChannelId != null) {
			if (!StringUtility.isNullOrWhiteSpace(currentChannelId)) {
				LTSharedPreferences.getInstance().setCurrentChannelId(getApplicationContext(), currentChannelId);
			}
			if (!StringUtility.isNullOrWhiteSpace(currentSubChannelId)) {
				LTSharedPreferences.getInstance().setCurrentSubChannelId(getApplicationContext(), currentSubChannelId);
			}

			LTStationChannelManager.getInstance().loadLastListIndex();
			LTStationChannelManager.getInstance().loadLastChannelId();
			String channelId = LTStationChannelManager.getInstance().getLastChannelId();
			LTStationChannelManager.getInstance().setCurrentStationData(channelId, true);
		}
	}

	@Override
	protected boolean isRecordingStoppable() {
		LTScreenControllerKeyView screenControllerKey = (LTScreenControllerKeyView)baseLayout_.findViewById(R.id.screen_controller);
		return screenControllerKey.isRecordingStoppable();
	}

	@Override
	protected boolean dispatchBackKeyPressed() {
		LTSplitBar splitBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
		if (splitBar != null) {
			return splitBar.dispatchBackKeyPressed();
		}
		return false;
	}

	private boolean clearTenKeyView() {
		boolean ret = false;

		LTSplitBar splitBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
		if(splitBar != null){
			ret = splitBar.clearTenKey();
		}

		return ret;
	}

	private void startInitializePreview() {
		Logger.v("in");
		// TUNERへTS設定のメッセージを送信
		flagInitSetChannelList_ = true;
		TunerServiceMessage.sendSetChannelList(this, LTStationChannelManager.getInstance().getCurrentChannelIdList());
		// TUNERの初期化
		initializePreview();
		// TUNERの再生開始
		setPreview();
		Logger.v("out");
	}

	@Override
	protected void enableOutput(boolean enabled ) {
		super.enableOutput(enabled);
		hideScreen(enabled);
	}

	private void hideScreen(boolean enabled) {
		final View v = findViewById(R.id.hide_screen_view);
		if (v != null) {
			if (enabled) {
				Logger.d("start output: removed remote display");
				v.setVisibility(View.GONE);
				updateAllSurfaceView();
				CustomUtility.hideCannotOutputDialog();

			} else {
				Logger.d("stop output: add remote display");
				v.setVisibility(View.VISIBLE);
				if (onesegSurfaceView_ != null) {
					// While output is disabled, both surfaces shrink to 10x10 px behind the cover
					// view; updateAllSurfaceView lays them out again when output is enabled.
					onesegSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(10,10));
				}
				if (fullsegSurfaceView_ != null) {
					fullsegSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(10,10));
				}

				v.bringToFront();
				Logger.d("isThisActivityOnScreen_ = " + isThisActivityOnScreen_);
				// The cannot-output dialog is shown only while this activity is on screen, because
				// it needs the fragment manager.
				if (isThisActivityOnScreen_) {
					CustomUtility.showCannotOutputDialog(getFragmentManager());
				}
			}
		}
	}

	@Override
	protected void initActionBarMenu(Menu menu) {
		if (menu == null) {
			return;
		}
		// Item lookups are guarded by menu size: the channel-list item needs at least 1 entry, the
		// mini-TV item at least 2.
		if (menu.size() > 0 ) {
			if(!Param.isLandscape(this)) {
				menu.findItem(R.id.dtv_channel_list_item).setVisible(false);
			} else {
				// The channel list item is shown only in landscape, and only when the state is
				// neither 0 nor 1.
				menu.findItem(R.id.dtv_channel_list_item).setVisible((State.getState() != 0) && (State.getState() != 1));
			}
		}
		if (!AppGeneralSetting.getInstance().getEnableStartMiniTV()) {
			if (menu.size() > 1)
				menu.findItem(R.id.dtv_minitv_item).setVisible(false);
		} else {
			if (menu.size() > 1)
				menu.findItem(R.id.dtv_minitv_item).setVisible(!State.isRecording());
		}
	}

	@Override
	public void finish() {
		Logger.d("in");
		// Logs the caller's stack trace so each finish can be traced.
		Logger.d(new Throwable());
		super.finish();
		CustomUtility.refreshAudioStatus(this, false);
		sendMmpViewChanged(false);
		Logger.d("out");
	}

	@Override
	public void initChannelData() {
		LTStationChannelManager.getInstance().getAllChannelDataFromContentProvider();
		LTStationChannelManager.getInstance().loadLastChannelId();
		// If the last channel cannot become current but an id exists, the segment state is derived
		// from that id before super.initChannelData runs.
		if( !LTStationChannelManager.getInstance().setCurrentStationData(LTStationChannelManager.getInstance().getLastChannelId(),true)) {
			if (LTStationChannelManager.getInstance().getLastChannelId() != null) {
				if (LTStationChannelManager.isChannelIdForOneseg(LTStationChannelManager.getInstance().getLastChannelId())) {
					State.setSegmentState(1);
				} else {
					State.setSegmentState(0);
				}
			}
		}
		super.initChannelData();
	}

	private boolean showAreaMismatchDialogShown_ = false;
	private void showAreaMismatchDialogWait(final Runnable positiveTask, boolean checkArea) {
		// When the check applies and the activity is off screen, the timer polls every 100 ms for
		// 3000 ms and shows the dialog once when the activity appears. If it never appears,
		// nothing is shown and positiveTask does not run.
		if (CustomUtility.isDialgNeededWhenUnknownChannelIntented() && checkArea) {
			// The shown flag is reset on each call, so a new request may show the dialog again.
			showAreaMismatchDialogShown_ = false;
			if (!isThisActivityOnScreen_) {
				mShowAreaMismatchDialogTimer = new CountDownTimer(3000, 100) {

					@Override
					public void onTick(long millisUntilFinished) {
						if (isThisActivityOnScreen_ && !showAreaMismatchDialogShown_) {
							showAreaMismatchDialog(positiveTask);
							showAreaMismatchDialogShown_ = true;
						}
					}
					@Override
					public void onFinish() {
						Logger.v("showAreaMismatchDialog timer timeout");
					}
				}.start();
				return;
			}

			showAreaMismatchDialog(positiveTask);

		} else {
			positiveTask.run();
		}
	}

	private void showAreaMismatchDialog(final Runnable positiveTask) {
		// Cancelling the pending timer keeps its onTick from opening a second dialog after this
		// one.
		if (mShowAreaMismatchDialogTimer != null) {
			mShowAreaMismatchDialogTimer.cancel();
			mShowAreaMismatchDialogTimer = null;
		}
		LTDialogUtility.showSwitchConfirm(LTScreenActivity.this, getString(R.string.label_area_may_not_match), positiveTask, new Runnable() {
			@Override
			public void run() {
				// Declining closes the activity through finish(true).
				LTScreenActivity.this.finish(true);
			}
		});
	}

}
