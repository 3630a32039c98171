package jp.quavirel.px02.stationtv.common.preferences;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Base of the settings screens' fragments. Subclasses supply only create, which onCreate calls
 * after the framework's own onCreate, as BaseDialogFragment calls createDialog.
 */
public abstract class BasePreferenceFragment extends PreferenceFragment {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		create(savedInstanceState);
	}

	/*
	 * アクティビティのアプリケーションコンテキストを返す
	 */
	public Context getApplicationContext() {
		return getActivity().getApplicationContext();
	}

	/**
	 * 設定画面の作成
	 *
	 * @param savedInstanceState
	 */
	public abstract void create(Bundle savedInstanceState);
}
