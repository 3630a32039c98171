/*
 * Draws an on-screen volume bar with a mute button, keeps it in step with the VolumeManager
 * singleton, and hides it on a timer. create() inflates the layout, wires listeners and leaves the
 * view hidden, so it must run before the other methods. Touches, seek-bar drags and mute taps
 * cancel the 5000 ms hide timer and publish 0 to VolumeControllerEvent on start, then restart the
 * timer and publish 1 on finish. When the timer fires it hides the bar, or in some landscape cases
 * hands off to the ChangeScreenListener. The ActionBar menu-visibility listener feeds the flag
 * that picks between those two outcomes.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.ActionBar;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.util.Timer;
import java.util.TimerTask;

import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.common.events.VolumeControllerEvent;
import jp.quavirel.px02.stationtv.commonLib.android.DisplayHelper;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

public class VolumeControllerView extends FrameLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {	
	
	/**
	 * The only two codes updateVolumeValue acts on; any other value leaves the volume untouched.
	 */
	public static final int VALUE_UP = 0;
	public static final int VALUE_DOWN = 1;

	/**
	 * One static LayoutParams object, used to fill this frame with the inflated layout.
	 */
	private static final LinearLayout.LayoutParams PARAM_MP_MP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	
	/**
	 * Delay in milliseconds before a scheduled hide task runs.
	 */
	private static final int OSD_SHOW_DURATION = 5000;
	protected SeekBar seekBar_;
	protected ImageView muteIconImage_;
	private View muteView_;
	private Context context_;
	/**
	 * Set by show() and cleared by hide(), and read by isShowing().
	 */
	private boolean isShown_ = false;
	
	/** 画面切り替えリスナ */
	private ChangeScreenListener changeScreenListener_ = null;
	
	/** 自動非表示用 */
	private Timer timer_ = null;
	/**
	 * The timer_ and handler_ pair exist only while a hide task is pending; cancelHideTimer()
	 * nulls both together.
	 */
	private Handler handler_ = null;
	
	/** ActionBar */
	private ActionBar actionBar_ = null;
	
	/** メニューの表示／非表示を監視する変数 */
	private boolean mIsMenuVisible = false;
	
	/** ActionBar表示／非表示フラグ取得イベントリスナー定義 */
	private final ActionBar.OnMenuVisibilityListener mOnMenuVisibilityListener = new ActionBar.OnMenuVisibilityListener() {
		
		@Override
		public void onMenuVisibilityChanged(boolean isVisible) {
			// The stored flag is read later by the hide task in landscape to decide between hiding
			// and calling the listener.
			mIsMenuVisible = isVisible;
		}
	};

	/**
	 * Each constructor only stores the context; no child views exist until create() runs.
	 */
	public VolumeControllerView(Context context) {
		super(context);
		context_ = context;
	}

	public VolumeControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		context_ = context;
	}

	public VolumeControllerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		context_ = context;
	}
	
	/**
	 * ボリュームコントローラ生成
	 */
	public void create(ActionBar actionBar) {
		// The frame itself is a click target, but onClick only acts on the two mute frame ids.
		this.setOnClickListener(this);
		actionBar_ = actionBar;
		addOnMenuVisibilityListener(actionBar);
		
		LayoutInflater inflater = (LayoutInflater)context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout is attached below with match-parent params.
		LinearLayout volumeSeekBarLayout = (LinearLayout)inflater.inflate(R.layout.view_screen_volume, null);
		if(volumeSeekBarLayout == null) {
			Logger.w("volumeSeekBarLayout is null.");
			return;
		}
		// Each early return below leaves later listeners unset and skips the final hide(), so a
		// missing view leaves the bar partly wired and visible.
		addView(volumeSeekBarLayout, PARAM_MP_MP);

		seekBar_ = (SeekBar)volumeSeekBarLayout.findViewById(R.id.volumeosd_seekbar);
		if (null == seekBar_) {
			Logger.w("create() seekBar_ is null.");
			return;
		}
		// The maximum must be set before the progress so the progress is not clamped to an older
		// maximum.
		seekBar_.setMax(VolumeManager.getInstance().getMaxVolume(context_));
		
		// mute
		if(VolumeManager.getInstance().isMute()) {
			// While muted the bar shows the saved mute volume, not the current output volume.
			seekBar_.setProgress(VolumeManager.getInstance().getMuteVolume());
		} else {
			seekBar_.setProgress(VolumeManager.getInstance().getCurrentVolume(context_));
		}
		// Registered after the initial progress is set; that progress is programmatic anyway, so
		// onProgressChanged would not write it back.
		seekBar_.setOnSeekBarChangeListener(this);
		FrameLayout muteLayout = (FrameLayout)volumeSeekBarLayout.findViewById(R.id.volumeosd_mute_framelayout);
		if (muteLayout == null) {
			Logger.w("view is null.");
			return;
		} else {
			muteLayout.setOnClickListener(VolumeControllerView.this);
		}
		muteIconImage_ = (ImageView)volumeSeekBarLayout.findViewById(R.id.volumeosd_mute_image);
		muteView_ = volumeSeekBarLayout.findViewById(R.id.volumeosd_mute_view);
		// Reapplies the muted look once the icon and mute views are found, because updateMuteON
		// needs them to be non-null.
		if(VolumeManager.getInstance().isMute()) {
			updateMuteON();
		}
		// SeekBarもしくはVolumeIconをTapして自動復帰無効にするListner
		this.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN and UP bracket the touch: the timer is cancelled and 0 is published on
				// DOWN, then the timer restarts and 1 is published on UP.
				if(event.getAction() == MotionEvent.ACTION_DOWN){	
					// タイマー自動消去キャンセル
	        		cancelHideTimer();
	        		
	        		VolumeControllerEvent e = EventAggregator.getEvent(new VolumeControllerEvent[0]);
	        		e.publish(0);
	        	}
	        	if(event.getAction() == MotionEvent.ACTION_UP){	
	        		// タイマーセット
	        		setHideTimer();
	        		
	        		VolumeControllerEvent e = EventAggregator.getEvent(new VolumeControllerEvent[0]);
	        		e.publish(1);
	        	
	        	}
	        	Logger.v("onTouch : " + v);
				// Returning true consumes the event, so the frame's own touch handling does not
				// run after this listener.
				return true;        		
			}
		});
		
		// muteLayoutをTapして自動復帰無効にするListner
		muteLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){	
					// タイマー自動消去キャンセル
	        		cancelHideTimer();
	        		
	        		VolumeControllerEvent e = EventAggregator.getEvent(new VolumeControllerEvent[0]);
	        		e.publish(0);
	        	}
	        	if(event.getAction() == MotionEvent.ACTION_UP){	
	        		// タイマーセット
	        		setHideTimer();
	        		
	        		VolumeControllerEvent e = EventAggregator.getEvent(new VolumeControllerEvent[0]);
	        		e.publish(1);
	        	
	        	}
	        	Logger.v("onTouch : " + v);
				// Returning false lets the normal touch handling continue, so the mute frame's
				// click still reaches onClick.
				return false;        		
			}
		});
		// This icon frame is optional; when present it toggles mute through onClick and manages
		// the timer just like the mute frame.
		FrameLayout frameLayout = (FrameLayout)volumeSeekBarLayout.findViewById(R.id.ic_volumeosd_framelayout);
		if (null != frameLayout) {
			frameLayout.setOnClickListener(this);
			// muteLayoutをTapして自動復帰無効にするListner
			frameLayout.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){	
						// タイマー自動消去キャンセル
		        		cancelHideTimer();
		        		
		        		VolumeControllerEvent e = EventAggregator.getEvent(new VolumeControllerEvent[0]);
		        		e.publish(0);
		        	}
		        	if(event.getAction() == MotionEvent.ACTION_UP){	
		        		// タイマーセット
		        		setHideTimer();
		        		
		        		VolumeControllerEvent e = EventAggregator.getEvent(new VolumeControllerEvent[0]);
		        		e.publish(1);
		        	
		        	}
		        	Logger.v("onTouch : " + v);
					return false;        		
				}
			});
		}
		
		// Every complete create() ends hidden, with no timer pending.
		hide();
	}
	
	/**
	 * ボリュームコントローラ終了
	 */
	public void destroy() {
		// Must receive the same ActionBar given to create().
		removeOnMenuVisibilityListener(actionBar_);
		// Stops any pending hide task so it cannot act on the view after shutdown.
		cancelHideTimer();
	}
	
	/**
	 * ボリュームコントローラ設定
	 */
	public void updateVolumeValue(int value) {
		// Steps one unit from the current volume and keeps it within 0 to max; with max 15 and
		// current 15, UP computes 16 and does nothing, and with current 0, DOWN computes -1 and
		// does nothing.
		int currentVolume = VolumeManager.getInstance().getCurrentVolume(context_);
		
		// UP
		if(value == VALUE_UP) {
			// set adjusted value
			int adjustedVolume = currentVolume + 1;
			if(adjustedVolume <= VolumeManager.getInstance().getMaxVolume(context_)) {
				// This only moves the bar; onProgressChanged ignores non-user changes, so
				// VolumeManager's volume is read here but never written.
				setVolumeValue(adjustedVolume);
			}
		}
		// DOWN
		else if(value == VALUE_DOWN) {
			int adjustedVolume = currentVolume - 1;
			if(adjustedVolume >= 0) {
				 setVolumeValue(adjustedVolume);
			 }
		}
	}
	
	/** 
	 * ボリューム設定
	 * @param volume
	 */
	public void setVolumeValue(int volume) {
		// While muted the bar keeps showing the mute volume and the requested value is dropped.
		if( ! VolumeManager.getInstance().isMute()) {
			Logger.d( ">> current volume : " + volume);
			if ( null == seekBar_ ) 
			{
				Logger.w("seekBar_ is null.");
				return;
			}			
			seekBar_.setProgress(volume);
		}
	}
	
	/**
	 * 現在の音量をスクリーンボリュームコントロールの初期値として適用する
	 */
	public void initVolumeValue() {
		
		// A nonzero current volume while flagged muted clears the mute. saveMuteVolume runs after
		// the flag is cleared, and updateMuteOFF then restores the saved value.
		if(VolumeManager.getInstance().isMute()
				&& VolumeManager.getInstance().getCurrentVolume(context_) != 0) {
			// MuteOFF
			VolumeManager.getInstance().setMute(false);
			// Muteボリューム値を保存
			VolumeManager.getInstance().saveMuteVolume(context_);
			// OSDのMuteON表示を解除
			updateMuteOFF();
		}
		
		// This branch also runs straight after the unmute above, so the bar ends on the current
		// volume.
		if( ! VolumeManager.getInstance().isMute()) {
			// ボリューム値取得
			int currentVolume = VolumeManager.getInstance().getCurrentVolume(context_);
			Logger.d( ">> current volume : " + currentVolume);
			// Muteボリューム値を保存
			VolumeManager.getInstance().saveMuteVolume(context_);
			if ( null == seekBar_ ) {
				Logger.w("seekBar_ is null.");
				return;
			}	
			seekBar_.setProgress(currentVolume);		
		}		
	}
	
	public void show()
	{
		// Shows the bar without the extra remote-keypad offset.
		show(false);
	}
	
	/**
	 * 表示
	 */
	public void show(boolean fRemoteShow) {
		// Refreshes the mute look every time the bar is shown, since mute may have changed while
		// it was hidden.
		if(VolumeManager.getInstance().isMute()) {
			updateMuteON();
		} else {
			updateMuteOFF();
		}
		
		// 画面サイズ判定のため再度設定
		if (AppGeneralSetting.getInstance().getNavigationBarHeight()!=0) {
			// The bar is only repositioned when a navigation bar height is set; otherwise it keeps
			// its earlier Y.
			if(Param.isLandscape(context_)) {
				int screenHeight = Param.getScreenHeight(context_);
				// For example, with a 1080 px screen and a converted offset of 192 px, y is 888;
				// with a 300 px keypad height on top, it becomes 588.
				int y = screenHeight
						- (int)DisplayHelper.toPx(context_, AppGeneralSetting.getInstance().getNavigationBarHeight() * 4);

				if (fRemoteShow) {
					y = y - (int)DisplayHelper.toPx(context_, Param.getDRemoteTenkeyHeight(context_));
				}
				setY(y);
			} else {
				// Portrait uses three times the navigation bar height as the offset, not four, and
				// no keypad offset.
				int screenHeight = Param.getScreenHeight(context_);
				setY(screenHeight - (int)DisplayHelper.toPx(context_, AppGeneralSetting.getInstance().getNavigationBarHeight() * 3));
			}
		}
		// Each show starts a fresh 5000 ms countdown, replacing any pending one.
		setVisibility(View.VISIBLE);
		isShown_ = true;
		// タイマーセット
		setHideTimer();
	}
	

	/**
	 * 自動消去タイマーキャンセル
	 */
	public void cancelHideTimer() {
		// Calling this with no pending timer does nothing, so repeated calls are harmless.
		if(timer_ != null){
			timer_.cancel();
			timer_ = null;
			handler_ = null;
		}
	}
	
	/**
	 * ActionBar表示／非表示状態取得リスナーを登録する。
	 * @param actionBar 登録対象となるActionBar
	 */
	private void addOnMenuVisibilityListener(ActionBar actionBar) {
		// A null ActionBar skips registration; mIsMenuVisible then stays false.
		if (actionBar == null) {
			Logger.v("actionBar == null");
			return;
		}
		actionBar.addOnMenuVisibilityListener(mOnMenuVisibilityListener);
	}
	
	/**
	 * ActionBar表示／非表示状態取得リスナーを解除する。
	 * @param actionBar 解除対象となるActionBar
	 */
	private void removeOnMenuVisibilityListener(ActionBar actionBar) {
		if (actionBar == null) {
			Logger.v("actionBar == null");
			return;
		}
		actionBar.removeOnMenuVisibilityListener(mOnMenuVisibilityListener);
	}
	
	/**
	 * 自動消去タイマーセット
	 */
	public void setHideTimer() {
		// Only one hide task can be pending; a new call replaces the old timer.
		if (timer_ != null) {
        	cancelHideTimer();
        }
        // A daemon timer, so a pending task does not keep the process alive.
        timer_ = new Timer(true);
        // The Handler is bound to the thread calling setHideTimer, and the task posts there, off
        // the timer thread, before touching the view.
        final Handler handler = new Handler();
        handler_ = handler;
        timer_.schedule(new TimerTask(){
        	@Override
        	public void run() {
        		handler.post(new Runnable() {
        			public void run() {
        				// Portrait always hides. Landscape hides only when immersive mode is
        				// supported and the menu is visible.
        				if(!Param.isLandscape(context_)){
        					hide();
        				}else{
        					if( Param.isSupportedImmersiveMode() && mIsMenuVisible){
        						Logger.v("isMenuVisible="+mIsMenuVisible);
        						hide();
        					}else{
        						// In the other landscape case the bar is not hidden here; code 1
        						// goes to the listener, or the bar stays visible if none is set.
        						if (changeScreenListener_ != null) {
        							LoggerRTM.e("setHideTimer");
		        					changeScreenListener_.onChangeScreenListener(1);
		        				} else {
		        					LoggerRTM.e("changeScreenListener_ is null");
		        				}
        					}
        				}
        			}
        		});
        	}
        }, OSD_SHOW_DURATION);
	}
	
	/**
	 * 非表示
	 */
	public void hide() {
		// INVISIBLE keeps the view's space in the layout, unlike GONE.
		setVisibility(View.INVISIBLE);
		isShown_ = false;
		// タイマー自動消去キャンセル
		cancelHideTimer();
	}
	
	/**
	 * 表示状態を取得
	 * @return
	 */
	public boolean isShowing() {
		// Reports the flag, not getVisibility(), so a direct setVisibility call elsewhere would
		// not be reflected.
		Logger.v( "isShown_ :" + isShown_);
		return isShown_;
	}

	/* (非 Javadoc)
	 * Called when a view has been clicked. *
	 */
	@Override
	public void onClick(View v) {
		// Clicks on the frame itself reach here but match neither id, so they are ignored.
		if (v.getId() == R.id.volumeosd_mute_framelayout || v.getId() == R.id.ic_volumeosd_framelayout) {
			
			toggleMute();
        }
	}
	
	
	public void toggleMute() {
		Logger.v("toggleMute");
		// Runs before the mute flag is read or changed below.
		CustomUtility.volChackToggleMute(context_);
        // タイマー自動消去キャンセル
		cancelHideTimer();		
		// The same 0/1 pairing as the touch listeners surrounds the whole toggle.
		VolumeControllerEvent e = EventAggregator.getEvent(new VolumeControllerEvent[0]);
        e.publish(0);
		// Mute無効時
		if(! VolumeManager.getInstance().isMute()) {
			// ボリューム値を取得し保存
			VolumeManager.getInstance().saveMuteVolume(context_);
		}
		// MuteフラグUPDATE
		VolumeManager.getInstance().setMute(! VolumeManager.getInstance().isMute());
		// 設定を保持
		LTSharedPreferences.getInstance().setVolumeMute(context_, VolumeManager.getInstance().isMute());
		// Mute OFF時
		if(! VolumeManager.getInstance().isMute()) {
			// MuteIconをUPDATE
			updateMuteOFF();
			// TOAST表示
			Toaster.showShort(context_, true, R.string.toast_label_mute_off);
		}
		// Mute ON時
		else {
			// MuteIconをUPDATE
			updateMuteON();
			// TOAST表示
			Toaster.showShort(context_, true, R.string.toast_label_mute_on);
			
		}
		// タイマー自動消去セット
		setHideTimer();		
		// The event is fetched again rather than reusing the earlier reference.
		e = EventAggregator.getEvent(new VolumeControllerEvent[0]);
		e.publish(1);		
	}
	
	/**
	 * ミュートONに設定
	 */
	public void setMuteOn(int toastStrId) {
        // タイマー自動消去キャンセル
		cancelHideTimer();		
		// Forces mute on. Unlike toggleMute it does not call volChackToggleMute and does not write
		// the flag to LTSharedPreferences.
		VolumeControllerEvent e = EventAggregator.getEvent(new VolumeControllerEvent[0]);
        e.publish(0);
		// Mute無効時
		if(! VolumeManager.getInstance().isMute()) {
			// ボリューム値を取得し保存
			VolumeManager.getInstance().saveMuteVolume(context_);
		}
		// MuteフラグUPDATE
		VolumeManager.getInstance().setMute(true);
		// Mute ON時
		if(VolumeManager.getInstance().isMute()) {
			// MuteIconをUPDATE
			updateMuteON();
			// TOAST表示
			Toaster.showShort(context_, toastStrId);
			
		}
		// タイマー自動消去セット
		setHideTimer();		
		// Pairs with the 0 published at the start.
		e = EventAggregator.getEvent(new VolumeControllerEvent[0]);
		e.publish(1);		
	}

	
	/* (非 Javadoc)
	 * Notification that the progress level has changed. Clients can use the fromUser parameter to distinguish user-initiated changes from those that occurred programmatically.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only drags by the user write the volume and call saveMuteVolume; setProgress calls from
		// this class arrive with fromUser false.
		if(fromUser) {
			// update app volume
			VolumeManager.getInstance().setCurrentVolume(progress);
			 // updaate MuteVolume
			VolumeManager.getInstance().saveMuteVolume(context_);
		}
	}

	/* (非 Javadoc)
	 * Notification that the user has started a touch gesture.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// タイマーキャンセル
		cancelHideTimer();
		// Holding the bar keeps it on screen until onStopTrackingTouch restarts the timer.
		VolumeControllerEvent e = EventAggregator.getEvent(new VolumeControllerEvent[0]);
		e.publish(0);		
	}

	/* (非 Javadoc)
	 * Notification that the user has finished a touch gesture.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Releasing the bar starts a full new 5000 ms countdown.
		setHideTimer();
		VolumeControllerEvent e = EventAggregator.getEvent(new VolumeControllerEvent[0]);
		e.publish(1);				
	}

	/**
	 * ChangeScreenListener登録
	 * @param changeScreenListener
	 */
	public void setChangeScreenListener(ChangeScreenListener changeScreenListener){
		// Passing null makes the landscape hide task only log, leaving the bar visible.
		changeScreenListener_ = changeScreenListener;
	}

	/**
	 * Each of these three views must exist; otherwise the method returns without changing the look
	 * or the volume.
	 */
	protected void updateMuteOFF() {
		Logger.v("updateMuteOFF");
		if ( null == seekBar_ ||  null == muteView_ || null == muteIconImage_) {
			Logger.w("object is null.");
			return;			
		}
		muteIconImage_.setImageResource(R.drawable.ic_volumeosd_muteoff);
		// MuteOFF SeekBarにMute保存Volume値を適用
		int saveVolume = VolumeManager.getInstance().getMuteVolume();
		// Writes the saved mute volume back as the current volume before it is shown on the bar.
		VolumeManager.getInstance().setCurrentVolume(saveVolume);
		seekBar_.setProgress(saveVolume);
		seekBar_.setEnabled(true);
		muteView_.setBackgroundResource(R.color.volume_osd_mute_bar_off_color);
	}

	protected void updateMuteON() {
		Logger.v("updateMuteON");
		if (null == seekBar_ || null == muteView_ || null == muteIconImage_) {
			Logger.w("object is null.");
			return;
		}
		// The bar shows the saved volume but is disabled, so it cannot be dragged while muted.
		muteIconImage_.setImageResource(R.drawable.ic_volumeosd_muteon);
		int saveVolume = VolumeManager.getInstance().getMuteVolume();
		Logger.v("updateMuteON saveVolume: " + saveVolume);
		seekBar_.setProgress(saveVolume);
		seekBar_.setEnabled(false);
		muteView_.setBackgroundResource(R.color.volume_osd_mute_bar_on_color);
	}

	public void updateVolumeControl() {
		// Resyncs after outside changes, such as hardware keys or a new maximum.
		if ( null == seekBar_ ||  null == muteView_ || null == muteIconImage_) {
			Logger.w("object is null.");
			return;			
		}
		// The maximum is set before the progress, as in create().
		seekBar_.setMax(VolumeManager.getInstance().getMaxVolume(context_));		
		if ( !VolumeManager.getInstance().isMute() ) {
			muteIconImage_.setImageResource(R.drawable.ic_volumeosd_muteoff);
			seekBar_.setProgress(VolumeManager.getInstance().getCurrentVolume(context_));
			seekBar_.setEnabled(true);
			muteView_.setBackgroundResource(R.color.volume_osd_mute_bar_off_color);
			// When unmuted, calls saveMuteVolume so the value updateMuteOFF later restores matches
			// what is shown now.
			VolumeManager.getInstance().saveMuteVolume(context_);
		} else {
			updateMuteON();
		}			
	}
	
}
