/*
 * Shows recorded content from LTCurrentSdProgramManager and starts playback or the content
 * management screen from it. Every constructor registers the view as an SdRecordContentNotifier,
 * and destroy() removes that registration. Each create() overload records whether the host is the
 * screen or the play activity, loads the record data, and builds the list. A tap checks storage
 * availability and duration, locks the list, and either asks ScreenActivity to switch to
 * LTPlayActivity or calls doPlayProcess on the current LTPlayActivity. Whether rows are enabled
 * depends on mIsEnableSdProgramList and on whether a content request is in flight. That state is
 * recomputed when setEnableSdProgramList is called or the manager sends a notification.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.LinkedList;
import java.util.List;

import jp.co.quavirel.px02.AirTunerService.Message.StorageType;
import jp.quavirel.px02.stationtv.common.BaseActivity;
import jp.quavirel.px02.stationtv.common.BaseWebViewClient;
import jp.quavirel.px02.stationtv.common.ClassResolver;
import jp.quavirel.px02.stationtv.common.PlayActivity;
import jp.quavirel.px02.stationtv.common.ScreenActivity;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.android.DefaultSharedPreferences;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.LTDialogMemoryInfo;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSplitSdProgramListAdapter;
import jp.quavirel.px02.stationtv.localtuner.custom.SdStatusManager;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

public class LTSplitSdProgramListView extends FrameLayout implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, TunerServiceMessage.SdRecordContentManager.SdRecordContentNotifier {
    public static final String TAG = "StationTV";
    private Context context_;
    private LTSplitSdProgramListAdapter adapter_ = null;
    private List<LTSdProgramData> list_ = null;
    private BaseActivity root_ = null;
    /**
     * Stays -1 until a create overload runs; in that state taps only reach the logging default
     * branch.
     */
    private int activityIndex_ = -1;

    public static final int ACTIVITY_INDEX_SCREEN = 0;
    public static final int ACTIVITY_INDEX_PLAY = 1;

    public LTSplitSdProgramListView(Context context) {
        super(context);
        context_ = context;

        // Registration happens on construction; destroy() must be called to undo it.
        TunerServiceMessage.SdRecordContentManager.getInstance().addNotifier(this);
    }

    public LTSplitSdProgramListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        context_ = context;

        TunerServiceMessage.SdRecordContentManager.getInstance().addNotifier(this);
    }

    public LTSplitSdProgramListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context_ = context;

        TunerServiceMessage.SdRecordContentManager.getInstance().addNotifier(this);
    }

    public void destroy() {
        TunerServiceMessage.SdRecordContentManager.getInstance().removeNotifier(this);
    }

    public void create(ScreenActivity screenActivity) {
        root_ = screenActivity;
        activityIndex_ = ACTIVITY_INDEX_SCREEN;
        // The manager's record data is loaded before createRecordList reads it.
        LTCurrentSdProgramManager.getInstance().setRecordProgramData(context_);
        createRecordList();
    }

    public void create(PlayActivity playActivity) {
        root_ = playActivity;
        activityIndex_ = ACTIVITY_INDEX_PLAY;
        LTCurrentSdProgramManager.getInstance().setRecordProgramData(context_);
        createRecordList();
    }

    public void update() {
        Logger.v("in");

        // This assumes createRecordList has already created adapter_.
        adapter_.notifyDataSetChanged();

        ListView listView = (ListView) (findViewById(R.id.listview01));
        View emptyView = findViewById(R.id.empty);
        if (listView == null) {
            return;
        }
        if (emptyView == null) {
            return;
        }

        Logger.v("listView.getCount()=" + listView.getCount());
        // Either the list or the empty view is visible, never both; with 0 rows the list is hidden
        // and the empty view shown.
        if (listView.getCount() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        } else {
            listView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }

        Logger.v("out");
    }

    // 番組クリック時(番組情報ダイアログの表示)
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int listPosition, long id) {
        Logger.v("listPosition =" + listPosition);

        // Indexes list_ directly, which works because list_ is the same list handed to the
        // adapter.
        LTSdProgramData data = list_.get(listPosition);
        if (data == null) {
            return;
        }

        // 保存先が SDカード かつ SDカードがマウントされていない場合
        if ((data.getStorageType() == StorageType.SdCard.toDbValue())
                && !SdStatusManager.getInstance(root_.getApplicationContext()).isSdMounted()) {
            Toaster.showShort(root_.getApplicationContext(), R.string.toast_error_not_find_content);
            return;
        }

        // 時間表示が0:00:00になるSDコンテンツは再生不可
        if (data.getDurationMsec() == 0) {
            Toaster.showShort(root_.getApplicationContext(), R.string.label_error_cannot_start_content);
            return;
        }
        // Locks the list before starting playback. Nothing in this class sets the flag back to
        // true, so callers must re-enable the list through setEnableSdProgramList(true).
        setEnableSdProgramList(false);

        switch (activityIndex_) {
            case ACTIVITY_INDEX_SCREEN:
                // A running channel search is cancelled before switching to file playback. This
                // cast assumes the screen host is an LTScreenActivity.
                final int state = State.getState();
                if (state == State.SEARCHING
                        || state == State.SEARCHING_RECEIVE) {
                    Logger.d("now searching, so first cancel search");
                    ((LTScreenActivity) root_).cancelChannelSearch(false, true, true);
                }
                ((ScreenActivity) root_).prepareToChangeToFilePlay();
                Intent intent = new Intent(context_, ClassResolver.getType(new LTPlayActivity[0]));
                // The tapped position is forwarded as list_index together with the row's storage,
                // program number, segment and content type.
                intent.putExtra("list_index", listPosition);
                intent.putExtra("intent_name_activity", root_.getClass().getName());
                intent.putExtra("prev_play", root_.getClass().getName());
                intent.putExtra("storage_type", data.getStorageType());
                intent.putExtra("program_number", data.getProgramNo());
                intent.putExtra("segment_type", data.getSegmentType());
                intent.putExtra("content_type", data.getContentType());
                root_.waitChangeScreen(intent, 101);
                BaseWebViewClient.getInstance().enableReloadUrl(true);
                break;

            // The play screen is already showing, so it switches content in place instead of
            // starting a new activity.
            case ACTIVITY_INDEX_PLAY:
                ((LTPlayActivity) root_).doPlayProcess(data.getProgramNo(),
                        data.getStorageType(),
                        data.getSegmentType(),
                        data.getContentType());
                break;

            default:
                Logger.v("activityIndex_=" + activityIndex_);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        // Every path except the empty-message case below returns true, so the long press is
        // consumed even when nothing happens.
        if (root_ == null) {
            Logger.v("root_ == null");
            return true;
        }

        if (root_ instanceof LTPlayActivity) {
            // 再生画面では操作できない旨をToastで表示して終わる。
            String str = context_.getString(R.string.toast_record_file_operation_out);
            // If the message resource is empty, the press is left unconsumed and no toast appears.
            if (str.equals("")) {
                return false;
            }

            Toaster.showShort(context_, R.string.toast_record_file_operation_out);

            return true;

        } else if (root_ instanceof LTScreenActivity) {

            // リスト更新中は動作しない
            if(LTDialogMemoryInfo.isDialogShowing) {
                Logger.v("LTDialogMemoryInfo.isDialogShowing");
                return true;
            }

            // The dialog shows unless the "no more" preference was saved as true; it defaults to
            // false, so the dialog appears at least once.
            boolean isShow = !DefaultSharedPreferences.getBool(context_,
                    context_.getString(R.string.preference_key_no_more_record_file_operation_dialog), false);
            if (isShow) {
                Logger.v("isShow");
                // 録画ファイル操作ダイアログの表示を示す場合
                LTDialogUtility.showCheckConfirm((Activity)context_,
                            context_.getString(R.string.label_record_file_operation),
                            context_.getString(R.string.label_record_file_operation_message),
                            context_.getString(R.string.label_web_message_query_setlocation_check),
                            context_.getString(R.string.label_general_ok),
                            new IDelegate.IAction1<Boolean>() {
                                @Override
                                public void invoke(Boolean isChecked) {
                                    Logger.v("invoke ok");
                                    // Ticking the checkbox saves the preference, so later long
                                    // presses skip straight to startSdContentListActivity. While
                                    // recording, OK only shows a toast.
                                    if (isChecked) {
                                        DefaultSharedPreferences.setBool(context_,
                                                context_.getString(R.string.preference_key_no_more_record_file_operation_dialog),
                                                true);
                                    }
                                    // 録画中は使用できない
                                    if (State.isRecording()) {
                                        Toaster.showShort(context_, R.string.toast_error_keep_recording_cannot_use);
                                    } else {
                                        startSdContentListActivity(position);
                                    }
                                }
                            },
                            context_.getString(R.string.label_general_cancel),
                            new IDelegate.IAction1<Boolean>() {
                                @Override
                                public void invoke(Boolean isChecked) {
                                    Logger.v("invoke cancel");
                                }
                            });
            } else {
                Logger.v("!isShow");
                // 録画ファイル操作ダイアログの表示を無しと示す場合
                startSdContentListActivity(position);
            }

        } else {
            Logger.v("!(root_ instanceof LTScreenActivity)");
            return true;
        }
        return true;
    }

    /**
     * The host checks are repeated here because this also runs later from the dialog's OK
     * callback. A running channel search is cancelled before the content list opens.
     */
    private void startSdContentListActivity(int position) {
        final int state = State.getState();
        Logger.d("call, index=" + position + ", state=" + state);

        if (root_ == null) {
            Logger.v("root_ == null");
            return;
        }

        if (!(root_ instanceof LTScreenActivity)) {
            Logger.v("!(root_ instanceof LTScreenActivity)");
            return;
        }

        LTScreenActivity screenActivity = (LTScreenActivity) root_;

        if (state == State.SEARCHING || state == State.SEARCHING_RECEIVE) {
            Logger.d("now searching, so first cancel search");
            screenActivity.cancelChannelSearch(false, true, true);
        }

        screenActivity.startSdContentListActivity(position);
    }

    /**
     * Builds a new adapter over the manager's list and attaches both listeners. It then calls
     * update() to set list and empty-view visibility.
     */
    public void createRecordList() {
        Logger.v("in");

        list_ = LTCurrentSdProgramManager.getInstance().getRecordProgramData();
        if (list_ == null) {
            list_ = new LinkedList<LTSdProgramData>();
        }

        adapter_ = new LTSplitSdProgramListAdapter(context_, R.layout.view_screen_panel_record_list_adapter_lt, list_);

        ListView listView = (ListView) findViewById(R.id.listview01);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(adapter_);

        update();

        Logger.v("out");
    }

    public void setSelection(int position) {
        // Negative positions and positions at or past the row count are ignored.
        if (position < 0) {
            return;
        }

        ListView listView;

        listView = (ListView) (findViewById(R.id.listview01));
        if (listView != null) {
            if (listView.getCount() > position) {
                listView.setSelection(position);
            }
        }
    }

    // SD番組表示制御有効/無効フラグ
    private boolean mIsEnableSdProgramList = true;

    /**
     * SD番組表示制御有効/無効設定
     * 
     * @param flag 有効/無効フラグ
     */
    public void setEnableSdProgramList(boolean flag) {
        mIsEnableSdProgramList = flag;
        updateSdProgramList();
    }

    /**
     * SD番組表示更新
     */
    private void updateSdProgramList() {
        // The effective state is forced to false while a content request is sending, whatever the
        // flag says.
        boolean isEnabled = mIsEnableSdProgramList;

        // SDコンテンツ取得待機中はSDコンテンツリスト操作無効化
        if (TunerServiceMessage.SdRecordContentManager.getInstance().isSending()) {
            isEnabled = false;
        }

        Logger.v("isEnabled=" + isEnabled + ", isSendingGetSdRecordContent="
                + TunerServiceMessage.SdRecordContentManager.getInstance().isSending() + ", mIsEnableSdProgramList="
                + mIsEnableSdProgramList);

        // The adapter is notified so rows redraw with the new enabled state.
        adapter_.setEnabled(isEnabled);
        adapter_.notifyDataSetChanged();
    }

    /**
     * Notifier callback: recomputes the enabled state so the list follows the sending state.
     */
    @Override
    public void notifySendingState() {
        updateSdProgramList();
    }
}
