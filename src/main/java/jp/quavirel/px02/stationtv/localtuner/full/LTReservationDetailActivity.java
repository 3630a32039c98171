/*
 * Shows one scheduled reservation, found by the row id in the launching Intent, and lets the user
 * edit or delete it through the tuner service. Edit and delete never act at once. Each sends a
 * recording-id query and stores the follow-up step in mPostEvent. handleMessage runs that step
 * when the reply arrives, unless the reply names this reservation as the one now recording. Delete
 * makes two such round trips, one before and one after the confirmation dialog, then requests
 * removal. The removal reply rebuilds the schedule and returns to the list. Every exit goes
 * through goBack or startEdit, which retarget the launching Intent and finish this activity.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.HandleManager;
import jp.quavirel.px02.stationtv.common.TransActivity;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.LTChannelDataAccess;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.LTReservationDataAccess;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTChannelEntity;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentFactory;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

/**
 * 予約の詳細画面を扱うActivityクラスです。
 *
 */
public final class LTReservationDetailActivity extends TransActivity implements HandleManager {

	/**
	 * 対象の予約番号
	 */	
	private int mId = Integer.MIN_VALUE;


	/**
	 * 予約種別
	 */
	private IReservationConstant.ReservationType mReservationKind = IReservationConstant.ReservationType.WATCH;

	/**
	 * 番組追従可否。
	 */
	private boolean mIsTracking = false;

	/**
	 * 応答受信後に実行する処理
	 */	
	private IDelegate.IAction mPostEvent;

	
	// ---- override Activity Methods ----

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d("onCreate");
			
		// アプリケーション再起動中時の為、処理を行わない
		if ( App.getInstance().isRestarting() ) {
			// TODO：LocalTunerアプリでは残り全部が強制的に実行されないように実装しておきます。
			return;
		}
		
		// 画面 表示設定
		setContentView(R.layout.activity_reservation_detail);
		// ActionBar設定
		ActionBar actionBar = this.getActionBar();
		// With the up arrow enabled, a tap arrives in onOptionsItemSelected as android.R.id.home,
		// which goes to goBack.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(R.string.label_reserve_detail);
	
		// コントロール初期化
		initializeControls();

