/*
 * Keeps the shared state of the programme now on air: the tuner's ProgramInfo, a snapshot of the
 * previous programme used to restore output settings across a programme change, recording flags,
 * and a list of upcoming programmes for the current channel read from the content provider's event
 * table. Callers reach the single instance through getInstance. Channel data comes from
 * LTStationChannelManager, so its current channel must be set before setProgramData,
 * saveCurrentProgramInfoTitle or getSdRecordStartInfo can give useful results. isSameProgram
 * compares against what saveCurrentProgramInfoTitle stored and then discards the saved title, so
 * each save supports one comparison.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.LinkedList;
import java.util.List;

import jp.co.quavirel.px02.AirTunerService.Message.ProgramInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SdRecordEndInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SdRecordStartInfo;
import jp.co.quavirel.px02.AirTunerService.Message.StorageType;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.TotTime;
import jp.quavirel.px02.stationtv.commonLib.android.ContentProviderClientUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;

/**
 * 現在の番組情報を保持するクラスです
 *
 */
public class LTCurrentProgramManager {
	//////////////////////////////////////////////////////////////
    // 定数宣言
    //////////////////////////////////////////////////////////////
	/**
	 * 通常情報取得用projection
	 */
	private static final String[] PROJECTION = {
		"title" 		   			// タイトル
		, "genre1" 				// ジャンル1
		, "genre2" 				// ジャンル2
		, "genre3" 				// ジャンル3
		, "scheduledStartTime" 	// 開始予定時間
		, "scheduledEndTime" 	// 終了予定時間
		, "description" 			// 概要
		, "longDescription"		// 詳細
		, "rating"					// 制限年齢
		, "videoComponentType"
		, "audioComponentType"
		, "captionInfo"
		, "subtitleLanguage1"
		, "subtitleLanguage2"
		, "caProgramInfo"
		, "caProgramInfoAvailable"
		, "copyFlag"
		, "channelTableId"
		, "eventID"
	};

	/**
	 * 通常情報選択用Selection
	 */
	private static final String SELECTION = "channelTableID = ? AND scheduledEndTime >= ?";


    //////////////////////////////////////////////////////////////
    // 変数宣言
    //////////////////////////////////////////////////////////////
    // シングルトンクラス
    private static final LTCurrentProgramManager manager_ = new LTCurrentProgramManager();

    /**
     * Last ProgramInfo handed over by the tuner; null until setCurrentProgramInfo receives a
     * value, and null again after clearCurrentProgramInfo.
     */
    private ProgramInfo currentProgramInfo_ = null;
    /**
     * These four snapshot fields are written together by saveCurrentProgramInfoTitle; later only
     * the title is reset (by isSameProgram and clearBeforeProgram), so the audio, video and
     * service id values persist.
     */
    private String beforeProgramTitle_ = null;
    private int beforeProgramAudioOutputSetting_ = 0;
    private int beforeProgramVideoOutputSetting_ = 0;
    private int beforeServiceId_ = -1;
    /**
     * Class name of the Context whose setProgramData call last replaced the list; it starts empty,
     * so the first call never takes the unchanged shortcut.
     */
    private String lastProgramClass = "";

    /**
     * 通常番組情報リスト
     */
    private List<LTProgramData> list_ = new LinkedList<LTProgramData>();

    /**
     * 録画中の番組ID
     */
    private int recordProgramId_ = -1;
    /**
     * 手動録画フラグ
     */
    private boolean isManualRecording_ = false;

    //////////////////////////////////////////////////////////////
    // 初期化メソッド
    //////////////////////////////////////////////////////////////
    /**
     * コンストラクタ
     */
    private LTCurrentProgramManager() { }

    //////////////////////////////////////////////////////////////
    // 取得メソッド
    //////////////////////////////////////////////////////////////
    /**
     * インスタンスを取得します。
     * @return インスタンス
     */
    public static LTCurrentProgramManager getInstance() {
    	return manager_;
    }

