/*
 * Lets the user store one channel, named by the "channelID" intent extra, into a slot of the
 * current station list. onCreate turns that channel into newStationData_ through search() and
 * lists the slots. Tapping a slot with no station name saves at once, while tapping a named slot
 * first asks for confirmation through OverWriteDialog. overWrite() then places the data, saves the
 * list and sends the channel ID list to the tuner service. The SET_CHANNEL_LIST reply shows a
 * toast and closes the screen, and state_ blocks keys, menu and clicks until the service connects
 * and again while the list is being sent.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.BaseListActivity;
import jp.quavirel.px02.stationtv.common.ChannelUtility;
import jp.quavirel.px02.stationtv.common.ClassResolver;
import jp.quavirel.px02.stationtv.common.HandleManager;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.common.dialogs.BaseDialogFragment;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

public class ChannelSaveActivity extends BaseListActivity
								 implements AdapterView.OnItemClickListener, HandleManager {

	/**
	 * Input is accepted only in STATE_CONNECTED: STATE_CONNECTING holds until the service
	 * registers, and STATE_SETTING_CHANNEL_LIST holds from overWrite() until the reply.
	 */
	private static final int STATE_CONNECTING			= 0;
	private static final int STATE_CONNECTED			= 1;
	private static final int STATE_SETTING_CHANNEL_LIST	= 2;

	public static final String SCREEN_ACTIVITY = "localtuner.full.LTScreenActivity";

	private List<LTStationChannelData> list_;
	/**
	 * Filled by search() in onCreate, then this same instance is put into list_ at the chosen slot
	 * by overWrite().
	 */
	private LTStationChannelData newStationData_ = new LTStationChannelData();
	private int state_ = STATE_CONNECTING;
	/**
	 * Set by overWrite() and read when SET_CHANNEL_LIST arrives, to pick the overwrite toast or
	 * the save toast.
	 */
	private boolean is_over_write_ = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// When a matching instance already exists, the flag makes onDestroy skip its work too, and
		// all setup here is skipped.
		if (AppUtility.isFoundActivityAppropriateForConditions(ClassResolver.getType(new ChannelSaveActivity[]{}),
																false, null, null, false)) {
			mIsNoProcessForCreateAndDestroy = true;
			super.onCreate(savedInstanceState);
			Logger.d("out: " + getClass().getSimpleName() + " already exists, so do nothing");
			return;
		}

		super.onCreate(savedInstanceState);


		// While the app restarts, setup stops here, so list_ stays null and no adapter is set.
		if (App.getInstance().isRestarting()) {
			return;
		}

		// If the channel cannot be resolved, finish() is requested, but onCreate keeps running and
		// still builds the list.
		boolean ret = search();
		if (!ret) {
			doBackProcess();
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		String stationListName = LTStationChannelManager.getInstance().getCurrentListName();
		list_ = LTStationChannelManager.getInstance().getCurrentStationList();

		getActionBar().setTitle(stationListName);
		ListView listView = getListView();


		listView.setAdapter(new LTChannelSaveAdapter(this, R.layout.adapter_channel_list_creation_result, list_));
		listView.setOnItemClickListener(this);

		createAfter();

	}

	@Override
	protected void onStart() {
		super.onStart();
		if (App.getInstance().isRestarting()) {
			return;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (App.getInstance().isRestarting()) {
			return;
		}
	}

	@Override
	protected void onPause(){
		super.onPause();
		if (App.getInstance().isRestarting()) {
			return;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (App.getInstance().isRestarting()) {
			return;
		}
	}

	@Override
	protected void onDestroy() {
		// The flag is cleared here so that only the destroy paired with a skipped create is
		// ignored.
		if (mIsNoProcessForCreateAndDestroy) {
			super.onDestroy();
			mIsNoProcessForCreateAndDestroy = false;
			Logger.d("out: " + "do nothing");
			return;
		}

		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		int state = getState();
		// In the connecting or list-setting states every key returns false without reaching super.
		// So Back does nothing and other keys are not dispatched.
		if(state != STATE_CONNECTING && state != STATE_SETTING_CHANNEL_LIST){

			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (isBackKeyPressed(event)) {
					doBackProcess();
					return true;
				}
			}
			else {
				return super.dispatchKeyEvent(event);
			}
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int state = getState();
		// Home finishes the screen, and any other item is reported handled without action. In
		// blocked states false is returned.
		if(state != STATE_CONNECTING && state != STATE_SETTING_CHANNEL_LIST){

			int id = item.getItemId();
			if (id == android.R.id.home) {
				doBackProcess();
			}
			return true;
		}
		return false;
	}

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);

		if( message == null ){
			Logger.w("Message Object is null.");
			return;
		}

		switch (message.what) {

	    	// connected to the tuner service
	    	case TunerServiceMessage.REGISTER_NOTIFY_MESSAGE_RECEIVER:
	    		// The service link is ready, which unlocks keys, menu and list clicks.
	    		setState(STATE_CONNECTED);
	    		break;

	    	// channel list has been set
	    	case TunerServiceMessage.SET_CHANNEL_LIST:
	    		if(is_over_write_ == true){
	    			Toaster.showShort(this, R.string.toast_info_channel_overwrite);
	    		}else{
	    			Toaster.showShort(this, R.string.toast_info_channel_save);
	    		}
	    		// The screen closes after either toast, so the save is the last step here.
	    		doBackProcess();
	    		break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {

		int state = getState();
		if(state != STATE_CONNECTING && state != STATE_SETTING_CHANNEL_LIST){

			// A slot with a null station name counts as empty and is written without a
			// confirmation dialog.
			if(list_.get(position).getStationName() == null){
				overWrite(position);
				return;
			}

			final String TAG = "StationTV";

			FragmentManager fm  = getFragmentManager();
			// A dialog already shown under this tag stops a second one from opening on a repeated
			// tap.
			Fragment        fLt = fm.findFragmentByTag(TAG);

			if(fLt != null){
				Logger.v("fragment found.");
				return;
			}

			OverWriteDialog newDialog = new OverWriteDialog();
			// The slot index goes into the fragment arguments, so the dialog's OK handler can pass
			// it back to overWrite().
			newDialog.setPosition(position);
			newDialog.show(fm, TAG);
		}
	}

	/*
	 *******************************
	 *	private method
	 *******************************
	 */

	private boolean search() {

		Intent intent = getIntent();
		String channelId = intent.getStringExtra("channelID");

		LTChannelData channelData = new LTChannelData(this);
		// setChannelData returning false means the channel ID could not be resolved, and search()
		// reports failure.
		if (!channelData.setChannelData(channelId, true)) {
			return false;
		}

		int networkId = channelData.getNetworkID();
		String channel = channelData.getChannelNumber();

		newStationData_.setDataByChannelAndNetworkId(this, networkId, channel);

		return true;
	}

	private void overWrite(int position){

		// Recomputed on every call: it becomes true only when the target slot already holds a
		// station name.
		is_over_write_ = false;
		if(list_.get(position).getStationName() != null){
			is_over_write_ = true;
		}

		// The stored index is the zero-based list position, while the adapter shows position + 1.
		newStationData_.setRemoconIndex(position);
		newStationData_.setCurrent(true);

		Logger.i("ChannelSaveActivity#overWrite");
		Logger.i(">> remoconIndex : " + position);
		Logger.i(">> stationName : " + newStationData_.getStationName());

		String channelNumber = newStationData_.getChannelNumber();
		// Every slot holding the same channel number is cleared, so a channel appears only once.
		// For example, if "27" sits in slot 3 and is saved to slot 5, slot 3 is cleared and slot 5
		// is replaced below.
		for(int i = 0; i < list_.size(); i++){
			if( list_.get(i) != null && list_.get(i).getChannelNumber() != null && list_.get(i).getChannelNumber().equals( channelNumber)){
				list_.get(i).clear();
				continue;
			}
		}

		// The target slot is replaced after the clearing loop, so the new entry itself is never
		// cleared.
		list_.set(position, newStationData_);
		LTStationChannelManager.getInstance().saveXmlData();

		// The current channel ID is read before the old current station is unmarked. The current
		// station is then looked up again by that ID and the segment state, so the current mark
		// matches the edited list.
		String channelId = LTStationChannelManager.getInstance().getCurrentChannelData().getChannelId();
		LTStationChannelManager.getInstance().getCurrentStationData().setCurrent(false);

		LTStationChannelManager.getInstance().setCurrentStationData(channelId, State.getSegmentState());

		TunerServiceMessage.sendSetChannelList(this, LTStationChannelManager.getInstance().getCurrentChannelIdList());
		// Input stays blocked until the service answers with SET_CHANNEL_LIST.
		setState(STATE_SETTING_CHANNEL_LIST);
	}

	private void doBackProcess() {
		finish();
	}

	private void setState(int state) {
		state_ = state;
	}

	private int getState() {
		return state_;
	}

	/**
	 * Shows each slot of the list with its slot number, channel number, station name and selection
	 * mark.
	 */
	private static class LTChannelSaveAdapter extends ArrayAdapter<LTStationChannelData> {

		private Context context_ = null;
		private int layoutId_ = -1;
		private List<LTStationChannelData> list_ = null;

		public LTChannelSaveAdapter(Context context, int resource, List<LTStationChannelData> list) {
			super(context, resource, list);
			this.context_ = context;
			this.list_ = list;
			layoutId_ = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater = (LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			ViewHolder holder;
			// Inflated rows keep their ViewHolder in the tag, so a recycled row skips the
			// findViewById lookups.
			if (convertView == null) {
				convertView = layoutInflater.inflate(layoutId_, parent, false);
				holder = setViewToHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			LTStationChannelData stationData = list_.get(position);
			holder.stationName_.setText(stationData.getStationName());
			// Empty slots have no channel number and show blank text instead of formatting null.
			if(stationData.getChannelNumber() == null){
				holder.channelNumber_.setText("");
			}else{
				holder.channelNumber_.setText(ChannelUtility.getChannelNumberFormat(stationData.getChannelNumber()));
			}

			// These two views may not exist in the row layout, so they are set only when found.
			// For example, position 0 shows "1".
			if (holder.remoconIndex_ != null) {
				holder.remoconIndex_.setText(position + 1 + "");
			}

			if (holder.selection_ != null) {
				boolean isSelection = stationData.isSelected();
				holder.selection_.setChecked(isSelection);
			}

			return convertView;
		}

		private ViewHolder setViewToHolder(View view) {
			ViewHolder holder = new ViewHolder();
			holder.remoconIndex_ = (TextView) view.findViewById(R.id.remocon_index_text);
			holder.channelNumber_ = (TextView) view.findViewById(R.id.channel_number_text);
			holder.stationName_ = (TextView) view.findViewById(R.id.station_name_text);
			holder.selection_ = (RadioButton) view.findViewById(R.id.selection_button);
			return holder;
		}
	}

	/**
	 * Caches the row's child views, and any of them is null when the layout lacks that id.
	 */
	private static class ViewHolder {
		TextView remoconIndex_;
		TextView channelNumber_;
		TextView stationName_;
		RadioButton selection_;
	}


	/**
	 * 上書き確認ダイアログ
	 */
	public final static class OverWriteDialog extends BaseDialogFragment
												implements DialogInterface.OnClickListener {

		/**
		 * Key of the slot position in the arguments, set through setPosition() before show(), so a
		 * recreated dialog keeps it.
		 */
		private static final String KEY_POSITION = "position";

		@Override
		public Dialog createDialog(Bundle savedInstanceState) {
			// OK and Cancel both report to onClick below, which tells them apart by the button
			// constant.
			return new AlertDialog.Builder(getActivity())
							.setTitle(R.string.dlg_title_check)
							.setIconAttribute(android.R.attr.alertDialogIcon)
							.setNegativeButton(R.string.label_general_cancel, this)
														.setPositiveButton(R.string.label_general_ok, this)
														.setMessage(R.string.label_channel_overwrite_message)
														.create();
		}

		/**
		 * Replaces any earlier arguments, so it must be called before show() to take effect.
		 */
		public void setPosition(int position){
			Bundle args = new Bundle();
			args.putInt(KEY_POSITION, position);
			setArguments(args);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {

			switch (which) {
				case Dialog.BUTTON_POSITIVE:

					ChannelSaveActivity activity = (ChannelSaveActivity) getActivity();
					// The host is cast to ChannelSaveActivity, and the saved slot index is passed
					// to overWrite() before the dialog closes.
					activity.overWrite(getArguments().getInt(KEY_POSITION));
					dismiss();
					break;

				case Dialog.BUTTON_NEGATIVE:
					dismiss();
					break;

				default:
					break;
			}
		}

	}
}
