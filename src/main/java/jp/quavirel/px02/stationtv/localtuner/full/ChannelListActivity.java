/*
 * Shows a scanned channel list for editing. onCreate clones the first REMOCON_INDEX_MAX station
 * entries of the list picked by the intent extra into cloneList_, and every edit works on those
 * clones. SwitchStationChannelDialog swaps two entries' remote-button slots, and the multi-choice
 * action mode clears checked entries. Save writes the clones back to LTStationChannelManager,
 * updates the current station, persists the XML and opens LTScreenActivity. Back or home compares
 * clones with originals in isUpdate and, on a change, asks through CheckDeleteDialog before
 * returning to ChannelSettingChannelEditActivity. ActionModeUtility records the last touched row
 * so the listener can refuse to start action mode on a row without a station.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.BaseActivity;
import jp.quavirel.px02.stationtv.common.ChannelUtility;
import jp.quavirel.px02.stationtv.common.ClassResolver;
import jp.quavirel.px02.stationtv.common.CustomMultiChoiceModeUtility;
import jp.quavirel.px02.stationtv.common.dialogs.BaseDialogFragment;
import jp.quavirel.px02.stationtv.common.dialogs.BasePauseFinishDialogFragment;
import jp.quavirel.px02.stationtv.commonLib.Utility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.commonLib.android.views.dialogs.AlertDialogFragment;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

public class ChannelListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public static final String CHANNEL_EDIT_ACTIVITY = "localtuner.full.ChannelSettingChannelEditActivity";

	/**
	 * Read once when the class loads. It bounds every loop over cloneList_ and listData_, so the
	 * chosen station list must hold at least this many entries or get(i) throws.
	 */
	private static final int REMOCON_INDEX_MAX = AppGeneralSetting.getInstance().getMaximumRemoconIndex();
	/**
	 * Opened by a row tap. It lists only entries that have a station name, and picking one swaps
	 * the tapped entry with the entry at the picked one's remote index. It keeps no list of its
	 * own: it reads and writes the host activity's cloneList_, cloneDialogList_ and mListView
	 * through getActivity().
	 */
	public static final class SwitchStationChannelDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener,
			DialogInterface.OnClickListener {

		/**
		 * Key of the position in the arguments, set through setPosition(), so a recreated dialog
		 * has it again.
		 */
		private static final String KEY_POSITION = "position";

		/**
		 * Index in cloneList_ of the tapped entry that is being moved. It is read back from the
		 * arguments on every createDialog, so it survives recreation.
		 */
		private int positionA_;

		@Override
		public Dialog createDialog(Bundle savedInstanceState) {
			// setPosition must have run before the dialog is shown, because the position comes
			// only from the arguments bundle.
			positionA_ = getArguments().getInt(KEY_POSITION);

			ListView listView;

			// Rebuilt on each creation, so dialog row numbers match the current names and order in
			// cloneList_.
			setCloneDialogList_(createStationNameList());

			listView = new ListView(getActivity());
			// The adapter is an inner class of the activity, so it is built through the host
			// instance. The single-row layout shows a radio button driven by each entry's selected
			// flag.
			listView.setAdapter(
					((ChannelListActivity)getActivity()).new LTChannelListEditAdapter(getActivity(), R.layout.adapter_channel_list_creation_result_single, getCloneDialogList()));
			listView.setOnItemClickListener(this);
			return new AlertDialog.Builder(getActivity())
					.setTitle(R.string.label_broadcast_station)
					.setView(listView)
					.setNegativeButton(R.string.label_general_cancel, this)
					.create();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clears the selected mark that the activity's onItemClick put on the tapped entry
			// before the entries move.
			clearSelected();
			// position indexes cloneDialogList_, not cloneList_. switchRemoconChannelData maps it
			// through the entry's remote index.
			switchRemoconChannelData(position);
			((LTChannelListEditAdapter)getCreationListView().getAdapter()).notifyDataSetChanged();
			dismiss();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dismiss();
			// Cancel button: the tapped row's selected mark is cleared, the same as after a pick.
			clearSelected();
		}

		/**
		 * ダイアログ外をタッチした時にも呼ばれるので、選択位置をクリアする
		 * @param dialog 表示ダイアログ
		 */
		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			clearSelected();
		}

		public void setPosition(int pos) {
			Bundle args = new Bundle();
			args.putInt(KEY_POSITION, pos);
			setArguments(args);
		}

		/**
		 * Swaps two slots, relying on each entry's remote index equalling its position in
		 * cloneList_. Example: positionA_ 2 and a picked entry with remote index 5. The entry at 2
		 * gets remote index 5 and is stored at 5, and the entry that was at 5 gets remote index 2
		 * and is stored at 2.
		 */
		private void switchRemoconChannelData(int changeIndex) {

			LTStationChannelData stationData = null;
			LTChannelData channelData = null;
			LTStationChannelData changeStationData = null;
			LTChannelData changeChannelData = null;
			// Both entries are fetched before either set() call, so neither is lost when the slots
			// are overwritten.
			int changeRemoconIndex = 0;
			// 切り替え元のリスト情報を取得
			stationData = getCloneList().get(positionA_);
			// 切り替え先のリモコン番号を取得
			changeRemoconIndex = getCloneDialogList().get(changeIndex).getRemoconIndex();
			// 対象放送局のリモコン情報を取得
			changeStationData = getCloneList().get(changeRemoconIndex);

			// 切替不要の場合
			if (positionA_ == changeRemoconIndex) {
				// Picking the tapped station itself changes nothing and shows no toast.
				return;
			}

			stationData.setRemoconIndex(changeRemoconIndex);
			// Each non-null record among the first 27 getData slots takes the new remote index, so
			// child channel data stays in step with its station.
			for (int i=0; i<27; i++){
				channelData = stationData.getData(i);
				if (channelData != null){
					channelData.setRemoconIndex(changeRemoconIndex);
				}
			}
			getCloneList().set(changeRemoconIndex, stationData);

			changeStationData.setRemoconIndex(positionA_);
			for (int j=0; j<27; j++){
				changeChannelData = changeStationData.getData(j);
				if (changeChannelData != null){
					changeChannelData.setRemoconIndex(positionA_);
				}
			}
			getCloneList().set(positionA_, changeStationData);
			// The toast shows only after an actual swap.
			Toaster.showShort(getActivity(), R.string.toast_info_channellist_change_allocation);
		}

		/**
		 * 全てのアイテムの選択状態を解除する。
		 *
		 */
		private void clearSelected() {
			// Covers only the first REMOCON_INDEX_MAX entries, the same range onCreate cloned.
			for (int i=0; i<REMOCON_INDEX_MAX; i++) {
				getCloneList().get(i).setSelected(false);
			}
		}

		/**
		 * 放送局名が設定されているリストを生成する。
		 * @return 放送局リスト
		 */
		private List<LTStationChannelData> createStationNameList() {
			// Keeps the cloneList_ order but skips unnamed entries. For example, if only slots 0
			// and 3 have names, dialog row 1 is the entry in slot 3.
			List<LTStationChannelData> stationList = new LinkedList<LTStationChannelData>();
			for (int i=0; i<REMOCON_INDEX_MAX; i++) {
				if (getCloneList().get(i).getStationName() != null) {
					stationList.add(getCloneList().get(i));
				}
			}
			return stationList;
		}

		/**
		 * These accessors cast getActivity(), so they work only while the dialog is attached to a
		 * ChannelListActivity.
		 */
		private List<LTStationChannelData> getCloneList() {
			return ((ChannelListActivity)getActivity()).cloneList_;
		}

		private List<LTStationChannelData> getCloneDialogList() {
			return ((ChannelListActivity)getActivity()).cloneDialogList_;
		}

		private void setCloneList(List<LTStationChannelData>cloneList) {
			((ChannelListActivity)getActivity()).cloneList_ = cloneList;
		}

		private void setCloneDialogList_(List<LTStationChannelData>cloneList) {
			((ChannelListActivity)getActivity()).cloneDialogList_ = cloneList;
		}

		private ListView getCreationListView() {
			return ((ChannelListActivity)getActivity()).mListView;
		}
	}
	/**
	 * The station list held by the manager. It is read to build the clones and compared against
	 * them in isUpdate.
	 */
	private List<LTStationChannelData> listData_;
	/**
	 * Working copy that all edits change. The manager sees it only when save() hands it over.
	 */
	private List<LTStationChannelData> cloneList_ = new LinkedList<LTStationChannelData>();
	/**
	 * Stays null until SwitchStationChannelDialog first builds it.
	 */
	private List<LTStationChannelData> cloneDialogList_ = null;
	private CustomMultiChoiceModeUtility.CustomMultiChoiceModeListener mActionModeListener = null;
	private CustomMultiChoiceModeUtility mCustomMultiChoiceModeUtility = new CustomMultiChoiceModeUtility();
	/**
	 * True from onCreateActionMode until onDestroyActionMode. dispatchKeyEvent uses it to let Back
	 * close the action mode instead of leaving the screen.
	 */
	private boolean isActionMode_ = false;
	private MenuItem menuItemSelectionDelete_ = null;
	/** 「チャンネルの選択・削除」アイコンの表示状態 */
	private boolean isVisibleMenuItemSelectionDelete_ = true;

	private ActionModeUtility mActionModeUtility = new ActionModeUtility();
	private ListView mListView = null;
	private LTChannelListEditAdapter mAdapter = null;
	private MenuInflater mMenuInflater = null;
	private View mSelectedCustomView = null;
    private Menu mOptionsMenu = null;

	/**
	 * getView checks remoconIndex_ and selection_ for null, because findViewById returns null when
	 * the inflated row layout lacks those ids.
	 */
	private static class ViewHolder {
		TextView remoconIndex_;
		TextView channelNumber_;
		TextView stationName_;
		RadioButton selection_;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// When this check is true, the flag is set and setup is skipped entirely. onDestroy reads
		// the same flag to skip its work.
		if (AppUtility.isFoundActivityAppropriateForConditions(ClassResolver.getType(new ChannelListActivity[0]),
				false, null, null, false)) {
			mIsNoProcessForCreateAndDestroy = true;
			// super.onCreate must still run, since Android requires every activity's onCreate to
			// call it.
			super.onCreate(savedInstanceState);
			Logger.d("out: " + this.getClass().getSimpleName() + " already exists, so do nothing");
			return;
		}

		// ActionModeを利用する画面ではアプリ全体に影響ないように、個別にテーマを指定する
		setTheme(R.style.CustomActionMenu);

		// setTheme has to come before super.onCreate and setContentView so the views are built
		// with this theme.
		super.onCreate(savedInstanceState);

		// During an app restart nothing is set up, so mListView and mAdapter stay null.
		if (App.getInstance().isRestarting()) {
			return;
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);

		getActionBar().setHomeButtonEnabled(true);

		setContentView(R.layout.activity_channel_list_creation_result);

		TextView message = (TextView) findViewById(R.id.channel_result_message);
		message.setText(Html.fromHtml(getString(R.string.activity_title_channel_result_message)));

		// The default of -1 is not a valid index, so a caller that omits the extra makes get()
		// below throw.
		int listIndex = getIntent().getIntExtra("intent name list index", -1);

		LTStationListData data = LTStationChannelManager.getInstance().getList().get(listIndex);
		listData_ = data.getList();
		String title = CustomUtility.getChannelScanResultTitle(this, data.getListName());
		getActionBar().setTitle(title);

		// Each entry is cloned, so edits and deletes leave the manager's objects untouched until
		// save.
		for (int i = 0; i < REMOCON_INDEX_MAX; i++) {
			cloneList_.add(listData_.get(i).clone());
		}

		mListView = (ListView) findViewById(R.id.channel_list_creation_list);
		mAdapter = new LTChannelListEditAdapter(this, R.layout.adapter_channel_list_creation_result, cloneList_);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// Records the row under the finger before a long press starts action mode.
		// canCreateActionMode reads that row.
		mListView.setOnTouchListener(mActionModeUtility.getOnTouchListener());
		// initializeList throws when getActionBar() is null.
		initializeList(mListView);

		createAfter();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

        // Kept so the action mode listener can hand it out through getOptionsMenu.
        mOptionsMenu = menu;

        getMenuInflater().inflate(R.menu.menu_channel_list_creation_result, menu);
        CustomUtility.createOptionsMenu(ChannelListActivity.this, R.menu.menu_channel_list_creation_result, menu);

		menuItemSelectionDelete_ = menu.findItem(R.id.menu_item_selection);
		// Applies the flag set by setVisibleSelectionDeleteMenu. invalidateOptionsMenu re-runs
		// this method so a change takes effect.
		if (null != menuItemSelectionDelete_) {
			menuItemSelectionDelete_.setVisible(isVisibleMenuItemSelectionDelete_);
		}

        return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (! App.getInstance().isRestarting()) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (! App.getInstance().isRestarting()) {

		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (! App.getInstance().isRestarting()) {

		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (! App.getInstance().isRestarting()) {

		}
	}

	@Override
	protected void onDestroy() {

		if (mIsNoProcessForCreateAndDestroy) {
			super.onDestroy();
			mIsNoProcessForCreateAndDestroy = false;
			Logger.d("out: do nothing");
			return;
		}


		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    Logger.v("id: " + item.getItemId());
		switch (item.getItemId()) {
		case (R.id.scan_result_save_menu):
			// Stops a second tap from saving and starting the next screen again after finish().
			if (isFinishing()) {
				Logger.d("Because this activity calls finish method already, it does not call startActivity method.");
				break;
			}
			// save() runs before the next screen starts, so it already sees the stored list.
			save();
			Toaster.showShort(this, R.string.toast_info_channellist_save);
			startActivity(new Intent(this, ClassResolver.getType(new LTScreenActivity[0])));
			finish();
			break;

		case (android.R.id.home):
		    // Home is ignored whenever CustomMultiChoiceModeUtility reports the options menu as
		    // not visible.
		    if (! mCustomMultiChoiceModeUtility.isOptionsMenuVisible() ) {
		        Logger.v("!isOptionsMenuVisible");
		        break;
		    }
			finishChannelListEdit();
			break;

		case (R.id.menu_item_selection):
			// Marks the start as menu-driven, so canCreateActionMode allows it without a touched
			// row. Because null is recorded, only a null action mode is refused.
			mActionModeUtility.setMenuTouched(null);
			mCustomMultiChoiceModeUtility.startActionModeWithoutChoice();
			break;

		default:
			CustomUtility.showHelpFromMenu(this, item.getItemId());
			break;
		}
		return true;
	}

	private final void initializeList(ListView listView) {
		ActionBar actionBar = getActionBar();
		if (null == actionBar) {
			// Fails at once here rather than later inside onPrepareActionMode, which reads the
			// action bar height.
			throw new NullPointerException("ActionBar Object is null.");
		}
		mActionModeListener = new CustomMultiChoiceModeUtility.CustomMultiChoiceModeListener() {
				private ActionMode mActionMode = null;

				@Override
				public final boolean onCreateActionMode(ActionMode mode, Menu menu) {

					// With app style 1, the selection/delete item is hidden for the life of the
					// action mode and shown again in onDestroyActionMode.
					Logger.v("mode: " + mode);
                    // IF（台設定頁）の場合
			        if ( App.getAppStyle() == 1)
			        {	// [表示選択・削除]を非表示にする
			        	setVisibleSelectionDeleteMenu(false);
		        		invalidateOptionsMenu();
			        }
					mActionMode  = mode;
					isActionMode_ = true;
					// Passes false while in action mode, so the adapter disables rows without a
					// channel number. onDestroyActionMode passes true again.
					mAdapter.setEmptySelect(!isActionMode_);

					// When AppUtility reports it, onPrepareActionMode is called here directly.
					if (AppUtility.isCallOnPrepareActionMode()) {
						onPrepareActionMode(mode, menu);
					}
					createActionModeAfter();

					return true;
				}

				@Override
				public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {

					menu.clear(); // 毎回メニューをクリアする。

					// オプションメニュー表示
					mMenuInflater = getMenuInflater();
					mMenuInflater.inflate(R.menu.channel_list_action_mode_options, menu);

					// Delete is hidden unless some checked row holds an existing entry.
					if (isDeleteExcute() == false) {
                        menu.findItem(R.id.menu_item_delete).setVisible(false);
					}

					// カスタムビューを準備
					LayoutInflater cv = getLayoutInflater();
					// Inflated once and reused by every later action mode.
					if (null == mSelectedCustomView) {
						mSelectedCustomView = cv.inflate(R.layout.view_reservation_action_mode_custom,null);
					}
					int actionBarHeight = actionBar.getHeight();
					mSelectedCustomView.setMinimumHeight(actionBarHeight);

					// アクションバーを押下すると表示したいポップアップメニューを構築
					final PopupMenu popupMenu = new PopupMenu(ChannelListActivity.this, mSelectedCustomView);
					popupMenu.inflate(R.menu.reservation_list_action_mode_popup);
					popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public final boolean onMenuItemClick(MenuItem item) {
							CharSequence title = item.getTitle();

							if (getString(R.string.label_all_selection).equals(title)) {
								item.setTitle(R.string.label_selection_release);
								// Checks only rows whose entry has a station name, within the
								// adapter's count.
								for (int i =0, size = mAdapter.getCount(); i < size; i++){
									if (cloneList_.get(i).getStationName() != null){
										listView.setItemChecked(i, true);
									}
								}

								// The title counts only checked rows whose entry has a channel
								// number.
								String str = getString(R.string.label_individual_selection, getSelectedChannelSize());
								View tv = mode.getCustomView().findViewById(R.id.title_text);
								tv.setMinimumHeight(getActionBar().getHeight());
								if (tv instanceof TextView) {
									((TextView)tv).setText(str);
								}
							} else {
								// 選択解除時はActionModeを終了する
								mode.finish();
							}

							return false;
						}
					});

					TextView tv = (TextView)mSelectedCustomView.findViewById(R.id.title_text);
					// 端でタップしても反応するようにする
					View v = tv == null ? mSelectedCustomView : tv;
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							popupMenu.show();
						}
					});

					mode.setCustomView(mSelectedCustomView);
					return true;
				}

				@Override
				public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {

					// Delete first looks for any unchecked row with an existing entry. For
					// example, if the existing entries are rows 0, 1 and 4 and all three are
					// checked, none is found, and the delete is refused with a toast because
					// nothing would remain.
					switch (item.getItemId()) {

						case R.id.menu_item_delete:

							boolean isDeleteTarget = true;
							for (int position = mAdapter.getCount() - 1; position > -1; position--) {
								if (listView.isItemChecked(position) == false){
									if (cloneList_.get(position).isExist()){
										isDeleteTarget = false;
										break;
									}
								}
							}
							// 全消去されるため、何もしない。
							if (isDeleteTarget) {
								Toaster.showShort(ChannelListActivity.this, R.string.toast_error_channel_all_delete);
								return true;
							}

							// 操作ロック
							setListEnabled(false);

							showConfirmDeleteDialog(ChannelListActivity.this, new Runnable() {
								@Override
								public final void run() {

									// Checked positions are read when OK is pressed, not when
									// delete was tapped.
									SparseBooleanArray array = listView.getCheckedItemPositions();
									// Stops ArrayAdapter changes from redrawing mid-loop. One
									// notifyDataSetChanged follows the loop.
									mAdapter.setNotifyOnChange(false);

									// The sparse array can hold false values for rows that were
									// unchecked, so only true values are counted.
									int prawCount = 0;
									for (int position = array.size() - 1; position > -1; position--) {
										if (array.valueAt(position)) {
											prawCount++;
										}
									}
									// In action mode only rows with a channel number are enabled.
									// Example: 5 such rows with all 5 checked gives 5 >= 5, so
									// nothing is deleted.
									if (prawCount >= mAdapter.getSelectableCount()) {
										//全消去は不可
										Toaster.showShort(ChannelListActivity.this, R.string.toast_error_channel_all_delete);

										// 操作は可能なのでロックは解除する
										setListEnabled(true);
										return;
									}

									// Entries are cleared in place, so the row positions stay
									// valid for the whole loop.
									for (int index = array.size() - 1; index > -1; index--) {

										if (array.valueAt(index)) {

											int selectPosition = array.keyAt(index);
											deleteRemoconChannelData(selectPosition);
										}
									}
									// Reaching here with prawCount 0 means nothing was checked,
									// which shows the cannot-delete toast.
									if (prawCount > 0) {
									    Toaster.showShort(ChannelListActivity.this, R.string.toast_info_channel_list_delete);
									} else {
										Toaster.showShort(ChannelListActivity.this, R.string.toast_error_cannot_delete);
									}
									mAdapter.notifyDataSetChanged();
									// Finishing the mode runs onDestroyActionMode, which clears
									// the checks and re-enables empty rows.
									mode.finish();

									// 操作可能に戻す
									setListEnabled(true);
								}
							}, new Runnable() {
								@Override
								public void run() {

									// 操作可能に戻す
									setListEnabled(true);
								}
							});
							break;

						default:
							break;
					}
					return true;
				}
				@Override
				public final void onItemCheckedStateChanged(ActionMode mode, int position,
								long id, boolean checked) {

				    ActionMode currentActionMode;
				    currentActionMode = Utility.nvl(mode, mActionMode);
				    if (currentActionMode == null) {
                        Logger.v("actionMode == null");
                        return;
                    }

				    // getChildAt holds only on-screen rows. With first visible position 10 and
				    // position 12, the child is index 2. Off-screen rows give null and are painted
				    // by getView when they scroll in.
				    int listIndex = position - mListView.getFirstVisiblePosition();
					View listViewChildView = listView.getChildAt(listIndex);
					if (listViewChildView != null) {
						listViewChildView.setBackgroundResource(
								checked ? R.color.highlightblueoverlay : R.color.transparent);
						listViewChildView.setSelected(checked);
					}

					int checkedCount = listView.getCheckedItemCount();
					Menu menu = currentActionMode.getMenu();
					if (menu != null) {
						// The isDeleteExcute check below sets the final visibility, so a checked
						// row without an existing entry still leaves delete hidden.
						if (checkedCount <= 0) {
							menu.findItem(R.id.menu_item_delete).setVisible(false);
						} else {
							menu.findItem(R.id.menu_item_delete).setVisible(true);
						}
					}

					if (0 <= checkedCount) {
						String str = getString(R.string.label_individual_selection, getSelectedChannelSize());
						TextView title = (TextView) currentActionMode.getCustomView().findViewById(R.id.title_text);
						title.setMinimumHeight(getActionBar().getHeight());
						title.setText(str);

						if (menu != null) {
							MenuItem deleteMenu = menu.findItem(R.id.menu_item_delete);
							if (!isDeleteExcute()) {
								deleteMenu.setVisible(false);
							} else {
								deleteMenu.setVisible(true);
							}
						}
					} // if (0 <= checkedCount) {
				} // onItemCheckedStateChanged(

				@Override
				public final void onDestroyActionMode(ActionMode mode) {
					Logger.v("mode: " + mode);
					// Choices are cleared before empty rows are re-enabled, so no check survives
					// into normal tapping.
					mListView.clearChoices();
					isActionMode_ = false;
					mAdapter.setEmptySelect(! isActionMode_);

					destroyActionModeAfter();

					// チャンネルリストから消去メニュー表示用に追加
					if ( App.getAppStyle() == 1 ) 	// IF（台設定頁）の場合
			        {	// [表示選択・削除]を表示にする
			        		setVisibleSelectionDeleteMenu(true);
			        		invalidateOptionsMenu();
			        }
				}

				@Override
				public int getFirstSelectableItemPosition() {
					return getFirstChannel();
				}

				@Override
				public boolean canCreateActionMode(ActionMode mode) {
					// Decides from the row recorded by the touch listener or from the menu-start
					// flag.
					return mActionModeUtility.canCreateActionMode(mode, mListView, cloneList_);
				}

            	@Override
            	public Menu getOptionsMenu() {
            	    return mOptionsMenu;
            	}
			};	// mActionModeListener
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		mCustomMultiChoiceModeUtility.setCustomMultiChoiceModeListener(listView, mActionModeListener);
	}

	/**
	 * True when at least one checked row holds an existing entry, meaning a delete would remove
	 * something.
	 */
	private final boolean isDeleteExcute() {

		boolean isDeleteTarget = false;

		for (int position = mAdapter.getCount() - 1; position > -1; position--) {

			// 選択している一覧だけ
			if (mListView.isItemChecked(position)) {

				// 登録されたデータのみ
				if (cloneList_.get(position).isExist()){
					isDeleteTarget = true;
					break;
				}
			}
		}

		return isDeleteTarget;
	}

	/**
	 * Counts checked rows that have a channel number. Checked rows without one are not counted.
	 */
	private final int getSelectedChannelSize() {

		int size = 0;

		for (int position = mAdapter.getCount() - 1; position > -1; position--) {

			if (mListView.isItemChecked(position)) {

				if (cloneList_.get(position).getChannelNumber() != null) {
					size++;
				}
			}
		}

		return size;
	}

	/**
	 * Index of the first entry with a channel number, or 0 when there is none.
	 */
	private final int getFirstChannel() {

		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++){
			if (cloneList_.get(i).getChannelNumber() != null){
				return i;
			}
		}

		return 0;
	}

	/**
	 * Positive runs positiveTask. The cancel button, an outside touch, a cancel, or a failure to
	 * show all run negativeTask. A null task is skipped.
	 */
	public static final void showConfirmDeleteDialog(Activity activity,
			final Runnable positiveTask, final Runnable negativeTask) {

		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);
		builder.setMessage(R.string.label_delete_check_message);
		builder.setPositiveButton(R.string.label_general_ok, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				if (positiveTask != null) {
					positiveTask.run();
				}
			}
		});
		builder.setNegativeButton(R.string.label_general_cancel, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				if (negativeTask != null) {
					negativeTask.run();
				}
			}
		});

		AppUtility.setCanceledOnTouchOutside(builder, true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				if (negativeTask != null) {
					negativeTask.run();
				}
			}
		});

		builder.setTitle(R.string.dlg_title_delete_check);
		builder.setIconAttribute(android.R.attr.alertDialogIcon);

		// A null result means the dialog did not appear, so negativeTask runs to undo whatever the
		// caller set up, such as the list lock.
		if(AlertDialogFragment.show(activity, builder) == null){

			Logger.d("failed to show ConfirmDeleteDialog, so cancel");
			 if (negativeTask != null) {
				 negativeTask.run();
			 }
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// SwitchStationChannelDialog and CheckDeleteDialog share the tag "StationTV", so a tap
		// while either is open does nothing, which stops a second dialog from stacking.
		Fragment fragment = getFragmentManager()
	                .findFragmentByTag("StationTV");        // 同一カテゴリーのダイアログ
        if (fragment != null) {
            Logger.v("onItemClick() fragment found.");
            return;
        }
		// The same entry objects make up cloneDialogList_, so the dialog shows this station's
		// radio button as checked.
		cloneList_.get(position).setSelected(true);

		SwitchStationChannelDialog dialog = new SwitchStationChannelDialog();
		dialog.setPosition(position);
		dialog.show(getFragmentManager(), "StationTV");
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (event.getKeyCode() !=  KeyEvent.KEYCODE_BACK) {
			return super.dispatchKeyEvent(event);
		}

		// Back events that isBackKeyPressed rejects are returned unhandled and do not leave the
		// screen.
		if (! isBackKeyPressed(event)) {
			return false;
		}

		// In action mode, Back goes to the framework so it only closes the action mode.
		if (isActionMode_) {
			return super.dispatchKeyEvent(event);
		}

		finishChannelListEdit();

		return true;
	}

	/**
	 * リスト更新の有無を判定する
	 * @return true:更新有、false:更新無し
	 */
	private boolean isUpdate(){

		LTStationChannelData tempStationData = null;
		LTStationChannelData originalStationData = null;

		// Compares channel number and station name slot by slot and stops at the first difference.
		// A slot whose number was cleared or moved by a swap returns true. Two slots that are both
		// null are equal.
		for (int index = 0; index < REMOCON_INDEX_MAX; index++){

			tempStationData = cloneList_.get(index);
			originalStationData = listData_.get(index);

			if ((tempStationData.getChannelNumber() == null) && (originalStationData.getChannelNumber() == null)){
				continue;
			}else if ((tempStationData.getChannelNumber() == null) && (originalStationData.getChannelNumber() != null)){
				return true;
			}else if ((tempStationData.getChannelNumber() != null) && (originalStationData.getChannelNumber() == null)){
				return true;
			}else if (!(originalStationData.getChannelNumber().equals(tempStationData.getChannelNumber()))
					|| !(originalStationData.getStationName().equals(tempStationData.getStationName()))){
				return true;
			}
		}
		return false;
	}

	private void save() {

		int listIndex = getIntent().getIntExtra("intent name list index", -1);

		// Hands the clone list itself to the manager entry, replacing the original list.
		LTStationChannelManager.getInstance().getList().get(listIndex).setList(cloneList_);

		// 現在地Index
		boolean isSetCurrent = false;
		// 現在地設定の更新
		if (listIndex == LTStationChannelManager.getInstance().getCurrentListIndex()){
			for (int i = 0; i < REMOCON_INDEX_MAX; i++){
				if (cloneList_.get(i).isCurrent()){
					LTStationChannelManager.getInstance().setCurrentStationData(cloneList_.get(i), 24);
					isSetCurrent = true;
				}
			}
			// 現在地が存在しなかった場合
			if (!isSetCurrent){
				// No clone is current any more, for example after it was deleted, so the manager's
				// current station is cleared.
				LTStationChannelManager.getInstance().clearCurrentStationData();
			}
		}
		// Persists the manager's state after the list and the current station are set.
		LTStationChannelManager.getInstance().saveXmlData();
	}

	private void deleteRemoconChannelData(int position) {

		// Clears the entry in place, so the row and its remote slot stay and show empty.
		cloneList_.get(position).clear();
	}

	private void doBackProcess() {
		// Guards against starting the edit screen twice when finish() has already run.
		if (isFinishing()) {
			Logger.d("Because this activity calls finish method already, it does not call startActivity method.");
			return;
		}
		startActivity(new Intent(this, ChannelSettingChannelEditActivity.class));
		finish();
	}


	/** 変更がある場合は確認ダイアログを表示し、ない場合はそのまま戻る */
	private void finishChannelListEdit() {

		if (isUpdate()) {
			new CheckDeleteDialog().show(getFragmentManager(), "StationTV");
		} else {
			doBackProcess();
		}

	}

	/**
	 * Serves both the main list and the switch dialog. list_ is the same list given to
	 * ArrayAdapter, so getCount and list_ agree.
	 */
	private class LTChannelListEditAdapter extends ArrayAdapter<LTStationChannelData> {

		/**
		 * True outside action mode, where every row is tappable. False makes rows without a
		 * channel number disabled.
		 */
		private boolean empty_select_ = true;

		private List<LTStationChannelData> list_;
		private Context context_;
		private int layoutId_;

		public LTChannelListEditAdapter(Context context, int textViewResourceId,
				List<LTStationChannelData> objects) {
			super(context, textViewResourceId, objects);
			context_ = context;
			list_ = objects;
			layoutId_ = textViewResourceId;
		}

		/**
		 * Counts rows that isEnabled accepts. In action mode this is the number of entries with a
		 * channel number.
		 */
		public int getSelectableCount(){
			int count=0;
			for (int i=0; i < getCount(); i++){
				if (this.isEnabled(i)){
					count++;
				}

			}
			return count;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			LayoutInflater inflater = (LayoutInflater) context_
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (convertView == null) {

				convertView =  inflater.inflate(layoutId_, parent, false);
				holder = setViewToHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			LTStationChannelData data = list_.get(position);

			holder.stationName_.setText(data.getStationName());

			// An entry without a channel number shows an empty number field.
			if (data.getChannelNumber() == null) {
				holder.channelNumber_.setText("");
			} else {
				holder.channelNumber_.setText(ChannelUtility.getChannelNumberFormat(data.getChannelNumber()));
			}

			if (holder.remoconIndex_ != null){
				// Slots are numbered from 1, so position 0 shows "1".
				holder.remoconIndex_.setText(position + 1 + "");
			}

			if (holder.selection_ != null){

				// Scrolls the parent list to the row marked selected, which in the dialog is the
				// tapped station.
				if (data.isSelected()) {
					holder.selection_.setChecked(true);
					((ListView)parent).setSelection(position);
				} else {
					holder.selection_.setChecked(false);
				}
			}
            // The background follows the main list's checked state, so rows redrawn while
            // scrolling keep the action-mode highlight.
            boolean isChecked = mListView.isItemChecked(position);
            convertView.setBackgroundResource(
                    isChecked ? R.color.highlightblueoverlay : R.color.transparent);
            convertView.setSelected(isChecked);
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

		@Override
		public boolean isEnabled(int position) {

			if (empty_select_) {
				return true;
			}

			try {
				if (list_.get(position).getChannelNumber() == null) {
					return false;
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				LoggerRTM.e("LTChannelListEditAdapter isEnabled OutOfBounds");

			}
			return true;
		}

		public void setEmptySelect(boolean empty_select) {
			empty_select_ = empty_select;
			// Redraws so the rows pick up the new enabled state.
			notifyDataSetChanged();
		}
	}


	/**
	 * Bridges touches and action-mode starts. The touch listener stores the row under the finger,
	 * setMenuTouched records a menu-driven start, and canCreateActionMode reads and then resets
	 * both.
	 */
	public static final class ActionModeUtility {


		public ActionModeUtility() {
			initLastTouchedPosition("ActionModeUtility");
		}

		/** 最後にタッチされて位置 */
		private int mLastTouchedPosition = -1;
		/** メニューをタッチされたかのフラグ */
		private boolean mIsMenuTouched = false;
		/** メニューをタッチされた時にmode */
		private ActionMode mActionModeAtMenuTouched = null;

		/** タッチリスナー */
		private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each touch first clears the previous record, so a failed check below leaves -1.
				initLastTouchedPosition("onTouch");

				if (event.getPointerCount() != 1) {
					Logger.v("pointerCount != 1");
					return false;
				}
				if (v == null) {
					Logger.v("v == null");
					return false;
				}
				if (!(v instanceof ListView)) {
					Logger.v("!(v instanceof ListView)");
					return false;
				}

				// pointToPosition gives -1 (INVALID_POSITION) when no row is under the point, and
				// canCreateActionMode rejects that.
				int position = ((ListView)v).pointToPosition((int)event.getX(), (int)event.getY());
				Logger.v("position: " + position);

				mLastTouchedPosition = position;

				// Returning false leaves the touch to the ListView, so taps and long presses still
				// work.
				return false;
			}
		};

		public void initLastTouchedPosition(String tag) {
			Logger.v("tag: " + tag);
			mLastTouchedPosition = -1;
			mIsMenuTouched = false;
			mActionModeAtMenuTouched = null;
		}

		/**
		 * タッチリスナー
		 */
		public View.OnTouchListener getOnTouchListener() {
			return mOnTouchListener;
		}

		/**
		 * オプションメニューのタッチが発生したことを通知する
		 * @param actionModeAtMenuTouched ActionModeオブジェクト
		 */
		public void setMenuTouched(ActionMode actionModeAtMenuTouched) {
			Logger.v("setMenuTouched");
			initLastTouchedPosition("setMenuTouched");
			mIsMenuTouched = true;
			mActionModeAtMenuTouched = actionModeAtMenuTouched;
		}

		/**
		 * ActionModeを生成可能かを取得する。
		 * @param actionMode ActionModeオブジェクト
		 * @param listView ListViewオブジェクト
		 * @param tempRemoconChannelList_ チャンネルリストのデータ
		 * @return true:生成可能、false:生成不可
		 */
		public boolean canCreateActionMode(
				ActionMode actionMode, ListView listView, List<?> tempRemoconChannelList_) {
			// Values are copied first because initLastTouchedPosition below resets the fields.
			int position = mLastTouchedPosition;
			boolean isMenuTouched = mIsMenuTouched;
			Logger.v("position: " + position + ", isMenuTouched: " + isMenuTouched);

			if (isMenuTouched) {
				Logger.v("isMenuTouched: " + isMenuTouched);
				if (actionMode == mActionModeAtMenuTouched) {
					Logger.v("actionMode == mActionModeAtMenuTouched. actionMode: " + actionMode);
					// タッチ時とActionModeが同一の場合は表示させない。
					return false;
				}
				return true;
			}

			// With app style 1, a long press never starts action mode. Only the menu path can
			// start it.
			if(App.getAppStyle() == 1) {
				return false;
			}

			// Resets so a stale position cannot allow a later start.
			initLastTouchedPosition("canCreateActionMode");
			if (listView == null) {
				Logger.v("listView == null");
				return false;
			}
			if (tempRemoconChannelList_ == null) {
				Logger.v("tempRemoconChannelList_ == null");
				return false;
			}

			int size = tempRemoconChannelList_.size();
			// Example: with 12 entries, position 12 or -1 is refused.
			if (position < 0 || size <= position) {
				Logger.v("position < 0 || size <= position. position: " + position + ", size: " + size);
				return false;
			}

			Object object = tempRemoconChannelList_.get(position);
			if (object == null) {
				Logger.v("object == null");
				return false;
			}

			if (object instanceof LTStationChannelData) {
				String stationName = ((LTStationChannelData)object).getStationName();
				Logger.v("position: " + position + ", stationName: " + stationName);
				if (stationName == null) {
					Logger.v("stationName == null");
					return false;
				}
			} else if (object instanceof LTRemoconChannelData) {
				String stationName = ((LTRemoconChannelData)object).getStationName();
				Logger.v("position: " + position + ", stationName: " + stationName);
				if (stationName == null) {
					Logger.v("stationName == null");
					return false;
				}
			} else {
				Logger.v("object type is invalid.");
				return false;
			}

			return true;
		}
	}

	/**
	 * Asks before discarding edits. OK returns to the edit screen through doBackProcess, and
	 * Cancel only closes.
	 */
	public static final class CheckDeleteDialog extends BasePauseFinishDialogFragment implements DialogInterface.OnClickListener {

		@Override
		public Dialog createDialog(Bundle savedInstanceState) {

			return new AlertDialog.Builder(getActivity())
				.setNegativeButton(R.string.label_general_cancel, this)
				.setPositiveButton(R.string.label_general_ok, this)
				.setTitle(R.string.dlg_title_check)
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setMessage(R.string.label_channel_result_cancel_message).create();

		}

		@Override
		public void onClick(DialogInterface dialog, int which) {

			switch(which) {

				case DialogInterface.BUTTON_NEGATIVE:
					dismiss();
					break;

				case DialogInterface.BUTTON_POSITIVE:
					dismiss();
					((ChannelListActivity) getActivity()).doBackProcess();
					break;

				default:
					break;
			}
		}
	}

	private void setListEnabled(boolean isEnabled) {

		// mListView is null when onCreate returned early, so the call is skipped then.
		if (mListView != null) {
			mListView.setEnabled(isEnabled);
		}
	}

	// [表示選択・削除]アイコンをオプションメニューに追加するか否かを保持する
	private void setVisibleSelectionDeleteMenu(boolean isVisibleMenuItemSelectionDelete)
	{
		// Only stores the flag. The caller must run invalidateOptionsMenu so onCreateOptionsMenu
		// applies it.
		isVisibleMenuItemSelectionDelete_ = isVisibleMenuItemSelectionDelete;
	}
}
