/*
 * Lists the TV Link rows from the content provider's TvLink table, highest _id first, in a
 * multi-choice list, and opens a detail screen with the tapped row's columns as extras. The list
 * stays empty behind an updating curtain until the tuner service answers a device reconnect
 * through handleMessage. From then on mIsConnect lets onResume and later messages requery through
 * setList and updateCursor, which swap the adapter's cursor and mCursor together. Deletion runs
 * through a custom action mode: positions checked in mCheckListArray are turned into _id values
 * through mCursor and sent to the tuner service, and its DELETE_TV_LINK_LIST reply shows a toast,
 * refreshes the list and ends the action mode. When started in delete mode, the activity reports a
 * result for the given row id to the service: 1 after a successful delete, or 0 when destroyed
 * without one.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.quavirel.px02.AirTunerService.custom.AirTunerDBTable;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.BaseListActivity;
import jp.quavirel.px02.stationtv.common.ClassResolver;
import jp.quavirel.px02.stationtv.common.CustomMultiChoiceModeUtility;
import jp.quavirel.px02.stationtv.common.HandleManager;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.commonLib.Utility;
import jp.quavirel.px02.stationtv.commonLib.android.ContentProviderClientUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSdContentListActivity;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

/**
 * TVLinkを表示する一覧のActivity。TvLinkを選択すればTVLink詳細のActivityに遷移する
 *
 * @class LTTvLinkListActivity
 */
public class LTTvLinkListActivity extends BaseListActivity implements AdapterView.OnItemClickListener, HandleManager {
    /**
     * Intent extra with the row id that is reported back to the tuner service in delete mode;
     * onCreate reads it with -1 as the default.
     */
    public static final String INTENT_EXTRA_KEY_ROW_ID = "id";
    /**
     * deleteモード中かどうかの情報を持つキー.
     */
    public static final String INTENT_EXTRA_KEY_DELETE = "delete";

    /**
     * Sort order for the TvLink query, so list position 0 always holds the row with the largest
     * _id.
     */
    private static final String ORDER_ID_DESC = "_id desc";

    /** ★ TVLink詳細画面のCPROtypeとして0のメモタイプを定義 */
    public final static int CPRO_BM_TYPE_MEMO = 0;
    /** ★ TVLink詳細画面のCPROtypeとして1のTVLinkタイプを定義 */
    public final static int CPRO_BM_TYPE_C_LINK = 1;
    /** ★ TVLink詳細画面のCPROtypeとして2のTVLinkタイプを定義 */
    public final static int CPRO_BM_TYPE_C_UNLINK = 2;
    /** ★ TVLink詳細画面のCPROtypeとして3のHTMLタイプを定義 */
    public final static int CPRO_BM_TYPE_HTML = 3;


    /**
     * Values for the PREVIOUS_SCREEN_ID extra. Only PREVIOUS_SCREEN_ID_PLAY is tested, by
     * sdUnmount and onBackPressed; every other value, including the Integer.MIN_VALUE default for
     * a missing extra, takes the non-play branch.
     */
    public static final int PREVIOUS_SCREEN_ID_SCREEN = 0;
    public static final int PREVIOUS_SCREEN_ID_PLAY = 1;

    public static final String PREVIOUS_SCREEN_ID = "pre_screen";

    /**
     * Resource id of the fallback title that getTitle returns when a row's title is empty.
     */
    private static final int NOT_TITLE = R.string.label_default_title;

    private ListView mListView = null;
    /**
     * Cursor currently shown by the adapter. updateCursor replaces it together with the adapter's
     * cursor, the position lookups move it to a list row, and onDestroy closes it.
     */
    private Cursor mCursor = null;
    /**
     * Checked state keyed by list position. onItemCheckedStateChanged and the select-all popup
     * write it, getView reads it for highlighting and getCheckListPosition reads it for deletion.
     * It is cleared when the adapter is built and when the action mode ends.
     */
    private SparseBooleanArray mCheckListArray = new SparseBooleanArray();
    /** チェック済みのListView内のindexを格納する */
    private ArrayList<Integer> mWorkListPosition = new ArrayList<Integer>();
    /**
     * Application context, used for the toasts shown in handleMessage.
     */
    private Context mContext = null;
    private CustomCursorAdapter mAdapter = null;

    /** 前の画面のアクティビティIDを保持する */
    private int mPreviousScreenId = Integer.MIN_VALUE;

    /** 更新中表示エリア */
    private LinearLayout mUpdateTvlink;

    /** Delete モードかどうか */
    private boolean mDeleteMode;

    /** TV Link Delete 結果 */
    private int mDeleteResult;

    /** TV Link ID */
    private int mID;
    /**
     * TVLink一覧メニュー表示状態
     */
    private boolean isVisibleMenuItemSelectionDelete_ = true;
    /**
     * ActionBar上のDeleteボタン押下時出現するDeleteダイアログ
     */
    private DialogInterface mDeleteDialog;

