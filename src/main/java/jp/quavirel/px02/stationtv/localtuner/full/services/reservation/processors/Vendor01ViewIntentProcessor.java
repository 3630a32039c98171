/*
 * Reuses ReservationListIntentProcessor unchanged, except that the transition it reports is
 * ACTION_VENDOR_01_VIEW.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors;

import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;

/**
 * Handles a vendor 01 view intent.
 */
final class Vendor01ViewIntentProcessor extends ReservationListIntentProcessor {
	//#region override ReservationListIntentProcessor
	@Override
	protected IReservationConstant.Transition getTransition() {
		return IReservationConstant.Transition.ACTION_VENDOR_01_VIEW;
	}
	//#endregion
}
