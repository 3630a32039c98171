/*
 * Wraps content provider calls so that each one runs on a freshly acquired unstable
 * ContentProviderClient under one lock. bulkInsert, delete, getType, insert and update each
 * acquire a client for the URI, make a single call and release the client in finally; they return
 * 0 or null when no client is available or when the call throws RemoteException or
 * SQLiteException. query differs: a non-null Cursor takes over the client, which is released when
 * the caller closes that Cursor. When no client can be acquired, logFileMap scans the app's data
 * directory and logs its files.
 */
package jp.quavirel.px02.stationtv.commonLib.android;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;
import android.text.format.Time;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

/**
 * このクラスは、ContentProvider 操作に関するユーティリティ クラスです。<br>
 * インスタンスを生成して使用してください。<br>
 *
 */
public class ContentProviderClientUtility {

	/**
	 * Holds the application context, or null if the constructor got null; in that case every
	 * operation returns its default value.
	 */
	private Context mContext;
	private ContentProviderClient mContentProviderClient;
	/**
	 * Guards mContentProviderClient; because monitors are reentrant, the public methods can call
	 * acquire and release while already holding it.
	 */
	private final Object mContentProviderClientLocker;

	/**
	 * Keyed by absolute path, so the TreeMap logs files in path order; it is rebuilt on each
	 * logFileMap call, which runs only inside the locked operation methods.
	 */
	private final Map<String, File> mFileMap;
	/**
	 * Callback handed to readDir that records each regular file it finds into mFileMap.
	 */
	private final IDelegate.IAction1<File> mFileMapCreateAction;

	/**
	 * @param context AndroidOS の コンテキスト
	 */
	public ContentProviderClientUtility(Context context) {
		mContext = null;
		mContentProviderClient = null;
		mContentProviderClientLocker = new Object();
		mFileMap = new TreeMap<String, File>();
		mFileMapCreateAction = new IDelegate.IAction1<File>() {
			@Override
			public void invoke(File file) {
				mFileMap.put(file.getAbsolutePath(), file);
			}
		};

		// The application context is kept instead of the given one, so this instance does not hold
		// on to the caller's component.
		if (context != null) {
			mContext = context.getApplicationContext();
		}
	}	// ContentProviderClientUtility(Context)