    /**
     * Positions handed to the last delete; it is the same list object as mWorkListPosition, not a
     * separate copy.
     */
    ArrayList<Integer> mExeList = null;
    /** 通信接続判定 */
    boolean mIsConnect = false;
    /**
     * Menuオプションキャッシュ.
     */
    private Menu mOptionsMenu = null;

    /**
     * MenuInflaterキャッシュ. ActionModeCallbackにてのみ利用.
     *
     */
    private MenuInflater mMenuInflater = null;

    /**
     * アクションバーにセットするカスタムViewキャッシュ.
     */
    private View mSelectedCustomView = null;

    /**
     * カスタムActionModeのリスナー.
     */
    private CustomMultiChoiceModeUtility.CustomMultiChoiceModeListener mActionModeListener = null;

    /** ActionMode */
    private ActionMode mActionMode = null;

    /**
     * アクションバーのカスタム操作Utility.
     *
     */
    private CustomMultiChoiceModeUtility mCustomMultiChoiceModeUtility = new CustomMultiChoiceModeUtility();

    /**
     * onCreate
     *
     * @method onCreate
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// When AppUtility finds a matching instance of this activity already present, setup is
    	// skipped. The flag makes onDestroy return straight away, so this instance neither closes
    	// a cursor nor sends a delete-mode result. super.onCreate is still called because the
    	// framework requires it.
    	if (AppUtility.isFoundActivityAppropriateForConditions(ClassResolver.getType(new LTTvLinkListActivity[0]), false, null, null, false)) {
    		mIsNoProcessForCreateAndDestroy = true;
    		super.onCreate(savedInstanceState);
    		Logger.d("out: " + getClass().getSimpleName() + " already exists, so do nothing");
    		return;
    	}

        super.onCreate(savedInstanceState);

        // During an app restart nothing past super.onCreate runs, so the list, adapter and action
        // mode listener stay unset; onStart, onResume, onPause and onStop return early on the same
        // check.
        if (App.getInstance().isRestarting()) {
            return;
        }

        Logger.v("TVLinkList--onCreate()--start");

        // Hardware volume keys adjust the ring stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_RING);

        this.mContext = this.getApplicationContext();

        this.setContentView(R.layout.activity_tv_link_list);

        // ListViewにOnItemClickListenerを登録する
        mListView = this.getListView();
        // Row taps are handled by onItemClick below.
        mListView.setOnItemClickListener(this);

        mDeleteDialog = null;

        Intent intent = getIntent();
        // mID defaults to -1 and delete mode to false when the extras are absent; mDeleteResult 0
        // means no successful delete yet, which onDestroy relies on.
        mID = intent.getIntExtra(INTENT_EXTRA_KEY_ROW_ID, -1);
        mDeleteMode = intent.getBooleanExtra(INTENT_EXTRA_KEY_DELETE, false);
        mDeleteResult = 0;

        Logger.v("onCreate mID :" + mID + "; mDeleteMode :" + mDeleteMode);

        // The curtain must be looked up before initStart, which shows it and installs an adapter
        // with no cursor, so the list stays empty until the reconnect reply arrives.
        mUpdateTvlink = (LinearLayout) findViewById(R.id.linear_layout_screen_curtain);
        // 起動時、初期表示ListはNull(何も表示しない）
        initStart();

        // 初期リスト表示あり
        this.initialize();

        // Read here but only used later by sdUnmount and onBackPressed to choose where to go.
        mPreviousScreenId = getIntent().getIntExtra(PREVIOUS_SCREEN_ID, Integer.MIN_VALUE);

        Logger.v("TVLinkList--onCreate()--end");

    	createAfter();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.d("onStart");

        if (App.getInstance().isRestarting()) {
            return;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("onResume");

        if (App.getInstance().isRestarting()) {
            return;
        }

        // mIsConnect is false until RECONNECT_DEVICE is handled, so a resume before that leaves
        // the curtain and empty list. After it, each resume requeries so changes made while
        // another screen was in front appear.
        if (mIsConnect) {
            updateCursor(setList());
        }
    }

    @Override
    public void sdUnmount() {
        // 再生画面から遷移してきた場合はSDコンテンツ一覧へ移動する
        Logger.v("sdUnmount");
        // Only a screen opened from playback reacts to an SD unmount, by moving to the SD content
        // list and finishing; from anywhere else it stays open.
        if (mPreviousScreenId == PREVIOUS_SCREEN_ID_PLAY) {
            Logger.v("sdUnmount for play.");
            Intent intent = new Intent(this, LTSdContentListActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d("onPause");

        if (App.getInstance().isRestarting()) {
            return;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d("onStop");

        if (App.getInstance().isRestarting()) {
            return;
        }

    }

    /**
     * Start時の表示. Null表示
     *
     * @method initStart
     */
    private void initStart(){
        // Sets up the pre-connection state. If the layout has no curtain view it returns before
        // creating mAdapter, and onPrepareOptionsMenu then takes its null-adapter branch.
        Logger.d("initStart");

        if(null == mUpdateTvlink){
            Logger.d("initStart null");
            return;
        }
        // Update中
        mUpdateTvlink.setVisibility(View.VISIBLE);

        // The adapter starts with no cursor, so getCount is 0 and nothing is drawn; its
        // constructor also clears mCheckListArray.
        mAdapter = new CustomCursorAdapter(this, R.layout.adapter_tv_link_list_item, null, false);

        mListView.setAdapter(mAdapter);

    }

