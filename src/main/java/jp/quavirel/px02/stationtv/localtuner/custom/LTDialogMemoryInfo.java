/*
 * Fills the internal-storage and SD-card memory panels from an SdCardInfo, reading the target type
 * and record store type from AppGeneralSetting on each call. Based on those two values, each
 * method hides the panel's whole parent, or hides only its caption and divider, or fills the
 * total, free, remaining-time and remaining-count rows. The two methods mirror each other: a
 * record store type that hides one panel's parent hides the other panel's caption.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import android.view.View;
import android.widget.TextView;

import jp.co.quavirel.px02.AirTunerService.Message.SdCardInfo;
import jp.quavirel.px02.stationtv.common.DialogMemoryInfoBase;
import jp.quavirel.px02.stationtv.commonLib.android.views.ViewHelper;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

public final class LTDialogMemoryInfo extends DialogMemoryInfoBase {

	@Override
	public final void setMemoryInfoForInternal(View view, SdCardInfo info){
		// A null view fails at once with this message, before any setting is read.
		if(view == null){
			throw new NullPointerException("View is null.");
		}
		// 録画
		int targetType = AppGeneralSetting.getInstance().getTargetType() ;
		int recordType = AppGeneralSetting.getInstance().getRecordStoreType() ;
		
		// Record store type 3 hides the whole internal panel and leaves its rows unset.
		if(recordType == 3){
			View parent = (View)view.getParent();
			if(parent != null){
				parent.setVisibility(View.GONE);
			}
			return ;
		}
		// 本体しかない場合には本体の見出しを消す
		else if (recordType == 1 ||
				targetType == 1 &&
				(recordType == 2))
		{
			// && binds tighter than ||, so this branch runs for record store type 1, or for target
			// type 1 with record store type 2; target 0 with type 2 keeps the caption.
			View parent = (View)view.getParent();
			
			if(parent != null){
				
				TextView		text_container = (TextView)ViewHelper.findViewById(
						parent, R.id.text_internal_caption);
				
				if(text_container != null){
					text_container.setVisibility(View.GONE) ;
				}
					
				
				View		div_container = ViewHelper.findViewById(
						parent, R.id.text_internal_div);
				
				if(div_container != null){
					div_container.setVisibility(View.GONE) ;
				}
				
			}
		}
		// The value rows are cast and used without null checks, so the layout passed in must
		// contain each of these text views.
		TextView	textView;
		// 本体総容量
		textView = (TextView)ViewHelper.findViewById(view, R.id.text_view_total_memory_space);
		textView.setText(getTotalMemoryText(info));
		// 空き領域
		textView = (TextView)ViewHelper.findViewById(view, R.id.text_view_blank_memory_space);
		textView.setText(getBlankMemorySizeText(info));
		// ワンセグ残り時間
		textView = (TextView)ViewHelper.findViewById(view, R.id.text_view_rest_record_time);
		textView.setText(getRestRecordTime(view.getResources(), info, true));

		// When target type is 1 or info reports no full-seg, the full-seg rows are neither filled
		// nor hidden and stay as laid out.
		boolean		isExistsFullseg = false;
		
		if(targetType != 1 &&
				info.IsExistsFullseg()){
			isExistsFullseg = true;
		}
		
		
		if(isExistsFullseg){
			textView = (TextView)ViewHelper.findViewById(view,
					R.id.text_view_rest_record_time_fullseg);
			// Full-seg time comes from a different base-class helper than one-seg time; the
			// boolean is true for one-seg rows and false for full-seg rows.
			textView.setText(getRestRecordTimeFromAvailableKBSize(view.getResources(), info, false));
		}
		// ワンセグ残り片数
		textView = (TextView)ViewHelper.findViewById(view, R.id.text_view_rest_record_count);
		textView.setText(getRestRecordCount(view.getResources(), info, true));
		// フルセグ残り片数
		if(isExistsFullseg){
			textView = (TextView)ViewHelper.findViewById(view, R.id.text_view_rest_record_count_fullseg);
			textView.setText(getRestRecordCount(view.getResources(), info, false));
		}
	}
	
	@Override
	public final void setMemoryInfoForExternal(View view, SdCardInfo info){
		if(view == null){
			throw new NullPointerException("View is null.");
		}
		int targetType = AppGeneralSetting.getInstance().getTargetType() ;
		int recordType = AppGeneralSetting.getInstance().getRecordStoreType() ;
		
		// The same condition that hides only the internal caption hides the whole SD panel here,
		// for example with record store type 1.
		if (recordType == 1 ||
				targetType == 1 &&
				recordType == 2)
		{
			View parent = (View)view.getParent();
			if(parent != null){
				parent.setVisibility(View.GONE);
			}
			return ;
		}
		else if(recordType == 3){
			// Type 3 keeps the SD panel but hides its caption and divider, the reverse of what the
			// internal panel does.
			View parent = (View)view.getParent();
			if(parent != null){
				TextView		textView = (TextView)ViewHelper.findViewById(
						parent, R.id.text_sd_caption);
				if(textView != null){
					textView.setVisibility(View.GONE);
				}
				View		divView = ViewHelper.findViewById(
						parent, R.id.text_sd_div);
				if(divView != null){
					divView.setVisibility(View.GONE);
				}
			}
		}
		// 単体でのワンセグーフルセグ録画
		boolean is_oneseg = (recordType == 2);
		// is_oneseg is true only for record store type 2 with a target type other than 1, since
		// type 2 with target 1 was hidden above; in that case the one-seg time and count rows are
		// hidden, not filled.
		TextView	textView;
		// SD総容量
		textView = (TextView)ViewHelper.findViewById(view, R.id.text_view_total_memory_space);
		textView.setText(getTotalMemoryText(info));
		// 空き領域
		textView = (TextView)ViewHelper.findViewById(view, R.id.text_view_blank_memory_space);
		textView.setText(getBlankMemorySizeText(info));
		// ワンセグ残り時間
		if (is_oneseg) {
			View root = ViewHelper.findViewById(view, R.id.layout_remain_recording_time_oneseg);
			if (root != null) {
				root.setVisibility(View.GONE);
			}
		}
		else {
			textView = (TextView)ViewHelper.findViewById(view, R.id.text_view_rest_record_time);
			textView.setText(getRestRecordTime(view.getResources(), info, true));
		}
		boolean		isExistsFullseg = false;
		if(targetType != 1 &&
				info.IsExistsFullseg()){
			isExistsFullseg = true;
		}
		if(isExistsFullseg){
			textView = (TextView)ViewHelper.findViewById(view, R.id.text_view_rest_record_time_fullseg);
			textView.setText(getRestRecordTimeFromAvailableKBSize(view.getResources(), info, false));
		}
		// ワンセグ残り片数
		if (is_oneseg) {
			View root = ViewHelper.findViewById(view, R.id.layout_remain_recording_count_oneseg);
			if (root != null) {
				root.setVisibility(View.GONE);
			}
		}
		else {
			textView = (TextView)ViewHelper.findViewById(view, R.id.text_view_rest_record_count);
			textView.setText(getRestRecordCount(view.getResources(), info, true));
		}
		// フルセグ残り片数
		if(isExistsFullseg){
			textView = (TextView)ViewHelper.findViewById(view, R.id.text_view_rest_record_count_fullseg);
			textView.setText(getRestRecordCount(view.getResources(), info, false));
		}
	}
}
