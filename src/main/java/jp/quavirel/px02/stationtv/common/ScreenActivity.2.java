package jp.quavirel.px02.stationtv.common;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import java.util.List;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.commonLib.android.DisplayHelper;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.LTScreenControllerKeyView;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSplitBar;
import jp.quavirel.px02.stationtv.localtuner.custom.ScreenOrientationManager;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.LTCurrentSdProgramManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTSdProgramData;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

/**
 * Screen
 */
@SuppressLint("NewApi")
public class ScreenActivity extends BaseActivity
	implements View.OnClickListener
		,PopupMenu.OnMenuItemClickListener
		,View.OnSystemUiVisibilityChangeListener
		,DirectVideoView.DirectVideoViewInterface
		,HandleManager
		,ChangeScreenListener {
	
	private boolean finishApp_ = false;
	protected DirectVideoView onesegSurfaceView_;					/**< 1SEG用 */
	protected DirectVideoView fullsegSurfaceView_;					/**< フルセグ用 */
	protected DirectVideoView fullsegCaptionSurfaceView_;			/**< フルセグ字幕用 */
	protected DirectVideoView onesegCaptionSurfaceView_;			/**< ワンセグ字幕用 */
	protected DirectVideoView fullsegBmlSurfaceView_;				/**< フルセグBML用 */
	protected DirectVideoView textsuperSurfaceView_;				/**< 文字スーパー用 */
	protected FrameLayout screenControllRootLayout_;				/**< 画面コントロールのルートレイアウト */
	
	public boolean isShowingFullbmlControl = false;	
	
	public LinearLayout baseLayout_;						/**< ベースレイアウト */

	
	protected ChannelListDialog channelListDialog_ = null;
	private CountDownTimer navigationBarTimer = null;
	private boolean hasFocus_ = true;
	protected boolean mWillChangeToPlayActivity = false; // trueの場合changeLayoutでSurfaceViewを更新しない
	private Point mDisplaySize = new Point();

	/**
	 * レイアウト初期化
	 */
	public void initLayout() {
		// 全リソース
		Param.resetFullsegScreenRect();
		Logger.v("initLayout");
		
		// ベースレイアウトの取得
		baseLayout_ = (LinearLayout)getLayoutInflater().inflate(getRootLayoutId(), null);
		
		// ベースレイアウトが取得できなければ抜ける
		if(baseLayout_ == null) {
			Logger.w("baseLayout_ is null.");
			return;
		}
		
		if (!AppGeneralSetting.getInstance().getEnableWebBrowser()) {
			// ブラウザアイコン削除
			ImageButton buttonweb = (ImageButton)baseLayout_.findViewById(R.id.buttonweb);
			if (buttonweb != null) {
				buttonweb.setVisibility(View.GONE);
			}
		}
		
		// root layout
		this.initRootView();
		
		// set caption black surface view position to fullseg position
		View caption_oneseg_blackview = baseLayout_.findViewById(R.id.caption_surface_oneseg_black);
		if (null != caption_oneseg_blackview) {
			// 1セグ拡大表示対応
			int longLength = Param.getWindowRealShortLength(this);
			// 9:16
			int height = (longLength * 9) / 16;
			// Rounds the 9:16 height up to an even pixel count except on OEM builds. For example,
			// a short side of 1080 gives 1080 * 9 / 16 = 607 after integer division, which becomes
			// 608.
			if (!AppUtility.isOEMProduct() && 0 != (height % 2)) {
				// 2で割り切れるようにする
				++height;
			}
			caption_oneseg_blackview.setY(height);
		}
		if (CustomUtility.isReCreateSurfaceView()) {
			// add surface view
			FrameLayout mainlayout = (FrameLayout) baseLayout_.findViewById(R.id.baselayout2);
			if (mainlayout == null) {
				Logger.w("baseLayout2 is null.");
				return;
			}
			// remove caption black surface view
			if (null != caption_oneseg_blackview) {
				mainlayout.removeView(caption_oneseg_blackview);
			}
			// remove surface view
			onesegSurfaceView_ = (DirectVideoView) baseLayout_.findViewById(R.id.screen_surface_oneseg);
			mainlayout.removeView(onesegSurfaceView_);
			fullsegSurfaceView_ = (DirectVideoView) baseLayout_.findViewById(R.id.screen_surface_fullseg);
			mainlayout.removeView(fullsegSurfaceView_);
			onesegCaptionSurfaceView_ = (DirectVideoView) baseLayout_.findViewById(R.id.caption_surface_oneseg);
			mainlayout.removeView(onesegCaptionSurfaceView_);
			textsuperSurfaceView_ = (DirectVideoView) baseLayout_.findViewById(R.id.textsuper_surface);
			mainlayout.removeView(textsuperSurfaceView_);
			fullsegCaptionSurfaceView_ = (DirectVideoView) baseLayout_.findViewById(R.id.caption_surface_fullseg);
			mainlayout.removeView(fullsegCaptionSurfaceView_);
			fullsegBmlSurfaceView_ = (DirectVideoView) baseLayout_.findViewById(R.id.bml_surface_fullseg);
			mainlayout.removeView(fullsegBmlSurfaceView_);
			// add surface view
			onesegSurfaceView_ = new ScreenDirectVideoView(this);
			// Child indices 0 to 5 set the stacking order inside baselayout2, and the z-order
			// flags below depend on it. The inflated surfaces were removed first so each role
			// exists only once in the layout.
			mainlayout.addView(onesegSurfaceView_, 0);
			onesegSurfaceView_.setZOrderMediaOverlay(true);
			fullsegSurfaceView_ = new ScreenDirectVideoView(this);
			mainlayout.addView(fullsegSurfaceView_, 1);
			// The main fullseg picture is the only recreated surface that is not a media overlay,
			// so every other surface composites above it.
			fullsegSurfaceView_.setZOrderMediaOverlay(false);
			fullsegBmlSurfaceView_ = new ScreenDirectVideoView(this);
			mainlayout.addView(fullsegBmlSurfaceView_, 2);
			fullsegBmlSurfaceView_.setZOrderMediaOverlay(true);
			fullsegCaptionSurfaceView_ = new ScreenDirectVideoView(this);
			mainlayout.addView(fullsegCaptionSurfaceView_, 3);
			fullsegCaptionSurfaceView_.setZOrderMediaOverlay(true);
			fullsegCaptionSurfaceView_.setZOrderOnTop(true);
			textsuperSurfaceView_ = new ScreenDirectVideoView(this);
			mainlayout.addView(textsuperSurfaceView_, 4);
			textsuperSurfaceView_.setZOrderMediaOverlay(true);
			textsuperSurfaceView_.setZOrderOnTop(true);
			onesegCaptionSurfaceView_ = new ScreenDirectVideoView(this);
			mainlayout.addView(onesegCaptionSurfaceView_, 5);
			onesegCaptionSurfaceView_.setZOrderMediaOverlay(true);
			onesegCaptionSurfaceView_.setZOrderOnTop(true);

			// surface view register surfaceCallBack			
			onesegCaptionSurfaceView_.registerSurfaceCallBack(this, 0);
			fullsegBmlSurfaceView_.registerSurfaceCallBack(this, 5);
			textsuperSurfaceView_.registerSurfaceCallBack(this, 3);
			fullsegCaptionSurfaceView_.registerSurfaceCallBack(this, 1);
		} else {
			// surface view singleton
			onesegSurfaceView_ = (DirectVideoView)baseLayout_.findViewById(R.id.screen_surface_oneseg);
			fullsegSurfaceView_ = (DirectVideoView)baseLayout_.findViewById(R.id.screen_surface_fullseg);
			textsuperSurfaceView_ = (DirectVideoView)baseLayout_.findViewById(R.id.textsuper_surface);
			textsuperSurfaceView_.registerSurfaceCallBack(this, 3);
			onesegCaptionSurfaceView_ = (DirectVideoView)baseLayout_.findViewById(R.id.caption_surface_oneseg);
			onesegCaptionSurfaceView_.registerSurfaceCallBack(this, 0);
			fullsegCaptionSurfaceView_ = (DirectVideoView)baseLayout_.findViewById(R.id.caption_surface_fullseg);
			fullsegCaptionSurfaceView_.registerSurfaceCallBack(this, 1);
			fullsegBmlSurfaceView_ = (DirectVideoView)baseLayout_.findViewById(R.id.bml_surface_fullseg);
			fullsegBmlSurfaceView_.registerSurfaceCallBack(this, 5);
			// On API 26 and later, every inflated surface is marked as a media overlay. Below
			// that, the layout's own settings apply.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				onesegSurfaceView_.setZOrderMediaOverlay(true);
				fullsegSurfaceView_.setZOrderMediaOverlay(true);
				textsuperSurfaceView_.setZOrderMediaOverlay(true);
				onesegCaptionSurfaceView_.setZOrderMediaOverlay(true);
				fullsegCaptionSurfaceView_.setZOrderMediaOverlay(true);
				fullsegBmlSurfaceView_.setZOrderMediaOverlay(true);
			}
		}
		// surface view update size
		this.updateAllSurfaceView();
		
		// screen controll root layout
		screenControllRootLayout_ = (FrameLayout) baseLayout_.findViewById(R.id.screen_controll_root_framelayout);
		
		// 画面コントロールを作成
		if(screenControllRootLayout_ == null) {
			Logger.w("screenControllRootLayout_ is null.");
			return;
		}
		
		this.updateScreenRootControlLayout();
		
		// タップでshow applicationAction か万能リモコンの切り替え
		ScreenControllerKeyView screenTapView = (ScreenControllerKeyView)screenControllRootLayout_.findViewById(R.id.screen_controller);
		
		if(screenTapView == null) {
			Logger.w("screenControllerView is null.");
			return;
		}
		// スクリーンコントロールへのリスナー設定
		screenTapView.setChangeScreenListener(this);
		screenTapView.create(Param.getScreenWidth(this), CustomUtility.getScreenHeight(this), getActionBar(), this);
		((LTScreenControllerKeyView)screenTapView).resetBgImage();
		// Only reached when both the control root and the screen controller exist. The early
		// returns above leave the content view unset.
		this.setContentView(baseLayout_);
		Logger.v("setContentView ");
		
		// スライドバーを作成
		SplitBar slidBar = (SplitBar)baseLayout_.findViewById(R.id.slidbar);
		slidBar.create(this);
		
		// The record accessors at the bottom of the class read this list, so they work only after
		// initLayout has passed this line.
		mRecordList = LTCurrentSdProgramManager.getInstance().getRecordProgramData();

		CustomUtility.moveSplitView(baseLayout_);

		// 横画面ではアクションバーのベースビューを非表示にする
		if (Param.isLandscape(this)) {
			this.setGoneActionBarBaseView();
		}
		
		screenTapView.setSplitBar(slidBar);
		
		if (Param.isLandscape(this)) {
			/**
			 * 横表示の場合 フルスクリーン設定を行う(ポートレイトに戻す場合にはOSやステータスバーの
			 * 表示を戻す必要があるため、別の関数でフルスクリーンを解除する)
			 */
			setLandscapeFullscreen(baseLayout_);
		}
	}
	
	public void updateScreenRootControlLayout() {
		// Displayオブジェクトの取得
		getWindowManager().getDefaultDisplay().getRealSize(mDisplaySize);
		int width = Param.getScreenWidth(this);
		int height = CustomUtility.getScreenHeight(this);
		int txtHeight = CustomUtility.getScreenHeight(this);
		// 横画面の場合、width,heightが変化する
		int x = 0;
		// Landscape uses the real display height, which includes the system bar area. Text height
		// uses the window height minus the navigation bar, converted to px.
		if (Param.isLandscape(this) ){ 
			height = mDisplaySize.y;
			txtHeight = Param.getWindowHeight(this) - (int)DisplayHelper.toPx(this, AppGeneralSetting.getInstance().getNavigationBarHeight());
			x += Param.getShiftingRightInLandscapeScreen(this);
		}
		// With the BML remote shown in landscape, the area is the real display minus the direction
		// keys and the ten-key pad. For example, 1920x1080 with 240 px keys and a 180 px pad gives
		// 1680x900.
		if (isShowingFullbmlControl && Param.isLandscape(this)) {
			int directionWidth = (int)DisplayHelper.toPx(this, Param.getDRemoteDirectionWidth(this));
			int tenkeyHeight = (int)DisplayHelper.toPx(this, Param.getDRemoteTenkeyHeight(this));
			width = (int)(mDisplaySize.x - directionWidth);
			height = (int)(mDisplaySize.y - tenkeyHeight);
			
			// BML header height
			txtHeight = width * 9 / 16;
			int txtY = Param.getWindowHeight(this) - tenkeyHeight;
			// The cap to the window height minus the pad applies only without immersive mode.
			if (!Param.isSupportedImmersiveMode() && txtHeight > txtY) {
				txtHeight = txtY;
			}
			
			// 方向キーの幅だけ右にずらし、16:9に収まる幅にする
			x += directionWidth;
			// Narrows the width to fit 16:9 on the reduced height. In the example, 900 * 16 / 9 =
			// 1600, so the width drops from 1680 to 1600.
			int newWidth = (int)(height * 16 / 9);
			if (width > newWidth) {
				width = newWidth;
			}
		}
		Logger.d("screen root ctrl posX = " + x);
		screenControllRootLayout_.setX(x);
		screenControllRootLayout_.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		
		FrameLayout textLayout = (FrameLayout) screenControllRootLayout_.findViewById(R.id.text_framelayout);
		if (null != textLayout) {
			// Without immersive mode and with the BML remote shown, the text is centered in the
			// window height above the pad. Otherwise it is centered in the control height. For
			// example, (900 - 945) / 2 gives -22.
			if (!Param.isSupportedImmersiveMode()
					&& Param.isLandscape(this)
					&& isShowingFullbmlControl) {
				int tenkeyHeight =
					(int)DisplayHelper.toPx(this, Param.getDRemoteTenkeyHeight(this));
				int y2 = Param.getWindowHeight(this) - tenkeyHeight;
				y2 -= txtHeight;
				y2 /= 2;
				textLayout.setY(y2);
			} else {
				textLayout.setY((height-txtHeight)/2);
			}
			int txtWidth = width;
			textLayout.setLayoutParams(new FrameLayout.LayoutParams(txtWidth, txtHeight));
		}
		
	}

	public void changeLayout(boolean force) {
		Logger.v("in");
		if(Param.isLandscape(this)) {
			Logger.v("changeLayout land");
			// Window flags and theme are only touched without immersive mode, and the theme only
			// when the orientation is not locked.
			if (!Param.isSupportedImmersiveMode()) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
				if(!ScreenOrientationManager.getInstance().isLockedOrientation()) {
					setTheme(getLandscapeTheme());
					Logger.v("setTheme land");
				}
			}
			changeWebViewSize(0);
		} else {
			Logger.v("changeLayout port");
			if (!Param.isSupportedImmersiveMode()){
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				if(!ScreenOrientationManager.getInstance().isLockedOrientation()) {
					setTheme(R.style.AppTvTheme);
					Logger.v("setTheme port");
				}
			}
			resetScale(false);
		}
		
		// 画面コントロールのルートレイアウトが取得できなければ抜ける
		if(screenControllRootLayout_ == null) {
			Logger.w("screenControllRootLayout_ is null.");
			return;
		}
		
		this.updateScreenRootControlLayout();

		// タップでshow applicationAction か万能リモコンの切り替え
		final ScreenControllerKeyView screenTapView = (ScreenControllerKeyView)screenControllRootLayout_.findViewById(R.id.screen_controller);
		// スクリーンタップViewが無ければ抜ける
		if(screenTapView == null) {
			Logger.w("screenTapView is null.");
			return;
		}
		screenTapView.setMinimumHeight(CustomUtility.getScreenHeight(this));
		screenTapView.resetKeyView(Param.getScreenWidth(this), CustomUtility.getScreenHeight(this));
		((LTScreenControllerKeyView)screenTapView).resetBgImage();
		
		// 縦持ちの場合にチャンネルリストが表示されていたら消す
		if ((App.getAppStyle() == 0 || App.getAppStyle() == 2) &&  !Param.isLandscape(this)) {
			if (channelListDialog_ != null) {
				channelListDialog_.dismiss();
				channelListDialog_ = null;
			}
		}
		
		if(!Param.isLandscape(this)) {
			this.setPortraitScreen(baseLayout_);
			
			this.setVisibleActionBarBaseView();
			//actionBarMenu
			if (actionBarMenu_ != null && actionBarMenu_.size() > 0) {
				actionBarMenu_.findItem(R.id.dtv_channel_list_item).setVisible(false);
			}
			if (actionBarMenu_ != null && AppGeneralSetting.getInstance().getEnableFullsegBml()) {
				actionBarMenu_.findItem(R.id.dtv_fullbml_control_item).setVisible(false);
			}
		}
		else {
			// Fullscreen is not reapplied while the app is finishing unless forced.
			if(!finishApp_ || force) {
				this.setLandscapeFullscreen(baseLayout_);
			}
			
			this.setGoneActionBarBaseView();
			//actionBarMenu
			if (actionBarMenu_ != null && actionBarMenu_.size() > 0) {
				actionBarMenu_.findItem(R.id.dtv_channel_list_item).setVisible(true);
			}
			// The BML control item appears only in landscape with segment state 0.
			if (actionBarMenu_ != null && State.getSegmentState() == 0
					&& AppGeneralSetting.getInstance().getEnableFullsegBml()) {
				actionBarMenu_.findItem(R.id.dtv_fullbml_control_item).setVisible(true);
			}
		}
		// A menu of one item or fewer is skipped here. While recording, the mini TV item is
		// hidden.
		if (actionBarMenu_ != null && actionBarMenu_.size() > 1 && AppGeneralSetting.getInstance().getEnableStartMiniTV()) {
			actionBarMenu_.findItem(R.id.dtv_minitv_item).setVisible(!State.isRecording());
		}

		if(baseLayout_ != null) {
			final SplitBar splitBar = (SplitBar) baseLayout_
					.findViewById(R.id.slidbar);
			// 半分位置を解除する
			splitBar.setHarfPosition(false);
			splitBar.switchLayoutVisibility();
			
			if(Param.isLandscape(this)) {
				// 横画面ではスプリットバーを画面外へ移動する
				int deviceWidth = Param.getWindowWidth(this);
				
				((View) splitBar.getParent()).setX(deviceWidth * 2 );
				
				((LTSplitBar)splitBar).clearTenKey();
			} else {
				((View) splitBar.getParent()).setX(0);
			}
		}
		
		// When switching to the play activity, surfaces and output position are left as they are.
		if (mWillChangeToPlayActivity) {
			// surface関連は更新しなくてよい
			return;
		}

		//
		// 画面系の更新はこの辺が区切り
		//
		this.updateAllSurfaceView();

		// 出力位置を設定
		if (!force) {
			this.setOutputPosition(force);
		} else {
			this.setOutputPositionConfigChanged();
		}
		Logger.v("out");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Logger.i("ScreenActivity#onCreateOptionsMenu");

		MenuInflater menuinflater = this.getMenuInflater();
		menuinflater.inflate(this.getOptionMenuLayoutId(), menu);
		CustomUtility.createOptionsMenu(this, this.getOptionMenuLayoutId(), menu);
		
		// When BML is disabled, the item is removed outright. Otherwise it is only hidden in
		// segment state 1.
		if (!AppGeneralSetting.getInstance().getEnableFullsegBml()) {
			menu.removeItem(R.id.dtv_fullbml_item);
		}
		else if(State.getSegmentState() == 1) {
			menu.findItem(R.id.dtv_fullbml_item).setVisible(false);
		}
		else {
			menu.findItem(R.id.dtv_fullbml_item).setVisible(true);
		}
		
		if (!AppGeneralSetting.getInstance().getEnableFullsegBml()) {
			menu.removeItem(R.id.dtv_fullbml_control_item);
		}
		else if(Param.isLandscape(this) && State.getSegmentState() != 1) {
			menu.findItem(R.id.dtv_fullbml_control_item).setVisible(true);
		}
		else {
			menu.findItem(R.id.dtv_fullbml_control_item).setVisible(false);
		}

		if (App.getAppStyle() == 0 || App.getAppStyle() == 2) {
			menu.removeItem(R.id.dtv_channel_list_sr_item);
		}

		if (!Param.isLandscape(this)) {
			menu.findItem(R.id.dtv_channel_list_item).setVisible(false);
		}
		// This refers to the menu from the previous call. On the first call it is null and the
		// step is skipped.
		if (actionBarMenu_ != null && actionBarMenu_.size() > 1 && AppGeneralSetting.getInstance().getEnableStartMiniTV()) {
			actionBarMenu_.findItem(R.id.dtv_minitv_item).setVisible(!State.isRecording());
		}
		// The segment change item shows only when fullseg is checked and the segment type setting
		// is below 2. The fullseg and oneseg items are always hidden.
		if(menu.findItem(R.id.segment_change_fullseg_item).isChecked()) {
			int segmentTypeSetting = LTSharedPreferences.getInstance().getSegmentTypeSetting(this);

			menu.findItem(R.id.segment_change_fullseg_item).setVisible(false);
			menu.findItem(R.id.segment_change_oneseg_item).setVisible(false);
			if(segmentTypeSetting >= 2) {
				menu.findItem(R.id.segment_change_item).setVisible(false);
			}
			else {
				menu.findItem(R.id.segment_change_item).setVisible(true);
			}
		}
		else {
			menu.findItem(R.id.segment_change_oneseg_item).setVisible(false);
			menu.findItem(R.id.segment_change_fullseg_item).setVisible(false);
			menu.findItem(R.id.segment_change_item).setVisible(false);
		}
		// An unchecked lock item hides both the lock and the unlock entries.
		if(!menu.findItem(R.id.dtv_screen_lock_item).isChecked()) {
			menu.findItem(R.id.dtv_screen_lock_item).setVisible(false);
			menu.findItem(R.id.dtv_screen_unlock_item).setVisible(false);
		}
		if(AppGeneralSetting.getInstance().getTargetType() == 1) {
			menu.findItem(R.id.dtv_select_audio_item).setTitle(R.string.label_audio_caption_setting);
		}
		
		this.initActionBarMenu(menu);
		// Kept so changeLayout can update item visibility after rotation.
		actionBarMenu_ = menu;
		return super.onCreateOptionsMenu(menu);
	}
	
	protected Menu actionBarMenu_;

	@Override
	public void onChangeScreenListener(int type) {
		Logger.v("onChangeScreenListener :" + type);
		// 横画面フルスクリーン
		if(type == 1) {
			setLandscapeFullscreenWithFocus(baseLayout_);
		}
	}

	@Override
	public void onSystemUiVisibilityChange(int visibility) {
		Logger.v("in");
		View rootLayout_ = this.findViewById(R.id.baselayout);
		if (rootLayout_ == null) {
			Logger.v("out: view == null");
			return;
		}
		if (! (rootLayout_ instanceof RootLayout) ) {
			Logger.v("out: !(view instanceof RootLayout)");
			return;
		}
		
		RootLayout layout = (RootLayout)rootLayout_;

		int old_visiblity = layout.getSystemUiVisibility();
		Logger.v("%d -> %d", old_visiblity, visibility);
		
		// A visible debug view in landscape returns before the navigation bar timer is cancelled.
		if (CustomUtility.isShowDebugView(baseLayout_) && Param.isLandscape(this)) {
			Logger.d("debug view is visible");
			return;
		}
		
		// A visibility of 0 means the system bars are shown again, so landscape fullscreen is
		// cancelled.
		if (visibility == 0) {
			cancelLandscapeFullscreen(true);
			systemUiVisibility_on = true;
		} else {
			systemUiVisibility_on = false;
		}
		if (navigationBarTimer != null) {
			navigationBarTimer.cancel();
			navigationBarTimer = null;
		}
		Logger.v("out");
	}

	private boolean systemUiVisibility_on = false;
	
	/**
	 * 横のフルスクリーンに遷移
	 */
	public void setLandscapeFullscreenWithFocus(View rootLayoutView) {
		// Passes the current focus flag, whereas the one-argument overload always passes true.
		setLandscapeFullscreen(rootLayoutView, hasFocus_);
	}

	/**
	 * 横のフルスクリーンに遷移
	 */
	public void setLandscapeFullscreen(View rootLayoutView) {		
		setLandscapeFullscreen(rootLayoutView, true);
	}

	private List<LTSdProgramData> mRecordList = null;
	protected List<LTSdProgramData> getRecordProgramData() {
		return mRecordList;
	}
	/**
	 * Throws if initLayout has not set the list or if pos is outside 0 to size - 1.
	 */
	protected int getProgramNo(int pos) {
		return getRecordProgramData().get(pos).getProgramNo();
	}
	protected int getStorageType(int pos) {
		return getRecordProgramData().get(pos).getStorageType();
	}
	protected int getSegmentType(int pos) {
		return getRecordProgramData().get(pos).getSegmentType();
	}
	protected int getRecordProgramSize() {
		return getRecordProgramData().size();
	}
}
