/*
 * Shows the saved web bookmarks as a list that the user can tap to open, delete in a multi-select
 * action mode, or re-sort. The list loaded from WebBookmarkManager is the same list object the
 * BookmarkAdapter displays, so sorting and deleting change it in place and then call
 * notifyDataSetChanged. Sorting runs in BookmarkSortAsyncTask: the list is disabled in startSort
 * and re-enabled in endSort, and the sort and delete menu items stay disabled while mSorting is
 * set. Tapping a bookmark publishes its URL as a WebLoadUrlEvent and closes the screen.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.common.events.WebLoadUrlEvent;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.views.dialogs.AlertDialogFragment;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

public class WebBookmarkActivity extends TransListActivity implements AdapterView.OnItemClickListener {

    /**
     * Set once in onCreate; the selection, deletion and option-menu code all read checked
     * positions and counts from this view.
     */
    private ListView mListView = null;
    /**
     * The adapter holds this same list, so the adapter's rows follow any in-place change to it
     * once notifyDataSetChanged is called.
     */
    private List<WebBookmarkManager.WebBookmarkObject> mBookmarkList = null;
    private BookmarkAdapter mAdapter = null;
    private CustomMultiChoiceModeUtility.CustomMultiChoiceModeListener mActionModeListener = null;
    private CustomMultiChoiceModeUtility mCustomMultiChoiceModeUtility = new CustomMultiChoiceModeUtility();
    /**
     * Set while setAllItemChecked checks rows in bulk, so onItemCheckedStateChanged skips its
     * per-row work and one refresh runs at the end.
     */
    private boolean mChangingState = false;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode; finishSelectionMode and
     * the select-all refresh rely on that.
     */
    private ActionMode mActionMode = null;
    private BookmarkSortAsyncTask mAsyncTask = null;
    /**
     * True from startSort until endSort; updateOptionsMenu disables delete and sort while it is
     * set.
     */
    private boolean mSorting = false;
    /**
     * Kept so endSort and the action-mode listener can update the option menu outside
     * onPrepareOptionsMenu.
     */
    private Menu mOptionsMenu = null;

    /**
     * These values are the ones stored in LTSharedPreferences, and they are parsed from the
     * bookmark_sort_array_values strings in the sort dialog.
     */
    private static final int SORT_BY_ADD_DATE_DESC = 0;
    private static final int SORT_BY_ADD_DATE_ASC = 1;
    private static final int SORT_BY_TITLE_DESC = 2;
    private static final int SORT_BY_TITLE_ASC = 3;
    private static final int DEFAULT_SORT_ITEM = SORT_BY_ADD_DATE_DESC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When AppUtility finds a matching instance already running, the activity still calls
        // super.onCreate but sets up nothing; onDestroy reads the same flag to skip its own
        // cleanup.
        if (AppUtility.isFoundActivityAppropriateForConditions(
                ClassResolver.getType(new WebBookmarkActivity[0]), false, null, null, false)) {
            mIsNoProcessForCreateAndDestroy = true;
            super.onCreate(savedInstanceState);
            Logger.d("out: " + this.getClass().getSimpleName() + " already exists, so do nothing");
            return;
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_bookmark);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        mListView = getListView();
        mListView.setOnItemClickListener(this);

        // エンプティビュー関連
        ViewParent parent = mListView.getParent();
        // The empty view is added to the list's own parent so that setEmptyView can swap
        // visibility between the two when the list has no rows.
        if ((parent != null) && (parent instanceof ViewGroup)) {
            // エンプティビューを追加する
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup pt = (ViewGroup) parent;
            View emptyView = inflater.inflate(R.layout.view_empty_list, pt, false);

            TextView messageTextView = (TextView) emptyView.findViewById(R.id.status_text);
            if (messageTextView != null) {
                messageTextView.setText(R.string.label_no_bookmark);
            }

            // エンプティビューを挿入する位置は常に先頭とする
            pt.addView(emptyView, 0);
            mListView.setEmptyView(emptyView);
        }

        // Must run before the adapter is set so the list already has its modal choice mode and
        // listener.
        initializeSelectionMode();

        mBookmarkList = WebBookmarkManager.loadBookmark(this);
        mAdapter = new BookmarkAdapter(this, R.layout.adapter_web_bookmark_item, mBookmarkList, mListView);
        mListView.setAdapter(mAdapter);

        // Restores the last chosen sort order. sortBookmark returns early for zero or one
        // bookmark, so short lists are shown as loaded.
        int sortItem = LTSharedPreferences.getInstance().getBookmarkSortItem(this, DEFAULT_SORT_ITEM);
        sortBookmark(sortItem);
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

        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
            mAsyncTask = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Closes the screen on a change to landscape unless the app is set as a landscape-only
        // tablet.
        if (!AppGeneralSetting.getInstance().isLandscapeOnlyTablet() && Param.isLandscape(this)) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.web_bookmark_options, menu);
        mOptionsMenu = menu;

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
        case android.R.id.home:
            // Home only closes the screen while the utility reports the options menu as visible,
            // so a tap during selection mode does nothing here.
            if (!mCustomMultiChoiceModeUtility.isOptionsMenuVisible()) {
                Logger.v("!isOptionsMenuVisible");
                break;
            }
            finish();
            break;

        case R.id.menu_selection_delete:
            // 選択モードを起動する
            mCustomMultiChoiceModeUtility.startActionModeWithoutChoice();
            break;

        case R.id.menu_sort:
            showSelctSortDialog();
            break;

        default:
            // Do Nothing!
            break;
        }

        // The menu actions above do not consume the event; the superclass result is always
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Re-applies the enabled state each time the menu is shown, so it reflects the current row
        // count and sort state.
        updateOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mBookmarkList != null) {
            // The click position indexes mBookmarkList directly, which works because the adapter
            // displays that same list. Only entries that are WebBookmark instances have a URL to
            // open; other entry types are ignored.
            WebBookmarkManager.WebBookmarkObject object = mBookmarkList.get(position);
            if (object instanceof WebBookmarkManager.WebBookmark) {
                loadWebUrl(((WebBookmarkManager.WebBookmark)object).getURL());
            }
        }
    }

    private void initializeSelectionMode() {
        // 選択モードのリスナのセット
        mActionModeListener = new CustomMultiChoiceModeUtility.CustomMultiChoiceModeListener() {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                if (item.getItemId() == R.id.menu_item_delete) {
                    // The list stays disabled until the confirm dialog ends; each outcome of
                    // showConfirmDeleteDialog turns it back on.
                    setListEnabled(false);
                    showConfirmDeleteDialog();
                }
                return true;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mActionMode = mode;
                // When AppUtility asks for it, the menu and custom title view are built here at
                // creation instead of waiting for the framework's prepare call.
                if (AppUtility.isCallOnPrepareActionMode()) {
                    onPrepareActionMode(mode, menu);
                }
                createActionModeAfter();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Ending the mode also clears every check, so deleteBookmark must read the checked
                // positions before the mode is finished.
                mActionMode = null;
                clearAllItemChecked();
                destroyActionModeAfter();
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                getMenuInflater().inflate(R.menu.web_bookmark_action_mode_options, menu);
                createActionModeCustomView(mode);
                onItemCheckedStateUpdated(mode);
                return true;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                if (mChangingState) {
                    return;
                }

                // Refreshes the delete item's visibility and the count label before the row itself
                // is highlighted.
                onItemCheckedStateUpdated(mode);

                {
                    // Converts the adapter position into a child index of the visible rows: with
                    // position 12 and the first visible row at 10, the child is 2. Rows that are
                    // off screen give null and get their highlight from BookmarkAdapter.getView
                    // when they are bound.
                    int viewIndex = position - getListView().getFirstVisiblePosition();
                    View itemView = getListView().getChildAt(viewIndex);

                    if (itemView != null) {
                        int bgResId = checked ? R.color.highlightblueoverlay : R.color.transparent;
                        itemView.setBackgroundResource(bgResId);
                        itemView.setSelected(checked);
                    }
                }

            }

            @Override
            public boolean canCreateActionMode(ActionMode actionMode) {
                return true;
            }

            @Override
            public Menu getOptionsMenu() {
                return mOptionsMenu;
            }

            @Override
            public int getFirstSelectableItemPosition() {
                // Every row, starting at position 0, can be selected.
                return 0;
            }
        };

        // The modal multiple choice mode starts the action mode on a long press; the options-menu
        // delete item starts it with nothing checked.
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        mCustomMultiChoiceModeUtility.setCustomMultiChoiceModeListener(mListView, mActionModeListener);
    }

    private void finishSelectionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    private void setAllItemChecked() {
        mChangingState = true;
        {
            // Checks every row, 0 to getCount()-1. The per-row callbacks are silenced by
            // mChangingState, and the menu, label and row backgrounds are refreshed once
            // afterwards.
            int checkedItemCount = mListView.getCount();
            int i;
            for (i = 0; i < checkedItemCount; i++) {
                mListView.setItemChecked(i, true);
            }
        }
        mChangingState = false;

        onItemCheckedStateUpdated(mActionMode);

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void clearAllItemChecked() {
        mListView.clearChoices();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing with no action mode. With zero rows checked the delete action is hidden, so the
     * confirm dialog cannot be opened for an empty selection.
     */
    private void onItemCheckedStateUpdated(ActionMode mode) {
        if (mode == null) {
            return;
        }

        int checkedCount = mListView.getCheckedItemCount();
        {
            Menu menu = mode.getMenu();
            if (menu != null) {
                MenuItem deleteItem = menu.findItem(R.id.menu_item_delete);
                if (deleteItem != null) {
                    boolean visible = (checkedCount != 0);
                    deleteItem.setVisible(visible);
                }
            }
        }

        {
            View customView = mode.getCustomView();
            if ((customView != null) && (checkedCount >= 0)) {
                // Fills the custom title with the current count, for example 3 checked rows gives
                // the label_individual_selection text for 3.
                String label = getString(R.string.label_individual_selection, checkedCount);
                TextView selectionCountTextView = (TextView) customView.findViewById(R.id.title_text);
                if (selectionCountTextView != null) {
                    selectionCountTextView.setText(label);
                    ActionBar actionBar = getActionBar();
                    if (actionBar != null) {
                        selectionCountTextView.setMinimumHeight(actionBar.getHeight());
                    }
                }
            }
        }
    }

    private void createActionModeCustomView(ActionMode mode) {
        LayoutInflater inflater = LayoutInflater.from(WebBookmarkActivity.this);
        // The custom title view doubles as a button that opens a popup with a single item that
        // either selects all rows or ends the selection.
        View customView = inflater.inflate(R.layout.view_reservation_action_mode_custom, null);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            customView.setMinimumHeight(actionBar.getHeight());
        }

        final PopupMenu popupMenu = new PopupMenu(WebBookmarkActivity.this, customView);
        popupMenu.inflate(R.menu.reservation_list_action_mode_popup);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                CharSequence itemTitle = item.getTitle();
                // The item is matched by its current title text: if it reads "all selection",
                // every row is checked and the item switches to "release"; otherwise the action
                // mode is finished, which clears all checks.
                if (getString(R.string.label_all_selection).equals(itemTitle)) {
                    setAllItemChecked();
                    item.setTitle(R.string.label_selection_release);
                } else {
                    finishSelectionMode();
                }
                return true;
            }
        });

        // Clicks go to the title text when the layout has one, otherwise to the whole custom view.
        View clickView = (TextView) customView.findViewById(R.id.title_text);
        if (clickView == null) {
            clickView = customView;
        }

        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Menu menu = popupMenu.getMenu();
                if (menu != null) {
                    MenuItem item = menu.findItem(R.id.menu_item_select_all);
                    if (item != null) {
                        int checkedItemCount = mListView.getCheckedItemCount();
                        int count = mListView.getCount();
                        // Before each showing, the popup item is relabelled: it reads "release"
                        // only when the list has rows and every row is checked, else "all
                        // selection". An empty list therefore offers select-all.
                        if ((count != 0) && (count == checkedItemCount)) {
                            item.setTitle(R.string.label_selection_release);
                        } else {
                            item.setTitle(R.string.label_all_selection);
                        }
                    }
                }
                popupMenu.show();
            }
        });

        mode.setCustomView(customView);
    }

    private void loadWebUrl(String url) {
        // Hands the URL to subscribers of WebLoadUrlEvent and then closes the bookmark screen.
        EventAggregator.getEvent(new WebLoadUrlEvent[0]).publish(url);
        finish();
    }

    private void showConfirmDeleteDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
        builder.setMessage(R.string.label_delete_check_message);
        builder.setPositiveButton(R.string.label_general_ok, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int id) {
                // Deletion runs first because finishSelectionMode clears the checked positions
                // that deleteBookmark reads.
                deleteBookmark();
                finishSelectionMode();
                setListEnabled(true);
            }
        });
        builder.setNegativeButton(R.string.label_general_cancel, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int id) {
                setListEnabled(true);
            }
        });
        AppUtility.setCanceledOnTouchOutside(builder, true);
        // Touching outside cancels the dialog, and this path also re-enables the list.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                setListEnabled(true);
            }
        });
        builder.setTitle(R.string.dlg_title_delete_check);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);

        // If the dialog cannot be shown, the list is re-enabled here, since no button callback
        // will run.
        if (AlertDialogFragment.show(this, builder) == null) {
            Logger.d("failed to show ConfirmDeleteDialog, so cancel");
            setListEnabled(true);
        }
    }

    private void deleteBookmark() {
        // データそのものが存在しない場合は処理を出る
        if (mBookmarkList == null) {
            return;
        }

        int fixedChangeCount = 0;

        // The array can also hold positions whose value is false (unchecked rows), which is why
        // each value is tested.
        SparseBooleanArray checkList = mListView.getCheckedItemPositions();

        int count = checkList.size();
        // Keys are in ascending position order, so walking backwards removes higher positions
        // first and the lower positions still to be removed keep their index. For checked
        // positions 1 and 3, index 3 is removed before 1.
        for (int i = count - 1; i > -1; i--) {
            if (checkList.valueAt(i)) {
                fixedChangeCount++;

                int key = checkList.keyAt(i);
                mBookmarkList.remove(key);
            }
        }

        // The shortened list is written back to storage before the adapter refresh.
        WebBookmarkManager.saveBookmark(this, mBookmarkList);

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        // The toast reports success only when at least one checked row was removed.
        if (fixedChangeCount > 0) {
            Toaster.showShort(this, R.string.toast_info_remove_web_bookmark);
        } else {
            Toaster.showShort(this, R.string.toast_error_cannot_delete);
        }
    }

    private void showSelctSortDialog() {
        int sortItem = LTSharedPreferences.getInstance().getBookmarkSortItem(this, DEFAULT_SORT_ITEM);
        // The stored sort value is matched against the values array to find which dialog row to
        // preselect; a value not in the array falls back to the first row.
        List<String> sortArray = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.bookmark_sort_array_values)));
        int selectedItem = sortArray.indexOf(Integer.toString(sortItem));
        if (selectedItem == -1) {
            selectedItem = 0;
        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);

        builder.setNegativeButton(R.string.label_general_cancel, null);
        AppUtility.setCanceledOnTouchOutside(builder, true);

        builder.setTitle(R.string.menu_bookmark_sort);
        // The labels array and the values array are used by the same index: the tapped row's value
        // string is parsed to an int, saved as the new default and applied at once.
        builder.setSingleChoiceItems(R.array.bookmark_sort_array, selectedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String[] arraySortTyes = getResources().getStringArray(R.array.bookmark_sort_array_values);
                int sortType = Integer.parseInt(arraySortTyes[which]);
                LTSharedPreferences.getInstance().setBookmarkSortItem(getApplicationContext(), sortType);
                sortBookmark(sortType);
            }
        });

        AlertDialogFragment.show(this, builder);
    }

    private void sortBookmark(int sortItem) {
        if (mBookmarkList == null) {
            return;
        }
        if (mBookmarkList.size() <= 1) {
            return; // 0 または 1 件の場合はソートする必要はない
        }
        // Only the first element, the sort item, is read by the task.
        Integer[] params = new Integer[4];

        params[0] = sortItem;

        // A running sort is cancelled before the new one starts, so only the latest choice is
        // applied to the list.
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
            mAsyncTask = null;
        }
        mAsyncTask = new BookmarkSortAsyncTask();
        mAsyncTask.execute(params);
    }

    private class BookmarkSortAsyncTask extends AsyncTask<Integer, Void, Integer> {

        /**
         * A private copy taken on the UI thread in onPreExecute, so the background sort never
         * touches the list the adapter is showing.
         */
        private List<WebBookmarkManager.WebBookmarkObject> mSortedList = null;

        @Override
        protected void onPreExecute() {
            startSort();
            mSortedList = new ArrayList<WebBookmarkManager.WebBookmarkObject>(mBookmarkList);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // An unknown value makes the comparator return 0 for every pair; Collections.sort is
            // stable, so the list keeps its order.
            Integer sortItem = params[0];

            BookmarkComparator comp = new BookmarkComparator();
            comp.setSortBy(sortItem);
            // Sorts a copy of the adapter's backing list off the UI thread. onPostExecute copies
            // the result back before endSort calls notifyDataSetChanged.
            Collections.sort(mSortedList, comp);

            // The returned value is not used by onPostExecute.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A cancelled task leaves the displayed list unchanged.
            if (!isCancelled()) {
                mBookmarkList.clear();
                mBookmarkList.addAll(mSortedList);
            }
            endSort(isCancelled());
        }
    }

    private void startSort() {
        mSorting = true;
        setListEnabled(false);
    }

    /**
     * Re-enables the list, redraws the rows in their new order, then clears mSorting before
     * re-evaluating the menu so delete and sort become enabled again.
     */
    private void endSort(boolean isCanceled) {
        setListEnabled(true);

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        mSorting = false;
        updateOptionsMenu(mOptionsMenu);
    }

    private void setListEnabled(boolean enabled) {
        if (mListView != null) {
            mListView.setEnabled(enabled);
        }
    }

    /**
     * Delete and sort are enabled only when the list has at least one row and no sort is running.
     */
    private void updateOptionsMenu(Menu menu) {
        if (menu == null) {
            return;
        }
        int count = mListView.getCount();
        {
            MenuItem item = menu.findItem(R.id.menu_selection_delete);
            if (item != null) {
                item.setEnabled((count > 0) && !mSorting);
            }
        }

        {
            MenuItem item = menu.findItem(R.id.menu_sort);
            if (item != null) {
                item.setEnabled((count > 0) && !mSorting);
            }
        }
    }

    public static class BookmarkAdapter extends ArrayAdapter<WebBookmarkManager.WebBookmarkObject> {
        private Context mContext = null;
        private int mLayoutId = 0;
        private ListView mListView = null;

        /**
         * ArrayAdapter keeps the given list itself, so changes to the activity's mBookmarkList
         * show up after notifyDataSetChanged. The ListView is kept so each row can read its own
         * checked state.
         */
        public BookmarkAdapter(Context context, int resource, List<WebBookmarkManager.WebBookmarkObject> objects, ListView listView) {
            super(context, resource, objects);
            mContext = context;
            mLayoutId = resource;
            mListView = listView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates and tags a holder only for a new row; a recycled row reuses the TextView
            // found when it was first inflated.
            if (convertView == null) {
                convertView = layoutInflater.inflate(mLayoutId, parent, false);
                holder = setViewToHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            WebBookmarkManager.WebBookmarkObject item = getItem(position);
            if ((holder.mTitle != null) && (item != null)) {
                String title = item.getTitle();
                holder.mTitle.setText(title);
            }

            // The background and selected state are set on every bind, because a recycled row may
            // still show the highlight of the position it held before.
            if (mListView != null) {
                boolean checked = mListView.isItemChecked(position);
                int bgResId = checked ? R.color.highlightblueoverlay : R.color.transparent;
                convertView.setBackgroundResource(bgResId);
                convertView.setSelected(checked);
            }

            return convertView;
        }

        private ViewHolder setViewToHolder(View convertView) {

            ViewHolder holder = new ViewHolder();
            holder.mTitle = (TextView) convertView.findViewById(R.id.text_bookmark_title);
            return holder;
        }

        private static class ViewHolder {
            public TextView mTitle;
        }
    }

    private static class BookmarkComparator implements Comparator<WebBookmarkManager.WebBookmarkObject> {

        private int mSortBy = SORT_BY_ADD_DATE_DESC;

        public void setSortBy(int sortBy)  {
            mSortBy = sortBy;
        }

        @Override
        public int compare(WebBookmarkManager.WebBookmarkObject lhs, WebBookmarkManager.WebBookmarkObject rhs) {
            int result = 0;
            if (mSortBy == SORT_BY_ADD_DATE_ASC) { // 登録日昇順
                result = compareAddDateTime(lhs, rhs, true);
                // 登録日が同一の場合は、タイトル順昇順で比較
                if (result == 0) {
                    result = compareTitle(lhs, rhs, true);
                }
            } else if (mSortBy == SORT_BY_ADD_DATE_DESC) { // 登録日降順
                result = compareAddDateTime(lhs, rhs, false);
                // 登録日が同一の場合は、タイトル順昇順で比較
                if (result == 0) {
                    result = compareTitle(lhs, rhs, true);
                }
            } else if (mSortBy == SORT_BY_TITLE_ASC) { // タイトル順昇順
                result = compareTitle(lhs, rhs, true);
                // タイトル順が同一の場合は、登録日昇順で比較
                if (result == 0) {
                    result = compareAddDateTime(lhs, rhs, true);
                }
            } else if (mSortBy == SORT_BY_TITLE_DESC) { // タイトル順降順
                result = compareTitle(lhs, rhs, false);
                // タイトル順が同一の場合は、登録日昇順で比較
                if (result == 0) {
                    result = compareAddDateTime(lhs, rhs, true);
                }
            }
            return result;
        }

        /**
         * A null entry counts as creation time 0, so in ascending order it sorts before every
         * entry with a positive time.
         */
        private int compareAddDateTime(WebBookmarkManager.WebBookmarkObject lhs, WebBookmarkManager.WebBookmarkObject rhs, boolean isASC) {
            Long lhsAddedDate = 0L;
            Long rhsAddedDate = 0L;

            WebBookmarkManager.WebBookmark lhsData = (WebBookmarkManager.WebBookmark)lhs;
            WebBookmarkManager.WebBookmark rhsData = (WebBookmarkManager.WebBookmark)rhs;

            if (lhsData != null) {
                lhsAddedDate = lhsData.getCreatedDateTime();
            }

            if (rhsData != null) {
                rhsAddedDate = rhsData.getCreatedDateTime();
            }

            return (isASC) ? (lhsAddedDate.compareTo(rhsAddedDate))
                           : (rhsAddedDate.compareTo(lhsAddedDate));
        }

        /**
         * A null entry counts as the empty title, which compareTo orders before any non-empty
         * title. The comparison is case-sensitive String.compareTo, by UTF-16 code unit.
         */
        private int compareTitle(WebBookmarkManager.WebBookmarkObject lhs, WebBookmarkManager.WebBookmarkObject rhs, boolean isASC) {
            String lhsTitle = "";
            String rhsTitle = "";
            WebBookmarkManager.WebBookmark lhsData = (WebBookmarkManager.WebBookmark)lhs;
            WebBookmarkManager.WebBookmark rhsData = (WebBookmarkManager.WebBookmark)rhs;

            if (lhsData != null) {
                lhsTitle = lhsData.getTitle();
            }

            if (rhsData != null) {
                rhsTitle = rhsData.getTitle();
            }

            return (isASC) ? (lhsTitle.compareTo(rhsTitle))
                           : (rhsTitle.compareTo(lhsTitle));
        }
    }
}
