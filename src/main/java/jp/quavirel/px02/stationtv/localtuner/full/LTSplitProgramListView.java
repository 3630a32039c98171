/*
 * Shows the current program list held by LTCurrentProgramManager in a ListView. Tapping a row
 * opens program details, and long-pressing can open a reservation edit screen. create() stores the
 * host activity and the long-press flag, then builds the list; update() and clear() rebuild it the
 * same way. A tap shows ProgramDetailDialog over root_ on landscape-only tablets and otherwise
 * starts LTProgramDetailActivity. A long press turns the row's ProgramInfo into an
 * LTReservationEntity and passes it to LTReservationEditActivity. Call create() before any
 * interaction, because root_ and the long-press flag are only set there.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import jp.co.quavirel.px02.AirTunerService.Message.ProgramInfo;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.BaseActivity;
import jp.quavirel.px02.stationtv.common.dialogs.ProgramDetailDialog;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.LTDialogMemoryInfo;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;

public class LTSplitProgramListView extends FrameLayout implements AdapterView.OnItemClickListener {
    public static final String TAG = "StationTV";
    private Context context_;
    private List<LTProgramData> list_ = null;
    private LTSplitProgramListAdapter adapter_ = null;
    private BaseActivity root_ = null;
    /**
     * Read by createProgramList to decide whether to install the long-press listener, so it must
     * be set before the list is built.
     */
    private boolean enableLongClick_ = false;

    public LTSplitProgramListView(Context context) {
        super(context);
        this.context_ = context;
    }
    public LTSplitProgramListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context_ = context;
    }
    public LTSplitProgramListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context_ = context;
    }

    public void create(BaseActivity root, boolean enableLongClick) {
        root_ = root;
        enableLongClick_ = enableLongClick;
        // This must come after the flag assignment above, since createProgramList reads
        // enableLongClick_.
        createProgramList();

        if (root_ instanceof LTProgramListActivity) {
            // ProgramListActivity では透過
            setBackgroundResource(android.R.color.transparent);
        }
    }

    /**
     * Rebuilds the adapter from the manager's current data rather than notifying the existing
     * adapter.
     */
    public void update() {
        createProgramList();
    }

    public void clear() {
        LTCurrentProgramManager.getInstance().clearProgramData();
        createProgramList();
        // The empty view is shown here explicitly because createProgramList only ever hides it
        // (when the list has rows) and never makes it visible again.
        findViewById(R.id.empty).setVisibility(View.VISIBLE);
    }

    // 番組クリック時(番組情報ダイアログの表示)
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // リスト更新中は動作しない
        if(LTDialogMemoryInfo.isDialogShowing) {
            Logger.v("LTDialogMemoryInfo.isDialogShowing");
            return;
        }
        // The position indexes the adapter built in the latest createProgramList call.
        LTProgramData data = adapter_.getItem(position);
        ProgramInfo info = data.getInfo();

        // The tablet path needs root_ to host the dialog and does nothing when it is null.
        if(AppGeneralSetting.getInstance().isLandscapeOnlyTablet()) {
            if(root_ == null) {
                return;
            }
            ProgramInfo programInfo = data.getInfo();
            ProgramDetailDialog.show(root_, programInfo, data.getChannelId());
            return;
        } else {
            // Skips the tap when a detail activity already exists, so a second one is not stacked.
            if(AppUtility.isExistsProgramDetailActivity()) {
                return;
            }

            Intent intent = new Intent(context_, LTProgramDetailActivity.class);
            intent.putExtra("intent_name_activity", root_.getClass().getName());
            intent.putExtra(ProgramInfo.class.getSimpleName(), data.getInfo());
            intent.putExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.CHANNEL_ID_FOR_PROGRAM", data.getChannelId());

            // When hosted by the program list screen, the intent is tagged with that source, and
            // the host is finished after the detail screen starts.
            if(root_ instanceof LTProgramListActivity) {
                intent.putExtra("source", "ACTIVITY_PROGRAMLIST");
            }
            context_.startActivity(intent);
            if(root_ instanceof LTProgramListActivity) {
                root_.finish();
            }
        }
    }

    public void createProgramList() {
        Logger.i("create program list");

        // The manager may return null; an empty LinkedList is used instead so the adapter always
        // has a list.
        list_ = LTCurrentProgramManager.getInstance().getProgramData();
        if(list_ == null) {
            list_ = new LinkedList<LTProgramData>();
        }

        adapter_ = new LTSplitProgramListAdapter(context_, R.layout.view_screen_panel_program_list_adapter_lt, list_);

        ListView listView = (ListView)findViewById(R.id.listview01);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter_);

        // 長押し時の処理
        if (enableLongClick_) {
            // The listener reads the adapter_ field when the press happens, so it uses whichever
            // adapter the latest rebuild created. Returning true consumes the long press.
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    LTProgramData programData = adapter_.getItem(position);
                    reserveProgram(programData);
                    return true;
                }
            });
        }
        // With no rows the empty view keeps whatever visibility it had before.
        if(listView.getCount() > 0) {
            findViewById(R.id.empty).setVisibility(View.INVISIBLE);
        }
    }

    private void reserveProgram(LTProgramData programData) {
        ProgramInfo programInfo = programData.getInfo();
        String channelId = programData.getChannelId();
        // The segment type stored in the reservation is chosen only from the program's channel id.
        IReservationConstant.SegmentType segType = LTStationChannelManager.isChannelIdForOneseg(channelId)
                ? IReservationConstant.SegmentType.ONESEG
                : IReservationConstant.SegmentType.FULLSEG;
        Intent intent = new Intent(context_, LTReservationEditActivity.class);
        IntentHelper.setTransitionSource(intent, IReservationConstant.Transition.ACTIVITY_SCREEN_PROGRAM_LIST);
        intent.putExtra("ProgramInfo", programInfo);

        String title = AppUtility.changeUnicodeString(AppUtility.replaceRomanNumerals(programInfo.GetTitle(), 40).toString());

        Calendar rightNow = Calendar.getInstance();
        Calendar limitDate = Calendar.getInstance();
        // The scheduled end time is in seconds; it is widened to long before multiplying by 1000
        // so large values such as 1,700,000,000 do not overflow int.
        limitDate.setTimeInMillis((long) (programInfo.GetScheduledEndTime()) * 1000);
        // Event tracking applies only when the setting is on and the program's scheduled end is
        // still in the future.
        boolean isTracking = AppGeneralSetting.getInstance().getIsEventReservationTracking()
                && limitDate.getTimeInMillis() - rightNow.getTimeInMillis() > 0;
        // When tracking is off, the reservation carries event id 0.
        int eventId = isTracking
                ? programInfo.getEventId()
                : 0;
        Logger.i("reserveProgram eventId:0x%04x isTracking:%s", eventId, isTracking);
        // The duration is in seconds, e.g. start 3600 and end 5400 give 1800.
        int duration = programInfo.GetScheduledEndTime() - programInfo.GetScheduledStartTime();
        // The remocon index and station name come from the current station, not from the program's
        // channelId. The second-to-last flag is true only for a tracked reservation whose duration
        // is 0.
        LTReservationEntity entity = new LTReservationEntity(
                0,
                IReservationConstant.ReservationType.RECORDING.toNumber(),
                channelId,
                null,
                title,
                LTStationChannelManager.getInstance().getCurrentStationData().getRemoconIndex() + 1,
                programInfo.GetScheduledStartTime(),
                duration,
                0,
                0,
                LTStationChannelManager.getInstance().getCurrentStationData().getStationName(),
                segType.toNumber(),
                eventId,
                isTracking,
                0,
                isTracking && duration == 0,
                0);
        IntentHelper.setReservation(intent, entity);
        context_.startActivity(intent);
    }
}
