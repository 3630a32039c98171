/*
 * Shows one reservation result, found by the row id in the launching Intent, with its title,
 * station, start and stop times and outcome text. Delete asks for confirmation and then removes
 * the row directly through LTReservationResultDataAccess, with no tuner-service round trip. Every
 * exit goes through goBack, which retargets the launching Intent at the list screen and finishes
 * this activity.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.ArrayList;

import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.TransActivity;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.LTReservationResultDataAccess;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationResultEntity;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

/**
 * 録画済みの詳細画面を表示するActivityクラスです。
 * 
 */
public final class LTReservationResultDetailActivity extends TransActivity {
	/**
	 * Integer.MIN_VALUE is the unset value. The delete handler passes whatever value this field
	 * holds to the data access layer.
	 */
	private int mId = Integer.MIN_VALUE;
	
	@Override
	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d("onCreate");
		
		// アプリケーション再起動中時の為、処理を行わない
		if ( App.getInstance().isRestarting() ) {
			// TODO：LocalTunerアプリでは残り全部が強制的に実行されないように実装しておきます。
			return;
		}

	
		// 画面 表示設定
		setContentView(R.layout.activity_reservation_result_detail);
		// ActionBar設定
		ActionBar actionBar = this.getActionBar();
		// The up arrow is handled as android.R.id.home in onOptionsItemSelected, which calls
		// goBack.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(R.string.label_result_reserve_detail);
	
		// コントロール初期化
		initializeControls();

		// オンラインマニュアル対応
		super.createAfter();
	}

	@Override
	/**
	 * @see android.app.Activity#onStart()
	 */
	protected final void onStart() {
		// The lifecycle methods from here to onStop only call super and log. Their restart check
		// has nothing after it to skip.
		super.onStart();
		Logger.d("onStart");
		
		// アプリケーション再起動中時の為、処理を行わない
		if ( App.getInstance().isRestarting() ) {
			// TODO：LocalTunerアプリでは残り全部が強制的に実行されないように実装しておきます。
			return;
		}
		
	}

	@Override
	/**
	 * @see android.app.Activity#onResume()
	 */
	protected final void onResume() {
		super.onResume();
		Logger.d("onResume");
		
		// アプリケーション再起動中時の為、処理を行わない
		if ( App.getInstance().isRestarting() ) {
			// TODO：LocalTunerアプリでは残り全部が強制的に実行されないように実装しておきます。
			return;
		}
		

	}

	@Override
	/**
	 * @see android.app.Activity#onPause()
	 */
	protected final void onPause() {
		super.onPause();
		Logger.d("onPause");
		
		// アプリケーション再起動中時の為、処理を行わない
		if ( App.getInstance().isRestarting() ) {
			// TODO：LocalTunerアプリでは残り全部が強制的に実行されないように実装しておきます。
			return;
		}
		

	}

	@Override
	/**
	 * @see android.app.Activity#onStop()
	 */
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
	@Override
	/**
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	public final boolean onCreateOptionsMenu(Menu menu) {
		Logger.d("onCreateOptionsMenu menu[%1$s]", menu);
		// メニューを追加します
		MenuInflater inflater = getMenuInflater();
		// The delete item inflated from this menu is handled in onOptionsItemSelected.
		inflater.inflate(R.menu.reservation_result_detail_options, menu);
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
		case R.id.menu_item_delete:
			Logger.v("before showConfirmDeleteDialog");
			// Unlike a scheduled reservation, a result is deleted without asking whether it is
			// recording. Only the user's confirmation gates the delete.
			LTReservationListActivity.showConfirmDeleteDialog(LTReservationResultDetailActivity.this, new IDelegate.IAction() {
				
				@Override
				public final void invoke() {
					// delete takes a list of keys, so the single id is wrapped in a one-element
					// list.
					ArrayList<Integer> keys = new ArrayList<Integer>();
					keys.add(LTReservationResultDetailActivity.this.mId);
					Logger.v("delete ReservationResult id = " + LTReservationResultDetailActivity.this.mId);
					LTReservationResultDataAccess.delete(LTReservationResultDetailActivity.this, keys);
					Toaster.showShort(LTReservationResultDetailActivity.this, R.string.toast_inf_removed_result_reserve);
					// Returns to the list right after the delete, so this screen never shows a row
					// that no longer exists.
					goBack();
				}
			}, null);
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
		// super runs first here and already finishes the activity. goBack has no isFinishing
		// guard, so it still starts the list screen and calls finish again.
		super.onBackPressed();
		Logger.d("onBackPressed");
		goBack();
	}

	
	
	
	/**
	 * コントロールの初期化です。
	 */
	private final void initializeControls() {
		Logger.d("initializeControls");
		Intent intent = this.getIntent();
		// 番組IDの取得
		int id = IntentHelper.getRowId(intent);
		
		// Integer.MIN_VALUE marks a missing row id. The screen goes back to the list without
		// loading anything.
		if ( id == Integer.MIN_VALUE ) {
			LoggerRTM.e("Reservation ID is invalid.");
			goBack();
			return;
		}

		// コントロールに表示する予約番組データの取得
		// 画面上のコントロールの最新化
		this.mId = id;
		// mId is assigned before the lookup, so it keeps the requested id even when no entity is
		// found.
		LTReservationResultEntity entity = (LTReservationResultEntity) LTReservationResultDataAccess.select(this.getApplicationContext()
				, id);
		if ( entity == null ) {
			LoggerRTM.e("Reservation Entity is null.");
			goBack();
			return;
		}

		// タイトル
		TextView control_Title = (TextView) findViewById(R.id.text_view_title);
		control_Title.setText(entity.getTitle());
		
		// 放送局名の設定
		String stationName = entity.getStationName();
		TextView textView_broadcast_station = (TextView) findViewById(R.id.text_view_broadcast_station);
		textView_broadcast_station.setText(stationName);
		
		// 日時
		TextView dateTimeTextView = (TextView) findViewById(R.id.text_view_datetime);
		// Unlike the scheduled-reservation screen, the text is always date, two spaces, start
		// time, " - " and stop time, with no repeat handling.
		String date = entity.getScheduledStartDateText()
						+ "  " 
						+ entity.getScheduledStartTimeText()
						+ " - "
						+ entity.getScheduledStopTimeText();
		dateTimeTextView.setText(date);
		
		// 予約結果
		TextView resultTextView = (TextView) findViewById(R.id.text_view_result);
		IReservationConstant.FailState failState = entity.getFailState();
		
		// A null fail state shows an empty result line. Otherwise the enum's own UI text is shown.
		if(failState == null) {
			resultTextView.setText("");
		}else {
			resultTextView.setText(failState.getUIText());
		}
	}	

	/**
	 * 遷移前の画面へ戻ります
	 */
	private final void goBack() {
		Logger.d("goBack");
		// Mutates and reuses the launching Intent, changing only its target class and transition
		// source, so the list receives the original extras.
		Intent intent = this.getIntent();
		intent.setClass(this.getApplicationContext(), LTReservationListActivity.class);
		IntentHelper.setTransitionSource(intent, IReservationConstant.Transition.ACTIVITY_RESERVATION_RESULT_DETAIL);
		startActivity(intent);
		finish();
	}
}
