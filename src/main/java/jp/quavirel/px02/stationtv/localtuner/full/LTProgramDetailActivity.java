/*
 * Shows a program's details inside a ProgramDetailDialog fragment and lets the user reserve a
 * recording of it from the action bar. The program and its channel ID arrive as intent extras.
 * onCreateOptionsMenu uses them to hide the reserve item when recording is disabled, when a
 * tracking recording reservation already exists for the same event and service, or when
 * hide_reserve is set. Reservation requests go to the dialog fragment, and service replies
 * arriving through handleMessage or onFinishEntry are passed back to it or change the menu.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;

import java.util.List;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.Message.ProgramInfo;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.ClassResolver;
import jp.quavirel.px02.stationtv.common.ProgramDetailActivity;
import jp.quavirel.px02.stationtv.common.dialogs.ProgramDetailDialog;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.LTReservationDataAccess;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.ILTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

public final class LTProgramDetailActivity extends ProgramDetailActivity {
	/**
	 * 【FIELD】メニュー
	 */
	private Menu menu_ = null;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		// 多重起動防止
		{
			// If another LTProgramDetailActivity already exists, super.onCreate is still called
			// because Android requires it, but the rest of setup is skipped. The flag then tells
			// onDestroy to skip its own work as well.
			boolean isFound = AppUtility.isFoundActivityAppropriateForConditions(ClassResolver.getType(new LTProgramDetailActivity[0]), false, null, null, false);
			if (isFound) {
				mIsNoProcessForCreateAndDestroy = true;
				super.onCreate(savedInstanceState);

				Logger.d("out: " + this.getClass().getSimpleName() + " already exists, so do nothing");
				return;
			}
		}


		super.onCreate(savedInstanceState);

		//
		// ActionBarの設定
		//
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		if (App.getInstance().isRestarting()) {
			return;
		}


	}

	@Override
	protected final void onDestroy() {
		// Pairs with the early return in onCreate; the flag is cleared after super.onDestroy.
		if (this.mIsNoProcessForCreateAndDestroy) {
			super.onDestroy();
			this.mIsNoProcessForCreateAndDestroy = false;

			Logger.d("out: do nothing");
			return;
		}

		super.onDestroy();
	}

	@Override
	protected final void onPause() {
		super.onPause();

		if (App.getInstance().isRestarting()) {
			return;
		}
	}

	@Override
	protected final void onStop() {
		super.onStop();

		if (App.getInstance().isRestarting()) {
			return;
		}
	}

	@Override
	protected final void onStart() {
		super.onStart();

		if (App.getInstance().isRestarting()) {
			return;
		}
	}

	@Override
	protected final void onResume() {
		super.onResume();

		if (App.getInstance().isRestarting()) {
			return;
		}



	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.program_detail_options, menu);

		// Kept so that setKeyEnable and onFinishEntry can change the reserve item later; it stays
		// null until the menu is first created.
		menu_ = menu;

		// The reserve item stays only when recording is enabled. With event tracking on, it is
		// also removed when isReserved finds a matching reservation, or when the intent carries
		// hide_reserve as set by onFinishEntry. An eventId of 0 or a missing channel ID skips the
		// reservation lookup.
		AppGeneralSetting appGeneralSetting = AppGeneralSetting.getInstance();
		boolean enableRecording = appGeneralSetting.getEnableRecording();
		if (enableRecording) {
			if (appGeneralSetting.getIsEventReservationTracking()) {
				ProgramInfo programInfo = getProgramInfo();
				if (programInfo != null) {
					int eventId = programInfo.getEventId();
					String channelId = getChannelId();
					if (eventId != 0 && channelId != null) {
						boolean isReserved = isReserved(eventId, channelId);
						if (isReserved) {
							menu.removeItem(R.id.menu_item_reserve);
						}
					}
				}
				Intent intent = getIntent();
				if (intent != null) {
					Boolean hideReserve = Boolean.valueOf(intent.getBooleanExtra("hide_reserve", false));
					if (hideReserve) {
						menu.removeItem(R.id.menu_item_reserve);
					}
				}
			}
		} else {
			menu.removeItem(R.id.menu_item_reserve);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    final MenuItem item = menu.findItem(R.id.menu_item_reserve);

		if (item != null) {
			// Runs each time the menu is prepared, so the reserve item's enabled state follows
			// nowVisivleMode.
			item.setEnabled( nowVisivleMode );
		}

		/*  引継ぎ */
	    return super.onPrepareOptionsMenu(menu);
	}


	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// ListViewへintentしbackする
			startActivityBack();
			break;

			//	録画設定　開始
		case R.id.menu_item_reserve:
			// Nothing happens without the detail fragment. With tracking on, the user chooses from
			// a selection dialog. Otherwise the reservation is registered at once and the screen
			// finishes. The exception is when full-segment reservations are not allowed and the
			// channel is not one-seg: then only a toast is shown.
			ProgramDetailDialog dialog = (ProgramDetailDialog)findFragmentById(R.id.fragment_program_detail);

			if(dialog != null) {
				AppGeneralSetting appGeneralSetting = AppGeneralSetting.getInstance();
				boolean isTracking = appGeneralSetting.getIsEventReservationTracking();
				if (isTracking) {
					showReservationSelectDialog();
				} else {
					boolean canReserveFullsegEvent = CustomUtility.canReserveFullsegEvent(this);
					if (!canReserveFullsegEvent) {
						String channelId = getChannelId();
						if (channelId != null) {
							boolean isOneseg = LTStationChannelManager.isChannelIdForOneseg(channelId);
							if (!isOneseg) {
								Toaster.showShort(this, R.string.toast_error_cant_reserve_fullseg_event);
								return true;
							}
						}
					}
					dialog.registerReservation();
					finish();
				}
			}
			break;
		}

		// Every item, handled or not, is reported as consumed.
		return true;
	}

	@Override
	public final void onBackPressed() {
		// Back is ignored while nowVisivleMode is false.
		if (!nowVisivleMode) {
			return;
		}

		super.onBackPressed();

		// After the default back handling, the program list is also reopened if this screen was
		// started from it.
		startActivityBack();
	}

	/**
	 * 【戻る】アクションを処理します。
	 */
	private final void startActivityBack() {
		Intent intent = getIntent();		// 現在のintentから情報を得る
		// Only the ACTIVITY_PROGRAMLIST source restarts LTProgramListActivity, passing this
		// activity's local class name. Every path ends with finish().
		final String intentNameActivity = intent.getStringExtra("source");
		if ("ACTIVITY_PROGRAMLIST".equals(intentNameActivity)) {
			intent = new Intent(LTProgramDetailActivity.this, LTProgramListActivity.class);
			intent.putExtra("intent_name_activity", this.getLocalClassName());
			startActivity(intent);
		}

		finish();
	}


	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);

		if (msg == null) {
			Logger.d("handleMessage null");
			return;
		}

		// A missing detail fragment, or a false result from registerReservationWithTracking(msg),
		// leads to progresTime(true).
		switch(msg.what) {
		case AirTunerServiceMessageList.Reserve.NOTIFY_GET_RESERVATION_RECORDING_ID:
			ProgramDetailDialog dialog = (ProgramDetailDialog)findFragmentById(R.id.fragment_program_detail);
			if (dialog == null) {
				progresTime(true);
				break;
			}
			dialog.getReservationRecordIdResult(msg);
			break;

		case AirTunerServiceMessageList.LocalTuner.GET_SD_CARD_INFO:
			dialog = (ProgramDetailDialog)findFragmentById(R.id.fragment_program_detail);
			if (dialog == null) {
				progresTime(true);
			} else {
				boolean ret = dialog.registerReservationWithTracking(msg);
				if (!ret) {
					progresTime(true);
				}
			}

		}
	}
	public void registerReservationWithTracking() {
		ProgramDetailDialog dialog = (ProgramDetailDialog)findFragmentById(R.id.fragment_program_detail);
		if (dialog == null) {
			return;
		}
		dialog.registerReservationWithTracking();
	}

	@Override
	public void setKeyEnable(boolean enable) {
		Logger.d("setKeyEnable isEnable[%1$s]", Boolean.valueOf(enable));
		super.setKeyEnable(enable);

		// Before the menu exists, only the base class state is updated.
		if (menu_ == null) {
			return;
		}

		final MenuItem item = menu_.findItem(R.id.menu_item_reserve);
		if (item != null) {
			item.setEnabled( enable );
		}

		return;
	}
	private void showReservationSelectDialog() {
		ProgramDetailDialog dialog = (ProgramDetailDialog)findFragmentById(R.id.fragment_program_detail);

		if (dialog == null) {
			return;
		}
		dialog.showReservationSelectDialog();
	}
	public void onFinishEntry(Message msg, LTReservationEntity entity) {
		// A nonzero arg1 means the entry succeeded. On failure, if canReserve finds that the
		// returned entity already covers this program's service, the reserve item is removed and
		// hide_reserve is stored in the activity's intent, so a rebuilt options menu keeps the
		// item hidden. progresTime(true) runs in every case.
		boolean isSuccessful = msg.arg1 != 0 ? true : false;
		if (!isSuccessful) {
			boolean ret = canReserve(entity);
			if (!ret) {
				if (menu_ != null) {
					menu_.removeItem(R.id.menu_item_reserve);
				}
				Intent intent = getIntent();
				if (intent != null) {
					intent.putExtra("hide_reserve", true);
				}
			}
		}
		progresTime(true);
	}

	private boolean isReserved(int eventId, String channelId) {
		// A program counts as reserved only if some stored LTReservationEntity has the same event
		// ID, tracking on, kind RECORDING, and a service that matches according to
		// isSameServiceId. A service ID of 0 from the channel ID means no match.
		List<ILTReservationEntity> list = LTReservationDataAccess.select(this);
		if (list == null || list.isEmpty()) {
			return false;
		}

		int serviceId = LTStationChannelManager.getServiceIdFromChannelId(channelId);
		if (serviceId == 0) {
			return false;
		}
		boolean isOneseg = LTStationChannelManager.isChannelIdForOneseg(channelId);

		for(ILTReservationEntity item : list) {
			if (!(item instanceof LTReservationEntity)) {
				continue;
			}
			LTReservationEntity reservation = (LTReservationEntity)item;
			if (reservation.getEventId() != eventId) {
				continue;
			}
			if (!reservation.getTracking() ||
					reservation.getReservationKind() != IReservationConstant.ReservationType.RECORDING) {
				continue;
			}
			if (isSameServiceId(serviceId, isOneseg, reservation)) {
				return true;
			}
		}
		return false;
	}
	private ProgramInfo getProgramInfo() {
		Bundle bundle = null;
		if (getIntent() == null) {
			return null;
		}
		bundle = getIntent().getExtras();

		if (bundle == null) {
			return null;
		}
		// The ProgramInfo parcelable is stored under its simple class name as the key.
		ProgramInfo programInfo = (ProgramInfo)bundle.getParcelable(ProgramInfo.class.getSimpleName());
		return programInfo;
	}
	private final String getChannelId() {
		final Intent intent = getIntent();
		if (intent == null) {
			return null;
		}
		final Bundle extras = intent.getExtras();
		if (extras == null) {
			return null;
		}
		return extras.getString("jp.quavirel.px02.stationtv.services.reservation.intent.extra.CHANNEL_ID_FOR_PROGRAM");
	}


	/**
	 * Returns false only when entity is a tracking RECORDING reservation on the same service as
	 * this screen's channel. A null entity, another kind, tracking off or a service ID of 0 all
	 * allow reserving.
	 */
	private boolean canReserve(LTReservationEntity entity) {
		if (entity == null) {
			return true;
		}
		if(!entity.getTracking() ||
				 entity.getReservationKind() != IReservationConstant.ReservationType.RECORDING) {

			return true;
		}
		String channelId = getChannelId();
		int serviceId = LTStationChannelManager.getServiceIdFromChannelId(channelId);
		if (serviceId == 0) {
			return true;
		}
		boolean isOneseg = LTStationChannelManager.isChannelIdForOneseg(channelId);
		boolean ret = isSameServiceId(serviceId, isOneseg, entity);
		if (ret) {
			return false;
		}
		return true;
	}
	/**
	 * The reservation's segment type must agree with the program channel's one-seg flag. Each of
	 * the reservation's two channel table IDs is then checked, but only if its own one-seg flag
	 * also matches that segment type. Example: the program is on a one-seg channel with service
	 * 100, and the entity has type ONESEG, a full-segment first ID with service 100 and a one-seg
	 * second ID with service 100. The first ID is skipped, the second matches, and the result is
	 * true.
	 */
	private boolean isSameServiceId(int serviceId, boolean isOneseg, LTReservationEntity entity) {
		if (entity == null) {
			return false;
		}
		boolean isSegmentTypeOneseg;
		if (entity.getSegmentType() == IReservationConstant.SegmentType.ONESEG) {
			isSegmentTypeOneseg = true;
		} else {
			isSegmentTypeOneseg = false;
		}
		
		if (isOneseg != isSegmentTypeOneseg) {
			return false;
		}
		final String channelTableId1 = entity.getChannelTableId();
		final boolean isOneseg1 = LTStationChannelManager.isChannelIdForOneseg(channelTableId1);
		final String channelTableId2 = entity.getChannelTableId2();
		final boolean isOneseg2 = LTStationChannelManager.isChannelIdForOneseg(channelTableId2);
		
		int serviceId1 = LTStationChannelManager.getServiceIdFromChannelId(channelTableId1);
		int serviceId2 = LTStationChannelManager.getServiceIdFromChannelId(channelTableId2);

		if (isSegmentTypeOneseg == isOneseg1) {
			if (serviceId == serviceId1) {
				return true;
			}
		}
		if (isSegmentTypeOneseg == isOneseg2) {
			if (serviceId == serviceId2) {
				return true;
			}
		}
		return false;
	}
}
