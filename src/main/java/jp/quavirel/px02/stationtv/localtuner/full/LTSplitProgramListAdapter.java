/*
 * Binds program entries to rows showing a title and start and end times, reusing recycled rows
 * through a ViewHolder kept in each view's tag. The first row's start column shows the
 * current-program label instead of a time, and a missing start or end time shows the unknown-time
 * label.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import jp.quavirel.px02.stationtv.common.PxTextView;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

public class LTSplitProgramListAdapter extends LTSplitListAdapter<LTProgramData>
{
	/**
	 * Caches the three row views so recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder
	{
		TextView timeEnd_;
		TextView timeStart_;
		PxTextView title_;
	}

	public LTSplitProgramListAdapter(Context context, int layoutId, List<LTProgramData> list)
	{
		super(context, layoutId, list);
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) getAdapterContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = convertView;
		ViewHolder holder;
		if (view == null)
		{
			view = inflater.inflate(getLayoutId(), parent, false);
			holder = setViewToHolder(view);
			view.setTag(holder);
			// Tablet text sizes are applied only when a row is first inflated; recycled rows
			// already carry them.
			if (AppGeneralSetting.getInstance().isLandscapeOnlyTablet())
			{
				holder.title_.setTextSize(20.0F);
				holder.timeStart_.setTextSize(15.0F);
				holder.timeEnd_.setTextSize(15.0F);
			}
		} else
		{
			holder = (ViewHolder) view.getTag();
		}

		LTProgramData data = getList().get(position);
		// A null entry returns null without binding the row.
		if (data == null)
		{
			Logger.w("data is null.");
			return null;
		}

		holder.title_.setText(data.getTitle());

		if (position == 0)
		{
			holder.timeStart_.setText(R.string.label_program_current);
		} else
		{
			if (data.getTimeScheduleStart() == null)
			{
				holder.timeStart_.setText(R.string.label_program_time_unknown);
			} else
			{
				holder.timeStart_.setText(data.getTimeScheduleStart());
			}
		}

		if (data.getTimeScheduleEnd() == null)
		{
			holder.timeEnd_.setText(R.string.label_program_time_unknown);
		} else
		{
			holder.timeEnd_.setText(data.getTimeScheduleEnd());
		}

		return view;
	}

	private ViewHolder setViewToHolder(View view)
	{
		ViewHolder holder = new ViewHolder();
		holder.title_ = (PxTextView) view.findViewById(R.id.title_text);
		holder.timeStart_ = (TextView) view.findViewById(R.id.time_schedule_start_text);
		holder.timeEnd_ = (TextView) view.findViewById(R.id.time_schedule_end_text);
		return holder;
	}

}
