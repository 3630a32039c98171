/*
 * Runs a channel scan through tuner service messages, shows its progress, lays the found stations
 * onto remote-control button slots, lets the user swap or delete slots, and saves the result as a
 * station list. onCreate reads the intent extras into fields and builds an empty slot list plus a
 * preset list. onPostCreate branches on scanResultState_, and handleMessage drives the rest: a
 * reconnect notice may first set an antenna type, then startScan and a one-second polling timer
 * run, and the start/stop reply calls completeScan, which queries the content provider and builds
 * the result or no-result layout. The save menu writes the list with createChannelList and sends
 * its channel ids; the SET_CHANNEL_LIST reply moves to the next screen. scanResultState_ gates
 * nearly every step, and the nested dialog fragments read and write the activity's fields
 * directly.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import jp.co.quavirel.px02.AirTunerService.Message.AntennaType;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.AreaDataUtility;
import jp.quavirel.px02.stationtv.common.AreaDataUtility.AreaData;
import jp.quavirel.px02.stationtv.common.BackgroundManager;
import jp.quavirel.px02.stationtv.common.BaseActivity;
import jp.quavirel.px02.stationtv.common.ClassResolver;
import jp.quavirel.px02.stationtv.common.CustomMultiChoiceModeUtility;
import jp.quavirel.px02.stationtv.common.CustomMultiChoiceModeUtility.CustomMultiChoiceModeListener;
import jp.quavirel.px02.stationtv.common.HandleManager;
import jp.quavirel.px02.stationtv.common.PxTextView;
import jp.quavirel.px02.stationtv.common.ScanProgressDialog;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.common.dialogs.BaseDialogFragment;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.Utility;
import jp.quavirel.px02.stationtv.commonLib.android.ContentProviderClientUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.full.ChannelListActivity.ActionModeUtility;
import jp.quavirel.px02.stationtv.localtuner.full.ChannelListCreationActivity.ChannelListCreationMethod;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

/**
 * Implements HandleManager so tuner service replies arrive in handleMessage, OnClickListener for
 * the two buttons of the no-result layout, and OnItemClickListener for taps on the result list,
 * which open the station swap dialog.
 */
public class ChannelListCreationResultActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, HandleManager {

    /**
     * チャンネル編集画面
     */
    public static final String CHANNEL_EDIT_ACTIVITY = "localtuner.full.ChannelSettingChannelEditActivity";

    /**
     * チャンネル登録画面
     */
    public static final String CHANNEL_LIST_CREATION_ACTIVITY = "localtuner.full.ChannelListCreationActivity";

    // スキャンステート(状態)
    public enum ScanState {
        // 検出成功
        FOUND(10),
        // 検出失敗
        NOT_FOUND(11),
        // 登録中
        SET_CHANNEL_LIST(12),
        // スキャン中
        SCANNING(13),
        // スキャン未実行
        NOT_SCANNING(14);
        /**
         * Numeric code for the state. onSaveInstanceState stores it as an int in the bundle and
         * getState maps it back after recreation.
         */
        private int mValue;

        private ScanState(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Linear search over the five constants. Any int outside 10 to 14, such as 0, matches
         * nothing and yields null.
         */
        public static ScanState getState(int value) {
            for (ScanState state : values()) {
                if (value == state.getValue()) {
                    return state;
                }
            }
            return null;
        }
    };

    /** 遠隔デバイスチャンネル最大値 **/
    private static final int REMOCON_INDEX_MAX = AppGeneralSetting.getInstance().getMaximumRemoconIndex();

    /**
     * Stays NOT_SPECIFIED unless the "scan_method" extra says otherwise. setDataForFullSegBML
     * switches on it, and NOT_SPECIFIED falls to its default branch, so no BML zip or area code is
     * written for such a list.
     */
    private ChannelListCreationMethod channelListCreationMethod_ = ChannelListCreationMethod.NOT_SPECIFIED;
    /** 郵便番号 */
    private String zipCodeString_ = ChannelListCreationActivity.DEFAULT_ZIP_CODE;
    /** エリアコード */
    private int areaCode_ = -1;

    // 変数
    private String actionBarTitle_;
    /** スキャンタイプ */
    private int scanType_;
    /** スキャン地域(地域) */
    private int scanIndexRegion_;
    /** スキャン地域(都道府県) */
    private int scanIndexPrefecture_;
    /** スキャン地域名(広域・CATV) */
    private String scanAreaName_;
    /** CATVスキャン判定フラグ */
    private boolean mScanCatv;
    /** スキャン番組情報リスト */
    private List<LTChannelData> tempList_;
    /** 一時リモコン番組情報リスト */
    private List<LTRemoconChannelData> tempRemoconChannelList_;
    /** 都道府県用一時リモコン番組情報リスト */
    private List<LTRemoconChannelData> tempRemoconChannelDialogList_;
    /** プリセットチャンネル番組情報リスト */
    private List<LTChannelData> tempPresetList_;
    /** リスト名(リモコンチャンネル一覧或は現在のリスト名) */
    private String listName_ = null;

    /**
     * Taken as item 0 of the inflated menu. The isEnable/isVisible flags below hold the wanted
     * state, because the menu can be rebuilt at any time; the set...Menu helpers only change the
     * flags, and an invalidateOptionsMenu call lets onCreateOptionsMenu apply them.
     */
    private MenuItem menuItemSave_ = null;
    // マルチキャンセルのメニュー非表示対応
    private MenuItem menuItemSelectionDelete_ = null;
    // 設定完了メニュー有効
    private boolean isEnableMenuItemSave_ = true;
    // 設定完了メニュー表示
    private boolean isVisibleMenuItemSave_ = true;
    // 選択削除メニュー表示
    private boolean isVisibleMenuItemSelectionDelete_ = true;
    /** プログレスタイマー */
    private CountDownTimer scanProgressTimer_ = null;
    /** スキャン結果ステート */
    private ScanState scanResultState_ = ScanState.NOT_SCANNING;
    /**
     * コンテキストアクション メニューリスナー<br>
     */
    private CustomMultiChoiceModeUtility.CustomMultiChoiceModeListener mActionModeListener = null;
    /**
     * アクションモード 有効／無効 チェック用<br>
     */
    private CustomMultiChoiceModeUtility mCustomMultiChoiceModeUtility = new CustomMultiChoiceModeUtility();
    /** ListView */
    private ListView mListView = null;
    /** ListView Adapter */
    private LTChannelScanResultAdapter mAdapter = null;
    /**
     * メニューインフレータ<br>
     */
    private MenuInflater mMenuInflater = null;
    /**
     * カスタムビュー<br>
     */
    private View mSelectedCustomView = null;
    /** アクションモード */
    private boolean isActionMode_ = false;

    /**
     * バックキーを無効にしている場合 true<br>
     * バックキーを作業中の一時的に無効にする場合に使用<br>
     */
    private boolean mIsDisableBackKey = false;
    /**
     * チャンネル登録キャンセルダイアログを表示している場合 true<br>
     */
    private boolean mIsShowingScanDeleteDialog = false;
    /** アンテナ種別保持 */
    private AntennaType antennaType_ = AntennaType.UNKNOWN;
    /** 初スキャンフラグ */
    private boolean isFirstScan_ = false;

    /**
     * ActionMode
     */
    private ActionMode mActionMode = null;
    /**
     * ActionMode ユーティリティ<br>
     */
    private ActionModeUtility mActionModeUtility = new ActionModeUtility();

    /**
     * オプションメニュー
     */
    private Menu mOptionsMenu = null;

    // スキャンチャンネルList Projection
    private static final String[] SCAN_PROJECTION = { "channelId", "channelNr", "stationName",
            "serviceId", "networkId", "channelName", "channelNumber",
            "serviceType" };

    // スキャンList Selection
    private static final String SCAN_SELECTION = "broadcastType = ? AND available = ?";

    // スキャンList Selection Args
    private static final String[] SCAN_SELECTION_ARGS = { "0", "1"};

    // デジタル(0)、有効(1)
    private static final String SCAN_AVAILABLE = "1";

    // プリセットチャンネルList Projection
    private static final String[] PRESET_PROJECTION = { "channelId", "channelNr", "stationName",
            "serviceId", "networkId", "channelName", "channelNumber",
            "serviceType" };

    // プリセットList Selection
    private static final String PRESET_SELECTION = "broadcastType = ? AND available = ?  AND prefecture = ? AND area = ?";

    // プリセットList Selection Args
    // デジタル(0)、プリセット(100)
    private static final String TD = "0";
    /**
     * Second selection argument of the preset query. Preset rows are picked by this available
     * value, while scanned rows use "1" in SCAN_SELECTION_ARGS.
     */
    private static final String PRESET_AVAILABLE = "100";

    // スキャン・プリセットList Sort
    // ChannelNr = RemoconChannel * 100 = 1～20 * 100
    private static final String SCAN_SORT = "channelNr ASC, channelNumber ASC";

    // スキャン進捗取得間隔(ミリ秒)
    private static final int SCAN_PROGRESS_DURATION = 1000;

    /**
     * <p>
     * スキャン進捗ダイアログクラス
     * </p>
     */
    public static final class LTScanProgressDialog extends ScanProgressDialog {
        /**
         * The cast assumes the dialog is hosted by this activity. cancelScan sends a stop request
         * and resets the state, and the service's STOP reply then reaches completeScan in
         * handleMessage, which shows whatever was found so far.
         */
        @Override
        public void onClick(View v) {
            if (R.id.channel_scanning_cancel_button == v.getId()) {
                // スキャンキャンセル
                ChannelListCreationResultActivity activity = (ChannelListCreationResultActivity) this.getActivity();
                activity.cancelScan();
                dismiss();
            }
        }
    }

    /**
     * <p>
     * スキャンデータ削除ダイアログクラス
     * </p>
     */
    public static final class ScanDeleteDialog extends BaseDialogFragment implements DialogInterface.OnClickListener {

        /**
         * Builds an OK/Cancel confirmation. Both buttons route to onClick below, and every way of
         * closing it goes through onDismiss, which clears the activity's showing flag.
         */
        @Override
        public Dialog createDialog(Bundle state) {
            return new AlertDialog.Builder(getActivity())
                    .setNegativeButton(R.string.label_general_cancel, this)
                    .setPositiveButton(R.string.label_general_ok, this)
                    .setTitle(R.string.dlg_title_check)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setMessage(R.string.label_channel_result_cancel_message)
                    .create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                // OKボタン
                case DialogInterface.BUTTON_POSITIVE:

                    //このダイアログを表示したアクティビティのメンバ変数にアクセスするための処理

                    dismiss();

                    // Each guard (detached fragment, finishing activity, other host class) ends
                    // the click with no navigation. The dialog has already been dismissed at this
                    // point.
                    Activity activity = getActivity();
                    if (activity == null) {
                        Logger.v("activity == null");
                        break;
                    }

                    if (activity.isFinishing()) {
                        Logger.d("Because this activity calls finish method already, it does not call startActivity method.");
                        break;
                    }

                    if ((activity instanceof ChannelListCreationResultActivity) == false) {
                        Logger.v("!(activity instanceof ChannelListCreationResultActivity)");
                        break;
                    }

                    ChannelListCreationResultActivity resultActivity = (ChannelListCreationResultActivity) activity;
                    // A list index of -1 (no extra) means a new list is being made, so the user
                    // goes back to the creation screen with the scan type, region and prefecture
                    // restored. Otherwise an existing list was being rebuilt, so the channel edit
                    // screen opens. In both cases the scan is stopped and this activity finishes.
                    if (resultActivity.getListIndex() == -1) {
                        startActivity(getIntentWithScanInfo());
                    } else {
                        Intent intent = new Intent(resultActivity, ChannelSettingChannelEditActivity.class);
                        intent.putExtra("intent_name_activity", resultActivity.getLocalClassName());
                        startActivity(intent);
                    }
                    // スキャンキャンセル
                    resultActivity.cancelScan();
                    // 終了
                    resultActivity.finish();
                    break;

                // キャンセルボタン
                case DialogInterface.BUTTON_NEGATIVE:
                    // 他何もしない
                    dismiss();
                    break;

                default:
                    break;
            }
        }

