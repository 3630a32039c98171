/*
 * Keeps every scanned channel list in memory, tracks which station and service slot is the one now
 * playing, and writes the lists to a private XML file and the last channel to shared preferences.
 * Each list holds one station entry per remote-control key, and each station holds up to 27
 * channel slots; the code treats slots 0–23 as the full-seg range and 24–26 as the one-seg range,
 * following State's segment setting. loadList must run before most other calls, because it stores
 * the Context and fills list_, and many methods index list_ and currentListIndex_ without checking
 * them. Selecting a station goes through the four-argument setCurrentStationData, which clears the
 * "current" flags, marks the matching list entry and saves the channel-id pair to preferences.
 * Static helpers split dotted four-field channel ids to compare frequency, TS id and service id,
 * or to read bits of the service id.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.content.Context;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jp.quavirel.px02.stationtv.common.FrequencyTable;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.MethodHelper;
import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.PhysicalChannel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One shared instance holds the lists, the current list position, the playing-station holder and
 * the one-seg/full-seg id pair; methods index the two levels (station position, then slot)
 * directly by number.
 */
public class LTStationChannelManager {
	// ファイル
    private static final String FILE_PATH = "channellistdata.xml";

    // セグメント数
    private static final int SEG_INDEX_MAX = 27;
    /**
     * Read once when the class loads. Every list built by addEmptyStationList or loadXmlData has
     * exactly this many station entries, and loops such as getCurrentChannelIdList call get(i) for
     * each i below it, so they rely on that length.
     */
    private static final int REMOCON_INDEX_MAX = AppGeneralSetting.getInstance().getMaximumRemoconIndex();

    /**
     * Set by loadList and used for preferences and the XML file; saveXmlData returns false while
     * it is still null.
     */
    private Context context_;
	/**
	 * Null until loadList runs; after that it holds a list, empty when no file could be read.
	 */
	private List<LTStationListData> list_ = null;
	/**
	 * Index into list_ selecting the list most methods work on; setCurrentListIndex does not check
	 * its range and readers such as getOneSegStationList call list_.get with it directly.
	 */
	private int currentListIndex_ = 0;
	/**
	 * Holder of the playing station and slot; clearCurrentStationData sets it to null and several
	 * getters replace a null one with an empty holder whose slot is -1.
	 */
	private LTCurrentStationData currentStationData_ = new LTCurrentStationData();
	/**
	 * Filled only by the display path of setCurrentStationData (isForDisplay true), and read when
	 * the main holder has no slot selected.
	 */
	private LTCurrentStationData mCurrentStationDataForDisplay = null;
	/**
	 * Loaded from preferences by loadLastChannelId and used by setCurrentStationData as the second
	 * fallback when no station is given.
	 */
	private String lastChannelId_ = null;
	/**
	 * Together with fullsegChannelId_ this pair is written to preferences by saveCurrentChannelId,
	 * with the active segment's id stored as the main one.
	 */
	private String onesegChannelId_ = null;
	private String fullsegChannelId_ = null;
	
    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static LTStationChannelManager manager_ = null;



    //--------------------------------------------------------------------------------------------
    // ファクトリ

    /**
     * ファクトリ関数
     */
    public static LTStationChannelManager getInstance() {
        // シングルトン
        if ( manager_ == null ) manager_ = new LTStationChannelManager();
        // The first call creates the instance; later calls return the same object.
        return manager_;
    }
    


    //--------------------------------------------------------------------------------------------
    // 内部クラス定義

    /**
     * 内部クラス: 現在放送中のサービスのデータクラス
     */
    private static class LTCurrentStationData {

        /**
         * -1 means no slot is selected: getChannelData then returns null and getServiceNumber
         * returns 0.
         */
        private int index_ = -1;
        private LTStationChannelData stationData_;

        //----------------------------------------------------------------------------------------
        // public メソッド定義

        /**
         * 放送局データ設定
         * @param data
         * @param index
         * @return
         */
        public boolean setData( LTStationChannelData data, int index ) {
            // Stores both values without checking them; the return value is always true.
            stationData_ = data;
            index_ = index;
            return true;
        }

        /**
         * 放送局データ取得
         * @return
         */
        public LTStationChannelData getStationData() {
            return stationData_;
        }

        /**
         * チャンネルデータ取得
         * @return
         */
        public LTChannelData getChannelData() {
            // Guards the unset case so callers such as getCurrentChannelData get null instead of
            // reading slot -1.
            if (index_ == -1) {
                Logger.v("index_ == -1");
                return null;
            } else {
                return stationData_.getData(index_);
            }
        }

        /**
         * サービス番号取得
         * @return
         */
        public int getServiceNumber() {
            // Full-seg slots map to 1-based numbers and one-seg slots restart at 1: slot 0 gives
            // 1, slot 23 gives 24, slot 24 gives 1 and slot 26 gives 3; the unset value -1 gives
            // 0.
            if ( index_ <= 23 ) {
                return index_ + 1;
            } else {
                return index_ - 23;
            }
        }

        /**
         * インデックス取得
         * @return
         */
        public int getIndex() {
            return index_;
        }

        /**
         * Used by selectOnesegServiceIndex and selectFullsegServiceIndex to switch slots while
         * keeping the same station.
         */
        public void setIndex(int index) {
            index_ = index;
        }

    }

	
	
	//--------------------------------------------------------------------------------------------
	// public 関数定義
	
	/**
	 * リスト読み込み
	 * @param context
	 */
	public void loadList( Context context ) {
		// The context is replaced on every call even when the list is already loaded, so later
		// preference and file operations use the most recent one.
		context_ = context;
		// 未読み込みの場合のみファイルから読み込む
		if ( list_ == null ) list_ = loadXmlData( context, false, false );
		// A missing, empty or unparsable file leaves an empty list, so size-based methods work
		// without a null check.
		if ( list_ == null ) list_ = new LinkedList<LTStationListData>();
	}
	
	/**
	 * リスト数を取得する
	 * @return
	 */
	public int getListSize() {
		return ( ( list_ == null ) ? 0 : list_.size() );
	}

	/**
	 * Assumes loadList has run; list_ is read without a null check here.
	 */
	public int getCheckedItemCount() {
		int count = 0;
		for ( int i = 0; i < list_.size(); i++ ) {
			if (list_.get(i).isChecked() == true) {
				count++;
			}
		}
		return count;
	}

	/**
	 * True only when the entry at currentListIndex_ is checked; other checked entries do not
	 * count.
	 */
	public boolean isCurrentItemChecked() {
		for ( int i = 0; i < list_.size(); i++ ) {
			if (list_.get(i).isChecked() == true) {
				if (getCurrentListIndex()==i) {
					return true;
				}
			}
		}
		return false;
	}

	public List<LTStationListData> getList() {
		return list_;
	}
	
	/**
	 * Names come out in list order, so position n matches list index n.
	 */
	public List<String> getListNameList() {
		List<String> nameList = new ArrayList<String>();
		for ( int i = 0; i < list_.size(); ++i ) {
			nameList.add( list_.get( i ).getListName() );
		}
		return nameList;
	}

	/**
	 * Pairs each name with its list position so a caller can recover the index after sorting or
	 * filtering.
	 */
	public List<jp.quavirel.px02.stationtv.commonLib.Tuple.Duo<Integer, String>> getListNameListWithIndex() {
		List<jp.quavirel.px02.stationtv.commonLib.Tuple.Duo<Integer, String>> nameList = new ArrayList<jp.quavirel.px02.stationtv.commonLib.Tuple.Duo<Integer, String>>();
		for ( int i = 0; i < list_.size(); ++i ) {
			nameList.add( new jp.quavirel.px02.stationtv.commonLib.Tuple.Duo<Integer, String>(i, list_.get( i ).getListName()) );
		}
		return nameList;
	}

	/**
	 * The index is stored first; when the list is not empty every entry's current flag is cleared
	 * and only the one at index is set, which throws if index is outside the list.
	 */
	public void setCurrentListIndex( int index ) {
		currentListIndex_ = index;
        if (list_ != null && list_.isEmpty() == false) {
            for ( int i = 0; i < list_.size(); i++ ) {
                list_.get(i).setIsCurrent(false);
            }
            list_.get(index).setIsCurrent(true);
        }
	}

	public int getCurrentListIndex() {
		return currentListIndex_;
	}
	
	/**
	 * Returns null and logs instead of throwing when the list is missing or the index is out of
	 * range; for example with two lists and index 2 the result is null.
	 */
	public String getCurrentListName() {
		String name = null;
		if ( list_ == null ) {
			Logger.v("list_ == null" );
		} else if ( list_.size() <= currentListIndex_ ) {
			Logger.v("list_.size() <= currentListIndex_. list_.size()=" + list_.size() + ", currentListIndex_=" + currentListIndex_ );
		} else {
			name = list_.get( currentListIndex_ ).getListName();
		}
		return name;
	}
	
	public String getCurrentAreaName() {
		String getCurrentAreaName = null;

		if (list_ == null) {
			Logger.v("list_ == null");
		} else if (list_.size() <= currentListIndex_) {
			Logger.v("list_.size() <= currentListIndex_. list_.size()=" + list_.size() + ", currentListIndex_=" + currentListIndex_);
		} else {
			getCurrentAreaName = list_.get(currentListIndex_).getAreaName();
		}

		return getCurrentAreaName;
	}

	/**
	 * Same guards as getCurrentListName; callers such as getCurrentChannelIdList and
	 * checkoutAllCurrentStationData use the result without a null check.
	 */
	public List<LTStationChannelData> getCurrentStationList() {
		List<LTStationChannelData> currentStationList = null;

		if (list_ == null) {
			Logger.v("list_ == null");
		} else if (list_.size() <= currentListIndex_) {
			Logger.v("list_.size() <= currentListIndex_. list_.size()=" + list_.size() + ", currentListIndex_=" + currentListIndex_);
		} else {
			currentStationList = list_.get(currentListIndex_).getList();
		}
		return currentStationList;
	}

	/**
	 * Walks every slot of every station in the current list, then adds the ids of the playing
	 * station again, so an id can appear twice; the result is an array in key-then-slot order.
	 */
	public String[] getCurrentChannelIdList() {
		List<String> ids = new ArrayList<String>();
		List<LTStationChannelData> stationList = getCurrentStationList();
		for (int i = 0; i < REMOCON_INDEX_MAX; i++) {
			for (int j = 0; j < SEG_INDEX_MAX; j++) {
				LTChannelData channelData = stationList.get(i).getData(j);
				if (channelData != null && channelData.getChannelId() != null) {
					ids.add( channelData.getChannelId() );
				}
			}
		}
		if (getCurrentStationData() != null) {
			LTStationChannelData currentStationList = getCurrentStationData();
			for (int j = 0; j < SEG_INDEX_MAX; j++) {
				LTChannelData channelData = currentStationList.getData(j);
				if (channelData != null && channelData.getChannelId() != null) {
					ids.add( channelData.getChannelId() );
				}
			}
		}
		return ids.toArray(new String[0]);
	}

