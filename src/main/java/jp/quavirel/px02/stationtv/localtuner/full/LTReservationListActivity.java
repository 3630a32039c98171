/*
 * Shows either stored reservations or reservation results in one list, switched by an action-bar
 * drop-down, and lets the user enter a multi-select mode to edit or delete rows. Edit and delete
 * first ask the tuner service for the recording reservation's ID; the reply reaches handleMessage,
 * which runs the pending action kept in the static mPostEvent unless a checked row is that
 * recording. When event-tracking reservations are enabled, it also drives ReservationRegister
 * through registering a reservation requested by the intent, covering the screen with a curtain
 * until a ReservationRegisterInterface callback ends the flow through saveEnd. Page index,
 * selection, dialog flag and the pending entity go into the instance-state Bundle and are read
 * back by onCreate, setLastSelectedNavigationItem and restoreSelection.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.Message.ReservationInfo;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.ClassResolver;
import jp.quavirel.px02.stationtv.common.CustomMultiChoiceModeUtility;
import jp.quavirel.px02.stationtv.common.HandleManager;
import jp.quavirel.px02.stationtv.common.TransListActivity;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.common.dialogs.ReservationSelectDialog;
import jp.quavirel.px02.stationtv.common.events.ActivityFinishEvent;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.common.events.EventBase;
import jp.quavirel.px02.stationtv.common.events.MessageReceivedOnScreenEvent;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.Utility;
import jp.quavirel.px02.stationtv.commonLib.android.AndroidUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.views.dialogs.AlertDialogFragment;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.LTDialogMemoryInfo;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.LTReservationDataAccess;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.LTReservationResultDataAccess;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.ILTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationResultEntity;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentFactory;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationRegister;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.TunerManager;

/**
 * 予約リスト画面のアクティビティです。
 */
public final class LTReservationListActivity extends TransListActivity implements HandleManager, ReservationRegister.ReservationRegisterInterface {

	/**
	 * Keys for the instance-state Bundle. Selection data is written only while the list is in
	 * multi-choice modal mode, so restoreSelection finds its defaults (false, null) in any other
	 * case.
	 */
	private static final String NAVIGATION_ITEM_INDEX_KEY = "navigation_item_index"; //$NON-NLS-1$
	private static final String LIST_COUNT_KEY = "list_count"; //$NON-NLS-1$
	private static final String LIST_SELECT_ID_KEY = "list_select_id"; //$NON-NLS-1$
	private static final String RESTART_ACTION_MODE_FROM_OPTIONS_ITEM_SELECTED = "restart_action_mode_from_options_item_selected"; //$NON-NLS-1$
	private static final String ZERO_ACTION_BAR = "zero_action"; //$NON-NLS-1$
	private static final String ACTON_BAR_LABEL_CHANGE_FLG = "action_bar_label_changed_flg"; //$NON-NLS-1$
	/**
	 * The key string and the constant name differ. The value stored is the orientation recorded in
	 * onCreate, and it is written only while action mode is active.
	 */
	private static final String ORIENTATION_ON_CREATE = "orientation_on_destroy_action_mode"; //$NON-NLS-1$
    private static final String	STATION_NAME_KEY = "station_name_key"; //$NON-NLS-1$
    private static final String SHOW_RESERVATION_SEL_DIALOG_KEY = "show_reservation_sel_dialog"; //$NON-NLS-1$

	/**
	 * Replaced by a fresh adapter on every updateList call and null until the first one, which is
	 * why the action-mode callbacks check it for null first.
	 */
	private LTReservationAdapter adapter;
	/**
	 * 画面下部の状態表示 TextView
	 */
	private TextView mStatusText;

	/**
	 * ナビゲーション用アダプタ
	 */
	private ReservationSpinnerAdapter mNavigationAdapter = null;
	/**
	 * 選択モードのリスナ
	 */
	private CustomMultiChoiceModeUtility.CustomMultiChoiceModeListener mActionModeListener = null;
	/**
	 * 複数選択ユーティリティ
	 */
	private CustomMultiChoiceModeUtility mCustomMultiChoiceModeUtility
		= new CustomMultiChoiceModeUtility();
	/**
	 * メニュー
	 */
	private Menu mOptionsMenu = null;
	/**
	 * Position of the selected drop-down entry. The navigation listener compares it with the
	 * incoming itemId to tell a real page change from a repeat selection, and it is saved under
	 * NAVIGATION_ITEM_INDEX_KEY.
	 */
	private int mNavigationItemIndex = 0;
	/**
	 * Set in onCreateActionMode and finished by updateList and by the delete and release paths. It
	 * is not cleared when the mode ends, so it can refer to a mode that has already finished.
	 */
	private ActionMode mActionMode = null;
	/**
	 * Starts as the Bundle passed to onCreate, but updateMenuState also writes the list count into
	 * it and creates it when null, so onPrepareOptionsMenu can read the count. The navigation
	 * listener sets it to null on a real page change, so restoreSelection does not apply one
	 * page's selection to the other.
	 */
	private Bundle mSavedInstanceState = null;

	/**
	 * 処理完了後イベント
	 */
	private static IDelegate.IAction mPostEvent;

	/**
	 * 削除確認ダイアログ
	 */
	private static AlertDialogFragment.IDialog confirmDeleteDialog_;

	/**
	 * True after the user picks "select all" in the title popup. It decides which popup menu
	 * onPrepareActionMode inflates, and it carries across a rotation only when the orientation
	 * actually changed, because onCreate reads it back only in that case.
	 */
	private boolean action_bar_label_changed = false;
	/**
	 * Orientation seen by the last onCreate. onSaveInstanceState stores it so the next onCreate
	 * can tell whether the screen rotated.
	 */
	private int orientation_on_create = 0;

	/**
	 * 選択モード開始元
	 *
	 */
	private enum ActionModeStartReason {
		/**
		 * 選択モード開始されていない
		 */
		Nil,

		/**
		 * 長押しにより選択モード開始
		 */
		LongTap,

		/**
		 * 選択メニューから選択モード開始
		 */
		SelectAndOperate,

		/**
		 * 状態復元時に選択モード再開（長押しで開始、かつ選択された要素が０個だったときの復帰）
		 */
		RestoreFromLongTapAtZero,

		/**
		 * 状態復元時に選択モード再開（選択メニューから開始、かつ選択された要素が０個だったときの復帰）
		 */
		RestoreFromSelectAndOperateAtZero,

		/**
		 * 状態復元時に選択モード再開（長押しで開始したときの復帰）
		 */
		RestoreFromLongTap,

		/**
		 * 状態復元時に選択モード再開（選択メニューから開始したときの復帰）
		 */
		RestoreFromSelectAndOperate
	}

	/**
	 * 選択モード開始元
	 */
	private ActionModeStartReason mActionModeStartReason = ActionModeStartReason.Nil;

	/**
	 * タッチ中フラグ
	 */
	private boolean mIsTouched = false;

	/**
	 * True while the reservation-select dialog is on screen. It is saved so onCreate and onResume
	 * can show the dialog again, and it is cleared when a dialog button is tapped or the page
	 * changes.
	 */
	private boolean mShowReservationSelectDialog = false;
	/**
	 * Non-null only while a reservation requested through the intent is being registered.
	 * handleMessage uses it to route recording-ID and SD-card replies to ReservationRegister
	 * rather than to the list.
	 */
	private LTReservationEntity mReservationEntity = null;
	/**
	 * アクティビティ利用許可フラグ<br>
	 * true:許可<br>
	 * false:禁止
	 */
	private boolean mEnabled = true;

	private final boolean DEBUG = false;

