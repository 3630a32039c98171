/*
 * Confirms a reservation start that arrives by intent and passes it on to the reservation service.
 * onCreate checks the intent, loads the reservation entity and builds mClickAction. That action is
 * the single completion path: it forwards an execute intent, may stop a recording, publishes a
 * start event and then finishes the activity. On SDK 28 and lower, a dialog and a scheduled
 * auto-cancel timer race to invoke the action, and on newer SDKs the action runs at once as a
 * confirm. When the play activity exists, OK waits for it to call startReservation.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.ClassResolver;
import jp.quavirel.px02.stationtv.common.ThreadManager;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.common.events.ReservationStartEvent;
import jp.quavirel.px02.stationtv.common.events.ShortcutReservationStartEvent;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.android.AndroidUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.threading.Dispatcher;
import jp.quavirel.px02.stationtv.commonLib.android.views.dialogs.AlertDialogFragment;
import jp.quavirel.px02.stationtv.localtuner.full.LTFirstActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTPlayActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTScreenActivity;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.LTReservationDataAccess;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentFactory;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationStartInfo;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;

//
// AlertWatchActivity
//
public final class AlertWatchActivity extends IsolationActivityBase {

	//
	// Private Fields
	//
	private DialogInterface mDialog = null;
	/**
	 * Auto-cancel timer for the dialog path. It is non-null only while the dialog is pending, and
	 * the first click action clears it so that later calls return early.
	 */
	private ScheduledFuture<?> mPendingTask = null;

    /**
     * Shared completion path invoked by the dialog buttons, back, the timer, a failed dialog and
     * startReservation. An argument of true means cancel.
     */
    private IDelegate.IAction1<Boolean> mClickAction = null;

    /**
     * Set when OK is pressed while the play activity exists. startReservation acts only while this
     * is true.
     */
    private boolean mIsWaitingReservationStart = false;

	//
	// Protected Methods
	//
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i("Alert Watch Activity is Begun.");

		getActionBar().hide();

		Intent intent = getIntent();

		if (intent == null) {
			Logger.i("AlertWatchActivity intent is null.");
			release();
			return;
		}

		// A running play activity is told the alert was created before any of the early exits
		// below.
		LTPlayActivity ltPlayActivity = AppUtility.getLTPlayActivity();
		if (ltPlayActivity != null) {
			ltPlayActivity.calledFromAlertWatchActivity(LTPlayActivity.AlertWatchMode.CREATE_ACTIVITY);
		}

		logIntent(intent);

		final Context context = getApplicationContext();

		// A relaunch from recents carries the old intent, so the launcher is opened instead of
		// processing a reservation again.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
			startActivity(IntentFactory.createLauncher(context, IReservationConstant.Transition.ACTIVITY_ALERT_WATCH));
			release();
			return;
		}

		if (IntentHelper.isCancel(intent)) {
			Logger.w("Alert Watch Activity is Canceled.");
			release();
			return;
		}

		ReservationStartInfo startInfo = IntentHelper.getStartInfo(intent);
		if (startInfo == null) {
			// A missing start info is raised as an exception rather than ending the activity
			// quietly.
			throw new NullPointerException("ReservationStartInfo Object is null");
		}
		final ReservationStartInfo startInfoFinal = startInfo;

		// The reservation id from the start info selects the stored entity. If the reservation no
		// longer exists, the activity ends without a dialog.
		final LTReservationEntity entity = (LTReservationEntity) LTReservationDataAccess.select(context, startInfo.getReservationId());
		if (entity == null) {
			Logger.w("LTReservationEntity Object is null.");
			release();
			return;
		}

		// The recording id defaults to -1 when the intent has no text. The text is parsed as
		// decimal, so non-numeric text throws NumberFormatException out of onCreate.
		int recordingId = -1;
        final CharSequence recordingIdText = IntentHelper.getText(intent);
        if (recordingIdText != null) {
        	recordingId = Integer.parseInt(recordingIdText.toString(), 10);
        }
        final int recordingIdFinal = recordingId;

        mClickAction = new IDelegate.IAction1<Boolean>() {
            @Override
            public final void invoke(final Boolean isCancel) {
				// On the dialog path the pending task serves as a once-only latch. Whichever of
				// OK, Cancel, back or the timer arrives first cancels it and proceeds; later
				// callers log and return.
				if (Build.VERSION.SDK_INT <= 28) {
					//Android 9以前の場合（ダイアログ表示）
					if (mPendingTask == null) {
						Logger.d("Click Action is already running.");
						return;
					}

					mPendingTask.cancel(false);
					mPendingTask = null;
				}

            	try {
            	    // The preview result may be rewritten, depending on which activities are
            	    // running.
            	    ReservationStartInfo startInfoForExecute = createStartInfoForExecute(startInfoFinal, context, entity);

            	    IReservationConstant.ReservationType type = entity.getReservationKind();
            	    Intent intent = IntentFactory.createExecute(context, type, startInfoForExecute, isCancel.booleanValue(),
            	            recordingIdFinal, IReservationConstant.FailState.SUCCEED, IReservationConstant.Transition.ACTIVITY_ALERT_WATCH);

            	    // The execute intent is sent for both confirm and cancel; isCancel travels
            	    // inside it.
            	    ReservationUtility.transfer(context, IReservationConstant.IntentType.SERVICE_VIA_RECEIVER, intent);
            	    if (!isCancel) {
						// If the original result is neither 1 nor 3 and the adjusted one is 2,
						// only a shortcut start event is published. Otherwise the recording is
						// stopped first and a normal start event follows. For example, 2 kept as 2
						// takes the shortcut path, while 2 rewritten to 3 takes the stop-and-start
						// path.
						if (startInfo.getPreviewResult() != 1 && startInfo.getPreviewResult() != 3
								&& startInfoForExecute.getPreviewResult() == 2) {
							if (startInfoForExecute.getPreviewResult() == 2) {
								((ShortcutReservationStartEvent) EventAggregator.getEvent(new ShortcutReservationStartEvent[0]))
										.publish(startInfoForExecute);
							}
						} else {
							// 録画停止を依頼してから予約開始イベントを発行する
							Intent intentForStopRecording = IntentFactory.createStopRecording(context, recordingIdFinal, IReservationConstant.FailState.SUCCEED,
									IReservationConstant.Transition.ACTION_EXECUTE);
							ReservationUtility.cancelTransfer(context, IReservationConstant.IntentType.SERVICE_VIA_RECEIVER, intentForStopRecording);

							Logger.i("Alert Watch Activity: tv app exists, publish reservationStartEvent.");
							EventAggregator.getEvent(new ReservationStartEvent[0])
									.publish(startInfoForExecute);
						}
					}
            	}
                finally {
                    // Finishing in finally ends the activity even if building or sending the
                    // intents throws.
                    release();
                }
            }
        };

		if (Build.VERSION.SDK_INT <= 28) {
			//Android 9以前の場合（ダイアログ表示）

			String message = getString(R.string.label_preview_reserve_message, entity.getTitle());

			AlertDialogFragment.Builder dialogBuilder = new AlertDialogFragment.Builder(this);

			dialogBuilder.setCancelable(true);
			// Back still cancels through the cancel listener, but touches outside the dialog are
			// ignored.
			AppUtility.setCanceledOnTouchOutside(dialogBuilder, false);

			dialogBuilder.setTitle(R.string.label_preview_reserve);
			dialogBuilder.setMessage(message);

			//予約開始待ちの場合が真
			mIsWaitingReservationStart = false;
			dialogBuilder.setPositiveButton(R.string.label_general_ok, new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int id) {
					// If the play activity exists, OK only notifies it and waits for
					// startReservation. Without it, the reservation runs immediately.
					LTPlayActivity playActivity = AppUtility.getLTPlayActivity();
					if (playActivity != null) {
						// アプリケーションアクティビティへ予約開始待ちを通知する
						mIsWaitingReservationStart = true;
						playActivity.calledFromAlertWatchActivity(LTPlayActivity.AlertWatchMode.WAIT_RESERVATION_START);
					}
					else {
						mClickAction.invoke(false);
					}
				}
			});
			dialogBuilder.setNegativeButton(R.string.label_general_cancel, new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int id) {
					mClickAction.invoke(true);
				}
			});
			// The back key counts as cancel, the same as the negative button.
			dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public final void onCancel(DialogInterface dialog) {
					mClickAction.invoke(true);
				}
			});
			// A null result means the dialog failed to show. That case is handled only after the
			// timer is scheduled.
			mDialog = AlertDialogFragment.show(this, dialogBuilder);

			// The timer delay is the intent's start time, or the entity's scheduled start when the
			// intent gives 0, minus now, clamped at 0. For example, a start 30000 ms ahead waits
			// 30000 ms, and a start already past fires at once.
			long time = IntentHelper.getStartDateTime(intent);
            if (time == 0) {
                time = entity.getScheduledStartDateTimeInMilliseconds();
            }
            long now = System.currentTimeMillis();
            if ((time -= now) < 0) {
                time = 0;
            }

            final long delay = time;
            mPendingTask = ThreadManager.getService().schedule(new Runnable() {
                @Override
                public final void run() {
                    // The timer thread does not run the action itself; it hands it to Dispatcher,
                    // and the log records whether that dispatch succeeded.
                    boolean result = Dispatcher.invoke(new IDelegate.IAction() {
                        @Override
                        public final void invoke() { mClickAction.invoke(true); }
                    });
                    Logger.i("Auto Task is " + (result ? "Successful." : "Failed."));
                }
            }, delay, TimeUnit.MILLISECONDS);
			// A dialog that fails to show is treated as cancel. The action then also cancels the
			// timer just scheduled, because mPendingTask is set.
			if (mDialog == null) {
				Logger.d("failed to show dialog, so cancel");
				mClickAction.invoke(true);
				return;
			}
		}
		else {
			//Android 10以降の場合（すぐに後続処理）

			//ダイアログを表示しない、ここでOKとみなして次の処理へ進む
			mClickAction.invoke(false);
		}
	}


	//
	// 起動中のActivityに応じて実行用の開始情報を作成する
	//
	private ReservationStartInfo createStartInfoForExecute(ReservationStartInfo startInfo, Context context,
			LTReservationEntity entity) {

		//現在のActivity状態をチェックする
		boolean isSelfExists = AppUtility.isFoundActivityAppropriateForConditions(ClassResolver.getType(new AlertWatchActivity[0]),
				false, null, null, null);
		// Presence is checked by class type alone, with no further conditions.
		boolean isFirstActivityExists = AppUtility.isFoundActivityAppropriateForConditions(ClassResolver.getType(new LTFirstActivity[0]),
				false, null, null, null);
		boolean isScreenActivityExists = AppUtility.isFoundActivityAppropriateForConditions(ClassResolver.getType(new LTScreenActivity[0]),
				false, null, null, null);
		// A count of 2, together with this activity and LTFirstActivity both present, means no
		// other activity is in the list.
		int activityCount = AppUtility.BootActivityList.getCount();
		Logger.i("isSelfExists:%s, isFirstActivityExists:%s, isScreenActivityExists:%s, activity count:%d",
				isSelfExists, isFirstActivityExists, isScreenActivityExists, activityCount);

		//自身とLTFirstActivityだけが起動している場合
		boolean isToQualitative = startInfo.getPreviewResult() == 2 && isSelfExists
				&& isFirstActivityExists && activityCount == 2;

		//LTScreenActivityが起動している場合
		boolean isToForeground = startInfo.getPreviewResult() != 1 && isScreenActivityExists;

		// The qualitative case takes precedence. An original 2 with only this activity and
		// LTFirstActivity running becomes 3. Otherwise, any value other than 1 becomes 1 when
		// LTScreenActivity exists; for example, 0 with a screen activity becomes 1.
		int previewResult = startInfo.getPreviewResult();
		if (isToQualitative) {
			previewResult = 3;
		}
		else if (isToForeground) {
			previewResult = 1;
		}

		//プレビュー結果が変わった場合のみ開始情報を作り直す
        return previewResult != startInfo.getPreviewResult() ? entity.createStartInfo(context, previewResult) : startInfo;
	}

	/**
	 * A cancel intent delivered to the existing instance stops the timer and finishes without
	 * invoking mClickAction, so no execute intent is sent. Other new intents are only logged.
	 */
	@Override
	protected final void onNewIntent(Intent intent) {
		Logger.i("Alert Watch Activity is Begun.");

		super.onNewIntent(intent);

		logIntent(intent);

		if (IntentHelper.isCancel(intent)) {
			if (mPendingTask != null) {
				mPendingTask.cancel(false);
				mPendingTask = null;
			}
			release();
		}
	}

	//
	// Private Methods
	//
	private final void release() {
		// release can run more than once (the finally block, the cancel paths), and nulling
		// mDialog keeps dismiss to a single call.
		if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
		}

		finish();
		Logger.i("Alert Watch Activity is finished.");
	}

	private final void logIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		String text = AndroidUtility.getIntentText(intent);
		Logger.i(text);
	}

	/**
	 * Acts only after OK has set the waiting flag. The flag is cleared before invoking, so
	 * repeated calls run the action at most once.
	 */
	public void startReservation() {
		if (mIsWaitingReservationStart == false) {
			return;
		}

		Logger.d("call");

		mIsWaitingReservationStart = false;

		if (mClickAction != null) {
			mClickAction.invoke(false);
		}
	}
}
