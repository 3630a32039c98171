/*
 * Serves a SQLite database of tuner data to its own app and to whitelisted partner packages. It
 * covers channels, reservations, recordings, events, mail and more, and takes the table name from
 * the request URI. Every public read or write first finds the caller's package from the Binder PID
 * and throws SecurityException for non-partners. Inserts can be staged: a .../transaction URI
 * raises a shared counter, inserts made while it is above zero are buffered per table, and a
 * .../commit or .../rollback URI for that table flushes or drops them. Channel rows are upserted
 * by channelId and disabled rather than deleted, while preset rows (available 100) are reloaded
 * from assets each time the database opens and the app's version name differs from the saved one.
 */
package jp.quavirel.px02.stationtv.localtuner.full.provider;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Binder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.quavirel.px02.AirTunerService.common.CommonSharedPreferences;
import jp.co.quavirel.px02.shared.PkgCertWhitelists;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;

public class AirTunerContentProvider extends ContentProvider {

	/**
	 * Chunk size used by insertContentValuesList: 650 rows are written as three transactions of
	 * 300, 300 and 50 rows.
	 */
	private static final int MAX_TRANSACT_SIZE = 300;

	/**
	 * The value 100 in the available column marks preset channel rows. The _SET_WHERE formats
	 * append a caller selection after "and", and the plain forms are used when the selection is
	 * null.
	 */
	private static final String PRESET_CHANNEL_QUERY_FORMAT_SET_WHERE = "available = '100' and %s";
	private static final String NOT_PRESET_CHANNEL_QUERY_FORMAT_SET_WHERE = "available <> '100' and %s";
	private static final String PRESET_CHANNEL_QUERY_FORMAT = "available = '100'";
	private static final String NOT_PRESET_CHANNEL_QUERY_FORMAT = "available <> '100'";

	/**
	 * Lets insertChannel find an existing row with the same channelId, so it updates that row
	 * instead of adding a duplicate.
	 */
	private static final String UPDATE_CHANNEL_SELECTION = "channelId = ?";
	
