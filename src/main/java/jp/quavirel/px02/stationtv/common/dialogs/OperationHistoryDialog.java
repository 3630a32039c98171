/*
 * Asks the user whether to send operation history, showing text loaded from an asset whose name
 * comes from a string resource. Any button press or a cancel clears the first-show flag in
 * LTSharedPreferences and runs the general action. The positive and negative buttons then run
 * their own action and store true or false as the send setting. Callbacks are set through the
 * setters before showing, and unset ones are skipped.
 */
package jp.quavirel.px02.stationtv.common.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

/*
 * 操作履歴送信確認ダイアログ
 */
public class OperationHistoryDialog extends BaseDialogFragment implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	
	/**
	 * mAction runs on every button press and on cancel; the other two run only for their own
	 * button.
	 */
	private IDelegate.IAction mAction;
	private IDelegate.IAction mPositiveAction;
	private IDelegate.IAction mNegativeAction;
	
	@Override
	protected Dialog createDialog(Bundle savedInstanceState) {
		//ダイアログ作成
		View dialogView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_disclaimer, null, false);
		TextView textView = (TextView)dialogView.findViewById(R.id.text_view_license_disclaimer);
		setTextFromAsset( textView, getString(R.string.file_operation_history) );	//アセットから読み込み

		AlertDialog dialog = new AlertDialog.Builder(getActivity())
			.setTitle(R.string.label_operation_history)
			.setView(dialogView)
			.setPositiveButton(R.string.label_general_send, this)
			.setNegativeButton(R.string.label_general_not_send, this)
			.create();
		
		return dialog;
	}
	
	/** 
	 * ボタンが押されたあとに呼ばれます
	 */
	public void setOnDialogButtonClick(IDelegate.IAction action) {
		mAction = action;
	}

	public void setOnDialogPositiveButtonClick(IDelegate.IAction action) {
		mPositiveAction = action;
	}

	public void setOnDialogNegativeButtonClick(IDelegate.IAction action) {
		mNegativeAction = action;
	}
	
	/*
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		//初回フラグをfalseにする
		LTSharedPreferences.getInstance().setFirstOperationHistoryDialogFlag(getActivity(), false);

		// The general action runs before the button-specific action and before the send setting is
		// written.
		if (mAction != null) {
			mAction.invoke();
		}
		
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// The specific action runs before setOperationHistorySetting stores the choice.
				if (mPositiveAction != null) {
					mPositiveAction.invoke();
				}
				// OKが押された
				//操作履歴送信の許可フラグを保存
				LTSharedPreferences.getInstance().setOperationHistorySetting(getActivity(), true);
				dismiss();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				if (mNegativeAction != null) {
					mNegativeAction.invoke();
				}
				// キャンセルが押された
				//操作履歴送信の許可フラグを保存
				LTSharedPreferences.getInstance().setOperationHistorySetting(getActivity(), false);
				dismiss();
				break;
			// Any other button value only clears the first-show flag and runs the general action.
			default:
				break;
		}
	}
	
	/*
	 * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		//初回フラグをfalseにする
		LTSharedPreferences.getInstance().setFirstOperationHistoryDialogFlag(getActivity(), false);
		
		// A cancel leaves the send setting unchanged; only the first-show flag is cleared.
		if (mAction != null) {
			mAction.invoke();
		}
		
		super.onCancel(dialog);
	}
	
	/*
	 * アセットからテキストを読み込んでテキストビューに表示する
	 * @param textView テキストビュー
	 * @param fileName ファイル名
	 * 
	 */
	private void setTextFromAsset(TextView textView, String fileName) {
		// With a null or empty name the text view is left as inflated.
		if (fileName == null || fileName.isEmpty()) {
			return;
		}
		
		AssetManager assetManager = getResources().getAssets();
		StringBuilder readText = new StringBuilder();
		BufferedReader reader = null;
		
		try {
			InputStream is = assetManager.open(fileName);
			// The asset is decoded as Shift_JIS. Each line gets a "\n" added, so the text ends
			// with a newline. A read error partway shows what was read so far, and a failed open
			// shows empty text.
			reader = new BufferedReader(new InputStreamReader(is,"SJIS"));
			
			String line;
			while((line = reader.readLine()) != null){
				readText.append(line + "\n");
			}
			
		} catch (IOException e) {
			// 読み込みに失敗した場合は読み込めた分までを表示する
		}finally{
			
			try {
				// Closing the BufferedReader also closes the asset stream it wraps.
				if (reader != null )reader.close();
			} catch (IOException e) {
				// クローズ失敗は無視する
			}
		}
		textView.setText(readText.toString());
	}
}
