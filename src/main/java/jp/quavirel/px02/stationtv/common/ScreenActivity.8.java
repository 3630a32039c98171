package jp.quavirel.px02.stationtv.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import java.util.List;
import jp.co.quavirel.px02.AirTunerService.Message.ProgramInfo;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.dialogs.BasePauseFinishDialogFragment;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.Tuple;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.LTScreenControllerKeyView;
import jp.quavirel.px02.stationtv.localtuner.full.LTChannelData;
import jp.quavirel.px02.stationtv.localtuner.full.LTDialogUtility;
import jp.quavirel.px02.stationtv.localtuner.full.LTScreenActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTSplitChannelListView;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationChannelData;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationChannelManager;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

/**
 * Suppresses lint's API level warnings for the whole class.
 */
@SuppressLint("NewApi")
public class ScreenActivity extends BaseActivity
        implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, View.OnSystemUiVisibilityChangeListener,
        DirectVideoView.DirectVideoViewInterface, HandleManager, ChangeScreenListener {
    /**
     * UI上に表示する Viewを集めたもの.
     */
    public LinearLayout baseLayout_;

    /**
     * チャンネルサーチ開始を待つタイマー.
     */
    private CountDownTimer mStartChannelSearchTimer = null;

    /**
     * チャンネルサーチを開始するために、Retryする回数.
     */
    private int mChannelSearchRetryCount = 0;

    /**
     * チャンネルサーチを開始できるまで 200ms間隔で Retry する.
     */
    protected void waitStartChannelSearch() {

        if (mStartChannelSearchTimer != null) {
            mStartChannelSearchTimer.cancel();
            mStartChannelSearchTimer = null;
        }
        mChannelSearchRetryCount = 0;

        // Only one wait may run at a time: any pending timer is cancelled and the retry count
        // reset, so a second call restarts the sequence from zero.
        mStartChannelSearchTimer = new CountDownTimer(200, 200) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                mChannelSearchRetryCount++;

                // チャンネルサーチの開始を試みる.
                if (tryStartChannelSearch()) {
                    // Clearing the reference lets a later waitStartChannelSearch() skip cancelling
                    // a timer that has already finished.
                    mStartChannelSearchTimer = null;
                    return;
                }

                // The count is raised before this test, so attempts 1 to 5 retry and the 6th
                // failure falls through. That is at most 6 attempts, roughly 6 × 200 ms = 1.2 s,
                // before giving up.
                if (mChannelSearchRetryCount <= 5) {
                    Logger.d("can't start channel search. retryCount = " + mChannelSearchRetryCount);
                    // The same timer object is restarted, so each retry fires one more 200 ms
                    // interval later.
                    mStartChannelSearchTimer.start();
                } else {
                    // リトライ上限を超えたのでチャンネルサーチを開始する.
                    startChannelSearch(0);
                    Logger.w("timeout waiting for start channel search.");
                    mStartChannelSearchTimer = null;
                }
            }
        };
        mStartChannelSearchTimer.start();
    }

    /**
     * チャンネルサーチの開始を試みる.
     *
     * @return 開始した、または録画中で開始しない場合は true. まだ開始できない場合は false.
     */
    protected boolean tryStartChannelSearch() {
        // 録画中はエラー表示.
        if (State.isRecording()) {
            // Returning true here also ends the retry loop in waitStartChannelSearch, so the toast
            // is shown once rather than on every 200 ms tick.
            Toaster.showShort(this, R.string.toast_error_keep_recording_cannot_use);
            return true;
        }

        if (!State.canChannelSearch()) {
            // まだサーチを開始できない.
            return false;
        } else {
            // チャンネルサーチ開始.
            startChannelSearch(0);
            return true;
        }
    }

    /**
     * チャンネルサーチ開始、ポップアップ表示要求.
     *
     * @param type 画面コントローラに渡すサーチ種別
     */
    private void startChannelSearch(int type) {
        // Does nothing when the layout or the screen controller view is not present; the caller is
        // not told.
        if (baseLayout_ != null) {
            LTScreenControllerKeyView screenController =
                    (LTScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller);
            if (screenController != null) {
                screenController.startChannelSearch(type);
            }
        }
    }

    public int getRootLayoutId() {
        return R.layout.activity_screen;
    }

    public int getOptionMenuLayoutId() {
        return R.menu.menu_screen;
    }

    protected int getLandscapeTheme() {
        return R.style.AppTvThemeLand;
    }

    /**
     * 録画状態でも Activity終了できるか判定.
     * @return     true（デフォルト動作）
     *             false 録画状態ならAppを終了させない
     */
    protected boolean isRecordingStoppable() {
        // Subclasses return false to keep the app from finishing while a recording is running.
        return true;
    }

    /* --------------------------------------------------------------------------------------------
     * アプリ終了処理
     * --------------------------------------------------------------------------------------------*/

    /**
     * 各サブクラスごとの onBackPressed処理が発生した場合はtrue.
     *
     * @return 各サブクラスごとの onBackPressed処理が発生した場合はtrue.
     */
    protected boolean dispatchBackKeyPressed() {
        // Subclasses return true when they handled the back key themselves.
        return false;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning true marks every popup menu item as handled, even though nothing is done here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks every option item as handled, so it is not passed on to other
        // handlers.
        return true;
    }

    @Override
    public void onClick(View v) {
    }

    public void updateActionBarCustomView(ProgramInfo info) {
    }

    protected void setSurfaceNullToTunerService() {
    }

    /* --------------------------------------------------------------------------------------------
     * Record stop dialog
     * --------------------------------------------------------------------------------------------*/
    public static final class AppRecordStopDialog extends BasePauseFinishDialogFragment implements DialogInterface.OnClickListener {

        /**
         * ダイアログを生成する.
         *
         * @param savedInstanceState この引数に値はセットされていないものとみなす
         * @return 生成されたダイアログ
         */
        @Override
        public Dialog createDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setTitle(R.string.dlg_title_rec_app_close)
                    .setNegativeButton(R.string.label_general_cancel, this)
                    .setPositiveButton(R.string.label_general_ok, this)
                    .setMessage(R.string.label_confirm_rec_app_close)
                    .create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Activity activity = getActivity();
            if (!(activity instanceof LTScreenActivity)) {
                Logger.e("Casting activity is failed");
                return;
            }

            final LTScreenActivity screenActivity = (LTScreenActivity) activity;
            switch (which) {
                case Dialog.BUTTON_POSITIVE:
                    // YESだったらTunerAppを終了する
                    screenActivity.finishAppAfterStopRecord_ = true;
                    if (screenActivity.baseLayout_ != null) {
                        LTScreenControllerKeyView screenController = (LTScreenControllerKeyView) screenActivity.baseLayout_
                                .findViewById(R.id.screen_controller);
                        screenController.readyStopRecord();
                    }
                    // The activity's reference to this dialog is cleared in both button branches
                    // before dismissing.
                    screenActivity.mAppRecordStopDialog_ = null;
                    dismiss();
                    break;

                case Dialog.BUTTON_NEGATIVE:
                    // NOならば録画中のまま何もしない
                    screenActivity.mAppRecordStopDialog_ = null;
                    dismiss();
                    break;
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            Activity activity = getActivity();
            if (!(activity instanceof LTScreenActivity)) {
                Logger.e("Casting activity is failed");
                return;
            }

            // 録画停止のダイアログを表示していた状態を解除する。
            // ただしここの処理は、回転などで ダイアログが破棄されたときも通過することに注意。
            final LTScreenActivity screenActivity = (LTScreenActivity) activity;
            // This is the only place shown that resets the shown flag, so it runs for every
            // dismissal, not just button presses.
            screenActivity.isRecStopDlgShown_ = false;

        }

        @Override
        public void onCancel(DialogInterface dialog) {
            Activity activity = getActivity();
            if (!(activity instanceof LTScreenActivity)) {
                Logger.e("Casting activity is failed");
                return;
            }
            final LTScreenActivity screenActivity = (LTScreenActivity) activity;
            // The base class handles the cancel first; then the activity's reference is dropped,
            // as in the button handler.
            super.onCancel(dialog);
            screenActivity.mAppRecordStopDialog_ = null;
            dismiss();
        }
    }

    /* --------------------------------------------------------------------------------------------
     * ChannelList
     * --------------------------------------------------------------------------------------------*/

    public static final class ChannelListDialog extends BasePauseFinishDialogFragment {

        /**
         * Kept so updateChannelList() can refresh the list later; it stays null until
         * createDialog() has run.
         */
        private LTSplitChannelListView slidChannelListViewLayout;

        @Override
        public Dialog createDialog(Bundle savedInstanceState) {

            LayoutInflater inflater = LayoutInflater.from(getActivity());

            // チャンネルリストのダイアログ中央のチャンネルリスト部分
            slidChannelListViewLayout =
                    (LTSplitChannelListView) inflater.inflate(R.layout.dialog_channel_list,
                            null);
            slidChannelListViewLayout.create(this);


            // The title view is inflated in both styles but is only added in the non-1 style.
            LinearLayout channelListTitleLayout = (LinearLayout) inflater.inflate(
                    R.layout.view_screen_panel_channel_list_title_lt, null);

            LinearLayout vLayout = new LinearLayout(getActivity());

            vLayout.setOrientation(LinearLayout.VERTICAL);

            Dialog dialog;
            // Style 1 uses the standard AlertDialog title. Other styles put the custom title view
            // above the list and use a transparent dialog style.
            if (App.getAppStyle() == 1) {
                vLayout.addView(slidChannelListViewLayout);
                dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.title_channel_list)
                        .setView(vLayout)
                        .create();
            } else {
                vLayout.addView(channelListTitleLayout);
                vLayout.addView(slidChannelListViewLayout);

                dialog = new AlertDialog.Builder(getActivity(), R.style.TransparentDialogStyle)
                        .setView(vLayout)
                        .create();
            }

            return dialog;
        }


        public void updateChannelList() {
            // This is a no-op before createDialog() has built the list view. The segment switch is
            // applied before the contents are updated.
            if (slidChannelListViewLayout != null) {
                slidChannelListViewLayout.switchSeg();
                slidChannelListViewLayout.update();
            }
        }
    }

    public static final class CasRmpFullMessageDialog extends BasePauseFinishDialogFragment implements
            DialogInterface.OnClickListener {

        /**
         * ダイアログを生成.
         *
         * @param savedInstanceState ダイアログ生成時の状態
         * @return 生成されたダイアログ
         */
        @Override
        public Dialog createDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dlg_title_check)
                    .setPositiveButton(R.string.label_general_ok, this)
                    .setMessage(R.string.label_cas_rmp_full_message)
                    .create();
        }


        public void onClick(DialogInterface dialog, int which) {
            dismiss();
        }
    }

    /**
     * サービス選択ダイアログ
     */
    public static final class SelectServiceDialog extends BasePauseFinishDialogFragment implements AdapterView.OnItemClickListener {

        /**
         * インデックス一覧
         */
        private int[] list_ = new int[24];

        /**
         * サービス数取得.
         * @return サービス数
         */
        public int getCount() {

            // サービス数
            int count = 0;

            LTStationChannelData stationData = LTStationChannelManager.getInstance().getCurrentStationData();

            // A missing station gives a count of 0, not an error.
            if (stationData == null) {
                Logger.v("stationData == null");
                return count;
            }

            // セグメント表示中に合わせて、サービスチャンネルのインデックスを登録
            if (State.getSegmentState() == 1) {
                // セグメント表示中はインデックス 24～26 が対象
                for (int i = 24; i < 27; i++) {
                    LTChannelData channelData = stationData.getData(i);

                    // 利用可能なサービスチャンネルの場合のみ登録
                    if (channelData != null && !channelData.isRinjiService()) {
                        count++;
                    }
                }
            } else {
                // セグメント表示でない状況下では、インデックス 0～23 のチャンネルを
                // 登録
                for (int i = 0; i < 24; i++) {
                    LTChannelData channelData = stationData.getData(i);

                    // 利用可能なサービスチャンネルの場合のみ登録
                    if (channelData != null && !channelData.isRinjiService()) {
                        count++;
                    }
                }
            }
            Logger.v("count: " +  count);
            return count;
        }

        @Override
        public Dialog createDialog(Bundle savedInstanceState) {
            ListView listView = new ListView(getActivity());

            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(createAdapter());
            listView.setOnItemClickListener(this);

            // Must run after setAdapter(), because it walks the adapter's rows and reads list_,
            // which createAdapter() fills.
            setChecked(listView);

            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.label_channel_setting_select_service)
                    .setView(listView)
                    .create();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 録画中はエラー表示
            if (State.isRecording()) {
                Toaster.showShort(getActivity(), R.string.toast_error_keep_recording_cannot_use);
                dismiss();
                return;
            }

            Activity activity = getActivity();
            if (!(activity instanceof LTScreenActivity)) {
                Logger.e("Casting activity is failed");
                return;
            }

            // インデックスリストを参照して、選択されたインデックスをチューナーサービスに送信
            ((LTScreenActivity)activity).selectService(list_[position], false);
            dismiss();
        }

        private ArrayAdapter<String> createAdapter() {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                    R.layout.adapter_select_service);

            LTStationChannelData stationData = LTStationChannelManager.getInstance().getCurrentStationData();

            if (stationData == null) {
                Logger.w("stationData is null.");
                return adapter;
            }

            // セグメント表示中か確認し、セグメントチャンネルをリスト表示する
            if (State.getSegmentState() == 1) {
                // i counts only the rows added and j walks station indices 24 to 26. The label
                // number is j - 23, so the three segment services show as (1) to (3).
                for (int i = 0, j = 24; j < 27; j++) {
                    LTChannelData channelData = stationData.getData(j);

                    if (channelData != null && !channelData.isRinjiService()) {
                        // 画面上のリストに、チャンネル名とリモコンのボタン番号を表示
                        adapter.add(channelData.getStationName()
                                + "("
                                + (j - 23)
                                + ")");
                        // リストにセグメント表示中ののチャンネルのインデックスを登録
                        list_[i] = j;
                        i++;
                    }
                }
            } else {
                // Station indices 0 to 23 are labelled j + 1, so index 0 shows as (1) and index 23
                // as (24), even when earlier indices were skipped.
                for (int i = 0, j = 0; j < 24; j++) {
                    LTChannelData channelData = stationData.getData(j);

                    if (channelData != null && !channelData.isRinjiService()) {
                        // 画面上のリストに、チャンネル名とリモコンのボタン番号を表示
                        adapter.add(channelData.getStationName() + "(" + (j + 1) + ")");
                        // リストにチャンネルのインデックスを登録
                        list_[i] = j;
                        i++;
                    }
                }
            }

            return adapter;
        }

        /**
         * リスト内で、表示されているチャンネルまたはサービスを検索し、
         * 見つかればそのサービスまたはチャンネルをチェック状態にする。
         *
         * @param listView ListView
         */
        private void setChecked(ListView listView) {
            // Nothing is checked when there is no current channel, no station data or no match.
            // Only the first row whose channel ID matches is checked and scrolled to.
            LTChannelData tmpData = LTStationChannelManager.getInstance().getCurrentChannelData();

            if (tmpData == null) {
                Logger.w("currentChannelData is null.");
                return;
            }

            String channelId = tmpData.getChannelId();
            LTStationChannelData stationData = LTStationChannelManager.getInstance().getCurrentStationData();

            if (stationData == null) {
                Logger.w("stationData is null.");
                return;
            }

            if (State.getSegmentState() == 1) {
                // セグメント表示中はサービスリスト内のチャンネルIDを検索
                for (int i = 0; i < listView.getCount(); i++) {
                    LTChannelData channelData = stationData.getData(list_[i]);
                    if (channelData != null && channelData.getChannelId().equals(channelId)) {
                        listView.setItemChecked(i, true);
                        listView.setSelection(i);
                        return;
                    }
                }
            } else {
                // セグメント表示中でなければ現在のリスト内のチャンネルIDを検索
                for (int i = 0; i < listView.getCount(); i++) {
                    LTChannelData channelData = stationData.getData(list_[i]);
                    if (channelData != null && channelData.getChannelId().equals(channelId)) {
                        listView.setItemChecked(i, true);
                        listView.setSelection(i);
                        return;
                    }
                }
            }
        }
    }

    /**
     * 3桁数字選局ダイアログ.
      */
    public static final class ThreeNumberChDialog extends BasePauseFinishDialogFragment
            implements DialogInterface.OnClickListener, DialogInterface.OnShowListener {
        private EditText mEditText = null;

        /**
         * ダイアログを生成.
         *
         * @param savedInstanceState ダイアログ生成時の状態
         * @return 生成されたダイアログ
         */
        @Override
        public Dialog createDialog(Bundle savedInstanceState) {
            int maxLength = 3;

            // Input is limited to digits and at most 3 characters; the OK handler further requires
            // exactly 3.
            InputFilter[] filterArray = new InputFilter[1];

            filterArray[0] = new InputFilter.LengthFilter(maxLength);

            mEditText = new EditText(getActivity());
            mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            mEditText.setFilters(filterArray);

            // padding
            FrameLayout frameLayout = new FrameLayout(getActivity());
            // setPadding takes pixels, so this gap is 50 px on every side regardless of screen
            // density.
            frameLayout.setPadding(50, 50, 50, 50);
            frameLayout.addView(mEditText);

            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.label_channel_setting_tune_number)
                    .setView(frameLayout)
                    .setNegativeButton(R.string.label_general_cancel, this)
                    .setPositiveButton(R.string.label_select_ch, this)
                    .create();

            Window window = dialog.getWindow();
            // The window asks for the keyboard, and onShow also requests it for the edit field
            // once the dialog is visible.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Activity activity = getActivity();
                    if (!(activity instanceof LTScreenActivity)) {
                        Logger.e("Casting activity is failed");
                        return;
                    }

                    // input_method will show up
                    LTScreenActivity screenActivity = (LTScreenActivity) activity;
                    InputMethodManager imm = (InputMethodManager) screenActivity
                            .getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                    // The request goes to mEditText, which is the field created in this method.
                    imm.showSoftInput(mEditText, 0);
                }
            });

            return dialog;
        }


        @Override
        public void onClick(DialogInterface dialog, int which) {
            Activity activity = getActivity();

            if (!(activity instanceof LTScreenActivity)) {
                Logger.e("Casting activity is failed");
                return;
            }

            final LTScreenActivity screenActivity = (LTScreenActivity) activity;
            switch (which) {
                    case Dialog.BUTTON_POSITIVE:

                        // 録画中はエラー表示
                        if (State.isRecording()) {
                            Toaster.showShort(getActivity(), R.string.toast_error_keep_recording_cannot_use);
                            dismiss();
                            return;
                        }

                        // Exactly three characters are required, so "012" is accepted and parses
                        // to 12, while "12" is rejected with the same error toast.
                        if (mEditText != null && mEditText.length() == 3) {
                            String str              = mEditText.getText().toString();
                            int threeDigitalNumber  = -1;
                            try {
                                threeDigitalNumber = Integer.parseInt(str);
                            } catch (Exception e) {
                                LoggerRTM.e("e = " + e);
                                Toaster.showLong(getApplicationContext(), R.string.error_live_arib_e204);
                                // On a parse or range error this leaves the switch without calling
                                // dismiss().
                                break;
                            }
                            Logger.d("threeDigitalNumber = " + threeDigitalNumber);

                            // Accepted numbers are 000 to 599.
                            if (threeDigitalNumber >= 600) {
                                // 600以上の番号は一旦エラーとする
                                Logger.d("selectChannel(threeDigitalNumber) threeDigitalNumber >= 600");
                                Toaster.showLong(getApplicationContext(), R.string.error_live_arib_e204);
                                break;
                            }

                            // 入力された番号に該当するチャンネルデータを取得する
                            final List<LTChannelData[]> channelDataList = LTStationChannelManager.getInstance().getChannelDataByChannelNr(threeDigitalNumber);

                            // The manager returns one array per matching station; an empty result
                            // means no station owns the number.
                            if (channelDataList.isEmpty()) {
                                // 局がみつからない。
                                // Toastでエラーメッセージを表示する。
                                Logger.d("selectChannel(threeDigitalNumber) no channel");
                                Toaster.showLong(getApplicationContext(), R.string.error_live_arib_e204);
                            } else if (channelDataList.size() == 1) {
                                // 1件みつかったので、それを選局する

                                String channelId = channelDataList.get(0)[0].getChannelId();

                                // セグメント表示が有効か
                                if (State.getSegmentState() == 1) {
                                    // セグメント表示中はフルセグ表示の操作ができない旨を表示
                                    Toaster.showShort(getActivity(), R.string.toast_error_not_use_fullseg_function);
                                    // This returns rather than breaks, so dismiss() at the end is
                                    // not reached in segment mode.
                                    return;
                                }

                                if (channelId != null) {
                                    Logger.d("selectChannel(threeDigitalNumber) channelId = " + channelId);
                                    // 放送局種別を変え、かつ新しいチャンネルデータを取得し、選局。
                                    if (!LTStationChannelManager.getInstance().isAppropriateCurrentStationData(channelId)) {
                                        // 現在のチャンネルリストに含まれる場合
                                        LTStationChannelData stationData = LTStationChannelManager.getInstance().getCurrentStationData();
                                        if (stationData != null) {
                                            int index = stationData.getIndexByChannelId(channelId);
                                            // 選択したチャンネルの切り替えを要求
                                            screenActivity.selectService(index, true);
                                        }
                                    } else {
                                        // 現在のチャンネルリストに含まれない場合
                                        // 該当するチャンネルリストをセットする
                                        LTStationChannelManager.getInstance().clearCurrentStationData();
                                        // The new station data is set before getSubChannelId() is
                                        // read for selectChannel; keep this order.
                                        LTStationChannelManager.getInstance().setCurrentStationData(channelId,
                                                State.getSegmentState());

                                        // 選局（主になるのはサブチャンネル）
                                        screenActivity.selectChannel(channelId, LTStationChannelManager.getInstance().getSubChannelId());
                                    }
                                }

                            } else {
                                // 複数件みつかっている。
                                // => ユーザーにどちらを選局すべきか問わなければならないので、局選択ダイアログを表示

                                Logger.i("three digital number list size : " + channelDataList.size());

                                // Several stations share the number, so the choice is deferred to
                                // a station selection dialog built from their full-seg channel
                                // data.
                                final List<LTChannelData> channelDataSubChannelList = LTStationChannelManager.getInstance().
                                        getFullsegChannelDataByChannelData(channelDataList);

                                LTDialogUtility.showSelectStation(screenActivity,
                                        2,
                                        LTStationChannelManager.getInstance().getCurrentChannelData().getServiceID(),
                                        LTStationChannelManager.getInstance().getCurrentChannelData().getChannelNumber(),
                                        new IDelegate.IAction2<LTChannelData, Integer>() {
                                            /**
                                             * 選択された局を選局する.
                                             *
                                             * @param value 選択されたチャンネルデータ
                                             * @param type  Object 2
                                             */
                                            @Override
                                            public void invoke(LTChannelData value, Integer type) {
                                                // This runs later, when the user picks a station, so
                                                // recording and segment state are checked again here
                                                // rather than relying on the checks made before the
                                                // dialog opened.
                                                if (value == null) {
                                                    Logger.v("value == null");
                                                    return;
                                                }
                                                final String channelId = value.getChannelId();
                                                if (StringUtility.isNullOrWhiteSpace(channelId)) {
                                                    Logger.v("isNullOrWhiteSpace(channelId) channelId=" + channelId);
                                                    return;
                                                }

                                                // 録画中はエラー表示
                                                if (State.isRecording()) {
                                                    Toaster.showShort(screenActivity.getApplicationContext(),
                                                            R.string.toast_error_keep_recording_cannot_use);
                                                    return;
                                                }

                                                // セグメント表示中はフルセグ表示の操作ができない旨を表示
                                                if (State.getSegmentState() == 1) {
                                                    Toaster.showShort(screenActivity.getApplicationContext(),
                                                            R.string.toast_error_not_use_fullseg_function);
                                                    return;
                                                }
                                                // 放送局種別を変え、かつ新しいチャンネルデータを取得し、選局。
                                                if (!LTStationChannelManager.getInstance().isAppropriateCurrentStationData(channelId)) {
                                                    // 現在のチャンネルリストに含まれる場合
                                                    final LTStationChannelData stationData = LTStationChannelManager.getInstance().getCurrentStationData();
                                                    if (stationData != null) {
                                                        final int index = stationData.getIndexByChannelId(channelId);
                                                        // 選択したチャンネルの切り替えを要求
                                                        screenActivity.selectService(index, true);
                                                    }
                                                } else {
                                                    // 現在のチャンネルリストに含まれない場合
                                                    // 該当するチャンネルリストをセットする
                                                    LTStationChannelManager.getInstance().clearCurrentStationData();
                                                    // Passes 0 as the segment state, unlike the
                                                    // single-match path, which passes
                                                    // State.getSegmentState().
                                                    LTStationChannelManager.getInstance().setCurrentStationData(channelId,
                                                            0);

                                                    // 選局（主になるのはサブチャンネル）
                                                    screenActivity.selectChannel(channelId, LTStationChannelManager.getInstance().getSubChannelId());
                                                }
                                            }
                                        },
                                        // キャンセル
                                        null,
                                        // 入力された番号を所持する局リスト
                                        channelDataSubChannelList
                                );
                            }

                            // Reached after both the single match and the multiple match; the
                            // station dialog is shown before this dismiss, without waiting for the
                            // user's choice.
                            dismiss();
                        } else {
                            Logger.d("this.mEditText == null || this.mEditText.length() != 3");
                            // Covers both a missing field and input shorter than three digits.
                            Toaster.showLong(getApplicationContext(), R.string.error_live_arib_e204);
                        }
                        break;
                    case Dialog.BUTTON_NEGATIVE:
                        dismiss();
                        break;
                }

        }

        /**
         * The listener actually registered in createDialog is the anonymous one, so this method is
         * not called for that dialog.
         */
        @Override
        public void onShow(DialogInterface dialog) {

        }
    }

    public static final class AreaSwitchDialog extends BasePauseFinishDialogFragment implements AdapterView.OnItemClickListener {

        /**
         * Each entry pairs a list index (A) with its display name (B); rows follow this list's
         * order, and a click is translated back through A.
         */
        private List<Tuple.Duo<Integer, String>> areaList_ = null;

        @Override
        public Dialog createDialog(Bundle savedInstanceState) {
            // エリア名リスト
            areaList_ = LTStationChannelManager.getInstance().getListNameListWithIndex();

            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                    R.layout.adapter_checkedtextview_singleline);

            for (int i = 0; i < areaList_.size(); i++) {
                adapter.add(areaList_.get(i).getB());
            }

            ListView listView = new ListView(getActivity());
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

            int currentIndex = LTStationChannelManager.getInstance().getCurrentListIndex();
            // The current list index is used directly as the row position to check and scroll to.
            listView.setItemChecked(currentIndex, true);
            listView.setSelection(currentIndex);

            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.label_channel_setting_area_change)
                    .setView(listView)
                    .create();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Returns early when the list was never built or is empty, so get(position) is never
            // reached with no data.
            if (areaList_ == null || areaList_.isEmpty()) {
                dismiss();
                return;
            }

            int index = areaList_.get(position).getA();

            // 同一エリア選択時はなにもしない
            if (index == LTStationChannelManager.getInstance().getCurrentListIndex()) {
                dismiss();
                return;
            }

            // 録画中はエラー表示
            if (State.isRecording()) {
                Toaster.showShort(getActivity(), R.string.toast_error_keep_recording_cannot_use);
                dismiss();
                return;
            }

            // エリア変更
            LTStationChannelData tmpData = LTStationChannelManager.getInstance().getCurrentStationData();

            if (tmpData != null) {
                // The old station is marked as no longer current before the list index changes.
                tmpData.setCurrent(false);
            }

            LTStationChannelManager.getInstance().setCurrentListIndex(index);
            // The new index is stored and then saved, so the chosen area is kept as the current
            // one.
            LTStationChannelManager.getInstance().saveCurrentListIndex();

            // 放送局切り替え指示
            LTStationChannelManager.getInstance().setCurrentStationData(
                    LTStationChannelManager.getInstance().getStationData(index,
                            -1), LTStationChannelManager.getInstance().getSeg1Index());

            Activity activity = getActivity();
            if (!(activity instanceof LTScreenActivity)) {
                Logger.e("Casting activity is failed");
                return;
            }
            LTScreenActivity screenActivity = (LTScreenActivity) activity;

            // The tuner side receives the new channel ID list before the BML area code, and both
            // are sent after the manager has switched area.
            screenActivity.sendSetChannelList(LTStationChannelManager.getInstance().getCurrentChannelIdList());
            // setBmlAreaCode を呼ぶ
            TunerServiceMessage.sendSetBmlAreaCode(getActivity());
            LTScreenControllerKeyView screenController = null;
            if (screenActivity.baseLayout_ != null) {
                screenController = (LTScreenControllerKeyView) screenActivity.baseLayout_.findViewById(R.id.screen_controller);
                if (screenController != null) {
                    screenController.hide();
                }
            }
            String currentAreaName = LTStationChannelManager.getInstance().getCurrentListName();
            // The confirmation toast is skipped when the new area has no name.
            if (currentAreaName != null) {
                Toaster.showShort(getActivity(), R.string.toast_info_area_changed, currentAreaName);
            }
            dismiss();
        }
    }
}