	private static final int MSG_TRANSACTION = 1;
	private static final int MSG_COMMIT = 2;
	private static final int MSG_ROLLBACK = 3;
	/**
	 * Each pattern is two wildcard segments followed by a verb, so a path such as x/channel/commit
	 * matches. The segment before the verb names the table. Any other URI yields NO_MATCH and
	 * falls into the default branch of insert.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI("px02.stationtv.localtunerSv.provider",
				"*/*/transaction", MSG_TRANSACTION);
		sUriMatcher.addURI("px02.stationtv.localtunerSv.provider", "*/*/commit",
				MSG_COMMIT);
		sUriMatcher.addURI("px02.stationtv.localtunerSv.provider",
				"*/*/rollback", MSG_ROLLBACK);
	}
	/**
	 * Built in onCreate. Every entry point gets its database from this helper.
	 */
	private SQLiteOpenHelper mHelper;
	/**
	 * Count of open staging transactions, changed only inside synchronized(this). While it is
	 * above zero, default-branch inserts are buffered instead of written.
	 */
	private Integer mTransactionCount = new Integer(0);
	/**
	 * Staged insert values keyed by table name, created in onCreate and guarded by the provider's
	 * monitor.
	 */
	private HashMap<String, ArrayList<ContentValues>> mContentValuesList = null;
	/**
	 * Shared values {available: 0} that delete applies to channel rows instead of removing them.
	 * They are built once by createRecycleContentValue.
	 */
	private ContentValues mContentValueChannelDisable = null;

	private static PkgCertWhitelists sWhitelists;
	/**
	 * Replaces the static whitelist with a new one holding one partner package and the string
	 * PkgCertWhitelists checks it against. It runs on every onCreate.
	 */
	private static void buildWhitelists(Context context) {
		sWhitelists = new PkgCertWhitelists();
		sWhitelists.add("jp.co.quavirel.contentprovideruser", "70C49C88 DA83D582 5BD420F6 AD281963 25A646E3 FF087C95 914532DF F0079709");
	}
	/**
	 * Matches Binder.getCallingPid() against the running process list and returns the last package
	 * of the matching process. It returns null if the list is null or no process matches. It must
	 * run on the binder thread during the incoming call so the PID is the client's.
	 */
	private String getCallingPackage(Context context) {
		ActivityManager atManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procList = atManager.getRunningAppProcesses();

		int pid = Binder.getCallingPid();
		if (procList != null) {
			for (ActivityManager.RunningAppProcessInfo app : procList) {
				if (app.pid == pid) {
					return app.pkgList[app.pkgList.length - 1];
				}
			}
		}
		return null;
	}
	// The app's own processes and the whitelisted partner apps are accepted.
	private static boolean checkPartner(Context context , String pkgName) {
		// The own-package comparison runs first, so the provider's own process is accepted before
		// the whitelist is consulted.
		return context.getPackageName().equals(pkgName) || sWhitelists.test(context, pkgName);
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (!checkPartner(getContext() , getCallingPackage(getContext()))) throw new SecurityException("利用元アプリはパートナーアプリではない。");
		
		SQLiteDatabase db = mHelper.getWritableDatabase();
		String tableName = uri.getLastPathSegment();
		// Only channel rows that match the selection and are not presets get available 0, and the
		// return value counts those updated rows. Rows in other tables are removed.
		if (tableName != null && tableName.equals("channel")) {
			return db.update(tableName, mContentValueChannelDisable,
					getNotPresetChannelQuery(selection), selectionArgs);
		} else {
			return db.delete(tableName, selection, selectionArgs);
		}
	}

	/**
	 * Removes every channel row with available 100 in its own transaction. If the delete throws,
	 * the finally block ends the transaction without the success mark, so it rolls back. It is
	 * used only by updatePresetChannelList, just before the asset rows are reinserted.
	 */
	private int deletePresetChannelList(final SQLiteDatabase db) {
		int numberOfRowsAffected = 0;
		db.beginTransaction();

		try {
			final String tableName = "channel";

			numberOfRowsAffected = db.delete(tableName,
					getPresetChannelQuery(null), null);
			db.setTransactionSuccessful();
			
			Logger.v("numberOfRowsAffected=%d", numberOfRowsAffected);
		} finally {
			db.endTransaction();
		}
		
		return numberOfRowsAffected;
	}
	
	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	/**
	 * All rows go through the private insert in one transaction, so channel rows are upserted.
	 * This path ignores the staging counter and writes directly. It returns values.length whatever
	 * each row's insert result was: five values give 5. If any row throws, the whole batch rolls
	 * back and the exception propagates.
	 */
	public int bulkInsert(Uri uri, ContentValues[] values) {
		Logger.d("before bulkInsert: " + uri);
		if (!checkPartner(getContext() , getCallingPackage(getContext()))) throw new SecurityException("利用元アプリはパートナーアプリではない。");

		String tableName = null;
		int count = 0;

		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			tableName = uri.getLastPathSegment();
			for (ContentValues value : values) {
				insert(db, tableName, value);
			}
			db.setTransactionSuccessful();
			count = values.length;
		} finally {
			db.endTransaction();
		}
		Logger.d("after bulkInsert: " + count);
		return count;
	}

	/**
	 * Returns null for every URI. The matcher result decides whether this call opens, commits or
	 * rolls back staging, or stores one row.
	 */
	public Uri insert(Uri uri, ContentValues values) {
		if (!checkPartner(getContext() , getCallingPackage(getContext()))) throw new SecurityException("利用元アプリはパートナーアプリではない。");

		switch (sUriMatcher.match(uri)) {
		case MSG_TRANSACTION:
			Logger.d("LOCK START sUriMatcher.match(uri)");
			synchronized (this) {
				// Calls nest: two transaction inserts need two commits or rollbacks before inserts
				// are written directly again.
				mTransactionCount++;
			}
			Logger.d("LOCK END sUriMatcher.match(uri)");

			break;
		case MSG_COMMIT:
			Logger.d("LOCK START1 mTransactionCount");
			synchronized (this) {
				// With no open staging transaction, a commit does nothing. The break here leaves
				// the switch and releases the lock.
				if (mTransactionCount == 0) {
					Logger.d("LOCK END11 mTransactionCount");
					break;
				}

				String tableName = "";

				// bulkinsert commit
				SQLiteDatabase db = mHelper.getWritableDatabase();
				db.beginTransaction();
				try {

				final List<String> pathSegments = uri.getPathSegments();
				if (pathSegments.size() >= 2) {
					// The table is the segment before "commit": path x/reservation/commit gives
					// reservation.
					tableName = pathSegments.get(pathSegments.size() - 2);
				}

				// Only this table's buffer is replayed, inside one database transaction. The
				// buffer is removed only after every row is inserted. If an insert throws, the
				// rows roll back but stay buffered.
				if (mContentValuesList.get(tableName) != null) {
					for (ContentValues value : mContentValuesList.get(tableName)) {
						insert(db, tableName, value);
					}
					mContentValuesList.get(tableName).clear();
					mContentValuesList.remove(tableName);
				}

				db.setTransactionSuccessful();
				} finally {
					db.endTransaction();

					// Runs in finally, so the counter drops even when the flush fails.
					mTransactionCount--;
				}
			}
			Logger.d("LOCK END12 mTransactionCount");
			break;
		case MSG_ROLLBACK:
			Logger.d("LOCK START2 mTransactionCount");
			synchronized (this) {
				// Discards the buffered rows for the named table without touching the database.
				// The counter is lowered but never below zero.
				final List<String> pathSegments = uri.getPathSegments();
				if (pathSegments.size() >= 2) {
					mContentValuesList.remove(pathSegments.get(pathSegments.size() - 2));
				}
				if (mTransactionCount > 0) {
					mTransactionCount--;
				}
			}
			Logger.d("LOCK END2 mTransactionCount");
			break;
		default:
			Logger.d("LOCK START3 mTransactionCount");
			synchronized (this) {
				if (mTransactionCount > 0) {
					// A copy is buffered, so later changes by the caller to its own object do not
					// reach the staged row. insertChannel's put of available also lands on the
					// copy.
					ContentValues rvalues = new ContentValues(values);
					String tableName = uri.getLastPathSegment();
					if (mContentValuesList.get(tableName) == null) {
						ArrayList<ContentValues> dData = new ArrayList<ContentValues>();
						mContentValuesList.put(tableName, dData);
					}
					mContentValuesList.get(tableName).add(rvalues);
				} else {
					String tableName = uri.getLastPathSegment();
					SQLiteDatabase db = mHelper.getWritableDatabase();
					insert(db, tableName, values);
				}

			}
			Logger.d("LOCK END3 mTransactionCount");
		}
		return null;
	}

	/**
	 * Loads the preset rows from ChannelListAManager using the app's assets and inserts them with
	 * plain inserts rather than the channelId upsert.
	 */
	private int insertPresetChannelList(final SQLiteDatabase db) {
		final Context context = getContext();
		final String tableName = "channel";
		final AssetManager assetManager = context.getResources().getAssets();
		final ArrayList<ContentValues> list = ChannelListAManager.getList(
				context, assetManager);
		final int numberOfRowsAffected = insertContentValuesList(db, tableName,
				list);
		
		Logger.v("numberOfRowsAffected=%d", numberOfRowsAffected);
		
		return numberOfRowsAffected;
	}

	/**
	 * Inserts the list in chunks of MAX_TRANSACT_SIZE, each in its own transaction, so a throw in
	 * a later chunk keeps earlier chunks. A failed row (rowId -1) is only flagged and does not
	 * stop the loop. An empty list inserts nothing and returns 0. The caller's list is emptied
	 * afterwards.
	 */
	private int insertContentValuesList(final SQLiteDatabase db,
			final String tableName,
			final ArrayList<ContentValues> list) {
		final int maxTransactSize = MAX_TRANSACT_SIZE;
		int numberOfRowsAffected = 0;
		boolean isErrorOccurred = false;
		final int size = list.size();

		for (int i = 0; i < size; i += maxTransactSize) {
			final int remaining = size - i;
			// Smaller of the chunk size and the rows left: at i = 600 of 650, this gives 50.
			final int transactSize = (maxTransactSize <= remaining) ? maxTransactSize
					: remaining;

			db.beginTransaction();

			try {
				for (int j = 0; j < transactSize; j++) {
					long rowId = db.insert(tableName, null, list.get(i + j));

					if (rowId == -1) {
						isErrorOccurred = true;
					} else {
						numberOfRowsAffected++;
					}
				}

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		list.clear();

		Logger.v("numberOfRowsAffected=%d, isErrorOccurred=%s",
				numberOfRowsAffected, Boolean.valueOf(isErrorOccurred));

		return numberOfRowsAffected;
	}

	@Override
	public boolean onCreate() {
		createRecycleContentValue();
		buildWhitelists(getContext());
		// The helper opens the file lazily on the first getWritableDatabase call. Its hooks then
		// run in the order onConfigure, onCreate or onUpgrade, then onOpen.
		mHelper = new SQLiteOpenHelper(getContext(), "test.db", null,
				1/* DB version */) {

			@Override
			public void onUpgrade(final SQLiteDatabase db, final int i, final int j) {
				LoggerRTM.i("onUpgrade i:%d j:%d", i,j);
				// TODO: DBアップグレード処理をここに書く
			}
			
			@Override
			public final void onConfigure(final SQLiteDatabase db) {
				Logger.d("onConfigure db version:" + ((db != null) ? db.getVersion() : -1));
				checkAndUpdateReservationDB(db);
			}
			
			@Override
			public final void onOpen(final SQLiteDatabase db) {
				Logger.d("onOpen");

				updatePresetChannelList(db);
			}			

			@Override
			public void onCreate(final SQLiteDatabase db) {
				LoggerRTM.i("onCreate");
				String qCreateTemp = 
						// テーブル作成
						"create table areachannel(_id integer primary key autoincrement, stateName text, cityAreaName text, channelList text);";
				db.execSQL(qCreateTemp);
				qCreateTemp = "create table channellist(_id integer primary key autoincrement, name text, channelList text);";
				db.execSQL(qCreateTemp);

				qCreateTemp = "create table channel(_id integer primary key autoincrement, channelId string, frequency integer, channelNumber text, broadcastType integer, channelName text, channelNr integer, icon text, iconResolution text, networkID integer, transportStreamID integer, serviceID integer, serviceType integer, affiliationId text, available integer, upnpRelationUri text, region text, area text, prefecture text, stationName text);";
				db.execSQL(qCreateTemp);
				
				qCreateTemp = "create table reccontent(_id integer primary key autoincrement, title text, contentUri text, channelName text, channelNr integer, channelTableID text, genre1 integer, genre2 integer, genre3 integer, scheduledStartTime integer, scheduledEndTime integer, duration integer, description text, longDescription text, rating integer, videoComponentType integer, audioComponentType integer, captionInfo integer, caProgramInfo integer, caProgramInfoAvailable integer, copyCount integer, desiredRecordQuality text, protection integer, label text, recordingState integer, recordedState integer, resumeOffset integer, startOffset integer, relationTag text, relationSiteUri text, thumbnail text, stationName text, fileType integer, fileSize integer);";
				db.execSQL(qCreateTemp);
				qCreateTemp = "create table reservation(_id integer primary key autoincrement, reservationId integer, channelTableID text, channelTableID2 text, eventTableID text, title text, reservationType integer, protection integer, desiredRecordQuality text, scheduledStartDateTime integer, scheduledDuration integer, repeatDayOfTheWeek integer, totalDesiredRecordCount integer, timeMigration integer, scheduleState integer, currentRecordCount integer, failRecordCount integer, failRecordState integer, label text, upnpRelationUri text, reservationKind integer, saveDirectoryPath text, remoteNumber integer, segmentType integer, tracking integer, trackingTime integer, isEndTimeRemoved integer);";
				db.execSQL(qCreateTemp);
				qCreateTemp = "create table event(_id integer primary key autoincrement, title text, channelTableID text, eventID integer, genre1 integer, genre2 integer, genre3 integer, scheduledStartTime integer, scheduledEndTime integer, description text, longDescription text, rating integer, videoComponentType integer, audioComponentType integer, captionInfo integer, subtitleLanguage1 integer, subtitleLanguage2 integer, caProgramInfo integer, caProgramInfoAvailable integer, copyFlag integer, eventShare integer, eventShareServiceID integer, eventShareEventID integer);";
				db.execSQL(qCreateTemp);
				qCreateTemp = "create table mail(_id integer primary key autoincrement, title text, date integer, description text, caBroadcasterGroupID integer, messageID integer, reading integer, upnpRelationUri text);";
				db.execSQL(qCreateTemp);
				qCreateTemp = "create table message(_id integer primary key autoincrement, title text, date integer, description text, reading integer, receiveMessageType integer, upnpRelationUri text);";
				db.execSQL(qCreateTemp);
				qCreateTemp = "create table recresult(_id integer primary key autoincrement, reservationTitle text, failRecordState integer, channelName text, channelNumber integer, scheduledStartDateTime integer, scheduledDuration integer);";
				db.execSQL(qCreateTemp);
				qCreateTemp = "create table sdcontent(_id integer primary key autoincrement, programNo integer, playedFlag integer, durationMsec integer, resumeMsec integer, titleName text, programName text, stationName text, recordStartTime integer, recordEndTime integer, remoteControlID integer, storageType integer, segmentType integer, filePathName text, fileSize integer, copyCount integer, sdProfile integer,isProtected integer);";
				db.execSQL(qCreateTemp);
				qCreateTemp = "create table tvlink(_id integer primary key autoincrement, available integer, cproBMtype integer, title text, expire integer, outline text, dstUri text, networkID integer, serviceID integer, affiliationId text, reserved text)";
				db.execSQL(qCreateTemp);
			}
		};

		synchronized (this) {
			// Created under the same monitor that guards every use in insert.
			mContentValuesList = new HashMap<String, ArrayList<ContentValues>>();
		}

		return true;
	}

	/**
	 * Builds the shared {available: 0} values only once, even if onCreate runs again.
	 */
	private void createRecycleContentValue() {
		if (mContentValueChannelDisable == null) {
			mContentValueChannelDisable = new ContentValues();
			mContentValueChannelDisable.put("available", 0);
		}
	}

	/**
	 * Channel rows go through the upsert. Other tables use db.insert, whose -1 failure result is
	 * ignored here.
	 */
	private void insert(SQLiteDatabase db, String tableName, ContentValues values) {
		if (tableName != null && tableName.equals("channel")) {
			insertChannel(db, values);
		} else {
			db.insert(tableName, null, values);
		}
	}

	/**
	 * Sets available to 1 on the passed object itself, then updates rows with that channelId and
	 * inserts only if none matched. An existing preset row matched here gets 1 and is no longer
	 * treated as a preset. A missing channelId becomes the text "null" through String.valueOf.
	 */
	private void insertChannel(SQLiteDatabase db, ContentValues values) {
		values.put("available", 1);
		int res = db.update("channel", values, UPDATE_CHANNEL_SELECTION,
				new String[] { String.valueOf(values.get("channelId")) });
		if (res == 0) {
			db.insert("channel", null, values);
		}
	}

	/**
	 * For example "channelId = ?" becomes "available <> '100' and channelId = ?", and a null
	 * selection keeps only the preset filter.
	 */
	private String getNotPresetChannelQuery(String where) {
		if (where == null) {
			return NOT_PRESET_CHANNEL_QUERY_FORMAT;
		} else {
			return String.format(NOT_PRESET_CHANNEL_QUERY_FORMAT_SET_WHERE, where);
		}
	}

	private String getPresetChannelQuery(String where) {
		if (where == null) {
			return PRESET_CHANNEL_QUERY_FORMAT;
		} else {
			return String.format(PRESET_CHANNEL_QUERY_FORMAT_SET_WHERE, where);
		}
	}

	/**
	 * Queries the table named by the last path segment, with no grouping. The caller owns and must
	 * close the returned cursor.
	 */
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		if (!checkPartner(getContext() , getCallingPackage(getContext()))) throw new SecurityException("利用元アプリはパートナーアプリではない。");

		SQLiteDatabase db = mHelper.getWritableDatabase();
		return db.query(uri.getLastPathSegment(), projection, selection,
				selectionArgs, null, null, sortOrder);
	}

	/**
	 * Updates rows without the channel handling delete uses, so preset rows can change here.
	 */
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		if (!checkPartner(getContext() , getCallingPackage(getContext()))) throw new SecurityException("利用元アプリはパートナーアプリではない。");

		SQLiteDatabase db = mHelper.getWritableDatabase();
		return db.update(uri.getLastPathSegment(), values, selection,
				selectionArgs);
	}

	/**
	 * Acts only on files already at version 1. It probes each tracking column with a one-column
	 * query: a SQLiteException means the column is missing, so it is added. Any other exception
	 * skips that column. hasItem is set again on every pass, so one column's result never carries
	 * over to the next.
	 */
	private void checkAndUpdateReservationDB(final SQLiteDatabase db) {
		if (null == db) {
			return;
		}

		final int dbVer = db.getVersion();
		if (dbVer != 1) {
			return;
		}

		final String[] targetColumn = { "tracking", "trackingTime",
				"isEndTimeRemoved" };

		// Maps each column to its type suffix, giving for example "ALTER TABLE reservation add
		// tracking integer default 0".
		HashMap<String, String> defaultValueMap = new HashMap<String, String>() {
			{
				put(targetColumn[0], " integer default 0");
				put(targetColumn[1], " integer default 0");
				put(targetColumn[2], " integer default 0");
			}
		}; 
		
		boolean hasItem = false; 
		String alterStrFormat = "ALTER TABLE reservation add ";

		for (int i=0; i <targetColumn.length; i++) {
			android.database.Cursor cursor = null;
			try {
				cursor = db.query("reservation", 
						           new String[] {targetColumn[i]}, 
						           null, 
						           null, 
						           null, 
						           null, 
						           null);
				
				hasItem = (cursor != null) && (cursor.getColumnIndex(targetColumn[i])!=-1);
			} catch (SQLiteException e) {
				e.printStackTrace();
				hasItem = false;
			} catch (Exception e) {
				// exception emergency: leave this column unchanged
				e.printStackTrace();
				continue;
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
			
			if (false == hasItem) {
				try {
						LoggerRTM.i("add column:" + targetColumn[i]);
						// A failed ALTER is only printed, and the loop goes on to the next column.
						db.execSQL(alterStrFormat + targetColumn[i] + defaultValueMap.get(targetColumn[i]));
				} catch (Exception e) {
					// DB access exception
					e.printStackTrace();
				}
			}				
		}
	}
	
	/**
	 * Returns -1 without changes when there is no context or the version is unchanged. Otherwise
	 * it deletes presets, reinserts them, saves the version and returns the sum, so 40 removed and
	 * 42 added gives 82. The version is saved even if some inserts returned -1.
	 */
	private int updatePresetChannelList(final SQLiteDatabase db) {
		final Context context = getContext();

		if (context == null) {
			Logger.w("context == null");

			return -1;
		} else if (!isUpdatedPresetChannelListVersion(context)) {
			Logger.w("!isUpdatedPresetChannelListVersion");
			
			return -1;
		}

		final int deleted = deletePresetChannelList(db);
		final int inserted = insertPresetChannelList(db);

		Logger.v("deleted=%d, inserted=%d", deleted, inserted);

		updatePresetChannelListVersion(context);

		return deleted + inserted;
	}

	/**
	 * True when no version is saved or the saved name differs from the current one. A null current
	 * name against a saved one also counts as changed.
	 */
	private boolean isUpdatedPresetChannelListVersion(
			final Context context) {
		if (context == null) {
			Logger.w("context == null");

			return false;
		}

		final String savedVersion = CommonSharedPreferences
				.getPresetChannelListVersion(context);

		if (savedVersion == null) {
			Logger.v("savedVersion == null");

			return true;
		}

		final String version = savedVersion;
		final String current = getVersionName(context);

		Logger.v("version=%s, current=%s", version, current);

		return !version.equals(current);
	}

	/**
	 * Stores the current version name and returns the result of setPresetChannelListVersion.
	 */
	private boolean updatePresetChannelListVersion(
			final Context context) {
		if (context == null) {
			Logger.w("context == null");
			
			return false;
		}

		final String version = getVersionName(context);
		final String current = version;
		
		Logger.v("current=%s", current);

		return CommonSharedPreferences.setPresetChannelListVersion(context,
				version);
	}

	/**
	 * Reads the versionName of the provider's own package. It returns null when there is no
	 * context or the package lookup fails.
	 */
	private String getVersionName(final Context context) {
		if (context == null) {
			Logger.w("context == null");
			
			return null;
		}

		final String packageName = context.getPackageName();
		final PackageManager packageManager = context.getPackageManager();

		try {
			final PackageInfo packageInfo = packageManager.getPackageInfo(
					packageName, 0);

			return packageInfo.versionName;
		} catch (NameNotFoundException e) {
			LoggerRTM.e("NameNotFoundException:" + e);
		}
		
		return null;
	}
}
