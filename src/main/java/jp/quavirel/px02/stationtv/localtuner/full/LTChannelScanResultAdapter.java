/*
 * Backs a list of LTRemoconChannelData rows for a channel scan result. Each row shows the station
 * name, the formatted channel number, a one-based index and a radio button state, and an optional
 * callback can adjust the row after it is bound. setEmptySelect switches whether rows without a
 * channel number can be chosen, and both isEnabled and getSelectableCount follow that switch.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import jp.quavirel.px02.stationtv.common.ChannelUtility;
import jp.quavirel.px02.stationtv.common.PxTextView;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

public class LTChannelScanResultAdapter extends ArrayAdapter<LTRemoconChannelData>
{
    private Context                                     context_;
    private List<LTRemoconChannelData>                  list_;
    private int                                         layoutId_;
    /**
     * Called with the bound row view and its position at the end of getView for every non-null
     * item.
     */
    private IDelegate.IAction2<View, Integer>           mUpdateListener = null;
    /**
     * True by default, so all rows start enabled, including those without a channel number.
     */
    private boolean                                     empty_select_   = true;

    public LTChannelScanResultAdapter(Context context, int layoutId, List<LTRemoconChannelData> list)
    {
        super(context, layoutId, list);

        context_ = context;
        list_ = list;
        layoutId_ = layoutId;
    }

    public LTChannelScanResultAdapter(Context context, int layoutId, List<LTRemoconChannelData> list, IDelegate.IAction2<View, Integer> updateListener)
    {
        this(context, layoutId, list);

        mUpdateListener = updateListener;
    }

    /**
     * 有効な項目数を取得する
     */
    public int getSelectableCount()
    {
        // Counts the rows that pass isEnabled; while empty selection is allowed, this equals
        // getCount().
        int count = 0;
        for (int i = 0; i < getCount(); i++)
        {
            if (isEnabled(i))
            {
                count++;
            }
        }
        return count;
    }

    /**
     * Adapter の個別Layoutを取得
     */
    @Override
    public View getView(int position, View currentView, ViewGroup parent)
    {
        LayoutInflater layoutInflater = (LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder viewHolder;

        // A recycled view keeps its ViewHolder in the tag, so findViewById runs only when a row is
        // first inflated.
        if (currentView == null)
        {
            currentView = layoutInflater.inflate(layoutId_, parent, false);
            viewHolder = setViewToHolder(currentView);
            currentView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) currentView.getTag();
        }

        LTRemoconChannelData param = list_.get(position);

        if (param != null)
        {
            viewHolder.stationName_.setText(param.getStationName());
            // A missing number is shown as empty text instead of being passed to the formatter.
            if (param.getChannelNumber() == null)
            {
                viewHolder.channelNumber.setText("");
            }
            else
            {
                viewHolder.channelNumber.setText(ChannelUtility.getChannelNumberFormat(param.getChannelNumber()));
            }

            // The index and radio views may be absent from the given layout, so each is set only
            // when found.
            if (viewHolder.remoconIndex_ != null)
            {
                // Shows the one-based position: position 0 displays "1".
                viewHolder.remoconIndex_.setText("" + (position + 1));
            }
            if (viewHolder.selection_ != null)
            {
                viewHolder.selection_.setChecked(param.isSelected());
            }

            if (mUpdateListener != null)
            {
                mUpdateListener.invoke(currentView, position);
            }
        }
        return currentView;
    }

    private ViewHolder setViewToHolder(View view)
    {
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.remoconIndex_ = (TextView) view.findViewById(R.id.remocon_index_text);
        viewHolder.channelNumber = (TextView) view.findViewById(R.id.channel_number_text);
        viewHolder.stationName_ = (PxTextView) view.findViewById(R.id.station_name_text);
        viewHolder.selection_ = (RadioButton) view.findViewById(R.id.selection_button);

        return viewHolder;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // While empty selection is allowed, every position is enabled without looking at the item.
        if (empty_select_) { return true; }

        try
        {
            LTRemoconChannelData data = list_.get(position);
            // With empty selection off, only items that lack a channel number are disabled.
            if (null == data.getChannelNumber())
            {
                return false;
            }
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            LoggerRTM.e("LTChannelScanResultAdapter isEnabled OutOfBounds");
        }
        return true;
    }

    public void setEmptySelect(boolean flag)
    {
        empty_select_ = flag;
        // Redraws the rows so their enabled state follows the new flag.
        notifyDataSetChanged();
    }

    private static class ViewHolder
    {
        TextView    remoconIndex_;
        TextView    channelNumber;
        PxTextView  stationName_;
        RadioButton selection_;
    }
}
