/*
 * Finishes itself right after creation, so it shows no screen of its own, while an
 * ActivityLifecycleManager tracks the activity through the lifecycle callbacks. onCreate registers
 * the activity with the manager and onDestroy unregisters it. onStart/onStop drive the manager's
 * visible flag and onResume/onPause drive its running flag; isVisible and isRunning read those
 * flags back. When mIsNoProcessForCreateAndDestroy is set, create and destroy skip the manager
 * entirely. Key events pass through AppUtility.shouldConsumeKeyEvent before the default dispatch.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.IActivityLifecycleManager;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

public final class LTStartGGuideReservationActivity extends Activity implements IActivityLifecycleManager {
    /**
     * Starts false; when true, onCreate and onDestroy only call through to the framework and never
     * register or unregister with the lifecycle manager.
     */
    protected boolean mIsNoProcessForCreateAndDestroy = false;

    /**
     * One manager per activity instance; it is the only holder of the visible and running state
     * that isVisible and isRunning report.
     */
    private ActivityLifecycleManager mLifecycleManager = new ActivityLifecycleManager();

    public boolean isVisible() {
        return this.mLifecycleManager.isVisible();
    }

    public boolean isRunning() {
        return this.mLifecycleManager.isRunning();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        Logger.d("in: activity=" + this);

        super.onSaveInstanceState(savedInstanceState);

        // The manager writes its own entries into the same bundle after the framework has saved
        // its state.
        this.mLifecycleManager.onSaveInstanceState(savedInstanceState);

        Logger.d("out: activity=" + this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("in: activity=" + this);

        if (this.mIsNoProcessForCreateAndDestroy) {
            // Android requires onCreate to call through to super even on this skip path, so it is
            // called before finishing.
            super.onCreate(savedInstanceState);
            // Calls super.finish() directly, so the logging in this class's finish override is not
            // run on this path.
            super.finish();
            Logger.d("out: do nothing: activity=" + this);
            return;
        }

        super.onCreate(savedInstanceState);
        // Registration has to happen here so that the unsetActivity call in onDestroy has a
        // matching activity to remove.
        this.mLifecycleManager.setActivity(this, savedInstanceState);

        // On Android, finishing from onCreate makes the activity go straight to onDestroy without
        // onStart or onResume running.
        finish();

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

        // Mirrors the skip in onCreate: no activity was registered, so nothing is unset.
        if (this.mIsNoProcessForCreateAndDestroy) {
            super.onDestroy();
            Logger.d("out: do nothing: activity=" + this);
            return;
        }

        // Unregisters before the framework teardown, the reverse of onCreate, where registration
        // follows super.onCreate.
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
        // Returning true swallows the event, so it never reaches the default dispatch.
        if (AppUtility.shouldConsumeKeyEvent(this, event)) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }
}
