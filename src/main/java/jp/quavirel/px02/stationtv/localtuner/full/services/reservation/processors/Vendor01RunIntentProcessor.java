/*
 * Checks the channel number of a vendor 01 run intent ahead of ViewIntentProcessor's validation,
 * and reports ACTION_VENDOR_01_RUN as its transition.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors;

import android.content.Context;
import android.content.Intent;

import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.PhysicalChannel;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

/**
 * Handles a vendor 01 run intent after validating its channel.
 */
final class Vendor01RunIntentProcessor extends ViewIntentProcessor {
	//#region override ViewIntentProcessor
	@Override
	protected boolean executeValidationForTransferApp(final Context context, final Intent intent) {
		// An invalid physical channel shows a long toast and returns false without calling the
		// base check; a valid one leaves the result to ViewIntentProcessor.
		if (! PhysicalChannel.isValid(IntentHelper.getVendor01ChannelNo(intent))) {
			Toaster.showLong(context, CustomUtility.getExtendedIntentText02(context));
			return false;
		}
		return super.executeValidationForTransferApp(context, intent);
	}

	@Override
	protected IReservationConstant.Transition getTransition() {
		return IReservationConstant.Transition.ACTION_VENDOR_01_RUN;
	}
	//#endregion
}