	/**
	 * Same scan as the overload above, but appends the given id instead of the playing station's
	 * ids; a null or empty argument adds nothing.
	 */
	public String[] getCurrentChannelIdList(String arg) {
		List<String> ids = new ArrayList<String>();
		List<LTStationChannelData> stationList = getCurrentStationList();
		for (int i = 0; i < REMOCON_INDEX_MAX; i++) {
			for (int j = 0; j < SEG_INDEX_MAX; j++) {
				LTChannelData channelData = stationList.get(i).getData(j);
				if (channelData != null && channelData.getChannelId() != null) {
					ids.add( channelData.getChannelId() );
				}
			}
		}
		if (arg != null && !arg.isEmpty()) {
			ids.add(arg);
		}
		return ids.toArray(new String[0]);
	}

	/**
	 * リスト名から放送局リストを取得
	 * @param listName
	 * @return
	 */
	public List<LTStationChannelData> getStationList( String listName ) {
		// The first list whose name equals listName wins; the result is null when none matches,
		// and listName must not be null.
		List<LTStationChannelData> list = null;
		for ( int i = 0; i < list_.size(); ++i ) {
			if ( listName.equals( list_.get( i ).getListName() ) ) {
				list = list_.get( i ).getList();
				break;
			}
		}
		return list;
	}
	
	public List<LTStationChannelData> getStationList( int listIndex ) {
		List<LTStationChannelData> list = null;
		// Unlike most index-based methods here, an out-of-range index returns null instead of
		// throwing.
		if ( listIndex < list_.size() && listIndex >= 0 ) {
			list = list_.get( listIndex ).getList();
		}
		return list;
	}
	
	/**
	 * Builds a list of empty station entries, one per remote-control key. With index -1 the list
	 * is appended and the name also serves as area name; otherwise the entry at index is replaced
	 * and keeps that entry's old area name. Returns the position used, for example 3 when
	 * appending to a list of size 3.
	 */
	public int addEmptyStationList( int region, int prefecture, String name, int index, int scanType ) {
		List<LTStationChannelData> stationList = new LinkedList<LTStationChannelData>();
		LTStationListData stationData;
		for ( int i = 0; i < REMOCON_INDEX_MAX; ++i ) {
			stationList.add( new LTStationChannelData() );
		}
		stationData = new LTStationListData();
		if ( index == -1 ) {
			stationData.setData( stationList, region, prefecture, name, name, scanType );
			list_.add( stationData );
			index = list_.size() - 1;
		} else {
			stationData.setData( stationList, region, prefecture, list_.get( index ).getAreaName(), name, scanType );
			list_.set( index, stationData );
		}
		return index;
	}

	public LTStationChannelData getStationData( int listNr, int remoconKeyNr ) {
	    // -1 asks for the first station that has data in the active segment's first slot (0 or
	    // 24); any other value is taken as the position in the list and read directly.
	    if (remoconKeyNr == -1) {
	        // 1セグをもつリモコンキーNr.を返す
    	    for (int i = 0; i < REMOCON_INDEX_MAX; i++) {
    	        LTStationChannelData data = list_.get(listNr).getList().get(i);
    	        if (data != null) {
    	            if (data.getData(getSeg1Index()) != null) {
    	                return data;
    	            }
    	        }
    	    }
    	    return null;
	    } else {
	        // remoconKeyNr で取得する
    		return list_.get(listNr).getList().get(remoconKeyNr);
	    }
	}

	// リモコンキーNr.により放送局データを設定する
	public void setStationData(LTStationChannelData data) {
	    // A station whose remote-control index is -1 is ignored; otherwise it replaces the entry
	    // at that position in the current list.
	    if (data.getRemoconIndex() == -1) {
	        return;
	    }
	    List<LTStationChannelData> stationList = this.getCurrentStationList();
	    stationList.set(data.getRemoconIndex(), data);
	}

	/**
	 * 一覧取得
	 */
    public List<LTStationChannelData> getOneSegStationList() {
    	// Collects, in key order, the stations whose slot 24 holds a channel id; getChannelDataLog
    	// is called on each such slot before it is added. The result is a new list, empty when no
    	// station qualifies.
    	List<LTStationChannelData> oneSegList = new LinkedList<LTStationChannelData>();
    	for (int i = 0; i < REMOCON_INDEX_MAX; i++) {
    		List<LTStationChannelData> list = list_.get(currentListIndex_).getList();
    		LTChannelData data = list.get(i).getData(24);
    		if ( data != null ) {
    		    String channelId = data.getChannelId();
    		    if ( channelId != null ) {
    			    data.getChannelDataLog( channelId );
    			    oneSegList.add( list.get(i) );
    		    }
    		}
    	}
    	return oneSegList;
	}

	/**
	 * 一覧取得
	 */
    public List<LTStationChannelData> getFullSegStationList() {
    	// Same as the one-seg version but tests slot 0 and makes no log call.
    	List<LTStationChannelData> fullsegList = new LinkedList<LTStationChannelData>();
    	for (int i = 0; i < REMOCON_INDEX_MAX; i++) {
    		List<LTStationChannelData> list = list_.get(currentListIndex_).getList();
    		LTChannelData data = list.get(i).getData(0);
    		if ( data != null ) {
    		    String channelId = data.getChannelId();
    		    if ( channelId != null ) {
    			    fullsegList.add( list.get(i) );
    		    }
    		}
    	}
    	return fullsegList;
	}

	//--------------------------------------------------------------------------------------------

	public final boolean setCurrentStationData(int number ) {
		// Logs the caller's location, taken from the stack frame just above this method.
		Logger.v("in: location=" + MethodHelper.getLocation(new Throwable().getStackTrace()[1]));

		int index;
		List<LTStationChannelData> list;

		// The segment state picks both the slot to test (0 or 24) and which filtered list to scan.
		if (State.getSegmentState() == State.ONESEG) {
			index = 24;
			list = getOneSegStationList();
		} else {
			index = 0;
			list = getFullSegStationList();
		}

		if (list == null) {
			Logger.v("out: no list");
			return false;
		}

		Iterator<LTStationChannelData> itr = list.iterator();
		while (itr.hasNext()) {
			LTStationChannelData      data        = itr.next();
			LTChannelData channelData = null;

			if (data == null) {
				continue;
			}

			channelData = data.getData(index);

			if (channelData == null) {
				continue;
			}

			// The slot's channel number must parse as an integer; the first station whose number
			// equals the argument becomes current.
			if (number == Integer.parseInt(channelData.getChannelNumber())) {
				setCurrentStationData(data, index);
				Logger.v("out");
				return true;
			}
		}

		// When nothing matches, the current selection is dropped entirely, unlike the string-id
		// overloads, which leave it unchanged.
		clearCurrentStationData();          // 心機一転

		Logger.v("out: no item");
		return false;
	}

    /**
     * チャンネルIDとセグメント状態から現在の局を設定
     * @param channelId
     * @param segmentState
     */
	public final boolean setCurrentStationData(String channelId, int segmentState) {
		Logger.v("in: location=" + MethodHelper.getLocation(new Throwable().getStackTrace()[1]));

		if (StringUtility.isNullOrWhiteSpace(channelId)) {
			Logger.v("out: channelId is invalid");
			return false;
		}

		int loopStartIndex;
		int loopEndIndex;

		List<LTStationChannelData> list;
		// segmentState 1 scans slots 24–26, anything else scans 0–23. The slot loop is outside the
		// station loop, so a match in a lower slot of any station is found before a higher slot of
		// an earlier station.
		if (segmentState == 1) {
			list = getOneSegStationList();
			loopStartIndex = 24;
			loopEndIndex   = 27;
		} else {
			list = getFullSegStationList();
			loopStartIndex = 0;
			loopEndIndex   = 24;
		}

		// 放送局リストが取得できているかチェック
		if ( list == null ) {
			Logger.v("out: no list");
			return false;
		}

		for ( int i=loopStartIndex; i<loopEndIndex; i++ ) {
			for (LTStationChannelData data : list) {
				if (data == null) {
					continue;
				}

				LTChannelData channelData = data.getData(i);

				if (channelData == null) {
					continue;
				}

				// compareChannelId accepts ids that differ only in how the second field is written
				// (TS index or plain value).
				if (compareChannelId(channelData.getChannelId(), channelId)) {
					setCurrentStationData(data, i);
					Logger.v("out");
					return true;
				}
			}
		}

		Logger.v("out: no item");
		return false;
	}

	/**
	 * False when nothing is playing; otherwise only the TS id and frequency fields are compared,
	 * so another service on the same frequency and TS id also counts.
	 */
	public boolean isCurrentStationChannelId( String channelId ) {
        if (getCurrentChannelData() == null) {
            return false;
        }
		return compareToTsIdAndFrequency( channelId, getCurrentChannelData().getChannelId() );
	}

