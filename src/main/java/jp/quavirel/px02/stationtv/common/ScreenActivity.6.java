package jp.quavirel.px02.stationtv.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import jp.quavirel.px02.stationtv.common.events.ActivityFinishEvent;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.commonLib.android.DisplayHelper;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.AudioOutputManager;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.LTScreenControllerKeyView;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.ChannelSettingChannelEditActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTReceptionNotificationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

/**
 * Activity that positions the one-seg, fullseg, BML, caption and text-super surface views and
 * handles the finish sequence, dialogs and action bar.
 */
@SuppressLint("NewApi")
public class ScreenActivity extends BaseActivity implements View.OnClickListener,
		PopupMenu.OnMenuItemClickListener, View.OnSystemUiVisibilityChangeListener,
		DirectVideoView.DirectVideoViewInterface, HandleManager, ChangeScreenListener {
	public LinearLayout baseLayout_;

	protected DirectVideoView onesegSurfaceView_;
	protected DirectVideoView fullsegSurfaceView_;
	protected DirectVideoView fullsegBmlSurfaceView_;
	protected DirectVideoView onesegCaptionSurfaceView_;
	protected DirectVideoView fullsegCaptionSurfaceView_;
	protected boolean fullsegCaptionSurfaceViewFlag_ = true;
	protected DirectVideoView textsuperSurfaceView_;
	protected boolean textsuperSurfaceViewFlag_ = true;

	protected boolean mIsWebViewFull;

	public boolean isShowingFullbmlControl = false;

	protected CountDownTimer finishTimer = null;

	protected Menu actionBarMenu_;

	private boolean hasFocus_ = true;
	private Point mDisplaySize = new Point();
	protected boolean mBackFromChannelEdit = false;

	protected void updateOnesegScreenView() {
		if (onesegSurfaceView_ == null) {
			Logger.w("onesegSurfaceView_ is null.");
			return;
		}

		float screenScale = ScaleManager.getInstance().getScaleFactor();
		float screenX = ScaleManager.getInstance().getX();
		float screenY = ScaleManager.getInstance().getY();

		float x = DirectVideoViewUtility.getInstance().getOnesegScreenX(this, mIsWebViewFull, screenX);
		float y = DirectVideoViewUtility.getInstance().getOnesegScreenY(this, screenY);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) DirectVideoViewUtility.getInstance().getOnesegScreenParams(this, screenScale);

		params.topMargin = (int) y;
		params.leftMargin = (int) x;

		// On N_MR1 and later, when the computed width equals the current one, it is bumped by 1 px
		// so the new params always differ in size from the current ones and the layout is redone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			if (CustomUtility.isReCreateSurfaceView() == true) {
				ViewGroup.MarginLayoutParams originalParams = (ViewGroup.MarginLayoutParams)onesegSurfaceView_.getLayoutParams();

				if (originalParams.width == params.width) {
					params.width = params.width + 1;
				}
			}
		}
		onesegSurfaceView_.setLayoutParams(params);

		Logger.v("(x, y, w, h) = (" + params.leftMargin + ", " + params.topMargin + ", " + params.width + ", " + params.height + ")");
	}
	protected void updateFullsegScreenView() {
		if (fullsegSurfaceView_ == null) {
			Logger.w("fullsegSurfaceView_ is null.");
			return;
		}

		float screenScale = ScaleManager.getInstance().getScaleFactor();
		float screenX = ScaleManager.getInstance().getX();
		float screenY = ScaleManager.getInstance().getY();

		float x = DirectVideoViewUtility.getInstance().getFullsegScreenX(this, isShowingFullbmlControl, mIsWebViewFull, screenX);
		float y = DirectVideoViewUtility.getInstance().getFullsegScreenY(this, isShowingFullbmlControl, screenY);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) DirectVideoViewUtility.getInstance().getFullsegScreenParams(this, isShowingFullbmlControl, screenScale);

		params.topMargin = (int) y;
		params.leftMargin = (int) x;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			if (CustomUtility.isReCreateSurfaceView() != true) {
				ViewGroup.MarginLayoutParams originalParams = (ViewGroup.MarginLayoutParams)fullsegSurfaceView_.getLayoutParams();

				if (originalParams.width == params.width) {
					params.width = params.width + 1;
				}
			}
		}
		fullsegSurfaceView_.setLayoutParams(params);

		Logger.v("(x, y, w, h) = (" + params.leftMargin + ", " + params.topMargin + ", " + params.width + ", " + params.height + ")");
	}

	protected void updateFullsegBmlView() {
		if (fullsegBmlSurfaceView_ == null) {
			Logger.w("fullsegBmlSurfaceView_ is null.");
			return;
		}

		float screenScale = ScaleManager.getInstance().getScaleFactor();
		float screenX = ScaleManager.getInstance().getX();
		float screenY = ScaleManager.getInstance().getY();

		float x = DirectVideoViewUtility.getInstance().getFullsegBMLX(this, isShowingFullbmlControl, mIsWebViewFull, screenX);
		fullsegBmlSurfaceView_.setX(x);
		float y = DirectVideoViewUtility.getInstance().getFullsegBMLY(this, isShowingFullbmlControl, screenY);
		fullsegBmlSurfaceView_.setY(y);

		if (Param.isLandscape(this)) {
			// The value is 2 when scaling is enabled and 1 otherwise.
			int oneOrTwoSeg = AppGeneralSetting.getInstance().getEnableScale() ? 2 : 1;

			ViewGroup.LayoutParams param1 = fullsegBmlSurfaceView_.getLayoutParams();
			ViewGroup.LayoutParams param2 = DirectVideoViewUtility.getInstance().getBMLLayoutParams(this, oneOrTwoSeg);

			// The params are replaced only when the target size differs. When the size is
			// unchanged, the BML output position is updated directly, but only while not scrolling
			// and with a valid surface.
			if ((param1 == null) || (param1.width != param2.width) || (param1.height != param2.height)) {
				fullsegBmlSurfaceView_.setLayoutParams(param2);
			}
			else {
				Surface surface = fullsegBmlSurfaceView_.getSurface();

				if ((ScaleManager.getInstance().isScrolling() == false) && (surface != null) && (surface.isValid() == true)) {
					setFullsegBMLOutputPosition(true, true);
				}
			}
		}
		else {
			// In portrait the BML params are recomputed and set on every call.
			fullsegBmlSurfaceView_.setLayoutParams(DirectVideoViewUtility.getInstance().getFullsegBMLParams(this, isShowingFullbmlControl, screenScale));
		}
	}

	protected void updateOnesegCaptionView() {
		if (onesegCaptionSurfaceView_ == null) {
			Logger.w("onesegCaptionSurfaceView_ is null.");
			return;
		}

		// Focus only affects placement when surface views are recreated; otherwise the view is
		// treated as focused.
		boolean hasFocus = CustomUtility.isReCreateSurfaceView() ? this.hasFocus_ : true;
		int x = 0;

		if (Param.isLandscape(this)) {
			x = Param.getShiftingRightInLandscapeScreen(this);

			// The one-seg caption is shown only while captions are on, the segment state is 1 and
			// the window has focus.
			if ((Param.isJimakuShowing(this) == true) && (State.getSegmentState() == 1) && (hasFocus == true)) {
				getWindowManager().getDefaultDisplay().getRealSize(this.mDisplaySize);

				int offset = (this.mDisplaySize.y - Param.getScreenHeight(this)) / 2;
				onesegCaptionSurfaceView_.setY(Param.getScreenHeight(this) - Param.getJimakuHeight(this) + offset);
			}
			else {
				// Placing the view at twice the screen height moves it below the visible area,
				// which hides it without changing its visibility.
				onesegCaptionSurfaceView_.setY(Param.getScreenHeight(this) * 2);
			}

			onesegCaptionSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(Param.getScreenWidth(this), Param.getJimakuHeight(this)));
		}
		else {
			if ((Param.isJimakuShowing(this) == true) && (State.getSegmentState() == 1) && (hasFocus == true)) {
				onesegCaptionSurfaceView_.setY(CustomUtility.getScreenHeight(this));
			}
			else {
				onesegCaptionSurfaceView_.setY(Param.getWindowHeight(this) * 2);
			}

			onesegCaptionSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(Param.getScreenWidth(this), Param.getJimakuHeight(this)));
		}

		if (mIsWebViewFull == false) {
			onesegCaptionSurfaceView_.setX(x);
		}
		else {
			// Move the view out of the visible screen while the web view is full
			onesegCaptionSurfaceView_.setX(2200 + x);
		}
	}

	protected void updateFullsegCaptionView() {
		if (fullsegCaptionSurfaceView_ == null) {
			Logger.w("fullsegCaptionSurfaceView_ is null.");
			return;
		}

		boolean hasFocus = CustomUtility.isReCreateSurfaceView() ? this.hasFocus_ : true;

		getWindowManager().getDefaultDisplay().getRealSize(this.mDisplaySize);

		// Half the gap between the real display height and the screen height, used to center the
		// view vertically in landscape. For example, (1080 - 1012) / 2 = 34.
		int offset = (this.mDisplaySize.y - Param.getScreenHeight(this)) / 2;

		int x = 0;
		if (Param.isLandscape(this)) {
			x = Param.getShiftingRightInLandscapeScreen(this);
		}

		int screenWidth = Param.getScreenWidth(this);
		int screenHeight = Param.getScreenHeight(this);

		int window_height;
		if(AppGeneralSetting.getInstance().getEnableGestureMode() && Param.isSupportedImmersiveMode()){
			window_height = this.mDisplaySize.y;
		}
		else{
			window_height = Param.getWindowHeight(this);
		}

		if (isShowingFullbmlControl && Param.isLandscape(this)) {
			int dpPx_DRemoteDirectionWidth = (int)DisplayHelper.toPx(this, Param.getDRemoteDirectionWidth(this));
			int dpPx_DRemoteTenkeyHeight = (int)DisplayHelper.toPx(this, Param.getDRemoteTenkeyHeight(this));

			screenWidth = mDisplaySize.x - dpPx_DRemoteDirectionWidth;
			screenHeight = mDisplaySize.y - dpPx_DRemoteTenkeyHeight;
			if (!Param.isSupportedImmersiveMode()) {
				screenHeight = Param.getWindowHeight(this) - dpPx_DRemoteTenkeyHeight;
			}

			// Fits a 16:9 box into the area left beside the remote controls. With a 1920x1080
			// display, 200 px direction width and 150 px tenkey height, the area is 1720x930;
			// 1720*9/16 = 967 > 930, so the width becomes 930*16/9 = 1653 and the height stays
			// 930.
			int tempVideoH = screenHeight;
			int videoH = screenWidth * 9 / 16;

			Logger.d("tempVideoH = " + tempVideoH + " videoH = " + videoH);

			if(tempVideoH<videoH) {
				screenWidth = tempVideoH * 16 / 9;
			}
			else {
				screenHeight = videoH;
			}

			x+=dpPx_DRemoteDirectionWidth;
			// Centers the fitted video vertically in the space above the tenkey. In the example
			// above, (1080 - 150 - 930) / 2 = 0.
			offset = (window_height - dpPx_DRemoteTenkeyHeight - screenHeight)/2;
		}

		// Fullseg captions are shown only in segment state 0, with the flag set and focus held.
		if ((fullsegCaptionSurfaceViewFlag_ == true) && (State.getSegmentState() == 0) && (hasFocus == true)) {
			if (Param.isLandscape(this)) {
				fullsegCaptionSurfaceView_.setY(offset + 0);
			}
			else {
				fullsegCaptionSurfaceView_.setY(0);
			}
		}
		else {
			if (Param.isLandscape(this)) {
				fullsegCaptionSurfaceView_.setY(Param.getScreenHeight(this) * 2);
			}
			else {
				fullsegCaptionSurfaceView_.setY(Param.getWindowHeight(this) * 2);
			}
		}

		// Aspect 0 uses a box 3/4 of the screen width, shifted right by 1/8 so it is centered. For
		// example, a width of 1600 gives x + 200 and a box width of 1200. Aspect 1 uses the full
		// width.
		switch (Param.getAspect(State.isOneSeg())) {
		case 0:
			if (mIsWebViewFull == false) {
				fullsegCaptionSurfaceView_.setX(x + screenWidth * 1 / 8 + 0);
			}
			else {
				fullsegCaptionSurfaceView_.setX(2200 + Param.getScreenWidth(this) * 1 / 8);
			}
			fullsegCaptionSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(screenWidth * 3 / 4, screenHeight));
			break;

		case 1:
			if (mIsWebViewFull == false) {
				fullsegCaptionSurfaceView_.setX(x + 0);
			}
			else {
				fullsegCaptionSurfaceView_.setX(2200);
			}
			fullsegCaptionSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenHeight));
			break;
		}
	}

	protected void updateTextsuperView() {
		if (textsuperSurfaceView_ == null) {
			Logger.w("textsuperSurfaceView_ is null.");
			return;
		}

		boolean hasFocus = CustomUtility.isReCreateSurfaceView() ? this.hasFocus_ : true;
		getWindowManager().getDefaultDisplay().getRealSize(this.mDisplaySize);

		int offset = (this.mDisplaySize.y - Param.getScreenHeight(this)) / 2;

		int x = 0;
		if (Param.isLandscape(this)) {
			x = Param.getShiftingRightInLandscapeScreen(this);
		}

		int screenWidth = Param.getScreenWidth(this);
		int screenHeight = Param.getScreenHeight(this);

		int window_height;
		if(AppGeneralSetting.getInstance().getEnableGestureMode() && Param.isSupportedImmersiveMode()){
			window_height = this.mDisplaySize.y;
		}
		else{
			window_height = Param.getWindowHeight(this);
		}

		if (isShowingFullbmlControl && Param.isLandscape(this)) {
			int dpPx_DRemoteDirectionWidth = (int)DisplayHelper.toPx(this, Param.getDRemoteDirectionWidth(this));
			int dpPx_DRemoteTenkeyHeight = (int)DisplayHelper.toPx(this, Param.getDRemoteTenkeyHeight(this));

			screenWidth = mDisplaySize.x - dpPx_DRemoteDirectionWidth;
			screenHeight = mDisplaySize.y - dpPx_DRemoteTenkeyHeight;
			if (!Param.isSupportedImmersiveMode()) {
				screenHeight = Param.getWindowHeight(this) - dpPx_DRemoteTenkeyHeight;
			}

			int tempVideoH = screenHeight;
			int videoH = screenWidth * 9 / 16;

			if(tempVideoH<videoH) {
				screenWidth = tempVideoH * 16 / 9;
			}
			else {
				screenHeight = videoH;
			}

			x+=dpPx_DRemoteDirectionWidth;
			offset = (window_height - dpPx_DRemoteTenkeyHeight - screenHeight)/2;
		}

		if ((textsuperSurfaceViewFlag_ == true) && (State.getSegmentState() == 0) && (hasFocus == true)) {
			if (Param.isLandscape(this)) {
				textsuperSurfaceView_.setY(offset + 0);
			}
			else {
				textsuperSurfaceView_.setY(0);
			}
		}
		else {
			if (Param.isLandscape(this)) {
				textsuperSurfaceView_.setY(Param.getScreenHeight(this) * 2);
			}
			else {
				textsuperSurfaceView_.setY(Param.getWindowHeight(this) * 2);
			}
		}

		switch (Param.getAspect(State.isOneSeg())) {
		case 0:
			if (mIsWebViewFull == false) {
				textsuperSurfaceView_.setX(x + screenWidth * 1 / 8 + 0);
			}
			else {
				textsuperSurfaceView_.setX(2200 + Param.getScreenWidth(this) * 1 / 8);
			}
			textsuperSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(screenWidth * 3 / 4, screenHeight));
			break;

		case 1:
			if (mIsWebViewFull == false) {
				textsuperSurfaceView_.setX(x + 0);
			}
			else {
				textsuperSurfaceView_.setX(2200);
			}
			textsuperSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenHeight));
			break;
		}
	}

	public void startAreaSwitchDialog() {
		// Any dialog fragment already held under the "StationTV" tag is cancelled first, so only
		// one stays open. The program list dialog uses the same tag.
		Fragment fragment  = getFragmentManager().findFragmentByTag("StationTV");
		if( fragment != null && fragment instanceof DialogFragment){
			Dialog dialog = ((DialogFragment)fragment).getDialog();
			if( dialog != null ){
				dialog.cancel();
			}
		}

		new AreaSwitchDialog().show(getFragmentManager(), "StationTV");
	}

	public void startChannelEditActivity() {
		// The surface is detached from the tuner service and landscape fullscreen is cancelled
		// before the channel edit screen is opened.
		setSurfaceNullToTunerService();

		cancelLandscapeFullscreen(Param.isLandscape(this));

		Intent intent = new Intent(this, ChannelSettingChannelEditActivity.class);
		intent.putExtra("intent_name_activity", getLocalClassName());
		waitChangeScreen(intent);

		BaseWebViewClient.getInstance().enableReloadUrl(true);

		// The flag is set after the screen change is requested, to mark that the next return comes
		// from channel editing.
		mBackFromChannelEdit = true;
	}

	@Override
	public void finish() {
		Logger.v("finish");

		LTReceptionNotificationUtility.stopReceive(true);

		// Mutes the tuner while a reservation recording is running, before the preview is
		// finalized and the activity closes.
		if (State.isReservationRecording()) {
			TunerServiceMessage.sendSetMute(this, 1);
		}

		finalizePreview();
		super.finish();
	}

	/**
	 * Finish sequence: set the state, tell the tuner service to prepare, mute audio, then start
	 * the device disconnect. The surface is released and the finish event is published only after
	 * the delay.
	 */
	public void finish(boolean isDisconnect) {
		Logger.v("finish disconnect :" + isDisconnect);

		State.setState(89);
		TunerServiceMessage.sendPrepareToFinish(this);

		mIsDisconnectForFinsih = isDisconnect;
		AudioOutputManager.getInstance().enableAudio(false, 16);
		sendDisconnectDeviceProcess();

		// Publish the finish event after a fixed delay
		finishTimer = new CountDownTimer(1500, 1500) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				waitSurfaceSetNULL();
				EventAggregator.getEvent(new ActivityFinishEvent[0]).publish();
			}	
		}.start();
	}

	@Override
	public void batteryLowStopRecord() {
		if(null == baseLayout_) {
			return ;
		}

		// The toast and the stop request happen only when the screen controller view exists in the
		// base layout.
		LTScreenControllerKeyView keyview = (LTScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller);

		Logger.v("batteryLowStopRecord");
		if(null != keyview) {
			Toaster.showShort(this, getString(R.string.toast_info_stop_recording_oneseg_error_7));
			keyview.readyStopRecord();
		}
	}

	protected void setVisibleActionBarBaseView() {
		Logger.v("setVisibleActionBarBaseView");
		if (null == baseLayout_) {
			return;
		}

		View actionbar_view = (View) baseLayout_.findViewById(R.id.action_bar_view);

		if (null != actionbar_view) {
			actionbar_view.setVisibility(View.VISIBLE);
		}
	}

	protected void setGoneActionBarBaseView() {
		Logger.v("setGoneActionBarBaseView");
		if (null == baseLayout_) {
			return;
		}

		View activitybase_view = (View) baseLayout_.findViewById(R.id.action_bar_view);

		if (null != activitybase_view) {
			activitybase_view.setVisibility(View.GONE);
		}
	}

	public void showActionBar() {
		Logger.v("showActionBar");
		if (getActionBar() != null) {
			getActionBar().show();
		}
	}

	public void hideActionBar() {
		Logger.v("hideActionBar");
		if (getActionBar() != null) {
			getActionBar().hide();
		}
	}

	protected void initActionBar() {
		Logger.v("initActionBar");
		if (getActionBar() != null) {
			getActionBar().setTitle("");
			getActionBar().setDisplayShowCustomEnabled(true);
		}

		//アプリアイコン非表示
		ImageView iconView = (ImageView)findViewById(android.R.id.home);
		if( iconView != null ){
			iconView.setMaxWidth(0);
		}
	}

	public void showSelectServiceDialog() {
		String selectServiceDialogTag = SelectServiceDialog.class.getSimpleName();
		Fragment dialog = getFragmentManager().findFragmentByTag(selectServiceDialogTag);
		// Does nothing if the dialog is already shown.
		if (dialog != null) {
			Logger.v("fragment found");
			return;
		}

		SelectServiceDialog selectServiceDialog = new SelectServiceDialog();
		// The dialog is not shown when it has no entries.
		if( 0 >= selectServiceDialog.getCount() ){
			Logger.v("selectServiceDialog.getCount() <= 0");
			return;
		}
		selectServiceDialog.show(getFragmentManager(), selectServiceDialogTag);
	}

	public void hideSelectServiceDialog()
	{
		FragmentManager manager = getFragmentManager();
		if (manager == null) {
			return;
		}

		String dialogTag = SelectServiceDialog.class.getSimpleName();
		Fragment dialog = manager.findFragmentByTag(dialogTag);
		if (dialog == null) {
			return;
		}

		// Only a SelectServiceDialog found under its own tag is dismissed; any other fragment
		// under that tag is left alone.
		if (!(dialog instanceof SelectServiceDialog)) {
			return;
		}

		SelectServiceDialog selectServiceDialog = (SelectServiceDialog)dialog;
		selectServiceDialog.dismiss();
	}

	protected void initActionBarMenu(Menu menu) {
		// The channel list item is visible only in landscape.
		if(menu != null && menu.size() > 0 ) {
			if(!Param.isLandscape(this)) {
				menu.findItem(R.id.dtv_channel_list_item).setVisible(false);
			}
			else {
				menu.findItem(R.id.dtv_channel_list_item).setVisible(true);
			}
		}
		// The mini TV item is hidden while recording. This applies only when the menu has more
		// than one item and starting mini TV is enabled.
		if(null != actionBarMenu_ && actionBarMenu_.size() > 1 && AppGeneralSetting.getInstance().getEnableStartMiniTV() == true) {
			actionBarMenu_.findItem(R.id.dtv_minitv_item).setVisible(!State.isRecording());
		}
	}

	public void showProgramListDialog() {
		new ProgramListDialog().show(getFragmentManager(), "StationTV");
	}
}