		// オンラインマニュアル対応
		super.createAfter();
	}

	/**
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected final void onStart() {
		// onStart, onResume, onPause and onStop only call super and log. Their restart check has
		// nothing after it to skip.
		super.onStart();
		Logger.d("onStart");
		// アプリケーション再起動中時の為、処理を行わない
		if ( App.getInstance().isRestarting() ) {
			// TODO：LocalTunerアプリでは残り全部が強制的に実行されないように実装しておきます。
			return;
		}
		
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected final void onResume() {
		super.onResume();
		Logger.d("onResume");
		
		// アプリケーション再起動中時の為、処理を行わない
		if ( App.getInstance().isRestarting() ) {
			// TODO：LocalTunerアプリでは残り全部が強制的に実行されないように実装しておきます。
			return;
		}
		

	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected final void onPause() {
		super.onPause();
		Logger.d("onPause");
		
		// アプリケーション再起動中時の為、処理を行わない
		if ( App.getInstance().isRestarting() ) {
			// TODO：LocalTunerアプリでは残り全部が強制的に実行されないように実装しておきます。
			return;
		}
		

	}

	/**
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected final void onStop() {
		super.onStop();
		Logger.d("onStop");
		
		// アプリケーション再起動中時の為、処理を行わない
		if ( App.getInstance().isRestarting() ) {
			// TODO：LocalTunerアプリでは残り全部が強制的に実行されないように実装しておきます。
			return;
		}
		

	}

	// ---- override ActionBar Methods ----
	/**
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		Logger.d("onCreateOptionsMenu menu[%1$s]", menu);
		// メニューを追加します
		MenuInflater inflater = getMenuInflater();
		// The delete and edit items inflated here are handled in onOptionsItemSelected.
		inflater.inflate(R.menu.reservation_detail_options, menu);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	/**
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	public final boolean onOptionsItemSelected(MenuItem item) {
		Logger.d("onOptionsItemSelected item[%1$s]", item);
		// 選択されたMenuIDに応じて処理を切り替えます
		switch (item.getItemId()) {
		// The first query gates the confirmation dialog. Confirming sends a second query, so a
		// recording that started while the dialog was open still blocks removal before
		// sendRemoveReservation is sent.
		case R.id.menu_item_delete:
			// アクションバーの削除が押下されたとき
			TunerServiceMessage.sendGetReservationRecordingId(this);
			// Assigning here replaces any pending action. A second menu tap before the reply
			// arrives overwrites the first tap's step.
			mPostEvent = new IDelegate.IAction() {

				@Override
				public void invoke() {
					Logger.v("before showConfirmDeleteDialog");
					LTReservationListActivity.showConfirmDeleteDialog(LTReservationDetailActivity.this, new IDelegate.IAction() {
						
						@Override
						public final void invoke() {
							TunerServiceMessage.sendGetReservationRecordingId(LTReservationDetailActivity.this);
							// This step is set from the dialog callback, well after handleMessage
							// has cleared the previous action. The null assignment there therefore
							// does not wipe it.
							LTReservationDetailActivity.this.mPostEvent = new IDelegate.IAction() {
								
								@Override
								public void invoke() {
									// mId is read when the removal runs, and initializeControls
									// set it from the Intent.
									TunerServiceMessage.sendRemoveReservation(LTReservationDetailActivity.this, mId);
								}
							};
						}
					}, null);
				}
			};
			break;
		case R.id.menu_item_edit:
			// A reservation that tracks its program cannot be edited. This shows a toast and sends
			// no query.
			if(mIsTracking) {
				Toaster.showLong(LTReservationDetailActivity.this, R.string.toast_error_event_tracking_no_edit);
			} else {
				// アクションバーの編集が押下されたとき
				TunerServiceMessage.sendGetReservationRecordingId(this);
				mPostEvent = new IDelegate.IAction() {
					
					@Override
					public void invoke() {
						startEdit();
					}
				};
			}
			break;
		case android.R.id.home:
			// ホームが押下されたとき
			goBack();
			break;
		default:
			break;
		}
		// Returns true for every item, including ids this switch does not handle.
		return true;
	}
	
	@Override
	/**
	 * @see android.app.Activity#onBackPressed()
	 */
	public final void onBackPressed() {
		Logger.d("onBackPressed");
		// goBack must run before super. super.onBackPressed finishes the activity, and after that
		// goBack's isFinishing guard would return without starting the list screen.
		goBack();
		super.onBackPressed();
	}

	
	// ---- private ----

	/**
	 * コントロールの初期化です。
	 */
	private final void initializeControls() {
		// Reads the row id, loads the reservation and fills every detail view. It also records
		// mId, mReservationKind and mIsTracking, which the menu handlers and handleMessage read
		// later.
		Logger.d("initializeControls");
		Intent intent = this.getIntent();
		
		
		// 予約IDの取得
		int id = IntentHelper.getRowId(intent);
		// Integer.MIN_VALUE is the same sentinel that mId starts with, and it marks a missing id.
		// The screen returns to the list without touching any views.
		if ( id == Integer.MIN_VALUE ) {
			LoggerRTM.e("Reservation ID is invalid.");
			goBack();
			return;
		}
		this.mId = id;
		
		// 予約番組データの取得
		LTReservationEntity reservation = (LTReservationEntity) LTReservationDataAccess.select(this, id);
		// A null result means no reservation with this id was found, so the screen leaves before
		// touching any views.
		if ( reservation == null ) {
			LoggerRTM.e("Reservation Entity is null.");
			goBack();
			return;
		}
		
		// 予約種別
		IReservationConstant.ReservationType reservationKind = reservation.getReservationKind();
		IReservationConstant.SegmentType segmentType = reservation.getSegmentType();
		TextView control_reserve_Type = (TextView) findViewById(R.id.text_view_reserve_type);
		control_reserve_Type.setText(CustomUtility.getReservationTypeText(LTReservationDetailActivity.this, reservationKind, segmentType));
		this.mReservationKind = reservationKind;

		// 放送局名
		String channelId = reservation.getChannelId();
		// The station name stored in the reservation is used only when no registered channel
		// matches channelId. Otherwise the channel's current name wins.
		LTChannelEntity channel = LTChannelDataAccess.select(this.getApplicationContext(), channelId);
		String stationName = reservation.getStationName();
		// 登録済みチャンネル情報の放送局名を設定します
		if ( channel != null ) {
			stationName = channel.getStationName();
		}
		TextView textView_broadcast_station = (TextView) findViewById(R.id.text_view_broadcast_station);
		textView_broadcast_station.setText(stationName);
		
		// タイトル
		TextView textView_title= (TextView) findViewById(R.id.text_view_title);
		textView_title.setText(reservation.getTitle());
		
		// 予約時間
		TextView dateTimeTextView = (TextView) findViewById(R.id.text_view_datetime);
		
		// Built as date, two spaces, then start time. A recording then adds " - " and the stop
		// time. For example, a one-off recording reads "<date>  <start> - <stop>", while a
		// repeating watch shows only "<start>".
		StringBuilder date = new StringBuilder();
		if ( reservation.getRepeatDayOfTheWeek() == 0 ) { // 繰り返しなし
			date.append(reservation.getScheduledStartDateText());
			date.append("  ");
		}
		date.append(reservation.getScheduledStartTimeText());

		TextView label = (TextView) findViewById(R.id.text_view_reserve_time);
		TextView caption_reserve_time = (TextView) findViewById(R.id.text_view_reserve_time_caption);
		
		// The duration label and its caption appear only for recordings. Any other kind leaves
		// them as the layout defines them.
		switch (reservationKind) {
			case RECORDING:
				date.append(" - ");
				date.append(reservation.getScheduledStopTimeText());
				label.setVisibility(View.VISIBLE);
				label.setText(reservation.getScheduledDurationText());
				caption_reserve_time.setVisibility(View.VISIBLE);
				break;
			case WATCH:
				label.setVisibility(View.GONE);
				caption_reserve_time.setVisibility(View.GONE);
				break;
			default:
				break;
		}
		dateTimeTextView.setText(date.toString());
		
		// 番組追従
		boolean isEventTracking = AppGeneralSetting.getInstance().getIsEventReservationTracking();
		TextView control_delay = (TextView) findViewById(R.id.text_view_delay);
		switch (reservationKind) {
			case WATCH:
				// The layout may lack text_view_delay, so each use is guarded.
				if(control_delay != null)
				{
					control_delay.setVisibility(View.GONE);
				}
				break;
			case RECORDING:
				// mIsTracking is assigned only for recordings. For any other kind it stays false,
				// so the edit menu is allowed.
				this.mIsTracking =  reservation.getTracking();
				if(control_delay != null)
				{
					// The delay notice is visible only when the reservation tracks its program and
					// the global tracking setting is also on.
					if(this.mIsTracking && isEventTracking) { // 番組追従可
						control_delay.setVisibility(View.VISIBLE);
					} else { // 番組追従不可
						control_delay.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
		}

		// 繰り返し
		TextView repeat = (TextView) findViewById(R.id.text_view_repeat);
		// A repeat value of 0 shows "off". Otherwise the weekday text is wrapped by
		// LTReservationEditActivity's on-text helper.
		if ( reservation.getRepeatDayOfTheWeek() == 0 ) { // OFF
			repeat.setText(R.string.label_off);
		} else { // ON ( 毎週 月曜日 など)
			repeat.setText(LTReservationEditActivity.getOnTextWithDayOfWeek(this, reservation.getRepeatDayOfTheWeekText(true, true)));
		}
	}

	/**
	 * 編集画面へ遷移します。
	 */
	private final void startEdit() {
		Logger.d("startEdit");
		// Activityが既に終了されている場合は何もしません
		if ( this.isFinishing() ) {
			Logger.d("Activity already finished.");
			return;
		}

		// The launching Intent itself is mutated and reused, so its extras carry over to the edit
		// screen with the row id and source overwritten.
		Intent stacked = this.getIntent();
		Intent intent = stacked;
		intent.setClass(this, LTReservationEditActivity.class);
		IntentHelper.setRowId(intent, this.mId);
		IntentHelper.setTransitionSource(intent, IReservationConstant.Transition.ACTIVITY_RESERVATION_DETAIL);
		startActivity(intent);
		// Finishing means this detail screen is not left under the edit screen. The edit screen is
		// responsible for the way back.
		finish();
	}

	/**
	 * 遷移前の画面へ戻ります。
	 */
	private final void goBack() {
		Logger.d("goBack");
		// Activityが既に終了されている場合は何もしません
		if ( this.isFinishing() ) {
			Logger.d("Activity already finished.");
			return;
		}
		// Like startEdit, goBack reuses the launching Intent and marks this screen as the
		// transition source for the list.
		Intent intent = this.getIntent();
		Class<?> clazz = LTReservationListActivity.class;
		intent.setClass(getApplicationContext(), clazz);
		IntentHelper.setTransitionSource(intent, IReservationConstant.Transition.ACTIVITY_RESERVATION_DETAIL);
		startActivity(intent);
		finish();
	}

	/**
	 *
	 * @see jp.quavirel.px02.stationtv.common.HandleManager#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Logger.d("handleMessage msg[%1$s]", msg);
		if ( msg == null ) {
			Logger.d("handleMessage null");
			return;
		}
		
		switch (msg.what) {
		// Another party updated this same reservation, so the shown data may be stale and the
		// screen returns to the list.
		case AirTunerServiceMessageList.Reserve.NOTIFY_UPDATE_RESERVATION_INFO:
			if(msg.arg1 == this.mId) {
				goBack();
			}
			break;
		case TunerServiceMessage.NOTIFY_GET_RESERVATION_RECORDING_ID:
			// 対象の予約が録画中の場合は変更できない
			if ( ( msg.arg1 > -1 ) && ( msg.arg1 == this.mId ) ) {
				Toaster.showShort(this.getApplicationContext(), R.string.toast_error_keep_recording_cannot_reservation_change);
				break;
			}
			if(mPostEvent != null) {
				// The action is cleared after it runs. An action that set mPostEvent synchronously
				// would have that new value erased here.
				mPostEvent.invoke();
				mPostEvent = null;
			}
			break;
		case AirTunerServiceMessageList.Reserve.NOTIFY_REMOVE_RESERVATION:
			// 予約番組削除通知
			Logger.i("NOTIFY_REMOVE_RESERVATION");
			// Any nonzero arg1 counts as a failed removal. The screen still goes back to the list,
			// but without the toast or the schedule rebuild.
			boolean isError = ( msg.arg1 != 0 ); // 削除の結果：0が正常
			if ( !isError ) {
				Toaster.showShort(this, R.string.toast_inf_removed_reserve);
				final Context mContext = this.getApplicationContext();

				// 下記の動作で、スケジュールを再構築する
				Intent stopIntent = IntentFactory.createValidateForExecute(mContext, this.mReservationKind, this.mId, false, IReservationConstant.Transition.ACTIVITY_RESERVATION_DETAIL);
				ReservationUtility.cancelTransfer(mContext, IReservationConstant.IntentType.SERVICE_VIA_RECEIVER, stopIntent);
				Intent reentryIntent = IntentFactory.createReentry(mContext, IReservationConstant.Transition.ACTIVITY_RESERVATION_DETAIL);
				ReservationUtility.transfer(mContext, IReservationConstant.IntentType.SERVICE_VIA_RECEIVER, reentryIntent);

			}
			// 一覧画面に戻る
			goBack();
			break;
		default:
			break;
		}
	}

}
