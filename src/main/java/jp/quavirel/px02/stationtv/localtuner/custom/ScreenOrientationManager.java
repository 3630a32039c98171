/*
 * Sets the screen orientation for particular activities and hides the orientation lock menu items,
 * through a singleton created when the class loads. setActivity chooses landscape or portrait by
 * activity class and, for LTTvLinkBmlActivity, by AppGeneralSetting's landscape-only tablet flag.
 * The lock, save and restore methods are empty, and isLockedOrientation always returns false, so
 * this class keeps no orientation state.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuItem;

import jp.quavirel.px02.stationtv.common.Param;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.LTTvLinkBmlActivity;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

/**
 * 画面回転を管理するシングルトンクラス
 */
public class ScreenOrientationManager {
    private static ScreenOrientationManager s_instance = new ScreenOrientationManager();
    public static ScreenOrientationManager getInstance() {
        // The static field is already initialized when the class loads, so this branch only guards
        // against a cleared field.
        if(s_instance == null) {
            s_instance = new ScreenOrientationManager();
        }
        return s_instance;
    }
    private ScreenOrientationManager() {
    }

    /**
     * アクティビティの種類に応じて画面の向きを設定
     * @param activity
     */
    public void setActivity(Activity activity) {
        // A null activity is ignored, and activities of any other class are left unchanged.
        if(activity == null) {
            return;
        }
        if(activity instanceof LTGestureGuideActivity) {
            LTGestureGuideActivity.setLandscape(activity);
        } else if(activity instanceof WalkthroughActivity) {
            WalkthroughActivity.setPortrait(activity);
        } else if(activity instanceof LTTvLinkBmlActivity) {
            // Landscape-only tablets get landscape; all other devices get portrait.
            if(AppGeneralSetting.getInstance().isLandscapeOnlyTablet()) {
                // If setRequestedOrientation throws IllegalStateException, the exception is logged
                // and the orientation is not changed.
                try {
                    activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } catch (IllegalStateException e) {
                    Logger.w("setRequestedOrientation e = " + e);
                }
            } else {
                try {
                    activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } catch (IllegalStateException e) {
                    Logger.w("setRequestedOrientation e = " + e);
                }
            }
        }
    }

    /**
     * 常に false を返します.
     * @return false
     */
    public boolean isLockedOrientation() {
        return false;
    }

    /**
     * 画面回転のロック・解除ボタンを非表示にする.
     * @param menu
     */
    public void updateMenue(Menu menu) {
        {
            // Each item is hidden when it exists in the menu; a menu without it is left as is.
            MenuItem lockitem = menu.findItem(R.id.dtv_screen_lock_item);
            if(lockitem != null) {
                lockitem.setVisible(false);
            }
        }
        {
            MenuItem unlockitem = menu.findItem(R.id.dtv_screen_unlock_item);
            if(unlockitem != null) {
                unlockitem.setVisible(false);
            }
        }
    }

    /**
     * 画面の向きが横向きかの判定.
     * @param context 所属アクティビティ
     * @return 横向きであればtrue
     */
    public boolean isLandscape(Context context) {
        // Delegates to Param.isLandscape with the given context.
        return Param.isLandscape(context);
    }
    /**
     * Empty, like the lock, unlock and menu handlers below, since this class never locks the
     * orientation.
     */
    public void onConfigurationChanged(Context context, Configuration newConfig){
    }
    public void lockOrientation(Activity activity){};
    public void unlockOrientation(Activity activity){};
    public void onOptionsItemSelected(Activity activity, int itemId){};

    public void saveOrientationToPreference(Context context) {
    }

    public void setOrientationByPreference(Context context) {
    }

    public void setScreenOrientation(int orientation) {
    }

    public void setToNowChangeOrientationTime() {
    }

}
