/*
 * Dialog fragments built on this base dismiss themselves whenever the fragment pauses.
 */
package jp.quavirel.px02.stationtv.common.dialogs;

/**
 * 一時停止時にDialogを破棄するためのクラス。
 *
 */
public abstract class BasePauseFinishDialogFragment extends BaseDialogFragment {
	@Override
	public void onPause() {
		super.onPause();
		dismiss();
	}
}
