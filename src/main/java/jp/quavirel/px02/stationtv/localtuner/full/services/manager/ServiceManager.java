/*
 * Runs as a bound service that starts, binds and keeps the tuner service running, and moves its
 * own process in or out of the foreground as that binding connects and disconnects. onCreate
 * builds a dedicated message thread with its own Looper and gives clients a Messenger over that
 * thread's Handler. It then registers a private receiver for the release-tuner broadcast and
 * starts and binds the tuner service, optionally from another thread. A tuner disconnect, the
 * release broadcast and onDestroy each unbind, clear mConnection and stop the message thread.
 * Incoming messages are handled one at a time under mMessageHandlerLocker.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.manager;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.quavirel.px02.shared.DefaultNamedThreadFactory;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.commonLib.android.AndroidUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentFactory;

public class ServiceManager extends Service {
	
	private static final String PROCESS_TAG    = "TVSvcManager";
	/**
	 * thread name to handle messages.
	 */
	public static final String THREAD_HANDLING_MESSAGES = "PT 5100";
	
	/**
	 * Wraps the message thread's handler; startLooper builds it once the handler is ready, and
	 * onBind hands its binder to clients.
	 */
	private Messenger mMessenger = null;
	/**
	 * Written by the worker thread and read by the creating thread, hence the atomic holder;
	 * stopMessageThread reads it to quit the looper.
	 */
	private AtomicReference<Handler> mMessageHandler = new AtomicReference<Handler>();
	private final Object mMessageHandlerLocker = new Object();
	
	/**
	 * Non-null from the moment a bind is attempted until teardown; startAndBindTunerService uses
	 * it as its already-connected guard.
	 */
	private TunerServiceConnection mConnection = null;
	private IBinder mTunerServiceBinder = null;
	
	private TunerFinishReceiver mTunerFinishReceiver = new TunerFinishReceiver();
	
	private ExecutorService mExecutorService = null;
	
	private final class TunerServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.d("SelfServiceManager$AirTunerServiceConnection#onServiceConnected");
			
			mTunerServiceBinder = service;
			
			if(AppUtility.isForegroundProcess(ServiceManager.this)) {
				Logger.i("call startForeground");
				int notifyType = AppGeneralSetting.getInstance().getTvNotifyType();
				// Notify type 1 selects Integer.MIN_VALUE as the notification id; any other type
				// uses 1.
				int notifyId = notifyType == 1? Integer.MIN_VALUE : 1;
				startForeground(notifyId, AppUtility.getNotification(ServiceManager.this));
			} else {
				// On API 26 and above the process leaves the foreground through stopForeground;
				// older releases use the reflective setProcessForeground call instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					Logger.i("call stopForeground in Android ");
					stopForeground(true);
				} else {
					executeSetProcessForeground(mMessenger, false);
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.d("SelfServiceManager$AirTunerServiceConnection#onServiceDisconnected");
			
			if(AppUtility.isForegroundProcess(ServiceManager.this)) {
				Logger.i("call stopForeground");
				stopForeground(true);
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					Logger.i("call stopForeground (2) in Android O");
					stopForeground(true);
				} else {
					executeSetProcessForeground(mMessenger, false);
				}
			}
			
			// The connection is unbound and cleared before stopSelf, so onDestroy finds
			// mConnection null and does not unbind it a second time.
			if(mConnection != null) {
				unbindService(mConnection);
			}
			mTunerServiceBinder = null;
			mConnection = null;
			stopMessageThread();
			stopSelf();
		}
	}
	

	private final class TunerFinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.i("in");
			
			if(intent == null) {
				Logger.w("intent == null");
				return;
			}
			
			// The filter in onCreate registers only this action, so every delivery through it
			// takes this branch.
			if (intent.getAction().equals("jp.quavirel.px02.stationtv.services.manager.intent.action.NOTIFY_RELEASE_TUNER")) {
				Logger.i("unbind and stop to tuner service.");
				if(mConnection != null) {
					unbindService(mConnection);
				} else {
					Logger.w("connection == null");
				}
				
				// Unlike a disconnect, the release broadcast also stops the tuner service itself,
				// because a started service keeps running after its last unbind until stopService.
				Intent it = IntentFactory.createTunerService(ServiceManager.this);
				stopService(it);
				
				mTunerServiceBinder = null;
				mConnection = null;
				stopMessageThread();
				stopSelf();
			}
			Logger.i("out");
		}
	}
	

	
	@Override
	public IBinder onBind(Intent intent) {
		Logger.i("onBind");
		if (intent == null) {
			return null;
		}
		
		return mMessenger.getBinder();
	}
	
	@Override
	public void onCreate() {
		Logger.setTag(PROCESS_TAG);
		Logger.setIsDebuggable(AndroidUtility.isDebuggable(this));
		LoggerRTM.setTag(PROCESS_TAG);
		
		Logger.i("in");
		
		// The looper must exist before onBind can return mMessenger's binder, so it is started
		// first.
		startLooper();
		
		// receiver登録をしておく.
		IntentFilter filter = new IntentFilter();
		filter.addAction("jp.quavirel.px02.stationtv.services.manager.intent.action.NOTIFY_RELEASE_TUNER");
		// From API 33 the receiver is registered as not exported, so other apps cannot deliver the
		// release broadcast to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mTunerFinishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mTunerFinishReceiver, filter);
		}
		
		// AppUtility decides whether the start and bind run on a separate thread or here on the
		// main thread.
		startAndBindTunerService(AppUtility.isStartServiceInAnotherThread());
		
		Logger.i("out");
	}

	@Override
	public void onDestroy() {
		Logger.i("in");
		
		// receiver登録解除
		unregisterReceiver(mTunerFinishReceiver);
		
		if(mConnection != null) {
			unbindService(mConnection);
			mConnection = null;
		}
		
		stopMessageThread();
		
		Logger.i("out");
	}
	
	/** メッセージループ作成 */
	private void startLooper() {
		
		// Any earlier worker is quit first, so restarting never leaves two loopers running.
		stopMessageThread();
		
		mExecutorService = Executors.newSingleThreadExecutor(new DefaultNamedThreadFactory(THREAD_HANDLING_MESSAGES));
		
		// The latch blocks the caller until the worker has prepared its Looper and published the
		// handler; without it, mMessenger could be built before the handler is set.
		final CountDownLatch latch = new CountDownLatch(1);
		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				Logger.i("in");
				
				Looper.prepare();

				Looper looper = Looper.myLooper();
				mMessageHandler.set(new MessageHandler(looper));
				
				latch.countDown();
				
				// Blocks until stopMessageThread quits the looper; the Runnable then ends and the
				// executor thread can terminate.
				Looper.loop();
				
				Logger.i("out");
			}
		});

		try {
			latch.await();
		} catch (InterruptedException e) {
			LoggerRTM.e(e);
		}
		
		mMessenger = new Messenger(mMessageHandler.get());
	}
	
	
	private void startAndBindTunerService(boolean startInAnotherThread) {

		if(startInAnotherThread == true) {
			// Runs the start and bind off the caller's thread when requested; the thread is
			// neither kept nor joined.
			Thread thread = new Thread(new Runnable(){
				@Override
				public void run() {
					startAndBindTunerService();
				}
			}, "PT 3105");

			thread.start();
		} else {
			startAndBindTunerService();
		}
	}
	
	private void startAndBindTunerService() {
		// Once mConnection is set, repeated calls do nothing.
		if(mConnection != null) {
			Logger.i("already connected.");
			return;
		}
		Logger.i("start and bind to tuner service.");
		
		mConnection = new TunerServiceConnection();
		
		Intent intent = IntentFactory.createTunerService(this);
		// Starting before binding keeps the tuner service running even after this service unbinds,
		// until stopService is called.
		startService(intent);
		
		// BIND_AUTO_CREATE creates the service if needed, and BIND_IMPORTANT raises the tuner
		// process's priority to match this client.
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
	}

	private void executeSetProcessForeground(Messenger messenger, boolean isForeground) {
		
		if(messenger == null) {
			Logger.i("mMessenger == null");
			return;
		}
		
		try {
			// The hidden ActivityManagerNative API is reached by reflection: getDefault supplies
			// the manager instance, and setProcessForeground receives this messenger's binder as
			// token along with the current pid. Any failure is printed and otherwise ignored.
			final Class<?> classActivityManagerNative = Class.forName("android.app.ActivityManagerNative");
			final Method mdIActivityManagerGetDefault = classActivityManagerNative.getMethod("getDefault");
			
			final Method mdIactivityManagerSetProcessForeground = classActivityManagerNative.getMethod("setProcessForeground", IBinder.class, int.class, boolean.class);
			
			Logger.i("call setProcessForeground");
			mdIactivityManagerSetProcessForeground.invoke(
					mdIActivityManagerGetDefault.invoke(null),
					messenger.getBinder(),
					android.os.Process.myPid(),
					isForeground);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Worker thread to handle messages was stopped
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void stopMessageThread() {
		
		Handler handler = mMessageHandler.get();
		
		if(handler != null && handler.getLooper() != null) {
			Logger.i("quit looper safely");
			
		    // quitSafely exists from API 18 and lets messages already due run before the loop
		    // ends, while quit drops pending messages.
		    if (Build.VERSION.SDK_INT < 18) {
		    	handler.getLooper().quit();
		    } else {
		    	handler.getLooper().quitSafely();
		    }
		}
		
		if(mExecutorService != null) {
			Logger.i("executor service shutdown.");
			
			mExecutorService.shutdown();
			try {
				// Waits up to one second for the looper thread to finish before forcing it with
				// shutdownNow.
				if(!mExecutorService.awaitTermination(1000, TimeUnit.MILLISECONDS)) {
					Logger.w("await termination timeout, shutdownNow.");
					mExecutorService.shutdownNow();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			mExecutorService = null;
		}
	}
	
	/**
	 * Handler class to get message.
	 */
	private class MessageHandler extends Handler {
		
		/**
		 * Constructor 
		 * 
		 * @param looper Looper object
		 */
		public MessageHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			Logger.d("LOCK START " + "mMessageHandler");
			
			synchronized(mMessageHandlerLocker){
				doHandleMassage(msg);
			}
			
			Logger.d("LOCK END " + "mMessageHandler");
		}
		
		private void doHandleMassage(Message message) {
			if (message == null) {
				// A null message is rejected with a NullPointerException thrown on the message
				// thread.
				throw new NullPointerException("Message Object is null.");
			}
			// Passes the message's data bundle and this service's class loader to
			// AndroidUtility.setBundleClassLoader; nothing else is done with the message.
			AndroidUtility.setBundleClassLoader(message.getData(), ServiceManager.this.getClassLoader());

		}
	}
}