    @Override
    protected void onDestroy() {
    	if (mIsNoProcessForCreateAndDestroy) {
    		super.onDestroy();
    		mIsNoProcessForCreateAndDestroy = false;
    		Logger.d("out: do nothing");
    		return;
    	}

        super.onDestroy();

        Logger.v("onDestroy");
        // The cursor last handed to updateCursor is closed here and the field cleared.
        if (this.mCursor != null) {
            this.mCursor.close();
            this.mCursor = null;
        }

        // Deleteモードの終了
        if( mDeleteMode && mDeleteResult == 0 ){
            // DeleteしたかどうかのDeleteResultを送信
            mDeleteResult = 0;
            // In delete mode, if no delete succeeded (a success sets mDeleteResult to 1), the
            // service is told 0 for mID on the way out, so it gets an answer even when the user
            // leaves without deleting.
            Logger.v("mDeleteMode: TunerServiceMessage.sendSetTvLinkRegistration();mID:" + mID + "; mDeleteResult:" + mDeleteResult);
            TunerServiceMessage.sendSetTvLinkRegistration(this, mID, mDeleteResult);
        }
    }

    /**
     * データベースからTVLinkを取得しリストアイテムをセット
     *
     * @method setList
     * @return Cursor
     */
    private Cursor setList() {
        Logger.v("setList()--start");
        // A new query is made on each call; the returned cursor is handed to updateCursor, which
        // keeps it in mCursor and the adapter.
        ContentProviderClientUtility mDbUtility = new ContentProviderClientUtility(this);

        // A null projection returns every column; getView, bindView and putTVLinkDetailIntent rely
        // on _id, cproBMtype, title, expire, outline and dstUri being present.
        Cursor c = mDbUtility.query(AirTunerDBTable.TvLink.CONTENT_URI, null, null, null, ORDER_ID_DESC);


        // The first finished query hides the updating curtain; later calls just keep it hidden.
        if (mUpdateTvlink != null) {
            // Update完了の為、更新中の表示を消す
            mUpdateTvlink.setVisibility(View.GONE);
        }

        // The empty-state message is shown only when the query has no rows, and hidden again as
        // soon as it has any.
        if (c.getCount() == 0) {
            Logger.v("TVlink is 0 .");
            this.findViewById(R.id.tv_link_empty).setVisibility(View.VISIBLE);
        } else {
            Logger.v("TVlink count:" + c.getCount());
            this.findViewById(R.id.tv_link_empty).setVisibility(View.GONE);
        }

        Logger.v("setList()--end");
        return c;
    }


    /**
     *  Listに表示されているアイテムの位置でどこがチェックされているかを取得するメソッド
     * @method getCheckListPosition
     * @return mWorkListPosition
     */
    private ArrayList<Integer> getCheckListPosition(){

        Logger.v("getCheckListPosition() - start");

        // The same list object is cleared and reused on each call, so an earlier result changes
        // too.
        mWorkListPosition.clear();
        int size = mCheckListArray.size();

        // Keys come out in ascending order, and keys stored as false are skipped because
        // unchecking a row stores false instead of removing it. Example: {0:true, 2:false, 5:true}
        // gives [0, 5].
        for (int i = 0; i < size; i++) {
            int key = mCheckListArray.keyAt(i);

            boolean checkedKey = mCheckListArray.get(key);

            if (checkedKey) {
                mWorkListPosition.add(key);
            }

        }

        return mWorkListPosition;
    }

    /**
     * 選択されたTVLinkを全て削除
     * */
    private void  startDelete(){
        Logger.d("startDelete");
        // Each checked position is turned into a row _id through mCursor, so the cursor must still
        // match the rows shown when they were checked. Example: positions [0, 2] with cursor ids
        // [9, 7, 4] send {9, 4}.
        mExeList = getCheckListPosition();
        final int size = mExeList.size();
        int[] deleteId = new int[size];
        int pos;
        for (int i = 0; i < size; i++) {
            pos = mExeList.get(i);
            deleteId[i] = getTvLinkID(pos);
        }
        sendDeleteTvLink(deleteId);
    }

