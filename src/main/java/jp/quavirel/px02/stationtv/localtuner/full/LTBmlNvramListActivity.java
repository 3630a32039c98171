/*
 * Shows a list of broadcast affiliations and lets the user open the BML NVRAM data stored for one
 * of them, or clear all of it. On resume the activity asks the tuner service about NVRAM slots 0
 * to 7, one at a time. Each REFER_RAM reply in handleMessage marks that slot enabled or empty and
 * sends the next request, and the reply for the last slot refreshes the list. The adapter is built
 * when the REGISTER_NOTIFY_MESSAGE_RECEIVER reply arrives, and each row reads its enabled state
 * from the static sBroadcastEnable array. Delete-all asks for confirmation first, then sends
 * REMOVE_RAM with -1, and on success clears every flag and redraws.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.BackgroundManager;
import jp.quavirel.px02.stationtv.common.BaseListActivity;
import jp.quavirel.px02.stationtv.common.ClassResolver;
import jp.quavirel.px02.stationtv.common.HandleManager;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.commonLib.android.views.dialogs.AlertDialogFragment;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

/**
 * BMLチャンネルNVRAM一覧画面
 * 
 * BMLのNVRAM保存されているチャンネルを制御
 * 
 */
public class LTBmlNvramListActivity extends BaseListActivity implements AdapterView.OnItemClickListener, HandleManager {

	/** デバック用タグ **/
	private static final String TAG = "LTBmlNvramListActivity";
	/** チャンネルステーション一覧表示用ListView **/
	private ListView mListView = null;
	/** カーソルオブジェクト **/
	private Cursor mCursor = null;
	/** アプリケーションコンテキスト **/
	private Context mContext = null;
	/** 放送局数の最大値 **/
	public static final int INT_STATION_MAX = 12;
	/**
	 * Display names from the affiliation string array; index i here matches list row i and slot i
	 * of sBroadcastEnable.
	 */
	private static String[] sBroadcastName;
	/**
	 * Values that run parallel to sBroadcastName; the entry for a tapped row is parsed as an int,
	 * so each entry must be a decimal integer or parseInt throws.
	 */
	private static String[] sBroadcastValue;
	/**
	 * Buffer passed to every sendReferRam call; nothing else in this class reads it.
	 */
	private int[] nvramNetworkId = new int[INT_STATION_MAX];
	/**
	 * Per-row enable flags, static and so shared by all instances. Only REFER_RAM replies for
	 * slots 0 to 7 set them true, so rows 8 to 11 always stay disabled.
	 */
	private static boolean[] sBroadcastEnable = new boolean[INT_STATION_MAX];
	/** 現在 nvram の内容 の ID **/
	private static int mId = 0;
	/** ネットワークIDをリストの設定用Adapter **/
	private ArrayAdapter<String> mNvramChannelAdapter = null;
	// 変数
	/** 全放送局のNVRAMが空かどうか **/
	private boolean mIsAllEmpty;
	/** 成功 **/
	private final int INT_REMOVE_RAM_SUCCESS = 0;
	public static final int NG_FULL = -5;
	public static final int NG_PROTECT = -6;
	public static final int NG_MAX_COUNT_OVER = -8;
	/** NVRAMリスト保持数 **/
	public static final int INT_NARAM_LIST_COUNT = 8;

