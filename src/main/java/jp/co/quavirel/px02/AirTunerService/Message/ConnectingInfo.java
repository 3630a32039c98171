/*
 * Holds connection state as a Parcelable that can pass between processes: the set of active
 * assignment roles, a segment type, a source type and a segment state. The three enum-typed values
 * are stored as int codes and decoded by fromValue or getSegmentType on every get, so the parcel
 * carries only ints plus the serialized EnumSet. A connection counts as active while at least one
 * AssignType is held. clear() returns an instance to the same state as the no-argument
 * constructor.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.EnumSet;

import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface.SegmentTypeT;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface.SourceTypeT;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

public class ConnectingInfo implements  Parcelable {
	/**
	 * An empty set means not connecting (see isConnecting); since it is a set, adding the same
	 * AssignType twice keeps a single entry.
	 */
	private EnumSet<AssignType> mAssignType = EnumSet.noneOf(AssignType.class);	
	/**
	 * -1 marks an unset code here and in clear(); the getters still pass that raw code to
	 * fromValue.
	 */
	private int mSegmentTypeTValue = -1;
	private int mSourceTypeTValue = -1;
	private int mSegmentStateValue = SegmentState.STATE_UNKNOWN.getValue();
		
	public ConnectingInfo(AssignType assignType, SegmentTypeT segmentTypeT, SourceTypeT sourceTypeT){
		mAssignType.add(assignType);
		mSegmentTypeTValue = segmentTypeT.toValue();
		mSourceTypeTValue = sourceTypeT.toValue();
		mSegmentStateValue = SegmentState.STATE_UNKNOWN.getValue();
	}
	
	public ConnectingInfo() {
	}
	
	/**
	 * Returns the live set rather than a copy, so changes the caller makes to it alter this
	 * object's connection state.
	 */
	public EnumSet<AssignType> getAssignType(){
		return mAssignType;
	}
	
	public void addAssignType(AssignType assignType){
		Logger.d("AssignType add =" + assignType);
		mAssignType.add(assignType);
	}

	public void removeAssignType(AssignType assignType){
		Logger.d("AssignType remove =" + assignType);
		mAssignType.remove(assignType);
	}
	
	/**
	 * Merges every element of the given set into the current one; roles that are already present
	 * stay as they are.
	 */
	public void addAssignType(EnumSet<AssignType> assignType){
		Logger.d("AssignType add =" + assignType);
		Logger.d("AssignType exists =" + mAssignType);
		for(AssignType type : assignType){
			mAssignType.add(type);
		}
	}
	
	/**
	 * True when the stored source code decodes to SD or FS; getSourceTypeT decodes the int again
	 * for each comparison.
	 */
	public boolean isSdConnect(){
		return (getSourceTypeT() == SourceTypeT.SD ||
				getSourceTypeT() == SourceTypeT.FS);
	}
	
	public SegmentTypeT getSegmentTypeT(){
		return SegmentTypeT.fromValue(mSegmentTypeTValue);
	}
	
	public void setSegmentTypeT(SegmentTypeT segmentTypeT){
		mSegmentTypeTValue = segmentTypeT.toValue();
	}

	public SourceTypeT getSourceTypeT(){
		return SourceTypeT.fromValue(mSourceTypeTValue);
	}
	
	public void setSourceTypeT(SourceTypeT sourceTypeT){
		mSourceTypeTValue = sourceTypeT.toValue();
	}
	
	public SegmentState getSegmentState(){
		return SegmentState.getSegmentType(mSegmentStateValue);
	}
	
	public void setSegmentState(SegmentState state){
		mSegmentStateValue = state.getValue();
	}
	
	/**
	 * Resets every field to the defaults of the no-argument constructor, so isConnecting() returns
	 * false afterwards.
	 */
	public void clear(){
		mAssignType.clear();
		mSegmentTypeTValue = -1;
		mSourceTypeTValue = -1;
		mSegmentStateValue = SegmentState.STATE_UNKNOWN.getValue();
	}
	
	public boolean isConnecting(){
		return !mAssignType.isEmpty();
	}
	
	public String showInfoString(){
		return 		   " AssignType = " + getAssignType()
					+  " SegmentTypeT = " + getSegmentTypeT()
					+ " SourceTypeT = " + getSourceTypeT()
					+ " mSegmentState = " + getSegmentState();
	}

	@Override
	/**
	 * Parcelがのもとになるオブジェクトが持つ特殊オブジェクトがあるかどうかを達するメソッド。
	 */
	public int describeContents() {
		return 0;
	}
	
	/**
	 * ConnectingInfoクラスの要素を文字列にParcelizeするためのメソッド。
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The serialized set comes first and the three int codes follow; the Parcel constructor
		// reads them back in this order, so both must change together.
		dest.writeSerializable(mAssignType);
		dest.writeInt(mSegmentTypeTValue);
		dest.writeInt(mSourceTypeTValue);
		dest.writeInt(mSegmentStateValue);
	}
	
	/**
	 * Parcelから各要素を読み出し、その値を反映したインスタンスを生成。
	 * @param p 読み出し元のParcel
	 */
	public ConnectingInfo(Parcel p) {
		// Each value is read in write order, so the parcel ends up positioned after this object.
		mAssignType = (EnumSet<AssignType>) p.readSerializable();
		mSegmentTypeTValue = p.readInt();
		mSourceTypeTValue = p.readInt();
		mSegmentStateValue = p.readInt();
	}

	public static final Parcelable.Creator<ConnectingInfo> CREATOR = new Parcelable.Creator<ConnectingInfo>() {
        @Override
        public ConnectingInfo createFromParcel(Parcel source) {
            return new ConnectingInfo(source);
        }

        @Override
        public ConnectingInfo[] newArray(int size) {
            return new ConnectingInfo[size];
        }
    };
}
