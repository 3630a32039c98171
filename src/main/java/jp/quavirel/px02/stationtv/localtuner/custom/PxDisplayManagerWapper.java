package jp.quavirel.px02.stationtv.localtuner.custom;

import android.app.Activity;
import android.os.Build;

/**
 * @class PxDisplayManagerWapper
 * @brief API Level 17からの新機能を取り扱うことができるクラス
 */
public final class PxDisplayManagerWapper {
	private PxDisplayManager mDisplayManger = null;

	/** @brief コールバックリスナー */
	public interface PxDisplayListener {
		/** ディスプレイが接続された場合のコールバック */
		void onDisplayAdded();

		/** ディスプレイが抜かれた場合のコールバック */
		void onDisplayRemoved();
	}

    /**
     * @brief コールバック有効
     * @param[in] activity　CallerのActivity
     * @param[in] lis コールバックリスナー
     * */
	public void register(Activity activity, PxDisplayListener lis) {
		/* API Level 17からに追加された機能のため分岐 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Each call creates a new manager, so unregister acts only on the one from the most
			// recent register.
			mDisplayManger = new PxDisplayManager();
			mDisplayManger.registerDisplayListener(activity, lis);
		}
	}

	/**
	 * @brief コールバック非有効
	 */
	public void unregister() {
		/* API Level 17からに追加された機能のため分岐 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// MR1以上
			if (mDisplayManger != null) {
				// The null check covers unregister being called before any register.
				mDisplayManger.unregisterDisplayListener();
			}
		}
	}
}