	/**
	 * Releases any held client first, so each operation gets a new client; returns null when there
	 * is no context or the resolver finds no provider for the URI.
	 */
	private ContentProviderClient acquireContentProviderClient(Uri uri) {
		synchronized (mContentProviderClientLocker) {
			releaseContentProviderClient();
			if (mContext == null) {
				Logger.v("mContext == null");
				return null;
			}
			if (mContentProviderClient != null) {
				Logger.v("mContentProviderClient != null");
				return mContentProviderClient;
			}

			// An unstable client reports the provider process dying as a RemoteException on the
			// call, which the operations catch, instead of taking this process down with it.
			mContentProviderClient = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);

			if (mContentProviderClient == null) {
				Logger.w("mContentProviderClient == null. uri=" + uri);
			}

			return mContentProviderClient;
		}	// synchronized
	}	// acquireContentProviderClient(Uri)

	private void releaseContentProviderClient() {
		synchronized (mContentProviderClientLocker) {
			if (mContentProviderClient != null) {
				mContentProviderClient.release();
				mContentProviderClient = null;
			}
		}
	}	// releaseContentProviderClient()

	/**
	 * @see ContentProvider#bulkInsert(Uri,ContentValues[])
	 */
	public int bulkInsert(Uri url, ContentValues[] values) {
		synchronized (mContentProviderClientLocker) {
			// Stays 0 when the call fails, so a failure looks the same as zero rows inserted.
			int result = 0;
			acquireContentProviderClient(url);
			if (mContentProviderClient != null) {
				try {
					result = mContentProviderClient.bulkInsert(url, values);
				} catch (RemoteException e) {
					// ContentProviderNative から代理の ContentProvider に伝えるときに問題が発生
					e.printStackTrace();
				} catch (SQLiteException e) {
					e.printStackTrace();
				} finally {
					// Releasing in finally frees the client even when an exception escapes;
					// runtime exceptions other than SQLiteException still propagate, but only
					// after the release.
					releaseContentProviderClient();
				}	// try - catch - finally
			} else {
				Logger.v("mContentProviderClient == null");
				// Only a diagnostic: it logs the app's files and does not retry the operation.
				logFileMap();
			}	// if
			return result;
		}	// synchronized
	}

	/**
	 * @see ContentProvider#delete(Uri,String,String[])
	 */
	public int delete(Uri url, String where, String[] selectionArgs) {
		synchronized (mContentProviderClientLocker) {
			int result = 0;
			acquireContentProviderClient(url);
			if (mContentProviderClient != null) {
				try {
					result = mContentProviderClient.delete(url, where, selectionArgs);
				} catch (RemoteException e) {
					// ContentProviderNative から代理の ContentProvider に伝えるときに問題が発生
					e.printStackTrace();
				} catch (SQLiteException e) {
					e.printStackTrace();
				} finally {
					releaseContentProviderClient();
				}	// try - catch - finally
			} else {
				Logger.v("mContentProviderClient == null");
				logFileMap();
			}	// if
			return result;
		}	// synchronized
	}	// delete(Uri,String,String[])

	/**
	 * @see ContentProvider#getType(Uri)
	 */
	public String getType(Uri uri) {
		synchronized (mContentProviderClientLocker) {
			// Stays null when no client is available or the call throws.
			String result = null;
			acquireContentProviderClient(uri);
			if (mContentProviderClient != null) {
				try {
					result = mContentProviderClient.getType(uri);
				} catch (RemoteException e) {
					// ContentProviderNative から代理の ContentProvider に伝えるときに問題が発生
					e.printStackTrace();
				} catch (SQLiteException e) {
					e.printStackTrace();
				} finally {
					releaseContentProviderClient();
				}	// try - catch - finally
			} else {
				Logger.v("mContentProviderClient == null");
				logFileMap();
			}	// if
			return result;
		}	// synchronized
	}	// getType(Uri)

	/**
	 * @see ContentProvider#insert(Uri,ContentValues)
	 */
	public Uri insert(Uri url, ContentValues values) {
		synchronized (mContentProviderClientLocker) {
			Uri result = null;
			acquireContentProviderClient(url);
			if (mContentProviderClient != null) {
				try {
					result = mContentProviderClient.insert(url, values);
				} catch (RemoteException e) {
					// ContentProviderNative から代理の ContentProvider に伝えるときに問題が発生
					e.printStackTrace();
				} catch (SQLiteException e) {
					e.printStackTrace();
				} finally {
					releaseContentProviderClient();
				}	// try - catch - finally
			} else {
				Logger.v("mContentProviderClient == null");
				logFileMap();
			}	// if
			return result;
		}	// synchronized
	}	// insert(Uri,ContentValues)

	/**
	 * @see ContentProvider#query(Uri,String[],String,String[],String)
	 */
	public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		synchronized (mContentProviderClientLocker) {
			Cursor result = null;
			acquireContentProviderClient(url);
			if (mContentProviderClient != null) {
				try {
					// When a Cursor is returned, the client is released when the caller closes that Cursor.
					result = mContentProviderClient.query(url, projection, selection, selectionArgs, sortOrder);
					if (result != null) {
						// Ownership moves to the cursor: nulling the field makes the release in
						// finally skip this client, which the cursor still reads through.
						final ContentProviderClient client = mContentProviderClient;
						mContentProviderClient = null;
						result = new CursorWrapper(result) {
							// Makes a second close a no-op, so the client is released exactly
							// once, even when two threads close the cursor at the same time.
							private boolean mReleased = false;

							@Override
							public void close() {
								// The underlying cursor is closed before its provider client is
								// released.
								super.close();
								synchronized (this) {
									if (!mReleased) {
										mReleased = true;
										client.release();
									}
								}
							}
						};
					}
				} catch (RemoteException e) {
					// ContentProviderNative から代理の ContentProvider に伝えるときに問題が発生
					e.printStackTrace();
				} catch (SQLiteException e) {
					e.printStackTrace();
				} finally {
					releaseContentProviderClient();
				}	// try - catch - finally
			} else {
				Logger.v("mContentProviderClient == null");
				logFileMap();
			}	// if
			return result;
		}	// synchronized
	}	// query(Uri,String[],String,String[],String)

	/**
	 * @see ContentProvider#update(Uri,ContentValues,String,String[])
	 */
	public int update(Uri url, ContentValues values, String where, String[] selectionArgs) {
		synchronized (mContentProviderClientLocker) {
			// Stays 0 when no client is available or the call throws, the same as zero rows
			// updated.
			int result = 0;
			acquireContentProviderClient(url);
			if (mContentProviderClient != null) {
				try {
					result = mContentProviderClient.update(url, values, where, selectionArgs);
				} catch (RemoteException e) {
					// ContentProviderNative から代理の ContentProvider に伝えるときに問題が発生
					e.printStackTrace();
				} catch (SQLiteException e) {
					e.printStackTrace();
				} finally {
					releaseContentProviderClient();
				}
			} else {
				Logger.v("mContentProviderClient == null");
				logFileMap();
			}	// if
			return result;
		}	// synchronized
	}	// update(Uri,ContentValues,String,String[])

	/**
	 * depth counts how many more directory levels to descend. From logFileMap's depth 2, files in
	 * the start directory are taken, then its subdirectories at depth 1 and theirs at depth 0,
	 * whose subdirectories are skipped: start/a, start/files/b and start/files/x/c are logged, but
	 * start/files/x/y/d is not.
	 */
	private void readDir(File dir, IDelegate.IAction1<File> action, int depth) {
		if (dir == null) {
			return;
		}
		if (action == null) {
			return;
		}
		// listFiles returns null when the path is not a directory or cannot be read, which ends
		// this branch quietly.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if ((file == null) || (!file.exists())) {
				continue;
			}
			if (file.isDirectory()) {
				if (depth > 0) {
					readDir(file, action, depth - 1);
				}
			} else if (file.isFile()) {
				action.invoke(file);
			}
		}	// for
	}

	private void logFileMap() {
		// Cleared first, so the map holds only files from this scan.
		mFileMap.clear();

		if (mContext == null) {
			Logger.v("mContext == null");
			return;
		}

		File filesDir = mContext.getFilesDir();
		if (filesDir == null) {
			Logger.v("filesDir == null");
			return;
		}

		// Scanning the parent of the files directory also covers its sibling directories, such as
		// databases.
		File parentFile = filesDir.getParentFile();
		if (parentFile == null) {
			Logger.v("parentFile == null");
			return;
		}

		readDir(parentFile, mFileMapCreateAction, 2);

		for (Map.Entry<String, File> item : mFileMap.entrySet()) {
			File file = item.getValue();
			// Time turns the epoch milliseconds into a local time; format3339(false) prints the
			// full date and time, not a date-only form.
			Time time = new Time();
			time.set(file.lastModified());
			time.normalize(true);
			Logger.v("file=" + file.getAbsolutePath() + ", bytes=" + file.length() + ", lastModified=" + time.format3339(false));
		}
	}

}	// class ContentProviderClientUtility
