package jp.quavirel.px02.stationtv.localtuner.full;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.view.Surface;
import android.view.View;
import android.widget.PopupMenu;

import java.util.Calendar;
import java.util.List;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.BackgroundManager;
import jp.quavirel.px02.stationtv.common.HandleManager;
import jp.quavirel.px02.stationtv.common.Param;
import jp.quavirel.px02.stationtv.common.RootLayout;
import jp.quavirel.px02.stationtv.common.ScreenActivity;
import jp.quavirel.px02.stationtv.common.ScreenDirectVideoView;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.AudioOutputManager;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.LTScreenControllerKeyView;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSplitBar;
import jp.quavirel.px02.stationtv.localtuner.custom.VolumeManagerWrapper;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.LTReservationDataAccess;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.PhysicalChannel;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationStartInfo;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

/**
 * This class mainly controls video output/display and basically controls the screen state.
 * <p>
 * Responsibility: State of video output/display.
 */
public class LTScreenActivity extends ScreenActivity implements View.OnClickListener,
		PopupMenu.OnMenuItemClickListener, View.OnSystemUiVisibilityChangeListener,HandleManager {

	/** watchReservation when intent received flag */
	private boolean mIsWatchIntentReceived = false;
	/** Timer for setting surface */
	private CountDownTimer mSurfaceSettingTimer = null;

	/** Restart flag after finalizePreview() */
	private boolean mWillRestartAfterFinalizePreview = false;

	/** 予約待受中画面 */
	private CountDownTimer mReservationCompWaitingTimer = null;

	/**
	 * The flag of whether this screen is displayed or not.
	 */
	private boolean isThisActivityOnScreen_ = false;

	/** the flag when finish message show */
	private boolean mIsReqHomeMsg = false;

	/** finish ui */
	private boolean isShowHome_ =  false;

	/** screen state */
	private boolean isScreenOn_ = true;
	
	/** flag for pending surface setting onPause */
	private boolean isPendingSurfaceSettingOnPause_ = false;

	/** When set, the next onResume() skips the start broadcast */
	private boolean isSurfaceSettingResult = false;
	
	/**
	 * Checks whether the given time is outside the nearest reservation's range.
	 * 
	 * @param checkTime 
	 * @return true if there is no reservation, it is a watch reservation, or the time is out of range
	 */
	private boolean chackTime(Calendar checkTime) {
		LTReservationEntity entity = LTReservationDataAccess.selectNearest(
				this);
		long now = checkTime.getTimeInMillis();
		if (null == entity) {
			// no reservation
			return true;
		}
		// Both ends are inclusive. With start 1000 and stop 2000, a time of 2000 is inside (false)
		// and 2001 is outside (true).
		long startTime = entity.getScheduledStartDateTimeInMilliseconds();
		long endTime = entity.getScheduledStopDateTimeInMilliseconds();
		IReservationConstant.ReservationType reservationType = entity.getReservationKind();

		// if watch reservation
		if (IReservationConstant.ReservationType.WATCH.equals(reservationType)) {
			return true;
		}
		
		// out of the reservation range
		if (now < startTime || now > endTime) {
			return true;
		}
		return false;
	}

	@Override
	protected void onStart() {
		Logger.v("in");
		super.onStart();

		// If during activity restart, return
		if (App.getInstance().isRestarting()) {
			Logger.d("out: restart");
			return;
		}
		// Paired with sendMmpViewChanged(false) in onStop(); neither is sent while restarting.
		sendMmpViewChanged(true);
		Logger.v("out");
	}
		
	/**
	 * Sets the channel to watch from the reservation start info.
	 * @param intent the intent
	 * @param sInfo the actionInfo
	 */
	private void setSelectChannel(Intent intent, ReservationStartInfo sInfo) {
		int ch = State.getSegmentState();
		String ltci = sInfo.getChannelId();
		IReservationConstant.ReservationType type = sInfo.getReservationKind();
		
		// watch reservation, if segment state is 0 (full segment), change channel id to ltci2.
		switch (type) {
		case WATCH:
			// Only a WATCH reservation switches ids; every other kind keeps getChannelId().
			if (ch == 0) {
				ltci = sInfo.getChannelId2();
			}
			break;
		default:
			break;
		}
		int serviceId = sInfo.getServiceId();
		int channelNumber = sInfo.getChannelNumber();
		
		// The intent is filled before the channel change, so it carries the same ids passed to
		// setChannel().
		IntentHelper.setChannelIdForWatch(intent, ltci);
		IntentHelper.setServiceIdForWatch(intent, serviceId);
		IntentHelper.setChannelNumberForWatch(intent, channelNumber);
		// change channel
		setChannel(ltci, serviceId, channelNumber);
	}
	
	@Override
	protected final void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		if ("jp.quavirel.px02.stationtv.localtuner.ACTION_APP_EXIT".equals(intent.getAction())){
			Logger.d("jp.quavirel.px02.stationtv.localtuner.ACTION_APP_EXIT received");

			showConfirmStopRecordDialog();
		} else {
			final IDelegate.IAction action = new IDelegate.IAction(){
				@Override
				public void invoke() {
					finish();
					mIsWatchIntentReceived = true;
				}				
			};
			
			// A non-blank channel id is checked before the physical channel number. An intent with
			// neither is ignored and the activity stays open.
			String channelId = IntentHelper.getChannelIdForWatch(intent);
			if (!StringUtility.isNullOrWhiteSpace(channelId)){
				action.invoke();
				return;
			}

			int channelNumber = IntentHelper.getChannelNumberForWatch(intent);
			if (PhysicalChannel.isValid(channelNumber)){
				action.invoke();
				return;
			}
		}		
	}
	
	@Override
    protected void onResume() {
		Logger.d("in");
        super.onResume();
        isShowHome_ = false;

		// send the fullseg start broadcast unless it is suppressed once
        if(isSurfaceSettingResult){
			// The flag is cleared before any early return below, so it suppresses exactly one
			// broadcast, even when the rest of onResume is skipped.
			isSurfaceSettingResult = false;
		} else {
			AppUtility.BroadcastControl.sendBroadcast(getApplicationContext(), "jp.co.sharp.android.FULLSEG_START");
		}

		if (baseLayout_ == null) {
			// In the exceptional cases, the layout is not constructed.
			Logger.w("out: baseLayout is null.");
			return;
		}
		
		// If open document file via slide bar, do not control.
		LTSplitBar splitBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
		// The flag is cleared so that only this one return is skipped; isThisActivityOnScreen_
		// remains false on this path.
		if ((splitBar != null) && splitBar.isOpenFileChoose()) {
			splitBar.clearOpenFileChoose();
			Logger.d("out: isOpenFileChoose");
			return;
		}
		
		// If during activity restart, return
		if (App.getInstance().isRestarting()) {
			Logger.d("out: restart");
			return;
		}
		isThisActivityOnScreen_ = true;
		mIsReqHomeMsg = true;

		if (CustomUtility.isSDContentsNeededReloadWhenOpenScreenActivity()) {
			splitBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
			if (splitBar != null && splitBar.isSdContentListShown()) {
				TunerServiceMessage.sendGetSdRecordContent(this);
			}
		}
		
		// Update surface view and resume player
		Logger.v("onResume State:" + State.getState() 
				+ "; getSegmentState:" + State.getSegmentState());

		if (State.getState() == 70) {
			finalizePreview();			
			TunerServiceMessage.sendGetState(this);
		} else if (State.getState() == 90) {
			// The restart flag is set before finalizePreview() so it is already set while that
			// call runs.
			mWillRestartAfterFinalizePreview = true;
			finalizePreview();
		}
		
		// Turning the surface off here lets resume() below insert it again through setSurfaceOn().
		if (mIsNeededToDisableSurfaceOnResume) {
			mIsNeededToDisableSurfaceOnResume = false;
			setSurfaceOff();
		}
		this.resume();
		// make the screen curtain black unless the surface is kept over an activity transition
		if ( (mSurfaceIsValid==false) || (isTransActivityTransision()==false)){
			showScreenCurtainBlackOnResume();
		}


		if (baseLayout_ != null) {
			LTScreenControllerKeyView ctrl = (LTScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller);
			CustomUtility.updateSegmentType(ctrl);
			if (ctrl != null){
				ctrl.onResume();
			}
		}
		
		// splitBar may be null here.
		bmlUpdate(splitBar);
		
		// Start the one-seg BML and the black background while receiving
		if (splitBar != null) {
			splitBar.startOneSegBmlAndBlackBackgroundOfReceiving();
		}

		if (! mShownStartUpMessage) {
			CustomUtility.showStartupMessageDialog(this);
		}
		if (LTSharedPreferences.getInstance().getChangeToOnesegOnlyFlag(this)) {
			CustomUtility.showOnesegOnlyAlertDialog(this);
			LTSharedPreferences.getInstance().setChangeToOnesegOnlyFlag(this, false);
		}
		Logger.i("outputEnabled() =="+ outputEnabled());
		if( ! outputEnabled() ){
			CustomUtility.showCannotOutputDialog(getFragmentManager());
		}

		getCurrentProgramInfo(State.getSegmentState(), false);
		// true makes this check one-shot: the on-resume flag is cleared before the mute test, even
		// when the volume is not muted.
		checkPlayingMusicWhileWatchingTV(true);

		Logger.d("out");

	}

	private boolean checkPlayingMusicWhileWatchingTV() {
		return checkPlayingMusicWhileWatchingTV(false);
	}

	/**
	 * Returns true only when the feature is enabled, the volume is muted and, on resume, the
	 * pending check flag was set; only then are the controller and the toast shown.
	 */
	private boolean checkPlayingMusicWhileWatchingTV(boolean isOnResume) {
		if (! AppUtility.isEnablePlayingMusicWhileWatchingTV()) {
			return false;
		}
		if (isOnResume) {
			if (! AppUtility.isCheckPlayingMusicWhileWatchingTVOnResume()) {
				return false;
			}
			AppUtility.setCheckPlayingMusicWhileWatchingTVOnResume(false);
		}
		if (! VolumeManagerWrapper.isMute()) {
			return false;
		}
		LTScreenControllerKeyView view = getLTScreenControllerKeyView();
		if (view != null) {
			view.show();
			int visibility = baseLayout_.getSystemUiVisibility();
			RootLayout.changeSystemUiVisibility(baseLayout_, Param.getShowNavigationViewMode(
					Param.isLandscape(this), visibility));

		}
		Toaster.showLong(this, R.string.toast_label_mute_on_audiofocus_loss);
		return true;
	}

	private boolean isPlaying() {
		// Any state other than 0, 1, 2, 3, 5, 6, 7 or 8 counts as not playing.
		return (State.getState() == 3) || (State.getState() == 0) || (State.getState() == 1)
				|| (State.getState() == 2) || (State.getState() == 5)
				|| (State.getState() == 6)
				|| (State.getState() == 7)
				|| (State.getState() == 8);
	}

	private void setSurfaceCallback(){
		((ScreenDirectVideoView)onesegSurfaceView_).setSurfaceValidCallback(mSurfaceValidCallback);
		((ScreenDirectVideoView)fullsegSurfaceView_).setSurfaceValidCallback(mSurfaceValidCallback);
		((ScreenDirectVideoView)onesegCaptionSurfaceView_).setSurfaceValidCallback(mSurfaceValidCallback);
		((ScreenDirectVideoView)fullsegCaptionSurfaceView_).setSurfaceValidCallback(mSurfaceValidCallback);
		((ScreenDirectVideoView)textsuperSurfaceView_).setSurfaceValidCallback(mSurfaceValidCallback);
		((LTSplitBar)baseLayout_.findViewById(R.id.slidbar)).setSurfaceCallback(mSurfaceValidCallback);
		((ScreenDirectVideoView)fullsegBmlSurfaceView_).setSurfaceValidCallback(mSurfaceValidCallback);
		
		// Seven callbacks are registered above: six surface views plus the split bar. Change this
		// count whenever a registration is added or removed.
		ScreenDirectVideoView.setSurfaceCount(7);
	}

	
	private void acceptToDestroySurface(){
		onesegSurfaceView_.notifyDestroyWaiting();
		fullsegSurfaceView_.notifyDestroyWaiting();
		onesegCaptionSurfaceView_.notifyDestroyWaiting();
		fullsegCaptionSurfaceView_.notifyDestroyWaiting();
		textsuperSurfaceView_.notifyDestroyWaiting();
		LTSplitBar splitBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
		if(splitBar != null){
			// The split bar is notified through its own BML-surface call instead of
			// notifyDestroyWaiting().
			splitBar.notifyToBmlSurface();
		}
		fullsegBmlSurfaceView_.notifyDestroyWaiting();
		
	}

	private boolean isTransActivity(String class_name){
		return(
				class_name.contains("LTProgramListActivity")				// ■すべての番組表画面
				||	class_name.contains("LTReservationDetailActivity")		// ■予約詳細画面
				||	class_name.contains("LTReservationEditActivity")		// ■予約編集・新規追加画面
				||	class_name.contains("LTReservationResultDetailActivity")		// ■予約結果詳細画面
				||	class_name.contains("LTProgramDetailActivity")		// ■番組詳細画面
				||	class_name.contains("LTReservationListActivity")		// ■予約一覧画面
				||	class_name.contains("PreferenceAppInfoActivity")		// ■アプリ情報
				||	class_name.contains("PreferenceBmlSettingActivity")		// ■BML自動起動設定
				||	class_name.contains("PreferenceCasInfoActivity")		// ■CAS情報設定
				||	class_name.contains("PreferenceRecSettingActivity")		// ■録画設定
				||	class_name.contains("PreferenceSegmentChangeActivity")	// ■セグメント自動切替設定
				||	class_name.contains("PreferenceAlarmSettingActivity")	// ■番組表・予約設定
				||	class_name.contains("PreferenceWebSettingActivity")		// ■Webブラウザ設定
				||	class_name.contains("PreferenceRegionSettingActivity")	// ■TV定義地域情報設定
				||	class_name.contains("AlertWatchActivity")				// ■予約視聴確認ダイアログ
				||	class_name.contains("LTScreenActivity")					// ■今すぐコンテンツ画面
				||	class_name.contains("LTBmlNvramStationActivity")		// ■データ放送局毎のストレージ情報一覧
				||	class_name.contains("WebBookmarkActivity")				// ■ブックマーク
				||	class_name.contains("HelpActivity")						// ■ヘルプ
				||	class_name.contains("LTGestureGuideActivity")			// ■フリック操作ガイド
				||	class_name.contains("AlertErrorActivity")				// ■エラー表示ダイアログ
				||	class_name.contains("WalkthroughActivity")              // ■ウォークスルー画面
        );
	}
	private boolean isTransActivityForVendor(String class_name){
		return(
				class_name.contains(".SettingActivity")								// ■個別機能設定画面
				||	class_name.contains(".IncomingCallActivity")					// ■着信中画面
				||	class_name.contains("SelectTvAntennaDialog")					// ■TVアンテナ選択ダイアログ
				||	class_name.contains("DolbyMobileSettings_Activity")				// ■Dolby Mobile設定メニュー
				||	class_name.contains(".DtsSoundSettingActivity")					// ■DTS-HD設定メニュー
				||	class_name.contains("com.android.internal.app.ResolverActivity")// ■実行アプリ選択ダイアログ
				||	class_name.contains(".service.IntentActivity")					// ■拡張機能設定画面
				); 
	}
	/**
	 * This method determine the surface is leaving because of building transition activity.
	 * @return result 
	 */
	private boolean isTransActivityTransision() {
		Logger.d("in");
		
		// The screen-off check comes first, so no activity list is consulted after sleep.
		if (! isScreenOn_) {
			// the case that the screen was already turned off.
			Logger.d("out: screen is off, so return false");
			return false;
		}
		
		Activity top_activity = AppUtility.getRunningActivity();
		if (top_activity == null) {
			Logger.d("running activity is null");
		} else {
			String class_name = top_activity.getClass().getSimpleName();
			if (class_name == null) {
				Logger.d("top activity is null");
			} else {
				Logger.d("top activity '" + class_name + "'");
				// Names are matched with contains(), so any simple name that includes an entry
				// matches. This activity's own name is one of the entries.
				if (isTransActivity(class_name)) {
					Logger.d("out: top activity '" + class_name + "' is contained in list, so return true");
					return true;
				}
			}
		}

		for (Activity act : AppUtility.getVisibleActivity()) {
			if (act == null) {
				Logger.d("visible activity is null");
			} else {
				String class_name = act.getClass().getSimpleName();
				if (class_name == null) {
					Logger.d("top activity is null");
				} else {
					Logger.d("top activity '" + class_name + "'");
					if (isTransActivity(class_name)) {
						Logger.d("out: top activity '" + class_name + "' is contained in list, so return true");
						return true;
					}
				}
			}

		}

		ActivityManager amng =(ActivityManager)getSystemService(ACTIVITY_SERVICE);
		if(amng == null){
			Logger.d("ActivityManager is null");
		} else {
			// Only the first returned task is examined; the other four are fetched but unused.
			List<ActivityManager.RunningTaskInfo> tasks = amng.getRunningTasks(5);
			if(tasks == null){
				Logger.d("RunningTaskInfo list is null");
			} else{
				String class_name = tasks.get(0).topActivity.getShortClassName();
				if(class_name == null){
					Logger.d("top activity is null");
				} else {
					Logger.d("top activity '" + class_name + "'");
					// The name here is ActivityManager's short class name. It starts with "." for
					// classes inside the task's package, which is why several vendor entries begin
					// with a dot.
					if(isTransActivityForVendor(class_name)){
						Logger.d("out: top activity '" + class_name + "' is contained in list, so return true");
						return true; 						
					}
				}
			}
		}
		Logger.d("out: top activity is not contained in list, so return false");
		return false;
	}

	private void setSurfaceOn() {
		Logger.d("setSurfaceOn");
		// if playing, flagVideoOutputPosition is true
		if (isPlaying()) {
			Surface surface;
			// Segment state 0 selects the full-segment surface; any other value selects one-seg.
			if (State.getSegmentState() == 0) {
				surface = fullsegSurfaceView_.getSurface();
			} else {
				surface = onesegSurfaceView_.getSurface();
			}
			if (surface != null) {
				if (surface.isValid()) {
					// if flagVideoOutputPosition is true, do not setVideoOutputPosition(true); 
					if (!flagVideoOutputPosition) {
						Logger.v("flagVideoOutputPosition");
						// Re-inserting is skipped only when the surface is still attached, another
						// listed activity is in front, and no surface setting was left pending by
						// onPause.
						if ((mSurfaceIsValid == true) && (isTransActivityTransision() == true)
							&& (!isPendingSurfaceSettingOnPause_)) {
							// do not surface insert.
							Logger.i("resume() surface insert omitted.");
						} else {
							mSurfaceIsValid = true;
							isPendingSurfaceSettingOnPause_ = false;
							// make the screen curtain black
							showScreenCurtainBlackOnResume();							
							// Outputs are attached only when the one-seg view is valid, even when
							// the full-segment surface was chosen above.
							if (onesegSurfaceView_.isValid()) {
								setAllOutputSurface();						
								updateAllSurfaceView();
							}	
						}
					}
					getTunerInfo();
				}
			} else {
				// With no surface, or when nothing is playing, the surface is marked valid without
				// attaching any output.
				mSurfaceIsValid = true;
			}
		} else {
			mSurfaceIsValid = true;
		}
	}
	
	private void setSurfaceOff() {
		Logger.d("setSurfaceOff");
		// This check returns false when the screen is off, so sleeping always removes the outputs
		// and then starts the finish timer.
		if (isTransActivityTransision()) {
			// to transform the activity, do not remove the surface.
			Logger.i("pause() surface remove omitted.");
		} else {
			Logger.i("mSurfaceIsValid false");
			setVideoOutputPosition(false);
			setSubtitleOutputPosition(false);
			setTextsuperOutputPosition(false, true);
			setBMLOutputPosition(false, true);
			setFullsegBMLOutputPosition(false, true);
			mSurfaceIsValid = false;
			resetScale(false);
		}
		
		// if pause by sleep, application should terminate
		if (!isScreenOn_) {
			startAppFinishTimer();
		}
		
	}
	
	public void resume() {
		Logger.d(new Throwable(), 3, 3, "in", new Object[0]);

		// 2 hour timer termination
		twoHourTimerStop();

		// During any call that is not idle, audio is disabled. Streaming restarts only when idle,
		// muted for reason 32, and the screen is on.
		if (mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
			// Mute ON
			AudioOutputManager.getInstance().enableAudio(false, 8);
		} else {
			if(AudioOutputManager.getInstance().isMute(32)
				&& BackgroundManager.getInstance().isScreenOn()){
				AudioOutputManager.getInstance().startAudioStreaming(this, false);
			}
		}
		
		LTSplitBar splitBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
		if (splitBar != null) {
			splitBar.resume();
		}

		setSurfaceOn();

		Logger.d("out");
	}
	
	@Override
	protected void onPause() {
		Logger.d("in");
		super.onPause();
		
		// If during activity restart, return
		if (App.getInstance().isRestarting()) {
			Logger.d("out: restart");
			return;
		}

		// The surface setting timer is cancelled before pause() so it cannot fire after the
		// surface is removed.
		if (mSurfaceSettingTimer != null) {
			mSurfaceSettingTimer.cancel();
			mSurfaceSettingTimer = null;
		}

		pause();
		isThisActivityOnScreen_ = false;

		if (baseLayout_ != null) {
			LTScreenControllerKeyView ctrl = (LTScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller);
			if (ctrl != null){
				ctrl.onPause();
			}
		}

		Logger.d("out");
	}

	private void pause() {
		// The reservation waiting timer is cancelled first so it does not outlive the paused
		// screen.
		if (mReservationCompWaitingTimer != null) {
			mReservationCompWaitingTimer.cancel();
			mReservationCompWaitingTimer = null;
		}

		setSurfaceOff();
		// The program info is saved before the layout check, so it is saved even when baseLayout_
		// is null.
		LTCurrentProgramManager.getInstance().saveCurrentProgramInfoTitle(getAudioOutputSetting(),getVideoOutputSetting());      //save current program info
		
		if (baseLayout_ == null) {
			// In the exceptional cases, the layout is not constructed.
			Logger.w("baseLayout_ is null.");
			return;
		}

		clearTenKeyView();
		LTSplitBar splitBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
		if (splitBar != null) {
			splitBar.pause();
		}		
	}
	
	@Override
	protected void onStop() {
		
		Logger.v("in");
		super.onStop();
		
		// When changing to the play activity, everything is skipped, including the view-changed
		// notification that onStart() sent.
		if (mWillChangeToPlayActivity) {
			Logger.d("out: mWillChangeToPlayActivity");
			return;
		}
		sendMmpViewChanged(false);
		if (baseLayout_ == null) {
			// In the exceptional cases, the layout is not constructed.
			Logger.w("onStop baseLayout is null.");
			return;
		}
		
		// If open document file via slide bar, do not control.
		LTSplitBar splitBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
		if ((splitBar != null) && splitBar.isOpenFileChoose()) {
			// Unlike onResume(), stop handling continues after the file-choose flag is cleared.
			splitBar.clearOpenFileChoose();
		}
		
		// If during activity restart, return
		if (App.getInstance().isRestarting()) {
			Logger.d("out: restart");
			return;
		}
		stop();
		
		// remove surface
		if ((mSurfaceIsValid == false) || (isTransActivityTransision() == true)) {
			// to transform the activity, do not remove the surface.
			Logger.i("Stop() surface remove omitted.");
		} else {
			Logger.i("mSurfaceIsValid false");
			mSurfaceIsValid = false;
			setVideoOutputPosition(false);
			setSubtitleOutputPosition(false);
			setTextsuperOutputPosition(false, true);
			setBMLOutputPosition(false, true);
			setFullsegBMLOutputPosition(false, true);
			resetScale(false);
		}
		
		Logger.v("out");
	}
	
	public void stop() {
		// Background execution starts only when the application itself is transitioning.
		if (AppUtility.isApplicationTransision(this)) {
			BackgroundManager.getInstance().backgroundExecute();
		}
	}
}
