/*
 * Receives touches over the TV picture, works out which gesture each one is, and passes it to
 * overridable hooks or to the owning ScreenActivity or PlayActivity. The gestures are tap, double
 * tap, flick, pinch-zoom, scrolling while zoomed, and long-press color-key selection. One of the
 * two create overloads must run before touches are handled: it sets the owner, builds both gesture
 * detectors, registers the touch listener and subscribes to controller events, and destroy undoes
 * these. A single hide timer (timer_ with handler_) hides the keys or switches screen state after
 * a delay; show, the event handlers and seek-bar clicks restart it. The seek bar is laid out per
 * orientation and screen class, and the updateSeekBar methods feed its progress.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.quavirel.px02.AirTunerService.Message.AntennaType;
import jp.co.quavirel.px02.AirTunerService.common.BmlType;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.common.events.EventBase;
import jp.quavirel.px02.stationtv.common.events.FullsegBmlControllerEvent;
import jp.quavirel.px02.stationtv.common.events.VolumeControllerEvent;
import jp.quavirel.px02.stationtv.commonLib.android.DisplayHelper;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.LTPlayActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTSdProgramData;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

public class ScreenControllerKeyView extends RelativeLayout implements View.OnTouchListener {
	/**
	 * Delay in milliseconds used by setHideTimerSelectChannel; the other constant, 5000, is the
	 * delay used by setHideTimer.
	 */
	protected static final int CONTROLLER_KEY_SHOW_SELECT_CHANNEL = 8000;
	protected static final int CONTROLLER_KEY_SHOW_DURATION = 5000;
	public static final String TAG = "StationTV";

	public static final LinearLayout.LayoutParams PARAM_MP_MP
		= new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT);
	public static final LinearLayout.LayoutParams PARAM_WC_WC
		= new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * init sets this gravity to right-bottom each time an instance is built, and the LEFT params
	 * to left-bottom; being static, each object is shared by every user.
	 */
	public static final FrameLayout.LayoutParams PARAM_WC_WC_RIGHT
	= new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.WRAP_CONTENT,
			FrameLayout.LayoutParams.WRAP_CONTENT
			);
	public static final FrameLayout.LayoutParams PARAM_WC_WC_LEFT
	= new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.WRAP_CONTENT,
			FrameLayout.LayoutParams.WRAP_CONTENT
			);

	protected static final int GESTURE_COLOR_KEY_AREA_WIDTH = 168; 
	protected static final int GESTURE_COLOR_KEY_WIDTH = 56;
	/**
	 * -1 means no pinch centre is captured yet; a two-pointer ACTION_MOVE during a pinch records
	 * the midpoint once, and ACTION_UP after the pinch resets both values to -1.
	 */
	private float centerX_ = -1;
	private float centerY_ = -1;

	protected Context context_;

	/**
	 * Set by create to ACTIVITY_INDEX_SCREEN or ACTIVITY_INDEX_PLAY and passed on to
	 * createKeyView.
	 */
	protected int activityIndex_;
	protected static final int ACTIVITY_INDEX_SCREEN = 0;
	protected static final int ACTIVITY_INDEX_PLAY = 1;
	/**
	 * Each create overload sets only its own owner; the touch, scale, scroll and timer code
	 * null-checks both and acts on whichever is present.
	 */
	protected ScreenActivity screenRoot_;
	protected PlayActivity playRoot_;

	/**
	 * The current hide timer; each posted task compares itself with this field, so a cancelled or
	 * replaced timer does nothing when it fires.
	 */
	protected Timer timer_ = null;
	protected Handler handler_ = null;
	/**
	 * Starts true, but both create overloads end by calling hide, which sets it false.
	 */
	private boolean isKeyViewVisible_ = true;
	protected ChangeScreenListener changeScreenListener_ = null;
	protected ActionBar actionBar_ = null;
	protected SplitBar splitBar_;

	//スクロールバー
	protected ScreenControllerSeekBarView seekBarView_;
	/**
	 * IsSeekingWithSeekBar sets this true when the seek bar reports tracking; the boolean overload
	 * sets it back.
	 */
	protected boolean isSeekingWithSeekBar_ = false;
	/**
	 * While true, setHideTimer schedules nothing and the BML event handler leaves the play
	 * screen's action bar and keys alone.
	 */
	protected boolean doRewindAfterPlay_ = false;
	
	//フリックタップ分離用
	private float downX_;
	private float downY_;
	/**
	 * Extremes reached during a drag, reset to the down point on ACTION_DOWN and widened on
	 * unzoomed, non-gesture moves; ACTION_UP compares them with the start and end points to detect
	 * strokes that went out and came back.
	 */
	private float moveMinX_;
	private float moveMaxX_;
	private float moveMinY_;
	private float moveMaxY_;

	//gesture
	protected boolean flagLongTap_ = false;
	/**
	 * Set when the scale detector accepts a pinch; cleared on ACTION_UP, or when a later event's
	 * touch began in a disabled area.
	 */
	private boolean flagScaleTap_ = false;
	/**
	 * Last factor the scale detector reported, passed with the captured centre to updateScale on
	 * each move during a pinch.
	 */
	private float scaleFactor_ = 1.0f;
	/**
	 * Pending single tap in landscape: a second qualifying tap that arrives within 200 ms cancels
	 * it and becomes a double tap.
	 */
	private CountDownTimer tapTimer_ = null;
	/**
	 * Started after a long-tap key fires and hides the color keys 200 ms later; an ACTION_MOVE
	 * with the long tap still flagged cancels it first.
	 */
	private CountDownTimer longtapResetTimer_ = null;
	/**
	 * Both enable flags can only be true when the matching app setting is on, because their
	 * setters force false otherwise.
	 */
	private boolean isFullsegBmlGestureEnabled_ = false;
	private boolean isScaleEnabled_ = false;
	/**
	 * longTapGesture maps 0 to the data key, 1 to blue, 2 to red, 3 to yellow and 4 to green; any
	 * other value sends no key.
	 */
	protected int focusGestureColorKeyIndex_ = 0;

	/**
	 * Read once in init; chooses between the two seek bar layouts.
	 */
	private boolean mIsXlargeController = false;

	
	/**
	 * All three constructors store the context and call init. Touch handling casts the context to
	 * Activity, so it has to be an Activity.
	 */
	public ScreenControllerKeyView(Context context) {
		super(context);
		context_ = context;

		init();
	}
	public ScreenControllerKeyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		context_ = context;

		init();
	}
	public ScreenControllerKeyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		context_ = context;

		init();
	}

	protected void init() {
	    PARAM_WC_WC_RIGHT.gravity = Gravity.RIGHT | Gravity.BOTTOM;
	    PARAM_WC_WC_LEFT.gravity = Gravity.LEFT | Gravity.BOTTOM;
	    
	    mIsXlargeController = Param.isXlarge(context_);
	}

	/**
	 * Order matters: the owner is stored before createKeyView, the detectors need the activity,
	 * and hide runs after the listener is set so the view starts with no hide timer and the key
	 * view marked invisible. Unlike the play overload, this one sets no minimum height.
	 */
	public void create(int width, int height, ActionBar actionBar, final ScreenActivity root) {
		setMinimumWidth(width);

		actionBar_ = actionBar;

		activityIndex_ = ACTIVITY_INDEX_SCREEN;

		// Tolerates a null action bar; the menu-visibility flag then stays false.
		addOnMenuVisibilityListener(actionBar);

		screenRoot_ = root;

		createKeyView(width, height, ACTIVITY_INDEX_SCREEN);

		scaleGestureDetector = new ScaleGestureDetector(root,onScaleGestureListener);
		gestureDetector = new GestureDetector(root,onGestureListener);
		setOnTouchListener(this);

		hide();

		setVolumeControllerEvent();
		setFullsegBmlControllerEvent();
	}

	/**
	 * Also wires up the seek bar from the owner's base layout.
	 */
	public void create(int width, int height, ActionBar actionBar, final PlayActivity root) {
		setMinimumHeight(height);
		setMinimumWidth(width);

		actionBar_ = actionBar;

		activityIndex_ = ACTIVITY_INDEX_PLAY;

		addOnMenuVisibilityListener(actionBar);

		// This return and the one for a missing seek bar background both leave playRoot_, the
		// detectors and the touch listener unset, so the view then handles no touches and
		// subscribes to no events.
		if (root == null || root.baseLayout_ == null) {
			Logger.w("root is null.");
			return;
		}

		seekBarView_ = (ScreenControllerSeekBarView)root.baseLayout_.findViewById(R.id.screen_controll_seekbar);
		if (seekBarView_ != null) {
			seekBarView_.create(this);
			ImageView bg = (ImageView)seekBarView_.findViewById(R.id.seekbar_background);
			if (bg == null) {
				Logger.w("view is null.");
				return;
			}
			
			// Clicking the seek bar background restarts the hide timer, so the controls stay on
			// screen while the user works with them.
			bg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setHideTimer();
				}
			});
		}
		// Runs even without a seek bar; both layout methods return at once when seekBarView_ is
		// null.
		updateSeekBarViewLayout();

		playRoot_ = root;

		createKeyView(width, height, ACTIVITY_INDEX_PLAY);

		scaleGestureDetector = new ScaleGestureDetector(root,onScaleGestureListener);
		gestureDetector = new GestureDetector(root,onGestureListener);
		setOnTouchListener(this);

		hide();

		setVolumeControllerEvent();
		setFullsegBmlControllerEvent();
	}

	/**
	 * The handler field is a single final instance, so destroy can unsubscribe exactly the object
	 * subscribed here; handling runs on the UI thread.
	 */
	private void setVolumeControllerEvent() {
		VolumeControllerEvent event
		= EventAggregator.getEvent(new VolumeControllerEvent[0]);
		event.subscribe(VolumeControllerEventHandler, EventBase.ThreadOption.UI_THREAD);
	}

	private void setFullsegBmlControllerEvent() {
		// destroy repeats this same test to decide whether to unsubscribe the BML handler.
		if ( AppGeneralSetting.getInstance().getEnableFullsegBml() && !Param.isSupportedImmersiveMode()) {
			FullsegBmlControllerEvent eventBml
			= EventAggregator.getEvent(new FullsegBmlControllerEvent[0]);
			eventBml.subscribe(FullsegBmlControllerEventHandler, EventBase.ThreadOption.UI_THREAD);
		}
	}

	/**
	 * Reverses create: unsubscribes both handlers, detaches the menu listener, and cancels the
	 * hide, tap and long-tap reset timers so no delayed callback runs later.
	 */
	public void destroy() {
		VolumeControllerEvent event
		= EventAggregator.getEvent(new VolumeControllerEvent[0]);
		event.unsubscribe(VolumeControllerEventHandler);

		if ( AppGeneralSetting.getInstance().getEnableFullsegBml() && !Param.isSupportedImmersiveMode()) {
			FullsegBmlControllerEvent eventBml
			= EventAggregator.getEvent(new FullsegBmlControllerEvent[0]);
			eventBml.unsubscribe(FullsegBmlControllerEventHandler);
		}

		removeOnMenuVisibilityListener(actionBar_);

		cancelHideTimer();

		if (tapTimer_ != null) {
			tapTimer_.cancel();
			tapTimer_ = null;
		}

		if (longtapResetTimer_ != null) {
			longtapResetTimer_.cancel();
			longtapResetTimer_ = null;
		}
	}

	public void setSplitBar(SplitBar splitBar) {
		splitBar_ = splitBar;
	}

	/**
	 * Hook for subclasses; index is ACTIVITY_INDEX_SCREEN or ACTIVITY_INDEX_PLAY, matching the
	 * create overload used.
	 */
	public void createKeyView(int width, int height, int index) {
		// 継承先でoverrideし、ボタンを表示・イベント追加等する
	}

	public void createChannelListInfo() {
		// 継承先でoverrideし、ボタンを表示・イベント追加等する
	}


	/**
	 * リサイズ時用
	 */
	public void resetKeyView(int width, int height) {
		// 従属先でoverideし、リサイズ時の処理を追加する
	}

	/**
	 * Both detectors see each accepted event first, then the event is classified by action.
	 * ACTION_DOWN records the start, ACTION_MOVE drives long-tap key focus, pinch scaling, zoomed
	 * scrolling or bounding-box tracking, and ACTION_UP decides between key firing, tap, double
	 * tap, flick and BML navigation.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Any event after the down is dropped if the touch began in a disabled area: open color
		// keys are hidden, the pinch flag is cleared, and false is returned so the event is not
		// consumed.
		if(event.getAction() != MotionEvent.ACTION_DOWN) {
			if (Param.isDisableArea((Activity) context_, downX_, downY_)) {
				if (flagLongTap_) {
					hideGestureColorKeyView();
				}
				flagScaleTap_ = false;
				return false;
			}
		}
		// The detectors run before classification so onLongPress and onScaleBegin can set the
		// flags that this same call reads below.
		if (scaleGestureDetector != null) {
			scaleGestureDetector.onTouchEvent(event);
		}
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(event);
		}

		final View tgtView = view;
		// Thresholds converted from dp to px: 20 dp is the sideways bulge that marks an
		// out-and-back flick, 80 dp the tap and flick radius, and 84 dp × 1.5 = 126 dp the radius
		// that cancels long-tap key selection.
		int flickDistance = (int) DisplayHelper.toPx(context_, 20);
		int flickDistanceU = (int) DisplayHelper.toPx(context_, 80);
		int distance = (int) DisplayHelper.toPx(context_, 84);
		switch(event.getAction()) {
		// Starts a new gesture: the bounding box collapses to the down point.
		case MotionEvent.ACTION_DOWN:
			Logger.i("ScreenControllerKeyView#onTouch : MotionEvent ActionDown");
			downX_ = event.getX();
			downY_ = event.getY();
			moveMinX_ = downX_;
			moveMaxX_ = downX_;
			moveMinY_ = downY_;
			moveMaxY_ = downY_;
			break;
		case MotionEvent.ACTION_UP:
			Logger.i("ScreenControllerKeyView#onTouch : MotionEvent ActionUp");

			final float x = event.getX();
			final float y = event.getY();

			// Priority on release: a flagged long tap fires its key, then a finished pinch only
			// resets its state, and only otherwise is the stroke classified.
			if (flagLongTap_) {
				longTapGesture();
			} else if (flagScaleTap_) {
				centerX_ = -1;
				centerY_ = -1;
				flagScaleTap_ = false;
			} else {
				// While zoomed, an ongoing scroll gets its final offset with the flag false, and a
				// tap counts only within half the radius, 40 dp.
				if (isScaled()) {
					//世界地図モード時
					if (ScaleManager.getInstance().isScrolling()) {
						//ScaleShift用
						float afterX = x - downX_;
						float afterY = y - downY_;

						if (screenRoot_ != null) {
							screenRoot_.scroll(afterX, afterY, false);
						}
						if (playRoot_ != null) {
							playRoot_.scroll(afterX, afterY, false);
						}

					} else  if (Math.abs(y-downY_)<=flickDistanceU/2 && Math.abs(x-downX_)<=flickDistanceU/2)  {
						// A pending tapTimer_ means a tap landed less than 200 ms ago, so this one
						// completes a double tap.
						if (tapTimer_ != null) {
							tapTimer_.cancel();
							tapTimer_ = null;
							doubleTap(x, y);
						} else if (Param.isLandscape(context_)) {
							// Fires onFinish once after 200 ms; the single tap is delayed so that
							// a second tap can still turn it into a double tap.
							tapTimer_ = new CountDownTimer(200, 200) {
								@Override
								public void onTick(long millisUntilFinished){
									// ループのたびに呼ばれる（今回は使わない）
								}
								@Override
								public void onFinish(){
									screenTap(tgtView);
									tapTimer_ = null;
								}
							}.start();
						} else {
							// In portrait the tap is handled at once; doubleTap does nothing in
							// portrait anyway.
							screenTap(tgtView);
						}
					}

				} else if (Math.abs(y - downY_) <= flickDistanceU && Math.abs(x - downX_) <= flickDistanceU) {
					// The end lies within 80 dp of the start. If the box still exceeds 80 dp on
					// both axes, the finger went out and came back, which counts as enter. Example
					// at 1 px per dp: down (100,100), drag to (250,250), up at (110,105) gives a
					// 150 × 150 box, so flickFullsegBmlEnter runs.
					if (moveMaxX_ - moveMinX_ > flickDistanceU && moveMaxY_ - moveMinY_ > flickDistanceU) {
						flickFullsegBmlEnter();
					} else if (tapTimer_ != null) {
						tapTimer_.cancel();
						tapTimer_ = null;
						doubleTap(x, y);
					} else if (Param.isLandscape(context_)) {
						tapTimer_ = new CountDownTimer(200, 200) {
							@Override
							public void onTick(long millisUntilFinished){
								// ループのたびに呼ばれる（今回は使わない）
							}
							@Override
							public void onFinish(){
								screenTap(tgtView);
								tapTimer_ = null;
							}
						}.start();
					} else {
						screenTap(tgtView);
					}
					break;
				} else if (Math.abs(x - downX_) < Math.abs(y - downY_)) {
					// Mostly vertical stroke. If the furthest x passed both the end and the start
					// by over 20 dp, the stroke bulged right; likewise to the left; otherwise only
					// a diagonal angle counts.
					if(moveMaxX_ > (x + flickDistance) && moveMaxX_ > (downX_ + flickDistance)) {
						flickFullsegBmlRight();
					} else if (moveMinX_ < (x - flickDistance) && moveMinX_ < (downX_ - flickDistance)) {
						flickFullsegBmlLeft();
					} else {
						// Degrees in screen coordinates, where y grows downward, so -150 to -120
						// is up-left and 30 to 60 is down-right; both mean back.
						double angle = Math.atan2((y - downY_), (x - downX_))  * 180.0 / Math.PI;
						if((angle >= -150 && angle <= -120) || (angle >= 30. && angle <= 60.)) {
							flickFullsegBmlBack();
						}
					}
					break;
				} else {
					// Mostly horizontal stroke. A bulge of over 20 dp below both ends selects
					// down, one above both ends selects up, and otherwise the angle picks the
					// flick.
					if (moveMaxY_ > (y + flickDistance) && moveMaxY_ > (downY_ + flickDistance)) {
						flickFullsegBmldown();
					} else if(moveMinY_ < (y - flickDistance) && moveMinY_ < (downY_ - flickDistance)) {
						flickFullsegBmlUp();
					} else {
						double angle = Math.atan2((y - downY_), (x - downX_))  * 180.0 / Math.PI;
						// Example: dx = 200 and dy = -30 gives about -8.5°, inside ±25°, so
						// screenRightFlick runs; an angle of 155° or more, or -155° or less, is a
						// left flick.
						if ((angle >= -25) && (angle <= 25)) {
							// フリックイベントを上位クラスに通知
							screenRightFlick();
						} else if ((angle <= -155) || (angle >= 155)) {
							// フリックイベントを上位クラスに通知
							screenLeftFlick();
						} else if((angle >= -150 && angle <= -120) || (angle >= 30. && angle <= 60.)) {
							flickFullsegBmlBack();
						}
						break;
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A move keeps the key view open by cancelling the pending reset, then picks the key
			// under the finger.
			if (flagLongTap_) {
				if (longtapResetTimer_ != null) {
					longtapResetTimer_.cancel();
					longtapResetTimer_ = null;
				}

				// The keys sit at distance size around the start point: blue to the left, yellow
				// to the right, data below, and red and green up-left and up-right at (±size/2,
				// -height). Here height = size·√3/2; for 68 px, integer 68·68·3/4 = 3468 gives
				// about 58.9.
				int size = (int) DisplayHelper.toPx(context_, 68);
				double height = Math.sqrt(size*size*3/4);
				int keyWidth = (int) DisplayHelper.toPx(context_, 51);
				// Beyond 126 dp on either axis the selection resets with false. Each key allows
				// keyWidth/2 (25 at 1 px per dp) of slack: a move of 60 px left with |dy| < 25
				// passes 68 - 25 = 43, so blue is focused.
				if ( Math.abs(event.getY() - downY_ ) > distance * 1.5   || Math.abs(event.getX() - downX_) > distance * 1.5) {
					resetGestureColorKeyView(false);
				} else if (downX_ - event.getX() > size - keyWidth / 2 && Math.abs(event.getY() - downY_) < keyWidth/2) {
					// 色キー選択 (青)
					focusGestureBlueKey();
				} else if (event.getX() - downX_ > size - keyWidth / 2 && Math.abs(event.getY() - downY_) < keyWidth/2) {
					// 色キー選択 (黄)
					focusGestureYellowKey();
				} else if (event.getY() - downY_ > size - keyWidth / 2 && Math.abs(event.getX() - downX_) < keyWidth/2) {
					// データキー選択
					focusGestureDataKey();
				} else if (downX_ - event.getX() > size/2 - keyWidth / 2 && downY_ - event.getY() > height - keyWidth / 2) {
					// 色キー選択 (赤)
					focusGestureRedKey();
				} else if (event.getX() - downX_ > size/2 - keyWidth / 2 && downY_ - event.getY() > height - keyWidth / 2) {
					// 色キー選択 (緑)
					focusGestureGreenKey();
				} else {
					// Inside the ring but on no key.
					resetGestureColorKeyView(true);
				}
				break;

			} else if (flagScaleTap_) {
				// The pinch centre is taken once, from the first two-pointer move, and scaling
				// starts only after that.
				if (event.getPointerCount() == 2 && centerX_ == -1) {
					centerX_ = (event.getX(1) + event.getX(0)) / 2;
					centerY_ = (event.getY(1) + event.getY(0)) / 2;
				}

				if (screenRoot_ != null && centerX_ != -1) {
					screenRoot_.updateScale(scaleFactor_, centerX_, centerY_);
				}
				if (playRoot_ != null && centerX_ != -1) {
					playRoot_.updateScale(scaleFactor_, centerX_, centerY_);
				}

			} else if  (isScaled()) {
				// Zoomed, not pinching: once the drag passes 80 dp on either axis, scroll live by
				// the offset from the down point, with the flag true.
				if(Math.abs(event.getY() - downY_) > flickDistanceU || Math.abs(event.getX() - downX_) > flickDistanceU) {
					//ScaleShift用
					float ev = event.getX() - downX_;
					float ey = event.getY() - downY_;

					if (screenRoot_ != null) {
						screenRoot_.scroll(ev, ey, true);
					}
					if (playRoot_ != null) {
						playRoot_.scroll(ev, ey, true);
					}
				}
				break;
			} else {
				// Only plain, unzoomed drags widen the box that ACTION_UP uses to classify flicks.
				if (moveMaxX_ < event.getX()) {
					moveMaxX_ = event.getX();
				}
				if (moveMinX_ > event.getX()) {
					moveMinX_ = event.getX();
				}
				if (moveMaxY_ < event.getY()) {
					moveMaxY_ = event.getY();
				}
				if (moveMinY_ > event.getY()) {
					moveMinY_ = event.getY();
				}
			}
			break;

		default:
			break;
		}

		// Consuming every accepted event, the down included, keeps the rest of the gesture coming
		// to this view.
		return true;
	}

	public boolean isKeyViewVisible() {
		Logger.v("isKeyViewVisible_ :" + isKeyViewVisible_);
		return isKeyViewVisible_;
	}
	public void setKeyViewVisible(boolean isVisible) {
		isKeyViewVisible_ = isVisible;
	}

    /**
     * 画面で右から左へのフリックイベント
     */
	public void screenLeftFlick() {
		// A leftward flick moves to the next channel and a rightward one to the previous; both end
		// in subclass hooks.
		selectNextChannel();
	}

    /**
     * 画面で左から右へのフリックイベント
     */
	public void screenRightFlick() {
		selectProvChannel();
	}

    /**
     * 画面で下から上へのフリックイベント
     */
    public void screenUpFlick() {
    }

    /**
     * 画面で上から下へのフリックイベント
     */
	public void screenDownFlick() {
	}

	/**
	 * Hook for a single tap, run 200 ms late in landscape and at once in portrait.
	 */
	public void screenTap(View tgtView) {
	}
	
	public void flickFullsegBmldown() {
		// 継承先でoverrideし、処理を追加する
	}
    
    public void flickFullsegBmlUp() {
		// 継承先でoverrideし、処理を追加する
    }

    public void flickFullsegBmlLeft() {
    }
    
    public void flickFullsegBmlRight() {
    }
    
    public void flickFullsegBmlEnter() {
    }

    public void flickFullsegBmlBack() {
    }
    
    /**
     * The key view is marked visible only if CustomUtility allows it, but the 8-second hide timer
     * and the seek bar are set either way.
     */
    public void showSelectChannel() {
		Logger.i("showSelectChannel");
		if (CustomUtility.isShowSelectChannel()) {
			setKeyViewVisible(true);
		}
		setHideTimerSelectChannel();
		setSeekBarVisible(true);
    }

    /**
     * In landscape gesture mode without immersive support, no hide timer is started for either
     * owner; in any other case the 5-second timer starts, including when no owner is set.
     */
    public void show() {
    	Logger.v("show");

    	setKeyViewVisible(true);
		if (screenRoot_ != null && AppGeneralSetting.getInstance().getEnableGestureMode() && !Param.isSupportedImmersiveMode() && Param.isLandscape(context_)) {
			// なにもしない
		} else if (playRoot_ != null && AppGeneralSetting.getInstance().getEnableGestureMode() && !Param.isSupportedImmersiveMode() && Param.isLandscape(context_)) {
			// なにもしない
		} else {
			setHideTimer();
		}
		setSeekBarVisible(true);
    }
    
    /**
     * Cancels the hide timer first, so a pending timer cannot act after the view is hidden.
     */
    public void hide() {
		Logger.i("hide");

    	cancelHideTimer();
    	setKeyViewVisible(false);
    	setSeekBarVisible(false);
    }

	public void hideGestureColorKeyView() {
		// 継承先でoverrideし、処理を追加する
	}

	public void hideOsdVolumeControl() {
	}

	public void updateAntennaIcon(AntennaType antennaType) {
	}

	public void updateChannelListKeyStateInfo() {
	}

	protected void showGestureColorKeyView(float x, float y) {
		// 継承先でoverrideし、処理を追加する
	}

	protected void resetGestureColorKeyView(boolean flag) {
		// 継承先でoverrideし、処理を追加する
	}

	protected void focusGestureDataKey() {
		// 継承先でoverrideし、処理を追加する
	}

	protected void focusGestureBlueKey() {
		// 継承先でoverrideし、処理を追加する
	}

	protected void focusGestureRedKey() {
		// 継承先でoverrideし、処理を追加する
	}

	protected void focusGestureYellowKey() {
		// 継承先でoverrideし、処理を追加する
	}

	protected void focusGestureGreenKey() {
		// 継承先でoverrideし、処理を追加する
	}

	public void updateChannelListInfo() {
		// 継承先でoverrideし、処理を追加する
	}

	public void selectNextChannel() {
		// 継承先でoverrideし、処理を追加する
	}

	public void selectProvChannel() {
		// 継承先でoverrideし、処理を追加する
	}

	public void selectRemoconChannel(int ch) {
		// 継承先でoverrideし、処理を追加する
	}

	public void switchChannelListInfo() {
		// 継承先でoverrideし、処理を追加する
	}

	/**
	 * Runs only with the scale setting on, scaling enabled and landscape orientation. It toggles
	 * zoom: a zoomed view is reset, otherwise the guide dialog is shown and both owners zoom in
	 * around the tap point.
	 */
	private void doubleTap(float x, float y) {
		if ( !AppGeneralSetting.getInstance().getEnableScale()) {
			return;
		}
		if (!getScaleEnabled()) {
			return;
		}
		//画面が縦のとき
		if ( !Param.isLandscape(context_)) {
			return;
		}

		//世界地図モード解除
		if (isScaled()) {
			if (screenRoot_ != null) {
				screenRoot_.resetScale(true);
			}
			if (playRoot_ != null) {
				playRoot_.resetScale(true);
			}
		} else {
			//世界地図モード初回時のガイド
			CustomUtility.showZoom2GuideDialog((Activity) context_);

			//世界地図モード
			if (screenRoot_ != null) {
				screenRoot_.setScaleDouble(x, y);
			}
			if (playRoot_ != null) {
				playRoot_.setScaleDouble(x, y);
			}
		}
	}


	/**
	 * Clearing timer_ also makes a task already posted to the handler return, because its captured
	 * timer no longer matches.
	 */
	public void cancelHideTimer() {
		Logger.i("cancelHideTimer");

		if (timer_ != null) {
			timer_.cancel();
			timer_ = null;
			handler_ = null;
		}
	}

	/**
	 * Tracked by the listener below; while true under immersive mode, neither hide timer is
	 * started.
	 */
	private boolean mIsMenuVisible = false;
	private void addOnMenuVisibilityListener(ActionBar actionBar) {
		if (actionBar == null) {
			Logger.v("actionBar == null");
			return;
		}
		actionBar.addOnMenuVisibilityListener(mOnMenuVisibilityListener);
	}
	private void removeOnMenuVisibilityListener(ActionBar actionBar) {
		if (actionBar == null) {
			Logger.v("actionBar == null");
			return;
		}
		actionBar.removeOnMenuVisibilityListener(mOnMenuVisibilityListener);
	}
	/**
	 * A final field, so the same listener object is added in create and removed in destroy.
	 */
	private final ActionBar.OnMenuVisibilityListener mOnMenuVisibilityListener = new ActionBar.OnMenuVisibilityListener() {
		@Override
		public void onMenuVisibilityChanged(boolean isVisible) {
			mIsMenuVisible = isVisible;
		}
	};

	/**
	 * Replaces any running hide timer. During fast-forward, rewind or doRewindAfterPlay_ nothing
	 * is scheduled, so the controls stay up; with an open menu under immersive mode it also
	 * returns without a timer.
	 */
	public void setHideTimer() {
		Logger.i("setHideTimer");
		if(timer_ != null) {
			cancelHideTimer();
		}

		if (State.isFf() || State.isRew() || doRewindAfterPlay_) {
			Logger.v("State.isFF||State.isRew = true");
		} else if (Param.isSupportedImmersiveMode() &&  mIsMenuVisible) {
			Logger.v("isMenuVisible=" + mIsMenuVisible);
			return;
		} else {
			//timer表示
			timer_ = new Timer(true);
			// new Handler() binds to the calling thread's looper, so the hide work posted after
			// 5000 ms runs back on that thread, not on the Timer's daemon thread.
			handler_ = new Handler();
			final Timer timer = timer_;
			final Handler handler = handler_;
			timer_.schedule( new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// A stale timer, cancelled or replaced after this task was posted,
							// does nothing.
							if (timer_ != timer) {
								return;
							}
							Logger.i("setHideTimer run");
							// In portrait the controls hide and the split bar leaves its half
							// position; in landscape the screen listener gets 1, and then the
							// navigation bar is hidden unless gesture mode without immersive
							// support keeps the BML controls showing.
							if ( !Param.isLandscape(context_)) {
								hide();
								if (splitBar_ == null) {
									Logger.w("splitBar_ is null.");
									return;
								}
								splitBar_.setHarfPosition(false);
							} else {
								Logger.v("setHideTimer");
								if (changeScreenListener_ == null) {
									Logger.w("changeScreenListener_ is null.");
									return;
								}

								changeScreenListener_.onChangeScreenListener(1);

								// The playback state picks whose base layout's system UI
								// visibility is changed.
								if (State.isPlay()) {
									Logger.v("isPlay");
									if (playRoot_ == null || playRoot_.baseLayout_ == null) {
										Logger.w("isPlay null");
										return;
									}
									if (AppGeneralSetting.getInstance().getEnableGestureMode() && !Param.isSupportedImmersiveMode()) {
										Logger.d("fullseg bml control view is visible");
										return;
									}
									int mSystemUiVisibility = playRoot_.baseLayout_.getSystemUiVisibility();
									RootLayout.changeSystemUiVisibility(playRoot_.baseLayout_, Param.getHideNavigationViewMode( Param.isLandscape(playRoot_), mSystemUiVisibility ) );
								} else {
									Logger.v("screenRoot");
									if (screenRoot_ == null || screenRoot_.baseLayout_ == null) {
										Logger.w("screenRoot null");
										return;
									}
									if (AppGeneralSetting.getInstance().getEnableGestureMode() && !Param.isSupportedImmersiveMode()) {
										Logger.d("fullseg bml control view is visible");
										return;
									}
									int mSystemUiVisibility = screenRoot_.baseLayout_.getSystemUiVisibility();
									RootLayout.changeSystemUiVisibility(screenRoot_.baseLayout_, Param.getHideNavigationViewMode( Param.isLandscape(screenRoot_), mSystemUiVisibility ) );
								}
							}
						}
					});
				}
			}, CONTROLLER_KEY_SHOW_DURATION);
		}
	}


	/**
	 * Same pattern as setHideTimer, but with an 8000 ms delay and no fast-forward or rewind
	 * exception, and in landscape it only notifies the screen listener.
	 */
	public void setHideTimerSelectChannel() {
		if(timer_ != null) {
			cancelHideTimer();
		}

		//timer表示
		if (Param.isSupportedImmersiveMode() && mIsMenuVisible) {
			Logger.v("isMenuVisible=" + mIsMenuVisible);
			return;
		} else {
			timer_ = new Timer(true);
			handler_ = new Handler();
			final Timer timer = timer_;
			final Handler handler = handler_;
			timer_.schedule( new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (timer_ != timer) {
								return;
							}
							Logger.i("setHideTimerSelectChannel");
							if ( !Param.isLandscape(context_)) {
								hide();
								if (splitBar_ == null) {
									Logger.w("splitBar_ is null.");
									return;
								}
								splitBar_.setHarfPosition(false);
							} else {
								Logger.v("setHideTimerSelectChannel");
								if (changeScreenListener_ == null) {
									Logger.w("changeScreenListener_ is null.");
									return;
								}

								changeScreenListener_.onChangeScreenListener(1);
							}
						}
					});
				}
			}, CONTROLLER_KEY_SHOW_SELECT_CHANNEL);
		}
	}

	//スクロールバー
	protected void setSeekBarVisible(boolean isVisible) {
		// A missing seek bar makes this a no-op. INVISIBLE rather than GONE keeps its layout
		// space.
		if (seekBarView_ == null) {
			return;
		}

		Logger.v("setSeekBarVisible :" + isVisible);

		if(isVisible == true){
			seekBarView_.setVisibility(View.VISIBLE);
		}else{
			seekBarView_.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The screen class read in init decides which layout is used.
	 */
	protected void updateSeekBarViewLayout() {
		if (isXLargeController()) {
			updateSeekBarViewLayoutForXLarge();
		} else {
			updateSeekBarViewLayoutForDefault();
		}
	}

	/**
	 * In landscape the bar spans the screen width less the navigation bar width, starts 50 px
	 * below three quarters of the screen height, and is a quarter of it tall: for a height of
	 * 1080, y = 810 + 50 = 860 and the height is 270.
	 */
	private void updateSeekBarViewLayoutForDefault() {
		Logger.v("updateSeekBarViewLayout");
		if (seekBarView_ == null) {
			return;
		}
		ImageView bg = (ImageView)seekBarView_.findViewById(R.id.seekbar_background);
		if (bg == null) {
			Logger.w("view is null.");
			return;
		}
		int navWidth = AppGeneralSetting.getInstance().getNavigationBarWidth();
		if (Param.isLandscape(context_)) {
			int shiftX = (int)DisplayHelper.toPx(context_, navWidth);
			// A real width greater than height·16/9 plus the bar width means the bar takes no
			// room, so no shift is applied. For a height of 1080, the limit is 1920 plus shiftX.
			if (Param.getWindowRealWidth(context_) > (Param.getWindowRealHeight(context_)*16/9 + shiftX)) {
				// ナビゲーションバーがつぶれているとき
				Logger.d("The width is too long, then navigationBarWidth = 0");
				shiftX = 0;
			}
			seekBarView_.setX(Param.getShiftingRightInLandscapeScreen());
			
			float splitLine = 50;
			float shiftY = (Param.getScreenHeight(context_)*3/4) + splitLine;
			Logger.v("y :" + shiftY);
			seekBarView_.setY(shiftY);

			FrameLayout.LayoutParams p =
					new FrameLayout.LayoutParams(Param.getScreenWidth(context_) - shiftX, Param.getScreenHeight(context_)/4);
			seekBarView_.setLayoutParams(p);
			bg.setImageResource(R.drawable.bg_seekbar_landscape);
		} else {
			// In portrait the top edge goes at Param.getScreenHeight, full width, with the height
			// from Param.getJimakuHeight.
			seekBarView_.setY(Param.getScreenHeight(context_));

			FrameLayout.LayoutParams p =
					new FrameLayout.LayoutParams(Param.getScreenWidth(context_), Param.getJimakuHeight(context_));
			seekBarView_.setLayoutParams(p);
			seekBarView_.setX(0);
			bg.setImageResource(R.drawable.bg_subtitle_pl);
		}
	}

	/**
	 * Large-screen variant. In landscape the height and y come from the helper methods below so
	 * that the bar's bottom meets the landscape view bottom, and the inner seek bar gets 10 dp
	 * side margins and a 13 dp top margin. In portrait the bar is half the screen height with 10
	 * dp side margins. No x position is set here.
	 */
	private void updateSeekBarViewLayoutForXLarge() {
		Logger.v("updateSeekBarViewLayoutForXLarge");
		if (seekBarView_ == null) {
			return;
		}
		ImageView bg = (ImageView)seekBarView_.findViewById(R.id.seekbar_background);
		if (bg == null) {
			Logger.w("view is null.");
			return;
		}
		int navWidth = AppGeneralSetting.getInstance().getNavigationBarWidth();
		if (Param.isLandscape(context_)) {
			int shiftX = (int)DisplayHelper.toPx(context_, navWidth);
			// Same rule as in the default layout: if the real width exceeds the 16:9 width plus
			// the bar, no shift is applied.
			if (Param.getWindowRealWidth(context_) > (Param.getWindowRealHeight(context_)*16/9 + shiftX)) {
				// ナビゲーションバーがつぶれているとき
				Logger.d("The width is too long, then navigationBarWidth = 0");
				shiftX = 0;
			}

			int height = getLandscapeSeekBarViewHeight(context_);
			float shiftY = getLandscapeSeekBarViewY(context_);
			Logger.v("y :" + shiftY);
			seekBarView_.setY(shiftY);

			FrameLayout.LayoutParams p =
					new FrameLayout.LayoutParams(Param.getScreenWidth(context_) - shiftX, height);
			seekBarView_.setLayoutParams(p);
			bg.setImageResource(R.drawable.bg_seekbar_landscape);

			//SeekBar位置調整
			View sbarV = seekBarView_.findViewById(R.id.seekbar);
			if (sbarV != null) {
				ViewGroup.LayoutParams sbarVParams = sbarV.getLayoutParams();
				// Margins are changed only when the seek bar's params support them.
				if (sbarVParams instanceof ViewGroup.MarginLayoutParams) {
					int y = (int)DisplayHelper.toPx(context_, 13);
					int x = (int)DisplayHelper.toPx(context_, 10);
					((ViewGroup.MarginLayoutParams)sbarVParams).setMargins(x, y, x, 0);
					sbarV.setLayoutParams(sbarVParams);
				}
			}
		} else {
			seekBarView_.setY(Param.getScreenHeight(context_));

			FrameLayout.LayoutParams p =
					new FrameLayout.LayoutParams(Param.getScreenWidth(context_), Param.getScreenHeight(context_)/2);
			seekBarView_.setLayoutParams(p);
			bg.setImageResource(R.drawable.bg_subtitle_pl);

			//SeekBar位置調整
			View sbarV = seekBarView_.findViewById(R.id.seekbar);
			if (sbarV != null) {
				ViewGroup.LayoutParams sbarVParams = sbarV.getLayoutParams();
				if (sbarVParams instanceof ViewGroup.MarginLayoutParams) {
					int x = (int)DisplayHelper.toPx(context_, 10);
					((ViewGroup.MarginLayoutParams)sbarVParams).setMargins(x, 0, x, 0);
					sbarV.setLayoutParams(sbarVParams);
				}
			}
		}
	}

	// SeekBar のY座標(左上)
	public int getLandscapeSeekBarViewY(final Context context) {
		// y = bottom - height + 1 puts the last row exactly on y_bottom: a bottom of 1079 and a
		// height of 200 give 880, covering rows 880 to 1079.
		int height = getLandscapeSeekBarViewHeight(context);
		int y_bottom = Param.getLandscapeViewBottom(context);

		int view_y = y_bottom - height + 1;
		return view_y;
	}
	
	// SeekBar の高さ
	public int getLandscapeSeekBarViewHeight(final Context context) {
	    
	    // The height is worked out in dp and converted to px at the end: with a ten-key height of
	    // 120, a navigation bar height of 48 in immersive mode and 2 px per dp, the result is (120
	    // - 48) · 2 = 144 px.
	    int dremote_height = 0;
	    
	    if(Param.isSupportedImmersiveMode()) {
	        // 全画面の場合、ナビゲーションバーの領域にスクロールバーと重なる
	        dremote_height = Param.getDRemoteTenkeyHeight(context) - AppGeneralSetting.getInstance().getNavigationBarHeight();
	    } else {
	        dremote_height = Param.getDRemoteTenkeyHeight(context);
	    }

		int height = (int)DisplayHelper.toPx(context, dremote_height);

		Logger.d("SeekBarViewHeight:" + height);
		
        return height;
	}
	
	/**
	 * pd must be non-null. The maximum is the program duration in milliseconds, so playTime has to
	 * be in milliseconds too.
	 */
	public void updateSeekBar(LTSdProgramData pd, final int playTime) {
		Logger.v("updateSeekBar");

		if (seekBarView_ == null) {
			return;
		}

		Logger.i(">> play time : " + playTime);
		
		int progmaxmax = (int)pd.getDurationMsec();
		seekBarView_.setSeekBarMax(progmaxmax);
		int progmax = playTime;
		seekBarView_.setSeekBarProgress(progmax);
	}

	public void updateSeekBarProgress(final int prog) {
		Logger.v("updateSeekBarProgress");

		if (seekBarView_ == null) {
			return;
		}

		// Once playback is finished or stopping, the bar is moved to its end instead of to the
		// given value.
		if (State.getState() != State.FINISHED_PLAY &&
				State.getState() != State.STARTING_STOP) {
			seekBarView_.setSeekBarProgress(prog);
		} else {
			seekBarView_.letSeekBarEnd();
		}
	}

	public void setChangeScreenListener(ChangeScreenListener listener) {
		changeScreenListener_ = listener;
	}
	
	public ChangeScreenListener getChangeScreenListener() {
		return changeScreenListener_;
	}

	protected static double pow2(double x) {
		return Math.pow(x, 2.0);
	}

	public void setIsManipulatable(boolean isEnabled) {
		if (seekBarView_ == null) {
			Logger.w("seekBarView_ is null.");
			return;
		}
		seekBarView_.setIsManipulatable(isEnabled);
	}

	/**
	 * Needs a seek bar, which only the play create sets; unlike the other seek bar methods, there
	 * is no null check here.
	 */
	public boolean IsSeekingWithSeekBar() {
		if (seekBarView_.IsTracking()) {
			isSeekingWithSeekBar_ = true;
		}
		return isSeekingWithSeekBar_;
	}

	/**
	 * Sets the latch directly; passing false clears it after a seek ends.
	 */
	public void IsSeekingWithSeekBar(boolean isSeekingWithSeekBar) {
		this.isSeekingWithSeekBar_ = isSeekingWithSeekBar;
	}

	private final ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureListener =
      	  new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			// Returning false rejects the pinch, so no onScale calls follow. It is refused when
			// scaling is off or disabled, in portrait, during a long tap, or while a zoomed view
			// is scrolling; otherwise flagScaleTap_ marks the pinch for onTouch.
			@Override
            public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
				if ( !AppGeneralSetting.getInstance().getEnableScale()) {
					return false;
				}

				if (!getScaleEnabled()) {
					return false;
				}
				if ( !Param.isLandscape(context_)) {
					return false;
				}
				if (flagLongTap_) {
					return false;
				}
				if (ScaleManager.getInstance().isScrolling()) {
					return false;
				}
				flagScaleTap_ = true;

				return super.onScaleBegin(scaleGestureDetector);
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
				// getScaleFactor is the ratio since the previous scale event, so scaleFactor_
				// holds the latest step, not the total zoom.
				scaleFactor_ = scaleGestureDetector.getScaleFactor();
			}

			@Override
			public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
				scaleFactor_ = scaleGestureDetector.getScaleFactor();
				return true;
			}
	};

	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleGestureDetector;

	private final GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		// Opens the color keys only under all of these: gestures enabled, landscape, not one-seg
		// for the screen owner, a nonzero segment type for the play owner, not zoomed or pinching,
		// and a start point outside the disabled area. The keys are centred on the down point.
		@Override
		public void onLongPress(MotionEvent e) {
			Logger.i(">> long tap");
			if ( !getFullsegBmlGestureEnabled()) {
				return;
			}
			//画面が縦のとき
			if ( !Param.isLandscape(context_)) {
				return;
			}
			if (screenRoot_ != null && State.getSegmentState() == State.ONESEG) {
				return;
			}
			if (playRoot_ != null && LTPlayActivity.getmSegmentType() == 0) {
				return;
			}
			//世界地図モード時
			if (isScaled() || flagScaleTap_) {
				return;
			}

			if (Param.isDisableArea((Activity)context_, downX_, downY_)) {
				return;
			}

			flagLongTap_ = true;

			showGestureColorKeyView(downX_, downY_);
		}
	};

	public boolean getFullsegBmlGestureEnabled() {
	    return this.isFullsegBmlGestureEnabled_;
	}
	/**
	 * Forced false while gesture mode is off; the getter does not recheck the setting, so a later
	 * settings change needs another call here.
	 */
	public void setFullsegBmlGestureEnabled(boolean bml) {
		if ( !AppGeneralSetting.getInstance().getEnableGestureMode()) {
			this.isFullsegBmlGestureEnabled_ = false;
		} else {
			this.isFullsegBmlGestureEnabled_ = bml;
		}
	}
	/**
	 * Forced false while scaling is off in settings; doubleTap and onScaleBegin also check the
	 * setting themselves.
	 */
	public void setScaleEnabled(boolean scale) {
		if ( !AppGeneralSetting.getInstance().getEnableScale()) {
			this.isScaleEnabled_ = false;
		} else {
			this.isScaleEnabled_ = scale;
		}
	}
	public boolean getScaleEnabled() {
		return this.isScaleEnabled_;
	}

	/**
	 * Runs on ACTION_UP during a long tap. It needs an Activity context, fires the focused key,
	 * and then hides the keys after 200 ms.
	 */
	protected void longTapGesture() {
		if (context_ == null) {
			Logger.v("context_ == null");
			return;
		} else if (!(context_ instanceof Activity)) {
			Logger.v("!(context_ instanceof Activity)");
			return;
		}
		Activity act = (Activity)context_;

		if (focusGestureColorKeyIndex_ == 0) {
			longTapGestureDataKey(act);
		} else if (focusGestureColorKeyIndex_ == 4) {
			longTapGestureGreenKey(act);
		} else if (focusGestureColorKeyIndex_ == 1) {
			longTapGestureBlueKey(act);
		} else if (focusGestureColorKeyIndex_ == 3) {
			longTapGestureYellowKey(act);
		} else if (focusGestureColorKeyIndex_ == 2) {
			longTapGestureRedKey(act);
		}

		// ACTION_MOVE cancels this reset while the long tap is still flagged, so the keys only
		// close when no more movement follows.
		longtapResetTimer_ = new CountDownTimer(200, 200) {
			@Override
			public void onTick(long millisUntilFinished){
				// ループのたびに呼ばれる（今回は使わない）
			}
			@Override
			public void onFinish(){
				hideGestureColorKeyView();
				longtapResetTimer_ = null;
			}
		}.start();
	}

	/**
	 * Inside LTPlayActivity with content type 1, a toast is shown and no key is sent; otherwise
	 * the first-tap guide may appear, and then the data key is pressed.
	 */
	public static void longTapGestureDataKey(Activity act) {
		Logger.i(">> long tap data");
		if (act instanceof LTPlayActivity) {
			if (LTPlayActivity.getmContentType() == 1) {
				Toaster.showShort(act, R.string.toast_error_not_exist_data_broadcast);
				return;
			}
		}
		CustomUtility.showDremoteGuideDialogAtFirstTap(act);
		TunerServiceMessage.sendSetKey(act, BmlType.KeyState.KEY_STATE_DOWN, BmlType.KeyCode.KEY_CODE_DATA);
		TunerServiceMessage.sendSetKey(act, BmlType.KeyState.KEY_STATE_UP, BmlType.KeyCode.KEY_CODE_DATA);

	}
	/**
	 * Every key here is sent as a down followed by an up, which together make one press.
	 */
	public static void longTapGestureBlueKey(Activity act) {
		Logger.i(">> long tap blue");
		TunerServiceMessage.sendSetKey(act, BmlType.KeyState.KEY_STATE_DOWN, BmlType.KeyCode.KEY_CODE_BLUE);
		TunerServiceMessage.sendSetKey(act, BmlType.KeyState.KEY_STATE_UP, BmlType.KeyCode.KEY_CODE_BLUE);
	}
	public static void longTapGestureRedKey(Activity act) {
		Logger.i(">> long tap red");
		TunerServiceMessage.sendSetKey(act, BmlType.KeyState.KEY_STATE_DOWN, BmlType.KeyCode.KEY_CODE_RED);
		TunerServiceMessage.sendSetKey(act, BmlType.KeyState.KEY_STATE_UP, BmlType.KeyCode.KEY_CODE_RED);
	}
	public static void longTapGestureYellowKey(Activity act) {
		Logger.i(">> long tap yellow");
		TunerServiceMessage.sendSetKey(act, BmlType.KeyState.KEY_STATE_DOWN, BmlType.KeyCode.KEY_CODE_YELLOW);
		TunerServiceMessage.sendSetKey(act, BmlType.KeyState.KEY_STATE_UP, BmlType.KeyCode.KEY_CODE_YELLOW);
	}
	public static void longTapGestureGreenKey(Activity act) {
		Logger.i(">> long tap green");
		TunerServiceMessage.sendSetKey(act, BmlType.KeyState.KEY_STATE_DOWN, BmlType.KeyCode.KEY_CODE_GREEN);
		TunerServiceMessage.sendSetKey(act, BmlType.KeyState.KEY_STATE_UP, BmlType.KeyCode.KEY_CODE_GREEN);
	}

	/**
	 * Zoomed means ScaleManager reports a factor above 1.0; 1.0 or below counts as not zoomed.
	 */
	private boolean isScaled() {
		boolean ret = false;
		float scaleFactor = ScaleManager.getInstance().getScaleFactor();
		if (scaleFactor > 1.0f) {
			ret = true;
		}
		return ret;
	}
	
	public boolean getMenuVisible(){
		return this.mIsMenuVisible;
	}

	/**
	 * Starts a timer only if none is running; a running countdown is left as it is, not extended.
	 */
	public void restartHideTimer() {
		if ( timer_ == null) {
			Logger.v("inactive HideTimer");
			setHideTimer(); 
		} else {
			Logger.v("active HideTimer");
		}
	}

	/**
	 * Event type 0 keeps the controls up by cancelling the timer, 1 and 3 restart it, and other
	 * values are ignored.
	 */
	private final EventBase.IEventHandler<Integer> VolumeControllerEventHandler = new EventBase.IEventHandler<Integer>(){
		@Override
		public void handle(Integer controllerEventType) {
			switch(controllerEventType) {
			case 0:
				cancelHideTimer();
				break;
			case 1:
			case 3:
				setHideTimer();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Type 0 cancels the timer. Types 1 and 3 make the owner full screen, hide its action bar and
	 * hide the keys; for the play owner only when not fast-forwarding, rewinding or about to
	 * rewind. The hide timer is restarted in every case.
	 */
	private final EventBase.IEventHandler<Integer> FullsegBmlControllerEventHandler = new EventBase.IEventHandler<Integer>(){
		@Override
		public void handle(Integer controllerEventType) {
			switch(controllerEventType) {
			case 0:
				cancelHideTimer();
				break;
			case 1:
			case 3:
				if (screenRoot_ != null) {
					screenRoot_.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					screenRoot_.hideActionBar();
					hide();
				} else if (playRoot_ != null) {
					if (!State.isFf() && !State.isRew() && !doRewindAfterPlay_) {
						playRoot_.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
						playRoot_.hideActionBar();
						hide();
					}
				}

				// hide cancels the timer, so this starts a fresh one, which setHideTimer itself
				// skips during fast-forward or rewind.
				setHideTimer();
				break;
			default:
				break;
			}
		}
	};

	public boolean isXLargeController() {
		return mIsXlargeController;
	}
}
