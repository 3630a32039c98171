/*
 * Binds activities to the tuner service and carries Message objects between them over Messengers,
 * through one process-wide instance. doBindService registers a reply Messenger under the
 * activity's class name and then binds. When the binding completes, TunerServiceConnection stores
 * the service Messenger, finds the class name that owns the connection, and sends that activity's
 * handler a message with what 0. Each sendMessageToService call first selects the reply Messenger
 * into the shared mActivityMessenger and then sends through sendMessage, so selection and send
 * belong together. Sends wait and retry on TransactionTooLargeException, and the service's death
 * stops reception and cancels notifications.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import jp.quavirel.px02.stationtv.common.events.ActivityOffTimerEvent;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.full.LTReceptionNotificationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.NotificationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.TunerManager;

/**
 * サービス接続管理クラス
 */
public final class TunerServiceManager
{
	/**
	 * 唯一のクラスインスタンス（シングルトンパターン）
	 */
	private static final TunerServiceManager sInstance = new TunerServiceManager();

	/**
	 * Bound connections keyed by activity class name. Every read and write happens while holding
	 * mConnectListLocker, which onServiceConnected also takes.
	 */
	private final HashMap<String,TunerServiceConnection> mConnectList = new HashMap<String,TunerServiceConnection>();
	
	private final Object mConnectListLocker = new Object();
	
	public static final TunerServiceManager getInstance()
	{
		return sInstance;
	}
	
	/**
	 * Reply Messengers keyed by activity class name; a later put for the same name replaces the
	 * earlier Messenger.
	 */
	private final HashMap<String, Messenger> mActivityMessengerMap	= new HashMap<String, Messenger>();

	/**
	 * コンテキスト
	 */
	private Context mContext	= null;

	/**
	 * Set by the most recent setActivityMessengerMap call. It becomes replyTo for SERVICE sends
	 * and the target of CLIENT sends.
	 */
	private Messenger mActivityMessenger	= null;
	
	/**
	 * AIR Tunerサービス用のメッセンジャー
	 */
	private Messenger mServiceMessenger	= null;
	
	/** コンストラクタ */
	private TunerServiceManager()
	{
	}
	
	/** コンテキスト設定 */
	public final void setContext( Context context )
	{
		// Only the first context is kept, and only as its application context; later calls are
		// ignored until clearContext. binderDied uses it to cancel notifications.
		if( !this.isContextExists() )
		{
			mContext = context.getApplicationContext();
		}
	}

	public final void clearContext()
	{
		mContext	= null;
	}
	
	public boolean doBindService( final Activity activity, HandleManager handle, final Intent intent, boolean isThreadEnable )
	{
		if( activity == null )
		{
			Logger.w( "activity is null." );
			return false;
		}
		
		// The Messenger is registered before binding, so the what-0 message sent from
		// onServiceConnected has a target.
		Messenger messenger = new Messenger(new MessageHandler( handle ) );
		this.putActivityMessengerMap( activity, messenger );

		if( isThreadEnable == true )
		{
			// In threaded mode the bind runs on a new thread and true is returned at once,
			// whatever the bind later returns.
			new Thread
			(
				new Runnable()
				{
					public void run()
					{
						 doBindService( activity, intent );
					}
				},
				"PT 3105"
			).start();
			
			return true;
		}
		else
		{
			return doBindService( activity, intent );
		}
	}
	
	private boolean doBindService( Activity activity, final Intent intent )
	{
		if( activity == null )
		{
			Logger.w( "activity is null." );
			return false;
		}
		
		TunerServiceConnection connect	= new TunerServiceConnection();
		
		synchronized( mConnectListLocker )
		{
			// Holding the lock across bindService and put means onServiceConnected, which takes
			// the same lock, cannot search mConnectList between these two steps.
			boolean			ret			= activity.bindService( intent, connect, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT );
			String			className	= activity.getClass().getName();
			
			if( ret == true )
			{
				Logger.d( "TunerServiceManager#doBindService success activity=" + className );
				// Keyed by class name, so a bind from a second instance of the same Activity class
				// replaces the first entry.
				mConnectList.put( className, connect );
			}
			else
			{
				Logger.d( "TunerServiceManager#doBindService fail activity=" + className );
			}
			return ret;
		}
	}

