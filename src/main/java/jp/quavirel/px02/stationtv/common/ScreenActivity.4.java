package jp.quavirel.px02.stationtv.common;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import jp.co.quavirel.px02.AirTunerService.Message.AntennaType;
import jp.co.quavirel.px02.AirTunerService.Message.AribErrorInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SegmentState;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.LTScreenControllerKeyView;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSplitBar;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.LTChannelData;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationChannelManager;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

@SuppressLint("NewApi")
public class ScreenActivity extends BaseActivity implements
		View.OnClickListener, PopupMenu.OnMenuItemClickListener,
		View.OnSystemUiVisibilityChangeListener,
		DirectVideoView.DirectVideoViewInterface, HandleManager, ChangeScreenListener {

	/************************************************************************/
	/** m e m b e r v a r i a b l e                                        */
	/************************************************************************/
	protected boolean mIsResetSurface = false;
	/**
	 * May be null. Every method here checks it before looking up views.
	 */
	public LinearLayout baseLayout_;
	private LinearLayout screenCurtainArib_;
	/**
	 * At most one delayed hide is pending. Every output-position method cancels it before laying
	 * out outputs again.
	 */
	private CountDownTimer autoSegmentChangeTimer_ = null;
	protected boolean ec23Flag_ = false;
	protected AribErrorMessage aribMessageId_ = null;

	/**
	 * Holds the error currently on screen and the segment it was reported for.
	 */
	public static class AribErrorMessage {
		private AribErrorInfo.NotifyDescript mDescript = null;
		private boolean mIsOneSeg = true;

		public AribErrorMessage(AribErrorInfo.NotifyDescript descript, boolean isOneSeg) {
			mDescript = descript;
			mIsOneSeg = isOneSeg;
		}

		public AribErrorInfo.NotifyDescript getNotifyDescript() {
			return mDescript;
		}

		public boolean isOneSeg() {
			return mIsOneSeg;
		}
	}

	private AntennaType mAntennaType = AntennaType.UNKNOWN;

	protected boolean mIsFirstFrameDisplayedOneseg = false;
	protected boolean mIsFirstFrameDisplayedFullseg = false;

	public void showScreenARIBError(AribErrorInfo.NotifyDescript descript, boolean isOneSeg) {

		// States 6 and 7 suppress every ARIB error and also clear any error already on screen.
		int mode = State.getState();
		switch (mode) {
		case 6:
		case 7:
			hideScreenARIBError();
			Logger.d("not show " + descript + ", because of now state:" + mode);
			return;
		default:
			break;
		}

		if (baseLayout_ != null) {
			screenCurtainArib_ = (LinearLayout) baseLayout_
					.findViewById(R.id.linear_layout_screen_curtain_arib);
		}

		int value = State.getSegmentState();
		AribErrorInfo.NotifyDescript nd = null;
		if (null != aribMessageId_) {
			nd = aribMessageId_.getNotifyDescript();
		}
		int messageId = 0;
		// The rules below depend on the segment state and on nd. nd is the error shown before this
		// call, read before aribMessageId_ is replaced further down.
		switch (descript) {
		case SOFTCAS_ERROR_EC21:
		case SOFTCAS_ERROR_INVALID_PROTOCOL_NUMBER:
			// In segment state 1 these errors are not shown, and any error on screen is cleared.
			if (value == 1) {
				hideScreenARIBError();
				return;
			}
			messageId = 0;
			switch (descript) {
			case SOFTCAS_ERROR_EC21:
				messageId = R.string.error_live_arib_ec21;
				break;
			case SOFTCAS_ERROR_INVALID_PROTOCOL_NUMBER:
				messageId = R.string.error_live_arib_ec23;
				break;
			}
			// Only EC21, the protocol error, E202 and E203 set mIsResetSurface. EC23 leaves it
			// unchanged.
			mIsResetSurface = true;
			break;
		case ARIB_ERROR_E202:
		case ARIB_ERROR_E203:
			// E202/E203 is dropped when it was reported for the segment that is not current. A
			// state of 1 with a fullseg report, or 0 with a oneseg report, returns without
			// changing the screen.
			if ((value == 1 && !isOneSeg)
					|| (value == 0 && isOneSeg)) {
				return;
			}

			// While EC23 is on screen, E202/E203 never replaces it.
			if (nd == AribErrorInfo.NotifyDescript.SOFTCAS_ERROR_EC23) {
				return;
			}

			messageId = R.string.error_live_arib_e202;
			mIsResetSurface = true;
			break;
		case SOFTCAS_ERROR_EC23:
			// EC23 is shown only while ec23Flag_ is set. Otherwise it clears whatever error is
			// currently shown.
			if (!ec23Flag_) {
				hideScreenARIBError();
				return;
			}
			if (value == 1) {
				hideScreenARIBError();
				return;
			}
			messageId = R.string.error_live_arib_ec23;
			break;
		default:
			return;
		}

		// A messageId of 0 means no message was chosen, so nothing on screen is touched.
		if (messageId == 0) {
			return;
		}
		
		hideScreenCurtainSelectChannel();
		
		// Remove Loading
		if (baseLayout_ != null) {
			ProgressBar progressBar = (ProgressBar) baseLayout_
					.findViewById(R.id.progress_screen_curtain2);
			if (progressBar != null) {
				progressBar.setVisibility(ProgressBar.GONE);
			}
		}

		// If the ARIB curtain view is missing, aribMessageId_ is not recorded. A later
		// hideScreenARIBError() then has nothing to clear.
		if ((screenCurtainArib_ != null)) {
			TextView textView = (TextView) screenCurtainArib_
					.findViewById(R.id.text_screen_curtain_arib);
			// Text is only set when it differs from what is displayed, so repeated reports of the
			// same error do not reset the view.
			if (textView != null
					&& !getString(messageId).equals(
							textView.getText().toString())) {
				textView.setText(messageId);
			}

			LTScreenControllerKeyView skv = (LTScreenControllerKeyView) findViewById(R.id.screen_controller);
			if (skv != null) {
				skv.showE202Func(messageId, baseLayout_);
			}
			// Recorded before the curtain is made visible. hideScreenARIBError() uses this record
			// alone to decide whether anything is shown.
			aribMessageId_ = new AribErrorMessage(descript, isOneSeg);
			Logger.d("show: descript: " + descript);
			screenCurtainArib_.setVisibility(View.VISIBLE);
			setFullsegBmlGestureEnabled(false);
			// The antenna hint appears only for E202/E203. With antenna setting 2 it shows for
			// AUTO antennas; otherwise it shows for MICRO_USB antennas.
			if (descript != AribErrorInfo.NotifyDescript.ARIB_ERROR_E202
					&& descript != AribErrorInfo.NotifyDescript.ARIB_ERROR_E203) {
				CustomUtility.setVisibilityArib202AntennaError(this,
						screenCurtainArib_, false);
			} else if (AppGeneralSetting.getInstance()
					.getEnableAntennaSetting() == 2) {
				CustomUtility.setVisibilityArib202AntennaError(this,
						screenCurtainArib_,
						mAntennaType == AntennaType.ANTENNA_TYPE_AUTO);
			} else {
				CustomUtility.setVisibilityArib202AntennaError(this,
						screenCurtainArib_,
						mAntennaType == AntennaType.ANTENNA_TYPE_MICRO_USB);
			}
		}

		return;
	}

	public void showScreenCurtainBlackOnResume() {
		if (baseLayout_ == null) {
			Logger.d("baseLayout_ = null");
			return;
		}

		LinearLayout screenCurtainBlack = (LinearLayout) baseLayout_
				.findViewById(R.id.linear_layout_screen_curtain2);
		if (screenCurtainBlack == null) {
			Logger.d("screenCurtainBlack = null");
			return;
		}

		boolean bIsOneSeg = State.isOneSeg();
		// Each segment has its own first-frame flag. The curtain is skipped once the current
		// segment has displayed a frame.
		if ((bIsOneSeg && mIsFirstFrameDisplayedOneseg)
				|| (!bIsOneSeg && mIsFirstFrameDisplayedFullseg)) {
			Logger.d("already viewing, so not show screen curtain black");
			return;
		}

		// With the data-service selection setting on and the app in the background, a data-service
		// channel keeps its picture rather than going black.
		if (AppGeneralSetting.getInstance().getSelectingFullsegDataService()) {
			// アプリで選局中は画面黒にしない
			if (BackgroundManager.getInstance().isBackground()) {
				LTChannelData channelData = LTStationChannelManager
						.getInstance().getCurrentChannelData();
				if (channelData != null && channelData.isDataService()) {
					Logger.d("show data service, so not show screen curtain black");
					return;
				}
			}
		}

		Logger.d("show");
		screenCurtainBlack.setVisibility(View.VISIBLE);

		ProgressBar progressBar = (ProgressBar) screenCurtainBlack
				.findViewById(R.id.progress_screen_curtain2);
		if (progressBar != null) {
			progressBar.setVisibility(ProgressBar.VISIBLE);
		}
		// 1SegBML用の黒い画像を表示する
		View onesegSurfaceForBlack = baseLayout_
				.findViewById(R.id.caption_surface_oneseg_black);
		if (onesegSurfaceForBlack != null) {
			onesegSurfaceForBlack.setVisibility(View.VISIBLE);
		}
		// Slidebarの黒い画面表示
		LTSplitBar slidbar = (LTSplitBar) baseLayout_
				.findViewById(R.id.slidbar);
		if (slidbar != null) {
			slidbar.setBmlCurtainVisibility(View.VISIBLE);
		}
		setFullsegBmlGestureEnabled(false);
	}

	public void showScreenCurtainBlack() {
		if (baseLayout_ == null) {
			Logger.d("baseLayout_ = null");
			return;
		}

		LinearLayout screenCurtainBlack = (LinearLayout) baseLayout_
				.findViewById(R.id.linear_layout_screen_curtain2);
		if (screenCurtainBlack == null) {
			Logger.d("screenCurtainBlack = null");
			return;
		}

		Logger.d("show");
		screenCurtainBlack.setVisibility(View.VISIBLE);
		setFullsegBmlGestureEnabled(false);
	}

	public void hideScreenCurtainSelectChannel() {
		if (baseLayout_ == null) {
			Logger.d("baseLayout_ = null");
			return;
		}
		LinearLayout screenCurtain = (LinearLayout) baseLayout_
				.findViewById(R.id.linear_layout_screen_curtain);
		if (screenCurtain == null) {
			Logger.d("screenCurtain = null");
			return;
		}

		Logger.d("hide");
		// The fullseg screen rect is reset only when the curtain was actually visible. Repeated
		// hide calls do not reset it again.
		if (screenCurtain.getVisibility() == View.VISIBLE) {
			Param.resetFullsegScreenRect();
		}
		screenCurtain.setVisibility(View.GONE);
	}

	public void hideScreenARIBError() {
		if (null == aribMessageId_) {
			return;
		}
		AribErrorInfo.NotifyDescript nd = aribMessageId_.getNotifyDescript();
		// Cleared before the view lookups, so the state is reset even when the layout or curtain
		// is missing.
		aribMessageId_ = null;
		if (baseLayout_ == null) {
			Logger.d("baseLayout_ = null, last show descript: " + nd);
			return;
		}
		LinearLayout screenCurtainArib = (LinearLayout) baseLayout_
				.findViewById(R.id.linear_layout_screen_curtain_arib);
		if (screenCurtainArib == null) {
			Logger.d("screenCurtainArib = null, last show descript: " + nd);
			return;
		}

		Logger.d("hide: last show descript: " + nd);
		LTScreenControllerKeyView skv = (LTScreenControllerKeyView) findViewById(R.id.screen_controller);
		if (skv != null) {
			skv.hideE202Func(baseLayout_);
		}
		screenCurtainArib.setVisibility(View.GONE);
		setFullsegBmlGestureEnabled(true);
	}

	public void hideScreenARIBError(int state) {

		if (null != aribMessageId_) {
			AribErrorInfo.NotifyDescript nd = aribMessageId_.getNotifyDescript();
			// these errors stay shown
			switch (nd.ordinal()) {
			case 43:
			case 45:
			case 47:
				Logger.v("not hide screen arib error, descript: " + nd);
				return;
			default:
				break;
			}
		}
		hideScreenARIBError();
	}

	public void hideScreenCurtainBlack() {
		if (baseLayout_ == null) {
			Logger.d("baseLayout_ = null");
			return;
		}

		LinearLayout screenCurtainBlack = (LinearLayout) baseLayout_
				.findViewById(R.id.linear_layout_screen_curtain2);
		if (screenCurtainBlack == null) {
			Logger.d("screenCurtainBlack = null");
			return;
		}

		Logger.d("hide");
		screenCurtainBlack.setVisibility(View.GONE);

		// 1SegBML用の黒い画像を非表示にする
		View onesegSurfaceForBlack = baseLayout_
				.findViewById(R.id.caption_surface_oneseg_black);
		if (onesegSurfaceForBlack != null) {
			onesegSurfaceForBlack.setVisibility(View.GONE);
		}
		// Slidebarの黒い画面非表示
		LTSplitBar slidbar = (LTSplitBar) baseLayout_
				.findViewById(R.id.slidbar);
		if (slidbar != null) {
			slidbar.setBmlCurtainVisibility(View.GONE);
		}
		setFullsegBmlGestureEnabled(true);
	}

	/**
	 * 保存されているセグメント設定に基づきControlInterface.SegmentTypeTを取得する
	 */
	public ControlInterface.SegmentTypeT getCurrentSegmentType() {
		ControlInterface.SegmentTypeT segmentType;
		// Settings 0 and 1 both mean auto switching, which leaves the segment state as it is. 2
		// and 3 fix it to 1 and 0. Any other value falls back to fixed oneseg with state 1.
		int segment = LTSharedPreferences.getInstance().getSegmentTypeSetting(this);
		switch (segment) {
		case 0:
		case 1:
			segmentType = ControlInterface.SegmentTypeT.TUNER_AUTO_SEGMENT_CHANGE;
			break;
		case 2:
			segmentType = ControlInterface.SegmentTypeT.TUNER_FIXED_ONESEG;
			State.setSegmentState(1);
			break;
		case 3:
			segmentType = ControlInterface.SegmentTypeT.TUNER_FIXED_FULLSEG;
			State.setSegmentState(0);
			break;
		default:
			// ワンセグ固定を初期状態とする
			segmentType = ControlInterface.SegmentTypeT.TUNER_FIXED_ONESEG;
			State.setSegmentState(1);
			break;
		}
		return segmentType;
	}

	/**
	 * 保存されているセグメント設定に基づき各種表示コンポーネントの出力先設定を行う
	 */
	public void setOutputPositionConfigChanged() {
		int segmentType = LTSharedPreferences.getInstance().getSegmentTypeSetting(this);
		Logger.v("setOutputPositionConfigChanged value :" + segmentType);
		switch (segmentType) {
		case 0:
		case 1:
			int segment = AutoSegmentState.getSegmentState();
			// In auto mode, the auto layout is used only while the sub decode is on. Otherwise the
			// single current segment is laid out as in manual mode.
			if (segment == SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON
					.getValue()
					|| segment == SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_ON
							.getValue()) {
				setOutputPositionAutoConfigChanged();
			} else {
				setOutputPositionManualConfigChanged();
			}
			break;
		case 3:
		case 2:
			setOutputPositionFixedConfigChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存されているセグメント設定に基づき各種表示コンポーネントの出力先設定を行う
	 */
	public void setOutputPosition(boolean rebootFlag) {
		int segmentType = LTSharedPreferences.getInstance().getSegmentTypeSetting(this);
		Logger.v("setOutputPosition value :" + segmentType);
		switch (segmentType) {
		case 0:
		case 1:
			int segment = AutoSegmentState.getSegmentState();
			if (segment == SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON
					.getValue()
					|| segment == SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_ON
							.getValue()) {
				setOutputPositionAuto(false, rebootFlag);
			} else {
				setOutputPositionManual(false, rebootFlag);
			}
			break;
		case 3:
		case 2:
			setOutputPositionFixed(rebootFlag);
			break;
		default:
			break;
		}
	}

	public void setAllOutputSurface() {
		int segmentType = LTSharedPreferences.getInstance().getSegmentTypeSetting(this);
		Logger.v("setAllOutputSurface :" + segmentType);
		switch (segmentType) {
		case 0:
		case 1:
			int segment = AutoSegmentState.getSegmentState();
			if (segment == SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON
					.getValue()
					|| segment == SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_ON
							.getValue()) {
				setOutputPositionAuto(true, true);
			} else {
				setOutputPositionManual(true, true);
			}
			// BML position is passed the inverse of landscape, so portrait gets true.
			setBMLOutputPosition(!Param.isLandscape(this), true);
			break;
		case 3:
		case 2:
			setOutputPositionFixed(true);
			setBMLOutputPosition(!Param.isLandscape(this), true);
			break;
		default:
			break;
		}
	}

	public void setOutputPositionFixedConfigChanged() {
		if (State.getSegmentState() == 1) {
			setOnesegVideoOutputPosition(true, true);
		} else {
			setFullsegVideoOutputPosition(true, true);
		}
	}

	/**
	 * 現在のセグメントに固定した設定で各種表示コンポーネントの出力先設定を行う
	 */
	public void setOutputPositionFixed(boolean rebootFlag) {
		if (State.getSegmentState() == 1) {
			setOnesegVideoOutputPosition(true, rebootFlag);
			setOnesegSubtitleOutputPosition(true, rebootFlag);
		} else {		
			setFullsegVideoOutputPosition(true, rebootFlag);
			// Fullseg BML is always configured with false as its second argument, regardless of
			// rebootFlag.
			setFullsegBMLOutputPosition(true, false);
			setFullsegSubtitleOutputPosition(true, rebootFlag);
			setTextsuperOutputPosition(true, rebootFlag);
		}
	}

	/**
	 * 設定変更時に、現在のセグメントの映像だけを出力するよう出力先設定を行う
	 */
	public void setOutputPositionManualConfigChanged() {
		Logger.v("setOutputPositionManualConfigChanged");
		// A pending delayed hide from an earlier switch is cancelled first, so it cannot hide the
		// video just enabled here.
		if (autoSegmentChangeTimer_ != null) {
			this.autoSegmentChangeTimer_.cancel();
			autoSegmentChangeTimer_ = null;
		}
		LTSplitBar slidbar = null;
		if (baseLayout_ != null) {
			slidbar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
		}
		if (State.getSegmentState() == 1) {
			setFullsegVideoOutputPosition(false, true);
			setOnesegVideoOutputPosition(true, true);
		} else {
			setOnesegVideoOutputPosition(false, true);
			setFullsegVideoOutputPosition(true, true);
			if (slidbar != null) {
				slidbar.updateBmlView(0);
			}
		}
	}

	/**
	 * 現在のセグメントの各種表示コンポーネントだけを出力するよう出力先設定を行う
	 * 
	 * @param setBml フルセグ時にBMLの出力先も設定する場合true
	 */
	public void setOutputPositionManual(boolean setBml, boolean rebootFlag) {
		Logger.v("setOutputPositionManual setBml :" + setBml + "; outputPosChanged :"
				+ rebootFlag);
		if (autoSegmentChangeTimer_ != null) {
			this.autoSegmentChangeTimer_.cancel();
			autoSegmentChangeTimer_ = null;
		}
		LTSplitBar slidbar = null;
		if (baseLayout_ != null) {
			slidbar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
		}
		// The other segment's outputs are switched off before the current segment's outputs are
		// switched on.
		if (State.getSegmentState() == 1) {
			// ONESEG
			setFullsegVideoOutputPosition(false, rebootFlag);
			setFullsegBMLOutputPosition(false, rebootFlag);
			setFullsegSubtitleOutputPosition(false, rebootFlag);
			setTextsuperOutputPosition(false, rebootFlag);
			setOnesegVideoOutputPosition(true, rebootFlag);
			setOnesegSubtitleOutputPosition(true, rebootFlag);
			
			// The black curtain is lifted on a switch to oneseg only when this setting is enabled.
			if (AppGeneralSetting.getInstance().getEnableBlackViewSwitchingTo1segFix()) {
				hideScreenCurtainBlack();
			}
		} else {
			// FULLSEG
			setOnesegVideoOutputPosition(false, rebootFlag);
			setOnesegSubtitleOutputPosition(false, rebootFlag);
			if (setBml) {
				setBMLOutputPosition(false, rebootFlag);
			}
			setFullsegVideoOutputPosition(true, rebootFlag);
			setFullsegBMLOutputPosition(true, false);
			setFullsegSubtitleOutputPosition(true, rebootFlag);
			setTextsuperOutputPosition(true, rebootFlag);
			if (slidbar != null) {
				// BML state 2 is moved to 3 before the split bar's BML view is refreshed.
				if (State.getBmlState() == 2) {
					State.setBmlState(3);
				}
				slidbar.updateBmlView(0);
			}
		}
	}

	/**
	 * 現在のセグメントの出力先を設定し、もう一方のセグメントの映像は1秒後に非表示にする
	 * 
	 * @param setBml
	 *            フルセグ時にBMLの出力先も設定する場合true
	 */
	public void setOutputPositionAutoManual(boolean setBml, boolean rebootFlag) {
		Logger.v("setOutputPositionAutoManual setBml :" + setBml
				+ "; outputPosChanged : " + rebootFlag);
		if (autoSegmentChangeTimer_ != null) {
			this.autoSegmentChangeTimer_.cancel();
			autoSegmentChangeTimer_ = null;
		}
		LTSplitBar slidbar = null;
		if (baseLayout_ != null) {
			slidbar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
		}

		if (State.getSegmentState() == 1) {
			setOnesegVideoOutputPosition(true, rebootFlag);
			setOnesegSubtitleOutputPosition(true, rebootFlag);
			setFullsegSubtitleOutputPosition(false, rebootFlag);
			setTextsuperOutputPosition(false, rebootFlag);
			setFullsegBMLOutputPosition(false, rebootFlag);

			// onFinish runs about one second later, and onTick does nothing. The fullseg video
			// stays on during that second, so both segments overlap while the switch happens.
			autoSegmentChangeTimer_ = new CountDownTimer(1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					// rebootFlag is captured by the timer, so the parameter must stay effectively
					// final.
					setFullsegVideoOutputPosition(false, rebootFlag);
					autoSegmentChangeTimer_.cancel();
					// The timer clears its own field, so a finished timer is never cancelled again
					// by the next call.
					autoSegmentChangeTimer_ = null;
				}
			};
			autoSegmentChangeTimer_.start();
		} else {
			setFullsegVideoOutputPosition(true, rebootFlag);
			setFullsegBMLOutputPosition(true, false);
			setFullsegSubtitleOutputPosition(true, rebootFlag);
			setTextsuperOutputPosition(true, rebootFlag);
			if (slidbar != null) {
				if (State.getBmlState() == 2) {
					State.setBmlState(3);
				}
				slidbar.updateBmlView(0);
			}

			setOnesegSubtitleOutputPosition(false, rebootFlag);
			if (setBml) {
				setBMLOutputPosition(false, rebootFlag);
			}

			// Same one-second overlap as above, but here the oneseg video is the one hidden late.
			autoSegmentChangeTimer_ = new CountDownTimer(1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					setOnesegVideoOutputPosition(false, rebootFlag);
					autoSegmentChangeTimer_.cancel();
					autoSegmentChangeTimer_ = null;
				}
			};
			autoSegmentChangeTimer_.start();
		}
	}

	/**
	 * sub側のdecodeがオンの状態での設定変更時に各種表示コンポーネントの出力先設定を行う
	 */
	public void setOutputPositionAutoConfigChanged() {
		Logger.v("setOutputPositionAutoConfigChanged");
		if (autoSegmentChangeTimer_ != null) {
			this.autoSegmentChangeTimer_.cancel();
			autoSegmentChangeTimer_ = null;
		}
		LTSplitBar slidbar = null;
		if (baseLayout_ != null) {
			slidbar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
		}

		// In segment state 1 both videos are output. Otherwise only the oneseg video and subtitle
		// are re-set and the BML view is refreshed.
		if (State.getSegmentState() == 1) {
			setFullsegVideoOutputPosition(true, true);
			setOnesegVideoOutputPosition(true, true);
		} else {
			setOnesegVideoOutputPosition(true, true);
			setOnesegSubtitleOutputPosition(true, true);
			if (slidbar != null) {
				slidbar.updateBmlView(0);
			}
		}
	}
}
