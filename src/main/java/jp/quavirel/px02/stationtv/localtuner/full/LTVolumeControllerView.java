/*
 * Volume controller view that adds no behaviour to VolumeControllerView; its three constructors
 * forward their arguments to the matching superclass constructors, for creation from code or from
 * layout XML.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.content.Context;
import android.util.AttributeSet;

import jp.quavirel.px02.stationtv.common.VolumeControllerView;

public class LTVolumeControllerView extends VolumeControllerView
{
	/* コンストラクタ */
	public LTVolumeControllerView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
	public LTVolumeControllerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public LTVolumeControllerView(Context context)
	{
		super(context);
	}
}
