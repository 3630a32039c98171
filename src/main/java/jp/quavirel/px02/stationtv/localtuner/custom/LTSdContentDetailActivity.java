/*
 * Shows the details of one recording, described by intent extras, and lets the user rename, delete
 * or play it. initialSetting reads the extras into mId, mStorageType, mSegmentType and mCopyCount
 * and fills the views through updateView. onNewIntent runs it again when a different row id
 * arrives. Rename and delete requests go to the tuner service through TunerServiceMessage. The
 * replies come back through handleMessage, which shows toasts, dismisses the progress dialog and
 * may finish the screen and reopen the content list. finishFlag, which is kept across recreation,
 * decides whether leaving reopens that list, and SD mount changes close the screen when the intent
 * asks for it.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.quavirel.px02.AirTunerService.Message.StorageType;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.ClassResolver;
import jp.quavirel.px02.stationtv.common.HandleManager;
import jp.quavirel.px02.stationtv.common.PxTextView;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.TransActivity;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.LTDialogUtility;
import jp.quavirel.px02.stationtv.localtuner.full.LTPlayActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTSdProgramData;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

/**
 * コンテンツ詳細表示Activity
 */
public final class LTSdContentDetailActivity extends TransActivity implements HandleManager {

    /**
     * Row id of the shown content, read from the "id" extra, or -1 when absent. handleMessage
     * checks update replies against it, and onNewIntent reloads only for a different id that is
     * not -1.
     */
    private int mId = -1;
    /**
     * Storage, segment and copy-count values from the extras, each -1 when missing. They decide
     * whether the content needs the SD card and which detail rows updateView shows.
     */
    private int mStorageType = -1;
    private int mSegmentType = -1;
    private int mCopyCount = -1;

    /**
     * Title sent with the last rename request, after getTitleName. It is written to the intent and
     * the title view only when the matching UPDATE_RECORD_CONTENT reply reports status 0.
     */
    private String mChangeNameTitle = null;

    /**
     * When true, finishBack reopens the content list after finishing. onCreateOptionsMenu clears
     * it for a screen opened from the play screen. It is saved under FINISH_BACK_FLG_KEY and
     * restored in onCreate, defaulting to true.
     */
    private boolean finishFlag = true;
    private final String FINISH_BACK_FLG_KEY = "finish_back_flg_key";

    /**
     * Extra keys a caller fills to describe the content; initialSetting reads them, and the title
     * key is also rewritten after a successful rename.
     */
    public static final String INTENT_EXTRA_KEY_ROW_ID = "id";
    public static final String INTENT_EXTRA_KEY_STORAGE_TYPE = "storage_type";
    public static final String INTENT_EXTRA_KEY_SEGMENT_TYPE = "segment_type";
    public static final String INTENT_EXTRA_KEY_COPY_COUNT = "copy_count";
    public static final String INTENT_EXTRA_KEY_TITLE = "title";
    public static final String INTENT_EXTRA_KEY_FILE_PATH_NAME = "file_path_name";
    public static final String INTENT_EXTRA_KEY_CONTENT_TYPE = "content_type";
    public static final String INTENT_EXTRA_KEY_STATION_NAME = "station";
    public static final String INTENT_EXTRA_KEY_START_DATE_IN_MILLIS = "start_date_in_millis";
    public static final String INTENT_EXTRA_KEY_STOP_DATE_IN_MILLIS = "stop_date_in_millis";
    public static final String INTENT_EXTRA_KEY_REC_TIME_IN_MILLIS = "rec_time_in_millis";
    public static final String INTENT_EXTRA_KEY_FILE_SIZE = "file_size";
    public static final String INTENT_EXTRA_KEY_PROTECT = "protect";
    public static final String INTENT_EXTRA_KEY_BACK_FLAG_BY_SD_CHANGED = "back_flag_by_sd_changed";
    public static final String INTENT_EXTRA_KEY_PROGRAM_NO = "programNo";
    public static final String INTENT_EXTRA_KEY_SD_PROFILE = "sd_profile";
    /**
     * Set by sdUnmount so that operation results arriving afterwards are ignored by
     * recordDataOperationResult.
     */
    private boolean isSdRemoved = false;
    /**
     * Copied from the back_flag_by_sd_changed extra, false by default; when true, both SD
     * insertion and removal finish the screen.
     */
    private boolean mBackFlagBySdChanged = false;