	/**
	 * onCreate
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 既に同じアクティビティが存在するか確認する
		boolean blnfound = AppUtility.isFoundActivityAppropriateForConditions(
				ClassResolver.getType(new LTBmlNvramListActivity[0]), false, null, null, false);
		// When an instance of this activity already exists, the new one finishes at once and sets
		// a flag so that onDestroy skips its cleanup.
		if (blnfound) {
			// 既にアクティビティが存在する場合は、終了する
			this.mIsNoProcessForCreateAndDestroy = true;
			// Android requires super.onCreate even for an activity that finishes right away.
			super.onCreate(savedInstanceState);
			finish();
			Logger.d("out: LTBmlNvramListActivity already exists, so do nothing");
			return;
		}

		// アクティビティ生成
		super.onCreate(savedInstanceState);

		// While the app is restarting, all further setup is skipped; the same check guards the
		// lifecycle methods below.
		if (App.getInstance().isRestarting()) {
			return;
		}

		Logger.i("onCreate()--start");

		// Display Actionbar
		ActionBar actionBar = getActionBar();
		// The Up button needs the ActionBar, so a missing one fails here rather than later.
		if (actionBar == null) {
			throw new NullPointerException("ActionBar Object is null.");
		}
		// キャンセルボタンを表示させる
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// レイアウト生成
		setContentView(R.layout.activity_bml_nvram_list);

		// アプリケーションコンテキスト取得
		mContext = getApplicationContext();

		// チャンネル名
		sBroadcastName = getResources().getStringArray(R.array.arrary_broadcast_affiliation);

		// IDリスト
		sBroadcastValue = getResources().getStringArray(R.array.arrary_broadcast_affiliationvalues);

		// Clears every flag, because the static array may still hold values from an earlier
		// instance.
		initListState();
		mListView = getListView();

		// NVRAM ID
		mId = 0;

		createAfter();
		Logger.v("onCreate()--end");
	}

	/**
	 * onStart
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Logger.d("onStart");
		if (App.getInstance().isRestarting()) {
			return;
		}
	}

	/**
	 * onResume
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (App.getInstance().isRestarting()) {
			return;
		}

		Logger.i("onResume");

		// Treated as empty until some REFER_RAM reply reports a non-empty network id array.
		mIsAllEmpty = true;

		// 放送局のNVRAM情報を先頭から順に取得する
		mId = 0;
		// Starts the query chain at slot 0; each later request is sent from handleMessage when the
		// previous reply arrives.
		startGetBmlNvram(mId);
	}

	/**
	 * onPause
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Logger.d("onPause");

		if (App.getInstance().isRestarting()) {
			return;
		}
	}

	/**
	 * onStop
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Logger.d("onStop");

		if (App.getInstance().isRestarting()) {
			return;
		}

		// アプリケーション切り替え操作の場合のみバックグラウンド処理を実行
		if (AppUtility.isApplicationTransision(this)) {
			// Background processing runs only when AppUtility reports an application switch.
			BackgroundManager.getInstance().backgroundExecute();
		}
	}

	/**
	 * onDestroy
	 */
	@Override
	protected void onDestroy() {
		// 管理対象外の場合、何もしない
		if (this.mIsNoProcessForCreateAndDestroy) {
			super.onDestroy();
			this.mIsNoProcessForCreateAndDestroy = false;
			Logger.d("out: do nothing");
			return;
		}

		super.onDestroy();
		Logger.d("onDestroy");

		// 解放可能なリソースを開放する。
		if (this.mCursor != null) {
			// Nulled after closing so that a later pass does not close it again.
			this.mCursor.close();
			this.mCursor = null;
		}
	}

	/**
	 * すべてのNVRAM放送局コンテンツ削除
	 * 
	 * <REMOVE_RAM> パラメータに-1を指定して全てのNVRAMデータの削除を依頼する.
	 * 
	 */
	private void startDeleteAllBmlNvram() {
		Logger.v("startDeleteAllBmlNvram");
		// -1 asks the tuner service to remove every NVRAM entry; the result comes back as a
		// REMOVE_RAM message.
		TunerServiceMessage.sendRemoveRam(this, -1);
	}

