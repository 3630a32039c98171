/*
 * Keeps app settings in a store handled by XmlPropertiesForSharedPreferences and mirrors them to
 * and from an Android SharedPreferences file named by setName. Every getter and remove, clear and
 * contains go straight to that store. Each setter writes to the store and also records the key in
 * a per-type map, and sync later copies only those recorded keys into SharedPreferences. init
 * registers a listener that copies changes made directly through SharedPreferences back into the
 * store. setName must be called before init or sync, because both give up while the name is null.
 */
package jp.quavirel.px02.stationtv.commonLib.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.quavirel.px02.stationtv.commonLib.MethodHelper;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.io.IOUtility;

public final class DefaultSharedPreferences {
	
	/**
	 * Single lock for the name, mode, init flag and the six recorded-key maps; sync takes it only
	 * after the XmlPropertiesForSharedPreferences locker, so nested locking elsewhere should keep
	 * that order.
	 */
	private static final Object sSyncRoot = new Object();
	
	private DefaultSharedPreferences() {}
	
	private static final String PREFERENCES_FILE_EXT = ".xml";
	
	/**
	 * Null until setName is called; getPreferencesWithoutCheck returns null while it is null, so
	 * init and sync do nothing useful until then.
	 */
	private static String sName = null;
	private static int sMode = Context.MODE_PRIVATE;
	
	/**
	 * Volatile so that getFile, which reads and writes it without the lock, publishes the found
	 * file to other threads.
	 */
	private static volatile File sPreferencesFile = null;
	
	public static final String getName() {
		synchronized( sSyncRoot ) {
			return sName;
		}
	}
	
	/**
	 * Set only once a SharedPreferences object was obtained, so a failed init (for example before
	 * setName) can be retried later.
	 */
	private static boolean sIsInitCalled = false;
	
	/**
	 * Held in a static field so the registered listener stays strongly reachable, and so sync can
	 * unregister and re-register this same instance.
	 */
	private static SharedPreferences.OnSharedPreferenceChangeListener sListener = null;
	
	/**
	 * インスタンスを初期化
	 */
	public static final void init( final Context context ) {
		if( context == null ) {
			Logger.w( "context is null" );
			return;
		}
		// The application context is captured by the listener, so using it avoids keeping a
		// short-lived context alive.
		final Context applicationContext = context.getApplicationContext();
		
		final SharedPreferences preferences;
		synchronized( sSyncRoot ) {
			if( sIsInitCalled ) {
				return;
			}
			preferences = getPreferencesWithoutCheck( applicationContext );
			if( preferences == null ) {
				Logger.d( "preference is null" );
				return;
			}
			sIsInitCalled = true;
		}
		
		Logger.d( new Throwable(), "call" );
		// Mirror changes made through SharedPreferences into the XML properties
		sListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(
					final SharedPreferences preferences,
					final String key) {
				// The value is read back through getAll so its runtime type picks the matching
				// typed setter; a null here means the key was removed.
				final Map< String, ? > entries = preferences. getAll();
				final Object object = entries. get( key );
				Logger.d( "key=" + key + ", object=" + object );
				if( object == null ) {
					remove( applicationContext, key );
				}
				else if( object instanceof String ) {
					XmlPropertiesForSharedPreferences.setString( applicationContext, key, (String)object );
					return;
				}
				else if( object instanceof Set< ? > ) {
					final Iterator< ? > iterator = ((Set< ? >)object). iterator();
					if( !iterator. hasNext() ) {
						Logger.d( object + " is not support" );
						return;
					}
					final Object nextObject = iterator. next();
					if( nextObject == null ) {
						Logger.d( "nextObject is null" );
						return;
					}
					else if( nextObject instanceof String ) {
						final Set< String > stringSet = preferences. getStringSet( key, null );
						if( stringSet == null ) {
							Logger.d( "stringSet is null" );
							return;
						}
						XmlPropertiesForSharedPreferences.setStringSet( applicationContext, key, stringSet );
					}
				}
				/*
				 * One of
				 * - Boolean, Float, Integer, Long,
				 * - ##String, Set<String>##,
				 * - null
				 */
				else if( object instanceof Float ) {
					XmlPropertiesForSharedPreferences.setFloat( applicationContext, key, (Float)object );
				}
				else if( object instanceof Long ) {
					XmlPropertiesForSharedPreferences.setLong( applicationContext, key, (Long)object );
				}
				else if( object instanceof Integer ) {
					XmlPropertiesForSharedPreferences.setInt( applicationContext, key, (Integer)object );
				}
				else if( object instanceof Boolean ) {
					XmlPropertiesForSharedPreferences.setBool( applicationContext, key, (Boolean)object );
				}
				else {
					Logger.d( object + " is not support" );
				}
			}
		};
		