    private static final int NOT_TITLE = R.string.label_default_title;

    /**
     * Resource ids chosen by getStorageStr: storage type 0 maps to SAVE_SD and any other value
     * maps to SAVE_INTERNAL.
     */
    private static final int SAVE_SD = R.string.label_rec_store_media_sd;
    private static final int SAVE_INTERNAL = R.string.label_rec_store_media_internal;

    /**
     * getCopyCountStr shows COPY_UNLIMITED for a count of 255 and formats any other count with %d,
     * so 3 shows as "3" and -1 shows as "-1".
     */
    private static final String COPY_UNLIMITED = "制限なし";
    private static final String COPY_COUNT_FORMAT = "%d";

    //保護解除失敗
    public static final int NG_PROTECT = -6;
    public static final int NG_FULL = -5;
    //最大保持数超過
    public static final int NG_MAX_COUNT_OVER = -8;

    /**
     * SD状態変更CallBack
     */
    private final SdStatusManager.SdStateChangeInterface mSdStateChange = new SdStatusManager.SdStateChangeInterface() {

        @Override
        public void onSdRemoved() {
            // SDカードマウント解除
            Logger.d("onSdRemoved");
            // Without the flag the screen stays open, and later delete and play actions rely on
            // isContentsAccessable to refuse SD content.
            if (mBackFlagBySdChanged) {
                finish();
            }
        }

        @Override
        public boolean onSdEject() {
            return false;
        }

        @Override
        public void onSdInserted() {
            // SDカードマウント成功
            Logger.d("onSdInserted");
            if (mBackFlagBySdChanged) {
                finish();
            }
        }
    };

    /**
     * Created on the first rename dialog and then reused, so its 40-character length filter is
     * installed once.
     */
    private EditText mEditTextRcordTitle = null;
    /**
     * Progress dialog shown while a delete is pending; it is dismissed and cleared when the result
     * arrives, whether it succeeded or failed.
     */
    private ProgressDialog mProgress = null;
    /**
     * Current title, replaced as soon as a rename is requested, before the service confirms it.
     */
    private String mTitle = null;
    /**
     * Operation to end when the service confirms a cancel; 0 means no cancel is pending.
     * startCancel sets it.
     */
    private int mCancelOperation = 0;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning here skips the layout, the intent parsing and the SD callback registration.
        if (App.getInstance().isRestarting()) {
            // 終了状態の際はなにもせず終了
            return;
        }

        // A recreated screen keeps its earlier choice of whether leaving reopens the list.
        if (savedInstanceState != null) {
            finishFlag = savedInstanceState.getBoolean(FINISH_BACK_FLG_KEY, true);
        }

        // レイアウト作成
        setContentView(R.layout.activity_rec_content_detail);

        if (AppGeneralSetting.getInstance().getTargetType() == 1) {
            // ターゲット種別が1の場合は「表示形式」を表示しない
            TextView textView = (TextView) findViewById(R.id.text_view_format_title);
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
            PxTextView pxTextView = (PxTextView) findViewById(R.id.text_view_format);
            if (pxTextView != null) {
                pxTextView.setVisibility(View.GONE);
            }
        }

