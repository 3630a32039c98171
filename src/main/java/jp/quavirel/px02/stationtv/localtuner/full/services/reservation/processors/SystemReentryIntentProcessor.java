/*
 * Turns system time, timezone, date, boot and package-replaced broadcasts into a reentry intent
 * for the reservation service. The broadcast action is mapped to a Transition, and a
 * package-replaced broadcast about another package is dropped. The reentry intent is then handed
 * on through SERVICE_VIA_RECEIVER.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import jp.quavirel.px02.stationtv.commonLib.Utility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentFactory;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;

final class SystemReentryIntentProcessor extends IntentProcessorBase {
	//#region field
	private static final HashMap<String,IReservationConstant.Transition> sTransitions =
		new HashMap<String,IReservationConstant.Transition>() { private static final long serialVersionUID = 1L; {
			// Filled once in an instance initializer of an anonymous HashMap subclass, which is
			// why that subclass declares its own serialVersionUID.
			this.put(Intent.ACTION_TIME_CHANGED, IReservationConstant.Transition.ACTION_TIME_CHANGED);
			this.put(Intent.ACTION_TIMEZONE_CHANGED, IReservationConstant.Transition.ACTION_TIMEZONE_CHANGED);
			this.put(Intent.ACTION_DATE_CHANGED, IReservationConstant.Transition.ACTION_DATE_CHANGED);
			this.put(Intent.ACTION_PACKAGE_REPLACED, IReservationConstant.Transition.ACTION_PACKAGE_REPLACED);
			this.put(Intent.ACTION_BOOT_COMPLETED, IReservationConstant.Transition.ACTION_BOOT_COMPLETED);
		}};
	//#endregion

	//#region override IntentProcessorBase
	@Override
	public final void onProcessIntent(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// An action missing from the map gets UNKNOWN, the fallback given to Utility.nvl.
		final IReservationConstant.Transition transition = Utility.nvl(sTransitions.get(action), IReservationConstant.Transition.UNKNOWN);

		if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			// The broadcast's data must equal "package:" plus this app's package name exactly; a
			// replacement of any other package is logged and ignored, and no reentry intent is
			// sent.
			final String specifiedPackage = "package:" + context.getApplicationContext().getPackageName();
			if (! specifiedPackage.equals(intent.getDataString())) {
				Logger.w("Invalid Package. (path = [%s])",specifiedPackage);
				return;
			}
		}

		final Intent serviceIntent = IntentFactory.createReentry(context, transition);
		ReservationUtility.transfer(context, IReservationConstant.IntentType.SERVICE_VIA_RECEIVER, serviceIntent);
	}
	//#endregion
}
