/*
 * Maps a key code plus an exact Alt/Ctrl/Shift combination to an action, and runs that action for
 * incoming key events. putAction fills one of eight tables chosen by the three modifier flags.
 * dispatchKeyEvent reads the same three modifier states from the event to pick a table, so an
 * action fires only when the pressed modifiers match its registration exactly. The owner registers
 * actions first, then forwards its key events here and treats the boolean result as whether the
 * event was consumed.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.app.Activity;
import android.util.SparseArray;
import android.view.KeyEvent;

import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

// ステーションTVキーイベントユーティリティクラス
public class LTKeyEventUtility {
	// 修飾キーの組み合わせごとのキーコードとアクションの対応表
	private final SparseArray<IDelegate.IFunc1<KeyEvent, Boolean>> mKeyCodeArray = new SparseArray<IDelegate.IFunc1<KeyEvent, Boolean>>();
	private final SparseArray<IDelegate.IFunc1<KeyEvent, Boolean>> mAltKeyCodeArray = new SparseArray<IDelegate.IFunc1<KeyEvent, Boolean>>();
	private final SparseArray<IDelegate.IFunc1<KeyEvent, Boolean>> mAltCtrlKeyCodeArray = new SparseArray<IDelegate.IFunc1<KeyEvent, Boolean>>();
	private final SparseArray<IDelegate.IFunc1<KeyEvent, Boolean>> mAltCtrlShiftKeyCodeArray = new SparseArray<IDelegate.IFunc1<KeyEvent, Boolean>>();
	private final SparseArray<IDelegate.IFunc1<KeyEvent, Boolean>> mAltShiftKeyCodeArray = new SparseArray<IDelegate.IFunc1<KeyEvent, Boolean>>();
	private final SparseArray<IDelegate.IFunc1<KeyEvent, Boolean>> mCtrlKeyCodeArray = new SparseArray<IDelegate.IFunc1<KeyEvent, Boolean>>();
	private final SparseArray<IDelegate.IFunc1<KeyEvent, Boolean>> mCtrlShiftKeyCodeArray = new SparseArray<IDelegate.IFunc1<KeyEvent, Boolean>>();
	private final SparseArray<IDelegate.IFunc1<KeyEvent, Boolean>> mShiftKeyCodeArray = new SparseArray<IDelegate.IFunc1<KeyEvent, Boolean>>();

	/**
	 * Only checked for null in dispatchKeyEvent; a null activity makes every dispatch return
	 * false.
	 */
	private Activity mActivity = null;

	// コンストラクタ
	public LTKeyEventUtility(Activity activity) {
		super();
		mActivity = activity;
	}

	// キーに応じたアクションを登録する
	public void putAction(int keyCode, boolean isAlt, final boolean isCtrl, boolean isShift, IDelegate.IFunc1<KeyEvent, Boolean> action) {
		if (isAlt) {
			if (isCtrl) {
				if (isShift) {
					mAltCtrlShiftKeyCodeArray.put(keyCode, action);
				} else {
					mAltCtrlKeyCodeArray.put(keyCode, action);
				}
			} else {
				if (isShift) {
					mAltShiftKeyCodeArray.put(keyCode, action);
				} else {
					mAltKeyCodeArray.put(keyCode, action);
				}
			}
		} else {
			if (isCtrl) {
				if (isShift) {
					mCtrlShiftKeyCodeArray.put(keyCode, action);
				} else {
					mCtrlKeyCodeArray.put(keyCode, action);
				}
			} else {
				if (isShift) {
					mShiftKeyCodeArray.put(keyCode, action);
				} else {
					mKeyCodeArray.put(keyCode, action);
				}
			}
		}
	}

	// キイベントをハンドリングする
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (mActivity == null) {
			Logger.v("out: false. mActivity == null");
			return false;
		}
		if (event == null) {
			Logger.v("out: false. event == null");
			return false;
		}

		// Looked up only in the table that matches the event's modifier state. Key-down and key-up
		// are not told apart here, so the action receives both and must check event.getAction()
		// itself if that matters.
		IDelegate.IFunc1<KeyEvent, Boolean> keyEvent = null;

		if (event.isAltPressed()) {
			if (event.isCtrlPressed()) {
				if (event.isShiftPressed()) {
					keyEvent = mAltCtrlShiftKeyCodeArray.get(event.getKeyCode());
				} else {
					keyEvent = mAltCtrlKeyCodeArray.get(event.getKeyCode());
				}
			} else {
				if (event.isShiftPressed()) {
					keyEvent = mAltShiftKeyCodeArray.get(event.getKeyCode());
				} else {
					keyEvent = mAltKeyCodeArray.get(event.getKeyCode());
				}
			}
		} else {
			if (event.isCtrlPressed()) {
				if (event.isShiftPressed()) {
					keyEvent = mCtrlShiftKeyCodeArray.get(event.getKeyCode());
				} else {
					keyEvent = mCtrlKeyCodeArray.get(event.getKeyCode());
				}
			} else {
				if (event.isShiftPressed()) {
					keyEvent = mShiftKeyCodeArray.get(event.getKeyCode());
				} else {
					keyEvent = mKeyCodeArray.get(event.getKeyCode());
				}
			}
		}

		if (keyEvent == null) {
			Logger.v("out: false. keyCode == null");
			return false;
		}

		Boolean result = keyEvent.invoke(event);
		// A null result from the action counts as not consumed, the same as false, and checking it
		// first keeps the unboxing from failing.
		if (result == null || !result) {
			Logger.v("out: false. !isConsume. keyCode=" + event.getKeyCode());
			return false;
		}
		Logger.v("out: true. keyCode=" + event.getKeyCode());
		return true;
	}
}