    /**
     * 記録開始情報取得
     * @return SDコンテントの記録情報
     */
    public SdRecordStartInfo getSdRecordStartInfo() {
    	// Returns null unless both a current programme and a current station are known; the start
    	// time is the wall clock at this call and the mode is always 0.
    	SdRecordStartInfo sdRecordStartInfo = null;
        // 現在の番组情報がなければnull
        if (getCurrentProgramInfo() == null) {
        	Logger.d("getCurrentProgramInfo is null.");
        	return sdRecordStartInfo;
        }

        // 現在のチャンネル情報が無ければnull
        if (LTStationChannelManager.getInstance().getCurrentStationData() == null) {
        	Logger.d("currentStationData is null.");
        	return sdRecordStartInfo;
        }

        String recordTitle = getCurrentProgramInfo().GetTitle();
        String recordDescription = getCurrentProgramInfo().GetTitle();
        String recordChannelName = LTStationChannelManager.getInstance().getCurrentStationData().getStationName();
        // The service id is narrowed to short before construction, so an id above 32767 becomes
        // negative.
        short serviceId = (short)LTStationChannelManager.getInstance().getCurrentChannelData().getServiceID();
        long recordStartTime = System.currentTimeMillis();
        short recordMode = 0;

        // SDコンテントの記録情報を作成
        sdRecordStartInfo = new SdRecordStartInfo(serviceId, recordDescription, recordTitle, recordChannelName, recordStartTime, recordMode);
        return sdRecordStartInfo;
    }

    /**
     * 記録終了情報取得
     * @return SDコンテントの記録終了情報
     */
    public SdRecordEndInfo getSdRecordEndInfo() {
        // The end time is the wall clock when this is called, so the call moment defines the
        // recorded end.
        long recordEndTime = System.currentTimeMillis();
        // SDコンテントの記録終了情報を作成
        return new SdRecordEndInfo(recordEndTime);
    }

    /**
     * 現在の保存先を取得します。
     * この処理ではユーザーの設定している保存先を取得しています。
     * @return StorageType ストレージタイプ (1:内蔵ストレージ,2:SDカード)
     */
    public StorageType getStorageType(Context context) {
        // 設定から現在のストレージタイプを取得
        if (LTSharedPreferences.getInstance().getStorageType(context) != 2) {
        	// SDカードが未設定の場合は内臓ストレージを返す
            return StorageType.EmbeddedStorage;
        } else {
            // Only the stored preference value 2 selects the SD card; any other value falls back
            // to embedded storage.
            return StorageType.SdCard;
        }
    }

    /**
     * SDカード保存の仕様による録画プレビュー時のストレージタイプを取得します。
     * @param context アプリケーションのコンテキスト
     * @return StorageType ストレージタイプ (1:内蔵ストレージ,2:SDカード)
     */
    public final StorageType getStorageTypeOnPreview(Context context) {
    	// Defaults to FULLSEG and switches to ONESEG only when the app's segment state is ONESEG,
    	// then defers to the segment-aware overload.
    	IReservationConstant.SegmentType segmentType = IReservationConstant.SegmentType.FULLSEG;
    	if (State.getSegmentState() == State.ONESEG) {
    		segmentType = IReservationConstant.SegmentType.ONESEG;
    	}
        return getStorageType(context, segmentType);
    }

    /**
     * SDカード保存の仕様による録画プレビュー及び録画時、放送区分ごとのストレージタイプ（保存先）を取得します。
     * @param context アプリケーションのコンテキスト
     * @param segmentType 区分
     * @return StorageType ストレージタイプ (1:内蔵ストレージ,2:SDカード)
     */
    public final StorageType getStorageType(Context context, IReservationConstant.SegmentType segmentType) {
        // Both arguments are required; a null throws NullPointerException instead of falling back
        // to a default.
        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }

        if (segmentType == null) {
            throw new NullPointerException("SegmentType Enum Object is null.");
        }

        // The general setting overrides the user's choice only for one-seg: ONESEG with
        // recordStoreType 2 yields EmbeddedStorage, while FULLSEG with 2, or ONESEG with any other
        // value, returns the preference-based result.
        int recordStoreType = AppGeneralSetting.getInstance().getRecordStoreType();
        if (!IReservationConstant.SegmentType.ONESEG.equals(segmentType) || recordStoreType != 2) {
            return getStorageType(context);
        }