    /**
     * 指定位置のTVLinkを1件削除
     *
     * @method startDeleteOne
     * @param id
     */
    private void startDeleteOne(int id ){
        Logger.v("startDeleteOne :");
        // The parameter is used as a list position, not a row id; getTvLinkID maps it to the _id.
        int[] deleteId = new int[1];
        deleteId[0] = getTvLinkID(id);
        sendDeleteTvLink(deleteId);
    }


    /**
     * TVlink一覧のメッセージID(DB上の_ID)を取得
     *
     * @method getTvLinkID
     * @param pos
     * @return ID
     */
    private int getTvLinkID(int pos) {
        Logger.d("getTvLinkID pos[%1$s]",pos);

        // With no cursor loaded, 0 is returned instead of an id.
        if(null == mCursor){
            Logger.d("getTvLinkID null");
            return 0;
        }

        // -1 leaves the cursor where it is and reads the _id of its current row.
        if(pos != -1) {
            // 指定位置のデータへ移動
            Logger.v("mCursor move to Position :" + pos);
            mCursor.moveToPosition(pos);
        }

        int id = mCursor.getInt(mCursor.getColumnIndex("_id"));
        Logger.v("getTvLinkID :" + id);

        return id;
    }

    /**
     * TVLink削除を送信
     *
     * @method sendDeleteTvLink
     * @param delete_id
     */
    private boolean sendDeleteTvLink(int[] delete_id){
        // The service answers later with a DELETE_TV_LINK_LIST message that handleMessage turns
        // into a toast and a list refresh.
        Logger.d("sendDeleteTvLink delete_id[%1$s]", new Object[]{delete_id});
        // TunerSerViceへメッセージ送信
        return TunerServiceMessage.sendDeleteTvLinkList(this, delete_id);
    }

    /**
     * リストアイテムのクリック時に、選択されたTVLinkの詳細画面を起動
     *
     * @method onItemClick
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

        Logger.v("onItemClick()");

        if (null == mCursor) {
            Logger.d("onItemClick null");
            return;
        }

        // The position from the list maps directly to a cursor row because the adapter draws one
        // row per cursor row.
        mCursor.moveToPosition(pos);

        Logger.v("move to Tvlink Detail.");
        Intent intent = new Intent(getApplicationContext(), LTTvLinkDetailActivity.class);

        // The detail activity receives the tapped row's columns as extras.
        putTVLinkDetailIntent(intent, pos);

        startActivity(intent);

    }

    /**
     * リスト更新をしカーソルを更新
     *
     * @method updateCursor
     * @param c
     */
    private void updateCursor(Cursor c) {

        Logger.d("updateCursor c[%1$s]", c);

        // A null cursor is ignored, so the list keeps its current rows.
        if(null == c){
            Logger.d("updateCursor null");
            return;
        }

        // CursorAdapter.changeCursor closes the previous cursor. mCursor is set to the same object
        // so that position lookups read the rows being shown.
        mAdapter.changeCursor(c); // あたらしく変更されたCursor
        mCursor = c;

        Logger.v("updateCursor()--end");

        Logger.v("updateCursor()--mCursor.getCount():" + mCursor.getCount());

        // The options menu is prepared again so the enabled state of its first item follows the
        // new row count.
        invalidateOptionsMenu();
    }

