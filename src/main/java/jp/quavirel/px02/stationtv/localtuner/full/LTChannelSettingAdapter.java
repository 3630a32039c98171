/*
 * Shows LTChannelSettingData titles in a list and decides which rows are enabled. Each row's
 * enabled state starts from the item's own flag. Two titles, matched against entries of a string
 * resource array, instead take their state from LTStationChannelManager or from the global State.
 * getView applies that same result to each row view.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

public class LTChannelSettingAdapter extends LTSplitListAdapter<LTChannelSettingData>
{
    private Context context_ = null;

    public LTChannelSettingAdapter(Context context, int layoutId, List<LTChannelSettingData> list)
    {
        super(context, layoutId, list);

        context_ = context;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The context and layout come from the LTSplitListAdapter base, not from the field here.
        LayoutInflater inflater = (LayoutInflater) getAdapterContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder;

        if (convertView == null)
        {
            convertView = inflater.inflate(getLayoutId(), parent, false);
            viewHolder = setViewToHolder(convertView);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        List<LTChannelSettingData> list = getList();
        LTChannelSettingData param = list.get(position);

        if (param != null)
        {
            viewHolder.title_.setText(param.getTitle());
            // The row view's enabled state is kept in step with isEnabled, so rows that cannot be
            // chosen also look disabled.
            convertView.setEnabled(isEnabled(position));
        }

        return convertView;
    }

    @Override
    public final boolean isEnabled(int position)
    {
        LTChannelSettingData data = getItem(position);

        if (null == data) { return false; }

        // The item's flag is the default, and the title checks below can override it either way.
        boolean flag = data.isEnabled();

        // Without a context the array cannot be read, so only the item's flag counts.
        if (null != context_)
        {
            String[] setting_dialog_array = context_.getResources().getStringArray(R.array.array_channel_setting_dialog);

            // The title equal to entry 5 of the array is enabled only while
            // LTStationChannelManager reports that the current station data is not appropriate.
            if (setting_dialog_array[5].equals(data.getTitle()))
            {
                flag = !LTStationChannelManager.getInstance().isAppropriateCurrentStationData();
            }
            else if (setting_dialog_array[0].equals(data.getTitle()))
            {
                // The title equal to entry 0 is disabled while the state is SELECTING.
                flag = (State.getState() != State.SELECTING);
            }
        }

        return flag;
    }

    private ViewHolder setViewToHolder(View view)
    {
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.title_ = (TextView) view.findViewById(android.R.id.text1);

        return viewHolder;
    }

    private static class ViewHolder
    {
        TextView title_;
    }
}