	public void doBindServiceMessenger( Activity activity, HandleManager handle )
	{
		Messenger	messenger	= new Messenger(new MessageHandler( handle ) );
		putActivityMessengerMap( activity, messenger );
	}

	public void doBindServiceClear()
	{
		clearActivityMessengerMap();
	}
	
	public void doUnBindService( Activity activity )
	{
		if( activity == null )
		{
			Logger.w( "activity is null." );
			return;
		}
		
		synchronized( mConnectListLocker )
		{
			String className = activity.getClass().getName();
			
			TunerServiceConnection connect = mConnectList.get(className);
			
			if( connect != null )
			{
				try
				{
					// unbindService can throw when the connection is not registered; the failure
					// is only logged, and the entry is removed either way.
					activity.unbindService( connect );
					Logger.d( "TunerServiceManager#doUnBindService success activity=" + className );
				} 
				catch( Exception e )
				{
					Logger.d( "TunerServiceManager#doUnBindService fail activity=" + className );
				}
				mConnectList.remove( className );
			}
		}
	}
	
	/**
	 * With a null activity the previously selected reply Messenger stays in place.
	 */
	final boolean sendMessageToService( final Activity activity, final int what, final int arg1, final int arg2, final Bundle bundle )
	{
		this.setActivityMessengerMap( activity );
		
		final boolean result	= this.sendMessage( TunerManager.SendType.SERVICE, what, arg1, arg2, bundle );

		return result;
	}
	
	/**
	 * A class name with no registered Messenger sets mActivityMessenger to null, so sendMessage
	 * refuses the send and returns false.
	 */
	final boolean sendMessageToService( final String className, final int what, final int arg1, final int arg2, final Bundle bundle )
	{
		this.setActivityMessengerMap( className );
		
		final boolean result	= this.sendMessage( TunerManager.SendType.SERVICE, what, arg1, arg2, bundle );

		return result;
	}
	
	final boolean sendMessageToService( final Messenger messenger, final int what, final int arg1, final int arg2, final Bundle bundle )
	{
		this.setActivityMessengerMap( messenger );
		
		final boolean result	= this.sendMessage( TunerManager.SendType.SERVICE, what, arg1, arg2, bundle );

		return result;
	}
	
	/**
	 * Sends a message with no data and no replyTo to the activity's own handler.
	 */
	private final boolean sendMessageToClient( final String className, final int what )
	{
		this.setActivityMessengerMap( className );
		
		final boolean result	= this.sendMessage( TunerManager.SendType.CLIENT, what, 0, 0, null );

		return result;
	}

	private final boolean sendMessage( final TunerManager.SendType type, final int what, final int arg1, final int arg2, final Bundle bundle )
	{
		boolean result	= false;

		// Both Messengers are required even for CLIENT sends, so nothing is sent before the
		// service connects or after onServiceDisconnected.
		if( mServiceMessenger == null || mActivityMessenger == null )
		{
			Logger.w( "Send Message is Failed. (mServiceMessenger/mActivityMessenger Object is null)" );
			Logger.d( new Throwable( "Show CallBackStack to find failed Message" ) );
			return false;
		}

		if( type == null )
		{
			Logger.w( "Send Message is Failed. (SendType Enum Object is null)" );
			return false;
		}

		final Message msg      		= Message.obtain( null, what, arg1, arg2 );

		if( msg == null )
		{
			Logger.w( "Send Message is Failed. (Message Object is null)" );
			return false;
		}

		if( bundle != null )
		{
			msg.setData( bundle );
		}

		Messenger sendMessenger	= null;
		
		switch( type )
		{
		case SERVICE:
			sendMessenger	= mServiceMessenger;
			// replyTo lets the service answer the selected activity's MessageHandler.
			msg.replyTo	= mActivityMessenger;
			break;

		case CLIENT:
			sendMessenger	= mActivityMessenger;
			break;

		default:
			break;
		}

		if( sendMessenger == null )
		{
			Logger.w( "Send Message is Failed. (Messenger Object is null)" );
			return false;
		}

		Logger.i( new Throwable(), 4, 7, "%1$s (SendType = [%2$s])"
		, TunerManager.getSendMessageText( msg )
		, type
		);
		
		result = sendMessageRetryable( sendMessenger, msg );
		
		return result;
	}
	