        // タイトル
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.label_record_detail);

        // This must follow setContentView because updateView looks up the views it fills.
        initialSetting(getIntent());

        isSdRemoved = false;
        // The callback registered here is removed in onDestroy.
        SdStatusManager.getInstance(getApplicationContext()).setSdStateChangeCallback(mSdStateChange);
    }

    /*
     * インテントの連続呼び出しにより更新
     */
    @Override
    protected final void onNewIntent(Intent intent) {
        Logger.d("in");
        super.onNewIntent(intent);
        // Storing the intent means later getIntent calls in the menu code, finishBack and the
        // rename reply see the new extras, even when the id matches and the views are not
        // reloaded.
        setIntent(intent);
        int id = intent.getIntExtra(INTENT_EXTRA_KEY_ROW_ID, -1);
        // For example, while id 5 is shown, an intent with id 7 reloads the screen, but one with
        // id 5 or no id leaves the current views as they are.
        if ((id != -1) && (mId != id)) {
            Logger.d("content was changed(" + mId + " -> " + id + "), so update");

            initialSetting(intent);
        }
        Logger.d("out");
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (App.getInstance().isRestarting()) {
            // 終了状態の際はなにもせず終了
            return;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FINISH_BACK_FLG_KEY, finishFlag);
    }

    @Override
    protected final void onResume() {
        super.onResume();

        if (App.getInstance().isRestarting()) {
            // 終了状態の際はなにもせず終了
            return;
        }

        // オプションメニュー作成開始
        invalidateOptionsMenu();

        // This is paired with callTransPause in onPause.
        AppUtility.TransActivityControl.callTransResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (App.getInstance().isRestarting()) {
            // 終了状態の際はなにもせず終了
            return;
        }

        AppUtility.TransActivityControl.callTransPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (App.getInstance().isRestarting()) {
            // 終了状態の際はなにもせず終了
            return;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The callback is removed without a condition, including after an onCreate that returned
        // early during a restart.
        SdStatusManager.getInstance(getApplicationContext()).removeSdStateChangeCallBack(mSdStateChange);

    }

    @Override
    public void sdUnmount() {
        Logger.v("sdUnmount");
        // The flag is set before finish, so results that arrive during teardown are dropped rather
        // than toasted.
        isSdRemoved = true;
        finish();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // For service replies, arg1 carries the status (0 means success). For update replies, arg2
        // carries the row id.
        switch (msg.what) {
            case TunerServiceMessage.REGISTER_NOTIFY_MESSAGE_RECEIVER:
                Logger.i("registerNotifyMessageReceiver ");
                break;

            case TunerServiceMessage.REMOVE_RECORD_CONTENT:
                // レコーディングデータ 削除
                recordDataOperationResult(msg, true);
                break;
            case TunerServiceMessage.UPDATE_RECORD_CONTENT:
                // タイトル編集処理
                if (msg.arg2 == mId) {
                    // IDが一致
                    if (msg.arg1 == 0) {
                        // 成功 statusが0であること
                        Toaster.showShort(getApplicationContext(),
                                getString(R.string.toast_inf_changed_title));
                        // RESULT_OK tells the caller that the content changed.
                        setResult(Activity.RESULT_OK);

                        // 成功
                        finishFlag = true;

                        // The title view shows at most 40 characters, so a 45-character title
                        // displays its first 40, and an empty one falls back to the default label.
                        if (mChangeNameTitle != null) {
                            // タイトル変更
                            getIntent().putExtra(INTENT_EXTRA_KEY_TITLE, mChangeNameTitle);

                            ((TextView) findViewById(R.id.text_view_title)).setText(
                                    getTitleName(
                                            (mChangeNameTitle != null && mChangeNameTitle
                                                    .length() > 40) ? mChangeNameTitle
                                                    .substring(0, 40)
                                                    : mChangeNameTitle));
                        }
                    } else {
                        // タイトル変更に失敗しました。
                        LTDialogUtility.showErrorConfirm(LTSdContentDetailActivity.this,
                                getResources().getString(R.string.error_changed_title), null);
                    }
                } else {
                    // 他のコンテンツの結果の場合は終了する
                    finishBack();
                }
                break;
            case TunerServiceMessage.COPY_RECORD_CONTENT:
                // レコーディングデータ 複製
                recordDataOperationResult(msg, true);
                break;
            case TunerServiceMessage.MOVE_RECORD_CONTENT:
                // レコーディングデータ 移動
                recordDataOperationResult(msg, true);
                break;
            case TunerServiceMessage.CANCEL_RECORD_OPERATION:
                // キャンセル
                if (mCancelOperation != 0) {
                    sendEndRecordOperation(mCancelOperation);
                }
                break;

            default:
                break;
        }

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sdrec_detail_options, menu);

        // The origin is identified by the intent_name_activity extra equal to LTPlayActivity's
        // class name. When that extra is missing, both items keep their inflated visibility and
        // finishFlag is unchanged.
        MenuItem itemPlay = menu.findItem(R.id.menu_item_play);
        MenuItem itemDelete = menu.findItem(R.id.menu_item_delete);
        if ((itemPlay != null) && (itemDelete != null)) {
            Intent intent = getIntent();
            String prevActivityName = intent.getStringExtra("intent_name_activity");
            if (prevActivityName != null) {
                if (prevActivityName.equals(ClassResolver.getType(new LTPlayActivity[0]).getName())) {
                    finishFlag = false;
                    itemPlay.setVisible(false);
                    itemDelete.setVisible(false);
                } else {
                    itemPlay.setVisible(true);
                    itemDelete.setVisible(true);
                }
            }
        }

        // 複製・移動メニューは表示しない
        {
            // The items are used without a null check, so the menu resource must define both
            // menu_rec_copy and menu_rec_move.
            MenuItem itemCopy = menu.findItem(R.id.menu_rec_copy);
            itemCopy.setVisible(false);
            MenuItem itemMove = menu.findItem(R.id.menu_rec_move);
            itemMove.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // 再生画面から遷移した場合はタイトル編集を表示しない
        MenuItem itemTitle = menu.findItem(R.id.change_name_title);
        if (itemTitle != null) {
            Intent intent = getIntent();
            String prevActivityName = intent.getStringExtra("intent_name_activity");
            if (prevActivityName != null) {
                // Here the origin check only hides the title item; finishFlag is handled in
                // onCreateOptionsMenu.
                if (prevActivityName.equals(ClassResolver.getType(new LTPlayActivity[0]).getName())) {
                    itemTitle.setVisible(false);
                } else {
                    itemTitle.setEnabled(true);
                }
            }
        }

        MenuItem itemCopy = menu.findItem(R.id.menu_rec_copy);
        MenuItem itemMove = menu.findItem(R.id.menu_rec_move);
        //SD状態が良くない場合
        final SdStatusManager.SdState sdState = SdStatusManager.getInstance(this).getState();

        // Both branches hide copy and move, so the SD state does not change what is shown.
        if (!SdStatusManager.SdState.MEDIA_MOUNTED.equals(sdState)) {
            itemCopy.setVisible(false);
            itemMove.setVisible(false);
        } else {
            // 複製・移動メニューは表示しない
            {
                itemCopy.setVisible(false);
                itemMove.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up button takes the same route as the back key.
            case android.R.id.home:
                finishBack();
                break;
            case R.id.change_name_title:
                // タイトル編集
                // ダイアログ生成
                LTDialogUtility.showEdit(this, getString(R.string.label_change_name_title), getRecordTitle(mTitle),
                        new IDelegate.IAction1<String>() {
                            @Override
                            public void invoke(String newTitle) {
                                // タイトル更新開始
                                startUpdateTitle(newTitle);
                            }

                        }, null);

                break;
            case R.id.menu_item_delete:
                // The SD check runs before the confirm dialog and again inside it, because the
                // card can be removed while the dialog is open.
                if (!isContentsAccessable()) {
                    Toaster.showShort(getApplicationContext(),
                            R.string.toast_error_cannot_delete);
                    return false;
                }
                // 削除処理
                LTSdContentListActivity.showConfirmDeleteDialog(LTSdContentDetailActivity.this, new Runnable() {
                    @Override
                    public void run() {

                        if (!isContentsAccessable()) {
                            Toaster.showShort(getApplicationContext(),
                                    R.string.toast_error_cannot_delete);
                            return;
                        }


                        // 削除処理をサービス側に委譲
                        sendDeleteRecordContent(mId);

                        // プログレス生成・表示
                        if ((mProgress != null) && (mProgress.isShowing())) {
                            mProgress.dismiss();
                            mProgress = null;
                        }
                        mProgress = LTDialogUtility.showProgress(LTSdContentDetailActivity.this, null, getResources()
                                .getString(R.string.label_rec_delete_progress), null);

                    }

                });

                break;
            case R.id.menu_item_play:
                // 再生開始
                if (!isContentsAccessable()) {
                    Toaster.showShort(getApplicationContext(),
                            R.string.toast_error_not_find_content);
                    return false;
                }
                // The play intent passes list_index through and keeps an existing prev_play or
                // else uses this class name. It also marks this screen as the origin, so a detail
                // screen opened from playback hides play and delete. This screen finishes right
                // after starting it.
                Intent i = new Intent(LTSdContentDetailActivity.this, ClassResolver.getType(new LTPlayActivity[0]));
                i.putExtra("list_index",
                        getIntent().getIntExtra("list_index", -1));
                String prevActivity = getIntent().getStringExtra("prev_play");
                i.putExtra("prev_play",
                        (StringUtility.isNullOrEmpty(prevActivity) ? getClass().getName() : prevActivity));
                i.putExtra("intent_name_activity", getClass().getName());
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                this.startActivityForResult(i, 101);
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    private boolean isContentsAccessable() {
        // Content not stored on the SD card is treated as reachable; SD content is reachable only
        // while the card is mounted.
        if (this.mStorageType != StorageType.SdCard.toDbValue()) {
            return true;
        }

        SdStatusManager sdStatusManager = SdStatusManager.getInstance(getApplicationContext());
        if (sdStatusManager.isSdMounted()) {
            return true;
        }

        return false;
    }

    private void startUpdateTitle(String title) {
        Logger.v("startUpdateTitle :" + title);
        // An empty or null title becomes the default label, and mTitle changes before the service
        // replies.
        this.mChangeNameTitle = getTitleName(title);
        this.mTitle = mChangeNameTitle;
        sendUpdateRecordContent(mId, mTitle);
    }

    private EditText getRecordTitle(String title) {

        if (mEditTextRcordTitle == null) {
            mEditTextRcordTitle = new EditText(getApplicationContext());
            InputFilter[] inputFilterArray = new InputFilter[1];
            inputFilterArray[0] = new InputFilter.LengthFilter(40);
            // この制定はコードでの入力も制限（setText）にも有効
            mEditTextRcordTitle.setFilters(inputFilterArray);
        }
        // A null title is treated as empty and a long one is cut to 40 characters, so
        // setSelection's position, the text length, stays inside the text.
        if (title == null) {
            title = "";
        }
        if (title.length() > 40) {
            title = title.substring(0, 40);
        }
        mEditTextRcordTitle.setText(title);
        // 修正されない場合も考慮
        mEditTextRcordTitle.setSelection(title.length());

        return mEditTextRcordTitle;
    }

    /**
     * Updateメッセージ送信
     *
     * @param id    ID
     * @param title タイトル
     * @return 成否
     */
    public boolean sendUpdateRecordContent(int id, String title) {
        // Only whether sending succeeded is returned; the result arrives later as
        // UPDATE_RECORD_CONTENT in handleMessage.
        return TunerServiceMessage.sendUpdateRecordContent(this, id, 0, title);
    }

    public boolean sendDeleteRecordContent(int id) {
        // 操作開始
        sendBeginRecordOperation(TunerServiceMessage.REMOVE_RECORD_CONTENT);
        return TunerServiceMessage.sendDeleteRecordContent(this, id);
    }

    /**
     * レコーディングデータ操作開始（削除のみ送信）
     *
     * @param operation 操作種別
     * @return 成否
     */
    public boolean sendBeginRecordOperation(int operation) {
        boolean ret = false;
        // Operations other than removal return false without sending anything.
        if (operation == TunerServiceMessage.REMOVE_RECORD_CONTENT) {
            ret = TunerServiceMessage.sendBeginRecordOperation(this, operation);
        }
        return ret;
    }


    /**
     * レコーディングデータ操作終了（削除のみ送信）
     *
     * @param operation 操作種別
     * @return 成否
     */
    public boolean sendEndRecordOperation(int operation) {
        boolean ret = false;
        if (operation == TunerServiceMessage.REMOVE_RECORD_CONTENT) {
            // As with begin, only removal is sent, so end calls made for copy or move results do
            // nothing.
            ret = TunerServiceMessage.sendEndRecordOperation(this, operation);
        }
        return ret;
    }

    private void recordDataOperationResult(Message msg, boolean finishFlag) {
        Logger.v("recordDataOperationResult arg1:" + msg.arg1 + "; arg2 :" + msg.arg2 + "; finishFlag :" + finishFlag);

        Logger.v("recordDataOperationResult :" + isSdRemoved);

        if (isSdRemoved) {
            // SD カード外れ時エラーメッセージを処理しない
            return;
        }
        if (msg.arg1 == 0) {
            // A success reply with arg2 of -1 does nothing at all: there is no toast and no end
            // message, and the progress dialog stays up.
            if (msg.arg2 != -1) {
                String result = getRecordDataOperationSuccessMessage(msg.what);
                if (result != null) {
                    Toaster.showShort(getApplicationContext(), result);
                }
                // 操作成功時
                sendEndRecordOperation(msg.what);

                if ((mProgress != null) && (mProgress.isShowing())) {
                    mProgress.dismiss();
                    mProgress = null;
                }
                // This parameter hides the field of the same name; every call in handleMessage
                // passes true.
                if (finishFlag) {
                    setResult(Activity.RESULT_OK);
                    // 一覧画面を再表示
                    this.finish();

                    {
                        // After finishing, a fresh list screen is started with
                        // FLAG_ACTIVITY_NEW_TASK so it shows the updated contents.
                        Intent localIntent = new Intent(this, LTSdContentListActivity.class);
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(localIntent);
                    }
                }
            }
        } else {
            // 失敗時
            if ((mProgress != null) && (mProgress.isShowing())) {
                mProgress.dismiss();
                mProgress = null;
            }
            // Only removal has a failure message; other failures dismiss the progress dialog
            // without a toast.
            String result = getRecordDataOperationFailMessage(msg.what);
            if (result != null) {
                Toaster.showShort(getApplicationContext(), result);
            }
        }
    }

    /**
     * Operations without a message return null, and callers then skip the toast.
     */
    private String getRecordDataOperationSuccessMessage(int operation) {
        String str = null;
        switch (operation) {
            case TunerServiceMessage.COPY_RECORD_CONTENT:
                str = getString(R.string.toast_rec_copy_comp);
                break;
            case TunerServiceMessage.MOVE_RECORD_CONTENT:
                str = getString(R.string.toast_rec_move_comp);
                break;
            case TunerServiceMessage.REMOVE_RECORD_CONTENT:
                str = getString(R.string.inf_removed_record);
                break;
            default:
                break;
        }
        return str;
    }

    private String getRecordDataOperationFailMessage(int operation) {
        String str = null;
        switch (operation) {
            case TunerServiceMessage.REMOVE_RECORD_CONTENT:
                str = getString(R.string.toast_error_cannot_delete);
                break;
            default:
                break;
        }
        return str;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initialSetting(Intent initalIntent) {
        // レコーディングIntent
        this.mId = initalIntent.getIntExtra(INTENT_EXTRA_KEY_ROW_ID, -1);
        this.mTitle = initalIntent.getStringExtra(INTENT_EXTRA_KEY_TITLE);
        String stationName = initalIntent.getStringExtra(INTENT_EXTRA_KEY_STATION_NAME);
        String datetime = LTSdProgramData.getRecordDateTimeText(
				initalIntent.getLongExtra(INTENT_EXTRA_KEY_START_DATE_IN_MILLIS, 0),
				initalIntent.getLongExtra(INTENT_EXTRA_KEY_STOP_DATE_IN_MILLIS, 0));
		String time = LTSdProgramData.getDurationText(
				initalIntent.getLongExtra(INTENT_EXTRA_KEY_REC_TIME_IN_MILLIS, 0));
        String fileSizeDisp = initalIntent.getStringExtra(INTENT_EXTRA_KEY_FILE_SIZE);
        this.mSegmentType = initalIntent.getIntExtra(INTENT_EXTRA_KEY_SEGMENT_TYPE, -1);
        this.mStorageType = initalIntent.getIntExtra(INTENT_EXTRA_KEY_STORAGE_TYPE, -1);
        this.mCopyCount = initalIntent.getIntExtra(INTENT_EXTRA_KEY_COPY_COUNT, -1);
        // programNo is read from the content_type extra and defaults to 0; getSegmentStr uses it.
        int programNo = initalIntent.getIntExtra(INTENT_EXTRA_KEY_CONTENT_TYPE, 0);

        updateView(mTitle, stationName, datetime, time, fileSizeDisp, mSegmentType, mStorageType, mCopyCount, programNo);

        // レコード用画面のイジェクト対応
        Logger.v("mStorageType : " + mStorageType);
        // The storage type is published to State. For type 0 the state is set to FINISHED_PLAY
        // unless playback is active.
        State.setStorageType(mStorageType);
        if (mStorageType == 0) {
            if (!State.isPlay()) {
                State.setState(State.FINISHED_PLAY);
            }
        }

        // SD状態が変わった場合に終了させるかどうか
        mBackFlagBySdChanged = initalIntent.getBooleanExtra(INTENT_EXTRA_KEY_BACK_FLAG_BY_SD_CHANGED, false);
    }

    private void updateView(String mTitle2) {
    }

    private void updateView(final String title, final String stationName, final String datetime, final String time,
                            final String fileSizeDisp, final int segmentType, final int storageType,
                            final int copyCount, final int programNo) {

        ((TextView) findViewById(R.id.text_view_title)).setText(getTitleName(
                (title != null && title.length() > 40) ? title
                        .substring(0, 40) : title));

        ((TextView) findViewById(R.id.text_view_broadcast_station)).setText(stationName);
        ((TextView) findViewById(R.id.text_view_datetime)).setText(datetime);
        ((TextView) findViewById(R.id.text_view_reserve_time)).setText(time);
        ((TextView) findViewById(R.id.text_view_file_size)).setText(fileSizeDisp);
        ((TextView) findViewById(R.id.text_view_format)).setText(getSegmentStr(segmentType, programNo));

        // 録画保存先種別が1または3の場合は保存先を表示しない
        final int recStoreType = AppGeneralSetting.getInstance().getRecordStoreType();
        // No branch makes these rows visible again, so rows hidden once stay hidden when
        // onNewIntent reloads the screen.
        if ((recStoreType == 1) ||
                (recStoreType == 3)) {
            ((TextView) findViewById(R.id.text_view_dir_record_save_description)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.text_view_dir_record_save)).setVisibility(View.GONE);

        } else {
            ((TextView) findViewById(R.id.text_view_dir_record_save)).setText(getStorageStr(storageType));
        }

        // セグメント種別が1、または録画保存先種別が0以外の場合は残りコピー回数を表示しない
        if (mSegmentType == 1 ||
                recStoreType != 0
                ) {
            ((TextView) findViewById(R.id.text_view_record_remain_copy_count_description)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.text_view_record_remain_copy_count)).setVisibility(View.GONE);
        } else {
            // The copy count is shown only for segment types other than 1 and a record store type
            // of 0.
            final String copyCountStr = getCopyCountStr(copyCount);
            ((TextView) findViewById(R.id.text_view_record_remain_copy_count)).setText(copyCountStr);
        }

    }

    private int getStorageStr(final int storageType) {
        int ret = SAVE_INTERNAL;
        if (storageType == 0) {
            ret = SAVE_SD;
        }
        return ret;
    }

    private String getSegmentStr(final int segmentType, int programNo) {
        String str;
        // Segment 0 gets the one-seg label. Any other value gets the full-seg label, or its
        // no-data-broadcast variant when full-seg BML is enabled and programNo is not 0.
        if (segmentType == 0) {
            str = getString(R.string.label_segment_one);
        } else {
            if (AppGeneralSetting.getInstance().getEnableFullsegBml() && (programNo != 0)) {
                str = getString(R.string.label_segment_full_no_data_broadcast);
            } else {
                str = getString(R.string.label_segment_full);
            }
        }
        return str;
    }

    private String getCopyCountStr(int count) {
        String str;
        // 255は制限なし
        if (count == 255) {
            str = COPY_UNLIMITED;
        } else {
            str = String.format(COPY_COUNT_FORMAT, count);
        }
        return str;
    }

    private String getTitleName(String title) {
        // Null and empty titles both map to the default title label.
        if (TextUtils.isEmpty(title)) {
            return getResources().getString(R.string.label_default_title);
        } else {
            return title;
        }
    }

    private void startCancel(int operation) {
        // キャンセルに入る
        mCancelOperation = operation;
        TunerServiceMessage.sendCancelRecordContent(this);
    }

    private boolean isCopyDisable() {
        boolean disable = false;
        // The checks run in order and the first match wins: no copies left, segment type 1, or
        // content on the SD card.
        if (mCopyCount == 0) {
            disable = true;
        } else if (mSegmentType == 1) {
            disable = true;
        } else if (mStorageType == StorageType.SdCard.toDbValue()) {
            disable = true;
        }
        return disable;
    }

    private boolean isMoveDisable() {
        boolean disable = false;
        // Only SD-card content disables moving.
        if (mStorageType == StorageType.SdCard.toDbValue()) {
            disable = true;
        }
        return disable;
    }


    private void finishBack() {
        Intent intent = getIntent();
        String prevActivityName = intent.getStringExtra("intent_name_activity");
        // A screen opened from the play screen always just finishes, whatever finishFlag holds.
        if (prevActivityName != null) {
            if (prevActivityName.equals(ClassResolver.getType(new LTPlayActivity[0]).getName())) {
                finish();
                return;
            }
        }

        // finishFlagがtrueの場合は一覧画面を再表示する
        if (finishFlag) {
            finish();
            Intent localIntent = new Intent(this, LTSdContentListActivity.class);
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The list is started after finish with FLAG_ACTIVITY_NEW_TASK.
            startActivity(localIntent);
        } else {
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back is consumed only when isBackKeyPressed accepts the event. Otherwise false is
            // returned without calling super, so default back handling is skipped for that event.
            if (isBackKeyPressed(event)) {
                finishBack();
                return true;
            }
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

}
