/*
 * Shows a list that mixes scheduled reservations and reservation results, giving each row an icon,
 * title, date, start time and station name. ArrayAdapter inflates or recycles each row and writes
 * the item's string form into the title view. getView then reads the child views through a
 * ViewHolder cached in the row tag and overwrites them with fields from the entity's concrete
 * type. The caller sets the action-mode flag through setIsActionMode. Only while that flag is on
 * does an entity's checked state turn into a highlighted background.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.ILTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationResultEntity;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;

/**
 * 録画及び予約結果一覧を扱うアダプタークラスです。
 * 
 */
public final class LTReservationAdapter extends ArrayAdapter<ILTReservationEntity> {

	/**
	 * Holds the child views found in one inflated row. It is stored as the row's tag, so
	 * findViewById runs only when a row is first inflated, not on every rebind of a recycled row.
	 */
	private static final class ViewHolder {

		ImageView mImage = null;

		TextView mTitle = null;

		TextView mDate = null;

		TextView mTime = null;

		TextView mStationName = null;

	}

	/**
	 * TextView.setTextSize(float) reads this value in scaled pixels (sp). It is applied only when
	 * a holder is first created on a landscape-only tablet.
	 */
	private static final int TABLET_SUBTITLE_TEXTSIZE = 15;
	private static final int TABLET_SUBTITLE_TEXTCOLOR = Color.rgb(200, 200, 200);

	/**
	 * While false, every row gets the transparent background whatever the entity's checked state
	 * is.
	 */
	private boolean mIsActionMode = false;


	/**
	 * 指定したそれぞれの引数を基にパラメータの初期化をします。
     * @param context Context
     * @param resource 行インフレートするための、リソースIDが内包されたIDレイアウト
     * @param objects ArrayListのインスタンス
	 */
	public LTReservationAdapter(Context context, int resource, List<ILTReservationEntity> objects) {
		// The fourth argument tells ArrayAdapter which TextView receives each item's string form.
		// getView later overwrites that same view with the title for both known entity types. The
		// null check can only come after this call, because the constructor must call super first.
		super(context, resource, R.id.text_view_title, objects);

		if ( context == null ) {
			throw new NullPointerException("Context Object is null.");
		}
	}

	/**
	 * モードの取得をします。
	 * 
	 * @return 複数選択モードの場合は true、複数選択モード以外の場合は false
	 */
	public final boolean isActionMode() {
		return this.mIsActionMode;
	}

	/**
	 * アクションモードを設定します。
	 * 
	 * @param isActionMode
	 *            複数選択モードの場合は true、複数選択モード以外の場合は false
	 */
	public final void setIsActionMode(boolean isActionMode) {
		this.mIsActionMode = isActionMode;
	}

	

