/*
 * Shows a layered list for choosing how to build the channel list: a scan-method menu, then
 * region, prefecture and area lists, plus an optional GPS lookup. The int field layerIndex_
 * records which list is on screen; onListItemClick moves one layer deeper and doBackProcess moves
 * one layer back. Each choice fills in the region and prefecture positions, the creation method, a
 * zip code and an area code. startNextActivity packs these values into an intent for
 * ChannelListCreationResultActivity and finishes this activity. The GPS path first checks the
 * location permission, then runs a measurement whose callback may be held until onResume if the
 * app is in the background.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.AreaDataUtility;
import jp.quavirel.px02.stationtv.common.BaseListActivity;
import jp.quavirel.px02.stationtv.common.ClassResolver;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.common.dialogs.BasePauseFinishDialogFragment;
import jp.quavirel.px02.stationtv.common.events.ActivityFinishEvent;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.Utility;
import jp.quavirel.px02.stationtv.commonLib.android.ContentProviderClientUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.GpsMeasuringManager;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

/**
 * チャンネルリスト生成画面
 */
public class ChannelListCreationActivity extends BaseListActivity {
	/**
	 * Each constant carries a numeric code, which is what travels in the INTENT_NAME_SCAN_METHOD
	 * extra; the int overload of valueOf turns that code back into a constant.
	 */
	public enum ChannelListCreationMethod {
		NOT_SPECIFIED(0), // 未指定
		AREA(1), // 地域の選択
		SCAN(2),
		RESCAN(3);

		private final int mMethod;

		ChannelListCreationMethod(int method) {
			mMethod = method;
		}

		public int getMethod() {
			return mMethod;
		}

		/** 値から作成方法を取得（該当なしの場合は未指定） */
		public static ChannelListCreationMethod valueOf(int method) {
			// Linear search over the constants; an unmatched code such as 7 is logged and mapped
			// to NOT_SPECIFIED instead of throwing.
			for (ChannelListCreationMethod value : values()) {
				if (value.getMethod() == method) {
					return value;
				}
			}

			Logger.v("unknown method: " + method);

			return NOT_SPECIFIED;
		}
	}

	// intent項目
	public static final String INTENT_NAME_SCAN_TYPE = "scantype";
	/**
	 * onCreate reads only the type, region and prefecture extras; startNextActivity writes every
	 * key listed here for the result activity.
	 */
	public static final String INTENT_NAME_SCAN_INDEX_REGION = "scanindexregion";
	public static final String INTENT_NAME_SCAN_INDEX_PREFECTURE = "scanindexprefecture";
	public static final String INTENT_NAME_SCAN_AREA_NAME = "scanareaname";
	public static final String INTENT_NAME_SCAN_METHOD = "scan_method";
	public static final String INTENT_NAME_SCAN_ZIP_CODE = "scan_zip_code";
	public static final String INTENT_NAME_SCAN_AREA_CODE = "scan_area_code";
	public static final String INTENT_NAME_LIST_INDEX = "intent name list index";

	/**
	 * The single projected column is read as column 0 in getStringAreas.
	 */
	private static final String[] PROJECTION = {"area"};

	/**
	 * The two placeholders are filled with the region name and then the prefecture name, in that
	 * order.
	 */
	private static String SELECTION_AREA = "region = ? AND prefecture = ?";

	/**
	 * In the scan-select layer the tapped list position is compared with SCAN_TYPE_AREA (0) and
	 * SCAN_TYPE_CATV (2), so the menu rows must keep that order; any other position starts a full
	 * scan.
	 */
	public static final int SCAN_TYPE_NONE = -1;
	public static final int SCAN_TYPE_ALL = 1;
	public static final int SCAN_TYPE_AREA = 0;
	public static final int SCAN_TYPE_CATV = 2;
	public static final int SCAN_TYPE_GPS = 3;

    /**
     * The -1 area code is also passed as the region and prefecture index when no area was chosen.
     */
    public static final int DEFAULT_AREA_CODE = -1;
    public static final String DEFAULT_ZIP_CODE = null;

