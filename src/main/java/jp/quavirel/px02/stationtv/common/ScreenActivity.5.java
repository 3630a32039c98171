package jp.quavirel.px02.stationtv.common;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.view.Surface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import jp.co.quavirel.px02.AirTunerService.Message.CaptionInfo;
import jp.co.quavirel.px02.AirTunerService.Message.CaptionLayout;
import jp.co.quavirel.px02.AirTunerService.Message.VideoOutputInfo;
import jp.quavirel.px02.stationtv.commonLib.android.DisplayHelper;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSplitBar;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

/**
 * Activity本体を制作するにあたり必要なライブラリのみ提供
 */
@SuppressLint("NewApi")
public class ScreenActivity extends BaseActivity implements
		View.OnClickListener, PopupMenu.OnMenuItemClickListener,
		View.OnSystemUiVisibilityChangeListener, DirectVideoView.DirectVideoViewInterface,
		HandleManager, ChangeScreenListener {
	public LinearLayout baseLayout_;
	protected DirectVideoView onesegSurfaceView_; // ワンセグ動画出力用SurfaceView
	protected DirectVideoView fullsegSurfaceView_; // フルセグ動画出力用SurfaceView
	protected DirectVideoView onesegCaptionSurfaceView_; // ワンセグ字幕出力用SurfaceView
	protected DirectVideoView fullsegCaptionSurfaceView_; // フルセグ字幕出力用SurfaceView
	protected DirectVideoView fullsegBmlSurfaceView_;
	protected DirectVideoView textsuperSurfaceView_; // フルセグ文字スーパー出力用SurfaceView

	public boolean isShowingFullbmlControl = false;

	protected ComponentHelper mComponentHelper = new ComponentHelper(getClass(), false);
	private boolean mSetOnesegVideoSurface = false; // ワンセグ動画出力用Surfaceが有効か
	private boolean mSetFullsegVideoSurface = false; // フルセグ動画出力用Surfaceが有効か
	private boolean mSetOnesegSubTitleSurface = false; // ワンセグ字幕出力用Surfaceが有効か
	private boolean mSetFullsegSubTitleSurface = false; // フルセグ字幕出力用Surfaceが有効か
	private boolean mSetFullsegTextSuperSurface = false; // フルセグ文字スーパー出力用Surfaceが有効か
	private boolean mSetBMLSurface = false; // 放送用BML出力用Surfaceが有効か
	private boolean mSetFullsegBMLSurface = false; // フルセグ用BML出力用Surfaceが有効か
	protected boolean flagVideoOutputPosition = false;
	protected boolean mSurfaceIsValid = false; // サーフェスが有効か否か
	// 自動セグメント切り替え用タイマー
	private CountDownTimer autoSegmentChangeTimer_ = null;
	private Point mDisplaySize = new Point();

	protected boolean mIsFirstFrameDisplayedOneseg = false;
	protected boolean mIsFirstFrameDisplayedFullseg = false;

	/**
	 * 出力を自動的に判断
	 * このメソッドを呼ぶと適切なサーフェスに対して出力指示を送る
	 * 切り替え直後の出力を必要とする場合使用
	 *
	 * @param setBml BML出力をさせたい場合true
	 * @param outputPosChanged サイズ、回転などが変更された際true
	 */
	public void setOutputPositionAuto(boolean setBml, boolean outputPosChanged) {
		Logger.v("setOutputPositionAuto setBml :" + setBml
				+ "; outputPosChanged :" + outputPosChanged);
		// Cancels any pending automatic segment change so that it cannot run after the outputs
		// have been set here.
		if (autoSegmentChangeTimer_ != null) {
			autoSegmentChangeTimer_.cancel();
			autoSegmentChangeTimer_ = null;
		}

		LTSplitBar slidBar = null;
		if (baseLayout_ != null) {
			slidBar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
		}
		// In segment state 1 full-seg BML is forced off and every other output is turned on.
		// Full-seg outputs are handled first.
		if (State.getSegmentState() == 1) {
			setFullsegVideoOutputPosition(true, outputPosChanged);
			setFullsegBMLOutputPosition(false, outputPosChanged);
			setFullsegSubtitleOutputPosition(true, outputPosChanged);
			setTextsuperOutputPosition(true, outputPosChanged);
			setOnesegVideoOutputPosition(true, outputPosChanged);
			setOnesegSubtitleOutputPosition(true, outputPosChanged);
		} else {
			// 出力指示
			setOnesegVideoOutputPosition(true, outputPosChanged);
			// 字幕出力指示
			setOnesegSubtitleOutputPosition(true, outputPosChanged);

			// The BML state moves from 2 to 3 before the BML request, so the new state is already
			// in effect when that request runs.
			if (setBml) {
				if (State.getBmlState() == 2) {
					State.setBmlState(3);
				}
				setBMLOutputPosition(false, outputPosChanged);
			}
			setFullsegVideoOutputPosition(true, outputPosChanged);
			// Passes outputChanged=false, so full-seg BML is resent only when its on/off state
			// differs or the overwrite flag is set.
			setFullsegBMLOutputPosition(true, false);
			setFullsegSubtitleOutputPosition(true, outputPosChanged);
			setTextsuperOutputPosition(true, outputPosChanged);

			// slidBar is null when baseLayout_ is null or has no slidbar view.
			if (slidBar != null) {
				slidBar.updateBmlView(0);
			}
		}
	}

	/**
	 * BML出力解除指示を出す
	 */
	@Override
	protected void setBMLOutputPositionOff() {
		// The parent's release runs first. Once mSurfaceIsValid is false, every later ON request
		// is dropped until it is set true again.
		super.setBMLOutputPositionOff();
		mSetBMLSurface = false;
		mSetFullsegVideoSurface = false;
		mSurfaceIsValid = false;
	}

	/**
	 * BML出力指示を出す
	 * 
	 * @param isOn
	 *            true = ON ／ false = OFF
	 * @param outputChanged
	 *            SurfaceViewのサイズ等が変わったら、trueにする.
	 */
	public void setBMLOutputPosition(boolean isOn, boolean outputChanged) {
		if (baseLayout_ == null) {
			LoggerRTM.e("failed setBMLOutputPosition because of baseLayouot_ == NULL");
			return;
		}

		// The result is used without a check, so baseLayout_ is expected to contain R.id.slidbar.
		LTSplitBar slidBar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
		VideoOutputInfo outputInfo = slidBar.createBMLVideoOutInfo(isOn);
		Logger.v("setBMLOutputPosition(" + isOn + ", " + outputChanged + ")");
		setBMLOutputPosition(isOn, outputChanged, outputInfo);

	}

	/**
	 * BML出力指示を出す
	 * @param isOn true = ON ／ false = OFF
	 * @param outputChanged SurfaceViewのサイズ等が変わったら、trueにする.
	 * @param outputInfo 出力情報
	 */
	public void setBMLOutputPosition(boolean isOn, boolean outputChanged, VideoOutputInfo outputInfo) {
		Logger.d("ScreenActivity#setBMLOutputPosition isOn : " + isOn
			   + "; outputChanged :" + outputChanged);
		Logger.v("setBMLOutputPosition bmlType :" + bmlType_);
		// While surfaces are invalid, only ON requests are dropped; OFF requests still go through,
		// so outputs can be released.
		if (!mSurfaceIsValid && isOn) {
			return;
		}

		if (bmlType_ != 0) {
			return;
		}
		if (outputInfo == null) {
			return;
		}
		Logger.v("setBMLOutputPosition mSetBMLSurface :" + mSetBMLSurface);
		// SurfaceViewのサイズ等が変わっていたら再出力する.
		// そうじゃない時はON/OFFが変わった場合のみ出力指示処理を実行.
		if (!outputChanged && mSetBMLSurface != isOn || outputChanged ||
			mSetBMLSurfaceOverWrite) {
			Surface currentSurface = outputInfo.GetOutputSurface();

			Logger.v("setBMLOutputPosition surface: " + currentSurface);
			// Nothing was being output and there is no surface to output to, so no message is sent
			// and the state is left as it was.
			if (mSetBMLSurface == false && currentSurface == null) {
				Logger.v("setBMLOutputPosition null.");
				return;
			}

			// The local currentSurface keeps the Surface, so the OFF fallback and the log below
			// still see it after the info was changed.
			if (mSetBMLSurface == true && currentSurface != null) {
				// 出力中の場合はSurfaceの代わりにハッシュ値を渡す
				outputInfo.SetSurface(null, currentSurface.hashCode());
			}

			TunerServiceMessage.sendSetBMLOutputPosition(this, outputInfo);

			// An ON request that had no valid surface is recorded as OFF, so the next ON call
			// counts as a state change and is sent again.
			if (isOn && currentSurface == null) {
				Logger.v("setBMLOutputPosition isOn && surface == null");
				isOn = false;
			}

			Logger.d("BML Surface:" + currentSurface +"; isOn :" + isOn);

			mSetBMLSurface = isOn;
			// The overwrite flag is cleared only after a message was sent; the early return above
			// leaves it set for the next call.
			mSetBMLSurfaceOverWrite = false;
		}
	}

	/**
	 * フルセグBML出力指示を出す
	 * @param isOn
	 *            true = ON ／ false = OFF
	 * @param outputChanged
	 *            SurfaceViewのサイズ等が変わったら、trueにする.
	 */
	public void setFullsegBMLOutputPosition(boolean isOn, boolean outputChanged) {
		if (baseLayout_ == null) {
			LoggerRTM.e("failed setFullsegBMLOutputPosition because of baseLayouot_ == NULL");
			return;
		}

		if(AppGeneralSetting.getInstance().getEnableFullsegBml() == false) {
			LoggerRTM.e("failed setFullsegBMLOutputPosition because of getEnableFullsegBml() == false");
			return;
		}

		VideoOutputInfo outputInfo = createFullsegBmlInfo(isOn);
		setFullsegBMLOutputPosition(isOn, outputChanged, outputInfo);
	}

	/**
	 * フルセグBML出力指示を出す
	 * 
	 * @param isOn
	 *            true = ON ／ false = OFF
	 * @param outputChanged
	 *            SurfaceViewのサイズ等が変わったら、trueにする.
	 * @param outputInfo 出力情報
	 */
	public void setFullsegBMLOutputPosition(boolean isOn, boolean outputChanged, VideoOutputInfo outputInfo) {
		// Checked again here because this public overload can be called directly, bypassing the
		// two-argument one.
		if(AppGeneralSetting.getInstance().getEnableFullsegBml() == false) {
			LoggerRTM.e("failed setFullsegBMLOutputPosition because of getEnableFullsegBml() == false");
			return;
		}

		Logger.d("ScreenActivity#setFullsegBMLOutputPosition isOn : " + isOn
				+ "; outputChanged :" + outputChanged);
		Logger.v("setFullsegBMLOutputPosition bmlType :" + bmlType_);
		
		if (!mSurfaceIsValid && isOn) {
			return;
		}

		if (bmlType_ != 0) {
			return;
		}

		Surface currentSurface = null;

		if (outputInfo == null) {
			return;
		}
		Logger.v("setFullsegBMLOutputPosition mSetFullBMLSurface :" + mSetFullsegBMLSurface);
		if (!outputChanged && mSetFullsegBMLSurface != isOn || outputChanged
				|| mSetFullsegBMLSurfaceOverWrite) {
			currentSurface = outputInfo.GetOutputSurface();

			Logger.v("setFullBMLOutputPosition surface: " + currentSurface);
			if (mSetFullsegBMLSurface == false && currentSurface == null) {
				Logger.v("setFullsegBMLOutputPosition null.");
				return;
			}

			if (mSetFullsegBMLSurface == true && currentSurface != null) {
				// 出力中の場合はSurfaceの代わりにハッシュ値を渡す
				outputInfo.SetSurface(null, currentSurface.hashCode());
			}

			TunerServiceMessage.sendSetFullsegBMLOutputPosition(this, outputInfo);

			if (isOn && currentSurface == null) {
				Logger.v("setFullsegBMLOutputPosition isOn && surface == null");
				isOn = false;
			}

			Logger.d("FullsegBML Surface:" + currentSurface +"; isOn :" + isOn);

			mSetFullsegBMLSurface = isOn;
			mSetFullsegBMLSurfaceOverWrite = false;
		}
	}


	/**
	 * 映像出力指示を出す
	 * 
	 * @param flag
	 *            true = ON ／ false = OFF
	 */
	public void setVideoOutputPosition(boolean flag) {
		// Stored even when no message ends up being sent.
		flagVideoOutputPosition = flag;
		// In segment state 1 one-seg video is shown and full-seg is turned off; otherwise the
		// reverse happens. The output being turned off is always handled first. outputChanged=true
		// forces a resend.
		if (flag && State.getSegmentState() == 1) {
			setFullsegVideoOutputPosition(false, true);
			setOnesegVideoOutputPosition(true, true);
		} else {
			if (flag) {
				setOnesegVideoOutputPosition(false, true);
				setFullsegVideoOutputPosition(true, true);
			} else {
				setOnesegVideoOutputPosition(false, true);
				setFullsegVideoOutputPosition(false, true);
			}
		}
	}

	/**
	 * ワンセグ動画出力指示を出す
	 *
	 * @param videoSurface_On false = OFF ／ true = ON
	 * @param outputChanged   SurfaceViewのサイズ等が変わったら、trueにする.
	 */
	public void setOnesegVideoOutputPosition(boolean videoSurface_On, boolean outputChanged) {
		Logger.d("ScreenActivity#setOnesegVideoOutputPosition() isOn :" + videoSurface_On +
				"; outputChanged :" + outputChanged);
		if (!mSurfaceIsValid && videoSurface_On) {
			return;
		}
		// SurfaceViewのサイズ等が変わっていたら再出力する.
		// そうじゃない時はON/OFFが変わった場合のみ出力指示処理を実行.
		if (!outputChanged && mSetOnesegVideoSurface != videoSurface_On || outputChanged) {
			VideoOutputInfo outputInfo = createOnesegVideoOutInfo(videoSurface_On);
			Surface currentSurface = outputInfo.GetOutputSurface();

			// 前回も出力しておらず今回もSurfaceが無い場合は何もしない
			if (mSetOnesegVideoSurface == false && currentSurface == null) {
				return;
			}

			if (mSetOnesegVideoSurface && currentSurface != null) {
				// 出力中の場合はSurfaceの代わりにハッシュ値を渡す
				outputInfo.SetSurface(null, currentSurface.hashCode());
			}

			TunerServiceMessage.sendSetVideoOutputPosition(this, outputInfo, true);

			if (videoSurface_On && currentSurface == null) {
				videoSurface_On = false;
			}

			Logger.d("Oneseg Video Surface:" + currentSurface);

			mSetOnesegVideoSurface = videoSurface_On;

			// 出力OFFにしたら初回フレーム表示済みフラグを戻す
			if (videoSurface_On == false) {
				// Cleared whenever the resulting state is OFF, including an ON request that found
				// no surface.
				mIsFirstFrameDisplayedOneseg = false;
			}
		}
	}

	/**
	 * フルセグ動画出力指示を出す
	 *
	 * @param videoSurface_On false = OFF ／ true = ON
	 * @param outputChanged   SurfaceViewのサイズ等が変わったら、trueにする.
	 */
	public void setFullsegVideoOutputPosition(boolean videoSurface_On, boolean outputChanged) {
		Logger.d("ScreenActivity#setFullsegVideoOutputPosition() isOn :" + videoSurface_On +
				"; outputChanged :" + outputChanged);
		if (!mSurfaceIsValid && videoSurface_On) {
			return;
		}
		// SurfaceViewのサイズ等が変わっていたら再出力する.
		// そうじゃない時はON/OFFが変わった場合のみ出力指示処理を実行.
		if (!outputChanged && mSetFullsegVideoSurface != videoSurface_On || outputChanged) {
			VideoOutputInfo outputInfo = createFullsegVideoOutInfo(videoSurface_On);
			Surface currentSurface = outputInfo.GetOutputSurface();

			if (mSetFullsegVideoSurface == false && currentSurface == null) {
				return;
			}

			if (mSetFullsegVideoSurface && currentSurface != null) {
				// 出力中の場合はSurfaceの代わりにハッシュ値を渡す
				outputInfo.SetSurface(null, currentSurface.hashCode());
			}

			TunerServiceMessage.sendSetVideoOutputPosition(this, outputInfo, false);

			if (videoSurface_On && currentSurface == null) {
				videoSurface_On = false;
			}

			Logger.d("Fullseg Video Surface:" + currentSurface);

			mSetFullsegVideoSurface = videoSurface_On;

			// 出力OFFにしたら初回フレーム表示済みフラグを戻す
			if (videoSurface_On == false) {
				// Cleared whenever the resulting state is OFF, including an ON request that found
				// no surface.
				mIsFirstFrameDisplayedFullseg = false;
			}
		}
	}

	/**
	 * ワンセグ動画出力情報を作成する
	 *
	 * @param videoSurface_On false = OFF ／ true = ON
	 */
	protected VideoOutputInfo createOnesegVideoOutInfo(boolean videoSurface_On) {

		Rect rect = new Rect();
		// An aspect of 1 uses the full screen width; any other value uses 3/4 of it.
		if (Param.getAspect(State.isOneSeg()) == 1) {
			rect.set(0, 0, Param.getScreenWidth(this),
					CustomUtility.getScreenHeight(this));
		} else {
			// Multiplying before dividing keeps integer precision: a width of 1280 gives 960, and
			// 1281 gives 3843/4 = 960.
			rect.set(0, 0, Param.getScreenWidth(this) * 3 / 4,
					CustomUtility.getScreenHeight(this));
		}

		Surface currentSurface = null;

		if (videoSurface_On) {
			// onesegSurfaceView_ must be set before an ON request, because it is used without a
			// null check.
			currentSurface = onesegSurfaceView_.getSurface();

			if (currentSurface != null) {
				// An invalid surface is turned into null, so callers treat it exactly like having
				// no surface.
				if (currentSurface.isValid() == false) {
					currentSurface = null;
				}
			}
		}

		// The same rect is passed for all three rectangles, with rotation 0.
		return new VideoOutputInfo(currentSurface, rect, rect, rect, 0);
	}

	/**
	 * フルセグ動画出力情報を作成する
	 * @param videoSurface_On false = OFF ／ true = ON
	 */
	protected VideoOutputInfo createFullsegVideoOutInfo(boolean videoSurface_On) {
		Rect rect = new Rect();
		if (Param.getAspect(State.isOneSeg()) == 1) {

			rect.set(0, 0,
					 Param.getScreenWidth(this),
					 Param.getScreenHeight(this));

		} else {
			rect.set(0, 0, Param.getScreenWidth(this) * 3 / 4,
					 Param.getScreenHeight(this));
		}

		Surface currentSurface = null;

		if (videoSurface_On) {
			currentSurface = fullsegSurfaceView_.getSurface();

			if (currentSurface != null) {
				if (currentSurface.isValid() == false) {
					currentSurface = null;
				}
			}
		}

		return new VideoOutputInfo(currentSurface, rect, rect, rect, 0);
	}

	/**
	 * 字幕出力指示を出す
	 * 
	 * @param flag
	 *            true = ON ／ false = OFF
	 */
	public void setSubtitleOutputPosition(boolean flag) {
		// Same pattern as setVideoOutputPosition, applied to subtitles.
		if (flag && State.getSegmentState() == 1) {
			setFullsegSubtitleOutputPosition(false, true);
			setOnesegSubtitleOutputPosition(true, true);
		} else {
			if (flag) {
				setOnesegSubtitleOutputPosition(false, true);
				setFullsegSubtitleOutputPosition(true, true);
			} else {
				setOnesegSubtitleOutputPosition(false, true);
				setFullsegSubtitleOutputPosition(false, true);
			}
		}
	}

	/**
	 * ワンセグ字幕の出力指示を出す
	 * 
	 * @param subtitleSurface_On
	 *            false = OFF ／ true = ON
	 * @param outputChanged
	 *            SurfaceViewのサイズ等が変わったら、trueにする.
	 */
	public void setOnesegSubtitleOutputPosition(boolean subtitleSurface_On,
			boolean outputChanged) {
		Logger.d("LTScreenActivity#setOnesegSubtitleOutputPosition");

		if (!mSurfaceIsValid && subtitleSurface_On) {
			return;
		}
		// SurfaceViewのサイズ等が変わっていたら再出力する.
		// そうじゃない時はON/OFFが変わった場合のみ出力指示処理を実行.
		if (!outputChanged && mSetOnesegSubTitleSurface != subtitleSurface_On
				|| outputChanged) {

			CaptionInfo outputInfo = createOnesegCaptionInfo(subtitleSurface_On);
			Surface currentSurface = outputInfo.GetOutputSurface();

			if (currentSurface == null && mSetOnesegSubTitleSurface == false) {
				return;
			}

			if (mSetOnesegSubTitleSurface && currentSurface != null) {
				// 出力中の場合はSurfaceの代わりにハッシュ値を渡す
				outputInfo.SetSurface(null, currentSurface.hashCode());
			}

			TunerServiceMessage.sendSetSubtitleOutputPosition(this,
					1,
					outputInfo);

			if (subtitleSurface_On && currentSurface == null) {
				subtitleSurface_On = false;
			}

			Logger.d("Oneseg Subtitle Surface:" + currentSurface);

			mSetOnesegSubTitleSurface = subtitleSurface_On;
		}
	}

	/**
	 * フルセグ字幕の出力指示を出す
	 * 
	 * @param subtitleSurface_On
	 *            false = OFF ／ true = ON
	 * @param outputChanged
	 *            SurfaceViewのサイズ等が変わったら、trueにする.
	 */
	public void setFullsegSubtitleOutputPosition(boolean subtitleSurface_On,
			boolean outputChanged) {
		Logger.d("LTScreenActivity#setFullsegSubtitleOutputPosition");

		if (!mSurfaceIsValid && subtitleSurface_On) {
			return;
		}
		// SurfaceViewのサイズ等が変わっていたら再出力する.
		// そうじゃない時はON/OFFが変わった場合のみ出力指示処理を実行.
		if (!outputChanged && mSetFullsegSubTitleSurface != subtitleSurface_On
				|| outputChanged) {
			CaptionInfo outputInfo = createFullsegCaptionInfo(subtitleSurface_On);

			Surface currentSurface = outputInfo.GetOutputSurface();

			if (currentSurface == null && mSetFullsegSubTitleSurface == false) {
				return;
			}

			if (mSetFullsegSubTitleSurface && currentSurface != null) {
				// 出力中の場合はSurfaceの代わりにハッシュ値を渡す
				outputInfo.SetSurface(null, currentSurface.hashCode());
			}

			TunerServiceMessage.sendSetSubtitleOutputPosition(this,
					0,
					outputInfo);

			if (subtitleSurface_On && currentSurface == null) {
				subtitleSurface_On = false;
			}

			Logger.d("Fullseg Subtitle Surface:" + currentSurface);

			mSetFullsegSubTitleSurface = subtitleSurface_On;
		}
	}

	/**
	 * ワンセグ字幕出力指示情報を作成する
	 * 
	 * @param subtitleSurface_On
	 *            false = OFF ／ true = ON
	 */
	protected CaptionInfo createOnesegCaptionInfo(boolean subtitleSurface_On) {
		Rect rect = new Rect();

		Long.decode("0x000000b2").longValue();
		// 横向きと縦向きで字幕種別を切り替える
		long captionType = Param.isLandscape(this) ? Long.decode("0x000000b2").longValue()
				: Long.decode("0x000000FF").longValue();
		int height = Param.getJimakuHeight(this); // 字幕高さ
		rect.set(0, 0, Param.getScreenWidth(this), height);

		CaptionLayout currentCaptionLayout = Param.getCaptionLayout(this);
		Surface currentSurface = null;

		if (subtitleSurface_On) {
			currentSurface = onesegCaptionSurfaceView_.getSurface();

			if (currentSurface != null) {
				if (currentSurface.isValid() == false) {
					currentSurface = null;
				}
			}
		}

		final int rowPadding = 3;
		final int bgColor = AppUtility.getJimakuSurfaceBgColor(Param.isLandscape(getApplicationContext()), true);

		// captionType is narrowed to int here; both orientation values fit in an int, so the cast
		// keeps them unchanged.
		return new CaptionInfo(currentSurface,
				rect,
				currentCaptionLayout,
				(int)(captionType),
				true,
				rowPadding,
				bgColor);
	}

	/**
	 * フルセグ字幕出力指示情報を作成する
	 * 
	 * @param subtitleSurface_On
	 *            false = OFF ／ true = ON
	 */
	protected CaptionInfo createFullsegCaptionInfo(boolean subtitleSurface_On) {
		Rect rect = new Rect();
		if (Param.getAspect(State.isOneSeg()) == 1) {

			// Here the rect width comes from the screen height and its height from the screen
			// width, scaled by 3/4 when aspect is not 1. For example, 1280x720 with aspect not 1
			// gives 720x960.
			rect.set(0, 0, Param.getScreenHeight(this),
					Param.getScreenWidth(this));
		} else {
			rect.set(0, 0, Param.getScreenHeight(this),
					Param.getScreenWidth(this) * 3 / 4);
		}

		// Full-seg captions always use this fixed layout, while one-seg captions take theirs from
		// Param.getCaptionLayout.
		CaptionLayout layout = CaptionLayout.Layout720x480_16x9;
		Surface currentSurface = null;

		if (subtitleSurface_On) {
			currentSurface = fullsegCaptionSurfaceView_.getSurface();

			if (currentSurface != null) {
				if (currentSurface.isValid() == false) {
					currentSurface = null;
				}
			}
		}

		final int rowPadding = 3;
		return new CaptionInfo(currentSurface,
				rect,
				layout,
				0,
				true,
				rowPadding,
				AppUtility.getTranceColor());
	}

	/**
	 * 文字スーパー出力指示を出す
	 * 
	 * @param isOn
	 *            true = ON ／ false = OFF
	 * @param outputChanged
	 *            SurfaceViewのサイズ等が変わったら、trueにする.
	 */
	public void setTextsuperOutputPosition(boolean isOn, boolean outputChanged) {
		Logger.d("LTScreenActivity#setSubtitleOutputPosition");

		if (!mSurfaceIsValid && isOn) {
			return;
		}

		// Text super is output only in segment state 0. In any other state it can only be turned
		// off.
		if (State.getSegmentState() == 0) {
			// SurfaceViewのサイズ等が変わっていたら再出力する.
			// そうじゃない時はON/OFFが変わった場合のみ出力指示処理を実行.
			if (!outputChanged && mSetFullsegTextSuperSurface != isOn ||
					outputChanged) {
				CaptionInfo outputInfo = createTextsuperInfo(isOn);

				Surface currentSurface = outputInfo.GetOutputSurface();

				if (currentSurface == null && mSetFullsegTextSuperSurface == false) {
					return;
				}

				if (mSetFullsegTextSuperSurface && currentSurface != null) {
					// 出力中の場合はSurfaceの代わりにハッシュ値を渡す
					outputInfo.SetSurface(null, currentSurface.hashCode());
				}

				TunerServiceMessage.sendSetTextsuperOutputPosition(this,
						outputInfo);

				if (isOn && currentSurface == null) {
					isOn = false;
				}

				Logger.d("Fullseg TextSuper Surface:" + currentSurface);

				mSetFullsegTextSuperSurface = isOn;
			}
		} else {
			// This reduces to "outputChanged or currently on". Together with the next check, a
			// message is sent outside segment state 0 only when text super was on, and it always
			// carries an OFF info.
			if (!outputChanged && mSetFullsegTextSuperSurface || outputChanged) {
				if (!mSetFullsegTextSuperSurface) {
					return;
				}
				TunerServiceMessage.sendSetTextsuperOutputPosition(this,
						createTextsuperInfo(false));
				mSetFullsegTextSuperSurface = false;
			}
		}
	}

	/**
	 * フルセグ用文字スーパー情報を作成する
	 */
	protected CaptionInfo createTextsuperInfo(boolean isOn) {
		Rect rect = new Rect();
		if (Param.getAspect(State.isOneSeg()) == 1) {
			// Same width/height arrangement as the full-seg caption rect: the screen height gives
			// the width and the screen width gives the height.
			rect.set(0, 0, Param.getScreenHeight(this),
					Param.getScreenWidth(this));
		} else {

			rect.set(0, 0, Param.getScreenHeight(this),
					Param.getScreenWidth(this) * 3 / 4);
		}

		CaptionLayout layout = CaptionLayout.Layout720x480_16x9;
		Surface currentSurface = null;

		if (isOn) {
			currentSurface = textsuperSurfaceView_.getSurface();

			if (currentSurface != null) {
				if (currentSurface.isValid() == false) {
					currentSurface = null;
				}
			}
		}

		final int rowPadding = 3;
		return new CaptionInfo(currentSurface,
				rect,
				layout,
				0,
				true,
				rowPadding,
				AppUtility.getTranceColor());
	}

	/**
	 * フルセグBML出力情報を作成する
	 */
	protected VideoOutputInfo createFullsegBmlInfo(boolean isOn) {

		float scale = ScaleManager.getInstance().getScaleFactor();


		// Display.getRealSize fills the reused mDisplaySize with the full display size, including
		// system bars.
		getWindowManager().getDefaultDisplay().getRealSize(mDisplaySize);

		Rect rect = new Rect();

		int bmlWidth = Param.getScreenWidth(this);
		int bmlHeight = Param.getScreenHeight(this);

		if(isShowingFullbmlControl && Param.isLandscape(this)){

			int remoteH = (int)DisplayHelper.toPx(this, Param.getDRemoteTenkeyHeight(this));
			int remoteW = (int)DisplayHelper.toPx(this, Param.getDRemoteDirectionWidth(this));

			bmlWidth = mDisplaySize.x - remoteW;
			bmlHeight = mDisplaySize.y - remoteH;

			// Without immersive mode the window height is used instead of the full display height,
			// since getRealSize includes the system bars.
			if(!Param.isSupportedImmersiveMode()){
				bmlHeight = Param.getWindowHeight(this) - remoteH;
			}

			// Fits the BML area to 16:9 inside the space left by the remote-control areas.
			// Example: a 1920x1080 display with remoteW=300 and remoteH=200 gives 1620x880.
			// tmpW=1620*9/16=911, and 880 is less than 911, so the width becomes 880*16/9=1564,
			// giving 1564x880.
			int tmpW = bmlWidth * 9 / 16;

			if(bmlHeight < tmpW){
				bmlWidth = bmlHeight * 16 / 9;
			}else {
				bmlHeight = tmpW;
			}
		}

		// Scaling is applied after the 16:9 fit, and the int casts truncate each side.
		rect.set(0, 0, (int)(bmlWidth * scale), (int)(bmlHeight * scale));

		Surface currentSurface = null;

		if (isOn) {
			// This runs while the info is being built. In the two-argument
			// setFullsegBMLOutputPosition it happens before the mSurfaceIsValid and bmlType_
			// checks, so it takes effect even if that call then returns early.
			setBMLType(true);
			currentSurface = fullsegBmlSurfaceView_.getSurface();
			if (currentSurface != null) {
				if (currentSurface.isValid() == false) {
					currentSurface = null;
				}
			}
		}

		return new VideoOutputInfo(currentSurface, rect, rect, rect,
				AppUtility.getRotation(getResources()));
	}

	/**
	 * スレッド外での音声出力設定解除指示
	 */
	protected void resetAudioOutputSetting() {
		mComponentHelper.resetAVComponentIndex(this, ComponentHelper.ComponentType.AUDIO);
	}

	/**
	 * スレッド外での音声出力設定指示
	 * 
	 * @param audioCompontntIndex
	 *            音声コンポーネントの種類<BR>
	 *            <UL>
	 *            <LI>0: 主=MONO,主=STEREO,主副=DUAL(JP)
	 *            <LI>1: 主=MONO,主=STEREO
	 *            <LI>2: 副=MONO,副=STEREO
	 *            <LI>3: 主=LEFT ,主=RIGHT
	 *            <LI>4: 副=LEFT ,副=RIGHT
	 *            </UL>
	 */
	protected void setAudioOutputSetting(int audioCompontntIndex) {

		mComponentHelper.setAVComponentIndex(this, ComponentHelper.ComponentType.AUDIO, audioCompontntIndex);
	}


	/**
	 * BML音声コンポーネント設定指示
	 * @param index コンポーネントインデックス
	 */
	protected void setBmlAudioComponent(int index) {
		mComponentHelper.setBmlComponentTag(this, ComponentHelper.ComponentType.AUDIO, index);
	}

	/**
	 * 音声出力設定値取得
	 * @return audioComponentIndex 音声コンポーネントの種類<BR>
	 *             0 ～: 主=MONO,主=STEREO,主副=DUAL(JP)<BR>
	 *             1 ～: 主=MONO,主=STEREO<BR>
	 *             2 ～: 副=MONO,副=STEREO<BR>
	 *             3 ～: 主=LEFT ,主=RIGHT<BR>
	 *             4 ～: 副=LEFT ,副=RIGHT<BR>
	 *             -1  : 指定なし
	 */
	protected int getAudioOutputSetting() {
		return mComponentHelper.getAVComponentIndex(ComponentHelper.ComponentType.AUDIO);
	}

	/**
	 * 音声コンポーネントの種類数取得
	 * @return 音声の種類数<BR>
	 *           0: 音声が存在しない、状態不明など
	 *           1～: 音声の種類数
	 */
	protected int getAudioComponentNum() {
		return mComponentHelper.getAVComponentCount(ComponentHelper.ComponentType.AUDIO);
	}


	/**
	 * 映像出力解除指示を出す
	 */
	protected void resetVideoOutputSetting() {
		mComponentHelper.resetAVComponentIndex(this, ComponentHelper.ComponentType.VIDEO);
	}

	/**
	 * 映像出力設定指示を出す
	 * 
	 * @param videoCompontntIndex
	 *            映像コンポーネントの種類<BR>
	 *            <UL>
	 *            <LI>0: 主映像
	 *            <LI>1: ワイプ映像
	 *            </UL>
	 */
	protected void setVideoOutputSetting(int videoCompontntIndex) {
		mComponentHelper.setAVComponentIndex(this, ComponentHelper.ComponentType.VIDEO, videoCompontntIndex);
	}

	/**
	 * BML映像コンポーネント設定指示
	 * @param index コンポーネントインデックス
	 */
	protected void setBmlVideoComponent(int index) {
		mComponentHelper.setBmlComponentTag(this, ComponentHelper.ComponentType.VIDEO, index);
	}

	/**
	 * 映像出力設定状況を取得する
	 * @return videoComponentIndex 映像コンポーネントの種類<BR>
	 *             0 ～: 主映像<BR>
	 *             1 ～: ワイプ映像<BR>
	 *             [USのみ]<BR>
	 *             3 ～: MAIN1画面の上層に重畳されるストリーム情報(画散型ワイプ)<BR>
	 *             4 ～: MAIN1画面の下層に配置されるストリーム情報(画散型ワイプ)<BR>
	 *             -1  : 指定なし
	 */
	protected int getVideoOutputSetting() {
		return mComponentHelper.getAVComponentIndex(ComponentHelper.ComponentType.VIDEO);
	}

	/**
	 * 映像コンポーネントの種類数を取得する
	 * @return 映像の種類数<BR>
	 *           0: 映像が存在しない、状態不明など
	 *           1～: 映像の種類数
	 */
	protected int getVideoComponentNum() {
		return mComponentHelper.getAVComponentCount(ComponentHelper.ComponentType.VIDEO);
	}


	/**
	 * 出力可能な状態の場合、全SurfaceViewを更新する
	 */
	protected void updateAllSurfaceView() {
		Logger.v("updateAllSurfaceView");

		// If output is not enabled, none of the views are updated.
		if(!outputEnabled()) {
			Logger.v("updateAllSurfaceView return");
			return;
		}

		updateOnesegScreenView();
		updateFullsegScreenView();
		updateOnesegCaptionView();
		updateFullsegCaptionView();
		updateTextsuperView();
		updateFullsegBmlView();

	}
}
