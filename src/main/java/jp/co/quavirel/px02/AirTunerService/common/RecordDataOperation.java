/*
 * Builds reply Messages for operations on recorded content kept in a content provider table. Copy,
 * move and cancel are refused: each logs an error and returns a Message with a fixed what code and
 * arg1 of -1. editContent finds the row whose _id equals programNo, reads the device program
 * number, storage type and segment flag from it, and passes them to the ControlInterface. Only
 * when that call returns 0 does it apply the same change to the row: a new title, a new protect
 * value, or a deletion.
 */
package jp.co.quavirel.px02.AirTunerService.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.os.Messenger;

import jp.co.quavirel.px02.AirTunerService.Message.EditContentActionType;
import jp.co.quavirel.px02.AirTunerService.Message.SdContentEditable;
import jp.co.quavirel.px02.AirTunerService.Message.StorageType;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.commonLib.android.ContentProviderClientUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

public class RecordDataOperation {
	private ControlInterface mControlInterface = null;
	private Context mContext = null;
	private Uri mUri = null;
	/**
	 * Where-clause template that matches one row by _id; the lookup, the delete and both updates
	 * use it, so programNo 12 gives _id='12'.
	 */
	private String DB_WHERE_ID_FORMAT = "_id='%d'";


	/**
	 * The context is used to create a provider client on each call, and the uri names the table
	 * used by the lookup and the delete.
	 */
	public RecordDataOperation(ControlInterface controlInterface, Context context, Uri uri) {
		mControlInterface = controlInterface;
		mContext = context;
		mUri = uri;
	}

	// copy content (not supported)
	public Message copyContent(Messenger messenger, int programNo) {
		Logger.e("コピーはサポートしていません");
		Message msg = Message.obtain();
		msg.what = 9011;
		// arg1 of -1 marks the refusal, and arg2 echoes the requested program number.
		msg.arg1 = -1;
		msg.arg2 = programNo;
		return msg;
	}

	// move content (not supported)
	public Message moveContent(Messenger messenger, int programNo) {
		Logger.e("移動はサポートしていません");
		Message msg = Message.obtain();
		msg.what = 9012;
		msg.arg1 = -1;
		msg.arg2 = programNo;
		return msg;
	}

	// cancel copy or move (not supported)
	public Message cancelOperation(Messenger messenger) {
		Logger.e("キャンセルはサポートしていません");
		Message msg = Message.obtain();
		msg.what = 9013;
		msg.arg1 = -1;
		// No program applies to a cancel, so arg2 is -1 as well.
		msg.arg2 = -1;
		return msg;
	}