    /**
     * ハンドラーメッセージ受信
     *
     * @method handleMessage
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (msg == null) {
            Logger.d("handleMessage msg null");
            return;
        }

        Logger.v("TVLinkList---handleMessage--start: msg:" + msg.what);

        switch (msg.what) {

            // REGISTER_NOTIFY_MESSAGE_RECEIVER
            case TunerServiceMessage.REGISTER_NOTIFY_MESSAGE_RECEIVER:
                Logger.i("REGISTER_NOTIFY_MESSAGE_RECEIVER ");
                // When the notify receiver is registered, the connection manager gets this
                // activity, the segment state is set to one-seg, and a reconnect is requested for
                // the SD source with the fixed one-seg tuner. mIsConnect is reset so back presses
                // and resume refreshes wait for the reply.
                LTDeviceConnectionManager.getInstance().setContext(this);
                State.setSegmentState(State.ONESEG);
                LTDeviceConnectionManager.getInstance().sendReconnectDevice(this, ControlInterface.SourceTypeT.SD, ControlInterface.SegmentTypeT.TUNER_FIXED_ONESEG);
                mIsConnect = false;
                break;

            // RECONNECT
            case TunerServiceMessage.RECONNECT_DEVICE:
                // Success and error are both only logged. Either way the screen counts as
                // connected and loads the list, so it does not stay behind the curtain after a
                // reply.
                if (msg.arg1 == 0) {
                    Logger.i("RECONNECT_SUCCESS");
                } else {
                    Logger.i("RECONNECT_ERROR");
                }

                mIsConnect = true;
                updateCursor(setList());

                break;

            // DELETE_TV_LINK_LIST
            case TunerServiceMessage.DELETE_TV_LINK_LIST:

                Logger.i("DELETE_TV_LINK_LIST ");

                // A non-zero arg2 marks a failed delete. The list is still refreshed and the
                // action mode ended below.
                if (msg.arg2 != 0) {
                    Toaster.showShort(mContext, R.string.toast_error_cannot_delete);
                    LoggerRTM.e("DELETE_TV_LINK_LIST :error ");
                } else {
                    Toaster.showShort(mContext, R.string.toast_inf_removed_tvlink);

                    // In delete mode a success is reported as 1 for mID. Setting mDeleteResult
                    // stops onDestroy from sending 0 afterwards, and onBackPressed then navigates
                    // because mIsConnect is already true.
                    if (mDeleteMode) {
                        mDeleteResult = 1;
                        Logger.v("mDeleteMode: TunerServiceMessage.sendSetTvLinkRegistration();mID:" + mID + "; mDeleteResult:" + mDeleteResult);
                        TunerServiceMessage.sendSetTvLinkRegistration(this, mID, mDeleteResult);

                        this.onBackPressed();  // 戻る
                    }

                }
                // Requeried after every delete reply so removed rows disappear and the empty
                // message updates.
                updateCursor(setList());

                // Ending the action mode runs onDestroyActionMode, which clears the checked
                // positions.
                if(null != mActionMode){
                    mActionMode.finish();
                }
                break;

            default:
                break;
        }
    }

    /**
     * オプションメニューの生成
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        Logger.d("onCreateOptionsMenu menu[%1$s]", menu);

        // Cached so the action mode listener can return it from getOptionsMenu.
        mOptionsMenu = menu;

        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.tv_link_list_options, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * オプションメニュー表示前の処理.
     */
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        Logger.d("onPrepareOptionsMenu menu[%1$s]", menu);

        if(null == mAdapter){
            Logger.d("onPrepareOptionsMenu null");
            return super.onPrepareOptionsMenu(menu);
        }

        // アイテム数が0のときはメニューボタン選択不可
        int size = mAdapter.getCount();
        Logger.v("count" + size);
        // The first item of tv_link_list_options is disabled when the list has no rows, which
        // includes the time before the first query while the adapter has no cursor.
        if (size > 0) {
            Logger.v("onPrepareOptionsMenu :true");
            menu.getItem(0).setEnabled(true);
        } else {
            Logger.v("onPrepareOptionsMenu :false");
            menu.getItem(0).setEnabled(false);
        }

        // Visibility follows the flag from setVisibleSelectionDeleteMenu, which is false while an
        // action mode is open in app style 1.
        MenuItem itemSelectionDelete = menu.findItem(R.id.menu_tv_selection_delete);
        if(null != itemSelectionDelete)
            itemSelectionDelete.setVisible(isVisibleMenuItemSelectionDelete_);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * オプションメニュー選択時のコールバック.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Logger.d("onOptionsItemSelected item[%1$s]", item);

        if(null == mListView){
            Logger.d("onOptionsItemSelected null");
            return super.onOptionsItemSelected(item);
        }

