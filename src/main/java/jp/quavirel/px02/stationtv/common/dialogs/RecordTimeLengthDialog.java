/*
 * Shows a list dialog of recording lengths and reports the picked length once, through a callback
 * registered with set. Building the dialog raises a showing flag that onDismiss lowers, so
 * isRecordTimeDialogOn tells whether a built dialog is still open. Picking a row turns its
 * position into a number, passes it to the callback, clears the callback and dismisses. The cancel
 * button only dismisses, so the callback is not invoked on cancel.
 */
package jp.quavirel.px02.stationtv.common.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import jp.quavirel.px02.stationtv.commonLib.IDelegate.IAction1;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

/**
 * 録画時間の長さを選択するダイアログクラス
 *
 */
public final class RecordTimeLengthDialog
	extends BasePauseFinishDialogFragment
	implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * ダイアログ表示中Flag
	 */
	private boolean isRecordTimeDialogOn = false;

	/**
	 * 録画時間長さ選択コールバック
	 */
	IAction1<Integer> mResultCb = null;

	/**
	 * コンストラクタ
	 */
	public RecordTimeLengthDialog() {
		super();
	}

	/**
	 * コールバック設定
	 * @param resultCb 終了処理
	 */
	public void set(IAction1<Integer> resultCb) {
		// Replaces any earlier callback; it is cleared after the first pick, so set it again
		// before each showing.
		mResultCb = resultCb;
	}

	/* (非 Javadoc)
	 * @see jp.quavirel.px02.stationtv.common.dialogs.BasePauseFinishDialogFragment#createDialog(android.os.Bundle)
	 */
	@Override
	public Dialog createDialog(Bundle savedInstanceState) {
		final ListView listView = new ListView(getActivity());
		listView.setOnItemClickListener(this);
		// Each string in this resource array becomes one row, and the row position alone decides
		// the value computed in onItemClick.
		String inVideoSamplingRate[] = getResources().getStringArray(R.array.array_record_time_length);
		final ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, inVideoSamplingRate);
		listView.setAdapter(mAdapter);

		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
			.setTitle(R.string.label_selection_record_time)
			.setView(listView)
			.setNegativeButton(R.string.label_general_cancel, this)
			.create();

		Logger.v("RecordTimeLengthDialog dialog:" + dialog);
		// Raised when the dialog object is built rather than when it is shown; onDismiss lowers it
		// again.
		isRecordTimeDialogOn = true;
		return dialog;
	}

	/* (非 Javadoc)
	 * @see android.app.Fragment#onDismiss(android.content.DialogInterface)
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		Logger.v("onDismiss");
		isRecordTimeDialogOn = false;

		super.onDismiss(dialog);
	}

	/* (非 Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Logger.v("onClick");
		// Only the cancel button uses this listener, and it dismisses without invoking the
		// callback.
		if (which == DialogInterface.BUTTON_NEGATIVE) {
			Logger.v("BUTTON_NEGATIVE");
			dismiss();
		}
	}

	/**
	 * ダイアログ表示中かを返す
	 *
	 * @return ダイアログ表示中の場合はtrue
	 */
	public boolean isRecordTimeDialogOn() {
		return isRecordTimeDialogOn;
	}

	/* (非 Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		int result = 0;

		// Row 0 takes the stored reservation duration from the app settings instead of a fixed
		// step.
		if (position == 0) {
			final AppGeneralSetting setting = AppGeneralSetting.getInstance();
			result = setting.getReservationDurationTime();
		} else {
			// Other rows are multiples of 30, e.g. position 2 gives 60 and position 4 gives 120.
			result = position * 30;
		}

		// Cleared after invoking, so a second tap before the dismissal completes delivers nothing
		// more.
		IAction1<Integer> cb = mResultCb;
		if (cb != null) {
			cb.invoke(result);
			mResultCb = null;
		}

		dismiss();
	}
}
