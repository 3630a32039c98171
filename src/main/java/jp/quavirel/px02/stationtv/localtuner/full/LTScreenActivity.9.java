package jp.quavirel.px02.stationtv.localtuner.full;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import jp.co.quavirel.px02.AirTunerService.Message.ProgramInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SegmentState;
import jp.co.quavirel.px02.AirTunerService.Message.TunerInfo;
import jp.quavirel.px02.stationtv.common.AutoSegmentState;
import jp.quavirel.px02.stationtv.common.HandleManager;
import jp.quavirel.px02.stationtv.common.Param;
import jp.quavirel.px02.stationtv.common.PxTextView;
import jp.quavirel.px02.stationtv.common.ScreenActivity;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.LTScreenControllerKeyView;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSplitBar;
import jp.quavirel.px02.stationtv.localtuner.custom.SegmentTransitionManager;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

public class LTScreenActivity extends ScreenActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, View.OnSystemUiVisibilityChangeListener, HandleManager {

    private int mAntennaIntensityDebugMode = 0;

    /**
     * surfaceViewの設定変更がされたかを格納する.<br>
     */
    private boolean isSurfaceSettingResult = false;

    @Override
    public void updateActionBarCustomView(ProgramInfo programInfo) {

        // With the action bar hidden or absent, the on-screen controller shows the title instead,
        // and no action bar view is built.
        if ((AppGeneralSetting.getInstance().getActionBarVisible() == false) || (getActionBar() == null)) {
            LTScreenControllerKeyView screenController = (LTScreenControllerKeyView)screenControllRootLayout_.findViewById(R.id.screen_controller);
            if (screenController != null) {
                screenController.updateTitle(programInfo);
            }

            return;
        }

        // A fresh custom view is inflated on every call, so every field starts from the layout,
        // not from the last update.
        getActionBar().setCustomView(createCustomActionView());
        LinearLayout customView = (LinearLayout)getActionBar().getCustomView();
        // Segment state 1 is read as one-segment here; any other value is shown as full-segment.
        boolean isOneseg = (State.getSegmentState() == 1);
        setSegmentName(customView, isOneseg);
        AutoSegmentState.setSegmentStateNative(isOneseg ?
                SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF.getValue() : SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF.getValue());
        LTStationChannelData channelData = LTStationChannelManager.getInstance().getCurrentStationDataForDisplay();

        TextView viewRemoconIndex = (TextView)customView.findViewById(R.id.action_bar_remocon_index_text);
        if (viewRemoconIndex != null) {
            int remoconIndex = -1;
            if(null != channelData) {
                remoconIndex = channelData.getRemoconIndex();
            }
            // The index is stored from 0 but shown from 1: a stored 0 shows "1", and any negative
            // value or missing station shows "-".
            if (remoconIndex >= 0) {
                remoconIndex = remoconIndex + 1;
                viewRemoconIndex.setText("" + remoconIndex);
            }
            else {
                viewRemoconIndex.setText("-");
            }
            Logger.v("viewRemoconIndex: " + viewRemoconIndex.getText());
        }

        String channelName = "";
        if (null != channelData) {
            channelName = channelData.getStationName();
        }
        int serviceCount = LTStationChannelManager.getInstance().getCurrentServiceNumber();
        // When the station carries several services, their count is appended, e.g. name "A" with 3
        // services shows "A(3)"; a single service adds nothing.
        if (serviceCount > 1) {
            channelName = channelName + "(" + serviceCount + ")";
        }
        PxTextView viewChannelName = (PxTextView)customView.findViewById(R.id.action_bar_channel_name_text);
        if (viewChannelName != null) {
            viewChannelName.setText(channelName);
            Logger.v("viewChannelName: " + viewChannelName.getText());
        }

        // With no program, the split bar's program list is cleared and the program name, recording
        // icon and tap listener are left unset.
        if (null == programInfo) {
            Logger.v("updateActionBarCustomView programInfo is null.");
            if (null == baseLayout_) {
                Logger.w("baseLayout_ is null.");
                return;
            }
            LTSplitBar splitBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
            splitBar.clearProgramList();
            return;
        }

        PxTextView viewProgramName = (PxTextView)customView.findViewById(R.id.action_bar_program_name_text);
        if (viewProgramName != null) {
            viewProgramName.setText(programInfo.GetTitle());
            Logger.v("viewProgramName: " + viewProgramName.getText());
        }

        // The icon is only ever made visible; because the view is newly inflated each call,
        // leaving it alone keeps the layout's own visibility.
        if (State.getState() == 0) {
            ImageView imageRecording = (ImageView)customView.findViewById(R.id.action_bar_ic_rec_image);
            if (imageRecording != null) {
                imageRecording.setVisibility(View.VISIBLE);
            }
        }

        if (CustomUtility.isShowDetailsByTappingActionBar()) {
            customView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // This reads the current program when tapped, not the programInfo passed to
                    // the enclosing method, so the details match what is on air at the time of the
                    // tap.
                    ProgramInfo programInfo = LTCurrentProgramManager.getInstance().getCurrentProgramInfo();
                    if (null == programInfo) {
                        Logger.v("updateActionBarCustomView onClick programInfo is null.");
                        return;
                    }
                    LTChannelData channelData = LTStationChannelManager.getInstance().getCurrentChannelData();
                    if (null == channelData) {
                        Logger.v("updateActionBarCustomView onClick channelData is null.");
                        return;
                    }
                    Intent intent = new Intent(getApplicationContext(), LTProgramDetailActivity.class);
                    intent.putExtra("intent_name_activity", LTScreenActivity.class.getName());
                    intent.putExtra("ProgramInfo", programInfo);
                    intent.putExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.CHANNEL_ID_FOR_PROGRAM", channelData.getChannelId());
                    startActivity(intent);
                }
            });
        }
    }

    public void updateActionBarSegment() {

        if ((AppGeneralSetting.getInstance().getActionBarVisible() == false) || (getActionBar() == null)) {
            LTScreenControllerKeyView screenController = (LTScreenControllerKeyView)screenControllRootLayout_.findViewById(R.id.screen_controller);
            if (screenController != null) {
                screenController.updateSegmentText(State.getSegmentState());
            }

            return;
        }

        View customView = getActionBar().getCustomView();
        if (customView == null) {
            return;
        }
        LTChannelData channelData = LTStationChannelManager.getInstance().getCurrentChannelData();
        if (null == channelData) {
            Logger.v("updateActionBarSegment getCurrentChannelData() is null");
            return;
        }
        // Unlike updateActionBarCustomView, the segment is taken from the current channel's data
        // rather than State.getSegmentState().
        boolean isOneseg = channelData.isOneSeg();
        setSegmentName(customView, isOneseg);
        AutoSegmentState.setSegmentStateNative(isOneseg ?
                SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF.getValue() : SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF.getValue());
    }

    public void updateActionBarStation() {

        if ((AppGeneralSetting.getInstance().getActionBarVisible() == false) || (getActionBar() == null)) {
            LTScreenControllerKeyView screenController = (LTScreenControllerKeyView)screenControllRootLayout_.findViewById(R.id.screen_controller);
            if (screenController != null) {
                screenController.updateStation();
            }

            return;
        }

        View customView = getActionBar().getCustomView();
        ProgramInfo programInfo = null;

        if (customView != null) {
            PxTextView textView = (PxTextView)customView.findViewById(R.id.action_bar_program_name_text);
            String programName = null;
            if (textView != null) {
                programName = textView.getText().toString();
            }
            // Wraps only the title now on screen, so the redraw refreshes station fields and keeps
            // the title. With no custom view, programInfo stays null and the program list is
            // cleared.
            programInfo = new ProgramInfo(programName, 0, 0, 0, 0, 0, null, null, 0, 0, 0, 0, 0, 0, 0, null, 0);
        }
        updateActionBarCustomView(programInfo);
    }

    public void updateActionBarRemocon() {

        if ((AppGeneralSetting.getInstance().getActionBarVisible() == false) || (getActionBar() == null)) {
            LTScreenControllerKeyView screenController = (LTScreenControllerKeyView)screenControllRootLayout_.findViewById(R.id.screen_controller);
            if (screenController != null) {
                screenController.updateRemocon();
            }

            return;
        }

        View customView = getActionBar().getCustomView();
        if (customView == null) {
            return;
        }
        TextView viewRemoconIndex = (TextView)customView.findViewById(R.id.action_bar_remocon_index_text);
        if (viewRemoconIndex != null) {
            if(null == LTStationChannelManager.getInstance().getCurrentStationDataForDisplay()) {
                return;
            }
            int remoconIndex = LTStationChannelManager.getInstance().getCurrentStationDataForDisplay().getRemoconIndex();
            if (remoconIndex >= 0) {
                remoconIndex = remoconIndex + 1;
                viewRemoconIndex.setText("" + remoconIndex);
            }
            else {
                viewRemoconIndex.setText("-");
            }
            Logger.v("viewRemoconIndex: " + viewRemoconIndex.getText());
        }
    }

    private View createCustomActionView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View customView = inflater.inflate(R.layout.view_screen_action_bar_lt, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((ViewGroup.LayoutParams) PARAM_MP_MP);
        customView.setLayoutParams(params);
        // Target type 1 hides the segment image.
        if (AppGeneralSetting.getInstance().getTargetType() == 1) {
            View imgSeg = customView.findViewById(R.id.action_bar_seg_name_img);
            if (imgSeg != null) {
                imgSeg.setVisibility(View.GONE);
            }
        }
        return customView;
    }

    /**
     * CustomViewのクリア.<br>
     */
    public void clearActionBarCustomView() {
        if (getActionBar() != null) {
            // An empty View replaces the custom view instead of passing null, so getCustomView()
            // still returns a view afterwards.
            getActionBar().setCustomView(new View(this));
        }
    }

    private void changeSegment() {
        // セグメント変更無効時.
        int segmentType = LTSharedPreferences.getInstance().getSegmentTypeSetting(this);
        // A segment type setting of 2 or more disables segment changes.
        if (segmentType >= 2) {
            return;
        }
        if (!SegmentTransitionManager.canChangeSegment()) {
            return;
        }

        SegmentState onsegState;

        // Toggles the main segment: a one-segment main (type 1) switches to full-segment, anything
        // else switches to one-segment.
        if (SegmentTransitionManager.getMainSegmentType(SegmentState.getSegmentType(AutoSegmentState.getSegmentState())) == 1) {
            onsegState = SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF;
            State.setSegmentState(0);
            Logger.i("try : fixed fullseg");
        } else {
            onsegState = SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF;
            State.setSegmentState(1);
            Logger.i("try : fixed oneseg");
        }

        // While recording, the target may be replaced by a state that can be recorded, so
        // State.setSegmentState above can differ from what is sent.
        if (State.isRecording() == true) {
            onsegState = SegmentTransitionManager.getCanRecordSegmentState(onsegState);
        }

        // Setting 0 fixes the segment; any other allowed value (1) leaves it unfixed.
        if (segmentType == 0) {
            AutoSegmentState.fixSegment(true);
        }
        else {
            AutoSegmentState.fixSegment(false);
        }
        AutoSegmentState.setSegmentState(onsegState.getValue());

        TunerServiceMessage.sendSetSegmentChange(this, onsegState, segmentType);
    }

    private void changeSegmentManualMode() {

        // セグメント変更無効時.
        if (!SegmentTransitionManager.canChangeSegment()) {
            return;
        }

        // Unlike changeSegment(), this does not check the segment type setting, and it sets the
        // native state itself.
        SegmentState onsegState = SegmentState.getSegmentType(AutoSegmentState.getSegmentState());
        int segmentType = SegmentTransitionManager.getMainSegmentType(onsegState);
        // A main segment type other than 0 or 1 keeps the current state and leaves State
        // untouched, but the change is still sent.
        if(segmentType == 1) {
            onsegState = SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF;
            State.setSegmentState(1);
        }
        else if (segmentType == 0) {
            onsegState = SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF;
            State.setSegmentState(0);
        }
        if (State.isRecording() == true) {
            onsegState = SegmentTransitionManager.getCanRecordSegmentState(onsegState);
        }
        AutoSegmentState.setSegmentStateNative(onsegState.getValue());

        AutoSegmentState.setSegmentState(onsegState.getValue());

        TunerServiceMessage.sendSetSegmentChange(this, onsegState, LTSharedPreferences.getInstance().getSegmentTypeSetting(this));
    }

    /**
     * セグメント変更.
     * @param state セグメント変更時の遷移先状態
     */
    private void changeSegment(int state) {

        // セグメント変更無効時.
        int segmentType = LTSharedPreferences.getInstance().getSegmentTypeSetting(this);
        if (segmentType >= 2) {
            return;
        }

        if (!SegmentTransitionManager.canChangeSegment()) {
            return;
        }

        // Only setting 0 acts after these checks; setting 1 returns without doing anything.
        int nextState = state;
        if (State.isRecording() == true) {
            nextState = SegmentTransitionManager.getCanRecordSegmentState(SegmentState.getSegmentType(state)).getValue();
        }
        if (segmentType == 0) {
            // The current state is read before setSegmentState overwrites it, because the
            // comparisons below need the old value.
            int currentState = AutoSegmentState.getSegmentState();
            boolean changeFlg = false;
            AutoSegmentState.setSegmentState(nextState);
            // changeFlg is set only when the main segment flips between one-segment and
            // full-segment. A change of sub decoding alone, or an unknown current state, leaves
            // the service dialog open.
            if (currentState ==
                    SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF.getValue()) {
                if (nextState ==
                        SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_ON.getValue()) {
                } else if (nextState ==
                        SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON.getValue()) {
                    State.setSegmentState(1);
                    changeFlg = true;
                } else if (nextState ==
                        SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF.getValue()) {
                    State.setSegmentState(1);
                    changeFlg = true;
                }
            }
            else if (currentState ==
                    SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_ON.getValue()) {
                if (nextState ==
                        SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF.getValue()) {
                } else if (nextState ==
                        SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON.getValue()) {
                    State.setSegmentState(1);
                    changeFlg = true;
                } else if (nextState ==
                        SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF.getValue()) {
                    State.setSegmentState(1);
                    changeFlg = true;
                }
            }
            else if (currentState ==
                    SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON.getValue()) {
                if (nextState ==
                        SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF.getValue()) {
                    State.setSegmentState(0);
                    changeFlg = true;
                } else if (nextState ==
                        SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_ON.getValue()) {
                    State.setSegmentState(0);
                    changeFlg = true;
                } else if (nextState ==
                        SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF.getValue()) {
                }
            }
            else if (currentState ==
                    SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF.getValue()) {
                if (nextState ==
                        SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF.getValue()) {
                    State.setSegmentState(0);
                    changeFlg = true;
                } else if (nextState ==
                        SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_ON.getValue()) {
                    State.setSegmentState(0);
                    changeFlg = true;
                } else if (nextState ==
                        SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON.getValue()) {
                }
            }
            if (changeFlg == true) {
                hideSelectServiceDialog();
            }
            updateAllSurfaceView();
            // The output position is reset only when the target has sub decoding off.
            if (!(nextState == SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON.getValue()
                    || nextState == SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_ON.getValue())) {
                setOutputPositionAutoManual(true, false);
            }

            // The message carries nextState, which may already be the recordable replacement.
            TunerServiceMessage.sendSetSegmentChange(this, SegmentState.getSegmentType(nextState), segmentType);
        }
    }

    // デバッグメソッド.
    private void getTunerInfoOnce() {
        // Requests the receive level once; the reply is shown by setTunerInfo.
        TunerServiceMessage.sendGetReceiveLevel(this);
    }

    private void getTunerInfo() {
        Logger.v("in");
        // 受信有りテキストを表示しなくする.
        LTReceptionNotificationUtility.stopReceive(false);

        // 受信有りテキストを表示する.
        LTReceptionNotificationUtility.startReceive(this);
        Logger.v("out");
    }

    private void setTunerInfo(Message msg) {
        Logger.d("ScreenActivity#setTunerInfo");
        Bundle bun = msg.getData();
        // The class loader must be set before unparceling, or the app's own TunerInfo class cannot
        // be read from the bundle.
        bun.setClassLoader(getClassLoader());
        TunerInfo info = (TunerInfo) bun.getParcelable("TunerInfo");
        String str = "TUNER INFO";
        str += "\n" + " >> " + "ReceiveLevel : " + info.GetReceiveLevel();
        str += "\n" + " >> " + "Receiving : " + info.GetIsReceiving();

        if (null == baseLayout_) {
            Logger.w("baseLayout_ is null.");
            return;
        }

        TextView tv = (TextView)baseLayout_.findViewById(R.id.debug_receive_level_text);
        tv.setText(str);
    }

    /**
     * アンテナ強度のデバッグ表示設定.
     */
    private void setAntennaIntensityInfo(Message msg) {

        // A debug mode of 0 ignores antenna intensity messages.
        if (mAntennaIntensityDebugMode == 0) {
            return;
        }

        Logger.d("ScreenActivity#setAntennaIntensityInfo");
        Bundle bun = msg.getData();
        bun.setClassLoader(getClassLoader());
        String str = bun.getString("String");

        if (null == baseLayout_) {
            Logger.w("baseLayout_ is null.");
            return;
        }

        TextView tv = (TextView)baseLayout_.findViewById(R.id.debug_antenna_intentsity_text);
        tv.setText(str);
    }

    private void changeDebugViewVisible() {

        if (mAntennaIntensityDebugMode != 0) {
            LinearLayout debugLinearLayout = (LinearLayout)baseLayout_.findViewById(R.id.debug_linearlayout);
            // isShown() is also false when an ancestor is hidden, so in that case the toggle makes
            // the layout VISIBLE.
            if (debugLinearLayout.isShown()) {
                debugLinearLayout.setVisibility(View.INVISIBLE);
            }
            else {
                debugLinearLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.v("onActivityResult requestCode :" + requestCode + "; resultCode :" + resultCode + "; data :" + data);
        // The superclass runs first; the antenna checks and the early return for result code 2
        // come after it.
        super.onActivityResult(requestCode, resultCode, data);

        if (AppGeneralSetting.getInstance().getEnableAntennaSetting() == 3) {
            // With antenna setting 3, the antenna type is reread after the settings screen
            // (request 500) or after returning from channel edit. The flag is cleared so the
            // reread happens once.
            if ((requestCode == 500) || mBackFromChannelEdit) {
                mBackFromChannelEdit = false;
                onUpdateAntennaType();
            }
        }

        if (AppGeneralSetting.getInstance().getEnableAntennaSetting() == 2) {
            if (requestCode == 500) {
                onUpdateAntennaType();
            }
        }

        // Result code 2 moves to state 70 and skips all other result handling, including the
        // settings updates for request 500.
        if (resultCode == 2) {
            State.setState(70);
            return;
        }

        if (requestCode == 500) {

            // 設定内容の反映.
            if (data != null) {
                int settingChange = data.getIntExtra("setting_change", 0);

                // setting_change is a bit mask. Bit value 4 (e.g. 4 or 5) resets the full-segment
                // BML controls; all bits go to updateAfterSetting.
                if ((settingChange & 4) != 0) {
                    if (AppGeneralSetting.getInstance().getEnableFullsegBml() == true) {
                        isShowingFullbmlControl = false;
                        LTScreenControllerKeyView screenController = (LTScreenControllerKeyView)findViewById(R.id.screen_controller);
                        if (screenController != null) {
                            screenController.setFullsegBmlLandscapeControlVisibility(false);
                        }
                        Param.resetFullsegScreenRect();
                    }
                }

                CustomUtility.updateAfterSetting(this, settingChange);

                // Returning here also skips setTextsuperOutput below.
                if (null == baseLayout_) {
                    Logger.w("baseLayout_ is null.");
                    return;
                }
                LTSplitBar splitBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
                if (splitBar != null) {
                    splitBar.switchBmlBySegment(0);
                }

                // Fullseg BMLアイコンの更新.
                updateFullsegBmlIcon();

                updateChannelListInfo();
            }

            // Runs for request 500 even when no data came back.
            setTextsuperOutput();

            return;
        }

        if (requestCode == 600) {
            // Only a flag is recorded here; the surface settings are applied from this flag
            // elsewhere.
            isSurfaceSettingResult = true;

            return;
        }

    }
}
