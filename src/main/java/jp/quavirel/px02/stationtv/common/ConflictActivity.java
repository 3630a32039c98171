/*
 * Hosts the dialogs launched by Conflict, and onCreate chooses the error or the switch
 * confirmation from the intent extras. The lifecycle callbacks keep an ActivityLifecycleManager's
 * visible and running flags in step with start/stop and resume/pause, and isVisible and isRunning
 * report them. Confirming the switch retakes audio focus and asks Conflict to repeat the
 * connection. Declining, or the error dialog's action, publishes an ActivityFinishEvent instead.
 * Key events pass through AppUtility first.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import jp.quavirel.px02.stationtv.common.events.ActivityFinishEvent;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.AudioOutputManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTDialogUtility;

/**
 * サービスコントロール競合時のダイアログActivity
 */
public class ConflictActivity extends Activity implements IActivityLifecycleManager
{
	/** ダイアログの種別取得用のキー */
	public static final String EXTRA_DATA_DIALOG = "Dialog";
	
	/** エラーダイアログ */
	public static final int EXTRA_DATA_DIALOG_ERROR = 0;
	
	/** スイッチダイアログ */
	public static final int EXTRA_DATA_DIALOG_SWITCH = 1;
	
	/** dialog用のメッセージ取得用キー */
	public static final String EXTRA_DATA_ID = "Id";
	
	/**
	 * trueの場合、onCreate/onDestroyで通常の処理を行わない
	 */
	protected boolean mIsNoProcessForCreateAndDestroy = false;
	
	/**
	 * Holds lifecycle state for this instance only; the bundle goes to it in onCreate and
	 * onSaveInstanceState so that state can carry across recreation.
	 */
	private ActivityLifecycleManager mLifecycleManager = new ActivityLifecycleManager();
	
	@Override
	public boolean isVisible() 
	{
		return mLifecycleManager.isVisible();
	}

	@Override
	public boolean isRunning() 
	{
		return mLifecycleManager.isRunning();
	}
	
	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(final Bundle outState)
	{
		Logger.d("in: activity=" + this);

		super.onSaveInstanceState(outState);
		mLifecycleManager.onSaveInstanceState(outState);
		Logger.d("out: activity=" + this);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		Logger.d("in: activity=" + this);
		// When the flag is set, the activity finishes at once without showing a dialog, and
		// onDestroy likewise skips unsetActivity, matching the skipped setActivity.
		if (mIsNoProcessForCreateAndDestroy)
		{
			super.onCreate(savedInstanceState);
			super.finish();
			Logger.d("out: do nothing: activity=" + this);
			return;
		}
		super.onCreate(savedInstanceState);
		mLifecycleManager.setActivity(this, savedInstanceState);

		// アクションバーを非表示にする
		this.getActionBar().hide();
		
		// A precondition is that the activity is started with extras, as Conflict's two show
		// methods do, each putting both keys.
		final int dialogType = getIntent().getExtras().getInt(EXTRA_DATA_DIALOG);
		final int id = getIntent().getExtras().getInt(EXTRA_DATA_ID);

		// Any dialog type other than the switch value shows the error dialog, including a missing
		// key, which getInt reads as 0.
		if(dialogType == EXTRA_DATA_DIALOG_SWITCH)
		{
			showSwitchConfirm(id);
		}
		else
		{
			showErrorConfirm(id);
		}
		
		Logger.d("out: activity=" + this);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart()
	{
		Logger.d("in: activity=" + this);
		super.onStart();
		// Visible follows onStart/onStop, while running follows onResume/onPause below.
		mLifecycleManager.setVisible(true);
		Logger.d("out: activity=" + this);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		Logger.d("in: activity=" + this);
		super.onResume();
		mLifecycleManager.setRunning(true);
		Logger.d("out: activity=" + this);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy()
	{
		Logger.d("in: activity=" + this);
		if (mIsNoProcessForCreateAndDestroy)
		{
			super.onDestroy();
			Logger.d("out: do nothing: activity=" + this);
			return;
		}
		// This pairs with setActivity in onCreate; the flagged path skips both.
		mLifecycleManager.unsetActivity(this);
		super.onDestroy();
		Logger.d("out: activity=" + this);
	}
	
	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop()
	{
		Logger.d("in: activity=" + this);
		super.onStop();
		mLifecycleManager.setVisible(false);
		Logger.d("out: activity=" + this);
	}
	
	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause()
	{
		Logger.d("in: activity=" + this);
		super.onPause();
		mLifecycleManager.setRunning(false);
		Logger.d("out: activity=" + this);
	}
	
	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish()
	{
		Logger.d("in: activity=" + this);
		super.finish();
		Logger.d("out: activity=" + this);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event)
	{
		// AppUtility decides which keys are swallowed before normal dispatch.
		if (AppUtility.shouldConsumeKeyEvent(this, event) == true)
		{
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	
	/**
	 * 接続エラーダイアログの表示
	 *
	 * @param id
	 *            メッセージID
	 */
	private void showErrorConfirm(int id)
	{
		Logger.w("showErrorConfirm [%1$s]", id);
		
		// The resource id is turned into message text here, and the Runnable is the action handed
		// to the dialog.
		LTDialogUtility.showErrorConfirm(
				this, 
				this.getResources().getString(id), 
				new Runnable()
				{
					/*
					 * (非 Javadoc)
					 * 
					 * @see java.lang.Runnable#run()
					 */
					@Override
					public void run()
					{
						// ローカルチューナーアプリの停止
						EventAggregator.getEvent(new ActivityFinishEvent[0]).publish();
					}
				});
	}

	/**
	 * 接続スイッチダイアログの表示
	 *
	 * @param id
	 *            メッセージID
	 */
	private void showSwitchConfirm(final int id)
	{
		Logger.w("showSwitchConfirm id[%1$s]", id);

		LTDialogUtility.showSwitchConfirm(
				this, 
				this.getResources().getString(id), 
				new Runnable()
				{
					/*
					 * (非 Javadoc)
					 * 
					 * @see java.lang.Runnable#run()
					 */
					@Override
					public void run()
					{
						// YESボタンの処理
						AudioOutputManager.getInstance().enableAudioFocus();
						// Audio focus is taken before the forced reconnect, as on the success path
						// of Conflict.checkConnectDevice.
						Conflict.getInstance().sendConnectDevice();
						// Only the no path also publishes the finish event; the yes path just
						// closes this dialog activity.
						ConflictActivity.this.finish();
					}
				}, 
				new Runnable()
				{
					/*
					 * (非 Javadoc)
					 * 
					 * @see java.lang.Runnable#run()
					 */
					@Override
					public void run()
					{
						// NOボタンの処理
						ConflictActivity.this.finish();

						// ローカルチューナーアプリの停止
						EventAggregator.getEvent(new ActivityFinishEvent[0]).publish();
					}
				});
	}
}
