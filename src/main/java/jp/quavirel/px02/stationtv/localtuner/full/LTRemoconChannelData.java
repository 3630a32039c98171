/*
 * Holds the channel assigned to one remote-control button slot. It is filled from a preset cursor
 * row or from an LTChannelData, and is tagged as empty, preset or scan. The slot can be turned
 * back into an LTChannelData, deep-cloned or cleared to its defaults. The selection flag is kept
 * separately from the channel fields.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.content.Context;
import android.database.Cursor;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;

public class LTRemoconChannelData implements Cloneable {
    /**
     * dataState_ takes one of these; the setters assign preset or scan, and clear returns it to
     * empty.
     */
    public final static int DATA_EMPTY = 0; //未設定
    public final static int DATA_PRESET = 1; //プリセットから設定
    public final static int DATA_SCAN = 2; //スキャンから設定

    //プレリモコンとAlljoyn間のチャンネル情報格納用クラス
    private Context context_;

    private String channelID_ = null; //チャンネルID
    private int serviceID_ = 0; //サービスID
    private int channelNr_ = -1; //チャンネル番号
    private int networkID_ = -1; //network id
    private String stationName_ = null; //局名
    private String channelName_ = null; //チャンネル名
    private String channelNumber_ = null; //リモコンコード
    private int serviceType_ = -1; //サービスタイプ

    /**
     * -1 means no button slot, as clear and the default show.
     */
    private int remoconIndex_ = -1;
    private boolean isSelected_ = false;

    private int dataState_ = DATA_EMPTY;

    public LTRemoconChannelData(Context context) {
        super();
        this.context_ = context;
    }
    @Override
    public LTRemoconChannelData clone() {
        try {
            LTRemoconChannelData cloneData = (LTRemoconChannelData) super.clone();
            cloneData.serviceID_ = Integer.valueOf(serviceID_);
            cloneData.channelNr_ = Integer.valueOf(channelNr_);
            cloneData.networkID_ = Integer.valueOf(networkID_);
            cloneData.channelID_ = channelID_ == null ? null : new String(channelID_);
            cloneData.stationName_ = stationName_ == null ? null : new String(stationName_);
            cloneData.channelName_ = channelName_ == null ? null : new String(channelName_);
            cloneData.channelNumber_ = channelNumber_ == null ? null : new String(channelNumber_);
            cloneData.serviceType_ = Integer.valueOf(serviceType_);
            cloneData.remoconIndex_ = Integer.valueOf(remoconIndex_);
            return cloneData;
        } catch (CloneNotSupportedException e) {
            LoggerRTM.e("LTRemoconChannelData#clone error : " + e.getMessage());
            return null;
        }
    }

    /**
     * Reads columns 0 to 7 by position from the row the cursor is on, so the query's column order
     * must match; it always returns true.
     */
    public boolean setPresetChannelData(Cursor pCursor, int index){
        channelID_ = pCursor.getString(0);
        channelNr_ = pCursor.getInt(1);
        stationName_ = pCursor.getString(2);
        serviceID_ = pCursor.getInt(3);
        networkID_ = pCursor.getInt(4);
        channelName_ = pCursor.getString(5);
        channelNumber_ = pCursor.getString(6);
        serviceType_ = pCursor.getInt(7);
        remoconIndex_ = index;
        setDataState(DATA_PRESET);

        Logger.i(">> preset : [" + index + "] " + stationName_);

        return true;
    }

    /**
     * Copies only the station name, network ID and channel number, and leaves the other fields as
     * they were; a null source returns false and changes nothing.
     */
    public boolean setPresetChannelData(LTChannelData pData, int index){
        if(pData == null){
            Logger.w("data is null.");
            return false;
        }
        stationName_ = pData.getStationName();
        networkID_ = pData.getNetworkID();
        channelNumber_ = pData.getChannelNumber();
        remoconIndex_ = index;
        setDataState(DATA_PRESET);
        return true;
    }

    /**
     * Builds a new LTChannelData from the stored fields, passing null for the channel name and
     * copying the slot index; returns null if there is no context.
     */
    public LTChannelData getPresetChannelData(int index){
        if(context_ == null){
            Logger.w("context_ is null.");
            return null;
        }
        LTChannelData data = new LTChannelData(context_);
        data.setChannelData(channelID_, channelNr_, stationName_, serviceID_, networkID_, null, channelNumber_, serviceType_);
        data.setRemoconIndex(remoconIndex_);
        return data;
    }

    /**
     * Copies the same three fields as the LTChannelData preset setter, but marks the slot as
     * filled by a scan.
     */
    public boolean setScanChannelData(LTChannelData pData, int index){
        if(pData == null){
            Logger.w("data is null.");
            return false;
        }
        stationName_ = pData.getStationName();
        networkID_ = pData.getNetworkID();
        channelNumber_ = pData.getChannelNumber();
        remoconIndex_ = index;
        setDataState(DATA_SCAN);
        return true;
    }

    public String getStationName(){
        return stationName_;
    }
    public int getNetworkID(){
        return this.networkID_;
    }
    public String getChannelNumber(){ return channelNumber_;}

    public int getRemoconIndex(){
        return remoconIndex_;
    }
    public void setRemoconIndex(int index){
        remoconIndex_ = index;
    }

    public int getDataState(){
        return this.dataState_;
    }
    public void setDataState(int state){
        this.dataState_ = state;
    }

    public boolean isSelected() {
        return isSelected_;
    }

    public void setSelected(boolean selected) {
        isSelected_ = selected;
    }

    //クリア
    public void clear(){
        channelID_ = null;
        channelName_ = null;
        channelNr_ = -1;
        channelNumber_ = null;
        dataState_ = DATA_EMPTY;
        networkID_ = -1;
        remoconIndex_ = -1;
        serviceID_ = 0;
        stationName_ = null;
        serviceType_ = -1;

        isSelected_ = false;
    }

    //チャンネル番号からserviceIDを求める
    private int getTempServiceID(int channelNr){
        // Shifts left by seven bits, so channel 13 gives 1664.
        return channelNr << 7;
    }
}
