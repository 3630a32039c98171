/*
 * Wraps ArrayAdapter and keeps the context, row layout ID and backing list it was built with, so
 * subclasses can inflate their own rows and index that list directly; getView defers to
 * ArrayAdapter unchanged.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class LTSplitListAdapter<T> extends ArrayAdapter<T>
{
	private Context context_;
	private List<T> list_;
	private int layoutId_;

	public LTSplitListAdapter(Context context, int layoutId, List<T> list)
	{
		super(context, layoutId, list);

		context_ = context;
		list_ = list;
		layoutId_ = layoutId;
	}

	public int getLayoutId()
	{
		return layoutId_;
	}

	public List<T> getList()
	{
		return list_;
	}

	public Context getAdapterContext()
	{
		return context_;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return super.getView(position, convertView, parent);
	}
}
