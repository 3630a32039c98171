/*
 * Handles a terminate request by asking the tuner whether a reservation is recording. A recording
 * that is found is handed to the stop path; with none, an idle tuner is released when configured.
 * onTunerCreated marks START and STOP invalid before any request is made. The stop intent carries
 * an ACTION_TERMINATE source, which lets StopRecordingIntentProcessor release the tuner service
 * afterwards.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors;

import android.content.Context;
import android.content.Intent;

import java.util.Set;

import jp.co.quavirel.px02.AirTunerService.Message.AssignType;
import jp.co.quavirel.px02.AirTunerService.Message.TunerStateManager;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentFactory;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.TunerManager;

final class TerminateIntentProcessor extends IntentProcessorBase {
	//#region override IntentProcessorBase
	@Override
	protected final boolean isUseTunerService() {
		return true;
	}

	@Override
	protected final void onTunerCreated(Context context, Intent intent, TunerManager tunerManager) {
		super.onTunerCreated(context, intent, tunerManager);

		// Added right after the manager is created, before onProcessIntent sends anything.
		final Set<TunerManager.TunerMessage> invalidMessages = tunerManager.getInvalidMessages();
		invalidMessages.add(TunerManager.TunerMessage.START);
		invalidMessages.add(TunerManager.TunerMessage.STOP);
	}

	@Override
	public final void onProcessIntent(final Context context, final Intent intent) {
		final TunerManager tunerManager = this.getTunerManager();

		tunerManager.sendGetReservationRecordingId();
		this.awaitEvent();

		// Integer.MIN_VALUE means no reservation is recording.
		final int recordingId = this.getRecordingId();

		if (recordingId != Integer.MIN_VALUE) {

			final IReservationConstant.Transition transition = IntentHelper.getTransitionSource(intent);
			final IReservationConstant.FailState failState;

			// Only ACTION_REBOOT gives the reboot fail state; shutdown, UNKNOWN and every other
			// source fall to the shutdown state.
			switch (transition) {
				case ACTION_REBOOT: {
					LoggerRTM.e("reservation failed, due to reboot.");
					failState = IReservationConstant.FailState.RECORDING_STOPPED_CAUSED_BY_REBOOT;
					break;
				}
				default: {
					LoggerRTM.e("reservation failed, due to shutdown.");
					failState = IReservationConstant.FailState.RECORDING_STOPPED_CAUSED_BY_SHUTDOWN;
					break;
				}
			}

			// The method returns after handing the intent on, so the disconnect branch below never
			// runs while a recording is being stopped.
			final Intent stopIntent = IntentFactory.createStopRecording(context,recordingId,failState,IReservationConstant.Transition.ACTION_TERMINATE);
			ReservationUtility.transfer(context,IReservationConstant.IntentType.SERVICE_VIA_RECEIVER,stopIntent);
			return;
		}

		// With no recording, the preview assignment is disconnected only when the custom setting
		// asks for it and the tuner state contains no RECORD.
		if (CustomUtility.shouldDisconnectWhenActionShutDown()) {
			tunerManager.sendGetState();
			this.awaitEvent();
			if (! this.containsTunerStatesAny(TunerStateManager.TunerState.RECORD)) {
				tunerManager.sendDisconnectDevice(AssignType.TV_PREVIEW);
				Logger.d("\"%1$s\" for Releasing Tuner Service.",TunerManager.TunerMessage.DISCONNECT_DEVICE);
			}
			return;
		}
	}
	//#endregion
}