	private void putActivityMessengerMap( final Activity activity, final Messenger messenger )
	{
		Logger.d( "putActivityMessengerMap activity[%1$s] messenger[%2$s]", activity, messenger );
		if( activity == null || messenger == null )
		{
			Logger.d( "putActivityMessengerMap null" );
			return;
		}

		String className = activity.getClass().getName();
		mActivityMessengerMap.put( className, messenger );
		Logger.d( "setActivityMessengerMap className[%1$s]", className );
	}

	private void setActivityMessengerMap( final Activity activity )
	{
		Logger.d( "setActivityMessengerMap activity[%1$s]", activity );
		if( activity == null )
		{
			Logger.d( "putActivityMessengerMap null" );
			return;
		}

		String className = activity.getClass().getName();
		mActivityMessenger = mActivityMessengerMap.get( className );
		Logger.d( "setActivityMessengerMap activityMessenger_[%1$s] className[%2$s]", mActivityMessenger, className );
	}

	private void setActivityMessengerMap( final Messenger messenger )
	{
		Logger.d( "setActivityMessengerMap Messenger[%1$s]", messenger );
		if( messenger == null )
		{
			Logger.d( "putActivityMessengerMap null" );
			return;
		}
		mActivityMessenger = messenger;
		Logger.d( "setActivityMessengerMap activityMessenger_[%1$s]", mActivityMessenger );
	}
	
	private void setActivityMessengerMap( final String className )
	{
		Logger.d( "setActivityMessengerMap className[%1$s]", className );
		mActivityMessenger = mActivityMessengerMap.get( className );
		Logger.d( "setActivityMessengerMap activityMessenger_[%1$s]", mActivityMessenger );
	}

	private void clearActivityMessengerMap()
	{
		mActivityMessengerMap.clear();
	}
	
	public Messenger getServiceManager()
	{
		return mServiceMessenger;
	}
	
	private final boolean isContextExists()
	{
		return ( mContext != null )? true: false;
	}

	/**
	 * Makes up to 10 send attempts. A TransactionTooLargeException waits 100 ms and tries again,
	 * except after the last attempt, so a message that never fits costs 10 attempts and 9 waits
	 * (about 900 ms) and then returns false.
	 */
	public static boolean sendMessageRetryable( Messenger messenger, Message message )
	{
		if ( messenger == null )
		{
			LoggerRTM.e( "sendMessageRetryable(); messenger is null" );
			LoggerRTM.e( new Throwable() );
			return false;
		}
		if ( message == null )
		{
			LoggerRTM.e( "sendMessageRetryable(); message is null" );
			LoggerRTM.e( new Throwable() );
			return false;
		}
		
		// TransactionTooLargeException の場合は間隔を空けて再送する
		int maxCount = 10;
		for ( int count = 0; count < maxCount; count++ )
		{
			try
			{
				messenger.send( message );
				return true;
			}
			catch ( TransactionTooLargeException e )
			{
				LoggerRTM.w( e, "Failed to send message %d times. size: %d", count, getMessageSize( message ) );
				if ( count < maxCount - 1 )
				{
					try
					{
						Thread.sleep( 100 );
					}
					catch ( InterruptedException interruptedException )
					{
						// An interrupted wait is only logged, and the loop goes on to the next
						// attempt at once.
						Logger.w( interruptedException, "Failed to wait next send message %d times. size: %d", count, getMessageSize( message ) );
						interruptedException.printStackTrace();
					}
				}
			}
			catch ( RemoteException e )
			{
				// Reached for remote failures other than TransactionTooLargeException, which the
				// earlier catch takes first as a subclass; there is no retry here.
				e.printStackTrace();
				return false;
			}
		}
		
		return false;
	}
	/**
	 * Measures the byte size of the message's data Bundle by writing it into a pooled Parcel,
	 * recycled in finally; a null message gives 0.
	 */
	public static int getMessageSize( Message message )
	{
		if ( message == null )
		{
			Logger.v( "message == null" );
			return 0;
		}
		Bundle bundle = message.getData();
		if ( bundle == null )
		{
			Logger.v( "bundle == null" );
			return 0;
		}
		
		Parcel parcel = Parcel.obtain();
		try
		{
			bundle.writeToParcel( parcel, 0 );
			return parcel.dataSize();
		}
		finally
		{
			parcel.recycle();
		}
	}

