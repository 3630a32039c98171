/*
 * Holds the tuner-resource checks that a caller consults before connecting, plus a force-lock flag
 * shared by the whole process. Each check and acquire call here answers true, and free answers
 * true. The close calls do nothing, and getReasonList answers null. Only setIsForceLock changes
 * any state.
 */
package jp.co.quavirel.px02.AirTunerService.common;

import android.content.Context;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.Message.AssignType;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

public class CheckTunerResource {
	/**
	 * Static, so a value set through any instance is seen by all instances.
	 */
	private static boolean isForceLock = false;
	ControlInterface mControlInterface = null;
	private static void updateIsForceLock(boolean force) {
		isForceLock = force;
	}

	public CheckTunerResource(ControlInterface comstar_intf, Context context) {
		mControlInterface = comstar_intf;
	}
	public void close1Seg() {}

	public boolean checkLock(AirTunerServiceMessageList.Service.ConnectRequestLock flag) {
		return true;
	}

	public boolean checkResource(AssignType type) {
		return true;
	}

	public boolean getResouce(AssignType type,
			AirTunerServiceMessageList.Service.ConnectRequestLock flag) {
		return true;
	}

	public boolean free(AssignType type) {
		return true;
	}

	public void close() {
		return;
	}

	public void closeReservation() {
		return;
	}

	public CharSequence[] getReasonList(AssignType type) {
		return null;
	}

	public void setIsForceLock(boolean force) {
		updateIsForceLock(force);
		// Logs the value read back from the shared field after the write.
		Logger.d("isForceLock = " + isForceLock);
	}
}
