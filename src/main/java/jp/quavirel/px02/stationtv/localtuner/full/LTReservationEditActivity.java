/*
 * Runs the screen that creates or edits a TV reservation: reservation type, title, station, start
 * date and time, stop time and weekly repeat. onCreate finds the views and calls
 * initializeControls, which fills them from an entity loaded through the launching intent or from
 * a saved Bundle. Button listeners open dialogs whose results come back through
 * updateDateTimeButton, onClickStationItem, onClickReservationTypeItem and the static
 * AlertDialogHandler. Saving hands the values to the static ReservationRegister, which is bound in
 * onCreate and onNewIntent and answers through the ReservationRegisterInterface callbacks and
 * handleMessage. While a save is pending, progresTime hides the form behind a curtain, and goBack
 * picks the screen to return to before finishing.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.Message.ProgramInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SegmentState;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.AutoSegmentState;
import jp.quavirel.px02.stationtv.common.ClassResolver;
import jp.quavirel.px02.stationtv.common.EditDatePickerDialog;
import jp.quavirel.px02.stationtv.common.EditEndTimePickerDialog;
import jp.quavirel.px02.stationtv.common.EditStartTimePickerDialog;
import jp.quavirel.px02.stationtv.common.EditTextInputFilter;
import jp.quavirel.px02.stationtv.common.HandleManager;
import jp.quavirel.px02.stationtv.common.PauseHandler;
import jp.quavirel.px02.stationtv.common.PxButton;
import jp.quavirel.px02.stationtv.common.ResourceResolver;
import jp.quavirel.px02.stationtv.common.TransActivity;
import jp.quavirel.px02.stationtv.common.events.ActivityFinishEvent;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.Utility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.views.dialogs.AlertDialogFragment;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.custom.SegmentTransitionManager;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.LTChannelDataAccess;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.LTReservationDataAccess;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTChannelEntity;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.PhysicalChannel;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationRegister;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

/**
 * 予約を編集するアクティビティです。
 */
