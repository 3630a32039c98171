/*
 * Activity that finishes itself in onCreate right after registering with an
 * ActivityLifecycleManager, so it only passes briefly through the lifecycle. onStart and onStop
 * report visibility to the manager, onResume and onPause report running state, and isVisible and
 * isRunning answer from it. Registration happens in onCreate and unregistration in onDestroy, with
 * saved state passed through on both sides. When mIsNoProcessForCreateAndDestroy is true, onCreate
 * and onDestroy skip the manager entirely.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.IActivityLifecycleManager;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

public final class SurfaceSettingActivity extends Activity implements IActivityLifecycleManager {

    protected boolean mIsNoProcessForCreateAndDestroy = false;

    /**
     * One manager per instance. It holds the registration and the flags read by isVisible and
     * isRunning.
     */
    private ActivityLifecycleManager mLifecycleManager = new ActivityLifecycleManager();

    @Override
    public boolean isVisible()  {
        return this.mLifecycleManager.isVisible();
    }

    @Override
    public boolean isRunning()  {
        return this.mLifecycleManager.isRunning();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.d("in: activity=" + this);
        super.onSaveInstanceState(outState);
        // The manager writes its state after the framework does, into the same bundle that
        // setActivity later receives in onCreate.
        this.mLifecycleManager.onSaveInstanceState(outState);
        Logger.d("out: activity=" + this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Logger.d("in: activity=" + this);

        if (this.mIsNoProcessForCreateAndDestroy) {
            super.onCreate(savedInstanceState);
            // Calls super.finish directly, so the logging in this class's finish override is
            // bypassed.
            super.finish();
            Logger.d("out: do nothing: activity=" + this);
            return;
        }

        super.onCreate(savedInstanceState);

        // Registers before finishing so that unsetActivity in onDestroy has a matching
        // registration.
        this.mLifecycleManager.setActivity(this, savedInstanceState);

        // Calling finish inside onCreate makes the framework go on to onDestroy without onStart or
        // onResume, so the visible and running flags are not normally set to true.
        this.finish();

        Logger.d("out: activity=" + this);
    }

    @Override
    protected void onStart() {
        Logger.d("in: activity=" + this);
        super.onStart();
        this.mLifecycleManager.setVisible(true);
        Logger.d("out: activity=" + this);
    }

    @Override
    protected void onResume() {
        Logger.d("in: activity=" + this);
        super.onResume();
        this.mLifecycleManager.setRunning(true);
        Logger.d("out: activity=" + this);
    }

    @Override
    protected void onDestroy() {
        Logger.d("in: activity=" + this);

        if (this.mIsNoProcessForCreateAndDestroy) {
            super.onDestroy();
            Logger.d("out: do nothing: activity=" + this);
            return;
        }
        // Unregisters before the base onDestroy, pairing with setActivity in onCreate. This is
        // skipped on the flagged path because no registration was made there.
        this.mLifecycleManager.unsetActivity(this);
        super.onDestroy();
        Logger.d("out: activity=" + this);
    }

    @Override
    protected void onStop() {
        Logger.d("in: activity=" + this);
        super.onStop();
        this.mLifecycleManager.setVisible(false);
        Logger.d("out: activity=" + this);
    }

    @Override
    protected void onPause() {
        Logger.d("in: activity=" + this);
        super.onPause();
        this.mLifecycleManager.setRunning(false);
        Logger.d("out: activity=" + this);
    }

    @Override
    public void finish() {
        Logger.d("in: activity=" + this);
        super.finish();
        Logger.d("out: activity=" + this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // AppUtility decides which key events to swallow; events it consumes never reach the base
        // activity.
        if (AppUtility.shouldConsumeKeyEvent(this, event)) {
            // イベントを消費
            return true;
        }

        // 通常処理
        return super.dispatchKeyEvent(event);
    }
}
