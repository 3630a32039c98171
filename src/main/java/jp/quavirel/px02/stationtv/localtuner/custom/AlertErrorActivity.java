/*
 * Shows a tuner communication error dialog and shuts the app down once it is dismissed. onCreate
 * first checks whether an instance of this activity already exists. If one does, it sets
 * mIsNoProcessForCreateAndDestroy and skips the dialog, and onDestroy later clears that flag.
 * Otherwise it hides the action bar and shows the dialog. The close button, a cancel and a failure
 * to show the dialog all lead to finishApp.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import android.content.DialogInterface;
import android.os.Bundle;

import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.ClassResolver;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.common.events.ActivityFinishEvent;
import jp.quavirel.px02.stationtv.common.events.ActivityOffTimerEvent;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.views.dialogs.AlertDialogFragment;
import jp.quavirel.px02.stationtv.localtuner.full.LTFirstActivity;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.views.IsolationActivityBase;

public class AlertErrorActivity extends IsolationActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        if (AppUtility.isFoundActivityAppropriateForConditions(ClassResolver.getType(new AlertErrorActivity[0])
        		, false
        		, null
        		, null
        		, false) == true) {

        	// 既に同じActivityが存在するため何もしない
        	mIsNoProcessForCreateAndDestroy = true;
        	// super.onCreate still runs on this early path, because Android throws if an Activity
        	// subclass skips it.
        	super.onCreate(savedInstanceState);
    		Logger.d("out: " + getClass().getSimpleName() + " already exists, so do nothing");
    		return;
        }

        super.onCreate(savedInstanceState);

        // Actionbar を消す
        this.getActionBar().hide();

        showTunerAccessErrorDialog();
	}


	@Override
	protected void onDestroy() {
		if (mIsNoProcessForCreateAndDestroy == true) {
			super.onDestroy();
			mIsNoProcessForCreateAndDestroy = false;
	    	Logger.d("out: do nothing");
	        return;
		}
		super.onDestroy();
	}

	private void showTunerAccessErrorDialog() {

		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
		builder.setIconAttribute(android.R.attr.alertDialogIcon);
		builder.setTitle(R.string.dlg_title_error);
		builder.setMessage(R.string.error_communication_tuner);
		// Touching outside the dialog cancels it, so the cancel listener ends the app as well.
		builder.setCanceledOnTouchOutside(true);
		builder.setPositiveButton(R.string.label_general_close, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				finishApp();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(DialogInterface dialog) {
				finishApp();
			}
		});
		AlertDialogFragment.IDialog dialogFragment = AlertDialogFragment.show(this, builder);
		// With no dialog there is no button or cancel left to reach finishApp, so it is called
		// directly.
		if(dialogFragment == null) {
			finishApp();
		}
	}

    private void finishApp() {
    	LTFirstActivity firstActivity = AppUtility.getLTFirstActivity();
		// The service is told to prepare only when the first activity is found; the events below
		// are published either way.
		if (firstActivity != null) {
			// 終了準備のメッセージをサービスへ送る
			TunerServiceMessage.sendPrepareToFinish(firstActivity);
		}

		// The off-timer event is published before the finish event, and then this activity
		// finishes itself.
		EventAggregator.getEvent(new ActivityOffTimerEvent[0]).publish();
    	EventAggregator.getEvent(new ActivityFinishEvent[0]).publish();
        finish();
    }
}
