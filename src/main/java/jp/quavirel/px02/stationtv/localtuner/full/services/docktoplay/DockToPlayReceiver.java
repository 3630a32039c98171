/*
 * Turns the dock-to-play broadcast into a launch of LTFirstActivity and copies the EXTRA_FILE_PATH
 * string across unchanged; other actions are ignored. A receiver context has no task of its own,
 * so the launch uses NEW_TASK. CLEAR_TOP drops any activities above an existing LTFirstActivity in
 * that task.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.docktoplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.LTFirstActivity;

public class DockToPlayReceiver extends BroadcastReceiver {

	/*
	 * D2P Action 
	 */
	private static final String INTENT_DOCK_TO_PLAY = "jp.quavirel.px02.stationtv.localtuner.ACTION_DTP";

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		if (INTENT_DOCK_TO_PLAY.equals(action)) {
			
			Logger.i("DockToPlayReceiver : path[" + intent.getStringExtra("EXTRA_FILE_PATH") + "]");
			
			Intent dockToPlayIntent = new Intent(context, LTFirstActivity.class);
			dockToPlayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// If the sender omitted the path, null is forwarded.
			dockToPlayIntent.putExtra("EXTRA_FILE_PATH", intent.getStringExtra("EXTRA_FILE_PATH"));
			context.startActivity(dockToPlayIntent);
		}
	}

}