	/**
	 * Matched in onRequestPermissionsResult to resume the GPS measurement.
	 */
	private static final int REQUEST_CODE_ACCESS_FINE_LOCATION = 1;

	/** 階層：スキャン方法選択 */
	private static final int LAYER_SCAN_SELECT = 0;
	/** 階層：地域選択 */
	private static final int LAYER_AREA_SELECT_WAREA = 1;
	/** 階層：都道府県選択 */
	private static final int LAYER_AREA_SELECT_PREFECTURE = 2;
	/** 階層：地域選択 */
	private static final int LAYER_AREA_SELECT_AREA = 3;
	/** 階層：GPSダイアログ */
	private static final int LAYER_GPS_DIALOG = 4;

	/** 現在の階層 */
	private int layerIndex_ = LAYER_SCAN_SELECT;

	/**
	 * Kept in fields so that back navigation can put an earlier list back; the prefecture adapter
	 * is rebuilt whenever a region is chosen.
	 */
	private ListAdapter scanSelectAdapter_ = null;
	private ListAdapter scanRegionAdapter_ = null;
	private ListAdapter scanPrefectureAdapter_ = null;

	/** 地域情報位置 */
	private int regionPos_ = -1;
	/** 都道府県情報位置 */
	private int prefecturePos_ = -1;

	/** チャンネルリスト作成方法 */
	private ChannelListCreationMethod channelListCreationMethod_ = ChannelListCreationMethod.NOT_SPECIFIED;
	/** 郵便番号 */
	private String zipCodeString_ = DEFAULT_ZIP_CODE;
	/** 地域コード */
	private int areaCode_ = DEFAULT_AREA_CODE;

	/** バックグラウンド中に取得したGPS計測結果（画面復帰時に処理する） */
	private String mPresetLocation = null;
    /**
     * Cached in each row view's tag so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView title;
        TextView subtitle;
    }
	/**
	 * Each entry of the int[][] holds two string resource ids, the title at index 0 and the
	 * subtitle at index 1.
	 */
	private static class ChannelListCreateAdapter extends ArrayAdapter<int[]> {
		private Context context_ = null;
		/** レイアウト */
		private int layoutId_ = -1;
		/** リスト */
		private int[][] list_ = null;

