/*
 * Base activity that mirrors the lifecycle into an ActivityLifecycleManager: visibility follows
 * start and stop, and running follows resume and pause, which also notify the shared wake-lock
 * manager. A subclass flag turns create into an immediate finish and makes destroy skip
 * unregistering. Activity starts and broadcasts go through final wrappers that log the intent and
 * swallow any exception, so callers never see a failure. The transfer helpers pass straight
 * through to ReservationUtility.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.IActivityLifecycleManager;
import jp.quavirel.px02.stationtv.commonLib.android.AndroidUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;

//
// IsolationActivityBase
//
public abstract class IsolationActivityBase extends Activity implements IActivityLifecycleManager {
	//
	// Protected Fields
	//
	protected boolean mIsNoProcessForCreateAndDestroy = false;

	//
	// Private Fields
	//
	private IActivityLifecycleManager.ActivityLifecycleManager mLifecycleManager = new IActivityLifecycleManager.ActivityLifecycleManager();

	//
	// Public Methods
	//
	@Override
	public boolean isVisible() {
		return mLifecycleManager.isVisible();
	}

	@Override
	public boolean isRunning() {
		return mLifecycleManager.isRunning();
	}

	//
	// Protected Methods
	//
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		Logger.d("in: activity=" + this);
		super.onSaveInstanceState(savedInstanceState);
		mLifecycleManager.onSaveInstanceState(savedInstanceState);
		Logger.d("out: activity=" + this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d("in: activity=" + this);

		// The flag must already be true when this runs, for example through a field initializer.
		// The activity then finishes without registering with the lifecycle manager.
		if (mIsNoProcessForCreateAndDestroy) {
			super.onCreate(savedInstanceState);
			super.finish();
			Logger.d("out: do nothing: activity=" + this);
			return;
		}

		super.onCreate(savedInstanceState);
		// Registers this activity along with the saved state. unsetActivity in onDestroy is the
		// matching call.
		mLifecycleManager.setActivity(this, savedInstanceState);
		Logger.d("out: activity=" + this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return the newest intent.
		setIntent(intent);
	}

	@Override
	protected void onStart() {
		Logger.d("in: activity=" + this);
		super.onStart();
		mLifecycleManager.setVisible(true);
		Logger.d("out: activity=" + this);
	}

	@Override
	protected void onResume() {
		Logger.d("in: activity=" + this);
		super.onResume();
		mLifecycleManager.setRunning(true);
		// The wake-lock manager is notified on every resume and pause, paired with the running
		// flag.
		AppUtility.WakeLockManager.resume(this);
		Logger.d("out: activity=" + this);
	}

	@Override
	protected void onPause() {
		Logger.d("in: activity=" + this);
		super.onPause();
		mLifecycleManager.setRunning(false);
		AppUtility.WakeLockManager.pause(this);
		Logger.d("out: activity=" + this);
	}

	@Override
	protected void onStop() {
		Logger.d("in: activity=" + this);
		super.onStop();
		mLifecycleManager.setVisible(false);
		Logger.d("out: activity=" + this);
	}

	@Override
	protected void onDestroy() {
		Logger.d("in: activity=" + this);

		// unsetActivity is skipped because onCreate never registered this activity when the flag
		// is set.
		if (mIsNoProcessForCreateAndDestroy) {
			super.onDestroy();
			Logger.d("out: do nothing: activity=" + this);
			return;
		}

		mLifecycleManager.unsetActivity(this);
		super.onDestroy();
		Logger.d("out: activity=" + this);
	}

	@Override
	public void finish() {
		Logger.d("in: activity=" + this);
		super.finish();
		Logger.d("out: activity=" + this);
	}

	@Override
	public final void startActivity(Intent intent) {
		Logger.d("in");
		// Logging a new Throwable records the caller's stack for each start.
		Logger.d(new Throwable());
		String text = AndroidUtility.getIntentText(intent);
		// Failures such as a missing target activity are logged and swallowed, so the caller gets
		// neither an exception nor a result.
		try {
			super.startActivity(intent);
			Logger.i("Start Activity is Successful. [%1$s]", text);
		}
		catch (Exception e) {
			Logger.w(e, "Start Activity is Failed. [%1$s]", new Object[]{text});
		}

		Logger.d("out");
	}

	@Override
	public final void sendBroadcast(Intent intent) {
		String text = AndroidUtility.getIntentText(intent);
		try {
			super.sendBroadcast(intent);
			Logger.i("Send Broadcast is Successful. [%1$s]", text);
		}
		catch (Exception e) {
			Logger.w(e, "Send Broadcast is Failed. [%1$s]", new Object[]{text});
		}
	}

	protected final boolean transfer(Context context, IReservationConstant.IntentType type, Intent... intents) {
		return ReservationUtility.transfer(context, type, intents);
	}

	protected final boolean transfer(Context context, long recordingId, IReservationConstant.IntentType type, Intent... intents) {
		return ReservationUtility.transfer(context, recordingId, type, intents);
	}

	protected final void cancelTransfer(Context context, IReservationConstant.IntentType type, Intent... intents) {
		ReservationUtility.cancelTransfer(context, type, intents);
	}

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
    	// Keys that AppUtility marks for consumption are reported as handled and never reach the
    	// views.
    	boolean isIgnore = AppUtility.shouldConsumeKeyEvent(IsolationActivityBase.this, keyEvent);

    	if (isIgnore) {
    		return true;
    	}
    	else {
    		return super.dispatchKeyEvent(keyEvent);
    	}
    }
}
