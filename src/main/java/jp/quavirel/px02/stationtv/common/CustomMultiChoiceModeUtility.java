/*
 * Wraps a client's multi-choice listener for an AbsListView so that the contextual action mode can
 * be restarted from an options-menu selection, either with nothing checked or with a given set of
 * positions checked. The utility holds one wrapper and forwards restart requests to it. The
 * wrapper passes the multi-choice callbacks on to the client. During a restart it skips the
 * client's canCreateActionMode veto and swallows the check event it raises itself. When a mode is
 * created it hides the client's options menu, saving each item's visibility by id, and restores it
 * when the mode ends.
 */
package jp.quavirel.px02.stationtv.common;

import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

public class CustomMultiChoiceModeUtility {
	/**
	 * Stays null until setCustomMultiChoiceModeListener gets two non-null arguments; until then
	 * the restart methods do nothing and isRestartActionModeFromOptionsItemSelected returns false.
	 */
	private CustomMultiChoiceModeWrapper mCustomMultiChoiceModeCallback = null;

	/**
	 * CustomMultiChoiceModeListenerを設定します。
	 * 
	 * @param listView
	 * @param actionModeListener
	 */
	public void setCustomMultiChoiceModeListener(AbsListView listView,
			CustomMultiChoiceModeListener actionModeListener) {
		Logger.v("in");
		if (listView == null) {
			Logger.v("out: listView == null");
			return;
		}
		if (actionModeListener == null) {
			Logger.v("out: listener == null");
			return;
		}
		// The wrapper is built only once, so a later call reattaches the first wrapper, which
		// keeps the listener and list view passed the first time.
		if (mCustomMultiChoiceModeCallback == null) {
			mCustomMultiChoiceModeCallback = new CustomMultiChoiceModeWrapper(
					actionModeListener, listView);
		}
		listView.setMultiChoiceModeListener(mCustomMultiChoiceModeCallback);
		Logger.v("out");
	}

	/**
	 * ActionModeが再開になるActionModeかどうかを返します。
	 * 
	 * @param mode
	 * @return ActionModeが再開になるActionModeの場合、trueを返します。
	 */
	public boolean isRestartActionModeFromOptionsItemSelected(ActionMode mode) {
		if (mCustomMultiChoiceModeCallback == null) {
			Logger.v("out: mCustomMultiChoiceModeCallback == null");
			return false;
		}
		// Compares by identity with the mode the latest restart opened; onDestroyActionMode clears
		// that field when the mode ends.
		return mCustomMultiChoiceModeCallback.mActionModeFromOptionsItemSelected == mode;
	}

	/**
	 * ActionModeを選択なしで再開します。
	 * 
	 */
	public void startActionModeWithoutChoice() {
		Logger.v("in");
		if (mCustomMultiChoiceModeCallback == null) {
			Logger.v("out: mCustomMultiChoiceModeCallback == null");
			return;
		}
		mCustomMultiChoiceModeCallback.startActionModeWithoutChoice();
		Logger.v("out");
	}

	/**
	 * ActionModeを選択して再開します。
	 * 
	 * @param checkedItemPositions
	 */
	public void startActionModeFromOptionsItemSelected(
			SparseBooleanArray checkedItemPositions) {
		Logger.v("in");
		if (mCustomMultiChoiceModeCallback == null) {
			Logger.v("out: mCustomMultiChoiceModeCallback == null");
			return;
		}
		mCustomMultiChoiceModeCallback
				.startActionModeFromOptionsItemSelected(checkedItemPositions);
		Logger.v("out");
	}

	/**
	 * OptionsMenuが見えるかどうかを返します。
	 * 
	 * @return OptionsMenuが見える場合、trueを返します。
	 */
	public boolean isOptionsMenuVisible() {
		return mCustomMultiChoiceModeCallback.mIsOptionsMenuVisible;
	}