        switch (item.getItemId()) {

            // 戻る
            case android.R.id.home :
                // Up navigation only goes back when the multi-choice utility reports the options
                // menu as visible; otherwise the press is just logged.
                if (this.mCustomMultiChoiceModeUtility.isOptionsMenuVisible()) {
                    // 戻るボタン押下
                    onBackPressed();
                } else {
                    Logger.v("!isOptionsMenuVisible");
                }
                break;
            case R.id.menu_tv_selection_delete:
                // ActionModeを出す
                this.mCustomMultiChoiceModeUtility.startActionModeWithoutChoice();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    private final void initialize() {
        Logger.d("initialize");
        // The action bar is set up before the list because initializeList reads the action bar and
        // throws if it is missing.
        initializeActionBar();
        initializeList();
    }

    /**
     * アクションバーの初期化.
     */
    private final void initializeActionBar() {
        Logger.d("initializeActionBar");
        final ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            throw new NullPointerException("ActionBar Object is null.");
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        actionBar.setTitle(R.string.label_tvlink);

        // onCreate sets mDeleteDialog to null just before, so on that path this branch is skipped.
        if (null != mDeleteDialog) {
            setListEnabled(true);
            mDeleteDialog.dismiss();
        }
    }

    /**
     * ListViewの初期化.
     */
    private final void initializeList() {
        Logger.d("initializeList");
        if(null == mListView){
            throw new NullPointerException("ListView Object is null.");
        }

        final ActionBar actionBar = getActionBar();
        if(null == actionBar){
            throw new NullPointerException("ActionBar Object is null.");
        }
        // The listener below drives the custom action mode: building its menu and custom title,
        // tracking checked rows and starting the delete confirmation.
        mActionModeListener = new CustomMultiChoiceModeUtility.CustomMultiChoiceModeListener() {
            /** オプションメニューを返す. */
            @Override
            public Menu getOptionsMenu() {
                return mOptionsMenu;
            }

            /** 最初に選択可能なアイテムの位置を返す. */
            @Override
            public int getFirstSelectableItemPosition() {
                return 0;
            }

            @Override
            public boolean canCreateActionMode(final ActionMode mode) {
                // In app style 1 this reports that an action mode cannot be created; in every
                // other style it can.
                if (App.getAppStyle() == 1) {
                    return false;
                }
                return true;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {

                final int itemId = item.getItemId();
                if (itemId == R.id.menu_item_delete) {
                    // 削除ボタンの処理
                    setListEnabled(false);
                    String message = getResources().getString(R.string.label_delete_check_message);
                    String title = getResources().getString(R.string.dlg_title_delete_check);
                    mDeleteDialog = LTDialogUtility.showWarningConfirm(LTTvLinkListActivity.this, title, message,
                            new Runnable() {
                                @Override
                                public final void run() {
                                    startDelete();
                                    setListEnabled(true);
                                }
                            },
                            new Runnable() {
                                public void run() {
                                    setListEnabled(true);
                                }
                            });
                }
                // Every action item counts as handled, including ones other than delete.
                return true;
            }

            @Override
            public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {

                // In app style 1 the Selection Delete option is hidden while the action mode is
                // open; onDestroyActionMode shows it again.
                if (App.getAppStyle() == 1) {
                    setVisibleSelectionDeleteMenu(false);
                    invalidateOptionsMenu();
                }

                mActionMode = mode;

                // AppUtility decides whether onPrepareActionMode must be called here so the menu
                // and custom view are set up when the mode starts.
                if (AppUtility.isCallOnPrepareActionMode()) {
                    onPrepareActionMode(mode, menu);
                }

                createActionModeAfter();

                return true;
            }

            @Override
            public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {

                // The menu is cleared before inflating so repeated prepares do not add duplicate
                // items.
                menu.clear();

                mMenuInflater = getMenuInflater();
                // ActionModeのメニュー定義とActionModeのCustomViewをセット
                mMenuInflater.inflate(R.menu.tv_link_list_action_mode_options, menu);

                final LayoutInflater inflater = getLayoutInflater();

                // The custom title view is inflated once and reused by later action modes.
                if (mSelectedCustomView == null) {

                    mSelectedCustomView = inflater.inflate(R.layout.view_reservation_action_mode_custom, null);

                }

                // The custom view is made at least as tall as the action bar.
                final int paddingSize = actionBar.getHeight();
                mSelectedCustomView.setMinimumHeight(paddingSize);

                // The popup is anchored to the custom title and opens when the title is tapped.
                final PopupMenu popupMenu = new PopupMenu(LTTvLinkListActivity.this, mSelectedCustomView);

                popupMenu.inflate(R.menu.reservation_list_action_mode_popup);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public final boolean onMenuItemClick(final MenuItem item) {
                        final CharSequence menuTitle = item.getTitle();
                        // The choice is made by comparing the item's title text. The select-all
                        // title checks every position in both mCheckListArray and the list view,
                        // switches to the release title and shows the count. Example: 5 rows mark
                        // positions 0 to 4 and show the count 5. Any other title ends the mode,
                        // which clears all checks.
                        if (getString(R.string.label_all_selection).equals(menuTitle)) {
                            item.setTitle(R.string.label_selection_release);
                            final int count = mAdapter.getCount();
                            final String title = getString(R.string.label_individual_selection, count);
                            final View view = mode.getCustomView().findViewById(R.id.title_text);
                            view.setMinimumHeight(getActionBar().getHeight());
                            if (view instanceof TextView) {
                                ((TextView) view).setText(title);
                            }

                            mCheckListArray.clear();
                            for (int i = 0; i < count; i++) {
                                mCheckListArray.put(i, true);
                                mListView.setItemChecked(i, true);
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mode.finish();
                        }
                        // Returning false reports the click as not consumed here.
                        return false;
                    }
                });

                final TextView textView = (TextView) mSelectedCustomView.findViewById(R.id.title_text);
                // The title text view takes the tap when present; otherwise the whole custom view
                // does.
                final View clickView = textView != null ? textView : mSelectedCustomView;
                clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(final View v) {
                        popupMenu.show();
                    }
                });

                mode.setCustomView(mSelectedCustomView);
                return true;
            }

            @Override
            public void onDestroyActionMode(final ActionMode mode) {

                // CheckBox Array をクリアする
                mCheckListArray.clear();

                // Checks and menu items are cleared and the adapter notified so row highlights
                // disappear when the mode ends.
                mode.getMenu().clear();

                mAdapter.notifyDataSetChanged();

                mActionMode = null;

                destroyActionModeAfter();

                if (App.getAppStyle() == 1) {
                    setVisibleSelectionDeleteMenu(true);
                    invalidateOptionsMenu();
                }
            }

            @Override
            public void onItemCheckedStateChanged(final ActionMode mode, final int position, final long id, final boolean checked) {
                final ActionMode actionMode = Utility.nvl(mode, mActionMode);
                if (actionMode == null) {
                    Logger.v("actionMode == null");
                    return;
                }

                // false is stored too, not removed; getCheckListPosition skips such entries.
                mCheckListArray.put(position, checked);

                final int count = mListView.getCheckedItemCount();

                final Menu menu = actionMode.getMenu();
                if (menu != null) {
                    // The delete action is hidden while no row is checked, so confirmation can
                    // only start with at least one selection.
                    if (count <= 0) {
                        menu.findItem(R.id.menu_item_delete).setVisible(false);
                    } else {
                        menu.findItem(R.id.menu_item_delete).setVisible(true);
                    }
                }

                // The title shows the list view's own checked count, then the list is requeried so
                // getView redraws every highlight from mCheckListArray.
                if (count >= 0) {
                    // 選択件数を表示
                    final String title = getString(R.string.label_individual_selection, count);
                    final TextView selection = (TextView) actionMode.getCustomView().findViewById(R.id.title_text);
                    selection.setMinimumHeight(getActionBar().getHeight());
                    selection.setText(title);

                    updateCursor(setList());
                }
            }

        };
        // Multiple modal choice means checking rows runs inside an action mode; the utility
        // connects that mode to the listener above.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