	/**
	 * リストアダプタ個別のViewインスタンスを取得します。（ListView向けの実装)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     * @param position 表示位置
     * @param convertView ViewHolderに行contentの読込みをするためのパーツインスタンス
     * @param parent 親View
     * @return Viewインスタンス
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// ArrayAdapter inflates the resource or reuses convertView, then fills text_view_title
		// before the custom binding below runs.
		View row = super.getView(position, convertView, parent);

		ILTReservationEntity reserve = getItem(position);

		// A null item, or a row whose root is not a RelativeLayout, is returned exactly as
		// ArrayAdapter built it.
		if ( ( reserve != null ) && ( row instanceof RelativeLayout ) ) {
			// 録画予定レイアウトのViewHolderの取得、設定
			ViewHolder holder = null;
			Object holderObject = row.getTag();
			// A recycled row already carries its holder, and it keeps the tablet styling applied
			// when that holder was created.
			if ( holderObject instanceof ViewHolder ) {
				holder = (ViewHolder) holderObject;
			} else {
				holder = new ViewHolder();
				holder.mImage = (ImageView) row.findViewById(R.id.image_view_type);
				holder.mTitle = (TextView) row.findViewById(R.id.text_view_title);
				holder.mDate = (TextView) row.findViewById(R.id.text_view_date);
				holder.mTime = (TextView) row.findViewById(R.id.text_view_time);
				holder.mStationName = (TextView) row.findViewById(R.id.text_view_station_name);
				// Tablet colour and size are set once per new holder, not on every bind.
				if(AppGeneralSetting.getInstance().isLandscapeOnlyTablet()) { // タブレット対応
					holder.mDate.setTextColor(TABLET_SUBTITLE_TEXTCOLOR);
					holder.mTime.setTextColor(TABLET_SUBTITLE_TEXTCOLOR);
					holder.mStationName.setTextColor(TABLET_SUBTITLE_TEXTCOLOR);
					holder.mDate.setTextSize(TABLET_SUBTITLE_TEXTSIZE);
					holder.mTime.setTextSize(TABLET_SUBTITLE_TEXTSIZE);
					holder.mStationName.setTextSize(TABLET_SUBTITLE_TEXTSIZE);
				}
				row.setTag(holder);
			}
			// Outside action mode isSelected stays false, so a leftover checked flag never
			// highlights a row.
			boolean isSelected = false;
			if ( this.mIsActionMode ) {
				isSelected = reserve.isChecked();
			}

			// If the reservation kind is neither WATCH nor RECORDING, this 0 is passed to
			// setImageResource and no icon is shown.
			int imageResId = 0;
			if ( reserve instanceof LTReservationEntity ) {
				LTReservationEntity reservation = (LTReservationEntity) reserve;
				// TYPE画像の設定
				IReservationConstant.ReservationType reservationKind = reservation.getReservationKind();
				switch ( reservationKind ) {
				case WATCH:
					imageResId = R.drawable.ic_viewreserve_nml;
					break;
				case RECORDING:
					// Four recording icons exist. For example, a FULLSEG recording that tracks its
					// program gets ic_recreserve_fullseg_program_nml, while a non-tracking
					// non-FULLSEG one gets ic_recreserve_nml.
					if ( reservation.getTracking() ) {
						imageResId = ( IReservationConstant.SegmentType.FULLSEG.equals(reservation.getSegmentType()) ) ? R.drawable.ic_recreserve_fullseg_program_nml
								: R.drawable.ic_recreserve_program_nml;
					} else {
						imageResId = ( IReservationConstant.SegmentType.FULLSEG.equals(reservation.getSegmentType()) ) ? R.drawable.ic_recreserve_fullseg
								: R.drawable.ic_recreserve_nml;
					}
					break;
				default:
					break;
				}
				holder.mImage.setImageResource(imageResId);

				// 予約名の設定
				String title = reserve.getTitle();
				holder.mTitle.setText(title);

				// 予約日時の設定
				if ( reservation.getRepeatDayOfTheWeek() == 0 ) { // 繰り返しなし
					String date = reservation.getScheduledStartDateText();
					holder.mDate.setText(date);
				} else { // 繰り返しあり
					String repeat = reservation.getRepeatDayOfTheWeekText(false, true);
					holder.mDate.setText(repeat);
				}

				// 予約開始時間の設定
				String time = reservation.getScheduledStartTimeText();
				holder.mTime.setText(time);

				// 放送局名の設定
				String stationName = reservation.getStationName();
				holder.mStationName.setText(stationName);
			} else if ( reserve instanceof LTReservationResultEntity ) {
				LTReservationResultEntity result = (LTReservationResultEntity) reserve;
				// TYPE画像の設定
				IReservationConstant.FailState failState = result.getFailState();
				// SUCCEED and the two listed states, a missing tracking event and a stop by user
				// operation, all get the success icon. Every other state gets the failure icon.
				switch ( failState ) {
				case SUCCEED:
				case RECORDING_TRACKING_EVENT_NOT_EXISTS:
				case RECORDING_STOPPED_CAUSED_BY_USER_OPERATION:
					imageResId = R.drawable.ic_ressuccess;
					break;
				default:
					imageResId = R.drawable.ic_resfail;
					break;
				}
				holder.mImage.setImageResource(imageResId);

				// 予約名の設定
				String title = result.getTitle();
				holder.mTitle.setText(title);

				// 予約日時の設定
				String date = result.getScheduledStartDateText();
				holder.mDate.setText(date);

				// 予約開始時間の設定
				String time = result.getScheduledStartTimeText();
				holder.mTime.setText(time);

				// 放送局名の設定
				String stationName = result.getStationName();
				holder.mStationName.setText(stationName);
			}

			// 複数選択モード時の背景色設定
			if ( isSelected ) {
				row.setBackgroundResource(R.color.highlightblueoverlay);
			} else {
				row.setBackgroundResource(R.color.transparent);
			}
		}

		return row;
	}

}