	/**
	 * 削除確認ダイアログを表示する<br>
	 * <p>
	 * 削除確認ダイアログを表示する
	 * </p>
	 *
	 * @param activity アクティビティ
	 * @param positiveTask OKボタン押下時のタスク
	 * @param negativeTask キャンセル時のタスク
	 */
	public static final void showConfirmDeleteDialog(Activity activity, final IDelegate.IAction positiveTask, final IDelegate.IAction negativeTask) {

		// Every route except OK ends in negativeTask: the Cancel button, a cancel by back key or
		// outside touch, and a failed show. A caller that disabled the list can therefore
		// re-enable it in negativeTask.
		Logger.d("showConfirmDeleteDialog activity[%1$s] positiveTask[%2$s]", //$NON-NLS-1$
			activity, positiveTask);

		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);
		builder.setMessage(R.string.label_delete_check_message);
		builder.setPositiveButton(R.string.label_general_ok, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				if (positiveTask != null) {
					positiveTask.invoke();
				}
			}
		});
		builder.setNegativeButton(R.string.label_general_cancel, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				if (negativeTask != null) {
					negativeTask.invoke();
				}
			}
		});
		// Touching outside cancels the dialog, which reaches the OnCancelListener below and runs
		// negativeTask the same way the Cancel button does.
		AppUtility.setCanceledOnTouchOutside(builder, true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dlg) {
				if (negativeTask != null) {
					negativeTask.invoke();
				}
			}
		});

		// ダイアログ本体
		builder.setTitle(R.string.dlg_title_delete_check);
		builder.setIconAttribute(android.R.attr.alertDialogIcon);

		// The handle is kept in a static field so dismissConfirmDeleteDialog, called from
		// updateList, can close the dialog when the list is reloaded underneath it.
		confirmDeleteDialog_ = AlertDialogFragment.show(activity, builder);

		// A null result means the fragment could not be shown (the log ties it to the saved-state
		// phase). negativeTask runs at once so the caller is not left waiting for a button that
		// never appears.
		if (confirmDeleteDialog_ == null) {
			Logger.d("showConfirmDeleteDialog failed for onSaveInstanceState;"); //$NON-NLS-1$
			if (negativeTask != null) {
				negativeTask.invoke();
			}
		}
	}

	/**
	 * 削除確認ダイアログを閉じる<br>
	 * <p>
	 * 削除確認ダイアログを閉じる
	 * </p>
	 */
	public static final void dismissConfirmDeleteDialog() {

		// Closes the dialog only if it is still showing. The field is reset to null in every case,
		// so a second call does nothing.
		if (confirmDeleteDialog_ != null) {
			if (confirmDeleteDialog_.isShowing()) {
				confirmDeleteDialog_.dismiss();
			}
		}
		confirmDeleteDialog_ = null;
	}

	/**
	 * 画面表示中に受信したメッセージを処理するイベント
	 */
	private final EventBase.IEventHandler<Message> mMessageReceivedOnScreen
		= new EventBase.IEventHandler<Message>() {

		// Runs on the UI thread, as subscribed in onCreate. Only the reservation-update notice
		// triggers work; every other message is logged and ignored.
		@Override
		public final void handle(Message message) {

			if (message == null) {
				return;
			}

			// The class loader is set before the Bundle is read, including by the log call, so
			// app-defined Parcelable types in the message data can be unmarshalled.
			AndroidUtility.setBundleClassLoader(message.getData(), getClassLoader());
			Logger.d(TunerManager.getReceiveMessageText(message));

			// アクティビティが終了しているか？
			if (isFinishing()) {

				// 後処理なので何もしなくて良い
				Logger.w("isFinishing"); //$NON-NLS-1$
				// Once the activity is finishing, the list is not rebuilt, because nothing will
				// display it.
				return;
			}

			// 予約リスト変更通知
			if (message.what == AirTunerServiceMessageList.Reserve.NOTIFY_UPDATE_RESERVATION_INFO) {
				updateList();
			}
		}
	};

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		// Kept before super.onCreate because later steps (navigation restore, menu preparation,
		// selection restore) read this Bundle rather than the method argument.
		mSavedInstanceState = savedInstanceState;
		if (savedInstanceState != null) {
			int newOrientation = getResources().getConfiguration().orientation;
			int oldOrientation = savedInstanceState.getInt(ORIENTATION_ON_CREATE, 0);
			Logger.v("newOrientation=" + newOrientation + ", oldOrientation=" + oldOrientation); //$NON-NLS-1$ //$NON-NLS-2$
			// ACTON_BAR_LABEL_CHANGE_FLG is written only during action mode. It is read back only
			// when the orientation changed, for example saved at 1 (portrait) and now 2
			// (landscape); with no rotation the field keeps its default false.
			if (newOrientation != oldOrientation) {
				Logger.v("newOrientation != oldOrientation"); //$NON-NLS-1$
				// 画面回転に影響を受ける値のリストア。
				action_bar_label_changed= savedInstanceState.getBoolean(ACTON_BAR_LABEL_CHANGE_FLG, false);
				logger();
			}
		}
		logger();
		// Recorded for the next onSaveInstanceState, so the following onCreate can compare against
		// it.
		orientation_on_create = getResources().getConfiguration().orientation;
		super.onCreate(savedInstanceState);

        // Subscribed before the restart check, so the unsubscribe in onDestroy has a matching
        // subscription even when the rest of setup is skipped.
        EventAggregator.getEvent(new MessageReceivedOnScreenEvent[0]).subscribe(mMessageReceivedOnScreen, EventBase.ThreadOption.UI_THREAD);

        Logger.d("onCreate"); //$NON-NLS-1$

        // 本機器関係アプリの再起動中はストップ
        if (App.getInstance().isRestarting()) {
        	// While the app is restarting, the layout, list and registration setup below are all
        	// skipped, and the activity has no content view.
        	return;
        }

        // The layout must be set before initialize, which looks up the list view, action bar and
        // status TextView.
        setContentView(R.layout.activity_rec_content_list);

        // リスト画面系初期化処理
        initialize();

        // メモリー情報
        LTDialogMemoryInfo.setDialogShow(false);

        // イベント追従予約が有効なときのみ本処理を実行
        if (AppGeneralSetting.getInstance().getIsEventReservationTracking()) {
        	// ReservationRegister works through static state, so this activity registers itself
        	// both as the host activity and as the receiver of the entry callbacks before any
        	// registration starts.
        	ReservationRegister.setActivity(this);
        	ReservationRegister.setReservationRegisterInterface(this);
        	boolean isShowResvSelDialog = false;
        	if (mSavedInstanceState != null) {
        		isShowResvSelDialog = mSavedInstanceState.getBoolean(SHOW_RESERVATION_SEL_DIALOG_KEY, false);
        		// Restores ReservationRegister's own state first, then rebuilds the pending entity
        		// from the ReservationInfo and station name written by onSaveInstanceState. A null
        		// parcelable there means no registration was pending.
        		ReservationRegister.restoreInstanceState(mSavedInstanceState);
        		ReservationInfo intentRsrInfo = mSavedInstanceState.getParcelable(ReservationInfo.class.getSimpleName());
        		String stationName = mSavedInstanceState.getString(STATION_NAME_KEY);
        		if (intentRsrInfo != null) {
        			mReservationEntity = LTReservationEntity.createFromReservationInfo(intentRsrInfo, stationName);
        		}
        	}
        	Intent intent = getIntent();
        	Logger.i("startEntryReservationFromGGuide from onCreate"); //$NON-NLS-1$
        	// Starts a registration only if the intent still carries the start flag. That method
        	// resets the flag on the intent after reading it.
        	startEntryReservationFromGGuide(intent);
        	// Re-shows the dialog that was open at save time. The fragment-tag check in
        	// showReservationSelectDialog keeps a second call from onResume from opening another
        	// copy.
        	if (isShowResvSelDialog) {
        		showReservationSelectDialog();
        	}
        	// A registration that was running when the activity was recreated is resumed, with the
        	// screen disabled until saveEnd re-enables it.
        	if (ReservationRegister.isWorking()) {
        		enabledActivity(false);
        		ReservationRegister.restart();
        	}
        }

        createAfter();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// The new intent replaces the stored one so getIntent in saveStart, goBack, showGGuide and
		// the detail transitions sees it.
		setIntent(intent);

		// リスト画面系初期化処理
        initialize();

        // メモリー情報
        LTDialogMemoryInfo.setDialogShow(false);

        // イベント追従予約が有効なときのみ本処理を実行
        if (AppGeneralSetting.getInstance().getIsEventReservationTracking()) {
        	ReservationRegister.setActivity(this);
        	ReservationRegister.setReservationRegisterInterface(this);
        	Logger.i("startEntryReservationFromGGuide from onNewIntent"); //$NON-NLS-1$
        	startEntryReservationFromGGuide(intent);
        }
        // Unlike onCreate, this isWorking check runs whatever the tracking setting is.
        if (ReservationRegister.isWorking()) {
        	enabledActivity(false);
        	ReservationRegister.restart();
        }
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Logger.d("onSaveInstanceState");

		// The selection and registration data below cannot be stored without a Bundle, so nothing
		// more is done.
		if (outState == null) {
			//nullの場合エラーのため
			Logger.d("onSaveInstanceState null");
			return;
		}

        // Registration state is saved only when event tracking is on, matching the condition under
        // which onCreate reads it back.
        if (AppGeneralSetting.getInstance().getIsEventReservationTracking()) {
			Logger.i("onSaveInstanceState mShowReservationSelectDialog:" + mShowReservationSelectDialog); //$NON-NLS-1$
        	outState.putBoolean(SHOW_RESERVATION_SEL_DIALOG_KEY, mShowReservationSelectDialog);
        	ReservationRegister.saveInstanceState(outState);
        	ReservationInfo reserve = null;
        	String stationName = null;
        	if (mReservationEntity != null) {
        		reserve = mReservationEntity.createReservationInfo();
        		stationName = mReservationEntity.getStationName();
        	}
        	// A null ReservationInfo is written when no entity is pending, so the restore in
        	// onCreate finds null and builds no entity.
        	outState.putParcelable(ReservationInfo.class.getSimpleName(), reserve);
        	outState.putString(STATION_NAME_KEY, stationName);
        }

		ListView list = getListView();

		// A zero count is written even when the list view is missing; onPrepareOptionsMenu reads
		// it to disable the selection menu item.
		if (list == null || list.getCount() == 0) {
			outState.putInt(LIST_COUNT_KEY, 0);
			if (list == null) {
				return;
			}
		} else {
			outState.putInt(LIST_COUNT_KEY, list.getCount());
		}

		// ナビゲーションの選択位置を保存。
		outState.putInt(NAVIGATION_ITEM_INDEX_KEY, mNavigationItemIndex);

		// 選択モード中でない場合、本処理は不要。
		if (list.getChoiceMode() != AbsListView.CHOICE_MODE_MULTIPLE_MODAL) {
			return;
		}

		// データがセットされていない。
		if (adapter == null) {
			return;
		}

		// 選択済みな項目の状態を保存する。
		final SparseBooleanArray checkedItemPositions = list.getCheckedItemPositions();
		int count = checkedItemPositions.size();
		if (count > 0) {
			int[] idList = new int[count];
			for (int i = 0; i < count; i++) {
				idList[i] = -1;
				if (checkedItemPositions.valueAt(i)) {
					int key = checkedItemPositions.keyAt(i);
					ILTReservationEntity listItem = adapter.getItem(key);
					idList[i] = listItem.getId();
				}
			}
			outState.putIntArray(LIST_SELECT_ID_KEY, idList);
		}
		// 選択されていない（０件選択）の選択モード中である。
		if (adapter.isActionMode() && count == 0) {
			outState.putBoolean(ZERO_ACTION_BAR, true);
		} else {
			outState.putBoolean(ZERO_ACTION_BAR, false);
		}

		// How the mode was started decides how restoreSelection reopens it: through the list by
		// long tap, or through the multi-choice utility.
		if (adapter.isActionMode()) {
			outState.putBoolean(RESTART_ACTION_MODE_FROM_OPTIONS_ITEM_SELECTED,
					mCustomMultiChoiceModeUtility.isRestartActionModeFromOptionsItemSelected(mActionMode));
			// 選択モードラベル状態を保持しておく
			outState.putBoolean(ACTON_BAR_LABEL_CHANGE_FLG, action_bar_label_changed);
			outState.putInt(ORIENTATION_ON_CREATE, orientation_on_create);
			logger();
		}
	}

	@Override
	public final void onBackPressed() {

		// While a registration is in progress (mEnabled false) the back key does nothing, so the
		// flow cannot be left half-finished.
		if (!mEnabled) {
			return;
		}

		super.onBackPressed();
		Logger.d("onBackPressed"); //$NON-NLS-1$
		// goBack finishes this activity and, for some transition sources, opens the screen
		// activity first.
		goBack();
	}

	@Override
	protected final void onStart() {

		super.onStart();
		Logger.d("onStart"); //$NON-NLS-1$

		// 本機器関係アプリの再起動中はストップ
		if (App.getInstance().isRestarting()) {
			return;
		}
	}

	@Override
	protected final void onResume() {

		// Read before super.onResume. The flag is set by showGGuide before the task moves to the
		// back, so returning to this activity later redirects to the screen activity and finishes
		// this one.
		boolean isStart = AppUtility.getStartFromScreen();
		super.onResume();
		Logger.d("onResume"); //$NON-NLS-1$

		if (isStart) {
			Intent intent = new Intent(
				this, ClassResolver.getType(new LTScreenActivity[0]));
		    startActivity(intent);
		    finish();
		}

		// 本機器関係アプリの再起動中はストップ
		if (App.getInstance().isRestarting()) {
			return;
		}

		// イベント追従予約が有効なときのみ本処理を実行
		if (AppGeneralSetting.getInstance().getIsEventReservationTracking()) {

			// Reopens the reservation-select dialog if it was showing when the activity was paused
			// or recreated.
			if (mShowReservationSelectDialog) {
				showReservationSelectDialog();
			}
		}
	}

	@Override
	public void handleMessage(Message msg) {

		Logger.v("handleMessage msg: " + msg); //$NON-NLS-1$
		super.handleMessage(msg);

		if (msg == null) {
			Logger.d("handleMessage null"); //$NON-NLS-1$
			return;
		}

		switch (msg.what) {
			// Same handling as the event-aggregator handler: reload the list from the database.
			case AirTunerServiceMessageList.Reserve.NOTIFY_UPDATE_RESERVATION_INFO:
				// 予約リスト変更通知
				updateList();
				break;
			case AirTunerServiceMessageList.Reserve.NOTIFY_REMOVE_RESERVATION:
				Logger.i("NOTIFY_REMOVE_RESERVATION"); //$NON-NLS-1$
				// A non-zero arg1 in the removal reply means the removal failed, and only then is
				// an error toast shown.
				if (msg.arg1 != 0) {
					Toaster.showShort(getApplicationContext(), R.string.toast_error_cannot_delete);
				}
				break;
			// arg1 carries the ID of the reservation being recorded, and values below 0 mean none.
			// During a registration the reply belongs to ReservationRegister; otherwise it gates
			// the pending edit or delete action.
			case TunerServiceMessage.NOTIFY_GET_RESERVATION_RECORDING_ID:
				Logger.v("NOTIFY_GET_RESERVATION_RECORDING_ID"); //$NON-NLS-1$
				if (mReservationEntity != null) {
                    Logger.i("NOTIFY_GET_RESERVATION_RECORDING_ID :" + msg.arg1); //$NON-NLS-1$
					ReservationRegister.getReservationRecordIdResult(msg);
				} else {
					Logger.v("mReservationEntity=" + mReservationEntity); //$NON-NLS-1$
					// 録画中の予約が選択されていないかのチェック
					if (msg.arg1 > -1) {
						SparseBooleanArray checkedItemPositions = getListView().getCheckedItemPositions();
						int size = checkedItemPositions.size();
						for (int i = 0; i < size; i++) {
							if (checkedItemPositions.valueAt(i)) {
								int key = checkedItemPositions.keyAt(i);
								ILTReservationEntity listItem = adapter.getItem(key);
								int id = listItem.getId();
								if (msg.arg1 == id) {
									Toaster.showShort(getApplicationContext(),
											R.string.toast_error_keep_recording_cannot_reservation_change);
									mPostEvent = null;
									break;
								}
							}
						}
					}

					// The action is cleared after running, so each reply runs at most one action.
					// The delete flow registers a second action from inside the dialog's OK
					// handler, after this clear.
					if (mPostEvent != null) {
						Logger.i("mPostEvent  HashCode = " + mPostEvent.hashCode()); //$NON-NLS-1$
						mPostEvent.invoke();
						mPostEvent = null;
					} else {
						Logger.v("mPostEvent=" + mPostEvent); //$NON-NLS-1$
					}
				}
				break;
			case TunerServiceMessage.GET_SD_CARD_INFO:
				// SDカード情報取得結果
				if (mReservationEntity != null) {
                    Logger.i("GET_SD_CARD_INFO :" + msg.arg1); //$NON-NLS-1$
					startRegistReservation(msg);
				} else {
					CustomUtility.MemoryInfoDisplay.getSdCardInfoResult(this, msg);
				}
				break;

			default:
				Logger.v("default"); //$NON-NLS-1$
				break;
		}
	}

	@Override
	protected final void onPause() {

		super.onPause();
		Logger.d("onPause"); //$NON-NLS-1$

		// 本機器関係アプリの再起動中はストップ
		if (App.getInstance().isRestarting()) {
			return;
		}
	}

	@Override
	protected final void onStop() {

		super.onStop();
		Logger.d("onStop"); //$NON-NLS-1$

		// 本機器関係アプリの再起動中はストップ
		if (App.getInstance().isRestarting()) {
			return;
		}
	}

	@Override
	protected final void onDestroy() {

		super.onDestroy();
        // Undoes the subscription from onCreate and releases ReservationRegister's static
        // references to this activity.
        EventAggregator.getEvent(new MessageReceivedOnScreenEvent[0]).unsubscribe(mMessageReceivedOnScreen);
        ReservationRegister.destroy();
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {

		Logger.d("onCreateOptionsMenu menu[%1$s]", menu); //$NON-NLS-1$

		getMenuInflater().inflate(R.menu.reservation_list_options, menu);

		// The menu is stored before the updates below, because updateMenu and updateMenuState both
		// return early while it is null.
		this.mOptionsMenu = menu;

		updateMenu();
		// The list is loaded and the saved selection reapplied here as well as in the navigation
		// listener, since the selection menu item and the action mode need the menu to exist.
		updateList();
		restoreSelection();

		return super.onCreateOptionsMenu(menu);
	}

	private void updateMenu() {
		// 選択中のナビゲーションに応じて新規予約メニューの表示を更新
		Logger.v("in");
		// Called from the navigation listener, which can fire before the options menu exists.
		if (mOptionsMenu == null) {
			Logger.v("out: mMenu == null");
			return;
		}

		MenuItem menuItem = mOptionsMenu.findItem(R.id.menu_item_new_reserve);
		// The new-reservation item is shown on the reservations page and hidden on the results
		// page. Any other label leaves its visibility unchanged.
		if (this.isSelectedNavigation(R.string.label_reserve)) {
			menuItem.setVisible(true);
		} else if (this.isSelectedNavigation(R.string.label_result_reserved)) {
			menuItem.setVisible(false);
		}
		Logger.v("out");
	}

	private void restoreSelection() {

		Logger.v("in");
		// With no saved Bundle there is no selection to reapply. The navigation listener nulls the
		// Bundle on a page change for that reason.
		if (mSavedInstanceState == null) {
			Logger.v("out: mSavedInstanceState == null");
			return;
		}
		ListView listView = getListView();
		boolean isRestartActionModeFromOptionsItemSelected
			= mSavedInstanceState.getBoolean(RESTART_ACTION_MODE_FROM_OPTIONS_ITEM_SELECTED, false);
		Logger.v("isRestartActionModeFromOptionsItemSelected=" + isRestartActionModeFromOptionsItemSelected); //$NON-NLS-1$
		boolean isZeroItemActionBar
			= mSavedInstanceState.getBoolean(ZERO_ACTION_BAR, false);
		Logger.v("zeroActionBarFlag=" + isZeroItemActionBar); //$NON-NLS-1$
		// Reopens a mode that had zero rows checked. For a long-tap mode, checking row 0 starts
		// the modal mode through the list and clearChoices then empties it. The listener is then
		// called with a null mode (it falls back to mActionMode) so the title shows a count of 0.
		if (isZeroItemActionBar) {
			if(!isRestartActionModeFromOptionsItemSelected){
				Logger.v("startActionMode from long tap."); //$NON-NLS-1$
				if (mActionModeListener != null) {
					mActionModeStartReason = ActionModeStartReason.RestoreFromLongTapAtZero;
					listView.startActionMode(mActionModeListener);
					listView.setItemChecked(0, true);
					listView.clearChoices();

					// 選択を解除した状態で表示を更新する
					mActionModeListener.onItemCheckedStateChanged(null, 0, 0, false);
				} else {
					Logger.v("mActionModeListener=" + mActionModeListener);
				}
			}
			else {
				Logger.v("startActionMode from Select and operate."); //$NON-NLS-1$
				mActionModeStartReason = ActionModeStartReason.RestoreFromSelectAndOperateAtZero;
				// A mode opened from the "select" menu item is reopened through the utility with
				// no rows checked.
				mCustomMultiChoiceModeUtility.startActionModeWithoutChoice();
			}
		}
		// The adapter comes from updateList, which both callers run just before this method.
		int itemCount = adapter.getCount();
		Logger.v("itemCount=" + itemCount); //$NON-NLS-1$
		if (itemCount > 0) {
			int[] idList = mSavedInstanceState.getIntArray(LIST_SELECT_ID_KEY);
			// 対象のIDを持っている項目を復元用配列に格納
			SparseBooleanArray restoreItem = getCheckedItemPositions(listView, idList);
			if (adapter != null && listView != null && idList != null) {
				listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);

				// The entities' checked flags are set first, so rows drawn by the adapter show the
				// highlight.
				for (int i = 0; i < restoreItem.size(); i++) {
					int key = restoreItem.keyAt(i);
					ILTReservationEntity listItem = adapter.getItem(key);
					if(listItem == null){
						Logger.w("listItem == null. position=" + key); //$NON-NLS-1$
						continue;
					}
					if (restoreItem.get(key)) {
						listItem.setIsChecked(true);
					}
				}
				// For a long-tap mode, checking rows on the modal list starts the action mode by
				// itself, and each call reaches onItemCheckedStateChanged, which updates the title
				// and menu.
				if (!isRestartActionModeFromOptionsItemSelected) {
					Logger.v("startActionMode from long tap."); //$NON-NLS-1$
					mActionModeStartReason = ActionModeStartReason.RestoreFromLongTap;
					// オプションメニューの「選択」で選択モードを開始した場合以外
					for (int i = 0; i < restoreItem.size(); i++) {
						int key = restoreItem.keyAt(i);
						if (!restoreItem.get(key)) {
							continue;
						}
						listView.setItemChecked(key, true);
					}
				}
				else {
					Logger.v("startActionMode from Select and operate."); //$NON-NLS-1$
					mActionModeStartReason = ActionModeStartReason.RestoreFromSelectAndOperate;
					// A mode started from the "select" menu item is reopened through the utility
					// with the whole position map.
					mCustomMultiChoiceModeUtility.startActionModeFromOptionsItemSelected(restoreItem);
				}
			}
		}
		Logger.v("out"); //$NON-NLS-1$
	}

	/**
	 * Returns a map from list position to true for each row whose ID is in ids. Example: ids [12,
	 * -1], with row 3 holding ID 12, gives {3: true}. It returns an empty map for a null list, an
	 * empty list or null ids.
	 */
	private SparseBooleanArray getCheckedItemPositions(AbsListView listView, int[] ids){

		SparseBooleanArray checkItems = new SparseBooleanArray();
		if(listView == null){
			Logger.v("out: listView == null");
			return checkItems;
		}
		int listItemCount = listView.getCount();
		if(listItemCount <= 0){
			Logger.v("out: listItemCount <= 0");
			return checkItems;
		}
		if(ids == null){
			Logger.v("out: ids == null");
			return checkItems;
		}
		for (int index = 0; index < listItemCount; index++) {

			for(int id = 0; id < ids.length; id++){

				if (adapter.getItem(index).getId() == ids[id]) {

					checkItems.put(index, true);
					// Stops at the first matching ID, so each position is put at most once even if
					// ids holds duplicates.
					break;
				}
			}
		}
		return checkItems;
	}



	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		Logger.d("onPrepareOptionsMenu menu[%1$s]", menu); //$NON-NLS-1$

		MenuItem menuItem = menu.findItem(R.id.menu_item_selection);
		// The row count comes from the Bundle, which updateMenuState keeps current. "Select" is
		// enabled only when that count is non-zero and the screen is enabled, and a missing Bundle
		// counts as an empty list.
		if (mSavedInstanceState != null) {
			if (mSavedInstanceState.getInt(LIST_COUNT_KEY, 0) == 0) {
				menuItem.setEnabled(false);
			} else {
				menuItem.setEnabled(mEnabled);
			}
		} else {
			menuItem.setEnabled(false);
		}

		// The other two items exist only in some menu states, so they are null-checked before
		// following mEnabled.
		menuItem = menu.findItem(R.id.menu_item_new_reserve);
		if (menuItem != null) {
			menuItem.setEnabled(mEnabled);
		}
		menuItem = menu.findItem(R.id.menu_item_memory_info);
		if (menuItem != null) {
			menuItem.setEnabled(mEnabled);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {

		Logger.d("onOptionsItemSelected item[%1$s]", item); //$NON-NLS-1$

		switch (item.getItemId()) {

		case android.R.id.home:
			// Up navigation is ignored while the utility reports the options menu hidden, which is
			// the case while its selection mode is shown.
			if (!mCustomMultiChoiceModeUtility.isOptionsMenuVisible()) {
				Logger.v("!isOptionsMenuVisible"); //$NON-NLS-1$
				break;
			}
			goBack();
			break;

		case R.id.menu_item_new_reserve:

		    // Over the limit an error dialog is shown and no reservation screen opens. When guide
		    // cooperation is on, the user picks between the guide and manual input; otherwise
		    // manual input opens directly.
		    if (!isNewReserveAllowed()) {
		        LTDialogUtility.showErrorConfirm(this, this.getResources().getString(R.string.reservation_full_error_dialog_message), null);
		        break;
		    }
		    if (AppGeneralSetting.getInstance().getEnableGGuideCooperation()) {
		        showReservationWayDialog();
		    } else {
		        this.startReservationEditActivityByInputManual();
		    }
			break;

		case R.id.menu_item_memory_info:

			// The flag blocks a second request while the dialog is up. The result comes back as
			// GET_SD_CARD_INFO in handleMessage, which shows it because no registration entity is
			// pending.
			if (!LTDialogMemoryInfo.isDialogShowing) {
				LTDialogMemoryInfo.setDialogShow(true);
				CustomUtility.MemoryInfoDisplay.getSdCardInfo(this);
			}
			break;

		case R.id.menu_item_selection:

			ListView listView = getListView();
			// The label flag and start reason are set before the utility starts the mode, because
			// onCreateActionMode reads them when it fires.
			if (listView != null && listView.getCount() > 0) {
				// メニューより選択モードを開始した
				action_bar_label_changed = false;
	            mActionModeStartReason = ActionModeStartReason.SelectAndOperate;
				logger();
				mCustomMultiChoiceModeUtility.startActionModeWithoutChoice();
			}
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 新しい予約登録が可能かを判定します。
	 * @return 登録件数が上限未満の場合 true
	 */
	private boolean isNewReserveAllowed() {
	    // Compares the number of rows currently shown with the configured maximum. Example: a
	    // maximum of 50 with 50 rows shown returns false, while 49 rows returns true.
	    Logger.d("isNewReserveAllowed");
	    ListView listView = getListView();
	    if (listView == null) {

	        throw new NullPointerException("ListView Object is null.");
	    }
	    return listView.getCount() < AppGeneralSetting.getInstance().getReservationMaxEntry();
	}

	@Override
	protected final void onListItemClick(ListView listView, View v, int position, long id) {

		Logger.d("onListItemClick ListView[%1$s] View[%2$s] position[%3$s] id[%4$s]", //$NON-NLS-1$
			listView, v, position, id);

		// Without an action bar the selected page cannot be read, so the click is ignored.
		ActionBar actionBar = getActionBar();
		if (actionBar == null) {
			return;
		}

		ILTReservationEntity item = (ILTReservationEntity)listView.getItemAtPosition(position);
		if (item == null) {

			throw new NullPointerException("Reservation Item is null."); //$NON-NLS-1$
		}
	    // ダイアログ表示していた場合には詳細画面へ遷移しないようにする
        if (LTDialogMemoryInfo.isDialogShowing) {
            Logger.v("LTDialogMemoryInfo.isDialogShowing");
            return;
        }

		// 予約済み（一覧）を表示していた場合には
		if (this.isSelectedNavigation(R.string.label_reserve)) {

			// The row is checked against the database first, so a reservation deleted since the
			// list was loaded does not open an empty detail screen.
			if (!LTReservationDataAccess.isExists(this, item.getId())) {
			    return;
			}

			// The activity's own intent is reused as the carrier for the row ID and transition
			// source, and this activity finishes once the detail screen starts.
			final Intent intent = getIntent();

			// 予約情報詳細画面へ遷移
			intent.setClass(this, LTReservationDetailActivity.class);
			IntentHelper.setRowId(intent, item.getId());
			IntentHelper.setTransitionSource(intent, IReservationConstant.Transition.ACTIVITY_RESERVATION_LIST);

			startActivity(intent);
			finish();

		} else if(this.isSelectedNavigation(R.string.label_result_reserved)) {

			// Same existence check as above, but against the reservation-result table.
			if (!LTReservationResultDataAccess.isExists(this, item.getId())) {
			    return;
			}

			final Intent intent = this.getIntent();

			// 予約結果詳細画面へ遷移
			intent.setClass(this, LTReservationResultDetailActivity.class);
			IntentHelper.setRowId(intent, item.getId());
			IntentHelper.setTransitionSource(intent, IReservationConstant.Transition.ACTIVITY_RESERVATION_LIST);

			startActivity(intent);
			finish();
		}
	}

	/**
	 * 本アクティビティ初期化処理
	 */
	private final void initialize() {

		Logger.d("in");
		// The action bar must be set up first: initializeList reads it, and selecting the
		// navigation item fires the listener that loads the list.
		initializeActionBar();
		initializeList();
		setLastSelectedNavigationItem();
		Logger.v("out");
	}


	/**
	 * 前回選択したナビゲーション項目をセットする
	 */
	private void setLastSelectedNavigationItem() {

		Logger.d("in");
		String[] typeTexts = getResources().getStringArray(R.array.reservation_type);

		// Without the drop-down labels there is no page to select, and the action bar keeps its
		// default.
		if (typeTexts == null) {

			Logger.v("typeTexts == null");
			return;
		}

		if (typeTexts.length <= 0) {

			Logger.v("typeTexts.length <= 0");
			return;
		}

	    IReservationConstant.Transition transition = getTransitionSource();

		String label;
		// Coming back from a result detail screen opens the results page; any other source opens
		// the reservations page. The index is found by matching the label text against the
		// drop-down array.
		if (IReservationConstant.Transition.ACTIVITY_RESERVATION_RESULT_DETAIL.equals(transition)) {

			label = getString(R.string.label_result_reserved);

		} else {

			label = getString(R.string.label_reserve);
		}

		int index;
		for (index = 0; index < typeTexts.length; index++) {

			if (typeTexts[index].equals(label)) {

				break;
			}
		}

		if (index < 0) {

			Logger.v("index < 0");
			return;
		}

		ActionBar actionBar = getActionBar();
		if (actionBar == null) {

			Logger.v("actionBar == null");
			return;
		}

		// A saved page index, when present, wins over the transition-based choice. It defaults to
		// 0 if the key is missing.
		if (mSavedInstanceState == null) {
			actionBar.setSelectedNavigationItem(index);

		} else {
			// 保存された状態から選択位置を復元する
			mNavigationItemIndex = mSavedInstanceState.getInt(NAVIGATION_ITEM_INDEX_KEY);
			actionBar.setSelectedNavigationItem(mNavigationItemIndex);
		}

		Logger.v("out");
	}

	/**
	 * アクションバー初期化処理
	 */
	private final void initializeActionBar() {

		Logger.d("initializeActionBar"); //$NON-NLS-1$

		ActionBar actionBar = getActionBar();
		if (actionBar == null) {

			throw new NullPointerException("ActionBar Object is null.");
		}

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		// The title is cleared because the drop-down in the action bar shows the current page
		// name.
		actionBar.setTitle(null);

		// ナビゲーションモードをドロップダウンに変更
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// Built from the same string array that setLastSelectedNavigationItem searches, so a
		// label's index lines up with its drop-down position.
		mNavigationAdapter = new ReservationSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.reservation_type));
		actionBar.setListNavigationCallbacks(mNavigationAdapter, new ActionBar.OnNavigationListener() {

			@Override
			public final boolean onNavigationItemSelected(int itemPosition, long itemId) {
				Logger.d("in: onNavigationItemSelected itemPosition[%1$s] itemId[%2$s]", itemPosition, itemId);
				// For an ArrayAdapter the item ID equals the position, so this detects a real page
				// change. Only then are the saved Bundle, label flag and dialog flag reset.
				// Re-selecting the same page keeps them.
				if (mNavigationItemIndex != itemId) {
					Logger.v("mNavigationItemIndex != itemId");
					mSavedInstanceState = null;
					// メニュー状態をリセット
					action_bar_label_changed = false;
					logger();
					mShowReservationSelectDialog = false;
					mNavigationItemIndex = (int) itemId;
				}

				// Runs on every selection, including the first one from
				// setLastSelectedNavigationItem. That is how the initial list load and selection
				// restore happen.
				updateMenu();
				updateList();
				restoreSelection();

				Logger.v("out"); //$NON-NLS-1$
				return true;
			}
		});

	}

	/**
	 * リスト初期化処理
	 */
	private final void initializeList() {

		Logger.d("initializeList"); //$NON-NLS-1$

		final ListView listView = getListView();
		if (listView == null) {

			throw new NullPointerException("ListView Object is null.");
		}
		final ActionBar actionBar = getActionBar();
		if (actionBar == null) {

			throw new NullPointerException("ActionBar Object is null.");
		}

		mActionModeListener = new CustomMultiChoiceModeUtility.CustomMultiChoiceModeListener() {

			@Override
			public final boolean onCreateActionMode(ActionMode mode, Menu menu) {

				Logger.d("onCreateActionMode mode[%1$s] menu[%2$s]", mode, menu);	 //$NON-NLS-1$

		        // A finger still down means the list's long-press started the mode, so the reason
		        // becomes LongTap whatever was set before.
		        if (mIsTouched) {

                    mActionModeStartReason = ActionModeStartReason.LongTap;
		        }

				// Only freshly started modes reset the label flag. Restore reasons keep it, so a
				// mode reopened after rotation shows the same popup menu as before.
				switch (mActionModeStartReason) {

					case LongTap:
					case SelectAndOperate:

						action_bar_label_changed = false;
						break;

					default:
				}

				// 当クラス独自の処理を考慮して変数を用意。
				mActionMode = mode;
				logger();

				// When AppUtility.isCallOnPrepareActionMode reports true, the menu and custom view
				// are set up here directly rather than waiting for the framework to call
				// onPrepareActionMode.
				if (AppUtility.isCallOnPrepareActionMode()) {

					onPrepareActionMode(mode, menu);
				}

				// 選択モード開始後処理
				createActionModeAfter();

				return true;
			}

			@Override
			public final boolean onPrepareActionMode(final ActionMode mode, Menu menu) {

				Logger.d("onPrepareActionMode mode[%1$s] menu[%2$s]", mode, menu); //$NON-NLS-1$

				MenuInflater menuInflater = mode.getMenuInflater();
				menuInflater.inflate(R.menu.reservation_list_action_mode_options, menu);
				final MenuItem editItem = menu.findItem(R.id.menu_item_edit);
				final MenuItem deleteItem = menu.findItem(R.id.menu_item_delete);

				// Edit and delete are hidden while no rows are checked. Edit is never offered on
				// the results page.
				if (listView.getCheckedItemCount() == 0) {
					editItem.setVisible(false);
					deleteItem.setVisible(false);
				} else {
					editItem.setVisible(true);
					deleteItem.setVisible(true);
				}

				// 予約結果表示中は編集を表示しない
				if (isSelectedNavigation(R.string.label_result_reserved)) {
					editItem.setVisible(false);
				}

				// A null adapter leaves the mode without the custom title view and without the
				// action-mode flag set on the adapter.
				if (adapter == null) {
					return true;
				}
				adapter.setIsActionMode(true);

				// 選択モード用の独自ビュー
				final View customActionBar = getLayoutInflater().inflate(R.layout.view_reservation_action_mode_custom, null);
				customActionBar.setMinimumHeight(actionBar.getHeight());
				// The popup is anchored to the custom title view, and its contents depend on
				// whether "select all" has already been chosen.
				final PopupMenu popupMenu = new PopupMenu(LTReservationListActivity.this, customActionBar);
				logger();

				// ラベル状態によってポップアップメニューを切り替える
				if (action_bar_label_changed) {
					popupMenu.inflate(R.menu.reservation_list_action_mode_release_popup);
				} else {
					popupMenu.inflate(R.menu.reservation_list_action_mode_popup);
				}

				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public final boolean onMenuItemClick(MenuItem item) {

						Logger.d("onMenuItemClick item[%1$s]", item); //$NON-NLS-1$

						if (adapter == null) {

							Logger.d("onMenuItemClick null"); //$NON-NLS-1$
							return true;
						}
						CharSequence label = item.getTitle();

						// The choice is identified by its title text. "Select all" sets the flag
						// and checks every row in both the entity and the list view; the title
						// shows the total, so 8 rows display a count of 8.
						if (getString(R.string.label_all_selection).equals(label)) {

							item.setTitle(R.string.label_selection_release);

							// アクションバーのラベル状態を変更
							action_bar_label_changed = true;
							logger();


							final int listItemCount = adapter.getCount();

							// 全行選択する
							String createActionText = getString(R.string.label_individual_selection, listItemCount);
							View titleView = mode.getCustomView().findViewById(R.id.title_text);
							// Matches the title height to the action bar, as
							// onItemCheckedStateChanged does.
							titleView.setMinimumHeight(getActionBar().getHeight());
							if (titleView instanceof TextView) {

								TextView createActionTextView = (TextView)titleView;
								createActionTextView.setText(createActionText);
							}

							for (int index = 0; index < listItemCount; index++) {

								ILTReservationEntity listItem = adapter.getItem(index);
								listItem.setIsChecked(true);

								// Each setItemChecked call reaches onItemCheckedStateChanged,
								// which redraws the row and updates the edit and delete items.
								listView.setItemChecked(index, true);
							}

						} else {
							// 選択解除、選択モードを終了する
							action_bar_label_changed = false;
							logger();
							// Any other popup choice releases the selection by ending the mode.
							// onDestroyActionMode then clears the rows' checked flags.
							mode.finish();
							mActionMode.finish();
						}

						return false;
					}
				});

				// タイトルがあればタイトル、無ければビュー全体のタップでポップアップを表示する
				View titleTextView = (TextView)customActionBar.findViewById(R.id.title_text);

				((titleTextView == null)?customActionBar : titleTextView).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Logger.d("onClick view[%1$s]", v); //$NON-NLS-1$

						popupMenu.show();
					}
				});

				mode.setCustomView(customActionBar);

				return true;
			}

			@Override
			public final boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {

				Logger.d("onActionItemClicked mode[%1$s] item[%2$s]", mode, item);	 //$NON-NLS-1$

				if (adapter == null) {

					Logger.d("onActionItemClicked null"); //$NON-NLS-1$
					return true;
				}

				switch (item.getItemId()) {

					case R.id.menu_item_delete:

						// Deleting takes two round trips to the tuner service. This first
						// request's reply runs postEvent, which disables the list and shows the
						// confirmation. OK sends a second request whose reply runs the actual
						// deletion, and Cancel re-enables the list. A checked recording row stops
						// either step in handleMessage.
						TunerServiceMessage.sendGetReservationRecordingId(LTReservationListActivity.this);
						Logger.v("new mPostEvent for ConfirmDeleteDialog."); //$NON-NLS-1$
						final IDelegate.IAction postEvent = new IDelegate.IAction() {
							@Override
							public void invoke() {
								setListEnabled(false);
								Logger.v("before showConfirmDeleteDialog."); //$NON-NLS-1$
								showConfirmDeleteDialog(LTReservationListActivity.this, new IDelegate.IAction() {
									@Override
									public final void invoke() {

										Logger.v("before sendGetReservationRecordingId."); //$NON-NLS-1$
										TunerServiceMessage.sendGetReservationRecordingId(LTReservationListActivity.this);
										Logger.v("new mPostEvent for sendGetReservationRecordingId."); //$NON-NLS-1$
										mPostEvent = new IDelegate.IAction() {

											@Override
											public void invoke() {

												Logger.v("in"); //$NON-NLS-1$

												// The nearest reservation is read before anything is
												// removed, so its scheduled execute check can be
												// cancelled below before the reservations are
												// registered again.
												LTReservationEntity result = LTReservationDataAccess.selectNearest(getApplicationContext());

												final SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();
												adapter.setNotifyOnChange(false);

												int count = checkedItemPositions.size();
												ArrayList<Integer> reservationResultIdList = new ArrayList<Integer>();
												boolean isDeleteResult = false;
												// Positions are walked from highest to lowest, so
												// removing a row does not shift the rows still to be
												// removed. Example: with rows 1 and 4 checked, row 4
												// goes first; removing row 1 first would make
												// position 4 point at the old row 5.
												for (int i = count - 1; i > -1; i--) {
													if (checkedItemPositions.valueAt(i)) {
														int key = checkedItemPositions.keyAt(i);
														ILTReservationEntity listItem = adapter.getItem(key);
														adapter.remove(listItem);
														int id = listItem.getId();

														// Reservation rows are collected for removal through
														// the tuner service. Result rows are deleted
														// directly from the result table, and any result row
														// switches to that branch.
														if (listItem instanceof LTReservationEntity) {
															reservationResultIdList.add(id);
														} else if (listItem instanceof LTReservationResultEntity) {
															Logger.v("delete ReservationResult id = " + id); //$NON-NLS-1$
															reservationResultIdList.add(id);
															isDeleteResult = true;
														}
													}
												}
												adapter.notifyDataSetChanged();

												// Both the mode passed in and the stored mode are
												// finished.
												mode.finish();
												mActionMode.finish();
												setListEnabled(true);
												if (isDeleteResult) {
													// 予約結果の場合
													if (reservationResultIdList.size() > 0) {
														LTReservationResultDataAccess.delete(LTReservationListActivity.this, reservationResultIdList);
														Toaster.showShort(LTReservationListActivity.this, R.string.toast_inf_removed_result_reserve);
													} else {
														Toaster.showShort(LTReservationListActivity.this, R.string.toast_error_cannot_delete);
													}
													// The adapter was changed in place without a reload,
													// so the empty-state text and the selection item are
													// refreshed by hand.
													updateListMenu(adapter);
												}
												else {
													// 通常の予約情報の場合
													int idListSize = reservationResultIdList.size();
													if (idListSize > 0) {
														int[] removeIdList = new int[idListSize];
														for (int i = 0; i < idListSize; i++) {
															removeIdList[i] = reservationResultIdList.get(i);
														}
														// Reservations are removed through the tuner
														// service. Its NOTIFY_REMOVE_RESERVATION reply shows
														// an error toast when removal failed.
														TunerServiceMessage.sendRemoveReservation(LTReservationListActivity.this, removeIdList);
														Toaster.showShort(LTReservationListActivity.this, R.string.toast_inf_removed_reserve);
													} else {
														Logger.v("idListSize <= 0"); //$NON-NLS-1$
														Toaster.showShort(LTReservationListActivity.this, R.string.toast_error_cannot_delete);
													}
												}

												// 削除前の直近の予約の実行検証をキャンセルし、予約を再登録する
												Context context = getApplicationContext();
												if (result != null) {
													int id = result.getId();
													Intent intent = IntentFactory.createValidateForExecute(
														context,
														result.getReservationKind(),
														id,
														false,
														IReservationConstant.Transition.ACTIVITY_RESERVATION_LIST);
													ReservationUtility.cancelTransfer(context, IReservationConstant.IntentType.SERVICE_VIA_RECEIVER, intent);
												}

												// A re-entry request goes out after every deletion,
												// whether or not a nearest reservation was found.
												Intent intent = IntentFactory.createReentry(
													context,
													IReservationConstant.Transition.ACTIVITY_RESERVATION_LIST);
												ReservationUtility.transfer(context, IReservationConstant.IntentType.SERVICE_VIA_RECEIVER, intent);

												Logger.v("out: Reservation Delete Invoke End."); //$NON-NLS-1$
											}

										};
										Logger.v("mPostEvent for sendGetReservationRecordingId is created. HashCode = " + mPostEvent.hashCode()); //$NON-NLS-1$
									}
								}, new IDelegate.IAction() {
									@Override
									public final void invoke() {

										setListEnabled(true);
									}
								});
							}
						};
						mPostEvent = postEvent;
						Logger.v("mPostEvent for ConfirmDeleteDialog is created. HashCode = " + mPostEvent.hashCode()); //$NON-NLS-1$
						break;

					case R.id.menu_item_edit:

						SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();

						int count = checkedItemPositions.size();
						// Each checked row is looked up before the round trip. A missing row, or
						// an event-tracking row (with a toast), stops the edit with no request
						// sent.
						for (int i = 0; i < count; i++) {
							if (!checkedItemPositions.valueAt(i)) {
								continue;
							}

							LTReservationEntity entity;
							int key = checkedItemPositions.keyAt(i);
							ILTReservationEntity listItem = adapter.getItem(key);
							int id = listItem.getId();

							entity = (LTReservationEntity)LTReservationDataAccess.select(
									LTReservationListActivity.this, id);
							if (entity == null) {
								return true;
							}

							// イベント追従予約は編集できない
							if (entity.getTracking()) {
								Toaster.showLong(LTReservationListActivity.this,
										R.string.toast_error_event_tracking_no_edit);
								return true;
							}
						}

						TunerServiceMessage.sendGetReservationRecordingId(LTReservationListActivity.this);
						// Opens the edit screen for the first checked row and finishes this
						// activity. The edit item is shown only when exactly one row is checked.
						mPostEvent = new IDelegate.IAction() {
							@Override
							public void invoke() {

								SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();

								int count = checkedItemPositions.size();
								for (int i = 0; i < count; i++) {
									if (!checkedItemPositions.valueAt(i)) {
										continue;
									}
									int key = checkedItemPositions.keyAt(i);
									ILTReservationEntity listItem = adapter.getItem(key);
									int id = listItem.getId();

									Intent intent = getIntent();
									intent.setClass(LTReservationListActivity.this, LTReservationEditActivity.class);
									IntentHelper.setTransitionSource(intent, IReservationConstant.Transition.ACTIVITY_RESERVATION_LIST);
									IntentHelper.setRowId(intent, id);

							        startActivity(intent);
							        finish();

									break;
								}
							}
						};
						Logger.v("mPostEvent for sendGetReservationRecordingId is created. HashCode = " + mPostEvent.hashCode()); //$NON-NLS-1$
						break;

					default:
						break;
				}

				return true;
			}

			@Override
			public final void onItemCheckedStateChanged(
				ActionMode mode, int position, long id, boolean checked) {

				Logger.d("onItemCheckedStateChanged mode[%1$s] position[%2$s] id[%3$s] checked[%4$s]", //$NON-NLS-1$
					mode, position, id, checked);

				if (adapter == null) {

					Logger.d("onItemCheckedStateChanged null"); //$NON-NLS-1$
					return;
				}

				// The restore path calls this method with a null mode, so the stored mode is used
				// in its place.
				mode = Utility.nvl(mode, mActionMode);

				// getChildAt takes an index among the visible children, not a list position.
				// Example: position 12 with first visible position 10 gives child 2, and an
				// off-screen row gives null.
				int pos = position - getListView().getFirstVisiblePosition();

				// Update Entity
				ILTReservationEntity listItem = adapter.getItem(position);
				if (listItem != null) {

					listItem.setIsChecked(checked);
				}

				// Update View
				View view = listView.getChildAt(pos);
				// Only a visible row is repainted; other rows pick up the highlight from the
				// entity's checked flag when the adapter draws them.
				if (view != null) {

					view.setBackgroundResource(checked? R.color.highlightblueoverlay: R.color.transparent);
					view.setSelected(checked);
				}

				// 選択されている件数を取得
				int checkedItemCount = listView.getCheckedItemCount();

				// 選択中表示
				if (checkedItemCount >= 0) {
					// The custom title view may not be set yet (for example before
					// onPrepareActionMode has run), so failures while updating the count are
					// ignored.
					try {
						String createActionText = getString(R.string.label_individual_selection, checkedItemCount);
						TextView createActionTextView = (TextView)mode.getCustomView().findViewById(R.id.title_text);
						if (createActionTextView != null) {
							createActionTextView.setMinimumHeight(getActionBar().getHeight());
							createActionTextView.setText(createActionText);
						}
					} catch (Exception e) {
						// 何もしない
					}
				}

				// 編集メニュー制御
				// アクションモードにメニューが無い場合には処理を行わない
				Menu menu = mode.getMenu();
				// A mode without a menu has no edit or delete items to adjust.
				if (menu == null) {
					return;
				}
				MenuItem editItem = menu.findItem(R.id.menu_item_edit);
				MenuItem deleteItem = menu.findItem(R.id.menu_item_delete);

				// On the reservations page, delete needs at least one checked row and edit exactly
				// one. For example, 0 hides both, 1 shows both, and 3 shows only delete.
				if (isSelectedNavigation(R.string.label_reserve)) {

					if (checkedItemCount == 0) {
						editItem.setVisible(false);
						deleteItem.setVisible(false);
					} else {
						editItem.setVisible(true);
						deleteItem.setVisible(true);
					}

					// 編集は１件選択時のみ表示
					if (1 == checkedItemCount) {

						editItem.setVisible(true);

					} else {

						editItem.setVisible(false);
					}
				}
                else {

                    // On the results page only delete is offered, shown whenever at least one row
                    // is checked.
                    if (checkedItemCount == 0) {
                        deleteItem.setVisible(false);
                    } else {
                        deleteItem.setVisible(true);
                    }

                    editItem.setVisible(false);
                }
			}

			@Override
			public final void onDestroyActionMode(ActionMode mode) {

				Logger.d("onDestroyActionMode mode[%1$s]", mode); //$NON-NLS-1$

				if (adapter == null) {

					Logger.d("onDestroyActionMode null"); //$NON-NLS-1$
					return;
				}

				final int listItemCount = adapter.getCount();

				// Clears every entity's checked flag, so rows drawn after the mode ends lose the
				// highlight.
				for (int index = 0; index < listItemCount; index++) {

					ILTReservationEntity listItem = adapter.getItem(index);
					if (listItem != null) {

						listItem.setIsChecked(false);
					}
				}

                adapter.setIsActionMode(false);

                // For the restore reasons the label flag and start reason are left as they are.
                // For any other reason both are reset, so the next mode starts with the plain
                // popup.
                switch (mActionModeStartReason) {
                	case RestoreFromLongTap:
                	case RestoreFromLongTapAtZero:
                	case RestoreFromSelectAndOperate:
                	case RestoreFromSelectAndOperateAtZero:
                		// 状態を保持する
                		logger();
                		break;
                	default:
                        // 選択モードを終了したのでリセット
	                    action_bar_label_changed = false;
	                    mActionModeStartReason = ActionModeStartReason.Nil;
						logger();
                }

				destroyActionModeAfter();
			}


			@Override
			public Menu getOptionsMenu() {
				// Gives the multi-choice utility the activity's options menu, which may still be
				// null before onCreateOptionsMenu.
				return LTReservationListActivity.this.mOptionsMenu;
			}

			@Override
			public boolean canCreateActionMode(ActionMode mode) {
				return true;
			}

			@Override
			public int getFirstSelectableItemPosition() {
				return 0;
			}
		};

		// 項目長押しで選択モードとする
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		// Records whether a finger is down, so onCreateActionMode can tell a long-press start from
		// a menu start. Returning false leaves the list's own touch handling intact.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {

				if (event == null) {

					return false;
				}
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// 押されていた
						mIsTouched = true;

						break;
					case MotionEvent.ACTION_UP:
						// タッチが離された
						mIsTouched = false;

						break;

					default:
						break;
				}
				return false;
			}
		});

		// Wires the listener to the list through the utility, which also starts menu-driven modes
		// with startActionModeWithoutChoice.
		this.mCustomMultiChoiceModeUtility.setCustomMultiChoiceModeListener(
			listView, this.mActionModeListener);

		// 状態表示の TextView を取得
		mStatusText = (TextView) findViewById(R.id.statusText);
	}

	/**
	 * リストを更新します。
	 */
	private final void updateList() {

		Logger.d("updateList");

		// リストが更新されたため、削除確認ダイアログがあれば閉じる
		dismissConfirmDeleteDialog();
		setListEnabled(true);

		// Ending the mode runs onDestroyActionMode, which clears the checked flags on the adapter
		// about to be replaced.
		if (mActionMode != null) {

			mActionMode.finish();
		}

		// The curtain is shown while the data loads; updateStateMessage hides it again unless the
		// screen is disabled.
		this.clearStateMessage();
		List<ILTReservationEntity> entryList;
		if (this.isSelectedNavigation(R.string.label_reserve)) {
		    entryList = LTReservationDataAccess.select(this);
		} else {
		    // Results are shown in the reverse of the order the data access returns them.
		    entryList = LTReservationResultDataAccess.select(this);
		    if (entryList != null) {
		        Collections.reverse(entryList);
		    }
		}
		// A null query result becomes an empty list, so the adapter is still created and the
		// empty-state text appears.
		if (entryList==null) {
	        entryList = new ArrayList<ILTReservationEntity>();
		}
		adapter = new LTReservationAdapter(this, R.layout.adapter_reservation_list_item, entryList);
		adapter.notifyDataSetChanged();
		setListAdapter(adapter);
        this.updateStateMessage(adapter);
        updateMenuState();
	}

	private final void updateListMenu(final LTReservationAdapter adapter) {

		Logger.d("updateListMenu adapter[%1$s]", adapter); //$NON-NLS-1$

        this.updateStateMessage(adapter);

        this.updateMenuState();
    }

    /**
     * メニュー状態を更新します。
     */
    private final void updateMenuState() {

		Logger.v("updateMenuState() start");
		if (mOptionsMenu == null) {
			Logger.v("updateMenuState() mMenu == null");
			return;
		}

        // リストに一つでも要素が含まれる場合、選択を有効
		ListView listView = getListView();
		MenuItem item = mOptionsMenu.findItem(R.id.menu_item_selection);
        // Writing the count here keeps onPrepareOptionsMenu in step with the list. Creating a new
        // Bundle when none exists also means restoreSelection later sees one holding only the
        // count, so its flags read as false and no IDs are restored.
        if (listView != null
        	&& listView.getCount() != 0) {

        	if (mSavedInstanceState != null) {
        		mSavedInstanceState.putInt(LIST_COUNT_KEY, listView.getCount());
        	} else {
        		mSavedInstanceState = new Bundle();
        		mSavedInstanceState.putInt(LIST_COUNT_KEY, listView.getCount());
        	}
            item.setEnabled(true);
        } else {	// 項目がない場合
        	if (mSavedInstanceState != null) {
        		mSavedInstanceState.putInt(LIST_COUNT_KEY, 0);
        	}
        	// An empty list disables "select", since a selection mode with no rows has nothing to
        	// act on.
        	item.setEnabled(false);
        }
		Logger.v("updateMenuState() end");
    }

	private void clearStateMessage() {

		Logger.d("clearStateMessage"); //$NON-NLS-1$

		if (findViewById(R.id.progress_screen_curtain) != null) {

			View curtainView = findViewById(R.id.progress_screen_curtain);
			curtainView.setVisibility(View.VISIBLE);
		}

		if (mStatusText != null) {

			mStatusText.setVisibility(View.GONE);
		}
	}

	/**
	 * 状態メッセージを表示します。
	 */
	private void updateStateMessage(
		final LTReservationAdapter adapter) {

		Logger.d("updateStateMessage"); //$NON-NLS-1$

		if (adapter == null) {

			Logger.d("updateStateMessage null"); //$NON-NLS-1$
			return;
		}

		// The empty-list text depends on the page; with rows present the status text is hidden.
		if (adapter.getCount() == 0) {

			if (mStatusText != null) {

				if (this.isSelectedNavigation(R.string.label_reserve)) {

					mStatusText.setText(this.getText(R.string.label_no_reservation));

				} else {

					mStatusText.setText(this.getText(R.string.label_no_result_reserve));
				}
				mStatusText.setVisibility(View.VISIBLE);
			}

		} else {

			if (mStatusText != null) {

				mStatusText.setVisibility(View.GONE);
			}
		}
		// The curtain stays up while the screen is disabled for a registration and is hidden
		// otherwise.
		if (findViewById(R.id.progress_screen_curtain) != null) {

			View curtainView = findViewById(R.id.progress_screen_curtain);
			curtainView.setVisibility(mEnabled ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * ナビゲーションの選択項目を判定します<br>
	 *
	 * @param textResourceId テキスト文字列の ID
	 * @return true : 選択済み <br>
	 * 		   false : 未選択
	 */
	private final boolean isSelectedNavigation(int textResourceId) {

		Logger.d("isSelectedNavigation textResourceId[%1$s]", //$NON-NLS-1$
			textResourceId);

		if (mNavigationAdapter == null) {

			return false;
		}

		ActionBar actionBar = this.getActionBar();
		if (actionBar == null) {

			return false;
		}

		// The selected page is identified by comparing its drop-down label with the string
		// resource, not by index.
		int selectedNavigationIndex = actionBar.getSelectedNavigationIndex();
		String selectedTitle = String.valueOf(mNavigationAdapter.getItem(selectedNavigationIndex));
		if (this.getString(textResourceId).equals(selectedTitle)) {

			return true;
		}

		return false;
	}

	/**
	 * 新規予約の登録方法を選択するダイアログを表示する。
	 */
	private final void showReservationWayDialog() {

		Logger.d("showReservationWayDialog"); //$NON-NLS-1$

		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
		AppUtility.setCanceledOnTouchOutside(builder, true);
		builder.setTitle(R.string.dlg_title_create_reserve);
		builder.setItems(R.array.reservation_way_type, new AlertDialogFragment.Builder.OnResourceItemClickListener() {

			@Override
			public final void onClick(DialogInterface dialog, int resourceId) {

				Logger.d("onClick dialog[%1$s] resourceId[%2$s]", dialog, resourceId); //$NON-NLS-1$

				// Items are identified by string resource ID. The guide choice opens the guide on
				// the current channel's service when one is known, or on its menu view otherwise.
				switch (resourceId) {
				case R.string.label_reseavation_input_epg:
				    LTChannelData data = LTStationChannelManager.getInstance().getCurrentChannelData();
				    Intent e = (data != null) ? IntentFactory.createGgmEpgAppView(data.getServiceID(), IReservationConstant.Transition.ACTIVITY_RESERVATION_LIST) : IntentFactory.createGgmEpgAppMenuView(IReservationConstant.Transition.ACTIVITY_RESERVATION_LIST);
					// If the guide app cannot be opened, a fixed download page is opened in a
					// viewer. A toast is shown if that also fails.
					if (!ReservationUtility.transfer(
					    LTReservationListActivity.this, IReservationConstant.IntentType.ACTIVITIES, e)) {
						// 番組表アプリを起動できない場合はダウンロードサイトを開く
						Logger.d("error_not_launch_program_application"); //$NON-NLS-1$
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://bangumi.org/ggm/install")); //$NON-NLS-1$
						try {
							startActivity(intent);
						} catch (Exception ex) {
							// ダウンロードサイトに接続できません
							Logger.w("e=" + ex); //$NON-NLS-1$
							Toaster.showShort(LTReservationListActivity.this,
									R.string.toast_error_not_acces_download_site);
						}
					}
					break;

				case R.string.label_reseavation_input_manual:
					startReservationEditActivityByInputManual();
					break;

				default:
					break;
				}
			}
		});

		AlertDialogFragment.show(this, builder);
	}

    /**
     * 戻る処理<br>
     *
     * 遷移元に応じてメイン画面へ遷移し、本画面を終了する。
     */
    private final void goBack() {

		Logger.d("goBack"); //$NON-NLS-1$

        final Intent intent;
        IReservationConstant.Transition transition = this.getTransitionSource();
        // Sources that came from another screen or from an external request return to the screen
        // activity through the reused intent. Any other source just finishes this activity.
        switch (transition) {
        case ACTIVITY_RESERVATION_DETAIL:
        case ACTIVITY_RESERVATION_EDIT:
        case ACTIVITY_RESERVATION_RESULT_DETAIL:
        case ACTION_GGM_DTV_RESERVATION_LIST:
        case ACTION_GGM_DTV_RESERVATION_DETAILS:
        case ACTION_VENDOR_01_VIEW:

            intent = this.getIntent();
	        intent.setClass(this, ClassResolver.getType(new LTScreenActivity[0]));
            break;

        default:
            intent = null;
        }

        if (intent != null) {

	        startActivity(intent);
        }

        finish();
    }

	/**
	 * 予約登録ダイアログを表示する。
	 */
	private void showReservationSelectDialog() {
	    // The throwable only records the call stack in the log.
	    Logger.i(new Throwable());
        // 既に表示されている場合は何もしない
        if (getFragmentManager().findFragmentByTag("StationTV") != null) {

            return;
        }

		// The flag is set before showing, so a pause or save while the dialog is up brings it
		// back.
		mShowReservationSelectDialog = true;
        ReservationSelectDialog dialog = new ReservationSelectDialog();
        dialog.showDialog(getFragmentManager(), "StationTV", true, new IDelegate.IAction3<Boolean, IReservationConstant.ReservationType, IReservationConstant.SegmentType>() {

			@Override
			public void invoke(Boolean isOk, IReservationConstant.ReservationType reservationType, IReservationConstant.SegmentType segType) {
				Logger.i("ReservationSelectDialog button tapped."); //$NON-NLS-1$
				mShowReservationSelectDialog = false;
				// OK starts registration with the chosen segment type. Cancel returns to the guide
				// without registering.
				if (isOk) {
					saveStart(reservationType, segType);
				} else {
                    showGGuide();
                }

			}
		});
	}

	/**
	 * 予約登録開始
	 * @param reservationType 予約タイプ
	 * @param segType セグメントタイプ
	 */
	private void saveStart(final IReservationConstant.ReservationType reservationType, final IReservationConstant.SegmentType segType) {
		Intent intent = getIntent();
		if (intent != null) {
			// The screen is disabled before registration starts, and saveEnd re-enables it. A
			// refusal from ReservationRegister ends the flow at once through saveEnd(false).
			this.enabledActivity(false);
			mReservationEntity = IntentHelper.createReservationFromGGuide(intent, segType);
			if (!ReservationRegister.saveStart(mReservationEntity.getReservationKind(), mReservationEntity.getSegmentType())) {
				this.saveEnd(false);
			}
		}
	}

	/**
	 * 予約登録終了
	 * @param isSaveSucc 登録に成功した場合 true
	 */
	private void saveEnd(final boolean isSaveSucc) {
		this.enabledActivity(true);
		mReservationEntity = null;
		// The list is reloaded only on success. The user is sent back to the guide on both paths.
		if (isSaveSucc)
			this.updateList();
		showGGuide();
	}

	private void startRegistReservation(final Message msg) {
		if (mReservationEntity == null) {
			return;
		}
		int startTime = mReservationEntity.getScheduledStartDateTime();
		int stopTime = mReservationEntity.getScheduledStopDateTime();
		String channelId = mReservationEntity.getChannelId();

		Calendar startDate = GregorianCalendar.getInstance();
		Calendar stopDate = GregorianCalendar.getInstance();
		// Stored times are seconds, converted to milliseconds. The cast to long comes before the
		// multiply, because any value above 2,147,483 seconds would overflow an int once
		// multiplied by 1000.
		startDate.setTimeInMillis(((long)startTime) * 1000);
		stopDate.setTimeInMillis(((long)stopTime) * 1000);
		ReservationRegister.getSdCardInfoResult(msg, Integer.MIN_VALUE, channelId, startDate, stopDate,
				null, null, mReservationEntity.getTracking());
	}

	private void onReservationEntryOk() {
		if (mReservationEntity == null) {
			return;
		}
		// Called when ReservationRegister reports the entry as a target. The reservation and
		// segment types come from ReservationRegister's own state rather than from the entity.
		CustomUtility.checkReservationEdit(this, ReservationRegister.getReservationType(), ReservationRegister.getSegmentType());
	}

	private void registReservation() {
		if (mReservationEntity == null) {
			return;
		}

		// Hands the pending entity to ReservationRegister; the outcome arrives later through
		// onFinishEntry.
		ReservationRegister.entry(mReservationEntity);
	}

	/**
	 * 画面の操作可否を変更する。
	 * @param enabled アクティビティ操作可否
	 */
	private void enabledActivity(boolean enabled){
		// The state is spread to every control that could start another action: curtain, list, Up
		// button, three menu items and the drop-down.
		mEnabled = enabled;

        View curtainView = findViewById(R.id.progress_screen_curtain);
        if(curtainView != null){
            curtainView.setVisibility(mEnabled? View.GONE: View.VISIBLE);
        }

        if (getListView() != null) {
            getListView().setEnabled(mEnabled);
        }

        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(mEnabled);
            actionBar.setHomeButtonEnabled(mEnabled);
        }

        if (mOptionsMenu != null) {
            MenuItem item = null;

            item = mOptionsMenu.findItem(R.id.menu_item_new_reserve);
            if(item != null){
                item.setEnabled(mEnabled);
            }

            item = mOptionsMenu.findItem(R.id.menu_item_selection);
            if(item != null){
                item.setEnabled(mEnabled);
            }

            item = mOptionsMenu.findItem(R.id.menu_item_memory_info);
            if(item != null){
                item.setEnabled(mEnabled);
            }
        }

        if(mNavigationAdapter != null) {
        	// Redrawing the drop-down makes it query isEnabled and getView again, so entries grey
        	// out while the screen is disabled.
        	mNavigationAdapter.notifyDataSetChanged();
        }

	}

	private class ReservationSpinnerAdapter extends ArrayAdapter<String> implements SpinnerAdapter {

		public ReservationSpinnerAdapter(Context context, int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Every drop-down entry follows mEnabled, so pages cannot be switched during a
			// registration.
			return mEnabled;
		}

		@Override
		public boolean isEnabled(int position) {
			return mEnabled;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View ret = super.getView(position, convertView, parent);
			// Text is white while enabled and dark grey while disabled. Views other than TextViews
			// are returned unchanged.
			if (ret != null && ret instanceof TextView) {
				((TextView)ret).setTextColor(mEnabled ? Color.WHITE : Color.DKGRAY);
			}
			return ret;
		}

		@Override
		public View getDropDownView(int position, View convertView,	ViewGroup parent) {
			View ret = super.getDropDownView(position, convertView, parent);
			if (ret != null && ret instanceof TextView) {
				((TextView)ret).setTextColor(mEnabled ? Color.WHITE : Color.DKGRAY);
			}
			return ret;
		}
	}

    @Override
    public void onCancelEntry() {

        // A cancelled entry ends the registration without refreshing the list.
        this.saveEnd(false);
    }

    @Override
    public void onEntryOK(final boolean isTarget) {

        // For a target entry the edit check runs next; otherwise the flow ends unsuccessfully.
        if (isTarget) {
            this.onReservationEntryOk();
        } else {
            this.saveEnd(false);
        }
    }

    @Override
    public void onEntry() {

    	this.registReservation();
    }

    @Override
    public void onFinishEntry(final Message msg) {

		// Completion only matters while a registration is pending. An arg1 of 0 counts as success
		// and triggers a list reload.
		if (mReservationEntity != null) {
			Logger.i("onFinishEntry :" + msg.arg1); //$NON-NLS-1$
			boolean isSaveSucc = (msg.arg1 == 0);
			this.saveEnd(isSaveSucc);
		}
    }

    /**
	 * GUIDE画面へ戻る
	 */
	private void showGGuide() {

		// メイン画面へ遷移時のフラグをtrue
		AppUtility.setStartFromScreen(true);
		// The start-from-screen flag is set first, so returning to this activity later makes
		// onResume redirect to the screen activity.
		moveTaskToBack(true);

		// 起動中の受信でない場合は終了イベントを発行する
		Boolean isReceive = IntentHelper.getReceiveWhileRunning(this.getIntent());
		// The finish event is published only when the extra is present and false; a missing extra
		// (null) publishes nothing.
		if (isReceive != null && !isReceive) {
			ActivityFinishEvent event = EventAggregator.getEvent(new ActivityFinishEvent[0]);
	    	event.publish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.i("onConfigurationChanged"); //$NON-NLS-1$
		super.onConfigurationChanged(newConfig);
	}

    /**
     * 他プロセスより予約一覧アプリに登録要求が来た場合の処理を行う。<br>
     * @param intent インテント
     */
    private void startEntryReservationFromGGuide(final Intent intent) {

    	if (intent != null) {
    		// The start flag is reset on the intent after reading, so calling this method again
    		// with the same intent does not begin a second registration.
    		boolean isEntryRecordging = intent.getBooleanExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.START_ACTIVITY_FROM_GGM", false); //$NON-NLS-1$
    		Logger.i("startEntryReservationFromGGuide:" + isEntryRecordging); //$NON-NLS-1$
    		if (isEntryRecordging) {
    			intent.putExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.START_ACTIVITY_FROM_GGM", false); //$NON-NLS-1$
    			int reservationType = IntentHelper.getGgmReservationType(intent);
    			// A recording request opens the segment dialog when full-seg recording is
    			// possible, and registers one-seg directly otherwise. A watch request registers
    			// straight away. Any other type is ignored.
    			if (reservationType == IReservationConstant.ReservationType.RECORDING.toNumber()) {
    				// 録画予約の登録開始
    				if (AppGeneralSetting.getInstance().getIsFullSegRecordable()) {
    					// 録画予約ダイアログ表示
    					showReservationSelectDialog();
    				} else {
	    				// ワンセグ録画予約の登録開始
	    				saveStart(IReservationConstant.ReservationType.RECORDING, IReservationConstant.SegmentType.ONESEG);
    				}
    			} else if (reservationType == IReservationConstant.ReservationType.WATCH.toNumber()) {
    				// 視聴予約の登録開始
    				saveStart(IReservationConstant.ReservationType.WATCH, IReservationConstant.SegmentType.ONESEG_OR_FULLSEG);
    			}
    		}
    	}
    }

    private void setListEnabled(boolean enabled) {

    	// The list view is null-checked before enabling, as the delete dialog callbacks and
    	// updateList can call this at any time.
    	if (getListView() != null) {

    		getListView().setEnabled(enabled);
    	}
    }

    /**
     * 手動で登録画面を開く<br>
     */
    private void startReservationEditActivityByInputManual (){
        Intent intent = getIntent();
        // The activity's intent is reused, so extras from the current request travel to the edit
        // screen along with the row ID and transition source.
        intent.putExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.ROW_ID", Integer.MIN_VALUE); //$NON-NLS-1$
        intent.setClass(this, LTReservationEditActivity.class);
        IntentHelper.setTransitionSource(intent, IReservationConstant.Transition.ACTIVITY_RESERVATION_LIST);
        startActivity(intent);
        finish();
    }

	private void logger() {
	}
}
