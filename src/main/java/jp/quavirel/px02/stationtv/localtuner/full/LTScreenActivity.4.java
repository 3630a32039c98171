package jp.quavirel.px02.stationtv.localtuner.full;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import jp.co.quavirel.px02.AirTunerService.Message.PreReservationReqInfo;
import jp.quavirel.px02.stationtv.common.AnotherTunerServiceManager;
import jp.quavirel.px02.stationtv.common.BackgroundManager;
import jp.quavirel.px02.stationtv.common.ClassResolver;
import jp.quavirel.px02.stationtv.common.HandleManager;
import jp.quavirel.px02.stationtv.common.OffTimer;
import jp.quavirel.px02.stationtv.common.Param;
import jp.quavirel.px02.stationtv.common.ScreenActivity;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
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
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.LTScreenControllerKeyView;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSplitBar;
import jp.quavirel.px02.stationtv.localtuner.custom.ScreenOrientationManager;
import jp.quavirel.px02.stationtv.localtuner.custom.SdStatusManager;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

public class LTScreenActivity extends ScreenActivity
								implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, View.OnSystemUiVisibilityChangeListener, HandleManager {
	private AnotherTunerServiceManager anotherTunerServiceManager = null;

	private boolean mIsWatchIntentReceived = false;

	private OffTimer offTimer = null;

	private CountDownTimer mShowAreaMismatchDialogTimer = null;

	private int mAntennaIntensityDebugMode = 0;

	private BroadcastReceiver mReceiver = null;
	private BroadcastReceiver mHomeReceiver = null;
	private boolean mIsHomeMsg = false;
	private boolean mIsReqHomeMsg = false;

	private boolean mIsReservationBoot = false;

	private boolean isShowHome_ = false;

	/**
	 * Always marks the home screen as shown and starts the app finish timer. The home-button
	 * action runs only when one was requested, none is already done and the phone is not ringing.
	 */
	public void notifyAllAcitivityStopped() {
		isShowHome_ = true;

		if (!isPhoneRinging && mIsHomeMsg == false && mIsReqHomeMsg == true) {
			// Set before acting and the request flag is cleared, so a later stop notification
			// cannot repeat the home action.
			mIsHomeMsg = true;
			mIsReqHomeMsg = false;
			if( BackgroundManager.getInstance().isBackground() )
			{
				CustomUtility.screenHomeButton(this);
			}
		}

		startAppFinishTimer();
	}


	private boolean mIsFirstOnPrepareOptionsMenu = true;
	protected boolean mOptionsMenuInvalidated = false;

	private VolumeMusicObserver mVolumeMusicObserver = null;

	private ExecutorService mExecutorService = null;

	@Override
	protected void onDestroy() {
		Logger.d("in");

		try {
			TunerServiceMessage.removeOnBeforeSelectChannel(mISelectChannel);
			TunerServiceMessage.sendUnsetPreview(this, 3);

			if(mReceiver != null){
				unregisterReceiver(mReceiver);
			}

			if( mHomeReceiver != null )
			{
				unregisterReceiver( mHomeReceiver );
			}

			// Kept in its own try so a failure talking to the other tuner service only gets logged
			// and the executor shutdown, event unsubscribes and timer cancels below still run.
			try {
				if (anotherTunerServiceManager != null) {
					anotherTunerServiceManager.sendUnregisterNotifyMessageReceiver();

					anotherTunerServiceManager.quitLoop();
				}
			}catch(Exception e) {
				Logger.d("anotherTunerServiceManager e = " + e);
			}

			if (mExecutorService != null) {
				mExecutorService.shutdown();
				try {
					// Gives running tasks up to 1000 ms to finish after shutdown(), then
					// interrupts them with shutdownNow(). The field is nulled either way,
					// including after an interrupt.
					if (!mExecutorService.awaitTermination(1000, TimeUnit.MILLISECONDS)) {
						Logger.w("await termination timeout, shutdownNow.");
						mExecutorService.shutdownNow();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mExecutorService = null;
			}

			((ScreenActivityResumeEvent) EventAggregator.getEvent(new ScreenActivityResumeEvent[0])).unsubscribe(mResumeEventHandler);
			((ScreenActivityPauseEvent) EventAggregator.getEvent(new ScreenActivityPauseEvent[0])).unsubscribe(mPauseEventHandler);
			((ScreenActivityStopEvent) EventAggregator.getEvent(new ScreenActivityStopEvent[0])).unsubscribe(mStopEventHandler);
			((BluetoothStateChangeEvent) EventAggregator.getEvent(new BluetoothStateChangeEvent[0])).unsubscribe(mBluetoothStateChangeHandler);

			((ReservationSelectChannelEvent) EventAggregator.getEvent(new ReservationSelectChannelEvent[0])).unsubscribe(mReservationSelectChannelEventHandler);
			((PreReservationCompEvent) EventAggregator.getEvent(new PreReservationCompEvent[0])).unsubscribe(mPreReservationCompEventHandler);

			if( mShowAreaMismatchDialogTimer != null )
			{
				mShowAreaMismatchDialogTimer.cancel();
				mShowAreaMismatchDialogTimer = null;
			}

			if ( offTimer != null) {
				offTimer.cancelOffTimer();
			}

			cancelHideTimer();

			twoHourTimerStop();

			if( mIsWatchIntentReceived ) {
				// Cleared before relaunching so the watch intent is replayed at most once. The
				// same intent is restarted on this activity with NEW_TASK | CLEAR_TOP.
				mIsWatchIntentReceived = false;

				Context appContext = getApplicationContext();
				Intent intent = getIntent();
				intent.setClass(appContext, ClassResolver.getType(new LTScreenActivity[0]));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

			SdStatusManager.getInstance(getApplicationContext()).removeSdStateChangeCallBack(mSdStateChange);

			if( mVolumeMusicObserver != null )
			{
				mVolumeMusicObserver.unRegisterContentObserver();
				mVolumeMusicObserver = null;
			}
		} finally {
			// Runs in finally so the base class teardown always happens, even if any cleanup step
			// above throws; view cleanup follows it.
			super.onDestroy();

			cleanupView(findViewById(R.id.baselayout));
			sendMmpViewChanged(false);
		}

		Logger.d("out");
	}
	
	@Override
	protected void onUserLeaveHint() {
		// Cancel a running channel search when the user leaves the screen
		if (State.getState() == 7 ||
				State.getState() == 8) {

			if (screenControllRootLayout_ == null) {
				Logger.w("screenControllRootLayout_ is null.");
				return;
			}
			
			LTScreenControllerKeyView scView =
					(LTScreenControllerKeyView)screenControllRootLayout_.findViewById(R.id.screen_controller);
			scView.cancelChannelSearch();
		}
		
		super.onUserLeaveHint();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The split bar is re-laid out before the base class handles the change. The orientation
		// change time is stamped only after it.
		ScreenOrientationManager.getInstance().onConfigurationChanged(this, newConfig);

		if (baseLayout_ == null) {
			Logger.w("baseLayout_ is null.");
			return;
		}
		
		LTSplitBar slidBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
		if( slidBar != null ) {
			slidBar.changeLayoutOnConfigurationChanged();
		}

		super.onConfigurationChanged(newConfig);

		ScreenOrientationManager.getInstance().setToNowChangeOrientationTime();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if( hasFocus ) {

			CustomUtility.restoreNoLimitFlag(this);
		}

		if (baseLayout_ == null) {
			Logger.w("baseLayout_ is null.");
			return;
		}
		
		LTScreenControllerKeyView scView = (LTScreenControllerKeyView)baseLayout_.findViewById(R.id.screen_controller);
		scView.updateVolumeValueFocusChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Silently does nothing when the layout or controller view is missing or is not an
	 * LTScreenControllerKeyView, so it is safe to call during teardown.
	 */
	private void cancelHideTimer() {
		if (baseLayout_ == null) {
			Logger.w("baseLayout_ is null.");
			return;
		}
		
		View view = baseLayout_.findViewById(R.id.screen_controller);
		if (view == null) {
			Logger.v("view == null");
			return;
		} else if ( !(view instanceof LTScreenControllerKeyView) ) {
			Logger.v("!(view instanceof LTScreenControllerKeyView)");
			return;
		}
		
		((LTScreenControllerKeyView)view).cancelHideTimer();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean isRecording = State.isRecording();

		// mOptionsMenuInvalidated is false when the user opens the menu and true when
		// updateRecordState() forces a rebuild. Only a user opening cancels the controller hide
		// timer and hides the OSD volume.
		if (Param.isSupportedImmersiveMode() && !mOptionsMenuInvalidated) {
			mIsControllerHideTimerCanceled = true;
			cancelHideTimer();
		}

		if (!mOptionsMenuInvalidated) {
			hideOsdVolumeControl();
		}

		MenuItem tvlinkItem = menu.findItem(R.id.dtv_tvlink_item);
		if (tvlinkItem != null) {
			tvlinkItem.setEnabled(!isRecording);
		}

		MenuItem recordItem = menu.findItem(R.id.dtv_record_list_item);
		if (recordItem != null) {
			recordItem.setEnabled(!isRecording);
		}

		MenuItem segmentItem = menu.findItem(R.id.dtv_channel_setting_item);
		if (segmentItem != null) {
			segmentItem.setEnabled(!isRecording);
		}

		// Segment switching items
		MenuItem fullsegItem = menu.findItem(R.id.segment_change_fullseg_item);
		MenuItem oneSegItem = menu.findItem(R.id.segment_change_oneseg_item);
		MenuItem segmentChangeItem = menu.findItem(R.id.segment_change_item);
		if (fullsegItem != null && oneSegItem != null && segmentChangeItem != null) {
			if (fullsegItem.isChecked()) {
				fullsegItem.setVisible(false);
				oneSegItem.setVisible(false);

				// The segment change entry shows only while the full-seg item is checked and the
				// stored segment type setting is below 2. Otherwise all three segment items stay
				// hidden.
				if ( LTSharedPreferences.getInstance().getSegmentTypeSetting(this) >= 2 ) {
					segmentChangeItem.setVisible(false);
				} else {
					segmentChangeItem.setVisible(true);
					segmentChangeItem.setEnabled(!isRecording);
				}
			} else {
				fullsegItem.setVisible(false);
				oneSegItem.setVisible(false);
				segmentChangeItem.setVisible(false);
			}
		}

		MenuItem menuItemAntennaIntensityDebugMode = menu.findItem(R.id.antenna_debug_mode_item);
		if( menuItemAntennaIntensityDebugMode != null ) {
			menuItemAntennaIntensityDebugMode.setVisible( mAntennaIntensityDebugMode != 0 );
		}

		if ( !AppGeneralSetting.getInstance().getEnableRecording() ) {
			if (recordItem != null) {
				recordItem.setVisible(false);
			}

			MenuItem reserve = menu.findItem(R.id.dtv_reserve_list_item);
			if (reserve != null) {
				reserve.setVisible(false);
			}
		}

		ScreenOrientationManager.getInstance().updateMenue(menu);

		// The first prepare skips clearing the no-limit layout flag. Later user openings clear it,
		// and onOptionsMenuClosed() or regaining window focus restores it.
		if( mIsFirstOnPrepareOptionsMenu == true ) {
			mIsFirstOnPrepareOptionsMenu = false;
		} else if( mOptionsMenuInvalidated == false ) {
			CustomUtility.clearlayoutNoLimitFlag(this);
		}

		// Reset on every pass so the next prepare counts as a user opening unless
		// updateRecordState() sets the flag again.
		mOptionsMenuInvalidated = false;

		return true;
	}
	
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		CustomUtility.restoreNoLimitFlag(this);
		
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public void changeLayout( boolean isLandscape ) {
		super.changeLayout(isLandscape);

		if(Param.isLandscape(this)){
			// The size checks guard findItem() on an action bar menu that is not populated yet.
			// The mini TV item is only looked up when the menu has at least two entries.
			if (actionBarMenu_ != null && actionBarMenu_.size() > 0) {
				MenuItem item = actionBarMenu_.findItem(R.id.dtv_channel_list_item);
				item.setVisible(State.getState() != 0);
			}
		}

		if( actionBarMenu_ != null && actionBarMenu_.size() > 1 ) {
			if( AppGeneralSetting.getInstance().getEnableStartMiniTV() ) {
				MenuItem itemMiniTV = actionBarMenu_.findItem(R.id.dtv_minitv_item);
				itemMiniTV.setVisible(State.isRecording() == false);
			}
		}

		View view = baseLayout_.findViewById(R.id.debug_linearlayout);
		if( view != null ) {
			// In landscape the debug panel is pinned to its current measured width. In portrait it
			// stretches to the parent.
			if( Param.isLandscape( this ) ) {
				ViewGroup.LayoutParams params = view.getLayoutParams();
				params.width = view.getWidth();
				view.setLayoutParams(params);
			} else {
				ViewGroup.LayoutParams params = view.getLayoutParams();
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				view.setLayoutParams(params);
			}
		}

	}

	public void updateRecordState(boolean isRecording) {
		Logger.v("updateRecordState :" + isRecording);

		// Must be set before invalidateOptionsMenu() so the rebuild it triggers is treated as a
		// refresh rather than the user opening the menu.
		mOptionsMenuInvalidated = true;
		invalidateOptionsMenu();

		if(Param.isLandscape(this)){
			if (actionBarMenu_ != null && actionBarMenu_.size() > 0) {
				actionBarMenu_.findItem(R.id.dtv_channel_list_item).setVisible(isRecording == false);
			}
		}

		if (actionBarMenu_ != null && actionBarMenu_.size() > 1){
			if ( AppGeneralSetting.getInstance().getEnableStartMiniTV() ) {
				actionBarMenu_.findItem(R.id.dtv_minitv_item).setVisible(isRecording == false);
			}
		}
	}

	public void updateFullsegBmlIcon() {

		if (!AppGeneralSetting.getInstance().getEnableFullsegBml()) {
			return;
		}

		if (actionBarMenu_ != null) {

			MenuItem itemFullBml = actionBarMenu_.findItem(R.id.dtv_fullbml_item);
			if (itemFullBml != null) {
				if (State.getSegmentState() == 1) {
					itemFullBml.setVisible(false);	// no full-seg BML on 1seg
				} else {
					itemFullBml.setVisible(true);
				}
			}

			MenuItem itemFullBmlControl = actionBarMenu_.findItem(R.id.dtv_fullbml_control_item);
			if (itemFullBmlControl != null) {
				// The full-seg BML control item is shown only in landscape, and never in segment
				// state 1.
				if(Param.isLandscape(this)) {
					if (State.getSegmentState() == 1) {
						itemFullBmlControl.setVisible(false);	// no full-seg BML on 1seg
					} else {
						itemFullBmlControl.setVisible(true);
					}
				} else {
					itemFullBmlControl.setVisible(false);
				}
			}
		}
	}
	
	@Override
	public void selectChannel(String selectableITuner, String channelNo) {
		// The base selection always runs. The channel list and current program info are refreshed
		// only once the layout exists.
		super.selectChannel(selectableITuner, channelNo);
		
		if (baseLayout_ == null) {
			Logger.w("baseLayout_ is null.");
			return;
		}
		
		updateChannelListInfo();
		LTCurrentProgramManager.getInstance().clearCurrentProgramInfo();
	}
	
	@Override
	public void selectChannel(String serviceId) {
		super.selectChannel(serviceId);
		
		if (baseLayout_ == null) {
			Logger.w("baseLayout_ is null.");
			return;
		}
		
		updateChannelListInfo();
		LTCurrentProgramManager.getInstance().clearCurrentProgramInfo();
	}

	/**
	 * The reservation-boot flag applies only to the first reservation channel selection and is
	 * cleared right after.
	 */
	private void selectChannel(PreReservationReqInfo mPreReservationReqInfo) {
		selectChannel( mPreReservationReqInfo, true, mIsReservationBoot );
		mIsReservationBoot = false;
	}
	
	private final EventBase.IEventHandler<PreReservationReqInfo> mPreReservationCompEventHandler = 
			new EventBase.IEventHandler<PreReservationReqInfo>() {
		@Override
		public final void handle(PreReservationReqInfo mPreReservationReqInfo) {
			Logger.i("Receive PreReservationCompEvent");
			
			processPrestartReservationComp( mPreReservationReqInfo, false );
			
		}
	};

	/**
	 * Stays -1 until setPhyChSelectingServiceId() is called.
	 */
	private int mPhyChSelectingServiceId = -1;
	
	public void setPhyChSelectingServiceId(int serviceId){
		mPhyChSelectingServiceId = serviceId;
	}
}