public final class LTReservationEditActivity extends TransActivity 
	implements HandleManager, ReservationRegister.ReservationRegisterInterface
{
	/** □ローカル定数宣言 */
	
	/** 休止フラグ */
	private static final int REPEAT_OFF = 0;
	
	/** 実行フラグ */
	private static final int REPEAT_ON = 1;
	
	/** IDキー  */
	private static final String ID_KEY = "id_key";
	
	/** タイトルキー */
	private static final String TITLE_KEY = "title_key";
	
	/** リモコンキー */
	private static final String REMOTE_NUMBER_KEY = "remote_number_key";
	
	/** チャンネルIDキー */
	private static final String CHANNEL_ID_KEY = "channel_id_key";

	/** 番組表ステーション名キー */
	private static final String STATION_NAME_KEY = "station_name_key";

	/** 開始日時キー */
	private static final String START_DATE_TIME_KEY = "start_date_time_key";
	
	/** 終了日時キー */
	private static final String STOP_DATE_TIME_KEY = "stop_date_time_key";
	
	/** 曜日フラグキー */
	
	private static final String WEEK_FLGS_KEY = "week_flgs_key";
	
	/** ステーションボタンTAGキー */
	private static final int TAG_KEY_REMOTE_NUMBER = R.string.label_general_no;
	
	/** ステーションボタンTAGキー */
	private static final int TAG_KEY_CHANNEL_ID = R.string.label_general_yes;
	
	/** アラートダイアログ用ハンドラ */
	private static final AlertDialogHandler mAlertDialogHandler = new AlertDialogHandler();
	
	/** 予約時間停止フラグ */
	private static final String RESET_STOP_TIME = "reset_stop_time";
	
	/** 録画・録画&視聴用開始時刻のカレンダ */
	private static final String START_RECORD_START_DATE_TIME="start_recode_start_date_time";
	
	/** 視聴用開始時刻のカレンダ */
	private static final String WATCH_START_DATE_TIME="watch_start_date_time";
	
	/** 開始時間フラグ */
	private static final String RESET_START_TIME_FLG="is_reset_start_time_flg";
	
	/** 表示・非表示モード */
	private static final String VISIVLE_MODE="naw_vixivle_mode";

	/** 予約実行タイプ(文字列) */
	private static final String RESERVATION_TYPE_TEXT = "reservation_type_text";

	/** 追従予約フラグキー */
	private static final String IS_TRACKING_KEY = "is_tracking_key";
	
	/** イベントIDキー */
	private static final String EVENTID_KEY = "eventid_key";
	
	/** 30分を表すミリ秒数(1000[ms] * 60[s] * 30[m] */
	private static final long THIRTY_MINUTE = 30 * 60 * 1000;

	/** ■クラスフィールド宣言 */
	/** 開始日選択ダイアログ */
	private EditDatePickerDialog editDatePicker;
	
	/** 開始時刻選択ダイアログ */
	private EditStartTimePickerDialog editStartTimePicker;
					
	/** 終了時刻選択ダイアログ */
	private EditEndTimePickerDialog editEndTimePicker;
	
	/** 開始日時 */
	private final Calendar mStartDateTime = GregorianCalendar.getInstance();
	
	/** 終了日時 */
	private final Calendar mStopDateTime = GregorianCalendar.getInstance();
	
	/** 各曜日の実行フラグ */
	private final boolean[] mWeekFlags = new boolean[7];
	
	/** 実行曜日(ソート済) */
	private final LTReservationEntity.DayOfWeek[] mSortedWeeks = LTReservationEntity.DayOfWeek.uiSortedValues();
	
	/** 予約アイテム */
	private LTReservationEntity mReservationItem = null;
	
	/** ID */
	private int mId = Integer.MIN_VALUE;
	
	/** ステーションアイテム */
	private List<LTStationChannelData> mStationItems = null;
	
	/** ネットワークID */
	private int mNetworkId = 0;
	
	/** チャンネル番号 */
	private String mChannelNumber = null;
	
	// 使用するUIコントロール
	
	/** 予約実行タイプボタン */
	private Button mReservationTypeButton  = null;
	
	/** タイトル入力コントロールインスタンス */
	private TextView mTitleEditText = null;
	
	/** ステーション選択ボタンインスタンス */
	private Button mStationButton = null;
	
	/** 終了日時コントロールインスタンス */
	private LinearLayout mStopTimeLayout = null;
	
	/** 繰り返しボタン */
	private Button mRepeatButton = null;
	
	/** イベント登録対象ビューリスト */
	private List<View> mViewList = null;
	
	/** 選択された予約実行タイプ(文字列) */
	private String mSelectedReservationType = null;
	
	/** 開始時刻をリセットするかのフラグ */
	public boolean mIsResetStartTime = true;
	
	/** 終了時刻をリセットするかのフラグ */
	public boolean mIsResetStopTime = true;
	
	/** 録画・録画&視聴用開始時刻のカレンダ */
	private final Calendar mRecordStartDateTime = GregorianCalendar.getInstance();
	
	/** 視聴用開始時刻のカレンダ */
	private final Calendar mWatchStartDateTime = GregorianCalendar.getInstance();
	
	/** メニューアイテム保存ボタン */
	private MenuItem menuItemSave = null;
	
	/** メニューアイテムキャンセルボタン */
	private MenuItem menuItemCancel = null;
	
	/**
	 *	表示・非表示モード</br>
	 *	true：表示モード、false：非表示モード	 */
	private Boolean nowVisivleMode = true;
	
	/**
	 * ステーション選択ダイアログ
	 */
	private AlertDialogFragment.IDialog mStationDialog = null;

	/** キャンセルメッセージを出すフラグ */
	private boolean mIsShowCancelMessage = true;
	
	/** 追従予約フラグ(true:追従ON、false:追従OFF) */
	private boolean mIsTracking = false;
	
	/** イベントID */
	private int mEventId = 0;
	/** 
	 * 予約実行タイプ(文字列)のゲッター
	 */
	public String getSelectedReservationType()
	{
		// The value is a display string from the reservation type arrays, not an enum;
		// CustomUtility turns it into segment and reservation types wherever those are needed.
		return mSelectedReservationType;
	}
	
	/**
	 * 予約実行タイプ(文字列)のセッター<br>
	 * 設定後に予約実行タイプボタンを初期化します。
	 */
	public void setSelectedReservationType(String selectedReservationType)
	{
		this.mSelectedReservationType = selectedReservationType;
		// Each call rewrites the button text and registers a fresh click listener, which replaces
		// the earlier one, so mReservationTypeButton must already be found before the first call
		// from initSegment.
		this.initializeReservationTypeControl();
	}
	
	/**
	 * 「ON」テキストを取得します。
	 * 
	 * @param context コンテキストオブジェクト。
	 * @param weekText 実行曜日のテキスト。
	 * 
	 * @return　指定した曜日をカッコ付きで表示したテキスト。
	 */
	public static final String getOnTextWithDayOfWeek(Context context, String weekText)
	{
		// Builds the label_on text with the day list in parentheses after it; for example weekText
		// "Mon" gives label_on + " (Mon)".
		Logger.d("getOnTextWithDayOfWeek context[%1$s] weekText[%2$s]", context, weekText);
		
		if (context == null)
		{
			// A null context yields an empty string rather than throwing.
			return "";
		}
		
		String onText = context.getString(R.string.label_on);
		StringBuilder onTextBuilder = new StringBuilder(onText);
		
		// Blank or null day text leaves the bare label_on text without parentheses.
		if (StringUtility.isNullOrWhiteSpace(weekText) == false)
		{
			onTextBuilder.append(" (");
			onTextBuilder.append(weekText);
			onTextBuilder.append(")");
		}
		
		return onTextBuilder.toString();
	}

	/** 
	 * アクティビティの生成時イベントです。
	 * 
	 * @param savedInstanceState このアプリの前回のインスタンス。null ではない場合、アプリはインスタンスを前に実行した時の状態に再初期化されます。
	 */
	@Override protected final void onCreate(final Bundle savedInstanceState)
	{
		Logger.d("onCreate");
		
		// super.onCreate runs first so that the early restart return below still leaves a valid
		// activity.
		super.onCreate(savedInstanceState);
		
		//アプリ再起動
		if (App.getInstance().isRestarting())
		{
			// While the app restarts, nothing below runs: no views, no ReservationRegister binding
			// and no restored state.
			return;
		}

		// 予約登録の共通処理を設定
		ReservationRegister.setActivity(this);
		// Together with the line above, this binds the static ReservationRegister to this
		// instance; it must come before restoreInstanceState and restart further down, which act
		// on that binding.
		ReservationRegister.setReservationRegisterInterface(this);

		// 各カレンダの秒・ミリ秒を初期化
		initCalender(mStartDateTime);
		// Seconds and milliseconds are zeroed on all four calendars, which start at the
		// construction time, so every start and stop time is a whole minute.
		initCalender(mStopDateTime);
		initCalender(mRecordStartDateTime);
		initCalender(mWatchStartDateTime);
		
		// イベント登録対象ビューリスト生成
		this.mViewList = new ArrayList<View>();
		
		// ソフトキーボードを常に非表示にする。
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
    	// レイアウトの設定
		setContentView(R.layout.activity_reservation_edit);
		
		// Actionbarの設定を行う。
		ActionBar actionBar = getActionBar();
		// Up navigation is handled in onOptionsItemSelected as android.R.id.home and leads to the
		// cancel dialog.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(R.string.label_reserve_edit);
		
		// ステーション情報の取得
    	// 各種データを取得
    	// 番組表ステーションアイテムを取得
		mStationItems = LTStationChannelManager.getInstance().getCurrentStationList();
    	
		// 最後に受信したチャンネルを取得
		LTChannelData currentChannelData = LTStationChannelManager.getInstance().getCurrentChannelData();
    	// With no last channel, mNetworkId stays 0 and mChannelNumber stays null; these values
    	// preselect an entry in the station dialog.
    	if (currentChannelData != null)
    	{
    		mChannelNumber = currentChannelData.getChannelNumber();
    		mNetworkId = currentChannelData.getNetworkID();
    	}
    	
        // 予約実行タイプボタン
        mReservationTypeButton = (Button)this.findViewById(R.id.button_reservation_types);
		// Views in mViewList get the touch listener below, which takes focus away from the title
		// field when any of them is pressed.
		mViewList.add(mReservationTypeButton);
		
		// タイトル入力欄設定
        mTitleEditText = (EditText)this.findViewById(R.id.edit_text_title);
        
		// タイトルへの入力
        InputFilter[] inputfiltes = {
				new InputFilter.LengthFilter(40),
				new EditTextInputFilter(true, 40),
		};
        
        // Input is capped at 40 characters; registReservation passes the text through the same
        // EditTextInputFilter again before saving, so saved and typed titles follow one rule.
        this.mTitleEditText.setFilters(inputfiltes);
        
        // フォーカスが失われた場合にキーボードをしまう。
        this.mTitleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() 
        {	
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				// Losing focus hides the soft keyboard; the touch listener set in the loop below
				// causes this by calling clearFocus on the title field.
				if (hasFocus == false)
				{
					((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
        
        // ステーションボタン
        mStationButton = (Button)this.findViewById(R.id.button_stations);
        mViewList.add(mStationButton);
        // onReservationTypeChanged shows or hides this layout depending on the segment type of the
        // chosen reservation type.
        mStopTimeLayout = (LinearLayout)this.findViewById(R.id.linear_layout_stop_time);
        
        // 繰り返しボタン
        mRepeatButton = (Button)this.findViewById(R.id.button_repeat);
		mViewList.add(mRepeatButton);
		
		// Runs after every view field is assigned because it reads them; it also appends the date
		// and time buttons to mViewList, so the touch loop below covers them too.
		this.initializeControls(savedInstanceState);
		
		// ボタンにタッチリスナを設定
		for (View view : mViewList)
		{
			// The listener only clears focus on ACTION_DOWN and returns false, so the click
			// handling of each view still receives the touch.
			view.setOnTouchListener(new View.OnTouchListener() 
			{				
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						mTitleEditText.clearFocus();// フォーカスを外す。
					}
					
					return false;
				}
			});
		}

		// Runs after initializeControls, so the values restored here override what it set; for
		// example it forces mIsResetStartTime to false, and the saved flag replaces that.
		if (savedInstanceState != null)
		{
			Logger.d("onCreate savedInstanceState is not null");
			
			nowVisivleMode = savedInstanceState.getBoolean(VISIVLE_MODE);
			
			// 開始時刻をリセットするか判断する。
			this.mRecordStartDateTime.setTimeInMillis(savedInstanceState.getLong(START_RECORD_START_DATE_TIME));
			this.mWatchStartDateTime.setTimeInMillis(savedInstanceState.getLong(WATCH_START_DATE_TIME));
			// Both reset flags decide whether a later type change recomputes start or stop, so
			// they must match the state before recreation.
			this.mIsResetStartTime = savedInstanceState.getBoolean(RESET_START_TIME_FLG);
			this.mIsResetStopTime = savedInstanceState.getBoolean(RESET_STOP_TIME);			
			
			// 選択されていた予約実行タイプを復元する。
			setSelectedReservationType(savedInstanceState.getString(RESERVATION_TYPE_TEXT));
			
			ReservationRegister.restoreInstanceState(savedInstanceState);
			
			// Re-applies the stop-time layout visibility, and the stop time itself if
			// mIsResetStopTime is set, for the restored type.
			onReservationTypeChanged();
			if (ReservationRegister.isWorking())
			{
				// A save that was still running before recreation keeps the form hidden and the
				// keys disabled while ReservationRegister restarts it.
				progresTime(false);
				ReservationRegister.restart();
			}
		}
		
		// createAfter is called last, once every control and all restored state are in place.
		this.createAfter();
	}

	/**
	 * カレンダの初期化を行います。
	 */
	private void initCalender(Calendar calender)
	{
		// A null calendar is skipped; otherwise only the second and millisecond fields change.
		Logger.d("initCalender calender[%1$s]", calender);
		
		if (calender == null)
		{
			return;
		}
		
		calender.set(Calendar.SECOND, 0);
		calender.set(Calendar.MILLISECOND, 0);
	}
	
	/** 
	 * アクティビティの状態を保存する時のイベントです。<br>
	 * 例：アクティビティが破棄される (ユーザーが[戻る] ボタンをタップした場合や、<br>
	 * 破棄されるアクティビティに finish() が呼ばれた場合などに発生します)。<br>
	 * また、ステータスを保存し、後でそのステータスを含むアクティビティを再生するために、<br>
	 * システムがこのアクティビティを破棄しなければならない場合にも発生します。
	 * 
	 * @param outState アクティビティのステータスを保持する Bundle。
	 */
    @Override protected void onSaveInstanceState(final Bundle outState) 
    {
    	// The keys written here are the same ones read back in onCreate and initializeControls;
    	// adding a field means updating both places.
    	super.onSaveInstanceState(outState);
		Logger.d("onSaveInstanceState outState[%1$s]", outState);
		
    	// Nothing is saved if the framework passes no Bundle.
    	if (outState == null)
    	{
    		return;
    	}
    	
    	// ID
    	outState.putInt(ID_KEY, mId);
    	
    	// 指定したタイトル
        outState.putString(TITLE_KEY, mTitleEditText.getText().toString());

        // 選択されたリモコン番号
        Object nvlObj = Utility.nvl(this.mStationButton.getTag(R.string.label_general_no), "");
        // nvl turns a missing tag into "" so toString is safe; the remote number is stored only
        // when numeric, for example tag 12 becomes "12" and then 12, and otherwise the key is
        // absent and getInt later reads 0.
        String remoteNumberText = nvlObj.toString();
        if (StringUtility.isNumeric(remoteNumberText))
        {
        	outState.putInt(REMOTE_NUMBER_KEY, Integer.parseInt(remoteNumberText));
        }

        // 選択されたチャンネルID
        outState.putString(CHANNEL_ID_KEY, (String)this.mStationButton.getTag(R.string.label_general_yes));
        
		// ステーション名
		outState.putString(STATION_NAME_KEY, this.mStationButton.getText().toString());
		
        // 録画開始日時
        outState.putLong(START_DATE_TIME_KEY, this.mStartDateTime.getTimeInMillis());
        
        // 録画終了日時
        outState.putLong(STOP_DATE_TIME_KEY, this.mStopDateTime.getTimeInMillis());

        // 曜日フラグ
        outState.putBooleanArray(WEEK_FLGS_KEY, mWeekFlags);
        
        // 終了時間をリセットするかのフラグ
        outState.putBoolean(RESET_STOP_TIME, this.mIsResetStopTime);
        
        //　表示・非表示モード
        outState.putBoolean(VISIVLE_MODE, nowVisivleMode);
        
        // 録画用・視聴用開始時刻と開始時刻をリセットするかのフラグ
        outState.putLong(START_RECORD_START_DATE_TIME, this.mRecordStartDateTime.getTimeInMillis());
        // Both alternative start times are saved, so switching the reservation type after
        // recreation still picks the right start.
        outState.putLong(WATCH_START_DATE_TIME, this.mWatchStartDateTime.getTimeInMillis());
        // The saved start-time reset flag is read in onCreate after initializeControls, which sets
        // it to false.
        outState.putBoolean(RESET_START_TIME_FLG, this.mIsResetStartTime);
        
		// 選択された予約実行タイプ
        outState.putString(RESERVATION_TYPE_TEXT, getSelectedReservationType());
        
        // 追従予約フラグ
        outState.putBoolean(IS_TRACKING_KEY, mIsTracking);
        
        // イベントID
        outState.putInt(EVENTID_KEY, mEventId);

        // 予約共通データ保存
        ReservationRegister.saveInstanceState(outState);
    }
    
	/** 
	 * アプリの開始時のイベントです。
	 */
	@Override protected final void onStart() 
	{
		super.onStart();
		
		Logger.d("onStart");
		
		//アプリ再起動
		if (App.getInstance().isRestarting())
		{
			return;
		}
	}
	
	/** 
	 * アプリの再開時のイベントです。
	 */
	@Override protected final void onResume()
	{
		// The flag is read before super.onResume; goBack sets it on the
		// ACTION_GGM_DTV_RESERVATION_DETAILS route before moving the task to the back.
		boolean isSetRestart = AppUtility.getStartFromScreen();
		
		super.onResume();
		
		if (isSetRestart)
		{
			// LTScreenActivityへ遷移
			Intent screenIntent = new Intent(this, ClassResolver.getType(new LTScreenActivity[0]));
			// When the flag was set, the screen activity is started and this one finishes, but the
			// handler binding below still runs.
			startActivity(screenIntent);
			
			finish();
		}
    	Logger.d("onResume");
		
    	// The shared static handler is pointed at this instance, so repeat dialog messages reach
    	// the live activity even after recreation.
    	mAlertDialogHandler.setLTReservationEditActivity(this);
    	// Resume and the pause in onPause bracket the time this activity is in the foreground;
    	// storeMessage returns true for every message.
    	mAlertDialogHandler.resume();
    	
		if (App.getInstance().isRestarting())
		{
			return;
		}
	}
	
	/** 
	 * アプリの停止時のイベントです。
	 */
	@Override protected final void onPause()
	{
		super.onPause();
		
		Logger.d("onPause");
		
    	// Pauses message processing on the shared handler while the activity is not in the
    	// foreground.
    	mAlertDialogHandler.pause();
    	
		if (App.getInstance().isRestarting())
		{
			return;
		}
	}
	
	/** 
	 * アプリの停止時のイベントです。
	 */
	@Override protected final void onStop()
	{
		super.onStop();
		
		Logger.d("onStop");
		
		if (App.getInstance().isRestarting())
		{
			return;
		}
	}
	
	/**
	 * オプションメニューを作成する時のイベントです。
	 * 
	 * @param menu オプションメニュー。
	 */
	@Override public final boolean onCreateOptionsMenu(final Menu menu)
	{
		Logger.d("onCreateOptionsMenu menu[%1$s]", menu);
		
		// メニューファイルからメニューを生成
		getMenuInflater().inflate(R.menu.reservation_edit_options, menu);
		
		// メニューインスタンス取得
		this.menuItemSave = menu.getItem(0);
		// The items are taken by position, so save must be the first item and cancel the second in
		// reservation_edit_options; setKeyEnable uses these references.
		this.menuItemCancel = menu.getItem(1);
		
		return super.onCreateOptionsMenu(menu); 
	}
	
	@Override 
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// Both items are enabled only in visible mode, so neither can be chosen while the progress
		// curtain is shown.
		MenuItem cancelMenuItem = menu.findItem(R.id.menu_item_cancel);
		
		if (cancelMenuItem != null)
		{
			cancelMenuItem.setEnabled(nowVisivleMode);
		}
		
		MenuItem saveMenuItem = menu.findItem(R.id.menu_item_save);
		if (saveMenuItem != null)
		{
			saveMenuItem.setEnabled(nowVisivleMode);
		}

        return super.onPrepareOptionsMenu(menu);
    }
	
	/**
	 * オプションメニューのアイテムが選択された時のイベントです。
	 * 
	 * @param item 現在選択されているメニューアイテム。
	 * 
	 * @return 常に true。
	 */
	@Override public final boolean onOptionsItemSelected(final MenuItem item)
	{
		Logger.d("onOptionsItemSelected item[%1$s]", item);

		// フォーカスを外す。
		mTitleEditText.clearFocus();
		
		// The title field already lost focus above, so the keyboard is hidden before any dialog
		// opens.
		int selectedId = item.getItemId();

		switch (selectedId)
		{
			
			// 保存ボタン
			case R.id.menu_item_save:
				
				// ワンセグのみ設定でフルセグを保存する場合は確認する
				if (CustomUtility.isOnesegOnlyFullsegSave(this.getApplicationContext(), getSelectedReservationType()))
				{
					// When the oneseg-only setting would save a full-segment reservation, a
					// confirmation is shown first and the Runnable starts saveStart once the user
					// confirms.
					final String noticeTitle = this.getString(R.string.dlg_title_notice);
					
					LTDialogUtility.showConfirm(this,
						this.getString(R.string.reservation_error_onesegonly_record_fullseg),
						noticeTitle,
						new Runnable() {
							
							/**
							 * 確認後に予約設定登録を開始します。
							 */
							@Override
							public void run() {
								
								saveStart();
							}
						},
						null,
						Toast.LENGTH_LONG);				
				}
				else
				{
					// 予約設定登録
					saveStart();
				}
				
				break;
				
			// キャンセルボタン
			case R.id.menu_item_cancel:
			// The action bar up button counts as cancel and opens the same confirmation as the
			// cancel item and the back key.
			case android.R.id.home:
				this.showEditCancelDialog();
				break;
			default:
				break;
		}

		// Every item, including unknown ones, is reported as handled.
		return true;
	}
	
	/**
	 * 予約登録処理中の画面表示の制御
	 */
	public void progresTime(boolean changeView)
	{
		Logger.d("progresTime changeView[%1$s]", changeView);
		// Passing false for reservationResult means this overload never navigates away; it only
		// shows or hides the form.
		progresTime(changeView, false);
	}

	/**
	 * 予約登録処理中の画面表示の制御
	 */
	public void progresTime(boolean changeView, boolean reservationResult)
	{
		// nowVisivleMode is saved in the Bundle and read by onBackPressed and onPrepareOptionsMenu
		// to block input while hidden.
		Logger.d("progresTime :" + changeView);
		
		nowVisivleMode = changeView;
		
		final LinearLayout rootLayout = (LinearLayout) findViewById(R.id.activity_reservation_root_linerlayout);
		
		// 非表示モードの場合は、処理中カーテンを表示して編集画面を隠す
		if (!changeView)
		{
			// スクリーンキーを無効化
			setKeyEnable(false);
			
			// 処理中カーテン表示
			if (this.findViewById(R.id.progress_screen_curtain) != null)
			{
				this.findViewById(R.id.progress_screen_curtain).setVisibility(View.VISIBLE);
			}
			// INVISIBLE hides the form but keeps its layout, so it reappears unchanged when shown
			// again.
			rootLayout.setVisibility(View.INVISIBLE);
		}
		else
		{
			if (reservationResult)
			{
				// A successful result leaves the screen through goBack(false) without restoring
				// the form and without the cancel toast.
				goBack(false);
			}
			else
			{
				// スクリーンキーを有効化
				setKeyEnable(true);
				if (this.findViewById(R.id.progress_screen_curtain) != null)
				{
					this.findViewById(R.id.progress_screen_curtain).setVisibility(View.INVISIBLE);
				}
				// On failure or cancel the keys, the curtain and the form are switched back to
				// their editing state.
				rootLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 予約詳細編集画面のキーの制御
	 */
	private void setKeyEnable(boolean isEnable)
	{
		// The menu items can still be null if this runs before onCreateOptionsMenu, for example
		// from the restore path in onCreate, so each is checked.
		Logger.d("setKeyEnable isEnable[%1$s]", isEnable);
		
		// Actionbarの設定を行う。
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(isEnable);
		actionBar.setHomeButtonEnabled(isEnable);
		
		if (menuItemSave != null)
		{
			menuItemSave.setEnabled(isEnable);
		}
		
		if (menuItemCancel != null)
		{
			menuItemCancel.setEnabled(isEnable);
		}
	}
	
	/**
	 * 編集キャンセルの確認対話を表示します。
	 */
	private final void showEditCancelDialog()
	{
		Logger.d("showEditCancelDialog");
		
		// 確認対話を生成
		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
		builder.setIconAttribute(android.R.attr.alertDialogIcon);
		builder.setTitle(R.string.dlg_title_check);	//確認
		builder.setMessage(R.string.label_confirm_cancel_reserve);
		
		// Touching outside closes the dialog; the negative button with a null listener only closes
		// it, and the edit stays open.
		AppUtility.setCanceledOnTouchOutside(builder, true);
		builder.setPositiveButton(
			R.string.label_general_ok, 
			new DialogInterface.OnClickListener() 
			{
				@Override public final void onClick(final DialogInterface dialog, final int which)
				{
					// goBack(true) keeps mIsShowCancelMessage true, so onDestroy shows the
					// cancellation toast.
					Logger.d("onClick dialog[%1$s] which[%2$s]", dialog, which);
					
					// Activityを閉じる。
					goBack(true);
				}
		});
		builder.setNegativeButton(R.string.label_general_cancel, null);
		
		AlertDialogFragment.show(this, builder);
	}
	
	/**
	 * バックキー押下時の処理
	 */
	@Override public final void onBackPressed()
	{
		Logger.d("onBackPressed");
		
		// While the curtain is shown the back key does nothing, so a pending save cannot be
		// abandoned this way.
		if (!nowVisivleMode)
		{
			// 非表示モードは何もしない。
			return;
		}
		this.showEditCancelDialog();
	}
	
	/**
     * コントロールの初期化を行います。
     * 
     * @param savedInstanceState コントロールの初期状態を定義した Bundle。
     */
	private final void initializeControls(final Bundle savedInstanceState)
	{
		// Fresh starts and onNewIntent (which passes null) load the entity from the intent; on
		// recreation the values come from the Bundle further down instead.
		Logger.d("initializeControls savedInstanceState[%1$s]", savedInstanceState);
		
		if (savedInstanceState == null)
		{
			// 指定した情報を取得し、予約アイテムを生成
			this.loadReservationEntity();
		}
	
		// Any missing control stops initialization here, before listeners or texts are set.
		if ((mStopDateTime == null) || mWatchStartDateTime == null || (mRepeatButton == null) || (mViewList == null) || (mReservationTypeButton == null))
		{
			Logger.d("initializeControls null");
			return;
		}
		
		// デフォルト曜日フラグ
		final int WEEK_DAY_COUNT = this.mWeekFlags.length;
		
		// 終了時刻を開始時刻の30分後にするよう設定
		mStopDateTime.add(Calendar.MINUTE, 30);
		
		// 開始時刻を1分後にするよう設定する。
		mWatchStartDateTime.add(Calendar.MINUTE, 1);
		
        // 繰り返しボタン
		// 初期値を非繰り返しに設定
		String repeatText = this.getString(R.string.label_off);
		// By now stop is start plus 30 minutes and watch start is start plus 1 minute, for example
		// 20:15 gives 20:45 and 20:16; the repeat button starts at OFF, and repeatText is reused
		// below as the OFF fallback.
		this.mRepeatButton.setText(repeatText);
		
		// 録画開始日を生成
        Button startDateButton = (Button)this.findViewById(R.id.button_start_date);
        // The start date button joins mViewList so touching it clears focus from the title.
        this.mViewList.add(startDateButton);
        
		// 録画の種類選択ボタンを初期化
		this.initializeReservationTypeControl();
		
		// セグメント設定から初期値を取得・設定
		initSegment();
		
		// 設定項目を一新
		if (mReservationItem != null)
		{
			// A loaded entity's start time is kept when the type changes; the stop time is kept
			// only for RECORDING, so other types get start plus 30 minutes on a type change.
			this.mIsResetStartTime = false;
			// 予約タイプの取得
			IReservationConstant.ReservationType type = this.mReservationItem.getReservationKind();
			if (IReservationConstant.ReservationType.RECORDING == type)
			{
				this.mIsResetStopTime = false;
			}
			
			// セグメントタイプの取得
			IReservationConstant.SegmentType segType = this.mReservationItem.getSegmentType();
	        // Replaces the default type chosen by initSegment with the entity's type and segment.
	        this.setSelectedReservationType(CustomUtility.getReservationTypeText(getApplicationContext(), type, segType));
			// 現在の予約実行タイプをもとに終了日時のレイアウトの表示・非表示を設定する。
	        this.onReservationTypeChanged();
	        
			// タイトル設定
	        String title = this.mReservationItem.getTitle();
			this.mTitleEditText.setText(title);
			
			String channelId = this.mReservationItem.getChannelId();
			// The channel id is kept as a tag on the station button, and registReservation and
			// onSaveInstanceState read it back from there.
			this.mStationButton.setTag(R.string.label_general_yes, channelId);
			
			// リモートナンバー設定
			int remoteNumber = this.mReservationItem.getRemoteNumber();
			this.mStationButton.setTag(R.string.label_general_no, remoteNumber);
			
			String stationName;
			
			// どのステーションを選択したか
			PhysicalChannel physicalChannel = PhysicalChannel.valueOf(channelId);
			// The name comes from the physical channel table first, then from the channel
			// database, and finally from the entity's stored name.
			if (physicalChannel != null)
			{
				// 物理チャンネルデータがある場合には
				
				// 放送局名と表示チャンネル番号を取得
				stationName = physicalChannel.getStationName();
				this.mChannelNumber = String.valueOf(physicalChannel.getChannelNumber());
			}
			else
			{
				// DBのチャンネル情報と照合
				LTChannelEntity channelEntity = LTChannelDataAccess.select(this.getApplicationContext(), channelId);
				if(channelEntity != null)
				{
					// DBからデータを取得
					stationName = channelEntity.getStationName();
					// A database hit also updates the network id and channel number used to
					// preselect the station dialog.
					this.mNetworkId = channelEntity.getNetworkId();
					this.mChannelNumber = channelEntity.getChannelNumber();
				}
				else
				{
					// 取得できない場合は予約アイテムのステーション名
					stationName = this.mReservationItem.getStationName();
				}
			}		
			
			this.mStationButton.setText(stationName);

		
			// 対象曜日配列を生成
			LTReservationEntity.DayOfWeek[] days = new LTReservationEntity.DayOfWeek[WEEK_DAY_COUNT];
			
			// Index i of mWeekFlags always refers to mSortedWeeks[i], the UI order also used by
			// the week dialog; days keeps null for days that are off.
			for (int i = 0; i < WEEK_DAY_COUNT; i++)
			{
				LTReservationEntity.DayOfWeek week = this.mSortedWeeks[i];
				boolean isOn = this.mReservationItem.hasDayOfWeek(week);
				
				if (isOn)
				{
					days[i] = week;
				}
				
				this.mWeekFlags[i] = isOn;
			}
	
			// Non-empty day text means a weekly repeat, so the start date is hidden; an empty
			// result shows the start date and the OFF text.
			String dayOfWeekText = LTReservationEntity.getDayOfWeekText(true, true, days);
			
			// 繰り返し日のテキスト表示
			String onText;
			if (StringUtility.isNullOrWhiteSpace(dayOfWeekText) == false) 
			{
				onText = getOnTextWithDayOfWeek(this, dayOfWeekText);
				this.changeVisibilityForStartDate(false);
			}
			else
			{
				this.changeVisibilityForStartDate(true);
				onText = repeatText;
			}
			this.mRepeatButton.setText(onText);
			
			// 開始日時を設定
			long startMillis = this.mReservationItem.getScheduledStartDateTimeInMilliseconds();
			
			// Zero or negative times keep the default start of now, and the stop time below
			// likewise keeps its default.
			if (startMillis > 0)
			{
				this.mStartDateTime.setTimeInMillis(startMillis);
			}
			
			
        	// 終了時刻
    		long stopMillis = this.mReservationItem.getScheduledStopDateTimeInMilliseconds();
    		if (stopMillis > 0)
    		{
        		this.mStopDateTime.setTimeInMillis(stopMillis);
    		}
    		
		}

		// 取得データ系の初期化
		if (savedInstanceState != null)
		{
			// ID
        	mId = savedInstanceState.getInt(ID_KEY);
			
			// 開始時刻をリセットするか判断する。
			this.mIsResetStartTime = false;
			// The start-time flag is set to false here, and onCreate then replaces it with the
			// saved flag.
			this.mIsResetStopTime = savedInstanceState.getBoolean(RESET_STOP_TIME);
        	
	        // タイトル
	        String savedTitle = savedInstanceState.getString(TITLE_KEY);
			this.mTitleEditText.setText(savedTitle);
	
			// チャンネルID
			String channelId = savedInstanceState.getString(CHANNEL_ID_KEY);
			this.mStationButton.setTag(R.string.label_general_yes, channelId);
			
			// リモートナンバー
	        int remoteNumber = savedInstanceState.getInt(REMOTE_NUMBER_KEY);
			this.mStationButton.setTag(R.string.label_general_no, remoteNumber);
			
			// 番組表ステーション名
			String stationName;
			
			// どのステーションを選択したか
			PhysicalChannel physicalChannel = PhysicalChannel.valueOf(channelId);
			if (physicalChannel != null)
			{
				// 物理チャンネルデータがある場合には
				
				// 放送局名と表示チャンネル番号を取得
				stationName = physicalChannel.getStationName();
				this.mChannelNumber = String.valueOf(physicalChannel.getChannelNumber());
			}
			else
			{
				// DBのチャンネル情報と照合
				LTChannelEntity channelEntity = LTChannelDataAccess.select(this.getApplicationContext(), channelId);
				if(channelEntity != null)
				{
					// DBからデータを取得
					stationName = channelEntity.getStationName();
					this.mNetworkId = channelEntity.getNetworkId();
					this.mChannelNumber = channelEntity.getChannelNumber();
				}
				else
				{
					// On recreation loadReservationEntity is not called, so mReservationItem is
					// normally null and the station name can end up null.
					stationName = this.mReservationItem == null ? null : this.mReservationItem.getStationName();
				}
			}		
			
			this.mStationButton.setText(stationName);

			// 曜日フラグ
			LTReservationEntity.DayOfWeek[] days = new LTReservationEntity.DayOfWeek[WEEK_DAY_COUNT];
			
			
			boolean[] tempWeekFlags = savedInstanceState.getBooleanArray(WEEK_FLGS_KEY);
			
			// The flags are copied into the existing array, so the handler and the save path,
			// which read mWeekFlags directly, see the restored values.
			System.arraycopy(tempWeekFlags, 0, this.mWeekFlags, 0, WEEK_DAY_COUNT);
			
			if (this.mWeekFlags != null)
			{
				for (int i = 0; i < WEEK_DAY_COUNT; i++)
				{
					LTReservationEntity.DayOfWeek week = this.mSortedWeeks[i];
					boolean isOn = this.mWeekFlags[i];
					
					if (isOn)
					{
						days[i] = week;
					}
				}
		
				String dayOfWeekText = LTReservationEntity.getDayOfWeekText(true, true, days);
				
				// 繰り返し日のテキスト表示
				if (StringUtility.isNullOrWhiteSpace(dayOfWeekText) == false) 
				{
					repeatText = getOnTextWithDayOfWeek(this, dayOfWeekText);
					this.changeVisibilityForStartDate(false);
				}
				else
				{
					this.changeVisibilityForStartDate(true);
				}
				// repeatText is either the OFF default set earlier or the ON text with the saved
				// days.
				this.mRepeatButton.setText(repeatText);
			}

			// 開始時刻
			long startMillis = savedInstanceState.getLong(START_DATE_TIME_KEY);
			// Saved times of zero or less keep the calendars' current values.
			if (startMillis > 0)
			{
				this.mStartDateTime.setTimeInMillis(startMillis);
			}
			
			// 終了時刻
			long stopMillis = savedInstanceState.getLong(STOP_DATE_TIME_KEY);
			if (stopMillis > 0)
			{
				this.mStopDateTime.setTimeInMillis(stopMillis);
			}
			
			// イベントID
			mEventId = savedInstanceState.getInt(EVENTID_KEY);
			
			// 追従予約フラグ
			mIsTracking = savedInstanceState.getBoolean(IS_TRACKING_KEY);
		}
		
		// ステーション選択ボタンのイベントを登録
		this.initializeStationControl();
		
		// 開始時刻・終了時刻コントロールを初期化
		this.initializeDateTimeControls(this.mStartDateTime, true, R.id.button_start_date);
		// The same start calendar drives both the date and time buttons; each call formats the
		// button and sets a listener that reads the calendar when clicked.
		this.initializeDateTimeControls(this.mStartDateTime, false, R.id.button_start_time);
		this.initializeDateTimeControls(this.mStopDateTime, false, R.id.button_stop_time);
		
		// 曜日イベント登録
		this.mRepeatButton.setOnClickListener(new View.OnClickListener()
		{
			/**
			 * クリック時に対話を表示します
			 * 
			 * @param v クリックされたView
			 */
			@Override public final void onClick(final View v)
			{
				// Clicks stay disabled until onWindowFocusChanged turns them back on when the
				// dialog closes and the window gets focus again.
				Logger.d("onClick View[%1$s]", v);
				
				// クリック操作を不許可
				setItemClickable(false);
				
				// 繰り返しを選択する対話を表示
				AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(LTReservationEditActivity.this);
				AppUtility.setCanceledOnTouchOutside(builder, true);
				builder.setTitle(R.string.label_repeat);
								
				// 曜日が1つでも設定されていれば「ON」を選択した状態に設定する
				int selectedIndex = 0;
				
				for(int i = 0; i < mWeekFlags.length; i++)
				{
					if(mWeekFlags[i])
					{
						// The ON entry is preselected as soon as any one day flag is set.
						selectedIndex = 1;
						break;
					}
				}
				
				// 選択アイテムイベント登録
				builder.setSingleChoiceItems(R.array.on_off, selectedIndex, new DialogInterface.OnClickListener() 
				{					
					@Override public void onClick(final DialogInterface dialog, final int which) 
					{
						Logger.d("onClick dialog[%1$s] which[%2$s]", dialog, which);
						
						switch (which)
						{
							// 休止を選択
							case REPEAT_OFF: 
								dialog.dismiss();
								// The choice is posted as message 0 (OFF) or 1 (ON) to the static
								// handler, whose processMessage calls onClickRepeatOff or
								// onClickRepeatOn on the bound activity.
								mAlertDialogHandler.sendMessage((mAlertDialogHandler.obtainMessage(0)));
								break;
								
							// 実行を選択
							case REPEAT_ON: 
								dialog.dismiss();
								mAlertDialogHandler.sendMessage((mAlertDialogHandler.obtainMessage(1)));
								break;
								
								default:
									Logger.v("default");
									break;
						}
					}
				});
				
				AlertDialogFragment.show(LTReservationEditActivity.this, builder);
			}
		});
	}
	
	/**
	 * セグメント設定から予約実行タイプの初期値を設定します。
	 */
	private void initSegment()
	{
		// Setting values 0 and 1 follow the segment tuned now, 2 forces ONESEG, 3 forces FULLSEG,
		// and any other value keeps the ONESEG default.
		int settingSegmentType = LTSharedPreferences.getInstance().getSegmentTypeSetting(this);
		IReservationConstant.SegmentType segmentType = IReservationConstant.SegmentType.ONESEG;
		
		switch (settingSegmentType)
		{
		case 0:
		case 1:
			// 現在選局中のセグメントを設定してあげる
			if (SegmentTransitionManager.getMainSegmentType(
					SegmentState.getSegmentType(AutoSegmentState.getSegmentState())) == 0)
			{
				// 現在フルセグ
				segmentType = IReservationConstant.SegmentType.FULLSEG;
			}
			else
			{
				// 現在ワンセグ
				segmentType = IReservationConstant.SegmentType.ONESEG;
			}
			
			break;
		case 2:
			segmentType = IReservationConstant.SegmentType.ONESEG;
			break;
		case 3:
			segmentType = IReservationConstant.SegmentType.FULLSEG;
			break;
		default:
			break;
		}

		String reservationTypeText = 
				CustomUtility.getReservationTypeText(getApplicationContext(), 
						IReservationConstant.ReservationType.RECORDING, segmentType);

        // The default type is always a RECORDING type; an entity loaded afterwards in
        // initializeControls can replace it.
        this.setSelectedReservationType(reservationTypeText);
	}
	
	/**
	 * 開始日の表示・非表示を切り替えます。
	 * 
	 * @param startDateVisible	開始日の表示・非表示
	 */
	private final void changeVisibilityForStartDate(boolean startDateVisible)
	{
		Logger.d("changeVisibilityForStartDate visible[%1$s]", startDateVisible);
		
		// startDateVisible == true:開始日タグ表示  startDateVisible == false:開始日タグ非表示
		int viewId = startDateVisible == true ? View.VISIBLE : View.INVISIBLE;
		
		TextView startDateTextview = (TextView) findViewById(R.id.start_date_tag_text);
    	
    	// 開始日ボタンインスタンス
    	PxButton startDateButton = (PxButton) findViewById(R.id.button_start_date);
    	
		
		startDateTextview.setVisibility(viewId);
		startDateButton.setVisibility(viewId);
	}
	
	/**
	 * 指定した情報を取得し、予約アイテムを生成します。
	 */
	private final void loadReservationEntity()
	{
		Logger.d("loadReservationEntity");
		
		// 遷移元を取得
		IReservationConstant.Transition transition = this.getTransitionSource();
		
		// 予約番組追加 ID設定
		switch (transition)
		{
			// 予約詳細一覧から編集ボタンを押した場合 // 予約一覧から編集ボタンを押した場合は挙動が同じなので同一
			case ACTIVITY_RESERVATION_DETAIL: case ACTIVITY_RESERVATION_LIST:
			
				// MIN_VALUE means no row id was passed; the entity then stays null and mId keeps
				// its MIN_VALUE default.
				int id = IntentHelper.getRowId(this.getIntent());
				if (id != Integer.MIN_VALUE)
				{
					// 予約情報のリストよりIDをキーに予約情報を取得する。
					this.mReservationItem = (LTReservationEntity) LTReservationDataAccess.select(App.getInstance(), id);
					this.mId = id;
					
					// Event id and tracking come from the stored entity, so saving an edit passes
					// them on to ReservationRegister.entry unchanged.
					if (this.mReservationItem != null)
					{
						// イベントID、追従フラグを設定
						this.mEventId = mReservationItem.getEventId();
						this.mIsTracking = mReservationItem.getTracking();
					}
					else
					{
						// 予約情報が存在しない場合
						this.mEventId = 0;
						this.mIsTracking = false;
					}
				}
				
				break;
				
			// 番組詳細・番組一覧より予約ボタンを押した場合or外部アプリ連携よりIntentが来た場合
			case ACTIVITY_PROGRAM_DETAIL: case ACTIVITY_SCREEN_PROGRAM_LIST: case ACTION_GGM_DTV_RESERVATION_DETAILS: case ACTION_VENDOR_01_INSERT:
				
				// A reservation started from a program screen or an external intent is always
				// treated as new: mId is MIN_VALUE and tracking is off.
				this.mReservationItem = ReservationUtility.getOrSelectReservation(this, this.getIntent());
				
				// IDを初期化
				this.mId = Integer.MIN_VALUE;
				
				this.mEventId = 0;
				this.mIsTracking = false;
				break;
				
			// Other sources leave mReservationItem null, so the controls keep their defaults.
			default:
				break;
		}
	}

	/**
	 * 録画の種類が変更された際の処理です。
	 */
	private final void onReservationTypeChanged()
	{
		Logger.d("onReservationTypeChanged");
		
		String selectedType = getSelectedReservationType();
		// The display text is mapped back to a segment type; the stop time is only editable for
		// single-segment types.
		IReservationConstant.SegmentType segmentType = CustomUtility.getSegmentType(getApplicationContext(), selectedType);
		
		switch (segmentType)
		{
			// ワンセグまたはフルセグの場合は終了時刻を入力できないようにする。
			case ONESEG_OR_FULLSEG:
				// For ONESEG_OR_FULLSEG the stop time row is hidden, so no stop time is entered.
				this.mStopTimeLayout.setVisibility(LinearLayout.INVISIBLE);
				break;
			
			// フルセグ・ワンセグの場合
			case FULLSEG: case ONESEG:
			{
				// 開始日時に30分足した時間を終了時刻に設定する。
				if (this.mIsResetStopTime)
				{
					// THIRTY_MINUTE is 1,800,000 ms, so a start of 21:00 gives a stop of 21:30;
					// this only happens while mIsResetStopTime is true.
					this.mStopDateTime.setTimeInMillis(this.mStartDateTime.getTimeInMillis() + THIRTY_MINUTE);
					this.initializeDateTimeControls(this.mStopDateTime, false, R.id.button_stop_time);
				}
				
				this.mStopTimeLayout.setVisibility(LinearLayout.VISIBLE);
				break;
			}
			
			default:
				break;
		}
	}
	
	/**
	 * 番組の種類の選択時に実行されるイベントを登録します。
	 */
	private final void initializeReservationTypeControl()
	{
		// 選択状態に応じて表示を変更
		this.mReservationTypeButton.setText(this.getSelectedReservationType());
		
		// 選択イベントを登録
		this.mReservationTypeButton.setOnClickListener(new View.OnClickListener() 
		{
			/**
			 * クリック時に対話を表示します。
			 * 
			 * @param v クリックされたコントロール。
			 */
			@Override public final void onClick(final View v)
			{
				// Disables the other controls; focus handling re-enables them after the dialog.
				Logger.d("onClick View[%1$s]", v);
				
				// クリック操作を不許可
				setItemClickable(false);
				
				// 番組の種類を選択する対話を表示
				AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(LTReservationEditActivity.this);
				AppUtility.setCanceledOnTouchOutside(builder, true);
				builder.setTitle(R.string.label_reserve_type);
				
				// 選択されている予約実行タイプのインデックスを取得
				final int typesId = ResourceResolver.getId(R.array.reservation_execute_type_oneseg_only);
				final String[] types = getResources().getStringArray(typesId);
				int selectedIndex = 0;
				
				for (int i = 0; i < types.length; i++)
				{
					// The selection is matched by exact string; a null or unknown type leaves
					// index 0 checked.
					String selectedReservationType = getSelectedReservationType();
					if(selectedReservationType != null)
					{
						if (selectedReservationType.equals(types[i]))
						{
							selectedIndex = i;
							break;
						}
					}
				}
				
				// Listに対してイベントを登録する。
				builder.setSingleChoiceItems(typesId, selectedIndex, new DialogInterface.OnClickListener()
				{
					/**
					 * 対話を閉じ、選択された予約実行タイプを反映します。
					 * 
					 * @param dialog 対話へのハンドル。
					 * @param which 選択された項目のインデックス。
					 */
					@Override public void onClick(final DialogInterface dialog, final int which)
					{
						Logger.d("onClick dialog[%1$s] which[%2$s]", dialog, which);
						
						dialog.dismiss();
						// The call goes through the handler's bound activity, so after recreation
						// it reaches the current instance.
						mAlertDialogHandler.mLTReservationEditActivity.onClickReservationTypeItem(types,  which);
					} 
				});

				AlertDialogFragment.show(LTReservationEditActivity.this, builder);
			}
		});
	}

	private void onClickReservationTypeItem(String[] types, int which)
	{
		// A null array leaves the type, the stop time and the click state unchanged.
		if (types == null)
		{
			return;
		}
		
		// 選択されたインデックスから予約実行タイプを取得・設定
		this.setSelectedReservationType(types[which]);
		
		// 予約実行タイプが変更されことにより終了時刻を設定しなおす
		this.onReservationTypeChanged();
		
		// クリック操作を許可
		setItemClickable(true);
		
		// 開始時刻をリセットするかを判断する。
		if(this.mIsResetStartTime)
		{
			
			// 最後の項目が選択された場合は、視聴用の開始時刻を設定する。
			if (which == getResources().getStringArray(ResourceResolver.getId(R.array.reservation_execute_type_oneseg_only)).length - 1)
			{
				// The button is re-initialized from the alternative calendar, and the line below
				// copies that time into mStartDateTime, which is the value saved.
				this.initializeDateTimeControls(this.mWatchStartDateTime, false, R.id.button_start_time);
				
				this.mStartDateTime.setTimeInMillis(mWatchStartDateTime.getTimeInMillis());
			}
			else
			{
				//　それ以外の場合は録画の開始時刻を設定する。
				this.initializeDateTimeControls(this.mRecordStartDateTime, false, R.id.button_start_time);
				this.mStartDateTime.setTimeInMillis(mRecordStartDateTime.getTimeInMillis());
			}
		}
	}

	/**
	 * チャンネルの選択に関する設定を行います。
	 */
	private final void initializeStationControl()
	{
		// The screen needs a station button and a non-empty station list, and throws otherwise,
		// since the click handler and preselection depend on them.
		Logger.d("initializeStationControl");
		
		if (this.mStationButton == null)
		{
			throw new NullPointerException("Station View Object is null.");
		}
		
		if (this.mStationItems == null || this.mStationItems.size() <= 0)
		{
			throw new IllegalStateException("Station Items is null or empty.");
		}

		this.mStationButton.setOnClickListener(new View.OnClickListener()
		{
			/**
			 * クリック時にステーション選択のための対話を表示します。
			 * 
			 * @param v クリックされたコントロール。
			 */
			@Override public final void onClick(final View v)
			{
				Logger.d("onClick View[%1$s]", v);
				
				// クリック操作を不許可
				setItemClickable(false);
				
				// ステーション選択対話を表示
				if (mStationDialog != null && mStationDialog.isShowing())
				{
					Logger.d("Select Station Dialog is Showing.");

					return;
				}
				List<LTChannelData> channels = getChannelDataList(mStationItems);
				// The channel list is rebuilt from mStationItems on each click, and mNetworkId
				// with mChannelNumber marks the entry to preselect.
				mStationDialog = LTDialogUtility.showSelectStation(LTReservationEditActivity.this, 1, mNetworkId, mChannelNumber
					, new IDelegate.IAction2<LTChannelData, Integer>()
					{

						@Override
						public final void invoke(LTChannelData item, Integer index)
						{
							// The selection goes to the handler's bound activity, so it reaches
							// the current instance.
							mAlertDialogHandler.mLTReservationEditActivity.onClickStationItem(item);
						}
					}
					, null
				, channels);
			}
		});
		
		// チャンネルIDのタグが未設定の場合のみ、現在のステーションから設定する
		if (!StringUtility.isNullOrWhiteSpace((String)this.mStationButton.getTag(R.string.label_general_yes)))
		{
			// A channel id already set from an entity or a Bundle is kept; only an empty tag is
			// filled from the current station.
			return;
		}
		
		LTStationChannelData currentStationData = LTStationChannelManager.getInstance().getCurrentStationData(); 
		LTStationChannelData currentDispStationData = LTStationChannelManager.getInstance().getCurrentStationDataForDisplay();
		// Falls back to the display station when there is no current station.
		currentStationData = Utility.nvl(currentStationData, currentDispStationData);
		if(currentStationData != null)
		{
			LTChannelData currentChannel = getChannelData(currentStationData);
    		if( currentChannel == null )
    		{
    			Logger.d("initializeStationControl currentChannel null");
    			return;
    		}

			// ネットワークID
			int networkId = currentChannel.getNetworkID();
			// The channel is looked up again in the current list by its network id; a null result
			// is ignored by updateStationButton.
			currentChannel = LTStationChannelManager.getInstance().getChannelDataInCurrent(networkId, 24, 0);
			
			// チャンネル情報を更新
			this.updateStationButton(currentChannel);
		}
	}
	
	/**
	 * ステーションを選択した時の処理
	 * @param item
	 */
	private void onClickStationItem(LTChannelData item)
	{
		// A null selection changes nothing.
		if (item == null)
		{
			return;
		}
		
		// チャンネル情報を更新
		this.updateStationButton(item);
		
		// Storing the chosen network and channel makes the next station dialog preselect this
		// entry.
		mNetworkId = item.getNetworkID();
		mChannelNumber = item.getChannelNumber();
	}

	/**
	 * ウインドフォーカスが変更された場合のイベントです。
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Opening a dialog takes window focus, so clickability follows focus; this undoes the
		// setItemClickable(false) calls in the click handlers when a dialog closes.
		Logger.d("onWindowFocusChanged hasFocus[%1$s]", hasFocus);
		
		// ウィンドウフォーカスの取得・喪失に応じてクリックの可否を変更します。
		setItemClickable(hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}
	
	/** 
	 * 日時選択コントロールの初期化を行います。
	 * 
	 * @param calendar 初期値が指定された日時。
	 * @param isDate 日付ボタンに対する初期化であることを示す値。
	 * @param id　初期化するボタンの ID。
	 */
	public final void initializeDateTimeControls(final Calendar calendar, final boolean isDate, final int id)
	{
		// Formats with the calendar's own time zone and registers a listener that reads the
		// captured calendar at click time, so a picker always opens at its current value;
		// updateDateTimeButton applies a picked value using the same button ids.
		Logger.d("initializeDateTimeControls :" + calendar.getTime() + "; isDate :" + isDate);
		
		if(mViewList == null)
		{
			Logger.d("initializeDateTimeControls null");
			return;
		}
		
		SimpleDateFormat dateFormatter = null;
		
		if (isDate)
		{
			dateFormatter = ReservationUtility.createDateFormatter();
		}
		else
		{
			dateFormatter = ReservationUtility.createTimeFormatter();
		}
		
		// タイムゾーンを設定
		dateFormatter.setTimeZone(calendar.getTimeZone());
		
		String text = dateFormatter.format(calendar.getTime());
		
		Button button = (Button)this.findViewById(id);
		// Each call adds the button to mViewList again; the touch loop in onCreate covers the
		// buttons that were added before it ran.
		this.mViewList.add(button);
		button.setText(text);		// ボタンのテキストを更新する。
		
		button.setOnClickListener(new View.OnClickListener() 
		{
			/**
			 * クリックされたボタンに応じた選択対話を表示します。
			 * 
			 * @param v クリックされたコントロール。
			 */
			@Override public final void onClick(final View v)
			{
				Logger.d("onClick view[%1$s]", v);
				
				// クリック操作を不許可
				setItemClickable(false);
				
				// The clicked view's id picks the picker; the tag "StationTV" names the dialog
				// fragment.
				switch (v.getId())
				{
					// 開始日ボタンが押された場合。
					case R.id.button_start_date:

						int year = calendar.get(Calendar.YEAR);										
						int month = calendar.get(Calendar.MONTH);										
						int date = calendar.get(Calendar.DATE);
																												
						//　日付選択を表示する。
						editDatePicker = new EditDatePickerDialog();
						// Calendar.MONTH is zero-based, so January is passed as 0.
						editDatePicker.newInstance(year, month, date).show(getFragmentManager(), "StationTV");
																				
						break;
					
					// 開始時刻ボタンが押された場合。
					case R.id.button_start_time:
						
						int hour = calendar.get(Calendar.HOUR_OF_DAY);										
						int minute = calendar.get(Calendar.MINUTE);		
																
						//　開始時刻選択を表示する。									
						editStartTimePicker = new EditStartTimePickerDialog();
						// The button id is passed so the picker's result can be routed to the
						// right button.
						editStartTimePicker.newInstance(hour, minute, R.id.button_start_time).show(getFragmentManager(), "StationTV");
						break;
							
					//　録画終了時刻ボタンが押された場合。
					case R.id.button_stop_time:
			
						int endHour = calendar.get(Calendar.HOUR_OF_DAY);										
						int endMinute = calendar.get(Calendar.MINUTE);		
																
						//　終了時刻選択を表示する。									
						editEndTimePicker = new EditEndTimePickerDialog();
						editEndTimePicker.newInstance(endHour, endMinute, R.id.button_stop_time).show(getFragmentManager(), "StationTV");
						break;
							
					default:
						break;
				}
			}
		});
	}
	
	/** 
	 * 日時選択コントロールの更新を行います。
	 * 
	 * @param calendar 更新された日時情報。
	 * @param isDate true の場合は日付が更新されます。false の場合は時間が更新されます。
	 * @param id 更新するコントロールの ID。
	 */
	public final void updateDateTimeButton(final Calendar calendar, final boolean isDate, final int id)
	{				
		// A picked start date or time is copied into the start, watch and record calendars alike,
		// so switching the type later keeps the user's choice; a stop time changes only
		// mStopDateTime.
		Logger.d("updateDateTimeButton calender[%1$s] isDate[%2$s] id[%3$s]", calendar, isDate, id);
		
		// 日付変更の場合には、各カレンダの年月日を更新する。
		// 時刻変更の場合には、各カレンダの時分を更新する。
		switch(id)
		{
			case R.id.button_start_date:
			{
				// 開始日時カレンダの年月日設定
				this.setStartDate(this.mStartDateTime, calendar);
				
				// 視聴用開始時刻カレンダの年月日設定
				this.setStartDate(this.mWatchStartDateTime, calendar);
				
				// 録画・録画&視聴用カレンダの年月日設定
				this.setStartDate(this.mRecordStartDateTime, calendar);
				
				break;
			}
			case R.id.button_start_time:
			{
				// 開始時刻カレンダの時分設定
				this.setStartTime(this.mStartDateTime, calendar);
				
				// 視聴用開始時刻カレンダの時分設定
				this.setStartTime(this.mWatchStartDateTime, calendar);
				
				// 録画・録画&視聴用開始時刻カレンダの時分設定
				this.setStartTime(this.mRecordStartDateTime, calendar);
				break;
			}
			case R.id.button_stop_time:
			{        		
				// Only hour and minute are taken for the stop time; its date is set to the start
				// date when the SD card response arrives in handleMessage.
				this.mStopDateTime.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
				this.mStopDateTime.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
				this.mStopDateTime.set(Calendar.SECOND, 0);
				this.mStopDateTime.set(Calendar.MILLISECOND, 0);
				break;
			}
			default:
				break;
		}
		
		// The label shows the picked calendar, formatted as a date or a time according to isDate.
		SimpleDateFormat dateFormatter = isDate ? ReservationUtility.createDateFormatter() : ReservationUtility.createTimeFormatter();   
		
		String timeFormatText = dateFormatter.format(calendar.getTime());
		
		Button button = (Button)this.findViewById(id);
		button.setText(timeFormatText);
	}
	
	/**
	 * 「開始日」を設定します(開始日・視聴用開始日・録画・録画&視聴用開始日)。
	 * 
	 * @param recordCalender 録画用カレンダ
	 * @param calender 時間選択対話用カレンダ
	 */
	private void setStartDate(Calendar recordCalender, Calendar calender)
	{
		// Copies year, month and day only, leaving hour and minute untouched; null arguments are
		// ignored.
		Logger.d("setStartDate recordCalender[%1$s] calender[%2$s]", recordCalender, calender);
		
		if((recordCalender == null) || (calender == null))
		{
			Logger.d("setStartDate null");
			return;
		}
		
		recordCalender.set(Calendar.YEAR, calender.get(Calendar.YEAR));
		recordCalender.set(Calendar.MONTH, calender.get(Calendar.MONTH));
		recordCalender.set(Calendar.DATE, calender.get(Calendar.DATE));			
	}
	
	/**
	 * 「開始時刻」を設定します(開始/視聴用開始/録画&視聴用開始)。
	 * 
	 * @param recordCalender 録画用カレンダ
	 * @param calender 時間選択対話用カレンダ
	 */
	private void setStartTime(Calendar recordCalender, Calendar calender)
	{
		// Copies hour and minute and zeroes seconds and milliseconds so the minute alignment from
		// initCalender holds.
		Logger.d("setStartDate recordCalender[%1$s] calender[%2$s]", recordCalender, calender);
		
		if((recordCalender == null) || (calender == null))
		{
			Logger.d("setStartDate null");
			return;
		}
		
		recordCalender.set(Calendar.HOUR_OF_DAY, calender.get(Calendar.HOUR_OF_DAY));			
		recordCalender.set(Calendar.MINUTE, calender.get(Calendar.MINUTE));
		recordCalender.set(Calendar.SECOND, 0);
		recordCalender.set(Calendar.MILLISECOND, 0);
	}
	
	/** 
	 * ステーションボタンの更新を行います。
	 * 
	 * @param item 選択されたステーション。
	 */
	private final void updateStationButton(final LTChannelData item)
	{
		Logger.d("updateStationButton channel[%1$s]", item);
		
		// A null item or a missing button leaves the tags and text unchanged.
		if(this.mStationButton == null || item == null)
		{
			return;
		}
		
        // チャンネルID
		String channelId = item.getChannelId();
		
		this.mStationButton.setTag(R.string.label_general_yes, channelId);
		
		// リモートナンバー
		int remoteNumber =  item.getRemoconIndex();
		// The remote number is stored as an Integer tag, which registReservation casts back and
		// onSaveInstanceState writes as an int.
		this.mStationButton.setTag(R.string.label_general_no, remoteNumber);
		
		// ステーション名
		String stationName = item.getStationName();
		
		this.mStationButton.setText(stationName);
	}
	
	/** 
	 * ステーションアイテムからチャンネルアイテムのリストを取得します
	 * 
	 * @param stationItems ステーションアイテムのリスト。
	 */
	private final List<LTChannelData> getChannelDataList(final List<LTStationChannelData> stationItems)
	{
		Logger.d("getChannelDataList stations[%1$s]", stationItems);
		
		// Null or empty input gives null rather than an empty list.
		if (stationItems == null || stationItems.isEmpty()) return null;
		
		final int COUNT = stationItems.size();
		
		List<LTChannelData> channelDataList = new ArrayList<LTChannelData>(COUNT);
		
		for (int i = 0; i < COUNT; i++)
		{			
			LTChannelData channel = getChannelData(stationItems.get(i));
			
			// データを設定
			if(channel != null && StringUtility.isNullOrWhiteSpace(channel.getChannelId()) == false)
			{
				// ログ出力
				channel.getChannelDataLog(channel.getChannelId());
				
				channelDataList.add(channel);
			}
		}
		
		return channelDataList;
	}
	
	/** 
	 * ステーションアイテムからチャンネルアイテムを取得します
	 * 
	 * @param station ステーションアイテム。
	 */
	private final LTChannelData getChannelData(LTStationChannelData station)
	{
		Logger.d("getChannelData station[%1$s]", station);

		if (station == null)
		{
			return null;
		}
		
		// Two data keys are tried in fixed order, and the first non-null result is returned.
		LTChannelData result = station.getData(24);
		if (result != null)
		{
			return result;
		}
		
		result = station.getData(0);
		if (result != null)
		{
			return result;
		}
		
		return null;
	}
	
	/**
	 * 予約をキャンセルします
	 */
	public void cacelRegistReservation()
	{
		Logger.d("cacelRegistReservation");
		
		// Reached when registration is cancelled or rejected; it restores the form and the keys.
		progresTime(true);
	}
	
	/**
	 * 予約設定の更新・登録を行います。
	 */
	public void registReservation()
	{
		Logger.d("registReservation");
		
		// Any missing control aborts without calling ReservationRegister, so the curtain stays as
		// it is.
		if((mReservationTypeButton == null) || (mTitleEditText == null) || (mStationButton == null) || (mStartDateTime == null) || (mStopDateTime == null))
		{
			Logger.d("registReservation null");
			return;
		}
		
		//　タイトル文字数を更新
		String registTitle = ReservationRegister.getTitleName(this, (new EditTextInputFilter(true, 40)).textFilter(this.mTitleEditText.getText().toString()));
		
		//チャンネルID
		String channelId = (String)this.mStationButton.getTag(R.string.label_general_yes);
		
		//リモートナンバー
		int remoteNumber = 0;
		// A missing remote number tag is sent as 0.
		Object remoteNumberObj = this.mStationButton.getTag(R.string.label_general_no);
		if (remoteNumberObj != null)
		{
			remoteNumber = (Integer)remoteNumberObj;
		}
		
		// mId of MIN_VALUE together with the entity tells ReservationRegister whether this is a
		// new reservation or an edit.
		ReservationRegister.entry(mReservationItem, mId, registTitle, channelId, remoteNumber, mStartDateTime, mStopDateTime, mWeekFlags, mSortedWeeks,
				mIsTracking, mEventId);
	}

	/**
	 * 「予約一覧」Activity，「予約詳細」Activity，「番組詳細」Activityに遷移します。
	 * 
	 * @param isShowCancelMessage	このActivityの終了時にキャンセルメッセージを表示するかの設定
	 */
	private final void goBack(boolean isShowCancelMessage)
	{
		// The return target depends on the transition source read from the intent; sources not
		// listed finish without starting another screen.
		IReservationConstant.Transition transition = this.getTransitionSource();
		
		Logger.d("goBack source:" + transition + " isCancel[%1$s]", isShowCancelMessage);
		
		// 遷移元によって処理を変える。
		Intent returnIntent = null;
		
		switch (transition)
		{
		case ACTIVITY_RESERVATION_DETAIL:
			returnIntent = this.getIntent();
			returnIntent.setClass(this, LTReservationDetailActivity.class);
			
			// The detail screen gets the row id back so it shows the edited reservation.
			IntentHelper.setRowId(returnIntent, this.mId);
			break;
			
		case ACTIVITY_RESERVATION_LIST:
		case ACTION_VENDOR_01_INSERT:
			returnIntent = this.getIntent();
			returnIntent.setClass(this, LTReservationListActivity.class);
			break;
			
		case ACTION_GGM_DTV_RESERVATION_DETAILS:
			returnIntent = this.getIntent();
			returnIntent.setClass(this, LTReservationListActivity.class);
			
			AppUtility.setStartFromScreen(true);
			// This route sets the start-from-screen flag read in onResume and sends the task to
			// the back.
			this.moveTaskToBack(true);
			//　起動中に受信したものでない場合は、アクティビティ終了イベントを発行します。
			Boolean isTerminateFlg = IntentHelper.getReceiveWhileRunning(this.getIntent());
			// The finish event is published only when the flag is present and false; a missing
			// flag publishes nothing.
			if (isTerminateFlg != null && isTerminateFlg == false)
			{
				EventAggregator.getEvent(new ActivityFinishEvent[0]).publish();
			}			
			break;
			
		case ACTIVITY_PROGRAM_DETAIL:
			// 横画面専用タブレットの場合は番組詳細へ戻らない
			if (!AppGeneralSetting.getInstance().isLandscapeOnlyTablet())
			{
				returnIntent = this.getIntent();
				returnIntent.setClass(this, LTProgramDetailActivity.class);
				
				String programInfoKey = ProgramInfo.class.getSimpleName();
				returnIntent.putExtra(programInfoKey, (ProgramInfo) returnIntent.getParcelableExtra(programInfoKey));
				returnIntent.putExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.CHANNEL_ID_FOR_PROGRAM", returnIntent.getStringExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.CHANNEL_ID_FOR_PROGRAM"));
				returnIntent.putExtra("source", this.getIntent().getStringExtra("source"));
				// hide_reserve is the inverse of isShowCancelMessage, so it is true after a
				// successful save.
				returnIntent.putExtra("hide_reserve", !isShowCancelMessage);
			}
			break;
			
		default:
			break;
		}
		
		if (returnIntent != null)
		{
			// The target is told it was reached from this edit screen.
			IntentHelper.setTransitionSource(returnIntent, IReservationConstant.Transition.ACTIVITY_RESERVATION_EDIT);
			startActivity(returnIntent);
		}
		
		// onDestroy reads this flag to decide on the cancellation toast, so it is set before
		// finish.
		this.mIsShowCancelMessage = isShowCancelMessage;
		
		finish();
	}
	
	/**
	 * ハンドラメッセージを処理します。
	 * 
	 * @param msg メッセージ。
	 */
	@Override public final void handleMessage(final Message msg)
	{
		super.handleMessage(msg);
		
		Logger.d("handleMessage msg[%1$s]", msg);
		
		if (msg == null)
		{
			Logger.d("handleMessage null");
			return;
		}
		
		switch (msg.what)
		{
		    // 録画予約結果レスポンス取得
			case AirTunerServiceMessageList.Reserve.NOTIFY_UPDATE_RESERVATION_INFO:
				
				// Only an update for this reservation's id ends the screen, and it then returns to
				// the reservation list.
				if (msg.arg1 == this.mId)
				{
					IntentHelper.setTransitionSource(getIntent(), IReservationConstant.Transition.ACTIVITY_RESERVATION_LIST);
					this.goBack(false);
				}
				break;
			// 録画予約IDレスポンス
			case AirTunerServiceMessageList.Reserve.NOTIFY_GET_RESERVATION_RECORDING_ID:
				// The recording id response is handed to ReservationRegister with this
				// reservation's id.
				ReservationRegister.getReservationRecordIdResult(msg, this.mId);
				break;
			// SDカード情報レスポンス
			case AirTunerServiceMessageList.LocalTuner.GET_SD_CARD_INFO:
				{
					// The channel id is read from the station button tag at the moment of the
					// response.
					String channelId = (String)this.mStationButton.getTag(R.string.label_general_yes);
					
					
					// 終了日の日付を開始日と同じにする
					this.mStopDateTime.set(this.mStartDateTime.get(Calendar.YEAR), this.mStartDateTime.get(Calendar.MONTH), this.mStartDateTime.get(Calendar.DAY_OF_MONTH));
					
					//開始日時が終了日時を超えた場合は、終了日時の日付に1加算
					if (this.mStartDateTime.after(this.mStopDateTime))
					{
						this.mStopDateTime.add(Calendar.DAY_OF_MONTH, 1);
					}
					
					ReservationRegister.getSdCardInfoResult(msg, this.mId, channelId, this.mStartDateTime, this.mStopDateTime, mWeekFlags, mSortedWeeks, this.mIsTracking);
					break;
				}
			default:
				break;
		}
	}
	
	/**
	 * クリック操作を有効化・無効化します。
	 * @param flag クリック操作を許可する場合はtrue、しない場合はfalseを指定します。
	 */
	private void setItemClickable(boolean flag)
	{
		// Each view is looked up by id on every call, and missing views are skipped.
		Logger.i("setItemClickable() flag : " + flag);
		
		// 予約実行タイプボタン
		View reservationTypesBtn = this.findViewById(R.id.button_reservation_types);
		if(reservationTypesBtn != null)
		{
			reservationTypesBtn.setClickable(flag);
		}
		
		// タイトル入力欄設定
		View editText = this.findViewById(R.id.edit_text_title);
		if(editText != null)
		{
			editText.setClickable(flag);
		}
		
		// ステーションボタン
		View stationBtn = this.findViewById(R.id.button_stations);
		if(stationBtn != null)
		{
			stationBtn.setClickable(flag);
		}
		
		// 開始日ボタン
		View startDateBtn = this.findViewById(R.id.button_start_date);
		if(startDateBtn != null)
		{
			startDateBtn.setClickable(flag);
		}
		
		// 開始時刻ボタン
		View startTimeBtn = this.findViewById(R.id.button_start_time);
		if(startTimeBtn != null)
		{
			startTimeBtn.setClickable(flag);
		}
		
		// 終了時刻ボタン
		View stopTimeBtn = this.findViewById(R.id.button_stop_time);
		if(stopTimeBtn != null)
		{
			stopTimeBtn.setClickable(flag);
		}
		
		// 繰り返しボタン
		View repeatBtn = this.findViewById(R.id.button_repeat);
		if(repeatBtn != null)
		{
			repeatBtn.setClickable(flag);
		}
	}
	
	/**
	 * 破棄処理
	 */
	@Override
	protected void onDestroy()
	{
		Logger.d("onDestroy");
		
		super.onDestroy();
		
		// The shared handler lets go of this instance, so later messages find a null activity and
		// do nothing.
		mAlertDialogHandler.setLTReservationEditActivity(null);
		ReservationRegister.destroy();
		
		int changingConfigurations = getChangingConfigurations();
		boolean fontScaleChanged = Utility.hasFlag(changingConfigurations, ActivityInfo.CONFIG_FONT_SCALE);
		boolean localeChanged = Utility.hasFlag(changingConfigurations, ActivityInfo.CONFIG_LOCALE);
		boolean orientationChanged = Utility.hasFlag(changingConfigurations, ActivityInfo.CONFIG_ORIENTATION);
		// The toast appears only while mIsShowCancelMessage is still true and the destroy is not
		// due to a font scale, locale or orientation change; goBack(false) suppresses it.
		if (mIsShowCancelMessage && !fontScaleChanged && !localeChanged && !orientationChanged)
        {
        	// 構成変更以外による終了時のみキャンセルメッセージを表示
        	Toaster.showShort(
					this.getApplicationContext(),
					R.string.toast_info_cancel_reservation);
        }
	}

	/**
	 * 予約の登録開始を行います。
	 */
	private void saveStart()
	{
		String selectedType = getSelectedReservationType();
		IReservationConstant.SegmentType segmentType = CustomUtility.getSegmentType(getApplicationContext(), selectedType);
		IReservationConstant.ReservationType reservationType = CustomUtility.getReservationType(this, selectedType);
		
		// The form is hidden before the request starts; if ReservationRegister.saveStart returns
		// false it is shown again at once, otherwise it stays hidden until a callback responds.
		progresTime(false);
		
		if (!ReservationRegister.saveStart(reservationType, segmentType))
		{
			progresTime(true);
		}
	}
	
	private void onReservationEntryOk()
	{
		// Called once the entry is accepted; the current type and segment are taken from
		// ReservationRegister.
		CustomUtility.checkReservationEdit(this, ReservationRegister.getReservationType(), ReservationRegister.getSegmentType());
	}

	@Override
	public void onCancelEntry()
	{
		cacelRegistReservation();
	}
	
	@Override
	public void onEntryOK(boolean isEntryOK)
	{
		// A rejected entry goes back to editing through cacelRegistReservation.
		if (isEntryOK)
		{
			onReservationEntryOk();
		}
		else
		{
			cacelRegistReservation();
		}
	}
	/**
	 * 録画予約の登録を行います。
	 */
	@Override
	public void onEntry()
	{
		// ReservationRegister asks for the values through this callback, which reads them from the
		// controls.
		registReservation();
	}
	/**
	 * 録画予約の登録が終了しました。
	 */
	@Override
	public void onFinishEntry(Message msg)
	{
		// A zero arg1 means success and sets RESULT_OK; either way goBack(false) leaves without
		// the cancellation toast.
		boolean isErroneous = msg.arg1 != 0;
		if (!isErroneous)
		{
			// 登録成功時は成功応答を設定
			setResult(RESULT_OK);
		}

		goBack(false);
	}
	/**
	 * 起動中に新しいIntentを受け取った場合に、コントロールを初期化しなおします。
	 */
	@Override protected void onNewIntent(Intent intent)
	{
		Logger.d("in");
		
		super.onNewIntent(intent);
		
		// Replacing the intent lets loadReservationEntity and goBack read the new one.
		setIntent(intent);
		
		// 予約登録の共通処理を設定
		ReservationRegister.setActivity(this);
		// Rebinds the static ReservationRegister before controls are rebuilt from the new intent.
		ReservationRegister.setReservationRegisterInterface(this);
		
		initializeControls(null);
		
		Logger.d("out");
	}
	
	/**
	 * A single static instance is shared by every instance of the activity; it holds the activity
	 * bound in onResume, cleared in onDestroy, and handles the repeat choices 0 (OFF) and 1 (ON).
	 */
	private static class AlertDialogHandler extends PauseHandler
	{
		protected LTReservationEditActivity mLTReservationEditActivity;
		
		private final void setLTReservationEditActivity(LTReservationEditActivity activity)
		{
			mLTReservationEditActivity = activity;
		}
		
		@Override protected final void processMessage(android.os.Message msg)
		{
			// Message values match the positions of the OFF and ON entries in the on_off dialog;
			// other values are only logged.
			switch (msg.what) 
			{
				case 0:
					onClickRepeatOff();
					break;
					
				case 1:
					onClickRepeatOn();
					break;
					
					default:
					Logger.v("default");
					break;
			}
		}
		
		private final void onClickRepeatOff()
		{
			if (mLTReservationEditActivity == null)
			{
				return;
			}
			
			// 繰り返しボタンはオフに対応する文字列に設定
			String offString = mLTReservationEditActivity.getString(R.string.label_off);
			// OFF clears every day flag and shows the start date again, since a one-time
			// reservation needs a date.
			mLTReservationEditActivity.mRepeatButton.setText(offString);
			
			// すべての曜日をfalseにする。
			Arrays.fill(mLTReservationEditActivity.mWeekFlags, false);

			mLTReservationEditActivity.changeVisibilityForStartDate(true);//開始日タグボタンの表示	
		}
		
		private final void onClickRepeatOn()
		{
			if (mLTReservationEditActivity == null)
			{
				return;
			}
			
			// The week dialog works on a copy of the flags, so cancelling leaves mWeekFlags
			// unchanged.
			final int WEEK_DAY_COUNT = mLTReservationEditActivity.mWeekFlags.length;
			
			// 対話を表示
			AlertDialogFragment.Builder weekBuilder = new AlertDialogFragment.Builder(mLTReservationEditActivity);
			AppUtility.setCanceledOnTouchOutside(weekBuilder, true);
			weekBuilder.setTitle(R.string.label_day_of_week_selection);
			
			// 選択アイテムイベント登録
			final boolean[] workFlags = new boolean[WEEK_DAY_COUNT];
			
			System.arraycopy(mLTReservationEditActivity.mWeekFlags, 0, workFlags, 0, WEEK_DAY_COUNT);
			
			// 選択アイテムリストの設定を行う。
			boolean isDayOfWeekSelected = false;
			
			for (boolean workFlag : workFlags)
			{
				if (workFlag)
				{
					isDayOfWeekSelected = true;
					break;
				}
			}
			
			// 曜日が未選択の場合は開始日の曜日を選択状態にする
			if (!isDayOfWeekSelected)
			{
				// With no day chosen yet, the weekday of the start date is checked, located by its
				// position in the UI-sorted order.
				LTReservationEntity.DayOfWeek endingDay
					= LTReservationEntity.DayOfWeek.valueOf(mLTReservationEditActivity.mStartDateTime.get(Calendar.DAY_OF_WEEK));
				
				LTReservationEntity.DayOfWeek[] sortedDays = LTReservationEntity.DayOfWeek.uiSortedValues();
				for (int index = 0; index < sortedDays.length; ++index)
				{
					if (sortedDays[index] == endingDay)
					{
						workFlags[index] = true;
						break;
					}
				}
			}
			weekBuilder.setMultiChoiceItems(R.array.week, workFlags, new DialogInterface.OnMultiChoiceClickListener() 
			{
				@Override
				public final void onClick(final DialogInterface dialog, final int which, final boolean isChecked)
				{
					Logger.d("onClick dialog[%1$s] which[%2$s] isChecked[%3$s]", dialog, which, isChecked);
					
					// Each checkbox toggle updates only the working copy until OK is pressed.
					workFlags[which] = isChecked;
				}
			});
						
			weekBuilder.setPositiveButton(R.string.label_general_ok, new DialogInterface.OnClickListener() 
			{
				/**
				 * 選択された曜日を反映します。
				 * @param dialog ダイアログ。
				 * @param which ボタン。
				 */
				@Override public final void onClick(final DialogInterface dialog, final int which) 
				{
					Logger.d("onClick dialog[%1$s] which[%2$s]", dialog, which);
					
					// OK copies the working flags into the activity's array in place.
					System.arraycopy(workFlags, 0, mLTReservationEditActivity.mWeekFlags, 0, WEEK_DAY_COUNT);
					
					// テキストを設定する。
					String text;
					
					// Comparing with an all-false array detects that every day was unchecked,
					// which turns repeat OFF.
					if (!Arrays.equals(workFlags, new boolean[WEEK_DAY_COUNT]))
					{
						LTReservationEntity.DayOfWeek[] days = new LTReservationEntity.DayOfWeek[WEEK_DAY_COUNT];
						LTReservationEntity.DayOfWeek[] sortedWeeks = LTReservationEntity.DayOfWeek.uiSortedValues();
						
						for (int i = 0; i < WEEK_DAY_COUNT; i++)
						{
							boolean isOn = workFlags[i];
							
							if (isOn)
							{
								days[i] = sortedWeeks[i];
							}
						}
						
						String dayOfWeekText = LTReservationEntity.getDayOfWeekText(true, true, days);
						// Same format as getOnTextWithDayOfWeek: label_on followed by the day list
						// in parentheses.
						text = new StringBuilder(mLTReservationEditActivity.getString(R.string.label_on)).append(" (").
								append(dayOfWeekText).append(")").toString();
						mLTReservationEditActivity.changeVisibilityForStartDate(false);
					}
					else
					{
						text = mLTReservationEditActivity.getString(R.string.label_off);
						mLTReservationEditActivity.changeVisibilityForStartDate(true);
					}
					
					// ボタンのテキストを設定する。
					Button repeatButton = (Button)mLTReservationEditActivity.findViewById(R.id.button_repeat);
					repeatButton.setText(text);
					
				}							
			});
			weekBuilder.setNegativeButton(R.string.label_general_cancel, null);
			
			AlertDialogFragment.show(mLTReservationEditActivity, weekBuilder);
		}
		
		@Override protected final boolean storeMessage(Message message)
		{
			// Every message is reported as storable while the handler is paused.
			return true;
		}
	}
}