	/**
	 * A new instance is created for each bind call; it keeps the service binder so the death
	 * recipient can unlink itself.
	 */
	private final class TunerServiceConnection implements ServiceConnection
	{
		IBinder						mBinder					= null;
		IBinder.DeathRecipient		mDeathRecipient			= new IBinder.DeathRecipient()
		{
			public void binderDied()
			{
				// The null check and the clearing of mBinder below make the cleanup run at most
				// once per linked binder.
				if ( mBinder != null )
				{
					mBinder.unlinkToDeath(this, 0);
					LTReceptionNotificationUtility.stopReceive(true);
					NotificationUtility.cancelRecording(mContext);
					NotificationUtility.cancelWatch(mContext);
					mBinder = null;
					EventAggregator.getEvent(new ActivityOffTimerEvent[0]).publish();
				}
			}
		};

		/**
		 * サービスへの接続処理
		 */
		public void onServiceConnected(ComponentName cName, IBinder binder)
		{
			Logger.d( "TunerServiceManager$AirTunerServiceConnection#onServiceConnected" );

			// Set before sendMessageToClient, because sendMessage refuses to send while this is
			// null. The field is shared, so the latest connection's Messenger serves all later
			// sends.
			mServiceMessenger	= new Messenger(binder);
			String className	= null;
			
			synchronized( mConnectListLocker )
			{
				// Reverse lookup of the class name whose entry is this connection. If none
				// matches, className stays null and the client send fails for lack of a Messenger.
				Set<String>	keySet	= mConnectList.keySet();
				Iterator<String>	iterator	= keySet.iterator();
				
				while( iterator.hasNext() )
				{
					String key	= iterator.next();
					
					TunerServiceConnection	connect	= mConnectList.get( key );
					
					if( connect == this )
					{
						className = key;
						break;
					}
				}
			}
			TunerServiceManager.this.sendMessageToClient( className, 0 );

			mBinder	= binder;
			try
			{
				// A failed link is only printed, and the death cleanup is then not registered for
				// this binder.
				mBinder.linkToDeath(mDeathRecipient, 0);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
			
		}

		/**
		 * サービスとの切断処理
		 */
		public void onServiceDisconnected(ComponentName _component)
		{
			Logger.d( "TunerServiceManager$AirTunerServiceConnection#onServiceDisconnected" );
			
			// Later sends fail at the null check in sendMessage until onServiceConnected runs
			// again.
			mServiceMessenger = null;
		}
	}

	/**
	 * メッセージハンドラクラス
	 */
	public static final class MessageHandler extends Handler
	{
		/**
		 * Held weakly, so the handler does not keep the HandleManager alive; messages that arrive
		 * after it is collected are dropped.
		 */
		private final WeakReference<HandleManager>	mManager;

		MessageHandler( HandleManager _manager )
		{
			mManager = new WeakReference<HandleManager>( _manager );
		}

		@Override
		public void handleMessage( Message _msg )
		{
			if( _msg == null )
			{
				return;
			}
			
			Logger.d( "TunerServiceManager$MessageHandler#handleMessage : " + _msg.what );

			super.handleMessage( _msg );
	
			HandleManager				manager	= mManager.get();
	
			if ( ( manager != null ) && ( _msg != null ) )
			{
				manager.handleMessage( _msg );
			}
		}
	}
}
