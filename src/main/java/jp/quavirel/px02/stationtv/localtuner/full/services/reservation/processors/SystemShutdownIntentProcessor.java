/*
 * Maps a reboot or shutdown broadcast to its Transition and hands on a terminate intent carrying
 * it through SERVICE_VIA_RECEIVER.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import jp.quavirel.px02.stationtv.commonLib.Utility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentFactory;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;

final class SystemShutdownIntentProcessor extends IntentProcessorBase {
	//#region field
	private static final HashMap<String,IReservationConstant.Transition> sTransitions =
		new HashMap<String,IReservationConstant.Transition>() { private static final long serialVersionUID = 1L; {
			this.put(Intent.ACTION_REBOOT, IReservationConstant.Transition.ACTION_REBOOT);
			this.put(Intent.ACTION_SHUTDOWN, IReservationConstant.Transition.ACTION_SHUTDOWN);
		}};
	//#endregion

	//#region override IntentProcessorBase
	@Override
	public final void onProcessIntent(Context context, Intent intent) {
		final String action = intent.getAction();
		// Any action other than reboot or shutdown is passed on as UNKNOWN; the transition is the
		// only value that differs between cases.
		final IReservationConstant.Transition transition = Utility.nvl(sTransitions.get(action), IReservationConstant.Transition.UNKNOWN);
		final Intent serviceIntent = IntentFactory.createTerminate(context, transition);
		ReservationUtility.transfer(context, IReservationConstant.IntentType.SERVICE_VIA_RECEIVER, serviceIntent);
	}
	//#endregion
}
