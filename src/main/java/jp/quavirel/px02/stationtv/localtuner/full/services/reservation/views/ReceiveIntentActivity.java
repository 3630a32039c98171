/*
 * Receives an intent, hands its processing to IntentContext through the UI executor and finishes
 * at once. First launches and intents delivered to an existing instance take the same path. A
 * relaunch from recents opens the launcher instead of processing the stale intent again.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.quavirel.px02.stationtv.common.ThreadManager;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentFactory;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.exceptions.IntentProcessingException;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors.IntentContext;

public final class ReceiveIntentActivity extends IsolationActivityBase {

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		Logger.i("in");

		// onCreate runs on the main thread, so this names that thread for the logs.
		Thread.currentThread().setName("PT 3100");

		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		if (handleLaunchFromHistory(intent)) {
			return;
		}

		executeMainAsync();
		Logger.i("out");
	}

	@Override
	protected final void onNewIntent(Intent intent) {
		Logger.i("in");

		// executeMainAsync reads the intent through getIntent, so the new intent must be stored
		// first.
		setIntent(intent);

		if (handleLaunchFromHistory(intent)) {
			return;
		}

		executeMainAsync();
		Logger.i("out");
	}

	private final void executeMainAsync() {
		final Intent intent = getIntent();
		Logger.v(IntentHelper.dump(intent));

		final Context context = getApplicationContext();

        // The work is posted and finish is called right after, without waiting. The application
        // context is captured because it outlives the finishing activity.
        ThreadManager.getUI().execute(new Runnable() {
            @Override
            public final void run() {
                Logger.i("Begin Handling Intent.");
                try {
                    IntentContext.processIntent(context, intent);
                }
                catch (IntentProcessingException e) {
                    LoggerRTM.e(e);
                }
                catch (Exception e) {
                	LoggerRTM.e(e, "An unexpected exception has occurred.");
                }
                finally {
                    Logger.i("End Handling Intent.");
                }
            }
        });

        finish();
	}

	private boolean handleLaunchFromHistory(Intent intent) {
		Logger.v(IntentHelper.dump(intent));

		// A null intent is treated as a normal launch.
		if (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
			Logger.i("Launch from history.");
			startActivity(IntentFactory.createLauncher(getApplicationContext(), IReservationConstant.Transition.UNKNOWN));
			finish();
			return true;
		}

		return false;
	}
}