	/**
	 * channelId の照合をする
	 */
	public static boolean compareChannelId(String tagetChannelId, String channelId) {
		if (tagetChannelId == null || channelId == null) {
			return false;
		}

		// Ids have four dot-separated fields: a type, a decimal frequency field, a hex TS id and a
		// hex service id. "A.557.7FE0.400" gives frequency 557, TS id 0x7FE0 and service id 0x400;
		// any other field count returns false before parsing.
		String[] targetSegments   = tagetChannelId.split("\\.");
		String[] compareSegments = channelId.split("\\.");

		int      targetFreq = 0;
		int      compareFreq = 0;
		int      targetTsId = 0;
		int      compareTsId = 0;
		int      targetServiceId = 0;
		int      compareServiceId = 0;

		if (targetSegments.length != 4 ||
				compareSegments.length != 4) {
			return false;
		}

		targetFreq = Integer.parseInt(targetSegments[1], 10);
		targetTsId = Integer.parseInt(targetSegments[2], 16);
		targetServiceId = Integer.parseInt(targetSegments[3], 16);

		compareFreq = Integer.parseInt(compareSegments[1], 10);
		compareTsId = Integer.parseInt(compareSegments[2], 16);
		compareServiceId = Integer.parseInt(compareSegments[3], 16);

		// For a "TS" id the second field is an index passed to FrequencyTable and the result is
		// divided by 1,000,000, so it can be compared with the second field of a non-"TS" id as
		// written.
		if (targetSegments[0].equals("TS")) {
			targetFreq = (FrequencyTable.getFrequency(targetFreq)) / 1000 / 1000;
		}

		if (compareSegments[0].equals("TS")) {
			compareFreq = (FrequencyTable.getFrequency(compareFreq)) / 1000 / 1000;
		}

		// All three values must be equal; the type field itself is not compared.
		if (targetFreq == compareFreq && targetTsId == compareTsId && targetServiceId == compareServiceId) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * channelIdのTsIdを比較する
	 *
	 * 引数のTsIdが一致したら true を返す。
	 */
	public static boolean compareChannelIdOnlyTsId(String str, String channelId) {
		if (str == null || channelId == null) {
			return false;
		}

		String[] targetSegments   = str.split("\\.");
		String[] compareSegments = channelId.split("\\.");

		int      targetTsId = 0;
		int      compareTsId = 0;

		if (targetSegments.length != 4 ||
				compareSegments.length != 4) {
			return false;
		}

		// Only the third field is compared, so ids with different frequency or service id but the
		// same TS id match.
		targetTsId = Integer.parseInt(targetSegments[2], 16);

		compareTsId = Integer.parseInt(compareSegments[2], 16);

		if (targetTsId == compareTsId) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Ts id と周波数を比較
	 *
	 * 引数のパラメータが一致したら true を返す。
	 *
	 * @param srcChannelId  リファレンスのチャンネルID
	 * @param dstChannelId     比較対象のチャンネルID
	 * @return
	 *       id一致 : true
	 *       id不一致 : false
	 */
	public static boolean compareToTsIdAndFrequency(String srcChannelId, String dstChannelId) {

		if (srcChannelId == null || dstChannelId == null ) {
			return false;
		}

		// Like compareChannelId but the service id field is ignored, so ids that differ only in
		// their last field compare equal.
		String[] tagetCid = srcChannelId.split("\\.");
		String[] trgetCid = dstChannelId.split("\\.");

		if ( tagetCid.length != 4 ||
				trgetCid.length != 4 ) {
			return false;
		}

		int sTsId = Integer.parseInt(tagetCid[2], 16);
		int dTsId = Integer.parseInt(trgetCid[2], 16);

		int sFreq = 0;
		int dFreq = 0;

		int sFreqInd = Integer.parseInt(tagetCid[1], 10);
		int dFreqInd = Integer.parseInt(trgetCid[1], 10);

		// A "TS" id's second field is converted through FrequencyTable; any other id's second
		// field is used as it is.
		if (tagetCid[0].equals("TS")) {
			sFreq = (FrequencyTable.getFrequency(sFreqInd)) / 1000 / 1000;
		} else {
			sFreq = sFreqInd;
		}

		if (trgetCid[0].equals("TS")) {
			dFreq = (FrequencyTable.getFrequency(dFreqInd)) / 1000 / 1000;
		} else {
			dFreq = dFreqInd;
		}

		if (sFreq == dFreq && sTsId == dTsId ) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * channelId からワンセグかどうかを判定する
	 */
	public static boolean isChannelIdForOneseg( String channelId ) {
		if(channelId == null){
			return false;
		}
		String[] strings = channelId.split("\\.");

		if (strings.length != 4) {
			return false;
		}

		// Keeps bits 7 and 8 of the hex service id and shifts them down; only the value 3, both
		// bits set, returns true. For example 0x1C0 & 0x180 = 0x180, shifted gives 3, so true;
		// 0x400 gives 0, so false.
		int channelAttrInd = Integer.parseInt(strings[3], 16) & 0x180;

		channelAttrInd = channelAttrInd >> 7;
		if (channelAttrInd == 3) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * ServiceId からワンセグかどうかを判定する
	 */
	public static boolean isServiceIdForOneseg( short serviceId ) {

		// Same bit test as isChannelIdForOneseg, taking the service id as a number instead of
		// parsing it from a string.
		int channelAttrInd = serviceId & 0x180;

		channelAttrInd = channelAttrInd >> 7;
		if (channelAttrInd == 3) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * channelId からフルセグデータサービスかどうか判定する
	 * @param channelId 判定したいchannelId
	 * @return true フルセグデータまたはフルセグBMLの場合:true フルセグデータまたはフルセグBML以外の場合:false
	 */
	public static boolean isFullsegDataServiceFromChannelId(String channelId) {
		if(channelId == null){
			return false;
		}
		String[] strings = channelId.split("\\.");

		if (strings.length != 4) {
			return false;
		}

		int channelAttrInd = Integer.parseInt(strings[3], 16) & 0x180;

		channelAttrInd = channelAttrInd >> 7;
		// True when exactly one of bits 7 and 8 is set: 0x080 gives 1 and 0x100 gives 2, while
		// 0x180 gives 3 and 0x000 gives 0.
		if (channelAttrInd == 1 || channelAttrInd == 2) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns 0 for null or a malformed id, otherwise the hex fourth field; "A.557.7FE0.400" gives
	 * 1024.
	 */
	public static int getServiceIdFromChannelId(String channelId) {
		if(channelId == null){
			return 0;
		}
		String[] strings = channelId.split("\\.");

		if (strings.length != 4) {
			return 0;
		}

		return Integer.parseInt(strings[3], 16);

	}

	/**
	 * Returns 0 for null or a malformed id, otherwise the hex third field; setTempChannelId treats
	 * 0 or less as "no TS id".
	 */
	public static int getTsIdFromChannelId(String channelId) {
		if(channelId == null){
			return 0;
		}

		String[] strings = channelId.split("\\.");

		if (strings.length != 4) {
			return 0;
		}

		return Integer.parseInt(strings[2], 16);
	}

	/**
	 * Only ids whose type field is "TS" and whose second field is numeric yield that field as a
	 * string; everything else gives null.
	 */
	public static String getChannelNumberFromChannelId(String channelId) {
		if(channelId == null){
			return null;
		}

		String[] strings = channelId.split("\\.");

		if (strings.length != 4) {
			return null;
		}

		if (!strings[0].equals("TS")) {
			return null;
		}

		String channelNumber = strings[1];
		if(!StringUtility.isNumeric(channelNumber)){
			return null;
		}

		return channelNumber;
	}

	/**
	 * channelId により放送局を切り替える
	 */
	public final boolean setCurrentStationData(String channelId) {
		Logger.v("in: location=" + MethodHelper.getLocation(new Throwable().getStackTrace()[1]));
		// Delegates without the force fallback, so only exact id matches change the station.
		boolean ret = setCurrentStationData( channelId, false );
		Logger.v("out: result=" + ret);
		return ret;
	}

	public final boolean setCurrentStationData(String channelId, boolean force ) {
		Logger.v("in: location=" + MethodHelper.getLocation(new Throwable().getStackTrace()[1]));

		if (StringUtility.isNullOrWhiteSpace(channelId)) {
			Logger.v("out: channelId is invalid");
			return false;
		}

		// Computed once from the id's service bits and used only by the force path to pick slot 0
		// or 24.
		boolean isOneseg = isChannelIdForOneseg(channelId);

		List<LTStationChannelData> list = getCurrentStationList();

		// 放送局リストが取得できているかチェック
		if ( list == null ) {
			Logger.v("out: list == null");
			return false;
		}

		for (LTStationChannelData data : list) {
			if (data == null) {
				continue;
			}

			// Every slot of each station is tried; on an exact match the segment state follows the
			// matched channel's own one-seg flag, not the id's service bits.
			for ( int i = 0; i < SEG_INDEX_MAX; i++ ) {
				LTChannelData channelData = data.getData(i);

				if (channelData == null) {
    				continue;
    			}

				// channelId を照合
				if ( compareChannelId( channelId, channelData.getChannelId() ) == true ) {
					// 一致すれば、設定
					if(channelData.isOneSeg()) {
						State.setSegmentState(State.ONESEG);
					} else {
						State.setSegmentState(State.FULLSEG);
					}

					setCurrentStationData(data, i);
					Logger.v("out");
					return true;
				}
			}
			// With force set and no exact match in this station, slot 0 or 24 is compared by TS id
			// and frequency only. A hit is stored for display only, so the playing station, flags
			// and preferences stay as they were; a fallback hit in an earlier station ends the
			// search before later stations are checked for an exact match.
			if (force) {
				int indexForSubzapping = (isOneseg ? 24 : 0);

				LTChannelData channeldataForSubzapping = data.getData(indexForSubzapping);

				if (channeldataForSubzapping == null) {
					continue;
				}

				if (compareToTsIdAndFrequency(channelId, channeldataForSubzapping.getChannelId())) {

					if(isOneseg) {
						State.setSegmentState(State.ONESEG);
					} else {
						State.setSegmentState(State.FULLSEG);
					}

					setCurrentStationData(data, indexForSubzapping, true);
					Logger.v("out");
					return true;
				}
			}
		}

		Logger.v("out: no item");
		return false;
	}

	/**
	 * 現在の局(セグ)のデータ設定
	 */
	public void setCurrentStationData(LTStationChannelData data, int serviceIndex) {
		Logger.v("in: location=" + MethodHelper.getLocation(new Throwable().getStackTrace()[1]));
		// Plain selection: always stores into the playing-station holder, never the display one.
		setCurrentStationData( data, serviceIndex, false );
		Logger.v("out");
	}

	/**
	 * 現在の局(ワンセグ・フルセグ)のデータ設定
	 *
	 * データの設定を行う
	 *
	 * @param data  設定する局データのインスタンス
	 * @param serviceIndex  サービスインデックス
	 * @param isForDisplay
	 *          true : mCurrentStationDataForDisplay に設定
	 *          false : currentStationData_ に設定
	 */
	public void setCurrentStationData(LTStationChannelData data, int serviceIndex, boolean isForDisplay ) {
		Logger.v("in: location=" + MethodHelper.getLocation(new Throwable().getStackTrace()[1]));

		// With no station given, the fallbacks are tried in order: the station already playing,
		// then the station matching the last saved channel id, then the first station with data in
		// the active segment, then the other segment.
		if (data == null) {

			if (getCurrentStationData() != null) {
				Logger.i( "get current channel data" );
				data = getCurrentStationData();
			}
			if (data == null) {
				LTCurrentStationData defaultStationData = getAppropriateCurrentStationData(getLastChannelId());
				if (defaultStationData != null) {
					Logger.i( "load last channel data" );
					data = defaultStationData.getStationData();
				}
			}
			if (data == null) {
				Logger.i( "no last channel data" );

				// 上記手段で取得できない場合には再生状態に応じた初期化を実施する
				if (State.getSegmentState() == State.ONESEG ) {
					data = getFirstStationDataFromChannelList(1);
					if (data == null) {
						data = getFirstStationDataFromChannelList(0);
						if (data != null) {
							serviceIndex = 0;
							State.setSegmentState(State.FULLSEG);
						}
					}
				} else {
					data = getFirstStationDataFromChannelList(0);
					if (data == null) {
						data = getFirstStationDataFromChannelList(1);
						if (data != null) {
							serviceIndex = 24;
							State.setSegmentState(State.ONESEG);
						}
					}
				}
			}
		}

		if (data == null) {
			Logger.v("out: currentStationData == null");
			return;
		}

		// The display path only replaces mCurrentStationDataForDisplay and returns before any
		// flags are touched or preferences written.
		if (isForDisplay) {
			LTCurrentStationData currentStationData = new LTCurrentStationData();
			currentStationData.setData( data, serviceIndex );
			mCurrentStationDataForDisplay = currentStationData;
			Logger.v("out: isForDisplay == true");
			return;
		}

		// Flags are cleared before the new station is marked, so at most one entry in the current
		// list is flagged by this call.
		this.checkoutAllCurrentStationData();
		this.checkCurrentStationData(data);

		if ( currentStationData_ == null ) {
			currentStationData_ = new LTCurrentStationData();
		}
		// The holder is recreated if it was cleared, so the new selection survives an earlier
		// clearCurrentStationData.
		currentStationData_.setData( data, serviceIndex );
		// Writes the stored one-seg/full-seg id pair to preferences; this method does not change
		// that pair, which comes from setTempChannelId or loadLastChannelId.
		saveCurrentChannelId();

		Logger.v("out");
	}

	/**
	 * state 1 takes the one-seg list and slot 24, any other value the full-seg list and slot 0.
	 */
	private LTStationChannelData getFirstStationDataFromChannelList(int state) {
		LTStationChannelData data = null;
		int index;
		List<LTStationChannelData> list;

		if (state == 1) {
			list = getOneSegStationList();
			index = 24;
		} else {
			list = getFullSegStationList();
			index = 0;
		}

		if ( list == null ) {
			return null;
		}

		// Both filtered lists include only stations whose tested slot is present, so
		// getData(index) is not null here; an empty list returns null.
		for ( int i = 0; i < list.size(); i++ ) {
			data = list.get( i );
			if ( data != null && data.getData(index).getChannelId() != null) {
				break;
			}
		}

		return data;
	}

	/**
	 * 1つ次の放送局に切り替え
	 */
	public LTStationChannelData getNextStationData() {
		List<LTStationChannelData> list;
		LTStationChannelData currentStationChannelData = null;
		int i;
		int serviceIndex;

		// リスト取得
		if (State.getSegmentState() == State.FULLSEG) {
			list = getFullSegStationList();
			serviceIndex = 0;
		} else {
			list = getOneSegStationList();
			serviceIndex = 24;
		}

		// リストがあるかチェック
		if (list == null || list.isEmpty()) {
			return null;
		}

		// リストの中で、現在放送中の局のインデックス取得
		i = -100;
		for (int j = 0; j < list.size(); j++) {
			if (getCurrentStationData() == null) {
				continue;
			} else if (list.get(j).getRemoconIndex() == getCurrentStationData().getRemoconIndex()) {
				i = j;
			}
		}

		// リストが1つで、現在放送中の場合
		if (list.size() == 1 && i >= 0) {
			return null;
		}

		// リスト内指定インデックスの局を取得
		if (i < 0) {
			currentStationChannelData = list.get(0);
		} else if (i < list.size() - 1) {
			currentStationChannelData = list.get(i + 1);
		} else {
			currentStationChannelData = list.get(0);
		}

		// Clearing first drops the old holder, so setCurrentStationData stores the new station
		// into a fresh one.
		getInstance().clearCurrentStationData();
		setCurrentStationData(currentStationChannelData, serviceIndex);

		return currentStationChannelData;
	}

	/**
	 * 1つ前の放送局に切り替え
	 * @return
	 */
    public LTStationChannelData getPrevStationData() {
        List<LTStationChannelData> list;
        LTStationChannelData currentStationChannelData;
        int i;
        int serviceIndex;

        // リスト取得
        if ( State.getSegmentState() == State.FULLSEG ) {
            list = getFullSegStationList();
            serviceIndex = 0;
        } else {
            list = getOneSegStationList();
            serviceIndex = 24;
        }

        // リストがあるかチェック
        if ( list == null || list.isEmpty() ) {
            return null;
        }

        // リストの中で、現在放送中の局のインデックス取得
        i = -100;
        for ( int j = 0; j < list.size(); j++ ) {
            if (getCurrentStationData() == null) {
                continue;
            } else if ( list.get(j).getRemoconIndex() == getCurrentStationData().getRemoconIndex() ) {
                i = j;
            }
        }

        // リストが1つで、現在放送中の場合
        if ( list.size() == 1 && i >= 0 ) {
            return null;
        }

        // リスト内指定インデックスの局を取得
        if ( i < 0 ) {
            currentStationChannelData = list.get(0);
        } else if ( i > 0 ) {
            currentStationChannelData = list.get(i-1);
        } else {
            currentStationChannelData = list.get( list.size()-1 );
        }
        // Clearing before the new selection mirrors getNextStationData.
        clearCurrentStationData();
        this.setCurrentStationData( currentStationChannelData, serviceIndex );

        return currentStationChannelData;
    }

    /**
     * リモコンキー番号に該当する局を取得
     *
     * 指定局が現在放送中の局の場合はそのまま現在の局を返す。
     *
     * @param StationIndex リモコンキー番号
     * @return 指定インデックスの局データ
     */
	public LTStationChannelData getRemoconStationData(int StationIndex) {
		// Only stations present in the active segment's filtered list can be found, so a key whose
		// station lacks slot 0 (full-seg) or slot 24 (one-seg) returns null.
		Logger.v("in: remoconIndex=" + StationIndex);

		List <LTStationChannelData> list;
		LTStationChannelData currentStationChannelData = null;
		int serviceIndex;

		// リスト取得
		if ( State.getSegmentState() == State.FULLSEG ) {
			list = getFullSegStationList();
			serviceIndex = 0;
		} else {
			list = getOneSegStationList();
			serviceIndex = 24;
		}

		// 放送局リストが取得できているかチェック
		if ( list == null ) {
			Logger.v("out: list == null");
			return null;
		}

		// リストの中で指定インデックスの局を取得
		for ( LTStationChannelData stationData : list ) {
			// The first station whose remote-control index equals the requested key is taken.
			if ( stationData.getRemoconIndex() == StationIndex ) {
				currentStationChannelData = stationData;
				break;
			}
		}
		if ( currentStationChannelData == null ) {
			Logger.v("out: data == null");
			return null;
		}

		// 指定局が、現在放送中の局の場合は、そのまま返す。
		if ( currentStationChannelData == getCurrentStationData() ) {
			Logger.v("out: data == getCurrentStationData()");
			return currentStationChannelData;
		}

		// 現在の局のデータ設定
		getInstance().clearCurrentStationData();
		setCurrentStationData( currentStationChannelData, serviceIndex );

		Logger.v("out: index="+serviceIndex);
		return currentStationChannelData;
	}

	/**
	 * 現在再生中の局(ワンセグ・フルセグ)データの取得
	 * @return
	 */
	public LTStationChannelData getCurrentStationData() {
		// Null only after clearCurrentStationData; an empty holder returns its null station.
		if (currentStationData_ == null) {
			return null;
		}
		return currentStationData_.getStationData();
	}

	public LTStationChannelData getCurrentStationDataForDisplay() {
		LTCurrentStationData stationData = null;
		// The playing holder wins whenever it has a slot; otherwise the display-only holder set by
		// the forced path is used.
		if ( currentStationData_ != null && currentStationData_.getIndex() != -1 ) {
			stationData = currentStationData_;
		} else {
			stationData = mCurrentStationDataForDisplay;
		}
		if ( stationData == null ) {
			return null;
		} else {
			return stationData.getStationData();
		}
	}

	/**
	 * 現在再生中の局選択をワンセグに変更
	 */
	public void selectOnesegServiceIndex() {
		// Moves only from the full-seg range to slot 24; an unset holder or one already at 24 or
		// above is left alone.
		if ( currentStationData_ == null ) return;
		int oldServiceIndex = currentStationData_.getIndex();
		if ( oldServiceIndex == -1 ) return;
		if ( oldServiceIndex >= 24 ) return;
		currentStationData_.setIndex( 24 );
	}

	/**
	 * 現在再生中の局選択をフルセグに変更
	 */
	public void selectFullsegServiceIndex() {
		// Moves only from slots 24 and up to slot 0; an unset holder or one already in 0–23 is
		// left alone.
		if ( currentStationData_ == null ) return;
		int oldServiceIndex = currentStationData_.getIndex();
		if ( oldServiceIndex == -1 ) return;
		if ( oldServiceIndex >= 0 && oldServiceIndex < 24 ) return;
		currentStationData_.setIndex( 0 );
	}

	// 現在再生中の局全てのフラグを下す
	public void clearCurrentStationData() {
		// The playing station's own flag is cleared first because it may not be an entry of the
		// current list, then every entry's flag, then both holders are dropped.
		if (this.getCurrentStationData() != null) {
			this.getCurrentStationData().setCurrent(false);
		}
		this.checkoutAllCurrentStationData();
		currentStationData_ = null;
		mCurrentStationDataForDisplay = null;
	}

	// 現在放送中の局をリスト上でチェックする
	public void checkCurrentStationData( LTStationChannelData currentStationChannelData ) {
		checkCurrentStationData( currentStationChannelData, false );
	}
	
	/**
	 * With setRemoconIndexOnly true the given station only receives the matching entry's
	 * remote-control index; with false the matching list entry is also flagged as current.
	 */
	public void checkCurrentStationData( LTStationChannelData currentStationChannelData, boolean setRemoconIndexOnly ) {
		Logger.v("in. isUpdateRemoconIndexOnly="+setRemoconIndexOnly);
		if (currentStationChannelData == null) {
			Logger.v("out: currentStationChannelData == null");
			return;
		}

		LTChannelData currentChannelData = null;
		List<LTStationChannelData> currentStationList = null;
		LTStationChannelData stationData = null;
		int networkID;
		int targetNetworkID;
		String channelNumber1;
		String channelNumber2;
		int remoconIndex;

		// 指定されたチャンネル局データのネットワークIDを取得
		channelNumber1 = currentStationChannelData.getChannelNumber();
		currentChannelData = currentStationChannelData.getData(this.getSeg1Index());
		if (currentChannelData == null) {
			Logger.v("out: currentChannelData == null");
			return;
		}
		currentStationList = this.getCurrentStationList();
		if (currentStationList == null) {
			Logger.v("out: currentStationList == null");
			return;
		}
		networkID = currentChannelData.getNetworkID();
		// 現在放送局リストの中に、指定された局があるかを調べる
		for (int i=0; i<currentStationList.size(); i++) {
			// チェック対象チャンネル局データ取得
			stationData = currentStationList.get(i);
			if (stationData == null) continue;
			// セグ1チャンネルID取得
			currentChannelData = stationData.getData(getSeg1Index());
			if (currentChannelData == null) continue;
			channelNumber2 = stationData.getChannelNumber();
			if (StringUtility.isNullOrWhiteSpace(channelNumber2)) continue;
			targetNetworkID = currentChannelData.getNetworkID();
			// 指定されたチャンネル局データと同じものを発見した場合、設定
			if (channelNumber2.equals(channelNumber1) && targetNetworkID == networkID) {
				remoconIndex = stationData.getRemoconIndex();
				currentStationChannelData.setRemoconIndexAll(remoconIndex);
				if ( setRemoconIndexOnly ) {
					Logger.v("out: setRemoconIndexAll() remoconIndex=" + remoconIndex);
					return;
				}
				stationData.setCurrent(true);
				Logger.v("out: setCurrent() remoconIndex=" + remoconIndex);
				return;
			}
		}

		Logger.v("out: not found.");
	}

	// 現在再生中の局チェックを全てクリアーにする
	public void checkoutAllCurrentStationData() {
		// Assumes a current list exists; getCurrentStationList returns null when the list index is
		// out of range.
		List<LTStationChannelData> currentStationList = this.getCurrentStationList();
		LTStationChannelData stationData = null;
		for (int i=0; i<currentStationList.size(); i++) {
			stationData = currentStationList.get(i);
			if (stationData == null) continue;
			stationData.setCurrent(false);
		}
	}
	
	/**
	 * ワンセグ/フルセグ選択可能かを判定する
	 * 
	 * @return true:可 false:不可
	 */
	public boolean canSelectService() {
		// Returns true only when the playing station also has the slot after the active range's
		// first one: 25 in one-seg, 1 otherwise.
		if (currentStationData_ == null) return false;
		LTStationChannelData data = currentStationData_.getStationData();
		if (data == null) return false;
		if (State.getSegmentState() == State.ONESEG) {
			if (data.getData(25) == null) return false;
		} else {
			if (data.getData(1) == null) return false;
		}
		return true;
	}
	
	/**
	 * 現在放送中の局のチャンネルデータを取得する
	 * @return
	 */
	public LTChannelData getCurrentChannelData() {
		// A missing holder is replaced by an empty one, whose slot -1 makes this return null.
		if (currentStationData_ == null) {
			Logger.v( "currentStationData_="+currentStationData_ );
		    currentStationData_ = new LTCurrentStationData();
		}
		return currentStationData_.getChannelData();
	}

	/**
	 * With an empty holder the slot is -1, which getServiceNumber turns into 0.
	 */
	public int getCurrentServiceNumber() {
		if (currentStationData_ == null) {
			currentStationData_ = new LTCurrentStationData();
		}
		return currentStationData_.getServiceNumber();
	}

	/**
	 * Returns -1 when no slot is selected, which getSubChannelId and getSubServiceId check first.
	 */
	public int getCurrentIndex() {
		if (currentStationData_ == null) {
			currentStationData_ = new LTCurrentStationData();
		}
		return currentStationData_.getIndex();
	}

	public String getLastChannelId() {
		return lastChannelId_;
	}

	public void saveCurrentChannelId() {
		Logger.v("in: location=" + MethodHelper.getLocation(new Throwable().getStackTrace()[1]));
		// The active segment's id is saved as the main channel id and the other as the sub id, so
		// loadLastChannelId can rebuild the pair.
		if (State.getSegmentState() == State.ONESEG) {
			LTSharedPreferences.getInstance().setCurrentChannelId(context_, onesegChannelId_);
			LTSharedPreferences.getInstance().setCurrentSubChannelId(context_, fullsegChannelId_);
		} else {
			LTSharedPreferences.getInstance().setCurrentChannelId(context_, fullsegChannelId_);
			LTSharedPreferences.getInstance().setCurrentSubChannelId(context_, onesegChannelId_);
		}
	}

	public void saveCurrentListIndex() {
		LTSharedPreferences.getInstance().setCurrentListIndex( context_, getCurrentListIndex() );
	}

	public void clearLastChannelId() {
		lastChannelId_ = null;
	}

	public void loadLastChannelId() {
		lastChannelId_ = LTSharedPreferences.getInstance().getCurrentChannelId( context_ );
		String lastSubChannelId = LTSharedPreferences.getInstance().getCurrentSubChannelId( context_ );
		// The saved main id is classified by its service bits: a one-seg id makes the sub id the
		// full-seg one; a null or full-seg main id is taken as full-seg and the sub id as one-seg.
		if (lastChannelId_ != null && isChannelIdForOneseg(lastChannelId_)) {
			fullsegChannelId_ = lastSubChannelId;
			onesegChannelId_ = lastChannelId_;
		} else {
			fullsegChannelId_ = lastChannelId_;
			onesegChannelId_ = lastSubChannelId;
		}
	}

	public void loadLastListIndex() {
		int lastIndex = LTSharedPreferences.getInstance().getCurrentListIndex( context_ );
		// An index outside the loaded lists falls back to 0; with three lists a saved 5 selects
		// list 0.
		if ( lastIndex >= 0 && lastIndex <= getListSize()-1 ) {
			setCurrentListIndex( lastIndex );
		} else {
			setCurrentListIndex( 0 );
		}
	}
	
	public boolean isAppropriateCurrentStationDataByTsId(String channelId) {
		List<LTStationChannelData> stationChannelList;

		// A null id counts as acceptable, so callers treat "no id" as valid.
		if( channelId == null ) {
			return true;
		}	

		// チャンネルデータ取得
		stationChannelList = list_.get( currentListIndex_ ).getList();

		// 局データ、チャンネルID取得
		for ( int i = 0; i < stationChannelList.size(); i++ ) {
			// Every slot of every station in the current list is tested, but only the TS id fields
			// are compared.
			for ( int j = 0; j < SEG_INDEX_MAX; j++ ) {
				LTChannelData channelData = stationChannelList.get(i).getData(j);
				if ( channelData != null ) {
					// channelId を照合
					if ( compareChannelIdOnlyTsId( channelId, channelData.getChannelId() ) == true ) {
						return true;
					}
				}
			}
		}		

		return false;
	}
	public boolean isAppropriateCurrentStationDataByServiceId(int serviceId) {
		List<LTStationChannelData> stationChannelList;

		// チャンネルデータ取得
		stationChannelList = list_.get( currentListIndex_ ).getList();

		// 局データ、サービスID取得
		for ( int i = 0; i < stationChannelList.size(); i++ ) {
			for ( int j = 0; j < SEG_INDEX_MAX; j++ ) {
				LTChannelData channelData = stationChannelList.get(i).getData(j);
				if ( channelData != null ) {
					// サービスID を照合
					if ( channelData.getServiceID() == (serviceId & 0xFFF8) ) {
						return true;
					}
				}
			}
		}		

		return false;
	}
	
	public boolean isAppropriateCurrentStationData(String channelId) {
		List<LTStationChannelData> stationChannelList;
	
		// A null id counts as acceptable; otherwise a slot must match frequency, TS id and service
		// id through compareChannelId.
		if(channelId == null ){
			return true;
		}	

		// チャンネルデータ取得
		stationChannelList = list_.get( currentListIndex_ ).getList();

		// 局データ、チャンネルID取得
		for ( int i = 0; i < stationChannelList.size(); i++ ) {
			for ( int j = 0; j < SEG_INDEX_MAX; j++ ) {
				LTChannelData channelData = stationChannelList.get(i).getData(j);
				if ( channelData != null ) {
					// channelId を照合
					if ( compareChannelId( channelId, channelData.getChannelId() ) == true ) {
						return true;
					}
				}
			}
		}		

		return false;
	}

	public boolean isAppropriateCurrentStationData( LTChannelData currentChannelData ) {
		// ネットワークID、チャンネルID(論理)、サービス名が一致していれば適切なデータと判定する
		List<LTStationChannelData> stationChannelList;
		LTChannelData channelData;
		int networkID;
		int nid;
		String channelNumber;
		String cnum;
		String stationName;
		String sname;

		// Missing input, channel number or station name all return true, treating incomplete data
		// as acceptable.
		if(currentChannelData == null ){
			return true;
		}	

		networkID = currentChannelData.getNetworkID();
		channelNumber = currentChannelData.getChannelNumber();
		if(channelNumber == null){
			return true;
		}	
		stationName = currentChannelData.getStationName();
		if(stationName == null){
			return true;
		}	

		// チャンネルデータ取得
		stationChannelList = list_.get( currentListIndex_ ).getList();

		// 局データ、チャンネルID取得
		for ( int i = 0; i < stationChannelList.size(); i++ ) {
			for ( int j = 0; j < SEG_INDEX_MAX; j++ ) {
				channelData = stationChannelList.get(i).getData(j);
				if ( channelData != null ) {
					// ネットワークID取得 
					nid = channelData.getNetworkID();
					// チャンネルID(論理)取得
					cnum = channelData.getChannelNumber();
					// サービス名取得
					sname = channelData.getStationName();
					// ネットワークID、チャンネルID(論理)、サービス名を照合
					if ( networkID == nid &&
						 channelNumber.equals(cnum) &&
						 stationName.equals(sname) ) {
						return true;
					}
				}
			}
		}		

		return false;
	}

	/*
	 * 局が選局可能状態にあるかを判定する
	 * 
	 * @return	true	選局可能状態
	 * 			false	選局不可能状態
	 */
	public boolean isAppropriateCurrentStationData() {
		int networkId;
		String channelNumber;

		// チャンネルデータ取得
		List<LTStationChannelData> stationChannelList;

		// 局データ、チャンネルID取得
		LTChannelData channelData;

		// getCurrentChannelData may create an empty holder; nothing playing counts as acceptable.
		if (getCurrentChannelData() == null) {
			Logger.v("channel data is null");
			return true;
		}

		networkId = getCurrentChannelData().getNetworkID();
		channelNumber = getCurrentChannelData().getChannelNumber();
		if (channelNumber == null) {
			Logger.v("cahnnel number is null");
			return true;
		}

		// Only the current list is searched, by network id and channel number; the id fields are
		// not used.
		stationChannelList = list_.get(currentListIndex_).getList();

		for (int i = 0; i < stationChannelList.size(); i++) {
			for (int j = 0; j < SEG_INDEX_MAX; j++) {
				channelData = stationChannelList.get(i).getData(j);
				if (channelData != null) {
					if (networkId == channelData.getNetworkID()
							&& channelNumber.equals(channelData.getChannelNumber())) {
						Logger.v("detect broadcast station and channel data in channel list");
						return true;
					}
				}
			}
		}
		Logger.v("not detect in channel list");

		return false;
	}

	/*
	 * 局が選局可能状態にあるかを判定する
	 *
	 * @param listIndex チャンネルリストインデックス
	 * @return	true	選局可能状態
	 * 			false	選局不可能状態
	 */
	public boolean isAppropriateCurrentStationData(int listIndex) {
		int networkId;
		String channelNumber;

		// チャンネルデータ取得
		List<LTStationChannelData> stationChannelList;

		// 局データ、チャンネルID取得
		LTChannelData channelData;

		if (getCurrentChannelData() == null) {
			Logger.v("channel data is null");
			return true;
		}

		networkId = getCurrentChannelData().getNetworkID();
		channelNumber = getCurrentChannelData().getChannelNumber();
		if (channelNumber == null) {
			Logger.v("cahnnel number is null");
			return true;
		}

		// Same test against the list at listIndex, which is not range-checked.
		stationChannelList = list_.get(listIndex).getList();

		for (int i = 0; i < stationChannelList.size(); i++) {
			for (int j = 0; j < SEG_INDEX_MAX; j++) {
				channelData = stationChannelList.get(i).getData(j);
				if (channelData != null) {
					if (networkId == channelData.getNetworkID()
							&& channelNumber.equals(channelData.getChannelNumber())) {
						Logger.v("detect broadcast station and channel data in channel list");
						return true;
					}
				}
			}
		}
		Logger.v("not detect in channel list");

		return false;
	}

	/*
	 * 局が選局可能状態にあるかを判定する
	 * 
	 * @param channelId   チャンネルID
	 * @return	true	選局可能状態
	 * 			false	選局不可能状態
	 */
	public boolean isAppropriateCurrentChannelData( String channelId ) {
		// チャンネルデータ取得
		List<LTStationChannelData> stationChannelList;

		// 局データ、チャンネルID取得
		LTChannelData channelData;

		// Exact string equality is used here, unlike the field-by-field comparisons elsewhere;
		// null or empty counts as acceptable.
		if (channelId == null || channelId.isEmpty() ) {
			return true;
		}

		stationChannelList = list_.get( currentListIndex_ ).getList();

		for ( int i = 0; i < stationChannelList.size(); i++ ) {
			for ( int j = 0; j < SEG_INDEX_MAX; j++ ) {
				channelData = stationChannelList.get(i).getData(j);
				if ( channelData != null ) {
					if(channelId.equals( channelData.getChannelId() )){
						return true;
					}
				}
			}
		}
		return false;
	}

	/*
	 * 全チャンネル一覧の中から局が選局可能状態にあるかを判定する
	 * 
	 * @return	true	選局可能状態
	 * 			false	選局不可能状態
	 */
	public boolean isAppropriateCurrentStationDataAll() {
		int networkId;
		String channelNumber;

		// チャンネルデータ取得
		List<LTStationChannelData> stationChannelList;

		// 局データ、チャンネルID取得
		LTChannelData channelData;

		if (getCurrentChannelData() == null) {
			return true;
		}

		networkId = getCurrentChannelData().getNetworkID();
		channelNumber = getCurrentChannelData().getChannelNumber();
		if (channelNumber == null) {
			Logger.v("cahnnel number is null");
			return true;
		}

		// Same network-id and channel-number test as the other overloads, repeated over every
		// loaded list.
		for (int k = 0; k < getListSize(); k++) {
			stationChannelList = list_.get(k).getList();
			for (int i = 0; i < stationChannelList.size(); i++) {
				for (int j = 0; j < SEG_INDEX_MAX; j++) {
					channelData = stationChannelList.get( i ).getData( j );
					if (channelData != null) {
						if (networkId == channelData.getNetworkID() && channelNumber.equals(channelData.getChannelNumber())) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/*
	 * 放送局データをチャンネルリスト(イメージメモリ上)に保存する
	 *
	 * @param currentStationChannelData チャンネルリスト(イメージメモリ上)に保存する放送局データ
	 * @return	true	処理成功
	 * 			false	処理失敗
	 */
	public boolean saveChannelData( LTStationChannelData currentStationChannelData ) {
	    boolean saveFlg = false;
		int currentNetworkId;
		String currentChannelNumber;

		// チャンネルデータ取得
		LTStationChannelData nowStationChannelData = null;

		// 入力パラメータチェック
		if ( currentStationChannelData == null ) {
			return false;
		}

		// A station without a network id (-1) or channel number cannot be matched and is rejected.
		currentNetworkId = currentStationChannelData.getNetworkID();
		if( currentNetworkId == -1 ) {
			return false;
		}

		currentChannelNumber = currentStationChannelData.getChannelNumber();
		if (currentChannelNumber == null) {
			return false;
		}

		int remocntroll_swap_index = -1;
        List<LTStationChannelData> stationChannelList = this.getCurrentStationList();
        for (int i = 0; i < stationChannelList.size(); i++) {
            nowStationChannelData = stationChannelList.get(i);
            // The first entry with the same network id and channel number is the one to replace,
            // and the new station takes over its remote-control index.
            if (currentNetworkId == nowStationChannelData.getNetworkID() && currentChannelNumber.equals(nowStationChannelData.getChannelNumber())) {
                remocntroll_swap_index = i;
                currentStationChannelData.setRemoconIndexAll(nowStationChannelData.getRemoconIndex());
                break;
            }
        }

        if (remocntroll_swap_index != -1) {

            // Saving is needed only if the new station has an id in some slot where the existing
            // entry has none; for example an id in slot 25 with the old entry's slot 25 empty sets
            // saveFlg, while identical slot sets return false.
            for (int j = 0; j < SEG_INDEX_MAX; j++) {
                String currentId = currentStationChannelData.getCurrentChannelId(j);
                if( currentId != null){
                    if( nowStationChannelData.getCurrentChannelId(j) == null){
                        saveFlg = true;
                        Logger.d(currentId +" is not included");
                    }
                }
            }
            if(!saveFlg) {
                return false;
            }
        }
        else{
            Logger.d("not detect station name: "+currentStationChannelData.getStationName());
            return false;
        }

		// The new station replaces the old entry in the current list and the whole file is
		// rewritten.
		stationChannelList.set( remocntroll_swap_index, currentStationChannelData );

		saveXmlData();

		return true;
	}

	/*
	 * 現在のリストの中で、指定のチャンネルIDに一致する局データを返す
	 * 
	 * @param channelId   照合に使用するチャンネルID
	 * @return	局データ(チャンネルIDが一致)
	 * 			null(一致する局データがない)
	 */
	private LTCurrentStationData getAppropriateCurrentStationData( String channelId ) {
		// Exact id matches are tried first over all slots; only then is slot 0 or 24, picked by
		// the id's service bits, compared by TS id and frequency alone.
		List<LTStationChannelData> stationChannelList;
		LTChannelData channelData;

		if(channelId == null ){
			return null;
		}	

		// チャンネルデータ取得
		stationChannelList = list_.get( currentListIndex_ ).getList();

		// 局データ、チャンネルID取得
		for ( int i = 0; i < stationChannelList.size(); i++ ) {
			for ( int j = 0; j < SEG_INDEX_MAX; j++ ) {
				channelData = stationChannelList.get(i).getData(j);
				if ( channelData != null ) {
					// channelId を照合
					if ( compareChannelId( channelId, channelData.getChannelId() ) == true ) {
						// A fresh holder is returned so the caller can read the station and slot
						// without changing the playing selection.
						LTCurrentStationData currentStationData = new LTCurrentStationData();
						currentStationData.setData( stationChannelList.get(i), j );
						return currentStationData;
					}
				}
			}
		}

		int subzappingIndex;
		if (isChannelIdForOneseg(channelId)) {
			subzappingIndex = 24;
		} else {
			subzappingIndex = 0;
		}
		for ( int i = 0; i < stationChannelList.size(); i++ ) {
			channelData = stationChannelList.get(i).getData(subzappingIndex);
			if (channelData != null) {
				if (compareToTsIdAndFrequency(channelId, channelData.getChannelId())) {
					LTCurrentStationData currentStationData = new LTCurrentStationData();
					currentStationData.setData(stationChannelList.get(i), subzappingIndex);
					return currentStationData;
				}
			}
		}

		return null;
	}

	/**
	 * 指定ネットワークIDのチャンネルデータを返す。
	 *
	 * 現在放送中の局、現在のリストの順に検索する
	 *
	 * @param networkId ネットワークID
	 * @param seg 検索するセグメントインデックス
	 *
	 * @return LTChannelData 該当局のチャンネルデータを返す（なければnull）
	 */
	public final LTChannelData getChannelDataInCurrent(int networkId, int ... seg){

		// The order of seg gives the search order inside each station, and the playing station is
		// searched before the current list.
		if(seg==null || seg.length == 0 || list_ == null){
			return null;
		}

		IDelegate.IFunc1<LTStationChannelData, LTChannelData> func = new IDelegate.IFunc1<LTStationChannelData, LTChannelData>(){

			@Override
			public LTChannelData invoke(LTStationChannelData data) {
				if(data == null){
					return null;
				}
				// The first listed slot whose network id equals networkId wins.
				for(int i : seg){
					LTChannelData channelData = data.getData(i);
					if( channelData != null){
						int nid = channelData.getNetworkID();
						if( networkId == nid ){
							return channelData;
						}
					}
				}
				return null;
			}

		};

		// 現在放送中の局から検索
		LTStationChannelData currentData = getCurrentStationData();
		LTChannelData channelData = func.invoke(currentData);
		if(channelData != null){
			return channelData;
		}

		// 現在放送中の局で見つからなかった場合、リスト全体から検索

		LTStationListData listData = list_.get(currentListIndex_);

		// list_.get throws for an out-of-range index before this check is reached.
		if(listData == null){
			return null;
		}

		List<LTStationChannelData> stationList = listData.getList();

		if(stationList == null || stationList.isEmpty()){
			return null;
		}

		for(LTStationChannelData data : stationList){
			if(data == null){
				continue;
			}
			channelData = func.invoke(data);
			if(channelData != null){
				return channelData;
			}
		}

		return null;
	}
	
	public LTStationChannelData getAppropriateCurrentStationData(
			String channelNumber, int serviceID) {
		List<LTStationChannelData> stationChannelList;
		LTChannelData channelData;

		stationChannelList = list_.get( currentListIndex_ ).getList();
		// Three rules, tried in this order for each slot: service id and channel number both
		// match; service id matches and channelNumber is null; channel number matches and
		// serviceID is -1. The first station meeting any rule is returned.
		for ( int i = 0; i < stationChannelList.size(); i++ ) {
			String nowChannelNumber = stationChannelList.get(i).getChannelNumber();
			if ( nowChannelNumber != null ) {
				for ( int j = 0; j < SEG_INDEX_MAX; j++ ) {
					channelData = stationChannelList.get(i).getData(j);
					if ( channelData != null ) {
						int targetServiceId = channelData.getServiceID();
						if (targetServiceId == serviceID && nowChannelNumber.equals( channelNumber )) {
							return stationChannelList.get(i);
						} else if (targetServiceId == serviceID && channelNumber == null) {
							return stationChannelList.get(i);
						} else if (nowChannelNumber.equals( channelNumber ) && serviceID == -1) {
							return stationChannelList.get(i);
						}
					}
				}
			}
		}
		return null;
	}

	public LTStationChannelData getAppropriateStationDataAll(
			String channelNumber, int serviceID) {
		// Same three rules as getAppropriateCurrentStationData, applied to every loaded list in
		// order.
		for (int k = 0; k < getListSize(); k++) {
			List<LTStationChannelData> stationChannelList;
			LTChannelData channelData;

			stationChannelList = list_.get( k ).getList();
			for ( int i = 0; i < stationChannelList.size(); i++ ) {
				String nowChannelNumber = stationChannelList.get(i).getChannelNumber();
				if ( nowChannelNumber != null ) {
					for ( int j = 0; j < SEG_INDEX_MAX; j++ ) {
						channelData = stationChannelList.get(i).getData(j);
						if ( channelData != null ) {
							int targetServiceId = channelData.getServiceID();
							if (targetServiceId == serviceID && nowChannelNumber.equals( channelNumber )) {
								return stationChannelList.get(i);
							} else if (targetServiceId == serviceID && channelNumber == null) {
								return stationChannelList.get(i);
							} else if (nowChannelNumber.equals( channelNumber ) && serviceID == -1) {
								return stationChannelList.get(i);
							}
						}
					}
				}
			}
		}
		return null;
	}

	public final LTStationChannelData getStationDataAll(final String channelId) {
		if(StringUtility.isNullOrWhiteSpace(channelId) == true){
			return null;
		}

		// Ids that PhysicalChannel.isMatch accepts are not looked up and give null.
		if(PhysicalChannel.isMatch(channelId)){
			return null;
		}else if(list_ == null){
			return null;
		}

		IDelegate.IFunc1<LTStationChannelData, Boolean> func = new IDelegate.IFunc1<LTStationChannelData, Boolean>(){

			@Override
			public Boolean invoke(LTStationChannelData data) {
				if(data == null){
					return false;
				}
				for(int i=0; i<SEG_INDEX_MAX; i++){
					LTChannelData channelData = data.getData(i);
					if( channelData == null){
						continue;
					}
					if(compareToTsIdAndFrequency(channelId,channelData.getChannelId())){
						return true;
					}
				}
				return false;
			}

		};

		// Looser test used only after the strict one fails within a list: any slot with the same
		// TS id.
		IDelegate.IFunc1<LTStationChannelData, Boolean> func2 = new IDelegate.IFunc1<LTStationChannelData, Boolean>(){

			@Override
			public Boolean invoke(LTStationChannelData data) {
				if(data == null){
					return false;
				}
				for(int i=0; i<SEG_INDEX_MAX; i++){
					LTChannelData channelData = data.getData(i);
					if( channelData == null){
						continue;
					}
					if(compareChannelIdOnlyTsId(channelId,channelData.getChannelId())){
						return true;
					}
				}
				return false;
			}

		};

		// 現在放送中の局から検索
		LTStationChannelData data = getCurrentStationData();
		if(func.invoke(data)){
			return data;
		}

		// 現在放送中の局で見つからなかった場合、リスト全体から検索
		for(LTStationListData listData : list_){
			if(listData == null){
				continue;
			}
			List<LTStationChannelData> stationList = listData.getList();
			if(stationList == null || stationList.size() == 0){
				continue;
			}
			for(LTStationChannelData stationData : stationList){
				if(stationData == null){
					continue;
				}
				if(func.invoke(stationData)){
					return stationData;
				}
			}
			for(LTStationChannelData stationData : stationList){
				if(stationData == null){
					continue;
				}
				if(func2.invoke(stationData)){
					return stationData;
				}
			}
		}

		return null;
	}

	/**
	 * Slot that starts the active segment's range: 24 in one-seg, 0 otherwise.
	 */
	public int getSeg1Index() {
		if( State.getSegmentState() == State.ONESEG ) {
			return 24;
		} else {
			return 0;
		}
	}
	/**
	 * Slot that starts the other segment's range, the opposite of getSeg1Index.
	 */
	public int getSubSeg1Index() {
		if( State.getSegmentState() == State.ONESEG ) {
			return 0;
		} else {
			return 24;
		}
	}

	public void setTempChannelId( String onesegChannelId, String fullsegChannelId ) {

		// Nothing changes unless the first id is present; the second may be null and then leaves
		// its field as it was.
		if( StringUtility.isNullOrWhiteSpace(onesegChannelId) ){
			return;
		}
		
		// The first argument is routed by its service bits, so a full-seg id passed first lands in
		// fullsegChannelId_ and the second argument fills the one-seg field.
		if( isChannelIdForOneseg(onesegChannelId) ){
			onesegChannelId_ = onesegChannelId;
			if( StringUtility.isNullOrWhiteSpace(fullsegChannelId) == false ){
				fullsegChannelId_ = fullsegChannelId;
			}
			
		} else {
			fullsegChannelId_ = onesegChannelId;
			if( StringUtility.isNullOrWhiteSpace(fullsegChannelId) == false ){
				onesegChannelId_ = fullsegChannelId;
			}
		}
		
		// TS ids are compared only when both fields are set.
		if( onesegChannelId_ == null || fullsegChannelId_ == null ){
			return;
		}

		int tsIdOneseg = getTsIdFromChannelId(onesegChannelId_);
		int tsIdFullseg = getTsIdFromChannelId(fullsegChannelId_);

		// When exactly one side has a positive TS id, the other side is dropped: a one-seg TS id
		// of 0 with a full-seg TS id of 0x7FE0 clears onesegChannelId_.
		if (tsIdOneseg <= 0 && tsIdFullseg > 0) {
			// ワンセグ局を上書きしてはいけない場面だった
			onesegChannelId_ = null;
		} else if (tsIdOneseg > 0 && tsIdFullseg <= 0) {
			// フルセグ局を上書きしてはいけない場面だった
			fullsegChannelId_ = null;
		}
	}

	/**
	 * Resets both fields; a later saveCurrentChannelId would then write null for both.
	 */
	public void clearTempChannelId() {
		onesegChannelId_ = null;
		fullsegChannelId_ = null;
	}

	public String getTempOnesegChannelId () {
		return onesegChannelId_;
	}

	public String getTempFullsegChannelId () {
		return fullsegChannelId_;
	}

	public final String getChannelIdForSub(final String channelId) {
		// The station is found across all lists by getStationDataAll, which returns null for blank
		// or unknown ids.
		LTStationChannelData currentData = getStationDataAll(channelId);
		if (currentData == null) {
			return null;
		}

		int index;
		int index2 = 0;

		// The id's slot is shifted by 24 into the other range; if that slot is empty, slot 0 (for
		// a one-seg id) or slot 24 (for a full-seg id) is tried instead.
		if(isChannelIdForOneseg(channelId)){
			index = currentData.getIndexByChannelId(channelId,1) - 24;
		} else {
			index = currentData.getIndexByChannelId(channelId,0) + 24;
			index2 = 24;
		}
		
		LTChannelData data = currentData.getData(index);
		if(data != null){
			return data.getChannelId();
		}
		
		data = currentData.getData(index2);
		if(data != null){
			return data.getChannelId();
		}

		return null;
	}

	public String getSubChannelId() {
		if (getCurrentIndex() == -1) {
			return null;
		}

		int index;
		int index2 = 24;
		// The current slot is mirrored into the other range: slot 1 gives 25 with fallback 24,
		// slot 25 gives 1 with fallback 0. Blank ids in a slot count as missing.
		if (getCurrentIndex() >= 24) {
			index = getCurrentIndex() - 24;
			index2 = 0;
		} else {
			index = getCurrentIndex() + 24;
		}

		LTChannelData data = getCurrentStationData().getData(index);
		if (data != null && !StringUtility.isNullOrWhiteSpace(data.getChannelId())) {
			return data.getChannelId();
		}
		
		data = getCurrentStationData().getData(index2);
		if (data != null && !StringUtility.isNullOrWhiteSpace(data.getChannelId())) {
			return data.getChannelId();
		}

		return null;
	}

	public String getSubChannelId(String channelId) {

		int currentIndex = 0;
		int index;
		int index2 = 24;
		
		// The id's own service bits decide which range to look it up in; a playing station is
		// required, since getCurrentStationData is used without a null check.
		if (isChannelIdForOneseg(channelId)) {
			currentIndex = getCurrentStationData().getIndexByChannelId(channelId, 1);
		} else {
			currentIndex = getCurrentStationData().getIndexByChannelId(channelId, 0);
		}
		
		// The found slot is mirrored into the other range, with fallback to that range's first
		// slot, as in getSubChannelId().
		if(currentIndex >= 24){
			index = currentIndex - 24;
			index2 = 0;
			
		}else{
			index = currentIndex + 24;
			
		}

		LTChannelData data = getCurrentStationData().getData(index);
		if(data != null && !StringUtility.isNullOrWhiteSpace(data.getChannelId())){
			return data.getChannelId();
		}
		data = getCurrentStationData().getData(index2);
		if(data != null && !StringUtility.isNullOrWhiteSpace(data.getChannelId())){
			return data.getChannelId();
		}
		
		return null;
	}
	
	public int getSubServiceId() {
		if (getCurrentIndex() == -1) {
			return -1;
		}

		int index;
		int index2 = 24;
		// Same slot mirroring as getSubChannelId(), returning the slot's service id, or -1 when no
		// slot or no id exists.
		if (getCurrentIndex() >= 24) {
			index = getCurrentIndex() - 24;
			index2 = 0;
		} else {
			index = getCurrentIndex() + 24;
		}

		LTChannelData data = getCurrentStationData().getData(index);
		if (data != null && !StringUtility.isNullOrWhiteSpace(data.getChannelId())) {
			return data.getServiceID();
		}

		data = getCurrentStationData().getData(index2);
		if (data != null && !StringUtility.isNullOrWhiteSpace(data.getChannelId())) {
			return data.getServiceID();
		}

		return -1;
	}

	public void getAllChannelDataFromContentProvider() {
		// Every slot with an id in every list is refreshed through setChannelData(channelId,
		// true), and the station's name and number are copied from it, so the last refreshed slot
		// of a station decides those values.
		for(int k = 0; k < list_.size(); k++){
			List<LTStationChannelData> stationChannelList;
			LTChannelData channelData;

			stationChannelList = list_.get( k ).getList();

			for ( int i = 0; i < REMOCON_INDEX_MAX; i++ ) {
				for ( int j = 0; j < SEG_INDEX_MAX; j++ ) {
					channelData = stationChannelList.get(i).getData(j);
					if ( channelData != null ) {
						// コンテンツプロバイダから局データを取得
						if (channelData.getChannelId() != null) {
							String channelId = channelData.getChannelId();
							channelData.setChannelData(channelId, true);
							stationChannelList.get(i).setStationName(channelData.getStationName());
							stationChannelList.get(i).setChannelNumber(channelData.getChannelNumber());
						}
					}
				}
			}
		}
	}

	public final List<LTChannelData[]> getChannelDataByChannelNr(int channelNumber) {
		Logger.v("getChannelDataByChannelNr :" + channelNumber);

		// Candidates are matched on getChannelNr() divided by 10: for channelNumber 21 a slot with
		// 213 matches as the main entry, and one with 6213 (21 + 600 = 621) as the paired entry.
		int channelNumber2 = channelNumber + 600;

		List<LTChannelData[]> list = new ArrayList<LTChannelData[]>();

		List<LTStationChannelData> stationChannelList;
		LTStationChannelData stationData;
		LTChannelData fullsegChannelData;
		LTChannelData subChannelData;

		stationChannelList = list_.get(currentListIndex_).getList();

		Logger.v("getChannelDataByChannelNr stationChannelList :" + stationChannelList );

		for(int i = 0 ; i < stationChannelList.size() ; i++){
			fullsegChannelData = null;
			subChannelData = null;

			for (int j = 0 ; j < SEG_INDEX_MAX ; j ++){
				LTChannelData channelData = stationChannelList.get(i).getData(j);
				// Within a station the last matching slot wins for each of the two roles; a
				// station appears in the result only when a main match exists.
				if ( channelData != null && channelNumber == channelData.getChannelNr() / 10) {
					fullsegChannelData = channelData;

				} else if ( channelData != null && channelNumber2 == channelData.getChannelNr() / 10) {
					subChannelData = channelData;
				}

			}

			if (fullsegChannelData != null) {
				LTChannelData[] ret = new LTChannelData[2];
				ret[0] = fullsegChannelData;
				ret[1] = subChannelData;
				list.add(ret);
			}
		}



		stationData = this.getCurrentStationData();
		Logger.v("getChannelDataByChannelNr for self :" + stationData );

		if (stationData != null) {

			// This branch runs when the playing channel is not found in the current list, so its
			// own slots are searched too and added with no paired entry.
			if (!isAppropriateCurrentStationData() == true) {

				LTChannelData channelData = null;

				for(int i = 0 ; i <  stationData.getFullsegServiceSize() ; i++){
					LTChannelData candidate = stationData.getData(i);
					if ( candidate != null && channelNumber == candidate.getChannelNr() / 10) {
						channelData = candidate;
						break;
					}
				}

				if (channelData != null) {
					LTChannelData[] ret = new LTChannelData[2];
					ret[0] = channelData;
					ret[1] = null;
					list.add(ret);
				}

			}


		}

		return list;
	}

	/**
	 * Keeps only element 0 of each pair, so the output has one entry per pair in the same order.
	 */
	public final List<LTChannelData> getFullsegChannelDataByChannelData(List<LTChannelData[]> list){

		List<LTChannelData> ret = new ArrayList<LTChannelData>();

		for(int i = 0 ; i < list.size() ; i++){
			ret.add(list.get(i)[0]);
		}

		return ret;
	}


    //--------------------------------------------------------------------------------------------
	// 設定ファイル操作

    /**
     * 設定保存
     * @return
     */
    public boolean saveXmlData() {
        Logger.d("in");

        // Without a context there is nowhere to write, so nothing is saved.
        if ( context_ == null ) {
            Logger.d("context_ == null");
            return false;
        }
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.newDocument();

            // rootElements
            Element rootElement = doc.createElement( "channellistdata" );

            // The preference flag is set before the write is attempted, so it stays set even if
            // writing fails.
            LTSharedPreferences.getInstance().setFirstCreateChannelList(context_, true);

            Logger.d("list size : " + list_.size());
            // 放送局リスト
            for ( int i = 0; i < list_.size(); i++ ) {

                // Each list becomes one list element whose attributes carry its name, region,
                // prefecture, area, scan type and the full-seg BML zip and area codes.
                LTStationListData sld = list_.get(i);
                List<LTStationChannelData> channelData = sld.getList();

                Element list = doc.createElement( "list" );
                // 属性
                // ・title
                list.setAttribute("name", sld.getListName());

                // 地域、都道府県、エリア、リスト種別
                list.setAttribute("region", "" + sld.getRegionIndex());
                list.setAttribute("prefecture",  "" + sld.getPrefectureIndex());
                list.setAttribute("area",  sld.getAreaName());
                list.setAttribute("scantype",  "" + sld.getScanType());

                // フルセグBML用の郵便番号、地域コード
                list.setAttribute("zip_code_for_full_seg_bml",  sld.getZipCodeForFullSegBML());
                list.setAttribute("area_code_for_full_seg_bml",  String.valueOf(sld.getAreaCodeForFullSegBML()));

                // Initial capacity only; the buffer grows as needed.
                StringBuffer sb = new StringBuffer(30 * 40);
                // 局データ取得
                for ( int j = 0; j < REMOCON_INDEX_MAX; j++ ) {
                    LTStationChannelData station = channelData.get(j);
                    for ( int k = 0; k < SEG_INDEX_MAX; k++ ) {
                        LTChannelData channel = station.getData(k);
                        if ( channel != null ) {
                            sb.append( channel.getChannelId() );
                        } else {
                            // Empty slots are written as -1 so every station keeps exactly
                            // SEG_INDEX_MAX positions in the text.
                            sb.append( -1 );
                        }
                        // A comma follows every entry except the very last of the list, so the
                        // text splits into REMOCON_INDEX_MAX × 27 fields.
                        if ( j != REMOCON_INDEX_MAX - 1 || k != SEG_INDEX_MAX-1 ) {
                            sb.append( "," );
                        }
                    }
                }
                Logger.i(sld.getListName() + " : " + sb);
                list.appendChild( doc.createTextNode(sb.toString()) );
                rootElement.appendChild(list);
            }

            doc.appendChild(rootElement);

            // data save xml
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            // Opening in private mode replaces any existing file; the finally block closes the
            // stream even if the transform fails.
            FileOutputStream fos = context_.openFileOutput( FILE_PATH, Context.MODE_PRIVATE  );
            try {
                DOMSource source = new DOMSource(doc);
                StreamResult result = new StreamResult(fos);
                transformer.transform(source, result);
            } finally {
                fos.close();
            }

        } catch (ParserConfigurationException e) {
            LoggerRTM.e( "ParserConfigurationException: " + e.getMessage() );
            return false;
        } catch (TransformerConfigurationException e) {
            LoggerRTM.e( "TransformerConfigurationException: " + e.getMessage() );
            return false;
        } catch (TransformerException e) {
            LoggerRTM.e( "TransformerException: " + e.getMessage() );
            return false;
        } catch (FileNotFoundException e) {
            LoggerRTM.e( "FileNotFoundException: " + e.getMessage() );
            return false;
        } catch (IOException e) {
            LoggerRTM.e( "IOException: " + e.getMessage() );
            return false;
        }
        Logger.d("out");
        return true;
    }

    /**
     * 設定読取
     * @param context 
     * @return
     */
    @SuppressWarnings("resource")
    public static final List<LTStationListData> loadXmlData( Context context, boolean loadProgram, boolean displayFirstProgram ) {

        // Static so it can be called before the instance holds a context; loadProgram and
        // displayFirstProgram are passed on to each channel's setChannelData.
        Logger.d("in");

        if ( context == null ) {
            Logger.d("context == null");
            return null;
        }

        File file = context.getFileStreamPath( FILE_PATH );
        // ファイルなし
        if ( file.exists() == false ) {
            Logger.d("no file");
            return null;
        }
        // ファイルから読み込み
        FileInputStream is = null;
        int bytesRead = 0;
        String xml;
        try {
            is = context.openFileInput(FILE_PATH);
            // The whole file is read with one read into a buffer sized by available(); a read of
            // zero bytes returns null.
            byte[] b = new byte[is.available()];
            bytesRead = is.read(b);
            if ( bytesRead > 0 ) {
                xml = new String( b, Charset.defaultCharset() );
            } else {
                Logger.d("bytesRead <= 0");
                is.close();
                return null;
            }
            is.close();
        } catch (IOException e) {
            LoggerRTM.e( "file error : " + e.getMessage() );
            if ( is != null ) {
                try {
                    is.close();
                } catch (IOException e2) {
                    Logger.w("file close error.");
                }
            }
            return null;
        }

        List<LTStationListData> list = new LinkedList<LTStationListData>();

        StringReader sr = new StringReader( xml );
        try {
            List<LTStationChannelData> channelData;
            LTStationChannelData station;
            LTChannelData channel;

            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(sr);
            int eventType = parser.getEventType();

            // ルート要素のネスト深さ
            int rootDepth = 0;

            // Pull-parser loop that advances one event at a time until the end of the document.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    String startTag = parser.getName();

                    // rootDepth counts open channellistdata elements, so list elements are read
                    // only when nested directly inside one root.
                    if ( startTag.equals("channellistdata") ) {
                        rootDepth++;
                    } else if ( startTag.equals("list") && rootDepth == 1 ) {
                        // リスト
                        String name = parser.getAttributeValue(null, "name");
                        // region and prefecture are parsed as integers; scantype goes through
                        // getScanType, which supplies defaults for a missing or bad value.
                        int region = Integer.parseInt(parser.getAttributeValue(null, "region"));
                        int prefecture = Integer.parseInt(parser.getAttributeValue(null, "prefecture"));
                        String area = parser.getAttributeValue(null, "area");
                        int scantypeInt = getScanType(parser.getAttributeValue(null, "scantype"), region);

                        // フルセグBML用の郵便番号
                        String zipCodeForFullSegBML = parser.getAttributeValue(null, "zip_code_for_full_seg_bml");
                        // Files written before these attributes existed load with an empty zip
                        // code and an area code of -1.
                        if(zipCodeForFullSegBML == null){
                        	zipCodeForFullSegBML = "";
                        }
                        // フルセグBML用の地域コード
                        String areaCodeForFullSegBMLStr = parser.getAttributeValue(null, "area_code_for_full_seg_bml");
                        int areaCodeForFullSegBML = -1;
                        if (areaCodeForFullSegBMLStr != null) {
                        	areaCodeForFullSegBML = Integer.parseInt(areaCodeForFullSegBMLStr);
                        }

                        // The event right after the list start tag is taken as its comma-separated
                        // text.
                        parser.next();
                        String channelText = parser.getText();

                        String[] ss = null;
                        ss = channelText.split(",");

                        // 局データ初期化
                        channelData = new LinkedList<LTStationChannelData>();
                        for ( int remoconIndex = 0; remoconIndex < REMOCON_INDEX_MAX; remoconIndex++ ) {
                            station = new LTStationChannelData();
                            station.setRemoconIndex(remoconIndex);
                            // Each station owns a block of SEG_INDEX_MAX fields: the station at
                            // key 2 reads fields 54 to 80, and i % SEG_INDEX_MAX gives the slot
                            // within the block.
                            int offset = remoconIndex * SEG_INDEX_MAX;
                            for ( int i = offset; i < offset + SEG_INDEX_MAX; i++ ) {
                                String chid = ss[i];
                                channel = new LTChannelData(context);
                                // チャンネル設定
                                if (channel.setChannelData(chid, loadProgram, displayFirstProgram)) {
                                    channel.setRemoconIndex(remoconIndex);
                                    station.addData(channel, i % SEG_INDEX_MAX);
                                    station.setStationName(channel.getStationName());
                                    station.setChannelNumber(channel.getChannelNumber());
                                }
                            }
                            channelData.add( station );
                        }
                        LTStationListData stationListData = new LTStationListData();
                        stationListData.setData( channelData, region, prefecture, area, name, scantypeInt );
                        stationListData.setZipCodeForFullSegBML(zipCodeForFullSegBML);
                        stationListData.setAreaCodeForFullSegBML(areaCodeForFullSegBML);

                        list.add( stationListData );
                    }
                    break;

                case XmlPullParser.END_TAG:
                    String endTag = parser.getName();
                    if ( endTag.equals("channellistdata") ) {
                        rootDepth--;
                    }
                    break;
                }
                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            // On a parse or read error the file is deleted, so the next load starts without it.
            LoggerRTM.e( "XmlPullParserException: " + e.getMessage() );
            if ( file.delete() == false ) {
                Logger.w("file delete error.");
            }
            return null;
        } catch (IOException e) {
            LoggerRTM.e( "IOException: " + e.getMessage() );
            if ( file.delete() == false ) {
                Logger.w("file delete error.");
            }
            return null;
        } finally {
            // The reader is closed whether parsing succeeded or not.
            sr.close();
        }

        Logger.d("out");

        return list;
    }

    /**
     * スキャン種別を取得する
     * @param scantypeStr 属性値
     * @param region 地域インデックス
     * @return
     */
    private static int getScanType( String scantypeStr, int region ) {
        int scantypeInt = 0;
        // A missing attribute gives 1 when region is -1 and 0 otherwise; an unparsable value gives
        // 1.
        if ( scantypeStr == null ) {
            if ( region == -1 ) {
                scantypeInt = 1;
            }
        } else {
            try {
                scantypeInt = Integer.parseInt(scantypeStr);
            } catch (NumberFormatException e) {
                LoggerRTM.e( "NumberFormatException: " + e.getMessage() );
                scantypeInt = 1;
            }
        }
        return scantypeInt;
    }

    /**
     * ログ出力
     */
    public void logStationData( int listIndex ) {

        String msg = "[ channel station data ]";

        // Walks every station of the given list and appends one line per present slot, labelled by
        // the channel's own one-seg flag.
        for ( int i = 0; i < REMOCON_INDEX_MAX; i++ ) {

            msg += "\n>> [ " + (i+1) + " ] ";

            for ( int j = 0; j < SEG_INDEX_MAX; j++ ) {
                LTChannelData channel = list_.get(listIndex).getList().get(i).getData(j);
                if ( channel != null ) {
                    if ( channel.isOneSeg() == false ) {
                        msg +=  "\n>> fullseg : " + channel.getStationName() + " " + channel.getChannelId();
                    } else {
                        msg +=  "\n>> oneseg : " + channel.getStationName() + " " + channel.getChannelId();
                    }
                }
            }
        }
        Logger.i(msg);
    }


}
