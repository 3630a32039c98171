/*
 * Groups one broadcast station's LTChannelData entries into a full-segment list and a one-segment
 * list, alongside station-level values: name, channel number, remote index, current/selected
 * flags, a point score and two rank flags. A flat slot index addresses both lists, with 0-23
 * mapping to full-segment positions and 24-26 to one-segment positions; getData resolves a slot
 * and returns null when the list is too short. Entries arrive through the addData variants, by
 * parsing a string array in setDatas, or by a content provider query in
 * setDataByChannelAndNetworkId. Each add overwrites the station name, remote index and channel
 * number with the values of the entry just added. The lookup methods turn a channel id or service
 * id back into a slot index.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.android.ContentProviderClientUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;

public class LTStationChannelData implements Cloneable {
    public static final int FULLSEG_1 = 0;
    public static final int FULLSEG_2 = 1;
    public static final int FULLSEG_3 = 2;
    public static final int FULLSEG_4 = 3;
    public static final int FULLSEG_5 = 4;
    public static final int FULLSEG_6 = 5;
    public static final int FULLSEG_7 = 6;
    public static final int FULLSEG_8 = 7;
    public static final int FULLSEG_9 = 8;
    public static final int FULLSEG_10 = 9;
    public static final int FULLSEG_11 = 10;
    public static final int FULLSEG_12 = 11;
    public static final int FULLSEG_13 = 12;
    public static final int FULLSEG_14 = 13;
    public static final int FULLSEG_15 = 14;
    public static final int FULLSEG_16 = 15;
    public static final int FULLSEG_17 = 16;
    public static final int FULLSEG_18 = 17;
    public static final int FULLSEG_19 = 18;
    public static final int FULLSEG_20 = 19;
    public static final int FULLSEG_21 = 20;
    public static final int FULLSEG_22 = 21;
    public static final int FULLSEG_23 = 22;
    public static final int FULLSEG_24 = 23;
    /**
     * A count of full-segment slots, so full-segment indexes run from 0 to 23.
     */
    public static final int FULLSEG_INDEX_MAX = 24;

    /**
     * One-segment slots continue where the full-segment ones stop: 24, 25 and 26.
     */
    public static final int ONESEG_1 = FULLSEG_INDEX_MAX;
    public static final int ONESEG_2 = ONESEG_1 + 1;
    public static final int ONESEG_3 = ONESEG_1 + 2;
    /**
     * This is a count (3), not an index, unlike ONESEG_1 to ONESEG_3.
     */
    public static final int ONESEG_INDEX_MAX = 3;

    /**
     * 27 slots in all; setRemoconIndexAll and getChannelData walk indexes 0 to 26.
     */
    public static final int SEG_INDEX_MAX = FULLSEG_INDEX_MAX + ONESEG_INDEX_MAX;

    private static final String SCAN_AVAILABLE = "1";

    /**
     * Its three placeholders are filled in order from selectionArgs in getChannelDataList: network
     * id, SCAN_AVAILABLE, channel number.
     */
    private static final String SELECTION = "networkId = ? AND available = ? AND channelNumber = ?";

    /**
     * Order matters, because getChannelDataList reads serviceId by its position, 3.
     */
    private static final String[] PROJECTION = {
        "channelId",
        "channelNr",
        "stationName",
        "serviceId",
        "networkId",
        "channelName",
        "channelNumber",
        "serviceType"
    };

    /**
     * Nothing caps the list lengths, but getData reaches only the first 3 one-segment and 24
     * full-segment entries.
     */
    private List<LTChannelData> oneSegList_ = new ArrayList<LTChannelData>();
    private List<LTChannelData> fulSegList_ = new ArrayList<LTChannelData>();

    private String stationName_ = null;
    private String channelNumber_ = null;
    private int remoconIndex_;
    private boolean isCurrent_ = false;
    private boolean isSelected_ = false;
    /**
     * -1 means no point is set, and getPointString then returns an empty string.
     */
    private int point_ = -1;
    private boolean isRank1st_ = false;
    private boolean isRank2nd_ = false;

    @Override
    public LTStationChannelData clone() {
        try {
            LTStationChannelData clone = (LTStationChannelData) super.clone();
            // Copies each list and then swaps every non-null element for its own clone, so
            // changing an entry of the clone leaves the original's entries alone.
            clone.oneSegList_ = new ArrayList<LTChannelData>(this.oneSegList_);
            for(int i = 0 ; i < oneSegList_.size() ; i++)
            {
                LTChannelData temp = this.oneSegList_.get(i);
                if( temp != null )
                {
                    clone.oneSegList_.set(i, temp.clone() );
                }
            }
            clone.fulSegList_ = new ArrayList<LTChannelData>(this.fulSegList_);
            for(int i = 0 ; i < fulSegList_.size() ; i++)
            {
                LTChannelData temp = this.fulSegList_.get(i);
                if( temp != null )
                {
                    clone.fulSegList_.set(i, temp.clone() );
                }
            }
            return clone;
        }
        catch (CloneNotSupportedException e) {
            LoggerRTM.e("LTRemoconChannelData#clone error : " + e.getMessage());
        }
        return null;
    }

    public LTChannelData getData(int index) {
        switch (index) {
        case ONESEG_1:
        case ONESEG_2:
        case ONESEG_3:
            {
            // Example: index 25 (ONESEG_2) gives list position 1, which is returned only when the
            // one-segment list holds at least 2 entries.
            int oneSegIndex = index - ONESEG_1;
            if (!(oneSegList_.size() >= (oneSegIndex + 1))){
                return null;
            }
            return oneSegList_.get(oneSegIndex);
            }

        case FULLSEG_1:
        case FULLSEG_2:
        case FULLSEG_3:
        case FULLSEG_4:
        case FULLSEG_5:
        case FULLSEG_6:
        case FULLSEG_7:
        case FULLSEG_8:
        case FULLSEG_9:
        case FULLSEG_10:
        case FULLSEG_11:
        case FULLSEG_12:
        case FULLSEG_13:
        case FULLSEG_14:
        case FULLSEG_15:
        case FULLSEG_16:
        case FULLSEG_17:
        case FULLSEG_18:
        case FULLSEG_19:
        case FULLSEG_20:
        case FULLSEG_21:
        case FULLSEG_22:
        case FULLSEG_23:
        case FULLSEG_24:
            // Because FULLSEG_1 is 0, the slot index serves directly as the list position.
            if (!(fulSegList_.size() >= (index + 1))){
                return null;
            }
            return fulSegList_.get(index);
        }
        // Negative indexes and indexes of 27 or more fall through to null.
        return null;
    }

    /**
     * The entry's own isOneSeg flag picks the list, and the entry is always appended at the end.
     */
    public void addData(LTChannelData data) {
        setStationName(data.getStationName());
        setRemoconIndex(data.getRemoconIndex());
        setChannelNumber(data.getChannelNumber());
        if(data.isOneSeg()) {
            oneSegList_.add(data);
        }else {
            fulSegList_.add(data);
        }
    }

    public void addData(LTChannelData data, int index) {
        setStationName(data.getStationName());
        setRemoconIndex(data.getRemoconIndex());
        setChannelNumber(data.getChannelNumber());
        // Here the caller's index picks the list instead: any index of 24 or more goes to the
        // one-segment list. The entry is appended whatever the exact index, so passing 25 does not
        // place it at position 1.
        if(index >= ONESEG_1) {
            oneSegList_.add(data);
        }else {
            fulSegList_.add(data);
        }
    }

    /**
     * Parses only elements that start with "TR."; elements that fail setChannelData or yield no
     * station name are skipped. Returns false only for an empty array, and true even when nothing
     * was added.
     */
    public boolean setDatas(Context context, String[] macStringArray) {
        if (macStringArray.length == 0){
            return false;
        }
        for (int i = 0; i < macStringArray.length; i++) {
            if (macStringArray[i].startsWith("TR.")) {
                LTChannelData channelData = new LTChannelData(context);
                if (channelData.setChannelData(macStringArray[i], true) && channelData.getStationName() != null) {
                    addData(channelData);
                    setStationName(channelData.getStationName());
                    setChannelNumber(channelData.getChannelNumber());
                }
            }
        }
        return true;
    }

    /**
     * True only when the query found rows. Found rows are appended to the existing lists rather
     * than replacing them.
     */
    public boolean setDataByChannelAndNetworkId(Context context, int networkID, String channelNumber) {
        if (!getChannelDataList(context, networkID, channelNumber)) {
            return false;
        }
        return true;
    }

    public void setFullSegData(LTChannelData data) {
        setStationName(data.getStationName());
        setRemoconIndex(data.getRemoconIndex());
        setChannelNumber(data.getChannelNumber());
        fulSegList_.add(data);
    }

    public void setOneSegData(LTChannelData data) {
        setStationName(data.getStationName());
        setRemoconIndex(data.getRemoconIndex());
        setChannelNumber(data.getChannelNumber());
        oneSegList_.add(data);
    }

    public int getIndexByChannelId( String channelId ) {
        // The segment mode comes from the global State, not from this object.
        int segmentState = State.getSegmentState();
        return getIndexByChannelId(channelId, segmentState);
    }

    public int getIndexByServiceId(int serviceID) {

        // The one-segment list is searched first, so a service id present in both lists yields its
        // one-segment slot.
        for ( int i = 0 ; i < oneSegList_.size(); i++){
            if ( serviceID == oneSegList_.get(i).getServiceID()  ) {
                return ONESEG_1 + i;
            }
        }

        for ( int i = 0 ; i < fulSegList_.size(); i++){
            if ( serviceID == fulSegList_.get(i).getServiceID()  ) {
                return FULLSEG_1 + i;
            }
        }

        return -1;
    }

    /**
     * A segmentState of 1 searches only the one-segment list and returns 24 + position; any other
     * value searches only the full-segment list and returns the position. Example: a match at
     * one-segment position 2 returns 26. Matching is delegated to
     * LTStationChannelManager.compareChannelId.
     */
    public int getIndexByChannelId(String channelId, int segmentState) {

        // segment state 1: one-seg
        if(segmentState == 1) {
            for(int i = 0 ; i < oneSegList_.size() ; i++) {
                if(LTStationChannelManager.compareChannelId(channelId, oneSegList_.get(i).getChannelId())){
                    int index = i + ONESEG_1;
                    return index;
                }
            }
        }else {
            for(int i = 0 ; i < fulSegList_.size() ; i++) {
                if(LTStationChannelManager.compareChannelId(channelId, fulSegList_.get(i).getChannelId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Searches the one-segment list for an exact equals match and, when one is found, returns
     * FULLSEG_1 (slot 0) whatever the matching position. channelId must be non-null;
     * getCurrentFullsegChannelIdWithOnesegChannelId checks this before calling.
     */
    public int getFullsegDataIndexWithOneseg(String channelId) {
        if(oneSegList_ == null) {
            return -1;
        }

        for(int i = 0 ; i < oneSegList_.size() ; i++) {
            String oneSegChId = oneSegList_.get(i).getChannelId();
            if(oneSegChId != null) {
                if(channelId.equals(oneSegChId)) {
                    return FULLSEG_1;
                }
            }
        }
        Logger.d("channelId=" + channelId);
        return -1;
    }

    public String getCurrentChannelId(int index) {
        LTChannelData data = getData(index);
        if(data == null) {
            return null;
        }
        return data.getChannelId();
    }

    /**
     * Returns the first full-segment entry's channel id when the given id belongs to one of this
     * station's one-segment entries. Returns the input unchanged when there is no match or the
     * full-segment list is empty, and returns null for null input.
     */
    public String getCurrentFullsegChannelIdWithOnesegChannelId(String oneSegChannelId) {
        String channelId = oneSegChannelId;
        if(channelId == null) {
            return channelId;
        }
        int index = getFullsegDataIndexWithOneseg(channelId);
        if(index == -1) {
            Logger.d("channelId=" + channelId);
        }
        else {
            LTChannelData channelData = getData(index);
            if(channelData == null) {
                return oneSegChannelId;
            }
            channelId = channelData.getChannelId();
            Logger.d("channelId=" + channelId);
        }
        return channelId;
    }

    private boolean getChannelDataList(Context context, int networkID, String channelNumber) {
        // The network id is turned into a decimal string to fill the first placeholder.
        String[] selectionArgs = {
                (networkID + ""),
                SCAN_AVAILABLE,
                channelNumber
        };

        Cursor cursor = null;
        try {
            // Any exception thrown by the query is logged and reported as false, leaving both
            // lists untouched.
            cursor = new ContentProviderClientUtility(context).query(
                    getContentProviderUri(context, "channel"),
                    PROJECTION,
                    SELECTION,
                    selectionArgs,
                    null);
        } catch (Exception e) {
            LoggerRTM.e("LTStationChannelData#getChannelDataList error : " + e.getMessage());
            return false;
        }

        if (cursor == null) {
            Logger.i("LTStationChannelData#getChannelDataList : [" + networkID + "] cursor is null");
            return false;
        }

        if (cursor.getCount() == 0) {
            Logger.i("LTStationChannelData#getChannelDataList : [" + networkID + "] cursor is empty ");
            // The cursor is closed before the early return; on the null path there is nothing to
            // close.
            cursor.close();
            return false;
        }
        cursor.moveToFirst();

        int colServiceId = 3;

        while (cursor.isAfterLast() == false) {

            // bits 7-8 of the service ID hold the service type
            int segBits = (cursor.getInt(colServiceId) & 0x00000180) >> 7;
            if (LTChannelData.isSupportedServiceType(segBits) == true) {
                LTChannelData data = new LTChannelData(context);
                // Rows that setChannelData rejects are dropped. Accepted rows go through addData,
                // so each row's own isOneSeg flag picks its list.
                if( data.setChannelData(cursor) ) {
                    addData(data);
                }
            }
            cursor.moveToNext();
        }
        cursor.close();
        return true;
    }

    public void setCurrent( boolean isCurrent ) {
        isCurrent_ = isCurrent;
    }

    public boolean isCurrent() {
        return isCurrent_;
    }

    public void setSelected( boolean isSelected ) {
        isSelected_ = isSelected;
    }

    public boolean isSelected() {
        return isSelected_;
    }

    public void setStationName(String stationName) {
        stationName_ = stationName;
    }

    public String getStationName() {
        return stationName_;
    }

    public void setChannelNumber(String channelNumber) {
        channelNumber_ = channelNumber;
    }

    public String getChannelNumber() {
        return channelNumber_;
    }

    public int getRemoconIndex() {
        return remoconIndex_;
    }

    public void setRemoconIndex(int channelIndex) {
        remoconIndex_ = channelIndex;
    }

    /**
     * Updates the entries reachable through the 27 slots; entries past the slot range keep their
     * old index.
     */
    public void setRemoconIndexAll(int channelIndex) {
        remoconIndex_ = channelIndex;
        for (int i = 0; i < SEG_INDEX_MAX; i++) {
            LTChannelData data = getData(i);
            if(data != null) {
                data.setRemoconIndex(channelIndex);
            }
        }
    }

    /**
     * Empties both lists and resets the current flag, name and number. The remote index, selected
     * flag, point and rank flags keep their values.
     */
    public void clear() {
        setCurrent(false);
        setChannelNumber(null);
        setStationName(null);
        oneSegList_.clear();
        fulSegList_.clear();
    }

    private Uri getContentProviderUri(Context context, String path) {
        // The stored preference value and path are joined with no separator added, e.g. base +
        // "channel".
        return Uri.parse(LTSharedPreferences.getInstance().getContentProviderUri(context) + path);
    }

    /**
     * True once any add has set a channel number; clear makes it false again.
     */
    public boolean isExist() {
        if (channelNumber_ == null) {
            return false;
        }
        return true;
    }

    /**
     * Null entries are skipped, and the one-segment list is checked before the full-segment one.
     */
    public boolean hasService(int serviceId) {
        for (int i = 0; i < oneSegList_.size(); i++) {
            LTChannelData channelData = oneSegList_.get(i);
            if(channelData != null) {
                if (channelData.getServiceID() == serviceId) {
                    return true;
                }
            }
        }

        for (int i = 0; i < fulSegList_.size(); i++) {
            LTChannelData channelData = fulSegList_.get(i);
            if(channelData != null) {
                if(channelData.getServiceID() == serviceId) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Despite the parameter name, it matches by exact equality against each entry's channel id.
     * Slots are scanned in order, so full-segment entries (0-23) are checked before one-segment
     * ones.
     */
    public final LTChannelData getChannelData(String onid) {
        if ((StringUtility.isNullOrWhiteSpace(onid)) == true) {
            return null;
        }
        for (int i = 0; i < SEG_INDEX_MAX ; i++) {
            LTChannelData data = getData(i);
            if(data != null) {
                if (onid.equals(data.getChannelId())) {
                    return data;
                }
            }
        }
        return null;
    }

    public int getFullsegServiceSize() {
        return fulSegList_.size();
    }

    /**
     * Prefers the first full-segment entry, falls back to the first one-segment entry, and returns
     * -1 with a warning when both lists are empty.
     */
    public int getNetworkID() {

        if ( fulSegList_.size() > 0 ){
            return fulSegList_.get(0).getNetworkID();
        }
        if ( oneSegList_.size() > 0  ) {
            return oneSegList_.get(0).getNetworkID();
        }
        Logger.w("neither fullseg nor oneseg service exists");
        return -1;
    }

    public void setPoint(int point) {
        point_ = point;
    }

    public int getPoint() {
        return point_;
    }

    /**
     * Example: a point of 15 gives "15pt".
     */
    public String getPointString() {
        if(point_ != -1) {
            return Integer.toString(point_) + "pt";
        }
        return "";
    }

    public boolean isRank1st() {
        return isRank1st_;
    }

    public boolean isRank2nd() {
        return isRank2nd_;
    }

    public void setRank1st(boolean isRank1st) {
        isRank1st_ = isRank1st;
    }

    public void setRank2nd(boolean isRank2nd) {
        isRank2nd_ = isRank2nd;
    }
}