        /**
         * Calls dismiss on back or outside-touch cancel too, so onDismiss runs and resets the flag
         * that doBackProcess checks.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            dismiss();
        }

        /**
         * Clearing mIsShowingScanDeleteDialog here is what lets doBackProcess show the dialog
         * again. Without it, the back key would stay ignored after the first confirmation.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);

            Activity activity = this.getActivity();

            if (activity == null || activity instanceof ChannelListCreationResultActivity == false) {
                return;
            }

            ChannelListCreationResultActivity resultActivity = (ChannelListCreationResultActivity) activity;
            resultActivity.mIsShowingScanDeleteDialog = false;
        }

        /**
         * Only the scan type and the two region indexes are copied into the intent. The area name,
         * zip code and creation method are not.
         */
        private Intent getIntentWithScanInfo() {
            Intent intent = new Intent(getActivity(), ChannelListCreationActivity.class);
            intent.putExtra("scantype", ((ChannelListCreationResultActivity) getActivity()).scanType_);
            intent.putExtra("scanindexregion", ((ChannelListCreationResultActivity) getActivity()).scanIndexRegion_);
            intent.putExtra("scanindexprefecture", ((ChannelListCreationResultActivity) getActivity()).scanIndexPrefecture_);
            return intent;
        }
    }

    /**
     * <p>
     * 局切り替えダイアログクラス
     * </p>
     */
    public static final class SwitchStationChannelDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener {

        /**
         * Slot index of the tapped row in the main list. The main adapter is built over the whole
         * tempRemoconChannelList_, so a list position equals a slot index. setPosition must be
         * called before show.
         */
        private int positionA_;

        /**
         * Rebuilds the list of filled slots every time the dialog is created and stores it in the
         * activity, so that onItemClick positions index into the same list the dialog shows.
         */
        @Override
        public Dialog createDialog(Bundle state) {

            setTempRemoconChannelDialogList(createStationNameList());
            ListView listView = new ListView(getActivity());
            listView.setAdapter(new LTChannelScanResultAdapter(getActivity(), R.layout.adapter_channel_list_creation_result_single,
                    getTempRemoconChannelDialogList()));
            listView.setOnItemClickListener(this);

            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.label_broadcast_station)
                    .setView(listView)
                    .setNegativeButton(R.string.label_general_cancel, this)
                    .create();
        }

        /**
         * Highlights are cleared before the swap because the activity marked the tapped slot
         * selected when it opened this dialog. The main adapter is then told to redraw both
         * swapped rows.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 全選択解除
            clearSelected();

            switchRemoconChannelData(position);
            ((LTChannelScanResultAdapter) getCreationListView().getAdapter()).notifyDataSetChanged();
            dismiss();
        }

        /**
         * Only the negative button is set, so this just closes the dialog and removes the
         * highlight left on the tapped slot.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dismiss();

            // 全選択解除
            clearSelected();
        }

        /**
         * Back or outside tap also clears the tapped-slot highlight, the same as the Cancel
         * button.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);

            // 全選択解除
            clearSelected();
        }

        /**
         * positionの設定
         * 
         * @param position 位置
         */
        public void setPosition(int position) {
            positionA_ = position;
        }

        /**
         * リモートデータ切り替え処理
         * 
         * @param position 位置
         */
        private void switchRemoconChannelData(int position) {
            // Slot A is the tapped row. Slot B is found through the remote index stored in the
            // chosen dialog row. Example: positionA_=2 and the chosen row has remoconIndex 5, so
            // the item from slot 2 gets index 5 and is stored at 5, and the item from slot 5 gets
            // index 2 and is stored at 2. Picking the same station returns before any change and
            // shows no toast.
            LTRemoconChannelData switchDataA = getTempRemoconChannelList().get(positionA_);
            int remoconIndex = getTempRemoconChannelDialogList().get(position).getRemoconIndex();
            LTRemoconChannelData switchDataB = getTempRemoconChannelList().get(remoconIndex);

            // 同じ局であれば処理を行わない
            if (positionA_ == remoconIndex) {
                return;
            }

            // リストを入れ替える
            switchDataA.setRemoconIndex(remoconIndex);
            getTempRemoconChannelList().set(remoconIndex, switchDataA);
            switchDataB.setRemoconIndex(positionA_);
            getTempRemoconChannelList().set(positionA_, switchDataB);

            Toaster.showShort(getActivity(), R.string.toast_info_channellist_change_allocation);
        }

        /**
         * 全選択解除
         */
        private void clearSelected() {
            // Clears the flag on every slot, not just the tapped one, so no stale highlight
            // survives whichever slot was marked.
            for (int i = 0; i < REMOCON_INDEX_MAX; i++) {
                getTempRemoconChannelList().get(i).setSelected(false);
            }
        }

        /**
         * 登録済みステーションのリストを作成
         * 
         * @return 局リスト
         */
        private List<LTRemoconChannelData> createStationNameList() {

            // A slot counts as registered when its station name is non-null. The result keeps slot
            // order, so the dialog rows run from the lowest button number upward.
            List<LTRemoconChannelData> list = new LinkedList<LTRemoconChannelData>();

            for (int i = 0; i < REMOCON_INDEX_MAX; i++) {
                if (getTempRemoconChannelList().get(i).getStationName() != null) {
                    list.add(getTempRemoconChannelList().get(i));
                }
            }

            return list;
        }

        /**
         * 一時リモコン番組情報ダイアログリストの取得
         * 
         * @return 一時リモコン番組情報ダイアログリスト
         */
        private List<LTRemoconChannelData> getTempRemoconChannelDialogList() {
            // Reads the field of whatever activity the fragment is attached to at call time, so
            // after recreation it sees the new instance's lists.
            return ((ChannelListCreationResultActivity) getActivity()).tempRemoconChannelDialogList_;
        }

        /**
         * 一時リモコン番組情報ダイアログリストのセット
         * 
         * @param dialogList
         *            一時リモコン番組情報ダイアログリスト
         */
        private void setTempRemoconChannelDialogList(List<LTRemoconChannelData> dialogList) {
            ((ChannelListCreationResultActivity) getActivity()).tempRemoconChannelDialogList_ = dialogList;
        }

        /**
         * 一時リモコン番組情報リストの取得
         * 
         * @return 一時リモコン番組情報リスト
         */
        private List<LTRemoconChannelData> getTempRemoconChannelList() {
            return ((ChannelListCreationResultActivity) getActivity()).tempRemoconChannelList_;
        }

        /**
         * 一時リモコン番組情報リストのセット
         * 
         * @param remoconChannelList
         *            一時リモコン番組情報リスト
         */
        @SuppressWarnings("unused")
        private void setTempRemoconChannelList(List<LTRemoconChannelData> remoconChannelList) {
            ((ChannelListCreationResultActivity) getActivity()).tempRemoconChannelList_ = remoconChannelList;
        }

