/*
 * Watches the system DisplayManager and tells a PxDisplayListener when an external display becomes
 * present, or when the last one goes away. registerDisplayListener stores the activity and
 * listener, fetches DisplayManager once, reports a display that is already connected on that first
 * fetch, and registers the internal listener. unregisterDisplayListener clears the activity and
 * listener and removes the internal listener. The callbacks and isExternalDisplayConnected share
 * the stored activity, listener and manager.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

/**
 * @class PxDisplayManager
 * @brief Display状態の変化を検知するクラス。
 * API Level 17からのサポート
 */
public final class PxDisplayManager {
    private static final String TAG = "PxDisplayManager";

    /**
     * Fetched on the first successful register and kept afterwards, even after unregister.
     */
    private DisplayManager mDisplayManager = null;
    private Activity mActivity = null;
    private PxDisplayManagerWapper.PxDisplayListener mlistener = null;

    /** ディスプレイの状態に変化があったときに動作するリスナー */
    private final DisplayManager.DisplayListener mDisplayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
            Logger.v("onDisplayAdded() displayId: " + displayId);

            // After unregisterDisplayListener clears mlistener, late callbacks stop here.
            if (mlistener == null) {
                Logger.w("mlistener is null.");
                return;
            }

            // Forwarded only when a recount finds an external display, so an added display that
            // counts as the default one reports nothing.
            if (isExternalDisplayConnected()) {
                mlistener.onDisplayAdded();
            }
        }

        @Override
        public void onDisplayChanged(int displayId) {
            Logger.v("onDisplayChanged() displayId: " + displayId);
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            Logger.v("onDisplayRemoved() displayId: " + displayId);

            if (mlistener == null) {
                Logger.w("mlistener is null.");
                return;
            }

            // Forwarded only when no external display remains; with two external displays,
            // removing one sends no callback.
            if (!isExternalDisplayConnected()) {
                mlistener.onDisplayRemoved();
            }
        }

    };

    /**
     * @brief リスナーの登録
     * @param[in] activity 　アプリのActivity
     * @param[in] lis コールバックリスナー
     */
    public void registerDisplayListener(Activity activity, PxDisplayManagerWapper.PxDisplayListener lis) {
        // The fields are assigned before the null check, so a null argument still replaces the
        // previous activity or listener.
        mActivity = activity;
        mlistener = lis;
        if ((mActivity == null) || (lis == null)) {
            Logger.w("object is null;");
            return;
        }

        // Only the first registration reports an already connected external display; a later
        // register reuses the manager without reporting again.
        if (mDisplayManager == null) {
            mDisplayManager = (DisplayManager) mActivity.getSystemService(Context.DISPLAY_SERVICE);
            // 登録時にすでに外部モニターが接続されているか調べる
            if (isExternalDisplayConnected()) {
                mlistener.onDisplayAdded();
            }
        }
        // 状態変化のコールバック登録
        mDisplayManager.registerDisplayListener(mDisplayListener, null);
    }

    /**
     * @brief リスナーの破棄
     */
    public void unregisterDisplayListener() {
        mActivity = null;
        mlistener = null;
        // Without a prior successful register there is nothing to remove, but the fields are
        // cleared anyway.
        if (mDisplayManager == null) {
            Logger.w("mDisplayManager is null.");
            return;
        }
        mDisplayManager.unregisterDisplayListener(mDisplayListener);
    }

    /**
     * @brief 外部モニターが接続されているか調べる
     * @return 外部モニターが接続されている場合true 接続されていない場合false
     */
    public boolean isExternalDisplayConnected() {
        Logger.v("isExternalDisplayConnected() start");

        if (mDisplayManager == null) {
            Logger.w("mDisplayManager is null.");
            return false;
        }

        Display[] presentationDisplays = null;
        // The Shield tablet check uses mActivity as its context, which registerDisplayListener
        // sets and unregisterDisplayListener clears.
        if (PhoneUtility.isNvidiaShieldTablet(mActivity)){
            // Note: SHIELD Tabletの場合は全ディスプレイを対象とする
            presentationDisplays = mDisplayManager.getDisplays();
        } else {
            // 外部モニター接続されている判定メソッド
            presentationDisplays = mDisplayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        }
        //ディスプレイIDがプライマリ(ID:0)以外ならば外部ディスプレイとして扱う。
        for (Display disp : presentationDisplays) {
            int displayId = disp.getDisplayId();
            Logger.v("isExternalDisplayConnected() displayId: " + displayId);
            // Any display whose id differs from DEFAULT_DISPLAY (0) counts; for displays with ids
            // 0 and 2, this returns true at 2.
            if (displayId != Display.DEFAULT_DISPLAY) {
                Logger.v("isExternalDisplayConnected() true");
                return true;
            }
        }

        Logger.v("isExternalDisplayConnected() false");
        return false;
    }
}