        mCustomMultiChoiceModeUtility.setCustomMultiChoiceModeListener(mListView, mActionModeListener);

    }

    @Override
    public void onBackPressed() {
        Logger.d("onBackPressed");
        // 通信接続が完了していなければ戻らない
        if (!mIsConnect) {
            return;
        }

        // 前の画面が再生以外の場合、画面一覧を表示。再生の場合は再生画面を出す
        if (mPreviousScreenId != PREVIOUS_SCREEN_ID_PLAY) {
            Intent intentScreen = new Intent(this, ClassResolver.getType(new LTScreenActivity[0]));
            this.startActivity(intentScreen);
        } else {
            Intent intent = new Intent(this, ClassResolver.getType(new LTPlayActivity[0]));
            intent.putExtra("prev_play", this.getIntent().getStringExtra("prev_play"));
            intent.putExtra("list_index", this.getIntent().getIntExtra("list_index", 0));
            this.startActivity(intent);
        }

        // The activity finishes after starting the next screen, so back never returns to it.
        this.finish();
    }

    /**
     * 設定が変化した場合に前画面に変化を通知
     *
     * @method setSettingResult
     */
    public void setSettingResult(int changed) {
        Logger.v("setSettingResult activity :" + this);

        // Intent を生成
        Intent intent = new Intent();
        // データを設定
        intent.putExtra("setting_change", changed);

        // An activity embedded in a parent sets the result on the parent; a standalone one sets
        // its own.
        if (this.getParent() == null) {
            // Activity.setResult() で返す
            Logger.v("setSettingResult intent:" + intent);
            this.setResult(Activity.RESULT_OK, intent);
        } else {
            Logger.v("setSettingResult getParent :" + this.getParent());
            // 呼び出した Activity に返す
            this.getParent().setResult(Activity.RESULT_OK, intent);
        }
    }

    /**
     * タイトルを取得
     *
     * @method getTitle
     * @param title
     * @param subject
     * @return タイトル
     */
    private String getTitle(String title, String subject) {
        Logger.v("getTitle titleName[%1$s] programName[%2$s]", title, subject);

        // A non-empty subject wins; otherwise the title is used, and an empty or null title falls
        // back to the default label. Since bindView passes a null subject, a row with title ""
        // shows the default label.
        String ret = title;

        // 件名が設定されている時は件名を、設定されていない時はタイトル（名前）を返す
        if (!TextUtils.isEmpty(subject)) {
            ret = subject;
        } else if (TextUtils.isEmpty(ret)) {
            // 件名が無い場合、既定のタイトルを表示する
            ret = getResources().getString(NOT_TITLE);
        }

        return ret;
    }

    /**
     * 指定したtv link詳細画面にインテントする
     *
     * @method putTVLinkDetailIntent
     * @param intent
     * @param pos
     */

    private void putTVLinkDetailIntent(Intent intent, int pos) {

        Logger.v("putTVLinkDetailIntent intent[%1$s] pos[%2$s]",intent, pos);

        if (null == mCursor) {
            Logger.v("putTVLinkDetailIntent null");
            return;
        }

        // Moves to the tapped row again so the reads below use that row even when this is called
        // on its own.
        mCursor.moveToPosition(pos);

        // The extras use the same keys as the cursor columns, so the detail screen reads "id",
        // "cproBMtype", "title", "expire", "outline" and "dstUri".
        int id = this.mCursor.getInt(this.mCursor.getColumnIndex("_id")); // ★idも投入
        int cproBMtype = this.mCursor.getInt(this.mCursor.getColumnIndex("cproBMtype"));
        String title = this.mCursor.getString(this.mCursor.getColumnIndex("title"));
        int expire = this.mCursor.getInt(this.mCursor.getColumnIndex("expire"));
        String outline = this.mCursor.getString(this.mCursor.getColumnIndex("outline"));
        String linkuri = this.mCursor.getString(this.mCursor.getColumnIndex("dstUri"));

        Logger.i("title = " + title);
        Logger.i("outline = "+ outline);
        Logger.i("expire = "+ expire);

        intent.putExtra("id", id);
        intent.putExtra("cproBMtype", cproBMtype);
        intent.putExtra("title", title);
        intent.putExtra("expire", expire);
        intent.putExtra("outline", outline);
        intent.putExtra("dstUri", linkuri);

    }

    /**
     * リストの選択モードを表すカスタムアダプター.
     *
     */
    public class CustomCursorAdapter extends ResourceCursorAdapter {
        /**
         * Context given to newView and bindView from getView.
         */
        private Context mContext = null;

        /**
         * コンストラクタ.
         *
         * @param context
         *            コンテキスト
         * @param layout
         *            レイアウト
         * @param c
         *            カーソル
         * @param autoRequery
         *            自動要求
         */
        public CustomCursorAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
            super(context, layout, c, autoRequery);
            mContext = context;
            // Building an adapter also clears the activity's shared check state, so a new adapter
            // starts with nothing highlighted.
            mCheckListArray.clear();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Logger.v("getView()--start");

            Cursor cursor = this.getCursor();
            Logger.v("getView()--mCursorCount :" + cursor.getCount());

            // getView is overridden to add the check highlight. A position past the cursor's end
            // throws instead of drawing stale data.
            if (!cursor.moveToPosition(position)) {
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }

            View view = convertView;
            // Recycled views are reused and bound again on every call, so they always show the
            // current row.
            if (view == null) {
                view = this.newView(mContext, cursor, parent);
            }
            this.bindView(view, mContext, cursor);

            // Background and selected state are set on every call because a recycled view still
            // carries the previous row's highlight.
            final boolean checked = mCheckListArray.get(position, false);
            view.setBackgroundResource(checked ? R.color.highlightblueoverlay : R.color.transparent);
            view.setSelected(checked);

            Logger.v("getView()--end");
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor c) {
            final int id = c.getInt(c.getColumnIndex("_id"));
            final int cproBmType = c.getInt(c.getColumnIndex("cproBMtype"));
            final String title = c.getString(c.getColumnIndex("title"));

            Logger.v("--TVLINK--bindView(); id = " + id + ";cproBmType = " + cproBmType);

            // タイトル
            final TextView titleView = (TextView) view.findViewById(R.id.text_view_tv_link_title);
            titleView.setText(getTitle(title, null));

            // 画像設定
            final ImageView typeView = (ImageView) view.findViewById(R.id.image_view_type);
            // The stored cproBMtype chooses the row icon, using the type constants declared at the
            // top.
            switch (cproBmType) {
                case CPRO_BM_TYPE_MEMO:
                    typeView.setImageResource(R.drawable.ic_list_memo);
                    typeView.setVisibility(View.VISIBLE);
                    break;

                case CPRO_BM_TYPE_C_LINK:
                    typeView.setImageResource(R.drawable.ic_list_link_ok);
                    typeView.setVisibility(View.VISIBLE);
                    break;

                case CPRO_BM_TYPE_C_UNLINK:
                    typeView.setImageResource(R.drawable.ic_list_link_ng);
                    typeView.setVisibility(View.VISIBLE);
                    break;

                case CPRO_BM_TYPE_HTML:
                    typeView.setImageResource(R.drawable.ic_list_html);
                    typeView.setVisibility(View.VISIBLE);
                    break;

                default:
                    // INVISIBLE keeps the icon's space, so titles stay aligned for unknown types.
                    typeView.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    /**
     * Does nothing when the list view is not set; used around the delete confirmation dialog.
     */
    private void setListEnabled(boolean enable){
        if(null != mListView){
            mListView.setEnabled(enable);
        }
    }

    /**
     * アクションバー上に出現するメニューのうち、 Selection Deleteの表示状態をセットする
     * @method setVisibleSelectionDeleteMenu
     * @param flg
     *
     */
    private void setVisibleSelectionDeleteMenu(boolean flg){
        // Only the flag changes; callers call invalidateOptionsMenu so that onPrepareOptionsMenu
        // applies it.
        isVisibleMenuItemSelectionDelete_ = flg;
    }

}
