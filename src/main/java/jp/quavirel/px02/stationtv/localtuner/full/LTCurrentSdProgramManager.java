/*
 * Holds the list of recorded content read from the content provider's sdcontent table and answers
 * lookups on it. setRecordProgramData replaces the list newest first, and getSdProgramIndex and
 * getPlayingSdProgramIndex return positions in that list, so an index holds only until the next
 * refresh. getCurrentStorageCount instead queries the provider directly, filtering by the user's
 * storage preference taken from LTCurrentProgramManager and counting rows of one broadcast
 * segment.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.LinkedList;
import java.util.List;

import jp.co.quavirel.px02.AirTunerService.Message.SdProgramInfo;
import jp.co.quavirel.px02.AirTunerService.Message.StorageType;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.commonLib.android.ContentProviderClientUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;

/**
 * 記録済のSDコンテント情報を保持するクラスです
 *
 */
public class LTCurrentSdProgramManager {

    //////////////////////////////////////////////////////////////
    // メンバ変数
    //////////////////////////////////////////////////////////////
    /**
     * インスタンスの単一化
     */
    private static final LTCurrentSdProgramManager sInstance = new LTCurrentSdProgramManager();

    /**
     * 現在の番組情報リスト
     */
    private List<LTSdProgramData> recordList_ = new LinkedList<LTSdProgramData>();

    //////////////////////////////////////////////////////////////
    // コンストラクタ
    //////////////////////////////////////////////////////////////
    private LTCurrentSdProgramManager() {
    }

    //////////////////////////////////////////////////////////////
    // メンバ公開メソッド
    //////////////////////////////////////////////////////////////
    /**
     * インスタンスを取得します。
     * @return インスタンス
     */
    public static LTCurrentSdProgramManager getInstance() {
        return sInstance;
    }

    /**
     * 記録済コンテントを格納します。
     * @param UIContext アプリケーションのコンテキスト
     */
    public void setRecordProgramData(Context UIContext) {
        // The list object is kept and refilled in place, so lists returned earlier by
        // getRecordProgramData see the new contents.
        if (recordList_ == null) {
            recordList_ = new LinkedList<LTSdProgramData>();
        }
        recordList_.clear();
        recordList_.addAll(loadRecordProgramData(UIContext));
    }

    /**
     * 記録済コンテントを返します。
     * @return 記録済コンテント
     */
    public List<LTSdProgramData> getRecordProgramData() {
        return recordList_;
    }

    private List<LTSdProgramData> loadRecordProgramData(Context UIContext) {
        Logger.d("in");
        List<LTSdProgramData> list = new LinkedList<LTSdProgramData>();

        // ContentProvider のSDコンテントテーブルから 記録済の番组情報を取得する
        Uri uri = Uri.parse(
                LTSharedPreferences.getInstance().getContentProviderUri(UIContext) + "sdcontent");

        Cursor cursor = null;
        try {
            // Ordered by recordStartTime descending, so index 0 is the most recently started
            // recording; any query exception yields an empty list.
            cursor = new ContentProviderClientUtility(UIContext).query(uri, null, null, null, "recordStartTime DESC");
        } catch (Exception e) {
            LoggerRTM.e("out: error=" + e.getMessage());
            return list;
        }

        if (cursor == null) {
            Logger.i("cursor == null");
        }
        else {
            Logger.i("count=" + cursor.getCount());
            // データを配列にセット
            for (cursor.moveToFirst(); cursor.isAfterLast() == false; cursor.moveToNext()) {
                LTSdProgramData data = new LTSdProgramData(UIContext);
                data.setData(cursor);
                list.add(data);
            }
            cursor.close();
        }
        Logger.d("out");
        return list;
    }

