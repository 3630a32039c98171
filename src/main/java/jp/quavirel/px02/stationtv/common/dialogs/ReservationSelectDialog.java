/*
 * Offers a choice between a one-seg recording, a full-seg recording and a watch reservation, and
 * reports it through the three-argument callback given to showDialog. showDialog stores the
 * recording-only flag and the callback before showing. createDialog reads that flag and the
 * full-seg setting to decide which rows exist. A pick calls the callback with true plus a
 * reservation type and a segment type, while the cancel button or a cancel calls it with false and
 * two nulls; only a pick clears the callback.
 */
package jp.quavirel.px02.stationtv.common.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import jp.quavirel.px02.stationtv.commonLib.IDelegate.IAction3;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.ReservationType;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.SegmentType;

/**
 * 予約選択用のダイアログです
 */
public class ReservationSelectDialog extends BasePauseFinishDialogFragment
	implements OnItemClickListener, DialogInterface.OnClickListener {

	/* 録画のみか? */
	private boolean mRecordingOnly = false;
	/* アクション */
	private IAction3<Boolean, ReservationType, SegmentType> mAction = null;

	/**
	 * コンストラクタです
	 */
	public ReservationSelectDialog() {
	}

	/**
	 * ダイアログを表示します
	 *
	 * @param manager マネージャー
	 * @param tag タグ
	 * @param recorindOnly 録画の設定のみか？
	 * @param action アクション
	 */
	public void showDialog(FragmentManager manager, String tag,
			boolean recorindOnly,
			IAction3<Boolean, ReservationType, SegmentType> action) {

		// Must be stored before show, because createDialog reads mRecordingOnly when the dialog is
		// built.
		mRecordingOnly = recorindOnly;
		mAction = action;

		this.show(manager, tag);
	}

	/* (非 Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		IAction3<Boolean, ReservationType, SegmentType> action = mAction;
		if (action != null) {

			// Positions must match the rows built in createDialog: row 0 is always one-seg
			// recording, and row 1 is full-seg recording only when the setting allows it,
			// otherwise it is the watch row.
			switch (position) {
			case 0:
				action.invoke(true, ReservationType.RECORDING, SegmentType.ONESEG);
				break;
			case 1:
				// Re-reads the setting, so it must agree with what createDialog saw; e.g. with
				// full-seg disabled and recording-only off, the rows are one-seg recording and
				// watch, so position 1 becomes a watch reservation.
				if (AppGeneralSetting.getInstance().getIsFullSegRecordable()) {
					mAction.invoke(true, ReservationType.RECORDING, SegmentType.FULLSEG);
				} else {
					mAction.invoke(true, ReservationType.WATCH, SegmentType.ONESEG_OR_FULLSEG);
				}
				break;
			// Position 2 exists only when full-seg is recordable and mRecordingOnly is false,
			// which gives three rows.
			case 2:
				action.invoke(true, ReservationType.WATCH, SegmentType.ONESEG_OR_FULLSEG);
				break;
			}

			// Cleared so that a later onCancel or onClick has nothing to report for this showing.
			mAction = null;
		}
		this.dismiss();

	}

	/* (非 Javadoc)
	 * @see jp.quavirel.px02.stationtv.common.dialogs.BasePauseFinishDialogFragment#createDialog(android.os.Bundle)
	 */
	@Override
	protected Dialog createDialog(Bundle savedInstanceState) {
		final ArrayList<String> list = new ArrayList<String>();
		final String timerWatchLabel = CustomUtility.getReservationTypeText(getActivity(), ReservationType.RECORDING,
				SegmentType.ONESEG);
		list.add(timerWatchLabel);
		// The full-seg row is added only when the app setting permits full-seg recording, and it
		// pushes the watch row to index 2.
		if (AppGeneralSetting.getInstance().getIsFullSegRecordable()) {
			final String timerFullsegLabel = CustomUtility.getReservationTypeText(getActivity(), ReservationType.RECORDING,
					SegmentType.FULLSEG);
			final String timerFullsegReserve = getResources().getString(R.string.label_record_reserve_fullseg);
			list.add(timerFullsegReserve);
		}
		// In recording-only mode the watch row is left out, leaving one or two rows.
		if (mRecordingOnly == false) {
			final String watchLabel = CustomUtility.getReservationTypeText(getActivity(), ReservationType.WATCH,
					SegmentType.ONESEG_OR_FULLSEG);
			final String watchReserve = getResources().getString(R.string.label_preview_reserve);
			list.add(watchReserve);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, list);

		ListView listView = new ListView(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
			.setTitle(R.string.dlg_title_event_tracking_reserve_type)
			.setView(listView)
			.setNegativeButton(R.string.label_general_cancel, this).create();

		// Touching outside does not close the dialog, so it closes only through a row, the cancel
		// button or a cancel such as a back press that reaches onCancel.
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

	/* (non-Javadoc)
	 * @see android.app.DialogFragment#dismiss()
	 */
	@Override
	public void dismiss() {
		super.dismiss();
	}

	/* (非 Javadoc)
	 * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// A cancel reports false with null types before the fragment's own cancel handling runs.
		IAction3<Boolean, ReservationType, SegmentType> action = mAction;
		if (action != null) {
			action.invoke(false, null, null);
		}
		super.onCancel(dialog);
	}

	/* (非 Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the cancel button uses this listener; it reports false with null types and then
		// dismisses.
		if (which == DialogInterface.BUTTON_NEGATIVE) {
			IAction3<Boolean, ReservationType, SegmentType> action = mAction;
			if (action != null) {
				action.invoke(false, null, null);
			}
			this.dismiss();
		}
	}
}
