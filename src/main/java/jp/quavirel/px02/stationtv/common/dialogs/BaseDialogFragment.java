/*
 * Serves as a base for the app's dialog fragments: subclasses build their dialog in createDialog,
 * and onCreateDialog guards that call. While the app is restarting, onCreateDialog finishes the
 * activity and returns the default dialog; if createDialog throws or returns null, the default
 * dialog is also used. Each created dialog gets a key listener that first offers keys to
 * LTDialogUtility's common listener and then to any listener the subclass set. When the fragment
 * is embedded rather than shown as a dialog, onCreateView calls createView and keeps the root view
 * for findView.
 */
package jp.quavirel.px02.stationtv.common.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.commonLib.Utility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.views.ViewHelper;
import jp.quavirel.px02.stationtv.localtuner.full.LTDialogUtility;

public abstract class BaseDialogFragment extends DialogFragment {
	
	private View mCustomView = null;
	
	@Override
	public void show(FragmentManager manager, String tag) {
		Logger.d("BaseDialogFragment.show");
		
		// Any exception from super.show is logged and not rethrown, so callers of show never see
		// it.
		try {
			super.show(manager, tag);
		} catch (final Exception e) {
			Logger.d("BaseDialogFragment.show error. e=" + e);
		}
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// In dialog mode the content comes from onCreateDialog, so createView isn't called and
		// mCustomView stays unset.
		if (getShowsDialog()) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		if (inflater == null) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		View rootView = createView(inflater, container, savedInstanceState);
		setCustomView(rootView);
		return rootView;
	}
	/**
	 * Dialog作成
	 * 
	 * @param savedInstanceState
	 * @return 作成したDialog
	 */
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// isBootEnableDialog can finish the activity as a side effect before returning false.
		if (!isBootEnableDialog()) {
			return super.onCreateDialog(savedInstanceState);
		}
		Dialog dialog = null;
		// If createDialog throws, dialog stays null and the default dialog is returned. If only
		// the key-listener wrapping throws, the dialog is returned without the wrapper.
		try {
			dialog = createDialog(savedInstanceState);
			addGeneralDialogOnKeyListener( dialog );
			
		} catch (final Exception e) {
			Logger.d(" e =" + e);
		}

		if (dialog == null) {
			return super.onCreateDialog(savedInstanceState);
		} else {
			return dialog;
		}
	}
	/**
	 * 表示できるかどうか
	 * <p>再起動中の場合はアクティビティを終了する</p>
	 * @return 再起動中でなければtrue
	 */
	protected boolean isBootEnableDialog() {
		boolean ret = true;
		// While restarting, the activity is finished once; the isFinishing check avoids a second
		// finish call.
		if (App.getInstance().isRestarting()) {
			ret = false;
			if (!getActivity().isFinishing()) {
				Logger.d(getActivity() + " finish -s");
				getActivity().finish();
				Logger.d(getActivity() + " finish -e");
			}
		}
		Logger.d("ret = " + ret);
		return ret;
	}
	/*
	 * アクティビティのアプリケーションコンテキストを返す
	 */
	public Context getApplicationContext() {
		return getActivity().getApplicationContext();
	}
	
	/**
	 * Create dialog.
	 * 
	 * @param savedInstanceState
	 * @return 대화 상자를 반환합니다.
	 */
	protected abstract Dialog createDialog(Bundle savedInstanceState);
	
	/**
	 * 설정한 View를 얻습니다. 
	 * @return View
	 */
	protected final View getCustomView() {
		return mCustomView;
	}
	
	/**
	 * 설정할 View를 저장합니다.
	 * 
	 * @param view
	 */
	protected final void setCustomView(View view) {
		mCustomView = view;
	}
	
	/**
	 * findViewById 함수
	 * <p>setCustomView로 한 View 에서 탐색됩니다.</p>
	 * 
	 * @param _id
	 * @return 찾은 View (없으면 null)
	 */
	@SuppressWarnings("unchecked")
	protected final <TResult extends View> TResult findView(final int _id) {
		// Searches within the view that Utility.nvl picks from the custom view and getView(), and
		// returns null when that is null. The unchecked cast fails with ClassCastException at the
		// caller's assignment if TResult is the wrong type.
		View v = Utility.nvl(getCustomView(), getView());
		if (v != null) {
			return (TResult)ViewHelper.findViewById(v, _id);
		} else {
			return null;
		}
	}
	
	/**
	 * The default returns the superclass view; subclasses override this to supply their layout for
	 * embedded use.
	 */
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * 일반적인 키이벤트 검사를 실행하는 리스너를 더해 줍니다.
	 * @param dialog
	 */
	private void addGeneralDialogOnKeyListener(Dialog dialog) {
		
		if (dialog == null) {
			Logger.i("dialog == null");
			return;
		}
		// The existing listener must be read before setOnKeyListener replaces it, or the wrapper
		// would lose it.
		final DialogInterface.OnKeyListener originalListener = getOriginalKeyListener(dialog);
		
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				
				// The common listener goes first. If it consumes the key, the original listener
				// never sees it.
				if (LTDialogUtility.getCommonDialogKeyListener(getActivity()).onKey(dialog, keyCode, event)) {
					return true;
				}
				if (null != originalListener) {
					return originalListener.onKey(dialog, keyCode, event);
				}
				return false;
			}
		});
	}

	/*
	 * リフレクションで既に設定されているキーリスナーを取得する
	 */
	private DialogInterface.OnKeyListener getOriginalKeyListener( Dialog dialog ) {
		if( dialog == null ) {
			return null;
		}
		
		Field mOnKeyListener = null;
		try {
			// Reads Dialog's private "mOnKeyListener" field by reflection. If the field is absent
			// or can't be read, null is returned and the wrapper relies on the common listener
			// alone.
			mOnKeyListener = Dialog.class.getDeclaredField("mOnKeyListener");
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		
		if(mOnKeyListener == null) {
			Logger.e("cannot find AlertDialog#mOnKeyListener");
			return null;
		}
		
		mOnKeyListener.setAccessible(true);
		try {
			return (DialogInterface.OnKeyListener) mOnKeyListener.get(dialog);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