	/**
	 * onItemClick(リストタップ)
	 */
	@Override
	public void onItemClick(AdapterView<?> aapter, View view, int index, long id) {
		Logger.v("onItemClick()");


		// Taps on rows whose slot held no data are ignored; an enabled row opens the station
		// screen and this list finishes.
		if (sBroadcastEnable[index]) {
			// ネットワークIDをリストから取得
			Intent intent = new Intent(getApplicationContext(), LTBmlNvramStationActivity.class);
			putBmlStationIntent(intent, index);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Receives tuner service replies: REFER_RAM drives the per-slot query chain, REMOVE_RAM resets
	 * the list after delete-all, and REGISTER_NOTIFY_MESSAGE_RECEIVER builds the adapter. Other
	 * message kinds fall through the switch untouched.
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg == null) {
			Logger.d("handleMessage msg null");
			return;
		}
		int resultCode = -1;

		Logger.v("LTBmlNvramListActivity" + "---handleMessage--start: msg:" + msg.what);
		switch (msg.what) {

		// レスポンス Result (REFER_RAM)
		case TunerServiceMessage.REFER_RAM:
			Logger.i("REFER_RAM ");

			resultCode = msg.arg1;
			if (resultCode == 0) {
				Bundle extras = msg.getData();
				// A non-empty network_id array marks slot mId as holding data; an empty one marks
				// it empty.
				int[] nvramId = extras.getIntArray("network_id");
				if (nvramId.length <= 0) {
					sBroadcastEnable[mId] = false;
				} else {
					sBroadcastEnable[mId] = true;
					mIsAllEmpty = false;
				}
				Logger.v("mId :" + mId);
				// Slots 0 to 7 are queried. For example, the reply for mId 6 sends the request for
				// 7, and the reply for 7 (not below 8 - 1) ends the chain with update().
				if (mId < INT_NARAM_LIST_COUNT - 1) {
					mId++;
					startGetBmlNvram(mId);
				} else {
					update();
				}
			} else {
				// On failure the chain stops: later slots are not requested and update() is not
				// called for this pass.
				LoggerRTM.e("REFER_RAM is failed.");
			}
			break;

		// レスポンス Result (REMOVE_RAM)
		case TunerServiceMessage.REMOVE_RAM:
			Logger.i("REMOVE_RAM ");
			resultCode = msg.arg1;
			if (resultCode == 0) {
				Logger.i("REMOVE_RAM_SUCCESS");
				mIsAllEmpty = true;
				// After a successful delete-all every row is disabled without querying the service
				// again.
				initListState();
				update();
				Toaster.showShort(mContext, R.string.toast_infol_bml_nvram_clear);
			} else {
				Logger.w("REMOVE_RAM NG");
			}
			break;

		// REGISTER_NOTIFY_MESSAGE_RECEIVER
		case TunerServiceMessage.REGISTER_NOTIFY_MESSAGE_RECEIVER:
			Logger.i("REGISTER_NOTIFY_MESSAGE_RECEIVER ");

			// リストに選対放送追加
			setAdapter();
			break;
		}
	}