		public ChannelListCreateAdapter(Context context, int layoutId, int[][] list) {
			super(context, layoutId, list);
			context_ = context;
			layoutId_ = layoutId;
			list_ = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled view is given; setText(int) resolves the stored
			// values as string resources.
			LayoutInflater inflater = (LayoutInflater)context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder viewHolder;
			if(convertView == null) {
				convertView = inflater.inflate(layoutId_, parent, false);
				viewHolder = new ViewHolder();
                viewHolder.title = (TextView)convertView.findViewById(R.id.title_text);
                viewHolder.subtitle = (TextView)convertView.findViewById(R.id.subtitle_text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
            viewHolder.title.setText(list_[position][0]);
            viewHolder.subtitle.setText(list_[position][1]);
			return convertView;
		}
	}
	/** GPSメニュー押下後の次の処理 */
	private IDelegate.IAction1<String> gpsNextAction = null;
	/** GPSメニュー押下後のキャンセル処理 */
	private IDelegate.IAction gpsCancelAction = null;

	@Override
	protected void onDestroy() {
		// The flag is set by onCreate when it skipped setup because another instance already
		// exists; it is cleared here so that state does not carry over.
		if (mIsNoProcessForCreateAndDestroy == true) {
			super.onDestroy();

			mIsNoProcessForCreateAndDestroy = false;
			Logger.d("out: do nothing");

			return;
		}

		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		boolean isNeedsTvSignal = false;
		boolean isNeedsConnected = false;

		// If a matching instance of this activity already exists, only the base setup runs and no
		// list is built.
		if (AppUtility.isFoundActivityAppropriateForConditions(
				ClassResolver.getType(new ChannelListCreationActivity[0]),
				isNeedsTvSignal, null, null, isNeedsConnected) == true) {
			mIsNoProcessForCreateAndDestroy = true;

			super.onCreate(savedInstanceState);

			Logger.d("out: " + this.getClass().getSimpleName() + " already exists, so do nothing");

			return;
		}

		super.onCreate(savedInstanceState);

		// While the app is restarting, setup stops right after the base onCreate.
		if (App.getInstance().isRestarting() == true) {
			return;
		}

		getActionBar().setTitle(R.string.activity_title_channel_setting);

		scanSelectAdapter_ =
				new  ChannelListCreateAdapter(this, R.layout.adapter_channel_list_creation, CustomUtility.getCreateChannelListMenu(this));
		scanRegionAdapter_ = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getStringRegions());

		Intent intent = getIntent();
		// A missing type (-1) is handled like a full or CATV scan and opens the scan-method menu;
		// the back arrow appears only when a channel list already exists.
		int type = intent.getIntExtra(INTENT_NAME_SCAN_TYPE, -1);
		int indexRegion = intent.getIntExtra(INTENT_NAME_SCAN_INDEX_REGION,-1);
		int indexPrefecture = intent.getIntExtra(INTENT_NAME_SCAN_INDEX_PREFECTURE,-1);

		if(type == -1 || type == SCAN_TYPE_ALL || type == SCAN_TYPE_CATV) {
			if (LTStationChannelManager.getInstance().getListSize() > 0) {
				// 戻る矢印を有効にする
				getActionBar().setDisplayHomeAsUpEnabled(true);
				getActionBar().setHomeButtonEnabled(true);
			}
			setListAdapter(scanSelectAdapter_);
		} else if(type == SCAN_TYPE_GPS) {
			// A GPS request opens directly on the region list, with the back arrow enabled.
			setListAdapter(scanRegionAdapter_);
			setLayerIndex(LAYER_AREA_SELECT_WAREA);
			// 戻る矢印を有効にする
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);

			getActionBar().setTitle(R.string.activity_title_channel_setting_area);
		} else {
			// Any other type, including SCAN_TYPE_AREA, reopens the area list for the region and
			// prefecture indices in the intent, and the title becomes that prefecture's name.
			regionPos_ = indexRegion;
			prefecturePos_ = indexPrefecture;
			setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
					getStringAreas(indexRegion,indexPrefecture)));
			scanPrefectureAdapter_ = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getStringPrefectures(regionPos_));
			setLayerIndex(LAYER_AREA_SELECT_AREA);
			// 戻る矢印を有効にする
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);

			getActionBar().setTitle((String)scanPrefectureAdapter_.getItem(prefecturePos_));
		}

		createAfter();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (App.getInstance().isRestarting() == true) {
			return;
		}
	}
	@Override
	protected void onStop() {
		super.onStop();

		if (App.getInstance().isRestarting() == true) {
			return;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (App.getInstance().isRestarting() == true) {
			return;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

        // Runs before the restart check, so this message can appear even while the app is
        // restarting.
        if (CustomUtility.shouldShowStartupMessageBeforeScanChannel(this)) {
            CustomUtility.showStartupMessageDialog(this);
        }

		if (App.getInstance().isRestarting() == true) {
			return;
		}

		// A location that arrived while the app was in the background is handled here and then
		// cleared; if a measurement is still running, the wake lock is taken again.
		if (AppUtility.isEnableGpsMeasuring() == true) {
			if (mPresetLocation != null) {
				stopGpsMeasuing(mPresetLocation);

				mPresetLocation = null;
			} else {
				if (getLayerIndex() == LAYER_GPS_DIALOG) {
					AppUtility.WakeLockManager.resume(this);
				}
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back key is consumed only when isBackKeyPressed accepts the event; otherwise it is
		// reported as unhandled without reaching the superclass, while every other key goes to the
		// superclass.
		switch(event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if(isBackKeyPressed(event)) {
				doBackProcess();
				return true;
			}
			break;
		default:
			return super.dispatchKeyEvent(event);
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar home arrow behaves like back; every other item id goes to the help
		// handler and is reported as handled.
		switch (item.getItemId()) {
		case android.R.id.home:
			doBackProcess();
			return true;
		default:
			CustomUtility.showHelpFromMenu(this, item.getItemId());

			return true;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// What the tapped position means depends on the current layer.
		int layerIndex = getLayerIndex();
		switch(layerIndex)
		{
		case LAYER_SCAN_SELECT:
			// Returning to the top menu drops any area data from an earlier selection.
			channelListCreationMethod_ = ChannelListCreationMethod.NOT_SPECIFIED;
			zipCodeString_ = DEFAULT_ZIP_CODE;
			areaCode_ = DEFAULT_AREA_CODE;

			if(position == SCAN_TYPE_AREA) {
				setListAdapter(scanRegionAdapter_);
				setLayerIndex(LAYER_AREA_SELECT_WAREA);
				// 戻る矢印を有効にする
				getActionBar().setDisplayHomeAsUpEnabled(true);
				getActionBar().setHomeButtonEnabled(true);

				getActionBar().setTitle(R.string.activity_title_channel_setting_area);
			} else if (position == SCAN_TYPE_CATV) {
				// When the antenna setting is 3, the CATV scan starts only after the user confirms
				// in AntennaConfirmDialog.
				if (AppGeneralSetting.getInstance().getEnableAntennaSetting() == 3) {
					AntennaConfirmDialog dialog = new AntennaConfirmDialog();
					dialog.show(getFragmentManager(), "StationTV");
				} else {
					startNextActivity(this, SCAN_TYPE_CATV, DEFAULT_AREA_CODE,
							DEFAULT_AREA_CODE, null, ChannelListCreationMethod.SCAN,
							DEFAULT_ZIP_CODE, DEFAULT_AREA_CODE, -1); // 地域指定なし
				}
			} else {
				startNextActivity(this, SCAN_TYPE_ALL, DEFAULT_AREA_CODE,
						DEFAULT_AREA_CODE, null, ChannelListCreationMethod.SCAN,
						DEFAULT_ZIP_CODE, DEFAULT_AREA_CODE, -1);
			}
			break;
		case LAYER_AREA_SELECT_WAREA:
			// When GPS measuring is enabled, position 0 of this list is the GPS entry that
			// getStringRegions prepends.
			String regionName = (String)l.getItemAtPosition(position); // "全国" or "北海道"など
			if (regionName == null) {
				Logger.d("regionName is null");
				return;
			}

			if (AppUtility.isEnableGpsMeasuring() == true) {
				// GPS関連
				if (position == 0) {
					// The wake lock is held while measuring, and the layer is set to
					// LAYER_GPS_DIALOG before starting so that back is ignored and onResume can
					// see that a measurement is running.
					AppUtility.WakeLockManager.resume(this);

					setLayerIndex(LAYER_GPS_DIALOG);
					startGpsMeasuing();

					return;
				}
			}

			// The region index is looked up from the tapped name rather than taken from the list
			// position.
			regionPos_ = ChannelListCreationManager.getInstance().getRegionIndex(this, regionName);
			channelListCreationMethod_ = ChannelListCreationMethod.NOT_SPECIFIED;
			zipCodeString_ = DEFAULT_ZIP_CODE;
			areaCode_ = DEFAULT_AREA_CODE;

			scanPrefectureAdapter_ = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getStringPrefectures(regionPos_));
			setListAdapter(scanPrefectureAdapter_);
			setLayerIndex(LAYER_AREA_SELECT_PREFECTURE);

			getActionBar().setTitle((String)scanRegionAdapter_.getItem(position));
			break;
		case LAYER_AREA_SELECT_PREFECTURE:
			// Choosing a prefecture tries its name as an area wording, which gives provisional
			// method, zip and area code values before an area is picked.
			prefecturePos_ = position;

			AreaDataUtility.AreaData areaData = new AreaDataUtility()
					.getAreaDataFromAreaWording(this, (String)(scanPrefectureAdapter_.getItem(position)));

			// If no area data matches, the NOT_SPECIFIED defaults are used.
			if (areaData != null) {
				channelListCreationMethod_ = ChannelListCreationMethod.AREA;
				zipCodeString_ = areaData.getZipCode();
				areaCode_ = areaData.getAreaCode();
			} else {
				channelListCreationMethod_ = ChannelListCreationMethod.NOT_SPECIFIED;
				zipCodeString_ = DEFAULT_ZIP_CODE;
				areaCode_ = DEFAULT_AREA_CODE;
			}

			setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
					getStringAreas(regionPos_, prefecturePos_)));
			setLayerIndex(LAYER_AREA_SELECT_AREA);

			getActionBar().setTitle((String)scanPrefectureAdapter_.getItem(position));
			break;
		case LAYER_AREA_SELECT_AREA:
			// An area match replaces the values taken at the prefecture step; without a match the
			// prefecture's zip and area code are kept and sent on.
			areaData = new AreaDataUtility()
					.getAreaDataFromAreaWording(this, (String)(l.getAdapter().getItem(position)));

			if (areaData != null) {
				channelListCreationMethod_ = ChannelListCreationMethod.AREA;
				zipCodeString_ = areaData.getZipCode();
				areaCode_ = areaData.getAreaCode();
			}

			startNextActivity(this, SCAN_TYPE_AREA, regionPos_,
					prefecturePos_, (String)(l.getAdapter().getItem(position)), channelListCreationMethod_, zipCodeString_, areaCode_, -1);
			break;
		default:
			Logger.v("invalid layerIndex: " + layerIndex);
			break;
		}
	}

	/**
	 * The context is set on the manager before it is asked to disconnect the device.
	 */
	private void disconnectTunerServiceProcess() {
		LTDeviceConnectionManager.getInstance().setContext(this);
		LTDeviceConnectionManager.getInstance().sendDisconnectDevice(this);
	}

	/**
	 * Static, so AntennaConfirmDialog can call it with its hosting activity; the isFinishing check
	 * stops a second launch after the caller has already finished.
	 */
	public static final void startNextActivity(Activity activity, int scanType,
			int regionIndex, int prefectureIndex, String areaName, ChannelListCreationMethod method, String zipCodeString,
			int areaCode, int listIndex) {
		if (activity.isFinishing() == true) {
			Logger.d("Because this activity calls finish method already, it does not call startActivity method.");
			return;
		}

		Intent intent = new Intent(activity,ChannelListCreationResultActivity.class);
		intent.putExtra(INTENT_NAME_SCAN_TYPE, scanType);
		intent.putExtra(INTENT_NAME_SCAN_INDEX_REGION, regionIndex);
		intent.putExtra(INTENT_NAME_SCAN_INDEX_PREFECTURE, prefectureIndex);
		intent.putExtra(INTENT_NAME_SCAN_AREA_NAME, areaName);
		// A null method is sent as the NOT_SPECIFIED code 0.
		intent.putExtra(INTENT_NAME_SCAN_METHOD, (method != null?method.getMethod():ChannelListCreationMethod.NOT_SPECIFIED.getMethod()));
		intent.putExtra(INTENT_NAME_SCAN_ZIP_CODE, zipCodeString);
		intent.putExtra(INTENT_NAME_SCAN_AREA_CODE, areaCode);
		intent.putExtra(INTENT_NAME_LIST_INDEX, listIndex);
		// Tells the next screen which activity opened it.
		intent.putExtra("intent_name_activity", activity.getLocalClassName());
		activity.startActivity(intent);

		// Finishing the caller makes the result activity replace it instead of stacking on top of
		// it.
		activity.finish();
	}

	private void doBackProcess() {
		int layerIndex = getLayerIndex();
		switch(layerIndex)
		{
		case LAYER_SCAN_SELECT:
			// At the top menu, back opens the channel editor when channels exist; otherwise the
			// tuner service is told to prepare to finish, the device is disconnected and an
			// app-wide finish event is published.
			if (LTStationChannelManager.getInstance().getListSize() > 0) {
				if (isFinishing() == true) {
					Logger.d("Because this activity calls finish method already, it does not call startActivity method.");
					return;
				}

				Intent intent = new Intent(this, ChannelSettingChannelEditActivity.class);
				intent.putExtra("intent_name_activity", this.getLocalClassName());
				startActivity(intent);

				finish();
			} else {
				TunerServiceMessage.sendPrepareToFinish(this);

				disconnectTunerServiceProcess();

				ActivityFinishEvent activityFinishEvent =
						EventAggregator.getEvent(new ActivityFinishEvent[0]);
				activityFinishEvent.publish();
			}
			break;
		case LAYER_AREA_SELECT_WAREA:
			// The back arrow is shown again only when a channel list exists, matching the rule in
			// onCreate.
			if (LTStationChannelManager.getInstance().getListSize() > 0) {
				// 戻る矢印を有効にする
				getActionBar().setDisplayHomeAsUpEnabled(true);
				getActionBar().setHomeButtonEnabled(true);
			} else {
				// 戻る矢印を無効にする
				getActionBar().setDisplayHomeAsUpEnabled(false);
				getActionBar().setHomeButtonEnabled(false);
			}

			getActionBar().setTitle(R.string.activity_title_channel_setting);
			setListAdapter(scanSelectAdapter_);
			setLayerIndex(LAYER_SCAN_SELECT);
			break;
		case LAYER_AREA_SELECT_PREFECTURE:
			getActionBar().setTitle(R.string.activity_title_channel_setting_area);

			setListAdapter(scanRegionAdapter_);
			setLayerIndex(LAYER_AREA_SELECT_WAREA);
			break;
		case LAYER_AREA_SELECT_AREA:
			// The title is rebuilt from regionPos_ because the region list adapter is not the one
			// being restored here.
			String regionName = ChannelListCreationManager.getInstance().getRegionName(this, regionPos_);
			getActionBar().setTitle(regionName);

			setListAdapter(scanPrefectureAdapter_);
			setLayerIndex(LAYER_AREA_SELECT_PREFECTURE);
			break;
		// Back does nothing during GPS measurement; the layer changes only through the measurement
		// callbacks or a failed start.
		case LAYER_GPS_DIALOG:
			break;
		default:
			Logger.v("invalid layerIndex: " + layerIndex);
			break;
		}
	}

	private void setLayerIndex(int layerIdx_) {
		layerIndex_ = layerIdx_;
		return;
	}
	private int getLayerIndex() {
		return layerIndex_;
	}

	private String[] getStringRegions() {
		String[] stringArray = getResources().getStringArray(R.array.array_channel_scan_warea);

		// Puts the GPS menu label in front of the region names, so every region moves down one
		// position.
		if (AppUtility.isEnableGpsMeasuring() == true) {
			List<String> list = Utility.asList(stringArray);
			list.add(0, GpsMeasuringManager.getInstance().getChannelScanGpsMenu(this));
			list.toArray(stringArray);
			stringArray = list.toArray(new String[list.size()]);
		}

		return stringArray;
	}

	/** 都道府県名取得 */
	private String[] getStringPrefectures(int regionPos) {
		String[] strAry = null;
		// Each entry of the typed array is the resource id of one region's prefecture string
		// array; the id is read before recycle and the array is then loaded by that id.
		TypedArray typedArray = getResources().obtainTypedArray(R.array.array_channel_scan_prefecture);
		int resId = typedArray.getResourceId(regionPos, 0);
		typedArray.recycle();
		strAry = getResources().getStringArray(resId);

		return strAry;
	}

	/** 地域名取得 */
	private String[] getStringAreas(int regionPos_, int prefecturePos_) {
		// Queries the channel table for the area column of one region and prefecture and returns
		// each area name once, in cursor order; an exception, a null cursor or an empty result
		// gives an empty array.
		String[] stringArray = null;
		String region_ = ChannelListCreationManager.getInstance().getRegionName(this, regionPos_);
		String prefecture_ = getStringPrefectures(regionPos_)[prefecturePos_];

		List<String> list = new ArrayList<String>();
		Cursor cursor = null;

		try {
			String[] selectionArgs = {region_, prefecture_};

			ContentProviderClientUtility provider = new ContentProviderClientUtility(this);
			cursor = provider.query(getContentProviderUri("channel"),
					PROJECTION, SELECTION_AREA, selectionArgs, null);
		} catch(Exception e) {
			LoggerRTM.e("ChannelListCreationActivity#getStringAreas error : " + e.getMessage());

			return new String[0];
		}

		if (cursor == null) {
			LoggerRTM.e("ChannelListCreationActivity#getStringAreas : cursor is null");
			return new String[0];
		}

		if(cursor.getCount() == 0) {
			LoggerRTM.e("ChannelListCreationActivity#getStringAreas : cursor is empty");
			cursor.close();
			return new String[0];
		}

		cursor.moveToFirst();

		while(cursor.isAfterLast() == false) {
			boolean isExistArea = true;
			// Duplicates are skipped by a linear search of the names already collected.
			for(int i = 0; i < list.size(); i++) {
				// すでに追加されている場合falseとする
				if(list.get(i).equals(cursor.getString(0))) {
					isExistArea = false;
					break;
				}
			}

			if(isExistArea == true) {
				list.add(cursor.getString(0));
			}
			cursor.moveToNext();
		}

		cursor.close();

		stringArray = list.toArray(new String[0]);

		return stringArray;
	}

	private Uri getContentProviderUri(String tableName) {
		Uri contentProviderUri = null;

		// The table name is appended directly to the base URI string stored in preferences.
		LTSharedPreferences sharedPref = LTSharedPreferences.getInstance();
		contentProviderUri =
				Uri.parse(sharedPref.getContentProviderUri(this) + tableName);

		return contentProviderUri;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu items chosen here reach onOptionsItemSelected, which sends every non-home item to
		// the help handler.
		CustomUtility.createOptionsMenu(this, 0, menu);

		return super.onCreateOptionsMenu(menu);
	}

	/** GPS計測開始 */
	private void startGpsMeasuing() {
		// Called with the measured location: it releases the wake lock, and if the app is in the
		// background it stores the location for onResume instead of navigating.
		IDelegate.IAction1<String> nextAction = new IDelegate.IAction1<String>() {
			@Override
			public void invoke(final String location) {
				// WakeLockの解放
				AppUtility.WakeLockManager.pause(ChannelListCreationActivity.this);

				ChannelListCreationManager.getInstance().init(ChannelListCreationActivity.this);

				if (AppUtility.isApplicationForeground() == false) {
					mPresetLocation = location;

					return;
				}

				stopGpsMeasuing(location);
			}
		};
		// On cancel the screen returns to the region layer and the wake lock is released.
		IDelegate.IAction cancelAction = new IDelegate.IAction() {
			@Override
			public void invoke() {
				setLayerIndex(LAYER_AREA_SELECT_WAREA);
				AppUtility.WakeLockManager.pause(ChannelListCreationActivity.this);
			}
		};

		// Stored in fields so that onRequestPermissionsResult can start the measurement again with
		// the same callbacks.
		gpsNextAction = nextAction;
		gpsCancelAction = cancelAction;

		// A false result, either because a permission request is pending or because the
		// measurement did not start, undoes the layer and wake-lock changes.
		if (startMeasuringWithCheckPermission(gpsNextAction, gpsCancelAction) == false) {
			setLayerIndex(LAYER_AREA_SELECT_WAREA);
			AppUtility.WakeLockManager.pause(ChannelListCreationActivity.this);
		}
	}

	@TargetApi(Build.VERSION_CODES.O)
	private boolean startMeasuringWithCheckPermission(IDelegate.IAction1<String> nextAction, IDelegate.IAction cancelAction) {
		// On API 23 and later, if neither fine nor coarse location is granted, fine location is
		// requested and false is returned; the measurement is then started from
		// onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 位置情報の権限がない場合は要求する
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
			&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ACCESS_FINE_LOCATION);
				Logger.i("request permission ACCESS_FINE_LOCATION");

				return false;
			}
		}

		return GpsMeasuringManager.getInstance().startMeasuring(ChannelListCreationActivity.this, nextAction, cancelAction);
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_ACCESS_FINE_LOCATION:
				// When permission is granted, the wake lock and GPS layer set up in
				// onListItemClick are restored and the stored callbacks are reused; when it is
				// denied the region list stays as left by startGpsMeasuing.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Logger.i("get permission ACCESS_FINE_LOCATION");
					AppUtility.WakeLockManager.resume(this);
					setLayerIndex(LAYER_GPS_DIALOG);
					if (GpsMeasuringManager.getInstance().startMeasuring(ChannelListCreationActivity.this, gpsNextAction, gpsCancelAction) == false) {
						setLayerIndex(LAYER_AREA_SELECT_WAREA);
						AppUtility.WakeLockManager.pause(ChannelListCreationActivity.this);
					}
					Logger.w("No registed request code.");
				} else {
					Logger.v("user cancel then no ACCESS_FINE_LOCATION.");
				}

				return;
			default:
				return;
		}
	}

	/** GPS計測処理停止 */
	private void stopGpsMeasuing(final String location) {
		// 地域名取得
		String localeName = ChannelListCreationManager.getInstance().getCurrentLocaleAreaName(location);

		// The location is turned into an area name, which is then used to look up both the area
		// data and the region and prefecture indices.
		AreaDataUtility areaDataUtility = new AreaDataUtility();
		AreaDataUtility.AreaData areaData = areaDataUtility.getAreaDataFromAreaWording(ChannelListCreationActivity.this, localeName);

		// 地域の取得
		ChannelListCreationManager.RegionAndPrefecture regionPrefectureIndex = ChannelListCreationManager.getInstance().getRegionAndPrefecture(ChannelListCreationActivity.this,localeName);
		// With no region match, the screen stays on the region list and nothing is launched.
		if(regionPrefectureIndex == null) {
			Logger.d("region and prefecture is null");

			setLayerIndex(LAYER_AREA_SELECT_WAREA);

			return;
		}

		int regionIndex = regionPrefectureIndex.getRegionIndex(ChannelListCreationActivity.this);
		int prefectureIndex = regionPrefectureIndex.getPrefectureIndex(ChannelListCreationActivity.this);
		ChannelListCreationMethod creationMethod = ChannelListCreationMethod.NOT_SPECIFIED;
		String zipCode = DEFAULT_ZIP_CODE;
		int areaCode = DEFAULT_AREA_CODE;

		// Area data supplies the method, zip and area code; without it the defaults go forward
		// with the GPS scan type.
		if (areaData != null) {
			creationMethod =  ChannelListCreationMethod.AREA;
			zipCode = areaData.getZipCode();
			areaCode = areaData.getAreaCode();
		}

		startNextActivity(ChannelListCreationActivity.this, SCAN_TYPE_GPS, regionIndex,
				prefectureIndex, localeName, creationMethod, zipCode, areaCode, -1);
	}

	/**
	 * Confirms that an antenna is in use before a CATV scan: OK launches the scan through
	 * startNextActivity on the hosting activity, any other button is only logged, and the dialog
	 * is dismissed in both cases.
	 */
	public static final class AntennaConfirmDialog extends BasePauseFinishDialogFragment
		implements DialogInterface.OnClickListener {

		@Override
		public Dialog createDialog(Bundle savedInstanceState) {
			AlertDialog dialog = new AlertDialog.Builder(getActivity())
			.setMessage(R.string.label_use_antenna_message)
			.setPositiveButton(R.string.label_general_ok,this)
			.setNegativeButton(R.string.label_general_cancel,this)
			.create();

			return dialog;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which) {
			case DialogInterface.BUTTON_POSITIVE:
				startNextActivity(getActivity(), SCAN_TYPE_CATV,
						DEFAULT_AREA_CODE, DEFAULT_AREA_CODE, null,
						ChannelListCreationMethod.SCAN,
						DEFAULT_ZIP_CODE, DEFAULT_AREA_CODE, -1);
				break;
			default:
				Logger.v("which: " + which);
				break;
			}

			dismiss();
		}

	}
}