	// edit content
	public Message editContent(Messenger messenger, EditContentActionType type, int programNo, SdContentEditable content) {
		
		Message msg = Message.obtain();
		int ret = 0;

		// コンテンツ情報取得
		String selectStr = String.format(DB_WHERE_ID_FORMAT, programNo);
		// query moves the cursor to its first row before returning, so the column reads below take
		// that row with no further move.
		Cursor cursor = query(mUri, null, selectStr, null, null);
		int no;
		StorageType storageType;
		boolean isOneseg;
		try {
			if(cursor.getCount() == 0) {
				Logger.e("editContent content not found programNo=" + programNo);
				// Even when no row matches, the what code follows the action: UPDATE gives 9007,
				// PROTECT_UPDATE gives 9022, and any other type gives 9006.
				msg.what = (EditContentActionType.UPDATE == type) ? 9007 : (EditContentActionType.PROTECT_UPDATE == type) ? 9022 : 9006;
				msg.arg1 = -1;
				msg.arg2 = programNo;
				return msg;
			}
			// no is read from the row's programNo column, while the programNo argument only
			// matched the _id column.
			no = getProgramNo(cursor);
			storageType = getStorageType(cursor);
			isOneseg = isOneseg(cursor);
		} finally {
			// The cursor is closed on both the not-found return and the normal path, before the
			// control call runs.
			cursor.close();
		}
		
		// コントロールインターフェースにコンテンツ情報変更依頼
		if(EditContentActionType.UPDATE == type) {
			// GetTitleName() must not return null here, because toString is called on it both for
			// the log and for the stored title.
			Logger.i("editContent UPDATE programNo=" + no + " newParam=" + content.GetTitleName().toString() + " storageType=" + storageType + " isOneseg=" + isOneseg);
			ret = mControlInterface.editContent(type, no, content, storageType, isOneseg);
			// The row is changed only after the control call reports 0, so a failed edit leaves
			// the stored title as it was.
			if(0 == ret) {
				updateTitle(mUri, programNo, content.GetTitleName().toString());
			}
			msg.what = 9007;
		
		} else if(EditContentActionType.PROTECT_UPDATE == type){
			Logger.i("editContent PROTECT_UPDATE programNo=" + no + " newParam=" + content.GetProtectType() + " storageType=" + storageType + " isOneseg=" + isOneseg);
			ret = mControlInterface.editContent(type, no, content, storageType, isOneseg);
			if(0 == ret) {
				updateProtect(mUri, programNo, content.GetProtectType());
			}
			msg.what = 9022;
			
		} else {
			Logger.i("editContent DELETE programNo=" + no + " storageType=" + storageType + " isOneseg=" + isOneseg);
			ret = mControlInterface.editContent(type, no, content, storageType, isOneseg);
			if(0 == ret) {
				// The row is deleted by _id using the programNo argument, not the number read from
				// the row.
				delete(mUri, programNo);
			}
			msg.what = 9006;
		}

		// コールバック
		Logger.i("editContent ret=" + ret);
		// arg1 carries the control result unchanged, so 0 means success and any other value is the
		// code that editContent returned.
		msg.arg1 = ret;
		msg.arg2 = programNo;
		return msg;
	}
	
	private int getProgramNo(Cursor cursor) {
		return cursor.getInt(cursor.getColumnIndex("programNo"));
	}
	
	private StorageType getStorageType(Cursor cursor) {
		// A storageType of 0 maps to SdCard, and every other value maps to EmbeddedStorage.
		return (cursor.getInt(cursor.getColumnIndex("storageType")) == 0) ? StorageType.SdCard : StorageType.EmbeddedStorage;
	}

	private boolean isOneseg(Cursor cursor) {
		// A segmentType of 0 gives true, and any other value gives false.
		return (cursor.getInt(cursor.getColumnIndex("segmentType")) == 0) ? true : false;
	}
	
	// データベースから検索
	private final Cursor query(Uri uri, String[] projection, String where, String[] whereArgs, String sortOrder) {
		// A new provider client is made for each call, and the cursor is returned open for the
		// caller to close.
		Cursor cursor = new ContentProviderClientUtility(mContext).query(uri, null, where, null, null);
		cursor.moveToFirst();
		return cursor;
	}
    
	// レコードの削除
	private void delete(Uri uri, int id) {
		String where = String.format(DB_WHERE_ID_FORMAT, id);
		new ContentProviderClientUtility(mContext).delete(uri, where, null);
	}

	// 番組タイトルの更新
	private int updateTitle(Uri uri, int id, String newTitle) {
		String where = String.format(DB_WHERE_ID_FORMAT, id);
		ContentValues values = this.getTitleContentValues(newTitle);
		// Updates the single row chosen by _id; editContent does not check the returned count of
		// updated rows.
		return new ContentProviderClientUtility(mContext).update(mUri, values, where, null);
	}
	
	private ContentValues getTitleContentValues(String newTitle) {
		ContentValues values = new ContentValues();
		values.put("titleName", newTitle);
		return values;
	}

	// プロテクト ステータスの変更
	private int updateProtect(Uri uri, int id, int newProtectStatus) {
		String where = String.format(DB_WHERE_ID_FORMAT, id);
		ContentValues values = this.getProtectContentValues(newProtectStatus);
		return new ContentProviderClientUtility(mContext).update(mUri, values, where, null);
	}
	
	private ContentValues getProtectContentValues(int newProtectStatus) {
		ContentValues values = new ContentValues();
		// isProtected receives the protect value unchanged from GetProtectType.
		values.put("isProtected", newProtectStatus);
		return values;
	}
}
