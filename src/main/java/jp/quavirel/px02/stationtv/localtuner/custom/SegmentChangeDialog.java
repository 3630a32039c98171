/*
 * Shows a single-choice list of segment modes (auto, one-seg, full-seg at positions 0, 1 and 2)
 * with the current one checked. A differing pick is reported through a callback. While a recording
 * is starting, running or stopping, a tap only shows a toast and closes the dialog.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.dialogs.BasePauseFinishDialogFragment;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

/**
 * セグメント変更ダイアログ
 *
 */

public class SegmentChangeDialog
extends BasePauseFinishDialogFragment
implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {

	private int mPosition = -1;
	IDelegate.IAction1<Integer> mResult = null;

	/**
	 * Must be called before the dialog is shown. mPosition picks the checked row, and mResult is
	 * invoked without a null check.
	 */
	public void set(IDelegate.IAction1<Integer> f, Integer position) {
		mResult = f;
		mPosition = position;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if ((State.getState() == State.RECORDING) ||
				(State.getState() == State.STARTING_RECORD) ||
				(State.getState() == State.STOPPING_RECORD) )
		{
			Toaster.showShort(getActivity(), getString(R.string.toast_error_keep_recording_cannot_use));
			this.dismiss();	   return;
		}

		// Tapping the already selected row just closes the dialog without calling back.
		if (mPosition != position) {
			mResult.invoke(position);
		}
		this.dismiss();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dismiss();
	}

	@Override
	protected Dialog createDialog(Bundle savedInstanceState) {
		Resources res = this.getResources();
		String[] established = new String[] {
			res.getString(R.string.label_segment_change_auto),
			res.getString(R.string.label_segment_change_oneseg),
			res.getString(R.string.label_segment_change_fullseg),
		};

		ListView view = new ListView(this.getActivity());
		view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		view.setAdapter(new ArrayAdapter<String>(this.getActivity(),
				android.R.layout.simple_list_item_single_choice,
				established));
		view.setOnItemClickListener(this);
		// Checking and scrolling to mPosition marks the current mode as the list's default choice.
		view.setItemChecked(mPosition, true);
		view.setSelection(mPosition);

		return new AlertDialog.Builder(this.getActivity())
			.setTitle(R.string.label_segment_change)
			.setView(view)
			.setNegativeButton(R.string.label_general_cancel, this)
			.create();
	}
}
