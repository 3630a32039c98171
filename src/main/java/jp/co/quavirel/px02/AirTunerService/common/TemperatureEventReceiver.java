/*
 * Every method returns at once, so registering a thermal listener here never delivers any
 * callback.
 */
package jp.co.quavirel.px02.AirTunerService.common;

import android.content.Context;

public class TemperatureEventReceiver {
	public TemperatureEventReceiver(Context context) {
		return;
	}

	public void registerReceiver(DTVCompatAPIStub.IThermalEvent callbackListener) {
		return;
	}

	public void unregisterReceiver() {
		return;
	}
}
