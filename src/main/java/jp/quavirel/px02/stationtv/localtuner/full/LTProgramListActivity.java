/*
 * Shows the program guide for the current tuner channel and keeps it in step with notifications
 * from the tuner service. onCreate builds the action bar and the list view, then asks for the
 * schedule of the current channel through getProgramSchedule. That call sends its request only
 * after a 10-second timer. The service's replies and notifications arrive in handleMessage, which
 * either fills the list or schedules another request. mProgramScheduleID and
 * mSendProgramScheduleID pair each request with its reply. The action bar header shows the
 * segment, the remote-control number and the station name, and is rebuilt from
 * LTStationChannelManager whenever the channel or program information changes.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.quavirel.px02.AirTunerService.Message.SegmentState;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.AutoSegmentState;
import jp.quavirel.px02.stationtv.common.ClassResolver;
import jp.quavirel.px02.stationtv.common.HandleManager;
import jp.quavirel.px02.stationtv.common.PxTextView;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.TransActivity;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.LTDialogMemoryInfo;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

public class LTProgramListActivity extends TransActivity implements HandleManager {

    public static final String ACTIVITY_PROGRAMLIST = "ACTIVITY_PROGRAMLIST";
    /**
     * The program list panel, inflated in onCreate. It stays null if onCreate returns early, and
     * most handlers then use it without a null check.
     */
    private LTSplitProgramListView  slidProgramListViewLayout_ = null;
    /**
     * Shared match-parent/match-parent template. createCustomActionView copies it into a new
     * LayoutParams rather than attaching this shared instance to a view.
     */
    public static final LinearLayout.LayoutParams PARAM_MP_MP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    /**
     * Delay in milliseconds before each schedule request is sent. It is passed as both the total
     * time and the tick interval of the CountDownTimer.
     */
    private static final int GET_PROGRAM_WAIT = 10000;

    /**
     * ID that a START_GET_PROGRAM_SCHEDULE reply must carry to be accepted. It moves in step with
     * mSendProgramScheduleID, so both are incremented together after each successful load.
     */
    protected int mProgramScheduleID = 0;
    /**
     * ID sent with each schedule request. Example: both IDs start at 0, a request goes out with 0,
     * and the reply carrying 0 matches; both then become 1, so a late reply still carrying 0 is
     * ignored.
     */
    protected int mSendProgramScheduleID = 0;

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If an instance matching these conditions already exists, this one only calls super. The
        // flag makes onDestroy skip its own work for this duplicate.
        if (AppUtility.isFoundActivityAppropriateForConditions(ClassResolver.getType(new LTProgramListActivity[0]), false, null, null, false)) {
            mIsNoProcessForCreateAndDestroy = true;
            super.onCreate(savedInstanceState);
            Logger.d("out: " + getClass().getSimpleName() + " already exists, so do nothing");
            return;
        }

        super.onCreate(savedInstanceState);
        Logger.v("onCreate#LTProgramListActivity");

        // While the app is restarting, nothing is built, and slidProgramListViewLayout_ stays
        // null.
        if (App.getInstance().isRestarting()) {
            return;
        }

        // ActionBar カスタムビュー下地の生成
        getActionBar().setTitle("");
        getActionBar().setDisplayShowCustomEnabled(true);
        // Must run after custom views are enabled, because it replaces the custom view and then
        // reads it back through getCustomView.
        updateActionBarCustomView();
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // 番組表画面をセット
        slidProgramListViewLayout_ = (LTSplitProgramListView)LayoutInflater.from(this).inflate(R.layout.view_screen_panel_program_list_lt, null);
        if (slidProgramListViewLayout_ != null){
            // create() must run before the view is shown or updated.
            slidProgramListViewLayout_.create(this, false);
            setContentView(slidProgramListViewLayout_);

            // 画面表示前に情報取得
            LTChannelData data = LTStationChannelManager.getInstance()
                                                             .getCurrentChannelData();
            if (data == null) {
                return;
            }
            // Only schedules the request; the reply comes back at least 10 seconds later through
            // handleMessage.
            getProgramSchedule(getCurrentSegmentType(), data.getChannelId());

            // リスト表示更新
            List<LTProgramData> list = LTCurrentProgramManager.getInstance()
                                                              .getProgramData();
            // Shows whatever program data the manager already holds, so the screen is not blank
            // while the new request is pending; with no data the panel is cleared.
            if (list != null && !list.isEmpty()) {
                slidProgramListViewLayout_.update();
            } else {
                slidProgramListViewLayout_.clear();
            }
        }

        //
        // memory info
        //
        LTDialogMemoryInfo.setDialogShow(false);
    } // onCreate

    /**
     * 番組表カレンダー格納
     * @param segmentType セグメントタイプ
     * @param channelId チャンネルID
     */
    public void getProgramSchedule(final ControlInterface.SegmentTypeT segmentType, final String channelId) {

        // Each call starts its own timer and nothing cancels earlier ones, so several calls in a
        // row send several requests, all carrying the same mSendProgramScheduleID.
        Logger.v("getProgramSchedule mProgramScheduleID:" + mProgramScheduleID);

        new CountDownTimer(GET_PROGRAM_WAIT, GET_PROGRAM_WAIT) {
            @Override
            public void onTick(long millisUntilFinished){
            }
            @Override
            public void onFinish() {

                // The timer can fire after the user has left, so a finishing activity sends
                // nothing.
                if (isFinishing()) {
                    Logger.w("getProgramSchedule onFinish will no be done: activity.isFinishing");
                    return;
                }

                Logger.v("getProgramSchedule onFinish mSendProgramScheduleID:" + mSendProgramScheduleID);

                int segState = AutoSegmentState.getSegmentState();

                // Only in auto segment mode is the request told whether the tuner is currently in
                // a one-seg state. Any of the three one-seg states from AutoSegmentState counts as
                // one-seg.
                if (segmentType == ControlInterface.SegmentTypeT.TUNER_AUTO_SEGMENT_CHANGE) {
                    boolean isOneSegTemp = (segState == SegmentState.STATE_FIX_ONESEG.getValue()
                                        || segState == SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF.getValue()
                                        || segState == SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON.getValue())
                                            ? true : false;

                    TunerServiceMessage.sendStartGetProgramSchedule(LTProgramListActivity.this,
                                                 0,
                                                10,
                                                segmentType,
                                                channelId,
                                                isOneSegTemp,
                                                mSendProgramScheduleID);
                } else {
                    // Fixed one-seg or fixed full-seg modes use the overload without the one-seg
                    // flag.
                    TunerServiceMessage.sendStartGetProgramSchedule(LTProgramListActivity.this,
                            0,
                           10,
                           segmentType,
                           channelId,
                           mSendProgramScheduleID);
                }
            }
        }.start();
    }

    /**
     * 現在のセグメントタイプ取得
     * @return セグメントタイプ
     */
    public ControlInterface.SegmentTypeT getCurrentSegmentType() {
        // Maps the stored setting to a tuner mode. 0 and 1 give auto change, 3 gives fixed
        // full-seg, and 2 or any unknown value gives fixed one-seg.
        int segmentTypeSetting = LTSharedPreferences.getInstance()
                                                     .getSegmentTypeSetting(this);
        ControlInterface.SegmentTypeT segmentType = null;
        switch (segmentTypeSetting) {
        case 0:
        case 1:
            segmentType = ControlInterface.SegmentTypeT.TUNER_AUTO_SEGMENT_CHANGE;
            break;
        case 2:
        // Although default is listed before case 3, a value of 3 still goes to case 3. Only values
        // with no matching case fall into the one-seg branch.
        default:
            segmentType = ControlInterface.SegmentTypeT.TUNER_FIXED_ONESEG;
            // Fixed modes also write the global segment state, so calling this method has a side
            // effect. Auto mode leaves the global state unchanged.
            State.setSegmentState(State.ONESEG);
            break;
        case 3:
            segmentType = ControlInterface.SegmentTypeT.TUNER_FIXED_FULLSEG;
            State.setSegmentState(State.FULLSEG);
            break;
        }

        return segmentType;
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Matches the early return in onCreate: the duplicate instance skips teardown, and the
        // flag is cleared for reuse.
        if (mIsNoProcessForCreateAndDestroy) {
            // onCreate ないで多重起動判定を行い、既にActivityが存在しているため、onDestroy でも処理を行わない
            super.onDestroy();
            mIsNoProcessForCreateAndDestroy = false;
            Logger.d("out: do nothing");
            return;
        }

        super.onDestroy();
    } // onDestroy

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();

        // The restart guards in onStart, onResume, onPause and onStop come after super and have
        // nothing after them, so they change no behaviour yet.
        if (App.getInstance().isRestarting()) {
            return;
        }
    } // onStart

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (App.getInstance().isRestarting()) {
            return;
        }
    } // onResume

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (App.getInstance().isRestarting()) {
            return;
        }
    } // onPause

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (App.getInstance().isRestarting()) {
            return;
        }
    } // onStop

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.program_list_options, menu);

        // With recording disabled the memory-info item is removed. If that leaves the menu empty,
        // returning false shows no menu at all.
        if (!AppGeneralSetting.getInstance()
                              .getEnableRecording()) {
            //録画が無効なら、空メモリー表示項目を削除
            menu.removeItem(R.id.menu_item_memory_info);
            if (menu.size() == 0) {
                return false;
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The action-bar Up button simply closes this screen.
        case android.R.id.home:
            finish();
            break;

        case R.id.menu_item_memory_info:
            // The static flag blocks a second dialog while one is showing. It is set before the
            // SD-card query, and the answer arrives later as GET_SD_CARD_INFO.
            if (!LTDialogMemoryInfo.isDialogShowing) {
                LTDialogMemoryInfo.setDialogShow(true);
                CustomUtility.MemoryInfoDisplay.getSdCardInfo(LTProgramListActivity.this);
            }
            break;

        default:
            break;
        }
        // Returns true even for unknown items, so no selection reaches the superclass.
        return true;
    }

    @Override
    public void handleMessage(final Message msg) {
        // The superclass sees every message first; this class then ignores all messages once the
        // activity is finishing.
        super.handleMessage(msg);
        if (isFinishing()) {
            Logger.w("TunerServiceMessage will no be done: activity.isFinishing");
            return;
        }

        Logger.v("LTProgramListActivity#handleMessage : " + msg.what);
        switch (msg.what) {
        case TunerServiceMessage.NOTIFY_SELECT_CHANNEL:
            Logger.v("NOTIFY_SELECT_CHANNEL");

            // The new channel ID is read from the bundle key "String". The list is cleared at once
            // so old programs are not shown while the next request waits 10 seconds.
            String channelId = msg.getData()
                                   .getString("String");
            if (channelId != null) {
                slidProgramListViewLayout_.clear();
                getProgramSchedule(getCurrentSegmentType(), channelId);
            }
            break;

        case TunerServiceMessage.START_GET_PROGRAM_SCHEDULE:
            Logger.v("START_GET_PROGRAM_SCHEDULE");
            // Replies that arrive while a channel is being selected or searched are dropped. No
            // new request is scheduled from here in that case.
            switch (State.getState()) {
            case State.SELECTING:
            case State.SEARCHING:
                Logger.v("SEARCHING");
                return;
            }

            int id = msg.getData().getInt("ProgramScheduleID");

            // A reply whose ID differs from mProgramScheduleID belongs to an older request and is
            // discarded.
            if (mProgramScheduleID != id) {
                Logger.i("ProgramScheduleID no much : mProgramScheduleID[%1$s] id[%2$s]", mProgramScheduleID, id);
                return;
            } else {
                Logger.i("ProgramScheduleID much : mProgramScheduleID[%1$s] id[%2$s]", mProgramScheduleID, id);
            }

            Logger.v("setProgramSchedule");

            // リスト表示更新
            if (slidProgramListViewLayout_ == null) {
                return;
            }

            // If the manager accepts the schedule data, the list is redrawn and both IDs move
            // forward together, so only the next request's reply can match.
            if (LTCurrentProgramManager.getInstance()
                                       .setProgramData(this)) {
                slidProgramListViewLayout_.update();
                mProgramScheduleID++;
                mSendProgramScheduleID++;
            } else {
                // When no usable data was loaded, the header is refreshed and the same ID is
                // requested again after another 10-second wait. With no current channel the retry
                // stops.
                LTChannelData data = LTStationChannelManager.getInstance()
                                                                 .getCurrentChannelData();
                Logger.v("START_GET_PROGRAM_SCHEDULE data :" + data);
                if (data == null) {
                    return;
                }
                Logger.v("START_GET_PROGRAM_SCHEDULE data.getChannelId() :" + data.getChannelId());
                updateActionBarCustomView();
                getProgramSchedule(getCurrentSegmentType(), data.getChannelId());
            }
            break;

        // A change of the present program reloads the schedule for the current channel, under the
        // same selecting/searching guard as the schedule reply.
        case TunerServiceMessage.NOTIFY_UPDATE_PRESENT_PROGRAM_INFO:
            switch (State.getState()) {
            case State.SELECTING:
            case State.SEARCHING:
                return;
            }

            LTChannelData data = LTStationChannelManager.getInstance()
                                          .getCurrentChannelData();
            Logger.v("NOTIFY_UPDATE_PRESENT_PROGRAM_INFO data :" + data);
            if (data == null) {
                return;
            }
            Logger.v("START_GET_PROGRAM_SCHEDULE data.getChannelId() :" + data.getChannelId());
            updateActionBarCustomView();
            getProgramSchedule(getCurrentSegmentType(), data.getChannelId());
            break;

        // Delivers the SD-card query started from the memory-info menu item.
        case TunerServiceMessage.GET_SD_CARD_INFO:
            CustomUtility.MemoryInfoDisplay.getSdCardInfoResult(this, msg);
            break;

        case TunerServiceMessage.NOTIFY_SEGMENT_CHANGE:
            receiveNotifySegmentChange(msg);
            break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        switch (e.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK:
            // For Back, the event is consumed without closing the screen when isBackKeyPressed
            // rejects it; otherwise the screen closes. super is never called for Back.
            if (!isBackKeyPressed(e)) {
                return false;
            }
            finish();
            return true;
        }
        return super.dispatchKeyEvent(e);
    }

    /**
     * Rebuilds the whole header each time instead of editing the current one. When no station is
     * known, the station name field keeps the text from the layout.
     */
    private void updateActionBarCustomView() {
        // ActionBar カスタムビュー作成
        getActionBar().setCustomView(createCustomActionView());

        LTChannelData channel = LTStationChannelManager.getInstance()
                                                           .getCurrentChannelData();
        LTStationChannelData station = LTStationChannelManager.getInstance()
                                                                  .getCurrentStationDataForDisplay();

        boolean isOneSeg;
        // Without a current channel, the one-seg flag falls back to the global segment state that
        // getCurrentSegmentType may have set.
        if (channel == null) {
            isOneSeg = (State.getSegmentState() == State.ONESEG);
        } else {
            isOneSeg = channel.isOneSeg();
        }

        LinearLayout customViewRootGroup = (LinearLayout)getActionBar().getCustomView();
        setSegmentName(customViewRootGroup, isOneSeg);

        TextView channelNoText = (TextView)customViewRootGroup.findViewById(R.id.action_bar_remocon_index_text);
        if (station == null) {
            channelNoText.setText("-");
        } else {
            int remoconIdx = station.getRemoconIndex();
            // The remote index is zero-based and shown one-based. Example: index 0 is shown as
            // "1", and a negative index is shown as "-".
            if (remoconIdx >= 0) {
                channelNoText.setText("" + (remoconIdx + 1));
            } else {
                channelNoText.setText("-");
            }

            String stationName = station.getStationName();
            int serviceNumber = LTStationChannelManager.getInstance()
                                                           .getCurrentServiceNumber();
            // A service number is appended only when it is above 1. Example: service 2 turns a
            // station name N into "N(2)", while service 1 leaves it unchanged.
            if (serviceNumber > 1) {
                stationName += "(" + serviceNumber + ")";
            }
            PxTextView stationNameText = (PxTextView)customViewRootGroup.findViewById(R.id.action_bar_channel_name_text);
            stationNameText.setText(stationName);
        }

        /* 画面タイプ(番組表)表示 */
        PxTextView vText = (PxTextView)customViewRootGroup.findViewById(R.id.action_bar_program_name_text);
        vText.setText(R.string.label_epg);
    }

    private View createCustomActionView() {
        // カスタムビューのルート
        View rootGroup;
        rootGroup = LayoutInflater.from(this).inflate(R.layout.view_program_list_action_bar_lt, null);
        rootGroup.setLayoutParams(new LinearLayout.LayoutParams((ViewGroup.LayoutParams)PARAM_MP_MP));

        // When the target type equals 1, the segment indicator is hidden. setSegmentName still
        // finds the view and updates it.
        if (AppGeneralSetting.getInstance().getTargetType() == 1) {
            View vSegmentName = rootGroup.findViewById(R.id.action_bar_seg_name_img);
            if (vSegmentName != null) {
                vSegmentName.setVisibility(View.GONE);
            }
        }

        return rootGroup;
    }

    /**
     * セグメント領域更新
     * @param isOneSeg ワンセグの場合true
     */
    public void updateActionBarSegment(boolean isOneSeg) {
        // Also used for segment-change notifications; it updates only the indicator in the current
        // custom view.
        if (getActionBar() != null) {
            setSegmentName(getActionBar().getCustomView(), isOneSeg);
        }
    }

    private void setSegmentName(View rootGroup, boolean isOneSeg) {
        if (rootGroup == null) {
            return;
        }

        // The layout may provide the indicator either as an icon or as text, so both view types
        // are handled. Any other type, or a missing view, is left unchanged.
        View segNameView = rootGroup.findViewById(R.id.action_bar_seg_name_img);
        if (segNameView != null) {
            if (segNameView instanceof ImageView) {
                ((ImageView)segNameView).setImageResource(isOneSeg ? R.drawable.ic_segment_oneseg
                                                                   : R.drawable.ic_segment_fullseg);
            } else if (segNameView instanceof TextView) {
                ((TextView)segNameView).setText(isOneSeg ? R.string.label_segment_one
                                                         : R.string.label_segment_full);
            }
        }
    }

    /**
     * セグメント変更通知を受信
     * @param msg メッセージ
     */
    private void receiveNotifySegmentChange(Message msg) {
        // Each guard below ends handling early. Only auto mode (setting 0) with a nonzero arg1, no
        // temporary fixed segment and a known station reaches the state comparison.
        if (CustomUtility.isNotifySegmenChangeDisable(msg)) {
            // 自動チャンネルスキャン変更の通知
            return;
        }

        int segmentTypeSetting = LTSharedPreferences.getInstance().getSegmentTypeSetting(this);
        if (segmentTypeSetting != 0) {
            // チャンネルリスト毎に保持, 固定ワンセグ, 固定フルセグの場合
            return;
        }

        if (segmentTypeSetting == 0 && msg.arg1 == 0) {
            // segChange != 0(ワンセグ -> フルセグ --- または --- フルセグ -> ワンセグの変更)
            return;
        }

        if (AutoSegmentState.isFixedSegment()) {
            // 一時的に固定セグになっている場合
            return;
        }

        LTStationChannelData stationData = LTStationChannelManager.getInstance().getCurrentStationData();
        if (stationData == null) {
            return;
        }

        // arg1 in a main one-seg state and arg2 in a main full-seg state means a switch toward
        // one-seg. It applies only when a temporary one-seg channel ID exists: the list is cleared
        // and the header shows one-seg.
        if (msg.arg1 == SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON.getValue()
                || msg.arg1 == SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF.getValue()) {
            if (msg.arg2 == SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_ON.getValue()
                    || msg.arg2 == SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF.getValue()) {
                if (LTStationChannelManager.getInstance().getTempOnesegChannelId() == null) {
                    return;
                }
                slidProgramListViewLayout_.clear();
                updateActionBarSegment(true);
            }
        } else if (msg.arg1 == SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_ON.getValue()
                || msg.arg1 == SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF.getValue()) {
            if (msg.arg2 == SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON.getValue()
                    || msg.arg2 == SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF.getValue()) {
                if (LTStationChannelManager.getInstance().getTempFullsegChannelId() == null) {
                    return;
                }
                slidProgramListViewLayout_.clear();
                updateActionBarSegment(false);
            }
        }
    }
}
