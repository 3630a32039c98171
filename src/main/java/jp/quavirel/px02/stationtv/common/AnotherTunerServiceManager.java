/*
 * Handles messaging between a screen and a tuner service over Android Messengers. setHandler
 * builds the local messenger, whose MessageHandler forwards replies to a HandleManager on a given
 * looper, and records a name unique to the activity. The service messenger comes from
 * onServiceConnected or setServiceMessenger. The register and unregister senders need both
 * messengers; each attaches the name and a DeviceInfo and sets replyTo, so the service answers
 * through the local handler. When the service binder dies, the death recipient stops reception,
 * cancels the recording and watch notifications and publishes an off-timer event.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.lang.ref.WeakReference;

import jp.co.quavirel.px02.AirTunerService.Message.DeviceInfo;
import jp.quavirel.px02.stationtv.common.events.ActivityOffTimerEvent;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.commonLib.android.AndroidUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.LTReceptionNotificationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.NotificationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.TunerManager;

public class AnotherTunerServiceManager {
	private static final String TAG = "StationTV";	
	static boolean isBind = false;
    private Context context_;
    /**
     * Local messenger built by setHandler; it is the replyTo of outgoing messages and the target
     * of sendMessageToActivity, and doBindServiceClear drops it.
     */
    private Messenger activityMessenger_;
    /**
     * Set on connection or through setServiceMessenger, and cleared on disconnection; the register
     * and unregister sends return false while it is null.
     */
    private Messenger serviceMessenger_;
    private Looper    receptLooper_ = null;
    /**
     * Sent as className with the register and unregister messages; setHandler builds it from the
     * activity's class name and hash code.
     */
    private String    uniqueName_ = "";

    private class TunerServiceConnection implements ServiceConnection {
        //IBinderクラス
        IBinder mBinder = null;
        IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
            @Override
            public void binderDied() {
                // The cleanup runs only while mBinder is set, and mBinder is cleared at the end,
                // so a repeated notice does nothing.
                if (mBinder != null) {
                    mBinder.unlinkToDeath(this, 0);
                    LTReceptionNotificationUtility.stopReceive(true);
                    NotificationUtility.cancelRecording(context_);
                    NotificationUtility.cancelWatch(context_);
                    mBinder = null;
                    EventAggregator.getEvent(new ActivityOffTimerEvent[0]).publish();
                }
            }
        };

        //サービス接続時に呼ばれます
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Logger.d("AnotherTunerServiceManager$AirTunerServiceConnection#onServiceConnected");
            //バインドに使用したIBinderクラスからMessengerクラスを作成します
            serviceMessenger_ = new Messenger(binder);
            // Posts message code 0 to this object's own handler once the service messenger is set,
            // and before linking to the binder's death.
            sendMessageToActivity(0);

            //接続先の死亡を通知してもらうものを追加する
            mBinder = binder;
            try {
                // linkToDeath throws RemoteException if the remote process is already dead; the
                // exception is only printed, and mBinder stays set.
                mBinder.linkToDeath(mDeathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.d("AnotherTunerServiceManager$AirTunerServiceConnection#onServiceDisconnected");
            //サービスからのIBinderがセットされたMessengerハンドルをクリアする
            serviceMessenger_ = null;
        }
    }
    /**
     * Context_ヌルか
     * @return true:ヌルでない。 false:ヌルである。
     */
    private boolean isContext() {
        return (context_ != null);
    }    

	/**
	 * Keeps the first context given; later calls are ignored until clearContext resets it to null.
	 */
	public void setContext(Context context) {
        if(!isContext())
		    context_ = context;
	}

    public void clearContext(){
        context_ = null;
    }
	
	/**
	 * メッセージハンドラをセットする
	 */
	public boolean setHandler(Activity activity , HandleManager handleManager , Looper looper , ClassLoader classLoader) {
        // Every argument is checked before any field changes, so a false return leaves the earlier
        // messenger, looper and name in place.
        if (activity == null) {
            Logger.w("activity is null.");
            return false;
        }
		if (handleManager == null) {
		    Logger.w("handleManager is null.");
		    return false;
		}
        if (looper == null) {
            Logger.w("looper is null.");
            return false;
        }
        if (classLoader == null) {
            Logger.w("classLoader is null.");
            return false;
        }
		activityMessenger_ = new Messenger(new MessageHandler(handleManager , looper , classLoader));
		receptLooper_ = looper;
        // E.g. activity class a.b.MainActivity with hash code 12345 gives
        // Anothera.b.MainActivity12345, so two instances of one class get different names unless
        // their hash codes match.
        uniqueName_ = "Another" + activity.getClass().getName() + activity.hashCode();
		Logger.d("register name=" + uniqueName_);
		return true;
	}
	
	/**
     * サービスのメッセンジャーをセットする
     *
     * @param messenger サービスのMessangerハンドル
     */
    public void setServiceMessenger(Messenger messenger) {
        serviceMessenger_ = messenger;
    }

    public void doBindServiceClear() {	
        activityMessenger_ = null;
    }    

	/**
	 * Quits the looper passed to setHandler, after which MessageHandler on it processes no further
	 * messages; it only logs if setHandler has not succeeded.
	 */
	public void quitLoop(){
		if (receptLooper_ == null) {
		    Logger.w("object is null.");
		    return;
		}

		receptLooper_.quit();
	}

	/**
	 * エアチューナーサービスから戻ってきたメッセージを処理するクラス
	 *
	 */
	static class MessageHandler extends Handler {
	    /**
	     * Held weakly so the handler does not keep the HandleManager alive; once the manager is
	     * collected, incoming messages are dropped.
	     */
	    private final WeakReference<HandleManager> mManager;
	    private final ClassLoader mClassLoader;

		MessageHandler(HandleManager handler, Looper looper , ClassLoader classLoader) {
			super(looper);
	        // Checked because the class loader is applied to every incoming bundle.
	        if (classLoader == null) {
	            throw new NullPointerException("ClassLoader Object is null.");
	        }
            mManager = new WeakReference<HandleManager>(handler);
            mClassLoader = classLoader;
		}

		@Override
		public void handleMessage(Message msg) {
	        if (msg == null)
	            return;

	        Logger.d("AnotherTunerServiceManager$MessageHandler#handleMessage : " + msg.what);

            super.handleMessage(msg);

            // Runs before the manager check, so the bundle gets the class loader even when the
            // message is then dropped.
            AndroidUtility.setBundleClassLoader(msg.getData(), mClassLoader);

            HandleManager manager = mManager.get();
            if (manager == null) {
                return;
            }

            if (msg != null) {
                manager.handleMessage(msg);
            }
		}
	}

	/**
	 * メッセージを送る
	 * 
	 * @param what メッセージ
	 * @return true 送信可 、false 送信不可
	 */
	public boolean sendMessageToActivity(final int what) {
	    // Delivery goes through activityMessenger_, so the code is handled by this object's own
	    // MessageHandler rather than by the service.
	    Message msg = Message.obtain(null, what);
        if (msg == null) {
            Logger.w("message is null.");
            return false;
        }
        Logger.i(new Throwable(),
                4,
                7,
                "%1$s",
                TunerManager.getSendMessageText(msg));
        return TunerServiceManager.sendMessageRetryable(activityMessenger_, msg);
	}
	
	/**
	 * Needs onServiceConnected or setServiceMessenger and a successful setHandler first; it
	 * returns false before building anything if either messenger is missing. The message carries
	 * code 1004, a DeviceInfo and uniqueName_, with replyTo set so answers come back to
	 * MessageHandler.
	 */
	public boolean sendRegisterNotifyMessageReceiver() {
		Logger.i("sendRegisterNotifyMessageReceiver");
		if (serviceMessenger_ == null) {
            return false;
        }

        if (activityMessenger_ == null) {
            return false;
        }

		DeviceInfo devInfo = new DeviceInfo("url" , "udn" );

        Message msg = Message.obtain(null, 1004, 0, 0, null);
        if (msg == null) {
            Logger.w("message is null.");
            return false;
        }
        msg.getData().putParcelable("DeviceInfo" , devInfo);
        msg.getData().putString("className" , uniqueName_);

        msg.replyTo = activityMessenger_;
		
        Logger.i(new Throwable(),
                4,
                7,
                "%1$s",
                TunerManager.getSendMessageText(msg));
        return TunerServiceManager.sendMessageRetryable(serviceMessenger_, msg);
	}

	/**
	 * Same as the register send but with code 1005, carrying the same bundle keys and the same
	 * className used when registering.
	 */
	public boolean sendUnregisterNotifyMessageReceiver() {
		Logger.i("sendUnregisterNotifyMessageReceiver");
		if (serviceMessenger_ == null) {
            return false;
        }

        if (activityMessenger_ == null) {
            return false;
        }

		DeviceInfo devInfo = new DeviceInfo("url" , "udn" );

        Message msg = Message.obtain(null, 1005, 0, 0, null);
        if (msg == null) {
            Logger.w("message is null.");
            return false;
        }
        msg.getData().putParcelable("DeviceInfo" , devInfo);
        msg.getData().putString("className" , uniqueName_);

        msg.replyTo = activityMessenger_;
		
        Logger.i(new Throwable(),
                4,
                7,
                "%1$s",
                TunerManager.getSendMessageText(msg));
        return TunerServiceManager.sendMessageRetryable(serviceMessenger_, msg);
	}
	

}
