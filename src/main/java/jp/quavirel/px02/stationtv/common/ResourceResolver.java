/*
 * Swaps a requested resource id for a variant chosen from AppGeneralSetting: one-seg strings
 * become generic ones when the target type is 1, and the reservation type array becomes the
 * segment-changeable one when full-seg recording is possible. Unlisted ids pass through unchanged;
 * pParams is read only by the stop and cancel toasts.
 */
package jp.quavirel.px02.stationtv.common;

import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;

public final class ResourceResolver {
	public static final int getId(int pId, Object... pParams) {
		int id = pId;
		switch (pId) {
			case R.array.reservation_execute_type_oneseg_only:
				id = (AppGeneralSetting.getInstance().getIsFullSegRecordable() == true) ? R.array.reservation_execute_type_segment_changeable : id;
				break;
			case R.string.nb_title_tuner_oneseg:
				id = (AppGeneralSetting.getInstance().getTargetType() == 1) ? R.string.nb_title_tuner : id;
				break;
			case R.string.nb_subtitle_record_stop_oneseg:
				id = (AppGeneralSetting.getInstance().getTargetType() == 1) ? R.string.nb_subtitle_record_stop : id;
				break;
			case R.string.label_record_reserve_oneseg:
				id = (AppGeneralSetting.getInstance().getTargetType() == 1) ? R.string.label_record_reserve : id;
				break;
			case R.string.toast_info_stop_record_oneseg:
				id = (AppGeneralSetting.getInstance().getTargetType() == 1) ? R.string.toast_info_stop_record : id;
				// The first parameter is checked only when the target-type swap did not apply.
				// Example: getId(R.string.toast_info_stop_record_oneseg, SegmentType.FULLSEG) with
				// another target type returns toast_info_stop_record_fullseg; with no parameter
				// the id is unchanged.
				if((id == pId)){
					IReservationConstant.SegmentType segmentType = getParameter(0, pParams);
					// Calling equals on the constant lets a null segment type fall through to the
					// unchanged id.
					id = IReservationConstant.SegmentType.FULLSEG.equals(segmentType) ? R.string.toast_info_stop_record_fullseg : id;
				}
				break;
			case R.string.toast_info_start_record_oneseg:
				id = (AppGeneralSetting.getInstance().getTargetType() == 1) ? R.string.toast_info_start_record : id;
				break;
			case R.string.toast_info_cancel_record_oneseg:
				id = (AppGeneralSetting.getInstance().getTargetType() == 1) ? R.string.toast_info_stop_record : id;
				if((id == pId)){
					IReservationConstant.SegmentType segmentType = getParameter(0, pParams);
					id = IReservationConstant.SegmentType.FULLSEG.equals(segmentType) ? R.string.toast_info_cancel_record_fullseg : id;
				}
				break;
			default:
				break;
		}

		return id;
	}
	
	@SuppressWarnings("unchecked")
	private static final <TResult> TResult getParameter(int pIndex, Object... pParams){
		TResult val = null;
		if((pIndex < 0) || (pParams == null) || (pParams.length <= pIndex)) {return val;}
		Object param = pParams[pIndex];
		if(param == null) {return val;}
		val = (TResult)param;
		
		return val;
	}

	private ResourceResolver() {}	
}