    /**
     * 指定された放送形式、保存先での保存済み件数を取得します。
     * @param UIContext アプリケーションのコンテキスト
     * @param segmentType 放送形式
     * @return 指定した放送形式での保存済み件数
     */
    public int getCurrentStorageCount(Context UIContext, IReservationConstant.SegmentType segmentType) {

        // Uses the preference-only overload, so the one-seg override in LTCurrentProgramManager's
        // segment-aware overload does not apply to this count.
        StorageType storageType = LTCurrentProgramManager.getInstance().getStorageType(UIContext);
        // SDカード:0, 内蔵ストレージ:1
        int storageTypeValue = (storageType == StorageType.SdCard) ? 0 : 1;

        Uri uri = Uri.parse(LTSharedPreferences.getInstance().getContentProviderUri(UIContext) + "sdcontent");
        String selection = "storageType = ?";
        // The sdcontent column stores the SD card as 0 and embedded storage as 1, so SdCard
        // becomes the argument "0"; this differs from the preference value 2 that selects SD.
        String[] selectionArgs = { String.valueOf(storageTypeValue) };

        Cursor cursor = null;
        try {
            cursor = new ContentProviderClientUtility(UIContext).query(uri, null, selection, selectionArgs, null);
        } catch (Exception e) {
            LoggerRTM.e("error=" + e.getMessage());
            // A query error is reported as 0, the same result as an empty store.
            return 0;
        }

        int count = 0;
        if (cursor == null) {
            Logger.i("cursor == null");
        }
        else {
            // フルセグ:1, ワンセグ:0
            int segment = 1;
            // Compared with SdProgramInfo.GetSegmentType: 1 for full-seg, 0 for one-seg, so a
            // ONESEG request counts only rows reporting 0.
            if (segmentType == IReservationConstant.SegmentType.ONESEG) {
                segment = 0;
            }
            // 指定した放送形式の件数を数える
            if (cursor.moveToFirst() == true) {
                // The moveToFirst check guards this do-while so an empty cursor counts nothing.
                do {
                    SdProgramInfo info = SdProgramInfo.getSdProgramInfo(cursor);
                    if (info.GetSegmentType() == segment) {
                        count++;
                    }
                } while (cursor.moveToNext() == true);
            }
            cursor.close();
        }
        return count;
    }

    /**
     * 指定したSDコンテントのインデクスを取得します。
     * @param programNo プログラム種類
     * @param storageType 保存先
     * @param segmentType 区分
     * @return SDコンテントのインデクス
     */
    public int getSdProgramIndex(int programNo, int storageType, int segmentType) {
        // -1 means not found; it is also returned when any argument is -1, treating that key as
        // unset.
        int programIndex = -1;

        if (recordList_ == null) {
            return programIndex;
        }

        if ((programNo == -1) || (storageType == -1) || (segmentType == -1)) {
            return programIndex;
        }

        LTSdProgramData data = null;
        int size = recordList_.size();
        for (int i = 0; i < size; i++) {
            data = recordList_.get(i);
            if (data == null) {
                continue;
            }

            // All three keys must match; the first match in list order wins.
            if ((data.getProgramNo() == programNo)
                    && (data.getStorageType() == storageType)
                    && (data.getSegmentType() == segmentType)) {
                programIndex = i;
                break;
            }
        }
        return programIndex;
    }

	/**
	 * 現在再生中のSDコンテントのインデクスを取得<br>
	 * 
	 * @return 現在再生中のSDコンテントのインデクスを返します。<br>
	 *         戻り値が-1の場合は、現在再生中のSDコンテントが存在しない状態です。
	 */
	public int getPlayingSdProgramIndex() {

		if (recordList_ == null) {
			return -1;
		}

		LTSdProgramData data = null;
		int size = recordList_.size();
		for (int i = 0; i < size; i++) {
			data = recordList_.get(i);
			if (data == null) {
				continue;
			}

			int programNo = data.getProgramNo();

			// Entries with programNo -1 are skipped; State.isPlayingSdProgram decides on the three
			// keys, and the first match is returned.
			if (programNo != -1) {
				int storageType = data.getStorageType();
				int segmentType = data.getSegmentType();
				if (State.isPlayingSdProgram(programNo, storageType, segmentType)) {
					// 存在する場合のみインデックス番号を返し、通常ループを終了させる
					return i;
				}
			}
		}
		return -1;
	}

}
