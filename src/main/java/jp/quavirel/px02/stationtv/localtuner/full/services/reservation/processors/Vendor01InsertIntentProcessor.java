/*
 * Checks a vendor 01 insert intent before ReservationDetailsIntentProcessor's own validation. An
 * invalid physical channel or a missing reservation type each shows its own long toast and rejects
 * the intent; otherwise the base validation decides. The reported transition is
 * ACTION_VENDOR_01_INSERT.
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
 * Validates the channel and the reservation type of a vendor 01 insert intent.
 */
final class Vendor01InsertIntentProcessor extends ReservationDetailsIntentProcessor {
	//#region override ReservationDetailsIntentProcessor
	@Override
	protected boolean executeValidationForTransferApp(final Context context, final Intent intent) {
		// The channel is checked first, so an intent with both problems shows only the channel
		// message.
		if (! PhysicalChannel.isValid(IntentHelper.getVendor01ReservationChannelNo(intent))) {
			Toaster.showLong(context, CustomUtility.getExtendedIntentText01(context));
			return false;
		}
		if (IntentHelper.getVendor01ReservationType(intent) == null) {
			Toaster.showLong(context, CustomUtility.getExtendedIntentText04(context));
			return false;
		}
		return super.executeValidationForTransferApp(context, intent);
	}

	@Override
	protected IReservationConstant.Transition getTransition() {
		return IReservationConstant.Transition.ACTION_VENDOR_01_INSERT;
	}
	//#endregion
}