        return StorageType.EmbeddedStorage;
    }

    /*
     * 録画番組IDのsetterとgetter
     */
    public void setRecordProgramId(int recordProgramId) {
    	// Stored as given; -1 is the starting value and nothing in this class resets it.
    	recordProgramId_ = recordProgramId;
    }

    public int getRecordProgramId() {
    	return recordProgramId_;
    }

    /*
     * 手動録画かどうかのFlagのsetterとgetter
     */
    public void setIsManualRecording(boolean isManualRecording) {
    	isManualRecording_ = isManualRecording;
    }

    public boolean getIsManualRecording() {
    	return isManualRecording_;
    }

    /**
     * 現在の番組情報を取得し、保持します。
     * @param programInfo チューナーにより作成された番组情報
     */
    public void setCurrentProgramInfo(ProgramInfo programInfo) {

       	//------------------
        // 現在の番組情報を取得
        //------------------
		currentProgramInfo_ = programInfo;

		// The field is overwritten before the null check, so passing null also clears the current
		// programme.
		if (programInfo == null) {
			Logger.d("programInfo is null.");
			return;
		}

		// Builds one multi-line log of the main fields; nothing else reads this string.
		String programInfoLog = "";
		programInfoLog += ">> current program info data : ";
		programInfoLog += "\n>>>> title : " + programInfo.GetTitle();
		programInfoLog += "\n>>>> description : " + programInfo.GetDescription();
		programInfoLog += "\n>>>> long description : " + programInfo.GetLongDescription();
		programInfoLog += "\n>>>> shedule start time : " + programInfo.GetScheduledStartTime();
		programInfoLog += "\n>>>> shedule end time : " + programInfo.GetScheduledEndTime();
		programInfoLog += "\n>>>> genre1 : " + programInfo.GetGenre1();
		programInfoLog += "\n>>>> genre2 : " + programInfo.GetGenre2();
		programInfoLog += "\n>>>> genre3 : " + programInfo.GetGenre3();
		programInfoLog += "\n>>>> video component type : " + programInfo.GetVideoComponentType();
		programInfoLog += "\n>>>> audio component type : " + programInfo.GetAudioComponentType();
		programInfoLog += "\n>>>> copy count : " + programInfo.GetCopyFlag();
		programInfoLog += "\n>>>> rating : " + programInfo.GetRating();
		programInfoLog += "\n>>>> CaProgramInfo : " + programInfo.GetCaProgramInfo();
		programInfoLog += "\n>>>> CaProgramInfoAvaiable : " + programInfo.GetCaProgramInfoAvailable();
		programInfoLog += "\n>>>> CaptionInfo : " + programInfo.GetCaptionInfo();
		Logger.i(programInfoLog);

    }

	/**
	 * 番组変更前のタイトルと音声出力設定を保存します。
	 * @param beforeAudioOutputSetting　現在の音声出力設定
	 * @param beforeVideoOutputSetting 現在の映像出力設定
	 */
	public void saveCurrentProgramInfoTitle (int beforeAudioOutputSetting, int beforeVideoOutputSetting) {
		// Nothing is saved unless both a programme and a channel are current, so any earlier
		// snapshot stays as it was.
		if ((null == currentProgramInfo_) || (null == LTStationChannelManager.getInstance().getCurrentChannelData())) {
			Logger.d("Either currentProgramInfo_ or currentChannelData is null.");
			return;
		}

		beforeProgramTitle_ = currentProgramInfo_.GetTitle();
		beforeProgramAudioOutputSetting_ = beforeAudioOutputSetting;
		beforeProgramVideoOutputSetting_ = beforeVideoOutputSetting;
		beforeServiceId_ = LTStationChannelManager.getInstance().getCurrentChannelData().getServiceID();
	}

	/**
	 * 前回の番组情報が存在するかどうか確認します。
	 * @return trueの場合番组情報が存在する
	 */
	public boolean existsPreviousProgram() {
		// False only before any snapshot; because only the title is reset later, once a service id
		// other than -1 has been saved this keeps returning true.
		if((null == beforeProgramTitle_) && (-1 == beforeServiceId_)) {
			return false;
		}
		return true;
	}

	/**
	 * 同じ番组かどうか確認します。
	 * @return 保存前の番组情報と現在の番组情報が等しい場合true
	 */
	public boolean isSameProgram() {
		// Each call consumes the snapshot: every path past this check sets beforeProgramTitle_ to
		// null, so a second call returns false until the next save.
		if (null == beforeProgramTitle_) {
			return false;
		}

		if (null == currentProgramInfo_ || null == currentProgramInfo_.GetTitle()
				|| null == LTStationChannelManager.getInstance().getCurrentChannelData()) {
			// 前回の番组情報を削除
			beforeProgramTitle_ = null;
			return false;
		}

		int currentServiceId = LTStationChannelManager.getInstance().getCurrentChannelData().getServiceID();
		boolean retValue = false;
		// A match needs both the same title and the same service id; the same title on another
		// service returns false.
		if ((currentProgramInfo_.GetTitle()).equals(beforeProgramTitle_) && (beforeServiceId_ == currentServiceId)) {
			// 現在の番组情報と前回の番组情報が等しい
			retValue = true;
		}
		// 前回の番组情報を削除
		beforeProgramTitle_ = null;
		return retValue;
	}

	/**
	 * 保存された音声出力設定を取得します。
	 * @return 保存された音声出力設定
	 */
	public int getBeforeAudioOutputSetting() {
		return beforeProgramAudioOutputSetting_;
	}

	/**
	 * 保存された映像出力設定を取得します。
	 * @return 保存された映像出力設定
	 */
	public int getBeforeVideoOutputSetting() {
		return beforeProgramVideoOutputSetting_;
	}

	/**
	 * 保存された番組情報をクリアします。
	 */
	public void clearBeforeProgram() {
		// Only the title is cleared; isSameProgram then returns false, while the saved output
		// settings stay readable.
		beforeProgramTitle_ = null;
	}

    /**
     * 現在の番组情報を取得します。
     * @return チューナーにより作成された番组情報
     */
    public ProgramInfo getCurrentProgramInfo() {
        
         // Logs every access at verbose level, with title and copy flag when a programme is
         // present.
         if (currentProgramInfo_ == null) {
            Logger.v("getCurrentProgramInfo null");
        } else {
            Logger.v("getCurrentProgramInfo title :"
                    + currentProgramInfo_.GetTitle()
                    + "; CopyFlag :" + currentProgramInfo_.GetCopyFlag());
        }
        return currentProgramInfo_;
    }
    
    /**
     * 現在の番組情報をクリアします。
     */
    public void clearCurrentProgramInfo() {
    	
    	Logger.v("clearCurrentProgramInfo"); 
    	
    	//------------------
        // 現在の番組情報を消去
        //------------------
		currentProgramInfo_ = null;
    }


    /**
     * 現在のチャンネルIDを取得します。
     *
     * @return String 現在のチャンネルID
     */
    public String getCurrentChannelTableId() {

        Logger.v("getCurrentChannelTableId");

        // Returns the channel id of LTStationChannelManager's current channel, or null when none
        // is current; loadProgramData stops on null.
        String channelId = null;
        LTChannelData currentChannelData = LTStationChannelManager.getInstance().getCurrentChannelData();

        if ( currentChannelData == null ) {
            Logger.d("currentChannelData is null.");
            return channelId;
        } else {
            channelId = currentChannelData.getChannelId();
        }

        return channelId;
    }

	/**
	 * contentproviderから通常コンテントを取得してフィールド変数に格納します。
	 * @param UIContext アプリケーションのコンテキスト
	 * @return データ格納の適否
	 */
	public boolean setProgramData(Context UIContext) {

		Logger.v("setProgramData"
				+ " context :" + UIContext);

		// Returns true only when the list was replaced; false covers both unchanged data and
		// rejected data.
		boolean isChange = false;

		// The caller's class name is part of the unchanged test below: equal content skips work
		// only when the same Context class asked last time.
		String className = UIContext.getClass().getName();

		if (list_ == null) {
			list_ = new LinkedList<LTProgramData>();
		}

		List<LTProgramData> newList = loadProgramData(UIContext);
		LTChannelData data = LTStationChannelManager.getInstance().getCurrentChannelData();

		Logger.v("setProgramData newList :" + newList
				+ "; data:" + data);

		String channelId = null;
		// The first loaded row's channel id is taken only when a channel is current; an empty
		// result leaves channelId null, which blocks replacement below.
		if (data != null) {
			if ((0 < newList.size()) && (newList.get(0) != null)) {
				channelId = newList.get(0).getChannelId();
			}
		}
		
		Logger.v("setProgramData channelId :"
				+ channelId);

		// Element-wise comparison through checkProgramData; when it passes and the caller class is
		// unchanged, list_ is left untouched and false is returned.
		if(checkProgramData(newList) && lastProgramClass.equals(className)) {
			Logger.v("setProgramData is same.");
			return isChange;
		}

		// Replacement needs list_.equals to report a difference and the first row's channel id to
		// equal the current channel's id; otherwise list_ and lastProgramClass keep their values.
		if (!list_.equals(newList)) {
			if ((channelId != null) && (channelId.equals(data.getChannelId()))) {
				list_.clear();
				list_.addAll(newList);
				lastProgramClass = className;
				isChange = true;
				Logger.v("setProgramData is OK.");
				return isChange;
			}
		}

		Logger.v("setProgramData is failed.");
		return isChange;
	}

	/**
	 * 番組の変更を確認します。
	 * @param newList 比較対象の番組データ
	 * @return 未変更時：true,変更時:false
	 */
	public boolean checkProgramData(List<LTProgramData> newList) {
		// Same means equal size and each pair at the same position passing
		// LTProgramData.checkProgramData; order matters, and two empty lists count as the same.
		boolean isSame = true;
		int size = list_.size();
		if(size == newList.size()) {
			for(int i = 0; i < size; i++) {
				if(list_.get(i).checkProgramData(newList.get(i)) == false) {
					isSame = false;
					break;
				}
			}
		} else {
			isSame = false;
		}
		return isSame;
	}

	/**
	 * 取得した通常コンテントを返します。
	 * @return Stored television content infomation.
	 */
	public List<LTProgramData> getProgramData() {
		// Returns the internal list object itself; setProgramData clears and refills this same
		// object.
		return list_;
	}
	
	/**
	 * 通常コンテントのデータを削除します。
	 */
	public void clearProgramData() {

		// Clears in place, so references obtained from getProgramData see an empty list.
		if (list_ == null) {
			Logger.d("list_ is null.");
			return;
		}
		
		list_.clear();
	}
	

	private List<LTProgramData> loadProgramData(Context UIContext) {
		// Every failure path (no channel, query exception, null cursor) returns an empty list,
		// which setProgramData treats as no valid data.
		List<LTProgramData> list = new LinkedList<LTProgramData>();

		// 現在のチャンネルテーブルIDを取得し、存在しない場合ここで処理を終了
		String currentChannelTableId = getCurrentChannelTableId();
		if (currentChannelTableId == null) {
			Logger.d("currentChannelTableId is null.");
			return list;
		}

		// ContentProvider のイベントテーブルから 現在の番组情報を取得する
		Uri uri = Uri.parse(LTSharedPreferences.getInstance().getContentProviderUri(UIContext) + "event");
		// 未来の番組に絞り込むためのセレクトの追加 現在時刻を取得
		String[] selectionArgs = { getCurrentChannelTableId(), String.valueOf((int) (TotTime.getTotTime() / 1000L)) };

		Cursor cursor = null;
		try {
			cursor = new ContentProviderClientUtility(UIContext).query(uri, PROJECTION, SELECTION, selectionArgs, null);
		} catch (Exception e) {
			LoggerRTM.e("LTSProgramManager#loadProgramData error : " + e.getMessage());
			return list;
		}

		if (cursor == null) {
			Logger.i("LTProgramManager#loadProgramData : cursor is null");
		} else {
			Logger.i("LTProgramManager#loadProgramData size : "
					+ cursor.getCount() + ", channelId:" + getCurrentChannelTableId());
			// One LTProgramData per row in cursor order; the query passes no sort order, so the
			// order is the provider's.
			for (cursor.moveToFirst(); cursor.isAfterLast() == false; cursor.moveToNext()) {
				LTProgramData data = new LTProgramData();
				data.setData(cursor);
				list.add(data);
			}
			cursor.close();
		}
		return list;
	}
}
