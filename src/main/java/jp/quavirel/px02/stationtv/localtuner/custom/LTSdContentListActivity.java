/*
 * Lists recorded programs from the SdContent table of the tuner service's content provider, newest
 * recording first, and lets the user play a row, open its details, rename it, or copy, move and
 * delete checked rows. Most work is asynchronous: the activity sends TunerServiceMessage requests
 * and reacts to the replies in handleMessage, where the first GET_SD_RECORD_CONTENT reply builds
 * the list views and later ones reload the cursor. Checked rows are mirrored into a
 * SparseBooleanArray that drives row highlighting, the action-mode menus and the queue of
 * positions that multi-row operations work through one reply at a time. An SD state callback and
 * lifecycle flags decide whether a list refresh is sent at once or deferred to onResume. Leaving
 * the screen first asks the service to disconnect the device, with a timer as a fallback in case
 * no reply comes.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

import jp.co.quavirel.px02.AirTunerService.Message.StorageType;
import jp.co.quavirel.px02.AirTunerService.Message.TunerStateManager;
import jp.co.quavirel.px02.AirTunerService.custom.AirTunerDBTable;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.BackgroundManager;
import jp.quavirel.px02.stationtv.common.BaseListActivity;
import jp.quavirel.px02.stationtv.common.ClassResolver;
import jp.quavirel.px02.stationtv.common.CustomMultiChoiceModeUtility;
import jp.quavirel.px02.stationtv.common.HandleManager;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.common.events.ActivityFinishEvent;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.Tuple;
import jp.quavirel.px02.stationtv.commonLib.android.ContentProviderClientUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.commonLib.android.views.dialogs.AlertDialogFragment;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.LTDeviceConnectionManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTDialogUtility;
import jp.quavirel.px02.stationtv.localtuner.full.LTPlayActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTScreenActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTSdProgramData;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationChannelManager;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

public class LTSdContentListActivity extends BaseListActivity implements AdapterView.OnItemClickListener, HandleManager {

  private static final int STORAGE_ALL = 0;
  public static final int NOT_TITLE = R.string.label_default_title;
  /**
   * Passed as the operation argument of the list request sent after an SD card is inserted; every
   * other refresh in this class passes 0.
   */
  public static final int SD_INSERTED_RETRY_COUNT = 2;
  /**
   * Read once when the class is initialised, so bindView does not see later changes to the
   * setting, whereas applyVisivility reads the setting afresh on every call.
   */
  private static final int RECORD_STORAGE_TYPE = AppGeneralSetting.getInstance().getRecordStoreType();

  /**
   * Static so that the static showConfirmDeleteDialog can store the dialog and onSdRemoved can
   * dismiss it; the reference is shared by every instance of this activity.
   */
  private static AlertDialogFragment.IDialog mConfirmDialog = null;

  /**
   * Byte thresholds for getFileSize; a size must be strictly greater than a threshold before that
   * unit is used.
   */
  private static final int SIZE_G = 1024 * 1024 * 1024;
  private static final int SIZE_M = 1024 * 1024;
  private static final int SIZE_K = 1024;

  private ListView mListView = null;
  private TextView mStatusText = null;
  private Cursor mCursor = null;
  /**
   * Check states per list, keyed by list position. The adapter constructor resets it to exactly
   * one array at index 0, and mCurrentCheckList is only ever assigned 0, so index 0 is the array
   * in use.
   */
  private ArrayList<SparseBooleanArray> mCheckListArray = new ArrayList<SparseBooleanArray>();
  private int mCurrentCheckList = 0;
  /**
   * Shared result buffer returned by getCheckListPosition and getCheckPosition; each call clears
   * it, so a caller that keeps a selection across later queries copies it first.
   */
  private ArrayList<Integer> mWorkListPosition = new ArrayList<Integer>();
  private ArrayList<Integer> mWorkListId = new ArrayList<Integer>();

  private Context mContext = null;
  private CustomCursorAdapter mAdapter = null;

  /**
   * True between onResume and onStop; the SD callbacks send a list request directly only while
   * this is set.
   */
  private boolean isThisActivityOnScreen_ = false;
  /**
   * Set when a list refresh must wait for the next onResume; onCreate sets it so the first
   * onResume sends the initial list request.
   */
  private boolean isResumeListUpdate = false;

  /**
   * Set by onSdRemoved; recordDataOperationResult uses it to end a running operation on the first
   * failing reply after the removal.
   */
  private boolean isSdRemoved = false;
  /**
   * True from onCreate or an SD insertion until onDestroy or a handled removal; onSdRemoved
   * ignores the event unless it is set, so each removal is handled once per creation or insertion.
   */
  private boolean isThisActivityOnDestroy_ = false;
  /**
   * True while a list request sent from an SD callback awaits its reply; it keeps the callbacks
   * from sending a second one and is cleared when GET_SD_RECORD_CONTENT arrives.
   */
  private boolean isSendGetSdRecordContent = false;

  /**
   * False until the tuner service reports its state or a reconnect result; onBackPressed does
   * nothing while it is false.
   */
  private boolean mIsConnect = false;
  /**
   * Fallback timer started when leaving through a device disconnect; cancelled by the disconnect
   * notification and by onDestroy.
   */
  private CountDownTimer finishTimer = null;
  /**
   * Cleared while select-all checks every row so that onItemCheckedStateChanged stores each check
   * but skips its per-row adapter and action bar refresh.
   */
  private boolean mIsUpdateActionBar = true;

  /**
   * SD state callbacks, registered with SdStatusManager in onCreate and removed in onDestroy.
   */
  private final SdStatusManager.SdStateChangeInterface mSdStateChange = new SdStatusManager.SdStateChangeInterface() {

    @Override
    public boolean onSdEject() {
      return false;
    }

    @Override
    public void onSdRemoved() {
      Logger.v("onSdRemoved :" + isThisActivityOnDestroy_);
      // Handles a removal only once: the flag is cleared below and set again only by onCreate or
      // onSdInserted.
      if (!isThisActivityOnDestroy_) {
        return;
      }
      isThisActivityOnDestroy_ = false;
      isSdRemoved = true;

      Logger.v("onSdRemoved :" + isThisActivityOnScreen_ + "; isSendGetSdRecordContent :"
          + isSendGetSdRecordContent + "; mExeList:" + mExeList);
      // Refreshes now only when the activity is visible and no list request is outstanding;
      // otherwise the refresh is left to onResume.
      if (isThisActivityOnScreen_ && !isSendGetSdRecordContent) {
        getRecordProgramList();
        isSendGetSdRecordContent = true;
      }
      else {
        isResumeListUpdate = true;
      }

      Logger.v("onSdRemoved ;"
        + "mProgress:" + mProgress
        + "; mDialogChangeTitle :" + mDialogChangeTitle
        + "; mDialogMove :" + mDialogMove
        + "; mDialogCopy :" + mDialogCopy
        + "; mConfirmDialog :" + mConfirmDialog);
      // A running operation is abandoned: the progress dialog goes, the list is requested again,
      // and mExeList is dropped so that later operation replies return early in
      // recordDataOperationResult.
      if (mProgress != null && mProgress.isShowing()) {
        Logger.v("onSdRemoved : mProgress.");
        mProgress.dismiss();
        mProgress = null;
        getRecordProgramList();
        mExeList = null;
      }

      // Open rename, move and copy dialogs are cancelled the same way, each one also requesting a
      // fresh list and dropping the operation queue.
      if (mDialogChangeTitle != null) {
        mDialogChangeTitle.cancel();
        mDialogChangeTitle = null;
        getRecordProgramList();
        mExeList = null;
      }

      if (mDialogMove != null) {
        mDialogMove.cancel();
        mDialogMove = null;
        getRecordProgramList();
        mExeList = null;
      }

      if (mDialogCopy != null) {
        mDialogCopy.cancel();
        mDialogCopy = null;
        getRecordProgramList();
        mExeList = null;
      }

      // The delete confirmation is static and is dismissed only when it is showing.
      if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
        mConfirmDialog.dismiss();
        mConfirmDialog = null;
      }

      // The memory info dialog is closed on both removal and insertion.
      if (LTDialogMemoryInfo.isDialogShowing) {
        LTDialogMemoryInfo.cancel(LTSdContentListActivity.this);
      }
    }

    @Override
    public void onSdInserted() {
      Logger.v("onSdInserted");

      isSdRemoved = false;
      // Re-arms onSdRemoved, which ignores removals until this flag is set again.
      isThisActivityOnDestroy_ = true;

      if (mExeList != null) {
        Logger.v("onSdInserted : mExeList.size = " + Integer.toString(mExeList.size()));
      }
      else {
        Logger.v("onSdInserted : mExeList = null");
      }

      Logger.v("onSdInserted :" + isThisActivityOnScreen_ + "; isSendGetSdRecordContent :"
          + isSendGetSdRecordContent + "; mExeList:" + mExeList);
      // Refreshes now only when visible, with no list request pending and no operation queue
      // active; in every other case the refresh is deferred to onResume.
      if (isThisActivityOnScreen_ && !isSendGetSdRecordContent
          && (mExeList == null || mExeList.size() == 0)) {

        // Sends SD_INSERTED_RETRY_COUNT as the request's operation argument instead of the usual
        // 0.
        getRecordProgramList(SD_INSERTED_RETRY_COUNT);
        isSendGetSdRecordContent = true;
      }
      else {
        isResumeListUpdate = true;
      }

      if (LTDialogMemoryInfo.isDialogShowing) {
        LTDialogMemoryInfo.cancel(LTSdContentListActivity.this);
      }
    }
  };
  /**
   * True until the first GET_SD_RECORD_CONTENT reply, which calls initView to build the adapter
   * and the list; it is false from then on.
   */
  private boolean mIsFirst = false;
  /**
   * Operation queue for copy, move or delete: the checked list positions in ascending key order
   * followed by the operation message ID as the last element, or null when no operation runs.
   * Example: deleting rows 3 and 5 gives [3, 5, REMOVE_RECORD_CONTENT].
   */
  private ArrayList<Integer> mExeList = null;
  /**
   * Reused by every rename dialog; created on first use by getRecordTitle.
   */
  private EditText mEditTextRecordTitle = null;
  /**
   * Handles of open dialogs, cleared by their own callbacks and cancelled by onSdRemoved.
   */
  private DialogInterface mDialogChangeTitle;
  private DialogInterface mDialogMove;
  private DialogInterface mDialogCopy;
  /**
   * Operation whose end message is sent when the cancel reply arrives; 0 means none was recorded.
   */
  private int mCancelOperation = 0;
  /**
   * Set by a successful reply in recordDataOperationResult, then read and reset by
   * recordDataOperationResultAtEnd.
   */
  private boolean isSuccess = false;
  /**
   * Reused by getFileSize to build each size string.
   */
  private StringBuffer mSizeBuffer = new StringBuffer();
  private Menu mOptionsMenu = null;
  private MenuInflater mMenuInflater = null;
  private View mSelectedCustomView = null;
  private ActionMode mActionMode = null;

  /**
   * When true, isCopyDisable and isMoveDisable return true without looking at the selection.
   */
  private boolean isRecording = false;

  private ProgressDialog mProgress = null;

  private CustomMultiChoiceModeUtility.CustomMultiChoiceModeListener mActionModeListener = null;
  private CustomMultiChoiceModeUtility mCustomMultiChoiceModeUtility = new CustomMultiChoiceModeUtility();

  /**
   * Set when leaving through startScreenActivityAfterDisconnectDevice; the disconnect notification
   * and the fallback timer open the screen activity only while it is set.
   */
  private boolean mIsDisconnectForStartScreenActivity = false;

  @Override
  protected void onStart() {
    Logger.v("in");
    super.onStart();
    // Each lifecycle method returns early while the app is restarting, skipping this activity's
    // own state changes.
    if (App.getInstance().isRestarting()) {
      Logger.v("out: isRestarting");
      return;
    }

    Logger.v("out");
  }

  /**
   * 画面復帰
   */
  @Override
  public void onResume() {
    Logger.v("in");
    super.onResume();

    if (App.getInstance().isRestarting()) {
      Logger.v("out: isRestarting");
      return;
    }

    // A pending leave-through-disconnect is dropped when the activity comes back to the front.
    mIsDisconnectForStartScreenActivity = false;

    // Records the app-wide state as STOPPING_VIEW while this list is shown.
    State.setState(State.STOPPING_VIEW);
    isThisActivityOnScreen_ = true;
    // Sends the deferred or initial list request; its reply arrives in handleMessage as
    // GET_SD_RECORD_CONTENT.
    if (isResumeListUpdate) {
      getRecordProgramList();
    }

    isResumeListUpdate = false;

    Logger.v("out");
  }

  @Override
  protected void onPause() {
    Logger.v("in");
    super.onPause();

    if (App.getInstance().isRestarting()) {
      Logger.v("out: isRestarting");
      return;
    }

    // A refresh still pending when the activity pauses is dropped; SD events while off screen set
    // the flag again.
    isResumeListUpdate = false;

    Logger.v("out");
  }

  @Override
  protected void onStop() {
    Logger.v("in");
    super.onStop();

    if (App.getInstance().isRestarting()) {
      Logger.v("out: isRestarting");
      return;
    }

    // From here on, SD callbacks defer refreshes to onResume instead of requesting the list.
    isThisActivityOnScreen_ = false;
    Logger.v("out");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Logger.v("in");

    // 二重Activity起動のチェック
    Activity activity = AppUtility.getActivity(ClassResolver.getType(new LTSdContentListActivity[0]));
    // Only one instance is kept: an existing, unfinished instance is finished before this one is
    // set up.
    if (activity != null && activity instanceof LTSdContentListActivity && !activity.isFinishing()) {
      // Activityは既に起動しているため終了する
      Logger.d(getClass().getSimpleName() + " already exists, so finish past one");
      activity.finish();
    }
    super.onCreate(savedInstanceState);

    if (App.getInstance().isRestarting()) {
      Logger.v("out: isRestarting");
      return;
    }

    // ボリューム調節のストリームタイプの調整
    setVolumeControlStream(AudioManager.STREAM_RING);

    // Application context, used by the content provider queries in setList.
    mContext = getApplicationContext();

    setContentView(R.layout.activity_rec_content_list);

    // Resets the static memory info dialog flag that onItemClick and the options menu check.
    LTDialogMemoryInfo.setDialogShow(false);

    // チェックリストの初期化
    mCurrentCheckList = 0;
    // Arms the removal handler for this instance.
    isThisActivityOnDestroy_ = true;
    isSdRemoved = false;

    mDialogChangeTitle = null;
    mDialogCopy = null;
    mDialogMove = null;

    mIsFirst = true;

    // Makes the first onResume request the list; the views themselves are built only when that
    // reply arrives.
    isResumeListUpdate = true;
    SdStatusManager.getInstance(getApplicationContext()).setSdStateChangeCallback(mSdStateChange);

    Logger.v("out");
  }

  /**
   * Builds the list on the first list reply. initStart must run before the others because the
   * adapter constructor creates the check array at index 0 that clearCheckList and the action mode
   * listener read.
   */
  private void initView() {
    mListView = getListView();
    mListView.setOnItemClickListener(this);

    mStatusText = (TextView) findViewById(R.id.statusText);

    /*
     * update画面
     */
    initStart();
    initialize();

    updateStart(mCurrentCheckList, true);
    mIsFirst = false;
  }

  /**
   * 初期画面の表示作成
   */
  private void initStart() {
    Logger.v("initStart");

    // Starts without a cursor; update() supplies one right after initView returns in the
    // GET_SD_RECORD_CONTENT handler.
    mAdapter = new CustomCursorAdapter(this, R.layout.adapter_rec_list_item, null,
        false);
    mListView.setAdapter(mAdapter);
  }

  @Override
  protected void onDestroy() {
    Logger.v("in");

    // When the inherited mIsNoProcessForCreateAndDestroy flag is set, only the superclass teardown
    // runs and the flag is reset.
    if (mIsNoProcessForCreateAndDestroy) {
      super.onDestroy();
      mIsNoProcessForCreateAndDestroy = false;
      Logger.d("out: do nothing");
      return;
    }

    super.onDestroy();

    // Cancelling the timer keeps its onFinish from starting the screen activity after this
    // instance is destroyed.
    if (finishTimer != null) {
      finishTimer.cancel();
      finishTimer = null;
    }

    if (mCursor != null) {
      mCursor.close();
      mCursor = null;
    }

    // The static dialog reference is dropped and the SD callback removed so neither the static
    // field nor SdStatusManager refers to this instance any more.
    mConfirmDialog = null;
    isThisActivityOnDestroy_ = false;
    SdStatusManager.getInstance(getApplicationContext()).removeSdStateChangeCallBack(mSdStateChange);

    Logger.v("out");
  }

  /**
   * Queries every SdContent row, newest recording first; the list positions used throughout the
   * class are positions in this order.
   */
  private Cursor setList(boolean addChar) {
    return new ContentProviderClientUtility(mContext).query(
        AirTunerDBTable.SdContent.CONTENT_URI, null, null, null, "recordStartTime DESC");
  }

  /**
   * Row accessors: each reloads the cursor when mCursor is null, moves it to the list position and
   * reads one column. updateCursor stores nothing while mAdapter is null, so these accessors rely
   * on initView having run.
   */
  private int getProgramId(int position) {
    int programNo = 0;
    if (mCursor == null) {
      updateCursor(setList(true));
    }

    mCursor.moveToPosition(position);
    programNo = mCursor.getInt(mCursor
        .getColumnIndex("programNo"));
    return programNo;
  }

  private String getTitleName(int position) {
    String titleNmae = null;
    if (mCursor == null) {
      updateCursor(setList(true));
    }

    mCursor.moveToPosition(position);
    titleNmae = mCursor.getString(mCursor
        .getColumnIndex("titleName"));
    return titleNmae;
  }

  private int getCopyCount(int position) {
    int copyCount = 0;
    if (mCursor == null) {
      updateCursor(setList(true));
    }

    mCursor.moveToPosition(position);
    copyCount = mCursor.getInt(mCursor
        .getColumnIndex("copyCount"));
    return copyCount;
  }

  /**
   * The raw column value is converted with LTSdProgramData.toSegmentType before it is returned.
   */
  private int getSegmentType(int position) {
    int segmentType = 0;
    if (mCursor == null) {
      updateCursor(setList(true));
    }

    mCursor.moveToPosition(position);
    int intSegment = mCursor.getInt(mCursor
        .getColumnIndex("segmentType"));
    segmentType = LTSdProgramData.toSegmentType(intSegment);
    return segmentType;
  }

  private int getStorageType(int position) {
    int storageType = 0;
    if (mCursor == null) {
      updateCursor(setList(true));
    }

    mCursor.moveToPosition(position);
    storageType = mCursor.getInt(mCursor
        .getColumnIndex("storageType"));
    return storageType;
  }

  /**
   * Returns the row's _id, the value that the copy, move, delete and rename requests carry to the
   * service.
   */
  private int getPrimaryId(int position) {
    int id = 0;
    if (mCursor == null) {
      updateCursor(setList(true));
    }

    mCursor.moveToPosition(position);
    id = mCursor.getInt(mCursor
        .getColumnIndex("_id"));
    return id;
  }

  private int getIsProtected(int position) {
    int id = 0;
    if (mCursor == null) {
      updateCursor(setList(true));
    }

    mCursor.moveToPosition(position);
    id = mCursor.getInt(mCursor
        .getColumnIndex("isProtected"));
    return id;
  }

  /**
   * Collects the keys whose value is true, in ascending key order, into the shared
   * mWorkListPosition and returns that list itself. Keys set to false by
   * clearCurrentCheckListState stay in the array but are skipped. Example: {2:true, 4:false,
   * 7:true} gives [2, 7].
   */
  private ArrayList<Integer> getCheckListPosition() {
    int key = 0;
    boolean value = false;
    SparseBooleanArray boolArray = mCheckListArray.get(mCurrentCheckList);
    mWorkListPosition.clear();

    for (int i = 0; i < boolArray.size(); i++) {
      key = boolArray.keyAt(i);
      // 　キーに設定されている値の判定
      value = boolArray.get(key);

      if (value) {
        // 　Trueならポジションを登録
        mWorkListPosition.add(key);
      }
    }

    return mWorkListPosition;
  }

  /**
   * Returns the lowest checked position, the one that copy and the detail screen act on; with no
   * row checked the final get throws IndexOutOfBoundsException.
   */
  private int getCheckPosition() {
    int key = 0;
    boolean value = false;
    SparseBooleanArray boolArray = mCheckListArray.get(mCurrentCheckList);
    mWorkListPosition.clear();

    for (int i = 0; i < boolArray.size(); i++) {
      key = boolArray.keyAt(i);
      // 　キーに設定されている値の判定
      value = boolArray.get(key);

      if (value) {
        // 　Trueならポジションを登録
        mWorkListPosition.add(key);
      }
    }

    int size = mWorkListPosition.size();
    return (mWorkListPosition.get(0)).intValue();
  }

  /*
   * Deleteを行う場合にはList位置ではできないため成否はＩＤで判定する
   */
  private ArrayList<Integer> getCheckListId() {
    int id = 0;
    if (mCursor == null) {
      updateCursor(setList(true));
    }

    SparseBooleanArray boolArray = mCheckListArray.get(mCurrentCheckList);
    mWorkListId.clear();
    int size = boolArray.size();
    for (int i = 0; i < size; i++) {
      int position = boolArray.keyAt(i);
      if (boolArray.valueAt(position)) {
        mCursor.moveToPosition(i);
        id = mCursor.getInt(mCursor.getColumnIndex("_id"));
        mWorkListId.add(id);
      }
    }

    return mWorkListId;
  }

  /**
   * 番組データをコピー
   */
  private void startCopy() {
    // Tells the background manager to wait for a device disconnect; updateStateMessage clears this
    // once the list is shown again.
    BackgroundManager.getInstance().setWaitDisconnectDevice(true);

    // Copied because getCheckListPosition returns the shared buffer that the next selection query
    // clears.
    mExeList = new ArrayList<Integer>(getCheckListPosition());
    Logger.d("startCopy " + mExeList.size());

    int size = mExeList.size();
    // With nothing checked the method returns before any message is sent.
    if (size == 0) {
      return;
    }
    // Opens the operation on the service, appends the operation ID as the queue's last element,
    // then requests the first queued row; recordDataOperationResult sends the remaining rows one
    // reply at a time.
    sendBeginRecordOperation(TunerServiceMessage.COPY_RECORD_CONTENT);

    mExeList.add(TunerServiceMessage.COPY_RECORD_CONTENT);

    TunerServiceMessage.sendCopyRecordContent(LTSdContentListActivity.this,
        getPrimaryId(mExeList.get(0)));
  }

  /**
   * 番組データをムーブ
   */
  private void startMove() {
    // Same sequence as startCopy, for a move.
    BackgroundManager.getInstance().setWaitDisconnectDevice(true);

    mExeList = new ArrayList<Integer>(getCheckListPosition());
    Logger.d("startMove " + mExeList.size());
    int size = mExeList.size();
    if (size == 0) {
      return;
    }
    sendBeginRecordOperation(TunerServiceMessage.MOVE_RECORD_CONTENT);

    mExeList.add(TunerServiceMessage.MOVE_RECORD_CONTENT);

    TunerServiceMessage.sendMoveRecordContent(LTSdContentListActivity.this,
        getPrimaryId(mExeList.get(0)));
  }

  /**
   * 番組データをデリート
   */
  private boolean startDelete() {
    // Same sequence for delete; returns false when nothing is checked so the caller shows an error
    // toast instead of a progress dialog.
    BackgroundManager.getInstance().setWaitDisconnectDevice(true);

    mExeList = new ArrayList<Integer>(getCheckListPosition());
    Logger.d("startDelete " + mExeList.size());
    int size = mExeList.size();
    if (size == 0) {
      return false;
    }
    sendBeginRecordOperation(TunerServiceMessage.REMOVE_RECORD_CONTENT);

    mExeList.add(TunerServiceMessage.REMOVE_RECORD_CONTENT);

    TunerServiceMessage.sendDeleteRecordContent(
      LTSdContentListActivity.this, getPrimaryId(mExeList.get(0)));

    return true;
  }

  /**
   * Caps the title at 40 characters twice: the input filter limits typing and the initial text is
   * truncated before setText. A null title gives an empty field and the cursor goes to the end.
   * The same EditText instance serves every rename dialog.
   */
  private EditText getRecordTitle(String title) {
    if (mEditTextRecordTitle == null) {
      mEditTextRecordTitle = new EditText(getApplicationContext());
      InputFilter[] filterArray = new InputFilter[1];
      filterArray[0] = new InputFilter.LengthFilter(40);
      mEditTextRecordTitle.setFilters(filterArray);
    }

    String temp = "";
    if (title != null) {
      temp = title;
    }

    if (temp.length() > 40) {
      temp = temp.substring(0, 40);
    }

    mEditTextRecordTitle.setText(temp);
    mEditTextRecordTitle.setSelection(temp.length());

    return mEditTextRecordTitle;
  }

  /**
   * Sends one rename request per checked row, using the default title label when the entered text
   * is empty, and removes each sent position from the ListView's checked positions.
   */
  private void startUpdateTitle(String text) {

    Logger.d("call: title=" + text);

    ListView listView = mListView;
    SparseBooleanArray data = listView.getCheckedItemPositions();
    String title = "";
    int pos = 0;
    ArrayList<Integer> list = getCheckListPosition();
    int size = list.size();

    for (int count = 0; count < size; count++) {
      pos = list.get(count);

      title = text;
      title = getTitleName(title);

      TunerServiceMessage.sendUpdateRecordContent(LTSdContentListActivity.this,
          getPrimaryId(pos), 0, title);
      data.delete(pos);
    }
  }

  /**
   * Progressダイアログの「Cancel」ボタン押下処理
   */
  private void startCancel(int cancelOperation) {
    // Remembers which operation to end when the CANCEL_RECORD_OPERATION reply arrives in
    // handleMessage.
    mCancelOperation = cancelOperation;
    TunerServiceMessage.sendCancelRecordContent(LTSdContentListActivity.this);
  }

  /**
   * Clears index 0, the array in use since mCurrentCheckList stays 0; the get throws if called
   * before the adapter constructor creates that array.
   */
  private void clearCheckList() {
    mCheckListArray.get(0).clear();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view,
      int position, long id) {
    Logger.v("in");

    if (isFinishing()) {
      Logger.d("Because this activity calls finish method already, it does not call startActivity method.");
      return;
    }

    // プレイ
    if (LTDialogMemoryInfo.isDialogShowing) {
      Logger.v("out: LTDialogMemoryInfo.isDialogShowing");
      return;
    }

    if (mCursor == null) {
      updateCursor(setList(true));
    }

    int programNo = 0;
    int playedFlag = 0;
    long durationMsec = 0;
    long resumeMsec = 0;
    String titleName = null;
    String programName = null;
    String stationName = null;
    long recordStartTime = 0;
    long recordEndTime = 0;
    int storageType = 0;
    int segmentType = 0;
    int contentType = 0;

    mCursor.moveToPosition(position);
    programNo = mCursor.getInt(mCursor.getColumnIndex("programNo"));
    playedFlag = mCursor.getInt(mCursor.getColumnIndex("playedFlag"));
    durationMsec = mCursor.getLong(mCursor.getColumnIndex("durationMsec"));
    resumeMsec = mCursor.getLong(mCursor.getColumnIndex("resumeMsec"));
    titleName = mCursor.getString(mCursor.getColumnIndex("titleName"));
    programName = mCursor.getString(mCursor.getColumnIndex("programName"));
    stationName = mCursor.getString(mCursor.getColumnIndex("stationName"));
    recordStartTime = mCursor.getLong(mCursor.getColumnIndex("recordStartTime"));
    recordEndTime = mCursor.getLong(mCursor.getColumnIndex("recordEndTime"));
    short remoteControlID = mCursor.getShort(mCursor
        .getColumnIndex("remoteControlID"));
    storageType = mCursor.getInt(mCursor.getColumnIndex("storageType"));
    segmentType = mCursor.getInt(mCursor.getColumnIndex("segmentType"));
    segmentType = LTSdProgramData.toSegmentType(segmentType);
    // segment_type and content_type both come from the segmentType column, mapped by toSegmentType
    // and toContentType respectively.
    contentType = mCursor.getInt(mCursor.getColumnIndex("segmentType"));
    contentType = LTSdProgramData.toContentType(contentType);
    long fileSize = mCursor.getLong(mCursor.getColumnIndex("fileSize"));
    int copyCount = mCursor.getInt(mCursor.getColumnIndex("copyCount"));

    Logger.v("programNo=" + programNo + ", playedFlag=" + playedFlag + ", durationMsec="
        + durationMsec + ", resumeMsec=" + resumeMsec + ", titleName=" + titleName
        + ", programName=" + programName + ", stationName=" + stationName + ", recordStartTime="
        + recordStartTime + ", recordEndTime=" + recordEndTime + ", remoteControlID="
        + remoteControlID + ", storageType=" + storageType + ", segmentType=" + segmentType
        + ", fileSize=" + fileSize + ", copyCount=" + copyCount + ", contentType=" + contentType);

    // Content stored on the SD card cannot be played while the card is not mounted; a toast is
    // shown and nothing starts.
    if (storageType == StorageType.SdCard.toDbValue() &&
        !SdStatusManager.getInstance(getApplicationContext()).isSdMounted()) {
      Toaster.showShort(getApplicationContext(), R.string.toast_error_not_find_content);
      Logger.v("out: !isSdMounted");
      return;
    }

    if (durationMsec == 0) {
      // 番組時間（録画時間）が0秒の場合は、エラーを表示して再生しない
      Toaster.showShort(getApplicationContext(), R.string.label_error_cannot_start_content);
      Logger.v("out: durationMsec == 0");
      return;
    }

    // Opens playback with request code 101 and then finishes this list; the play activity receives
    // the list index and the storage, program, segment and content identifiers.
    Intent intent = new Intent(this, ClassResolver.getType(new LTPlayActivity[0]));
    intent.putExtra("list_index", position);
    intent.putExtra("prev_play", getClass().getName());
    intent.putExtra("intent_name_activity", getClass().getName());
    intent.putExtra("storage_type", storageType);
    intent.putExtra("program_number", programNo);
    intent.putExtra("segment_type", segmentType);
    intent.putExtra("content_type", contentType);
    startActivityForResult(intent, 101);

    finish();
    Logger.v("out");
  }

  /**
   * Hands the new cursor to the adapter first, then closes the previous field cursor and stores
   * the new one. While the adapter is null nothing is stored, so mCursor keeps its value.
   */
  private void updateCursor(Cursor cursor) {

    if (mAdapter != null) {
      mAdapter.changeCursor(cursor);
    }
    else {
      return;
    }

    if (mCursor != null) {
      mCursor.close();
      mCursor = null;
    }
    mCursor = cursor;
  }

  /**
   * Reloads the rows, makes onPrepareOptionsMenu run again for the selection item, and updates the
   * empty label and the loading curtain.
   */
  private void update() {
    updateCursor(setList(true));
    invalidateOptionsMenu();
    updateStateMessage();
  }

  // チェックリストのクリア
  private void updateStart(int current_check, boolean clearcheck) {
    // チェックリストのクリア
    clearCheckList();
  }

  /**
   * Returns the list_index extra of the activity's intent, or -1 when there is no intent or no
   * such extra.
   */
  private int getSplitSdProgramListIndex() {
    Intent intent = getIntent();
    if (intent == null) {
      return -1;
    }
    int index = intent.getIntExtra("list_index", -1);
    Logger.v("index=" + index);
    return index;
  }

  /**
   * Overwrites the extra with -1 so the stored position is applied to one list reply only.
   */
  private void clearSplitSdProgramListIndex() {
    Intent intent = getIntent();
    if (intent == null) {
      return;
    }
    intent.putExtra("list_index", -1);
    Logger.v("clear.");
  }

  @Override
  public void handleMessage(Message msgInfo) {
    super.handleMessage(msgInfo);
    Logger.v("handleMessage :" + msgInfo.what);

    switch (msgInfo.what) {
    // Once the receiver is registered, asks for the tuner state and blocks the back key until the
    // state or reconnect reply arrives.
    case TunerServiceMessage.REGISTER_NOTIFY_MESSAGE_RECEIVER:
      Logger.i("registerNotifyMessageReceiver ");
      TunerServiceMessage.sendGetState(this);
      mIsConnect = false;
      break;

    case TunerServiceMessage.NOTIFY_DISCONNECT_DEVICE:
      // Acts only on a disconnect this activity requested; the fallback timer is cancelled so the
      // screen activity is started once.
      if (mIsDisconnectForStartScreenActivity) {
        if (finishTimer != null) {
          finishTimer.cancel();
          finishTimer = null;
        }
        startScreenActivity();
      }
      break;

    case TunerServiceMessage.GET_STATE:
      Serializable serializable = msgInfo.getData().getSerializable(EnumSet.class.getSimpleName());
      EnumSet<TunerStateManager.TunerState> tunerState = (EnumSet<TunerStateManager.TunerState>) serializable;
      // With the device connected it is reconnected for SD playback and back stays blocked until
      // RECONNECT_DEVICE arrives; without a connection back is allowed at once.
      if (tunerState.contains(TunerStateManager.TunerState.LT_DEVICE_CONNECT)) {
        LTDeviceConnectionManager
            .getInstance()
            .sendReconnectDevice(
              this,
              ControlInterface.SourceTypeT.SD,
              ControlInterface.SegmentTypeT.TUNER_FIXED_ONESEG);
      }
      else {
        mIsConnect = true;
      }
      break;

    case TunerServiceMessage.RECONNECT_DEVICE:
      Logger.i("RECONNECT_DEVICE result = " + msgInfo.arg1);
      mIsConnect = true;
      break;

    case TunerServiceMessage.COPY_RECORD_CONTENT:
      // All three operation replies go through the same queue handler with refresh set, so a
      // finished operation reloads the list from the service.
      recordDataOperationResult(msgInfo, true);
      break;

    case TunerServiceMessage.MOVE_RECORD_CONTENT:
      recordDataOperationResult(msgInfo, true);
      break;

    case TunerServiceMessage.REMOVE_RECORD_CONTENT:
      recordDataOperationResult(msgInfo, true);
      break;

    case TunerServiceMessage.GET_SD_RECORD_CONTENT:
      Logger.v("mIsFirst:" + mIsFirst + ", msg.arg1:" + msgInfo.arg1);

      // Only the first reply builds the views; later replies just refresh them.
      if (mIsFirst) {
        initView();
      }
      if (mProgress != null && mProgress.isShowing()) {
        mProgress.dismiss();
        mProgress = null;
      }

      // Lets SD callbacks send the next list request.
      isSendGetSdRecordContent = false;

      update();

      // Shows the success toast stored by recordDataOperationResultAtEnd, if any, now that the
      // refreshed list is on screen.
      showSuccessToast();

      /** リスト位置が指定されている場合 */
      int index = getSplitSdProgramListIndex();
      // A list_index from the intent is used once to check and scroll to that row, and in that
      // case the action mode is left open.
      if (index != -1) {
        clearSplitSdProgramListIndex();
        this.mListView.setItemChecked(index, true);
        setSelection(index);
        break;
      }

      // アクションモードを終了する
      if (mActionMode != null) {
        mActionMode.finish();
      }
      break;

    case TunerServiceMessage.UPDATE_RECORD_CONTENT:
      Logger.v("UPDATE_RECORD_CONTENT result:" + msgInfo.arg1);

      // arg1 of 0 reports a successful rename; any other value shows the error dialog.
      if (msgInfo.arg1 == 0) {
        Toaster.showShort(
          getApplicationContext(), getString(R.string.toast_inf_changed_title));
      }
      else {
        LTDialogUtility
            .showErrorConfirm(
              this,
              getResources().getString(R.string.error_changed_title),
              null);
      }

      // Reloads the cursor locally rather than asking the service for the list again.
      updateCursor(setList(true));
      updateStateMessage();
      break;

    case TunerServiceMessage.CANCEL_RECORD_OPERATION:
      // Ends the cancelled operation on the service when one was recorded, then requests the list
      // again.
      if (mCancelOperation != 0) {
        sendEndRecordOperation(mCancelOperation);
      }
      getRecordProgramList();
      break;

    case TunerServiceMessage.GET_SD_CARD_INFO:
      // Result of the memory info request sent from the options menu.
      CustomUtility.MemoryInfoDisplay.getSdCardInfoResult(this, msgInfo);
      break;

    default:
      break;
    }
  }

  private void startScreenActivity() {

    if (isFinishing()) {
      Logger.d("Because this activity calls finish method already, it does not call startActivity method.");
      return;
    }

    Logger.v("startActivity() LTScreenActivity");

    // Cleared so that a later disconnect notification or timer finish does nothing.
    mIsDisconnectForStartScreenActivity = false;

    Intent intent = new Intent(this, ClassResolver.getType(new LTScreenActivity[0]));
    startActivity(intent);
    finish();
  }

  /**
   * Shows the empty-list label when the adapter has no rows, hides the loading curtain and clears
   * the wait-for-disconnect flag set at the start of copy, move and delete. Requires mAdapter,
   * which initView creates.
   */
  private void updateStateMessage() {

    Logger.v("updateStateMessage :" + mAdapter.getCount());
    if (mAdapter.getCount() == 0) {
      if (mStatusText != null) {
        mStatusText.setText(getText(R.string.label_no_recorded_contents));
        mStatusText.setVisibility(View.VISIBLE);
      }
    }
    else {
      if (mStatusText != null) {
        Logger.v("show mStatusText");
        mStatusText.setText("");
        mStatusText.setVisibility(View.GONE);
      }
    }

    View indicator = this.findViewById(R.id.progress_screen_curtain);
    if (indicator != null) {
      Logger.v("show curtain");
      indicator.setVisibility(View.GONE);
    }

    BackgroundManager.getInstance().setWaitDisconnectDevice(false);
  }

  /**
   * Shows the loading state while a list request is outstanding: the curtain becomes visible, the
   * cursor is detached and the status label is hidden while keeping its space.
   */
  private void resetStateMessage() {
    View indicator = this.findViewById(R.id.progress_screen_curtain);
    if (indicator != null) {
      indicator.setVisibility(View.VISIBLE);
    }

    // Afterwards mCursor is null, so the row accessors requery on demand.
    updateCursor(null);

    if (mStatusText != null) {
      mStatusText.setText("");
      mStatusText.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Advances the operation queue on each reply; arg1 0 means success, and a success with arg2 -1
   * returns without advancing. Otherwise the head position is removed while more than the trailing
   * ID remains; when only the ID is left the operation ends, else the next row is requested.
   * Example: [3, 5, REMOVE] and a success give [5, REMOVE] and a delete for the _id at position 5;
   * the next reply leaves [REMOVE] and ends it.
   */
  private void recordDataOperationResult(Message msgInfo, boolean refresh) {
    Logger.v("recordDataOperationResult arg1:" + msgInfo.arg1 + "; arg2 :" + msgInfo.arg2
        + "; refresh :" + refresh);

    // A null queue means the operation was abandoned, for example by onSdRemoved, so late replies
    // are ignored.
    if (mExeList == null) {
      Logger.w("mExeList is null.");
      return;
    }

    if (mExeList.size() == 0) {
      Logger.w("mExeList size is 0.");
      return;
    }

    Logger.v("list size :" + mExeList.size());
    Logger.v("isSdRemoved :" + isSdRemoved);
    // After a card removal the first failing reply ends the operation as failed; a successful
    // reply clears the flag and processing continues normally.
    if (isSdRemoved) {
      if (msgInfo.arg1 != 0) {
        isSuccess = false;
        recordDataOperationResultAtEnd(msgInfo, refresh);
        return;
      }
      else {
        isSdRemoved = false;
      }
    }

    if (msgInfo.arg1 == 0) {
      // SUCCESS
      if (msgInfo.arg2 == -1) {
        return;
      }

      if (mExeList != null) {
        int size = 1;
        if (size < mExeList.size()) {
          int zeroToRemove = 0;
          mExeList.remove(zeroToRemove);
        }

        // One successful row marks the whole operation successful for the final toast; later
        // failures do not reset it.
        isSuccess = true;
      }
    }
    else {
      // error
      if (mExeList != null) {
        // A failed row is dropped the same way, so the queue moves on to the next row.
        int size = 1;
        if (size < mExeList.size()) {
          int zeroToRemove = 0;
          mExeList.remove(zeroToRemove);
        }
      }

    }

    if (mExeList.size() == 1) {
      // 終了処理
      recordDataOperationResultAtEnd(msgInfo, refresh);
    }
    else {
      int message = -1;
      int contentId = -1;

      // Reads the operation ID from the tail and the head row's _id; when the cursor no longer has
      // that position the head is dropped and the next row tried, and the operation ends once only
      // the ID remains.
      do {
        if (mExeList.size() == 1) {
          // 終了処理
          recordDataOperationResultAtEnd(msgInfo, refresh);
          return;
        }

        try {
          message = mExeList.get(mExeList.size() - 1).intValue();

          contentId = getPrimaryId(mExeList.get(0));
        }
        catch (CursorIndexOutOfBoundsException e) {
          // List更新が遅く遅延している場合に発生する
          Logger.v("CursorIndexOutOfBoundsException: " + e.getMessage());
          mExeList.remove(0);
        }
      }
      while (contentId == -1 || message == -1);

      // Sends the next request of the same kind; its reply comes back to this method.
      switch (message) {
      case TunerServiceMessage.COPY_RECORD_CONTENT:
        TunerServiceMessage.sendCopyRecordContent(LTSdContentListActivity.this, contentId);
        break;

      case TunerServiceMessage.MOVE_RECORD_CONTENT:
        TunerServiceMessage.sendMoveRecordContent(LTSdContentListActivity.this, contentId);
        break;

      case TunerServiceMessage.REMOVE_RECORD_CONTENT:
        TunerServiceMessage.sendDeleteRecordContent(LTSdContentListActivity.this, contentId);
        break;

      default:
        Logger.v("operationMessageID=" + message);
        break;
      }
    }

  }

  /**
   * Operation ID whose success toast is pending, -1 for none; set when an operation ends and
   * consumed by the next list reply.
   */
  private int messageWhat_ = -1;

  private void setSuccessToastMessage(int messageWhat) {
    messageWhat_ = messageWhat;
  }

  /**
   * Shows and then clears the pending toast; for -1 or an unknown ID the message lookup returns
   * null and nothing is shown.
   */
  private void showSuccessToast() {
    String successMessage = getRecordDataOperationSuccessMessage(messageWhat_);
    if (successMessage != null) {
      Toaster.showShort(getApplicationContext(), successMessage);
    }
    setSuccessToastMessage(-1);
  }

  /**
   * Closes the operation on the service and finishes the action mode, which requires mActionMode
   * to be set. On success the list is requested again (refresh) or reloaded locally; on failure
   * the progress dialog closes and a failure toast appears at once. Either way the queue and the
   * success flag are reset.
   */
  private void recordDataOperationResultAtEnd(Message msgInfo, boolean refresh) {

    Logger.v("recordDataOperationResultAtEnd :" + msgInfo.arg1);
    sendEndRecordOperation(msgInfo.what);

    mActionMode.finish();

    String errorMessage = null;

    if (isSuccess) {

      // The success toast waits for the refreshed list and is shown by showSuccessToast.
      setSuccessToastMessage(msgInfo.what);
      if (refresh) {
        getRecordProgramList();
      }
      else {
        updateCursor(setList(true));

        if (mProgress != null && mProgress.isShowing()) {
          mProgress.dismiss();
          mProgress = null;
        }

        updateStateMessage();
      }
    }
    else {
      if (mProgress != null && mProgress.isShowing()) {
        mProgress.dismiss();
        mProgress = null;
      }

      // getRecordDataOperationResultMessage returns null for every code, so the message chosen by
      // operation ID is the one shown.
      errorMessage = getRecordDataOperationResultMessage(msgInfo.arg1);
      if (errorMessage != null) {
        Toaster.showShort(getApplicationContext(), errorMessage);
      }

      else {
        errorMessage = getRecordDataOperationFailMessage(msgInfo.what);
        if (errorMessage != null) {
          Toaster.showShort(getApplicationContext(), errorMessage);
        }
      }
    }

    isSuccess = false;
    mExeList = null;
  }

  private String getRecordDataOperationResultMessage(int resultCode) {
    return null;
  }

  /**
   * Maps the three operation IDs to their failure strings; any other ID gives null.
   */
  private String getRecordDataOperationFailMessage(int msgId) {
    String errorMessage = null;

    switch (msgId) {
    case TunerServiceMessage.COPY_RECORD_CONTENT:
      errorMessage = getString(R.string.toast_error_rec_not_copy);
      break;

    case TunerServiceMessage.MOVE_RECORD_CONTENT:
      errorMessage = getString(R.string.toast_error_rec_not_move);
      break;

    case TunerServiceMessage.REMOVE_RECORD_CONTENT:
      errorMessage = getString(R.string.toast_error_cannot_delete);
      break;
    }
    return errorMessage;
  }

  private String getRecordDataOperationSuccessMessage(int msgId) {
    String successMessage = null;

    switch (msgId) {
    case TunerServiceMessage.COPY_RECORD_CONTENT:
      successMessage = getString(R.string.toast_rec_copy_comp);
      break;

    case TunerServiceMessage.MOVE_RECORD_CONTENT:
      successMessage = getString(R.string.toast_rec_move_comp);
      break;

    case TunerServiceMessage.REMOVE_RECORD_CONTENT:
      successMessage = getString(R.string.inf_removed_record);
      break;
    }
    return successMessage;
  }

  /**
   * recordStartTime is in seconds, hence the multiplication by 1000; -1 yields an empty string.
   * Example: 1000 becomes 1000000 ms, formatted by the reservation date formatter in the device's
   * default time zone.
   */
  private String getDate(long time) {
    String date = "";
    if (time == -1) {
      date = "";
    }
    else {
      Calendar start = Calendar.getInstance();
      start.setTimeInMillis(time * 1000);
      date = ReservationUtility.createDateFormatter().format(start.getTime());
    }

    return date;
  }

  /**
   * Formats bytes with two decimals in the largest unit the size strictly exceeds, using the
   * default locale. Examples: 1536 gives 1.50KB, exactly 1024 gives 1024B, 1073741824 gives
   * 1024.00MB, and 0 or a negative size is printed as is with B.
   */
  private String getFileSize(long fileSize) {
    mSizeBuffer.setLength(0);
    if (SIZE_G < fileSize) {
      mSizeBuffer.append(String.format("%.2f", fileSize / 1073741824.));
      mSizeBuffer.append("GB");
    }
    else if (SIZE_M < fileSize) {
      mSizeBuffer.append(String.format("%.2f", fileSize / 1048576.));
      mSizeBuffer.append("MB");
    }
    else if (SIZE_K < fileSize) {
      mSizeBuffer.append(String.format("%.2f", fileSize / 1024.));
      mSizeBuffer.append("KB");
    }
    else if (0 < fileSize) {
      mSizeBuffer.append("" + fileSize);
      mSizeBuffer.append("B");
    }
    else {
      mSizeBuffer.append("" + fileSize);
      mSizeBuffer.append("B");
    }

    return mSizeBuffer.toString();
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    Logger.v("in");
    // Kept so that the action mode listener's getOptionsMenu can return it.
    mOptionsMenu = menu;

    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.sdrec_list_options, menu);
    boolean result = super.onCreateOptionsMenu(menu);

    Logger.v("out: " + String.valueOf(result));
    return result;
  }

  @Override
  public final boolean onPrepareOptionsMenu(Menu menu) {
    Logger.v("in");

    MenuItem itemSelection = menu.findItem(R.id.menu_item_selection);

    // リスト項目が０の場合Selectionを無効化
    int checkedItemCount = 0;
    ListView listView = getListView();
    if (listView != null) {
      // getCount counts all rows, not checked ones, so selection is enabled whenever the list is
      // non-empty.
      checkedItemCount = listView.getCount();
    }

    if (checkedItemCount != 0) {
      itemSelection.setEnabled(true);
    }
    else {
      itemSelection.setEnabled(false);
    }

    boolean result = super.onPrepareOptionsMenu(menu);

    Logger.v("out: " + String.valueOf(result));
    return result;
  }

  @Override
  public final boolean onOptionsItemSelected(final MenuItem item) {
    Logger.v("in");

    switch (item.getItemId()) {
    case android.R.id.home: {
      // Home is ignored while the custom multi-choice utility reports the options menu as hidden.
      if (!mCustomMultiChoiceModeUtility.isOptionsMenuVisible()) {
        Logger.v("!isOptionsMenuVisible");
        break;
      }

      // チャンネルリストが無い場合はエラーを表示する
      if (!isShowNoChannelList()) {
        // A shortcut extra of 0 leaves through a device disconnect to the screen activity; any
        // other value publishes ActivityFinishEvent instead.
        if (LTSharedPreferences.getInstance().getShortcutExtra(this) == 0) {
          startScreenActivityAfterDisconnectDevice();
        }
        else {
          final ActivityFinishEvent event = EventAggregator.getEvent(new ActivityFinishEvent[0]);
          event.publish();
        }
      }
      break;
    }
    case R.id.menu_item_memory_info:
      // The static flag keeps a second request from being sent while the dialog is open; the
      // result arrives in handleMessage as GET_SD_CARD_INFO.
      if (!LTDialogMemoryInfo.isDialogShowing) {
        LTDialogMemoryInfo.setDialogShow(true);
        CustomUtility.MemoryInfoDisplay.getSdCardInfo(this);
      }
      break;

    case R.id.menu_item_selection:
      // Enters action mode with nothing checked, clears stale check states and builds the menu and
      // counter for zero checks.
      mCustomMultiChoiceModeUtility.startActionModeWithoutChoice();
      clearCurrentCheckListState();
      updateActionBarMenu(mActionMode);
      updateActionBarCustomView(mActionMode);
      break;

    default:

    }

    boolean result = super.onOptionsItemSelected(item);
    Logger.v("out: " + String.valueOf(result));
    return result;
  }

  /**
   * Sets every stored key to false rather than removing it, then redraws the rows so their
   * highlights disappear.
   */
  private void clearCurrentCheckListState() {
    Logger.v("mCurrentCheckList: " + mCurrentCheckList);

    SparseBooleanArray boolArray = mCheckListArray.get(mCurrentCheckList);
    for (int i = 0; i < boolArray.size(); i++) {
      int key = boolArray.keyAt(i);
      boolArray.put(key, false);
    }
    mAdapter.notifyDataSetChanged();
  }

  /**
   * Rebuilds the action mode menu from the ListView's checked count. With nothing checked the menu
   * stays empty; otherwise it is inflated, copy and move visibility is applied, and two or more
   * checks disable detail, rename, copy and move. Exactly one check disables copy or move per
   * isCopyDisable and isMoveDisable, and all four when the row's duration is 0.
   */
  private void updateActionBarMenu(ActionMode mode) {
    Logger.v("mode: " + mode);

    if (mode == null) {
      Logger.v("mode == null");
      return;
    }

    int checkedCount = mListView.getCheckedItemCount();
    Logger.v("checkedCount: " + String.valueOf(checkedCount));

    Menu currentMenu = mode.getMenu();

    // チェックBOXが選択されていない場合はキャンセルのみ
    if (checkedCount <= 0) {
      // キャンセルのみ出す場合
      currentMenu.clear();
    }
    else {
      currentMenu.clear();
      mMenuInflater = getMenuInflater();
      mMenuInflater.inflate(R.menu.sdrec_list_action_mode_options, currentMenu);

      int[] itemId = { R.id.menu_item_delete, // 　DELTE
          R.id.program_detail, // 　詳細
          R.id.change_name_title
      };

      for (int id : itemId) {
        MenuItem item = currentMenu.findItem(id);
        if (item != null) {
          item.setVisible(true);
        }
      }
    }

    MenuItem copyItem = currentMenu.findItem(R.id.menu_rec_copy);
    MenuItem moveItem = currentMenu.findItem(R.id.menu_rec_move);

    // Copy and move exist only when the menu was inflated, which needs at least one checked row.
    if (copyItem != null && moveItem != null) {
      applyVisivility(copyItem, moveItem);
    }

    // 2つ以上のアイテムが選択されている場合は、
    // COPY、MOVE、DETAIL、名称変更を無効化
    if (2 <= checkedCount) {
      // These lookups rely on the inflated menu, which two or more checks guarantee.
      int[] itemId = { R.id.program_detail, R.id.change_name_title, R.id.menu_rec_copy,
          R.id.menu_rec_move
      };

      for (int id : itemId) {
        MenuItem item = currentMenu.findItem(id);
        item.setEnabled(false);
      }
    }
    else if (1 == checkedCount) {
      // 1つのアイテムが選択されている場合

      if (isCopyDisable()) {
        MenuItem item = currentMenu.findItem(R.id.menu_rec_copy);
        item.setEnabled(false);
      }

      if (isMoveDisable()) {
        MenuItem item = currentMenu.findItem(R.id.menu_rec_move);
        item.setEnabled(false);
      }

      // The duration check reads the stored check array and runs only when it also holds exactly
      // one checked row.
      ArrayList<Integer> workListPosition = getCheckListPosition();
      // チェックされているリスト項目１の場合
      if (workListPosition.size() == 1) {
        if (mCursor == null) {
          updateCursor(setList(true));
        }

        mCursor.moveToPosition(workListPosition.get(0));
        int duration = mCursor
            .getInt(mCursor
                .getColumnIndex("durationMsec"));

        // Durationが０の場合は再生できない
        if (duration == 0) {
          int[] itemId_ = { R.id.program_detail, R.id.change_name_title, R.id.menu_rec_copy,
              R.id.menu_rec_move
          };

          for (int id : itemId_) {
            MenuItem item2 = currentMenu.findItem(id);
            item2.setEnabled(false);
          }
        }
      }
    }
  }

  /**
   * Sets the action mode title to the number of checked rows, with the label's minimum height
   * matched to the action bar; returns without change when there is no mode or custom view.
   */
  private void updateActionBarCustomView(ActionMode mode) {
    Logger.v("mode: " + mode);

    if (mode == null) {
      Logger.v("mode == null");
      return;
    }

    View view = mode.getCustomView();
    if (view == null) {
      Logger.v("view == null");
      return;
    }

    int checkedCount = mListView.getCheckedItemCount();
    Logger.v("checkedCount: " + String.valueOf(checkedCount));

    if (checkedCount >= 0) {
      String message = getString(R.string.label_individual_selection, checkedCount);
      TextView tv = (TextView) view.findViewById(R.id.title_text);
      tv.setMinimumHeight(getActionBar().getHeight());
      tv.setText(message);
    }
  }

  /**
   * リストのアイテムがクリックされた確定されたときに呼び出されます
   */
  @Override
  protected final void onListItemClick(ListView l, View v, int position,
      long id) {
    // Only logs; taps are handled by onItemClick, which initView registers as the ListView's item
    // click listener.
    Logger.v("in");

    ActionBar actionBar = getActionBar();
    if (actionBar == null) {
      Logger.v("out: actionBar == null");
      return;
    }

    Logger.v("out");
  }

  @Override
  protected final void onActivityResult(int requestCode, int resultCode,
      Intent data) {
    Logger.v("in");
    super.onActivityResult(requestCode, resultCode, data);

    // 100 is the request code used when opening the detail screen, and an OK result there reloads
    // the list on resume. For any other request a result code of 3 finishes this list and 2
    // reloads it on resume.
    if (requestCode == 100) {
      if (resultCode == Activity.RESULT_OK) {
        isResumeListUpdate = true;
      }
    }
    else if (resultCode == 3) {
      finish();
    }
    else if (resultCode == 2) {
      isResumeListUpdate = true;
    }

    Logger.v("out");
    return;
  }

  private final void initialize() {
    // ActionBar
    this.initializeActionBar();

    // ListView
    this.initializeList();
  }

  /**
   * Throws when the activity has no action bar; enables the home-as-up button that
   * onOptionsItemSelected handles.
   */
  private final void initializeActionBar() {
    ActionBar actionBar = getActionBar();
    if (actionBar == null) {
      throw new NullPointerException("ActionBar Object is null.");
    }

    // 「戻るボタン」の追加
    actionBar.setDisplayHomeAsUpEnabled(true);

    actionBar.setHomeButtonEnabled(true);

    // Title
    actionBar.setTitle(R.string.label_record_list);
  }

  /**
   * Returns true (copy disabled) while isRecording is set or when two or more rows are checked,
   * and false when none is. With one row it returns true if the row's storage type is the SD card
   * value, otherwise true only when its copy count is 0 or segment type is 1. Example: a non-SD
   * row with copy count 3 and segment type 0 gives false, so copy stays enabled.
   */
  private boolean isCopyDisable() {
    boolean enabled = true;

    if (isRecording) {
      return enabled;
    }

    ArrayList<Integer> workListPosition = getCheckListPosition();
    Logger.d("isCopyDisable " + workListPosition.size());
    // チェックされているリスト項目が２以上の場合は無効
    int size = workListPosition.size();
    if (1 >= size) {
      if (1 == size) {
        int pos = workListPosition.get(0);
        boolean disabled = false;
        // コピー回数が０の場合は選択されているアイテムをコピーできない
        if (getCopyCount(pos) == 0) {
          disabled = true;
        }

        if (getSegmentType(pos) == 1) {
          disabled = true;
        }

        // SDカード上のアイテムは常に無効
        if (getStorageType(pos) != StorageType.SdCard.toDbValue()) {
          enabled = disabled;
        }
      }
      else {
        enabled = false;
      }
    }

    return enabled;
  }

  /**
   * Returns true while isRecording is set, when two or more rows are checked, or when the single
   * checked row is stored on the SD card; returns false when nothing is checked or the single row
   * is stored elsewhere.
   */
  private boolean isMoveDisable() {
    boolean enabled = true;

    if (isRecording) {
      return enabled;
    }

    ArrayList<Integer> workListPosition = getCheckListPosition();
    Logger.d("isMoveDisable " + workListPosition.size());
    // チェックされているリスト項目が２以上の場合は無効
    int size = workListPosition.size();
    if (1 >= size) {
      if (1 == size) {
        int pos = workListPosition.get(0);
        if (getStorageType(pos) == StorageType.SdCard.toDbValue()) {
          enabled = true;
        }
        else {
          enabled = false;
        }
      }
      else {
        enabled = false;
      }
    }

    return enabled;
  }

  /**
   * Decides whether copy and move are visible. Both are hidden when the SD card is not mounted or
   * when other than exactly one row is checked. Otherwise the record store type decides: 1 or 3
   * hide both; 2 hides copy and shows move only for a segment-type-1 row when the target type is
   * not 1; any other value does the same for such a row but shows both for other rows.
   */
  private final void applyVisivility(MenuItem copyItem, MenuItem moveItem) {

    if (copyItem == null) {
      throw new NullPointerException("Copy Item is null.");
    }

    if (moveItem == null) {
      throw new NullPointerException("Copy Item is null.");
    }

    // 不要なMenuOptionをInvisibleに
    if (!SdStatusManager.SdState.MEDIA_MOUNTED.equals(SdStatusManager.getInstance(LTSdContentListActivity.this)
        .getState())) {
      // SD接続が無い場合はInvisible
      copyItem.setVisible(false);
      moveItem.setVisible(false);
      return;
    }

    // The inline function returns whether any checked row has segment type 1 and how many rows are
    // checked; with one row the flag describes that row.
    Tuple.Duo<Boolean, Integer> tuple = new IDelegate.IFunc<Tuple.Duo<Boolean, Integer>>() {

      @Override
      public final Tuple.Duo<Boolean, Integer> invoke() {
        ArrayList<Integer> workList = null;

        workList = getCheckListPosition();
        if (workList == null || workList.size() == 0) {
          return new Tuple.Duo<Boolean, Integer>(false, 0);
        }

        for (int pos : workList) {
          if (getSegmentType(pos) == 1) {
            return new Tuple.Duo<Boolean, Integer>(true, workList.size());
          }

        }

        return new Tuple.Duo<Boolean, Integer>(false, workList.size());
      }// end of invoke
    }.invoke();

    final boolean isOneSlotSelect = tuple.getA();
    final int count = tuple.getB();

    if (count <= 0 || count > 1) {
      copyItem.setVisible(false);
      moveItem.setVisible(false);
      return;
    }

    switch (AppGeneralSetting.getInstance().getRecordStoreType()) {
    case 1:
    case 3:
      copyItem.setVisible(false);
      moveItem.setVisible(false);
      break;

    case 2:

      if (isOneSlotSelect) {// FullSegmentのときのみ可能

        copyItem.setVisible(false);// COPYOUTは常時不可
        moveItem.setVisible(AppGeneralSetting.getInstance().getTargetType() ==
            1 ? false : true);
      }
      else {
        copyItem.setVisible(false);// OneSegment の場合は常時不可
        moveItem.setVisible(false);// OneSegment の場合は常時不可
      }

      break;
    default:

      if (isOneSlotSelect) {// FullSegmentのときのみ可能

        copyItem.setVisible(false);// COPYOUTは常時不可

        moveItem.setVisible(AppGeneralSetting.getInstance().getTargetType() ==
            1 ? false : true);

      }
      else {// OneSegmentのときのみ可能
        copyItem.setVisible(true);
        moveItem.setVisible(true);
      }

      break;

    }

  }

  /**
   * Requires initView to have set mListView and the activity to have an action bar; wires the
   * modal multi-choice listener through CustomMultiChoiceModeUtility.
   */
  private final void initializeList() {
    if (mListView == null) {
      throw new NullPointerException("ListView Object is null.");
    }

    final ActionBar actionBar = getActionBar();
    if (actionBar == null) {
      throw new NullPointerException("ActionBar Object is null.");
    }

    mActionModeListener = new CustomMultiChoiceModeUtility.CustomMultiChoiceModeListener() {
      @Override
      public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        Logger.v("in");

        // Kept so that the options menu, the end of an operation and the popup can finish the
        // mode.
        mActionMode = mode;

        // When AppUtility.isCallOnPrepareActionMode returns true, preparation also runs here as
        // part of creation.
        if (AppUtility.isCallOnPrepareActionMode()) {
          onPrepareActionMode(mode, menu);
        }

        Logger.v("out");
        return true;
      }

      @Override
      public final boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
        Logger.v("in");

        // Each preparation refreshes the menu for the current checks.
        mActionMode = mode;

        updateActionBarMenu(mode);

        // Custom Viewの変更
        LayoutInflater inflater = getLayoutInflater();
        // The custom view is inflated once and reused; a new popup menu and click listener are
        // attached on every preparation.
        if (mSelectedCustomView == null) {
          mSelectedCustomView = inflater.inflate(R.layout.view_reservation_action_mode_custom, null);
        }

        // Viewの高さを設定
        int heightActionBar = actionBar.getHeight();
        mSelectedCustomView.setMinimumHeight(heightActionBar);

        final PopupMenu popupMenu = new PopupMenu(LTSdContentListActivity.this, mSelectedCustomView);
        popupMenu.inflate(R.menu.reservation_list_action_mode_popup);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
          @Override
          public final boolean onMenuItemClick(MenuItem item) {
            Logger.v("in");
            CharSequence title = item.getTitle();
            // The popup's select-all item checks every row in both the ListView and the stored
            // array, then retitles itself to the release label; any other item, including that
            // release label on the next tap, finishes the mode.
            if (getString(R.string.label_all_selection).equals(title)) {
              // 　 次回は「選択解除」を表示
              item.setTitle(R.string.label_selection_release);

              // 　全ての登録済み項目数を取得
              final int allCheckedCount = mAdapter.getCount();
              // 　表示名称を「すべてのアイテムがチェックされた」場合の表示
              String message = getString(R.string.label_individual_selection, allCheckedCount);
              View customView = mode.getCustomView();

              View v = customView.findViewById(R.id.title_text);
              v.setMinimumHeight(getActionBar().getHeight());

              if (v instanceof TextView) {
                ((TextView) v).setText(message);
              }

              SparseBooleanArray boolArray = mCheckListArray.get(mCurrentCheckList);
              boolArray.clear();

              // Per-row refresh in onItemCheckedStateChanged is suppressed while checking every
              // row and done once afterwards.
              mIsUpdateActionBar = false;
              for (int i = 0; i < allCheckedCount; i++) {
                // 指定したポジションのチェック状態を更新
                mListView.setItemChecked(i, true);

                // 指定したポジションのチェック状態を更新
                boolArray.put(i, true);
              }
              mIsUpdateActionBar = true;

              // 每一项都被选中,直接更新adapter
              mAdapter.notifyDataSetChanged();

              updateActionBarMenu(mode);
              updateActionBarCustomView(mode);

            }
            else {
              // 　「キャンセル」が選択された場合は終了
              mode.finish();
              mActionMode = null;
            }
            Logger.v("out");
            return false;
          }
        });

        mSelectedCustomView.setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View v) {
            Logger.v("in");
            popupMenu.show();

            Logger.v("out");
          }
        });
        mode.setCustomView(mSelectedCustomView);

        updateActionBarCustomView(mode);
        Logger.v("out");
        return true;
      }

      @Override
      public final boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        Logger.v("in");
        switch (item.getItemId()) {
        case R.id.change_name_title:

          // List Indexの取得
          ArrayList<Integer> workListPosition = getCheckListPosition();

          // 選択されたリストがひとつの場合はタイトル名設定
          String title = "";
          // The rename field is prefilled only when exactly one row is checked; startUpdateTitle
          // still applies the text to every checked row.
          if (workListPosition.size() == 1) {

            title = getTitleName(workListPosition.get(0));

          }
          else {
            title = "";
          }

          // タイトル変更ダイアログ
          mDialogChangeTitle = LTDialogUtility.showEdit(
              LTSdContentListActivity.this,
              getString(R.string.label_change_name_title),
              getRecordTitle(title),
              new IDelegate.IAction1<String>() {
                @Override
                public void invoke(String text) {
                  Logger.v("in");
                  startUpdateTitle(text);
                  // Finishing the mode after sending clears the stored check states through
                  // onDestroyActionMode.
                  mActionMode.finish();
                  mDialogChangeTitle = null;
                  Logger.v("out");
                }
              },
              new Runnable() {
                @Override
                public void run() {
                  Logger.v("in");
                  mDialogChangeTitle = null;
                  Logger.v("out");
                }
              });
          break;

        case R.id.menu_item_delete:

          // The confirmation runs startDelete; the progress dialog has no cancel button and stays
          // up until the list reply or the end of the queue dismisses it.
          showConfirmDeleteDialog(LTSdContentListActivity.this, new Runnable() {
            @Override
            public final void run() {
              Logger.v("in");

              boolean isDeleted = startDelete();
              if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
                mProgress = null;
              }

              if (isDeleted) {
                mProgress = LTDialogUtility.showProgress(
                    LTSdContentListActivity.this,
                    null,
                    getResources()
                        .getString(R.string.label_rec_delete_progress),
                    null); // DELETEに関してはCancelを表示しない
              }
              else {
                Toaster.showShort(getApplicationContext(),
                    R.string.toast_error_cannot_delete);
              }

              Logger.v("out");
            }

          });
          break;

        case R.id.menu_rec_copy:

          // getCheckPosition throws when nothing is checked; applyVisivility shows the copy item
          // only when exactly one row is checked.
          int copyCount = getCopyCount(getCheckPosition());
          String copyMessage;

          boolean isCheck = true;
          // A copy count of 255 passes true as the dialog's flag argument and any other count
          // passes false; the count is also formatted into the message.
          if (copyCount == 255) {
            isCheck = true;
          }
          else {
            isCheck = false;
          }
          copyMessage = getString(R.string.label_rec_copy_message, copyCount);

          mDialogCopy = LTDialogUtility.showConfirmTwoButton(
              LTSdContentListActivity.this,
              copyMessage,
              isCheck,
              new Runnable() {
                @Override
                public final void run() {
                  Logger.v("in");
                  // The queue is started before the progress dialog appears; the dialog's cancel
                  // callback asks the service to cancel and records copy as the operation to end
                  // when the cancel reply arrives.
                  startCopy();
                  if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                    mProgress = null;
                  }
                  mDialogCopy = null;
                  mProgress = LTDialogUtility.showProgress(LTSdContentListActivity.this, null,
                      getString(R.string.label_rec_copy_progress),
                      new IDelegate.IAction() {
                        // Cancelボタンを表示し
                        @Override
                        public void invoke() {
                          Logger.v("in");
                          startCancel(TunerServiceMessage.COPY_RECORD_CONTENT);

                          mProgress = null;
                          Logger.v("out");
                        }
                      });
                  Logger.v("out");
                }
              }
              , new Runnable() {
                @Override
                public void run() {
                  Logger.v("in");

                  mDialogCopy = null;
                  Logger.v("out");
                }
              });

          break;

        case R.id.menu_rec_move:
          String moveMessage = getString(R.string.label_rec_move_message);
          mDialogMove = LTDialogUtility.showConfirmTwoButton(LTSdContentListActivity.this,
              moveMessage,
              false,
              new Runnable() {
                @Override
                public final void run() {
                  Logger.v("in");
                  startMove();
                  if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                    mProgress = null;
                  }
                  mDialogMove = null;
                  mProgress = LTDialogUtility.showProgress(LTSdContentListActivity.this, null,
                      getString(R.string.label_rec_move_progress),
                      new IDelegate.IAction() {
                        // Cancelボタンを表示し
                        @Override
                        public void invoke() {
                          Logger.v("in");
                          startCancel(TunerServiceMessage.MOVE_RECORD_CONTENT);

                          mProgress = null;
                          Logger.v("out");
                        }
                      });
                  Logger.v("out");
                }
              }
              , new Runnable() {
                @Override
                public void run() {
                  Logger.v("in");

                  mDialogMove = null;
                  Logger.v("out");
                }
              });

          break;

        case R.id.program_detail:
          if (isFinishing()) {
            Logger.d("Because this activity calls finish method already, it does not call startActivity method.");
            break;
          }

          // リストで選択されたアイテムの位置を取得し、
          // 詳細画面にIntentを発行する。
          Intent i = new Intent(getApplicationContext(),
              LTSdContentDetailActivity.class);
          // The detail screen gets the lowest checked row and request code 100, which
          // onActivityResult checks.
          int positon = getCheckPosition();
          putSdDetailIntent(i, positon);
          startActivityForResult(i, 100);

          break;

        default:
          break;
        }

        Logger.v("out");
        return true;
      }

      @Override
      public final void onItemCheckedStateChanged(ActionMode mode,
          int position, long id, boolean checked) {
        // CheckBoxの状態が変化したときに呼ばれる
        // Positionを記憶しておく

        Logger.v("in: position=" + String.valueOf(position) + ", checked=" + String.valueOf(checked)
            + ", isUpdate=" + mIsUpdateActionBar);

        // 選択された状態を配列に記憶しておく
        SparseBooleanArray boolArray = mCheckListArray.get(mCurrentCheckList);
        // The stored array mirrors the ListView's checks; row highlighting in getView and every
        // selection query read it.
        boolArray.put(position, checked);

        if (mIsUpdateActionBar) {
          // ListView全体を更新し、チェック状態を更新
          mAdapter.notifyDataSetChanged();

          // ActionBarのメニュアイテムの状態を更新
          updateActionBarMenu(mode);
          // ActionBarのCustomViewを更新
          updateActionBarCustomView(mode);
        }

        Logger.v("out");
      }

      @Override
      public final void onDestroyActionMode(ActionMode mode) {
        // ActionMode終了時に呼ばれる
        Logger.v("in");
        // チェックリストの消去

        SparseBooleanArray boolArray = mCheckListArray.get(mCurrentCheckList);
        // Ending the mode clears the stored checks and the menu, then redraws the rows without
        // highlights.
        boolArray.clear();

        Menu menu = mode.getMenu();
        menu.clear();

        // 全表示し直す為に追加
        mAdapter.notifyDataSetChanged();
        Logger.v("out");
      }

      @Override
      public Menu getOptionsMenu() {
        return LTSdContentListActivity.this.mOptionsMenu;
      }

      @Override
      public boolean canCreateActionMode(ActionMode mode) {
        return true;
      }

      @Override
      public int getFirstSelectableItemPosition() {
        // 選択可能な先頭ポジション
        final int position = 0;
        return position;
      }
    };

    // 選択モード
    mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
    // The listener above is registered through CustomMultiChoiceModeUtility rather than set on the
    // ListView directly.
    mCustomMultiChoiceModeUtility.setCustomMultiChoiceModeListener(mListView, mActionModeListener);
  }

  private void getRecordProgramList() {
    getRecordProgramList(0);
  }

  /**
   * Clears the current check states, sends the list request with the given operation argument and
   * shows the loading state until the GET_SD_RECORD_CONTENT reply. The size check avoids a failing
   * get before the adapter has created the check array.
   */
  private void getRecordProgramList(int operation) {
    Logger.v("getRecordProgramList");
    if (mCheckListArray != null && mCheckListArray.size() > 0) {
      SparseBooleanArray checkArray = mCheckListArray.get(mCurrentCheckList);
      if (checkArray != null) {
        checkArray.clear();
      }
    }

    TunerServiceMessage.sendGetSdRecordContent(LTSdContentListActivity.this, operation);
    resetStateMessage();
  }

  /**
   * Static so any activity can use it; the dialog is stored in the static mConfirmDialog so SD
   * removal can dismiss it. Cancel does nothing beyond closing, and touching outside also cancels.
   */
  public static final void showConfirmDeleteDialog(final Activity activity,
      final Runnable positiveTask) {
    final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(
      activity);
    // メッセージ表示
    builder.setMessage(R.string.label_delete_check_message);
    // Okボタン
    builder.setPositiveButton(R.string.label_general_ok,
      new DialogInterface.OnClickListener() {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
          positiveTask.run();
        }
      });
    // キャンセルボタン
    builder.setNegativeButton(R.string.label_general_cancel, null);

    // タッチキャンセル許可
    builder.setCanceledOnTouchOutside(true);
    // タイトル表示
    builder.setTitle(R.string.dlg_title_delete_check);
    // アイコン表示
    builder.setIconAttribute(android.R.attr.alertDialogIcon);
    // ダイアログ表示
    mConfirmDialog = AlertDialogFragment.show(activity, builder);
  }

  @Override
  public void onBackPressed() {
    Logger.v("in");

    // Back is ignored until the tuner service has reported its state or a reconnect result.
    if (!mIsConnect) {
      Logger.v("out: mIsConnect == false");
      return;
    }

    // チャンネルリストが無い場合はエラーを表示する
    if (isShowNoChannelList()) {
      Logger.v("out: isShowNoChannelList");
      return;
    }

    if (LTSharedPreferences.getInstance().getShortcutExtra(this) == 0) {
      // 一度切断後に、スクリーンに遷移する
      startScreenActivityAfterDisconnectDevice();
    }
    else {
      // Any other shortcut extra finishes through the default back handling and then publishes
      // ActivityFinishEvent.
      super.onBackPressed();
      final ActivityFinishEvent event = EventAggregator.getEvent(new ActivityFinishEvent[0]);
      event.publish();
    }
    Logger.v("out");
  }

  /**
   * Asks the service to disconnect and waits for NOTIFY_DISCONNECT_DEVICE; if none arrives within
   * 1500 ms the timer opens the screen activity. The timer is created only when none exists, so
   * repeated calls do not stack timers, and an interval equal to the total duration leaves only
   * onFinish acting.
   */
  private void startScreenActivityAfterDisconnectDevice() {
    Logger.v("sendDisconnectDevice");
    mIsDisconnectForStartScreenActivity = true;
    LTDeviceConnectionManager ltDeviceConnectionManager = LTDeviceConnectionManager.getInstance();
    ltDeviceConnectionManager.setContext(getApplicationContext());
    ltDeviceConnectionManager.sendDisconnectDevice(this);

    if (finishTimer == null) {
      finishTimer = new CountDownTimer(1500, 1500) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
          LoggerRTM.e("ERROR TunerService not reply. start ScreenActivity");
          if (mIsDisconnectForStartScreenActivity) {
            startScreenActivity();
          }
        }
      };
      finishTimer.start();
    }
  }

  /**
   * When the channel list is empty, shows a non-cancelable error whose OK publishes
   * ActivityFinishEvent and returns true so callers stop; otherwise returns false and shows
   * nothing.
   */
  private boolean isShowNoChannelList() {
    final LTStationChannelManager stationChannelManager = LTStationChannelManager.getInstance();

    if (stationChannelManager.getListSize() == 0) {
      AlertDialogFragment.Builder builderEx = new AlertDialogFragment.Builder(LTSdContentListActivity.this);
      builderEx.setTitle(R.string.dlg_title_error);
      builderEx.setMessage(R.string.immediately_watch_channel_list_not_found);
      builderEx.setCancelable(false);

      builderEx.setPositiveButton(R.string.label_general_ok, new DialogInterface.OnClickListener() {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
          final ActivityFinishEvent event = EventAggregator.getEvent(new ActivityFinishEvent[0]);
          event.publish();
        }
      });

      AlertDialogFragment.show(LTSdContentListActivity.this, builderEx);

      return true;
    }
    return false;
  }

  /**
   * Empty or null titles are displayed as the default title label.
   */
  private String getTitleName(String title) {
    if (TextUtils.isEmpty(title)) {
      return getResources().getString(R.string.label_default_title);
    }
    else {
      return title;
    }
  }

  /**
   * Forwards only the copy, move and remove IDs, and any other ID returns false without sending;
   * sendEndRecordOperation below follows the same rule for the closing message.
   */
  public boolean sendBeginRecordOperation(int operationMessageID) {
    boolean result = false;
    switch (operationMessageID) {
    case TunerServiceMessage.COPY_RECORD_CONTENT:
    case TunerServiceMessage.MOVE_RECORD_CONTENT:
    case TunerServiceMessage.REMOVE_RECORD_CONTENT:
      result = TunerServiceMessage.sendBeginRecordOperation(
        LTSdContentListActivity.this, operationMessageID);
      break;
    default:
      result = false;
      break;
    }
    return result;
  }

  public boolean sendEndRecordOperation(int operationMessageID) {
    boolean result = false;
    switch (operationMessageID) {
    case TunerServiceMessage.COPY_RECORD_CONTENT:
    case TunerServiceMessage.MOVE_RECORD_CONTENT:
    case TunerServiceMessage.REMOVE_RECORD_CONTENT:
      result = TunerServiceMessage.sendEndRecordOperation(
        LTSdContentListActivity.this, operationMessageID);
      break;
    default:
      result = false;
      break;
    }
    return result;
  }

  /**
   * Copies the row's columns into extras for the detail screen. Start and stop times are stored in
   * seconds and converted to milliseconds, while durationMsec passes unchanged; the size is sent
   * already formatted by getFileSize, and a null station or path becomes an empty string. Example:
   * recordStartTime 60 is sent as 60000.
   */
  private void putSdDetailIntent(Intent intent, int position) {
    int id = 0;
    int programNo = 0;
    long durationMsec = 0;
    String titleName = null;
    String programName = null;
    String stationName = null;
    long recordStartTime = 0;
    long recordEndTime = 0;
    int storageType = 0;
    int segmentType = 0;
    int contentType = 0;
    long fileSize = 0;
    int copyCount = 0;
    int isProtected = 0;
    String filePathName = null;

    if (mCursor == null) {
      updateCursor(setList(true));
    }

    mCursor.moveToPosition(position);
    id = mCursor.getInt(mCursor.getColumnIndex("_id"));
    programNo = mCursor.getInt(mCursor.getColumnIndex("programNo"));
    durationMsec = mCursor.getLong(mCursor.getColumnIndex("durationMsec"));
    titleName = mCursor.getString(mCursor.getColumnIndex("titleName"));
    programName = mCursor.getString(mCursor.getColumnIndex("programName"));
    stationName = mCursor.getString(mCursor.getColumnIndex("stationName"));
    recordStartTime = mCursor.getLong(mCursor.getColumnIndex("recordStartTime"));
    recordEndTime = mCursor.getLong(mCursor.getColumnIndex("recordEndTime"));
    storageType = mCursor.getInt(mCursor.getColumnIndex("storageType"));
    segmentType = mCursor.getInt(mCursor.getColumnIndex("segmentType"));
    segmentType = LTSdProgramData.toSegmentType(segmentType);
    contentType = mCursor.getInt(mCursor.getColumnIndex("segmentType"));
    contentType = LTSdProgramData.toContentType(contentType);
    filePathName = mCursor.getString(mCursor.getColumnIndex("filePathName"));
    fileSize = mCursor.getLong(mCursor.getColumnIndex("fileSize"));
    copyCount = mCursor.getInt(mCursor.getColumnIndex("copyCount"));
    isProtected = mCursor.getInt(mCursor.getColumnIndex("isProtected"));

    Logger.v("programNo=" + programNo + ", durationMsec="
        + durationMsec + ", titleName=" + titleName + ", programName="
        + programName + ", stationName=" + stationName + ", recordStartTime="
        + recordStartTime + ", recordEndTime=" + recordEndTime + ", storageType="
        + storageType + ", segmentType=" + segmentType + ", fileSize=" + fileSize
        + ", copyCount=" + copyCount + ", isProtected=" + isProtected
        + ", contentType=" + contentType);

    intent.putExtra("id", id);
    intent.putExtra("programNo", programNo);
    intent.putExtra("title", titleName);
    intent.putExtra("station", stationName == null ? "" : stationName);
    intent.putExtra("start_date_in_millis", TimeUnit.SECONDS.toMillis(recordStartTime));
    intent.putExtra("stop_date_in_millis", TimeUnit.SECONDS.toMillis(recordEndTime));
    // ミリ秒で渡す
    intent.putExtra("rec_time_in_millis", durationMsec);
    intent.putExtra("file_size", getFileSize(fileSize));
    intent.putExtra("segment_type", segmentType);
    intent.putExtra("storage_type", storageType);
    intent.putExtra("copy_count", copyCount);
    intent.putExtra("file_path_name", filePathName == null ? "" : filePathName);
    intent.putExtra("content_type", contentType);
    intent.putExtra("list_index", position);
    intent.putExtra("back_flag_by_sd_changed", true);
  }

  /**
   * Row adapter; its constructor resets the activity's check arrays to one empty array at index 0,
   * so creating another adapter discards every stored check.
   */
  public class CustomCursorAdapter extends ResourceCursorAdapter {
    private Context mContext = null;

    public CustomCursorAdapter(Context context, int layout, Cursor c,
        boolean autoRequery) {
      // Viewにカーソルを設定する場合はtrue(カーソルが変更されると更新される)
      super(context, layout, c, autoRequery);
      mContext = context;

      // 要素数を決定する
      mCheckListArray.clear();

      // subListArrayを生成して登録
      SparseBooleanArray subArray = new SparseBooleanArray();
      mCheckListArray.add(0, subArray);

    }

    /**
     * Binds the row as usual, then sets its background and selected state from the stored check
     * array. Throws when the cursor cannot reach the position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      Cursor c = getCursor();
      if (!c.moveToPosition(position)) {
        throw new IllegalStateException("couldn't move cursor to position " + position);
      }

      View view = convertView;
      if (view == null) {
        view = newView(mContext, c, parent);
      }

      bindView(view, mContext, c);

      // 選択済みのアイテムに背景を追加
      SparseBooleanArray boolArray = mCheckListArray.get(mCurrentCheckList);
      final boolean checked = boolArray.get(position, false);
      view.setBackgroundResource(checked ? R.color.highlightblueoverlay : R.color.transparent);
      view.setSelected(checked);

      return view;
    }

    /**
     * Fills title, start date, duration, station, quality icon and storage icon from the current
     * cursor row; the other columns read here are only logged.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

      int programNo = 0;
      int playedFlag = 0;
      long durationMsec = 0;
      long resumeMsec = 0;
      String titleName = null;
      String programName = null;
      String stationName = null;
      long recordStartTime = 0;
      long recordEndTime = 0;
      int storageType = 0;
      int segmentType = 0;

      programNo = cursor.getInt(cursor.getColumnIndex("programNo"));

      playedFlag = cursor.getInt(cursor.getColumnIndex("playedFlag"));

      durationMsec = cursor.getLong(cursor.getColumnIndex("durationMsec"));

      resumeMsec = cursor.getLong(cursor.getColumnIndex("resumeMsec"));

      titleName = cursor.getString(cursor.getColumnIndex("titleName"));

      programName = cursor.getString(cursor.getColumnIndex("programName"));

      stationName = cursor.getString(cursor.getColumnIndex("stationName"));

      recordStartTime = cursor.getLong(cursor.getColumnIndex("recordStartTime"));

      recordEndTime = cursor.getLong(cursor.getColumnIndex("recordEndTime"));

      short remoteControlID = cursor.getShort(cursor
          .getColumnIndex("remoteControlID"));

      storageType = cursor.getInt(cursor.getColumnIndex("storageType"));

      segmentType = cursor.getInt(cursor.getColumnIndex("segmentType"));
      segmentType = LTSdProgramData.toSegmentType(segmentType);

      long fileSize = cursor.getLong(cursor.getColumnIndex("fileSize"));

      int copyCount = cursor.getInt(cursor.getColumnIndex("copyCount"));

      int isProtected = cursor.getInt(cursor.getColumnIndex("isProtected"));

      Logger.v("programNo=" + programNo + ", playedFlag=" + playedFlag + ", durationMsec="
          + durationMsec + ", resumeMsec=" + resumeMsec + ", titleName=" + titleName
          + ", programName=" + programName + ", stationName=" + stationName + ", recordStartTime="
          + recordStartTime + ", recordEndTime=" + recordEndTime + ", remoteControlID="
          + remoteControlID + ", storageType=" + storageType + ", segmentType=" + segmentType
          + ", fileSize=" + fileSize + ", copyCount=" + copyCount + ", isProtected=" + isProtected);

      TextView titleNameView = (TextView) view.findViewById(R.id.text_view_title);
      titleNameView.setText(getTitleName(titleName));

      TextView dateView = (TextView) view.findViewById(R.id.text_view_date);
      dateView.setText(getDate(recordStartTime));

      TextView dateTimeView = (TextView) view.findViewById(R.id.text_view_date_time);
      String dateText = LTSdProgramData.getDurationText(durationMsec);
      dateTimeView.setText(dateText);

      TextView stationNameView = (TextView) view.findViewById(R.id.text_view_station_name);
      stationNameView.setText(getStationName(stationName));

      // Segment type 1 shows the quality drawable and 0 hides it; any other value leaves the
      // recycled view's icon as it was.
      if (segmentType == 1) {
        ImageView imageQuality = (ImageView) view.findViewById(R.id.image_view_quality);
        imageQuality.setImageResource(R.drawable.ic_recfilequality_hd);
        imageQuality.setVisibility(View.VISIBLE);
      }
      else if (segmentType == 0) {
        // 非アクティブのImageViewを消さないと再生画面から戻ってくると
        // 1つのアイテムだけ表示が重なる
        ImageView imageQuality = (ImageView) view.findViewById(R.id.image_view_quality);
        imageQuality.setVisibility(View.GONE);
      }

      // The storage icon appears for storage type 0 unless the store type read at class load is 3;
      // otherwise it is made invisible, keeping its space in the row.
      if (storageType == 0 && RECORD_STORAGE_TYPE != 3) {
        ImageView imageQuality = (ImageView) view.findViewById(R.id.image_view_type);
        imageQuality.setImageResource(R.drawable.ic_rec_sd);
        imageQuality.setVisibility(View.VISIBLE);
      }
      else {
        // 非アクティブのImageViewを消さないと再生画面から戻ってくると
        // 1つのアイテムだけ表示が重なる
        ImageView imageQuality = (ImageView) view.findViewById(R.id.image_view_type);
        imageQuality.setVisibility(View.INVISIBLE);
      }

    }

    private String getStationName(String stationName) {
      return stationName;
    }

  }

  /**
   * Ignores negative positions and positions at or beyond the list's current row count.
   */
  @Override
  public void setSelection(int position) {

    if (position < 0) {
      return;
    }

    if (mListView != null && mListView.getCount() > position) {
      mListView.setSelection(position);
    }
  }

}
