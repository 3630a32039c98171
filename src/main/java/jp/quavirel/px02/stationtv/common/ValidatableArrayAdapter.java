/*
 * Shows list rows that are each enabled or disabled according to a parallel Boolean list, graying
 * the text of disabled rows and restoring the original color on enabled ones.
 */
package jp.quavirel.px02.stationtv.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ValidatableArrayAdapter<T> extends ArrayAdapter<T> {
	
	// リスト内のView個別に有効無効を管理するリスト
	// 設定されていない場合は全てのアイテムを有効としたリストとして扱う
	private List<Boolean> mIsEnabledList = null;

	// Text colors of the row view before any change, restored for enabled items
	private ColorStateList mDefaultTextColors = null;

	public ValidatableArrayAdapter(Context context, int textViewResourceId,
			List<T> objects, List<Boolean> isEnabledList) {
		super(context, textViewResourceId, objects);
		mIsEnabledList = isEnabledList;
	}

	public ValidatableArrayAdapter(Context context, int resource,
			T[] objects, List<Boolean> isEnabledList) {
		super(context, resource, objects);
		mIsEnabledList = isEnabledList;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Without a flag list the base class decides; otherwise every flag must be true.
		if (mIsEnabledList == null || mIsEnabledList.size() == 0) {
			return super.areAllItemsEnabled();
		}
		
		int count = 0;
		for (boolean enabled : mIsEnabledList) {
			if (enabled) {
				count++;
			}
		}

		if (count == mIsEnabledList.size()) {
			return true;
		}
		
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Positions past the end of the flag list fall back to the base class. Example: flags
		// [true, false] with three items leave item 2 to super.
		if (mIsEnabledList != null && mIsEnabledList.size() > position) {
			return mIsEnabledList.get(position).booleanValue();
		}
		
		return super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view =  super.getView(position, convertView, parent);
		if (view == null) {
			return view;
		}
		
		TextView tView = (TextView) (view.findViewById(android.R.id.text1));
		// The first text1 view seen supplies the default colors for all later rows.
		if (tView != null && mDefaultTextColors == null){
			mDefaultTextColors = tView.getTextColors();
		}
		if (!isEnabled(position)){
			//無効な場合は、グレーにする
			if (tView != null){
				tView.setTextColor(Color.GRAY);
			}
		} else if (tView != null){
			// Restoring the default is needed because a recycled convertView may still be gray
			// from a disabled row.
			tView.setTextColor(mDefaultTextColors);
		}
		return view;
	}
}