	private static class CustomMultiChoiceModeWrapper implements
			CustomMultiChoiceModeListener {
		private CustomMultiChoiceModeListener mWrapped = null;
		/**
		 * Set by a restart. While it is set, onCreateActionMode skips canCreateActionMode and
		 * onDestroyActionMode keeps the options menu hidden. The next check event is swallowed
		 * instead of forwarded, and that event clears the flag.
		 */
		private boolean mIsRestartActionModeFromOptionsItemSelected = false;
		private ActionMode mActionModeFromOptionsItemSelected = null;
		private ActionMode mActionMode = null;
		private AbsListView mListView = null;
		/**
		 * Visibility of each options-menu item, keyed by item id, saved when hiding and read back,
		 * default true, when showing.
		 */
		private SparseBooleanArray mOptionsMenuVisible = new SparseBooleanArray();
		/**
		 * Last visibility applied; it stops a second hide from overwriting the saved states with
		 * already-hidden values.
		 */
		private boolean mIsOptionsMenuVisible = true;

		public CustomMultiChoiceModeWrapper(CustomMultiChoiceModeListener wrapped, AbsListView listView) {
			Logger.v("in");
			mWrapped = wrapped;
			mListView = listView;
			Logger.v("out");
		}

		private void startActionModeWithoutChoice() {
			Logger.v("in");
			// 再開中はcanCreateActionModeの判定を省略する。
			mIsRestartActionModeFromOptionsItemSelected = true;
			Logger.v("mIsRestartActionModeFromOptionsItemSelected=true");
			mListView.startActionMode(this);
			int selectablesItemPosition = getFirstSelectableItemPosition();
			if (selectablesItemPosition < 0) {
				// selectablesItemPositionが選択できるアイテムだとは限らない。
				// Activityのユーザが選択できるアイテムを渡すはずなので
				// 選択できるアイテムは1件以上あるはず。
				selectablesItemPosition = 0;
			}
			// ActionModeを有効にするためにActionModeを開始する。
			// (ListView.startActionMode後はmActionModeがnullのため)
			mListView.setItemChecked(selectablesItemPosition, true);
			// unchecked
			mListView.clearChoices();
			// Tells the client that the selection is empty, because the check event raised above
			// was swallowed by the restart flag.
			mWrapped.onItemCheckedStateChanged(null, 0, 0, false);
			// onCreateActionMode stored the mode the list view just opened, so this records which
			// mode came from the restart.
			mActionModeFromOptionsItemSelected = mActionMode;
			Logger.v("out: mActionModeFromOptionsItemSelected=" + mActionModeFromOptionsItemSelected);
		}

		private void startActionModeFromOptionsItemSelected(
				SparseBooleanArray checkedItemPositions) {
			Logger.v("in");
			// Restarts with nothing checked first, then checks the requested positions; those
			// check events reach the client because the restart flag is already cleared.
			startActionModeWithoutChoice();
			int itemCount = mListView.getCount();
			if (itemCount <= 0) {
				Logger.v("out: itemCount <= 0");
				return;
			}
			if (checkedItemPositions == null) {
				Logger.v("out: checkedItemPositions == null");
				return;
			}
			// Only entries whose value is true are checked: for {2=true, 5=false} only position 2
			// becomes checked.
			for (int i = 0; i < checkedItemPositions.size(); i++) {
				int pos = checkedItemPositions.keyAt(i);
				if (checkedItemPositions.get(pos)) {
					mListView.setItemChecked(pos, true);
				}
			}
			Logger.v("out");
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			Logger.v("in");
			// On a normal start the client may refuse the mode; a restart bypasses that check.
			if (mIsRestartActionModeFromOptionsItemSelected == false) {
				Logger.v("!mIsRestartActionModeFromOptionsItemSelected");
				boolean canCreate = canCreateActionMode(mode);
				if (canCreate == false) {
					Logger.v("out: !canCreateActionMode(mode)");
					return false;
				}
			}
			setOptionsMenuVisible(getOptionsMenu(), false);
			mActionMode = mode;
			boolean ret = mWrapped.onCreateActionMode(mode, menu);
			Logger.v("out: " + ret);
			return ret;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			Logger.v("in");
			mWrapped.onDestroyActionMode(mode);
			if (mode == mActionModeFromOptionsItemSelected) {
				Logger.v("mActionModeFromOptionsItemSelected end");
				mActionModeFromOptionsItemSelected = null;
			}
			// ActionMode再開中はOptionsMenuを表示しない。
			setOptionsMenuVisible(getOptionsMenu(),
					!mIsRestartActionModeFromOptionsItemSelected);
			mActionMode = null;
			Logger.v("out");
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position,
				long id, boolean checked) {
			Logger.v("in");
			// The first check event after a restart comes from the wrapper's own setItemChecked
			// call and is not reported to the client.
			if (mIsRestartActionModeFromOptionsItemSelected) {
				mIsRestartActionModeFromOptionsItemSelected = false;
				Logger.v("mIsRestartActionModeFromOptionsItemSelected=false");
			} else {
				mWrapped.onItemCheckedStateChanged(mode, position, id, checked);
			}
			if (mListView == null) {
				Logger.v("out: mListView == null");
				return;
			}
			// If the user unchecks the last item in a restarted mode, the mode is restarted again
			// with nothing checked, so an empty selection still keeps a restarted mode open.
			if (mode == mActionModeFromOptionsItemSelected) {
				int checkedCount = mListView.getCheckedItemCount();
				Logger.v("checkedCount: " + checkedCount);
				if (checkedCount <= 0) {
					Logger.v("mActionModeFromOptionsItemSelected restart");
					startActionModeWithoutChoice();
				}
			}
			Logger.v("out");
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			Logger.v("in");
			boolean ret = mWrapped.onActionItemClicked(mode, item);
			Logger.v("out: " + ret);
			return ret;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			Logger.v("in");
			boolean ret = mWrapped.onPrepareActionMode(mode, menu);
			Logger.v("out: " + ret);
			return ret;
		}

		@Override
		public int getFirstSelectableItemPosition() {
			Logger.v("in");
			int ret = mWrapped.getFirstSelectableItemPosition();
			Logger.v("out: " + ret);
			return ret;
		}

		@Override
		public boolean canCreateActionMode(ActionMode mode) {
			Logger.v("in");
			boolean ret = mWrapped.canCreateActionMode(mode);
			Logger.v("out: " + ret);
			return ret;
		}

		@Override
		public Menu getOptionsMenu() {
			Logger.v("in");
			Menu ret = mWrapped.getOptionsMenu();
			Logger.v("out: " + ret);
			return ret;
		}

		private void setOptionsMenuVisible(Menu menu, boolean visible) {
			Logger.v("visible=" + visible);
			// Does nothing for a null menu or when that visibility is already applied.
			if (menu == null) {
				Logger.v("menu == null");
				return;
			}
			if (mIsOptionsMenuVisible == visible) {
				Logger.v("mIsOptionsMenuVisible == visible");
				return;
			}
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				if (item == null) {
					Logger.v("item == null");
				} else {
					Logger.v("item=" + item + ", itemId=" + item.getItemId()
							+ ", visible=" + visible);
					if (visible) {
						// Restores the saved state; an item id with no saved entry becomes
						// visible.
						item.setVisible(mOptionsMenuVisible.get(item.getItemId(), true));
					} else {
						mOptionsMenuVisible.append(item.getItemId(), item.isVisible());
						item.setVisible(visible);
					}
				}
			}
			if (visible) {
				// Empties the saved states once they are restored, so the next hide records
				// afresh.
				mOptionsMenuVisible.clear();
			}
			mIsOptionsMenuVisible = visible;
		}

	}

	/**
	 * Client listener with three extra hooks. The first is the position to check while restarting;
	 * a negative value means 0 is used. The second is a veto on starting a mode outside a restart.
	 * The third is the options menu to hide while a mode is open; null leaves the menu alone.
	 */
	public interface CustomMultiChoiceModeListener extends
			AbsListView.MultiChoiceModeListener {
		int getFirstSelectableItemPosition();

		boolean canCreateActionMode(ActionMode mode);

		Menu getOptionsMenu();
	}

}