        /**
         * リストビューの取得
         * 
         * @return リストビュー
         */
        private ListView getCreationListView() {
            return ((ChannelListCreationResultActivity) getActivity()).mListView;
        }
    }

    /**
     * Two early exits exist: another live instance of this activity, or an app restart in
     * progress. Both skip building the scan info, lists and action bar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Logger.v("in");

        // ★本アクティビティが既に存在しているかチェック
        Class<?> ownClass = ClassResolver.getType(new ChannelListCreationResultActivity[0]);
        // When another instance already exists, the flag must be set before super.onCreate so the
        // base class and onDestroy skip their setup and teardown for this duplicate.
        boolean exists = AppUtility.isFoundActivityAppropriateForConditions(ownClass, false, null, null, false);
        if (exists) {
            // ★本アクティビティに対する作成処理・破棄処理を何もしないようにするために、super.onCreate()より先に設定しておく
            mIsNoProcessForCreateAndDestroy = true;
            super.onCreate(savedInstanceState);
            Logger.d("out: " + this.getClass().getSimpleName() + " already exists, so do nothing");
            return;
        }

        // The theme is set before super.onCreate so that it applies to the window and the action
        // bar used by setActionBar.
        setTheme(R.style.CustomActionMenu);
        super.onCreate(savedInstanceState);

        // During an app restart the method returns after super.onCreate, leaving the scan fields
        // at their defaults. onPostCreate still runs its switch afterwards.
        if (App.getInstance().isRestarting()) {
            Logger.v("out: isRestarting");
            return;
        }
        // チャンネルリストクリエーション管理シングルトンの初期化
        ChannelListCreationManager.getInstance().init(this);

        // クリエーション情報セット
        setScanInfo();

        // アクションバー
        setActionBar();
        // リスト名の設定
        setListName();
        // リモコン番組情報リスト作成
        tempRemoconChannelList_ = createRemoconChannelList();
        // プリセットの番組リスト
        tempPresetList_ = getPresetChannelList(tempRemoconChannelList_);
        // onRestoreInstanceState has not run yet here. On a recreation the saved state only
        // replaces the field between onStart and onPostCreate.
        Logger.v("scanResultState_=" + scanResultState_);

        createAfter();

        Logger.v("out");
    }

    /**
     * 
     * {@inheritDoc}<br>
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        Logger.v("in");
        super.onPostCreate(savedInstanceState);
        Logger.v("scanResultState_=" + scanResultState_);

        // After a recreation this sees the state restored from the bundle, so a scan in flight, a
        // finished result and a fresh start each take a different path.
        switch (scanResultState_) {
            // A scan is not resumed across recreation. It is stopped, the state becomes
            // NOT_SCANNING, and the STOP reply later leads to completeScan.
            case SCANNING:
                // スキャン中断
                cancelScan();
                break;
            case NOT_SCANNING:
                // Scan type 3 never scans: completeScan builds the result from the preset list at
                // once, and the wake lock, progress dialog and back-key lock are skipped.
                if (scanType_ == 3) {
                    completeScan();
                    return;
                }
                // スキャン開始時にスクリーン消灯
                AppUtility.WakeLockManager.resume(this);
                // リモコンデバイスが切断されたらアプリを終了する
                BackgroundManager.getInstance().setWaitDisconnectDevice(true);
                // バックキーを無効にする
                mIsDisableBackKey = true;
                //プログレスダイアログ表示
                Dialog dialog = findDialogFragmentByTag(LTScanProgressDialog.class.getSimpleName());
                // The FragmentManager may have restored an old progress dialog, so it is closed
                // first to keep one dialog under the tag. The scan itself starts only when
                // handleMessage gets REGISTER_NOTIFY_MESSAGE_RECEIVER.
                if (dialog != null) {
                    dialog.dismiss();
                }
                new LTScanProgressDialog().show(getFragmentManager(), LTScanProgressDialog.class.getSimpleName());
                // スキャン処理
                break;
            // A finished result restored after recreation rebuilds its layout through
            // completeScan. That queries the provider again and refills the fresh slot list that
            // onCreate made.
            case FOUND:
            case NOT_FOUND:
                // スキャン完了時にスクリーン消灯解除
                AppUtility.WakeLockManager.pause(this);
                // リモコンデバイスが切断されてもアプリを終了しない
                BackgroundManager.getInstance().setWaitDisconnectDevice(false);

                dialog = findDialogFragmentByTag(LTScanProgressDialog.class.getSimpleName());
                if (dialog != null) {
                    dialog.dismiss();
                }
                // スキャン完了
                completeScan();
                break;
            default:
                break;
        }

        Logger.v("out");
    }

    /**
     * Only the state goes into the bundle. Everything else is written as extras into the
     * activity's own intent and set back with setIntent, so that setScanInfo and getListIndex read
     * the same values when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        Logger.v("in");
        Logger.v("scanResultState_=" + scanResultState_);
        super.onSaveInstanceState(outState);
        Logger.v("scanResultState_=" + scanResultState_);

        /* スキャンステート保持 */
        outState.putInt("scanResultState_", scanResultState_.getValue());

        // スキャンタイプ保持
        Intent intent = this.getIntent();
        // These keys match the ones setScanInfo reads, so each field comes back unchanged after
        // recreation.
        intent.putExtra("scantype", scanType_);
        intent.putExtra("scanindexregion", scanIndexRegion_);
        intent.putExtra("scanindexprefecture", scanIndexPrefecture_);
        intent.putExtra("scanareaname", scanAreaName_);
        // 登録方法保持
        intent.putExtra("scan_method", channelListCreationMethod_.getMethod());
        // 郵便番号保持
        intent.putExtra("scan_zip_code", zipCodeString_);
        // エリアコード保持
        intent.putExtra("scan_area_code", areaCode_);
        // 局リスト インデックス保持
        intent.putExtra("intent name list index", getListIndex());
        // 呼び出し元のアクティビティ名を保持
        intent.putExtra("intent_name_activity", this.getLocalClassName());

        // setIntent makes the edited intent the one getIntent returns, which the recreated
        // instance reads.
        setIntent(intent);

        Logger.v("out");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.v("in");
        // The stored int goes back through ScanState.getState, which gives null for any code
        // outside 10 to 14.
        super.onRestoreInstanceState(savedInstanceState);
        // スキャンキャンセルステート保持
        scanResultState_ = ScanState.getState(savedInstanceState.getInt("scanResultState_"));
        Logger.v("scanResultState_=" + scanResultState_);
        Logger.v("out");
    }

    /**
     * Installs the multi-choice listener for the result list. It needs the action bar, whose
     * height sizes the custom title, and throws NullPointerException when there is none.
     * completeScan calls it each time the result layout is built.
     */
    private final void initializeList(final ListView listView) {

        final ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            throw new NullPointerException("ActionBar Object is null.");
        }

        this.mActionModeListener = new CustomMultiChoiceModeListener() {

            // Entering action mode turns off the adapter's empty-select behaviour and, for app
            // style 1, hides the selection-delete option item and rebuilds the menu.
            @Override
            public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
                Logger.v("mode: " + mode);

                // ★テンキーインデックス選択対応
                if (App.getAppStyle() == 1) {
                    setVisibleSelectionDeleteMenu(false);
                    ChannelListCreationResultActivity.this.invalidateOptionsMenu();
                }

                mActionMode = mode;
                isActionMode_ = true;
                // The adapter gets the inverse of the mode flag, so empty selection is allowed
                // only outside action mode.
                mAdapter.setEmptySelect(!isActionMode_);

                // Some platforms skip onPrepareActionMode after creation. The utility tells when
                // it must be called by hand so the menu and custom title exist.
                if (AppUtility.isCallOnPrepareActionMode()) {
                    onPrepareActionMode(mode, menu);
                }

                //Activity個別のcreateActionModeAfter()のコール
                ChannelListCreationResultActivity.this.createActionModeAfter();

                return true;
            }

            @Override
            public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {

                // The menu is cleared and inflated again on each prepare. The custom title view is
                // inflated only once and reused, so its click listener and popup are replaced but
                // the view keeps its place.
                menu.clear();

                mMenuInflater = getMenuInflater();

                mMenuInflater.inflate(R.menu.channel_list_action_mode_options, menu);

                // チェック済み項目数の表示のためのレイアウト
                LayoutInflater inflater = getLayoutInflater();
                // レイアウトからビューを生成
                if (mSelectedCustomView == null) {
                    mSelectedCustomView = inflater.inflate(R.layout.view_reservation_action_mode_custom, null);
                }
                // The custom view is given at least the action bar's height so that the tappable
                // title fills the bar.
                int actionBarHeight = actionBar.getHeight();
                mSelectedCustomView.setMinimumHeight(actionBarHeight);

                // The popup toggles between select-all and release. Tapping the title opens it.
                final PopupMenu popupMenu = new PopupMenu(ChannelListCreationResultActivity.this, mSelectedCustomView);
                popupMenu.inflate(R.menu.reservation_list_action_mode_popup);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    public final boolean onMenuItemClick(MenuItem item) {

                        CharSequence title = item.getTitle();

                        // The action is chosen by comparing the item title with the "all
                        // selection" label. If it matches, the title flips to "release" and every
                        // filled slot is checked. Any other title ends action mode, and
                        // onDestroyActionMode clears the checks.
                        if (getString(R.string.label_all_selection).equals(title)) {

                            item.setTitle(R.string.label_selection_release);

                            // 「全選択」が選択された場合の処理をここに記述
                            int lastRemoteMenuIndex = mAdapter.getCount();
                            // Only slots with a station name are checked. Empty slots stay
                            // unchecked, so the delete guard and the count ignore them.
                            for (int remoteMenuIndex = 0; remoteMenuIndex < lastRemoteMenuIndex; remoteMenuIndex++) {
                                if (tempRemoconChannelList_.get(remoteMenuIndex).getStationName() != null) {
                                    listView.setItemChecked(remoteMenuIndex, true);
                                }
                            }

                            // The title shows the count from getSelectedChannelSize, which counts
                            // only checked rows that have a channel number.
                            String title_text = ChannelListCreationResultActivity.this.getString(R.string.label_individual_selection, getSelectedChannelSize());
                            View findViewById = mode.getCustomView().findViewById(R.id.title_text);
                            findViewById.setMinimumHeight(ChannelListCreationResultActivity.this.getActionBar().getHeight());
                            if (findViewById instanceof TextView) {
                                ((TextView) findViewById).setText(title_text);
                            }

                        } else {
                            // 「選択解除」が選択された場合の処理をここに記述
                            mode.finish();
                        }

                        // Returns false whichever branch ran.
                        return false;
                    }
                });

                // If the layout has no title_text view, the whole custom view becomes the tap
                // target for the popup.
                View findViewById = (TextView) mSelectedCustomView.findViewById(R.id.title_text);
                if (findViewById == null) {
                    findViewById = mSelectedCustomView;
                }
                findViewById.setOnClickListener(new View.OnClickListener() {

                    public final void onClick(View v) {
                        popupMenu.show();
                    }
                });

                mode.setCustomView(mSelectedCustomView);

                return true;
            }

            // 削除実処理
            @Override
            public final boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

                // Only the delete item is handled. It checks first whether every filled slot is
                // checked, then deletes after a confirmation dialog.
                boolean ret = true;

                switch (item.getItemId()) {

                    case R.id.menu_item_delete:
                        // 全選択削除判定
                        // 選択数（選択が最後のチャンネルか否か）を取得する
                        int lastRemoteMenuIndex = mAdapter.getCount() - 1;
                        // Walks the rows from the end. Any filled slot left unchecked means not
                        // all are selected. Example: filled slots 0 and 2 with only 0 checked
                        // stops at slot 2 with isAllSelect false.
                        boolean isAllSelect = true;

                        for (int remoteMenuIndex = lastRemoteMenuIndex; -1 < remoteMenuIndex; remoteMenuIndex--) {
                            if ((listView.isItemChecked(remoteMenuIndex) == false)
                                    && (tempRemoconChannelList_.get(remoteMenuIndex).getStationName() != null)) {
                                isAllSelect = false;
                                break;
                            }
                        }

                        // Deleting every registered station is refused, so a saved list always
                        // keeps at least one.
                        if (isAllSelect) {
                            // 最後のチャンネルを選択した場合はエラーメッセージを表示する
                            Toaster.showShort(ChannelListCreationResultActivity.this, R.string.toast_error_channel_all_delete);
                            return true;
                        }

                        // The list is disabled while the confirmation is open. Both the OK and the
                        // cancel runnables enable it again.
                        setListEnabled(false);

                        // 削除処理
                        // スキャンリストより選択チャンネルの放送局を削除をする
                        // 削除ダイアログの表示
                        ChannelListActivity.showConfirmDeleteDialog(ChannelListCreationResultActivity.this, new Runnable() {
                            // Runs when the user confirms. It counts and clears the checked slots,
                            // then ends action mode.
                            public final void run() {

                                // 確認OKが選択された場合、選択個所を削除する

                                SparseBooleanArray checkStatus = listView.getCheckedItemPositions();
                                // Automatic notify is off so the slot clears below do not redraw
                                // the list one by one. A single notifyDataSetChanged follows.
                                mAdapter.setNotifyOnChange(false);
                                // Iterates the entries of the SparseBooleanArray. An entry can
                                // hold false for a row that was unchecked, so each value is
                                // tested.
                                int lastRemoteMenuIndex = (checkStatus.size() - 1);

                                int checkedCount = 0;

                                for (int remoteMenuIndex = lastRemoteMenuIndex; -1 < remoteMenuIndex; remoteMenuIndex--) {
                                    if (checkStatus.valueAt(remoteMenuIndex)) {
                                        checkedCount++;
                                    }
                                }

                                // A second guard against removing every selectable row, this time
                                // using the adapter's selectable count.
                                if (checkedCount >= mAdapter.getSelectableCount()) {
                                    Toaster.showShort(ChannelListCreationResultActivity.this, R.string.toast_error_channel_all_delete);
                                    setListEnabled(true);
                                    return;
                                }

                                // Each checked slot is cleared in place instead of removed, so the
                                // slot count and the remaining positions stay valid whatever the
                                // loop order.
                                for (int remoteMenuIndex = lastRemoteMenuIndex; -1 < remoteMenuIndex; remoteMenuIndex--) {
                                    if (checkStatus.valueAt(remoteMenuIndex)) {
                                        int deletePosition = checkStatus.keyAt(remoteMenuIndex);
                                        deleteRemoconChannelData(deletePosition);
                                    }
                                }

                                // 削除完了メッセージ
                                if (checkedCount > 0) {
                                    Toaster.showShort(ChannelListCreationResultActivity.this, R.string.toast_info_channel_list_delete);
                                } else {
                                    // これが実行されることは通常ない。一応...
                                    Toaster.showShort(ChannelListCreationResultActivity.this, R.string.toast_error_cannot_delete);
                                }

                                // One redraw after all clears. Finishing the mode then clears the
                                // checks through onDestroyActionMode.
                                mAdapter.notifyDataSetChanged();

                                // アクションモードを終了する
                                mode.finish();
                                setListEnabled(true);

                            }
                        }, new Runnable() {
                            // Cancel only enables the list again. Checks and action mode stay as
                            // they were.
                            public void run() {
                                setListEnabled(true);
                            }
                        });

                        break;

                    default:
                        break;
                }

                return ret;
            }

            @Override
            public final void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

                // Falls back to the stored mode when the callback passes null.
                ActionMode actMode = Utility.nvl(mode, mActionMode);
                if (actMode == null) {
                    Logger.v("actionMode == null");
                    return;
                }

                // Turns the adapter position into a child index among visible rows. Rows off
                // screen have no child view; they get their colour from the adapter delegate when
                // bound.
                position = position - mListView.getFirstVisiblePosition();
                View v = listView.getChildAt(position);
                if (v != null) {
                    v.setBackgroundResource(checked ? R.color.highlightblueoverlay : R.color.transparent);
                    v.setSelected(checked);
                }

                // チェック項目数の取得
                int checkedItemCount = listView.getCheckedItemCount();
                Menu actModeMenu = actMode.getMenu();
                if (actModeMenu != null) {

                    // Delete is shown only while at least one row is checked.
                    if (checkedItemCount <= 0) {
                        actModeMenu.findItem(R.id.menu_item_delete).setVisible(false);
                    } else {
                        actModeMenu.findItem(R.id.menu_item_delete).setVisible(true);
                    }
                }

                // The title text is refreshed with the count of checked rows that have a channel
                // number.
                if (0 <= checkedItemCount) {
                    String title_text = ChannelListCreationResultActivity.this.getString(R.string.label_individual_selection, getSelectedChannelSize());
                    TextView titleText = (TextView) actMode.getCustomView().findViewById(R.id.title_text);
                    titleText.setMinimumHeight(ChannelListCreationResultActivity.this.getActionBar().getHeight());
                    titleText.setText(title_text);
                }
            }

            @Override
            public final void onDestroyActionMode(ActionMode mode) {
                Logger.v("mode: " + mode);

                // Clears every check and turns empty-select back on before the per-activity hook.
                // For app style 1 the selection-delete item is shown again.
                mListView.clearChoices();
                isActionMode_ = false;
                mAdapter.setEmptySelect(!isActionMode_);

                //Activity個別のdestroyActionModeAfter()のコール
                ChannelListCreationResultActivity.this.destroyActionModeAfter();

                // ★テンキーインデックス選択対応
                if (App.getAppStyle() == 1) {
                    setVisibleSelectionDeleteMenu(true);
                    ChannelListCreationResultActivity.this.invalidateOptionsMenu();
                }
            }

            // Gives the first slot holding a channel, so action mode starts from a real station
            // and not an empty slot.
            @Override
            public int getFirstSelectableItemPosition() {
                return getFirstChannel();
            }

            // Whether action mode may start is decided by the shared utility from the list and the
            // current slots.
            @Override
            public boolean canCreateActionMode(ActionMode mode) {
                return mActionModeUtility.canCreateActionMode(mode, mListView, tempRemoconChannelList_);
            }

            @Override
            public Menu getOptionsMenu() {
                return mOptionsMenu;
            }
        };

        // Modal multiple choice lets a long press start the contextual action mode handled by the
        // listener above.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        mCustomMultiChoiceModeUtility.setCustomMultiChoiceModeListener(listView, mActionModeListener);
    }

    /**
     * 選択済総放送局数
     * 
     * @return 選択済総放送局数
     */
    private final int getSelectedChannelSize() {

        // Counts checked rows whose slot has a channel number. Empty slots never add to the total.
        int lastSelIndex = (mAdapter.getCount() - 1);
        int totalChecked = 0;

        for (int i = lastSelIndex; -1 < i; i--) {
            if (mListView.isItemChecked(i) && (tempRemoconChannelList_.get(i).getChannelNumber() != null)) {
                totalChecked++;
            }
        }

        return totalChecked;
    }

    /**
     * 最初の放送局位置
     * 
     * @return 最初の放送局位置
     */
    private final int getFirstChannel() {

        // Returns the first slot that holds a channel number, or 0 when none does.
        int totalCount = mAdapter.getCount();
        int firstChannel = 0;

        for (int i = 0; i < totalCount; i++) {
            if (tempRemoconChannelList_.get(i).getChannelNumber() != null) {
                firstChannel = i;
                break;
            }
        }

        return firstChannel;
    }

    @Override
    protected void onDestroy() {
        Logger.v("in");

        // ★このアクティビティで新しくアクティビティが開かれ画面回転に起因するアクティビティ再生成が発生した場合
        // 中間Activityに対して作成処理・破棄処理が行われないような状態が構築されていた場合、
        // このアクティビティが中間Activityに対する起動処理によって生成されたアクティビティだったときには
        // メモリ開放処理を行わないようにする
        if (mIsNoProcessForCreateAndDestroy) {
            // A duplicate instance marked in onCreate only resets its flag and returns, so the
            // timer teardown below does not run for it.
            super.onDestroy();
            mIsNoProcessForCreateAndDestroy = false;
            Logger.d("out: do nothing");
            return; // NOT finish Activity
        }

        super.onDestroy();

        Logger.v("scanResultState_=" + scanResultState_);

        // Cancelling stops the polling, because onFinish restarts the same timer and would keep
        // sending progress requests after destruction.
        if (scanProgressTimer_ != null) {
            scanProgressTimer_.cancel();
            scanProgressTimer_ = null;
        }
        Logger.v("out");
    }

    @Override
    protected void onPause() {
        Logger.v("in");
        // Apart from the restart check, this only logs.
        super.onPause();

        // ★Activity再生成処理で再度作られるActivityに対する多重登録処理が発生しないよう、Activity再生成処理の発生中はbreak
        if (App.getInstance().isRestarting()) {
            Logger.v("out: isRestarting");
            return;
        }

        Logger.v("out");
    }

    @Override
    protected void onStop() {
        Logger.v("in");
        // Apart from the restart check, this only logs.
        super.onStop();

        // ★Activity再生成処理で再度作られるActivityに対する多重登録処理が発生しないよう、Activity再生成処理の発生中はbreak
        if (App.getInstance().isRestarting()) {
            Logger.v("out: isRestarting");
            return;
        }

        Logger.v("out");
    }

    @Override
    protected void onStart() {
        Logger.v("in");
        // Apart from the restart check, this only logs.
        super.onStart();

        // ★Activity再生成処理で再度作られるActivityに対する多重登録処理が発生しないよう、Activity再生成処理の発生中はbreak
        if (App.getInstance().isRestarting()) {
            Logger.v("out: isRestarting");
            return;
        }

        Logger.v("out");
    }

    @Override
    protected void onResume() {
        Logger.v("in");

        super.onResume();
        // スキャン進捗ダイアログ表示中はスクリーン消灯を抑止する
        Dialog dialog = findDialogFragmentByTag(LTScanProgressDialog.class.getSimpleName());
        if (dialog != null) {
            // The wake lock is taken again while a progress dialog is showing, so the screen stays
            // on during a scan after returning to the app.
            AppUtility.WakeLockManager.resume(this);
        }

        // ★Activity再生成処理で再度作られるActivityに対する多重登録処理が発生しないよう、Activity再生成処理の発生中は何もしない
        if (App.getInstance().isRestarting()) {
            Logger.v("out: isRestarting");
            return;
        }

        Logger.v("out");
    }

    /**
     * The menu is kept in mOptionsMenu for the multi-choice listener. The stored flags are applied
     * here because setters elsewhere only change flags and call invalidateOptionsMenu.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        // ★インスタンス変数にメニューインスタンスの参照を設定
        mOptionsMenu = menu;

        //Menuのinflate
        MenuInflater inflater = getMenuInflater();
        // The save item is expected at index 0 of this menu, since menuItemSave_ is taken by
        // position.
        inflater.inflate(R.menu.menu_channel_list_creation_result, menu);

        // App個別の共通処理
        CustomUtility.createOptionsMenu(this, R.menu.menu_channel_list_creation_result, menu);

        // MenuItemの取得
        menuItemSave_ = menu.getItem(0);

        // While the progress dialog shows, the save flag is switched off and applied a few steps
        // below.
        Dialog dialog = findDialogFragmentByTag(LTScanProgressDialog.class.getSimpleName());
        if (dialog != null) {
            setEnableSaveMenu(false);
        }

        // マルチキャンセルのメニュー非表示対応
        menuItemSelectionDelete_ = menu.findItem(R.id.menu_item_selection);
        // オプションメニューのレイアウトの現在状態に合わせてレイアウトの状態を変更する
        if (menuItemSave_ != null) {
            menuItemSave_.setVisible(isVisibleMenuItemSave_);
            menuItemSave_.setEnabled(isEnableMenuItemSave_);
        }
        if (menuItemSelectionDelete_ != null) {
            menuItemSelectionDelete_.setVisible(isVisibleMenuItemSelectionDelete_);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every item is ignored while a save is pending (SET_CHANNEL_LIST), until the service reply
     * moves on.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        Logger.v("id: " + item.getItemId());
        Logger.v("scanResultState_=" + scanResultState_);

        if (scanResultState_ == ScanState.SET_CHANNEL_LIST) {
            return true;
        }

        switch (item.getItemId()) {

            case R.id.menu_item_selection:

                // Starts action mode with no row checked, unlike a long press.
                mActionModeUtility.setMenuTouched(null);
                mCustomMultiChoiceModeUtility.startActionModeWithoutChoice();
                break;

            case R.id.scan_result_save_menu:

                // 放送局リストが空で存在しない場合は登録させない。
                if (tempList_ == null) {
                    // tempList_ stays null until completeScan has run once, so there is nothing to
                    // save yet.
                    Logger.v("tempList_ == null");
                    break;
                }

                if (scanResultState_ == ScanState.NOT_SCANNING) {
                    Logger.v("scanResultState_ == ScanState.NOT_SCANNING");
                    // After a cancel the state is NOT_SCANNING, and saving is refused.
                    return true;
                }

                // The pending state plus a disabled save item block a second save until the
                // SET_CHANNEL_LIST reply arrives.
                scanResultState_ = ScanState.SET_CHANNEL_LIST;
                Logger.v("scanResultState_=" + scanResultState_);
                setEnableSaveMenu(false);

                invalidateOptionsMenu();

                // Type 3 is recorded as type 0 for the saved list, and the field keeps that value
                // from here on.
                if (scanType_ == 3) {
                    scanType_ = 0;
                }

                /* スキャン結果分析・次画面 */
                // チャンネルリスト登録
                createChannelList(tempRemoconChannelList_, tempList_, tempPresetList_,
                        scanIndexRegion_, scanIndexPrefecture_, listName_, scanType_);

                // The ids are read after createChannelList, which may have made the new list
                // current.
                String[] idList = LTStationChannelManager.getInstance().getCurrentChannelIdList();

                // CATV信号レベルスキャン時
                if ((isScanCATV() == true) && (AppGeneralSetting.getInstance().getEnableAntennaSetting() == 3)) {
                    // In antenna mode 3 the antenna type is sent and saved before the list is
                    // handed to the service: the external type for a CATV scan, or the internal
                    // one on a first scan with CATV enabled.
                    CustomUtility.sendExternalAntennaType(this);
                    CustomUtility.saveCurrentAntennaSetting(this);
                }
                // 設定済みCATV信号レベルスキャン未実施時
                else if ((isEnabledCATV() == true) && (AppGeneralSetting.getInstance().getEnableAntennaSetting() == 3) && (isFirstScan_ == true)) {
                    CustomUtility.sendInternalAntennaType(this);
                    CustomUtility.saveCurrentAntennaSetting(this);
                }

                // The service's SET_CHANNEL_LIST reply is handled in handleMessage, which shows a
                // toast and opens the next screen.
                sendSetChannelList(idList);
                break;

            // Home acts as back unless action mode has hidden the options menu.
            case android.R.id.home:
                // アクションモードが開いている時は処理させない。
                if (mCustomMultiChoiceModeUtility.isOptionsMenuVisible() == false) {
                    Logger.v("!isOptionsMenuVisible");
                    break;
                }
                doBackProcess();
                break;

            default:
                // App個別のヘルプ遷移判定
                CustomUtility.showHelpFromMenu(this, item.getItemId());
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Leaves for the creation or edit screen the same way back does, but with no
            // confirmation. It is only shown in the no-result layout.
            case R.id.channel_result_restart_button: {

                // 本画面が既にfinishメソッドの処理を行っている場合は画面遷移しないで終了する
                if (isFinishing()) {
                    Logger.d("Because this activity calls finish method already, it does not call startActivity method.");
                    return;
                }

                if (this.getListIndex() == -1) {
                    startActivity(new Intent(ChannelListCreationResultActivity.this, ChannelListCreationActivity.class));
                } else {
                    // リスト設定画面へ
                    Intent intentSetting = new Intent(ChannelListCreationResultActivity.this, ChannelSettingChannelEditActivity.class);
                    intentSetting.putExtra("intent_name_activity", this.getLocalClassName());
                    startActivity(intentSetting);
                }
                // スキャンキャンセル
                cancelScan();
                // 終了
                finish();

                break;
            }

            // Rebuilds the slot lists and starts a new scan from the no-result layout.
            case R.id.channel_result_rescan_button:
                // 再スキャンする
                restartScan();
                break;

            default:
                break;
        }
    }

    /**
     * 
     * {@inheritDoc}<br>
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // 戻るキー押下時以外は処理しない
        if (KeyEvent.KEYCODE_BACK != event.getKeyCode()) {
            Logger.v("event.getKeyCode() != KeyEvent.KEYCODE_BACK");
            // Keys other than back go through the normal dispatch.
            return super.dispatchKeyEvent(event);
        }

        // 戻るキーのACTION_UPのみを処理する
        if (!(isBackKeyPressed(event))) {
            Logger.v("!isBackKeyPressed(event)");
            // Back events that isBackKeyPressed rejects are reported as unhandled without reaching
            // super.
            return false;
        }

        // アクションモード中の場合は戻るボタンはアクションモードを閉じる
        if (isActionMode_) {
            Logger.v("isActionMode_=" + isActionMode_);
            // In action mode the framework handles back, which closes the mode.
            return super.dispatchKeyEvent(event);
        }

        // Any other back press runs the same path as the home button.
        doBackProcess();

        return true;
    }

    /**
     * Returns the dialog only if a fragment with the tag exists, is a DialogFragment, has a dialog
     * and that dialog is showing. Otherwise it returns null, so callers treat a hidden dialog as
     * absent.
     */
    private Dialog findDialogFragmentByTag(String tag) {

        Dialog dialog = null;

        // Tagからダイアログ検索
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);

        if (fragment == null) {
            return null;
        }

        // ダイアログのみ対象とする
        if (fragment instanceof DialogFragment == false) {
            return null;
        }

        dialog = ((DialogFragment) fragment).getDialog();

        if (dialog == null) {
            return null;
        }

        // ダイアログ表示状態のみ対象とする
        if (dialog.isShowing() == false) {
            return null;
        }

        return dialog;
    }

    @Override
    public void handleMessage(Message msg) {

        super.handleMessage(msg);
        Logger.i("messageId : " + msg.what);

        // Replies come in a fixed order. The reconnect notice leads to an optional antenna change,
        // then startScan. The start/stop reply leads to completeScan, and the save reply leads to
        // the next screen.
        switch (msg.what) {
            // 接続確立指示
            case TunerServiceMessage.REGISTER_NOTIFY_MESSAGE_RECEIVER:
                // 実行状態でない場合は処理しない
                if (State.getState() != State.DEVICE_REQ_RECONNEC) {
                    // The reconnect notice is acted on only in the DEVICE_REQ_RECONNEC state.
                    break;
                }

                Logger.v("DEVICE_REQ_RECONNEC");

                // リスト数が0もしくはマイナス
                if (LTStationChannelManager.getInstance().getListSize() <= 0) {
                    // No saved lists means this is the first scan, which later decides whether the
                    // antenna type is restored after the scan.
                    Logger.v("listSize <= 0");

                    // 初スキャンフラグを立てる
                    isFirstScan_ = true;

                    // CATV信号レベルスキャン時
                    if ((isScanCATV() == true) && (AppGeneralSetting.getInstance().getEnableAntennaSetting() == 3)) {
                        Logger.v("isScanCATV && enableAntennaSetting");
                        // ★外部に設定されているアンテナ種別を暫定的にホイップアンテナで設定
                        antennaType_ = AntennaType.ANTENNA_TYPE_WHIP;
                        CustomUtility.sendExternalAntennaType(this);
                    }
                    // 初回スキャン時
                    else if ((isEnabledCATV() == true) && (AppGeneralSetting.getInstance().getEnableAntennaSetting() == 3)) {
                        Logger.v("isEnabledCATV && enableAntennaSetting");
                        // ★内部アンテナのアンテナ種別を暫定的にホイップアンテナで設定
                        antennaType_ = AntennaType.ANTENNA_TYPE_WHIP;
                        CustomUtility.sendInternalAntennaType(this);
                    }
                    // 設定済み信号レベルスキャン時
                    else if (AppGeneralSetting.getInstance().getEnableAntennaSetting() == 2) {
                        // Mode 2 also sends an antenna type first. The scan starts in the
                        // SET_ANTENNA_TYPE case.
                        CustomUtility.sendAntennaType(this);
                    }
                    // アンテナ切り替え無し時
                    else {
                        Logger.v("scanResultState_=" + scanResultState_);
                        if (scanResultState_ == ScanState.NOT_SCANNING) {
                            Logger.v("startScan");
                            // With no antenna change the scan starts at once, but only from
                            // NOT_SCANNING, and the one-second polling begins.
                            startScan(0);
                            getScanProgress();
                        }
                    }
                }
                // Localリストあり
                else {
                    Logger.v("0 < listSize");
                    // ★外部に設定されているアンテナ種別を取得
                    if ((isScanCATV() == true) && (AppGeneralSetting.getInstance().getEnableAntennaSetting() == 3)) {
                        Logger.v("isScanCATV && enableAntennaSetting");
                        // Starts a chain: the GET_ANTENNA_TYPE reply stores the current type and
                        // sets the external antenna, then the SET_ANTENNA_TYPE reply starts the
                        // scan.
                        TunerServiceMessage.sendGetAntennaType(this);
                    }
                    // 設定済み信号レベルスキャン時
                    else if (AppGeneralSetting.getInstance().getEnableAntennaSetting() == 2) {
                        CustomUtility.sendAntennaType(this);
                    }
                    // アンテナ切り替え無し時
                    else {
                        Logger.v("scanResultState_=" + scanResultState_);
                        if (scanResultState_ == ScanState.NOT_SCANNING) {
                            Logger.v("startScan");
                            startScan(0);
                            getScanProgress();
                        }
                    }
                }
                break;
            // ★外部に設定されているアンテナ種別を変更
            // 初回 | CATV信号レベルスキャン時 | 結果：アンテナ種別がホイップアンテナに変更完了
            case TunerServiceMessage.SET_ANTENNA_TYPE:

                // A failed antenna change is only logged. The scan still starts below.
                if (msg.arg1 != 0) {
                    LoggerRTM.e("setAntennaType error : " + msg.arg1);
                } else {
                    Logger.v("setAntennaType is Successful.");
                }

                Logger.v("scanResultState_=" + scanResultState_);
                // The NOT_SCANNING check keeps a repeated reply from starting a second scan.
                if (scanResultState_ == ScanState.NOT_SCANNING) {
                    Logger.v("startScan");
                    startScan(0);
                    getScanProgress();
                }

                break;
            // ★外部に設定されているアンテナ種別を制御させる用
            // 初回のみ | CATV信号レベルスキャン時 | アンテナ種別がホイップアンテナか否かチェック
            case TunerServiceMessage.GET_ANTENNA_TYPE:
                // 受信データ抽出
                Bundle bundle = msg.getData();
                // The class loader must be set so the bundle can rebuild the app's Parcelable
                // AntennaType.
                bundle.setClassLoader(getClassLoader());
                // ★アンテナ種別を保持
                antennaType_ = bundle.getParcelable(AntennaType.class.getSimpleName());
                // ★外部アンテナ種別をホイップアンテナに設定
                CustomUtility.sendExternalAntennaType(this);
                break;

            // スキャン開始・停止応答
            case TunerServiceMessage.START_CHANNEL_SCAN:
            case TunerServiceMessage.STOP_CHANNEL_SCAN:
                // Start and stop replies are treated alike. A stop after cancelScan therefore also
                // shows the results.
                Logger.v("TunerServiceMessage.START_CHANNEL_SCAN | TunerServiceMessage.STOP_CHANNEL_SCAN");
                Logger.v("scanResultState_=" + scanResultState_);

                // ★本画面が終了中の場合は処理しない
                if (isFinishing()) {
                    Logger.w("TunerServiceMessage will not be done: activity.isFinishing");
                    break;
                }

                // 応答結果：レスポンスNG
                if (msg.arg1 != 0) {
                    // A non-zero arg1 is an error reply: no result layout is built and the antenna
                    // type is not restored.
                    Logger.v("msg.arg1=" + msg.arg1);
                    break;
                }

                // スキャン完了処理
                completeScan();

                // ★外部に設定されているアンテナ種別を変更
                // 初回 | CATV信号レベルスキャン時 | 結果：アンテナ種別がホイップアンテナに変更完了
                if (AppGeneralSetting.getInstance().getEnableAntennaSetting() == 3) {
                    // In antenna mode 3 the type saved before the scan is sent back after a CATV
                    // scan, or after a first scan with CATV enabled.
                    if ((isScanCATV() == true)
                            || ((isEnabledCATV() == true) && (isFirstScan_ == true))) {
                        CustomUtility.sendAntennaType(this, antennaType_);
                    }
                }

                break;
            // Each timer tick's request comes back here.
            case TunerServiceMessage.GET_CHANNEL_SCAN_PROGRESS:
                // スキャン進捗率の更新
                updateScanProgress(msg);
                break;
            // ローカルスキャンガイド表示
            // 登録完了メッセージが表示後、スキャンガイドに遷移する
            case TunerServiceMessage.SET_CHANNEL_LIST:
                //アクティビティの遷移状態のチェック
                if (isFinishing()) {
                    // No navigation once the activity is finishing.
                    Logger.d("Because this activity calls finish method already, it does not call startActivity method.");
                    break;
                }
                // 登録完了メッセージ
                Toaster.showShort(this, R.string.toast_info_channellist_save);
                // スキャンガイド遷移
                Intent intent = new Intent(this, ClassResolver.<LTScreenActivity>getType());
                // The next screen opens first, then the scan is stopped and this activity
                // finishes.
                startActivity(intent);

                cancelScan();
                finish();
                break;
        }
    }

    /**
     * チャンネルリスト設定メッセージ送信
     * 
     * @param tsIds チャンネルIDリスト
     */
    private void sendSetChannelList(String[] tsIds) {
        // Hands the current list's channel ids to the tuner service, whose reply is the
        // SET_CHANNEL_LIST message.
        TunerServiceMessage.sendSetChannelList(this, tsIds);
    }

    /**
     * CATVスキャン判定
     * 
     * @return true: CATVスキャン、false: 単体TVスキャン
     */
    private boolean isScanCATV() {
        // True only when the scan type was 2 and the general setting enables CATV.
        if ((mScanCatv == true) && (AppGeneralSetting.getInstance().getEnableCatv() == true)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * CATV有効判定
     * 
     * @return true: CATV有効、false: CATV無効
     */
    private boolean isEnabledCATV() {
        // Depends only on the general setting, whatever scan type was chosen.
        if (AppGeneralSetting.getInstance().getEnableCatv() == true) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * スキャン開始
     * 
     * @param param スキャンモード
     */
    private void startScan(int param) {
        // Does nothing while already SCANNING. Otherwise a one-time SoftCAS notice is sent (only
        // while its preference flag is set, which it then clears), the start request goes out, and
        // the state turns SCANNING at once instead of waiting for the reply.
        Logger.v("scanResultState_=" + scanResultState_);
        if (scanResultState_ == ScanState.SCANNING) {
            return;
        } else {
            // 初期化
            scanResultState_ = ScanState.NOT_SCANNING;
            Logger.v("scanResultState_=" + scanResultState_);
        }
        // スキャン前にSoftCASの通知を実施
        clearSoftCas();
        // スキャン開始
        TunerServiceMessage.sendStartChannelScan(this, 0, param, mScanCatv);
        scanResultState_ = ScanState.SCANNING;
        Logger.v("scanResultState_=" + scanResultState_);
    }

    /**
     * スキャン中断
     */
    private void cancelScan() {
        // Sends the stop request whatever the current state, and resets to NOT_SCANNING, so a
        // later startScan is possible again.
        Logger.v("scanResultState_=" + scanResultState_);
        // スキャンキャンセル
        TunerServiceMessage.sendStopChannelScan(this);
        // 初期化
        scanResultState_ = ScanState.NOT_SCANNING;
        Logger.v("scanResultState_=" + scanResultState_);
    }

    /**
     * スキャン進捗更新
     * 
     * @param msg ハンドル
     */
    private void updateScanProgress(Message msg) {

        // Progress replies that arrive outside SCANNING, for example after a cancel, are dropped.
        Logger.v("scanResultState_=" + scanResultState_);
        if (scanResultState_ != ScanState.SCANNING) {
            return;
        }
        Logger.i("ChannelListCreationResultActivity#updateScanProgress state : " + msg.arg1 + "%");

        // 検出局数の取得
        String programName = "";
        int stationsDetected = 0;
        Bundle bundle = msg.getData();
        bundle.setClassLoader(getClassLoader());
        // The last name in tsNameList is shown as the latest station, and the array length as the
        // count. Example: ["A","B","C"] shows "C" and 3. A null or empty array shows an empty name
        // and 0.
        String[] stationNames = bundle.getStringArray("tsNameList");
        if (stationNames != null && stationNames.length > 0) {
            programName = stationNames[stationNames.length - 1];
            stationsDetected = stationNames.length;
        }

        // タグでダイアログ検索
        Dialog dialog = findDialogFragmentByTag(LTScanProgressDialog.class.getSimpleName());
        // With no visible progress dialog there is nothing to update.
        if (dialog == null) {
            return;
        }

        Button cancelButton = (Button) dialog.findViewById(R.id.channel_scanning_cancel_button);
        PxTextView stationText = (PxTextView) dialog.findViewById(R.id.channel_scanning_station_text);
        TextView stationNumberText = (TextView) dialog.findViewById(R.id.channel_scanning_station_number_text);
        TextView progressText = (TextView) dialog.findViewById(R.id.channel_scanning_progress_text);
        ProgressBar progressProgress = (ProgressBar) dialog.findViewById(R.id.channel_scanning_progress_progress);

        // arg1 outside 1 to 100, such as 0 or 101, resets the counts and bar to 0. The cancel
        // button is enabled only once a value in range arrives.
        if ((msg.arg1 > 100) || (msg.arg1 < 1)) {
            // 値が範囲外ならスキャン進捗率をクリアしておく
            stationNumberText.setText(this.getString(R.string.label_channel_scan_detect_station, 0));
            progressText.setText(this.getString(R.string.label_channel_scanning_progress, 0));
            progressProgress.setProgress(0);
        } else {
            cancelButton.setEnabled(true);

            stationText.setText(programName);
            stationNumberText.setText(this.getString(R.string.label_channel_scan_detect_station, stationsDetected));
            progressText.setText(this.getString(R.string.label_channel_scanning_progress, msg.arg1));
            progressProgress.setProgress(msg.arg1);
        }
    }

    /**
     * スキャン進捗を１秒毎に取得
     */
    private void getScanProgress() {
        // プログレス表示タイマーを開始する。
        scanProgressTimer_ = new CountDownTimer(SCAN_PROGRESS_DURATION, SCAN_PROGRESS_DURATION) {

            // Duration equals interval, so the ticks do no work and only onFinish matters.
            public void onTick(long millisUntilFinished) {
                // NOP
            }

            // Each finish sends a progress request and restarts the same timer. This gives one
            // request per SCAN_PROGRESS_DURATION (1000 ms) until completeScan or onDestroy cancels
            // it.
            public void onFinish() {
                // 進捗率状態送信
                TunerServiceMessage.sendGetChannelScanProgress(ChannelListCreationResultActivity.this);
                // プログレス表示タイマーを再開する。
                scanProgressTimer_.start();
            }
        }.start();
    }

    /**
     * スキャン再開
     */
    private void restartScan() {
        // Ignored while a scan runs. Otherwise the back key is disabled until completeScan, the
        // result view is replaced by an empty view, and the progress dialog and menu flags are
        // reset.
        Logger.v("scanResultState_=" + scanResultState_);
        // スキャン中の場合は処理しない
        if (scanResultState_ == ScanState.SCANNING) {
            return;
        } else {
            mIsDisableBackKey = true;
            scanResultState_ = ScanState.NOT_SCANNING;
            Logger.v("scanResultState_=" + scanResultState_);

            // スキャン結果描画を後始末
            setContentView(new View(this));

            // スキャン開始時にスクリーン消灯
            AppUtility.WakeLockManager.resume(this);
            // リモコンデバイスが切断されたらアプリを終了する
            BackgroundManager.getInstance().setWaitDisconnectDevice(true);
            //プログレスダイアログ表示
            Dialog dialog = findDialogFragmentByTag(LTScanProgressDialog.class.getSimpleName());
            // An earlier progress dialog is closed before a new one is shown, so only one exists
            // under the tag.
            if (dialog != null) {
                dialog.dismiss();
            }
            new LTScanProgressDialog().show(getFragmentManager(), LTScanProgressDialog.class.getSimpleName());

            setEnableSaveMenu(false);
            // ★確実に再表示させる
            setVisibleSaveMenu(true);
            setVisibleSelectionDeleteMenu(true);
            // The slot and preset lists are then rebuilt from scratch, so swaps and deletions from
            // the last result are dropped.
            invalidateOptionsMenu();

            // リモコン番組リスト作成
            tempRemoconChannelList_ = createRemoconChannelList();

            // プリセットの番組リスト
            tempPresetList_ = getPresetChannelList(tempRemoconChannelList_);

            // CATV信号レベルスキャン時はアンテナ種別設定後にスキャンを開始する
            if ((isScanCATV() == true) && (AppGeneralSetting.getInstance().getEnableAntennaSetting() == 3)) {
                // For a CATV scan in antenna mode 3 the scan starts from the SET_ANTENNA_TYPE
                // reply, not here.
                CustomUtility.sendExternalAntennaType(this);
            } else {
                Logger.v("startScan");
                startScan(0);
                // スキャン処理
                getScanProgress();
            }
        }

    }

    /**
     * スキャン完了
     */
    private void completeScan() {
        // Tears down the scan UI, loads the scanned channels, fills the slots and picks the
        // success or failure layout. It is also used for type 3 and after recreation.
        Logger.v("in");
        // Type 3 never started a scan, so the wake lock, dialog and timer cleanup are skipped.
        if (scanType_ != 3) {
            // An IllegalStateException from these steps is ignored, so the timer below is still
            // cancelled.
            try {
                //スキャン後にスクリーン消灯解除
                AppUtility.WakeLockManager.pause(this);
                // リモコンデバイスが切断されてもアプリを終了させない
                BackgroundManager.getInstance().setWaitDisconnectDevice(false);
                //プログレスダイアログクローズ
                Dialog dialog = findDialogFragmentByTag(LTScanProgressDialog.class.getSimpleName());
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (IllegalStateException e) {
                // NOP
            }
            if (scanProgressTimer_ != null) {
                scanProgressTimer_.cancel();
                scanProgressTimer_ = null;
            }
        }

        // アプリ終了時において設定完了ボタンの有効可否は設定をしない
        if (isFinishing() == false) {
            // Save is enabled again only while the activity is not finishing.
            setEnableSaveMenu(true);
        }

        // リモコン番組リストがnullの場合は無効とする。
        if (tempRemoconChannelList_ == null) {
            // Without a slot list, for example when onCreate exited early, neither the layout nor
            // the state changes.
            Logger.v("tempRemoconChannelList_ is null");
            return;
        }

        // スキャンリストの取得
        tempList_ = getChannelList();

        // リモコングループ番組へ格納
        setRemoconChannelList(tempRemoconChannelList_, tempList_);

        // プリセットチャンネルがない場合で、スキャンチャンネルがない場合
        if ((tempPresetList_ == null) && (tempList_.isEmpty())) {
            // 失敗

            // ステート変更
            scanResultState_ = ScanState.NOT_FOUND;
            // Failure needs both a null preset list (any scan type other than 0 and 3, or a null
            // preset cursor) and an empty scan list. Example: type 1 with no scanned rows becomes
            // NOT_FOUND, while type 0 with an empty preset list becomes FOUND.
            Logger.v("scanResultState_=" + scanResultState_);

            // レイアウト変更
            setContentView(R.layout.activity_channel_list_creation_no_result);

            // 再読み込みボタンにメソッドを指定
            findViewById(R.id.channel_result_restart_button).setOnClickListener(this);
            // Both buttons call this activity's onClick.
            findViewById(R.id.channel_result_rescan_button).setOnClickListener(this);

            int listIndex = this.getListIndex();
            // Going back to creation only makes sense for a new list (index -1), so the button and
            // its divider are hidden when an existing list is rebuilt.
            findViewById(R.id.channel_result_restart_button).setVisibility(
                    listIndex == -1 ? View.VISIBLE : View.GONE);

            View viewSettingConfirmButtonDivider = findViewById(R.id.button_divider_view);
            // The divider is looked up safely because a layout may not contain it.
            if (viewSettingConfirmButtonDivider != null) {
                viewSettingConfirmButtonDivider.setVisibility(
                        listIndex == -1 ? View.VISIBLE : View.GONE);
            }

            // マルチキャンセルのメニュー非表示対応
            // 設定完了メニュー非表示
            setVisibleSaveMenu(false);
            // 選択削除メニュー非表示
            setVisibleSelectionDeleteMenu(false);
            // オプションメニューの状態を更新させる
            invalidateOptionsMenu();

            // Only landscape-only tablets set the not-found text here.
            if (AppGeneralSetting.getInstance().isLandscapeOnlyTablet()) {
                // メッセージ表示対応
                TextView noMessageText = (TextView) findViewById(R.id.label_channel_not_find_text);
                if (noMessageText != null) {
                    noMessageText.setText(R.string.label_channel_not_find);
                }
            }

            // バックキーを有効にする
            mIsDisableBackKey = false;
        } else {
            // 成功

            // ステート変更
            scanResultState_ = ScanState.FOUND;
            Logger.v("scanResultState_=" + scanResultState_);

            // レイアウト変更
            setContentView(R.layout.activity_channel_list_creation_result);

            // メッセージ内容設定
            TextView messageText = (TextView) findViewById(R.id.channel_result_message);
            // The message string is parsed as HTML so its markup shows as styled text.
            Spanned spannerHtml = Html.fromHtml(getString(R.string.activity_title_channel_result_message));
            messageText.setText(spannerHtml);

            mListView = (ListView) findViewById(R.id.channel_list_creation_list);
            // The delegate sets each row's highlight from its checked state when bound, so rows
            // scrolled back into view keep the right colour.
            mAdapter = new LTChannelScanResultAdapter(
                    this,
                    R.layout.adapter_channel_list_creation_result,
                    tempRemoconChannelList_,
                    new IDelegate.IAction2<View, Integer>() {
                        public void invoke(View v, Integer pos) {
                            boolean selected = mListView.isItemChecked(pos);
                            v.setBackgroundResource(selected ?
                                    R.color.highlightblueoverlay : R.color.transparent);
                            v.setSelected(selected);
                        }
                    });
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
            // The utility's touch listener records touches that canCreateActionMode checks later.
            mListView.setOnTouchListener(mActionModeUtility.getOnTouchListener());
            // マルチ選択リスナー設定
            initializeList(mListView);
            // バックキーを有効にする
            mIsDisableBackKey = false;

            // オプションメニューの状態を更新させる
            invalidateOptionsMenu();
        }
        Logger.v("out");
    }

    /**
     * 局一覧選択時の処理
     */
    public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {

        // 既にダイアログが表示されている場合は処理しない
        if (findDialogFragmentByTag(SwitchStationChannelDialog.class.getSimpleName()) != null) {
            // A second tap while the swap dialog is up is ignored, so the slot it is swapping
            // stays fixed.
            Logger.v("onItemClick() fragment found.");
            return;
        }

        // 選択されたチャンネルを選択状態にする
        tempRemoconChannelList_.get(position).setSelected(true);

        // ダイアログ画面を準備
        SwitchStationChannelDialog dialog = new SwitchStationChannelDialog();
        // The tapped slot is marked selected and passed to the dialog. Confirm, cancel and back
        // all clear the mark.
        dialog.setPosition(position);
        // ダイアログを表示
        dialog.show(getFragmentManager(), SwitchStationChannelDialog.class.getSimpleName());
    }

    /**
     * スキャン局リスト取得
     * 
     * @return スキャン局リスト
     */
    private List<LTChannelData> getChannelList() {

        // Returns the scanned digital rows with available "1", ordered by channelNr then
        // channelNumber. A failed query or null cursor gives an empty list, never null.
        Cursor cursor = null;
        List<LTChannelData> tempList = new LinkedList<LTChannelData>();

        // In antenna debug mode 1 with tuner type 1 no query runs, and the list is empty.
        if ((AppGeneralSetting.getInstance().getAntennaIntensityDebugMode() == 1)
                && (AppGeneralSetting.getInstance().getSupportTunerType() == 1)) {
            return tempList;
        }

        try {
            // A query exception is logged and the cursor stays null, so an empty list is returned.
            cursor = new ContentProviderClientUtility(this).query(getContentProviderUri("channel"), SCAN_PROJECTION, SCAN_SELECTION,
                    SCAN_SELECTION_ARGS, SCAN_SORT);

        } catch (Exception e) {
            LoggerRTM.e("ChannelListCreationResultActivity#getChannelList error : " + e.getMessage());
        }

        if (cursor == null) {
            Logger.i(">> scan content provider - cursor is null");
        } else {
            Logger.i(">> scan content provider - count : " + cursor.getCount());
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                // サービスタイプがサポート対象の場合
                if (LTChannelData.isSupportedServiceType((cursor.getInt(3) & 0x00000180) >> 7)) {
                    // Column 3 is serviceId. Its bits 7 and 8 are masked and shifted down to give
                    // 0 to 3. Example: 0x0181 gives 0x0180 >> 7 = 3. Only rows whose value passes
                    // isSupportedServiceType are kept.
                    LTChannelData channel = new LTChannelData(this);
                    channel.setChannelData(cursor);
                    tempList.add(channel);
                }
                cursor.moveToNext();
            }
            // The cursor is closed once all rows are read.
            cursor.close();
        }

        return tempList;
    }

    /**
     * Only scan types 0 and 3 use presets; others get null. Matching rows both fill their slot in
     * remoconList and are collected into the returned list.
     */
    private List<LTChannelData> getPresetChannelList(List<LTRemoconChannelData> remoconList) {

        // プリセット対象のスキャンタイプの場合のみ
        if ((scanType_ != 0) && (scanType_ != 3)) {
            return null;
        }

        Cursor cursor = null;
        List<LTChannelData> tempList = new LinkedList<LTChannelData>();

        // 選択項目の抽出
        String pref_name = ChannelListCreationManager.getInstance().getRegionName(this, scanIndexRegion_);
        // The prefecture name comes from the region and prefecture indexes. pref_name is only
        // logged.
        String prefectureName = this.getStringPrefecture(scanIndexRegion_, scanIndexPrefecture_);
        // 選択エリア名を取得する
        String areaName = ChannelListCreationManager.getInstance().getCurrentLocaleAreaName(scanAreaName_);

        // Argument order follows the four placeholders of PRESET_SELECTION.
        String[] selection_args = { TD, PRESET_AVAILABLE, prefectureName, areaName };

        Logger.i("ChannelListCreationResultActivity#setPresetChannelList area name : " + pref_name
                + "," + prefectureName + "," + areaName);

        try {
            cursor = new ContentProviderClientUtility(this).query(getContentProviderUri("channel"), PRESET_PROJECTION, PRESET_SELECTION,
                    selection_args, null);
        } catch (Exception e) {
            LoggerRTM.e("ChannelListCreationResultActivity#setPresetChannelList error : " + e.getMessage());
        }

        if (cursor == null) {
            Logger.i(">> preset content provider - cursor is null");
            // A null cursor returns null, not an empty list, and completeScan counts that as no
            // presets.
            return null;
        } else {

            Logger.i(">> preset content provider - count : " + cursor.getCount());
            cursor.moveToFirst();

            while (cursor.isAfterLast() == false) {
                // サービスタイプ取得
                int serviceType = (cursor.getInt(3) & 0x00000180) >> 7;

                if (LTChannelData.isSupportedServiceType(serviceType)) {

                    // The slot is channelNr / 100 modulo 20, minus 1. Examples: 300 gives 2, 2100
                    // gives 0, and 2000 gives -1, which the range check drops.
                    int channnelNumber = 0;
                    if ((AppGeneralSetting.getInstance().getAntennaIntensityDebugMode() == 1)
                            && (AppGeneralSetting.getInstance().getSupportTunerType() == 1)) {
                        // In debug mode the slot is channelNr / 100 minus serviceType × 20, minus
                        // 1. Example: 2300 with serviceType 1 gives 23 - 20 - 1 = 2.
                        channnelNumber = (cursor.getInt(1) / 100) - (serviceType * 20) - 1;
                    } else {
                        // チャンネル取得
                        channnelNumber = ((cursor.getInt(1) / 100) % 20) - 1;
                    }

                    // チャンネル番号が範囲内の場合
                    if ((channnelNumber < REMOCON_INDEX_MAX) && (channnelNumber > -1)) {
                        // プリセットチャンネル設定
                        remoconList.get(channnelNumber).setPresetChannelData(cursor, channnelNumber);

                        // プリセットリストに追加
                        LTChannelData channel = new LTChannelData(this);
                        // The same row is copied into the preset list that createChannelList later
                        // matches against the slots.
                        channel.setChannelData(cursor);
                        tempList.add(channel);
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();
        }

        return tempList;
    }

    // スキャン結果からリモコン番組情報リストへ格納
    private void setRemoconChannelList(List<LTRemoconChannelData> remoconList, List<LTChannelData> list) {
        // スキャンタイプ3の場合は格納しない
        if (scanType_ == 3) {
            // Type 3 keeps the preset slots only.
            return;
        }
        // Scanned stations whose slot is in state 2 are gathered here and placed in free slots
        // later.
        List<LTRemoconChannelData> duplicateList = new LinkedList<LTRemoconChannelData>();

        // リモコンボタン番号決定
        for (int listNumber = 0; listNumber < list.size(); listNumber++) {
            LTChannelData channel = list.get(listNumber);

            // リモコンチャンネルナンバー取得
            int remoconNumber = ((channel.getChannelNr() / 100) % 20) - 1;
            // The slot index uses the same rule as presets: channelNr / 100 modulo 20, minus 1.
            // Example: 1500 gives 14; anything outside 0 to REMOCON_INDEX_MAX - 1 is skipped.
            Logger.i("remocon index : " + remoconNumber);
            Logger.i("station name : " + channel.getStationName());
            Logger.i("channelNumnber : " + channel.getChannelNumber());

            // リモコンチャンネルが範囲内の場合
            if ((remoconNumber >= 0) && (remoconNumber < REMOCON_INDEX_MAX)) {

                // The slot's data state decides the step. State 0 takes the channel only for scan
                // types 0, 1 and 2, state 1 is overwritten, and state 2 sends the channel to the
                // duplicate list.
                LTRemoconChannelData remoconChannelData = remoconList.get(remoconNumber);

                switch (remoconChannelData.getDataState()) {

                    // チャンネルデータが無い場合
                    case 0:
                        switch (scanType_) {
                            case 0:
                            case 1:
                            case 2:
                                remoconChannelData.setScanChannelData(channel, remoconNumber);
                                break;

                            default:
                                break;
                        }
                        break;

                    // チャンネルデータがある場合
                    case 1:
                        remoconChannelData.setScanChannelData(channel, remoconNumber);
                        break;

                    // 重複リストに格納
                    case 2:
                        LTRemoconChannelData conflictData = new LTRemoconChannelData(this);
                        // A duplicate has remote index -1 until a free slot is found for it.
                        conflictData.setScanChannelData(channel, -1);
                        duplicateList.add(conflictData);
                        break;

                    default:
                        break;
                }
            }
        }

        try {
            // Duplicates are sorted by numeric channel number, so "3" comes before "12". Any
            // exception, such as a non-numeric number, is logged and the list stays in scan order.
            Collections.sort(duplicateList, new LTRemoconChannelDataComparator());
        } catch (Exception error) {
            Logger.v("e: " + error);
        }

        // 重複リストの処理
        for (int duplicateNumber = 0; duplicateNumber < duplicateList.size(); duplicateNumber++) {
            // A duplicate is placed only if no slot already holds its networkID and channelNumber
            // pair. It goes into the first slot in state 0, and with no free slot it is dropped.
            LTRemoconChannelData data = duplicateList.get(duplicateNumber);

            // ネットワークIDが異なる場合
            if (isDifferentNetworkID(remoconList, data.getNetworkID(), data.getChannelNumber())) {
                // 空きデータがある場合に格納
                for (int i = 0; i < REMOCON_INDEX_MAX; i++) {
                    // The search runs from slot 0, so the lowest free button gets the duplicate.
                    if (remoconList.get(i).getDataState() == 0) {
                        data.setRemoconIndex(i);
                        remoconList.set(i, data);
                        break;
                    }
                }
            }
        }
    }

    /**
     * リモコン番組情報リストを作成
     * 
     * @return 一時リモコン番組情報リスト
     */
    private List<LTRemoconChannelData> createRemoconChannelList() {
        // Builds REMOCON_INDEX_MAX fresh slots. The list position is the slot index that every
        // get(i) elsewhere relies on.
        List<LTRemoconChannelData> list = new LinkedList<LTRemoconChannelData>();

        for (int i = 0; i < REMOCON_INDEX_MAX; i++) {
            list.add(new LTRemoconChannelData(this));
        }
        return list;
    }

    /**
     * チャンネルリスト登録
     * 
     * @param remoconList リモコン局リスト
     * @param list 放送局リスト
     * @param presetList プリセット放送局リスト
     * @param index 地域番号
     * @param prefField 都道府県番号
     * @param listName リスト名
     * @param scanType スキャンタイプ
     */
    private void createChannelList(List<LTRemoconChannelData> remoconList, List<LTChannelData> list, List<LTChannelData> presetList,
            int index, int prefField, String listName, int scanType) {

        // スキャンリストがnullの場合は終了する。
        if (list == null) {
            // With no scan list nothing is saved. That happens before completeScan has run.
            Logger.v("list == null");
            return;
        }

        // リモコン局リスト追加
        int newListIndex = LTStationChannelManager.getInstance().addEmptyStationList(index, prefField, listName, this.getListIndex(), scanType);

        // リモコンチャンネル設定
        for (int remoconIndex = 0; remoconIndex < REMOCON_INDEX_MAX; remoconIndex++) {
            // プリセットチャンネル取得
            LTRemoconChannelData remoconChannelData = remoconList.get(remoconIndex);

            // プリセットチャンネルが存在する場合のみ設定
            if (remoconChannelData.getDataState() != 1) {
                continue;
            }

            // First pass: for each slot in state 1, every preset row with the same networkID and
            // channelNumber is added to that slot of the new list, with its remote index set to
            // the slot.
            int networdID = remoconChannelData.getNetworkID();
            String channelNumber = remoconChannelData.getChannelNumber();

            // プリセットチャンネルリストに対象となるネットワークIDと放送局IDが有る場合
            for (int presetIndex = 0; presetIndex < presetList.size(); presetIndex++) {
                if (networdID == presetList.get(presetIndex).getNetworkID() && channelNumber.equals(presetList.get(presetIndex).getChannelNumber())) {

                    // 対象リスト取得
                    LTStationChannelData stationChannelData = LTStationChannelManager.getInstance().getStationData(newListIndex, remoconIndex);

                    if (stationChannelData != null) {
                        presetList.get(presetIndex).setRemoconIndex(remoconIndex);
                        // 番組リストに追加
                        stationChannelData.addData(presetList.get(presetIndex));
                    }
                }
            }
        }

        // 放送局リストの処理
        for (int remoconIndex = 0; remoconIndex < REMOCON_INDEX_MAX; remoconIndex++) {
            // Second pass over all slots: every scanned row matching the slot's networkID and
            // channelNumber is added to that slot of the new list, with its remote index updated.
            int networdID = remoconList.get(remoconIndex).getNetworkID();
            String channelNumber = remoconList.get(remoconIndex).getChannelNumber();

            for (int listIndex = 0; listIndex < list.size(); listIndex++) {

                if (networdID == list.get(listIndex).getNetworkID() && channelNumber.equals(list.get(listIndex).getChannelNumber())) {

                    LTStationChannelData stationChannelData = LTStationChannelManager.getInstance().getStationData(newListIndex, remoconIndex);

                    if (stationChannelData != null) {
                        // The remote index is written into the shared channel object before it is
                        // added.
                        list.get(listIndex).setRemoconIndex(remoconIndex);
                        stationChannelData.addData(list.get(listIndex));
                    }
                }
            }
        }

        // フルセグBML用パラメータ設定
        setDataForFullSegBML(list, newListIndex);

        // 放送局リスト登録
        LTStationChannelManager.getInstance().saveXmlData();

        // 現在の局欄の更新もしくは局設定を行う
        if (this.getListIndex() == -1 || newListIndex == LTStationChannelManager.getInstance().getCurrentListIndex()) {
            // 現在の放送局番組情報をクリアする
            LTStationChannelManager.getInstance().clearCurrentStationData();
            // 最終チャンネルIDをクリアする
            LTStationChannelManager.getInstance().clearLastChannelId();
            // 現在選択リストインデックスを作成したリストに変更
            LTStationChannelManager.getInstance().setCurrentListIndex(newListIndex);
        }

        // 局データのログ出力
        if (this.getListIndex() != -1) {
            // Log output only for a rebuilt existing list. Before this, a new list, or one that is
            // already current, became the current list with its station data and last channel id
            // cleared. The BML area code message is sent last.
            LTStationChannelManager.getInstance().logStationData(this.getListIndex());
        }

        // TunerServiceにBMLエリアコードを設定
        TunerServiceMessage.sendSetBmlAreaCode(this);
    }

    /**
     * Runs before saveXmlData, so the zip and area codes set here are saved with the new list. -1
     * stands for "no area found", and then nothing is written.
     */
    private void setDataForFullSegBML(List<LTChannelData> list, int listIndex) {
        String zipCodeString = null;
        int areaCode = -1;

        List<LTStationListData> stationListDataList = LTStationChannelManager.getInstance().getList();
        if (stationListDataList == null) {
            return;
        }

        // listIndex is the index addEmptyStationList returned, so this is the list just created.
        LTStationListData stationListData = stationListDataList.get(listIndex);
        if (stationListData == null) {
            return;
        }

        Logger.v("channelListCreationMethod_: " + channelListCreationMethod_);

        // 登録方法
        switch (channelListCreationMethod_) {
            // 地域から登録
            case AREA:
                // Area registration looks up the stored area code from the intent.
                AreaData areaData = new AreaDataUtility().getAreaDataFromAreaCode(areaCode_);
                if (areaData != null) {
                    zipCodeString = areaData.getZipCode();
                    areaCode = areaData.getAreaCode();
                }
                break;
            // 自動スキャンで登録
            case SCAN:
                // Scan registration collects distinct positive service ids, skipping nulls and ids
                // of 0 or less. Example: [1024, 1024, 0] gives {1024}, which is then matched to an
                // area.
                Set<Integer> serviceIdSet = new HashSet<Integer>();
                for (LTChannelData channelData : list) {
                    if (channelData == null) {
                        Logger.v("channelData == null");
                        continue;
                    }
                    int serviceId = channelData.getServiceID();
                    if (serviceId <= 0) {
                        Logger.v("serviceId <= 0");
                        continue;
                    }
                    serviceIdSet.add(serviceId);
                }
                Integer[] serviceIdArray = serviceIdSet.toArray(new Integer[serviceIdSet.size()]);
                areaData = new AreaDataUtility().getAreaDataFromServiceIdList(serviceIdArray);
                if (areaData != null) {
                    zipCodeString = areaData.getZipCode();
                    areaCode = areaData.getAreaCode();
                    break;
                }
                break;
            // 再登録
            case RESCAN:
                // Re-registration reuses the zip and area code passed in the intent as they are.
                zipCodeString = zipCodeString_;
                areaCode = areaCode_;
                break;
            default:
                break;
        }

        // Only a resolved area code writes both values; the zip may still be null.
        if (areaCode != -1) {
            Logger.v("zipCodeString=" + zipCodeString + ", areaCode=" + areaCode);
            stationListData.setZipCodeForFullSegBML(zipCodeString);
            stationListData.setAreaCodeForFullSegBML(areaCode);
        } else {
            Logger.v("areaCode != ChannelListCreationActivity.DEFAULT_AREA_CODE");
        }
    }

    /**
     * 現在のリストインデックスを取得する。
     * 
     * @return リストインデックス
     */
    private int getListIndex() {
        // The key contains spaces and must match the one written in onSaveInstanceState. -1
        // (absent) means a new list.
        return this.getIntent().getIntExtra("intent name list index", -1);
    }

    private Uri getContentProviderUri(String tableName) {
        // Appends the table name straight to the stored base URI with no separator added.
        return Uri.parse(LTSharedPreferences.getInstance().getContentProviderUri(this) + tableName);
    }

    /**
     * A null channel number counts as different, so the duplicate is placed. Otherwise it returns
     * false on the first slot with the same networkID and channelNumber.
     */
    private boolean isDifferentNetworkID(List<LTRemoconChannelData> remoconList, int networdID, String channelNumber) {
        if (channelNumber == null) {
            LoggerRTM.e("ChannelListCreationResultActivity#isDiffelentNetworkID error : channelNumber is null");
            return true;
        }

        for (int i = 0; i < REMOCON_INDEX_MAX; i++) {
            if (remoconList.get(i).getNetworkID() == networdID && remoconList.get(i).getChannelNumber().equals(channelNumber)) {
                return false;
            }
        }
        return true;
    }

    /**
     * リモコン局 並べ替え用Comparator
     */
    private static class LTRemoconChannelDataComparator implements Comparator<LTRemoconChannelData> {
        /**
         * Parses both channel numbers and subtracts them, so the order is ascending by number.
         */
        public int compare(LTRemoconChannelData lhs, LTRemoconChannelData rhs) {
            return Integer.parseInt(lhs.getChannelNumber()) - Integer.parseInt(rhs.getChannelNumber());
        }
    }

    /**
     * スキャン情報をセットする
     */
    private void setScanInfo() {
        // Every extra falls back to -1 (or null for strings), and mScanCatv is true only for type
        // 2. The same keys are written back by onSaveInstanceState.
        Logger.v("in");

        // 引継情報を変数に格納
        // スキャンタイプ受け継ぎ
        scanType_ = this.getIntent().getIntExtra("scantype", -1);
        // 地域番号受け継ぎ
        scanIndexRegion_ = this.getIntent().getIntExtra("scanindexregion", -1);
        // 都道府県番号受け継ぎ
        scanIndexPrefecture_ = this.getIntent().getIntExtra("scanindexprefecture", -1);
        // 地域名受け継ぎ
        scanAreaName_ = this.getIntent().getStringExtra("scanareaname");

        // CATVスキャン判定セット
        mScanCatv = scanType_ == 2;
        // チャンネルリスト登録方法をセットする
        channelListCreationMethod_ = ChannelListCreationMethod.valueOf(this.getIntent().getIntExtra("scan_method",
                ChannelListCreationMethod.NOT_SPECIFIED.getMethod()));
        // 郵便番号を受け継ぎ
        zipCodeString_ = this.getIntent().getStringExtra("scan_zip_code");
        // エリアコードを受け継ぎ
        areaCode_ = this.getIntent().getIntExtra("scan_area_code", -1);

        Logger.v("out");
    }

    /**
     * アクションバーセットアップ
     */
    private void setActionBar() {
        // ホームボタンとタイトルを設定
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        this.getActionBar().setHomeButtonEnabled(true);
        // The title depends on whether a list is rebuilt, the scan type, the CATV flag and the
        // area name.
        actionBarTitle_ = CustomUtility.getChannelScanResultTitle(this, this.getListIndex(), scanType_, mScanCatv, scanAreaName_);
        this.getActionBar().setTitle(actionBarTitle_);
    }

    /**
     * リスト名の設定
     */
    private void setListName() {
        // A new list is named from the area for types 0 and 3, a CATV label for type 2 with tuner
        // type 1, and a no-area label otherwise. A rebuilt list keeps its stored name.
        if (this.getListIndex() == -1) {
            switch (scanType_) {
                // 地域名をリスト名にする
                case 0:
                case 3:
                    listName_ = scanAreaName_;
                    break;
                default:
                    // CATVスキャン
                    if (scanType_ == 2 && AppGeneralSetting.getInstance().getSupportTunerType() == 1) {
                        listName_ = this.getResources().getString(R.string.string_catv_name);
                    } else {
                        listName_ = this.getResources().getString(R.string.string_none_area_name);
                    }
                    break;
            }
        }
        else {
            listName_ = LTStationChannelManager.getInstance().getList().get(this.getListIndex()).getListName();
        }
    }

    /**
     * 都道府県取得
     */
    private String getStringPrefecture(int indexRegion, int indexPrefecture) {
        // Two-level lookup: the outer typed array holds one string-array resource id per region,
        // and the inner array holds the prefecture names. Example: region 1, prefecture 0 gives
        // the first name of the array at index 1. The id is read before recycle, so recycling does
        // not affect the second read.
        Resources res = this.getResources();
        TypedArray prefectureList = res.obtainTypedArray(R.array.array_channel_scan_prefecture);
        int prefectureResId = prefectureList.getResourceId(indexRegion, 0);
        prefectureList.recycle();
        return this.getResources().getStringArray(prefectureResId)[indexPrefecture];
    }

    /**
     * バックボタンタッチ時の処理
     */
    private void doBackProcess() {
        // Ignored while the back key is disabled during a scan. A found result asks for
        // confirmation through ScanDeleteDialog; any other state leaves at once.
        Logger.v("scanResultState_=" + scanResultState_);
        // バックキーが無効の場合は処理しない
        if (mIsDisableBackKey) {
            Logger.v("mIsDisableBackKey=" + mIsDisableBackKey);
            return;
        }

        // スキャン結果がある場合は確認ダイアログを表示する
        if (scanResultState_ == ScanState.FOUND) {

            // ダイアログが既に表示中の場合
            if (mIsShowingScanDeleteDialog) {
                // The flag blocks a second dialog from quick repeated presses before onDismiss
                // resets it.
                Logger.v("ScanDeleteDialog is showing.");
                return;
            }

            // The flag is set before show so that a press arriving before the dialog appears is
            // also blocked.
            mIsShowingScanDeleteDialog = true;
            new ScanDeleteDialog().show(getFragmentManager(), ScanDeleteDialog.class.getSimpleName());

        } else {

            // 本画面が既にfinishメソッドの処理を行っている場合は画面遷移しないで終了する
            if (isFinishing()) {
                // No navigation once finishing. Otherwise the target matches ScanDeleteDialog:
                // creation screen for a new list, edit screen otherwise.
                Logger.d("Because this activity calls finish method already, it does not call startActivity method.");
                return;
            }

            if (this.getListIndex() == -1) {
                startActivity(new Intent(ChannelListCreationResultActivity.this, ChannelListCreationActivity.class));
            } else {
                // リスト設定画面へ
                Intent intentSetting = new Intent(ChannelListCreationResultActivity.this, ChannelSettingChannelEditActivity.class);
                intentSetting.putExtra("intent_name_activity", this.getLocalClassName());
                startActivity(intentSetting);
            }

            // スキャンキャンセル
            cancelScan();
            // 終了
            finish();
        }
    }

    /**
     * リスト項目の活性/不活性設定
     * 
     * @param enabled 活性種別
     */
    private void setListEnabled(boolean enabled) {
        // Safe to call before completeScan, since the list view may not exist yet.
        if (mListView != null) {
            mListView.setEnabled(enabled);
        }
    }

    /**
     * 一時リモコン番組情報を削除する
     * 
     * @param position 番組ポジション
     */
    private void deleteRemoconChannelData(int position) {
        // The slot object is cleared, not removed, so slot positions and list size stay fixed.
        tempRemoconChannelList_.get(position).clear(); // 一時リスト初期化
    }

    /**
     * SoftCASの通知を要求する
     */
    private void clearSoftCas() {
        // スキャン前に初めて起動していた場合
        if (LTSharedPreferences.getInstance().getInitSoftCas(this) == true) {
            // リスナー送信
            TunerServiceMessage.sendClearSoftCasInfo(this, 0);
            // 初回起動フラグを解除
            LTSharedPreferences.getInstance().setInitSoftCas(this, false);
        }
    }

    // 設定完了メニューの有効／無効
    private void setEnableSaveMenu(boolean isEnable) {
        // Takes effect only at the next onCreateOptionsMenu, so callers follow it with
        // invalidateOptionsMenu.
        isEnableMenuItemSave_ = isEnable;
    }

    // 設定完了メニューの表示／非表示
    private void setVisibleSaveMenu(boolean isVisible) {
        // Applied to the save item when the menu is rebuilt.
        isVisibleMenuItemSave_ = isVisible;
    }

    // 選択削除メニューの表示／非表示
    private void setVisibleSelectionDeleteMenu(boolean isVisible) {
        // Applied to the selection-delete item when the menu is rebuilt.
        isVisibleMenuItemSelectionDelete_ = isVisible;
    }

}
