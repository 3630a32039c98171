/*
 * Turns a list of LTSdProgramData into list rows showing title, start time, duration, an HD
 * quality icon and a playing marker. A row is disabled while State reports recording activity, or
 * after setEnabled(false), and disabled rows are drawn in a disable color. Row views are recycled
 * through a ViewHolder kept in each row's tag.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.quavirel.px02.stationtv.common.PxTextView;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.localtuner.full.LTSdProgramData;
import jp.quavirel.px02.stationtv.localtuner.full.LTSplitListAdapter;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

/**
 * SD画質番組一覧用
 *
 */
public class LTSplitSdProgramListAdapter extends LTSplitListAdapter<LTSdProgramData> {

    /**
     * Caller-controlled switch; isEnabled applies it only when no recording state overrides it.
     */
    private boolean mIsEnabled = true; // disableにする場合はfalseになる。

    /**
     * Caches a row's child views so that recycled rows skip repeated findViewById lookups.
     */
    static private class ViewHolder {
        PxTextView title_;
        TextView timeShedule_;
        TextView timeLength_;
        ImageView icon_;
        ImageView playingIcon_;
    }

    public LTSplitSdProgramListAdapter(Context context, int resource, List<LTSdProgramData> objects) {
        super(context, resource, objects);
    }

    public void setEnabled(boolean enabled) {
        mIsEnabled = enabled;
    }

    @Override
    public boolean isEnabled(int position) {
        // RECORDING, STARTING_RECORD and STOPPING_RECORD disable every row, regardless of position
        // or mIsEnabled.
        switch (State.getState()) {
            case State.RECORDING:
            case State.STARTING_RECORD:
            case State.STOPPING_RECORD:
            return false;
        }

        return mIsEnabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // holder pattern
        ViewHolder holder = null;
        LayoutInflater layoutInflater = (LayoutInflater) getAdapterContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null convertView means a new row: it is inflated from the layout id, its views are
        // cached in a holder, and the holder is stored as the tag that the else branch reads back.
        if (convertView == null){
            convertView = layoutInflater.inflate(getLayoutId(), parent, false);
            holder = setViewToHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // data setting
        LTSdProgramData data = getList().get(position);

        // title text
        holder.title_.setText(data.getTitle());

        // time text
        holder.timeShedule_.setText(data.getDisplayStartTime());
        holder.timeLength_.setText(data.getDisplayDurationMsec());

        // Colors are set in both branches, because otherwise a recycled row would keep the colors
        // of the row it last showed.
        if (isEnabled(position)) {
            int timeColor = getContext().getResources().getColor(R.color.subtitle);
            // enable color
            holder.title_.setTextColor(Color.WHITE);
            holder.timeShedule_.setTextColor(timeColor);
            holder.timeLength_.setTextColor(timeColor);
        }
        else {
            int disableColor = getContext().getResources().getColor(R.color.splitbar_disable_text_color);
            // disable color
            holder.title_.setTextColor(disableColor);
            holder.timeShedule_.setTextColor(disableColor);
            holder.timeLength_.setTextColor(disableColor);
        }

        // quality icon
        if (data.getSegmentType() == 1) {
            holder.icon_.setImageResource(R.drawable.ic_recfilequality_hd_small);
            holder.icon_.setVisibility(View.VISIBLE);
        }
        else {
            holder.icon_.setVisibility(View.INVISIBLE);
        }

        // playing
        int programNo = data.getProgramNo();
        // A program number of -1 skips the State lookup, so such a row never shows the playing
        // icon.
        if ((programNo != -1) &&
                State.isPlayingSdProgram(programNo, data.getStorageType(), data.getSegmentType())) {
            holder.playingIcon_.setVisibility(View.VISIBLE);
        }
        else {
            holder.playingIcon_.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private ViewHolder setViewToHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.title_ = (PxTextView) view.findViewById(R.id.title_text);
        holder.timeShedule_ = (TextView) view.findViewById(R.id.time_schedule_text);
        holder.timeLength_ = (TextView) view.findViewById(R.id.time_length_text);
        holder.icon_ = (ImageView)view.findViewById(R.id.image_view_quality);
        holder.playingIcon_ = (ImageView)view.findViewById(R.id.image_view_playing);
        return holder;
    }

}
