/*
 * Shows the saved channel lists and lets the user check lists in a multi-choice action mode to
 * delete them, rescan one, or rename its area. onCreate binds the manager's list to
 * ChannelListEditAdapter and registers an action-mode listener through
 * CustomMultiChoiceModeUtility. Checking a row sets the entry's checked flag, updates the
 * action-mode menu and redraws the rows. When the screen is opened from LTScreenActivity, the list
 * and back navigation stay disabled until a RECONNECT_DEVICE message arrives, and a reconnect
 * request is sent once the notify receiver is registered. Back saves the list data and returns to
 * LTScreenActivity; creating a list or tapping a row starts another activity and finishes this
 * one.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.List;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.BaseListActivity;
import jp.quavirel.px02.stationtv.common.ClassResolver;
import jp.quavirel.px02.stationtv.common.CustomMultiChoiceModeUtility;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.dialogs.AreaNameDialog;
import jp.quavirel.px02.stationtv.common.dialogs.BaseDialogFragment;
import jp.quavirel.px02.stationtv.commonLib.Utility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

public class ChannelSettingChannelEditActivity extends BaseListActivity implements PopupMenu.OnMenuItemClickListener {
  public static final String SCREEN_ACTIVITY = "localtuner.full.LTScreenActivity";
  /**
   * Upper limit on stored channel lists: the create item is refused with a toast once the manager
   * reports this many lists.
   */
  public static final int LIST_INDEX_MAX = 3;
  // Scan type.
  public static final int SCAN_TYPE_NONE = -1;
  public static final int SCAN_TYPE_AREA = 0;
  public static final int SCAN_TYPE_ALL = 1;
  /**
   * List returned by the manager's getList. Checked flags are set on its entries, and delete
   * removes entries from it in place before asking the manager to save.
   */
  private List<LTStationListData> list_ = null;
  private ChannelListEditAdapter adapter_ = null;
  /**
   * Set in onCreateActionMode and used later to end the mode from the popup, rescan, back handling
   * and DeleteDialog. It keeps the last mode after that mode is destroyed.
   */
  private ActionMode actionMode_ = null;
  /**
   * Menu of the current action mode. updateOptionMenu indexes into it, so it must be assigned
   * before any call to updateOptionMenu.
   */
  private Menu actionModeMenu_ = null;
  private CustomMultiChoiceModeUtility.CustomMultiChoiceModeListener actionModeListener_ = null;
  private CustomMultiChoiceModeUtility mCustomMultiChoiceModeUtility = new CustomMultiChoiceModeUtility();
  /**
   * Blocks a second tap on the create item from starting ChannelListCreationActivity again before
   * finish takes effect. It is never cleared, because the activity finishes right after.
   */
  private boolean createTapFlag_ = false;
  /**
   * False while the screen was opened from LTScreenActivity and no reconnect has arrived. It gates
   * doBackProcess and enables the create and selection menu items.
   */
  private boolean canBackProcess_ = false;
  /**
   * Read by onCreateOptionsMenu to show or hide the selection item. It is switched off while an
   * action mode is open in app style 1.
   */
  private boolean isVisibleMenuItemSelectionDelete_ = true;
  /**
   * Options menu kept so the multi-choice utility can reach it through getOptionsMenu.
   */
  private Menu mOptionsMenu = null;
  /**
   * Event Handler
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // A matching instance of this activity already exists. super.onCreate must still be called,
    // and the flag makes onDestroy skip its own teardown for this duplicate.
    boolean finished = AppUtility.isFoundActivityAppropriateForConditions(
      ClassResolver.getType(new ChannelSettingChannelEditActivity[0]), false, null, null, false);
    if (finished) {
      mIsNoProcessForCreateAndDestroy = true;
      super.onCreate(savedInstanceState);
      Logger.d("out: " + getClass().getSimpleName() + " already exists, so do nothing");
      return;
    }
    
    super.onCreate(savedInstanceState);
    // While the app is restarting, setup is skipped; the other lifecycle handlers return early in
    // the same case.
    if (App.getInstance().isRestarting()) {
      return;
    }
    // setVolumeControlStreamを指定して、音量ボタンのSTREAMを指定する。
    setVolumeControlStream(AudioManager.STREAM_RING);

    list_ = LTStationChannelManager.getInstance().getList();
    // The adapter is given the same list object, so deletions and flag changes appear after
    // updateListView calls notifyDataSetChanged.
    adapter_ = new ChannelListEditAdapter(this, android.R.layout.simple_list_item_1, list_);
    setListAdapter(adapter_);
    // Activity 毎に固有の処理を行う
    actionModeListener_ = new CustomMultiChoiceModeUtility.CustomMultiChoiceModeListener() {
      // CustomMultiChoiceModeListener から参照するため別変数に保持
      private ActionMode privateActionMode = null;
      @Override
      public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Every click is reported as handled by returning true. Only rescan ends the mode here;
        // delete and rename leave it to their dialogs.
        switch (item.getItemId()) {
        case R.id.channel_edit_rescan_item:
          rescan();
          break;
        case R.id.channel_edit_delete_item:
          // A selection that includes the current list is refused at once. delete() checks this
          // again when the dialog is confirmed.
          if (LTStationChannelManager.getInstance().isCurrentItemChecked()) {
            showToast(R.string.toast_err_channel_list_delete);
          }
          else {
            FragmentManager fm = getFragmentManager();
            // Both dialogs use the tag "StationTV", so an open dialog of either kind prevents a
            // second one. The list stays disabled until DeleteDialog re-enables it on click or
            // cancel.
            Fragment fragment = fm.findFragmentByTag("StationTV");
            if (fragment != null) {
              Logger.v("fragment found.");
            }
            else {
              setListEnabled(false);
              final DeleteDialog dialog = new DeleteDialog();
              dialog.show(fm, "StationTV");
            }
          }
          break;
        case R.id.channel_edit_area_rename_item: {
          // The list is disabled while the rename dialog is up; the Runnable handed to the dialog
          // turns it back on.
          setListEnabled(false);
          AreaNameDialog areaNameFragment = new AreaNameDialog();
          areaNameFragment.set(list_, adapter_, actionMode_, new Runnable() {
            @Override
            public final void run() {
              setListEnabled(true);
            }
          });
          areaNameFragment.show(getFragmentManager(), "StationTV");
        }
          break;
        default:
          break;
        }
        return true;
      }
      @Override
      public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // In app style 1, the selection item is hidden while the mode is active.
        // invalidateOptionsMenu makes onCreateOptionsMenu run again and read the new flag.
        if (App.getAppStyle() == 1) {
          setVisibleSelectionDeleteMenu(false);
          invalidateOptionsMenu();
        }
        privateActionMode = actionMode;
        actionMode_ = actionMode;
        adapter_.setActionMode(true);
        // The custom view holds the title text whose tap opens the all-selection popup.
        actionMode.setCustomView(createActionModeSpinner());
        MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(R.menu.menu_channel_setting_channel_edit_actionmode, menu);
        actionModeMenu_ = actionMode.getMenu();
        // This runs only after actionModeMenu_ is assigned on the previous line, because
        // updateOptionMenu indexes into it.
        updateOptionMenu();
        // onPrepareActionMode is called here directly only when AppUtility says it is needed.
        if (AppUtility.isCallOnPrepareActionMode()) {
          onPrepareActionMode(actionMode, menu);
        }
        createActionModeAfter();
        return true;
      }
      @Override
      public void onDestroyActionMode(ActionMode mode) {
        // Clearing every flag on exit means the next mode starts with nothing selected, and
        // getView drops the highlights once updateListView runs.
        for (int i = 0; i < list_.size(); i++) {
          list_.get(i).setIsChecked(false);
        }
        updateListView();
        Menu menu = mode.getMenu();
        menu.clear();
        adapter_.setActionMode(false);
        destroyActionModeAfter();
        if (App.getAppStyle() == 1) {
          setVisibleSelectionDeleteMenu(true);
          invalidateOptionsMenu();
        }
      }
      @Override
      public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // position is used directly as the index into list_.
        list_.get(position).setIsChecked(checked);
        ActionMode activeActionMode = Utility.nvl(mode, privateActionMode);
        Menu menu = activeActionMode.getMenu();
        int checkedItemCount = LTStationChannelManager.getInstance().getCheckedItemCount();
        if (menu != null) {
          // With nothing checked, delete, rescan and rename are all hidden. With one or more
          // checked they are shown, and updateOptionMenu then narrows which of them are enabled.
          if (checkedItemCount <= 0) {
            menu.findItem(R.id.channel_edit_delete_item).setVisible(false);
            menu.findItem(R.id.channel_edit_rescan_item).setVisible(false);
            menu.findItem(R.id.channel_edit_area_rename_item).setVisible(false);
          }
          else {
            menu.findItem(R.id.channel_edit_delete_item).setVisible(true);
            menu.findItem(R.id.channel_edit_rescan_item).setVisible(true);
            menu.findItem(R.id.channel_edit_area_rename_item).setVisible(true);
          }
        }
        updateOptionMenu();
        updateListView();
        // The title shows the checked count, formatted with label_individual_selection, for
        // example 2 when two rows are checked.
        String individualSel =
          getString(R.string.label_individual_selection,
            LTStationChannelManager.getInstance().getCheckedItemCount());
        TextView titleText = (TextView) activeActionMode.getCustomView().findViewById(R.id.title_text);
        titleText.setText(individualSel);
      }
      @Override
      public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
      }
      @Override
      public boolean canCreateActionMode(ActionMode mode) {
        // App style 1 blocks the action mode from starting.
        if (App.getAppStyle() == 1) {
          return false;
        }
        return true;
      }
      @Override
      public int getFirstSelectableItemPosition() {
        return 0;
      }
      @Override
      public Menu getOptionsMenu() {
        return mOptionsMenu;
      }
    };
    getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
    mCustomMultiChoiceModeUtility.setCustomMultiChoiceModeListener(getListView(), actionModeListener_);

    Intent intent = getIntent();
    String lunchActivityName = intent.getStringExtra("intent_name_activity");
    // Opened from LTScreenActivity, the list is disabled and up navigation is left off until
    // setEnabled runs on RECONNECT_DEVICE. From any other launcher, back works at once.
    if (lunchActivityName != null && lunchActivityName.equals(ClassResolver.getType(new LTScreenActivity[0]).getName())) {
      setListEnabled(false);
    }
    else {
      canBackProcess_ = true;
      getActionBar().setDisplayHomeAsUpEnabled(true);
      getActionBar().setHomeButtonEnabled(true);
    }

    createAfter();
  }
  /**
   * OnStart Event Handler
   */
  @Override
  protected void onStart() {
    super.onStart();
    if (App.getInstance().isRestarting()) {
      return;
    }
  }
  /**
   * OnResume Event Handler
   */
  @Override
  protected void onResume() {
    super.onResume();
    if (App.getInstance().isRestarting()) {
      return;
    }
  }
  @Override
  protected void onPause() {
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
    // Duplicate instance detected in onCreate: only the framework teardown runs, and the flag is
    // reset.
    if (mIsNoProcessForCreateAndDestroy) {
      super.onDestroy();
      mIsNoProcessForCreateAndDestroy = false;
      Logger.d("out: do nothing");
      return;
    }
    super.onDestroy();
  }
  /**
   * OnCreateOptionsMenu Event Handler
   * 
   * @param menu Options menu
   * @return result
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    mOptionsMenu = menu;
    
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu_channel_setting_channel_edit, menu);
    Intent intent = getIntent();
    String lunchActivityName = intent.getStringExtra("intent_name_activity");
    MenuItem createItem = menu.findItem(R.id.channel_edit_create_item);
    MenuItem selectionItem = menu.findItem(R.id.channel_edit_selection_item);
    // When launched from LTScreenActivity, create and selection stay disabled until
    // canBackProcess_ is set. setEnabled invalidates the menu so this check runs again.
    if (lunchActivityName != null && lunchActivityName.equals(ClassResolver.getType(new LTScreenActivity[0]).getName())) {
      if (createItem != null) {
        createItem.setEnabled(canBackProcess_);
      }
      if (selectionItem != null) {
        selectionItem.setEnabled(canBackProcess_);
      }
    }
    // 個別選択削除ボタンの表示制御
    if (selectionItem != null) {
      selectionItem.setVisible(isVisibleMenuItemSelectionDelete_);
    }
    return super.onCreateOptionsMenu(menu);
  }
  /**
   * onOptionsItemSelected Event Handler
   * 
   * @param item Selected item
   * @return result
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Logger.v("item=" + item + ", itemId=" + item.getItemId());
    
    switch (item.getItemId()) {
    case R.id.channel_edit_selection_item:
      // Opens the action mode with no row checked.
      mCustomMultiChoiceModeUtility.startActionModeWithoutChoice();
      break;
    case R.id.channel_edit_create_item:
      // Example: with 3 lists stored, 3 >= 3, so a toast is shown and nothing starts; with 2
      // lists, creation proceeds.
      if (LTStationChannelManager.getInstance().getListSize() >= LIST_INDEX_MAX) {
        // チャンネルリストの登録上限
        showToast(R.string.toast_err_max_channellist, LIST_INDEX_MAX);
        return true;
      }
      if (isFinishing()) {
        Logger.d("Because this activity calls finish method already, it does not call startActivity method.");
        return true;
      }
      if (createTapFlag_) {
        return true;
      }
      createTapFlag_ = true;
      Intent createIntent = new Intent(this, ChannelListCreationActivity.class);
      // Stores this activity's local class name under the same extra key this activity reads to
      // find its own launcher.
      createIntent.putExtra("intent_name_activity", getLocalClassName());
      startActivity(createIntent);
      finish();
      break;
    case android.R.id.home:
      // Home is ignored while the utility reports the options menu as not visible.
      if (!mCustomMultiChoiceModeUtility.isOptionsMenuVisible()) {
        Logger.v("!isOptionsMenuVisible");
        return true;
      }
      doBackProcess();
      break;
    }
    return true;
  }
  /**
   * OnListItemClick Event Handler
   * 
   * @param list List view
   * @param view View
   * @param position Position
   */
  @Override
  protected void onListItemClick(ListView list, View view, int position, long id) {
    super.onListItemClick(list, view, position, id);

    // Rows open ChannelListActivity only outside action mode; the tapped position is passed as the
    // list index.
    if ((null != adapter_) && (false == adapter_.isActionMode())) {
      if (isFinishing()) {
        Logger.d("Because this activity calls finish method already, it does not call startActivity method.");
        return;
      }
      Intent intent = new Intent(this, ChannelListActivity.class);
      intent.putExtra("intent name list index", position);
      intent.putExtra("intent_name_activity", getLocalClassName());
      startActivity(intent);
      finish();
    }
  }

  /**
   * OnMenuItemClick Event Handler
   * 
   * @param item Item
   * @return result
   */
  @Override
  public boolean onMenuItemClick(MenuItem item) {
    // The popup has one item, matched by its title. When it reads all-selection, it is renamed to
    // release, every entry and row is checked, and the title shows the full count. Otherwise the
    // action mode is finished, and onDestroyActionMode clears the checks.
    if (item.getTitle().equals(getResources().getText(R.string.label_all_selection))) {
      item.setTitle(R.string.label_selection_release);
      String individualSel = getString(R.string.label_individual_selection, list_.size());
      TextView titleText = (TextView) actionMode_.getCustomView().findViewById(R.id.title_text);
      titleText.setText(individualSel);
      for (int i = 0; i < list_.size(); i++) {
        list_.get(i).setIsChecked(true);
      }
      ListView list = getListView();
      if (list != null) {
        for (int i = 0; i < adapter_.getCount(); i++) {
          list.setItemChecked(i, true);
        }
      }
      updateOptionMenu();
      updateListView();
    }
    else {
      actionMode_.finish();
    }
    return false;
  }

  /**
   * Process of BACK
   * 
   * @param keyEvent Key event
   * @return result
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent keyEvent) {
    int keyCode = keyEvent.getKeyCode();
    
    switch (keyCode) {
    case KeyEvent.KEYCODE_BACK:
      // Back events that isBackKeyPressed rejects are reported unhandled and do not reach super.
      if (!isBackKeyPressed(keyEvent)) {
        return false;
      }
      doBackProcess();
      return true;
    default:
      break;
    }
    return super.dispatchKeyEvent(keyEvent);
  }
  /**
   * handleMessage
   * 
   * @param msg message
   * 
   * @return non
   */
  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    Logger.i("messageId : " + msg.what);

    switch (msg.what) {
    // The device reconnect has completed, so the list and back navigation are turned on.
    case AirTunerServiceMessageList.Service.RECONNECT_DEVICE:
      setEnabled();
      break;
    case AirTunerServiceMessageList.Service.REGISTER_NOTIFY_MESSAGE_RECEIVER:
      Intent intent = getIntent();
      String lunchActivityName = intent.getStringExtra("intent_name_activity");
      // App 起動後以降にリストが表示された時(LTScreenActivityに移行する直前)のイベント処理
      if (null != lunchActivityName && lunchActivityName.equals(ClassResolver.getType(new LTScreenActivity[0]).getName())) {
        // Reconnect is requested only for the launch from LTScreenActivity, and the state is
        // recorded as DEVICE_REQ_RECONNEC.
        sendReconnectDevice();
        State.setState(State.DEVICE_REQ_RECONNEC);
      }
      break;
    default:
      // nothing to do
      break;
    }
  }
  /**
   * setEnabled
   * 
   * @param non
   * 
   * @return non
   */
  private void setEnabled() {
    // Besides enabling back, the list and home-as-up, this invalidates the menu so
    // onCreateOptionsMenu enables create and selection.
    canBackProcess_ = true;

    getActionBar().setDisplayHomeAsUpEnabled(true);
    getActionBar().setHomeButtonEnabled(true);

    ListView listView = getListView();
    listView.setEnabled(true);
    invalidateOptionsMenu();
  }
  /**
   * setListEnabled
   * 
   * @param isEnable whether the list is enabled
   * 
   * @return non
   */
  private void setListEnabled(boolean isEnable) {
    getListView().setEnabled(isEnable);
  }
  /**
   * sendReconnectDevice
   * 
   * @param non
   * 
   * @return non
   */
  private void sendReconnectDevice() {
    // With segment-based scanning on, one-seg is used when the target type is 1 or the saved
    // segment type is 2; otherwise full-seg. With it off, getScanMode alone decides. Example:
    // setting on, target type 0, segment type 2 gives one-seg.
    boolean useScanMode = false;
    if (AppGeneralSetting.getInstance().getScanByUsingSegmentSetting()) {
      if ((AppGeneralSetting.getInstance().getTargetType() == 1)
        || (LTSharedPreferences.getInstance().getSegmentTypeSetting(this) == 2)) {
        useScanMode = true;
      }
    }
    else {
      useScanMode = AppGeneralSetting.getInstance().getScanMode();
    }
    if (useScanMode) {
      LTDeviceConnectionManager.getInstance().sendReconnectDevice(this, ControlInterface.SourceTypeT.LOCAL_TUNER,
        ControlInterface.SegmentTypeT.TUNER_FIXED_ONESEG);
    }
    else {
      LTDeviceConnectionManager.getInstance().sendReconnectDevice(this, ControlInterface.SourceTypeT.LOCAL_TUNER,
        ControlInterface.SegmentTypeT.TUNER_FIXED_FULLSEG);
    }
  }
  /**
   * doBackProcess
   * 
   * @param non
   * 
   * @return non
   */
  private void doBackProcess() {
    // Back does nothing until canBackProcess_ is set.
    if (!canBackProcess_) {
      return;
    }
    // Inside action mode, back only closes the mode and keeps the screen open.
    boolean actionMode = ((ChannelListEditAdapter) getListView().getAdapter()).isActionMode_;
    if (actionMode) {
      actionMode_.finish();
    }
    else {
      // Because this activity calls finish method already, it does not call startActivity method.
      if (isFinishing()) {
        Logger.d("Because this activity calls finish method already, it does not call startActivity method.");
        return;
      }
      // 変更したデータを保存しておく
      LTStationChannelManager.getInstance().saveXmlData();
      // Leaving normally returns to LTScreenActivity and finishes this screen.
      Intent intent = new Intent(this, ClassResolver.getType(new LTScreenActivity[0]));
      startActivity(intent);
      finish();
    }
  }
  /**
   * アクションモードのスピナーの生成
   * 
   * @param non
   * 
   * @return action mode custom view
   */
  private View createActionModeSpinner() {
    LinearLayout actionModeView =
      (LinearLayout) getLayoutInflater().inflate(R.layout.view_channel_edit_action_mode_custom, null);
    TextView title_text = (TextView) actionModeView.findViewById(R.id.title_text);
    // Makes the tappable title at least as tall as the action bar.
    title_text.setMinimumHeight(getActionBar().getHeight());
    final android.widget.PopupMenu popup = new android.widget.PopupMenu(this, title_text);
    // The item is added by title only, which is why onMenuItemClick compares titles instead of
    // ids.
    popup.getMenu().add(R.string.label_all_selection);
    popup.setOnMenuItemClickListener(this);
    title_text.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popup.show();
      }
    });
    return actionModeView;
  }
  /**
   * 削除処理
   * 
   * @param non
   * 
   * @return result
   */
  private boolean delete() {
    // 選択項目にカレントがあれば削除させない
    if (LTStationChannelManager.getInstance().isCurrentItemChecked()) {
      showToast(R.string.toast_err_channel_list_delete);
      return false;
    }
    int currentIndex = LTStationChannelManager.getInstance().getCurrentListIndex();
    int deleteCount = 0;
    // The loop walks backwards so removing index i does not shift the entries still to be visited.
    // The current list is never checked here, so the index is lowered once for each removed entry
    // below it. Example: current 3, checked 1 and 4: i=4 is removed unchanged, i=1 lowers current
    // to 2, which still points at the same list.
    for (int i = list_.size() - 1; i > -1; i--) {
      LTStationListData item = list_.get(i);
      if (item.isChecked()) {
        if (currentIndex >= i) {
          currentIndex--;
          LTStationChannelManager.getInstance().setCurrentListIndex(currentIndex);
        }
        list_.remove(i);
        deleteCount++;
      }
    }
    // Data is saved and success shown only when something was removed. Otherwise false is
    // returned, so DeleteDialog leaves the action mode open.
    if (deleteCount > 0) {
      LTStationChannelManager.getInstance().saveXmlData();
      showToast(R.string.toast_info_channel_list_delete);
    }
    else {
      showToast(R.string.toast_error_cannot_delete);
      return false;
    }
    return true;
  }
  /**
   * リスト表示更新
   * 
   * @param non
   * 
   * @return non
   */
  private void updateListView() {
    // Redraws the rows so names and highlight colours follow the current flags.
    ListView listView = getListView();
    ((ChannelListEditAdapter) listView.getAdapter()).notifyDataSetChanged();
  }
  /**
   * メニュー項目の更新
   * 
   * @param non
   * 
   * @return non
   */
  private void updateOptionMenu() {
    // Items 1 and 2 of the action-mode menu are enabled only when exactly one entry is checked.
    // Example: with 0 or 2 checked, both are disabled.
    if (LTStationChannelManager.getInstance().getCheckedItemCount() == 1) {
      actionModeMenu_.getItem(1).setEnabled(true);
      actionModeMenu_.getItem(2).setEnabled(true);
    }
    else {
      actionModeMenu_.getItem(1).setEnabled(false);
      actionModeMenu_.getItem(2).setEnabled(false);
    }
  }
  /**
   * Show Toast
   * 
   * @param messageId String resource ID
   * @param args Format arguments
   * @return non
   */
  private void showToast(int messageId, Object... args) {
    Toaster.showShort(this, messageId, args);
  }
  /**
   * Rescan
   * 
   * @return non
   */
  private void rescan() {
    // If several entries are checked, the one with the highest index is taken. Its data and index
    // are captured before finish, because onDestroyActionMode clears every checked flag.
    int selectItem = -1;
    LTStationListData deleteItem = null;
    for (int i = 0; i < list_.size(); i++) {
      if (list_.get(i).isChecked()) {
        deleteItem = list_.get(i);
        selectItem = i;
      }
    }
    if (deleteItem == null) { // 選択された項目がない場合は処理しない
      return;
    }
    if (actionMode_ != null) { // ActionMode オブジェクトの消去
      actionMode_.finish();
    }
    // Opens the creation screen in RESCAN mode with the entry's own scan settings and its position
    // in the list.
    ChannelListCreationActivity.startNextActivity(this, deleteItem.getScanType(), deleteItem.getRegionIndex(),
      deleteItem.getPrefectureIndex(), deleteItem.getAreaName(),
      ChannelListCreationActivity.ChannelListCreationMethod.RESCAN, deleteItem.getZipCodeForFullSegBML(),
      deleteItem.getAreaCodeForFullSegBML(), selectItem);
  }
  /**
   * 個別選択削除メニューの表示設定
   * 
   * @param flg visibility
   * 
   * @return non
   */
  private void setVisibleSelectionDeleteMenu(boolean flg) {
    isVisibleMenuItemSelectionDelete_ = flg;
  }
  /**
   * Inner class
   */
  private static class ViewHolder {
    /**
     * Caches the row's text1 view so getView does not look it up again on recycled rows.
     */
    TextView listName_;
  }
  /**
   * ChannelListEdit用のアダプター
   * 
   */
  public static class ChannelListEditAdapter extends LTSplitListAdapter<LTStationListData> {
    /**
     * Read directly by doBackProcess as well as through isActionMode.
     */
    private boolean isActionMode_ = false;
    public ChannelListEditAdapter(Context context, int layoutId, List<LTStationListData> list) {
      super(context, layoutId, list);
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
      ViewHolder holder;
      // New rows are inflated and tagged with a holder; recycled rows reuse the holder from their
      // tag.
      if (view == null) {
        LayoutInflater layoutInflater = (LayoutInflater) getAdapterContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(getLayoutId(), parent, false);
        holder = setViewToHolder(view);
        view.setTag(holder);
      }
      else {
        holder = (ViewHolder) view.getTag();
      }
      LTStationListData item = getList().get(position);
      // A null entry leaves the row as inflated or recycled, without text or colour changes.
      if (item != null) {
        // 選択されているアイテムの背景色を水色にする
        if (isActionMode() && item.isChecked()) {
          holder.listName_.setBackgroundResource(R.color.highlightblueoverlay);
        }
        else {
          // The background is reset explicitly so a recycled row does not keep the highlight of
          // the row it showed before.
          holder.listName_.setBackgroundResource(R.color.transparent);
        }
        holder.listName_.setText(item.getListName());
      }
      return view;
    }

    public void setActionMode(boolean isActionMode) {
      isActionMode_ = isActionMode;
    }

    public boolean isActionMode() {
      return isActionMode_;
    }

    private ViewHolder setViewToHolder(View view) {
      ViewHolder holder = new ViewHolder();
      holder.listName_ = (TextView) view.findViewById(android.R.id.text1);
      return holder;
    }
  }
  /**
   * Inner class
   */
  public static final class DeleteDialog extends BaseDialogFragment implements DialogInterface.OnClickListener {
    @Override
    public Dialog createDialog(Bundle state) {
      // This fragment is the listener for both buttons; onClick tells them apart with which.
      return new AlertDialog.Builder(getActivity())
      .setTitle(R.string.dlg_title_delete_check)
      .setIconAttribute(android.R.attr.alertDialogIcon)
      .setNegativeButton(R.string.label_general_cancel, this)
      .setPositiveButton(R.string.label_general_ok, this)
      .setMessage(R.string.label_delete_check_message)
      .create();
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
      // Every branch re-enables the list and dismisses, matching the setListEnabled(false) done
      // before the dialog was shown.
      switch (which) {
      case Dialog.BUTTON_NEGATIVE:
        // 削除キャンセルの場合, 実行なし
      {
        ((ChannelSettingChannelEditActivity) getActivity()).setListEnabled(true);
        dismiss();
      }
        break;
      case Dialog.BUTTON_POSITIVE:
      {
        final boolean deleted = ((ChannelSettingChannelEditActivity) getActivity()).delete();
        // The action mode is finished only after a successful delete. A refusal or empty delete
        // keeps the selection so the user can change it.
        if (deleted) {
          ((ChannelSettingChannelEditActivity) getActivity()).actionMode_.finish();
        }
        ((ChannelSettingChannelEditActivity) getActivity()).setListEnabled(true);
        dismiss();
      }
        break;
      default:
      {
        Logger.v("which: " + which);
      }
        ((ChannelSettingChannelEditActivity) getActivity()).setListEnabled(true);
        dismiss();
        break;
      }
      
    }
    /**
     * Closing the dialog by cancel, without a button, must re-enable the list too, or the list
     * would stay disabled.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
      ((ChannelSettingChannelEditActivity) getActivity()).setListEnabled(true);
      super.onCancel(dialog);
    }
  }
}