		// Registration happens outside the lock; the flag was already set inside it, so a second
		// concurrent init returns early and cannot register twice.
		preferences. registerOnSharedPreferenceChangeListener( sListener );
	}
	
	/**
	 * These maps act as sets of keys written since the last sync; sync reads the current values
	 * from the store, not the values kept here.
	 */
	private static final Map< String, Boolean > sBooleanMap = new HashMap< String, Boolean >();
	private static final Map< String, Float > sFloatMap = new HashMap< String, Float >();
	private static final Map< String, Integer > sIntegerMap = new HashMap< String, Integer >();
	private static final Map< String, Long > sLongMap = new HashMap< String, Long >();
	private static final Map< String, String > sStringMap = new HashMap< String, String >();
	private static final Map< String, Set< String > > sStringSetMap =  new HashMap< String, Set< String > >();
	
	/**
	 * Only affects later calls: an init that already succeeded keeps listening on the previously
	 * named file, and getFile keeps a file it already found.
	 */
	public static final void setName( final String name ) {
		synchronized( sSyncRoot ) {
			sName = name;
		}
	}
	
	public static final int getMode() {
		synchronized( sSyncRoot ) {
			return sMode;
		}
	}
	
	public static final void setMode( final int mode ) {
		synchronized( sSyncRoot ) {
			sMode = mode;
		}
	}
	
	/**
	 * @param context
	 * @return application package name followed by "_preferences"
	 */
	public static final String getDefaultName( final Context context ) {
		if( context == null ) {
			throw new NullPointerException( "Context Object is null." );
		}
		final Context applicationContext = context. getApplicationContext();
		if( applicationContext == null ) {
			throw new NullPointerException( "Application Context Object is null." );
		}
		final String packageName = applicationContext. getPackageName();
		// For example, package name "a.b" gives "a.b_preferences".
		return packageName + "_preferences";
	}
	
	/**
	 * Unlike the setters, reads, removals and clear neither touch the recorded-key maps nor
	 * SharedPreferences.
	 */
	public static final boolean contains( final Context context, final String key ) {
		return( XmlPropertiesForSharedPreferences.contains( context, key ) );
	}
	
	public static final boolean clear( final Context context ) {
		return( XmlPropertiesForSharedPreferences.clear( context ) );
	}
	
	public static final boolean remove( final Context context, final String key ) {
		return( XmlPropertiesForSharedPreferences.remove( context, key ) );
	}
	
	public static final String getString( final Context context, final String key ) {
		return( getString( context, key, null ) );
	}
	
	public static final String getString( final Context context, final String key, final String defaultValue ) {
		return( XmlPropertiesForSharedPreferences.getString( context, key, defaultValue ) );
	}
	
	public static final Set< String > getStringSet( final Context context, final String key ) {
		return( getStringSet( context, key, null ) );
	}
	
	public static final Set< String > getStringSet( final Context context, final String key, final Set< String > defaultValue ) {
		return( XmlPropertiesForSharedPreferences.getStringSet( context, key, defaultValue ) );
	}
	
	public static final boolean getBool( final Context context, final String key ) {
		// The short overloads use false, 0, 0f, 0L or null as defaults.
		return( getBool( context, key, false ) );
	}
	
	public static final boolean getBool( final Context context, final String key, final boolean defaultValue ) {
		return( XmlPropertiesForSharedPreferences.getBool( context, key, defaultValue ) );
	}
	
	public static final float getFloat( final Context context, final String key ) {
		return( getFloat( context, key, 0f ) );
	}
	
	public static final float getFloat( final Context context, final String key, final float defaultValue ) {
		return( XmlPropertiesForSharedPreferences.getFloat( context, key, defaultValue ) );
	}
	
	public static final int getInt( final Context context, final String key ) {
		return( getInt( context, key, 0 ) );
	}
	
	public static final int getInt( final Context context, final String key, final int defaultValue ) {
		return( XmlPropertiesForSharedPreferences.getInt( context, key, defaultValue ) );
	}
	
	public static final long getLong( final Context context, final String key ) {
		return( getLong( context, key, 0L ) );
	}
	
	public static final long getLong( final Context context, final String key, final long defaultValue ) {
		return( XmlPropertiesForSharedPreferences.getLong( context, key, defaultValue ) );
	}
	
	public static final File getFile( final Context context ) {
		// A null result from findFile is stored as null, so the search is repeated on the next
		// call until a file is found.
		if( sPreferencesFile == null ) {
			final File dataDir = IOUtility.getDataDir( context );
			if( dataDir == null ) {
				Logger. v( "dataDir == null." );
				return( null );
			}
			// The searched name is the configured name plus ".xml", for example "settings" gives
			// "settings.xml".
			final File file = IOUtility.findFile( dataDir, getName() + PREFERENCES_FILE_EXT, 2 );
			sPreferencesFile = file;
		}
		return( sPreferencesFile );
	}
	
	public static final boolean setString( final Context context, final String key, final String value ) {
		// The key is recorded and the store is written under the same lock, so a concurrent sync
		// either sees both or neither.
		synchronized( sSyncRoot ) {
			sStringMap. put( key, value );
			return( XmlPropertiesForSharedPreferences.setString( context, key, value ) );
		}
	}

	public static final boolean setStringSet( final Context context, final String key, final Set<String> values ) {
		synchronized( sSyncRoot ) {
			sStringSetMap. put( key, values );
			return( XmlPropertiesForSharedPreferences.setStringSet( context, key, values ) );
		}
	}

	public static final boolean setBool( final Context context, final String key, final boolean value ) {
		synchronized( sSyncRoot ) {
			sBooleanMap. put( key, value );
			return( XmlPropertiesForSharedPreferences.setBool( context, key, value ) );
		}
	}

	public static final boolean setFloat( final Context context, final String key, final float value ) {
		synchronized( sSyncRoot ) {
			sFloatMap. put( key, value );
			return( XmlPropertiesForSharedPreferences.setFloat( context, key, value ) );
		}
	}

	public static final boolean setInt( final Context context, final String key, final int value ) {
		synchronized( sSyncRoot ) {
			sIntegerMap. put( key, value );
			return( XmlPropertiesForSharedPreferences.setInt( context, key, value ) );
		}
	}

	public static final boolean setLong( final Context context, final String key, final long value ) {
		synchronized( sSyncRoot ) {
			sLongMap. put( key, value );
			return( XmlPropertiesForSharedPreferences.setLong( context, key, value ) );
		}
	}
	
	/**
	 * Does not check sIsInitCalled; it only needs a non-null context and name, and opens the file
	 * with the current mode.
	 */
	private static final SharedPreferences getPreferencesWithoutCheck( final Context context ) {
		if( context == null ) {
			Logger.w( "out: context == null" );
			return( null );
		}
		final String name = getName();
		if( name == null ) {
			Logger.w( "out: name == null" );
			return( null );
		}
		return( context. getSharedPreferences( name, getMode() ) );
	}
	
	public static final boolean sync( final Context context ) {
		// Stack element 1 is the method that called sync, which is logged as the location.
		Logger.v( "in: location=" + MethodHelper.getLocation( (new Throwable()). getStackTrace()[ 1 ] ) );
		// Holding the store's locker first keeps the values read below from changing while they
		// are copied.
		synchronized( XmlPropertiesForSharedPreferences.getLocker() ) {
			synchronized( sSyncRoot ) {
				final SharedPreferences preferences = getPreferencesWithoutCheck( context );
				// On failure the maps are left untouched, so the recorded keys are pushed by a
				// later successful sync.
				if( preferences == null ) {
					Logger.d( "out: preference is null" );
					return( false );
				}
				// Without unregistering, the commit below would fire the listener and write each
				// value back into the store.
				preferences. unregisterOnSharedPreferenceChangeListener( sListener );
				final SharedPreferences.Editor editor = preferences. edit();
				// Each recorded key gets its current store value, with false, 0, 0f, 0L or null
				// when the store has no entry, and each map is emptied right after its loop so the
				// next sync only pushes keys written since.
				for( final String key : sBooleanMap. keySet() ) {
					editor. putBoolean( key, XmlPropertiesForSharedPreferences. getBool( context, key, false ) );
				}
				sBooleanMap. clear();
				for( final String key : sFloatMap. keySet() ) {
					editor. putFloat( key, XmlPropertiesForSharedPreferences. getFloat( context, key, 0f ) );
				}
				sFloatMap. clear();
				for( final String key : sIntegerMap. keySet() ) {
					editor. putInt( key, XmlPropertiesForSharedPreferences. getInt( context, key, 0 ) );
				}
				sIntegerMap. clear();
				for( final String key : sLongMap. keySet() ) {
					editor. putLong( key, XmlPropertiesForSharedPreferences. getLong( context, key, 0L ) );
				}
				sLongMap. clear();
				for( final String key : sStringMap. keySet() ) {
					editor. putString( key, XmlPropertiesForSharedPreferences. getString( context, key, null ) );
				}
				sStringMap. clear();
				for( final String key : sStringSetMap. keySet() ) {
					editor. putStringSet( key, XmlPropertiesForSharedPreferences. getStringSet( context, key, null ) );
				}
				sStringSetMap. clear();
				// commit writes synchronously and its result is not checked, so sync returns true
				// even if the write fails.
				editor. commit();
				// Re-registered only after commit, so the copies made here never reach the
				// listener while direct edits through SharedPreferences keep being mirrored
				// afterwards.
				preferences. registerOnSharedPreferenceChangeListener( sListener );
				Logger.v( "out" );
				return( true );
			}
		}
	}
}
