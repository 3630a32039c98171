/*
 * Runs a two-row list screen where the user chooses between receiving both segments and
 * one-segment only. The stored segment type (0 or 2) is mapped to a row index to mark the checked
 * radio button, and a tap maps the row back to a segment type, saves it, sets the one-seg-only
 * flag and finishes with a result code in the "setting_change" extra. Taps are refused while
 * recording, and a record-start or reservation-prestart message closes the screen. The
 * indexToSegmentValue and segmentValueToIndex pair keeps rows and stored values in step.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

/**
 * Single-choice list activity that acts as its own item click listener, so a tap is handled by
 * onItemClick below.
 */
public class PreferenceSegmentChangeActivity extends TransListActivity implements AdapterView.OnItemClickListener {

    /**
     * Holds the row data; it is rebuilt in each onCreate that gets past the restart check.
     */
    private LTSettingSegmentChangeAdapter adapter_;
    /**
     * Segment type read from LTSharedPreferences at creation; used for the initial scroll
     * position.
     */
    private int segmentValue_ = 0;
    /**
     * Segment type currently shown as checked; starts equal to segmentValue_ and changes on a tap.
     */
    private int updateSegmentValue_ = 0;

    /**
     * Cleared by the first accepted tap so that further taps before finish completes are ignored.
     */
    private boolean canClick_ = true;

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 本 Activityが既に起動しているとき(生成中）は、複数起動させない
        boolean ret = AppUtility.isFoundActivityAppropriateForConditions(ClassResolver.getType(new PreferenceSegmentChangeActivity[0]),
                false, null, null, false);
        // Another instance is already running; as in the other settings screens, super.onCreate
        // runs before finish, and the flag makes onDestroy skip the normal teardown.
        if (ret) {
            mIsNoProcessForCreateAndDestroy = true;
            super.onCreate(savedInstanceState);

            // 本アクティビティは終了させる
            finish();

            Logger.d("out: PreferenceSegmentChangeActivity already exists, so do nothing");
            return;
        }

        super.onCreate(savedInstanceState);

        if (App.getInstance().isRestarting()) {
            return;
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        /*
         * セグメント設定を取得する
         */
        segmentValue_ = LTSharedPreferences.getInstance().getSegmentTypeSetting(this);
        updateSegmentValue_ = segmentValue_;

        /*
         * セグメント設定変更リスト情報作成
         */
        int[][] preferenceList;
        // The one-seg row's description differs depending on whether full-seg recording is
        // possible; the both-segments row is the same either way.
        if (AppGeneralSetting.getInstance().getIsFullSegRecordable()) {
            preferenceList = new int[][] {
                    {R.string.label_segment_receive_both, R.string.label_segment_receive_both_description},
                    {R.string.label_segment_receive_oneseg, R.string.label_segment_receive_oneseg_description}
            };
        } else {
            preferenceList = new int[][] {
                    {R.string.label_segment_receive_both, R.string.label_segment_receive_both_description},
                    {R.string.label_segment_receive_oneseg, R.string.label_segment_receive_oneseg_norec_description}
            };
        }

        // Each row is an int pair of string resources, {title, description}, shown by getView.
        adapter_ = new LTSettingSegmentChangeAdapter(PreferenceSegmentChangeActivity.this, R.layout.adapter_setting_segment_change, preferenceList);

        ListView listView = getListView();
        listView.setDivider(getResources().getDrawable(R.drawable.preference_divider));
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter_);
        listView.setDividerHeight(1);
        // Scrolls to the stored setting's row: 0 maps to row 0, 2 to row 1.
        listView.setSelection(segmentValueToIndex(segmentValue_));
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (App.getInstance().isRestarting()) {
            return;
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (App.getInstance().isRestarting()) {
            return;
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (App.getInstance().isRestarting()) {
            return;
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (App.getInstance().isRestarting()) {
            return;
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Set only by the duplicate-instance branch of onCreate.
        if (mIsNoProcessForCreateAndDestroy) {
            super.onDestroy();
            mIsNoProcessForCreateAndDestroy = false;

            Logger.d("out: do nothing");
            return;
        }

        super.onDestroy();
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // The action bar's up arrow behaves like the back key.
            super.onBackPressed();
            break;
        default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * セグメント周り処理をまとめたクラス
     */
    private class LTSettingSegmentChangeAdapter extends ArrayAdapter<int[]> {
        /**
         * The same array passed to the superclass, kept so getView can read both resource ids of a
         * row.
         */
        private int[][] list_;

        public LTSettingSegmentChangeAdapter(Context context, int textViewResourceId, int[][] objects) {
            super(context, textViewResourceId, objects);
            list_ = objects;
        }

        /**
         * Reuses convertView and its cached ViewHolder when the list supplies one; only a new view
         * is inflated and has its child views looked up.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_setting_segment_change, parent, false);
                holder = setViewToHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Exactly one row is checked: the row for updateSegmentValue_, so a tap is reflected
            // once notifyDataSetChanged redraws the list.
            if (segmentValueToIndex(updateSegmentValue_) == position) {
                holder.radioButton_.setChecked(true);
            } else {
                holder.radioButton_.setChecked(false);
            }

            holder.title_.setText(list_[position][0]);
            holder.subtitle_.setText(list_[position][1]);

            return convertView;
        }

        /**
         * Looks up the radio button, title and summary once per inflated view; getView stores the
         * result in the view's tag.
         */
        private ViewHolder setViewToHolder(View v) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.radioButton_ = (RadioButton) v.findViewById(R.id.selection_button);
            viewHolder.title_ = (TextView) v.findViewById(R.id.title_text);
            viewHolder.subtitle_ = (TextView) v.findViewById(R.id.summary_text);

            return viewHolder;
        }
    }

    /**
     * Returns updateSegmentValue_ unchanged for every input, so onItemClick's switch receives 0 or
     * 2 from a tap.
     */
    private int changeSegment() {
        switch (updateSegmentValue_) {
        case 0:
            break;
        case 2:
            break;
        default:
            break;
        }
        return updateSegmentValue_;
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A second tap after the first is dropped because finish has already been requested.
        if (!canClick_) {
            return;
        }
        // During recording the setting cannot change: the screen closes with result code 4 and
        // nothing is saved.
        if (State.isRecording()) {
            Toaster.showShort(getApplicationContext(), R.string.toast_error_keep_recording_cannot_use);
            setResult(4);
            finish();
            return;
        }

        // Row 0 gives 0 and row 1 gives 2.
        int preViousUpdateSegmentValue = indexToSegmentValue(position);
        int changeSegmentValue = 0;

        canClick_ = false;

        updateSegmentValue_ = preViousUpdateSegmentValue;

        // Value 2 is the one-seg choice; the flag is set for it and cleared for any other value.
        if (updateSegmentValue_ == 2) {
            LTSharedPreferences.getInstance().setChangeToOnesegOnlyFlag(getApplicationContext(), true);
        } else {
            LTSharedPreferences.getInstance().setChangeToOnesegOnlyFlag(getApplicationContext(), false);
        }

        adapter_.notifyDataSetChanged();

        // Saving comes after the list refresh and before the result is built, so the caller sees
        // the stored value when it reads the result.
        State.setSegmentTypeSetting(this, updateSegmentValue_);

        changeSegmentValue = changeSegment();
        Intent intent = new Intent();
        int settingChange;
        // From a tap the value is 0 or 2: 0 falls to the default and gives 1, 2 gives 4. For
        // example, tapping row 1 stores 2 and returns "setting_change" = 4 with RESULT_OK.
        switch (changeSegmentValue) {
        case 1:
            settingChange = 2;
            break;
        case 2:
            settingChange = 4;
            break;
        case 3:
            settingChange = 8;
            break;
        default:
            settingChange = 1;
            break;
        }
        intent.putExtra("setting_change", settingChange);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Cache of one row's child views, kept in the row's tag.
     */
    private static class ViewHolder {
        RadioButton radioButton_;
        TextView title_;
        TextView subtitle_;
    }

    /**
     * A recording start or a reservation-recording prestart notification closes the screen, so the
     * setting cannot be changed once recording begins; other messages are ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            Logger.w("msg == null");
            return;
        }

        switch (msg.what) {
        case AirTunerServiceMessageList.Record.NOTIFY_RECORD_START:
        case AirTunerServiceMessageList.Record.NOTIFY_PRESTART_RESERVATION_RECORD:
            finish();
            break;
        }
    }

    /**
     * Row index to segment type: 0→0, 1→2, and any other index falls back to 0.
     */
    private int indexToSegmentValue(int index) {
        if (index == 0) {
            return 0;
        } else if (index == 1) {
            return 2;
        }

        return 0;
    }

    /**
     * Inverse of indexToSegmentValue: 2→1, and every other value, including 0, maps to row 0.
     */
    private int segmentValueToIndex(int segmentValue) {
        if (2 == segmentValue) {
            return 1;
        }

        return 0;
    }
}
