/*
 * Shows a rename dialog for the checked area entry and writes the new name through
 * LTStationChannelManager. set must be called before the dialog is created, because createDialog
 * and changeTitle index list_, and the OK path uses adapter_ and actionMode_. The checked position
 * in list_ is used as the index into the manager's list, so the two lists must line up. Every exit
 * path (OK, cancel button or cancel) runs runnable_ when one is given.
 */
package jp.quavirel.px02.stationtv.common.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ActionMode;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.List;

import jp.quavirel.px02.stationtv.localtuner.full.ChannelSettingChannelEditActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationChannelManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationListData;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

public final class AreaNameDialog extends BaseDialogFragment implements DialogInterface.OnClickListener {
	
	/** 名称変更ダイアログ:入力フィールド */
	private EditText		editText_ = null;
	/** 名称変更ダイアログ:地域リスト(選択状態含む) */
	private List<LTStationListData>	list_ = null;
	/** 名称変更ダイアログ:アダプター */
	private ChannelSettingChannelEditActivity.ChannelListEditAdapter	adapter_  = null;
	/** 名称変更ダイアログ:アクションモード */
	private ActionMode				actionMode_  = null;
	/** 処理完了後呼び出し関数 */
	private Runnable				runnable_ = null;
	
	/**
	 * Stores the caller's references as given; call this before the dialog is shown.
	 */
	public void set(final List<LTStationListData> list,
					final ChannelSettingChannelEditActivity.ChannelListEditAdapter adapter,
					final ActionMode actionMode,
					Runnable runnable ) {
		list_		= list;
		adapter_	= adapter;
		actionMode_	= actionMode;
		runnable_	= runnable;
	}
	
	@Override
	public Dialog createDialog(Bundle savedInstanceState) {
		
		// 名称入力フィールドを作成します。
		editText_ = new EditText(getActivity());

		FrameLayout wrapper = new FrameLayout(getActivity());
		// Padding of 50 pixels on each side keeps the field away from the dialog edges.
		wrapper.setPadding(50, 50, 50, 50);
		wrapper.addView(editText_);

		AlertDialog dialog = new AlertDialog.Builder(getActivity())
									.setTitle(R.string.label_change_name_title)
									.setView(wrapper)
									.setNegativeButton(R.string.label_general_cancel, this)
									.setPositiveButton(R.string.label_general_ok, this)
									.create();
		
		// Asks for the soft keyboard to be visible with the window; onShow below also requests it
		// explicitly for the field.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		if (editText_ != null) {
			// 文字数は15文字までです。
			editText_.setFilters(new InputFilter[] {
					new InputFilter.LengthFilter(15)
			});
			
			// 入力タイプはテキストです。
			editText_.setInputType(InputType.TYPE_CLASS_TEXT);
	        
	        // The loop keeps the last checked index, so if several entries are checked the last
	        // one wins. It stays -1 when none is checked, and the field then starts empty.
	        int index = -1;
	        for (int i=0; i<list_.size(); i++) {
	            if (list_.get(i).isChecked()) {
	            	index = i;
	            }
	        }
			
	        if (index != -1) {
				// The index found in list_ is applied to the manager's list, not to list_ itself.
				String str = LTStationChannelManager.getInstance().getList().get(index).getListName();
				if (str != null) {
					editText_.setText(str);
					editText_.setSelection(str.length());
				}
			}
		}
		
		// This replaces the title given to the builder above.
		dialog.setTitle(R.string.menu_area_rename);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// ソフトインプットを表示する
				InputMethodManager imm = 
					(InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(editText_, 0);
			}
		});
		return dialog;
	}
	
	private void changeTitle(String title) {
		// Finds the checked entry the same way createDialog does; with none checked, nothing is
		// changed and the adapter and action mode are left alone.
		int index = -1;
		for (int i=0; i<list_.size(); i++) {
			if (list_.get(i).isChecked()) {
            	index = i;
            }
		}
		
		if (index == -1) {
			return;
		}
		
		if (title != null) {
			// Empty input is replaced by the "no area name" resource string. Null input skips
			// everything below, including the adapter refresh and the action mode finish.
			if (title.isEmpty()) {
				title = getString(R.string.string_none_area_name);
			}
			
			String name = LTStationChannelManager.getInstance().getList().get(index).getListName();
			// A null stored name is compared as "". For example, stored null with empty input: the
			// input becomes the resource string, which differs from "", so it is saved.
			if (name == null) {
				name = "";
			}
			
			// Saving and the toast happen only when the name really changed. The adapter refresh
			// and the action mode finish run either way.
			if (title.compareTo(name) != 0) {
				LTStationChannelManager.getInstance().getList().get(index).setListName(title);
				LTStationChannelManager.getInstance().saveXmlData();
				Toaster.showShort(getApplicationContext(), R.string.toast_info_area_name_change);
			}
			
			adapter_.notifyDataSetChanged();
			actionMode_.finish();
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// For OK, the rename runs first, then the callback, then dismiss. Other button values do
		// nothing here.
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// OKが押されました。
				if (editText_.getEditableText() != null) {
					changeTitle(editText_.getEditableText().toString());
				}
				if (runnable_ != null) {
					runnable_.run();
				}
				dismiss();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				// キャンセルが押されました。
				if (runnable_ != null) {
					runnable_.run();
				}
				dismiss();
				break;
		}
	}
	
	/**
	 * Handles a cancel (back key or touch outside) so the caller's callback also runs when neither
	 * button was pressed.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (runnable_ != null) {
			runnable_.run();
		}
		super.onCancel(dialog);
	}
}