	/**
	 * 放送局リスト設定
	 */
	private void setAdapter() {
		Logger.d("setAdapter");

		mNvramChannelAdapter = new NvramChannelAdapter(this, R.layout.adapter_bml_nvram_list_item);

		if (mNvramChannelAdapter == null || mListView == null) {
			Logger.d("setAdapter null");
			return;
		}

		// Rows are added in resource order, so a list position is also the index into
		// sBroadcastName, sBroadcastValue and sBroadcastEnable.
		for (String Name : sBroadcastName) {
			mNvramChannelAdapter.add(Name);
		}
		mListView.setDivider(getResources().getDrawable(R.drawable.preference_divider));
		mListView.setDividerHeight(1);
		mListView.setAdapter(mNvramChannelAdapter);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * View更新
	 */
	private void update() {
		Logger.d("update");

		// Returns early when called before setAdapter; rows then pick up the current flags when
		// the adapter first draws them.
		if (mNvramChannelAdapter == null) {
			Logger.d("update null");
			return;
		}
		// Re-runs onPrepareOptionsMenu, then redraws the rows so that getView reads the current
		// flags.
		invalidateOptionsMenu();
		mNvramChannelAdapter.notifyDataSetChanged();
	}

	/**
	 * すべて無効
	 */
	private void initListState() {
		Logger.v("initListState");
		for (int i = 0; i < INT_STATION_MAX; i++) {
			sBroadcastEnable[i] = false;
		}
	}

	/**
	 * Rows read sBroadcastEnable live in getView, so notifyDataSetChanged is enough to refresh
	 * their enabled state.
	 */
	private class NvramChannelAdapter extends ArrayAdapter<String> {

		/**
		 * コンストラクタ
		 * 
		 * @param context
		 *            コンテキスト
		 * @param resourceId
		 *            リソースID
		 */
		public NvramChannelAdapter(Context context, int resourceId) {
			super(context, resourceId);
		}

		/*
		 * (非 Javadoc)
		 * 
		 * @see
		 * android.widget.BaseAdapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Only a null convertView inflates a new row; recycled rows are reused.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_bml_nvram_list_item, parent, false);
			}

			TextView textView = (TextView) convertView.findViewById(R.id.text_view_bml_nvram_title);
			if (textView != null) {
				textView.setText(sBroadcastName[position]);
			}
			// Both branches set the state, so a recycled row never keeps the state of its previous
			// position.
			if (sBroadcastEnable[position]) {
				convertView.setEnabled(true);
			} else {
				convertView.setEnabled(false);
			}
			return convertView;
		}/* getView */

		/*
		 * (非 Javadoc)
		 * 
		 * @see android.widget.ArrayAdapter#areAllItemsEnabled()
		 */
		@Override
		public boolean areAllItemsEnabled() {
			// isEnabled is not overridden, so every position still counts as clickable. The
			// disabled look comes from setEnabled in getView, and onItemClick filters the taps.
			return false;
		}

	}

	/** オプションメニューのメニュー生成時の処理をまとめます。 */
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		Logger.d("onCreateOptionsMenu menu[%1$s]", menu);
		getMenuInflater().inflate(R.menu.bml_nvram_list_options, menu);
		MenuItem menuItem;
		menuItem = menu.findItem(R.id.menu_bml_nvram_delete_all);
		Logger.v("onCreateOptionsMenu " + "; mIsAllEmpty :" + mIsAllEmpty);
		if (menuItem != null) {
			// 全NVRAMコンテンツ削除
			menuItem.setEnabled(true);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/** オプションメニューの準備時に、アクティビティ毎に追加するメニューを制御します。 */
	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		Logger.d("onPrepareOptionsMenu menu[%1$s]", menu);
		MenuItem menuItem;
		menuItem = menu.findItem(R.id.menu_bml_nvram_delete_all);
		Logger.v("onPrepareOptionsMenu " + "; mIsAllEmpty :" + mIsAllEmpty);
		// The delete-all item is enabled whatever mIsAllEmpty holds, even when every slot is
		// already empty.
		if (menuItem != null) {
			// 全NVRAMコンテンツ削除
			menuItem.setEnabled(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/** オプションメニューのメニュー選択時の処理をまとめます。。 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		Logger.d("showConfirmDeleteDialog item[%1$s]", item);
		switch (item.getItemId()) {
		// The Up button behaves like back.
		case android.R.id.home:
			// キャンセルボタンをタップ
			super.onBackPressed();
			break;
		// メニューにて全てを削除を選択した場合に処理を行います。
		case R.id.menu_bml_nvram_delete_all:
			// Deletion starts only when the dialog's positive button is pressed.
			showConfirmDeleteDialog(this, new Runnable() {
				@Override
				public final void run() {
					startDeleteAllBmlNvram();
				}
			});
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/** 全削除の確認ダイアログを表示する。 */
	public static final void showConfirmDeleteDialog(Activity activity, final Runnable positiveTask) {
		Logger.d("showConfirmDeleteDialog activity[%1$s] positiveTask[%2$s]", activity, positiveTask);
		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);
		builder.setTitle(R.string.label_bml_nvram_clear);
		builder.setMessage(R.string.label_bml_nvram_clear_all_message);
		builder.setPositiveButton(R.string.label_general_ok, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				// With a null task, OK just closes the dialog.
				if (positiveTask != null) {
					positiveTask.run();
				}
			}
		});
		// A null listener makes cancel only close the dialog.
		builder.setNegativeButton(R.string.label_general_cancel, null);
		AppUtility.setCanceledOnTouchOutside(builder, true);
		AlertDialogFragment.show(activity, builder);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Logger.d("onBackPressed");
		finish();
	}

	private void putBmlStationIntent(Intent intent, int pos) {
		Logger.d("putBmlStationIntent intent[%1$s] pos[%2$s]", intent, pos);
		if (intent == null) {
			Logger.d("putBmlStationIntent null");
			return;
		}

		// The value for the tapped row, not the row index, is sent as the id.
		intent.putExtra("id", Integer.parseInt(sBroadcastValue[pos]));
	}

	private void startGetBmlNvram(int id) {
		Logger.v("startGetBmlNvram " + ";id :" + id);
		// The reply comes back as a REFER_RAM message; handleMessage uses mId, not this argument,
		// to know which slot the reply describes.
		TunerServiceMessage.sendReferRam(this, id, nvramNetworkId);
	}
}
