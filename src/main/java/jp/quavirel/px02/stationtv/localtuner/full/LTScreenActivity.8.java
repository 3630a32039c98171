package jp.quavirel.px02.stationtv.localtuner.full;

import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.PopupMenu;
import jp.co.quavirel.px02.AirTunerService.Message.AribErrorInfo;
import jp.co.quavirel.px02.AirTunerService.Message.ProgramInfo;
import jp.quavirel.px02.stationtv.common.BackgroundManager;
import jp.quavirel.px02.stationtv.common.HandleManager;
import jp.quavirel.px02.stationtv.common.ScreenActivity;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.AudioOutputManager;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.LTScreenControllerKeyView;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSplitBar;
import jp.quavirel.px02.stationtv.localtuner.custom.SendLogToEventHub;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

public class LTScreenActivity extends ScreenActivity
 implements View.OnClickListener,
 PopupMenu.OnMenuItemClickListener,
 View.OnSystemUiVisibilityChangeListener,
 HandleManager {

 /**
  * -1 means no segment has been recorded yet.
  */
 private int toastBeforeSegment_ = -1;

  private NotifyChangeAreaDialog notifyChangeAreaDialog_ = null;


 /**
  * 番組情報取得時にオーディオをリセットするかどうかのフラグ
  */
  private boolean mWillResetAudioWhenGetProgramInfo_ = true;
 /**
  * 選局中のサービスID
  * -1以外 :選局中あり
  * -1 :選局中なし
  */
 private int mPhyChSelectingServiceId = -1;

 /**
  * 録画開始時刻（録画経過時間の計算に使う）
  */
 private long mStartRecordTime = -1;


  /**
   * 初期動作の共通処理
   */
  private void processCommonWhenHandlingInitializePreview(boolean audio) {
    // The stored antenna setting is applied only when the antenna setting mode equals 2.
    if (AppGeneralSetting.getInstance().getEnableAntennaSetting() == 2) {
      setAntennaType(LTSharedPreferences.getInstance().getAntennaSetting(this));
    }
    // The audio flag selects which startAudioStreaming overload is used.
    if (audio) {
      AudioOutputManager.getInstance().startAudioStreaming(this, false);
    }
    else {
      AudioOutputManager.getInstance().startAudioStreaming(this, false, false);
    }
    BackgroundManager.getInstance().backgroundExecute();
  }

  // Toast表示（セグメント変更時)
  private void showSegmentChangeToast(int beforeSegment) {
    // 受信レベルを取得する
    LTReceptionNotificationUtility.queryReceptionLevel(this);
    // Only a crossing between the two ranges shows a toast. The earlier value must be 12 or more
    // to reach 11 or less, or exactly 10 or 11 to reach 12 or more. Because the field starts at
    // -1, the first call never toasts.
    if ((beforeSegment <= 11)  && (toastBeforeSegment_ >= 12)) {
      Toaster.showShort(getApplicationContext(), R.string.toast_inf_changed_segment_one);
      updateProgramListAndChannelList();
    } else if ((beforeSegment >= 12)  && ((toastBeforeSegment_ <= 11) && (toastBeforeSegment_ >= 10))) {
      Toaster.showShort(getApplicationContext(), R.string.toast_inf_changed_segment_full);
      updateProgramListAndChannelList();
    } else {
      // toastを表示させない(何もしない。)
    }
    // The value is stored on every call, toast or not, so the next call compares against the
    // latest segment.
    toastBeforeSegment_ = beforeSegment;
  }

  private void updateProgramListAndChannelList() {

    // The program list is refreshed only if clearing on segment change is enabled and the layout
    // exists.
    if (CustomUtility.isClearProgramListSegmentChange() && baseLayout_ != null) {
      LTSplitBar slidBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
      if( slidBar != null ){
        slidBar.clearProgramList();
      }
      LTChannelData currentChannelData = LTStationChannelManager.getInstance().getCurrentChannelData();
      if (currentChannelData != null) {
        getProgramSchedule(getCurrentSegmentType(),currentChannelData.getChannelId());
      }
    }
    TunerServiceMessage.sendGetCurrentProgramInfo(this, State.getSegmentState() == 1);

    // 現在の番組情報を明示的に更新する
    getCurrentProgramInfo(State.getSegmentState());
    updateChannelListInfo();
    if (channelListDialog_ != null) {
      channelListDialog_.updateChannelList();
    }
  }

  // ARIBエラーメッセージの受信処理
  private void receiveAribErrorMessage(AribErrorInfo info) {

    AribErrorInfo.NotifyDescript notifyDescript = info.GetNotifyDescript();
    AribErrorInfo.OccurredType occurredType = info.GetOccurredType();
    boolean isOneSeg = info.GetIsOneSeg();

    Logger.v("receiveAribErrorMessage() "
      + "AribErrorInfo: " + info
      + ", NotifyDescript: " + notifyDescript
      + "OccurredType: " + occurredType
      + ", isOneSeg: " + isOneSeg );

    switch(notifyDescript) {
    case ARIB_ERROR_E202: // ARIBエラー
    case ARIB_ERROR_E203: // ARIBエラー
    case SOFTCAS_ERROR_EC21: // SoftCAS Error
    case SOFTCAS_ERROR_INVALID_PROTOCOL_NUMBER: // SoftCAS Error
    case SOFTCAS_ERROR_EC23: // SoftCAS Error
      // The constant is the receiver, so a null occurredType hides the error instead of throwing.
      // Any type other than OCCURRED hides it.
      if( AribErrorInfo.OccurredType.OCCURRED.equals(occurredType)) {
        showAribErrorMessage(notifyDescript, isOneSeg);
      }
      else{
        hideAribErrorMessage(notifyDescript);
      }
      break;

    case SOFTCAS_ERROR_KEY_STORAGE_FULL: // キー保存領域が上限に達した
      showCasRmpFullMessageDialog();
      break;

    default: // ARIBに影響のない場合や知らないメッセージが送られてきた場合
      // nop
      break;
    }
  }

  // ARIBのエラーメッセージを表示する
  private void showAribErrorMessage(AribErrorInfo.NotifyDescript notifyDescript, boolean isOneSeg){
    Logger.v("showAribErrorMessage() descript: " + notifyDescript + ", isOneSeg: " + isOneSeg);
    switch(notifyDescript) {
    case ARIB_ERROR_E202:
    case ARIB_ERROR_E203:
      showScreenARIBError(notifyDescript, isOneSeg);
      break;
    case SOFTCAS_ERROR_EC21:
    case SOFTCAS_ERROR_INVALID_PROTOCOL_NUMBER:
      // ec23Flag_ is true only while EC23 is the shown error. The other SoftCAS errors clear it.
      ec23Flag_ = false;
      showScreenARIBError(notifyDescript, isOneSeg);
      break;
    case SOFTCAS_ERROR_EC23:
      ec23Flag_ = true;
      showScreenARIBError(notifyDescript, isOneSeg);
      break;
    default:
      // nop
      break;
    }
  }

  // ARIBエラーメッセージを非表示にする
  private void hideAribErrorMessage(AribErrorInfo.NotifyDescript notifyDescript){
    Logger.v("hideAribErrorMessage() descript: " + notifyDescript);
    switch(notifyDescript) {
    case ARIB_ERROR_E202:
    case ARIB_ERROR_E203:
      hideScreenARIBError(1);
      break;
    case SOFTCAS_ERROR_EC21:
      hideScreenARIBError();
      break;
    case SOFTCAS_ERROR_INVALID_PROTOCOL_NUMBER:
      hideScreenARIBError();
      break;
    case SOFTCAS_ERROR_EC23:
      // Hiding EC23 clears the flag set when it was shown.
      ec23Flag_ = false;
      hideScreenARIBError();
      break;
    default: // SOFTCAS_ERROR_KEY_STORAGE_FULLなどは処理しない。
      // nop
      break;
    }
  }

  private void showCasRmpFullMessageDialog() {
    CasRmpFullMessageDialog casRmpFullMessageDialog = new CasRmpFullMessageDialog();
    casRmpFullMessageDialog.show(getFragmentManager(), "StationTV");
  }

  private void debugShowSegmentState(int state, int newSegmentState, int oldSegmentState) {
    Logger.d("NOTIFY_SEGMENT_CHANGE");
    Logger.d("  mode:" + state + "  SegmentState:" + oldSegmentState + "->" + newSegmentState);
  }

 private void setRecordTime(long startRecordTime) {
  Logger.v("setRecordTime :" + startRecordTime + "; SystemClock :" + SystemClock.elapsedRealtime());
  // When no start time was set, the field is still -1, so the value is the uptime plus 1. For
  // example, 5000 ms gives 5001.
  long recordTime = SystemClock.elapsedRealtime() - startRecordTime;

   if( baseLayout_ == null ){
     Logger.w("baseLayout_ is null.");
     return;
   }
  LTScreenControllerKeyView view = (LTScreenControllerKeyView)baseLayout_.findViewById(R.id.screen_controller);
  view.setRecordTime(recordTime);
 }

 @Override
 protected void postWatcher() {
  super.postWatcher();
  setRecordTime(mStartRecordTime);
 }

 private void setRecordProgramId(int recordProgramId) {
  LTCurrentProgramManager.getInstance().setRecordProgramId(recordProgramId);
 }

  private void getCurrentProgramInfo() {
    // No program info is requested in states 71, 70 and 4. The action bar is cleared instead.
    if(    (State.getState() == 71)
        || (State.getState() == 70)
        || (State.getState() == 4)) {
      // 録画再生中は番組情報を取得しない
      updateActionBarCustomView(null);
    } else {
      TunerServiceMessage.sendGetCurrentProgramInfo(this);
    }
  }

  private void getCurrentProgramInfo(int segmentType, boolean willResetAudio) {

  // 録画再生中は番組情報を取得しない
  if((State.getState() == 71)
    || (State.getState() == 70)
    || (State.getState() == 4)) {
    updateActionBarCustomView(null);
  }else{
    // The flag is stored before the request is sent, so it is already set when the reply arrives.
    mWillResetAudioWhenGetProgramInfo_ = willResetAudio;
    TunerServiceMessage.sendGetCurrentProgramInfo(this, segmentType);
  }

 }

  private void getCurrentProgramInfo(int segmentType) {

    // 録画再生中は番組情報を取得しない
    if(    (State.getState() == 71)
        || (State.getState() == 70)
        || (State.getState() == 4)) {
      updateActionBarCustomView(null);
    } else {
      TunerServiceMessage.sendGetCurrentProgramInfo(this, segmentType);
    }
  }

  private void setCurrentProgramInfo(Message msg) {
    Bundle bundle = msg.getData();
    // The class loader must be set before getParcelable so that ProgramInfo can be unparceled.
    bundle.setClassLoader(getClassLoader());
    ProgramInfo info = bundle.getParcelable("ProgramInfo");
    updateActionBarCustomView(info);
    LTCurrentProgramManager.getInstance().setCurrentProgramInfo(info);
    SendLogToEventHub.sendLivePlay(LTScreenActivity.this, getIntent());
  }

  protected void updateChannelData(Message msg, boolean showChannel) {
    Bundle bundle = msg.getData();
    String[] names = bundle.getStringArray("String[]");
    LTStationChannelData data = new LTStationChannelData();
    data.setDatas(getApplicationContext(), names);
    // Channel data from the message is applied only in states 3, 1 and 0. In any other state it is
    // parsed and dropped.
    if ((State.getState() == 3)
      || (State.getState() == 1)
      || (State.getState() == 0)) {
      updateChannelData(data, showChannel);
    }
  }

  protected void updateChannelData(LTStationChannelData data, boolean showChangeAreaDialog) {
    LTChannelData seg1Channel = data.getData(LTStationChannelManager.getInstance().getSeg1Index());
    LTChannelData subSeg1Channel = data.getData(LTStationChannelManager.getInstance().getSubSeg1Index());
    boolean isChangedChannelData = false;
    if (seg1Channel == null && subSeg1Channel != null) {
      Logger.i("updateChannelData : Have No Channel Data but have Sub Channel Data, Segment Mismatched!");
      // The segment is never switched while a recording is running, pending or reserved.
      if (State.isRecording() || State.isRecordingPending() || State.isReservationRecording()) {
        Logger.i("updateChannelData : Segment Mismatched but in Recording, do nothing");
      } else if (LTSharedPreferences.getInstance().getSegmentTypeSetting(this) == 0) { // 0: 自動
        Logger.i("updateChannelData :Segment Mismatched! SegmentType is Auto, Change Segment.");
        // The service ID is narrowed to short to match the segment-switch call.
        short targetChannelServiceId = (short) subSeg1Channel.getServiceID();
        setSegmentStateToServiceIdWithOnlyOneSideSegment(targetChannelServiceId);
      } else {
        Logger.i("updateChannelData :Segment Mismatched! SegmentType is Not Auto, set Channel Info only");
        LTStationChannelManager.getInstance().setCurrentStationData(data, LTStationChannelManager.getInstance().getSubSeg1Index());
        updateActionBarStation();
        LTStationChannelManager.getInstance().setTempChannelId(subSeg1Channel.getChannelId(), null);
      }
      // A segment mismatch ends here. The selection redirect below, the channel save and the reset
      // of mPhyChSelectingServiceId are all skipped.
      return;
    }

    LTChannelData currentChannel =
    LTStationChannelManager.getInstance().getCurrentChannelData();

    if (currentChannel == null && seg1Channel != null) {
      // parseInt throws NumberFormatException if the channel number is not purely numeric.
      LTStationChannelManager.getInstance().setCurrentStationData(Integer.parseInt(seg1Channel.getChannelNumber()));
      currentChannel = LTStationChannelManager.getInstance().getCurrentChannelData();
    }

    // 現局と同じCH番号で違うネットワークIDの局を受信した（エリア変更）
    if (currentChannel != null
      && seg1Channel != null
      && LTStationChannelManager.getInstance().isAppropriateCurrentStationData(seg1Channel) == false
      && seg1Channel.getChannelNumber().equals(currentChannel.getChannelNumber())
      && seg1Channel.getNetworkID() != currentChannel.getNetworkID()) {
      // アンテナ強度デバッグモードかつチューナー種別が1の場合はエリア変更を通知しない
      if (AppGeneralSetting.getInstance().getAntennaIntensityDebugMode() == 1
        && AppGeneralSetting.getInstance().getSupportTunerType()
        == 1)
      {
        Logger.i("ignore change area for debug mode");
      }else if (showChangeAreaDialog) {
        showNotifyChangeAreaDialog();
      }
      // This is set even when the dialog is suppressed or not requested, so the BML type below is
      // still reset.
      isChangedChannelData = true;
    } else if (
      currentChannel != null
      && seg1Channel != null
      // 受信した局が現局として適切な場合
      && LTStationChannelManager.getInstance().isAppropriateCurrentStationData(seg1Channel)
      ) {

      String tempChannelId = null;
      if (State.getSegmentState() == 0) {
        tempChannelId = LTStationChannelManager.getInstance().getTempFullsegChannelId();
      } else {
        tempChannelId = LTStationChannelManager.getInstance().getTempOnesegChannelId();
      }
      // A temporary channel ID left by an earlier selection that differs from the received one
      // counts as a channel change.
      if (tempChannelId != null && tempChannelId.equals(seg1Channel.getChannelId()) == false) {
        Logger.i("received channelId(%s) differs from temporary channelId(%s)", seg1Channel.getChannelId(), tempChannelId);
        isChangedChannelData = true;
      }
    }

    // チャンネル情報が変わった場合はBML種別を設定し直す
    if(isChangedChannelData) {
      // BML type is reset only for one-seg, or for full-seg when full-seg BML is enabled.
      if( State.getSegmentState() == 1
      || AppGeneralSetting.getInstance().getEnableFullsegBml()) {
        setBMLType(false);
        setBMLType(true);
      }
    }

    if (
      currentChannel != null
      && seg1Channel != null
      // 同じChannelNumberでネットワークIDが異なる局が存在する
      && seg1Channel.getChannelNumber().equals(currentChannel.getChannelNumber())
      && seg1Channel.getNetworkID() != currentChannel.getNetworkID()
      ) {
      String oneSegId = null;
      if (subSeg1Channel != null) {
        oneSegId = subSeg1Channel.getChannelId();
      }
      // This records both segment IDs for the new area. oneSegId stays null when there is no sub
      // channel.
      LTStationChannelManager.getInstance().setTempChannelId(seg1Channel.getChannelId(), oneSegId);
    }

    // 一時チャンネルIDが未設定
    if (LTStationChannelManager.getInstance().getTempOnesegChannelId() == null
      && LTStationChannelManager.getInstance().getTempFullsegChannelId() == null) {
      if (seg1Channel != null) {
        String oneSegId = null;
        if (subSeg1Channel != null) {
          oneSegId = subSeg1Channel.getChannelId();
        }
        LTStationChannelManager.getInstance().setTempChannelId(seg1Channel.getChannelId(), oneSegId);
      }

    }

    if (currentChannel != null) { // 現局が存在する場合
      int index = data.getIndexByChannelId(currentChannel.getChannelId());
      // If the current channel is missing from the new data, the default index of this segment is
      // used.
      if (index == -1) {
        index = LTStationChannelManager.getInstance().getSeg1Index();
      }
      // 選局中のServiceIdから選局先を決める
      if (mPhyChSelectingServiceId != -1 && State.getSegmentState() == 1
          == LTStationChannelManager.isServiceIdForOneseg((short) mPhyChSelectingServiceId)) {
        index = data.getIndexByServiceId(mPhyChSelectingServiceId);
        if (index == -1) {
          index = LTStationChannelManager.getInstance().getSeg1Index();
        }
      } else if (mPhyChSelectingServiceId != -1) {

        // 選局中のServiceIdが現在のセグメントと合わない場合は、
        // 反対側のセグメントの対応する局を選局先にする
        int targetChannelIndex = data.getIndexByServiceId(mPhyChSelectingServiceId);

        if (targetChannelIndex == -1) {
          index = LTStationChannelManager.getInstance().getSeg1Index();
        }
        else {
          if( State.getSegmentState() == 1 ){
            // Matching entries of the two segments are 24 indices apart, with the one-seg side
            // starting at 24. For example, target 3 in segment state 1 becomes 27, and falls back
            // to 24 if 27 holds no data.
            index = targetChannelIndex + 24;
            if ( data.getData(index) == null ) {
              index = 24;
            }
          }
          else {
            // This mirrors the offset above. For example, 27 becomes 3, and falls back to 0 if
            // index 3 is empty.
            index = targetChannelIndex - 24;
            if( data.getData(index) == null ){
              index = 0;
            }
          }
        }
      }

      // Clearing first makes the current station come only from the new data.
      LTStationChannelManager.getInstance().clearCurrentStationData();
      LTStationChannelManager.getInstance().setCurrentStationData(data, index);
    } else { // 現局が存在しない場合

      int index = LTStationChannelManager.getInstance().getSeg1Index();
      // 選局中のServiceIdから選局先を決める
      if (mPhyChSelectingServiceId != -1 && State.getSegmentState() == 1
        == LTStationChannelManager.isServiceIdForOneseg((short) mPhyChSelectingServiceId)) {
        index = data.getIndexByServiceId(mPhyChSelectingServiceId);
        if (index == -1) {
          index = LTStationChannelManager.getInstance().getSeg1Index();
        }
      }

      LTStationChannelManager.getInstance().setCurrentStationData(data, index);
    }

    // The channel list info is rebuilt only when the save reports that the data changed.
    if(LTStationChannelManager.getInstance().saveChannelData(data)) {
      createChannelListInfo();
    }

    LTStationChannelManager.getInstance().checkCurrentStationData(data);

    if( baseLayout_ == null ){
      Logger.w("baseLayout_ is null.");
      return;
    }
    LTSplitBar slidBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
    if( slidBar == null ){
      Logger.w("slidBar is null.");
    }
    else{
      slidBar.updateMultiChannelKey();
    }
    updateChannelListInfo();
    updateActionBarStation();
    // The pending selection is consumed here, so later updates do not redirect again.
    mPhyChSelectingServiceId = -1;
    if(!CustomUtility.isChannelSearchModeNit()){
      if ((State.getState() == 1)
        || (State.getState() == 0)
        || (State.getState() == 1)) {
        return;
      }
      // If the shown segment has no station at its first index, the segment is switched.
      if (State.getSegmentState() == 1) {
        if (data.getData(24) == null) {
          // 表示中のセグメントに局がなければセグメントを切り替える
          changeSegment();
        }
      } else {
        if (data.getData(0) == null) {
          changeSegment();
        }
      }
    }
  }

  private void showNotifyChangeAreaDialog() {
    // At most one area-change dialog is kept. A showing one is dismissed before the replacement is
    // shown.
    if ( notifyChangeAreaDialog_ != null) {
      if ( notifyChangeAreaDialog_.getDialog() != null
          && notifyChangeAreaDialog_.getDialog().isShowing() ) {
        notifyChangeAreaDialog_.dismiss();
      }
      notifyChangeAreaDialog_ = null;
    }
    notifyChangeAreaDialog_ = new NotifyChangeAreaDialog();
    notifyChangeAreaDialog_.show(getFragmentManager(), "StationTV");
  }
}
