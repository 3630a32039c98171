/*
 * Reacts to a vendor 02 temperature intent. When the application is activated and at least one of
 * the four timers in the intent is not -1, it shows a long toast and posts the temperature warning
 * notification. isTimerRunning also logs all four timer values, tagged NG when running and OK
 * otherwise.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors;

import android.content.Context;
import android.content.Intent;

import jp.quavirel.px02.stationtv.common.AppLogger;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.NotificationWarningUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

/**
 * Warns the user about high temperature while any temperature timer is running.
 */
final class Vendor02HighTemperatureWarningIntentProcessor extends IntentProcessorBase {
	//#region override IntentProcessorBase
	@Override
	protected final void onProcessIntent(final Context context, final Intent intent) {
		// Nothing is shown when the application is not activated, and the timers are then neither
		// read nor logged.
		if (! ReservationUtility.isApplicationActivated()) {
			return;
		}
		if (! this.isTimerRunning(intent)) {
			return;
		}

		Toaster.showLong(context, R.string.toast_app_exit_cpu_limit_start_record);
		NotificationWarningUtility.warnTempareture(context);
	}
	//#endregion

	//#region private method
	private final boolean isTimerRunning(final Intent intent) {
		final int highestTimer = IntentHelper.getVendor02HighestTimer(intent);
		final int highTimer = IntentHelper.getVendor02HighTimer(intent);
		final int middleTimer = IntentHelper.getVendor02MiddleTimer(intent);
		final int lowTimer = IntentHelper.getVendor02LowTimer(intent);

		// -1 on every timer is the only case that counts as not running; e.g. -1, -1, 5, -1 counts
		// as running.
		final boolean isTimerRunning =
			highestTimer == -1
			&& highTimer == -1
			&& middleTimer == -1
			&& lowTimer == -1
			? false : true;

		if (isTimerRunning) {
			AppLogger.e("[%1$s] Temperature Warning. { highestTimer = [%2$d], highTimer = [%3$d], middleTimer = [%4$d], lowTimer = [%5$d] }", "NG", highestTimer, highTimer, middleTimer, lowTimer);
		} else {
			AppLogger.i("[%1$s] Temperature Warning. { highestTimer = [%2$d], highTimer = [%3$d], middleTimer = [%4$d], lowTimer = [%5$d] }", "OK", highestTimer, highTimer, middleTimer, lowTimer);
		}
		return isTimerRunning;
	}
	//#endregion
}
